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

public class LivePreviewActivity extends Activity implements IViewListener, IAV_NetWorkListener, IAV_PlayerEventListener,
	ConnectStatusListener
{
	private enum ActivityState
	{
		Pause,
		Resume
	}

	/**
	 * Holds the most recently created activity.
	 */
	public static LivePreviewActivity instance = null;
	private final static int BASECOUNT = 100;
	private final static int WINDOWCOUNT = 4;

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

	private final static int FLING_MIN_DISTANCE = 40;
	private final static int FLING_MIN_TIME = 600;
	private final static int FLING_MIN_VELOCITY = 100;
	private final static int SCALE_MIN_DISTANCE = 150;
	private final static int IMAGEQUALITY = 100;
	private final static String PICTUREPATH = "/sdcard/snapshot/";
	private final static String THREADNAME = "LivePreviewThread_";

	private static final int[] cloudImage = new int[] { R.drawable.cloud_hor_up, R.drawable.cloud_hor_down,
			R.drawable.cloud_hor_left, R.drawable.cloud_hor_right, R.drawable.cloud_hor_zoomin,
			R.drawable.cloud_hor_zoomout, R.drawable.cloud_hor_point1, R.drawable.cloud_hor_point2,
			R.drawable.cloud_hor_circle1, R.drawable.cloud_hor_circle2, R.drawable.cloud_hor_point };
	private static final int[] mWindowRes = new int[] { R.id.window1, R.id.window2, R.id.window3, R.id.window4 };
	private static final int[] mTalkingIcon = new int[] { R.drawable.calling1, R.drawable.calling2 };
	private static final int[] mRecordIcon = new int[] { R.drawable.camera_1, R.drawable.camera_2 };

	private ProgressDialog mProgressDialog = null;
	private Window_module[] mWindows = new Window_module[4];
	private Color_module[] mColors = new Color_module[4];

	private Timer mWheelTimer;
	private TimerTask mWheelTimerTask;

	private ArrayList<Thread> mUpdateList = new ArrayList<Thread>();
	private ArrayList<CDevice> mDeviceList = new ArrayList<CDevice>();
	private ArrayList<HashMap<Integer[], String[]>> mGroupList = new ArrayList<HashMap<Integer[], String[]>>();
	private ArrayList<String> mGroupNames = new ArrayList<String>();

	private boolean mIsPortrait = true;
	private boolean mIsFullScreen = false;
	private boolean mIsChoose = false;
	private boolean mIsFling = false;
	private boolean mIsOpenDialog = false;
	private boolean mIsTalking = false;
	private boolean mSoundOn = false;
	private boolean mIsSnapShoting = false;
	private boolean mNeedDismiss = false;

	/**
	 * Reserved height subtracted from each portrait window. getSurfaceSize raises it to 47 on
	 * small screens.
	 */
	private int mLowSizeHeight = 25;
	private int mCurrentChooseId = 0;
	private int mThreadIndex = 0;
	private int mPTZStep = 5;
	private int mSurfaceRootHeight;
	private int mSurfaceRootWidth;
	private long mStartFlingTime = 0;
	private long mEndFlingTime = 0;
	private long mStartRecordTime = 0;
	
	private ImageView mFlingView;
	private ImageView mMenuAlarm;
	private ImageView menu_hor_talk;
	private ImageView menu_hor_sound;
	
	private int mGroupCurrentId = 0;
	private TextView mGroupText;
	private ImageView mGroupWheel;
	private static final int[] mGroupWheelRes = new int[] { R.drawable.wheel_1, R.drawable.wheel_2 };

	private ColorSeekBar mColorSeekBar;
	private ImageView mColorCurrent;
	private ImageView mColorBri;
	private ImageView mColorCon;
	private ImageView mColorHue;
	private ImageView mColorSat;

	private LinearLayout mHeightScreenMenu;
	private LinearLayout mWidthScreenMenu;
	
	private LinearLayout mMenuMoreLayout;
	private PopupWindow mPopupWindow;

	private ImageView mCurrentMenuView;
	private ImageView mMenuHome;
	private ImageView mMenuHomeSound;
	private ImageView mMenuHomeTalk;
	private ImageView mMenuCloud;
	private ImageView mMenuColor;
	private ImageView mMenuFavorite;
	private View mMenuSecondHome;
	private View mMenuSecondPTZ;
	private View mMenuSecondCloud;
	private View mMenuSecondColor;
	private View mMenuSecondFavorite;
	private LinearLayout mMenuSecondSwitch;
	private View mHorFavorite;
	private RelativeLayout mFunctionLayout;
	private RelativeLayout mTitleLayout;
	private Gallery mGallery;
	private Animation mAnimation;
	private ViewPager mViewPager;
	private ViewPagerAdapter mViewAdapter;
	private List<View> mSwitchList = new ArrayList<View>();
	private List<ImageView> mSwitchIconList = new ArrayList<ImageView>();
	
	private AlarmPopWindow mAlarmPopwindow;
	private FlashPopWindow mFlashPopWindow;
	private Timer mCaptureTimer;
	private TimerTask mCaptureTimerTask;
	private MusicTool mMusicCapture;

	private AV_HANDLE mTalkDevice;
	private int mTalkDeviceId = -1;
	private Timer mTalkTimer;
	private TimerTask mTalkTimerTask;
	private int mCaptureMode = 0;
	private int mSdkVersion = 0;
	private int mCanvasType = 0;
	private float mDensity = 1.0f;
	
	private Activity mActivity;
	private InputMethodManager mInputManager;
	private Toast mToast;

	/**
	 * One entry per window slot. A value of -1 means no channel is assigned.
	 */
	private int[] nowIds = new int[WINDOWCOUNT];
	private String[] nowNames = new String[WINDOWCOUNT];

	private final static String DATABASENAME = "devicechannel.db";
	private SQLiteDatabase mDataBase;
	private final static String PRE_SQL = "SELECT c.id,d.devicename,c.name,c.playNum "
			+ "FROM (SELECT id ,did,name,playnum FROM channels WHERE isplay = 1 )c ,devices d "
			+ "WHERE c.did = d.id";
	private MsgHelper mHelper;
	private static final int TYPEGROUP = 0;
	private static final int TYPEPRE = 1;
	private final static int NORMALCLOSE = 111;
	private final static int DISCONNECTCLOSE = 112;
	private final static int NOTSUPPORTCLOSE = 113;
	private final static int LOWMEMORYCLOSE = 114;
	private final static int NOTSUPPORTRESOLUTIONCLOSE = 116;
	private AV_HANDLE mTalk;

	private static final int TEXTHEIGHT = (int) (16 * Configure.screenDensity);
	private PopupWindow mTimeWindow;
	private TextView mCurrentTimeText;
	private ActivityState mState;
	/**
	 * This array is used only as the lock that guards mState.
	 */
	private byte[] mStateFlg = new byte[1];

	/**
	 * One Toast is reused, so rapid calls replace the shown text instead of queueing messages.
	 * Nothing is shown once the activity is finishing.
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
		UIUtility.checkInit(this);
		super.onCreate(savedInstanceState);
		instance = this;

		// InitData must run before setContentView, because it loads mCanvasType from preferences
		// and that value picks the layout.
		InitData();
		if (mCanvasType == 0)
		{
			setContentView(R.layout.preview);
		}
		else
		{
			setContentView(R.layout.preview_canvas);
		}
		// The portrait or landscape layout choice depends on mIsPortrait, which getSurfaceSize set
		// during InitData.
		InitUIView();
	}

	/**
	 * While the activity is paused the dialog is not dismissed; mNeedDismiss records the request
	 * instead. mState is read under the mStateFlg lock, but the dismissal itself runs outside it.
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
		mHelper = MsgHelper.instance();
		mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		getSurfaceSize();

		mSdkVersion = android.os.Build.VERSION.SDK_INT;

		mDataBase = openOrCreateDatabase(DATABASENAME, MODE_PRIVATE, null);
		mMusicCapture = new MusicTool(this);
		mMusicCapture.SetRes(0, R.raw.capture);

		SharedPreferences settings = getSharedPreferences("dss_config", 0);
		mPTZStep = settings.getInt("ptz", 5);
		mCaptureMode = settings.getInt("captureMode", 0);
		mCanvasType = settings.getInt("canvas", 0);

		// load the group list
		getGroupData();

		// A -1 marks a window slot with no channel assigned. Rows with a negative playNum are
		// skipped.
		Arrays.fill(nowIds, -1);
		Cursor cursor = mDataBase.rawQuery(PRE_SQL, null);
		while (cursor.moveToNext())
		{
			if (cursor.getInt(3) >= 0)
			{
				// In this table playNum is used directly as a zero-based window index.
				nowIds[cursor.getInt(3)] = cursor.getInt(0);
				nowNames[cursor.getInt(3)] = new StringBuilder().append(cursor.getString(1)).append(" - ")
						.append(cursor.getString(2)).toString();
			}
		}
		cursor.close();
		mActivity = this;
	}

	private void getSurfaceSize()
	{
		Display display = getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mDensity = dm.density;

		mIsPortrait = screenWidth <= screenHeight;

		// Screens below 480x800 in either orientation get a larger reserved strip (47 instead of
		// 25), which shrinks each portrait window's height.
		if ((screenWidth < 480 && screenHeight < 800) || (screenWidth < 800 && screenHeight < 480))
			mLowSizeHeight = 47;

		int extLen = 0;
		// Portrait shows two windows per row. For example, a 720x1280 screen gives a width of 360
		// and a height of 360 - 25 = 335.
		if (mIsPortrait)
		{
			mSurfaceRootWidth = screenWidth / 2;
			mSurfaceRootHeight = mSurfaceRootWidth - mLowSizeHeight;
		}
		else
		{
			extLen = 0;
			// Landscape uses half the screen height at 4:3. The extra 20 px is added only when the
			// screen is wider than 4:3. For example, 1280x720 gives 3840 > 2880, so the height is
			// 360 and the width is 360*4/3 + 20 = 500.
			if (screenWidth * 3 > screenHeight * 4)
				extLen = 20;
			mSurfaceRootHeight = screenHeight / 2;
			mSurfaceRootWidth = mSurfaceRootHeight * 4 / 3 + extLen;
		}
	}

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

				// channelMap is a comma-separated list of "channelId&previewNum" pairs, and
				// previewNum is one-based. For example, "12&1,15&3" puts channel 12 in slot 0 and
				// channel 15 in slot 2.
				String[] channels = cursor.getString(0).split(",");
				String name = cursor.getString(1);

				for (int i = 0; i < channels.length; i++)
				{
					String maps[] = channels[i].split("&");
					int channelId = Integer.valueOf(maps[0]);
					int previewNum = Integer.valueOf(maps[1]);

					groupChannelSQL = "SELECT c.name,d.devicename FROM channels c,devices d WHERE d.id = c.did AND c.id = "
							+ channelId;
					Cursor cursor2 = mDataBase.rawQuery(groupChannelSQL, null);
					// A channel with no matching channel/device row leaves its slot at -1 and its
					// name null.
					while (cursor2.moveToNext())
					{
						String perviewName = new StringBuilder().append(cursor2.getString(1)).append(" - ")
								.append(cursor2.getString(0)).toString();
						channelIds[previewNum - 1] = channelId;
						names[previewNum - 1] = perviewName;
					}

					cursor2.close();
				}

				// Each group is a single-entry map. Arrays hash by identity, so the entry can only
				// be reached by iterating or through this same channelIds instance.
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
		// The layout follows mIsPortrait, which getSurfaceSize computed from the display size.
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
		imageView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				exit(false);
			}
		});
	}

	private Handler mHandler = new Handler()
	{
		// This counter is shared by TALKREFRESH and GROUPGESTURE. Each message advances it, and
		// time % 2 alternates between the two icons.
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
					mWindows[num].showSurfaceBack();
					mWindows[num].surfaceText.setText(textName);

					final int index = num;
					// After 5 seconds the failure text is cleared, but only if the window still
					// has no player.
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
					mWindows[num1].hideSurfaceBack();
					mWindows[num1].surfaceText.setText(textName1);
					break;
				case TALKREFRESH:
					time++;
					int num2 = msg.getData().getInt("num");
					mWindows[num2].surfaceTalk.setImageResource(mTalkingIcon[time % 2]);
					// Once the talk timer is gone, the icon is reset to the first frame so it does
					// not stay on the alternate one.
					if (null == mTalkTimer)
					{
						mWindows[num2].surfaceTalk.setImageResource(mTalkingIcon[0]);
					}
					break;
				case RECORDREFRESH:
					int num3 = msg.getData().getInt("num");
					// Each window keeps its own recordIndex, so every recording window blinks
					// independently. The icon returns to the first frame when recording stops.
					int refreshIndex = mWindows[num3].recordIndex;
					mWindows[num3].recordIndex++;
					mWindows[num3].surfaceRecord.setImageResource(mRecordIcon[refreshIndex % 2]);
					if (!mWindows[num3].bRecording)
					{
						mWindows[num3].surfaceRecord.setImageResource(mRecordIcon[0]);
					}
					break;
				case STARTOPEN:
					int num4 = msg.arg1;
					mWindows[num4].hideSurfaceBack();
					mWindows[num4].surfaceText.setText("");
					break;
				case GROUPGESTURE:
					mGroupWheel.setImageResource(mGroupWheelRes[time % 2]);
					time++;
					break;
				case HIDEGROUPTEXT:
					mGroupText.setText("");
					break;

				default:
					break;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			super.handleMessage(msg);
		};
	};

	private class ViewPagerAdapter extends PagerAdapter
	{
		// 界面列表
		private List<View> viewList;

		public ViewPagerAdapter(List<View> viewList)
		{
			this.viewList = viewList;
		}

		@Override
		public int getCount()
		{
			return viewList.size();
		}

		@Override
		public Object instantiateItem(View collection, int position)
		{
			int index = 0;
			((ViewPager) collection).addView(viewList.get(position), index);
			return viewList.get(position);
		}

		@Override
		public void destroyItem(View collection, int position, Object view)
		{
			((ViewPager) collection).removeView((View) view);
		}

		@Override
		public void finishUpdate(View container)
		{
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			// Each page object is the View itself, as returned by instantiateItem.
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader)
		{
		}

		@Override
		public Parcelable saveState()
		{
			return null;
		}

		@Override
		public void startUpdate(View container)
		{
		}

		@Override
		public int getItemPosition(Object object)
		{
			// POSITION_NONE makes notifyDataSetChanged drop and re-create every page, so changes
			// to the view list show up.
			return POSITION_NONE;
		}
	}
}
