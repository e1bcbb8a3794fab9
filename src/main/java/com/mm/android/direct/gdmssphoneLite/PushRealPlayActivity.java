package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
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
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.ConnectStatusListener;
import com.mm.android.avnetsdk.param.IAV_NetWorkListener;
import com.mm.android.avnetsdk.param.IAV_PlayerEventListener;
import com.mm.android.avplaysdk.IViewListener;
import com.mm.android.ui.widget.ColorSeekBar;
import com.mm.android.ui.widget.Configure;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PushRealPlayActivity extends Activity implements IViewListener, IAV_NetWorkListener, IAV_PlayerEventListener, ConnectStatusListener {

	private static final int TYPEGROUP = 0;
	private static final int TYPEPRE = 1;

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
	
	private static final String DATABASENAME = "devicechannel.db";
	private static final String THREADNAME = "LivePreviewThread_";
	private static final String PRE_SQL = "SELECT c.id,d.devicename,c.name,c.playNum FROM (SELECT id ,did,name,playnum FROM channels WHERE isplay = 1 )c ,devices d WHERE c.did = d.id";
	/**
	 * This uses the density Configure holds when this class is first loaded, not the density at
	 * the time of use.
	 */
	private static final int TEXTHEIGHT = (int)(16 * Configure.screenDensity);
	private static final String PICTUREPATH = "/sdcard/snapshot/";
	private static final int[] cloudImage = {R.drawable.cloud_hor_up, R.drawable.cloud_hor_down, R.drawable.cloud_hor_left, R.drawable.cloud_hor_right,
		R.drawable.cloud_hor_zoomin, R.drawable.cloud_hor_zoomout, R.drawable.cloud_hor_point1, R.drawable.cloud_hor_point2, R.drawable.cloud_hor_circle1,
		R.drawable.cloud_hor_circle2, R.drawable.cloud_hor_point};
	private static final int FLING_MIN_DISTANCE = 40;
	private static final int FLING_MIN_VELOCITY = 100;
	private static final int FLING_MIN_TIME = 600;
	private static final int[] mWindowRes = {R.id.window1, R.id.window2, R.id.window3, R.id.window4};
	private static final int[] mTalkingIcon = {R.drawable.calling1, R.drawable.calling2};
	private static final int[] mRecordIcon = {R.drawable.camera_1, R.drawable.camera_2};
	private static final int[] mGroupWheelRes = {R.drawable.wheel_1, R.drawable.wheel_2};

	private static final int WINDOWCOUNT = 4;
	private static final int IMAGEQUALITY = 100;
	private static final int BASECOUNT = 100;

	private static final int SCALE_MIN_DISTANCE = 150;

	private enum ActivityState {
		Pause, Resume
	}
	
	private MsgHelper mHelper;
	private Activity mActivity;
    private ImageView mMenuHome,mMenuHomeTalk,menu_hor_talk,menu_hor_sound;
    private ImageView mMenuCloud,mMenuColor,mMenuAlarm;
    private ImageView mMenuFavorite,mMenuHomeSound;
    private PopupWindow mTimeWindow;
    private PopupWindow mPopupWindow;

    private Toast mToast;
    private ColorSeekBar mColorSeekBar;
    private ImageView mColorCurrent,mColorSat,mColorCon,mColorBri,mColorHue;
    
    private Animation mAnimation;
    private ViewPagerAdapter mViewAdapter;
    private View mMenuSecondCloud,mMenuSecondColor,mMenuSecondFavorite;
    private View mMenuSecondPTZ,mMenuSecondHome;
    private LinearLayout mMenuSecondSwitch;
    private ImageView mCurrentMenuView;
    private ViewPager mViewPager;
    private RelativeLayout mFunctionLayout;

    private ImageView mFlingView;
    private ImageView mGroupWheel;
    private RelativeLayout mTitleLayout;
    private TextView mCurrentTimeText;
    private TextView mGroupText;
    private LinearLayout mWidthScreenMenu;
    private LinearLayout mHeightScreenMenu;
    private LinearLayout mMenuMoreLayout;

    private InputMethodManager mInputManager;
    private MusicTool mMusicCapture;
    private AlarmPopWindow mAlarmPopwindow;
    private Gallery mGallery;
    
    private AV_HANDLE mTalk;
    private AV_HANDLE mTalkDevice;
	private ProgressDialog mProgressDialog = null;

	private SQLiteDatabase mDataBase;

	private Window_module[] mWindows = new Window_module[4];

	private Color_module[] mColors = new Color_module[4];

	private ArrayList<Thread> mUpdateList = new ArrayList<Thread>();
	private ArrayList<CDevice> mDeviceList = new ArrayList<CDevice>();

	private ArrayList<HashMap<Integer[], String[]>> mGroupList = new ArrayList<HashMap<Integer[], String[]>>();

	private ArrayList<String> mGroupNames = new ArrayList<String>();

	private boolean mIsPortrait = true;
	private boolean mIsFullScreen = false;
	private boolean mIsFling = false;
	private boolean mIsOpenDialog = false;
	private boolean mIsTalking = false;
	private boolean mSoundOn = false;
	private ActivityState mState;
	private int mSurfaceRootWidth;
	private int mSurfaceRootHeight;

	private int mLowSizeHeight = 25;
	
	private int mCurrentChooseId = 0;
	private int mThreadIndex = 0;
	private int mPTZStep = 5;
	
	private long mStartFlingTime = 0;
	private long mEndFlingTime = 0;
	private long mStartRecordTime = 0;

	private int mGroupCurrentId = 0;

	private int mCaptureMode = 0;
	
	private int mChanngeType = 0;
	
	/**
	 * Android SDK版本
	 */
	private int mSdkVersion = 0;

	private int mCanvasType = 0;
	private float mDensity = 1;
	
	private int[] nowIds = new int[4];
	private String[] nowNames = new String[4];
	
	private List<View> mSwitchList = new ArrayList<View>();
	private List<ImageView> mSwitchIconList = new ArrayList<ImageView>();

	private Timer mTalkTimer;
	private TimerTask mTalkTimerTask;
	private Timer mCaptureTimer;
	private TimerTask mCaptureTimerTask;
	private Timer mWheelTimer;
	private TimerTask mWheelTimerTask;
	private byte[] mStateFlg = new byte[1];
	private String mMsg;
	
	/**
	 * 弹出提示
	 * @param resId
	 */
	private void showToast(final int resId) {
		// This posts to the UI thread, so it can be called from SDK callback threads.
		runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				// One Toast is reused so that a new message replaces the shown one instead of
				// queueing behind it.
				if(mToast == null)
				{
					mToast = Toast.makeText(PushRealPlayActivity.this, resId, Toast.LENGTH_LONG);
				}
				mToast.setText(resId);
				// A duration of 0 is LENGTH_SHORT and overrides the LENGTH_LONG given at creation.
				mToast.setDuration(0);
				mToast.show();
			}
		});
	}
		
	private void dismissDialog()
	{
		if(null != mProgressDialog && mProgressDialog.isShowing())
		{
			mProgressDialog.dismiss();
			// The field is cleared only when the dialog was showing; a hidden dialog stays
			// referenced.
			mProgressDialog = null;
		}
	}
	
	private Handler mHandler = new Handler() {
		// The time counter is shared by GROUPGESTURE and TALKREFRESH, and its parity alternates
		// between the two icons.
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
				case REALPLAYFAILED: {
					Bundle bundle = msg.getData();
					int num = bundle.getInt("num");
					String textName = bundle.getString("textName");
					
					mWindows[num].showSurfaceBack();
					mWindows[num].surfaceText.setText(textName);

					final int index = num;
					// The window label is cleared 5 seconds later. The null checks cover windows
					// torn down before then.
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
				case REALPLAYSUCESS: {
					Bundle bundle = msg.getData();
					int num = bundle.getInt("num");
					String textName = bundle.getString("textName");
					mWindows[num].hideSurfaceBack();
					mWindows[num].surfaceText.setText(textName);
				}
					break;
				case GROUPGESTURE: {
					mGroupWheel.setImageResource(mGroupWheelRes[time%2]);
					time++;
				}
				break;
				case RECORDREFRESH:{
					Bundle bundle = msg.getData();
					int num = bundle.getInt("num");
					// The record icon alternates on recordIndex. Once recording has stopped, it is
					// reset to the first icon.
					mWindows[num].surfaceRecord.setImageResource(mRecordIcon[(mWindows[num].recordIndex++)%2]);
					if(!mWindows[num].bRecording) {
						mWindows[num].surfaceRecord.setImageResource(mRecordIcon[0]);
					}
				}
					break;
				case TALKREFRESH: {
					time++;
					Bundle bundle = msg.getData();
					int num = bundle.getInt("num");
					mWindows[num].surfaceTalk.setImageResource(mTalkingIcon[time%2]);
					// After the talk timer is cleared, the last refresh puts the icon back to its
					// idle image.
					if(mTalkTimer == null) {
						mWindows[num].surfaceTalk.setImageResource(mTalkingIcon[0]);
					}
				}
				break;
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
		public boolean isViewFromObject(View view, Object object) {
			return (view == object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(viewList.get(position), 0);
			return viewList.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged.
			return PagerAdapter.POSITION_NONE;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		UIUtility.checkInit(this);
		super.onCreate(savedInstanceState);
		// InitData must run before setContentView, because it reads mCanvasType from the
		// preferences and that value picks the layout.
		InitData();
		if (mCanvasType == 0) {
			setContentView(R.layout.preview);
		} else {
			setContentView(R.layout.preview_canvas);
		}
		InitUIView();

		// The screen opens with only the chosen window visible; the other windows have rendering
		// turned off and are hidden.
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
		mMsg = getIntent().getStringExtra("msg");
		mChanngeType = getIntent().getIntExtra("type", TYPEGROUP);
		if(mMsg != null) {
			getChannelId(mMsg);
		}
		//没有录像时给出提示
		boolean noRecord = getIntent().getBooleanExtra("noRecord", false);
		if(noRecord) {
			showToast(R.string.push_no_record_open_preview);
		}
	}
	
	/**
	 * 获取PUSH消息中的通道id
	 * @param msg
	 */
	private void getChannelId(String msg) {
		// The push message must hold at least three "::"-separated fields: field 1 is the device
		// id and field 2 is the channel number.
		String[] pushMsg = msg.split("::");
		String strDevID = pushMsg[1];
		String strChnNum = pushMsg[2];
		
		int channelId = 0;
		String sql = "select id from channels where did = ? and num = ?";
		Cursor c = mDataBase.rawQuery(sql, new String[]{strDevID, strChnNum});
		// If several rows match, the last one wins. If none match, channelId stays 0 and that
		// value is still passed on to showRealPlay.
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
		String textName = null;
		// With no matching row, channelNum stays -1 and textName stays null, and both go to
		// playChannel unchanged.
		int channelNum = -1;
		
		String sql = "select channels.num,channels.name,devices.devicename from channels," +
				"devices where  channels.did = devices.id and channels.id = "+ channelId;
		Cursor c = mDataBase.rawQuery(sql, null);
		while (c.moveToNext()) {
			channelNum = c.getInt(0);
			textName = c.getString(2) + " - " + c.getString(1);
		}
		c.close();
		playChannel(channelId, textName, channelNum);
		
	}
	
	private void InitData() {
		mHelper = MsgHelper.instance();
		
		mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		getSurfaceSize();
		
		mSdkVersion = Build.VERSION.SDK_INT;
		mDataBase = openOrCreateDatabase(DATABASENAME, Context.MODE_PRIVATE,
				null);
		mMusicCapture = new MusicTool(this);
		mMusicCapture.SetRes(0, R.raw.capture);
		SharedPreferences settings = getSharedPreferences("dss_config", 0);
		mPTZStep = settings.getInt("ptz", 5);
		mCaptureMode = settings.getInt("captureMode", 0);
		mCanvasType = settings.getInt("canvas", 0);

		getGroupData();
		// A -1 marks a window with no channel. playNum from PRE_SQL is used directly as the window
		// index, so negative values are skipped and only 0 to 3 fit the arrays.
		Arrays.fill(nowIds, -1);
		Cursor cursor = mDataBase.rawQuery(PRE_SQL, null);
		while (cursor.moveToNext()) {
			if(cursor.getInt(3)>=0)
			{
				// The PRE_SQL columns are 0 id, 1 device name, 2 channel name and 3 playNum. The
				// label becomes "device - channel".
				nowIds[cursor.getInt(3)] = cursor.getInt(0);
				nowNames[cursor.getInt(3)] = cursor.getString(1)+" - "+cursor.getString(2);
			}
		}
		cursor.close();
		mActivity = this;
	}

	private void getSurfaceSize() {
		Display display = getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mDensity = dm.density;
		
		// A square screen counts as portrait.
		mIsPortrait = screenWidth <= screenHeight;

		// Screens below 480x800 in either orientation get a taller text strip of 47 instead of 25.
		if ((screenWidth < 480 && screenHeight < 800)
				|| (screenWidth < 800 && screenHeight < 480)) {
			mLowSizeHeight = 47;
		}
		if (mIsPortrait) {
			mSurfaceRootWidth = screenWidth / 2;
			// In portrait the window is half the screen wide and shorter by the text strip. For
			// example, 720 wide with a 25 strip gives 360x335.
			mSurfaceRootHeight = mSurfaceRootWidth - mLowSizeHeight;
		} else {
			int extLen = 0;
			// Landscape wider than 4:3 gets 20 extra pixels. For example, 1280x720 gives a height
			// of 360 and a width of 360*4/3+20 = 500.
			if(screenWidth*3 > screenHeight*4) {
				extLen = 20;
			}
			mSurfaceRootHeight = screenHeight / 2;
			mSurfaceRootWidth = mSurfaceRootHeight * 4 / 3 + extLen;
		}
	}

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
					String[] maps = channels[i].split("&");
					int channelId = Integer.valueOf(maps[0]);
					int previewNum = Integer.valueOf(maps[1]);
					
					String groupChannelSQL = "SELECT c.name,d.devicename FROM channels c,devices d WHERE d.id = c.did AND c.id = "
							+ channelId;

					Cursor cursor2 = mDataBase.rawQuery(groupChannelSQL, null);
					while (cursor2.moveToNext()) {
						String perviewName = cursor2.getString(1) + " - "
								+ cursor2.getString(0);

						channelIds[previewNum - 1] = channelId;
						names[previewNum - 1] = perviewName;

					}
					cursor2.close();
				}
				// Each group is a one-entry map keyed by its id array. Arrays compare by identity,
				// so the entry can only be reached by iterating, not by lookup with another array.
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
		
		InitTitle();
		InitSurfaceView();
		InitCloudAndFunctionPanel();
		InitMenu();
		// The menu set built here depends on the orientation found in getSurfaceSize.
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
}
