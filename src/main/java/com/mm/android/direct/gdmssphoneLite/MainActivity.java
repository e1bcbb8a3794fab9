/*
 * Runs the app's main screen: a sliding menu with a left function list and a right panel around a
 * central content area, whose fragment switchContent swaps. The launching intent's extras choose
 * the path. A push notification opens the push list, may ask for a password through
 * DialogActivity, marks the message read and routes it to the push event tabs, while a "start" or
 * "VIP" flag opens live preview. The "dss_password" preferences act as a session gate: isOpen==1
 * with IsLogin false forces the password dialog, a confirmed dialog sets IsLogin true, and exit
 * clears it again.
 */
package com.mm.android.direct.gdmssphoneLite;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.clouddisk.CloudClient;
import com.mm.android.eventwatch.PushEventsTabActivity;
import com.mm.android.manager.LoginHandleManager;
import com.mm.android.ui.slidingmenu.BaseSlidingFragmentActivity;
import com.mm.android.ui.slidingmenu.SlidingMenu;

public class MainActivity extends BaseSlidingFragmentActivity implements View.OnClickListener{
	/**
	 * Content fragments implementing this get onExit from the exit confirmation in onKeyDown
	 * before the process ends; others are skipped.
	 */
	public interface OnExitListener {
        void onExit();
    }
	/**
	 * Checked only for the back key while no menu is showing; returning true lets the exit dialog
	 * appear.
	 */
	public interface OnKeyDownListener {
        boolean onKeyDown(int keyCode, KeyEvent event);
    }
	/**
	 * Always a FunctionListFragment once initSlidingMenu has run; refresh and setSelectedMenu cast
	 * it, so they need onCreate to have finished.
	 */
	private Fragment mMenuFrag;
	protected SlidingMenu mSlidingMenu;
	/**
	 * Assigned only through setFragment, not by switchContent; it drives back-key routing, the
	 * exit callback and re-showing the push list in onResume and pushDisk.
	 */
	private Fragment mCurrentFragment;
	/**
	 * Created once and reused, so a new message replaces the one on screen instead of queuing
	 * another toast.
	 */
	private Toast mToast;
	/**
	 * Request codes for the DialogActivity password check: CHECKPASSWORD resumes a push, CHECKVIP
	 * resumes a VIP live preview.
	 */
	private static final int CHECKPASSWORD = 112;
	private static final int CHECKVIP = 113;
	/**
	 * Set in onCreate and cleared in exit, giving other code a static handle on the running
	 * activity.
	 */
	public static MainActivity instance = null;
	/**
	 * Never assigned in this class; onNewIntent handles a push intent only while it is non-null,
	 * then resets it to null.
	 */
	public static String mMsg;
	/**
	 * When the intent's NoAnswerCall flag is true, the push type is forced to 3 before routing.
	 */
	private boolean isNoAnswerCall = false; 
	
	/**
	 * With isOpen=1 and IsLogin=false, it starts DialogActivity for CHECKPASSWORD, passing the
	 * stored password plus the push message and type so onActivityResult can resume with openPush.
	 * With isOpen=0, or IsLogin=true, it calls openPush at once.
	 */
	private void checkOrPlay(String msg, int type){
		SharedPreferences share = MainActivity.this.getSharedPreferences("dss_password", MODE_PRIVATE);
		String password = share.getString("password", null);
		int isOpen = share.getInt("isOpen", 0);
		boolean IsLogin = share.getBoolean("IsLogin", false);
		if (isOpen == 1 && IsLogin == false) {
			Intent data = new Intent();
			data.putExtra("type", 1);
			data.putExtra("password", password);
			data.putExtra("pushMsg", msg);
			data.putExtra("pushType", type);
			data.setClass(getApplicationContext(),
					DialogActivity.class);
			startActivityForResult(data, CHECKPASSWORD);
		} else {
			openPush(msg, type);
		}
	}
	
	/**
	 * Types 0 and 1 need mounted external storage, and type 0 also needs UIUtility.checkSDCard to
	 * pass. For example, type 1 with no card shows the not-exist toast and opens nothing. Types 2,
	 * 3 and any other value go straight to the tab activity.
	 */
	private void checkPushEvent(String msg, int type) {
		switch (type) {
		case 0:
			if (Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {
				
				if(UIUtility.checkSDCard()){
					goToPushTabActivity(msg, type);
				}else{
					showToast(R.string.common_msg_sdcard_full);
				}
				
			} else {
				showToast(R.string.pb_sdcard_not_exist);
			}
			break;
		case 1:
			if (Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {
				goToPushTabActivity(msg, type);
			} else {
				showToast(R.string.pb_sdcard_not_exist);
			}
			break;
		case 2:
			
			goToPushTabActivity(msg, type);
			break;
		case 3:
			goToPushTabActivity(msg, type);
			break;
		default:
			goToPushTabActivity(msg, type);
			break;
		}
	}
	
	/**
	 * Does nothing when passed false. Otherwise it logs out all devices, cleans up the SDK and
	 * resets IsLogin, so the next launch asks for the password again when isOpen is 1.
	 */
	private void exit(boolean exit){
		Log.d("fragement", "\ufffd\u2cbfActivity exit");
		if(exit){
			LoginHandleManager.instance().logoutAllDevice();
			AVNetSDK.AV_Cleanup();
			SharedPreferences share = MainActivity.this.getSharedPreferences("dss_password", MODE_PRIVATE);
			SharedPreferences.Editor editor = share.edit();
			editor.putBoolean("IsLogin", false);
			editor.commit();
			instance = null;
			// The cloud module is torn down only when a non-zero token shows it was set up.
			if (CloudClient.Token != 0) {
				CloudClient.DestroyCloudClientMdl();       //退出九贝云资源
			}
			finish();
			// Ends the whole process after finish, so static fields such as instance and mMsg do
			// not survive.
			System.exit(0);
		}
	}
	
	
	/**
	 * Reuses this activity's own intent, so whatever extras it still holds travel along with msg
	 * and pushType to PushEventsTabActivity.
	 */
	private void goToPushTabActivity(String msg, int type){
		Intent pushTabIntent = getIntent();
		pushTabIntent.putExtra("msg", msg);
		pushTabIntent.putExtra("pushType", type);
		pushTabIntent.setClass(MainActivity.this, PushEventsTabActivity.class);
		startActivity(pushTabIntent);
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}
	
	/**
	 * Sizes come from the screen width with integer division. For example, 720 px gives an 18 px
	 * shadow (720/40) and a 90 px behind offset (720/8).
	 */
	private void initSlidingMenu(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int mScreenWidth = dm.widthPixels;// 获取分辨率宽度
		setBehindContentView(R.layout.main_left_layout);// 设置左菜单
		FragmentTransaction t = this.getSupportFragmentManager()
				.beginTransaction();
		mMenuFrag = new FunctionListFragment();
		t.replace(R.id.main, mMenuFrag);
		t.commit();

		// customize the SlidingMenu
		mSlidingMenu = getSlidingMenu();

		mSlidingMenu
				.setSecondaryMenu(R.layout.main_right_layout);
		FragmentTransaction mFragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		Fragment mFrag = new RightFragment();
		mFragmentTransaction.replace(
				R.id.main_right_fragment, mFrag);
		mFragmentTransaction.commit();

		// 设置滑动菜单的模式
		mSlidingMenu.setMode(0);
		// 设置渐变阴影的宽度
		mSlidingMenu.setShadowWidth(mScreenWidth / 40);
		// 设置滑动菜单视图的宽度
		mSlidingMenu.setBehindOffset(mScreenWidth / 8);
		// 设置渐入渐出效果的值
		mSlidingMenu.setFadeDegree(0.35f);
		// 设置触摸屏幕的模式
		mSlidingMenu.setTouchModeAbove(2);
		// 设置阴影图片,
		mSlidingMenu.setShadowDrawable(R.drawable.slidingmenu_shadow);
		mSlidingMenu
				.setSecondaryShadowDrawable(R.drawable.right_shadow);
		// 设置滑动菜单视图是否可以用渐变效果
		mSlidingMenu.setFadeEnabled(true);
		// 设置滑动时屏幕的缩放比例
		mSlidingMenu.setBehindScrollScale(0.333f);
		// Both opening and closing a menu call refresh, so the function list is redrawn each time
		// the menu toggles.
		mSlidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			@Override
			public void onOpened() {
				refresh();
			}
		});
		mSlidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
			@Override
			public void onClosed() {
				refresh();
			}
		});
	}
	
	/**
	 * Opens live preview with no arguments, unlike the overload that passes a channel bundle with
	 * VIP set.
	 */
	private void openLivePreview(){
		switchContent(new LivePreviewFragment());
	}
	
	private void openLivePreview(int channelId, String textName, int channelNum){
		Bundle mBundle = new Bundle();
		mBundle.putInt("channelId", channelId);
		mBundle.putInt("channelNum", channelNum);
		mBundle.putString("textName", textName);
		mBundle.putBoolean("VIP", true);
		LivePreviewFragment mLivePreviewFragment = new LivePreviewFragment();
		mLivePreviewFragment.setArguments(mBundle);
		switchContent(mLivePreviewFragment);
	}
	
	/**
	 * Fields used: 0 is a MAC address, 1 a channel id, 3 a result code and 7 the storage key.
	 */
	private void openPush(String msg, int type){
		
		try{
			SharedPreferences   settings     = getSharedPreferences("pushMessage", MODE_PRIVATE);
	        // The message is split on "::" and needs at least eight fields, because index 7 is its
	        // key. A shorter or null message throws, the exception is caught, and the code falls
	        // through to checkPushEvent.
	        String[] info = msg.split("::");
	        String deviceSN = info[7];
	        
	        // Replaces the text after the last "::" with 1. For example, "a::b::0" becomes
	        // "a::b::1".
	        String tmsg = msg.substring(0, msg.lastIndexOf("::")) + "::1";
	        SharedPreferences.Editor  editor1    = settings.edit();
	        // Field 7 is the key C2DMReceiver stored the message under, so the message is marked
	        // read in place.
	        editor1.putString(deviceSN, tmsg);
	        editor1.commit();
	        String result = info[3];
	        // The three storage faults return early through pushDisk, skipping checkPushEvent and
	        // the tab activity.
	        if(result.equals("StorageNotExist") || result.equals("StorageLowSpace") || result.equals("StorageFailure")){
	        	
	        	
				// A non-numeric field 1 throws NumberFormatException, which is caught, so the
				// message falls through to checkPushEvent.
				int channelID = Integer.parseInt(info[1]);
	        	String macAddress = info[0];
	        	pushDisk(channelID, macAddress);
				return;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		checkPushEvent(msg, type);
		
	}
	
	
	/**
	 * The push list is added and then hidden in a second transaction. onResume or pushDisk shows
	 * it later, once it is registered through setFragment.
	 */
	private void openPushMessageFragment(){
		PushMessageFragment f = new PushMessageFragment();
		switchContent(f);
		
		FragmentTransaction t = this.getSupportFragmentManager()
		.beginTransaction();
		
		// The hide runs in its own transaction after the replace that switchContent commits.
		t.hide(f);
		
		t.commitAllowingStateLoss();
	}
	
	private void pushDisk(int channelID, String macAddress) {
		// Shows the current fragment only when it is a PushMessageFragment; otherwise nothing
		// visible changes.
		if(mCurrentFragment != null && mCurrentFragment instanceof PushMessageFragment){
			FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
			t.show(mCurrentFragment);
			t.commitAllowingStateLoss();
		}
		
	}
	
	/**
	 * 提示
	 * @param resId
	 */
	private void showToast(final int resId){
		// Skipped once the activity is finishing. The work is posted to the UI thread, so any
		// thread may call this.
		if (!isFinishing()) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (mToast == null) {
						// The toast is created LONG, but every show sets it to SHORT.
						mToast = Toast.makeText(MainActivity.this, resId, Toast.LENGTH_LONG);
					}
					mToast.setText(resId);
					mToast.setDuration(Toast.LENGTH_SHORT);
					mToast.show();
				}
			});
		}
	}
	
	
	/**
	 * Null until initSlidingMenu has run in onCreate.
	 */
	public SlidingMenu getSlidMenu() {
		return mSlidingMenu;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("fragement", "onActivityResult");
		// Result code 100 is checked before requestCode for any request, and it opens live preview
		// only when no LivePreviewFragment.instance exists.
		if(resultCode == 100){
			Log.d("RealplayerManager", "\ufffd\ufffd\ufffd\ufffdonactivity\ufffd\ufffd\ufffd\u0635\ufffd\ufffd\ufffd\ufffd\u04fd\ufffd\ufffd\ufffd");
			
			if(LivePreviewFragment.instance == null){
				openLivePreview();
			}
			
		}else if (requestCode == CHECKPASSWORD) {
			if (resultCode == RESULT_OK) {
				SharedPreferences share = MainActivity.this.getSharedPreferences("dss_password", MODE_PRIVATE);
				SharedPreferences.Editor editor = share.edit();
				editor.putBoolean("IsLogin", true);
				editor.commit();
				String pushMsg = data.getStringExtra("pushMsg");
				int pushType = data.getIntExtra("pushType", 0);
				// The message and type come back in DialogActivity's result extras, as checkOrPlay
				// passed them out.
				openPush(pushMsg, pushType);
			} else {
				// A cancelled or failed password check ends the app rather than showing
				// unprotected content.
				finish();
				System.exit(0);
			}
		}else if (requestCode == CHECKVIP) {
			if (resultCode == RESULT_OK) {
				// The channel is read from this activity's intent, as onCreate received it before
				// starting the check.
				int channelID = this.getIntent().getIntExtra("channelId", -1);
				int channelNum = this.getIntent().getIntExtra("channelNum", 0);
				String channelName = this.getIntent().getStringExtra("deviceName") + " - " + this.getIntent().getStringExtra("channelName");
				openLivePreview(channelID, channelName, channelNum);
				
			} else {
				finish();
				System.exit(0);
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View v) {
		// The title buttons open the left or right menu with animation; other ids are ignored.
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			mSlidingMenu.showMenu(true);
			break;
		case R.id.ivTitleBtnRigh:
			mSlidingMenu.showSecondaryMenu(true);
			break;
		
		
		default:
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle arg0) {
		Log.d("fragement", "onCreate");
		super.onCreate(arg0);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.main_center_layout);
		instance = this;
		
		// Must run before any fragment switch, since switchContent and refresh use the sliding
		// menu and mMenuFrag it sets up.
		initSlidingMenu();
		
		if(this.getIntent().getBooleanExtra("type", false)){
			openPushMessageFragment();
			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// The id is the app_name resource id, which must match the id the notification was
			// posted with.
			nm.cancel(com.mm.android.direct.gdmssphoneLite.R.string.app_name);  //取消通知栏消息
			String mPushMsg = this.getIntent().getStringExtra("msg");  //推送消息
			int push_type = this.getIntent().getIntExtra("pushType", 0);  //推送类型
			isNoAnswerCall = this.getIntent().getBooleanExtra("NoAnswerCall", false);
			if(isNoAnswerCall){
				push_type = 3;    //未接來電
			}
			checkOrPlay(mPushMsg, push_type);          //检测是否需要弹出密码验证窗口
		}else{
			boolean isStart = this.getIntent().getBooleanExtra("start", false);
			// Removed at once so later reads of this intent no longer see it.
			this.getIntent().removeExtra("start");
			if(isStart){
				openLivePreview();
			}else{
				if(this.getIntent().getBooleanExtra("VIP", false)){
					SharedPreferences share = MainActivity.this.getSharedPreferences("dss_password", MODE_PRIVATE);
					String password = share.getString("password", null);
					int isOpen = share.getInt("isOpen", 0);
					boolean IsLogin = share.getBoolean("IsLogin", false);
					// Follows the same gate as checkOrPlay but with CHECKVIP and no push extras.
					if (isOpen == 1 && IsLogin == false) {
						Intent data = new Intent();
						data.putExtra("type", 1);
						data.putExtra("password", password);
						data.setClass(getApplicationContext(), DialogActivity.class);
						startActivityForResult(data, CHECKVIP);
					} else {
						int channelID = this.getIntent().getIntExtra("channelId", -1);
						int channelNum = this.getIntent().getIntExtra("channelNum", 0);
						String channelName = this.getIntent().getStringExtra("deviceName") + " - " + this.getIntent().getStringExtra("channelName");
						openLivePreview(channelID, channelName, channelNum);
					}
				}
			}
		}
		// Cleared so later reads of this activity's intent no longer see the push flag.
		this.getIntent().removeExtra("type");
	}
	
	@Override
	protected void onDestroy() {
		Log.d("fragement", "\ufffd\u2cbfActivity onDestroy");
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is handled here, and it returns true, so the default back behaviour
		// never runs.
		boolean rtn = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	if(mSlidingMenu.isMenuShowing()){
        		mSlidingMenu.showContent();
        	}else{
        		// the current fragment may consume the back key by returning false
        		boolean showExit = true;
        		if(mCurrentFragment != null && (mCurrentFragment instanceof OnKeyDownListener)){
        			showExit = ((OnKeyDownListener)mCurrentFragment).onKeyDown(keyCode, event);
        		}
        		if(showExit){
                	Log.d("fragement", "\ufffd\u2cbfonKeyDown");
        			new AlertDialog.Builder(MainActivity.this)
        			.setMessage(R.string.common_msg_exit_app)
        			.setTitle(R.string.common_msg_title)
                    .setCancelable(false)
                    .setPositiveButton(R.string.common_confirm,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                	// The fragment's onExit runs before exit(true) logs out
                                	// devices and ends the process.
                                	if(mCurrentFragment != null && (mCurrentFragment instanceof OnExitListener)){
                                		((OnExitListener)mCurrentFragment).onExit();
                                	}
                                	exit(true);
                                }
                            })
                    .setNegativeButton(R.string.common_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            }).show();
        		}
        	}
        }else{
        	rtn = super.onKeyDown(keyCode, event);
        }
        return rtn;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		Log.d("fragement", "onNewIntent");
		super.onNewIntent(intent);
		// Replacing the stored intent makes getIntent, and the intent reused by
		// goToPushTabActivity, carry the new extras.
		this.setIntent(intent);
		// VIP wins over a push flag. On this path the password gate is not checked, unlike in
		// onCreate.
		if(this.getIntent().getBooleanExtra("VIP", false)){
			int channelID = this.getIntent().getIntExtra("channelId", -1);
			int channelNum = this.getIntent().getIntExtra("channelNum", 0);
			String channelName = this.getIntent().getStringExtra("deviceName") + " - " + this.getIntent().getStringExtra("channelName");
			openLivePreview(channelID, channelName, channelNum);
		}else if(this.getIntent().getBooleanExtra("type", false) && mMsg != null){
			openPushMessageFragment();
			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			nm.cancel(com.mm.android.direct.gdmssphoneLite.R.string.app_name);  //取消通知栏消息
			String mPushMsg = this.getIntent().getStringExtra("msg");  //推送消息
			int push_type = this.getIntent().getIntExtra("pushType", 0);  //推送类型
			isNoAnswerCall = this.getIntent().getBooleanExtra("NoAnswerCall", false);
			if(isNoAnswerCall){
				push_type = 3;    //未接來電
			}
			checkOrPlay(mPushMsg, push_type);          //检测是否需要弹出密码验证窗口
			mMsg = null;
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.d("fragement", "onRestoreInstanceState");
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-shows the push list that openPushMessageFragment hid, once it has been registered as
		// the current fragment.
		if(mCurrentFragment != null && mCurrentFragment instanceof PushMessageFragment){
			FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
			
			t.show(mCurrentFragment);
			
			t.commitAllowingStateLoss();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.d("fragement", "onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}
	public void refresh() {
		((FunctionListFragment)mMenuFrag).refresh();
	}
	
	/**
	 * The only place mCurrentFragment is assigned.
	 */
	public void setFragment(Fragment f){
		mCurrentFragment = f;
	}
	public void setSelectedMenu(int pos, int subCount) {
		((FunctionListFragment)mMenuFrag).setSelectedMenu(pos, subCount);
	}
	
	public void switchContent(Fragment f) {
		FragmentTransaction t = this.getSupportFragmentManager()
				.beginTransaction();
		t.replace(R.id.main_content_fragment, f);
		// Committing while allowing state loss avoids the exception a plain commit throws after
		// onSaveInstanceState, for example when this is called from onActivityResult.
		t.commitAllowingStateLoss();
		Handler h = new Handler();
		// After 50 ms any open menu is closed so the new content is visible.
		h.postDelayed(new Runnable() {
			public void run() {
				getSlidingMenu().showContent();
			}
		}, 50);
	}
}
