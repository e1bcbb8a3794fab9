/*
 * Plays the live stream of the channel named in a push message in a four-window preview layout,
 * with the chosen window shown at double size, and offers PTZ, colour, capture, recording, talk,
 * listening and alarm-output controls plus a jump to video or image playback. onCreate reads
 * preferences and the local SQLite tables, builds the windows and menus, and splits the "msg"
 * extra to find the channel row. playChannel then logs in, checks the channel range and
 * permission, and starts the stream through openChannel on a background thread. Work done off the
 * UI thread reports back by posting codes to mHandler or through runOnUiThread, and SDK callbacks
 * find their window by comparing handles with each window's player. Logged-in devices are shared
 * in mDeviceList under its own lock, and checkForHasChannel logs a device out once nothing here
 * still uses it. Closing, exiting and onDestroy stop talk, record each window's channel in the
 * database, stop the streams and log out every remaining device.
 */
package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.StatFs;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_Audio_Format;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_Config;
import com.mm.android.avnetsdk.param.AV_IN_Login;
import com.mm.android.avnetsdk.param.AV_IN_PTZ;
import com.mm.android.avnetsdk.param.AV_IN_QueryUserInfo;
import com.mm.android.avnetsdk.param.AV_IN_RealPlay;
import com.mm.android.avnetsdk.param.AV_IN_StartRecord;
import com.mm.android.avnetsdk.param.AV_IN_Talk;
import com.mm.android.avnetsdk.param.AV_IN_TalkFormat;
import com.mm.android.avnetsdk.param.AV_OUT_Config;
import com.mm.android.avnetsdk.param.AV_OUT_Login;
import com.mm.android.avnetsdk.param.AV_OUT_PTZ;
import com.mm.android.avnetsdk.param.AV_OUT_QueryUserInfo;
import com.mm.android.avnetsdk.param.AV_OUT_StartRecord;
import com.mm.android.avnetsdk.param.AV_OUT_TalkFormat;
import com.mm.android.avnetsdk.param.AV_PlayPosInfo;
import com.mm.android.avnetsdk.param.AV_Time;
import com.mm.android.avnetsdk.param.ConnectStatusListener;
import com.mm.android.avnetsdk.param.E_ConfigType;
import com.mm.android.avnetsdk.param.IAV_NetWorkListener;
import com.mm.android.avnetsdk.param.IAV_PlayerEventListener;
import com.mm.android.avnetsdk.param.RecordFileInfo;
import com.mm.android.avnetsdk.protocolstack.AuthType;
import com.mm.android.avplaysdk.AVPlaySDK;
import com.mm.android.avplaysdk.IPlayView;
import com.mm.android.avplaysdk.IViewListener;
import com.mm.android.avplaysdk.PlayEvent;
import com.mm.android.eventwatch.PushEventsTabActivity;
import com.mm.android.ui.widget.ColorSeekBar;
import com.mm.android.ui.widget.ColorSeekBar.OnColorSeekBarChangeListener;
import com.mm.android.ui.widget.Configure;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Live-view screen with four video windows. It receives network, player and connection events from
 * the SDK through the interfaces it implements.
 *
 * Live view screen opened from a push message, with portrait and landscape menus for alarm output,
 * PTZ, color, capture, recording, talk and audio. It also offers a switch to video or image
 * playback.
 *
 * The activity itself is passed to the SDK as player, network and connection listener, so its
 * callbacks may arrive off the UI thread.
 *
 * 设备监控画面
 */
public class PushRealPlayActivity extends Activity implements IViewListener, IAV_NetWorkListener, IAV_PlayerEventListener, ConnectStatusListener {

	/**
	 * Default for the "type" intent extra read into mChanngeType. openSwitch tests mChanngeType
	 * against the literal 0, which equals this value, to choose video playback; any other value,
	 * such as TYPEPRE's 1, chooses image playback.
	 */
	private static final int TYPEGROUP = 0;
	private static final int TYPEPRE = 1;

	/**
	 * Message and request codes, several of which are also written as bare literals. 101, 108, 110
	 * and 119 are the request codes tested in onActivityResult. 102 and 118 are passed to
	 * mGestureListener and tested in onFling. 109, 116 and 118 are the codes FreshTimerTask
	 * instances post to mHandler. Changing a value here needs the matching literals changed too.
	 */
	private static final int OPENDEVICE = 101;
	private static final int SURFACEGESTURE = 102;
	private static final int POINTREFRESH = 104;
	private static final int LOGINDEVICEFAILED = 105;
	private static final int REALPLAYFAILED = 106;
	private static final int REALPLAYSUCESS = 107;
	private static final int OPENGROUP = 108;
	private static final int TALKREFRESH = 109;
	private static final int OPENTALKLIST = 110;
	private static final int NORMALCLOSE = 111;
	private static final int DISCONNECTCLOSE = 112;
	private static final int NOTSUPPORTCLOSE = 113;
	private static final int LOWMEMORYCLOSE = 114;
	private static final int NOTSUPPORTRESOLUTIONCLOSE = 116;
	private static final int RECORDREFRESH = 116;
	private static final int STARTOPEN = 117;
	private static final int GROUPGESTURE = 118;
	private static final int OPENPOINT = 119;
	
	/**
	 * Private SQLite file opened in InitData. Its channels, devices and groups tables are read and
	 * written from the UI thread and from worker threads alike.
	 */
	private static final String DATABASENAME = "devicechannel.db";
	/**
	 * Thread names in this class repeat this prefix as a literal, followed by the incremented
	 * mThreadIndex, e.g. "LivePreviewThread_3". The names show up in the join log lines.
	 */
	private static final String THREADNAME = "LivePreviewThread_";
	/**
	 * Lists channels flagged isplay = 1 with their device name. InitData uses column 3 (playNum)
	 * as the window slot and column 0 as the channel row id when filling nowIds and nowNames.
	 */
	private static final String PRE_SQL = "SELECT c.id,d.devicename,c.name,c.playNum FROM (SELECT id ,did,name,playnum FROM channels WHERE isplay = 1 )c ,devices d WHERE c.did = d.id";
	/**
	 * This uses the density Configure holds when this class is first loaded, not the density at
	 * the time of use.
	 *
	 * The 16 dp text strip in pixels, e.g. 32 px at density 2.0.
	 *
	 * This is 16 dp in pixels. For example, density 2.0 gives 32.
	 */
	private static final int TEXTHEIGHT = (int)(16 * Configure.screenDensity);
	/**
	 * Same folder that snapShot writes to, where it is spelled out as a literal; startRecord uses
	 * a video subfolder of it.
	 */
	private static final String PICTUREPATH = "/sdcard/snapshot/";
	/**
	 * Eleven gallery images for the landscape PTZ strip, and an image's position doubles as its
	 * command. Positions 0 to 3 get a CloudTouchListener with that position as the command, and 4
	 * to 10 are handled by the gallery item click listener.
	 */
	private static final int[] cloudImage = {R.drawable.cloud_hor_up, R.drawable.cloud_hor_down, R.drawable.cloud_hor_left, R.drawable.cloud_hor_right,
		R.drawable.cloud_hor_zoomin, R.drawable.cloud_hor_zoomout, R.drawable.cloud_hor_point1, R.drawable.cloud_hor_point2, R.drawable.cloud_hor_circle1,
		R.drawable.cloud_hor_circle2, R.drawable.cloud_hor_point};
	/**
	 * Fling thresholds for onFling: more than 40 px of travel along an axis and more than 100 px
	 * per second on that axis. Straight flings also need less than 70 px of drift on the other
	 * axis.
	 */
	private static final int FLING_MIN_DISTANCE = 40;
	private static final int FLING_MIN_VELOCITY = 100;
	/**
	 * A PTZ fling is dropped when it ends less than 600 ms after mStartFlingTime, which the pinch
	 * handler and every PTZ fling check both stamp.
	 */
	private static final int FLING_MIN_TIME = 600;
	/**
	 * Layout ids of the four windows. Index 0 to 3 here is the window number used by mWindows,
	 * mColors, nowIds, nowNames and the "num" value in handler messages.
	 */
	private static final int[] mWindowRes = {R.id.window1, R.id.window2, R.id.window3, R.id.window4};
	/**
	 * Two-frame animations; the handler picks a frame with a counter modulo 2, so each timer tick
	 * swaps the picture.
	 */
	private static final int[] mTalkingIcon = {R.drawable.calling1, R.drawable.calling2};
	private static final int[] mRecordIcon = {R.drawable.camera_1, R.drawable.camera_2};
	private static final int[] mGroupWheelRes = {R.drawable.wheel_1, R.drawable.wheel_2};

	/**
	 * Window count; most loops in this class write the literal 4 instead.
	 */
	private static final int WINDOWCOUNT = 4;
	/**
	 * JPEG quality for snapshots; snapShot passes the same 100 as a literal.
	 */
	private static final int IMAGEQUALITY = 100;
	private static final int BASECOUNT = 100;

	/**
	 * Pinch spread threshold. mGestureDetectorClass uses the literal 150 for a spreading pinch and
	 * 100 for a closing one.
	 */
	private static final int SCALE_MIN_DISTANCE = 150;
	
	/**
	 * Maps SDK error codes to string resource ids; getMsg results go straight to showToast or
	 * getString.
	 */
	private MsgHelper mHelper;
	private Activity mActivity;
    // about menu
    //对讲
    // menu上的对讲按键
    private ImageView mMenuHome,mMenuHomeTalk,menu_hor_talk,menu_hor_sound;
    private ImageView mMenuCloud,mMenuColor,mMenuAlarm;
    private ImageView mMenuFavorite,mMenuHomeSound;
    /**
     * Small popup that follows the colour seek bar thumb and shows the current value while
     * dragging.
     */
    private PopupWindow mTimeWindow;
    /**
     * Shows the fling or pinch direction icon over the chosen window; showFlingIcon dismisses it
     * after 500 ms.
     */
    private PopupWindow mPopupWindow;

    /**
     * One toast is reused for every message; showToast creates it once and afterwards only changes
     * its text.
     */
    private Toast mToast;
    private ColorSeekBar mColorSeekBar;
    // color
    private ImageView mColorCurrent,mColorSat,mColorCon,mColorBri,mColorHue;
    
    // about animation
    private Animation mAnimation;
    /**
     * Pager adapter that shares the mSwitchList instance. Menu handlers refill that list and call
     * notifyDataSetChanged to swap the pages.
     */
    private ViewPagerAdapter mViewAdapter;
    // 第二层
    private View mMenuSecondCloud,mMenuSecondColor,mMenuSecondFavorite;
    // PTZ 二级菜单
    private View mMenuSecondPTZ,mMenuSecondHome;
    /**
     * Row of page indicator icons under the pager, shown with the two-page PTZ menu.
     */
    private LinearLayout mMenuSecondSwitch;
    /**
     * The active bottom menu button. Handlers compare it by reference to skip a repeat click and
     * to know which icon to restore.
     */
    private ImageView mCurrentMenuView;
    private ViewPager mViewPager;
    private RelativeLayout mFunctionLayout;

    private ImageView mFlingView;
    /**
     * Strip on which horizontal flings step through saved groups; freshWheel animates it.
     */
    private ImageView mGroupWheel;
    private RelativeLayout mTitleLayout;// title layout
    private TextView mCurrentTimeText;
    private TextView mGroupText;
    // 横屏下菜单
    private LinearLayout mWidthScreenMenu;
    // 竖屏下菜单
    private LinearLayout mHeightScreenMenu;
    private LinearLayout mMenuMoreLayout;

    private InputMethodManager mInputManager;
    private MusicTool mMusicCapture;
    private AlarmPopWindow mAlarmPopwindow;   // 报警
    // cloud
    private Gallery mGallery;
    
    /**
     * Talk session returned by AV_StartTalk, null while no talk runs; stopTalk does nothing when
     * it is null.
     */
    private AV_HANDLE mTalk;
    // 正在对讲的设备
    private AV_HANDLE mTalkDevice;// 对讲设备
	// 加载进度条
	// 连接设备等待进度条
	private ProgressDialog mProgressDialog = null; // 登录对话框

	/**
	 * Opened in InitData and closed near the end of onDestroy, after closeAll, because close
	 * writes slot state to it.
	 */
	private SQLiteDatabase mDataBase;// 数据库类

	/*
	 * 四个preview窗口
	 */
	//about window module
	// 设置窗口数组
	// 4个播放窗口
	// 四个播放窗口
	private Window_module[] mWindows = new Window_module[4];  //记录所有窗口状态

	/*
	 * 颜色调节
	 */
	private Color_module[] mColors = new Color_module[4];  //记录所有窗口色彩状态

	// 存放正在更新的线程，退出时等待线程运行完毕
	private ArrayList<Thread> mUpdateList = new ArrayList<Thread>();
	// 存放已登录的设备
	private ArrayList<CDevice> mDeviceList = new ArrayList<CDevice>(); // 已登录的设备

	// save groups,empty means currently no groups,at least 1 if have groups
	private ArrayList<HashMap<Integer[], String[]>> mGroupList = new ArrayList<HashMap<Integer[], String[]>>(); // 组数据

	/**
	 * Group names, kept at the same index as the matching entry in mGroupList; getGroupData and
	 * saveGroup add to both lists together.
	 */
	private ArrayList<String> mGroupNames = new ArrayList<String>(); // 组名数据

	// 屏幕方向
	private boolean mIsPortrait = true; // 当前是否为竖屏
	// 标识是否全屏
	// is full screen or not
	private boolean mIsFullScreen = false; // 当前是否处于全屏状态
	/**
	 * True while a group-switch load runs. A second fling is ignored until the load thread clears
	 * it.
	 */
	private boolean mIsFling = false;
	// player 对讲
	// 标识是否弹出Dialog
	private boolean mIsOpenDialog = false; // 是否打开了子对话框
	// 标识是否正在对讲
	// 是否正在对讲
	private boolean mIsTalking = false; // 是否在对讲
	// 声音的开关
	private boolean mSoundOn = false; // 标识是否正在收听
	/**
	 * Pause or Resume. It is read and written only under mStateFlg, so openChannel on a worker
	 * thread sees the state the lifecycle methods set.
	 */
	private ActivityState mState; // 标识页面状态
	/**
	 * Base size of one window, from getSurfaceSize; resertSurfaceViewSize doubles both values in
	 * full-screen mode.
	 */
	private int mSurfaceRootWidth;
	private int mSurfaceRootHeight;

	/**
	 * Subtracted from the half-screen width to get a portrait window height; getSurfaceSize raises
	 * it to 47 on screens smaller than 480×800.
	 */
	private int mLowSizeHeight = 25;
	
	// 当前选中窗口id
	// 全屏当前选中的ID
	// 当前选中的窗口，默认为0，即第一窗口被选中
	private int mCurrentChooseId = 0;  //当前图像选择的窗口 初始为0
	/**
	 * Counter used only to number worker thread names; playback does not depend on it.
	 */
	private int mThreadIndex = 0; // 标识播放线程
	// cloud
	// 云台ptz步长
	private int mPTZStep = 5;
	
	/**
	 * Stamped by the pinch handler and by onFling. onFling compares it with mEndFlingTime to drop
	 * flings that come too soon.
	 */
	private long mStartFlingTime = 0;
	private long mEndFlingTime = 0;
	//video record
	private long mStartRecordTime = 0;

	// current displaying group id, used for screen toggling
	private int mGroupCurrentId = 0;

	// 抓图模式
	private int mCaptureMode = 0;
	
	/**
	 * Copied from the "type" extra: 0 switches to video playback, anything else to image playback.
	 */
	private int mChanngeType = 0;
	
	/**
	 * Android SDK版本
	 */
	private int mSdkVersion = 0;

	/**
	 * From the "canvas" preference: 0 picks the preview layout, anything else preview_canvas.
	 */
	private int mCanvasType = 0;
	/**
	 * Display density, used to offset the seek bar value popup.
	 */
	private float mDensity = 1;
	
	/**
	 * For each window slot, the channel row id recorded as playing in the database, or -1 for
	 * none; nowNames holds the matching captions. saveOnePlayer keeps both in step with the
	 * channels table.
	 */
	private int[] nowIds = new int[4];
	private String[] nowNames = new String[4];
	
	// 对讲照片回放切换
	private List<View> mSwitchList = new ArrayList<View>();
	/**
	 * Three page indicator icons; onPageSelected lights the one whose index equals the selected
	 * page.
	 */
	private List<ImageView> mSwitchIconList = new ArrayList<ImageView>();

	/**
	 * Each timer is paired with its task, and code that stops one cancels both and nulls both
	 * fields.
	 */
	private Timer mTalkTimer;// 对讲计时器
	private TimerTask mTalkTimerTask;// 对讲计时器任务类
	private Timer mCaptureTimer;
	private TimerTask mCaptureTimerTask;
	private Timer mWheelTimer;
	private TimerTask mWheelTimerTask;
	/**
	 * Used only as the lock object guarding mState.
	 */
	private byte[] mStateFlg = new byte[1];// 活动切换时线程同步锁
	/**
	 * Push message text from the "msg" extra; openSwitch hands it on to the playback screens.
	 */
	private String mMsg;
	
	/**
	 * Created while the activity is constructed, so it runs on the main thread. Worker threads and
	 * timers post codes here to update window views.
	 */
	private Handler mHandler = new Handler() {
		// Frame counter shared by the group wheel and talk icon animations.
		int time = 0;
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case LOGINDEVICEFAILED: {
					Bundle bundle = msg.getData();
					int resId = bundle.getInt("resId");
					showToast(resId);
				}
					break;
				// A failed open shows the window's background with the error caption, and the
				// caption is cleared after 5 s. The index is copied into a final local for the
				// delayed runnable.
				case REALPLAYFAILED: {
					Bundle bundle = msg.getData();
					int num = bundle.getInt("num");
					String textName = bundle.getString("textName");
					
					mWindows[num].showSurfaceBack();
					mWindows[num].surfaceText.setText(textName);

					final int index = num;
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run()
						{
							if(null != mWindows[index] &&
									null != mWindows[index].surfaceText) {
								mWindows[index].surfaceText.setText("");
							}
						}
					}, 5 * 1000);
				}
					break;
				// On success the background is hidden so the video surface shows, and the caption
				// becomes the channel label.
				case REALPLAYSUCESS: {
					Bundle bundle = msg.getData();
					int num = bundle.getInt("num");
					String textName = bundle.getString("textName");
					mWindows[num].hideSurfaceBack();
					mWindows[num].surfaceText.setText(textName);
				}
					break;
				// Posted every 100 ms by freshWheel; the shared counter alternates the two wheel
				// frames.
				case GROUPGESTURE: {
					mGroupWheel.setImageResource(mGroupWheelRes[time%2]);
					time++;
				}
				break;
				// Posted every second while recording: recordIndex 0 shows frame 0, 1 shows frame
				// 1, and so on. A message that arrives after recording stopped resets the icon to
				// frame 0.
				case RECORDREFRESH:{
					Bundle bundle = msg.getData();
					int num = bundle.getInt("num");
					mWindows[num].surfaceRecord.setImageResource(mRecordIcon[(mWindows[num].recordIndex++)%2]);
					if(!mWindows[num].bRecording) {
						mWindows[num].surfaceRecord.setImageResource(mRecordIcon[0]);
					}
				}
					break;
				// Here the counter is bumped before use, unlike the wheel case. Once stopTalk or a
				// failed start has nulled mTalkTimer, a message still in the queue only resets the
				// icon to frame 0.
				case TALKREFRESH: {
					time++;
					Bundle bundle = msg.getData();
					int num = bundle.getInt("num");
					mWindows[num].surfaceTalk.setImageResource(mTalkingIcon[time%2]);
					if(mTalkTimer == null) {
						mWindows[num].surfaceTalk.setImageResource(mTalkingIcon[0]);
					}
				}
				break;
				// Sent before login or playback starts, so the window shows its surface with no
				// stale caption while connecting.
				case STARTOPEN : {
					int num = msg.arg1;
					mWindows[num].hideSurfaceBack();
					mWindows[num].surfaceText.setText("");
				}
					break;

				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * 弹出提示
	 * @param resId
	 */
	private void showToast(final int resId) {
		// Posts to the UI thread, so worker threads may call this. The toast is created with
		// LENGTH_LONG, but setDuration(0) then sets Toast.LENGTH_SHORT, whose value is 0, so every
		// message uses the short duration.
		runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				if(mToast == null)
				{
					mToast = Toast.makeText(PushRealPlayActivity.this, resId, Toast.LENGTH_LONG);
				}
				mToast.setText(resId);
				mToast.setDuration(0);
				mToast.show();
			}
		});
	}
		
	/**
	 * Closes the wait dialog only if it is showing, then forgets it. Worker threads call this when
	 * they finish; a dialog that is not showing is left in the field.
	 */
	private void dismissDialog()
	{
		if(null != mProgressDialog && mProgressDialog.isShowing())
		{
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here. InitData must run before setContentView because it reads the canvas
		// preference that picks the layout, and it also sets mActivity and the window sizes that
		// InitUIView needs.
		UIUtility.checkInit(this);
		super.onCreate(savedInstanceState);
		InitData();
		if (mCanvasType == 0) {
			setContentView(R.layout.preview);
		} else {
			setContentView(R.layout.preview_canvas);
		}
		InitUIView();

		// Full screen is set before the resize below so the chosen window gets double width and
		// height. The other three windows are hidden and their rendering is turned off.
		mIsFullScreen = true;
		for (int i = 0; i < WINDOWCOUNT; i++) {
			if (i != mCurrentChooseId) {
				if (mWindows[i].player != null)
					AVNetSDK.AV_EnableRender(mWindows[i].player, false);
				mWindows[i].surfaceRoot.setVisibility(View.GONE);
				mWindows[i].surfaceBack.setVisibility(View.GONE);
				mWindows[i].surfaceView.setVisibility(View.GONE);
			}
		}
		resertSurfaceViewSize(mCurrentChooseId);
		// Without a "msg" extra nothing is played and the windows stay empty.
		mMsg = getIntent().getStringExtra("msg");
		mChanngeType = getIntent().getIntExtra("type", TYPEGROUP);
		if(mMsg != null) {
			getChannelId(mMsg);
		}
		//没有录像时给出提示
		boolean noRecord = getIntent().getBooleanExtra("noRecord", false);
		// The "noRecord" extra only adds a toast; the live view opens either way.
		if(noRecord) {
			showToast(R.string.push_no_record_open_preview);
		}
	}
	
	/**
	 * 获取PUSH消息中的通道id
	 * @param msg
	 */
	private void getChannelId(String msg) {
		// The message needs at least three "::"-separated fields: field 1 is the devices row id
		// and field 2 the channel number. For "a::12::3" the query looks for channel 3 of device
		// 12.
		String[] pushMsg = msg.split("::");
		String strDevID = pushMsg[1];
		String strChnNum = pushMsg[2];
		
		// Stays 0 if no row matches; if several rows match, the last one wins.
		int channelId = 0;
		String sql = "select id from channels where did = ? and num = ?";
		Cursor c = mDataBase.rawQuery(sql, new String[]{strDevID, strChnNum});
		while (c.moveToNext()) {
			channelId = c.getInt(0);
		}
		c.close();
		
		showRealPlay(channelId);
	}
	
	/**
	 * 播放实时视频
	 * @param channelId
	 */
	private void showRealPlay(int channelId) {
		// If no row matches, playChannel gets a null caption and channel number -1.
		String textName = null;
		int channelNum = -1;
		
		String sql = "select channels.num,channels.name,devices.devicename from channels," +
				"devices where  channels.did = devices.id and channels.id = "+ channelId;
		Cursor c = mDataBase.rawQuery(sql, null);
		while (c.moveToNext()) {
			channelNum = c.getInt(0);
			// The caption format is "device name - channel name".
			textName = c.getString(2) + " - " + c.getString(1);
		}
		c.close();
		playChannel(channelId, textName, channelNum);
		
	}
	
	/**
	 * Loads settings, window sizes, groups and the slot table before any view exists. mActivity is
	 * set last, and InitCloudAndFunctionPanel relies on it being set.
	 */
	private void InitData() {
		mHelper = MsgHelper.instance();
		
		mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The sizes must exist before InitSurfaceView lays out the windows.
		getSurfaceSize();
		
		mSdkVersion = Build.VERSION.SDK_INT;
		mDataBase = openOrCreateDatabase(DATABASENAME, Context.MODE_PRIVATE,
				null);
		mMusicCapture = new MusicTool(this);
		mMusicCapture.SetRes(0, R.raw.capture);
		// Shared preferences "dss_config": PTZ step (default 5), burst capture mode (0 means a
		// single shot) and canvas type.
		SharedPreferences settings = getSharedPreferences("dss_config", 0);
		mPTZStep = settings.getInt("ptz", 5);
		mCaptureMode = settings.getInt("captureMode", 0);
		mCanvasType = settings.getInt("canvas", 0);

		getGroupData();
		// -1 marks an empty slot. Rows with a negative playNum are skipped; the others use playNum
		// directly as the slot index.
		Arrays.fill(nowIds, -1);
		Cursor cursor = mDataBase.rawQuery(PRE_SQL, null);
		while (cursor.moveToNext()) {
			if(cursor.getInt(3)>=0)
			{
				nowIds[cursor.getInt(3)] = cursor.getInt(0);
				nowNames[cursor.getInt(3)] = cursor.getString(1)+" - "+cursor.getString(2);
			}
		}
		cursor.close();
		mActivity = this;
	}

	/**
	 * Derives one window's size from the display. Portrait 720×1280 gives width 360 and height 360
	 * − 25 = 335. Landscape 1280×720 adds 20 because 1280×3 > 720×4, so height is 360 and width
	 * 360×4/3 + 20 = 500. A 320×480 screen counts as small, so mLowSizeHeight becomes 47 and a
	 * portrait window is 160×113.
	 */
	private void getSurfaceSize() {
		Display display = getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mDensity = dm.density;
		
		// Square displays count as portrait.
		mIsPortrait = screenWidth <= screenHeight;

		if ((screenWidth < 480 && screenHeight < 800)
				|| (screenWidth < 800 && screenHeight < 480)) {
			// Nothing here sets the value back to 25, so on such screens it stays 47 after
			// rotation.
			mLowSizeHeight = 47;
		}
		if (mIsPortrait) {
			mSurfaceRootWidth = screenWidth / 2;
			mSurfaceRootHeight = mSurfaceRootWidth - mLowSizeHeight;
		} else {
			int extLen = 0;
			if(screenWidth*3 > screenHeight*4) {
				extLen = 20;
			}
			mSurfaceRootHeight = screenHeight / 2;
			mSurfaceRootWidth = mSurfaceRootHeight * 4 / 3 + extLen;
		}
	}

	/**
	 * Rebuilds both group lists from the groups table. channelMap holds "channelId&window" pairs
	 * separated by commas, with windows counted from 1. "5&1,9&3" puts channel 5 in slot 0 and
	 * channel 9 in slot 2, and leaves slots 1 and 3 at -1 with null names.
	 */
	private void getGroupData() {
		mGroupList.clear();
		mGroupNames.clear();
		String groupSQL = "select channelMap,name from groups";
		Cursor cursor = mDataBase.rawQuery(groupSQL, null);
		try {
			while (cursor.moveToNext()) {
				Integer[] channelIds = new Integer[WINDOWCOUNT];
				String[] names = new String[WINDOWCOUNT];
				Arrays.fill(channelIds, -1);
				// channelMap是通道id和窗口号组合而成的字符串
				String[] channels = cursor.getString(0).split(",");
				String name = cursor.getString(1);
				for (int i = 0; i < channels.length; i++) {
					Cursor cursor2 = null;
					try {
					// A malformed pair, or a window number outside 1 to 4, throws inside this try,
					// and only that pair is skipped.
					String[] maps = channels[i].split("&");
					int channelId = Integer.valueOf(maps[0]);
					int previewNum = Integer.valueOf(maps[1]);
					
					String groupChannelSQL = "SELECT c.name,d.devicename FROM channels c,devices d WHERE d.id = c.did AND c.id = "
							+ channelId;

					cursor2 = mDataBase.rawQuery(groupChannelSQL, null);
					while (cursor2.moveToNext()) {
						String perviewName = cursor2.getString(1) + " - "
								+ cursor2.getString(0);

						// A channel row that no longer exists leaves its slot at -1.
						channelIds[previewNum - 1] = channelId;
						names[previewNum - 1] = perviewName;

					}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (cursor2 != null) {
							cursor2.close();
						}
					}
				}
				// Each group is a one-entry map keyed by the id array. The array object itself is
				// the key, so readers iterate entrySet instead of calling get.
				HashMap<Integer[], String[]> groupMap = new HashMap<Integer[], String[]>();
				groupMap.put(channelIds, names);
				mGroupList.add(groupMap);
				mGroupNames.add(name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		
	}
	
	/**
	 * @brief 初始化界面元素
	 */
	private void InitUIView() {
		
		// Title, windows, panels and menus must all exist before the orientation step below. That
		// step shows or hides views from all of them, including mGallery and mMenuMoreLayout,
		// which InitMenu creates.
		InitTitle();
		InitSurfaceView();
		InitCloudAndFunctionPanel();
		InitMenu();
		if(mIsPortrait) {
			getHeightScreen();
		} else {
			getWidthScreen();
		}
	}

	/**
	 * @brief 初始化标题栏
	 */
	private void InitTitle() {
		mTitleLayout = (RelativeLayout) findViewById(R.id.titie_layout);
		TextView title = (TextView) findViewById(R.id.title_center);
		title.setText(R.string.fun_preview);
		// 按返回键退出
		Button btnBack = (Button) findViewById(R.id.title_left);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exit(false);
			}
		});
	}

    /**
     * Wires each of the four windows: view references, the play view's listener, the initial size,
     * the selection, and gesture and click handling. The listener is this activity, so
     * onViewMessage receives the play view's messages.
     */
    private void InitSurfaceView() {


        for (int i = 0; i < 4; i++) {
            final RelativeLayout window = (RelativeLayout) findViewById(mWindowRes[i]);
            mWindows[i] = new Window_module();
            mWindows[i].surfaceRoot = window;
            mWindows[i].surfaceBack = (RelativeLayout) window.findViewById(R.id.preview_back);
            mWindows[i].surfaceView = (SurfaceView) window.findViewById(R.id.preview_surface);

            mWindows[i].surfaceIcon = (ImageView) window.findViewById(R.id.preview_icon);
            mWindows[i].surfaceText = (TextView) window.findViewById(R.id.preview_text);
            mWindows[i].surfaceTalk = (ImageView) window.findViewById(R.id.preview_talk);
            mWindows[i].surfaceRecord = (ImageView) window.findViewById(R.id.preview_record);

            ((IPlayView) mWindows[i].surfaceView).init(this);

            // mIsFullScreen is still false here, so every window gets the normal size; onCreate
            // resizes the chosen one afterwards.
            resertSurfaceViewSize(i);

            // 第一个窗口默认选中，其余窗口取消选中
            if (i == 0) {
                // Window 0 starts as the chosen window.
                mWindows[i].choose();
                mCurrentChooseId = 0;
            } else {
                mWindows[i].unChoose();
            }

            //Surface的Touch事件，同时处理双击事件
            mGestureListener gestureListener = new mGestureListener(102);
            // 102 is SURFACEGESTURE, which lets onFling send PTZ commands from this surface.
            mGestureDetectorClass linearGestureDetector = new mGestureDetectorClass(this,
                    gestureListener);
            mDoubleTapListener doubleTapListener = new mDoubleTapListener();
            linearGestureDetector.setOnDoubleTapListener(doubleTapListener);
            mWindows[i].surfaceView.setOnTouchListener(linearGestureDetector);

            //Surface的点击事件--切换选中窗口和音频通道
            mWindows[i].surfaceView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clicking the chosen window does nothing; clicking another window makes it
                    // the chosen one.
                    if (v != mWindows[mCurrentChooseId].surfaceView) {
                        for (int i = 0; i < 4; i++) {
                            if (v == mWindows[i].surfaceView) {
                                if (i == mCurrentChooseId)
                                    continue;
                                mWindows[mCurrentChooseId].unChoose();

                                // Listening follows the selection: audio is closed on every window
                                // and reopened on the newly chosen one.
                                if (mSoundOn) {
                                    for (int j = 0; j < 4; j++) {
                                        if (mWindows[j] != null
                                                && mWindows[j].player != null) {
                                            AVNetSDK.AV_CloseAudio(mWindows[j].player);
                                        }
                                    }
                                    if (mWindows[i] != null
                                            && mWindows[i].player != null) {
                                        AVNetSDK.AV_OpenAudio(mWindows[i].player);
                                    }
                                }

                                mWindows[i].choose();
                                mCurrentChooseId = i;
                                break;
                            }
                        }


                        // Refreshes the colour bar for the new window when the colour menu is
                        // open.
                        getColorState();
                    }
                }
            });
        }

        // 外接PopupWindow View；ImageView即可；
        mFlingView = new ImageView(this);

        // The popup wraps a single ImageView, whose picture showFlingIcon swaps for each gesture.
        mFlingView.setAdjustViewBounds(true);
        mFlingView.setScaleType(ImageView.ScaleType.CENTER);
        mPopupWindow = new PopupWindow(mFlingView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOutsideTouchable(true);
    }

    // 获取当前选中窗口的颜色状态
    private void getColorState() {
        // Acts only while the colour menu is open. With a player, the window's colour module loads
        // values for this device and channel, and the bar shows the one for the selected property;
        // without a player the bar sits at its midpoint, 50.
        if (mCurrentMenuView == mMenuColor) {
            if (mWindows[mCurrentChooseId].player != null) {
                mColors[mCurrentChooseId].getColorConfig(
                        mWindows[mCurrentChooseId].device,
                        mWindows[mCurrentChooseId].num
                );

                if (mColorCurrent == mColorBri) {
                    mColorSeekBar
                            .setProgress(mColors[mCurrentChooseId].mBrightness);
                } else if (mColorCurrent == mColorCon) {
                    mColorSeekBar.setProgress(mColors[mCurrentChooseId].mContrast);
                } else if (mColorCurrent == mColorHue) {
                    mColorSeekBar.setProgress(mColors[mCurrentChooseId].mHue);
                } else if (mColorCurrent == mColorSat) {
                    mColorSeekBar
                            .setProgress(mColors[mCurrentChooseId].mSaturation);
                }
            } else {
                mColorSeekBar.setProgress(50);
            }
        }
    }

    // 作用：重设surface窗口尺寸，全屏时放大一倍；
    private void resertSurfaceViewSize(int i) {
        // The normal size is the base size and full screen is twice it. The background strip loses
        // TEXTHEIGHT for the caption, and the surface is 2 px smaller each way. Base 360×335 in
        // full screen at density 2 gives 720×670, a 720×638 background and a 718×636 surface.
        // Portrait and landscape use the same arithmetic.
        LinearLayout.LayoutParams lpp;
        lpp = (LinearLayout.LayoutParams) mWindows[i].surfaceRoot
                .getLayoutParams();
        if (mIsFullScreen) {
            lpp.width = mSurfaceRootWidth * 2;
            lpp.height = mSurfaceRootHeight * 2;
        } else {
            lpp.width = mSurfaceRootWidth;
            lpp.height =mSurfaceRootHeight;
        }
        mWindows[i].surfaceRoot.setLayoutParams(lpp);

        if (mIsPortrait) {
            int SurfaceBackWidth = lpp.width;
            int SurfaceBackHeight = lpp.height - TEXTHEIGHT;
            mWindows[i].surfaceBack.setLayoutParams(new RelativeLayout.LayoutParams(
                    SurfaceBackWidth, SurfaceBackHeight));
            int SurfaceViewWidth = SurfaceBackWidth - 2;
            int SurfaceViewHeight = SurfaceBackHeight - 2;
            mWindows[i].surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(SurfaceViewWidth,SurfaceViewHeight));
        } else {
            int SurfaceBackWidth = lpp.width;
            int SurfaceBackHeight = lpp.height - TEXTHEIGHT;
            mWindows[i].surfaceBack.setLayoutParams(new RelativeLayout.LayoutParams(
                    SurfaceBackWidth, SurfaceBackHeight));
            int SurfaceViewWidth = SurfaceBackWidth - 2;
            int SurfaceViewHeight = SurfaceBackHeight - 2;
            mWindows[i].surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(SurfaceViewWidth,SurfaceViewHeight));
        }
    }

	private void InitCloudAndFunctionPanel() {
		// Uses mActivity, so InitData must have run first.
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
		
		// Home page of the pager: sound, talk, capture and record.
		mMenuSecondHome = View.inflate(mActivity,R.layout.emap_menu_second_home, null);
		mMenuHomeSound = (ImageView) mMenuSecondHome.findViewById(R.id.home_sound);
		// Turning listening on first ends a running talk, so the two do not run together;
		// onAudioTalk likewise closes audio when a talk starts.
		mMenuHomeSound.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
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
		
		// Returning false leaves long presses unconsumed.
		mMenuHomeTalk.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return false;
			}		
		});
		ImageView imgCapture = (ImageView)mMenuSecondHome.findViewById(R.id.home_capture);
		imgCapture.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// A capture mode above 0 starts a timed burst; 0 takes one picture.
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
					// Clicks within 1000 ms of the last accepted one are ignored. A press at 0 ms
					// toggles, one at 600 ms is ignored, and one at 1200 ms toggles again. The
					// landscape record button shares mStartRecordTime, so the window spans both
					// buttons.
					if (mStartRecordTime == 0) {
						mStartRecordTime = System.currentTimeMillis();
					} else {
						long time = System.currentTimeMillis();
						if (time - mStartRecordTime < 1000) {
							return;
						}
						mStartRecordTime = System.currentTimeMillis();
					}
					
					// The window's recording flag decides between stopping and starting.
					boolean record = mWindows[mCurrentChooseId].bRecording;
					if(record) {
						stopRecord(mCurrentChooseId);
					} else {
						startRecord(mCurrentChooseId);
					}
				}
			}
		});
		
		// The direction buttons repeat their command while held. Commands 0 to 3 and the step are
		// fixed here, so a PTZ step that onResume rereads later does not reach these buttons.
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
		// Lens buttons send one start command through CloudClickListener, and a stop 200 ms later,
		// using the command numbers passed here.
		btnZoomIn.setOnClickListener(new CloudClickListener(4));
		btnZoomOut.setOnClickListener(new CloudClickListener(5));
		btnFocusIn.setOnClickListener(new CloudClickListener(7));
		btnFocusOut.setOnClickListener(new CloudClickListener(8));
		btnApertureIn.setOnClickListener(new CloudClickListener(9));
		btnApertureOut.setOnClickListener(new CloudClickListener(10));
		
		// Second PTZ page: the mode button has no action, and the point button opens the point
		// dialog.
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
				
		// The group strip and the colour panel come from the activity layout, not inflated like
		// the pager pages.
		mMenuSecondFavorite = findViewById(R.id.group_layout);
		mGroupText = (TextView)mMenuSecondFavorite.findViewById(R.id.group_name);
		mGroupWheel = (ImageView)mMenuSecondFavorite.findViewById(R.id.group_wheel);
		
		// 得到GestureDetector实例
		
		mGestureListener listener = new mGestureListener(118);
		// 118 is GROUPGESTURE, which makes onFling step through groups instead of sending PTZ
		// commands.
		final mGestureDetectorClass groupDetector = new mGestureDetectorClass(this, listener);
		mGroupWheel.setOnTouchListener(groupDetector);
		mGroupWheel.setLongClickable(true);
		
		ImageView imgFavorite = (ImageView)mMenuSecondFavorite.findViewById(R.id.group_favorite);
		// Opens the save-group dialog; its result comes back with request code 108.
		imgFavorite.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				openGroup();
			}
		});
		
		mMenuSecondColor = findViewById(R.id.color_layout);
		mColorBri = (ImageView) findViewById(R.id.color_bri);
		// Each property button highlights itself and restores the previous property's icon. It
		// then loads the chosen window's value for that property into the bar, or 50 when the
		// window has no player.
		mColorBri.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(mColorCurrent != mColorBri) {
					clearPreColorIcon();
					mColorBri.setImageResource(R.drawable.color_bri);
					mColorCurrent = mColorBri;
					if(mWindows[mCurrentChooseId].player==null){
						mColorSeekBar.setProgress(50);
					}
					else{
						mColors[mCurrentChooseId].getColorConfig(mWindows[mCurrentChooseId].device, mWindows[mCurrentChooseId].num);
						mColorSeekBar.setProgress(mColors[mCurrentChooseId].mBrightness);
					}
				}
			}
		});
		
		// Brightness is the property selected at start.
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
						mColorSeekBar.setProgress(50);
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
						mColorSeekBar.setProgress(50);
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
						mColorSeekBar.setProgress(50);
					}
					else{
						mColors[mCurrentChooseId].getColorConfig(mWindows[mCurrentChooseId].device,mWindows[mCurrentChooseId].num);
						mColorSeekBar.setProgress(mColors[mCurrentChooseId].mHue);
					}
				}
			}
		});
				
		ImageView colorResert = (ImageView) findViewById(R.id.color_resert);
		// Reset puts the bar at 50 and calls resert on the window's colour module, but only when a
		// stream is open.
		colorResert.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {				
				mColorSeekBar.setProgress(50);
				if(mWindows[mCurrentChooseId].player != null){
					mColors[mCurrentChooseId].resert();
				}
			}
		});
		
		// Popup label that shows the seek bar value while dragging.
		mCurrentTimeText = new TextView(getApplicationContext());
		mCurrentTimeText.setBackgroundResource(R.drawable.playtime);
		mCurrentTimeText.setGravity(Gravity.CENTER);
		mCurrentTimeText.setPadding(0, 0, 0, 20);
		mCurrentTimeText.setText("00:00");
		mCurrentTimeText.setTextColor(android.graphics.Color.WHITE);
		mTimeWindow = new PopupWindow(mCurrentTimeText, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mTimeWindow.setOutsideTouchable(true);
		
		mColorSeekBar = (ColorSeekBar) findViewById(R.id.colorSeekBar);
		// Every change goes to the colour module setters, while setColorConfig is called only when
		// the drag ends.
		mColorSeekBar.setOnColorSeekBarChangeListener(new OnColorSeekBarChangeListener() {
			int y = 0;
			@Override
			public void onStopTrackingTouch(ColorSeekBar seekBar) {
				if(mWindows[mCurrentChooseId].player != null){
					mColors[mCurrentChooseId].setColorConfig();
				}
				mTimeWindow.dismiss();
			}
			
			@Override
			public void onStartTrackingTouch(ColorSeekBar seekBar, float xPosition, float size) {
				int[] location = new int[2];
				seekBar.getLocationOnScreen(location);
				y = location[1];
				// Places the popup above the bar: y is the bar's top, minus half the thumb size,
				// minus half the size divided by density. A top of 1000, size 40 and density 2
				// give 1000 − 20 − 10 = 970, with x = thumb x − 10. y is kept, so updates only
				// move the popup sideways.
				y = (int) (y - size/2 - size/2/ mDensity);
				mTimeWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.LEFT | Gravity.TOP, (int)(xPosition - size/2/mDensity), y);
			}
			
			@Override
			public void onProgressChanged(ColorSeekBar seekBar, float xPosition, float size, int progress) {
				mCurrentTimeText.setText(String.valueOf((int)progress));
				mTimeWindow.update((int)(xPosition - size/2/mDensity), y, -1, -1);
				// Changes reach the colour module only when the chosen window has a player, and
				// the selected property picks the setter.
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
		
		// One colour module per window, indexed like mWindows.
		for(int i=0;i<4;i++){
			Color_module cm = new Color_module();
			mColors[i] = cm;
		}
		
		// The pager starts with only the home page.
		mSwitchList.add(mMenuSecondHome);
		mViewAdapter = new ViewPagerAdapter(mSwitchList);
		mViewPager.setAdapter(mViewAdapter);
		
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// Hides any soft keyboard when the page changes.
				mInputManager.hideSoftInputFromWindow(mTitleLayout.getWindowToken(), 0);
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
	
	/**
	 * Opens audio only on the chosen window. While mSoundOn is set, openChannel, window clicks and
	 * onResume also move or reopen audio.
	 */
	private void openAudio() {
		mMenuHomeSound.setImageResource(R.drawable.menu_home_soundon);

		menu_hor_sound.setImageResource(R.drawable.more_hor_sound);
		mSoundOn = true;
		if(mWindows[mCurrentChooseId].player != null) {
			AVNetSDK.AV_OpenAudio(mWindows[mCurrentChooseId].player);
		}
	}
	
	/**
	 * Closes audio on all four windows, since the chosen window may have changed since audio was
	 * opened.
	 */
	private void closeAudio() {
		mMenuHomeSound.setImageResource(R.drawable.menu_home_soundoff);

		menu_hor_sound.setImageResource(R.drawable.more_hor_sound0ff);
		mSoundOn = false;
		for(int i=0;i<4;i++){
			if((mWindows[i] != null) && (mWindows[i].player != null)){
				AVNetSDK.AV_CloseAudio(mWindows[i].player);
			}
		}
	}

    
    /**
     * Hides every second-level panel and gives the previous menu button its normal icon.
     * mMenuFavorite gets menu_cloud back because that is the image InitMenu gives it.
     */
    private void clearPreMenuIcon() {
        mMenuSecondSwitch.setVisibility(View.GONE);
        mMenuSecondFavorite.setVisibility(View.GONE);
        mMenuSecondColor.setVisibility(View.GONE);
        mViewPager.setVisibility(View.GONE);
        if (mCurrentMenuView == mMenuHome) {
            mCurrentMenuView.setImageResource(R.drawable.menu_home);
        } else if (mCurrentMenuView == mMenuFavorite) {
            mCurrentMenuView.setImageResource(R.drawable.menu_cloud);
        } else if (mCurrentMenuView == mMenuColor) {
            mCurrentMenuView.setImageResource(R.drawable.menu_color);
        } else if (mCurrentMenuView == mMenuAlarm) {
            mCurrentMenuView.setImageResource(R.drawable.menu_alarm);
        }
    }
    
    /**
     * Gives the previously selected colour property its normal icon before another one is
     * highlighted.
     */
    private void clearPreColorIcon() {
        if (mColorCurrent == mColorBri) {
            mColorCurrent.setImageResource(R.drawable.menu_color_bri);
        } else if (mColorCurrent == mColorCon) {
            mColorCurrent.setImageResource(R.drawable.menu_color_con);
        } else if (mColorCurrent == mColorHue) {
            mColorCurrent.setImageResource(R.drawable.menu_color_hue);
        } else if (mColorCurrent == mColorSat) {
            mColorCurrent.setImageResource(R.drawable.menu_color_sat);
        }
    }

    private void InitMenu() {

        mHeightScreenMenu = (LinearLayout) this
                .findViewById(R.id.menu_layout);
        // Brought to front so the menu stays above the video windows.
        mHeightScreenMenu.bringToFront();
        mMenuHome = (ImageView) this
                .findViewById(R.id.menu_home);
        mMenuHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mCurrentMenuView == v) {
                    return;
                }
                clearPreMenuIcon();
                mMenuHome.setImageResource(R.drawable.menu_home_pressed);
                mCurrentMenuView = (ImageView) v;

                // Swaps the pager content in place: the adapter holds this same list, and
                // POSITION_NONE from getItemPosition makes the pager rebuild its pages.
                mSwitchList.clear();
                mSwitchList.add(mMenuSecondHome);
                mViewPager.setVisibility(View.VISIBLE);
                mViewAdapter.notifyDataSetChanged();
                mViewPager.startAnimation(mAnimation);
            }
        });
        // Home is the active menu at start.
        mCurrentMenuView = mMenuHome;

        mMenuCloud = (ImageView) this
                .findViewById(R.id.menu_cloud);
        // Shown with the switch image; its click goes to openSwitch.
        mMenuCloud.setImageResource(R.drawable.push_switch);
        mMenuCloud.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               openSwitch();
            }
        });

        mMenuFavorite = (ImageView) this
                .findViewById(R.id.menu_favorite);
        // This button carries the menu_cloud image and opens the PTZ pages.
        mMenuFavorite.setImageResource(R.drawable.menu_cloud);
        mMenuFavorite.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mCurrentMenuView == v) {
                    return;
                }
                
                clearPreMenuIcon();
                mMenuFavorite.setImageResource(R.drawable.menu_cloud_pressed);
                mCurrentMenuView = (ImageView) v;
                
                // Two pages: the direction and lens buttons, then the point page. The indicator
                // row is shown with them.
                mSwitchList.clear();
                mSwitchList.add(mMenuSecondCloud);
                mSwitchList.add(mMenuSecondPTZ);
                mViewAdapter.notifyDataSetChanged();
                mViewPager.setVisibility(View.VISIBLE);
                mMenuSecondSwitch.setVisibility(View.VISIBLE);
                
                mViewPager.startAnimation(mAnimation);
            }
        });
        
        mMenuColor = (ImageView) this
                .findViewById(R.id.menu_color);
        mMenuColor.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mCurrentMenuView == v) {
                    return;
                }
                
                clearPreMenuIcon();
                mMenuColor.setImageResource(R.drawable.menu_color_pressed);
                mCurrentMenuView = (ImageView) v;
                
                // The colour menu uses its own panel instead of the pager, and loads the chosen
                // window's values.
                mSwitchList.clear();
                mViewPager.setVisibility(View.GONE);
                mMenuSecondColor.setVisibility(View.VISIBLE);
                mMenuSecondColor.startAnimation(mAnimation);
                getColorState();
            }
        });
        
        mMenuAlarm = (ImageView) this
                .findViewById(R.id.menu_alarm);
        mMenuAlarm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Alarm output needs an open stream in the chosen window.
                if (mWindows[mCurrentChooseId].player != null) {
                    openAlarmOut(v);
                }
            }
        });
        
       mWidthScreenMenu = (LinearLayout) this.findViewById(R.id.menu_hor_layout);
        
       ImageView menuHorMore = (ImageView) this.findViewById(R.id.menu_hor_more);
       menuHorMore.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		// Slides the landscape "more" panel in from, or out to, two window widths away
        		// over 500 ms; with a 500 px window that is 1000 px. The panel is hidden as soon
        		// as the slide-out animation starts.
        		final Animation animLeft = new TranslateAnimation(PushRealPlayActivity.this.mSurfaceRootWidth * 2 , 0, 0, 0);        
                animLeft.setDuration(500);   
                final Animation animRight = new TranslateAnimation(0, PushRealPlayActivity.this.mSurfaceRootWidth * 2, 0, 0);        
                animRight.setDuration(500); 
               
                if (PushRealPlayActivity.this.mMenuMoreLayout.getVisibility()==View.GONE){
                	PushRealPlayActivity.this.mMenuMoreLayout.setVisibility(View.VISIBLE);
                	PushRealPlayActivity.this.mMenuMoreLayout.startAnimation(animLeft);
                }
                else{
                	PushRealPlayActivity.this.mMenuMoreLayout.startAnimation(animRight);
                	PushRealPlayActivity.this.mMenuMoreLayout.setVisibility(View.GONE);
                }
        	}        	 
        });
        
        
        
        ImageView menuHorAlarm = (ImageView) this
                .findViewById(R.id.menu_hor_alarm);
        menuHorAlarm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mWindows[mCurrentChooseId].player != null) {
                    openAlarmOut(v);
                }
            }
        });
        
        ImageView menuHorCapture = (ImageView) this
                .findViewById(R.id.menu_hor_capture);
        menuHorCapture.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mCaptureMode > 0) {
                    multiCapture(mCaptureMode, mCurrentChooseId);
                } else {
                    snapShot(mCurrentChooseId);
                }
            }
        });
        
        ImageView menuHorFavorite = (ImageView) this
                .findViewById(R.id.menu_hor_favorite);
        // Group saving is hidden in landscape.
        menuHorFavorite.setVisibility(View.GONE);
        menuHorFavorite.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	openGroup();
            }
        });
        
        ImageView menuHorClose = (ImageView) this
                .findViewById(R.id.menu_hor_close);
        // Shown with the landscape switch image; like the portrait button, it calls openSwitch.
        menuHorClose.setImageResource(R.drawable.push_switch_hor);
        menuHorClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               openSwitch();
            }
        });

        ImageView menuHorCloud = (ImageView) this
                .findViewById(R.id.menu_hor_cloud);
        
        menuHorCloud.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		final Animation animLeft = new TranslateAnimation(PushRealPlayActivity.this.mSurfaceRootWidth * 2 , 0, 0, 0);        
                animLeft.setDuration(500);   
                final Animation animRight = new TranslateAnimation(0, PushRealPlayActivity.this.mSurfaceRootWidth * 2, 0, 0);        
                animRight.setDuration(500); 
               
                // Same slide in and out as the "more" panel, applied to the PTZ gallery.
                if (PushRealPlayActivity.this.mGallery.getVisibility()==View.GONE){
                	PushRealPlayActivity.this.mGallery.setVisibility(View.VISIBLE);
                	PushRealPlayActivity.this.mGallery.startAnimation(animLeft);
                }
                else{
                	PushRealPlayActivity.this.mGallery.startAnimation(animRight);
                	PushRealPlayActivity.this.mGallery.setVisibility(View.GONE);
                }
        	}        	 
        });

        mGallery = (Gallery) findViewById(R.id.menu_hor_cloud_gallery);
        mGallery.setAdapter(new ImageAdapter(this));
        // Starts centred on item 3.
        mGallery.setSelection(3);
        
        // Above API level 14 a different panel background is used.
        if (this.mSdkVersion > 14){
        	mGallery.setBackgroundResource(R.drawable.hor_pop_back_high);
        }
        mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                if (mWindows[mCurrentChooseId] == null
                        || mWindows[mCurrentChooseId].player == null) {
                    return;
                }
                
                // the first four items are handled by their touch listeners
                if (arg2 > 3) {

                    // Maps gallery positions to commands: 4→4, 5→5, 6→7, 7→8, 8→9 and 9→10, while
                    // position 10 opens the point dialog instead. Tapping position 6 sends command
                    // 7, and the runnable below sends the same command with bStop set 200 ms
                    // later.
                    final AV_IN_PTZ pInParam = new AV_IN_PTZ();
                    pInParam.nChannelID = mWindows[mCurrentChooseId].num;                    
                    switch (arg2) {
                    case 4:
                        pInParam.nType = 4;
                        break;
                    case 5:
                        pInParam.nType = 5;
                        break;
                    case 6:
                        pInParam.nType = 7;
                        break;
                    case 7:
                        pInParam.nType = 8;
                        break;
                    case 8:
                        pInParam.nType = 9;
                        break;
                    case 9:
                        pInParam.nType = 10;
                        break;
                    case 10:
                        openPoint();
                        return;
                    default :
                        break;
                    }
                    pInParam.nParam1 = 0;
                    pInParam.nParam2 = mPTZStep;
                    pInParam.nParam3 = 0;
                    pInParam.bStop = false;
                    AV_OUT_PTZ outParam = new AV_OUT_PTZ();

                    AVNetSDK.AV_ControlPTZ(
                            mWindows[mCurrentChooseId].device, pInParam,
                            outParam);

                    // stop the movement shortly after it was started
                    final int type = pInParam.nType;
                    // The stop reads mCurrentChooseId when it runs, so it goes to whichever window
                    // is chosen 200 ms later.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AV_IN_PTZ pInParam = new AV_IN_PTZ();
                            pInParam.nChannelID = mWindows[mCurrentChooseId].num;
                            pInParam.nType = (byte)type;
                            pInParam.nParam1 = 0;
                            pInParam.nParam2 = mPTZStep;
                            pInParam.nParam3 = 0;
                            pInParam.bStop = true;
                            
                            AV_OUT_PTZ outParam = new AV_OUT_PTZ();
                            
                            AVNetSDK.AV_ControlPTZ(
                                    mWindows[mCurrentChooseId].device,
                                    pInParam, outParam);
                        }
                    }, 200);
                }
            }
        });

        mMenuMoreLayout = (LinearLayout) findViewById(R.id.menu_hor_more_gallery);
        if (this.mSdkVersion > 14){
        	this.mMenuMoreLayout.setBackgroundResource(R.drawable.hor_pop_back_high);
        }
        ImageView menu_hor_record = (ImageView) this
                .findViewById(R.id.menu_hor_more_record);
        // Same 1 s debounce as the portrait record button, sharing mStartRecordTime.
        menu_hor_record.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mWindows[mCurrentChooseId].player != null) {
                    long time = 0;
                    if (mStartRecordTime == 0) {
                        mStartRecordTime = System.currentTimeMillis();
                    } else {
                        time = System.currentTimeMillis();
                    
                        if ((time - mStartRecordTime) < 1000) {
                            return;
                        }
                        mStartRecordTime = System.currentTimeMillis();
                    }
                    boolean record = mWindows[mCurrentChooseId].bRecording;
                    if (record) {
                        stopRecord(mCurrentChooseId);
                    } else {
                        startRecord(mCurrentChooseId);
                    }
                }
            }
        });

        menu_hor_talk = (ImageView) this
                .findViewById(R.id.menu_hor_more_talk);
        menu_hor_talk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onAudioTalk(v);
            }
        });
        
        menu_hor_sound = (ImageView) this
                .findViewById(R.id.menu_hor_more_sound);
        // Starts with the sound-off image, matching mSoundOn being false.
        menu_hor_sound.setImageResource(R.drawable.more_hor_sound0ff);
        menu_hor_sound.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	if (mSoundOn) {
            		closeAudio();                        
                } else {
                	if (mIsTalking) {
                		mMenuHomeTalk
                				.setImageResource(R.drawable.menu_home_talk);
                		menu_hor_talk
                				.setImageResource(R.drawable.more_hor_talk);
                		stopTalk();
                	}
                	openAudio();
                }
            }
        });
        
        ImageView menu_hor_list = (ImageView) this
                .findViewById(R.id.menu_hor_more_list);
        // The list button is hidden and has no action.
        menu_hor_list.setVisibility(View.GONE);
        menu_hor_list.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
    }
    
    /**
     * The playback type comes from the "type" extra read in onCreate.
     */
    private void openSwitch() {
    	if (mChanngeType == 0) {
    		pushPlayBack(mMsg);
    	}
    	else {
    		pushImage(mMsg);
    	}
    }
    
    /**
     * Needs mounted external storage with more than 30 MB free. After 500 ms the incoming intent,
     * with all its extras, is sent to PushPlayBackActivity together with the message, and this
     * screen then runs exit.
     */
    private void pushPlayBack(String msg) {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            if (checkSDCard()) {
                final String message = msg;
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        Intent i = PushRealPlayActivity.this.getIntent();
                        i.putExtra("msg", message);
                        i.setClass(mActivity, PushPlayBackActivity.class);

                        PushRealPlayActivity.this.startActivity(i);
                        PushRealPlayActivity.this.overridePendingTransition(
                                R.anim.zoomin, R.anim.zoomout);
                        PushRealPlayActivity.this.exit(false);
                    }
                }, 500);

            } else {
                showToast(R.string.common_msg_sdcard_full);
            }

        } else {
            showToast(R.string.pb_sdcard_not_exist);
        }
    }
    
    // 启动照片回放
    private void pushImage(String msg) {
        // Same storage checks as pushPlayBack. PushEventsTabActivity then starts at once, with
        // "pushType" 1 added to the incoming intent's extras.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            if (checkSDCard()) {
                Intent i = PushRealPlayActivity.this.getIntent();
                i.putExtra("msg", msg);
                i.putExtra("pushType", 1);
                i.setClass(mActivity, PushEventsTabActivity.class);

                PushRealPlayActivity.this.startActivity(i);
                PushRealPlayActivity.this.overridePendingTransition(
                        R.anim.zoomin, R.anim.zoomout);
                PushRealPlayActivity.this.exit(false); 
            } else {
                showToast(R.string.common_msg_sdcard_full);
            }
        } else {
            showToast(R.string.pb_sdcard_not_exist);
        }
    }
    
    
    /**
     * Free space is block size times available blocks, as a long. 4096-byte blocks × 7680 free
     * blocks is exactly 31457280 and fails, because the check needs more than that.
     */
    private boolean checkSDCard() {
        File path = Environment.getExternalStorageDirectory(); // 取得sdcard文件路径
        StatFs statFs = new StatFs(path.getPath());
        long blockSize = statFs.getBlockSize();
        long availableBlocks = statFs.getAvailableBlocks();
        
        // at least 30 MB must be free
        if (blockSize * availableBlocks > 31457280L) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Opens the alarm output popup for the chosen window's device unless another dialog is open;
     * the devices row comes from the window's local channel id. In portrait with width 360 the
     * popup is 720×480, shifted 18 px down. In landscape with height 360 it is 690×480, moved left
     * by the popup width plus half the menu-minus-button width, and up by the button height.
     * Dismissing it clears mIsOpenDialog.
     */
    private void openAlarmOut(View v) {
        if (mWindows[mCurrentChooseId].player != null) {
            if (mIsOpenDialog) {
                return;
            }

            int deviceId = getDeviceByLocalChannel(mWindows[mCurrentChooseId].localId).id;
            mAlarmPopwindow = new AlarmPopWindow(mActivity,
                    mWindows[mCurrentChooseId].device, deviceId);
            
            int width = 0;
            int height = 0;
            int xoff = 0;
            int yoff = 0;
            
            if (mIsPortrait) {
                width = (mSurfaceRootWidth * 2);
                height = (mSurfaceRootWidth * 4 / 3);
                yoff = 18;
            } else {
                width = (mSurfaceRootHeight * 2) - 30;
                height = (mSurfaceRootHeight * 4 / 3);
                xoff = -((mWidthScreenMenu.getWidth() - v.getWidth()) / 2 + width);
                yoff = -v.getHeight();
            }
            mAlarmPopwindow.showPopWindow(v, width, height, xoff, yoff);
            mIsOpenDialog = true;
            
            // add listener on window
            mAlarmPopwindow
                    .setDismissListener(new AlarmPopWindow.PopDismissListener() {
                        public void onDismiss() {
                            mIsOpenDialog = false;
                        }
                    });
        }
    }

	/**
	 * Takes one snapshot of a window that has a player and is marked playing, a flag
	 * onResolutionChange sets. The file name has one-second resolution, so two shots in the same
	 * second share a path.
	 */
	private void snapShot(int index) {
		if (mWindows[index].player == null || !mWindows[index].bPlaying) {
			return;
		}

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Date now = new Date();
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
			String strFileName = "/sdcard/snapshot/"
					+ df.format(now) + ".jpg";
			// Success plays the shutter sound; failure turns the player SDK's last error into a
			// toast.
			if (AVNetSDK.AV_SnapPicture(mWindows[index].player, strFileName,
					100)) {
				// 播放截图时的音乐提示-”咔嚓“
				mMusicCapture.playSound(0, 0);

			} else {
				int res = mHelper.getMsg(AVPlaySDK.getLastError());
				showToast(res);
			}
		} else {
			showToast(R.string.common_msg_no_sdcard);
		}
	}

	/**
	 * Same checks, but writes to a path the caller chooses and stays silent on success;
	 * startRecord uses it for the video's still image.
	 */
	private void snapShot(int index, String strFileName) {
		if (mWindows[index].player == null || !mWindows[index].bPlaying) {
			return;
		}

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			if (!AVNetSDK.AV_SnapPicture(mWindows[index].player, strFileName,
					100)) {
				int res = mHelper.getMsg(AVPlaySDK.getLastError());
				showToast(res);
			}
		} else {
			showToast(R.string.common_msg_no_sdcard);
		}
	}

	/**
	 * Only one burst runs at a time; a new one starts only when no capture task exists. The task
	 * fires at once and then every 1000 ms, and it clears both fields itself when done.
	 */
	private void multiCapture(int mode, int index) {
		// 判断当前是否正在截图
		if (mWindows[index] != null && mWindows[index].bPlaying
				&& mCaptureTimerTask == null) {
			mCaptureTimer = new Timer();
			mCaptureTimerTask = new CaptureTimerTask(mode, index);
			mCaptureTimer.scheduleAtFixedRate(mCaptureTimerTask, 0, 1000);
		}
	}

	private void startRecord(int index) {
		// Recording is refused while a burst capture runs.
		if (mWindows[index].player == null || mCaptureTimerTask != null) {
			return;
		}

		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			showToast(R.string.common_msg_no_sdcard);
			return;
		}

		if (!UIUtility.checkSDCard()) {
			showToast(R.string.common_msg_sdcard_full);
			return;
		}

		if (mWindows[index].bPlaying) {

			Date now = new Date();
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");

			// Video and still share a base name: "<timestamp>.dav" and "<timestamp>.jpg" under
			// /sdcard/snapshot/video/.
			String strFilePath = "/sdcard/snapshot/video/" + df.format(now);
			String videoName = strFilePath + ".dav";
			String imageName = strFilePath + ".jpg";

			// 先抓拍到指定路径
			snapShot(index, imageName);

			// 开启录像
			Timer timer = new Timer();
			// 116 is RECORDREFRESH, so the record icon blinks once a second. The timer and task
			// are handed to the window's startRecord.
			TimerTask timerTask = new FreshTimerTask(116, index);
			timer.scheduleAtFixedRate(timerTask, 0, 1000);
			mWindows[index].startRecord(timer, timerTask);

			AV_IN_StartRecord inPara = new AV_IN_StartRecord();
			inPara.filePath = videoName;
			AV_OUT_StartRecord outPara = new AV_OUT_StartRecord();

			AVNetSDK.AV_StartRecord(mWindows[index].player, inPara, outPara);

		}
	}

	/**
	 * Stops the window's recording state first, then the SDK recording if a player exists. close
	 * and the SD-card-full event also call this.
	 */
	private void stopRecord(int index) {
		mWindows[index].stopRecord();
		if (mWindows[index].player != null) {
			AVNetSDK.AV_StopRecord(mWindows[index].player);
		}
	}

	private void onAudioTalk(View v) {
		// Returns only when there is neither a stream nor a running talk, so a running talk can
		// still be ended after its window has closed.
		if (mWindows[mCurrentChooseId].player == null && !mIsTalking) {
			return;
		}

		if (!mIsTalking) {
			// 开始对讲
			if (!mIsOpenDialog) {
				//对讲时，对讲框可见
				mWindows[mCurrentChooseId].surfaceTalk
				.setVisibility(View.VISIBLE);
				// Starting is refused while a dialog is open. The icons switch at once, the talk
				// icon blinks every second (109 is TALKREFRESH), listening is closed, and a
				// non-cancelable wait dialog stays up until the start attempt ends.
				mMenuHomeTalk.setImageResource(R.drawable.menu_home_talkon);
				menu_hor_talk.setImageResource(R.drawable.more_hor_talkon);
			
				mTalkTimer = new Timer();
				// 改变通道view
				mTalkTimerTask = new FreshTimerTask(109, mCurrentChooseId);
				mTalkTimer.scheduleAtFixedRate(mTalkTimerTask, 0, 1000);
				// 对讲时停音
				closeAudio();	
				
				mProgressDialog = ProgressDialog
						.show(this, getString(R.string.common_msg_wait),
								getString(R.string.common_msg_connecting));
				mProgressDialog.setCancelable(false);
				mIsOpenDialog = true;
				// startTalk blocks on the device, so it runs on its own thread and the result is
				// applied on the UI thread. The thread reads mCurrentChooseId when it runs.
				new Thread() {
					public void run() {
						final boolean start = startTalk(mWindows[mCurrentChooseId].device);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// If the screen is finishing, only the dialog is closed.
								if (PushRealPlayActivity.this.isFinishing()) {
									mProgressDialog.dismiss();
									mIsOpenDialog = false;
									return;
								}

								// On failure the icons, timer and talk frame go back to idle;
								// startTalk has already shown the reason.
								if (!start) {
									mMenuHomeTalk.setImageResource(
											R.drawable.menu_home_talk);
									menu_hor_talk.setImageResource(R.drawable.more_hor_talk);

									if (mTalkTimerTask != null) {
										mTalkTimerTask.cancel();
										mTalkTimerTask = null;
									}

									if (mTalkTimer != null) {
										mTalkTimer.cancel();
										mTalkTimer = null;
									}
									mWindows[mCurrentChooseId].surfaceTalk
											.setImageResource(R.drawable.calling1);
									mProgressDialog.dismiss();
									
									mIsOpenDialog = false;
								} else {
									// Remembering the talk device stops checkForHasChannel(int,
									// AV_HANDLE) from logging it out while the talk runs.
									mTalkDevice = mWindows[mCurrentChooseId].device;
									mProgressDialog.dismiss();
									mIsOpenDialog = false;
								}
							}
						});
					}
				}.start();
			}
		} else {
			// 结束对讲
			mMenuHomeTalk.setImageResource(
					R.drawable.menu_home_talk);
			menu_hor_talk.setImageResource(R.drawable.more_hor_talk);
			stopTalk();
		}
	}

	/**
	 * Asks the device for its talk formats, then walks the local preference list in order and
	 * takes the first one the device also lists, compared with AV_Audio_Format.equals. nIndex is
	 * that format's position in the device's list. For a device list [PCM 8000, G711A 8000], G711A
	 * 16000 is not found and G711A 8000 is found at index 1, so talk starts with device entry 1.
	 */
	private boolean startTalk(AV_HANDLE device) {
		AV_IN_TalkFormat inParam = new AV_IN_TalkFormat();
		AV_OUT_TalkFormat outParam = new AV_OUT_TalkFormat();
		outParam.lstAudioFormat = new LinkedList<AV_Audio_Format>();

		boolean bRet = AVNetSDK.AV_QueryTalkFormat(device, inParam, outParam);
		if (!bRet) {
			showToast(R.string.common_msg_connect_timeout);
			return false;
		}

		// An empty format list ends with the not-supported toast.
		if (outParam.lstAudioFormat.size() != 0) {
			List<AV_Audio_Format> localSupportedList = new LinkedList<AV_Audio_Format>();
			localSupportedList.add(new AV_Audio_Format(AV_Audio_Format.AT_ENCODE_FORMAT_G711A, 16000, AV_Audio_Format.AT_DEPTH_16));
			localSupportedList.add(new AV_Audio_Format(AV_Audio_Format.AT_ENCODE_FORMAT_G711A, 8000, AV_Audio_Format.AT_DEPTH_16));
			localSupportedList.add(new AV_Audio_Format(3, 16000, AV_Audio_Format.AT_DEPTH_16));
			localSupportedList.add(new AV_Audio_Format(3, 8000, AV_Audio_Format.AT_DEPTH_16));
			localSupportedList.add(new AV_Audio_Format(AV_Audio_Format.AT_ENCODE_FORMAT_PCM, 16000, AV_Audio_Format.AT_DEPTH_16));
			localSupportedList.add(new AV_Audio_Format(AV_Audio_Format.AT_ENCODE_FORMAT_PCM, 8000, AV_Audio_Format.AT_DEPTH_16));
			localSupportedList.add(new AV_Audio_Format(AV_Audio_Format.AT_ENCODE_FORMAT_G711A, 8192, AV_Audio_Format.AT_DEPTH_16));
			localSupportedList.add(new AV_Audio_Format(3, 8192, AV_Audio_Format.AT_DEPTH_16));
			localSupportedList.add(new AV_Audio_Format(AV_Audio_Format.AT_ENCODE_FORMAT_PCM, 8192, AV_Audio_Format.AT_DEPTH_16));
			int nIndex = 0;
			boolean bFind = false;
			for (AV_Audio_Format ecodeFormat : localSupportedList) {
				nIndex = 0;
				for (AV_Audio_Format format : outParam.lstAudioFormat) {
					if (format.equals(ecodeFormat)) {
						bFind = true;
						break;
					}
					nIndex++;
				}

				if (bFind) {
					break;
				}
			}

			if (!bFind) {
				showToast(R.string.preview_talk_format_not_support);

				return false;
			}

			AV_IN_Talk inTalk = new AV_IN_Talk();
			inTalk.nChannelID = 0;
			inTalk.nEncodeType = outParam.lstAudioFormat.get(nIndex).nEncodeType;
			inTalk.nBitsPerSample = outParam.lstAudioFormat.get(nIndex).nBitsPerSample;
			inTalk.nSamplesPerSecond = outParam.lstAudioFormat.get(nIndex).nSamplesPerSecond;
			// This activity receives the talk session's player events, including
			// NotSupportAudioFormat in onPlayEvent.
			inTalk.playerEventListener = this;

			mTalk = AVNetSDK.AV_StartTalk(device, inTalk, null);
			if (mTalk == null) {
				showToast(R.string.preview_talk_failed);
				return false;
			}

			// mIsTalking is set only here, once a session handle exists.
			mIsTalking = true;
			return true;
		} else {
			showToast(R.string.preview_talk_not_supportd);
			return false;
		}
	}

	private void stopTalk() {
		// Does nothing without a session. Otherwise it cancels the blink timer and resets every
		// talk icon on the UI thread, because callers may be worker threads. Then it stops the
		// session and logs the device out if no window plays from it, clearing mTalkDevice last.
		if (mTalk != null) {
			if (mTalkTimerTask != null) {
				mTalkTimerTask.cancel();
				mTalkTimerTask = null;
				mTalkTimer.cancel();
				mTalkTimer = null;
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < 4; i++) {
						mWindows[i].surfaceTalk
								.setImageResource(R.drawable.calling1);
					}
				}
			});
			
			AVNetSDK.AV_StopTalk(mTalk);
			checkForHasChannel(mTalkDevice);
			mTalk = null;
			mIsTalking = false;
			mTalkDevice = null;
		}
	}

	/**
	 * Landscape: the title, portrait menu, panels and indicator row are hidden, and the landscape
	 * menu is shown on top.
	 */
	private void getWidthScreen() {

		mTitleLayout.setVisibility(View.GONE);
		mHeightScreenMenu.setVisibility(View.GONE);
		mFunctionLayout.setVisibility(View.GONE);
		mMenuSecondSwitch.setVisibility(View.GONE);
		mWidthScreenMenu.setVisibility(View.VISIBLE);
		mWidthScreenMenu.bringToFront();
	}

	/**
	 * Portrait: restores the title, menu and panels, and hides the landscape gallery and "more"
	 * panel so they are not left open.
	 */
	private void getHeightScreen() {

		mTitleLayout.setVisibility(View.VISIBLE);
		mHeightScreenMenu.setVisibility(View.VISIBLE);
		mFunctionLayout.setVisibility(View.VISIBLE);
		// The second switch row is shown only while the PTZ menu (mMenuFavorite) is the current one.
		if (mCurrentMenuView == mMenuFavorite) {
			mMenuSecondSwitch.setVisibility(View.VISIBLE);
		}
		mWidthScreenMenu.setVisibility(View.GONE);

		mGallery.setVisibility(View.GONE);
		mMenuMoreLayout.setVisibility(View.GONE);

	}

	@Override
	public void onResolutionChange(final AV_HANDLE hHandle, int nWidth,
			int nHeight) {
		// 不能支持大于1080p
		if (nWidth * nHeight > 2073600) {
			// The limit 2073600 is 1920 × 1080 pixels. A 2560×1440 stream (3686400) closes its
			// window on the UI thread; exactly 1920×1080 is allowed.
			final AV_HANDLE hHandletmp = hHandle;
			runOnUiThread(new Runnable() {
				public void run() {
					for (int i = 0; i < 4; i++) {
						if (mWindows[i].player != null
								&& hHandletmp == mWindows[i].player) {
							close(i, NOTSUPPORTRESOLUTIONCLOSE);
							break;
						}
					}
				}
			});
			return;
		}

		// For an accepted size, the matching window is marked playing, which snapShot,
		// multiCapture and startRecord require. Image scaling is turned on when two thirds of the
		// video width exceed the surface width. 1920 wide on a 718 px surface gives 1280 > 718, so
		// scaling is on; 704 wide gives 469, so it is off.
		for (int i = 0; i < 4; i++) {
			if (mWindows[i].player != null && hHandle == mWindows[i].player) {
				mWindows[i].bPlaying = true;
				mWindows[i].videoWidth = nWidth;
				final int surfaceWidth = mWindows[i].surfaceView.getWidth();
				if (((nWidth * 2) / 3) > surfaceWidth) {
					AVNetSDK.AV_EnableImageScale(mWindows[i].player, true);
				} else {
					AVNetSDK.AV_EnableImageScale(mWindows[i].player, false);
				}
				break;
			}
		}

	}

	@Override
	public void onFrameRateChange(AV_HANDLE hHandle, int nFrameRate) {
		Log.d("a", "");
	}

	@Override
	public void onFrameLost(AV_HANDLE hHandle) {

	}

	@Override
	public void onNotSupportedEncode(final AV_HANDLE hHandle) {
		// SDK callbacks arrive off the UI thread. The handle is matched by reference against each
		// window's player, and the match is closed on the UI thread with NOTSUPPORTCLOSE.
		final AV_HANDLE hHandletmp = hHandle;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < 4; i++) {
					if (hHandletmp == mWindows[i].player) {
						close(i, NOTSUPPORTCLOSE);
						break;
					}
				}
			}
		});
	}

	@Override
	public int onPlayPos(AV_HANDLE hPlayBackHandle, AV_PlayPosInfo pPlayPos, Object objUserParam) {
		// The play position is not used here, and 0 is returned.
		return 0;
	}

	@Override
	public void onRecordInfo(Object outParam, AV_Time startTime,
			AV_Time endTime, List<RecordFileInfo> lstRecordInfo) {

	}

	@Override
	public void playBackFinish(AV_HANDLE hHandle) {

	}

	@Override
	public int onConnectStatus(final AV_HANDLE hHandle, boolean bOnline,
			AV_HANDLE hLoginID, Object pUserParam) {

		// Only going offline is handled. The matching window is closed with DISCONNECTCLOSE.
		if (!bOnline) {
			final AV_HANDLE hHandletmp = hHandle;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < 4; i++) {
						if (hHandletmp == mWindows[i].player) {
							close(i, DISCONNECTCLOSE);
							break;
						}
					}
				}
			});
		}
		return 0;
	}

	@Override
	public void onViewMessage(int nMsgType, final SurfaceView nParam1,
			int nParam2) {
		// Only message type 1 is handled. Its surface is matched to a window, which is closed with
		// LOWMEMORYCLOSE.
		if (nMsgType == 1) {
			final SurfaceView nSurfaceView = nParam1;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < 4; i++) {
						if (nSurfaceView == mWindows[i].surfaceView) {
							close(i, LOWMEMORYCLOSE);
							break;
						}
					}
				}
			});
		}
	}

	private void showFlingIcon(int direction) {
		// Shows a direction icon over the chosen window for 500 ms. x is the icon width, taken as
		// 90 when not yet measured (0) or wider than 90. Positions come from the base window size
		// because the chosen window is shown at double size; the up icon, for example, sits at
		// mSurfaceRootWidth − 45, centred at mSurfaceRootWidth.
		int[] location = new int[2];
		mWindows[mCurrentChooseId].surfaceView
				.getLocationOnScreen(location);
		int x = mFlingView.getMeasuredWidth();
		if (x == 0 || x > 90) {
			x = 90;
		}
		switch (direction) {
		case 0:
			mFlingView.setImageResource(R.drawable.fling_up);
			mPopupWindow.showAtLocation(
					mWindows[mCurrentChooseId].surfaceView,
					Gravity.TOP | Gravity.LEFT, mSurfaceRootWidth - x / 2,
					location[1]);
			break;
		case 1:
			mFlingView.setImageResource(R.drawable.fling_down);
			if (mIsPortrait) {
				mPopupWindow.showAtLocation(
						mWindows[mCurrentChooseId].surfaceView,
						Gravity.TOP | Gravity.LEFT, mSurfaceRootWidth - x / 2,
						mSurfaceRootHeight * 4 / 2 + location[1] - x - TEXTHEIGHT);
			} else {
				mPopupWindow.showAtLocation(
						mWindows[mCurrentChooseId].surfaceView,
						Gravity.BOTTOM | Gravity.LEFT, mSurfaceRootWidth - x
								/ 2, TEXTHEIGHT);
			}
			break;
		case 2:
			mFlingView.setImageResource(R.drawable.fling_left);
			mPopupWindow.showAtLocation(
					mWindows[mCurrentChooseId].surfaceView,
					Gravity.TOP | Gravity.LEFT, 0, mSurfaceRootHeight
							+ location[1] - x / 2 - TEXTHEIGHT);
			break;
		case 3:
			mFlingView.setImageResource(R.drawable.fling_right);
			mPopupWindow.showAtLocation(
					mWindows[mCurrentChooseId].surfaceView,
					Gravity.TOP | Gravity.LEFT,
					mWindows[mCurrentChooseId].surfaceView.getWidth() - x,
					mSurfaceRootHeight + location[1] - x / 2 - TEXTHEIGHT);
			break;
		case 4:
			mFlingView.setImageResource(R.drawable.fling_leftup);
			mPopupWindow.showAtLocation(
					mWindows[mCurrentChooseId].surfaceView,
					Gravity.TOP | Gravity.LEFT, mSurfaceRootWidth / 2 - x / 2,
					mSurfaceRootHeight / 2 - x / 2 + location[1]);
			break;
		case 6:
			mFlingView.setImageResource(R.drawable.fling_leftdoen);
			mPopupWindow.showAtLocation(
					mWindows[mCurrentChooseId].surfaceView,
					Gravity.TOP | Gravity.LEFT, mSurfaceRootWidth / 2 - x / 2,
					mSurfaceRootHeight * 2 * 3 / 4 + location[1] - x / 2
							- TEXTHEIGHT);
			break;
		case 5:
			mFlingView.setImageResource(R.drawable.fling_rightup);
			mPopupWindow.showAtLocation(
					mWindows[mCurrentChooseId].surfaceView,
					Gravity.TOP | Gravity.LEFT,
					mSurfaceRootWidth * 2 * 3 / 4 - x / 2, mSurfaceRootHeight
							/ 2 - x / 2 + location[1]);
			break;
		case 7:
			mFlingView.setImageResource(R.drawable.fling_rightdown);
			mPopupWindow.showAtLocation(
					mWindows[mCurrentChooseId].surfaceView,
					Gravity.TOP | Gravity.LEFT,
					mSurfaceRootWidth * 2 * 3 / 4 - x / 2,
					mSurfaceRootHeight * 2 * 3 / 4 + location[1] - x / 2
							- TEXTHEIGHT);
			break;
		case 8:
			mFlingView.setImageResource(R.drawable.flingin);
			// The pinch icons are offset by half of 140 dp: with base width 360 and density 2, x =
			// 360 − 140 = 220.
			mPopupWindow
					.showAtLocation(
							mWindows[mCurrentChooseId].surfaceView,
							Gravity.TOP
									| Gravity.LEFT,
							(int) (mSurfaceRootWidth
									- Configure.screenDensity
									* 140.0F / 2.0F),
							(int) (mSurfaceRootHeight + location[1]
									- Configure.screenDensity
									* 140.0F / 2.0F - TEXTHEIGHT));
			break;
		case 9:
			mFlingView.setImageResource(R.drawable.flingout);
			mPopupWindow
					.showAtLocation(
							mWindows[mCurrentChooseId].surfaceView,
							Gravity.TOP
									| Gravity.LEFT,
							(int) (mSurfaceRootWidth
									- Configure.screenDensity
									* 140.0F / 2.0F),
							(int) (mSurfaceRootHeight + location[1]
									- Configure.screenDensity
									* 140.0F / 2.0F - TEXTHEIGHT));
			break;
		default:
			break;
		}

		// Skipped when the screen is finishing.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!mActivity.isFinishing()) {
					mPopupWindow.dismiss();
				}
			}
		}, 500);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// On rotation the menus switch, the alarm popup is closed because it was sized for the old
		// orientation, and the sizes are recomputed from the new display.
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mIsPortrait = false;
			getWidthScreen();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			mIsPortrait = true;
			getHeightScreen();
		}
		
		if(mAlarmPopwindow != null)
		{
			mAlarmPopwindow.dismiss();
			mAlarmPopwindow = null;
		}

		getSurfaceSize();

		// In full screen every window is first set to the normal size and then only the chosen one
		// is doubled, so the hidden windows also get sizes for the new orientation.
		if (mIsFullScreen) {
			mIsFullScreen = false;
			for (int j = 0; j < 4; j++) {
				resertSurfaceViewSize(j);
			}

			mIsFullScreen = true;
			resertSurfaceViewSize(mCurrentChooseId);
		} else {
			for (int j = 0; j < 4; j++) {
				resertSurfaceViewSize(j);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returning dialog clears the open-dialog flag, and rendering is turned back on for
		// the windows that should show.
		mIsOpenDialog = false;
		if (mIsFullScreen) {
			if (mWindows[mCurrentChooseId].player != null) {
				AVNetSDK.AV_EnableRender(mWindows[mCurrentChooseId].player,
						true);
			}
		} else {
			for (int j = 0; j < 4; j++) {
				if (mWindows[j].player != null) {
					AVNetSDK.AV_EnableRender(mWindows[j].player, true);
				}
			}
		}

		// Request 101: RESULT_OK plays one channel in the chosen window, and result code 1
		// replaces all windows with the returned group on a worker thread.
		if (requestCode == 101
				&& resultCode != RESULT_CANCELED) {

			if (resultCode == RESULT_OK) {
				int localChannelId = data.getIntExtra("channelId", -1);
				int channelNum = data.getIntExtra("channelNum", 0);
				// A missing device name becomes the text "null" through String.valueOf.
				String deviceName = String.valueOf(data
						.getStringExtra("deviceName"));
				String textName = new StringBuilder(deviceName).append(" - ")
						.append(data.getStringExtra("channelName")).toString();

				playChannel(localChannelId, textName, channelNum);
			} else if (resultCode == 1) {
				mProgressDialog = ProgressDialog.show(this,
						getString(R.string.common_msg_wait),
						getString(R.string.common_msg_connecting));
				mProgressDialog.setCancelable(false);
				final int[] channelIds = data.getIntArrayExtra("gIds");
				final String[] channelNames = data.getStringArrayExtra("gNames");
				// All windows are closed before the new set is loaded.
				closeAll();
				int newIndex = mThreadIndex + 1;
				mThreadIndex = newIndex;
				String threadName = "LivePreviewThread_" + newIndex;
				new Thread(threadName) {
					public void run() {
						playChannels(channelIds, channelNames, 0);
						dismissDialog();
					}
				}.start();
			}

		} else if (requestCode == 108
				&& resultCode == RESULT_OK) {
			// Request 108 returns the name under which the current windows are saved as a group.
			if (data != null) {
				String groupName = data
						.getStringExtra("groupName");
				if (groupName != null) {
					saveGroup(groupName);
				}
			}
		} else if (requestCode == 119
				&& resultCode == RESULT_OK) {
			// Request 119 sends command 16 to the chosen window's device, with the returned point
			// number in nParam2.
			int point = data
					.getIntExtra("point",
							0);

			if (mWindows[mCurrentChooseId] != null && mWindows[mCurrentChooseId].player != null) {

				AV_IN_PTZ pInParam = new AV_IN_PTZ();
				pInParam.nChannelID = mWindows[mCurrentChooseId].num;
				pInParam.nType = 16;
				pInParam.nParam1 = 0;
				pInParam.nParam2 = point;
				pInParam.nParam3 = 0;
				pInParam.bStop = false;

				AV_OUT_PTZ outParam = new AV_OUT_PTZ();
				AVNetSDK.AV_ControlPTZ(mWindows[mCurrentChooseId].device,
						pInParam, outParam);
			}
		} else if (requestCode == 110
				&& resultCode == RESULT_OK) {
			// Request 110 starts a talk with device row "talkId" on a worker thread. Listening is
			// closed, the device is logged in or reused, a running talk is stopped, and the icons
			// follow the result.
			mProgressDialog = ProgressDialog
					.show(this, getString(R.string.common_msg_wait),
							getString(R.string.common_msg_connecting));
			mProgressDialog.setCancelable(false);

			closeAudio();

			final int deviceId = data.getIntExtra("talkId", -1);
			int newIndex = mThreadIndex + 1;
			mThreadIndex = newIndex;
			String threadName = "LivePreviewThread_" + newIndex;
			new Thread(threadName) {
				public void run() {
					AV_OUT_Login outLoginParam = new AV_OUT_Login();
					AV_HANDLE device = loginDevice(
							getDeviceByLocalId(deviceId), outLoginParam);
					// A login failure posts LOGINDEVICEFAILED with the error text resource and closes
					// the wait dialog.
					if (device == null) {
						Message m = mHandler.obtainMessage();
						Bundle bundle = new Bundle();
						m.what = LOGINDEVICEFAILED;
						bundle.putInt("resId",
								mHelper.getMsg(outLoginParam.emErrorCode));
						m.setData(bundle);
						mHandler.sendMessage(m);
						dismissDialog();
					} else {
						// An unsupported device gets a dialog whose confirm button closes the wait
						// dialog, and the thread returns here.
						if(UIUtility.filtrateDevice(device))
						{
							showMyDialog(R.string.common_msg_dev_not_supported);
							return;
						}
						if(mIsTalking)
						{
							stopTalk();
						}
						if (!startTalk(device)) {
							if (mTalkTimerTask != null) {
								mTalkTimerTask.cancel();
								mTalkTimerTask = null;
								mTalkTimer.cancel();
								mTalkTimer = null;
							}

							// On failure, the device is logged out if no window plays from it.
							checkForHasChannel(device);
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									mWindows[mCurrentChooseId].surfaceTalk.setImageResource(R.drawable.calling1);
									if(mMenuHomeTalk != null)
									{
										mMenuHomeTalk.setImageResource(R.drawable.menu_home_talk);
										menu_hor_talk.setImageResource(R.drawable.more_hor_talk);
									}
								}
							});
						} else {
							// Kept so that closing windows does not log this device out.
							mTalkDevice = device;
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if(mMenuHomeTalk != null)
									{
										mMenuHomeTalk.setImageResource(R.drawable.menu_home_talkon);
										menu_hor_talk.setImageResource(R.drawable.more_hor_talkon);
									}
								}
							});
						}
						
						dismissDialog();
					}
				}
			}.start();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always runs exit and consumes the key; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit(false);
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	// 组播播放多个通道
	private void playChannels(final int[] Ids, final String[] names, int type) {
		// Runs on a worker thread. Ids must hold at least four channel row ids, and -1 matches no
		// row; each device owning one of them is loaded once. With type 0, a channel's window is
		// its position in Ids; type 1 uses the stored playNum and cuts any "[...]" part off the
		// names. Every call in this class passes 0.
		String sql = "SELECT ip,port,username,password,id,previewType FROM devices WHERE id IN "
				+ "(SELECT DISTINCT did FROM channels WHERE id IN "
				+ "(?,?,?,?))";
		Cursor cr = mDataBase.rawQuery(
				sql,
				new String[] { String.valueOf(Ids[0]),
						String.valueOf(Ids[1]), String.valueOf(Ids[2]),
						String.valueOf(Ids[3]) });
		final ArrayList<Device> deviceList = new ArrayList<Device>();
		while (cr.moveToNext()) {
			String ip = cr.getString(0);
			int port = cr.getInt(1);
			String username = cr.getString(2);
			String password = cr.getString(3);
			int id = cr.getInt(4);
			int subType = cr.getInt(5);
			Device device = new Device(ip, port, username, password, id, subType);
			if (type == 1) {
				String cSql = "SELECT num,playNum,id FROM channels WHERE did = ? and isplay = 1";
				Cursor cCursor = mDataBase.rawQuery(cSql,
						new String[] { String.valueOf(id) });
				while (cCursor.moveToNext()) {
					int channelId = cCursor.getInt(0);
					int playNum = cCursor.getInt(1);
					int localId = cCursor.getInt(2);
	
					String textName = null;
					for(int j = 0; j<Ids.length; j++)
					{
						if(Ids[j] == localId)
						{
							textName = names[j];
							// 名称中带有“[...]”时，只保留“[”之前的部分
							if(textName.indexOf("[") != -1 && textName.indexOf("]") != -1)
							{
								// Example: "Cam 1 [x]" becomes "Cam 1 ".
								textName = textName.substring(0, textName.indexOf("["));
							}
							break;
						}
					}
					// Type 1 skips channels whose name is missing or blank.
					if(textName != null && !textName.trim().equals(""))
					{
						Channel channel = new Channel(channelId, playNum, localId,
								textName);
						device.getChannelList().add(channel);
					}
				}
				cCursor.close();
			} else if (type == 0) {
				String gSql = "SELECT id,num FROM channels WHERE did = ? AND id IN (?,?,?,?)";
				Cursor gCursor = mDataBase.rawQuery(gSql,
						new String[] { String.valueOf(id),
								String.valueOf(Ids[0]),
								String.valueOf(Ids[1]),
								String.valueOf(Ids[2]),
								String.valueOf(Ids[3]) });
				while (gCursor.moveToNext()) {
					int channelId = gCursor.getInt(0);
					int playNum = -1;
					String textName = null;
					for (int i = 0; i < Ids.length; i++) {
						// For Ids {5, -1, 9, -1}, with channels 5 and 9 on this device, the
						// channels go to windows 0 and 2.
						if (Ids[i] == channelId) {
							playNum = i;
							textName = names[i];
							break;
						}
					}
					int channelNum = gCursor.getInt(1);
					Channel channel = new Channel(channelNum, playNum,
							channelId, textName);
					device.getChannelList().add(channel);
				}
				gCursor.close();
			}
			deviceList.add(device);
		}
		cr.close();

		int devLength = deviceList.size();
		Log.d("test", "login device size " + devLength);
		// One login thread per device. Each one opens its channels on further threads and joins
		// them, and this method joins all the device threads before closing the wait dialog.
		Thread[] OpenDeviceThread = new Thread[devLength];
		for (int i = 0; i < devLength; i++) {
			final Device openDevice = deviceList.get(i);
			Log.d("test", "openDevice " + openDevice.getIp() + " channel size: "
					+ openDevice.getChannelList().size());
			int nNum = mThreadIndex + 1;
			mThreadIndex = nNum;
			String threadName = "LivePreviewThread_" + nNum;
			OpenDeviceThread[i] = new Thread(threadName) {
				public void run() {
					AV_OUT_Login outLoginParam = new AV_OUT_Login();
					
					// 登录前通知各通道窗口开始加载
					for (int k = 0; k < openDevice.getChannelList().size(); k++) {
						Message msg = mHandler.obtainMessage();
						msg.what = STARTOPEN;
						msg.arg1 = openDevice.getChannelList().get(k)
								.getPlayNum();
						mHandler.sendMessage(msg);
					}
					AV_HANDLE dvrDevice = loginDevice(openDevice, outLoginParam);
					// A failed login marks every channel of this device with REALPLAYFAILED, labelled
					// "error - channel name".
					if (dvrDevice == null) {
						for (int j = 0; j < openDevice.getChannelList().size(); j++) {
							
							Message m = mHandler.obtainMessage();
							Bundle bundle = new Bundle();
							m.what = REALPLAYFAILED;
							bundle.putInt("num", openDevice.getChannelList()
									.get(j).getPlayNum());
							int nMsgID = mHelper.getMsg(outLoginParam.emErrorCode);
							String error = mActivity.getString(nMsgID);
							String errorPrefix = String.valueOf(error);
							bundle.putString(
									"textName",
									new StringBuilder(errorPrefix)
											.append(" - ")
											.append(openDevice
													.getChannelList().get(j).getChannelShowName())
											.toString());
							m.setData(bundle);
							mHandler.sendMessage(m);
						}

					} else {
						// Unsupported device: a dialog is shown and this device's channels are
						// left unopened.
						if(UIUtility.filtrateDevice(dvrDevice))
						{
							showMyDialog(R.string.common_msg_dev_not_supported);
							return;
						}
						Thread[] OpenChannelThread = new Thread[openDevice
								.getChannelList().size()];
						for (int j = 0; j < openDevice.getChannelList().size(); j++) {
							final Channel channel = openDevice.getChannelList()
									.get(j);
							final int subType = openDevice.getSubType();
												
							// Monitor permission is checked for each channel in order on this
							// thread, and only channels with permission get an open thread.
							AV_IN_QueryUserInfo inParam = new AV_IN_QueryUserInfo();
							inParam.nChanneID = channel.getChannelNum();
							inParam.authTpe = AuthType.MONITOR;
							
							AV_OUT_QueryUserInfo outParam = new AV_OUT_QueryUserInfo();
							boolean operate = AVNetSDK.AV_QuerryUserInfo(dvrDevice, inParam, outParam);
							if(operate == false)
							{
								Message msg = mHandler.obtainMessage();
								Bundle bundle = new Bundle();
								msg.what = REALPLAYFAILED;
								bundle.putInt("num", openDevice.getChannelList()
										.get(j).getPlayNum());
								int nMsgID = R.string.login_timeout;
								String error = mActivity.getString(nMsgID);
								String errorPrefix = String.valueOf(error);
								bundle.putString(
										"textName",
										new StringBuilder(errorPrefix)
												.append(" - ")
												.append(openDevice
														.getChannelList().get(j)
														.getChannelShowName())
												.toString());
								msg.setData(bundle);
								mHandler.sendMessage(msg);
								
								// After a failure, the device is logged out if no window plays
								// from it at this moment.
								checkForHasChannel(dvrDevice);
								continue;
							}
							else
							{
								if(operate && outParam.bHasPermission)
								{
									int nNumber = mThreadIndex + 1;
									mThreadIndex = nNumber;
									String threadName = "LivePreviewThread_" + nNumber;
									
									OpenChannelThread[j] = new Thread(threadName) {
										public void run() {
											openChannel(
													channel.getLocalChannelId(),
													channel.getChannelNum(),
													channel.getChannelShowName(),
													channel.getPlayNum(),
													dvrDevice, subType);
										}
									};
									OpenChannelThread[j].start();
								}
								else
								{
									Message m = mHandler.obtainMessage();
									Bundle bundle = new Bundle();
									m.what = REALPLAYFAILED;
									String errorPrefix = String.valueOf(getString(R.string.common_msg_no_permission));
									bundle.putString(
											"textName",
											new StringBuilder(errorPrefix)
													.append(" - ")
													.append(channel
															.getChannelShowName())
													.toString());
									bundle.putInt("num", channel.getPlayNum());
									m.setData(bundle);
									checkForHasChannel(dvrDevice);
									mHandler.sendMessage(m);
								}

							}
						}
						
						// Waiting here makes the device thread end only after all its channel
						// opens have finished.
						for (int k = 0; k < OpenChannelThread.length; k++) {
							if (OpenChannelThread[k] != null) {
								try {
									OpenChannelThread[k].join();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								Log.d("Thread", "Channel Thread : " + OpenChannelThread[k].getName() + "exit");
							}
						}
					}

					return;
				}
			};
			OpenDeviceThread[i].start();
		}
		for(int j = 0; j<OpenDeviceThread.length; j++)
		{
			if(OpenDeviceThread[j] != null)
			{
				try {
					OpenDeviceThread[j].join();
					Log.d("Thread", "device Thread : " + OpenDeviceThread[j].getName() + "exit");
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		dismissDialog();
	}	

    /**
     * 直播浏览
     */
    private void playChannel(final int localChannelId, final String textName, final int channelNum) {
        // Called on the UI thread. Every branch of the worker thread closes the wait dialog,
        // except the unsupported-device branch, where the dialog's confirm button does it.
        mProgressDialog = ProgressDialog.show(this,
                getString(R.string.common_msg_wait),
                getString(R.string.common_msg_connecting));
        mProgressDialog.setCancelable(false);
        new Thread("LivePreviewThread_" + (++mThreadIndex)) {
            public void run() {
                AV_OUT_Login outLoginParam = new AV_OUT_Login();
                Message startMsg = mHandler.obtainMessage();
                startMsg.what = STARTOPEN;
                // The channel always goes to the window chosen at this moment.
                startMsg.arg1 = mCurrentChooseId;
                mHandler.sendMessage(startMsg);
                Device localDevice = getDeviceByLocalChannel(localChannelId);
                AV_HANDLE device = loginDevice(localDevice, outLoginParam);
                if (null == device) {// 登陆失败
                    Message msg = mHandler.obtainMessage();
                    Bundle b = new Bundle();
                    msg.what = REALPLAYFAILED;
                    b.putInt("num", mCurrentChooseId);
                    int nMsgID = MsgHelper.instance().getMsg(
                            outLoginParam.emErrorCode);
                    String error = mActivity.getString(nMsgID);
                    b.putString("textName", error + " - " + textName);
                    msg.setData(b);
                    mHandler.sendMessage(msg);
                    dismissDialog();
                } else {
                    if (UIUtility.filtrateDevice(device)) {
                        showMyDialog(R.string.common_msg_dev_not_supported);
                    } else {
                        // The channel number must be below the device's channel count: with 4
                        // channels, 0 to 3 open and 4 reports that the channel does not exist.
                        int channelCount = ((CDevice) device).getDevInfo().channelcount;
                        if (channelNum >= channelCount) {
                            Message msg = mHandler.obtainMessage();
                            Bundle b = new Bundle();
                            msg.what = REALPLAYFAILED;
                            b.putInt("num", mCurrentChooseId);
                            String error = mActivity.getString(R.string.push_chn_not_exist);
                            b.putString("textName", error + " - " + textName);
                            msg.setData(b);
                            mHandler.sendMessage(msg);
                            checkForHasChannel(device);
                            dismissDialog();
                        } else {
                            AV_IN_QueryUserInfo inParam = new AV_IN_QueryUserInfo();
                            inParam.nChanneID = channelNum;
                            inParam.authTpe = AuthType.MONITOR;
                            AV_OUT_QueryUserInfo outParam = new AV_OUT_QueryUserInfo();
                            boolean operate = AVNetSDK.AV_QuerryUserInfo(device,
                                    inParam, outParam);
                            if (!operate) {
                                Message msg = mHandler.obtainMessage();
                                Bundle b = new Bundle();
                                msg.what = REALPLAYFAILED;
                                b.putInt("num", mCurrentChooseId);
                                String error = mActivity.getString(R.string.login_timeout);
                                b.putString("textName", error + " - " + textName);
                                msg.setData(b);
                                mHandler.sendMessage(msg);
                                checkForHasChannel(device);
                                dismissDialog();
                            } else {
                                // Monitor permission is required before the stream is opened.
                                if (operate && outParam.bHasPermission) {
                                    openChannel(localChannelId, channelNum, textName, mCurrentChooseId,
                                            device, localDevice.getSubType());
                                    dismissDialog();
                                } else {
                                    Message msg = mHandler.obtainMessage();
                                    Bundle b = new Bundle();
                                    msg.what = REALPLAYFAILED;
                                    b.putInt("num", mCurrentChooseId);
                                    String error = mActivity.getString(R.string.common_msg_no_permission);
                                    b.putString("textName", error + " - " + textName);
                                    msg.setData(b);
                                    mHandler.sendMessage(msg);
                                    checkForHasChannel(device);
                                    dismissDialog();

                                }
                            }
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Runs on a worker thread. Any existing stream in the window is stopped first, and AV_RealPlay
     * then starts the new one with this activity as player and network listener, so its callbacks
     * come back here.
     */
    private void openChannel(final int localChannelId, final int channelNum, final String textName,
            final int index, final AV_HANDLE device, final int subType) {
        AV_IN_RealPlay refInParam = new AV_IN_RealPlay();
        refInParam.nChannelID = channelNum;
        refInParam.nSubType = subType;
        refInParam.playerEventListener = this;
        refInParam.netWorkListener = this;
        refInParam.playView = (IPlayView)mWindows[index].surfaceView;
        Message startMsg = mHandler.obtainMessage();
        startMsg.what = STARTOPEN;
        startMsg.arg1 = index;
        mHandler.sendMessage(startMsg);
        if (mWindows[index].player != null) {
            AVNetSDK.AV_CloseAudio(mWindows[index].player);
            AVNetSDK.AV_StopRealPlay(mWindows[index].player);
            // The window's old device stays logged in when it is also the new device. Otherwise it
            // is logged out unless another window or the talk session uses it.
            checkForHasChannel(index, device);
            mWindows[index].player = null;
        }
        AV_HANDLE player = AVNetSDK.AV_RealPlay(device, refInParam, null);
        if (null == player) {// 播放失败
            Message msg = mHandler.obtainMessage();
            Bundle b = new Bundle();
            msg.what = REALPLAYFAILED;
            b.putInt("num", index);
            int nMsgID = MsgHelper.instance().getMsg(
                    AVNetSDK.AV_GetLastError());
            String error = mActivity.getString(nMsgID);
            b.putString("textName", error + " - " + textName);
            msg.setData(b);
            mHandler.sendMessage(msg);
            // If the play fails, the device is logged out when no window plays from it.
            checkForHasChannel(device);
        } else {
            mWindows[index].open(localChannelId, channelNum, player, device);
            // Rendering rule: in full screen only the chosen window draws, and any window draws
            // only while the activity is resumed. The lock keeps this in step with onResume and
            // onPause.
            if (mIsFullScreen) {
                if (index == mCurrentChooseId) {
                    synchronized (mStateFlg) {
                        if (mState == ActivityState.Resume) {
                            AVNetSDK.AV_EnableRender(mWindows[index].player,
                                true);
                        } else {
                            AVNetSDK.AV_EnableRender(mWindows[index].player,
                                false);
                        }
                    }
                } else {
                    AVNetSDK.AV_EnableRender(mWindows[index].player,false);
                }
            } else {
                synchronized (mStateFlg) {
                    if (mState == ActivityState.Resume) {
                        AVNetSDK.AV_EnableRender(mWindows[index].player, true);
                    } else {
                        AVNetSDK.AV_EnableRender(mWindows[index].player,
                                false);
                    }
                }
            }
            Message m = mHandler.obtainMessage();
            Bundle b = new Bundle();
            m.what = REALPLAYSUCESS;
            b.putInt("num", index);
            b.putInt("localChannelId", localChannelId);
            b.putString("textName", textName);
            m.setData(b);
            mHandler.sendMessage(m);
            // When listening is on and this is the chosen window, audio moves here from every
            // other window.
            if (mSoundOn&&index == mCurrentChooseId) {
                for (int i = 0; i < 4; i++) {
                    if (mWindows[i].player != null) {
                        AVNetSDK.AV_CloseAudio(mWindows[i].player);
                    }
                }
                if (mWindows[index].player != null) {
                    AVNetSDK.AV_OpenAudio(mWindows[index].player);
                }
            }
        }
    }

    /**
     * 获取数据库中设备信息
     * 
     * @param localId
     * @return
     */
    private Device getDeviceByLocalId(int localId) {
        // Returns null when no devices row has that id.
        Device device = null;
        String getDeviceSQL = "SELECT ip,port,username,password,id,previewType FROM devices WHERE id = ?";
        Cursor cursor = mDataBase.rawQuery(getDeviceSQL,
                new String[] { String.valueOf(localId) });
        if (cursor.moveToNext()) {
            device = new Device(cursor.getString(0), cursor.getInt(1),
                    cursor.getString(2), cursor.getString(3),
                    cursor.getInt(4), cursor.getInt(5));
        }
        cursor.close();
        return device;
    }
    
    /**
     * 获取数据库中设备信息
     * 
     * @param nId
     * @return
     */
    private Device getDeviceByLocalChannel(int nId) {
        // Finds the device through the channel row id, and returns null when the channel or its
        // device is missing.
        Device device = null;
        String getDeviceSQL = "SELECT ip,port,username,password,id,previewType FROM devices WHERE id = (SELECT did FROM channels WHERE id = ?)";
        Cursor cursor = mDataBase.rawQuery(getDeviceSQL,
                new String[] { String.valueOf(nId) });
        if (cursor.moveToNext()) {
            device = new Device(cursor.getString(0), cursor.getInt(1),
                    cursor.getString(2), cursor.getString(3),
                    cursor.getInt(4), cursor.getInt(5));
        }
        cursor.close();
        return device;
    }

    /*
     * 登录设备
     * @param localDevice 设备信息类
     * @param outLoginParam
     * @return device
     */
    private AV_HANDLE loginDevice(Device localDevice,
            AV_OUT_Login outLoginParam) 
    {
        // A null device returns null without touching outLoginParam, so callers read its default
        // error code.
        if( null == localDevice )
            return null;

        AV_IN_Login inLoginParm = new AV_IN_Login();
        inLoginParm.strDevIP = localDevice.getIp();
        inLoginParm.nDevPort = localDevice.getPort();
        inLoginParm.strUsername = localDevice.getUserName();
        inLoginParm.strPassword = localDevice.getPassWord();
        inLoginParm.nSpecCap = 0;
        inLoginParm.connStatusListener = this;
        
        AV_HANDLE device;
        String ip = inLoginParm.strDevIP;
        int port = inLoginParm.nDevPort;
        // 防止重复登陆
        synchronized (mDeviceList) {
            for (CDevice nDevice :  mDeviceList) {
                if (ip.equals(nDevice.getDevIp())
                        && port == nDevice.getDevPort()) {
                    return nDevice;
                }
            }
        }
        
        // 开始登陆设备
        device = AVNetSDK.AV_Login(inLoginParm, outLoginParam);
        if (device != null) {
            synchronized (mDeviceList) {
                mDeviceList.add((CDevice)device);
            }

            AV_HANDLE nDevice = device;
            int deviceId = localDevice.getId();
            AV_IN_Config inParam = new AV_IN_Config();
            AV_OUT_Config outParam = new AV_OUT_Config();
            // After a new login, the device's channel names are fetched and written to the local
            // tables under this devices row id.
            inParam.type = E_ConfigType.CHANNEL_NAME;

            boolean bGet = AVNetSDK.AV_GetDeviceConfig(nDevice, inParam, outParam);
            if (bGet) {
                updateLocalName((String[])outParam.value, deviceId);
            }
        }
        return device;
    }
    
    /**
     * Posts to the UI thread and skips the dialog if the screen is finishing; confirming also
     * closes the wait dialog.
     */
    private void showMyDialog(final int resId) {// 弹出提示框，确认后关闭等待进度条
        runOnUiThread(new Runnable() {
            public void run() {
                if (!isFinishing()) {
                    try {
                        new AlertDialog.Builder(PushRealPlayActivity.this).setTitle(R.string.common_msg_title)
                        .setMessage(resId).setCancelable(false)
                        .setPositiveButton(R.string.common_confirm,
                        new DialogInterface.OnClickListener() {

                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                dismissDialog();
                            }
                        }).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * type picks the caption: NORMALCLOSE plain close, DISCONNECTCLOSE disconnected,
     * LOWMEMORYCLOSE low memory, NOTSUPPORTRESOLUTIONCLOSE resolution not supported,
     * NOTSUPPORTCLOSE stream not supported. Any exception is printed and swallowed.
     */
    private void close(final int index, int type) {
        try {
            if (mWindows[index].player != null) {
                // Saving comes first because it reads the player and the current caption, before
                // the caption gets a reason prefix and the player is closed.
                saveOnePlayer(index);
                stopRecord(index);
                // Talk blinking stops only when the chosen window is closed while its talk icon is
                // visible; the talk session itself keeps running.
                if(index == mCurrentChooseId && mIsTalking 
                        && mWindows[index].surfaceTalk.getVisibility() == View.VISIBLE){// 对讲开启成功
                    if(mTalkTimerTask != null){
                        mTalkTimerTask.cancel();
                        mTalkTimerTask = null;
                    }
                    if(mTalkTimer != null){
                        mTalkTimer.cancel();                    
                        mTalkTimer = null;
                    }
                } 
                mWindows[index].surfaceTalk.setImageResource(R.drawable.calling1);
                
                String text;
                switch (type) {
                case NORMALCLOSE:
                    mWindows[index].surfaceText.setText("");
                    break;
                    
                case DISCONNECTCLOSE:
                    // Each reason puts its text before the old caption, joined by " - ".
                    text = getString(R.string.dev_state_disconnected)
                            + " - "
                            + mWindows[index].surfaceText.getText()
                            .toString();
                    mWindows[index].surfaceText.setText(text);
                    break;
       
                case LOWMEMORYCLOSE:
                    text = getString(R.string.common_msg_low_menory)
                            + " - "
                            + mWindows[index].surfaceText.getText()
                            .toString();
                    mWindows[index].surfaceText.setText(text);
                    break;
                case NOTSUPPORTRESOLUTIONCLOSE:
                    text = getString(R.string.player_resolution_not_supportd)
                            + " - "
                            + mWindows[index].surfaceText.getText()
                            .toString();
                    mWindows[index].surfaceText.setText(text);
                    break;
                case NOTSUPPORTCLOSE:
                    text = getString(R.string.player_stream_not_supportd)
                            + " - "
                            + mWindows[index].surfaceText.getText()
                            .toString();
                    mWindows[index].surfaceText.setText(text);
                    break;

                default:
                    break;
                }
                // NORMALCLOSE clears the caption at once. The other codes show a reason prefix, which
                // is cleared after 5 seconds.
                if (type != NORMALCLOSE) {
                    mHandler.postDelayed(new Runnable() {

                        public void run() {
                            if (mWindows[index] != null
                                    && mWindows[index].surfaceText != null) {
                                mWindows[index].surfaceText.setText("");
                            }
                        }

                    }, 5000);
                }
                AVNetSDK.AV_CloseAudio(mWindows[index].player);
                AVNetSDK.AV_StopRealPlay(mWindows[index].player);
                // Passing null means the window's device is logged out unless another window or
                // the talk session still uses it.
                checkForHasChannel(index, null);
                // The window state is closed after the SDK stream has been stopped.
                mWindows[index].close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the device out and removes it from mDeviceList when no window has a player on it.
     * Unlike the other overload, it does not check the talk device.
     */
    private void checkForHasChannel (AV_HANDLE device) {
        boolean hasChannel = false;
        for (int i = 0; i < 4; ++i) {
            if (mWindows[i].player != null && mWindows[i].device == device) {
                hasChannel = true;
                break;
            }
        }
        if (!hasChannel) {
            AVNetSDK.AV_Logout(device);
            synchronized (mDeviceList) {
                mDeviceList.remove(device);
            }
        }
    }

    /**
     * Logs out the window's own device unless another open window uses it, it equals device, or it
     * is the talk device. With windows 0 and 2 both on device D, closing window 0 keeps D for
     * window 2. The window's device field is cleared only when a logout happens.
     */
    private void checkForHasChannel (int index, AV_HANDLE device) {
        AV_HANDLE nDevice = mWindows[index].device;
        boolean hasChannel = false;
        for (int i = 0; i < 4; ++i) {
            if (mWindows[i].player != null&& i!= index && mWindows[i].device == nDevice) {
                hasChannel = true;
                break;
            } else if (i == index && nDevice == device) {
                hasChannel = true;
                break;
            }
        }
        
        if (mTalkDevice == nDevice) {
            hasChannel = true;
        }
        
        if (!hasChannel) {
            AVNetSDK.AV_Logout(nDevice);
            mWindows[index].device = null;
            synchronized (mDeviceList) {
                mDeviceList.remove(nDevice);
            }
        }
    }

    /**
     * Closes all four windows normally; each close also saves its slot to the database.
     */
    private void closeAll() {
        for (int i = 0; i < 4; ++i) {
            close(i, NORMALCLOSE);
        }
    }

    /**
     * Saving a group needs at least one open window; the name comes back with request code 108.
     */
    private void openGroup() {
        boolean bOpen = false;
        for (int i = 0; i < 4; ++i) {
            if (mWindows[i].player != null) {
                bOpen = true;
                break;
            }
        }
        if (!bOpen) {
            showToast(R.string.remote_chn_open_channel_first);
        } else if(!mIsOpenDialog){
            Intent i = new Intent();
            i.putExtra("type", 0);
            i.setClass(getApplicationContext(), DialogActivity.class);
            startActivityForResult(i, 108);
            mIsOpenDialog = true;
        }
    }
    
    private void openPoint(){
        // Needs a stream in the chosen window and no dialog already open; the point number comes
        // back with request code 119.
        if (mWindows[mCurrentChooseId] != null && mWindows[mCurrentChooseId].player != null && !mIsOpenDialog) {
            Intent i = new Intent();
            i.putExtra("type", 4);
            i.setClass(getApplicationContext(), DialogActivity.class);
            startActivityForResult(i, 119);
            mIsOpenDialog = true;
        }
    }
    
    private void saveAllPlayer(){
        for (int i = 0; i < 4; ++i) {
            saveOnePlayer(i);
        }
    }

    /**
     * Moves this slot's record in the channels table to the channel now playing. If slot 1
     * recorded channel 7 and window 1 now plays channel 12, row 7 gets isplay 0 and row 12 gets
     * isplay 1 and playNum 1. Any other slot that recorded 12 is set to -1 in memory. Nothing
     * changes for a window without a player.
     */
    private void saveOnePlayer(int index) {
        if (mWindows[index].player != null) {
            String deleteSql = "UPDATE channels SET isplay = 0,playNum = 0 WHERE id = " + nowIds[index];
            mDataBase.execSQL(deleteSql);
            nowIds[index] = mWindows[index].localId;
            nowNames[index] = mWindows[index].surfaceText.getText().toString();
            for (int i = 0; i < 4; i++) {
                if (index == i) {
                    continue;
                }
                if (nowIds[i] == nowIds[index]) {
                    nowIds[i] = -1;
                }
            }
            if (nowIds[index] != -1) {
                String updateSql = "UPDATE channels SET isplay = 1,playNum = ? WHERE id = ?";
                mDataBase.execSQL(updateSql, new Object[] { index, nowIds[index] });
            }
        }
    }

    /**
     * Saves the open windows as a group in the "channelId&window" format that getGroupData reads,
     * with windows counted from 1: channels 5 and 9 in windows 0 and 2 give "5&1,9&3". The
     * in-memory lists get the group at once, so flings see it without a reload.
     */
    private void saveGroup(String name) {
        String groupSQL = "INSERT INTO groups(name,channelMap) VALUES(?,?)";
        Integer[] channelIds = new Integer[4];
        String[] names = new String[4];
        Arrays.fill(channelIds, -1);
        StringBuffer groupStr = new StringBuffer();
        String group;
        for (int i = 0; i < 4; i++) {
            if (mWindows[i].player != null) {
                channelIds[i] = mWindows[i].localId;
                String s = mWindows[i].surfaceText.getText().toString();
                names[i] = s;
                if (groupStr.length() <= 0) {
                    group = mWindows[i].localId + "&" + (i + 1);
                } else {
                    group = "," + mWindows[i].localId + "&" + (i + 1);
                }
                groupStr.append(group);
            }
        }
        HashMap<Integer[], String[]> group2 = new HashMap<Integer[], String[]>();
        group2.put(channelIds, names);
        mGroupList.add(group2);
        mGroupNames.add(name);
        mDataBase.execSQL(groupSQL, new Object[] { name, groupStr.toString() });
    }

	/**
	 * 更新本地数据库中的通道名
	 * 
	 * @param mLocalChannelName
	 */
	private void updateLocalName(String[] mLocalChannelName, int handle) {
		// Syncs the channels rows of devices row handle with the names the device reported. With
		// four names and six rows, rows numbered 4 and 5 are deleted and 0 to 3 are renamed. With
		// four names and two rows, 0 and 1 are renamed and 2 and 3 are inserted. The device's
		// channelcount is then set to the number of names.
		if (mLocalChannelName == null) {
			return;
		}
		int count = mLocalChannelName.length;
		int sub, num;
		mDataBase.delete("channels", "did=? and num >=?",
				new String[] { String.valueOf(handle), String.valueOf(count) });// 数量递减，删掉对于的记录
		String name;
		final String insertChannelSql = "INSERT INTO channels(did,num,name) VALUES(?,?,?)";
		final String sql = "UPDATE channels SET name =?  WHERE did = ? and num = ?";

		String maxSql = "SELECT count(*) FROM channels WHERE did = " + handle;
		Cursor c = mDataBase.rawQuery(maxSql, null);
		sub = 0;
		while (c.moveToNext()) {
			sub = c.getInt(0);
		}
		c.close();
		// Treats the remaining rows as numbered 0 to sub − 1, so the row count decides between
		// update and insert.
		for (int i = 0; i < count; i++) {
			name = mLocalChannelName[i];
			num = i;
			if (i < sub) {
				mDataBase.execSQL(sql, new Object[] { name,
						Integer.valueOf(handle), Integer.valueOf(num) });
			} else {
				mDataBase.execSQL(insertChannelSql, new Object[] {
						Integer.valueOf(handle), Integer.valueOf(num), name });
			}
		}		
		String sqlUpdate ="UPDATE devices SET channelcount = "+count+" WHERE id= "+handle;
		mDataBase.execSQL(sqlUpdate);
	}
	/**
	 * Starts a timer that posts wheel refresh messages every 100 ms and
	 * stops it after one second
	 */
	private void freshWheel() {
		// Any running wheel animation is cancelled first, so repeated flings do not stack timers.
		// 118 is GROUPGESTURE, and one second later the stop runnable cancels whichever timer is
		// current.
		if (mWheelTimerTask != null) {
			mWheelTimerTask.cancel();
		}
		if (mWheelTimer != null) {
			mWheelTimer.cancel();
		}
		mWheelTimer = new Timer();
		mWheelTimerTask = new FreshTimerTask(118,
				0);
		mWheelTimer.scheduleAtFixedRate(mWheelTimerTask, 0, 100);
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mWheelTimerTask != null)
					mWheelTimerTask.cancel();
				if (mWheelTimer != null)
					mWheelTimer.cancel();
			}
		}, 1000);

	}

	/**
	 * Exit the activity
	 * 
	 * @param isFinishAll
	 *            whether to all the relevant activity
	 */
	private void exit(boolean isFinishAll) {
		// Talk is stopped before the windows close. Then every device still logged in is logged
		// out, the result is set, and UIUtility.waitUpdateExit is given the update thread list.
		stopTalk();
		closeAll();
		// logout all the device
		synchronized (mDeviceList) {
			for (int i = 0; i < mDeviceList.size(); i++) {
				AVNetSDK.AV_Logout(mDeviceList.get(i));
			}
			mDeviceList.clear();
		}
		setResult(RESULT_OK);
		UIUtility.waitUpdateExit(mUpdateList, this);
		// if isFinishAll == true ,close the parent activity
		if (isFinishAll && FunctionGridActivity.instance != null
				&& !FunctionGridActivity.instance.isFinishing()) {
			FunctionGridActivity.instance.finish();
		}

	}

	@Override
	protected void onResume() {
		// get the PTZ step from Preferences
		mPTZStep = getSharedPreferences("dss_config", 0).getInt("ptz", 5);
		// The step reread just above reaches CloudClickListener, the gallery and the fling
		// handler, which read mPTZStep when they fire. Groups are reloaded from the table here.
		getGroupData();
		// Rendering is turned back on for the windows that should show: all four, or only the
		// chosen one in full screen.
		if (!mIsFullScreen) {
			for (int i = 0; i < 4; i++) {
				if (mWindows[i].player != null) {
					AVNetSDK.AV_EnableRender(mWindows[i].player, true);
				}
			}
		} else {
			if (mWindows[mCurrentChooseId].player != null) {
				AVNetSDK.AV_EnableRender(mWindows[mCurrentChooseId].player,
						true);
			}
		}


		if (mSoundOn && mWindows[mCurrentChooseId].player != null)
			AVNetSDK.AV_OpenAudio(mWindows[mCurrentChooseId].player);

		// 首先清空背景图标，在重新设置背景可以防止该操作不成功
		// 为Layout设置背景图片
		mTitleLayout.setBackgroundResource(0);
		mTitleLayout.setBackgroundResource(R.drawable.title_back);
		// 为防止背景不能正常显示，在activity启动后再设置背景
		mHandler.postDelayed(new Runnable() {

			public void run() {
				mTitleLayout.setBackgroundResource(0);
				mTitleLayout.setBackgroundResource(R.drawable.title_back);
				mTitleLayout.invalidate();

				// 为当前选中窗口设置背景
				if (mWindows[mCurrentChooseId] != null) {
					mWindows[mCurrentChooseId].surfaceBack
							.setBackgroundColor(Color.rgb(255, 180, 0));
					mWindows[mCurrentChooseId].surfaceBack.invalidate();
				}
			}
		}, 500);

		// Resume is published under the lock last, so streams opened on worker threads from now on
		// will render.
		synchronized (mStateFlg) {
			mState = ActivityState.Resume;
		}

		super.onResume();
	}

	/**
	 * when the activity is paused,close the sound and the video render
	 */
	protected void onPause() {
		// Rendering is stopped on every window, and audio is closed if listening. mSoundOn is
		// kept, so onResume reopens audio on the chosen window.
		for (int i = 0; i < 4; i++) {
			if (mWindows[i].player != null) {
				AVNetSDK.AV_EnableRender(mWindows[i].player, false);
				if (mSoundOn)
					AVNetSDK.AV_CloseAudio(mWindows[i].player);
			}
		}

		synchronized (mStateFlg) {
			mState = ActivityState.Pause;
		}
		super.onPause();
	}

	/**
	 * destroy the activity,close the stream and logout all the device
	 */
	@Override
	protected void onDestroy() {
		try {
			// Teardown order: stop the burst capture, save the slots, stop talk and close the
			// streams. Only then is the database closed, since close writes to it; after that the
			// play views are released and leftover devices logged out. The wait dialog is closed
			// whatever happens.
			if (mCaptureTimerTask != null) {
				mCaptureTimerTask.cancel();
				mCaptureTimerTask = null;
			}
			if (mCaptureTimer != null) {
				mCaptureTimer.cancel();
				mCaptureTimer = null;
			}
			// save all the player's status
			saveAllPlayer();
			// stop the talk
			stopTalk();
			// stop All the stream;
			closeAll();
			if (mDataBase != null && mDataBase.isOpen()) {
				mDataBase.close();
				mDataBase = null;
			}
			// release the play views
			for (int i = 0; i < 4; i++) {
				((IPlayView) mWindows[i].surfaceView).uninit();
				mWindows[i].surfaceView = null;
			}
			synchronized (mDeviceList) {
				for (int j = 0; j < mDeviceList.size(); j++) {
					AVNetSDK.AV_Logout(mDeviceList.get(j));
				}
				mDeviceList.clear();
			}
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// make sure all dialogs are dismissed
			dismissDialog();
		}
		super.onDestroy();
	}

	@Override
	public int onConnectStatus(final AV_HANDLE hLoginIDtmp, boolean bOnline,
			String strDevIp, int devPort, Object refUserParam) {
		// Login-level disconnect: the device is dropped from mDeviceList, so a later loginDevice
		// logs in again, and a talk on that device is stopped on the UI thread.
		if (!bOnline) {
			synchronized (mDeviceList) {
				if (mDeviceList.contains(hLoginIDtmp)) {
					mDeviceList.remove(hLoginIDtmp);
				}
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mIsTalking && hLoginIDtmp == mTalkDevice) {
						mMenuHomeTalk
								.setImageResource(R.drawable.menu_home_talk);
						menu_hor_talk.setImageResource(R.drawable.more_hor_talk);
						stopTalk();
					}
				}
			});
		}
		return 0;
	}

	/**
	 * callback Handle for player's event
	 */
	@Override
	public void onPlayEvent(final AV_HANDLE hHandletmp, PlayEvent playEvent) {
		// A full SD card stops recording on that player's window and shows a toast. An unsupported
		// audio format ends a running talk.
		if (playEvent.SDCardFull) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < 4; i++) {
						if (hHandletmp == mWindows[i].player) {
							stopRecord(i);
							break;
						}
					}
					showToast(R.string.common_msg_sdcard_full);
				}
			});
		} else if (playEvent.NotSupportAudioFormat) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mIsTalking) {
						mMenuHomeTalk.setImageResource(R.drawable.menu_home_talk);
						menu_hor_talk.setImageResource(R.drawable.more_hor_talk);
						stopTalk();
						showToast(R.string.preview_talk_format_not_support);
					}
				}
			});
		}
	}

	// 记录activity状态
	// 激活页面状态
	private enum ActivityState {
		Pause,//暂停
		Resume//恢复
	};

	private class ViewPagerAdapter extends PagerAdapter {
		/**
		 * Holds the same list object that the menu handlers refill.
		 */
		private List<View> viewList;// 每页的view管理集合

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
			// A page matches only its own View instance, since instantiateItem returns the view
			// itself.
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
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE tells the ViewPager to discard and re-instantiate every page on
			// notifyDataSetChanged, so changes to viewList always show up.
			// POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged.
			// Reporting every page as POSITION_NONE makes the pager rebuild all pages on
			// notifyDataSetChanged.
			return POSITION_NONE;
		}
	}

	/*
	 *双击事件监听，不处理任何事件
	 */
	/**
	 * Class for mGestureDetector,double tap detect
	 * 
	 */
	private class mDoubleTapListener implements
			GestureDetector.OnDoubleTapListener {

		/**
		 * Every double-tap callback returns false, so taps pass on unhandled.
		 */
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {

			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return false;
		}
	}

    /**
     * Gallery adapter for the ptz images
     */
    private class ImageAdapter extends BaseAdapter {
        private Context mContext;

        public ImageAdapter(Context c) {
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
            // A new view is built for every call; convertView is not reused.
            ImageView i = new ImageView(mContext);
            i.setBackgroundResource(cloudImage[position]);
            i.setAdjustViewBounds(true);
            i.setLayoutParams(new Gallery.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Only the first four items get touch listeners, each with mPTZStep as it was when the
            // view was built. Higher positions are handled by the gallery's item click listener.
            // Only the first four images get a touch listener, and each uses its position as the
            // PTZ command. The step is the mPTZStep value at the time the view is created.
            if (position < 4) {
                i.setOnTouchListener(new CloudTouchListener(position,
                        mPTZStep, false));
            }

            return i;
        }
    }
	
	/**
	 * Takes one snapshot per timer run. The run after the last snapshot cancels the task and timer
	 * and clears both fields. Example: mode 1 snaps on runs 1 to 3 and stops on run 4; mode 0
	 * stops on the first run.
	 *
	 * This fires every second from time 0. With count 3, shots are taken at 0, 1 and 2 s and the
	 * timer cancels itself on the run at 3 s. Any mode other than 1 or 2 leaves count at 0, so the
	 * first run just cancels.
	 */
	private class CaptureTimerTask extends TimerTask {
		int index = 0;
		int count = 0;
		int current = 0;

		/**
		 * the way of the snapshot, if mode == 1 means snap three pictures,
		 * if mode == 2 means snap five pictures, otherwise no picture is
		 * taken by this task
		 * 
		 *
		 * The parameter index is the window index and goes into current. The field index counts
		 * shots taken.
		 * @see snapShot
		 * @param mode
		 * @param index
		 */
		public CaptureTimerTask(int mode, int index) {
			this.current = index;
			switch (mode) {
			case 0:
				break;
			case 1:
				// 连拍3张
				count = 3;
				break;
			case 2:
				// 连拍5张
				count = 5;
				break;
			default:
				break;
			}
		}

		@Override
		public void run() {
			// Runs on the timer thread. The window index is in current and the count of shots
			// taken is in index.
			if (index >= count) {
				index = 0;
				count = 0;
				if (mCaptureTimerTask != null) {
					mCaptureTimerTask.cancel();
					mCaptureTimerTask = null;
				}
				if (mCaptureTimer != null) {
					mCaptureTimer.cancel();
					mCaptureTimer = null;
				}
			} else {
				// snapShot returns without a picture once the window stops playing, but the run
				// still counts.
				snapShot(current);
				index++;
			}
		}
	};

	/**
	 * 定时器， 这个定时器可以定时更新
	 *
	 * Timer task class for update the channel status
	 *
	 */
	public class FreshTimerTask extends TimerTask {

		private int mNo;
		private int mIndex;

		/**
		 * @param no
		 *            消息标志号码
		 * @param index
		 *            控件索引号码
		 */
		public FreshTimerTask(int no, int index) {
			this.mNo = no;
			this.mIndex = index;
		}

		/**
		 * Posts a message whose what is the tag and whose "num" is the control index, so the
		 * handler knows which window to refresh.
		 *
		 * Runs on the timer thread; the work is handed to mHandler as a message carrying the index
		 * under the key "num".
		 */
		@Override
		public void run() {
			Message m = mHandler.obtainMessage();
			Bundle b = new Bundle();
			m.what = mNo;
			b.putInt("num", mIndex);
			m.setData(b);
			mHandler.sendMessage(m);
		}

	}

	/**
	 * channelNum is the channel number passed to the device and localChannelId is the channels row
	 * id. playNum is the window slot carried in handler messages.
	 *
	 * Class for manage channel info
	 *
	 */
	class Channel {
		// 通道号
		private int channelNum;
		// 播放序号
		private int playNum;
		// 数据库通道ID
		private int localChannelId;
		// 显示在窗口上的通道名称
		private String channelShowName;

		public int getChannelNum() {
			return channelNum;
		}

		public int getPlayNum() {
			return playNum;
		}

		public int getLocalChannelId() {
			return localChannelId;
		}

		public String getChannelShowName() {
			return channelShowName;
		}

		public Channel(int nChannelNum, int nPlayNum, int nLocalChannelId,
				String nChannelShowName) {
			channelNum = nChannelNum;
			playNum = nPlayNum;
			localChannelId = nLocalChannelId;
			channelShowName = nChannelShowName;
		}
	}

	/**
	 * Holds one devices row: login data plus the channels to open on it.
	 *
	 * 代表设备的类
	 *
	 *
	 * Class for manage device info
	 */
	class Device {
		private String ip;
		private int port;
		private String userName;
		private String passWord;
		private int id;
		private int subType;
		private ArrayList<Channel> channelList;

		public Device(String nIp, int nPort, String nUserName,
				String nPassWord, int nId, int nSubType) {
			ip = nIp;
			port = nPort;
			userName = nUserName;
			passWord = nPassWord;
			id = nId;
			subType = nSubType;
			channelList = new ArrayList<Channel>();
		}

		public String getIp() {
			return ip;
		}

		public int getPort() {
			return port;
		}

		public String getUserName() {
			return userName;
		}

		public String getPassWord() {
			return passWord;
		}

		public int getId() {
			return id;
		}

		public int getSubType() {
			return subType;
		}

		public ArrayList<Channel> getChannelList() {
			return channelList;
		}

	}

	/**
	 * ptz button click listener, sends a ptz command and stops it after 200 ms
	 */
	private class CloudClickListener implements View.OnClickListener {
		private int mCommand = 0;

		public CloudClickListener(int command) {
			this.mCommand = command;
		}

		@Override
		public void onClick(View v) {
			// Needs a stream in the chosen window. The stop sent 200 ms later uses the window
			// chosen at that time and the step current then.
			if (mWindows[mCurrentChooseId].player == null) {
				return;
			}
			AV_IN_PTZ pInParam = new AV_IN_PTZ();
			pInParam.nChannelID = mWindows[mCurrentChooseId].num;
			pInParam.nType = (byte) mCommand;
			pInParam.nParam1 = 0;
			pInParam.nParam2 = mPTZStep;
			pInParam.nParam3 = 0;
			pInParam.bStop = false;

			AV_OUT_PTZ outParam = new AV_OUT_PTZ();
			AVNetSDK.AV_ControlPTZ(
					mWindows[mCurrentChooseId].device,
					pInParam, outParam);

			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// stop ptz command
					AV_IN_PTZ pInParam = new AV_IN_PTZ();
					pInParam.nChannelID = mWindows[mCurrentChooseId].num;
					pInParam.nType = (byte) mCommand;
					pInParam.nParam1 = 0;
					pInParam.nParam2 = mPTZStep;
					pInParam.nParam3 = 0;
					pInParam.bStop = true;

					AV_OUT_PTZ outParam = new AV_OUT_PTZ();
					AVNetSDK.AV_ControlPTZ(
							mWindows[mCurrentChooseId].device,
							pInParam, outParam);

				}
			}, 200);
		}
	}

	/**
	 * ptz touch listener interface
	 */
	private class CloudTouchListener implements View.OnTouchListener {
		private boolean isDown = false;
		private int mCommand = 0;
		private int mStep = 5;
		private boolean bStop = false;
		private Thread mPTZThread;

		public CloudTouchListener(int command, int step, boolean stop) {
			mCommand = command;
			mStep = step;
			bStop = stop;
		}

		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// While the finger is down, a thread repeats the start command every 100 ms as
				// long as the chosen window has a player. In landscape, the matching gallery item
				// is highlighted.
				isDown = true;
				if (!mIsPortrait) {
					mGallery.setSelection(mCommand, true);
				}
				mPTZThread = null;
				mPTZThread = new Thread() {
					public void run() {
						while (isDown
								&& mWindows[mCurrentChooseId].player != null) {
							AV_IN_PTZ pInParam = new AV_IN_PTZ();
							pInParam.nChannelID = mWindows[mCurrentChooseId].num;
							pInParam.nType = (byte) mCommand;
							pInParam.nParam1 = 0;
							pInParam.nParam2 = mStep;
							pInParam.nParam3 = 0;
							pInParam.bStop = bStop;

							AV_OUT_PTZ outParam = new AV_OUT_PTZ();
							AVNetSDK.AV_ControlPTZ(
									mWindows[mCurrentChooseId].device,
									pInParam, outParam);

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
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				// Release ends the loop and waits on the UI thread for the thread to finish its
				// current pass. One stop command with the same command and step is then sent.
				isDown = false;
				if (mWindows[mCurrentChooseId].player == null) {
					break;
				}
				if (mPTZThread != null) {
					try {
						mPTZThread.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				AV_IN_PTZ pInParam = new AV_IN_PTZ();
				pInParam.nChannelID = mWindows[mCurrentChooseId].num;
				pInParam.nType = (byte) mCommand;
				pInParam.nParam1 = 0;
				pInParam.nParam2 = mStep;
				pInParam.nParam3 = 0;
				pInParam.bStop = true;

				AV_OUT_PTZ outParam = new AV_OUT_PTZ();
				AVNetSDK.AV_ControlPTZ(
						mWindows[mCurrentChooseId].device,
						pInParam, outParam);
				break;
			}
			// in landscape, consume the touch event
			return !mIsPortrait;
		}
	}

	private class mGestureDetectorClass extends GestureDetector implements
			android.view.View.OnTouchListener {

		float startLength = 0;
		float endLength = 0;

		public mGestureDetectorClass(Context context,
				android.view.GestureDetector.OnGestureListener listener) {
			super(context, listener);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// One finger goes to the gesture detector. With more fingers in full screen, the
			// distance at pointer down is compared with the distance at pointer up. A drop of more
			// than 100 px sends command 5 with the pinch-in icon, so 400 → 250 px sends 5. A
			// growth of more than 150 px sends command 4 with the pinch-out icon, so 200 → 380 px
			// sends 4.
			if (event.getPointerCount() <= 1) {
				return onTouchEvent(event);
			} else {
				if (mIsFullScreen
						&& mWindows[mCurrentChooseId].player != null) {
					// Every multi-finger event stamps the time, so onFling drops a fling that
					// comes right after a pinch.
					mStartFlingTime = System.currentTimeMillis();
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_POINTER_DOWN:
						startLength = spacing(event);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_POINTER_UP:
						endLength = spacing(event);
						if (startLength > 0 && endLength > 0) {
							if (startLength - endLength > 100) {
								Log.d("fling", "small");
								AV_IN_PTZ pInParam = new AV_IN_PTZ();
								pInParam.nChannelID = mWindows[mCurrentChooseId].num;
								pInParam.nType = 5;
								pInParam.nParam1 = 0;
								pInParam.nParam2 = mPTZStep;
								pInParam.nParam3 = 0;
								pInParam.bStop = false;
								AV_OUT_PTZ pOutParam = new AV_OUT_PTZ();
								
								showFlingIcon(8);
								
								AVNetSDK.AV_ControlPTZ(mWindows[mCurrentChooseId].device, pInParam, pOutParam);
								// stop the zoom after a short delay
								mHandler.postDelayed(new Runnable(){
									public void run(){
										AV_IN_PTZ pInParam = new AV_IN_PTZ();
										pInParam.nChannelID = mWindows[mCurrentChooseId].num;
										pInParam.nType = 5;
										pInParam.nParam1 = 0;
										pInParam.nParam2 = mPTZStep;
										pInParam.nParam3 = 0;
										pInParam.bStop = true;
										AV_OUT_PTZ pOutParam = new AV_OUT_PTZ();
										AVNetSDK.AV_ControlPTZ(mWindows[mCurrentChooseId].device, pInParam, pOutParam);
									}
								},200);
							} else if (endLength - startLength > 150) {
								Log.d("fling", "large");
								AV_IN_PTZ pInParam = new AV_IN_PTZ();
								pInParam.nChannelID = mWindows[mCurrentChooseId].num;
								pInParam.nType = 4;
								pInParam.nParam1 = 0;
								pInParam.nParam2 = mPTZStep;
								pInParam.nParam3 = 0;
								pInParam.bStop = false;
								AV_OUT_PTZ pOutParam = new AV_OUT_PTZ();
								
								showFlingIcon(9);
							
								AVNetSDK.AV_ControlPTZ(mWindows[mCurrentChooseId].device, pInParam, pOutParam);
								// stop the zoom after a short delay
								mHandler.postDelayed(new Runnable(){
									public void run(){
										AV_IN_PTZ pInParam = new AV_IN_PTZ();
										pInParam.nChannelID = mWindows[mCurrentChooseId].num;
										pInParam.nType = 4;
										pInParam.nParam1 = 0;
										pInParam.nParam2 = mPTZStep;
										pInParam.nParam3 = 0;
										pInParam.bStop = true;
										AV_OUT_PTZ pOutParam = new AV_OUT_PTZ();
										AVNetSDK.AV_ControlPTZ(mWindows[mCurrentChooseId].device, pInParam, pOutParam);
									}
								},200);
							}
						}
						break;
					case MotionEvent.ACTION_MOVE:
						break;
					}
				}
			}
			return false;
		}

		/** 计算两个触摸点之间的距离 */
		private float spacing(MotionEvent event) {
			// Distance between the first two pointers; points (0,0) and (300,400) are 500 px
			// apart.
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return FloatMath.sqrt(x * x + y * y);
		}
	}

	private class mGestureListener implements
			GestureDetector.OnGestureListener {
		/**
		 * 102 for window surfaces, 118 for the group wheel.
		 */
		private int mType;

		public mGestureListener(int type) {
			mType = type;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			// PTZ flings need full screen, a stream in the chosen window and a window surface as
			// the source.
			if (mIsFullScreen
					&& mWindows[mCurrentChooseId].player != null
					&& mType == 102) {
				mEndFlingTime = System.currentTimeMillis();
				// Flings within FLING_MIN_TIME (600 ms) of the last pinch event or the last accepted
				// fling are dropped, so lifting two fingers after a pinch does not also pan; every
				// check restarts this window.
				if (mEndFlingTime - mStartFlingTime < FLING_MIN_TIME) {
					mStartFlingTime = System.currentTimeMillis();
					return false;
				} else {
					mStartFlingTime = System.currentTimeMillis();

					AV_IN_PTZ pInParam = new AV_IN_PTZ();						
					pInParam.nChannelID = mWindows[mCurrentChooseId].num;
					pInParam.nParam1 = 0;
					pInParam.nParam2 = mPTZStep;
					pInParam.nParam3 = 0;
					pInParam.bStop = false;
					AV_OUT_PTZ pOutParam = new AV_OUT_PTZ();


					// Straight directions are tried first and need less than 70 px drift on the
					// other axis. Diagonals need both axes past 40 px and 100 px/s, and they also
					// put the step in nParam1. A move 120 px left and 30 px up is a left fling,
					// command 3. A move 120 px left and 90 px up fails both straight tests and
					// becomes left-up, command 35.
					if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
							&& Math.abs(velocityX) > FLING_MIN_VELOCITY
							&& Math.abs(e1.getY() - e2.getY()) < 70) {
						Log.d("fling", "left");
						
						showFlingIcon(2);
						
						pInParam.nType = 3;
					} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
							&& Math.abs(velocityX) > FLING_MIN_VELOCITY
							&& Math.abs(e1.getY() - e2.getY()) < 70) {
						Log.d("fling", "right");
						
						showFlingIcon(3);
						
						pInParam.nType = 2;
					} else if (e1.getY() - e2.getY() > FLING_MIN_DISTANCE
							&& Math.abs(velocityY) > FLING_MIN_VELOCITY
							&& Math.abs(e1.getX() - e2.getX()) < 70) {
						Log.d("fling", "up");
						
						showFlingIcon(0);
						
						pInParam.nType = 1;
					} else if (e2.getY() - e1.getY() > FLING_MIN_DISTANCE
							&& Math.abs(velocityY) > FLING_MIN_VELOCITY
							&& Math.abs(e1.getX() - e2.getX()) < 70) {
						Log.d("fling", "down");
						
						showFlingIcon(1);
						
						pInParam.nType = 0;
					} else if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
							&& Math.abs(velocityX) > FLING_MIN_VELOCITY
							&& e1.getY() - e2.getY() > FLING_MIN_DISTANCE
							&& Math.abs(velocityY) > FLING_MIN_VELOCITY) {
						Log.d("fling", "left-up");
						
						showFlingIcon(4);
						
						pInParam.nParam1 = mPTZStep;
						pInParam.nType = 35;
					} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
							&& Math.abs(velocityX) > FLING_MIN_VELOCITY
							&& e1.getY() - e2.getY() > FLING_MIN_DISTANCE
							&& Math.abs(velocityY) > FLING_MIN_VELOCITY) {
						Log.d("fling", "Right-up");
						
						showFlingIcon(5);
						
						pInParam.nParam1 = mPTZStep;
						pInParam.nType = 34;
					} else if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
							&& Math.abs(velocityX) > FLING_MIN_VELOCITY
							&& e2.getY() - e1.getY() > FLING_MIN_DISTANCE
							&& Math.abs(velocityY) > FLING_MIN_VELOCITY) {
						Log.d("fling", "left-down");
						showFlingIcon(6);
						pInParam.nParam1 = mPTZStep;
						pInParam.nType = 33;
					} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
							&& Math.abs(velocityX) > FLING_MIN_VELOCITY
							&& e2.getY() - e1.getY() > FLING_MIN_DISTANCE
							&& Math.abs(velocityY) > FLING_MIN_VELOCITY) {
						Log.d("fling", "Right-down");
						
						showFlingIcon(7);
						
						pInParam.nParam1 = mPTZStep;
						pInParam.nType = 32;
					} else {
						return false;
					}
					// The start is sent now. The same parameter object, with bStop set, is sent
					// 200 ms later to the device of the window chosen then, carrying the channel
					// number taken now.
					AVNetSDK.AV_ControlPTZ(mWindows[mCurrentChooseId].device, pInParam, pOutParam);
					
					// stop the movement after a short delay
					pInParam.bStop = true;
					final AV_IN_PTZ stopParam = pInParam;
					mHandler.postDelayed(new Runnable(){
						public void run(){
							AV_OUT_PTZ pOutParam = new AV_OUT_PTZ();
							AVNetSDK.AV_ControlPTZ(mWindows[mCurrentChooseId].device, stopParam, pOutParam);
						}
					},200);
				}
			} else {
				// Outside full-screen PTZ mode only the group wheel reacts. A left swipe moves to
				// the next group, wrapping to 0, and a right swipe to the previous one, wrapping
				// to the last: with three groups, next from 2 is 0 and previous from 0 is 2. A
				// swipe during a running load, or in full screen, only animates the wheel.
				if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
					if (mType == 118) {
						freshWheel();
						if (!mIsFullScreen && mGroupList != null
								&& mGroupList.size() > 0
								&& mGroupCurrentId <= mGroupList.size() - 1
								&& mGroupCurrentId >= 0 && !mIsFling) {
							closeAll();
							mIsFling = true;
							mProgressDialog = ProgressDialog.show(
									PushRealPlayActivity.this,
									getString(R.string.common_msg_wait),
									getString(R.string.common_msg_opening));
							mProgressDialog.setCancelable(false);

							mGroupCurrentId++;
							if (mGroupCurrentId >= mGroupList.size()) {
								mGroupCurrentId = 0;
							}
							mGroupText.setText(mGroupNames.get(mGroupCurrentId));
							final int index = mGroupCurrentId;
							// clear the group name after a while unless the group changed again
							mHandler.postDelayed(new Runnable() {
								public void run() {
									if (index == mGroupCurrentId) {
										mGroupText.setText("");
									}
								}
							}, 5000);

							// The load waits 500 ms, then plays the group's single map entry with
							// type 0, reading mGroupCurrentId when it runs.
							new Thread() {
								public void run() {
									try {
										Thread.sleep(500);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									Iterator<Map.Entry<Integer[], String[]>> iter = mGroupList
											.get(mGroupCurrentId).entrySet()
											.iterator();
									while (iter.hasNext()) {
										Map.Entry<Integer[], String[]> entry = (Map.Entry<Integer[], String[]>) iter
												.next();
										int[] Ids = new int[4];
										for (int i = 0; i < 4; i++) {
											Ids[i] = ((Integer[]) entry
													.getKey())[i];
										}
										playChannels(Ids, entry.getValue(), 0);
									}
									dismissDialog();
									mIsFling = false;
								}
							}.start();

						}
					}
				} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
						&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
					if (mType == 118) {
						freshWheel();
						if (!mIsFullScreen && mGroupList != null
								&& mGroupList.size() > 0 && mGroupCurrentId >= 0
								&& mGroupCurrentId <= mGroupList.size() - 1
								&& !mIsFling) {
							closeAll();
							mProgressDialog = ProgressDialog.show(
									PushRealPlayActivity.this,
									getString(R.string.common_msg_wait),
									getString(R.string.common_msg_opening));
							mProgressDialog.setCancelable(false);
							mIsFling = true;
							mGroupCurrentId--;
							if (mGroupCurrentId < 0) {
								mGroupCurrentId = mGroupList.size() - 1;
							}
							mGroupText.setText(mGroupNames.get(mGroupCurrentId));
							final int index = mGroupCurrentId;
							// clear the group name after a while unless the group changed again
							mHandler.postDelayed(new Runnable() {
								public void run() {
									if (index == mGroupCurrentId) {
										mGroupText.setText("");
									}
								}
							}, 5000);
							new Thread() {
								public void run() {
									try {
										Thread.sleep(500);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									Iterator<Map.Entry<Integer[], String[]>> iter = mGroupList
											.get(mGroupCurrentId).entrySet()
											.iterator();
									while (iter.hasNext()) {
										Map.Entry<Integer[], String[]> entry = (Map.Entry<Integer[], String[]>) iter
												.next();
										int[] Ids = new int[4];
										for (int i = 0; i < 4; i++) {
											Ids[i] = ((Integer[]) entry
													.getKey())[i];
										}
										playChannels(Ids, entry.getValue(), 0);
									}
									dismissDialog();
									mIsFling = false;
								}
							}.start();
						}
					}
				}
			}
			return false;
		}
	}
}
