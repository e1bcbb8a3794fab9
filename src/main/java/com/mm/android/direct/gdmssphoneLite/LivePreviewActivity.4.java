package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.param.AV_IN_PTZ;
import com.mm.android.avnetsdk.param.AV_OUT_PTZ;
import com.mm.android.avnetsdk.param.ConnectStatusListener;
import com.mm.android.avnetsdk.param.IAV_NetWorkListener;
import com.mm.android.avnetsdk.param.IAV_PlayerEventListener;
import com.mm.android.avplaysdk.IViewListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Gallery is deprecated; the warning is silenced for the whole class.
 */
@SuppressWarnings("deprecation")
public class LivePreviewActivity extends Activity implements IViewListener, IAV_NetWorkListener, IAV_PlayerEventListener, ConnectStatusListener{
	//竖屏二级菜单翻页视图
	private ViewPager mViewPager=null;
	//二级菜单翻页适配器
	private ViewPagerAdapter mViewAdapter=null;
	//二级菜单页面
	private List<View> mSwitchList = new ArrayList<View>();	
	
	/**
	 * One slot per preview window. mCurrentChooseId indexes this array, so it must stay between 0
	 * and 3.
	 */
	private Window_module[] mWindows = new Window_module[4];	
	
	//竖屏底部5个图标按钮
	private ImageView mMenuHome = null;
	private ImageView mMenuCloud = null;
	private ImageView mMenuFavorite=null;
	private ImageView mMenuColor = null;
	private ImageView mMenuAlarm=null;
	
	//竖屏首页菜单按钮
	private ImageView mMenuHomeSound = null;	
	private ImageView mMenuHomeTalk  = null;
	
	//图像调整相关菜单
	private ImageView mColorHue = null;
	private ImageView mColorSat = null;
	private ImageView mColorBri = null;
	private ImageView mColorCon = null;
	private ImageView mColorCurrent = null;
	
	private Animation mAnimation = null;
	private View mMenuSecondHome = null;
	private LinearLayout mMenuSecondSwitch = null;
	private View mMenuSecondPTZ = null;
	private View mMenuSecondCloud = null;
	private View mMenuSecondFavorite = null;
	private View mHorFavorite=null;
	private View mMenuSecondColor = null;	
	private Gallery mGallery = null;
	
	private LinearLayout mHeightScreenMenu = null;
	private LinearLayout mWidthScreenMenu  = null;
	private ImageView mCurrentMenuView     = null;
	private boolean mIsTalking             = false;
	private boolean mSoundOn               = false;
	private boolean mIsSnapShoting         = false;
	private int mCurrentChooseId           = 0;
	/**
	 * Sent as nParam2 in every PTZ start and stop command.
	 */
	private int mPTZStep                   = 5;
	/**
	 * Time of the last accepted record tap; 0 means none yet.
	 */
	private long mStartRecordTime          = 0;
	private int mCaptureMode               = 0;

	private int mSurfaceRootWidth          = 0;
	private int mSdkVersion                = 0;
	
	private LinearLayout mMenuMoreLayout   = null;
	
	private ImageView menu_hor_sound       = null;
	private ImageView menu_hor_talk        = null;
	
	//横屏云台图标列表适配器
	private class ImageAdapter extends BaseAdapter{
		private Context mContext;
		
		public ImageAdapter(Context c){
			mContext = c;
		}
		
		@Override
		public int getCount() {
			return cloudImage.length;
		}
		
		@Override
		public Object getItem(int position) {
			return position;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView i = new ImageView(mContext);
			i.setBackgroundResource(cloudImage[position]);
			i.setAdjustViewBounds(true);
			i.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT));
			//前4个方向按钮按住转动，其余项由点击事件处理
			if(position < 4){
				// mPTZStep is copied into the listener when the view is built, so a later change
				// to mPTZStep only reaches items whose views are created again.
				i.setOnTouchListener(new CloudTouchListener(position, mPTZStep, false));
			}
			return i;
		}
	}
	
	/**
	 * Hides every second-level panel and puts the current bottom icon back to its unpressed image.
	 * Callers then set the new pressed icon and mCurrentMenuView.
	 */
	private void clearPreMenuIcon(){
		mMenuSecondSwitch.setVisibility(View.GONE);
		mMenuSecondFavorite.setVisibility(View.GONE);
		mMenuSecondColor.setVisibility(View.GONE);
		mViewPager.setVisibility(View.GONE);
		if(mCurrentMenuView == mMenuHome){
			mCurrentMenuView.setImageResource(R.drawable.menu_home);
		}else if(mCurrentMenuView == mMenuCloud){
			mCurrentMenuView.setImageResource(R.drawable.menu_cloud);
		}else if(mCurrentMenuView == mMenuFavorite){
			mCurrentMenuView.setImageResource(R.drawable.menu_favorite);
		}
		else if(mCurrentMenuView == mMenuColor){
			mCurrentMenuView.setImageResource(R.drawable.menu_color);
		}
		else if(mCurrentMenuView == mMenuAlarm){
			mCurrentMenuView.setImageResource(R.drawable.menu_alarm);
		}		
	}
	
	/**
	 * Puts the currently selected colour button back to its normal image.
	 */
	private void clearPreColorIcon(){
		if(mColorCurrent == mColorBri){
			mColorCurrent.setImageResource(R.drawable.menu_color_bri);
		}else if(mColorCurrent == mColorCon){
			mColorCurrent.setImageResource(R.drawable.menu_color_con);
		}else if(mColorCurrent == mColorHue){
			mColorCurrent.setImageResource(R.drawable.menu_color_hue);
		}else if(mColorCurrent == mColorSat){
			mColorCurrent.setImageResource(R.drawable.menu_color_sat);
		}		
	}
	
	//竖屏底部菜单及横屏菜单
	private void InitMenu(){
		mHeightScreenMenu=(LinearLayout)findViewById(R.id.menu_layout);
		mHeightScreenMenu.bringToFront();
		mMenuHome=(ImageView)findViewById(R.id.menu_home);
		mMenuHome.setOnClickListener(new ImageView.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Tapping the menu that is already current does nothing. Because mCurrentMenuView
				// starts at home, the first home tap is ignored.
				if(mCurrentMenuView != v){
					clearPreMenuIcon();
					mMenuHome.setImageResource(R.drawable.menu_home_pressed);							
					mCurrentMenuView = (ImageView)v;	
					// mSwitchList is the page list behind mViewAdapter. It is cleared before new
					// pages are added, and the adapter is notified after the change.
					mSwitchList.clear();
					mSwitchList.add(mMenuSecondHome);					
					mViewPager.setVisibility(View.VISIBLE);
					mViewAdapter.notifyDataSetChanged();
					mViewPager.startAnimation(mAnimation);
				}
			}
		});
		mCurrentMenuView = mMenuHome;		
		mMenuCloud =(ImageView)findViewById(R.id.menu_cloud);
		mMenuCloud.setOnClickListener(new ImageView.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(mCurrentMenuView != v){
					clearPreMenuIcon();
					mMenuCloud.setImageResource(R.drawable.menu_cloud_pressed);					
					mCurrentMenuView = (ImageView)v;
					mSwitchList.clear();
					// Cloud gets two pages, so the page switch indicator is shown as well.
					mSwitchList.add(mMenuSecondCloud);
					mSwitchList.add(mMenuSecondPTZ);
					mViewAdapter.notifyDataSetChanged();
					mViewPager.setVisibility(View.VISIBLE);
					mMenuSecondSwitch.setVisibility(View.VISIBLE);					
					mViewPager.startAnimation(mAnimation);
				}
			}
		});
		mMenuFavorite = (ImageView)findViewById(R.id.menu_favorite);
		mMenuFavorite.setOnClickListener(new ImageView.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(mCurrentMenuView != v){
					clearPreMenuIcon();
					mMenuFavorite.setImageResource(R.drawable.menu_favorite_pressed);					
					mCurrentMenuView = (ImageView)v;
					mSwitchList.clear();					
					mViewPager.setVisibility(View.GONE);
					mMenuSecondFavorite.setVisibility(View.VISIBLE);
					mMenuSecondFavorite.startAnimation(mAnimation);
				}
			}
		});
		mMenuColor = (ImageView)findViewById(R.id.menu_color);
		mMenuColor.setOnClickListener(new ImageView.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(mCurrentMenuView != v){
					clearPreMenuIcon();
					mMenuColor.setImageResource(R.drawable.menu_color_pressed);										
					mCurrentMenuView = (ImageView)v;
					mSwitchList.clear();
					mViewPager.setVisibility(View.GONE);
					mMenuSecondColor.setVisibility(View.VISIBLE);
					mMenuSecondColor.startAnimation(mAnimation);
					getColorState();
				}
			}
		});
		mMenuAlarm = (ImageView)findViewById(R.id.menu_alarm);
		mMenuAlarm.setOnClickListener(new ImageView.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(mWindows[mCurrentChooseId].player != null){						
					openAlarmOut(v);
				}
			}			
		});
		
		mWidthScreenMenu = (LinearLayout)findViewById(R.id.menu_hor_layout);
		ImageView menuHorMore=(ImageView)findViewById(R.id.menu_hor_more);
		menuHorMore.setOnClickListener(new ImageView.OnClickListener(){
	        @Override
	        public void onClick(View v) {
	        	// The slide starts twice the surface root width to the right and ends in place.
	        	// Hiding plays the reverse slide and sets GONE at once.
	        	Animation animLeft = new TranslateAnimation(mSurfaceRootWidth*2, 0, 0, 0); 
	        	animLeft.setDuration(500);
	        	Animation animRight = new TranslateAnimation(0, mSurfaceRootWidth*2, 0, 0); 
	        	animRight.setDuration(500);
	        	// Each tap toggles the popup between GONE and VISIBLE.
	        	if(mMenuMoreLayout.getVisibility() == View.GONE){
	        		mMenuMoreLayout.setVisibility(View.VISIBLE);
	        		mMenuMoreLayout.startAnimation(animLeft);
	        	}
	        	else{
	        		mMenuMoreLayout.startAnimation(animRight);
	        		mMenuMoreLayout.setVisibility(View.GONE);	   	        		
	        	}
	        }
		});
		ImageView menuHorAlarm=(ImageView)findViewById(R.id.menu_hor_alarm);
		menuHorAlarm.setOnClickListener(new ImageView.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(mWindows[mCurrentChooseId].player != null){						
					openAlarmOut(v);
				}
			}			
		});
		ImageView menuHorCapture=(ImageView)findViewById(R.id.menu_hor_capture);
        menuHorCapture.setOnClickListener(new ImageView.OnClickListener(){
        	@Override
        	public void onClick(View v){
    			// A tap is ignored while a snapshot is running. A capture mode above 0 takes
    			// several shots instead of one.
    			if (mIsSnapShoting) {
    				return;
    			}
    			if(mCaptureMode > 0) {
    				multiCapture(mCaptureMode, mCurrentChooseId);
    			}
    			else {
    				snapShot(mCurrentChooseId);
    			}
        	}
        });
        ImageView menuHorFavorite=(ImageView)findViewById(R.id.menu_hor_favorite);
        menuHorFavorite.setOnClickListener(new ImageView.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The favorite and cloud popups are never shown together; opening one hides the
				// other.
				if(mGallery.getVisibility() == View.VISIBLE){
					mGallery.setVisibility(View.GONE);
				}
				if(mHorFavorite.getVisibility() == View.GONE){
					mHorFavorite.setVisibility(View.VISIBLE);
				}
				else{
					mHorFavorite.setVisibility(View.GONE);
				}
			}
        });
        ImageView menuHorClose=(ImageView)findViewById(R.id.menu_hor_close);
        menuHorClose.setOnClickListener(new ImageView.OnClickListener(){
        	@Override
        	public void onClick(View v) {
        		close(mCurrentChooseId, 111);
        	}
        });				
		ImageView menuHorCloud=(ImageView)findViewById(R.id.menu_hor_cloud);
		menuHorCloud.setOnClickListener(new ImageView.OnClickListener(){
            @Override
            public void onClick(View v) {
            	Animation animLeft = new TranslateAnimation(mSurfaceRootWidth*2, 0, 0, 0); 
            	animLeft.setDuration(500);
            	Animation animRight = new TranslateAnimation(0, mSurfaceRootWidth*2, 0, 0); 
            	animRight.setDuration(500);
            	// Same exclusion as the favorite popup, in the other direction.
            	if(mHorFavorite.getVisibility() == View.VISIBLE){
            		mHorFavorite.setVisibility(View.GONE);
            	}
            	if(mGallery.getVisibility() == View.GONE){
            		mGallery.setVisibility(View.VISIBLE);
            		mGallery.startAnimation(animLeft);
            	}
            	else{
            		mGallery.startAnimation(animRight);
            		mGallery.setVisibility(View.GONE);	   	        		
            	}
            }
		});		
		mGallery = (Gallery)findViewById(R.id.menu_hor_cloud_gallery);
		mGallery.setAdapter(new ImageAdapter(this));
		// The strip starts centred on position 3, which a click ignores.
		mGallery.setSelection(3, true);
		// The high background is used only when mSdkVersion is above 14.
		if(mSdkVersion > 14){
			mGallery.setBackgroundResource(R.drawable.hor_pop_back_high);
		}		
		mGallery.setOnItemClickListener(new Gallery.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Positions 0 to 3 do nothing here: 0 to 3 are the press-and-hold direction
				// buttons driven by their touch listener, and (arg2-3)<=0 also drops position 3.
				// Only positions 4 and up send a one-shot PTZ command.
				if(mWindows[mCurrentChooseId] == null || mWindows[mCurrentChooseId].player == null || (arg2-3)<=0 ){
					return;
				}
				AV_IN_PTZ pInParam = new AV_IN_PTZ();
				pInParam.nChannelID = mWindows[mCurrentChooseId].num;
				switch(arg2){					
				case 4:
					pInParam.nType = 0x4;
					break;
				case 5:
					pInParam.nType = 0x5;
					break;
				case 6:
					pInParam.nType = 0x7;
					break;
				case 7:
					pInParam.nType = 0x8;
					break;
				case 8:
					pInParam.nType = 0x9;
					break;
				case 9:
					pInParam.nType = 0xa;
					break;
				case 10:
					openPoint();
					return;				
				}
				
				pInParam.nParam1 = 0;
				pInParam.nParam2 = mPTZStep;
				pInParam.nParam3 = 0;
				pInParam.bStop   = false;
				
				AV_OUT_PTZ outParam = new AV_OUT_PTZ();
				AVNetSDK.AV_ControlPTZ(mWindows[mCurrentChooseId].device, pInParam, outParam);

				//200毫秒后发送停止命令
				final int type = pInParam.nType;
				// A click only starts the movement, so the matching stop (same nType and step,
				// bStop true) is sent 200 ms later. The stop reads mCurrentChooseId when it runs,
				// so it goes to whichever window is selected at that moment.
				mHandler.postDelayed(new Runnable() {					
					@Override
					public void run() {
						AV_IN_PTZ pInParam = new AV_IN_PTZ();
						pInParam.nChannelID = mWindows[mCurrentChooseId].num;
						// type holds the nType set above; the cast narrows it back for the field.
						pInParam.nType = (byte) type;
						pInParam.nParam1 = 0;
						pInParam.nParam2 = mPTZStep;
						pInParam.nParam3 = 0;
						pInParam.bStop   = true;
						
						AV_OUT_PTZ outParam = new AV_OUT_PTZ();
						AVNetSDK.AV_ControlPTZ(mWindows[mCurrentChooseId].device, pInParam, outParam);						
					}
				}, 200);
				
			}			
		});
		mMenuMoreLayout=(LinearLayout)findViewById(R.id.menu_hor_more_gallery);
		if(mSdkVersion > 14){
			mMenuMoreLayout.setBackgroundResource(R.drawable.hor_pop_back_high);
		}
		ImageView menu_hor_record = (ImageView)findViewById(R.id.menu_hor_more_record);
		menu_hor_record.setOnClickListener(new ImageView.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Recording needs a live player in the selected window, and no snapshot may be in
				// progress.
				if (mWindows[mCurrentChooseId].player == null) {
					return;
				}
				
				if (mIsSnapShoting) {
					return;
				}
				
				// Debounce for record: 0 means no earlier tap. Later taps under 1000 ms apart are
				// ignored. For example, a tap at 5000 is accepted, a tap at 5600 is dropped, and a
				// tap at 6200 is accepted. Only accepted taps move the stored time.
				if (mStartRecordTime == 0) {
					mStartRecordTime = System.currentTimeMillis();
				} else {					
					long time = System.currentTimeMillis();
					if (time - mStartRecordTime < 1000) {
						return;
					}
					mStartRecordTime = System.currentTimeMillis();
				}
				
				// The window's own bRecording flag decides whether this tap stops or starts
				// recording.
				boolean record = mWindows[mCurrentChooseId].bRecording;
				if (record) {
					stopRecord(mCurrentChooseId);
				} else {
					startRecord(mCurrentChooseId);
				}
			}
		});
		menu_hor_talk=(ImageView)findViewById(R.id.menu_hor_more_talk);
		menu_hor_talk.setOnClickListener(new ImageView.OnClickListener(){
        	@Override
        	public void onClick(View v) {
        		onAudioTalk(v);        	
        	}
		});
		
		menu_hor_sound=(ImageView)findViewById(R.id.menu_hor_more_sound);
		menu_hor_sound.setImageResource(R.drawable.more_hor_sound0ff);
		menu_hor_sound.setOnClickListener(new ImageView.OnClickListener(){
        	@Override
        	public void onClick(View v) {
        		if(mSoundOn){
        			closeAudio();
        		}
        		else {
        			// Sound and talk are kept exclusive: turning sound on first stops an active
        			// talk and resets both talk icons.
        			if(mIsTalking) {
        				mMenuHomeTalk.setImageResource(R.drawable.menu_home_talk);
        				menu_hor_talk.setImageResource(R.drawable.more_hor_talk);
        				stopTalk();
        			}
        			openAudio();
        		}
        	}
		});
		
		ImageView menu_hor_list = (ImageView)findViewById(R.id.menu_hor_more_list);
		menu_hor_list.setOnClickListener(new ImageView.OnClickListener(){
			@Override
			public void onClick(View v) {
				openDeviceList();
			}
		});
       
	}

	/**
	 * The icons and mSoundOn change even when the selected window has no player, so the sound-on
	 * state is kept for later.
	 */
	private void openAudio() {
		mMenuHomeSound.setImageResource(R.drawable.menu_home_soundon);
		menu_hor_sound.setImageResource(R.drawable.more_hor_sound);
		mSoundOn = true;
		if (mWindows[mCurrentChooseId].player!= null) {
			AVNetSDK.AV_OpenAudio(mWindows[mCurrentChooseId].player);
		}
	}

	/**
	 * Opening affects only the selected window, but closing walks all four slots. Empty slots and
	 * slots without a player are skipped.
	 */
	private void closeAudio() {
		mMenuHomeSound.setImageResource(R.drawable.menu_home_soundoff);
		menu_hor_sound.setImageResource(R.drawable.more_hor_sound0ff);
		mSoundOn = false;
		for (int i = 0; i < 4; i++) {
			if (mWindows[i] != null && mWindows[i].player != null) {
				AVNetSDK.AV_CloseAudio(mWindows[i].player);
			}
		}
	}
}
