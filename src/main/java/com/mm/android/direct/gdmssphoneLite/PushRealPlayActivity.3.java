package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.param.ConnectStatusListener;
import com.mm.android.avnetsdk.param.IAV_NetWorkListener;
import com.mm.android.avnetsdk.param.IAV_PlayerEventListener;
import com.mm.android.avplaysdk.IViewListener;
import com.mm.android.ui.widget.ColorSeekBar;
import com.mm.android.ui.widget.ColorSeekBar.OnColorSeekBarChangeListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Live-view screen with four video windows. It receives network, player and connection events from
 * the SDK through the interfaces it implements.
 */
public class PushRealPlayActivity extends Activity implements
		IViewListener, IAV_NetWorkListener, IAV_PlayerEventListener, ConnectStatusListener {
	/**
	 * Pager adapter over a fixed list of ready-made views. Each page object is the View itself, so
	 * adding a view to the list is enough to add a page.
	 */
	private class ViewPagerAdapter extends PagerAdapter {
		private List<View> viewList;

		public ViewPagerAdapter(List<View> viewList) {
			this.viewList = viewList;
		}

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public Object instantiateItem(View collection, int position) {
			((ViewPager) collection).addView(viewList.get(position), 0);

			return viewList.get(position);
		}

		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((View) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity comparison works only because instantiateItem returns the page View itself.
			return view == object;
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so after re-creation the pager starts from its defaults.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE tells the ViewPager to discard and re-instantiate every page on
			// notifyDataSetChanged, so changes to viewList always show up.
			return POSITION_NONE;
		}
	}
	
	/**
	 * One slot per window. mWindows, mColors and mCurrentChooseId share the same index range of 0
	 * to 3.
	 */
	private Window_module mWindows[] = new Window_module[4];  //记录所有窗口状态
	private RelativeLayout mFunctionLayout;

	private LinearLayout mMenuSecondSwitch;
	private Animation mAnimation;
	private View mMenuSecondHome;
	private ImageView mMenuHomeSound;
	private ImageView mMenuHomeTalk;
	private ImageView menu_hor_sound;
	private ImageView menu_hor_talk;
	private boolean mIsTalking = false;
	private boolean mSoundOn = false;
	private View mMenuSecondCloud;
	private View mMenuSecondPTZ;
	private View mMenuSecondFavorite;
	private View mMenuSecondColor;
	private TextView mGroupText;
	private ImageView mGroupWheel;
	private PopupWindow mTimeWindow;
	private TextView mCurrentTimeText;
	private InputMethodManager mInputManager;  
	private RelativeLayout mTitleLayout;
	private ColorSeekBar mColorSeekBar;
	/**
	 * Index into mWindows and mColors. It must stay in the range 0 to 3.
	 */
	private int mCurrentChooseId=0;  //当前图像选择的窗口 初始为0 
	/**
	 * Passed by value to each CloudTouchListener when it is created. Changing this field later
	 * does not affect listeners that already exist.
	 */
	private int mPTZStep = 5;
	private ImageView mColorBri;
	private ImageView mColorCon;
	private ImageView mColorHue;
	private ImageView mColorSat;
	private ImageView mColorCurrent;
	private Color_module mColors[] = new Color_module[4];  //记录所有窗口色彩状态
	/**
	 * A value of 0 means the record button has never been pressed. Otherwise it holds the time in
	 * milliseconds of the last accepted press.
	 */
	private long mStartRecordTime = 0;
	/**
	 * Any value above 0 routes the capture button to multiCapture. A value of 0 or below takes a
	 * single snapshot.
	 */
	private int mCaptureMode = 0;
	private float mDensity = 1;
	private Activity mActivity;
	private ViewPagerAdapter mViewAdapter;
	private ViewPager mViewPager;
	private List<View> mSwitchList = new ArrayList<View>();
	private List<ImageView> mSwitchIconList = new ArrayList<ImageView>();

	private void InitCloudAndFunctionPanel() {
		mAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.bottom_to_top);
		mFunctionLayout = (RelativeLayout) findViewById(R.id.function_layout);

		mMenuSecondSwitch = (LinearLayout) findViewById(R.id.realplay_switch);
		ImageView switchIcon = (ImageView)findViewById(R.id.realplay_switch_1);
		mSwitchIconList.add(switchIcon);
		switchIcon = (ImageView)findViewById(R.id.realplay_switch_2);
		mSwitchIconList.add(switchIcon);
		switchIcon = (ImageView)findViewById(R.id.realplay_switch_3);
		mSwitchIconList.add(switchIcon);		
		mViewPager = (ViewPager) this.findViewById(R.id.realplay_viewpager);
		
		mMenuSecondHome = View.inflate(mActivity,R.layout.emap_menu_second_home, null);
		mMenuHomeSound = (ImageView) mMenuSecondHome.findViewById(R.id.home_sound);
		mMenuHomeSound.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sound and talk are kept exclusive. Talk is stopped, and its icons are reset,
				// before audio is opened.
				if (mSoundOn) {
					closeAudio();
				} else {
					if(mIsTalking) {
						mMenuHomeTalk.setImageResource(R.drawable.menu_home_talk);
						menu_hor_talk.setImageResource(R.drawable.more_hor_talk);
						stopTalk();
					}
					openAudio();
				}
			}
		});
		mMenuHomeTalk = (ImageView) mMenuSecondHome.findViewById(R.id.home_talk);
		mMenuHomeTalk.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				onAudioTalk(v);
			}
		});
		
		mMenuHomeTalk.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning false leaves the long press unconsumed, so the normal click can still
				// fire when the finger is lifted.
				return false;
			}		
		});
		ImageView imgCapture = (ImageView)mMenuSecondHome.findViewById(R.id.home_capture);
		imgCapture.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				if (mCaptureMode > 0) {
					multiCapture(mCaptureMode, mCurrentChooseId);
				} else {
					snapShot(mCurrentChooseId);
				}
			}
		});
		
		ImageView imgRecord = (ImageView)mMenuSecondHome.findViewById(R.id.home_record);
		imgRecord.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				//防抖动
				if (mWindows[mCurrentChooseId].player != null) {
					// Debounce. Presses less than 1000 ms after the last accepted one are dropped.
					// For example, presses at 0, 600 and 1500 ms give two actions, at 0 and 1500.
					// A dropped press does not move the reference time.
					if (mStartRecordTime == 0) {
						mStartRecordTime = System.currentTimeMillis();
					} else {
						long time = System.currentTimeMillis();
						if (time - mStartRecordTime < 1000) {
							return;
						}
						mStartRecordTime = System.currentTimeMillis();
					}
					
					// The button toggles: recording stops if it is active and starts otherwise.
					boolean record = mWindows[mCurrentChooseId].bRecording;
					if(record) {
						stopRecord(mCurrentChooseId);
					} else {
						startRecord(mCurrentChooseId);
					}
				}
			}
		});
		
		mMenuSecondCloud = View.inflate(mActivity,R.layout.cloud_layout, null);
		Button btnUp = (Button) mMenuSecondCloud.findViewById(R.id.cloud_ptz_up);
		Button btnDown = (Button) mMenuSecondCloud.findViewById(R.id.cloud_ptz_down);
		Button btnLeft = (Button) mMenuSecondCloud.findViewById(R.id.cloud_ptz_left);
		Button btnRight = (Button) mMenuSecondCloud.findViewById(R.id.cloud_ptz_right);	
		btnUp.setOnTouchListener(new CloudTouchListener(0,mPTZStep,false));
		btnDown.setOnTouchListener(new CloudTouchListener(1,mPTZStep,false));
		btnLeft.setOnTouchListener(new CloudTouchListener(2,mPTZStep,false));
		btnRight.setOnTouchListener(new CloudTouchListener(3,mPTZStep,false));
		
		
		Button btnZoomIn = (Button) mMenuSecondCloud.findViewById(R.id.cloud_ptz_zoom_in);
		Button btnZoomOut = (Button) mMenuSecondCloud.findViewById(R.id.cloud_ptz_zoom_out);
		Button btnFocusIn = (Button) mMenuSecondCloud.findViewById(R.id.cloud_ptz_focus_in);
		Button btnFocusOut = (Button) mMenuSecondCloud.findViewById(R.id.cloud_ptz_focus_out);
		Button btnApertureIn = (Button) mMenuSecondCloud.findViewById(R.id.cloud_ptz_aperture_in);
		Button btnApertureOut = (Button) mMenuSecondCloud.findViewById(R.id.cloud_ptz_aperture_out);
		btnZoomIn.setOnClickListener(new CloudClickListener(4));
		btnZoomOut.setOnClickListener(new CloudClickListener(5));
		btnFocusIn.setOnClickListener(new CloudClickListener(7));
		btnFocusOut.setOnClickListener(new CloudClickListener(8));
		btnApertureIn.setOnClickListener(new CloudClickListener(9));
		btnApertureOut.setOnClickListener(new CloudClickListener(10));
		
		mMenuSecondPTZ = View.inflate(mActivity,R.layout.cloud_layout_ptz, null);
		ImageView ptzView = (ImageView) mMenuSecondPTZ.findViewById(R.id.ptz_mode);
		ptzView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
			}
		});
		
		ImageView pointView = (ImageView) mMenuSecondPTZ.findViewById(R.id.ptz_point);
		pointView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				openPoint();
			}
		});
				
		mMenuSecondFavorite = findViewById(R.id.group_layout);
		mGroupText = (TextView)mMenuSecondFavorite.findViewById(R.id.group_name);
		mGroupWheel = (ImageView)mMenuSecondFavorite.findViewById(R.id.group_wheel);
		
		// 得到GestureDetector实例
		
		mGestureListener listener = new mGestureListener(118);
		final mGestureDetectorClass groupDetector = new mGestureDetectorClass(this, listener);
		mGroupWheel.setOnTouchListener(groupDetector);
		mGroupWheel.setLongClickable(true);
		
		ImageView imgFavorite = (ImageView)mMenuSecondFavorite.findViewById(R.id.group_favorite);
		imgFavorite.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				openGroup();
			}
		});
		
		mMenuSecondColor = findViewById(R.id.color_layout);
		mColorBri = (ImageView) findViewById(R.id.color_bri);
		mColorBri.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Nothing happens if this item is already selected. With no player, the slider
				// shows the midpoint 50. With a player, the config is read from the device first
				// so the slider shows the current value.
				if(mColorCurrent != mColorBri) {
					clearPreColorIcon();
					mColorBri.setImageResource(R.drawable.color_bri);
					mColorCurrent = mColorBri;
					if(mWindows[mCurrentChooseId].player==null){
						mColorSeekBar.setProgress(50f);
					}
					else{
						mColors[mCurrentChooseId].getColorConfig(mWindows[mCurrentChooseId].device, mWindows[mCurrentChooseId].num);
						mColorSeekBar.setProgress(mColors[mCurrentChooseId].mBrightness);
					}
				}
			}
		});
		
		// Brightness is selected by default. Because of this, the brightness click handler does
		// nothing until another item has been chosen.
		mColorCurrent = mColorBri;
		
		mColorCon = (ImageView) findViewById(R.id.color_con);
		mColorCon.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(mColorCurrent != mColorCon) {
					clearPreColorIcon();
					mColorCon.setImageResource(R.drawable.color_con);
					mColorCurrent = mColorCon;
					if(mWindows[mCurrentChooseId].player==null){
						mColorSeekBar.setProgress(50f);
					}
					else{
						mColors[mCurrentChooseId].getColorConfig(mWindows[mCurrentChooseId].device,mWindows[mCurrentChooseId].num);
						mColorSeekBar.setProgress(mColors[mCurrentChooseId].mContrast);
					}
				}
			}
		});
		
		mColorSat = (ImageView) findViewById(R.id.color_sat);
		mColorSat.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(mColorCurrent != mColorSat) {
					clearPreColorIcon();
					mColorSat.setImageResource(R.drawable.color_sat);
					mColorCurrent = mColorSat;
					if(mWindows[mCurrentChooseId].player==null){
						mColorSeekBar.setProgress(50f);
					}
					else{
						mColors[mCurrentChooseId].getColorConfig(mWindows[mCurrentChooseId].device,mWindows[mCurrentChooseId].num);
						mColorSeekBar.setProgress(mColors[mCurrentChooseId].mSaturation);
					}
				}
			}
		});
		
		mColorHue = (ImageView) findViewById(R.id.color_hue);
		mColorHue.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(mColorCurrent != mColorHue) {
					clearPreColorIcon();
					mColorHue.setImageResource(R.drawable.color_hue);
					mColorCurrent = mColorHue;
					if(mWindows[mCurrentChooseId].player==null){
						mColorSeekBar.setProgress(50f);
					}
					else{
						mColors[mCurrentChooseId].getColorConfig(mWindows[mCurrentChooseId].device,mWindows[mCurrentChooseId].num);
						mColorSeekBar.setProgress(mColors[mCurrentChooseId].mHue);
					}
				}
			}
		});
				
		ImageView colorResert = (ImageView) findViewById(R.id.color_resert);
		colorResert.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {				
				// The slider always returns to 50. Stored colour values are reset only when the
				// window has a player.
				mColorSeekBar.setProgress(50f);
				if(mWindows[mCurrentChooseId].player != null){
					mColors[mCurrentChooseId].resert();
				}
			}
		});
		
		mCurrentTimeText = new TextView(getApplicationContext());
		mCurrentTimeText.setBackgroundResource(R.drawable.playtime);
		mCurrentTimeText.setGravity(Gravity.CENTER);
		mCurrentTimeText.setPadding(0, 0, 0, 20);
		mCurrentTimeText.setText("00:00");
		mCurrentTimeText.setTextColor(android.graphics.Color.WHITE);
		mTimeWindow = new PopupWindow(mCurrentTimeText, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mTimeWindow.setOutsideTouchable(true);
		
		mColorSeekBar = (ColorSeekBar) findViewById(R.id.colorSeekBar);
		mColorSeekBar.setOnColorSeekBarChangeListener(new OnColorSeekBarChangeListener() {
			int y = 0;
			@Override
			public void onStopTrackingTouch(ColorSeekBar seekBar) {
				if(mWindows[mCurrentChooseId].player != null){
					// The colour config is written once, when the drag ends, using the values
					// gathered in onProgressChanged.
					mColors[mCurrentChooseId].setColorConfig();
				}
				mTimeWindow.dismiss();
			}
			
			@Override
			public void onStartTrackingTouch(ColorSeekBar seekBar, float xPosition, float size) {
				int[] location = new int[2];
				seekBar.getLocationOnScreen(location);
				// The popup's y position is computed once per drag and kept in the field, so
				// onProgressChanged moves the popup only horizontally.
				y = location[1];
				// For example, with a screen y of 800, a size of 40 and a density of 2, this gives
				// 800 - 20 - 10 = 770.
				y = (int) (y - size/2 - size/2/ mDensity);
				// The x position is centred on the thumb. For example, an xPosition of 300 with a
				// size of 40 and a density of 2 gives 300 - 10 = 290.
				mTimeWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.LEFT | Gravity.TOP, (int)(xPosition - size/2/mDensity), y);
			}
			
			@Override
			public void onProgressChanged(ColorSeekBar seekBar, float xPosition, float size, int progress) {
				mCurrentTimeText.setText(String.valueOf((int)progress));
				// Passing -1 for width and height keeps the popup's current size.
				mTimeWindow.update((int)(xPosition - size/2/mDensity), y, -1, -1);
				// Updates go to whichever colour item is currently selected. Without a player,
				// only the label changes.
				if(mWindows[mCurrentChooseId].player!= null){
					if(mColorCurrent == mColorBri){
						mColors[mCurrentChooseId].setBrightness(progress);
					}
					else if (mColorCurrent == mColorCon){
						mColors[mCurrentChooseId].setContrast(progress);
					}
					else if (mColorCurrent == mColorHue){
						mColors[mCurrentChooseId].setHue(progress);
					}
					else if (mColorCurrent == mColorSat){
						mColors[mCurrentChooseId].setSaturation(progress);
					}
				}
			}
		});
		
		// The listeners above dereference mColors[mCurrentChooseId]. This array must therefore be
		// filled before any of those listeners can fire with a player present.
		for(int i=0;i<4;i++){
			Color_module cm = new Color_module();
			mColors[i] = cm;
		}
		
		mSwitchList.add(mMenuSecondHome);
		mViewAdapter = new ViewPagerAdapter(mSwitchList);
		mViewPager.setAdapter(mViewAdapter);
		
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// The soft keyboard is closed whenever the page changes.
				mInputManager.hideSoftInputFromWindow(mTitleLayout.getWindowToken(), 0);
				// The icon whose index matches the page is highlighted. Only three icons exist, so
				// any page past the third lights none.
				for(int iter = 0; iter<mSwitchIconList.size();iter++){
					if(iter==arg0){
						mSwitchIconList.get(iter).setImageResource(R.drawable.switch_on);
					}
					else{
						mSwitchIconList.get(iter).setImageResource(R.drawable.switch_off);
					}
				}
			}
	
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
	
			public void onPageScrollStateChanged(int arg0) {
			}
		});

	}
	
	private void openAudio() {
		mMenuHomeSound.setImageResource(R.drawable.menu_home_soundon);

		menu_hor_sound.setImageResource(R.drawable.more_hor_sound);
		mSoundOn = true;
		// Audio is opened only for the selected window.
		if(mWindows[mCurrentChooseId].player != null) {
			AVNetSDK.AV_OpenAudio(mWindows[mCurrentChooseId].player);
		}
	}
	
	private void closeAudio() {
		mMenuHomeSound.setImageResource(R.drawable.menu_home_soundoff);

		menu_hor_sound.setImageResource(R.drawable.more_hor_sound0ff);
		mSoundOn = false;
		// Audio is closed on every window, and empty slots are skipped. This means switching
		// windows cannot leave sound playing elsewhere.
		for(int i=0;i<4;i++){
			if((mWindows[i] != null) && (mWindows[i].player != null)){
				AVNetSDK.AV_CloseAudio(mWindows[i].player);
			}
		}
	}
}
