/*
 * Runs a four-window live video preview. It logs in to devices through AVNetSDK, plays one channel
 * per window, and drives PTZ, talk, listening, snapshots, recording and image adjustment from a
 * portrait menu and a landscape menu. Device and channel rows come from a local SQLite database.
 * The channel remembered for each window (nowIds/nowNames) and the saved groups are loaded at
 * start and written back when windows close or the screen exits. Connects run on worker threads,
 * which report to mHandler with numeric message codes; mHandler updates the window views on the
 * main thread. Logins are shared across windows through mDeviceList and are logged out by
 * checkForHasChannel only once no playing window and no talk session uses them, while mState
 * (guarded by mStateFlg) tells workers whether to render and whether a progress dialog may close
 * now or must wait for onResume.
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
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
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
import com.mm.android.ui.widget.ColorSeekBar;
import com.mm.android.ui.widget.Configure;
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
 * Live preview screen with four video windows. The index into mWindowRes, mWindows and mColors is
 * the same window number, 0 to 3.
 *
 * Gallery is deprecated; the warning is silenced for the whole class.
 *
 * Activity that shows up to four live video windows and reacts to SDK network, player and
 * connection callbacks. Every loop over mWindows reads all four entries without a null check, so
 * each slot must be filled before callbacks arrive.
 *
 * Live preview screen: plays up to four channels and handles PTZ control,
 * talk, snapshots and recording.
 */
@SuppressWarnings("deprecation")
public class LivePreviewActivity extends Activity implements IViewListener, IAV_NetWorkListener, IAV_PlayerEventListener,
	ConnectStatusListener
{

	/**
	 * Holds the most recently created activity.
	 *
	 * Cleared in onDestroy.
	 */
	public static LivePreviewActivity instance = null;
	private final static int BASECOUNT = 100;
	/**
	 * Sizes nowIds, nowNames and the per-group id and name arrays. Most loops over windows in this
	 * class use the literal 4 instead, so the two must agree.
	 */
	private final static int WINDOWCOUNT = 4;

	/**
	 * Message codes shared by mHandler, FreshTimerTask and worker threads. Many call sites pass
	 * the literal numbers (106, 107, 117 and so on) instead of these names, so renumbering a
	 * constant does not update those senders.
	 */
	private final static int OPENDEVICE = 101;
	private final static int SURFACEGESTURE = 102;
	private final static int POINTREFRESH = 104;
	private final static int LOGINDEVICEFAILED = 105;
	private final static int REALPLAYFAILED = 106;
	private final static int REALPLAYSUCESS = 107;
	private final static int OPENGROUP = 108;
	private final static int TALKREFRESH = 109;
	private final static int OPENTALKLIST = 110;
	private final static int RECORDREFRESH = 116;
	private final static int STARTOPEN = 117;
	private final static int GROUPGESTURE = 118;
	private final static int OPENPOINT = 119;
	private final static int HIDEGROUPTEXT = 120;

	/**
	 * Fling thresholds used by mGestureListener: pixels of travel, milliseconds between accepted
	 * flings, and pixels per second of speed on the moving axis.
	 */
	private final static int FLING_MIN_DISTANCE = 40;
	private final static int FLING_MIN_TIME = 600;
	private final static int FLING_MIN_VELOCITY = 100;
	private final static int SCALE_MIN_DISTANCE = 150;
	private final static int IMAGEQUALITY = 100;
	private final static String PICTUREPATH = "/sdcard/snapshot/";
	private final static String THREADNAME = "LivePreviewThread_";

	/**
	 * Eleven icons for the landscape PTZ gallery. An item's position is what the gallery click
	 * handler switches on, and for the first four positions it is also the command sent by
	 * CloudTouchListener.
	 */
	private static final int[] cloudImage = new int[] { R.drawable.cloud_hor_up, R.drawable.cloud_hor_down,
			R.drawable.cloud_hor_left, R.drawable.cloud_hor_right, R.drawable.cloud_hor_zoomin,
			R.drawable.cloud_hor_zoomout, R.drawable.cloud_hor_point1, R.drawable.cloud_hor_point2,
			R.drawable.cloud_hor_circle1, R.drawable.cloud_hor_circle2, R.drawable.cloud_hor_point };
	/**
	 * Layout ids of the four window containers; InitSurfaceView builds mWindows[i] from
	 * mWindowRes[i].
	 */
	private static final int[] mWindowRes = new int[] { R.id.window1, R.id.window2, R.id.window3, R.id.window4 };
	/**
	 * Two-frame blink animations; the handler picks a frame with a counter modulo 2.
	 */
	private static final int[] mTalkingIcon = new int[] { R.drawable.calling1, R.drawable.calling2 };
	private static final int[] mRecordIcon = new int[] { R.drawable.camera_1, R.drawable.camera_2 };

	/**
	 * Created on the UI thread by whichever action starts a connect, and closed through
	 * dismissDialog, often from a worker thread. dismissDialog sets it back to null, so a second
	 * dismiss does nothing.
	 */
	private ProgressDialog mProgressDialog = null;
	/**
	 * Fixed at four windows, and mColors uses the same size.
	 *
	 * One slot per preview window. mCurrentChooseId indexes this array, so it must stay between 0
	 * and 3.
	 *
	 * When mIsFullScreen is true, only mWindows[mCurrentChooseId] is sized full screen and
	 * rendered.
	 *
	 * There are four preview windows, and mCurrentChooseId selects one of them (0 to 3).
	 *
	 * Four preview windows. Loops elsewhere hard-code the count 4.
	 *
	 * Fixed at four windows; loops in this class assume indices 0 to 3.
	 *
	 * Four windows in a grid. mCurrentChooseId indexes this array and must stay within 0 to 3.
	 */
	private Window_module[] mWindows = new Window_module[4]; //窗口模块定义
	/**
	 * One image-adjustment state per window, created in InitCloudAndFunctionPanel; the color panel
	 * always reads and writes the entry at mCurrentChooseId.
	 */
	private Color_module[] mColors = new Color_module[4]; //图像调节模块定义

	/**
	 * Drives the group wheel animation for one second after each swipe; see freshWheel.
	 */
	private Timer mWheelTimer;
	private TimerTask mWheelTimerTask;

	/**
	 * Handed to UIUtility.waitUpdateExit when the screen exits.
	 */
	private ArrayList<Thread> mUpdateList = new ArrayList<Thread>();
	/**
	 * Logged-in device handles shared by all windows and the talk session. loginDevice returns an
	 * existing entry with the same IP and port instead of logging in again. Every access holds the
	 * list's own lock because worker threads and SDK callbacks add and remove entries.
	 */
	private ArrayList<CDevice> mDeviceList = new ArrayList<CDevice>();
	/**
	 * Each saved group is a one-entry map from four channel ids (-1 where a window is empty) to
	 * the four display names, in window order. mGroupNames holds the group's name at the same
	 * index.
	 */
	private ArrayList<HashMap<Integer[], String[]>> mGroupList = new ArrayList<HashMap<Integer[], String[]>>();
	private ArrayList<String> mGroupNames = new ArrayList<String>();

	/**
	 * Derived from the display size in getSurfaceSize and updated by onConfigurationChanged; it
	 * selects portrait or landscape popup geometry and touch behavior.
	 */
	private boolean mIsPortrait = true;
	private boolean mIsFullScreen = false;
	/**
	 * Set by a window's click handler when the tap lands on the already selected window;
	 * onSingleTapConfirmed then opens the device list if that window is empty.
	 */
	private boolean mIsChoose = false;
	/**
	 * True while a group swipe is closing and reopening windows, so a second swipe is ignored
	 * until the worker finishes.
	 */
	private boolean mIsFling = false;
	/**
	 * Guards against stacking a second picker, popup or connect dialog; it is cleared by
	 * onActivityResult or by the popup's dismiss listener.
	 */
	private boolean mIsOpenDialog = false;
	private boolean mIsTalking = false; //是否处于对讲状态
	private boolean mSoundOn = false; //是否处于监听状态
	private boolean mIsSnapShoting = false; //是否处于截图状态
	/**
	 * Set when dismissDialog is called while paused; onResume performs the delayed dismiss.
	 */
	private boolean mNeedDismiss = false;

	/**
	 * Pixels taken off a window's height in portrait; getSurfaceSize raises it to 47 on small
	 * screens.
	 */
	private int mLowSizeHeight = 25;
	private int mCurrentChooseId = 0; //当前窗口号
	/**
	 * Counter used only to give worker threads unique names; it is incremented from both the UI
	 * thread and worker threads.
	 */
	private int mThreadIndex = 0;
	/**
	 * Sent as nParam2 in every PTZ start and stop command.
	 *
	 * PTZ speed/step passed to every pan, tilt and zoom command.
	 */
	private int mPTZStep = 5; // 云台速度
	/**
	 * Size in pixels of one cell of the 2x2 grid. Full-screen mode doubles both values, and many
	 * popup positions are computed from them.
	 */
	private int mSurfaceRootHeight;
	private int mSurfaceRootWidth;
	/**
	 * Start of the fling cooldown window. Flings and two-finger touches update it; see onFling.
	 */
	private long mStartFlingTime = 0;
	private long mEndFlingTime = 0;
	/**
	 * 0 means no record click has been accepted yet.
	 *
	 * Time of the last accepted record tap; 0 means none yet.
	 */
	private long mStartRecordTime = 0;
	
	private ImageView mFlingView;
	private ImageView mMenuAlarm; //告警图标
	private ImageView menu_hor_talk; //横屏对讲图标
	private ImageView menu_hor_sound;
	
	/**
	 * Index into mGroupList of the group the wheel last opened; swipes move it and wrap at both
	 * ends.
	 */
	private int mGroupCurrentId = 0;
	/**
	 * Rebound to the portrait or landscape favorite panel on every orientation change, so it
	 * always refers to the panel on screen.
	 */
	private TextView mGroupText;
	private ImageView mGroupWheel;
	private static final int[] mGroupWheelRes = new int[] { R.drawable.wheel_1, R.drawable.wheel_2 };

	private ColorSeekBar mColorSeekBar; //图像调节滑动条
	private ImageView mColorCurrent; //当前选中的调节项
	private ImageView mColorBri; //亮度图标
	private ImageView mColorCon; //对比度图标
	//图像调整相关菜单
	private ImageView mColorHue; //色调图标
	private ImageView mColorSat; //饱和度图标

	private LinearLayout mHeightScreenMenu;
	private LinearLayout mWidthScreenMenu;
	
	private LinearLayout mMenuMoreLayout;
	private PopupWindow mPopupWindow;

	/**
	 * The bottom menu button whose panel is open. Button handlers compare against it so that
	 * pressing the active button again does nothing.
	 */
	private ImageView mCurrentMenuView;// 当前被选择的菜单项
	//竖屏底部5个图标按钮
	private ImageView mMenuHome;
	//竖屏首页菜单按钮
	private ImageView mMenuHomeSound; //声音图标
	private ImageView mMenuHomeTalk; //对讲图标
	private ImageView mMenuCloud;
	private ImageView mMenuColor;
	private ImageView mMenuFavorite;
	private View mMenuSecondHome; //home面板
	private View mMenuSecondPTZ; // 云台类型/预置点面板
	private View mMenuSecondCloud; // 云台面板
	private View mMenuSecondColor; //通道调节面板
	private View mMenuSecondFavorite; // 收藏面板
	private LinearLayout mMenuSecondSwitch; //切换翻页按钮层
	private View mHorFavorite;
	private RelativeLayout mFunctionLayout; // 菜单栏
	private RelativeLayout mTitleLayout; //标题栏
	private Gallery mGallery;
	private Animation mAnimation;  //动画
	//竖屏二级菜单翻页视图
	private ViewPager mViewPager; // viewpager ，服务于翻页面板
	//二级菜单翻页适配器
	private ViewPagerAdapter mViewAdapter;
	//二级菜单页面
	private List<View> mSwitchList = new ArrayList<View>();
	private List<ImageView> mSwitchIconList = new ArrayList<ImageView>();
	
	/**
	 * Kept so onConfigurationChanged can dismiss an open popup whose position was computed for the
	 * old orientation.
	 */
	private AlarmPopWindow mAlarmPopwindow;
	private FlashPopWindow mFlashPopWindow;
	/**
	 * Non-null only while a multi-shot burst runs; multiCapture refuses to start another until the
	 * burst task clears these fields.
	 */
	private Timer mCaptureTimer;
	private TimerTask mCaptureTimerTask;
	private MusicTool mMusicCapture;

	/**
	 * Device of the running talk session. checkForHasChannel counts it as a user, so its login
	 * survives even when no window plays from it.
	 */
	private AV_HANDLE mTalkDevice;
	/**
	 * Local database id of the talk device, passed to the talk picker; -1 when no talk session is
	 * running.
	 */
	private int mTalkDeviceId = -1;
	private Timer mTalkTimer;
	private TimerTask mTalkTimerTask;
	/**
	 * 0 takes one snapshot per tap; 1 and 2 start bursts of three and five shots (see
	 * CaptureTimerTask).
	 */
	private int mCaptureMode = 0; //截图模式
	private int mSdkVersion = 0;
	/**
	 * Read from preferences before setContentView; 0 picks the preview layout and anything else
	 * picks preview_canvas.
	 */
	private int mCanvasType = 0;
	private float mDensity = 1.0f; //分辨率密度
	
	private Activity mActivity; //activity上下文
	private InputMethodManager mInputManager;
	private Toast mToast;

	/**
	 * One entry per window slot. A value of -1 means no channel is assigned.
	 *
	 * An id of -1 marks an empty favourite slot.
	 *
	 * Channel id last saved for each window slot. -1 marks a slot cleared because another slot
	 * took the same channel.
	 */
	private int[] nowIds = new int[WINDOWCOUNT];// 收藏夹id
	/**
	 * Display names matching nowIds, also passed as window titles when all remembered channels are
	 * opened.
	 */
	private String[] nowNames = new String[WINDOWCOUNT];// 收藏夹名字

	/**
	 * Database file holding the devices, channels and groups tables read and written throughout
	 * this class.
	 */
	private final static String DATABASENAME = "devicechannel.db";
	private SQLiteDatabase mDataBase;
	/**
	 * Selects every channel flagged isplay=1 together with its device name and the window
	 * (playNum) it was last shown in; InitData uses it to fill nowIds and nowNames.
	 */
	private final static String PRE_SQL = "SELECT c.id,d.devicename,c.name,c.playNum "
			+ "FROM (SELECT id ,did,name,playnum FROM channels WHERE isplay = 1 )c ,devices d "
			+ "WHERE c.did = d.id";
	private MsgHelper mHelper;
	private static final int TYPEGROUP = 0;
	private static final int TYPEPRE = 1;
	/**
	 * Reasons passed to close(). Every reason except NORMALCLOSE prefixes a message to the
	 * window's title, and that text is cleared 5 s later if the window stays empty.
	 */
	private final static int NORMALCLOSE = 111;
	private final static int DISCONNECTCLOSE = 112;
	private final static int NOTSUPPORTCLOSE = 113;
	private final static int LOWMEMORYCLOSE = 114;
	private final static int NOTSUPPORTRESOLUTIONCLOSE = 116;
	/**
	 * Handle returned by AV_StartTalk; stopTalk treats non-null as a running session.
	 */
	private AV_HANDLE mTalk;

	/**
	 * Height of the text strip under each video, 16 scaled by screen density (density 1.5 gives 24
	 * px).
	 *
	 * 16 dp in pixels, e.g. 32 px at density 2.0. It is computed once when the class loads, so a
	 * later change to Configure.screenDensity is not picked up.
	 */
	private static final int TEXTHEIGHT = (int) (16 * Configure.screenDensity);
	/**
	 * Small popup that follows the color seek bar thumb and shows the current value while
	 * dragging.
	 */
	private PopupWindow mTimeWindow; //滑动条数值提示窗
	private TextView mCurrentTimeText; //滑动条数值提示
	/**
	 * Resume or Pause, written by the lifecycle methods and read by worker threads in openChannel
	 * and dismissDialog.
	 */
	private ActivityState mState;
	/**
	 * This array is used only as the lock that guards mState.
	 *
	 * Lock object guarding mState.
	 *
	 * Used only as the lock object guarding mState.
	 */
	private byte[] mStateFlg = new byte[1];

	/**
	 * Created while the activity is constructed on the main thread, so every message runs there.
	 * Worker and timer threads send codes here instead of touching views. Each case reads "num"
	 * from the Bundle, except STARTOPEN, which reads arg1.
	 */
	private Handler mHandler = new Handler()
	{
		// One counter shared by the talk-icon blink and the group-wheel animation; only its parity
		// matters.
		int time = 0;

		public void handleMessage(Message msg)
		{
			try
			{
				switch (msg.what)
				{
				case LOGINDEVICEFAILED:
					int resId = msg.getData().getInt("resId");
					showToast(resId);
					break;
				case REALPLAYFAILED:
					int num = msg.getData().getInt("num");
					String textName = msg.getData().getString("textName");
					// The grey placeholder returns and the error text is shown. The delayed clear
					// runs only if the window still has no player after 5 s, so a retry that
					// succeeded keeps its title.
					mWindows[num].showSurfaceBack();
					mWindows[num].surfaceText.setText(textName);

					final int index = num;
					mHandler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							if (mWindows[index].player == null && mWindows[index] != null
									&& mWindows[index].surfaceText != null)
							{
								mWindows[index].surfaceText.setText("");
							}
						}
					}, 5000);
					break;
				case REALPLAYSUCESS:
					int num1 = msg.getData().getInt("num");
					String textName1 = msg.getData().getString("textName");
					// A successful open hides the placeholder and shows the channel title.
					mWindows[num1].hideSurfaceBack();
					mWindows[num1].surfaceText.setText(textName1);
					break;
				case TALKREFRESH:
					// Alternates the two calling frames once per timer tick. If the talk timer has
					// been cancelled since the tick was posted, the first frame is forced so the
					// icon never stays on the second frame.
					time++;
					int num2 = msg.getData().getInt("num");
					mWindows[num2].surfaceTalk.setImageResource(mTalkingIcon[time % 2]);
					if (null == mTalkTimer)
					{
						mWindows[num2].surfaceTalk.setImageResource(mTalkingIcon[0]);
					}
					break;
				case RECORDREFRESH:
					int num3 = msg.getData().getInt("num");
					// The blink frame comes from a per-window counter. If recording stopped
					// between the tick and this message, the idle frame is restored.
					int refreshIndex = mWindows[num3].recordIndex;
					mWindows[num3].recordIndex++;
					mWindows[num3].surfaceRecord.setImageResource(mRecordIcon[refreshIndex % 2]);
					if (!mWindows[num3].bRecording)
					{
						mWindows[num3].surfaceRecord.setImageResource(mRecordIcon[0]);
					}
					break;
				case STARTOPEN:
					// Sent before a connect starts, so the window clears its old text and
					// placeholder right away.
					int num4 = msg.arg1;
					mWindows[num4].hideSurfaceBack();
					mWindows[num4].surfaceText.setText("");
					break;
				case GROUPGESTURE:
					// One frame of the wheel spin started by freshWheel.
					mGroupWheel.setImageResource(mGroupWheelRes[time % 2]);
					time++;
					break;
				case HIDEGROUPTEXT:
					// Posted 5 s after a group swipe to blank the group name again.
					mGroupText.setText("");
					break;

				default:
					break;
				}
			}
			catch (Exception e)
			{
				// Exceptions from a stale window index or a missing view are printed rather than
				// thrown on the main thread.
				e.printStackTrace();
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Can be called from any thread because the work is posted to the UI thread. A single Toast is
	 * reused, so rapid messages replace the text on screen instead of queuing. Nothing is shown
	 * once the activity is finishing.
	 */
	private void showToast(final int strRes)
	{
		if (!isFinishing())
		{
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					if (mToast == null)
					{
						mToast = Toast.makeText(LivePreviewActivity.this, strRes, Toast.LENGTH_SHORT);
					}
					mToast.setText(strRes);
					mToast.show();
				}
			});
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// UIUtility.checkInit runs before super.onCreate, and InitData runs before setContentView
		// because the layout choice depends on mCanvasType read from preferences.
		UIUtility.checkInit(this);
		super.onCreate(savedInstanceState);
		instance = this;

		InitData();
		if (mCanvasType == 0)
		{
			setContentView(R.layout.preview);
		}
		else
		{
			setContentView(R.layout.preview_canvas);
		}
		InitUIView();
	}

	/**
	 * Callable from worker threads. While paused, the dismiss is recorded in mNeedDismiss and
	 * performed by onResume. Otherwise the dialog is closed and the field cleared.
	 */
	private void dismissDialog()
	{
		synchronized (mStateFlg)
		{
			if (mState == ActivityState.Pause)
			{
				mNeedDismiss = true;
				return;
			}
		}
		if (null != mProgressDialog && mProgressDialog.isShowing())
		{
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	private void InitData()
	{
		// Loads screen metrics, the database, the capture sound and the stored preferences, then
		// restores which channel each window showed last time.
		mHelper = MsgHelper.instance();
		mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// Must run before any layout sizing: it sets mIsPortrait, mDensity and the cell size used
		// by InitSurfaceView.
		getSurfaceSize();

		mSdkVersion = android.os.Build.VERSION.SDK_INT;

		mDataBase = openOrCreateDatabase(DATABASENAME, MODE_PRIVATE, null);
		mMusicCapture = new MusicTool(this);
		mMusicCapture.SetRes(0, R.raw.capture);

		SharedPreferences settings = getSharedPreferences("dss_config", 0);
		// PTZ step, capture mode and canvas type come from the shared "dss_config" preferences;
		// onResume reads the PTZ step again.
		mPTZStep = settings.getInt("ptz", 5);
		mCaptureMode = settings.getInt("captureMode", 0);
		mCanvasType = settings.getInt("canvas", 0);

		// load the group list
		getGroupData();

		// Every slot starts at -1, so windows without a remembered channel stay empty.
		Arrays.fill(nowIds, -1);
		Cursor cursor = mDataBase.rawQuery(PRE_SQL, null);
		while (cursor.moveToNext())
		{
			// playNum is the window index the channel was last shown in. Negative values are
			// skipped, and each kept row writes its id and "device - channel" name into that slot.
			if (cursor.getInt(3) >= 0)
			{
				nowIds[cursor.getInt(3)] = cursor.getInt(0);
				nowNames[cursor.getInt(3)] = new StringBuilder().append(cursor.getString(1)).append(" - ")
						.append(cursor.getString(2)).toString();
			}
		}
		cursor.close();
		// mActivity must be set here, before InitUIView, because InitCloudAndFunctionPanel
		// inflates its panels with it.
		mActivity = this;
	}

	/**
	 * Computes one grid cell. In portrait a 720x1280 screen gives a cell width of 360 and a height
	 * of 360 - 25 = 335. In landscape a 1280x720 screen is wider than 4:3 (3840 > 2880), so 20 is
	 * added: height 360, width 360*4/3 + 20 = 500. A 320x480 screen counts as small and uses 47
	 * instead of 25.
	 */
	private void getSurfaceSize()
	{
		Display display = getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mDensity = dm.density;

		mIsPortrait = screenWidth <= screenHeight;

		// The test covers both orientations of a screen smaller than 480x800.
		if ((screenWidth < 480 && screenHeight < 800) || (screenWidth < 800 && screenHeight < 480))
			mLowSizeHeight = 47;

		int extLen = 0;
		if (mIsPortrait)
		{
			mSurfaceRootWidth = screenWidth / 2;
			mSurfaceRootHeight = mSurfaceRootWidth - mLowSizeHeight;
		}
		else
		{
			extLen = 0;
			if (screenWidth * 3 > screenHeight * 4)
				extLen = 20;
			mSurfaceRootHeight = screenHeight / 2;
			mSurfaceRootWidth = mSurfaceRootHeight * 4 / 3 + extLen;
		}
	}

	/**
	 * Rebuilds mGroupList and mGroupNames from the groups table. channelMap is a comma list of
	 * "channelId&window" pairs with 1-based windows, so "12&1,15&3" becomes ids {12,-1,15,-1}. A
	 * pair whose channel row no longer exists leaves its slot at -1. Errors are printed, and the
	 * cursor is closed in finally.
	 */
	private void getGroupData()
	{
		mGroupList.clear();
		mGroupNames.clear();
		String groupSQL = "select channelMap,name from groups";
		Cursor cursor = mDataBase.rawQuery(groupSQL, null);
		String groupChannelSQL;
		
		try
		{
			while (cursor.moveToNext())
			{
				Integer[] channelIds = new Integer[WINDOWCOUNT];
				String[] names = new String[WINDOWCOUNT];
				Arrays.fill(channelIds, -1);

				String[] channels = cursor.getString(0).split(",");
				String name = cursor.getString(1);

				for (int i = 0; i < channels.length; i++)
				{
					String maps[] = channels[i].split("&");
					// A malformed pair throws here and ends the whole load; groups read before it
					// are kept.
					int channelId = Integer.valueOf(maps[0]);
					int previewNum = Integer.valueOf(maps[1]);

					groupChannelSQL = "SELECT c.name,d.devicename FROM channels c,devices d WHERE d.id = c.did AND c.id = "
							+ channelId;
					Cursor cursor2 = mDataBase.rawQuery(groupChannelSQL, null);
					while (cursor2.moveToNext())
					{
						String perviewName = new StringBuilder().append(cursor2.getString(1)).append(" - ")
								.append(cursor2.getString(0)).toString();
						// previewNum is 1-based in the stored string, so it is shifted to a
						// 0-based window index.
						channelIds[previewNum - 1] = channelId;
						names[previewNum - 1] = perviewName;
					}

					cursor2.close();
				}

				HashMap<Integer[], String[]> groupMap = new HashMap<Integer[], String[]>();
				groupMap.put(channelIds, names);
				mGroupList.add(groupMap);
				mGroupNames.add(name);
			}
			if (cursor != null && !cursor.isClosed())
			{
				cursor.close();
				cursor = null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null && !cursor.isClosed())
			{
				cursor.close();
			}
		}

	}

	private void InitUIView()
	{
		InitTitle();
		InitSurfaceView();
		InitCloudAndFunctionPanel();
		InitMenu();
		if (mIsPortrait)
			getHeightScreen();
		else
			getWidthScreen();
	}

	private void InitTitle()
	{
		mTitleLayout = (RelativeLayout) findViewById(R.id.titie_layout);

		TextView title = (TextView) findViewById(R.id.title_center);
		title.setText(R.string.fun_preview);
		Button leftButton = (Button) findViewById(R.id.title_left);
		leftButton.setVisibility(View.INVISIBLE);
		ImageView imageView = (ImageView) findViewById(R.id.title_left_image);
		imageView.setVisibility(View.VISIBLE);
		// The title back arrow calls exit(false): players are saved and stopped and devices logged
		// out, without exiting the function grid.
		imageView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				exit(false);
			}
		});
	}

    /**
     * Initial the surfaceView View
     */
    private void InitSurfaceView()
    {
        // Builds the four windows. Each gets its own gesture detector of type 102, used for PTZ
        // flings and pinches, and a click handler that moves the selection.
        for (int i = 0; i < 4; i++)
        {
            /** Initialize the IPlayView**/
            RelativeLayout window = (RelativeLayout) findViewById(mWindowRes[i]);

            mWindows[i] = new Window_module();

            mWindows[i].surfaceRoot     = window;
            mWindows[i].surfaceBack     = (RelativeLayout) window.findViewById(R.id.preview_back);
            mWindows[i].surfaceView     = (SurfaceView) window.findViewById(R.id.preview_surface);
            mWindows[i].surfaceIcon     = (ImageView) window.findViewById(R.id.preview_icon);
            mWindows[i].surfaceText     = (TextView) window.findViewById(R.id.preview_text);
            mWindows[i].surfaceTalk     = (ImageView)window.findViewById(R.id.preview_talk);
            mWindows[i].surfaceRecord   = (ImageView)window.findViewById(R.id.preview_record);
            
            ((IPlayView)mWindows[i].surfaceView).init(this);
            resertSurfaceViewSize(i);
            // Window 0 starts selected, matching the initial mCurrentChooseId.
            if (0 == i)
            {
                mWindows[i].choose();
                mCurrentChooseId = 0;
            }
            else
            {
                mWindows[i].unChoose();
            }
            /** Set gestureListener for the surface**/
            
            mGestureListener listener = new mGestureListener(102);
            mGestureDetectorClass detector = new mGestureDetectorClass(this, listener);
            mDoubleTapListener douListener = new mDoubleTapListener();
            detector.setOnDoubleTapListener(douListener);
            mWindows[i].surfaceView.setOnTouchListener(detector);
            
            // A tap on the selected window only sets mIsChoose. A tap on another window moves the
            // highlight, and with listening on it moves audio so that only the new window's player
            // is heard. The color panel is then refreshed for the new window.
            mWindows[i].surfaceView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(v == mWindows[mCurrentChooseId].surfaceView){
                        mIsChoose = true;
                    }
                    else{
                        mIsChoose = false;
                        for (int i = 0; i < 4; i++) {
                            if (v == mWindows[i].surfaceView) {
                                if (i != mCurrentChooseId) {
                                    mWindows[mCurrentChooseId].unChoose();
                                    if (mSoundOn) {
                                        for (int j = 0; j < 4; j++) {
                                            if (null != mWindows[j] && null != mWindows[j].player) {
                                                AVNetSDK.AV_CloseAudio(mWindows[j].player);
                                            }
                                        }
                                        if (null != mWindows[i] && null != mWindows[i].player) {
                                            AVNetSDK.AV_OpenAudio(mWindows[i].player);
                                        }
                                    }
                                    mWindows[i].choose();
                                    mCurrentChooseId = i;
                                }
                                break;
                            }                             
                        }
                        
                        getColorState();
                    }
                }

            });
        }

        // Popup reused by showFlingIcon to flash the direction of a PTZ gesture.
        mFlingView = new ImageView(this);
        mFlingView.setAdjustViewBounds(true);
        mFlingView.setScaleType(ImageView.ScaleType.CENTER);
        mPopupWindow = new PopupWindow(mFlingView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOutsideTouchable(true);
       
    }

    /**
     * Get the color state and show
     */
    private void getColorState()
    {
        if (mCurrentMenuView == mMenuColor)
        {
            if (null != mWindows[mCurrentChooseId].player)
            {
                mColors[mCurrentChooseId].getColorConfig(mWindows[mCurrentChooseId].device, mWindows[mCurrentChooseId].num);
                      if (mColorCurrent == mColorBri)
                {
                    mColorSeekBar.setProgress(mColors[mCurrentChooseId].mBrightness);
                }
                else if (mColorCurrent == mColorCon)
                {
                    mColorSeekBar.setProgress(mColors[mCurrentChooseId].mContrast);
                }
                else if (mColorCurrent == mColorHue)
                {
                    mColorSeekBar.setProgress(mColors[mCurrentChooseId].mHue);
                }
                else if (mColorCurrent == mColorSat)
                {
                    mColorSeekBar.setProgress(mColors[mCurrentChooseId].mSaturation);
                }
            }
            else
            {
                mColorSeekBar.setProgress(50);
            }
        }
    }

    /**
     * @param index {window number}
     */
    private void resertSurfaceViewSize(int index)
    {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mWindows[index].surfaceRoot.getLayoutParams();

        if (mIsFullScreen)
        {        	
            params.width = mSurfaceRootWidth * 2;
            params.height = mSurfaceRootHeight * 2;
        }
        else
        {
            params.width = mSurfaceRootWidth;
            params.height = mSurfaceRootHeight;
        }
        mWindows[index].surfaceRoot.setLayoutParams(params);

        /** Modify the surfaceView's size **/
        
        if (mIsPortrait)
        {            
            int width = params.width;
            int height = params.height - TEXTHEIGHT;
            mWindows[index].surfaceBack.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
            mWindows[index].surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(width - 2, height - 2));
        }
        else
        {
            int width = params.width;
            int height = params.height - TEXTHEIGHT;
            mWindows[index].surfaceBack.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
            mWindows[index].surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(width - 2, height - 2));
         
        }
    }

    /**
     * Open the device List
     */
    private void openDeviceList()
    {
        if (!mIsOpenDialog)
        {
            ArrayList<Integer> openChannelList = new ArrayList<Integer>();
            for (int i = 0; i < 4; i++)
            {
                if (null != mWindows[i].player)
                {
                    openChannelList.add(mWindows[i].localId);
                }
            }

            Intent i = new Intent();
            i.putIntegerArrayListExtra("openChannels", openChannelList);
            i.setClass(this, DeviceListActivity.class);
            startActivityForResult(i, 101);
            mIsOpenDialog = true;

            for (int i1 = 0; i1 < 4; i1++)
            {
                if (null != mWindows[i1].player)
                {
                    AVNetSDK.AV_EnableRender(mWindows[i1].player, false);
                }
            }

        }
    }
    
    /**
     * Builds the home, PTZ, favorite and color panels, wires their buttons, and sets up the
     * ViewPager that shows the current menu's pages.
     */
    private void InitCloudAndFunctionPanel() {
        
    	// 获取底部菜单的动画效果
    	mAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.bottom_to_top);
    	
    	mFunctionLayout = (RelativeLayout)findViewById(R.id.function_layout);
    	
    	mMenuSecondSwitch = (LinearLayout)findViewById(R.id.realplay_switch);
    	
    	ImageView imageView = (ImageView)findViewById(R.id.realplay_switch_1);
    	mSwitchIconList.add(imageView);
    	imageView = (ImageView)findViewById(R.id.realplay_switch_2);
    	mSwitchIconList.add(imageView);
    	imageView = (ImageView)findViewById(R.id.realplay_switch_3);
    	mSwitchIconList.add(imageView);
    	
    	mViewPager = (ViewPager)findViewById(R.id.realplay_viewpager);
    	
    	mMenuSecondHome = View.inflate(mActivity, R.layout.menu_second_home, null);
    	
    	/***************** home界面的控件定义开始 ******************/
    	
    	 // 打开通道
    	ImageView imgOpen =  (ImageView)mMenuSecondHome.findViewById(R.id.home_open);
    	imgOpen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openOneMemoryChannel();
			}
		});
    	
    	 // 打开所有通道    	
    	ImageView imgOpenAll =  (ImageView)mMenuSecondHome.findViewById(R.id.home_openall);
    	imgOpenAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openAllMemoryChannel();
			}
		});
    	
    	// 关闭通道
    	ImageView imgClose =  (ImageView)mMenuSecondHome.findViewById(R.id.home_close);
    	imgClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A normal close: the title is cleared and the channel is saved as this window's
				// remembered channel.
				close(mCurrentChooseId,111);
			}
		});
    	
    	// 关闭所有通道
    	ImageView imgCloseAll =  (ImageView)mMenuSecondHome.findViewById(R.id.home_closeall);
    	imgCloseAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeAll();
			}
		});
    	
    	// 监听开启关闭按钮
    	mMenuHomeSound =  (ImageView)mMenuSecondHome.findViewById(R.id.home_sound);
    	mMenuHomeSound.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Listening and talking are not used together here: turning listening on stops a
				// running talk session first.
				if (mSoundOn) {
					closeAudio();
				} else {
					if (mIsTalking) {
						mMenuHomeTalk.setImageResource(R.drawable.menu_home_talk);
						menu_hor_talk.setImageResource(R.drawable.more_hor_talk);
						stopTalk();
					}
					openAudio();
				}
			}
		});
    	
    	// talk 按钮
    	mMenuHomeTalk=  (ImageView)mMenuSecondHome.findViewById(R.id.home_talk);
    	mMenuHomeTalk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onAudioTalk(v);
			}
		});
    	
    	// 设置talk长按
    	mMenuHomeTalk.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Returning false leaves the long press unconsumed, so a click can still follow
				// it.
				openTalkList();
				return false;
			}
		});
    	
    	// 截屏按钮
    	ImageView imgCapture =  (ImageView)mMenuSecondHome.findViewById(R.id.home_capture);
    	imgCapture.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps are ignored while a burst is running. A mode above 0 starts a burst on the
				// selected window; otherwise one snapshot is taken.
				if (mIsSnapShoting) {
					return;
				} else {
					if (mCaptureMode > 0) {
                        multiCapture(mCaptureMode,mCurrentChooseId);
                    } else {
                        snapShot(mCurrentChooseId);
                    }
				}
			}
		});
    	 // 录像按钮
    	ImageView imgRecord =  (ImageView)mMenuSecondHome.findViewById(R.id.home_record);
    	imgRecord.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps within 1 s of the last accepted tap are dropped; the first tap is always
				// accepted because the time starts at 0. Taps at 0, 600 and 1200 ms give one
				// accepted, one dropped and one accepted. The landscape record button shares the
				// same timestamp.
				if (mWindows[mCurrentChooseId].player == null) {
					return;
				}
				
				if (mIsSnapShoting) {
					return;
				}
				
				// 一秒内的重复点击不处理
				if (mStartRecordTime == 0) {
					mStartRecordTime = System.currentTimeMillis();
				} else {
					long time = System.currentTimeMillis();
					if (time - mStartRecordTime < 1000) {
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
		});
    	
    	// 设备列表
    	ImageView imgList =  (ImageView)mMenuSecondHome.findViewById(R.id.home_list);
    	imgList.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openDeviceList();
			}
		});
    	
    	// 告警灯
    	ImageView imgFlash =  (ImageView)mMenuSecondHome.findViewById(R.id.home_flash);
    	imgFlash.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openFlash(mMenuAlarm);
			}
		});
    	
    	/***************** home/云台界面的控件定义结束 ******************/
    	
    	// 云台界面定义开始
    	mMenuSecondCloud = View.inflate(mActivity, R.layout.cloud_layout,null);
    	
    	// Direction buttons send commands 0 to 3 while held. The PTZ step is captured when the
    	// listener is built, so a step changed later in preferences does not reach these buttons.
    	Button btnUp = (Button)mMenuSecondCloud.findViewById(R.id.cloud_ptz_up);
    	Button btnDown = (Button)mMenuSecondCloud.findViewById(R.id.cloud_ptz_down);
    	Button btnLeft = (Button)mMenuSecondCloud.findViewById(R.id.cloud_ptz_left);
    	Button btnRight = (Button)mMenuSecondCloud.findViewById(R.id.cloud_ptz_right);
    	
    	btnUp.setOnTouchListener(new CloudTouchListener(0,mPTZStep,false));
    	btnDown.setOnTouchListener(new CloudTouchListener(1,mPTZStep,false));
    	btnLeft.setOnTouchListener(new CloudTouchListener(2,mPTZStep,false));
    	btnRight.setOnTouchListener(new CloudTouchListener(3,mPTZStep,false));
    	
    	Button btnZoomIn = (Button)mMenuSecondCloud.findViewById(R.id.cloud_ptz_zoom_in);
    	Button btnZoomOut = (Button)mMenuSecondCloud.findViewById(R.id.cloud_ptz_zoom_out);
    	Button btnFocusIn = (Button)mMenuSecondCloud.findViewById(R.id.cloud_ptz_focus_in);
    	Button btnFocusOut = (Button)mMenuSecondCloud.findViewById(R.id.cloud_ptz_focus_out);
    	Button btnApertureIn = (Button)mMenuSecondCloud.findViewById(R.id.cloud_ptz_aperture_in);
    	Button btnApertureOut = (Button)mMenuSecondCloud.findViewById(R.id.cloud_ptz_aperture_out);
    	// Lens buttons send a start command and then a stop 200 ms later (see CloudClickListener).
    	btnZoomIn.setOnClickListener(new CloudClickListener(4));
    	btnZoomOut.setOnClickListener(new CloudClickListener(5));
    	btnFocusIn.setOnClickListener(new CloudClickListener(7));
    	btnFocusOut.setOnClickListener(new CloudClickListener(8));
    	btnApertureIn.setOnClickListener(new CloudClickListener(9));
    	btnApertureOut.setOnClickListener(new CloudClickListener(10));
    	
    	mMenuSecondPTZ = View.inflate(mActivity, R.layout.cloud_layout_ptz,null);
    	// 云台类型， 暂不开启
    	ImageView imgPTZ = (ImageView)mMenuSecondPTZ.findViewById(R.id.ptz_mode);
    	imgPTZ.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
    	
    	// 云台预置点
    	ImageView imgPoint = (ImageView)mMenuSecondPTZ.findViewById(R.id.ptz_point);
    	imgPoint.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openPoint();
			}
		});
    	
    	/****************收藏夹界面控件定义开始*******************/
    	mMenuSecondFavorite = findViewById(R.id.group_layout);
    	
    	View tmp = mMenuSecondFavorite.findViewById(R.id.group__wheel_layout);
    	// 设置收藏夹表格背景
    	tmp.setBackgroundResource(0);
    	
    	mHorFavorite = findViewById(R.id.group_hor_layout);
	    /****************收藏夹界面控件定义结束*******************/
    	
    	/****************通道调节面板控件定义开始*******************/
    	mMenuSecondColor = findViewById(R.id.color_layout);
    	
    	// Each property icon becomes the active one, swaps its highlighted image, and loads the
    	// selected window's current value into the bar. The bar shows 50 when the window has no
    	// player. Tapping the already active icon does nothing.
    	mColorBri = (ImageView)findViewById(R.id.color_bri);
    	mColorBri.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (mColorCurrent == mColorBri) {
					return;
				}
				
				clearPreColorIcon();
			    mColorBri.setImageResource(R.drawable.color_bri);
                mColorCurrent = mColorBri;
                if (mWindows[mCurrentChooseId].player == null) {
                    mColorSeekBar.setProgress(50);
                } else {
                    mColors[mCurrentChooseId].getColorConfig(mWindows[mCurrentChooseId].device,mWindows[mCurrentChooseId].num);
                    mColorSeekBar.setProgress(mColors[mCurrentChooseId].mBrightness);
                }
			}
		});
    	
    	// Brightness is the active property until another icon is tapped.
    	mColorCurrent = mColorBri;
    	
    	mColorCon = (ImageView)findViewById(R.id.color_con);
    	mColorCon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (mColorCurrent == mColorCon) {
                    return;
                }
				
                clearPreColorIcon();
                mColorCon.setImageResource(R.drawable.color_con);
                
                mColorCurrent = mColorCon;
             
                if (mWindows[mCurrentChooseId].player == null) {
                    mColorSeekBar.setProgress(50);
                } else {
                    mColors[mCurrentChooseId].getColorConfig(mWindows[mCurrentChooseId].device,mWindows[mCurrentChooseId].num);
                    mColorSeekBar.setProgress(mColors[mCurrentChooseId].mContrast);
                }
			}
		});
    	
    	mColorSat = (ImageView)findViewById(R.id.color_sat);
    	mColorSat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				 if (mColorCurrent == mColorSat) {
                    return;
                 }
				 
				 clearPreColorIcon();
				 mColorSat.setImageResource(R.drawable.color_sat);
				 mColorCurrent = mColorSat;
				 if (mWindows[mCurrentChooseId].player == null) {
                    mColorSeekBar.setProgress(50);
                 } else {
                     mColors[mCurrentChooseId].getColorConfig(mWindows[mCurrentChooseId].device,mWindows[mCurrentChooseId].num);
                     mColorSeekBar.setProgress(mColors[mCurrentChooseId].mSaturation);
                 }
			}
		});
    	
    	mColorHue = (ImageView)findViewById(R.id.color_hue);
    	mColorHue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (mColorCurrent == mColorHue) {
                    return;
                 }
				clearPreColorIcon();
				mColorHue.setImageResource(R.drawable.color_hue);
				mColorCurrent = mColorHue;
				if (mWindows[mCurrentChooseId].player == null) {
                    mColorSeekBar.setProgress(50);
                 } else {
                     mColors[mCurrentChooseId].getColorConfig(mWindows[mCurrentChooseId].device,mWindows[mCurrentChooseId].num);
                     mColorSeekBar.setProgress(mColors[mCurrentChooseId].mHue);
                 }
			}
		});
    	
    	ImageView colorResert = (ImageView)findViewById(R.id.color_resert);
    	colorResert.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The bar returns to 50 at once; the window's stored values are reset only when it
				// is playing.
				mColorSeekBar.setProgress(50);
                if (mWindows[mCurrentChooseId].player != null) {
                    mColors[mCurrentChooseId].resert();
                }
                
			}
		});

    	// Text for the value popup; it starts at "00:00" and is replaced by the number on the
    	// first move.
    	mCurrentTimeText = new TextView(getApplicationContext());
		mCurrentTimeText.setBackgroundResource(R.drawable.playtime);
		mCurrentTimeText.setGravity(Gravity.CENTER);
		mCurrentTimeText.setPadding(0,0, 0, 20);
		mCurrentTimeText.setText("00:00");
		mCurrentTimeText.setTextColor(Color.WHITE);

		mTimeWindow = new PopupWindow(mCurrentTimeText,android.view.ViewGroup.LayoutParams.WRAP_CONTENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		mTimeWindow.setOutsideTouchable(true);
    	
    	mColorSeekBar = (ColorSeekBar)findViewById(R.id.colorSeekBar);
    	mColorSeekBar.setOnColorSeekBarChangeListener(new ColorSeekBar.OnColorSeekBarChangeListener() {
            // Screen Y of the value popup, fixed at touch start and reused by every move. The
            // callback's y parameter shadows it, hence this.y.
            int y = 0;
			@Override
			public void onStopTrackingTouch(ColorSeekBar slider) {
                if (mWindows[mCurrentChooseId].player != null) {
					mColors[mCurrentChooseId].setColorConfig();
				}
				
				mTimeWindow.dismiss();
			}
			
			@Override
			public void onStartTrackingTouch(ColorSeekBar slider, float x, float y) {
                // 提示窗显示在滑动条上方
                int[] location = new int[2];  
                slider.getLocationOnScreen(location);
                this.y = location[1];
                // Places the popup above the thumb. With the slider's top at 800, y = 40 and
                // density 2, the popup goes to 800 - 20 - 10 = 770.
                this.y = (int) (this.y - y / 2 - y / 2 / mDensity);
                mTimeWindow.showAtLocation(mActivity.getWindow()
                        .getDecorView(), Gravity.TOP | Gravity.LEFT,
                        (int) (x - y / 2 / mDensity), this.y);
                
			}
			
			@Override
			public void onProgressChanged(ColorSeekBar slider, float x, float y, int progress) {
			    // The value popup follows every move. The new value is applied to the window's
			    // color state only when a player exists, and setColorConfig runs once on release.
			    mCurrentTimeText.setText(String.valueOf(progress));
				mTimeWindow.update((int)(x - y /2 /mDensity),this.y, -1, -1);
				
				if (mWindows[mCurrentChooseId].player == null) {
					return;
				}
				
				if (mColorCurrent == mColorBri) {
					mColors[mCurrentChooseId].setBrightness(progress);
				} else if (mColorCurrent == mColorCon) {
					mColors[mCurrentChooseId].setContrast(progress);
				} else if (mColorCurrent == mColorHue) {
					mColors[mCurrentChooseId].setHue(progress);
				} else if (mColorCurrent == mColorSat) {
					mColors[mCurrentChooseId].setSaturation(progress);
				}
			}
		});

    	/*****************通道调节面板控件定义结束*********************/
    	
    	for (int i = 0;i < 4;i ++) {
    		// Created after the listeners that use them; those listeners only run on later user
    		// input.
    		Color_module color = new Color_module();
    		mColors[i] = color;
    	}
    	
    	// home界面初始化
    	mSwitchList.add(mMenuSecondHome);

        mViewAdapter = new ViewPagerAdapter(mSwitchList);
        mViewPager.setAdapter(mViewAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {                                
            }
    
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {                
            }
    
            @Override
            public void onPageSelected(int arg0) {
                // Turning a page hides the soft keyboard and lights the dot that matches the page
                // index.
                mInputManager.hideSoftInputFromWindow(mTitleLayout.getWindowToken(), 0);
                
                for (int i = 0;i < mSwitchIconList.size();i ++) {
                    if (i == arg0) {
                        mSwitchIconList.get(i).setImageResource(R.drawable.switch_on);
                    } else {
                        mSwitchIconList.get(i).setImageResource(R.drawable.switch_off);
                    }
                }
            }
        });
    }
	
	/**
	 * Hides every second-level panel and returns the previously active menu icon to its normal
	 * image before another menu is opened.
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
				if(mCurrentMenuView != v){
					clearPreMenuIcon();
					mMenuHome.setImageResource(R.drawable.menu_home_pressed);							
					mCurrentMenuView = (ImageView)v;	
					mSwitchList.clear();
					mSwitchList.add(mMenuSecondHome);					
					mViewPager.setVisibility(View.VISIBLE);
					mViewAdapter.notifyDataSetChanged();
					mViewPager.startAnimation(mAnimation);
				}
			}
		});
		// Home is the active menu at start, matching the home page already in the pager.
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
					// The PTZ menu shows two pages, so the page dots become visible.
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
					// Opening the color panel loads the selected window's values into the bar.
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
	        	// The landscape menu slides in from two cell widths to the right and back out,
	        	// over 500 ms.
	        	Animation animLeft = new TranslateAnimation(mSurfaceRootWidth*2, 0, 0, 0); 
	        	animLeft.setDuration(500);
	        	Animation animRight = new TranslateAnimation(0, mSurfaceRootWidth*2, 0, 0); 
	        	animRight.setDuration(500);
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
				// The landscape favorite panel and the PTZ gallery are shown one at a time:
				// opening one hides the other.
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
		// Starts the gallery centered on position 3.
		mGallery.setSelection(3, true);
		if(mSdkVersion > 14){
			mGallery.setBackgroundResource(R.drawable.hor_pop_back_high);
		}		
		mGallery.setOnItemClickListener(new Gallery.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Positions 0 to 3 are handled by their touch listeners and ignored here.
				// Positions 4 to 9 map to the command values below, and position 10 opens the
				// preset picker instead of sending a command.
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
				// Stops the movement 200 ms later. The stop reads mCurrentChooseId when it runs,
				// so it goes to whichever window is selected at that time.
				mHandler.postDelayed(new Runnable() {					
					@Override
					public void run() {
						AV_IN_PTZ pInParam = new AV_IN_PTZ();
						pInParam.nChannelID = mWindows[mCurrentChooseId].num;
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
				if (mWindows[mCurrentChooseId].player == null) {
					return;
				}
				
				if (mIsSnapShoting) {
					return;
				}
				
				// Same 1-second tap filter as the portrait record button, sharing
				// mStartRecordTime.
				if (mStartRecordTime == 0) {
					mStartRecordTime = System.currentTimeMillis();
				} else {					
					long time = System.currentTimeMillis();
					if (time - mStartRecordTime < 1000) {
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
	 * Sets the flag even when the selected window is empty, so openChannel starts audio when a
	 * channel later opens in the selected window.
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
	 * Closes audio on every playing window, not just the selected one.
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

	/**
	 * Only with a playing window and no other dialog open. The device's database id is looked up
	 * from the window's channel. Portrait with a 360 cell gives a 720x480 popup 18 px below the
	 * button. In landscape the negative x offset places the popup to the left of the side menu.
	 */
	private void openAlarmOut(View v) {
		if (mWindows[mCurrentChooseId].player != null && !mIsOpenDialog) {
			Device dev = getDeviceByLocalChannel(mWindows[mCurrentChooseId].localId);
			int deviceid = dev.id;

			mAlarmPopwindow = new AlarmPopWindow(mActivity,
					mWindows[mCurrentChooseId].device, deviceid);

			int width;
			int height;
			int x = 0;
			int y;
			if (mIsPortrait) {
				width = mSurfaceRootWidth * 2;
				height = mSurfaceRootWidth * 4 / 3;
				y = 18;
			} else {
				width = mSurfaceRootHeight * 2 - 30;
				height = mSurfaceRootHeight * 4 / 3;
				x = -((mWidthScreenMenu.getWidth() - v.getWidth())
						/ 2 + width);
				y = -v.getHeight();
			}

			mAlarmPopwindow.showPopWindow(v, width, height, x, y);

			mIsOpenDialog = true;
			mAlarmPopwindow
					.setDismissListener(new AlarmPopWindow.PopDismissListener() {
						@Override
						public void onDismiss() {
							mIsOpenDialog = false;
						}
					});
		}
	}

	/**
	 * Portrait height is 3/4 of a cell width, so a 360 cell gives 720x270. The popup is shown, and
	 * mIsOpenDialog set, only when FlashPopWindow.showPopWindow returns true.
	 */
	private void openFlash(View v) {
		if (mWindows[mCurrentChooseId].player != null && !mIsOpenDialog) {
			// FlashPopWindow fills a panel (the enable switch, with the brightness buttons laid on
			// the panel itself); here that panel is shown as a popup.
			View flashView = View.inflate(mActivity, R.layout.flash_popup, null);
			View controlView = View.inflate(mActivity, R.layout.ptz_control_menu, null);
			controlView.setTag(false);
			mFlashPopWindow = new FlashPopWindow(mActivity, mHelper,
					mWindows[mCurrentChooseId].device, flashView, (AbsoluteLayout) flashView, controlView);

			int width;
			int height;
			int y;
			int x = 0;
			if (mIsPortrait) {
				width = mSurfaceRootWidth * 2;
				height = mSurfaceRootWidth * 3 / 4;
				y = 18;
			} else {
				width = mSurfaceRootHeight * 2 - 30;
				height = mSurfaceRootHeight * 4 / 3;
				x = -((mWidthScreenMenu.getWidth() - v.getWidth())
						/ 2 + width);
				y = -v.getHeight();
			}

			final PopupWindow flashPopup = new PopupWindow(flashView, width, height);
			// A background drawable plus focusability lets a touch outside the popup dismiss it;
			// the dismiss listener then clears mIsOpenDialog.
			flashPopup.setBackgroundDrawable(new BitmapDrawable());
			flashPopup.setFocusable(true);
			mFlashPopWindow
					.setOnDismissLinstener(new FlashPopWindow.DismissListener() {
						@Override
						public void OnDismiss() {
							flashPopup.dismiss();
						}
					});
			flashPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					mIsOpenDialog = false;
				}
			});
			// Gives the panel its popup size before FlashPopWindow places the buttons from it.
			flashView.layout(0, 0, width, height);
			if (mFlashPopWindow.showPopWindow()) {
				flashPopup.showAsDropDown(v, x, y);
				mIsOpenDialog = true;
			}
		}
	}

	/**
	 * Does nothing if the selected window already plays. If the window's remembered channel is
	 * already playing in another window, or nothing is remembered, the device list opens instead.
	 * Otherwise the channel number is read from the database and the channel is played in this
	 * window.
	 */
	private void openOneMemoryChannel() {

		if (mWindows[mCurrentChooseId].player == null) {
			int nextid = -1;
			int nextnum = -1;
			nextid = nowIds[this.mCurrentChooseId];
			if (nextid != -1) {

				for (int i = 0; i < 4; i++) {
					if (mWindows[i] != null) {
						if (mWindows[i].player != null) {
							if (mWindows[i].localId == nextid) {
								openDeviceList();
								return;
							}
						}
					}
				}
				String sql = "select num from channels where id = "
						+ nextid;
				Cursor c = mDataBase.rawQuery(sql, null);
				int num = -1;
				while (c.moveToNext()) {
					num = c.getInt(0);
					nextnum = num;
				}
				c.close();

				playChannel(nextid,
						this.nowNames[this.mCurrentChooseId], nextnum);

			} else {
				openDeviceList();
			}
		}
	}

	/**
	 * Collects the remembered channels that are not yet on screen, keeping their window positions.
	 * With nowIds {5,-1,7,9}, where window 0 plays 5 and window 1 plays 9, the result is
	 * {-1,-1,7,-1}, because window 0 is busy and 9 is already playing. Those channels open on a
	 * worker thread. If nothing needs opening and no window plays, the device list opens instead.
	 */
	private void openAllMemoryChannel() {
		int[] into = new int[4];
		Arrays.fill(into, -1);
		boolean bFlag = false;
		boolean bOpenList = true;
		int nextid = -1;
		for (int i = 0; i < 4; i++) {
			nextid = nowIds[i];

			if (nextid != -1) {
				boolean bOpen = false;
				if ((mWindows[i] != null) && (mWindows[i].player != null)) {
					bOpen = true;
				} else {
					for (int j = 0; j < 4; j++) {
						if (mWindows[j] != null) {
							if (mWindows[j].player != null) {
								if (mWindows[j].localId == nextid) {
									bOpen = true;
									break;
								}
							}
						}
					}
				}
				if (!bOpen) {
					into[i] = nextid;
					bFlag = true;
				}
			}
		}
		if (bFlag) {
			final int[] ids = into;
			mProgressDialog = ProgressDialog.show(LivePreviewActivity.this,
					getString(R.string.common_msg_wait),
					getString(R.string.common_msg_connecting));
			mProgressDialog.setCancelable(false);
			new Thread("LivePreviewThread_" + (++mThreadIndex)) {

				@Override
				public void run() {
					Log.d("aa", "start openAll thread");
					// Mode 1 makes playChannels take each channel's window from its stored
					// playNum.
					playChannels(ids, nowNames, 1);
					dismissDialog();
				}
			}.start();

		} else {
			for (int i = 0; i < 4; i++) {
				if (mWindows[i] != null) {
					if (mWindows[i].player != null) {
						bOpenList = false;
						break;
					}
				}
			}
			if (bOpenList) {
				openDeviceList();
			}
		}
	}

	/**
	 * Needs a player that has reported a resolution (bPlaying) and an SD card. The file is named
	 * by the current second. Success plays the shutter sound; failure shows the message mapped
	 * from the play SDK's last error.
	 */
	private void snapShot(int index) {

		if (mWindows[index].player != null && mWindows[index].bPlaying
				&& !isFinishing()) {
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				showToast(R.string.common_msg_no_sdcard);
			} else {
				Date now = new Date();
				SimpleDateFormat df = new SimpleDateFormat(
						"yyyyMMddHHmmss");
				String strFileName = "/sdcard/snapshot/" + df.format(now)
						+ ".jpg";
				if (AVNetSDK.AV_SnapPicture(mWindows[index].player,
						strFileName, 100)) {
					
					mMusicCapture.playSound(0, 0);
				} else {

					int res = mHelper.getMsg(AVPlaySDK.getLastError());
					showToast(res);
				}
			}
		}
	}
	
	/**
	 * Used by startRecord for the cover image. Returns true only when the picture was written; a
	 * missing card or a failed write shows a toast and returns false.
	 */
	private boolean snapShot(int index, String strFileName) {
		boolean record = false;
		if (mWindows[index].player != null && mWindows[index].bPlaying) {
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				showToast(R.string.common_msg_no_sdcard);
			} else {
				if (AVNetSDK.AV_SnapPicture(mWindows[index].player,
						strFileName, 100)) {
					record = true;
				} 
				else {
					showToast(R.string.common_msg_sdcard_full);
				}
			}
		}
		return record;
	}

	/**
	 * Starts at most one burst at a time: a burst still running keeps mCaptureTimerTask non-null.
	 * The first shot is immediate and the rest follow one second apart.
	 */
	private void multiCapture(int mode, int index) {
		if (mWindows[index] != null && mWindows[index].bPlaying) {
			if (mCaptureTimerTask == null) {
				mCaptureTimer = new Timer();
				mCaptureTimerTask = new CaptureTimerTask(mode, index);
				mCaptureTimer
						.scheduleAtFixedRate(mCaptureTimerTask, 0, 1000);
			}
		}
	}

	/**
	 * The cover .jpg and the .dav recording share one timestamp name. Recording starts only after
	 * the cover snapshot succeeds. The blink timer is handed to the window together with its task,
	 * and the SDK recording starts last.
	 */
	private void startRecord(int index) {
		if (mWindows[index].player != null
				&& mWindows[index].bPlaying) {

			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				showToast(R.string.common_msg_no_sdcard);
			} else if (!UIUtility.checkSDCard()) {
				showToast(R.string.common_msg_sdcard_full);
			} else {
				Date now = new Date();
				SimpleDateFormat df = new SimpleDateFormat(
						"yyyyMMddHHmmss");
				String strFilePath = "/sdcard/snapshot/video/";

				String videoName = strFilePath + df.format(now) + ".dav";
				String imageName = strFilePath + df.format(now) + ".jpg";
				boolean record = false;
				record = snapShot(index, imageName);
				if (record == false)
				{
					return;
				}
				Timer timer = new Timer();
				FreshTimerTask timerTask = new FreshTimerTask(116,
						index);
				timer.scheduleAtFixedRate(timerTask, 0, 1000);
				mWindows[index].startRecord(timer, timerTask);
				AV_IN_StartRecord inPara = new AV_IN_StartRecord();
				inPara.filePath = videoName;
				AV_OUT_StartRecord outPara = new AV_OUT_StartRecord();
				AVNetSDK.AV_StartRecord(
						mWindows[index].player, inPara, outPara);
			}
		}
	}

	/**
	 * The window's recording state is reset even when no player exists; the SDK stop is skipped in
	 * that case.
	 */
	private void stopRecord(int index) {
		mWindows[index].stopRecord();
		if (mWindows[index].player != null) {
			AVNetSDK.AV_StopRecord(mWindows[index].player);
		}
	}

	/**
	 * Opens the talk device picker on request 110 with the current talk device id, and stops
	 * rendering while the picker covers the screen.
	 */
	private void openTalkList() {

		if (!mIsOpenDialog) {
			Intent i = new Intent();
			i.putExtra("talkId", mTalkDeviceId);
			i.setClass(LivePreviewActivity.this, DeviceTalkActivity.class);
			startActivityForResult(i, 110);
			mIsOpenDialog = true;

			for (int j = 0; j < 4; j++) {
				if (mWindows[j].player != null) {
					AVNetSDK.AV_EnableRender(mWindows[j].player, false);
				}
			}
		}
	}

	/**
	 * Starts talk when idle and stops it when running; starting needs a playing selected window
	 * and no open dialog. The icons and blink timer start at once and listening is turned off,
	 * then startTalk runs on a worker. Its result is applied on the UI thread: failure undoes the
	 * icons and timer, success records the talk device and its database id.
	 */
	private void onAudioTalk(View v) {
		if ((mWindows[mCurrentChooseId].player != null)
				|| (mIsTalking)) {
			if (!mIsTalking) {
				if (!mIsOpenDialog) {
					mWindows[mCurrentChooseId].surfaceTalk
							.setVisibility(View.VISIBLE);
					mMenuHomeTalk.setImageResource(R.drawable.menu_home_talkon);
					menu_hor_talk
							.setImageResource(R.drawable.more_hor_talkon);

					mTalkTimer = new Timer();
					mTalkTimerTask = new FreshTimerTask(109,
							mCurrentChooseId);
					mTalkTimer.scheduleAtFixedRate(mTalkTimerTask, 0, 1000);

					closeAudio();

					mProgressDialog = ProgressDialog
							.show(LivePreviewActivity.this,
									getString(R.string.common_msg_wait),
									getString(R.string.common_msg_connecting));
					mProgressDialog.setCancelable(false);
					mIsOpenDialog = true;

					new Thread() {
						@Override
						public void run() {
							// The device is read from whichever window is selected when the worker
							// runs.
							final boolean start = startTalk(mWindows[mCurrentChooseId].device);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (isFinishing()) {
										dismissDialog();
										mIsOpenDialog = false;
									} else if (!start) {
										mMenuHomeTalk
												.setImageResource(R.drawable.menu_home_talk);
										menu_hor_talk
												.setImageResource(R.drawable.more_hor_talk);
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
										dismissDialog();
										mIsOpenDialog = false;
									} else {
										mTalkDevice = mWindows[mCurrentChooseId].device;
										Device dev = getDeviceByLocalChannel(mWindows[mCurrentChooseId].localId);
										mTalkDeviceId = dev.id;
										dismissDialog();
										mIsOpenDialog = false;
									}
								}
							});
						}
					}.start();
				}
			} else {
				mMenuHomeTalk.setImageResource(R.drawable.menu_home_talk);
				menu_hor_talk.setImageResource(R.drawable.more_hor_talk);
				stopTalk();
			}
		}
	}

	/**
	 * Asks the device for its talk formats and picks the first entry of the local preference list
	 * that the device also lists. If the device lists [PCM 8000, G711A 8000], the G711A 16000
	 * entry is not found, G711A 8000 matches at index 1, and that device entry's encoding, bits
	 * and rate are used. Returns false with a toast when the query fails, the list is empty,
	 * nothing matches or the SDK does not start talk.
	 */
	private boolean startTalk(AV_HANDLE device) {

		AV_IN_TalkFormat inParam = new AV_IN_TalkFormat();
		AV_OUT_TalkFormat outParam = new AV_OUT_TalkFormat();
		outParam.lstAudioFormat = new LinkedList<AV_Audio_Format>();
		boolean bRet = AVNetSDK.AV_QueryTalkFormat(device, inParam,
				outParam);

		if (!bRet) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showToast(R.string.common_msg_connect_timeout);
				}
			});
			return false;
		} else if (outParam.lstAudioFormat.size() == 0) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					showToast(R.string.preview_talk_not_supportd);
				}
			});
			return false;
		}

		// Locally supported talk formats, in order of preference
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
			// nIndex is reset for each local format, so when the loop breaks it points at the
			// match in the device's list.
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
		inTalk.nSamplesPerSecond = outParam.lstAudioFormat
				.get(nIndex).nSamplesPerSecond;

		// This activity receives talk play events, which is how onPlayEvent learns of an
		// unsupported audio format.
		inTalk.playerEventListener = this;
		mTalk = AVNetSDK.AV_StartTalk(device, inTalk, null);
		if (mTalk == null) {
			showToast(R.string.preview_talk_failed);
			return false;
		} else {
			mIsTalking = true;
			return true;
		}
	}

	/**
	 * Does nothing when no session runs. Timers are cancelled first so no further blink ticks
	 * arrive, and the icon reset for all windows is posted to the UI thread because this can run
	 * on a worker.
	 */
	private void stopTalk() {
		if (mTalk != null) {
			if (mTalkTimerTask != null) {
				mTalkTimerTask.cancel();
				mTalkTimer.cancel();
				mTalkTimerTask = null;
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
			
			// mTalkDevice is cleared before checkForHasChannel, so the ended talk session no
			// longer counts as a user of the device.
			AV_HANDLE talkDevice = mTalkDevice;
			mTalkDevice = null;
			// Talk is stopped before the login check, which can log out the device.
			AVNetSDK.AV_StopTalk(mTalk);
			checkForHasChannel(talkDevice);
			mTalk = null;
			mIsTalking = false;
			mTalkDeviceId = -1;
			mTalkDevice = null;
		}

	}

    /**
     * Shows the landscape menu in place of the title and bottom bars. The group name and wheel are
     * rebound to the landscape favorite panel after the old name text is blanked, with a fresh
     * type-118 detector for wheel swipes.
     */
    private void getWidthScreen() {
        mTitleLayout.setVisibility(View.GONE);
        mHeightScreenMenu.setVisibility(View.GONE);
        mFunctionLayout.setVisibility(View.GONE);
        mMenuSecondSwitch.setVisibility(View.GONE);
        mWidthScreenMenu.setVisibility(View.VISIBLE);
        mWidthScreenMenu.bringToFront();

        if (mGroupText != null)
            mGroupText.setText("");
        mGroupText = (TextView) mHorFavorite.findViewById(R.id.group_name);

        mGroupWheel = (ImageView) mHorFavorite.findViewById(R.id.group_wheel);
        mGroupWheel.bringToFront();
        mGestureListener listener = new mGestureListener(118);
        mGestureDetectorClass detector = new mGestureDetectorClass(this, listener);
        mGroupWheel.setOnTouchListener(detector);
        mGroupWheel.setLongClickable(true);

        ImageView imgFavorite = (ImageView) mHorFavorite.findViewById(R.id.group_favorite);
        imgFavorite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openGroup();
            }
        });
    }

    /**
     * Restores the portrait bars and hides every landscape panel. The page dots come back only if
     * the PTZ menu is active. The group name and wheel move back to the portrait favorite panel.
     */
    private void getHeightScreen() {
        mTitleLayout.setVisibility(View.VISIBLE);
        mHeightScreenMenu.setVisibility(View.VISIBLE);
        mFunctionLayout.setVisibility(View.VISIBLE);

        if (mCurrentMenuView == mMenuCloud) {
            mMenuSecondSwitch.setVisibility(View.VISIBLE);
        }

        mWidthScreenMenu.setVisibility(View.GONE);
        mGallery.setVisibility(View.GONE);
        mMenuMoreLayout.setVisibility(View.GONE);
        mHorFavorite.setVisibility(View.GONE);

        if (mGroupText != null)
            mGroupText.setText("");
        mGroupText = (TextView) mMenuSecondFavorite.findViewById(R.id.group_name);

        mGroupWheel = (ImageView) mMenuSecondFavorite.findViewById(R.id.group_wheel);
        mGroupWheel.bringToFront();
        mGestureListener listener = new mGestureListener(118);
        mGestureDetectorClass detector = new mGestureDetectorClass(this, listener);
        mGroupWheel.setOnTouchListener(detector);
        mGroupWheel.setLongClickable(true);

        ImageView imgFavorite = (ImageView) mMenuSecondFavorite.findViewById(R.id.group_favorite);
        imgFavorite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openGroup();
            }
        });
    }

    /**
     * Frames up to 2073600 pixels mark the window as playing and set image scaling: a 1280-wide
     * video on a 358-px surface gives 853 > 358, so scaling is enabled. A larger frame, such as
     * 2560x1440 = 3686400, closes the window with the resolution reason. That close is posted to
     * the UI thread because it changes views.
     */
    @Override
    public void onResolutionChange(AV_HANDLE hHandle, int nWidth, int nHeight) {
        if (nWidth * nHeight <= 2073600) {
            for (int i = 0; i < 4; i++) {
                if (mWindows[i].player != null && hHandle == mWindows[i].player) {
                    mWindows[i].bPlaying = true;
                    mWindows[i].videoWidth = nWidth;
                    int width = mWindows[i].surfaceView.getWidth();
                    if (nWidth * 2 / 3 > width)
                        AVNetSDK.AV_EnableImageScale(mWindows[i].player, true);
                    else
                        AVNetSDK.AV_EnableImageScale(mWindows[i].player, false);
                    break;
                }
            }
        } else {
            final AV_HANDLE hHandletmp = hHandle;
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    for (int i = 0; i < 4; i++) {
                        if (mWindows[i].player != null && hHandletmp == mWindows[i].player) {
                            close(i, 116);
                            break;
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onFrameRateChange(AV_HANDLE hHandle, int nFrameRate) {
        Log.d("a", "");
    }

    @Override
    public void onFrameLost(AV_HANDLE hHandle) {
    }

    /**
     * An unsupported stream closes its window with the not-supported reason.
     */
    @Override
    public void onNotSupportedEncode(AV_HANDLE hHandle) {
        final AV_HANDLE hHandletmp = hHandle;
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                for (int i = 0; i < 4; i++) {
                    if (hHandletmp == mWindows[i].player) {
                        close(i, 113);
                        break;
                    }
                }
            }
        });
    }

    @Override
    public int onPlayPos(AV_HANDLE hPlayBackHandle, AV_PlayPosInfo pPlayPos, Object objUserParam) {
        return 0;
    }

    @Override
    public void onRecordInfo(Object outParam, AV_Time startTime, AV_Time endTime, List<RecordFileInfo> lstRecordInfo) {
    }

    @Override
    public void playBackFinish(AV_HANDLE hHandle) {
    }

    @Override
    public int onConnectStatus(AV_HANDLE hHandle, boolean bOnline, AV_HANDLE hLoginID, Object pUserParam) {
        // A player going offline closes its window with the disconnected reason. The matching
        // window is found by comparing handles on the UI thread.
        if (!bOnline) {
            final AV_HANDLE hHandletmp = hHandle;
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    for (int i = 0; i < 4; i++) {
                        if (hHandletmp == mWindows[i].player) {
                            close(i, 112);
                            break;
                        }
                    }
                }
            });
        }

        return 0;
    }

    @Override
    public void onViewMessage(int nMsgType, final SurfaceView nParam1, int nParam2) {
        // Message type 1 from a surface closes that window with the low-memory reason.
        if (nMsgType == 1) {
            final SurfaceView nSurfaceView = nParam1;
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    for (int i = 0; i < 4; i++) {
                        if (nSurfaceView == mWindows[i].surfaceView) {
                            close(i, 114);
                            break;
                        }
                    }
                }
            });
        }
    }

    /**
     * Flashes a direction icon over the full-screen window for 500 ms. The icon width is capped at
     * 90 and also falls back to 90 before the view has been measured. With a 360 cell and a 90
     * icon, the up arrow sits at x = 360 - 45 = 315, the middle of the 720-wide full-screen
     * window.
     */
    private void showFlingIcon(int nFlag) {
        int[] loc = new int[2];
        mWindows[mCurrentChooseId].surfaceView.getLocationOnScreen(loc);
        int length = mFlingView.getMeasuredWidth();
        if (length == 0 || length > 90)
            length = 90;
        switch (nFlag) {
            case 0:
                mFlingView.setImageResource(R.drawable.fling_up);
                mPopupWindow.showAtLocation(mWindows[mCurrentChooseId].surfaceView, Gravity.TOP
                        | Gravity.LEFT, mSurfaceRootWidth - length / 2, loc[1]);
                break;
            case 1:
                mFlingView.setImageResource(R.drawable.fling_down);
                if (mIsPortrait) {
                    mPopupWindow.showAtLocation(mWindows[mCurrentChooseId].surfaceView, Gravity.TOP | Gravity.LEFT, mSurfaceRootWidth - length / 2, mSurfaceRootHeight * 2 + loc[1] - length - TEXTHEIGHT);
                } else {
                    mPopupWindow.showAtLocation(mWindows[mCurrentChooseId].surfaceView, Gravity.BOTTOM | Gravity.LEFT, mSurfaceRootWidth - length / 2, TEXTHEIGHT);
                }
                break;
            case 2:
                mFlingView.setImageResource(R.drawable.fling_left);
                mPopupWindow.showAtLocation(mWindows[mCurrentChooseId].surfaceView, Gravity.TOP | Gravity.LEFT, 0, mSurfaceRootHeight + loc[1] - length / 2 - TEXTHEIGHT);
                break;
            case 3:
                mFlingView.setImageResource(R.drawable.fling_right);
                mPopupWindow.showAtLocation(mWindows[mCurrentChooseId].surfaceView, Gravity.TOP | Gravity.LEFT, mWindows[mCurrentChooseId].surfaceView.getWidth() - length, mSurfaceRootHeight + loc[1] - length / 2 - TEXTHEIGHT);
                break;
            case 4:
                mFlingView.setImageResource(R.drawable.fling_leftup);
                mPopupWindow.showAtLocation(mWindows[mCurrentChooseId].surfaceView, Gravity.TOP | Gravity.LEFT, mSurfaceRootWidth / 2 - length / 2, mSurfaceRootHeight / 2 - length / 2 + loc[1]);
                break;
            case 5:
                mFlingView.setImageResource(R.drawable.fling_rightup);
                mPopupWindow.showAtLocation(mWindows[mCurrentChooseId].surfaceView, Gravity.TOP | Gravity.LEFT, mSurfaceRootWidth * 2 * 3 / 4 - length / 2, mSurfaceRootHeight / 2 - length / 2 + loc[1]);
                break;
            case 6:
                mFlingView.setImageResource(R.drawable.fling_leftdoen);
                mPopupWindow.showAtLocation(mWindows[mCurrentChooseId].surfaceView, Gravity.TOP | Gravity.LEFT, mSurfaceRootWidth / 2 - length / 2, mSurfaceRootHeight * 2 * 3 / 4 + loc[1] - length / 2 - TEXTHEIGHT);
                break;
            case 7:
                mFlingView.setImageResource(R.drawable.fling_rightdown);
                mPopupWindow.showAtLocation(mWindows[mCurrentChooseId].surfaceView, Gravity.TOP | Gravity.LEFT, mSurfaceRootWidth * 2 * 3 / 4 - length / 2, mSurfaceRootHeight * 2 * 3 / 4 + loc[1] - length / 2 - TEXTHEIGHT);
                break;
            case 8:
                mFlingView.setImageResource(R.drawable.flingin);
                // The zoom icons are centered using a fixed 140-unit size scaled by screen
                // density.
                mPopupWindow.showAtLocation(mWindows[mCurrentChooseId].surfaceView, Gravity.TOP | Gravity.LEFT, (int) (mSurfaceRootWidth - (140 * Configure.screenDensity) / 2), (int) (mSurfaceRootHeight + loc[1] - (140 * Configure.screenDensity) / 2 - TEXTHEIGHT));
                break;
            case 9:
                mFlingView.setImageResource(R.drawable.flingout);
                mPopupWindow.showAtLocation(mWindows[mCurrentChooseId].surfaceView, Gravity.TOP | Gravity.LEFT, (int) (mSurfaceRootWidth - (140 * Configure.screenDensity) / 2), (int) (mSurfaceRootHeight + loc[1] - (140 * Configure.screenDensity) / 2 - TEXTHEIGHT));
                break;
            default:
                break;
        }

        mHandler.postDelayed(new Runnable() {
            public void run() {
                if (!mActivity.isFinishing())
                    mPopupWindow.dismiss();
            }
        }, 500);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            mIsPortrait = false;
            getWidthScreen();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mIsPortrait = true;
            getHeightScreen();
        }

        if (mAlarmPopwindow != null) {
            mAlarmPopwindow.dismiss();
            mAlarmPopwindow = null;
        }

        if (mFlashPopWindow != null) {
            mFlashPopWindow.dismiss();
            mFlashPopWindow = null;
        }

        getSurfaceSize();
        if (mIsFullScreen) {
            mIsFullScreen = false;
            for (int i = 0; i < 4; i++) {
                resertSurfaceViewSize(i);
            }
            mIsFullScreen = true;
            resertSurfaceViewSize(mCurrentChooseId);
        } else {
            for (int i = 0; i < 4; i++) {
                resertSurfaceViewSize(i);
            }
        }
    }

    /**
     * Every picker returns here. Rendering is turned back on (only for the selected window in full
     * screen) before the request code is handled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mIsOpenDialog = false;
        if (this.mIsFullScreen) {
            if (mWindows[mCurrentChooseId].player != null) {
                AVNetSDK.AV_EnableRender(mWindows[mCurrentChooseId].player, true);
            }
        } else {
            for (int i = 0; i < 4; ++i) {
                if (mWindows[i].player != null) {
                    AVNetSDK.AV_EnableRender(mWindows[i].player, true);
                }
            }
        }

        // From the device list, RESULT_OK plays one channel in the selected window. Result 1
        // closes every window and opens a group of ids and names on a worker, with each window
        // taken from the id's position (mode 0).
        if (requestCode == 101 && resultCode != 0) {
            if (resultCode == Activity.RESULT_OK) {
                int localChannelId = data.getIntExtra("channelId", -1);
                int channelNum = data.getIntExtra("channelNum", 0);
                String txt = String.valueOf(data.getStringExtra("deviceName"));
                txt += " - " + data.getStringExtra("channelName");
                playChannel(localChannelId, txt, channelNum);
            } else if (resultCode == 1) {
                mProgressDialog = ProgressDialog.show(LivePreviewActivity.this, getString(R.string.common_msg_wait), getString(R.string.common_msg_connecting));
                mProgressDialog.setCancelable(false);
                final int[] gIds = data.getIntArrayExtra("gIds");
                final String[] gNames = data.getStringArrayExtra("gNames");
                closeAll();
                mThreadIndex++;
                new Thread("LivePreviewThread_" + mThreadIndex) {
                    @Override
                    public void run() {
                        playChannels(gIds, gNames, 0);
                        dismissDialog();
                    }
                }.start();
            }
        } else if (requestCode == 108 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String name = data.getStringExtra("groupName");
                if (name != null)
                    saveGroup(name);
            }
        } else if (requestCode == 119 && resultCode == Activity.RESULT_OK) {
            int point = data.getIntExtra("point", 0);
            if (this.mWindows[mCurrentChooseId] != null && this.mWindows[mCurrentChooseId].player != null) {
                AV_IN_PTZ pInParam = new AV_IN_PTZ();
                pInParam.nChannelID = this.mWindows[mCurrentChooseId].num;
                // Sends the chosen preset number as nParam2 to the selected window's device.
                pInParam.nType = 16;
                pInParam.nParam1 = 0;
                pInParam.nParam2 = point;
                pInParam.nParam3 = 0;
                pInParam.bStop = false;

                AV_OUT_PTZ outParam = new AV_OUT_PTZ();
                AVNetSDK.AV_ControlPTZ(this.mWindows[mCurrentChooseId].device, pInParam, outParam);
            }
        } else if (requestCode == 110 && resultCode == Activity.RESULT_OK) {
            // Talks to a device picked from the talk list. Login runs on a worker and reports
            // failure through message 105. An existing session is stopped before the new one
            // starts. If starting fails, the login is released unless a window uses it, and the
            // icons are reset on the UI thread.
            mProgressDialog = ProgressDialog.show(LivePreviewActivity.this, getString(R.string.common_msg_wait), getString(R.string.common_msg_connecting));
            mProgressDialog.setCancelable(false);
            closeAudio();
            final int deviceId = data.getIntExtra("talkId", -1);
            mThreadIndex++;
            new Thread("LivePreviewThread_" + mThreadIndex) {
                @Override
                public void run() {
                    AV_OUT_Login outLoginParam = new AV_OUT_Login();
                    AV_HANDLE handle = loginDevice(getDeviceByLocalId(deviceId), outLoginParam);
                    if (handle == null) {
                        Message msg = mHandler.obtainMessage();
                        Bundle bundle = new Bundle();
                        msg.what = 105;
                        bundle.putInt("resId", mHelper.getMsg(outLoginParam.emErrorCode));
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                        dismissDialog();
                        return;
                    }

                    // This path leaves the progress dialog to showMyDialog, whose confirm button
                    // dismisses it.
                    if (UIUtility.filtrateDevice(handle)) {
                        showMyDialog(R.string.common_msg_dev_not_supported);
                        return;
                    }

                    if (mIsTalking)
                        stopTalk();

                    if (!startTalk(handle)) {
                        if (mTalkTimerTask != null) {
                            mTalkTimerTask.cancel();
                            mTalkTimer.cancel();
                            mTalkTimerTask = null;
                            mTalkTimer = null;
                        }
                        checkForHasChannel(handle);
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                mWindows[mCurrentChooseId].surfaceTalk.setImageResource(R.drawable.calling1);
                                if (mMenuHomeTalk != null) {
                                    mMenuHomeTalk.setImageResource(R.drawable.menu_home_talk);
                                    menu_hor_talk.setImageResource(R.drawable.more_hor_talk);
                                }
                            }
                        });
                    } else {
                        mTalkDevice = handle;
                        mTalkDeviceId = deviceId;
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (mMenuHomeTalk != null) {
                                    mMenuHomeTalk.setImageResource(R.drawable.menu_home_talkon);
                                    menu_hor_talk.setImageResource(R.drawable.more_hor_talkon);
                                }
                            }
                        });
                    }

                    dismissDialog();
                }
            }.start();
        }
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back always asks for confirmation and is always consumed; confirming calls exit(true).
		if(keyCode == KeyEvent.KEYCODE_BACK) 
		{
			boolean result = true;

			AlertDialog dialog = new AlertDialog.Builder(LivePreviewActivity.this)
			.setMessage(R.string.common_msg_exit_app)
			.setTitle(R.string.common_msg_title)
			.setCancelable(false)
			.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					exit(true);
				}
			})
			.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			})
			.show();
			result = true;
			return result;

		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Blocks until every device and channel thread has finished, so it is only called from worker
	 * threads. It first loads each device owning one of the four ids. In mode 1 the channels are
	 * that device's isplay=1 rows matching an id, placed in their stored playNum window. In mode 0
	 * the channels are the id rows, placed in the window given by the id's position in Ids. Each
	 * device then logs in on its own thread, and each permitted channel opens on its own thread.
	 */
	private void playChannels(int[] Ids,String[] names,int single)
	{
		String sql = "SELECT ip,port,username,password,id,previewType FROM devices WHERE id IN (SELECT DISTINCT did FROM channels WHERE id IN (?,?,?,?))";
		Cursor cursor = mDataBase.rawQuery(sql, new String[] { String.valueOf(Ids[0]), String.valueOf(Ids[1]), String.valueOf(Ids[2]),
				String.valueOf(Ids[3]) });
		ArrayList<Device> deviceList = new ArrayList<Device>();
		while (cursor.moveToNext())
		{
			String ip =cursor.getString(0);
			int port = cursor.getInt(1);
			String username =cursor.getString(2);
			String password = cursor.getString(3);
			int deviceId =cursor.getInt(4);
			int subType=cursor.getInt(5);
			Device device =new Device(ip,port,username,password,deviceId,subType);
			if(single == 1)
			{
				String cSql ="SELECT num,playNum,id FROM channels WHERE did = ? and isplay = 1" ;  
			    Cursor cCursor=mDataBase.rawQuery( cSql,new String[]{ String.valueOf(deviceId)});
			    while(cCursor.moveToNext())
			    {
			    	int channelId = cCursor.getInt(0);
			    	int playNum =cCursor.getInt(1);
			    	int localId = cCursor.getInt(2);
			    	String textName = null;
			    	for(int i=0;i<Ids.length;i++)
			    	{
			    		if(Ids[i] == localId)
			    		{
			    			textName = names[i];
			    			// Display names are cut at the first '[', so "Gate [3]" becomes "Gate
			    			// ".
			    			if(textName.indexOf("[")!=-1&&textName.indexOf("]")!=-1)
			    			{
			    				textName = textName.substring(0, textName.indexOf("["));
			    			}
			    			break;
			    		}
			    	} 
			    	// Channels of the device that match none of the requested ids get no name and
			    	// are skipped.
			    	if(textName == null||textName.trim().equals(""))
			    	{
			    		continue;
			    	}
			    	Channel channel = new Channel(channelId, playNum, localId, textName);
					device.getChannelList().add(channel);		    	
			   }
			    cCursor.close(); 
			}
			else if (single ==0)
			{
				String gSql ="SELECT id,num FROM channels WHERE did = ? AND id IN (?,?,?,?)";
				Cursor gCursor = mDataBase.rawQuery(gSql, new String[] {String.valueOf(deviceId),String.valueOf(Ids[0]), String.valueOf(Ids[1]), String.valueOf(Ids[2]),String.valueOf(Ids[3]) });
				while(gCursor.moveToNext())
				{
					int playNum =-1;
					String textName = null;
					int channelId =gCursor.getInt(0);
					for(int i=0;i<Ids.length;i++)
					{
						if(Ids[i]==channelId)
						{
							playNum = i;
							textName = names[i];
							break; 
						}
					}
					int channelNum =gCursor.getInt(1);
					Channel channel = new Channel(channelNum, playNum, channelId, textName);
					device.getChannelList().add(channel);
					
				}
				gCursor.close();
			}		
			deviceList.add(device);
		} 
		cursor.close();
		
		int devLength =deviceList.size();
		Log.d("test","login device size "+devLength);
		final Thread OpenDeviceThread[] =new Thread[devLength];
		for(int i =0;i<devLength;i++)
		{ 
			final Device openDevice = deviceList.get(i);
			Log.d("test", "openDevice "+openDevice.getIp()+" channel size: "+openDevice.getChannelList().size());
			int  index= ++mThreadIndex;
			String threadName = "LivePreviewThread_"+index;
			OpenDeviceThread[i] = new Thread(threadName){

				@Override
				public void run() { 
					// Every target window is cleared before the slow login starts.
					for (int j = 0; j < openDevice.getChannelList().size(); j++) {
						Message msg = mHandler.obtainMessage();
						msg.what = 117;  
						msg.arg1 = openDevice.getChannelList().get(j).playNum;
						mHandler.sendMessage(msg);
					}
					
					AV_OUT_Login outLoginParam = new AV_OUT_Login();
					
					AV_HANDLE dvrDevice = loginDevice(openDevice, outLoginParam);
					if (dvrDevice == null) {
						// A failed login marks each of the device's windows with the mapped error
						// and the channel name.
						for (int j = 0; j < openDevice.getChannelList().size(); j++) { 
							Message msg = mHandler.obtainMessage();
							Bundle b = new Bundle();
							msg.what = 106;
							b.putInt("num", openDevice.getChannelList().get(j).playNum); 
							int nMsgID =mHelper.getMsg(outLoginParam.emErrorCode);
							String error =mActivity.getString(nMsgID);
							String errorText=String.valueOf(error);								
							b.putString("textName", errorText+" - "
									+ openDevice.getChannelList().get(j).getChannelShowName());
							msg.setData(b);
							mHandler.sendMessage(msg);
						}
					} 
					else if(UIUtility.filtrateDevice(dvrDevice)){
						showMyDialog(R.string.common_msg_dev_not_supported);						
					}
					else // success
					{ 
						final Thread OpenChannelThread[] =new Thread[openDevice.getChannelList().size()];																
						for (int j = 0; j < openDevice.getChannelList().size(); j++) {
							final Channel channel =openDevice.getChannelList().get(j);   
							final int subType =openDevice.getSubType();
							AV_IN_QueryUserInfo inParam =new AV_IN_QueryUserInfo();
							inParam.nChanneID =channel.getChannelNum();
							inParam.authTpe =AuthType.MONITOR;
							AV_OUT_QueryUserInfo outParam =new AV_OUT_QueryUserInfo();
							// Permission is checked per channel. A channel that is refused or
							// times out gets an error in its window and releases the login unless
							// another window still uses it.
							boolean operate =AVNetSDK.AV_QuerryUserInfo(dvrDevice, inParam, outParam);
							if(!operate)
							{
								Message msg = mHandler.obtainMessage();
								Bundle b = new Bundle();
								msg.what =106;  
								b.putInt("num", openDevice.getChannelList().get(j).playNum);  
								String error = mActivity.getString(R.string.login_timeout);
								b.putString("textName", error + " - "
										+ openDevice.getChannelList().get(j).getChannelShowName());
								msg.setData(b);
								mHandler.sendMessage(msg);
								checkForHasChannel(dvrDevice);  
 								
							}
							else if(operate&&outParam.bHasPermission)
							{
								final int channelSubType =subType;
								int index = ++mThreadIndex;
								String channelThreadName = "LivePreviewThread_"+index;
								OpenChannelThread[j] = new Thread(channelThreadName) { 
									public void run() { 
										openChannel(channel.getLocalChannelId(), channel.getChannelNum(), channel.getChannelShowName(), channel.getPlayNum(), dvrDevice , channelSubType);
									} 
								}; 
								OpenChannelThread[j].start();
							}else
							{
								Message msg = mHandler.obtainMessage();
								Bundle b = new Bundle(); 
								msg.what =106 ; 
									
								String errorText=String.valueOf(getString(R.string.common_msg_no_permission));
								b.putString("textName", errorText+" - "
										+ channel.getChannelShowName()); 
								b.putInt("num", channel.getPlayNum());
								msg.setData(b);
								mHandler.sendMessage(msg);
								checkForHasChannel(dvrDevice);
							}
						}
						// Waiting for the channel threads keeps this device thread, and so the
						// outer join, alive until every open has finished.
						for(int k=0 ;k<OpenChannelThread.length;k++)
						{
							if(OpenChannelThread[k]!=null)
							{
								try {
									OpenChannelThread[k].join();
								} catch (InterruptedException e) { 
									e.printStackTrace();
								}
								Log.d("Thread", "Channel Thread : "+OpenChannelThread[k].getName()+"exit"); 
							}
						}
						
					}  
				}				
			};
			OpenDeviceThread[i].start();
		}
		for(int j=0 ;j<OpenDeviceThread.length;j++)
		{
			if(OpenDeviceThread[j]!=null)
			{
				try {
					OpenDeviceThread[j].join();
					Log.d("Thread", "device Thread : "+OpenDeviceThread[j].getName()+"exit"); 
				} catch (InterruptedException e) { 
					e.printStackTrace();
				}				
			}
		}
		// Callers also call dismissDialog afterwards; the second call finds the field null and
		// does nothing.
		dismissDialog();
	}
	/**
	 * Plays one channel in the selected window on a worker, behind a progress dialog. An existing
	 * stream in that window is stopped and its login released first. The device row, the login,
	 * the device filter, the channel count and the user's permission are checked in that order,
	 * and each failure writes a reason into the window.
	 */
	private void playChannel(int localChannelId,String textName,int channelNum) 
	{
		mProgressDialog = ProgressDialog.show(LivePreviewActivity.this, getString(R.string.common_msg_wait), getString(R.string.common_msg_connecting));
		mProgressDialog.setCancelable(false);
		int index = ++mThreadIndex;
		Thread th = new Thread("LivePreviewThread_"+index) {
			public void run() {
				try {
					
					if(mWindows[mCurrentChooseId].player != null)
					{
						runOnUiThread(new Runnable() { 
							@Override
							public void run() {
								// stopRecord touches views, so it is posted to the UI thread while
								// the stream is stopped here.
								stopRecord(mCurrentChooseId);								
							} 
						});
						AVNetSDK.AV_CloseAudio(mWindows[mCurrentChooseId].player);
						AVNetSDK.AV_StopRealPlay(mWindows[mCurrentChooseId].player);
						// The player is cleared before the login check, so this window no longer
						// counts as a user of the device.
						mWindows[mCurrentChooseId].player  = null;
						checkForHasChannel(mWindows[mCurrentChooseId].device);
					}
					AV_OUT_Login outLoginParam= new AV_OUT_Login();
					Message msg = mHandler.obtainMessage();
					msg.what = 117;  
					msg.arg1 = mCurrentChooseId;
					mHandler.sendMessage(msg);
					Device localDevice = getDeviceByLocalChannel(localChannelId);					
					if (localDevice ==null)
					{
						msg = mHandler.obtainMessage();
						Bundle b = new Bundle();
						msg.what = 106;
						
						b.putInt("num", mCurrentChooseId);
						
						b.putString("textName", mActivity.getString(R.string.dev_msg_has_deleted));
						msg.setData(b);
						mHandler.sendMessage(msg);
						dismissDialog();
						return;
					}
					AV_HANDLE device = loginDevice(localDevice, outLoginParam);
					if (device == null) {

						msg = mHandler.obtainMessage();
						Bundle b = new Bundle();
						msg.what = 106;
						
						b.putInt("num", mCurrentChooseId);
						int nMsgID =MsgHelper.instance().getMsg(outLoginParam.emErrorCode);
						String error = mActivity.getString(nMsgID);
						
						b.putString("textName", error + " - "
								+ textName);
						msg.setData(b);
						mHandler.sendMessage(msg);

						dismissDialog();
						return;
					}
					
					if(UIUtility.filtrateDevice(device))
					{
						showMyDialog(R.string.common_msg_dev_not_supported);
						return;
					}
						
					int chnCnt = ((CDevice)device).getDevInfo().channelcount;// query the device's channel count from the device
					// Channel numbers are 0-based: on a device reporting 4 channels, channelNum 4
					// is rejected.
					if(channelNum >=chnCnt)
					{
						msg = mHandler.obtainMessage();
						Bundle b = new Bundle();
						msg.what = 106;
						
						b.putInt("num", mCurrentChooseId);
						String error = mActivity.getString(R.string.push_chn_not_exist);
						
						b.putString("textName",error + " - "+textName);
						msg.setData(b);
						mHandler.sendMessage(msg);						
						checkForHasChannel(device);
						dismissDialog();
						return;						
					}	
 
					
					AV_IN_QueryUserInfo inParam =new AV_IN_QueryUserInfo();
					inParam.nChanneID =channelNum;
					inParam.authTpe =AuthType.MONITOR;
					AV_OUT_QueryUserInfo outParam =new AV_OUT_QueryUserInfo();
					boolean operate =AVNetSDK.AV_QuerryUserInfo(device, inParam, outParam);
					if(!operate)
					{
						msg = mHandler.obtainMessage();
						Bundle b = new Bundle();
						msg.what = 106;
						
						b.putInt("num",  mCurrentChooseId);
						String error = mActivity.getString(R.string.login_timeout);
						b.putString("textName", error + " - "+textName);
						msg.setData(b);
						mHandler.sendMessage(msg);
						checkForHasChannel(device);  
						dismissDialog();
						return;
					}
					else if(operate&&outParam.bHasPermission) 
					{ 
						openChannel(localChannelId, channelNum, textName, mCurrentChooseId, device , localDevice.getSubType());
						
						dismissDialog();
						return;
					}		
					else
					{
						msg = mHandler.obtainMessage();
						Bundle b = new Bundle();
						msg.what = 106;
						
						b.putInt("num", mCurrentChooseId);
						String error = mActivity.getString(R.string.common_msg_no_permission);
						b.putString("textName", error+ " - "+textName);
						msg.setData(b);
						mHandler.sendMessage(msg);
						checkForHasChannel(device);
						dismissDialog(); 
						return;
					}				
				} catch (Exception e) {
					e.printStackTrace();
					dismissDialog();
				}

			}

		};
		th.start();
	}

    /**
     * Builds the play request with this activity as listener and the window's surface as the view,
     * and clears the window first. A player already in the window is stopped, and its old login is
     * kept only if it is the same device. On success the window records the channel. Rendering
     * starts only if the activity is resumed and the window is visible (any window in grid mode,
     * only the selected one in full screen), and audio moves here if listening is on for the
     * selected window.
     */
    private void openChannel(int localChannelId, int channelNum,
            String textName, int index, AV_HANDLE device, int subType) {
        AV_IN_RealPlay refInParam = new AV_IN_RealPlay();
        refInParam.nChannelID = channelNum;
        refInParam.nSubType = subType;
        refInParam.playerEventListener = this;
        refInParam.netWorkListener = this;
        refInParam.playView = (IPlayView) mWindows[index].surfaceView;
        Message startMsg = mHandler.obtainMessage();
        startMsg.what = 117;
        startMsg.arg1 = index;
        mHandler.sendMessage(startMsg);

        // new open
        if (mWindows[index].player != null) {
            AVNetSDK.AV_CloseAudio(mWindows[index].player);
            AVNetSDK.AV_StopRealPlay(mWindows[index].player);
            // Passing the new device keeps the old login when the window is being reopened on the
            // same device.
            checkForHasChannel(index, device);
            mWindows[index].player = null;
        }
        AV_HANDLE player = AVNetSDK.AV_RealPlay(device, refInParam, null);
        if (null == player) {
            Message msg = mHandler.obtainMessage();
            Bundle b = new Bundle();
            msg.what = 106;
            b.putInt("num", index);
            int nMsgID = MsgHelper.instance().getMsg(AVNetSDK.AV_GetLastError());
            String error = mActivity.getString(nMsgID); 
            b.putString("textName", error + " - " + textName);
            msg.setData(b);
            mHandler.sendMessage(msg);
            checkForHasChannel(device);
        } else {
            mWindows[index].open(localChannelId, channelNum, player, device);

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
                    AVNetSDK.AV_EnableRender(mWindows[index].player, false);
                }
            } else {
                synchronized (mStateFlg) {
                    if (mState == ActivityState.Resume) {
                        AVNetSDK.AV_EnableRender(mWindows[index].player, true);
                    } else {
                        AVNetSDK.AV_EnableRender(mWindows[index].player, false);
                    }
                }
            }

            Message m = mHandler.obtainMessage();
            Bundle b = new Bundle();
            m.what = 107;
            b.putInt("num", index);
            b.putInt("localChannelId", localChannelId);
            b.putString("textName", textName);
            m.setData(b);
            mHandler.sendMessage(m);

            if (mSoundOn && index == mCurrentChooseId) {
                for (int i = 0; i < 4; ++i) {
                    if (null != mWindows[i].player) {
                        AVNetSDK.AV_CloseAudio(mWindows[i].player);
                    }
                }

                if (null != mWindows[index].player) {
                    AVNetSDK.AV_OpenAudio(mWindows[index].player);
                }
            } 
        }
    }

    /**
     * Returns null when no device row has this id.
     */
    private Device getDeviceByLocalId(int localId) {
        Device device = null;
        String getDeviceSQL = "SELECT ip,port,username,password,id,previewType"
                + " FROM devices WHERE id = ?";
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
     * Finds the device through the channel's did; returns null when the channel or device row is
     * gone.
     */
    private Device getDeviceByLocalChannel(int localChannelId) {
        Device device = null;
        String getDeviceSQL = "SELECT ip,port,username,password,id,previewType"
                + " FROM devices WHERE id = (SELECT did FROM channels WHERE id = ?)";
        Cursor cursor = mDataBase.rawQuery(getDeviceSQL,
                new String[] { String.valueOf(localChannelId) });
        if (cursor.moveToNext()) {
            device = new Device(cursor.getString(0), cursor.getInt(1),
                    cursor.getString(2), cursor.getString(3),
                    cursor.getInt(4), cursor.getInt(5));
        }
        cursor.close();

        return device;
    }

    /**
     * A null device gives null. A device already logged in with the same IP and port is reused
     * without a new login and without refreshing names. A new login is added to mDeviceList, and
     * its channel names are fetched and written to the database. When the name query fails,
     * generated names are used: with 3 channels they are the remote channel label followed by 01,
     * 02 and 03.
     */
    private AV_HANDLE loginDevice(Device localDevice, AV_OUT_Login outLoginParam) {
        AV_HANDLE device = null;
        if (null == localDevice) {
            device = null;
        } else {
            AV_IN_Login inLoginParm = new AV_IN_Login();
            inLoginParm.strDevIP = localDevice.getIp();
            inLoginParm.nDevPort = localDevice.getPort();
            inLoginParm.strUsername = localDevice.getUserName();
            inLoginParm.strPassword = localDevice.getPassWord();
            inLoginParm.nSpecCap = 0;
            inLoginParm.connStatusListener = this;
            
            String ip = inLoginParm.strDevIP;
            int port = inLoginParm.nDevPort;
            
            synchronized (mDeviceList) {
                for(CDevice nDevice : mDeviceList) {
                        if(ip.equals(nDevice.getDevIp())) {
                            if(port == nDevice.getDevPort()) {
                                device = nDevice;
                                return device;
                            }
                        }
                }
            }

            device = AVNetSDK.AV_Login(inLoginParm, outLoginParam);

            if (null != device) {
                synchronized (mDeviceList) {
                    mDeviceList.add((CDevice)device);
                }
                
                AV_HANDLE nDevice =(AV_HANDLE) device;
                int deviceId = localDevice.getId();
                AV_IN_Config inParam = new AV_IN_Config();
                AV_OUT_Config outParam = new AV_OUT_Config();
                inParam.type = E_ConfigType.CHANNEL_NAME;
                boolean bGet = AVNetSDK.AV_GetDeviceConfig(nDevice, inParam,
                        outParam);
                if (!bGet) {
                    int count = outLoginParam.nChannelCount;
                    String[] names = new String[count];
                    for (int i = 0; i < count; i++) {
                        String s = getString(R.string.remote_chn_num);
                        String channelName = s + " " + String.format("%02d", i + 1);
                        names[i] = channelName;
                    }
                    updateLocalName(names, deviceId);
                } else {
                    updateLocalName((String[])outParam.value, deviceId);
                }
            }
        }
        return device;
    }

    /**
     * Posted to the UI thread. The selected window shows its placeholder, and confirming the alert
     * dismisses the pending progress dialog.
     */
    private void showMyDialog(final int resId) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (!isFinishing()) {
                    try {
                        mWindows[mCurrentChooseId].showSurfaceBack();
                        new AlertDialog.Builder(LivePreviewActivity.this)
                                .setTitle(R.string.common_msg_title)
                                .setMessage(resId)
                                .setCancelable(false)
                                .setPositiveButton(R.string.common_confirm,
                                        new DialogInterface.OnClickListener() {
                                            @Override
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
     * Only acts when the window has a player. The channel is saved as the window's remembered one,
     * recording stops, and the talk blink stops if it runs on this selected window. The title is
     * set by reason: a normal close blanks it, and other reasons prefix a message, so "Door - Ch1"
     * after a disconnect becomes the disconnected text followed by " - Door - Ch1". The stream
     * stops and the login is released unless something else uses it.
     */
    private void close(final int index, int type) {
        try {
            if (null != mWindows[index].player) {
                saveOnePlayer(index);
                stopRecord(index);
                if (index == mCurrentChooseId && mIsTalking
                        && mWindows[index].surfaceTalk.getVisibility() == View.VISIBLE) {
                    if (mTalkTimerTask != null) {
                        mTalkTimerTask.cancel();
                        mTalkTimerTask = null;
                    }
                    if (mTalkTimer != null) {
                        mTalkTimer.cancel();
                        mTalkTimer = null;
                    }
                }
                mWindows[index].surfaceTalk.setImageResource(R.drawable.calling1);

                switch (type) {
                case 111:
                    String s = getString(R.string.local_cfg_close);
                    StringBuilder error = new StringBuilder(s);
                    error.append(" - ").append(mWindows[index].surfaceText.getText().toString());
                    mWindows[index].surfaceText.setText("");
                    break;
                case 112:
                    String dis = getString(R.string.dev_state_disconnected);
                    StringBuilder errorDis = new StringBuilder(dis);
                    errorDis.append(" - ").append(mWindows[index].surfaceText.getText().toString());
                    mWindows[index].surfaceText.setText(errorDis.toString());
                    break;
                case 113:
                    errorDis = new StringBuilder(getString(R.string.player_stream_not_supportd));
                    errorDis.append(" - ").append(mWindows[index].surfaceText.getText().toString());
                    mWindows[index].surfaceText.setText(errorDis.toString());
                    break;
                case 114:
                    errorDis = new StringBuilder(getString(R.string.common_msg_low_menory));
                    errorDis.append(" - ").append(mWindows[index].surfaceText.getText().toString());
                    mWindows[index].surfaceText.setText(errorDis.toString());
                    break;
                case 116:
                    errorDis = new StringBuilder(getString(R.string.player_resolution_not_supportd));
                    errorDis.append(" - ").append(mWindows[index].surfaceText.getText().toString());
                    mWindows[index].surfaceText.setText(errorDis.toString());
                    break;
                }
                if (111 != type)
                {
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            if (null == mWindows[index].player) {
                                if (null != mWindows[index]){
                                    if(null != mWindows[index].surfaceText) {
                                        mWindows[index].surfaceText.setText("");
                                    }
                                }
                            }
                        }
                    }, 5000);
                }                
                AVNetSDK.AV_CloseAudio(mWindows[index].player);
                AVNetSDK.AV_StopRealPlay(mWindows[index].player);
                // With null as the second argument the window's own device is not kept, so it is
                // logged out unless another playing window or the talk session uses it.
                checkForHasChannel(index, null);
                mWindows[index].close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Logs out a device that no playing window and no talk session uses. With windows 0 and 2 both
     * on device D, releasing window 0 keeps D because window 2 still plays from it. A caller must
     * clear its own window's player first, or that window still counts as a user.
     */
    private void checkForHasChannel(AV_HANDLE device) {
        boolean hasChannel = false;
        for (int i = 0; i < 4; ++i) {
            if (null != mWindows[i].player
                    && mWindows[i].device == device) {
                hasChannel = true;
                break;
            }
        }

        if (mTalkDevice == device)
            hasChannel = true;

        if (!hasChannel) {
            AVNetSDK.AV_Logout(device);
            synchronized (mDeviceList) {
                mDeviceList.remove(device);
            }
        }
    }

    /**
     * Same check as above, but the window at index is skipped, so it does not count itself. The
     * window's device is kept when it equals the passed device. On logout the window's device
     * reference is also cleared.
     */
    private void checkForHasChannel(int index, AV_HANDLE device) {
        AV_HANDLE nDevice = mWindows[index].device;
        boolean hasChannel = false;
        for (int i = 0; i < 4; ++i) {
            if (null != mWindows[i].player && i != index
                    && mWindows[i].device == nDevice) {
                hasChannel = true;
                break;
            } else if (i == index && nDevice == device) {
                hasChannel = true;
                break;
            }
        }
       
        if (mTalkDevice == nDevice)
            hasChannel = true;

        if (!hasChannel) {
            AVNetSDK.AV_Logout(nDevice);
            mWindows[index].device = null;
            synchronized (mDeviceList) {
                mDeviceList.remove(nDevice);
            }
        }
    }

    private void closeAll() {
        for (int i = 0; i < 4; ++i) {
            close(i, 111);
        }
    }

    /**
     * Saving a group needs at least one playing window. The name picker opens on request 108 and
     * the group is saved in onActivityResult.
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
        }
        else if (!mIsOpenDialog) {
            Intent i = new Intent();
            i.putExtra("type", 0);
            i.setClass(getApplicationContext(), DialogActivity.class);
            startActivityForResult(i, 108);
            mIsOpenDialog = true;
        }
    }

    /**
     * Opens the preset picker on request 119 for a playing selected window; the chosen preset is
     * sent in onActivityResult.
     */
    private void openPoint() {
        if (mWindows[mCurrentChooseId] != null) {
            if(null != mWindows[mCurrentChooseId].player) {
                if (!mIsOpenDialog) {
                    Intent i = new Intent();
                    i.putExtra("type", 4);
                    i.setClass(getApplicationContext(), DialogActivity.class);
                    startActivityForResult(i, 119);
                    mIsOpenDialog = true;
                }
            }
        }
    }

    private void saveAllPlayer() {
        for (int i = 0; i < 4; ++i) {
            saveOnePlayer(i);
        }
    }

    /**
     * Clears the database flag of the window's old remembered channel, remembers the current
     * channel and title, removes that channel from other slots, and flags its row with this
     * window. With nowIds {3,8,-1,-1} and window 1 now playing 3, row 8 is reset, nowIds becomes
     * {-1,3,-1,-1}, and row 3 gets playNum 1.
     */
    private void saveOnePlayer(int index) {
        if (mWindows[index].player != null) {
            String deleteSql = "UPDATE channels SET isplay = 0,playNum = 0 WHERE id = "
                    + nowIds[index];
            mDataBase.execSQL(deleteSql);
            nowIds[index] = mWindows[index].localId;
            nowNames[index] = mWindows[index].surfaceText.getText().toString();

            for (int i = 0; i < 4; ++i) {
                if (index != i && nowIds[i] == nowIds[index]) {
                    nowIds[i] = -1;
                }
            }

            if (nowIds[index] != -1) {
                String updateSql = "UPDATE channels SET isplay = 1,playNum = ? WHERE id = ?";
                mDataBase.execSQL(updateSql,
                        new Object[] { index, nowIds[index] });
            }
        }
    }

    /**
     * Stores the playing windows as "localId&window" pairs with 1-based windows, the same format
     * getGroupData parses. Channels 12 and 15 in windows 0 and 2 give "12&1,15&3". The group is
     * also added to the in-memory lists, so the wheel can reach it without a reload.
     */
    private void saveGroup(String name) {
        String groupSQL = "INSERT INTO groups(name,channelMap) VALUES(?,?)";
        Integer[] channelIds = new Integer[4];
        String[] names = new String[4];
        Arrays.fill(channelIds, -1);
        StringBuffer groupStr = new StringBuffer();
        for (int i = 0; i < 4; i++) {
            if (null != mWindows[i].player) {
                channelIds[i] = mWindows[i].localId;
                String s = mWindows[i].surfaceText.getText().toString();
                names[i] = s;
                
                String group;
                if (groupStr.length() <= 0) {
                    group = mWindows[i].localId + "&" + (i + 1);
                } else {
                    group = "," + mWindows[i].localId + "&" + (i + 1);
                }
                groupStr.append(group);
            }
        }
        HashMap<Integer[], String[]> group = new HashMap<Integer[], String[]>();
        group.put(channelIds, names);
        mGroupList.add(group);
        mGroupNames.add(name);

        mDataBase.execSQL(groupSQL, new Object[] { name, groupStr.toString() });
    }

    /**
     * Makes the device's channel rows match the name list. Rows numbered at or above the new count
     * are deleted, existing rows are renamed by number, and missing rows are inserted. With rows 0
     * to 5 and four names, rows 4 and 5 go and 0 to 3 are renamed. With rows 0 and 1 and four
     * names, 0 and 1 are renamed and 2 and 3 are inserted. Rows are matched by position, so the
     * remaining rows must be numbered 0 to count-1. Errors are silently ignored.
     */
    private void updateLocalName(String[] channelNames, int deviceId) {
        try {
            if (channelNames != null) {
                int len = channelNames.length;
                mDataBase.delete("channels", "did=? and num >=?",
                        new String[] { String.valueOf(deviceId),
                                String.valueOf(len) });
                String insertChannelSql = "INSERT INTO channels(did,num,name) VALUES(?,?,?)";
                String sql = "UPDATE channels SET name =?  WHERE did = ? and num = ?";

                // get existing channels count
                String maxSql = "SELECT count(*) FROM channels WHERE did = "
                        + deviceId;
                Cursor c = mDataBase.rawQuery(maxSql, null);
                int preCount = 0;
                while (c.moveToNext()) {
                    preCount = c.getInt(0);
                }
                c.close();

                for (int i = 0; i < len; i++) {
                    if (i < preCount) {
                        mDataBase
                                .execSQL(sql, new Object[] { channelNames[i],
                                        deviceId, i });
                    } else {
                        mDataBase.execSQL(insertChannelSql, new Object[] {
                                deviceId, i, channelNames[i] });
                    }
                }

                String sqlUpdate = "UPDATE devices SET channelcount = " + len
                        + " WHERE id= " + deviceId;
                mDataBase.execSQL(sqlUpdate);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Restarts the wheel animation: a tick every 100 ms, stopped after one second, which gives
     * about ten frames. Any previous animation is cancelled first.
     */
    private void freshWheel() {
        if (mWheelTimerTask != null) {
            mWheelTimerTask.cancel();
        }
        if (mWheelTimer != null) {
            mWheelTimer.cancel();
        }
        mWheelTimer = new Timer();
        mWheelTimerTask = new FreshTimerTask(118, 0);
        mWheelTimer.scheduleAtFixedRate(mWheelTimerTask, 0, 100);

        mHandler.postDelayed(new Runnable() {
            public void run() {
                if (mWheelTimerTask != null) {
                    mWheelTimerTask.cancel();
                }
                if (mWheelTimer != null) {
                    mWheelTimer.cancel();

                }
            }
        }, 1000);
    }
	
	/**
	 * Saves every window's channel, stops talk, closes all windows, and logs out every remaining
	 * device before setting RESULT_OK. UIUtility.waitUpdateExit then takes the update thread list.
	 * With appExit, the function grid is told to exit too.
	 */
	private void exit(boolean appExit){
		saveAllPlayer();
		stopTalk();
		closeAll();
    	
    	synchronized ( mDeviceList ) 
        {      
    		for(int i = 0; i< mDeviceList.size(); i++)
     	   		AVNetSDK.AV_Logout(mDeviceList.get(i));
     	   
     	   mDeviceList.clear();
        }
    	   
        setResult(RESULT_OK);
        UIUtility.waitUpdateExit(mUpdateList, this);
        
        if (appExit 
        		&& FunctionGridActivity.instance != null
        		&& !FunctionGridActivity.instance.isFinishing()) {
			FunctionGridActivity.instance.exit();
		}
	}
		
	protected void onResume(){			
		// A "VIP" launch plays one channel directly. The extra is removed afterwards, so later
		// resumes do not play it again.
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
            getIntent().removeExtra("VIP");
    	}
        
		SharedPreferences shares = getSharedPreferences("dss_config", MODE_PRIVATE);
		// The PTZ step and groups are read again because other screens may have changed them while
		// this one was paused.
		mPTZStep = shares.getInt("ptz", 5);
		
		getGroupData();

		// Rendering is turned back on for every player in grid mode, or only for the selected
		// window in full screen, and listening resumes on the selected window.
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
		
		mTitleLayout.setBackgroundResource(0);
		mTitleLayout.setBackgroundResource(R.drawable.title_back);
		mTitleLayout.invalidate();
		
		// The title background is set again after 500 ms and the selected window gets its
		// highlight color.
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
						
		// Resume is published before the delayed dismiss below, so a dismiss requested later from
		// a worker runs immediately.
		synchronized(mStateFlg){
			mState = ActivityState.Resume;
		}

		if(mNeedDismiss){
			dismissDialog();
			mNeedDismiss = false;
		}		
		
		super.onResume();		
	}
	
	@Override
	protected void onPause(){		
		// Rendering and audio stop for every player before the state becomes Pause. After that,
		// openChannel keeps new players from rendering and dismissDialog defers.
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
	
	/**
	 * Stops any burst, saves and closes everything, closes the database, releases each surface's
	 * play view, and logs out every device. The static instance is cleared and the dialog
	 * dismissed in finally, even if a step throws.
	 */
	protected void onDestroy() {
		try{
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

	/**
	 * Login-level status callback, registered in loginDevice. An offline device leaves
	 * mDeviceList, and if it carried the talk session, talk is stopped on the UI thread.
	 */
	public int onConnectStatus(AV_HANDLE hLoginID, boolean bOnline, String strDevIp, int devPort, Object refUserParam)
    {	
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

		// A full SD card stops recording on the window whose player reported it.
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

	/**
	 * Lifecycle state shared with worker threads through mState.
	 */
	private enum ActivityState
	{
		Pause,
		Resume
	}
    
    /**
     * Holds the same list object as mSwitchList, so the menu handlers change the pages by editing
     * that list and calling notifyDataSetChanged. Each page view is added to and removed from the
     * ViewPager directly.
     */
    private class ViewPagerAdapter extends PagerAdapter{
        
        // 界面列表
            private List<View> viewList;
            public ViewPagerAdapter(List<View> views){
                viewList = views;
        }
            @Override
            // 获取当前窗体界面数
            public int getCount() {
                return viewList.size();
            }
            
            @Override
            public void finishUpdate(View arg0) {
            }
            
        @Override
            // 初始化arg1位置的界面
            public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager) arg0).addView(viewList.get(arg1),0);
                return viewList.get(arg1);
            }
            
            @Override
            //判断是否由对象生成界面
            public boolean isViewFromObject(View arg0, Object arg1) {
            return (arg0==arg1);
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
                // Returning POSITION_NONE makes the ViewPager drop and rebuild every page after
                // notifyDataSetChanged, so changes to mSwitchList show up.
                // POSITION_NONE makes notifyDataSetChanged drop and re-create every page, so changes
                // to the view list show up.
                // POSITION_NONE makes every page be rebuilt on notifyDataSetChanged.
                return PagerAdapter.POSITION_NONE;
            }
            
            
            @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView((View) arg2);
        }
            
    }
	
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
			// Only the first four items get a hold-to-move listener. Their position is the PTZ
			// command, and the step is the mPTZStep value when the view is built.
			if(position < 4){
				i.setOnTouchListener(new CloudTouchListener(position, mPTZStep, false));
			}
			return i;
		}
	}

	/**
	 * Runs on the Timer thread and only posts to mHandler, so the handling runs on the handler's
	 * thread. what is the given number, and "num" is the window index.
	 *
	 * Runs on the Timer thread and only forwards what=mNo with "num"=mIndex to mHandler.
	 */
	public class FreshTimerTask extends TimerTask {

		private int mNo;
		private int mIndex;

		/**
		 * no is the message code and index the window number carried in "num". The talk and record
		 * blinks use the window index, and the wheel animation passes 0.
		 */
		public FreshTimerTask(int no, int index) {
			mNo = no;
			mIndex = index;
		}

		@Override
		public void run() {
			Message m = mHandler.obtainMessage();
			Bundle b = new Bundle();
			m.what = this.mNo;
			b.putInt("num", this.mIndex);
			m.setData(b);
			mHandler.sendMessage(m);
		}
	}

	/**
	 * A device row from the database, plus the channels playChannels will open on it after one
	 * login.
	 */
	class Device {
		private int id;
		private String ip;
		private int port;
		private String userName;
		private String passWord;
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
	 * channelNum is the channel number on the device, playNum the window index, and localChannelId
	 * the database id.
	 */
	class Channel 
	{
		private int channelNum;
		private int playNum;
		private int localChannelId;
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
		public Channel(int nChannelNum,int nPlayNum,int nLocalChannelId,String nChannelShowName)
		{
			channelNum =nChannelNum;
			playNum = nPlayNum;
			localChannelId = nLocalChannelId;
			channelShowName =nChannelShowName;
		}
	}

	// Takes a burst of snapshots (3 or 5 depending on mode) of one window, one per tick
	private class CaptureTimerTask extends java.util.TimerTask{	  
		/**
		 * index counts shots taken, count is the burst size, and current is the window. Modes
		 * other than 1 and 2 leave count at 0, so the first tick ends the burst at once.
		 */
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
			// With count 3, shots run at 0, 1 and 2 s, and the tick at 3 s cancels the timer and
			// clears the busy flag. Clearing the fields lets multiCapture start a new burst.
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

						
			// While this is set, capture and record taps are ignored.
			mIsSnapShoting = true;
			snapShot(current);
		
			index ++;			
		}				
	};
	
	/**
	 * Sends a start command for the selected window and a stop 200 ms later. The delayed stop
	 * reads mCurrentChooseId when it runs.
	 */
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
	
	/**
	 * While the button is held, a thread repeats the command every 100 ms as long as the selected
	 * window plays. Release waits for that thread and then sends one stop.
	 */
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
						// In landscape the gallery scrolls to the pressed item to show which
						// direction is active.
						mGallery.setSelection(mCommand,true);
					}					
					mPTZThread = null;
					// keep sending the PTZ command while the control is held down
					mPTZThread = new Thread(){		
						public void run() {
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
								// The join waits on the UI thread, at most for one 100 ms sleep
								// plus one SDK call, so the stop cannot overtake a repeat.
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
			
			// In landscape the touch is consumed, so the Gallery does not also treat it as a drag.
			if(!mIsPortrait){
				return true;
			}
			else{
				return false;
			}					
		}		
	}
	
	/**
	 * Type 102 is a video surface (PTZ flings in full screen) and type 118 is the group wheel
	 * (group switching).
	 */
	private class mGestureListener implements GestureDetector.OnGestureListener
    {
    	private int mType;
    	
    	public mGestureListener(int type)
    	{
    		mType = type;
    	}
    	
    	@Override    
        public boolean onDown(MotionEvent e) 
    	{  
            return false;    
        }

        @Override    
        public void onShowPress(MotionEvent e) 
        {    
              
        }

        @Override    
        public boolean onSingleTapUp(MotionEvent e) 
        {    
        	
            return false;    
        }    

        @Override    
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) 
        {    
        
           return false;    
        }    

        @Override    
        public void onLongPress(MotionEvent e) {
              
        }

        @Override    
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) 
        {    
        	if(mIsFullScreen && mWindows[mCurrentChooseId].player != null && mType == 102)
        	{
        		mEndFlingTime = System.currentTimeMillis(); 
        		
        		// Flings less than FLING_MIN_TIME (600 ms) after the previous fling or pinch are
        		// dropped. A dropped fling also restarts that window, so rapid repeated swipes keep
        		// being ignored.
        		if( (mEndFlingTime-mStartFlingTime) < FLING_MIN_TIME )
        		{
        			mStartFlingTime = System.currentTimeMillis(); 
        			return false;
        		}
        		
        		mStartFlingTime = System.currentTimeMillis();
        		
        		AV_IN_PTZ pInParam = new AV_IN_PTZ();
	        	pInParam.nChannelID = mWindows[mCurrentChooseId].num;
	        	pInParam.nParam1 = 0;
	    		pInParam.nParam2 = mPTZStep;
	    		pInParam.nParam3 = 0;
	    		pInParam.bStop = false;
	    		
	    		AV_OUT_PTZ outParam = new AV_OUT_PTZ();
	    					    		
        		// A straight move needs more than FLING_MIN_DISTANCE (40 px) of travel, more than
        		// FLING_MIN_VELOCITY (100 px/s) of speed on that axis, and under 70 px of drift on
        		// the other axis. A diagonal branch is reached only when that drift is 70 px or
        		// more, because the straight branches are checked first.
        		if(((e1.getX()-e2.getX()) > FLING_MIN_DISTANCE &&  Math.abs(velocityX) > FLING_MIN_VELOCITY) && Math.abs(e1.getY()-e2.getY()) < 70 )
        		{
        			Log.d("fling","left");
        			showFlingIcon(2);
               	 	pInParam.nType = 3;
        		}
        		else if(((e2.getX()-e1.getX()) > FLING_MIN_DISTANCE &&  Math.abs(velocityX) > FLING_MIN_VELOCITY) && Math.abs(e1.getY()-e2.getY()) < 70 )
        		{
        			Log.d("fling","right");
        			showFlingIcon(3);
              	 	pInParam.nType = 2;
        		}
        		else if(((e1.getY()-e2.getY()) > FLING_MIN_DISTANCE &&  Math.abs(velocityY) > FLING_MIN_VELOCITY) && Math.abs(e1.getX()-e2.getX()) < 70 )
        		{
        			Log.d("fling","up");
        			showFlingIcon(0);
              	 	pInParam.nType = 1;
        		}
        		else if(((e2.getY()-e1.getY()) > FLING_MIN_DISTANCE &&  Math.abs(velocityY) > FLING_MIN_VELOCITY) && Math.abs(e1.getX()-e2.getX()) < 70 )
        		{
        			Log.d("fling","down");
        			showFlingIcon(1);
        	 		pInParam.nType = 0;
        		}
        		else if(((e1.getX()-e2.getX()) > FLING_MIN_DISTANCE &&  Math.abs(velocityX) > FLING_MIN_VELOCITY) && ((e1.getY()-e2.getY()) > FLING_MIN_DISTANCE &&  Math.abs(velocityY) > FLING_MIN_VELOCITY))
        		{
        			Log.d("fling","left-up");
        			showFlingIcon(4);
               		pInParam.nParam1 = mPTZStep;
               		pInParam.nType = 35;
        		}
        		else if(((e2.getX()-e1.getX()) > FLING_MIN_DISTANCE &&  Math.abs(velocityX) > FLING_MIN_VELOCITY) && ((e1.getY()-e2.getY()) > FLING_MIN_DISTANCE &&  Math.abs(velocityY) > FLING_MIN_VELOCITY))
        		{
        			Log.d("fling","Right-up");
        			showFlingIcon(5);
               		pInParam.nParam1 = mPTZStep;
            		pInParam.nType = 34;
        		}
        		else if(((e1.getX()-e2.getX()) > FLING_MIN_DISTANCE &&  Math.abs(velocityX) > FLING_MIN_VELOCITY) && ((e2.getY()-e1.getY()) > FLING_MIN_DISTANCE &&  Math.abs(velocityY) > FLING_MIN_VELOCITY))
        		{
        			Log.d("fling","left-down");
        			showFlingIcon(6);
                	pInParam.nParam1 = mPTZStep;
            		pInParam.nType = 33;
        		}
        		else if(((e2.getX()-e1.getX()) > FLING_MIN_DISTANCE &&  Math.abs(velocityX) > FLING_MIN_VELOCITY) && ((e2.getY()-e1.getY()) > FLING_MIN_DISTANCE &&  Math.abs(velocityY) > FLING_MIN_VELOCITY))
        		{
        			Log.d("fling","Right-down");
        			showFlingIcon(7);
               		pInParam.nParam1 = mPTZStep;
            		pInParam.nType = 32;
        		}
        		else
        		{
        			return false;
        		}

        		// The stop reuses the same request with bStop set and is sent 200 ms later.
        		AVNetSDK.AV_ControlPTZ(mWindows[mCurrentChooseId].device,pInParam,outParam);       		
        		
        		pInParam.bStop = true;
        		
        		final AV_IN_PTZ in = pInParam;
        		
        		mHandler.postDelayed(new Runnable()
        		{
        			@Override
					public void run()
        			{
        				AV_OUT_PTZ outParam = new AV_OUT_PTZ();
            			AVNetSDK.AV_ControlPTZ(mWindows[mCurrentChooseId].device,in,outParam);  
        			}
            	}, 200);		
        	}
            else if((e1.getX()-e2.getX()) > FLING_MIN_DISTANCE &&  Math.abs(velocityX) > FLING_MIN_VELOCITY)
            {
            	 // On the wheel, a swipe to the left opens the next group and wraps from the last
            	 // to the first: with 3 groups, id 2 becomes 0. Outside full screen and when no
            	 // switch is running, all windows are closed, the group name shows for 5 s, and a
            	 // worker waits 500 ms before opening the group in mode 0, then clears mIsFling.
            	 // The wheel animation runs even when the switch is refused.
            	 if(mType == 118)
            	 {
            		 freshWheel();
            		 if(!mIsFullScreen && mGroupList != null && mGroupList.size()>0 && mGroupCurrentId <= (mGroupList.size() - 1) && mGroupCurrentId >= 0 && !mIsFling)
            		 {
	            		 closeAll();
	            		 mIsFling = true;
	            		 mProgressDialog=ProgressDialog.show(LivePreviewActivity.this, getString(R.string.common_msg_wait), getString(R.string.common_msg_connecting));
	                     mProgressDialog.setCancelable(false);
	            	     mGroupCurrentId++;	            
	            	   	 if(mGroupCurrentId >= mGroupList.size())
	            	 	 {
	            	 		mGroupCurrentId = 0;
	            	 	 }
	            	 
	            	 	
	            	     mHandler.removeMessages(120);
	            	     mGroupText.setText(mGroupNames.get(mGroupCurrentId));
	            	     mHandler.sendEmptyMessageDelayed(120, 5000);
		            	 new Thread()
		            	 {
		            		 public void run()
		            		 {
		            			
		            			 try{ Thread.sleep(500); } catch (InterruptedException e) {e.printStackTrace();}
		            			 HashMap<Integer[], String[]> map = mGroupList.get(mGroupCurrentId);
		            		     Iterator<Map.Entry<Integer[], String[]>> iterator = map.entrySet().iterator();
		            	    	 while(iterator.hasNext()) 
		            	    	 {
		            	    		 Map.Entry<Integer[], String[]> entry = iterator.next();
		            	    		 int[] ids = new int[4];
		            	    		 for(int i=0; i<4; i++)
		            	    		 {
		            	    			 ids[i] = entry.getKey()[i];
		            	    		 }
		            	    		 playChannels(ids,entry.getValue(), 0);
		            	    	 }
		            	    	 
		            	 		 dismissDialog();
								 mIsFling = false;
		            		 }
		            	 }.start();
	                 }
            	 }
            }
            else if((e2.getX()-e1.getX()) > FLING_MIN_DISTANCE &&  Math.abs(velocityX) > FLING_MIN_VELOCITY)
            {
            	 // A swipe to the right opens the previous group, wrapping from the first to the
            	 // last.
            	 if(mType == 118)
            	 {
            		 freshWheel();
            		 if(!mIsFullScreen && mGroupList != null && mGroupList.size()>0 && mGroupCurrentId >= 0 && mGroupCurrentId<=(mGroupList.size() - 1) && !mIsFling)
            		 {
	            		 closeAll();
	            		 mProgressDialog=ProgressDialog.show(LivePreviewActivity.this, getString(R.string.common_msg_wait), getString(R.string.common_msg_connecting));
	                     mProgressDialog.setCancelable(false);
	            		 mIsFling = true;
	            		 mGroupCurrentId--;	        	
	            		 if(mGroupCurrentId < 0)
	            		 {
	            			 mGroupCurrentId = mGroupList.size() - 1;
	            		 }
	            		 mHandler.removeMessages(120);
	            		 mGroupText.setText(mGroupNames.get(mGroupCurrentId));
	            		 mHandler.sendEmptyMessageDelayed(120, 5000);
		            	 new Thread()
		            	 {
		            		 public void run()
		            		 {
		            			 try{ Thread.sleep(500); } catch (InterruptedException e) {e.printStackTrace();}
		            			 HashMap<Integer[], String[]> map = mGroupList.get(mGroupCurrentId);
		            		     Iterator<Map.Entry<Integer[], String[]>> iterator = map.entrySet().iterator();
		            	    	 while(iterator.hasNext()) 
		            	    	 {
		            	    		 Map.Entry<Integer[], String[]> entry = iterator.next();
		            	    		 int[] ids = new int[4];
		            	    		 for(int i=0; i<4; i++)
		            	    		 {
		            	    			 ids[i] = entry.getKey()[i];
		            	    		 }
		            	    		 playChannels(ids,entry.getValue(), 0);
		            	    	 }
		            	    	 
		            	    	 dismissDialog();
								 mIsFling = false;
		            		 }
		            	 }.start();
	                 }
            	 }
            }
           return false;    
        }    
    };
  
    /**
     * Single-pointer touches go to the normal gesture detector. With two or more pointers in full
     * screen it measures a pinch: a gap closing by more than 100 px sends command 5 with icon 8,
     * and opening by more than 150 px sends command 4 with icon 9. A pinch also restarts the fling
     * cooldown, so its finger-up is not read as a fling.
     */
    private class mGestureDetectorClass extends GestureDetector implements View.OnTouchListener
    {
    	float endLength = 0;
    	float startLength = 0;
    	
        public mGestureDetectorClass(Context context, GestureDetector.OnGestureListener listener) 
        {    
            super(context, listener);    

        } 

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			if(event.getPointerCount() <= 1)
			{
	    		return onTouchEvent(event); 
	    	}
			else
			{
				if( mIsFullScreen && mWindows[mCurrentChooseId].player != null )
				{
					mStartFlingTime = System.currentTimeMillis();
					switch (event.getAction() & MotionEvent.ACTION_MASK) 
					{		
						case MotionEvent.ACTION_DOWN:
						case MotionEvent.ACTION_POINTER_DOWN:
							startLength=spacing(event);            		
							break;    
						case MotionEvent.ACTION_POINTER_UP:
						case MotionEvent.ACTION_UP:
							endLength=spacing(event);
							if(startLength > 0  && endLength > 0)
						   	{		           		 
						   		// From a 300 px gap to 150 px is a 150 px close, so the first
						   		// branch runs. From 150 to 320 is a 170 px opening, so the second
						   		// runs.
						   		if((startLength - endLength)>100)
								{		
						   			Log.d("fling","small");
						   			
						   			AV_IN_PTZ pInParam = new AV_IN_PTZ();
						   			pInParam.nChannelID = mWindows[mCurrentChooseId].num;
						   			pInParam.nType = 5;
						        	pInParam.nParam1 = 0;
						    		pInParam.nParam2 = mPTZStep;
						    		pInParam.nParam3 = 0;
						    		pInParam.bStop = false;
						    		
						    		showFlingIcon(8);
						    		
						    		AV_OUT_PTZ outParam = new AV_OUT_PTZ();
									AVNetSDK.AV_ControlPTZ(mWindows[mCurrentChooseId].device,pInParam,outParam);  
									
									mHandler.postDelayed(new Runnable()
					        		{
					        			@Override
										public void run()
					        			{
					        				AV_IN_PTZ pInParam = new AV_IN_PTZ();
								        	pInParam.nChannelID = mWindows[mCurrentChooseId].num;
								        	pInParam.nType = 5;
								        	pInParam.nParam1 = 0;
								    		pInParam.nParam2 = mPTZStep;
								    		pInParam.nParam3 = 0;
								    		pInParam.bStop = true;
								    		
								    		AV_OUT_PTZ outParam = new AV_OUT_PTZ();
					            			AVNetSDK.AV_ControlPTZ(mWindows[mCurrentChooseId].device,pInParam,outParam);  
					            			
					        			}
					            	}, 200);	
										            			
								}
						   		else if( ( endLength - startLength ) > 150)
								{							
						   			Log.d("fling","large");
						   			
						   			AV_IN_PTZ pInParam = new AV_IN_PTZ();
						   			pInParam.nChannelID = mWindows[mCurrentChooseId].num;
						   			pInParam.nType = 4; 
						        	pInParam.nParam1 = 0;
						    		pInParam.nParam2 = mPTZStep;
						    		pInParam.nParam3 = 0;
						    		pInParam.bStop = false;
						    		
						    		showFlingIcon(9);
						    		
						    		AV_OUT_PTZ outParam = new AV_OUT_PTZ();
									AVNetSDK.AV_ControlPTZ(mWindows[mCurrentChooseId].device,pInParam,outParam);  
									
									mHandler.postDelayed(new Runnable()
					        		{
					        			@Override
										public void run()
					        			{
					        				AV_IN_PTZ pInParam = new AV_IN_PTZ();
								        	pInParam.nChannelID = mWindows[mCurrentChooseId].num;
								        	pInParam.nType = 4; 
								        	pInParam.nParam1 = 0;
								    		pInParam.nParam2 = mPTZStep;
								    		pInParam.nParam3 = 0;
								    		pInParam.bStop = true;
								    		
								    		AV_OUT_PTZ outParam = new AV_OUT_PTZ();
					            			AVNetSDK.AV_ControlPTZ(mWindows[mCurrentChooseId].device,pInParam,outParam);  
					            					       			
					        			}
					            	}, 200);	
								}
						   	}					
							break; 
						default:
							break;
					}		
				}

				return false;
			}
		}

		/**
		 * Distance between the first two pointers: dx 90 and dy 120 give 150.
		 */
		private float spacing(MotionEvent event)
		{ 		      
		   float x = event.getX(0) - event.getX(1);    
		   float y = event.getY(0) - event.getY(1);    
		   return (float) FloatMath.sqrt(x * x + y * y);    
		}     	
    }
    
	/**
	 * A confirmed single tap on the selected, empty window opens the device list. A double tap
	 * toggles full screen for the selected window.
	 */
	private class mDoubleTapListener implements GestureDetector.OnDoubleTapListener
	{

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e)
		{
			if(mWindows[mCurrentChooseId].player == null && mIsChoose)
        	{
        		openDeviceList();
        	}

			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e)
		{
			if(mIsFullScreen)
			{			
				// Leaving full screen shows and resizes every window and restarts all renders.
				// Scaling is enabled when two thirds of the video width exceeds one cell: a
				// 704-wide video gives 469 > 360, so it is on.
				mIsFullScreen = false;
				for(int i=0; i<4; i++)
				{
					mWindows[i].surfaceRoot.setVisibility(View.VISIBLE);
					mWindows[i].surfaceBack.setVisibility(View.VISIBLE);
					mWindows[i].surfaceView.setVisibility(View.VISIBLE);
					resertSurfaceViewSize(i);
					if(mWindows[i].player != null)
					{
						AVNetSDK.AV_EnableRender(mWindows[i].player, true);
					}
				}
				if(mWindows[mCurrentChooseId].videoWidth*2/3 > mSurfaceRootWidth)
				{
					AVNetSDK.AV_EnableImageScale(mWindows[mCurrentChooseId].player,true);
				}
				else
				{
					AVNetSDK.AV_EnableImageScale(mWindows[mCurrentChooseId].player,false);
				}				
			}
			else
			{
				// Entering full screen hides the other windows and stops their rendering. Scaling
				// is compared against two cells: 469 < 720, so it is off for the 704-wide video.
				mIsFullScreen = true;
				for(int i=0; i<4; i++)
				{
					if(i != mCurrentChooseId)
					{
						if(mWindows[i].player != null)
						{
							AVNetSDK.AV_EnableRender(mWindows[i].player, false);
						}
						mWindows[i].surfaceRoot.setVisibility(View.GONE);
						mWindows[i].surfaceBack.setVisibility(View.GONE);
						mWindows[i].surfaceView.setVisibility(View.GONE);
					}
				}
				resertSurfaceViewSize(mCurrentChooseId);			
				if(mWindows[mCurrentChooseId].videoWidth*2/3 > mSurfaceRootWidth*2)
				{
					AVNetSDK.AV_EnableImageScale(mWindows[mCurrentChooseId].player,true);
				}
				else
				{
					AVNetSDK.AV_EnableImageScale(mWindows[mCurrentChooseId].player,false);
				}	
			}
			return false;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e)
		{
			
			return false;
		}
		
	}
}
