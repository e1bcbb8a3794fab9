package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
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
import com.mm.android.avnetsdk.param.IAV_NotifyProcess;
import com.mm.android.avnetsdk.param.IAV_PlayerEventListener;
import com.mm.android.avnetsdk.param.IAV_TalkStatusNotify;
import com.mm.android.avnetsdk.protocolstack.entity.config.Encode;
import com.mm.android.avplaysdk.IViewListener;
import com.mm.android.direct.db.ChannelManager;
import com.mm.android.direct.db.DBHelper;
import com.mm.android.direct.db.DeviceManager;
import com.mm.android.direct.db.Group;
import com.mm.android.direct.db.MemoryChannelManager;
import com.mm.android.manager.DisconnectEventListener;
import com.mm.android.manager.ILoginResultListener;
import com.mm.android.manager.IPlayerEventListenr;
import com.mm.android.manager.LoginHandleManager;
import com.mm.android.manager.RealplayerManager;
import com.mm.android.net.SimpleEncodeAbility;
import com.mm.android.ui.slidingmenu.SlidingMenu;
import com.mm.android.ui.widget.FreamSettingView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Live preview screen with up to WINDOWCOUNT (16) video windows on screen. SDK, login, disconnect
 * and talk callbacks send their results to mHandler, which makes all view changes.
 */
public class LivePreviewFragment extends Fragment implements IViewListener, IAV_NetWorkListener, IAV_PlayerEventListener, ConnectStatusListener, IPlayerEventListenr,
        ILoginResultListener, DisconnectEventListener, MainActivity.OnExitListener, IAV_NotifyProcess, IAV_TalkStatusNotify{

    public static LivePreviewFragment instance = null;

    // 左侧菜单
    private LeftFragment mLeftFragment;
    protected SlidingMenu mSlidingMenu;

    private RelativeLayout mParentFunctionLayout;
    private RelativeLayout mFunctionLayout;
    // 窗口
    private static final int WINDOWCOUNT = 16;
    /**
     * One id per on-screen window, so the length must stay equal to WINDOWCOUNT. The position in
     * this array is the view index used for mWindowViews.
     */
    private static final int[] mWindowRes = new int[] { R.id.window1, R.id.window2, R.id.window3, R.id.window4, R.id.window5, R.id.window6, R.id.window7,
            R.id.window8, R.id.window9, R.id.window10, R.id.window11, R.id.window12, R.id.window13, R.id.window14, R.id.window15, R.id.window16};

    // 引导层
    private View guideLivePreviewLayout;
    private View guidePlayViewLayout1;
    private View guidePlayViewLayout2;
    private View guideCloudLayout;
    private SharedPreferences config;
    SharedPreferences.Editor editor;
    /**
     * A missing key reads as true in the checks below, so each guide layer shows until its key is
     * stored as false.
     */
    private static final String IS_FIRST_LIVEPREVIEW = "first_livepreview";
    private static final String IS_FIRST_PLAYVIEW_1 = "first_playview_1";
    private static final String IS_FIRST_PLAYVIEW_2 = "first_playview_2";
    private static final String IS_FIRST_CLOUD = "first_cloud";

    /**
     * Built once, when the class loads. The trailing '/' lets a file name be appended directly.
     */
    private static final String PICTUREPATH = Environment.getExternalStorageDirectory().getPath() + "/snapshot/";

    private ImageView mFlingView;

    // 角标
    private LinearLayout mTipsSwitch;
    private ImageView mTips[];
    private TextView mCurrentPageText;
    private List<ImageView> mSwitchIconList = new ArrayList<ImageView>();

    private LinearLayout mHorTipsSwitch;
    private ImageView mHorTips[];
    private TextView mHorCurrentPageText;

    // 通道管理
    private ChannelManager channelManager;
    private MemoryChannelManager memoryChannelManager;

    // 播放管理
    private RealplayerManager realplayerManager;

    // 窗口模块
    private Window_module_new mWindows[] = new Window_module_new[256];// 数据模型
    /**
     * mWindows is indexed by player index (256 slots); mWindowViews by on-screen slot (0..15).
     * getViewWindowIndexByPlayerIndex converts a player index to a slot, and the handler treats a
     * result of -1 as "no slot to update".
     */
    private Window_widget_module mWindowViews[] = new Window_widget_module[WINDOWCOUNT];// 视图模型

    private ArrayList<Thread> mUpdateList = new ArrayList<Thread>();

    // 设备列表
    private ArrayList<CDevice> mDeviceList = new ArrayList<CDevice>();
    private DeviceManager deviceManager;

    // 浮动定时器
    private Timer mFlingTimer = null;
    private TimerTask mFlingTimerTask = null;

    private MsgHelper mHelper;// 消息处理

    private static final int PTZ_ZOOM = 1;// 变倍
    private static final int PTZ_FOCUS = 2; // 调焦
    private static final int PTZ_APERTURE = 3; // 光圈
    private static final int COLOR_BRIGHTNESS = 4;// 亮度
    private static final int COLOR_CONTRAST = 5;// 对比度
    private static final int COLOR_CHROMA = 6;// 色度
    private static final int COLOR_SATURATION = 7;// 饱和度
    private static final int COLOR_RESET = 8;

    private static final int BASECOUNT = 100;

    private static final int SUB_STREAM = 1;// 辅码流

    private static final int TYPEPRE = 1;// 预览
    private static final int TYPEGROUP = 0;// 群组

    // handler消息
    private static final int OPENDEVICE = 101;// 打开一个设备
    /**
     * handleMessage switches on these codes, so each value must stay distinct.
     */
    private static final int SURFACEGESTURE = 102;// 表面手势
    private static final int POINTREFRESH = 104;// 打点刷新
    private static final int LOGINDEVICEFAILED = 105;// 登录设备失败
    private static final int REALPLAYFAILED = 106;// 播放失败
    private static final int REALPLAYSUCESS = 107;// 播放成功
    private static final int OPENTALKLIST = 110;// 对讲列表
    private static final int NORMALCLOSE = 111;// 正常关闭
    private static final int DISCONNECTCLOSE = 112;// 断开连接
    private static final int NOTSUPPORTCLOSE = 113;// 设备不支持
    private static final int LOWMEMORYCLOSE = 114;// 设备内存少支持
    private static final int NOTSUPPORTRESOLUTIONCLOSE = 117;// 设备不支持此分辨率
    private static final int STARTOPEN = 118;// 开始打开
    private static final int OPENPOINT = 119;// 打点
    private static final int REFRESHFAV = 120;// 刷新收藏夹
    private static final int CLOSE = 121;// 关闭窗口
    private static final int PLAYBACKSUCCESS = 122;// 回放成功
    private static final int PLAYBACKFAILED = 123;// 回放失败
    private static final int NOPERMISSION = 124;// 没有权限
    private static final int DEVICEHASDELETED = 125;// 设备被删

    private static final String THREADNAME = "LivePreviewThread_";

    // 手势标识
    private static final int FLING_MIN_DISTANCE = 40;
    private static final int FLING_MIN_VELOCITY = 100;
    private static final int SCALE_MIN_DISTANCE = 150;
    private static final int FLING_MIN_TIME = 600;

    private ProgressDialog mProgressDialog = null;

    private View mRootView;
    private Activity mActivity;
    private ViewStub mPreviewContent;
    private int mPreviewParentWidth;
    private int mPreviewParentHeight;
    private int mSurfaceRootWidth;
    private int mSurfaceRootHeight;

    private InputMethodManager mInputManager;
    private ImageView mMemorySwitch;

    private ImageView mHomeWindow4;
    private ImageView mHomeWindow9;
    private ImageView mHomeWindow16;
    private ImageView mHomeFavorit;

    private boolean mSoundOn = false;

    private boolean mIsPortrait = true;
    private ImageView mMenuHorCloud;
    private ImageView mMenuEPTZ;
    private ImageView menu_hor_EPTZ;
    private ImageView mMenuAlarm;
    private ImageView mMenuFlashLight;
    private ImageView mMenuUnlock;

    private ImageView menu_hor_talk;
    private ImageView menu_hor_windowMode;
    private ImageView menu_hor_favorite;
    private ImageView menu_hor_record;
    private ImageView menu_hor_sound;
    private View leftLine;
    private View rightLine;
    private ImageView mCurrentMenuView;
    private ImageView mRightButton;

    private RelativeLayout mHeightScreenMenu;
    private RelativeLayout mWidthScreenMenu;
    private RelativeLayout mTitleLayout;
    private Animation mHideHorMenuAnimation;
    private Animation mAnimation;
    private PopupWindow mDeleteWindow;

    private AlarmPopWindow mAlarmPopwindow;

    private HideHorMenuThread mHideMenuThread = null;
    private boolean mbHideHorMenu = false;
    private int mShowSecond = 0;

    private FavoriteListAdapter mFavoriteListAdapter;
    private GalleryAdapter mSlowGalleryadapter;
    private PopupWindow mMenuSecondFavoriteEdit;
    private PopupWindow mMenuSecondFavorite;
    private LinearLayout mFavSelectAll;
    private HashMap<Integer, Integer> mFavSelectMap = new HashMap<Integer, Integer>();
    private PopupWindow mStreamSettingView;
    private FreamSettingView mFreamSettingView;

    private ImageView mColorBri;
    private ImageView mColorSat;
    private ImageView mColorCon;
    private ImageView mColorHue;
    private ImageView mColorCurrent;
    /**
     * Sized like mWindows, one entry per player index.
     */
    private Color_module mColors[] = new Color_module[256];
    private View mMenuSecondColor;
    private View mMenuSecondCloud;
    private View mMenuSecondHome;
    private View mMenuSecondFlashlight;
    private View mMenuSecondStream;
    private ImageView mMenuStream;

    private LinearLayout mWidthMenu;
    private int mControlViewHeight;
    private int mControlViewWidrh;

    private View mContralView;
    private PopupWindow mPTZView;
    private PopupWindow mPopupWindow;

    private LinearLayout mHorCloudFunctionyout;

    private FlashPopWindow mFlashPopWindow;

    private Timer mCaptureTimer;
    private TimerTask mCaptureTimerTask;
    private MusicTool mMusicCapture;

    private Timer mTalkTimer;
    private TimerTask mTalkTimerTask;

    private boolean mIsTalking = false;
    private int mTalkDeviceId = -1;
    private byte[] mStateFlg = new byte[1];
    private AV_HANDLE mTalkDevice;
    private AV_HANDLE mTalk;

    private boolean mIsSnapShoting = false;
    private int mCaptureMode = 0;

    private boolean mIsLongClick = false;
    private boolean mIsEptz = false;
    private boolean mNeedDismiss = false;


    private SimpleEncodeAbility mAbility = new SimpleEncodeAbility();
    private List<Encode> mEncodes = new ArrayList<Encode>();

    private boolean mIsOpenDialog = false;

    private boolean mNeedTureView = false;
    private boolean mIsPlayback = false;

    private boolean mHorIsShowSecondMenu = false;
    private long mFlingStartTime = 0;
    private int mFlingSpaceTime = 2000;
    private int mLowSizeHeight = 25;
    private boolean mIsFirst = true;

    private int mCurrentViewId = 0;

    private int mThreadIndex = 0;

    private int mPTZStep = 5;

    private long mStartFlingTime = 0;
    private long mEndFlingTime = 0;
    private long mStartRecordTime = 0;
    private int mSdkVersion = 0;
    private int mCanvasType = 0;
    private int mPrePlaybackTime = 15;
    private float mDensity = 1;

    private DBHelper mDBHelper;
    private List<Group> mGroupList = new ArrayList<Group>();
    private Group mCurGroup;

    private int mCurrentView = 0;
    private int mCurrentPage = 0;
    private int mTotalPages = 1;

    private int mFragmentMode = 0;
    private String mPushMsg = null;
    private String mMsg;

    private String mTarget = null;
    private String mCallID = null;
    private String mCallState = "Idle";

    private byte[] mModeLock = new byte[0];

    // 播放窗口
    private AbsoluteLayout mScreenWallLayout;
    private boolean mIsFullScreen = false;
    private boolean mIsFavMode = false;
    private boolean mIsFling = false;

    private RelativeLayout mWidthScreenLayout;

    private Toast mToast;

    private ImageView mMenuTalk;

    private ImageView mMenuSnap;
    private ImageView mMenuPlayback;
    private ImageView mMenuCloud;
    private ImageView mMenuSound;
    private ImageView mMenuRecord;
    private ImageView mMenuColor;
    private LinearLayout mMenuMoreLayout;

    private LoginHandleManager loginHandleManager;

    // 界面状态
    private static enum ActivityState {
        Pause,
        Resume
    }
    private ActivityState mState;

    private static enum MenuMode {
        NORMAL,
        PLAYBACK_WINDOW,
        PLAYBACK_OTHER_WINDOW,
        PUSH_WINDOW
    }

    private static enum WindowMode {
        CLOUDMODE,
        ONE,
        Four,
        Nine,
        SixTeen,
        NONE
    }
    /**
     * Both modes start at four windows. NONE is the starting value of mTempWindowMode.
     */
    private WindowMode mCurrentWindowMode = WindowMode.Four, mPreWindowMode = WindowMode.Four, mTempWindowMode = WindowMode.NONE;

    class GalleryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 1;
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
            if (convertView != null) {
                Log.d("aa", "contain");
            } else {
                Log.d("aa", "new: " + position);
            }
            return convertView;
        }
    }

    // 横屏菜单显示5秒后自动隐藏
    private class HideHorMenuThread extends Thread {

        /**
         * Counts seconds while mbHideHorMenu is set. Starting from 0, the check sees 5 after the
         * fifth one-second sleep, about 5 s after start.
         */
        @Override
        public void run() {
            // Only clearing mbHideHorMenu ends the loop. After the menu is hidden the thread keeps
            // counting until the flag is cleared.
            while (mbHideHorMenu) {
                mShowSecond++;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Equality, not >=, so the hide is posted once per count from 0. The counter must
                // be set back to 0 elsewhere to hide again.
                if (mShowSecond == 5) {
                    // Views are changed through mHandler so the change runs on the handler's
                    // thread, not this worker thread.
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            // Orientation is checked when the runnable runs, because it may change
                            // during the wait.
                            if (!mIsPortrait) {
                                mWidthScreenMenu.setVisibility(View.GONE);
                                mWidthScreenMenu.startAnimation(mHideHorMenuAnimation);
                            }
                        }

                    });
                }
            }
        }

    }

    /**
     * Runs on the thread that created it and applies all window state changes from the callbacks.
     */
    private Handler mHandler = new Handler() {
        int time = 0;

        @Override
        public void handleMessage(Message msg) {
            // An exception in any case is printed and dropped, and super.handleMessage still runs
            // afterwards.
            try {
                switch (msg.what) {
                // 提示用户信息
                case LOGINDEVICEFAILED:
                    // getInt returns 0 when "resId" is absent.
                    int msgSource = msg.getData().getInt("resId");
                    showToast(msgSource);
                    break;
                case REALPLAYFAILED:
                    int failedNum = (int) msg.getData().getInt("num");
                    // "num" is a player index and must be mapped to an on-screen slot. At -1 the
                    // player has no visible window and nothing is drawn.
                    int failedWindowIndex = getViewWindowIndexByPlayerIndex(failedNum);
                    if (failedWindowIndex != -1) {
                        String failString = msg.getData().getString("textName");

                        mWindowViews[failedWindowIndex].setIconMode(AppDefine.CENTER_ICON_MODE.REFRASH);
                        mWindowViews[failedWindowIndex].hideSurfaceBack();
                        mWindowViews[failedWindowIndex].surfaceText.setText(failString);
                    }
                    break;
                case REALPLAYSUCESS:
                    int sucessNum = (int) msg.getData().getInt("num");
                    // Rendering is enabled before the slot lookup, so it is turned on even for a
                    // player without a visible window.
                    realplayerManager.enableRender(sucessNum, true);
                    int sucessWindowIndex = getViewWindowIndexByPlayerIndex(sucessNum);
                    if (sucessWindowIndex != -1) {
                        String sucessString = msg.getData().getString("textName");
                        mWindowViews[sucessWindowIndex].setIconMode(AppDefine.CENTER_ICON_MODE.NONE);
                        mWindowViews[sucessWindowIndex].hideSurfaceBack();
                        mWindowViews[sucessWindowIndex].surfaceText.setText(sucessString);
                        // VTO state is checked only for the selected window.
                        if (sucessWindowIndex == mCurrentViewId) {
                            checkVTOWindow();
                        }
                        // Guide layers are skipped in fragment modes 2 and 3.
                        if (mFragmentMode != 2 && mFragmentMode != 3) {
                            // The second guide is shown only when there is more than one page
                            // (mTotalPages starts at 1).
                            if (mTotalPages > 1) {
                                if (config.getBoolean(IS_FIRST_PLAYVIEW_2, true)) {
                                    guidePlayViewLayout2.setVisibility(View.VISIBLE);
                                } else {
                                    guidePlayViewLayout2.setVisibility(View.GONE);
                                }
                            } else {
                                if (config.getBoolean(IS_FIRST_PLAYVIEW_1, true)) {
                                    guidePlayViewLayout1.setVisibility(View.VISIBLE);
                                } else {
                                    guidePlayViewLayout1.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                    break;

                    case STARTOPEN:
                        // Unlike the other cases, arg1 is already an on-screen slot (0..15), not a
                        // player index, and is used without mapping.
                        int startNum = (int) msg.arg1;
                        mWindowViews[startNum].surfaceText.setText("");
                        mWindowViews[startNum].hideSurfaceBack();
                        mWindowViews[startNum].setIconMode(AppDefine.CENTER_ICON_MODE.PROGRESSBAR);
                        if (mIsFavMode) {
                            // mFavSelectMap is keyed by the index from getCurrentIndex, not by
                            // slot.
                            if (mFavSelectMap.containsKey(getCurrentIndex(startNum))) {
                                mWindowViews[startNum].surfaceFav.setSelected(true);
                            } else {
                                mWindowViews[startNum].surfaceFav.setSelected(false);
                            }
                        }

                        int playIndex = getCurrentIndex(startNum);

                        // In ONE and CLOUDMODE the player index is the current page number, not
                        // the slot-based index.
                        if (mCurrentWindowMode == WindowMode.ONE || mCurrentWindowMode == WindowMode.CLOUDMODE) {
                            playIndex = mCurrentPage;
                        }
                        if (realplayerManager.isRecording(playIndex)) {
                            mWindowViews[startNum].startFlashRecordBtn();
                        } else {
                            mWindowViews[startNum].stopFlashRecordBtn();
                        }
                        // Only the player whose index equals getTalkIndex flashes the talk button.
                        // Every other window has it stopped, so stale flashing is cleared.
                        if (playIndex == realplayerManager.getTalkIndex()) {
                            mWindowViews[startNum].startFlashTalkBtn();
                        } else {
                            mWindowViews[startNum].stopFlashTalkBtn();
                        }
                        break;
                    case CLOSE:
                        int closeNum = (int) msg.getData().getInt("num");
                        int closeWindowIndex = getViewWindowIndexByPlayerIndex(closeNum);
                        if (closeWindowIndex != -1) {
                            String closeString = msg.getData().getString("text");
                            mWindowViews[closeWindowIndex].close();
                            // In modes 2 and 3 the menu is left as is and only the centre icon is
                            // hidden.
                            if (mFragmentMode != 2 && mFragmentMode != 3) {
                                enableMenu(MenuMode.NORMAL);
                            } else {
                                mWindowViews[closeWindowIndex].surfaceIcon.setVisibility(View.GONE);
                            }
                            mWindowViews[closeWindowIndex].surfaceText.setText(closeString);
                            if (closeWindowIndex == mCurrentViewId) {
                                // mWindows takes the player index (closeNum), while mWindowViews
                                // takes the slot.
                                mWindows[closeNum].setVTO(false);
                                enableUnLockMenu(false);
                            }
                            // Once no player window is left, the memory switch shows the open-all
                            // icon again.
                            if (realplayerManager.getWindowsNum() == 0) {
                                mMemorySwitch.setImageResource(R.drawable.menu_home_openall);
                            }
                        }
                        break;
                    case REFRESHFAV:
                        // getBoolean returns false when "ret" is absent, which shows the database
                        // error toast.
                        Boolean ret = msg.getData().getBoolean("ret");
                        if (ret) {
                            getGroupData();
                            mFavoriteListAdapter.notifyDataSetChanged();
                        } else {
                            showToast(R.string.dev_insert_database_error);
                        }
                        break;
                    case PLAYBACKSUCCESS:
                        int playbackSucNum = (int) msg.getData().getInt("num");
                        int succWindowIndex = getViewWindowIndexByPlayerIndex(playbackSucNum);
                        if (succWindowIndex != -1) {
                            String sucessString = msg.getData().getString("textName");
                            mWindowViews[succWindowIndex].setIconMode(AppDefine.CENTER_ICON_MODE.NONE);
                            mWindowViews[succWindowIndex].hideSurfaceBack();
                            mWindowViews[succWindowIndex].surfaceText.setText(sucessString);
                        }
                        break;
                    case PLAYBACKFAILED:
                        // The menu is reset before the slot lookup, so it also happens for a
                        // player without a visible window.
                        enableMenu(MenuMode.NORMAL);
                        int playbackFailedNum = (int) msg.getData().getInt("num");
                        int playbackFailedWindowIndex = getViewWindowIndexByPlayerIndex(playbackFailedNum);
                        if (playbackFailedWindowIndex != -1) {
                            String failString = msg.getData().getString("textName");
                            mWindowViews[playbackFailedWindowIndex].setIconMode(AppDefine.CENTER_ICON_MODE.NORMAL);
                            mWindowViews[playbackFailedWindowIndex].surfaceText.setText(failString);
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

}
