package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_PTZ;
import com.mm.android.avnetsdk.param.AV_OUT_PTZ;
import com.mm.android.avnetsdk.param.ConnectStatusListener;
import com.mm.android.avnetsdk.param.IAV_NetWorkListener;
import com.mm.android.avnetsdk.param.IAV_PlayerEventListener;
import com.mm.android.avplaysdk.IPlayView;
import com.mm.android.avplaysdk.IViewListener;
import com.mm.android.avplaysdk.PlayEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Live preview screen: plays up to four channels and handles PTZ control,
 * talk, snapshots and recording.
 */
public class LivePreviewActivity extends Activity implements IViewListener, IAV_NetWorkListener,
		IAV_PlayerEventListener,ConnectStatusListener {
	
	/**
	 * Cleared in onDestroy.
	 */
	public static LivePreviewActivity instance = null;

	private enum ActivityState { Pause,Resume };
	
	private int          mCurrentChooseId;
	private SQLiteDatabase mDataBase;
	private int          mPTZStep = 5;
	private Gallery      mGallery;
	private ActivityState mState;
	
	class Device{
		private String ip;
		private int    port;
		private String userName;
		private String passWord;
		private int    id;
		private int    subType;
		
		private ArrayList<Channel> channelList;
		
		public Device(String nIp ,int nPort ,String nUserName ,String nPassWord, int nId, int nSubType)
		{
			ip       = nIp;
			port     = nPort;
			userName = nUserName;
			passWord = nPassWord;
			id       = nId;
			subType  = nSubType;
			channelList = new ArrayList<Channel>();
		}
		
		public String getIp(){ return ip; }
		public int getPort(){ return port; }
		public String getUserName(){ return userName; }
		public String getPassWord(){ return passWord; }
		public int getId(){ return id; }
		public int getSubType(){ return subType; }
		public ArrayList<Channel> getChannelList(){ return channelList; }
	}
	
	class Channel{
		private int    channelNum;
		private int    playNum;
		private int    localChannelId;
		private String channelShowName;
		
		public int    getChannelNum(){ return channelNum; }
		public int    getPlayNum(){ return  playNum; }
		public int    getLocalChannelId(){ return localChannelId; }
		public String getChannelShowName(){ return channelShowName; }
		
		public Channel(int nChannelNum,int nPlayNum ,int nLocalChannelId ,String nChannelShowName)
		{
			channelNum      = nChannelNum;
			playNum         = nPlayNum;
			localChannelId  = nLocalChannelId;
			channelShowName = nChannelShowName;
		}
	}
	
	private Timer         mCaptureTimer;
	private TimerTask     mCaptureTimerTask;
	private RelativeLayout mTitleLayout; 
	private boolean       mIsPortrait = true; 
	private boolean       mIsFullScreen = false;
	private boolean           mIsTalking    = false;
	private boolean           mSoundOn      = false;
	private boolean           mIsSnapShoting = false;
	private ImageView     mMenuHomeTalk;
    private ImageView     menu_hor_talk;

	private boolean         mNeedDismiss = false;
	/**
	 * Used only as the lock object guarding mState.
	 */
	private byte[]          mStateFlg    = new byte[1];
    private AV_HANDLE       mTalkDevice;
    /**
     * Fixed at four windows; loops in this class assume indices 0 to 3.
     */
    private Window_module[] mWindows     = new Window_module[4];
    private ArrayList<Thread>  mUpdateList = new ArrayList<Thread>();
    private ArrayList<CDevice> mDeviceList = new ArrayList<CDevice>();

	// Takes a burst of snapshots (3 or 5 depending on mode) of one window, one per tick
	private class CaptureTimerTask extends java.util.TimerTask{	  
		int index   = 0;
		int count   = 0;
		int current = 0;
		
		public CaptureTimerTask(int mode,int index){			
			current = index;
			switch(mode){
			case 1:
				count = 3;
				break;
			case 2:
				count = 5;
				break;
			default:
				break;
			}
		}
		
		@Override
		public void run(){
			// A burst ends one tick after the last snapshot. For mode 1, ticks 1 to 3 take
			// snapshots and tick 4 cancels the task and timer. An unknown mode leaves count at 0,
			// so the first tick ends the burst with no snapshot.
			if(index >= count){
				index = 0;
				count = 0;
				if(mCaptureTimerTask != null ){
					mCaptureTimerTask.cancel();
					mCaptureTimerTask = null;
				}
				
				if(mCaptureTimer != null ){
					mCaptureTimer.cancel();
					mCaptureTimer = null;
				}

				mIsSnapShoting = false;
				return;
			}

						
			mIsSnapShoting = true;
			snapShot(current);
		
			index ++;			
		}				
	};
	
	private class CloudClickListener implements android.view.View.OnClickListener{
		private int mCommand;
		
		public CloudClickListener(int command){
			mCommand = command;
		}
		
		public void onClick(View v) {
			if(mWindows[mCurrentChooseId].player != null){	
				AV_IN_PTZ pInParam = new AV_IN_PTZ();
				pInParam.nChannelID = mWindows[mCurrentChooseId].num;
				pInParam.nType      = (byte)mCommand;
				pInParam.nParam1    = 0;
				pInParam.nParam2    = mPTZStep;
				pInParam.nParam3    = 0;
				pInParam.bStop      = false;
					
				AV_OUT_PTZ outParam= new AV_OUT_PTZ();				
				AVNetSDK.AV_ControlPTZ(mWindows[mCurrentChooseId].device, pInParam, outParam);
				// stop the PTZ movement shortly after starting it
				mHandler.postDelayed(new Runnable(){
					public void run() {
						AV_IN_PTZ pInParam = new AV_IN_PTZ();
						pInParam.nChannelID = mWindows[mCurrentChooseId].num;
						pInParam.nType      = (byte)mCommand;
						pInParam.nParam1    = 0;
						pInParam.nParam2    = mPTZStep;
						pInParam.nParam3    = 0;
						pInParam.bStop      = true;
							
						AV_OUT_PTZ outParam= new AV_OUT_PTZ();
						AVNetSDK.AV_ControlPTZ(mWindows[mCurrentChooseId].device, pInParam, outParam);
					}
				}, 200);						
			}			
		}		
	}
	
	private class CloudTouchListener implements View.OnTouchListener{
		private boolean isDown = false;		
		private int mCommand;
		private int mStep;
		private boolean bStop;
		private Thread  mPTZThread;
		
		public CloudTouchListener(int command,int step, boolean stop){
			mCommand = command;
			mStep    = step;
			bStop    = stop;
		}
				
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction() & MotionEvent.ACTION_MASK){
				case MotionEvent.ACTION_DOWN:{
					isDown = true;
					if(!mIsPortrait){
						// In landscape, pressing a control also selects its item in the gallery.
						mGallery.setSelection(mCommand,true);
					}					
					mPTZThread = null;
					// keep sending the PTZ command while the control is held down
					mPTZThread = new Thread(){		
						public void run() {
						// Repeats the command every 100 ms while the control is held and the
						// selected window still has a player. The loop also ends if the player
						// goes away.
						while(isDown && mWindows[mCurrentChooseId].player != null){
								AV_IN_PTZ pInParam = new AV_IN_PTZ();
								pInParam.nChannelID = mWindows[mCurrentChooseId].num;
								pInParam.nType      = (byte)mCommand;
								pInParam.nParam1    = 0;
								pInParam.nParam2    = mStep;
								pInParam.nParam3    = 0;
								pInParam.bStop      = bStop;
								
								AV_OUT_PTZ outParam= new AV_OUT_PTZ();				
								AVNetSDK.AV_ControlPTZ(mWindows[mCurrentChooseId].device, pInParam, outParam);
								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {	
									e.printStackTrace();
								}			
						}		
						}
					};
					mPTZThread.start();					
					break;									
				}	
				
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_OUTSIDE:{
					isDown = false;
					if(mWindows[mCurrentChooseId].player != null){
						if(mPTZThread != null ){
							try {
								// Waits for the repeat thread to finish its current pass, so the
								// stop command below is sent after the last move command, not
								// before it.
								mPTZThread.join();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						
						AV_IN_PTZ pInParam = new AV_IN_PTZ();
						pInParam.nChannelID = mWindows[mCurrentChooseId].num;
						pInParam.nType      = (byte)mCommand;
						pInParam.nParam1    = 0;
						pInParam.nParam2    = mStep;
						pInParam.nParam3    = 0;
						pInParam.bStop      = true;
						
						AV_OUT_PTZ outParam= new AV_OUT_PTZ();				
						AVNetSDK.AV_ControlPTZ(mWindows[mCurrentChooseId].device, pInParam, outParam);					
					}
									
					break;
				}
			}
			
			// In landscape the touch is consumed; in portrait returning false lets the event reach
			// other handlers.
			if(!mIsPortrait){
				return true;
			}
			else{
				return false;
			}					
		}		
	}
	
	private class ImageAdapter extends BaseAdapter{
		private Context mContext;
		
		public ImageAdapter(Context c){
			mContext = c;
		}
		
		public int getCount() {
			return cloudImage.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView i = new ImageView(mContext);
			i.setBackgroundResource(cloudImage[position]);
			i.setAdjustViewBounds(true);
			i.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			// Only the first four items get a hold-to-move listener. Their position is the PTZ
			// command, and the step is the mPTZStep value when the view is built.
			if(position < 4){
				i.setOnTouchListener(new CloudTouchListener(position,mPTZStep,false));
			}
			return i;
		}		
	}
	
	private class ViewPagerAdapter extends PagerAdapter{ 
	    private List<View> viewList; 
	     
	    public ViewPagerAdapter(List<View> viewList) { 
	        this.viewList = viewList; 
	    } 

		public int getCount() {
			return viewList.size();
		}
	 	  
	    public Object instantiateItem(View view, int position) {   
	    	((ViewPager) view).addView(viewList.get(position), 0);  
	    	return viewList.get(position); 
	    } 
		  
	    public void destroyItem(View container, int position, Object object) {
	    	((ViewPager) container).removeView((View) object); 
	    }	   
	    
		@Override
		public void finishUpdate(View view) {}

	    public boolean isViewFromObject(View view, Object obj) {
	    	return view == obj; 
	    } 		
	    
	    @Override 
	    public void restoreState(Parcelable state, ClassLoader loader) {
	    } 
	    @Override 
	    public Parcelable saveState() {
	    	return null;
	    } 
	    
	    @Override 
	    public void startUpdate(View view) {
	    }
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes every page be rebuilt on notifyDataSetChanged.
			return POSITION_NONE;
		}    	    
	}
	
	private void exit(boolean appExit){
		// Players are saved, talk is stopped and windows are closed before the devices are logged
		// out.
		saveAllPlayer();
		stopTalk();
		closeAll();
    	
    	// Locked because onConnectStatus removes entries from this list on another thread.
    	synchronized ( mDeviceList ) 
        {      
    		for(int i = 0; i< mDeviceList.size(); i++)
     	   		AVNetSDK.AV_Logout(mDeviceList.get(i));
     	   
     	   mDeviceList.clear();
        }
    	   
        setResult(RESULT_OK);
        UIUtility.waitUpdateExit(mUpdateList, this);
        
        // With appExit set, the function grid screen is finished too, unless it is already
        // finishing.
        if (appExit 
        		&& FunctionGridActivity.instance != null
        		&& !FunctionGridActivity.instance.isFinishing()) {
			FunctionGridActivity.instance.exit();
		}
	}
		
	protected void onResume(){			
		boolean vip = getIntent().getBooleanExtra("VIP", false);
    	if( vip )
    	{
    		int localChannelId = getIntent().getIntExtra("channelId", -1);	
    		int channelNum = getIntent().getIntExtra("channelNum", 0);
    		String textName = getIntent().getStringExtra("textName");
    		try {
    			playChannel(localChannelId ,textName ,channelNum);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
            // The extra is removed so that a later resume does not play the channel again.
            getIntent().removeExtra("VIP");
    	}
        
		SharedPreferences shares = getSharedPreferences("dss_config", MODE_PRIVATE);
		// The PTZ step is read again on every resume; 5 is used when no value is stored.
		mPTZStep = shares.getInt("ptz", 5);
		
		getGroupData();

		// In full screen only the chosen window is rendered; otherwise every window that has a
		// player is.
		if(!mIsFullScreen){
			for(int i =0; i< 4; i++){
				if(mWindows[i].player != null){
					AVNetSDK.AV_EnableRender(mWindows[i].player, true);
				}
			}
		}
		else{
			if(mWindows[mCurrentChooseId].player != null){
				AVNetSDK.AV_EnableRender(mWindows[mCurrentChooseId].player, true);
			}
		}
		
		if(mSoundOn){
			if(mWindows[mCurrentChooseId].player != null){				
				AVNetSDK.AV_OpenAudio(mWindows[mCurrentChooseId].player);
			}
		}
		
		// The title background is cleared and set again now and again after 500 ms. The delayed
		// pass also marks the chosen window with orange (255, 180, 0).
		mTitleLayout.setBackgroundResource(0);
		mTitleLayout.setBackgroundResource(R.drawable.title_back);
		mTitleLayout.invalidate();
		
		mHandler.postDelayed(new Runnable(){
			public void run() {
				mTitleLayout.setBackgroundResource(0);
				mTitleLayout.setBackgroundResource(R.drawable.title_back);
				mTitleLayout.invalidate();
				
				if(mWindows[mCurrentChooseId] != null){
					mWindows[mCurrentChooseId].surfaceBack.setBackgroundColor(Color.rgb(255, 180, 0));
					mWindows[mCurrentChooseId].surfaceBack.invalidate();
				}									
			}
		},500);
						
		synchronized(mStateFlg){
			mState = ActivityState.Resume;
		}

		// A dialog dismissal that was held back while paused is done here.
		if(mNeedDismiss){
			dismissDialog();
			mNeedDismiss = false;
		}		
		
		super.onResume();		
	}
	
	@Override
	protected void onPause(){		
		// Rendering, and audio when sound is on, is turned off for all four windows while paused.
		for(int i =0; i< 4; i++){
			if(mWindows[i].player != null){
				AVNetSDK.AV_EnableRender(mWindows[i].player, false);
				if(mSoundOn){
					AVNetSDK.AV_CloseAudio(mWindows[i].player);
				}
			}
		}		
		
		synchronized(mStateFlg){
			mState = ActivityState.Pause;
		}
		
		super.onPause();
	}
	
	protected void onDestroy() {
		try{
			// The capture timer is stopped first, so no snapshot tick runs during teardown.
			if(mCaptureTimerTask != null){
				mCaptureTimerTask.cancel();
				mCaptureTimerTask = null;
			}
			
			if(mCaptureTimer != null){
				mCaptureTimer.cancel();
				mCaptureTimer = null;
			}
			
			saveAllPlayer();
			stopTalk();
	    	closeAll();
	    	if( mDataBase != null && mDataBase.isOpen())
	    	{
	    		mDataBase.close();
	    		mDataBase = null;
	    	}
	    	
	    	for(int i =0; i < 4; i++){
				((IPlayView)mWindows[i].surfaceView).uninit();
				mWindows[i].surfaceView = null;
			}
    	   	
	    	synchronized ( mDeviceList ) 
	        {      
	    		for(int i = 0; i< mDeviceList.size(); i++)
	     	   		AVNetSDK.AV_Logout(mDeviceList.get(i));
	     	   
	     	   mDeviceList.clear();
	        }
	    	
	    	System.gc();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			instance = null;
			dismissDialog(); 
		}
		
		super.onDestroy();		
	}

	public int onConnectStatus(AV_HANDLE hLoginID, boolean bOnline, String strDevIp, int devPort, Object refUserParam)
    {	
		// Only offline events are handled. The handle is removed from the device list under its
		// lock, and the UI is updated on the UI thread.
		if(!bOnline){
			final AV_HANDLE hLoginIDtmp = hLoginID;
			synchronized ( mDeviceList )         
            {     
				if(mDeviceList.contains(hLoginID)){
					mDeviceList.remove(hLoginID);
				}
            }
			runOnUiThread(new Runnable(){

				@Override
				public void run() {
					if(mIsTalking){
						// Talk is stopped only when the device that went offline is the one being
						// talked to.
						if(hLoginIDtmp == mTalkDevice){				
							mMenuHomeTalk.setImageResource(R.drawable.menu_home_talk);
							menu_hor_talk.setImageResource(R.drawable.more_hor_talk);	
							stopTalk();
						}
					}					
				}				
			});
		}
		
        return 0;
    }

	@Override
	public void onPlayEvent(AV_HANDLE hHandle, PlayEvent cbEvent) {

		// When storage is full, recording stops on the window whose player sent the event; the
		// message is shown either way.
		if(cbEvent.SDCardFull){
			final AV_HANDLE hHandletmp = hHandle;
			runOnUiThread(new Runnable(){
				
				public void run() {
					for(int i = 0; i< 4;i++){
						if(hHandletmp == mWindows[i].player){
							stopRecord(i);
							break;
						}						
					}					
					showToast(R.string.common_msg_sdcard_full);
				}
				
			});		
		}
		else if(cbEvent.NotSupportAudioFormat){
			runOnUiThread(new Runnable(){
				public void run() {					
					// Talk is stopped and the message is shown only if talk is active.
					if(mIsTalking){
						mMenuHomeTalk.setImageResource(R.drawable.menu_home_talk);
						menu_hor_talk.setImageResource(R.drawable.more_hor_talk);	
						stopTalk();	
						showToast(R.string.preview_talk_format_not_support);
					}					
				}				
			});
		}
	}

	public class FreshTimerTask extends TimerTask{
		private int mNo;
		private int mIndex;

		public FreshTimerTask(int no,int index){
			mNo = no;
			mIndex = index;
		}
		/**
		 * Runs on the timer thread and hands the work to mHandler as message mNo with the window
		 * index under "num".
		 */
		public void run(){
			Message m = mHandler.obtainMessage();
			Bundle b = new Bundle();
			m.what = mNo;
			b.putInt("num", mIndex);
			m.setData(b);
			mHandler.sendMessage(m);
		}
	}	
}
