/*
 * Drives a live video wall for networked cameras: 256 window models in mWindows are paged onto 16
 * reusable on-screen slots in mWindowViews, and the number visible is set by the current
 * WindowMode (1, 4, 9 or 16). Opening a page goes through getShowViews and startOpenAndGetView,
 * which post STARTOPEN to mHandler and hand each slot's SurfaceView to RealplayerManager. The
 * player callbacks onPlayResult, onPlayStatus and onResolutionChange report back, and their
 * results become handler messages so that window views change only on the handler's thread.
 * getCurrentIndex, getStartIndex and getViewWindowIndexByPlayerIndex convert between a model index
 * and a view slot from mCurrentPage, mCurrentViewId and mCurrentWindowMode; every menu action
 * reads these, and normalMode is the one path that changes the layout. onCreate must run InitData
 * before onCreateView builds the views, and saveAndcloseAll in onDestroyView or onExit saves the
 * open channels before closing them.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.module.playback.CPlayBack;
import com.mm.android.avnetsdk.param.AV_Audio_Format;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_AttachCallState;
import com.mm.android.avnetsdk.param.AV_IN_DetachCallState;
import com.mm.android.avnetsdk.param.AV_IN_Disconnect;
import com.mm.android.avnetsdk.param.AV_IN_GetCallState;
import com.mm.android.avnetsdk.param.AV_IN_OpenDoor;
import com.mm.android.avnetsdk.param.AV_IN_PTZ;
import com.mm.android.avnetsdk.param.AV_IN_PlayBackByTime;
import com.mm.android.avnetsdk.param.AV_IN_QueryUserInfo;
import com.mm.android.avnetsdk.param.AV_IN_Talk;
import com.mm.android.avnetsdk.param.AV_IN_TalkFormat;
import com.mm.android.avnetsdk.param.AV_Login_ErrorCode;
import com.mm.android.avnetsdk.param.AV_OUT_AttachCallState;
import com.mm.android.avnetsdk.param.AV_OUT_DetachCallState;
import com.mm.android.avnetsdk.param.AV_OUT_Disconnect;
import com.mm.android.avnetsdk.param.AV_OUT_GetCallState;
import com.mm.android.avnetsdk.param.AV_OUT_Login;
import com.mm.android.avnetsdk.param.AV_OUT_OpenDoor;
import com.mm.android.avnetsdk.param.AV_OUT_PTZ;
import com.mm.android.avnetsdk.param.AV_OUT_QueryUserInfo;
import com.mm.android.avnetsdk.param.AV_OUT_TalkFormat;
import com.mm.android.avnetsdk.param.AV_PlayPosInfo;
import com.mm.android.avnetsdk.param.AV_Time;
import com.mm.android.avnetsdk.param.ConnectStatusListener;
import com.mm.android.avnetsdk.param.IAV_NetWorkListener;
import com.mm.android.avnetsdk.param.IAV_NotifyProcess;
import com.mm.android.avnetsdk.param.IAV_PlayerEventListener;
import com.mm.android.avnetsdk.param.IAV_TalkStatusNotify;
import com.mm.android.avnetsdk.param.RecordFileInfo;
import com.mm.android.avnetsdk.protocolstack.AuthType;
import com.mm.android.avnetsdk.protocolstack.ProtocolDefine;
import com.mm.android.avnetsdk.protocolstack.entity.config.Encode;
import com.mm.android.avplaysdk.AVPlaySDK;
import com.mm.android.avplaysdk.IPlayView;
import com.mm.android.avplaysdk.IViewListener;
import com.mm.android.avplaysdk.PlayEvent;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmssphone.LeftFragment;
import com.mm.android.direct.db.Channel;
import com.mm.android.direct.db.ChannelManager;
import com.mm.android.direct.db.DBHelper;
import com.mm.android.direct.db.Device;
import com.mm.android.direct.db.DeviceManager;
import com.mm.android.direct.db.Group;
import com.mm.android.direct.db.GroupManager;
import com.mm.android.direct.db.MemoryChannel;
import com.mm.android.direct.db.MemoryChannelManager;
import com.mm.android.direct.db.PushManager;
import com.mm.android.eventwatch.PushHelper;
import com.mm.android.manager.DisconnectEventListener;
import com.mm.android.manager.ILoginResultListener;
import com.mm.android.manager.IPlayerEventListenr;
import com.mm.android.manager.LoginHandle;
import com.mm.android.manager.LoginHandleManager;
import com.mm.android.manager.PlayerItem;
import com.mm.android.manager.RealPlayer;
import com.mm.android.manager.RealplayerManager;
import com.mm.android.net.EncodeManger;
import com.mm.android.net.SimpleEncodeAbility;
import com.mm.android.ui.slidingmenu.SlidingMenu;
import com.mm.android.ui.widget.Configure;
import com.mm.android.ui.widget.FreamSettingView;
import com.mm.android.ui.widget.wheel.PTZWheel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Live preview screen with up to WINDOWCOUNT (16) video windows on screen. SDK, login, disconnect
 * and talk callbacks send their results to mHandler, which makes all view changes.
 *
 * Live preview screen: binds the portrait and landscape menus to the player windows and receives
 * network, player, login, talk and exit callbacks.
 *
 * Live preview screen: a wall of up to 16 surface views showing channels picked out of 256 window
 * models, plus title bar, menus and popups.
 *
 * @Function:摄像头实况页面
 */
@SuppressWarnings("deprecation")
public class LivePreviewFragment extends Fragment implements IViewListener, IAV_NetWorkListener, IAV_PlayerEventListener, ConnectStatusListener, IPlayerEventListenr,
        ILoginResultListener, DisconnectEventListener, MainActivity.OnExitListener, IAV_NotifyProcess, IAV_TalkStatusNotify{

    /**
     * Set to this fragment in onCreate and cleared in the finally block of onDestroyView, so it is
     * non-null only between those two calls.
     */
    public static LivePreviewFragment instance = null;

    // 左侧菜单
    private LeftFragment mLeftFragment;
    protected SlidingMenu mSlidingMenu;

    /**
     * Assigned in initHomeFunctionPanel. getHeightScreen shows both function layouts and
     * getWidthScreen hides them, so in landscape only the landscape menu bar remains.
     */
    private RelativeLayout mParentFunctionLayout;
    private RelativeLayout mFunctionLayout;
    // 窗口
    private static final int WINDOWCOUNT = 16;
    /**
     * InitSurfaceView binds slot i of mWindowViews to the layout with mWindowRes[i]. changeWindow
     * then places slot i row by row, at column i % perLine and row i / perLine.
     */
    private static final int[] mWindowRes = new int[] { R.id.window1, R.id.window2, R.id.window3, R.id.window4, R.id.window5, R.id.window6, R.id.window7,
            R.id.window8, R.id.window9, R.id.window10, R.id.window11, R.id.window12, R.id.window13, R.id.window14, R.id.window15, R.id.window16};

    // 引导层
    private View guideLivePreviewLayout;
    /**
     * The guide overlays, config and editor are looked up only when mFragmentMode is 0 in
     * onCreateView. Tapping an overlay writes false under its key so that it stays hidden on later
     * visits.
     */
    private View guidePlayViewLayout1;
    private View guidePlayViewLayout2;
    private View guideCloudLayout;
    private SharedPreferences config;
    SharedPreferences.Editor editor;
    /**
     * These keys are the same literals that setGuideListener writes and that onCreateView, the
     * REALPLAYSUCESS handler and cloudPortraitFunction read. A missing key reads as true, which
     * shows the guide.
     */
    private static final String IS_FIRST_LIVEPREVIEW = "first_livepreview";
    private static final String IS_FIRST_PLAYVIEW_1 = "first_playview_1";
    private static final String IS_FIRST_PLAYVIEW_2 = "first_playview_2";
    private static final String IS_FIRST_CLOUD = "first_cloud";

    /**
     * Built once, when the class loads. The trailing '/' lets a file name be appended directly.
     *
     * Evaluated once, when the class loads.
     */
    private static final String PICTUREPATH = Environment.getExternalStorageDirectory().getPath() + "/snapshot/";

    /**
     * Content of mPopupWindow. showFlingIcon sets it to a direction arrow or a zoom symbol, and
     * the popup is dismissed 500 ms later.
     */
    private ImageView mFlingView;

    // 角标
    /**portrait */
    private LinearLayout mTipsSwitch;
    /**
     * Eight page dots for portrait. setPageTips switches to a "current/total" text in
     * mCurrentPageText once the page count passes eight.
     */
    private ImageView mTips[];//圆圈图标
    private TextView mCurrentPageText;
    private List<ImageView> mSwitchIconList = new ArrayList<ImageView>();

    private LinearLayout mHorTipsSwitch;
    /**
     * Landscape counterpart of mTips with five dots, so from six pages on setPageTips shows
     * mHorCurrentPageText instead.
     */
    private ImageView mHorTips[];//圆圈图标
    private TextView mHorCurrentPageText;

    // 通道管理
    private ChannelManager channelManager;
    private MemoryChannelManager memoryChannelManager;

    // 播放管理
    /* LivePreviewFragment fields */
    private RealplayerManager realplayerManager;

    // 窗口模块
    //记录ScreenWall中每个窗口
    // 窗口解码相关资源
    /**
     * Fixed 256 slots, so every index from getCurrentIndex() must stay below 256.
     *
     * mWindows is indexed by getCurrentIndex() and mWindowViews by mCurrentViewId; 16 view slots
     * match the largest grid, SixTeen.
     *
     * One model per channel slot (256), but only 16 views exist; getCurrentIndex maps a view slot
     * to its model slot, and a result of 256 or more is rejected with a toast.
     *
     * Holds 256 logical window slots, while only 16 views exist. A window index is mapped to its
     * view slot with getViewIndexBywindowIndex before touching mWindowViews.
     *
     * 256 windows across all pages, but only 16 views, one per slot on the current page.
     *
     * 256 logical play windows share 16 reusable views, so view lookups go through
     * getViewIndexBywindowIndex.
     *
     * Slots are indexed by getCurrentIndex(), and mColors uses the same index.
     *
     * Fixed table of 256 window slots, indexed by getCurrentIndex().
     */
    private Window_module_new mWindows[] = new Window_module_new[256];// 数据模型
    // Maximum
    // 16.
    // 控制栏。对焦、云台控制以及时间戳
    /**
     * mWindows is indexed by player index (256 slots); mWindowViews by on-screen slot (0..15).
     * getViewWindowIndexByPlayerIndex converts a player index to a slot, and the handler treats a
     * result of -1 as "no slot to update".
     *
     * mWindowViews holds 16 on-screen views indexed by mCurrentViewId. mWindows has 256 slots
     * indexed by getCurrentIndex().
     */
    private Window_widget_module mWindowViews[] = new Window_widget_module[WINDOWCOUNT];// 视图模型

    /**
     * Passed to UIUtility.waitUpdateExit when exit tears the screen down.
     */
    private ArrayList<Thread> mUpdateList = new ArrayList<Thread>();

    // 设备列表
    private ArrayList<CDevice> mDeviceList = new ArrayList<CDevice>();
    private DeviceManager deviceManager;

    // 浮动定时器
    /***********SnapShot Mode End********************/
    private Timer mFlingTimer = null;
    /**
     * Holds the one pending FlingOpenChannels. Each page fling cancels the previous timer and task
     * before scheduling a new one, so a quick run of flings opens only the last page reached.
     */
    private TimerTask mFlingTimerTask = null;

    private MsgHelper mHelper;// 消息处理

    private static final int PTZ_ZOOM = 1;// 变倍
    private static final int PTZ_FOCUS = 2; // 调焦
    private static final int PTZ_APERTURE = 3; // 光圈
    /**
     * COLOR_BRIGHTNESS through COLOR_SATURATION and COLOR_RESET are the control types that
     * ShowColorControlListener and ColorClickListener switch on to choose the icon pair and the
     * Color_module field to change.
     */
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
     * mHandler handles LOGINDEVICEFAILED, REALPLAYFAILED, REALPLAYSUCESS, STARTOPEN, CLOSE,
     * REFRESHFAV, PLAYBACKSUCCESS and PLAYBACKFAILED. The literal request codes 101, 110 and 119
     * passed to startActivityForResult have the same values as OPENDEVICE, OPENTALKLIST and
     * OPENPOINT.
     */
    private static final int SURFACEGESTURE = 102;// 表面手势
    private static final int POINTREFRESH = 104;// 打点刷新
    private static final int LOGINDEVICEFAILED = 105;// 登录设备失败
    private static final int REALPLAYFAILED = 106;// 播放失败
    private static final int REALPLAYSUCESS = 107;// 播放成功
    private static final int OPENTALKLIST = 110;// 对讲列表
    /**
     * NORMALCLOSE, DISCONNECTCLOSE, LOWMEMORYCLOSE and NOTSUPPORTRESOLUTIONCLOSE, together with
     * NOPERMISSION and DEVICEHASDELETED, are passed as the type argument of close and
     * closeOneWindow to choose the status text. Only NORMALCLOSE leaves the text empty and queues
     * no delayed clear.
     */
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

    /**
     * The value matches the literal prefix that the worker threads use for their names, followed
     * by the incremented mThreadIndex, for example "LivePreviewThread_3".
     */
    private static final String THREADNAME = "LivePreviewThread_";

    // 手势标识
    private static final int FLING_MIN_DISTANCE = 40;
    /**
     * A fling must move more than FLING_MIN_DISTANCE pixels and exceed FLING_MIN_VELOCITY on its
     * axis. A straight PTZ fling also needs the other axis to move less than 70 pixels.
     */
    private static final int FLING_MIN_VELOCITY = 100;
    private static final int SCALE_MIN_DISTANCE = 150;
    /**
     * Minimum gap in milliseconds between two PTZ flings in cloud mode. mGestureDetectorClass also
     * stamps mStartFlingTime during a two-finger pinch, so a fling right after a pinch is dropped.
     */
    private static final int FLING_MIN_TIME = 600;

    /**
     * Shown by the talk, playback and talk-list paths. It is closed through dismissDialog, which
     * only dismisses it while the fragment is resumed.
     */
    private ProgressDialog mProgressDialog = null;

    private View mRootView;
    private Activity mActivity;
    private ViewStub mPreviewContent;
    /**
     * getSurfaceSize sets these. The wall is twice mSurfaceRoot in each direction, and
     * InitSurfaceView, onConfigurationChanged and changeWindow size the wall from the
     * mPreviewParent pair.
     */
    private int mPreviewParentWidth;
    private int mPreviewParentHeight;
    private int mSurfaceRootWidth;
    private int mSurfaceRootHeight;

    private InputMethodManager mInputManager;
    /**
     * Toggles between restoring the saved channel layout and saving and then closing every window.
     * Its image is menu_home_openall while no windows are open and menu_closeall otherwise.
     */
    private ImageView mMemorySwitch;

    private ImageView mHomeWindow4;
    private ImageView mHomeWindow9;
    private ImageView mHomeWindow16;
    private ImageView mHomeFavorit;

    private boolean mSoundOn = false;  //是否开启了声音

    /**
     * Set from the display size in getSurfaceSize (width <= height) and from the new orientation
     * in onConfigurationChanged. Almost every menu and popup action branches on it.
     */
    private boolean mIsPortrait = true;
    private ImageView mMenuHorCloud;
    private ImageView mMenuEPTZ;
    private ImageView menu_hor_EPTZ;
    private ImageView mMenuAlarm;
    private ImageView mMenuFlashLight;
    private ImageView mMenuUnlock;

    /**horizontal */
    private ImageView menu_hor_talk;
    private ImageView menu_hor_windowMode;
    private ImageView menu_hor_favorite;
    private ImageView menu_hor_record;
    private ImageView menu_hor_sound;
    private View leftLine;
    private View rightLine;
    /**
     * The portrait first-level menu icon whose second-level panel is open. initSecondPanel starts
     * it as a detached ImageView, so comparisons with real menu icons are false until a menu is
     * picked, and resetCurrentMenuView sets it back to null.
     */
    private ImageView mCurrentMenuView;
    private ImageView mRightButton;

    private RelativeLayout mHeightScreenMenu;
    private RelativeLayout mWidthScreenMenu;
    private RelativeLayout mTitleLayout;
    private Animation mHideHorMenuAnimation;   //水平菜单自动隐藏动画
    private Animation mAnimation;
    private PopupWindow mDeleteWindow;

    private AlarmPopWindow mAlarmPopwindow;

    /**
     * Volatile because HideHorMenuThread compares itself with this field on every loop. Setting
     * the field to null or to a new thread ends the old thread's loop.
     */
    private volatile HideHorMenuThread mHideMenuThread = null;
    /**
     * Arms the landscape auto-hide. mShowSecond counts the seconds since the last reset, and the
     * menu hides when the count reaches 5.
     */
    private boolean mbHideHorMenu = false;
    private int mShowSecond = 0;

    private FavoriteListAdapter mFavoriteListAdapter;
    private GalleryAdapter mSlowGalleryadapter;
    private PopupWindow mMenuSecondFavoriteEdit;  //收藏夹编辑的弹框
    private PopupWindow mMenuSecondFavorite;  //收藏夹按钮的弹框
    /**
     * Select-all toggle in the favorite edit popup. surfaceClickOfFav turns it on when the number
     * of selected windows equals the number of open windows.
     */
    private LinearLayout mFavSelectAll;
    //记录收藏夹选中的窗口index
    private HashMap<Integer, Integer> mFavSelectMap = new HashMap<Integer, Integer>();
    /**
     * Popup that holds FreamSettingView. GetStreamCnfigListener opens it, and worker threads
     * dismiss it through dismissFreamSettingView.
     */
    private PopupWindow mStreamSettingView;
    private FreamSettingView mFreamSettingView;

    private ImageView mColorBri;
    private ImageView mColorSat;
    private ImageView mColorCon;
    private ImageView mColorHue;
    private ImageView mColorCurrent;
    /**
     * One Color_module per model index, created in initColorPanel, so each window keeps its own
     * color values when the selection moves. getColorState reloads them from the device.
     */
    private Color_module mColors[] = new Color_module[256];
    private View mMenuSecondColor;
    private View mMenuSecondCloud;
    private View mMenuSecondHome;
    private View mMenuSecondFlashlight;
    private View mMenuSecondStream;
    private ImageView mMenuStream;

    private LinearLayout mWidthMenu;
    /**
     * Size of mContralView in pixels, read from dimension resources. ShowCloudControlListener and
     * ShowColorControlListener subtract these values to place the panel at the wall's bottom-right
     * corner.
     */
    private int mControlViewHeight;
    private int mControlViewWidrh;

    /**
     * One plus/minus panel shared by the PTZ controls (zoom, focus, aperture) and the color
     * controls. Its tag is a Boolean that is true while it is attached to mScreenWallLayout;
     * removals check the tag first and the add paths check that it is false.
     */
    private View mContralView;
    /**
     * Popup with the PTZWheel preset picker. Its confirm button sends a preset move for the
     * current window.
     */
    private PopupWindow mPTZView;
    /**
     * Popup that shows mFlingView over the selected window.
     */
    private PopupWindow mPopupWindow;

    private LinearLayout mHorCloudFunctionyout;

    /**
     * Recreated each time the flashlight menu opens, with the current window's login handle.
     */
    private FlashPopWindow mFlashPopWindow;

    /**
     * Timer for a burst of snapshots. multiCapture schedules only when mCaptureTimerTask is null,
     * and CaptureTimerTask clears both fields when the burst ends.
     */
    private Timer mCaptureTimer;
    private TimerTask mCaptureTimerTask;
    private MusicTool mMusicCapture;

    private Timer mTalkTimer;
    private TimerTask mTalkTimerTask;

    /**
     * True while a talk session started by startTalk is running. stopTalk clears it together with
     * mTalk, mTalkDevice and mTalkDeviceId.
     */
    private boolean mIsTalking = false;
    /**
     * Device id of the talk session, or -1 when there is none. stopTalk releases the login
     * reference for this id, and openTalkList passes it to DeviceTalkActivity as "talkId".
     */
    private int mTalkDeviceId = -1;
    /**
     * Used only as a monitor so that reads and writes of mState and mNeedDismiss from different
     * threads do not interleave.
     *
     * A one-byte array used only as the lock object for reads and writes of mState.
     */
    private byte[] mStateFlg = new byte[1];
    /**
     * Login handle of the device being talked to. Disconnect callbacks compare it by identity to
     * decide whether the talk must stop.
     */
    private AV_HANDLE mTalkDevice;
    /**
     * Handle returned by AV_StartTalk. A non-null value means a session is open, and stopTalk does
     * nothing while it is null.
     */
    private AV_HANDLE mTalk;

    /***********SnapShot Mode Begin********************/
    private boolean mIsSnapShoting = false;
    /**
     * Read from the preference "captureMode". 0 takes one snapshot per press; 1 and 2 start a
     * CaptureTimerTask burst of 3 or 5 shots one second apart, and during the burst mIsSnapShoting
     * blocks new snapshots and recording.
     */
    private int mCaptureMode = 0;

    /**
     * Set when a long press picks up a playing window. mGestureDetectorClass then moves the window
     * with the finger and, on release, either closes it over the delete strip or puts it back in
     * place.
     */
    private boolean mIsLongClick = false;
    /**
     * True while electronic zoom is on. In cloud mode, touches then pan and pinch the picture
     * locally instead of sending PTZ commands, and flings are ignored.
     */
    private boolean mIsEptz = false;
    /**
     * Set when dismissDialog is called during pause. onResume then dismisses the progress dialog
     * and clears the flag.
     */
    private boolean mNeedDismiss = false;


    /**
     * Filled by EncodeManger.getEncodeConfig on the stream-settings worker thread and then handed
     * to FreamSettingView on the handler.
     */
    private SimpleEncodeAbility mAbility = new SimpleEncodeAbility();
    private List<Encode> mEncodes = new ArrayList<Encode>();

    /**
     * Keeps dialogs and activities from stacking. It is set when a dialog, popup or activity for
     * result opens, and cleared by onActivityResult, onPlayResult, the popup dismiss listeners and
     * the talk and playback threads.
     */
    private boolean mIsOpenDialog = false;

    private boolean mNeedTureView = false;
    private boolean mIsPlayback = false; //是否是在回放

    private boolean mHorIsShowSecondMenu = false; //是否显示了横屏二级菜单
    private long mFlingStartTime = 0;
    private int mFlingSpaceTime = 2000;
    /**
     * Pixels subtracted from half the screen width to get the height of a portrait window.
     * getSurfaceSize raises it to 47 on screens below 480x800 in either orientation.
     */
    private int mLowSizeHeight = 25;
    /**
     * True until the first onResume finishes. The first resume opens a pushed channel, and later
     * resumes restore rendering and audio instead.
     */
    private boolean mIsFirst = true;

    private int mCurrentViewId = 0; // 表示当前选择的view Id

    /** 播放线程序号,每次开启播放线程时增1 **/
    private int mThreadIndex = 0;

    /**
     * PTZ step from the preference "ptz" (default 5), read again in onResume. It is sent as
     * nParam2 of PTZ commands and also as nParam1 of diagonal moves.
     */
    private int mPTZStep = 5;

    /**
     * mStartFlingTime holds the time of the last cloud fling, accepted or dropped, and of the last
     * pinch. mEndFlingTime holds the time of the fling being checked.
     */
    private long mStartFlingTime = 0;
    private long mEndFlingTime = 0;
    /**
     * Start time of the current recording. stopRecord ignores stop requests that come less than
     * 1000 ms after it.
     */
    private long mStartRecordTime = 0;
    private int mSdkVersion = 0;
    /**
     * Read from the preference "canvas". 0 inflates the preview_content stub and any other value
     * the canvas stub; the value 1 also disables electronic zoom.
     */
    private int mCanvasType = 0;
    /**
     * Amount that requestPlayback subtracts from the live player's current time to find the
     * playback start. InitData maps the stored option index to 5 through 60 in steps of 5, and the
     * default index 2 or an unknown index gives 15.
     */
    private int mPrePlaybackTime = 15;
    /**
     * Screen density from the display metrics, also copied to Configure.screenDensity.
     */
    private float mDensity = 1;

    private DBHelper mDBHelper;
    //组
    private List<Group> mGroupList = new ArrayList<Group>();
    /**
     * Group being edited in favorite mode. The add and edit buttons set it, and leaving edit mode
     * clears it.
     */
    private Group mCurGroup;  //当前所选的组

    private int mCurrentView = 0;
    private int mCurrentPage = 0;//当前第几页，从0开始
    /**
     * Number of pages of open windows in the current mode, at least 1. The page dots and the fling
     * limits read it.
     */
    private int mTotalPages = 1;

    /**
     * InitData leaves it at 0, 2 or 3. 0 is the normal screen; 2 and 3 (MODE_MAIN_LOCIMAGE and
     * MODE_MAIN_MODE) come from a push message and show one window with no title bar, no paging,
     * no layout buttons and no long press.
     */
    private int mFragmentMode = 0;
    private String mPushMsg = null;    //有推送来的消息，播放对应的通道
    private String mMsg;

    // 门口机对讲参数
    private String mTarget = null;
    /**
     * mTarget and mCallID come from fields 8 and 9 of a door-station push message. They identify
     * the call in the get-call-state, attach, detach and disconnect requests.
     */
    private String mCallID = null;
    /**
     * Last call state read from the door station. onAudioTalk starts a talk only when the state is
     * "Calling", "CallDivert" or null, so the initial "Idle" blocks talk until a query succeeds
     * and reports one of those.
     */
    private String mCallState = "Idle";

    /**
     * Monitor that the layout runnable in changeWindow notifies after it has placed the windows.
     */
    private byte[] mModeLock = new byte[0];

    // 播放窗口
    private AbsoluteLayout mScreenWallLayout;
    private boolean mIsFullScreen = false;
    private boolean mIsFavMode = false;   //是否处于收藏夹编辑模式
    private boolean mIsFling = false;

    private RelativeLayout mWidthScreenLayout;

    /**
     * One toast reused by showToast, so a new message replaces the text of the toast on screen.
     */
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
    /**
     * onPause and onResume write it under mStateFlg, and dismissDialog reads it.
     */
    private ActivityState mState;
    /**
     * Both modes start at four windows. NONE is the starting value of mTempWindowMode.
     *
     * NONE means no saved mode; clearCloudView resets it to NONE when leaving cloud mode.
     *
     * Four is the starting layout.
     *
     * NONE means no window mode has been saved to return to from cloud mode.
     *
     * NONE means no temporary mode is saved.
     */
    private WindowMode mCurrentWindowMode = WindowMode.Four, mPreWindowMode = WindowMode.Four, mTempWindowMode = WindowMode.NONE;

    /**
     * Bound to the looper of the thread that constructs the fragment. Worker threads and SDK
     * callbacks send it messages so that window views change only on that thread; each case reads
     * its data from the message Bundle, and any exception is printed instead of propagating.
     */
    private Handler mHandler = new Handler() {
        int time = 0;

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                // 提示用户信息
                case LOGINDEVICEFAILED:
                    // The bundle carries a string resource id that MsgHelper chose from the login
                    // error code.
                    int msgSource = msg.getData().getInt("resId");
                    showToast(msgSource);
                    break;
                case REALPLAYFAILED:
                    // "num" is a model index. getViewWindowIndexByPlayerIndex returns -1 when that
                    // model is not on the current page, and then no view changes; only the model
                    // flags set in onPlayResult remain.
                    int failedNum = msg.getData().getInt("num");
                    int failedWindowIndex = getViewWindowIndexByPlayerIndex(failedNum);
                    if (failedWindowIndex != -1) {
                        String failString = msg.getData().getString("textName");

                        mWindowViews[failedWindowIndex].setIconMode(AppDefine.CENTER_ICON_MODE.REFRASH);
                        mWindowViews[failedWindowIndex].hideSurfaceBack();
                        mWindowViews[failedWindowIndex].surfaceText.setText(failString);
                    }
                    break;
                case REALPLAYSUCESS:
                    int sucessNum = msg.getData().getInt("num");
                    // Rendering is enabled before the page check, so it happens even when the
                    // window is not on screen.
                    realplayerManager.enableRender(sucessNum, true);
                    int sucessWindowIndex = getViewWindowIndexByPlayerIndex(sucessNum);
                    if (sucessWindowIndex != -1) {
                        String sucessString = msg.getData().getString("textName");
                        mWindowViews[sucessWindowIndex].setIconMode(AppDefine.CENTER_ICON_MODE.NONE);
                        mWindowViews[sucessWindowIndex].hideSurfaceBack();
                        mWindowViews[sucessWindowIndex].surfaceText.setText(sucessString);
                        // Only the selected slot can change the unlock menu, because
                        // checkVTOWindow reads the VTO flag of the current model.
                        if (sucessWindowIndex == mCurrentViewId) {
                            checkVTOWindow();
                        }
                        // The guides are not shown in push modes. With more than one page the
                        // paging guide appears, otherwise the single-page guide, each until its
                        // key is stored as false.
                        if (mFragmentMode != 2 && mFragmentMode != 3) {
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
                        // STARTOPEN carries the view slot (0..15) in arg1, not a model index.
                        int startNum = msg.arg1;
                        mWindowViews[startNum].surfaceText.setText("");
                        mWindowViews[startNum].hideSurfaceBack();
                        mWindowViews[startNum].setIconMode(AppDefine.CENTER_ICON_MODE.PROGRESSBAR);
                        // In favorite edit mode the slot's marker is restored from mFavSelectMap,
                        // which is keyed by model index.
                        if (mIsFavMode) {
                            if (mFavSelectMap.containsKey(getCurrentIndex(startNum))) {
                                mWindowViews[startNum].surfaceFav.setSelected(true);
                            } else {
                                mWindowViews[startNum].surfaceFav.setSelected(false);
                            }
                        }

                        int playIndex = getCurrentIndex(startNum);

                        // In single-window modes the model index equals the page number, so the
                        // record and talk state are looked up under mCurrentPage.
                        if (mCurrentWindowMode == WindowMode.ONE || mCurrentWindowMode == WindowMode.CLOUDMODE) {
                            playIndex = mCurrentPage;
                        }
                        if (realplayerManager.isRecording(playIndex)) {
                            mWindowViews[startNum].startFlashRecordBtn();
                        } else {
                            mWindowViews[startNum].stopFlashRecordBtn();
                        }
                        // The talk marker flashes only on the model stored as the talk window by
                        // setTalkIndex.
                        if (playIndex == realplayerManager.getTalkIndex()) {
                            mWindowViews[startNum].startFlashTalkBtn();
                        } else {
                            mWindowViews[startNum].stopFlashTalkBtn();
                        }
                        break;
                    case CLOSE:
                        // CLOSE carries the model index under "num" and the status text under
                        // "text".
                        int closeNum = msg.getData().getInt("num");
                        int closeWindowIndex = getViewWindowIndexByPlayerIndex(closeNum);
                        if (closeWindowIndex != -1) {
                            String closeString = msg.getData().getString("text");
                            mWindowViews[closeWindowIndex].close();
                            // In push modes the center icon is hidden after closing, so no other
                            // channel can be opened from the empty window. Otherwise the menus
                            // return to the normal enabled state.
                            if (mFragmentMode != 2 && mFragmentMode != 3) {
                                enableMenu(MenuMode.NORMAL);
                            } else {
                                mWindowViews[closeWindowIndex].surfaceIcon.setVisibility(View.GONE);
                            }
                            mWindowViews[closeWindowIndex].surfaceText.setText(closeString);
                            // Closing the selected slot also clears the model's VTO flag and
                            // disables the unlock menu.
                            if (closeWindowIndex == mCurrentViewId) {
                                mWindows[closeNum].setVTO(false);
                                enableUnLockMenu(false);
                            }
                            // With no open windows left, the memory switch offers "open all"
                            // again.
                            if (realplayerManager.getWindowsNum() == 0) {
                                mMemorySwitch.setImageResource(R.drawable.menu_home_openall);
                            }
                        }
                        break;
                    case REFRESHFAV:
                        // saveGroup stores its result under the empty key; false shows the database
                        // error toast.
                        Boolean ret = msg.getData().getBoolean("");
                        if (ret) {
                            getGroupData();
                            mFavoriteListAdapter.notifyDataSetChanged();
                        } else {
                            showToast(R.string.dev_insert_database_error);
                        }
                        break;
                    case PLAYBACKSUCCESS:
                        // Same view update as REALPLAYSUCESS, but without enabling rendering, the
                        // VTO check or the guides.
                        int playbackSucNum = msg.getData().getInt("num");
                        int succWindowIndex = getViewWindowIndexByPlayerIndex(playbackSucNum);
                        if (succWindowIndex != -1) {
                            String sucessString = msg.getData().getString("textName");
                            mWindowViews[succWindowIndex].setIconMode(AppDefine.CENTER_ICON_MODE.NONE);
                            mWindowViews[succWindowIndex].hideSurfaceBack();
                            mWindowViews[succWindowIndex].surfaceText.setText(sucessString);
                        }
                        break;
                    case PLAYBACKFAILED:
                        // The menus are re-enabled before the page check, so this happens even
                        // when the window is off the current page.
                        enableMenu(MenuMode.NORMAL);
                        int playbackFailedNum = msg.getData().getInt("num");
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

            // After the switch the message is still passed to the base Handler.handleMessage.
            super.handleMessage(msg);
        }

    };

	/**
	 * Values compared with mFragmentMode. MODE_MAIN_LOCIMAGE and MODE_MAIN_MODE are the push modes
	 * 2 and 3.
	 */
	private static final int MODE_MAIN_CAMERA = 0;
	private static final int MODE_MAIN_LOCIMAGE = 2;
	private static final int MODE_MAIN_MODE = 3;

	/**
	 * Collects the singletons, registers this fragment as player, login and disconnect listener,
	 * then reads the preferences and the fragment arguments. It runs from onCreate before any view
	 * exists. getSurfaceSize here fixes the wall size and orientation that InitUIView later uses,
	 * and the arguments decide mFragmentMode, which onCreateView reads.
	 */
	private void InitData() {
		mDBHelper = DBHelper.instance();
		mHelper = MsgHelper.instance();
		realplayerManager = RealplayerManager.instance();
		realplayerManager.setEventListener(this);
		loginHandleManager = LoginHandleManager.instance();
		loginHandleManager.registerDisconnectEvent(this);
		loginHandleManager.registerLoginEvent(this);
		
		deviceManager = DeviceManager.instance();
		channelManager = ChannelManager.instance();
		memoryChannelManager = MemoryChannelManager.instance();

		mInputManager = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		getSurfaceSize();
		mControlViewHeight = getResources().getDimensionPixelOffset(
				R.dimen.control_view_height);
		mControlViewWidrh = getResources().getDimensionPixelOffset(
				R.dimen.control_view_width);

		mSdkVersion = Build.VERSION.SDK_INT;
		// The shutter sound is registered under id 0, the id that snapShot plays on success.
		mMusicCapture = new MusicTool(mActivity);
		mMusicCapture.SetRes(0, R.raw.capture);

		SharedPreferences preferences = mActivity.getSharedPreferences(
				"dss_config", 0);

		// The preferences come from "dss_config", and each value falls back to the default given
		// here when it is unset.
		mPTZStep = preferences.getInt("ptz", 5);

		mCaptureMode = preferences.getInt("captureMode", 0);

		mCanvasType = preferences.getInt("canvas", 0);

		// stored index maps to a pre-playback time in 5-second steps
		switch (preferences.getInt("prePlaybackTime", 2)) {
		case 0:
			mPrePlaybackTime = 5;
			break;
		case 1:
			mPrePlaybackTime = 10;
			break;
		case 2:
			mPrePlaybackTime = 15;
			break;
		case 3:
			mPrePlaybackTime = 20;
			break;
		case 4:
			mPrePlaybackTime = 25;
			break;
		case 5:
			mPrePlaybackTime = 30;
			break;
		case 6:
			mPrePlaybackTime = 35;
			break;
		case 7:
			mPrePlaybackTime = 40;
			break;
		case 8:
			mPrePlaybackTime = 45;
			break;
		case 9:
			mPrePlaybackTime = 50;
			break;
		case 10:
			mPrePlaybackTime = 55;
			break;
		case 11:
			mPrePlaybackTime = 60;
			break;
		default:
			mPrePlaybackTime = 15;
			break;
		}

		// Loads the favorite groups before initFavoritePanel builds its adapter over mGroupList.
		getGroupData();

		// Played when the landscape menu hides, both by HideHorMenuThread and by
		// surfaceClickOfHorMenu.
		mHideHorMenuAnimation = AnimationUtils.loadAnimation(
				mActivity.getApplicationContext(), R.anim.slide_top_to_bottom);

		Bundle bundle = this.getArguments();
		// A "msg" argument marks a push launch. The mode ends as 3 only when pushType is 3 and
		// OEMConfig enables VTO; every other push becomes 2, for example pushType 3 with VTO
		// disabled. Without any arguments the mode stays 0 and showRePushDialog runs.
		if (bundle != null) {
			mPushMsg = bundle.getString("msg");

			if (mPushMsg != null) {
				mFragmentMode = bundle.getInt("pushType", 2);
				LogHelper.d("pushType", "pushType:" + mFragmentMode, null);
				if (!isShowVTOFun()) {
					mFragmentMode = 2;
				}
			} else {
				mFragmentMode = 0;

			}
		} else {
			showRePushDialog();
		}

	}

	/**
	 * Landscape electronic-zoom toggle. When the button is selected, the saved window mode is
	 * restored and EPTZ stops. Otherwise mIsEptz flips, the PTZ panel closes, the current mode is
	 * saved and the single cloud window is entered; from ONE only the enum changes, because the
	 * layout already shows one window. Canvas type 1 and windows that are not playing are ignored.
	 */
	private void EPTZHorFunction(View targetView) {

		if (mCanvasType == 1) {
			return;
		}

		if (!mWindows[getCurrentIndex()].isPlaySuccess()) {
			return;
		}

		if (targetView.isSelected()) {
			normalMode(mTempWindowMode, true, false);
			stopEPTZ();
			mTempWindowMode = WindowMode.NONE;
		} else {
			if (mIsEptz) {
				mIsEptz = false;
				realplayerManager.setIdentity(getCurrentIndex());
			} else {
				mIsEptz = true;
			}

			if (mHorCloudFunctionyout.getVisibility() == View.VISIBLE) {
				clearHorCloudPanel();
			}

			recordEnterPTZOrEPTZWindowMode();

			if (mCurrentWindowMode != WindowMode.ONE
					&& mCurrentWindowMode != WindowMode.CLOUDMODE) {
				normalMode(WindowMode.CLOUDMODE, true, false);
			} else {
				mCurrentWindowMode = WindowMode.CLOUDMODE;
			}
			targetView.setSelected(true);
		}
	}

	/**
	 * Portrait electronic-zoom toggle. mIsEptz flips on every accepted press. Pressing the same
	 * icon again closes its panel and restores the mode saved by recordEnterPTZOrEPTZWindowMode;
	 * pressing it while another menu is current swaps the panels and enters the single cloud
	 * window.
	 */
	private void EPTZPortraitFunction(View targetView) {

		if (mCanvasType == 1) {
			return;
		}

		if (!mWindows[getCurrentIndex()].isPlaySuccess()) {
			return;
		}

		if (mIsEptz) {
			mIsEptz = false;
			realplayerManager.setIdentity(getCurrentIndex());
		} else {
			mIsEptz = true;
		}

		if (mCurrentMenuView == targetView) {
			clearPreMenuIcon();
			showSecondHomePanel();

			normalMode(mTempWindowMode, true, false);
			mTempWindowMode = WindowMode.NONE;
		} else {
			clearPreMenuIcon();

			recordEnterPTZOrEPTZWindowMode();

			if (mCurrentWindowMode != WindowMode.ONE
					&& mCurrentWindowMode != WindowMode.CLOUDMODE) {
				normalMode(WindowMode.CLOUDMODE, true, false);
			} else {
				mCurrentWindowMode = WindowMode.CLOUDMODE;
			}

			targetView.setSelected(true);
			mCurrentMenuView = (ImageView) targetView;

			// EPTZ opens the home panel as its second-level panel.
			mMenuSecondHome.setVisibility(View.VISIBLE);
			mMenuSecondHome.startAnimation(mAnimation);
		}
	}
    
    /**
     * Wires both menu bars to shared actions, so a portrait icon and its landscape twin call the
     * same method. It must run after initSecondPanel, because the PTZ listeners take mContralView
     * when they are built and that panel is inflated in initCloudPanel.
     */
    private void InitMenu(View rootView) {
        
        mHeightScreenMenu = (RelativeLayout) rootView.findViewById(R.id.menu_layout);
        mHeightScreenMenu.bringToFront();
        
        mMenuRecord = (ImageView) rootView.findViewById(R.id.menu_record);
        mMenuRecord.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                recordFunction();
            }
        });
        
        mMenuSnap = (ImageView) rootView.findViewById(R.id.menu_capture);
        mMenuSnap.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                snapShotFunction();
            }
        });
        
        mMenuPlayback = (ImageView) rootView.findViewById(R.id.menu_playback);
        mMenuPlayback.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
            	// An open dialog blocks the toggle, and EPTZ stops first. The model index and the
            	// view slot are captured here because the worker threads run later, when the
            	// selection may have moved.
            	if (mIsOpenDialog){
					return ;
				}
            	stopEPTZ();
            	final int index = getCurrentIndex();
		        // Pressing the playback icon while its panel is current closes the panel first, in
		        // both directions of the toggle.
		        if (mCurrentMenuView == v){
		        	clearPreMenuIcon();
                    showSecondHomePanel();
		        }
            	final int viewIndex = mCurrentViewId;
            	final ArrayList views = new ArrayList();
            	// Leaving playback: a worker thread releases the login reference that
            	// requestPlayback kept, stops the playback player, re-enables the menus on the UI
            	// thread and reopens live video in the same slot.
            	if (mIsPlayback){
            		if (mWindows[index].getPlaybackPlayer()==null){
                		return ;
                	}
            		mProgressDialog = ProgressDialog.show(mActivity, getString(R.string.common_msg_wait), getString(R.string.common_msg_connecting));
            		mProgressDialog.setCancelable(false);
            		mIsOpenDialog = true ;
            		mIsPlayback = false ;
					new Thread("LivePreviewThread_" + (++mThreadIndex)){
            			public void run(){
            				loginHandleManager.release(realplayerManager.getDeviceID(index));
            				AVNetSDK.AV_StopPlayBack(mWindows[index].getPlaybackPlayer());
                			mWindows[index].setPlaybackPlayer(null);
							mActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									enableMenu(MenuMode.NORMAL);
									v.setSelected(false);
								}
							});
                			Log.d("RealplayerManager", "\ufffd\ufffd\ufffd\u00b4\udabe\udebc\ufffd\ufffd\ufffd");
                			// startOpenAndGetView posts STARTOPEN for the slot and adds its
                			// surface, which playOneChannel then draws into.
                			startOpenAndGetView(views, viewIndex);
                			realplayerManager.playOneChannel(index, (View)views.get(0));
            			}
            		}.start();
                }else{
                	// Entering playback only works on a playing window. The menus switch to
                	// PLAYBACK_WINDOW, live video and its audio stop, and requestPlayback runs on
                	// a worker thread.
                	if (mWindows[index].isPlaySuccess()){
                		mProgressDialog = ProgressDialog.show(mActivity, getString(R.string.common_msg_wait), getString(R.string.common_msg_connecting));
                		mProgressDialog.setCancelable(false);
                		mIsOpenDialog = true ;
                		mIsPlayback = true ;
				        clearPreMenuIcon();
    		        	exitCloudMode();
                		showSecondHomePanel();
                		enableMenu(MenuMode.PLAYBACK_WINDOW);
    		        	
    		        	// The channel title is read before the live channel stops, so that it can
    		        	// be used in the playback status text.
    		        	final String textName = mWindowViews[mCurrentViewId].surfaceText.getText().toString();
    		        	realplayerManager.stopOneChannel(getCurrentIndex());
                    	v.setSelected(true);
                    	mCurrentMenuView = (ImageView)v;
                    	if (mSoundOn){
                        	realplayerManager.closeAudio(index);
                    	}
                    	// The spinner is set directly here, and the STARTOPEN message sets it
                    	// again on the handler.
                    	mWindowViews[mCurrentViewId].setIconMode(AppDefine.CENTER_ICON_MODE.PROGRESSBAR);
                    	Message progressMsg = mHandler.obtainMessage();
                    	progressMsg.what = STARTOPEN;
                        progressMsg.arg1 = viewIndex;
                        mHandler.sendMessage(progressMsg);
                		new Thread("LivePreviewThread_"+ (++mThreadIndex)){
                			public void run(){
                				requestPlayback(index, textName);
                				dismissDialog();
                        		mIsOpenDialog = false;
                			}
                		}.start();
                	}
                }
            }
        });
        
        mMenuCloud = (ImageView) rootView.findViewById(R.id.menu_cloud);
        mMenuCloud.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	cloudPortraitFunction(v);
            }
        });
        
        mMenuStream = (ImageView) rootView.findViewById(R.id.menu_stream);
        mMenuStream.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stream panel opens only for a playing window, after closing any other panel,
                // EPTZ and cloud mode. Pressing the icon again closes it.
                if (mCurrentMenuView == v) {
                    clearPreMenuIcon();
                    showSecondHomePanel();
                } else {
                    final int index = getCurrentIndex();
                    if (mWindows[index].isPlaySuccess()) {
                        clearPreMenuIcon();
                        stopEPTZ();
                        exitCloudMode();
                        v.setSelected(true);
                        mCurrentMenuView = (ImageView) v;
                        mMenuSecondStream.setVisibility(View.VISIBLE);
                        mMenuSecondStream.startAnimation(mAnimation);
                    }
                }
            }
        });
        
        mMenuAlarm = (ImageView) rootView.findViewById(R.id.menu_alarm);
        mMenuAlarm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	openAlarmOutFuntion(v);
            }
        });
        
        mMenuUnlock = (ImageView) rootView.findViewById(R.id.menu_unlock);
        // The unlock icon is hidden when OEMConfig turns door functions off. Otherwise it starts
        // disabled until checkVTOWindow finds a door-station window.
        if (OEMConfig.instance().getEnableVTO().equals("false")) {
            mMenuUnlock.setVisibility(View.GONE);
        }
        enableUnLockMenu(false);
        mMenuUnlock.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	openDoor(v);
            }
        });
        
        mMenuSound = (ImageView) rootView.findViewById(R.id.menu_sound);
        mMenuSound.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openAudioFunction();
            }
        });
        mMenuTalk = (ImageView) rootView.findViewById(R.id.menu_talk);
        mMenuTalk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onAudioTalk();
            }
        });
        // A long press on the talk icon opens DeviceTalkActivity to choose a device to talk to;
        // the result comes back under request 110.
        mMenuTalk.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                openTalkList();
                return false;
            }
        });
        
        mMenuEPTZ = (ImageView) rootView.findViewById(R.id.menu_eptz);
        mMenuEPTZ.setOnClickListener(new EPTZClickListener());
        
        mMenuFlashLight = (ImageView) rootView.findViewById(R.id.menu_flash);
        mMenuFlashLight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentMenuView == v) {
                    clearPreMenuIcon();
                    showSecondHomePanel();
                } else {
                    final int index = getCurrentIndex();
                    // Flashlight control needs a playing window with a known channel number. A new
                    // FlashPopWindow is built with the current login handle each time, and
                    // dismissing it returns to the home panel.
                    if (mWindows[index].isPlaySuccess() && getChannelNumByIndex() != - 1) {
                        clearPreMenuIcon();
                        stopEPTZ();
                        exitCloudMode();
                        v.setSelected(true);
                        mCurrentMenuView = (ImageView) v;
                        mMenuSecondFlashlight.setVisibility(View.VISIBLE);
                        mMenuSecondFlashlight.startAnimation(mAnimation);
                        mFlashPopWindow = new FlashPopWindow(mActivity,mHelper,getLoginHandleByIndex(getCurrentIndex(),0),mMenuSecondFlashlight,mScreenWallLayout,mContralView);
                    	mFlashPopWindow.setOnDismissLinstener(new FlashPopWindow.DismissListener() {
                            @Override
                            public void OnDismiss() {
                            	clearPreMenuIcon();
                            	showSecondHomePanel();
                            }
                        });
                    	mFlashPopWindow.showPopWindow();
                    }
                }
            }
        });
        
        mMenuColor = (ImageView) rootView.findViewById(R.id.menu_color);
        mMenuColor.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentMenuView == v) {
                    clearPreMenuIcon();
                    showSecondHomePanel();
                } else {
                    final int index = getCurrentIndex();
                    // Color control has the same preconditions. getColorState loads the device
                    // values before the panel shows.
                    if (mWindows[index].isPlaySuccess() && getChannelNumByIndex() != - 1) {
                        clearPreMenuIcon();
                        stopEPTZ();
                        exitCloudMode();
                        v.setSelected(true);
                        mCurrentMenuView = (ImageView) v;
                        getColorState();
                        mMenuSecondColor.setVisibility(View.VISIBLE);
                        mMenuSecondColor.startAnimation(mAnimation);
                    }
                }
            }
        });
        
        mWidthScreenLayout = (RelativeLayout) rootView.findViewById(R.id.preview_landscape);
        mWidthScreenMenu = (RelativeLayout) rootView.findViewById(R.id.preview32_landscape);
        mWidthMenu = (LinearLayout) rootView.findViewById(R.id.preview32_land_menu);
        
        mHorCloudFunctionyout = (LinearLayout) rootView.findViewById(R.id.menu_hor_layout_cloud);
        ImageView menu_hor_capture = (ImageView) rootView.findViewById(R.id.menu_hor_capture);
        menu_hor_capture.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	snapShotFunction();
            	resetHideHorMenu();
            }
        });
        // Cycles the landscape layout from ONE or cloud to 4, then 9, then 16, then back to 4.
        // Cloud mode is left first, and the icon shows the new count.
        menu_hor_windowMode = (ImageView) rootView.findViewById(R.id.menu_hor_window_mode);
        menu_hor_windowMode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	mMenuHorCloud.setSelected(false);
            	clearCloudView();
                switch (mCurrentWindowMode) {
                    case ONE:
                    case CLOUDMODE:
                    	normalMode(WindowMode.Four, true, false);
                    	menu_hor_windowMode.setImageResource(R.drawable.horizontal_liveperview_4window_s);
                        break;
                    case Four:
                    	normalMode(WindowMode.Nine, true, false);
                    	menu_hor_windowMode.setImageResource(R.drawable.horizontal_liveperview_9window_s);
                        break;
                    case Nine:
                    	normalMode(WindowMode.SixTeen, true, false);
                    	menu_hor_windowMode.setImageResource(R.drawable.horizontal_liveperview_16window_s);
                        break;
                    case SixTeen:
                    	normalMode(WindowMode.Four, true, false);
                    	menu_hor_windowMode.setImageResource(R.drawable.horizontal_liveperview_4window_s);
                        break;
                }
                resetHideHorMenu();
            }
        });
        mMenuHorCloud = (ImageView) rootView.findViewById(R.id.menu_hor_cloud);
        mMenuHorCloud.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	cloudHorFunction(v);
            }
        });
        
        menu_hor_favorite = (ImageView) rootView.findViewById(R.id.menu_hor_favorite);
        menu_hor_favorite.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening favorites or the alarm popup in landscape closes the PTZ panel and drops
                // from cloud mode to plain ONE, without restoring the saved mode.
                if (mHorCloudFunctionyout.getVisibility() == View.VISIBLE) {
                    clearHorCloudPanel();
                    mCurrentWindowMode = WindowMode.ONE;
                }
                stopHideHorMenu();
                mHorIsShowSecondMenu = true;
                mMenuSecondFavorite.showAtLocation(mScreenWallLayout, Gravity.BOTTOM, 0, 0);
            }
        });
        
        menu_hor_sound = (ImageView) rootView.findViewById(R.id.menu_hor_sound);
        menu_hor_sound.setSelected(false);
        menu_hor_sound.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	openAudioFunction();
            	resetHideHorMenu();
            }
        });
        menu_hor_talk = (ImageView) rootView.findViewById(R.id.menu_hor_talk);
        menu_hor_talk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	onAudioTalk();
            	resetHideHorMenu();
            }
        });
        
        menu_hor_EPTZ = (ImageView) rootView.findViewById(R.id.menu_hor_eptz);
        menu_hor_EPTZ.setOnClickListener(new EPTZClickListener());
        
        ImageView menu_hor_alarm = (ImageView) rootView.findViewById(R.id.menu_hor_alarm);
        menu_hor_alarm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	if (mHorCloudFunctionyout.getVisibility() == View.VISIBLE) {
                    clearHorCloudPanel();
                    mCurrentWindowMode = WindowMode.ONE;
                }
            	mHorIsShowSecondMenu = true;
            	stopHideHorMenu();
            	openAlarmOutFuntion(v);
            	
            }
        });
        
        menu_hor_record = (ImageView) rootView.findViewById(R.id.menu_hor_record);
        menu_hor_record.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	recordFunction();
            	resetHideHorMenu();
                
            }
        });
        
        // PTZ control panels: 1 = zoom, 2 = focus, 3 = aperture
        ImageView menu_hor_ptz_zoom = (ImageView) rootView.findViewById(R.id.menu_hor_ptz_zoom);
        menu_hor_ptz_zoom.setOnClickListener(new ShowCloudControlListener(mContralView, 1));

        ImageView menu_hor_ptz_focus = (ImageView) rootView.findViewById(R.id.menu_hor_ptz_focus);
        menu_hor_ptz_focus.setOnClickListener(new ShowCloudControlListener(mContralView, 2));

        ImageView menu_hor_ptz_aperture = (ImageView) rootView.findViewById(R.id.menu_hor_ptz_aperture);
        menu_hor_ptz_aperture.setOnClickListener(new ShowCloudControlListener(mContralView, 3));

        // The preset wheel and the plus/minus panel are not shown together, so the panel is
        // detached before the wheel popup opens.
        ImageView menu_hor_ptz_locate = (ImageView) rootView.findViewById(R.id.menu_hor_ptz_locate);
        menu_hor_ptz_locate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((Boolean) mContralView.getTag()) {
                    mScreenWallLayout.removeView(mContralView);
                    mContralView.setTag(false);
                }
                mPTZView.showAtLocation(mRootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });

        
        final HorizontalScrollView hScroll = (HorizontalScrollView) rootView.findViewById(R.id.hscroll_layout);

        final ImageView img_left = (ImageView) rootView.findViewById(R.id.leftpull);

        final ImageView img_right = (ImageView) rootView.findViewById(R.id.rightpull);
        // Shows the scroll arrows by position: within 50 px of the start only the right arrow,
        // from 400 px only the left one, and both in between. Returning false lets the scroll view
        // still scroll.
        hScroll.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                int scroll = hScroll.getScrollX();
                if (scroll <= 50) {
                    img_left.setVisibility(View.GONE);
                    img_right.setVisibility(View.VISIBLE);
                    rightLine.setVisibility(View.INVISIBLE);
                    leftLine.setVisibility(View.VISIBLE);
                } else if (scroll >= 400) {
                    img_left.setVisibility(View.VISIBLE);
                    img_right.setVisibility(View.GONE);
                    rightLine.setVisibility(View.VISIBLE);
                    leftLine.setVisibility(View.GONE);
                } else {
                    img_left.setVisibility(View.VISIBLE);
                    img_right.setVisibility(View.VISIBLE);
                    rightLine.setVisibility(View.INVISIBLE);
                    leftLine.setVisibility(View.GONE);
                }
                Log.e("Scroll\ufffd\ufffd\u0535",scroll+"");
                return false;
            }
        });
    }

	/**
	 * Builds the wall: 256 window models and 16 view slots, each slot wired with its gesture
	 * detector and its click, long-click, refresh and open handlers, plus the fling-icon and
	 * delete popups. getSurfaceSize must run first, because the wall takes mPreviewParentWidth and
	 * mPreviewParentHeight.
	 */
	private void InitSurfaceView(View contentView)
	{
		//the canvas type decides which preview layout is inflated
		if (mCanvasType == 0)
		{
			mPreviewContent = (ViewStub)contentView.findViewById(R.id.preview_content);
		}
		else
		{
			mPreviewContent = (ViewStub)contentView.findViewById(R.id.preview_content_canvas);
		}
		View previewView = mPreviewContent.inflate();
		
		//init 16 window
		mScreenWallLayout = (AbsoluteLayout)previewView.findViewById(R.id.screen_wall);
		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(mPreviewParentWidth, mPreviewParentHeight);
		layoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		mScreenWallLayout.setLayoutParams(layoutParam);
		mScreenWallLayout.bringToFront();
		
		// Models and views are created in the same loop; only the first 16 iterations get a view
		// slot.
		for (int i = 0; i < 256; i++)
		{
			mWindows[i] = new Window_module_new();
			if (i < 16)
			{
				mWindowViews[i] = new Window_widget_module();
				RelativeLayout layout = (RelativeLayout)previewView.findViewById(mWindowRes[i]);
				mWindowViews[i].surfaceRoot = layout;
				mWindowViews[i].surfaceBack = (RelativeLayout)layout.findViewById(R.id.preview_back);
				mWindowViews[i].surfaceFav =  (LinearLayout)layout.findViewById(R.id.preview_fav);
				mWindowViews[i].surfaceView = (SurfaceView)layout.findViewById(R.id.preview_surface);
				mWindowViews[i].surfaceIcon = (ImageView)layout.findViewById(R.id.preview_icon);
				mWindowViews[i].surfaceRefresh = (ImageView)layout.findViewById(R.id.preview_refresh);
				mWindowViews[i].progressBar = (ProgressBar) layout.findViewById(R.id.preview_progressbar);
				mWindowViews[i].surfaceText = (TextView)layout.findViewById(R.id.preview_text);
				mWindowViews[i].surfaceTalk = (ImageView)layout.findViewById(R.id.preview_talk);
				mWindowViews[i].surfaceRecord = (ImageView)layout.findViewById(R.id.preview_record);
				mWindowViews[i].surfaceBottom = layout.findViewById(R.id.preview_text_back);
				mWindowViews[i].setIconMode(AppDefine.CENTER_ICON_MODE.NORMAL);
				((IPlayView)mWindowViews[i].surfaceView).init(LivePreviewFragment.this);
							
				// Slot 0 starts as the selection.
				if (i == 0)
				{
					mWindowViews[i].choose(false);
					mCurrentViewId = 0;
				}
				else
				{
					mWindowViews[i].unChoose(false);
				}
				
				// 102 is SURFACEGESTURE. mGestureListener turns flings into PTZ moves only for
				// this type.
				mGestureDetectorClass mgdc = new mGestureDetectorClass(mActivity, new mGestureListener(102));
				mgdc.setOnDoubleTapListener(new mDoubleTapListener());
				mWindowViews[i].surfaceView.setOnTouchListener(mgdc);

				final int index = i;
				mWindowViews[i].surfaceView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						if (mIsFavMode)
						{
							surfaceClickOfFav(index);
						}
						else 
						{
							// A slot whose model index would reach 256 cannot be used. For
							// example, in Nine mode on page 28, slot 4 gives 28*9+4 = 256.
							if (getCurrentIndex(index) >= 256)
							{
								showToast(R.string.preview_atmost_open_max_camera);
							}
							else if (v == mWindowViews[mCurrentViewId].surfaceView)
							{
								// Tapping the slot that is already selected only toggles the
								// landscape menu.
								surfaceClickOfHorMenu();
							}
							else 
							{
								//hor menu ui
								if (!mIsPortrait)
								{
									resetHideHorMenu();
								}
								// Order matters. surfaceClickOfUI and surfaceClickOfSound still
								// read the old mCurrentViewId to unselect it and move audio away
								// from it, while checkVTOWindow and getColorState must run after
								// the assignment because they read the new current index.
								surfaceClickOfPlaybackMenu(index);
								
								//ui 
								surfaceClickOfUI(index);
								surfaceClickOfSound(index);
								surfaceClickOfClearFlashLight();
								mCurrentViewId = index;
								checkVTOWindow();
								getColorState();
							}
						}
					}
				});
				
				mWindowViews[i].surfaceView.setOnLongClickListener(new View.OnLongClickListener()
				{
					@Override
					public boolean onLongClick(View view) 
					{
						if (mIsFavMode)
						{
							return false;
						}
						else 
						{
							if (getCurrentIndex(index) >= 256)
							{
								showToast(R.string.preview_atmost_open_max_camera);
							}
							else if ( (mFragmentMode == MODE_MAIN_MODE) || (mFragmentMode == MODE_MAIN_LOCIMAGE) || (mCurrentWindowMode == WindowMode.CLOUDMODE) || mIsPlayback)
							{
								// In push modes, cloud mode and playback the long press is left
								// unhandled.
								return false;
							}
							else 
							{
								if (view == mWindowViews[mCurrentViewId].surfaceView)
								{
									surfaceClickOfHorMenu();
								}
								else 
								{
									//hor menu ui
									if (!mIsPortrait)
									{
										resetHideHorMenu();
									}
									surfaceClickOfPlaybackMenu(index);
									
									//ui 
									surfaceClickOfUI(index);
									surfaceClickOfSound(index);
									surfaceClickOfClearFlashLight();
									mCurrentViewId = index;
									checkVTOWindow();
									getColorState();
								}
								
								// Only a slot with a player can be picked up. Its background is
								// cleared, mIsLongClick is set and the delete strip is shown above
								// the wall; the drag itself runs in mGestureDetectorClass.onTouch.
								if (realplayerManager.getRealPlayer(getCurrentIndex(index)) != null)
								{
									mWindowViews[mCurrentViewId].surfaceView.setBackgroundResource(0);
									mIsLongClick = true;
									mDeleteWindow.showAsDropDown(mScreenWallLayout, 0, -mScreenWallLayout.getHeight());
								}
								
								return true;
							}
							return false;
						}
						
					}
				});
				
				mWindowViews[i].surfaceRefresh.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{		
						// Reopens the channel at page start plus slot, with the spinner showing
						// while it opens.
						mWindowViews[index].setIconMode(AppDefine.CENTER_ICON_MODE.PROGRESSBAR);
						realplayerManager.playOneChannel(getStartIndex() + index, mWindowViews[index].surfaceView);
					}
				});
				
				//open a new channel
				mWindowViews[i].surfaceIcon.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						if (!mIsFavMode)
						{
							if (getCurrentIndex(index) >= 256)
							{
								showToast(R.string.preview_atmost_open_max_camera);
							}
							else 
							{
								if (v == mWindowViews[mCurrentViewId].surfaceView)
								{
									surfaceClickOfHorMenu();
								}
								else 
								{
									//hor menu ui
									if (!mIsPortrait)
									{
										resetHideHorMenu();
									}
									surfaceClickOfPlaybackMenu(index);
									
									//ui 
									surfaceClickOfUI(index);
									surfaceClickOfSound(index);
									surfaceClickOfClearFlashLight();
									mCurrentViewId = index;
									checkVTOWindow();
									getColorState();
								}
								
								// The device list returns under request 101. A RESULT_OK with
								// "channelId" plays that channel in the selected slot through
								// playChannel.
								openDeviceList("singleopen");
							}
						}
					}
				});
			}
		}
		
		// The fling-icon popup wraps its image, and showFlingIcon positions and dismisses it.
		mFlingView = new ImageView(mActivity);
		mFlingView.setAdjustViewBounds(true);
		mFlingView.setScaleType(ImageView.ScaleType.CENTER);
		mPopupWindow = new PopupWindow(mFlingView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOutsideTouchable(true);

		View deleteLayout = View.inflate(mActivity, R.layout.preview_delete_window, null);
		mDeleteWindow = new PopupWindow(deleteLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);	
		// Clears the strip's selected state on dismiss, because onTouch reads that state on
		// release to decide whether to close the dragged window.
		mDeleteWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss() 
			{
				mDeleteWindow.getContentView().setSelected(false);
			}
		});
		
	}
	
	/**
	 * Title bar. The left icon opens the sliding main menu and, 200 ms later, leaves favorite edit
	 * mode; the right icon opens the device list for several channels.
	 */
	private void InitTitle(View contentView)
	{
		mTitleLayout = (RelativeLayout)contentView.findViewById(R.id.title_layout);
		((TextView)contentView.findViewById(R.id.title_center)).setText(R.string.fun_preview);
		
		ImageView titleLeftImageView = (ImageView)contentView.findViewById(R.id.title_left_image);
		titleLeftImageView.setVisibility(View.VISIBLE);
		titleLeftImageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				UIUtility.showLeftMainMenu(LivePreviewFragment.this);
				mHandler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						mIsFavMode = false;
						mCurGroup = null;
						
						setFavSelect(View.GONE, false);
						
						mFavSelectAll.setSelected(false);
						mMenuSecondFavoriteEdit.dismiss();
					}
				}, 200);
			}
		});
		
		mRightButton = (ImageView)contentView.findViewById(R.id.title_right_image);
		mRightButton.setVisibility(ImageView.VISIBLE);
		mRightButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				openDeviceList("multiopen");
			}
		});
	}
	
	/**
	 * Builds the views in a fixed order: title, wall, second-level panels, then menus, which
	 * depend on the panels. Push modes show one window with its open icon removed; other modes
	 * start with four windows. loading=true keeps normalMode from starting a page, since nothing
	 * is open yet.
	 */
	private void InitUIView(View contentView)
	{
		InitTitle(contentView);
		InitSurfaceView(contentView);
		initSecondPanel(contentView);
		InitMenu(contentView);
		
		if (mIsPortrait)
		{
			getHeightScreen();
		}
		else 
		{
			getWidthScreen();
		}
		
		if (mFragmentMode == MODE_MAIN_LOCIMAGE || mFragmentMode == MODE_MAIN_MODE)
		{
			mWindowViews[0].surfaceIcon.setVisibility(View.GONE);
			mWindowViews[0].surfaceIcon.setEnabled(false);
			mCurrentWindowMode = WindowMode.ONE;
			normalMode(WindowMode.ONE, true, true);
		}
		else
		{
			mCurrentWindowMode = WindowMode.Four;
			normalMode(WindowMode.Four, true, true);
		}
	}
	
	
	
	/**
	 * Opens the group-name dialog once. onActivityResult then creates the group through saveGroup
	 * with flag 1.
	 */
	private void addGroup()
	{
		if (!mIsOpenDialog)
		{
			Intent intent = new Intent();
			intent.putExtra("type", DialogActivity.ADD_GROUP);
			intent.setClass(mActivity, DialogActivity.class);
			startActivityForResult(intent, DialogActivity.ADD_GROUP);
			mIsOpenDialog = true;
		}
	}
	
	/**
	 * The landscape layout icon shows the grid count. Single and cloud modes show the four-window
	 * icon.
	 */
	private void changeHorWindowMode(WindowMode choose)
	{
		switch (choose) 
		{
			case CLOUDMODE:
			case ONE:
				menu_hor_windowMode.setImageResource(R.drawable.horizontal_liveperview_4window_s);
				break;
			case Four:
				menu_hor_windowMode.setImageResource(R.drawable.horizontal_liveperview_4window_s);
				break;
			case Nine:
				menu_hor_windowMode.setImageResource(R.drawable.horizontal_liveperview_9window_s);
				break;
			case SixTeen:
				menu_hor_windowMode.setImageResource(R.drawable.horizontal_liveperview_16window_s);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Lays out the visible slots on the UI thread. perLine is the square root of the window count,
	 * and each window gets an equal share of the wall; for example, 9 windows on a 1080x810 wall
	 * give 3 per line, 360x270 each, with slot 5 at (720, 270). In single mode only the selected
	 * slot stays, at the origin with the full size. isChange re-adds the slots to the wall, and
	 * setPageTips runs on the calling thread.
	 */
	private void changeWindow(final boolean isChange)
	{
		final int count = getShowWindowCount(mCurrentWindowMode);
		mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{		
				int perLine = (int)Math.sqrt(count);
				int width = 0, height =0; 
				if (mIsPortrait)
				{
					width = (int)(mPreviewParentWidth / perLine);
					height = (int)(mPreviewParentHeight / perLine);
				}
				else 
				{
					height = (int)(mPreviewParentHeight / perLine);
					width = (int)(mPreviewParentWidth / perLine);
				}
				
				if (count == 1)
				{
					for (int i = 0; i < 16; i++)
					{
						if (i == mCurrentViewId)
						{
							//the single visible window is placed at the origin
							int x = 0;
							int y = 0;
							Point pocation = new Point(x, y);
							Point center = new Point(x + width / 2, y + height / 2);
							Point pocation2 = new Point(x + width, y + height);
							WindowParam windowParam = new WindowParam(width, height, pocation, center, pocation2);
							mWindowViews[mCurrentViewId].WindowParam = windowParam;
							mWindowViews[mCurrentViewId].width = width;
							mWindowViews[mCurrentViewId].height = height;
							if (isChange)
							{
								mWindowViews[mCurrentViewId].add(x, y);
							}
						}
						else
						{
							// Slots outside the layout are removed from the wall and reset.
							mWindowViews[i].remove();
							mWindowViews[i].close();
						}
					} 
				}
				else 
				{
					for (int i = 0; i < 16; i++)
					{
						if (i < count)
						{
							int x = (int)(i % perLine) * width;
							int y = (int)(i / perLine) * height;
							Point pocation = new Point(x, y);
							Point center = new Point(x + width / 2, y + height / 2);
							Point pocation2 = new Point(x + width, y + height);
							WindowParam windowParam = new WindowParam(width, height, pocation, center, pocation2);
							mWindowViews[i].WindowParam = windowParam;
							mWindowViews[i].width = width;
							mWindowViews[i].height = height;
							if (isChange)
							{
								mWindowViews[i].add(x, y);
								// A visible slot without a player is reset to the empty look.
								if (realplayerManager.getRealPlayer(getCurrentIndex(i)) == null)
								{
									mWindowViews[i].close();
								}
							}
						}
						else 
						{
							mWindowViews[i].remove();
							mWindowViews[i].close();
						}
						
					}
				}
				
				synchronized (mModeLock)
				{
					mModeLock.notify();
				}
				
			}
		});
		setPageTips();
	}
	
	/**
	 * The unlock menu follows the VTO flag of the current model, which onPlayResult copies from
	 * the channel.
	 */
	private void checkVTOWindow()
	{
		if (mWindows[getCurrentIndex()].isVTO())
		{
			enableUnLockMenu(true);
		}
		else
		{
			enableUnLockMenu(false);
		}
	}
	
	/**
	 * Leaves cloud mode into plain ONE. It detaches the PTZ panel, closes the preset popup and the
	 * menus for the current orientation, clears the saved mode and stops EPTZ. It does not restore
	 * the grid; the double tap calls normalMode afterwards for that.
	 */
	private void clearCloudView()
	{
		if (mCurrentWindowMode == WindowMode.CLOUDMODE)
		{
			if ((Boolean)(mContralView.getTag()))
			{
				mScreenWallLayout.removeView(mContralView);
				mContralView.setTag(false);
			}
			if (mPTZView.isShowing())
			{
				mPTZView.dismiss();
			}
			
			if (mIsPortrait)
			{
				clearPreMenuIcon();
				this.showSecondHomePanel();
			}
			else 
			{
				clearHorCloudPanel();
			}
			mCurrentWindowMode = WindowMode.ONE;
			mTempWindowMode = WindowMode.NONE;
			
			stopEPTZ();
		}
	}
	
	/**
	 * Closes the color or flashlight panel. It is used when turning to landscape and before
	 * playing new channels.
	 */
	private void clearControlView()
	{
		if ((mCurrentMenuView == mMenuColor) || (mCurrentMenuView == mMenuFlashLight))
		{
			clearPreMenuIcon();
			this.showSecondHomePanel();
		}
	}
	
	/**
	 * Hides the landscape PTZ panel with a slide animation, re-arms the auto-hide and detaches the
	 * plus/minus panel.
	 */
	private void clearHorCloudPanel()
	{
		mMenuHorCloud.setSelected(false);
		Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.menu_slide_left);
		mHorIsShowSecondMenu = false;
		startHideHorMenu();
		mHorCloudFunctionyout.setVisibility(View.GONE);
		mHorCloudFunctionyout.startAnimation(animation);
		
		if ((Boolean)(mContralView.getTag()))
		{
			mScreenWallLayout.removeView(mContralView);
			mContralView.setTag(false);
		}
	}
	
	/**
	 * Hides every portrait second-level panel and unselects the current icon, but leaves
	 * mCurrentMenuView set. Callers either assign a new one or call showSecondHomePanel, which
	 * clears it.
	 */
	private void clearPreMenuIcon()
	{
		mMenuSecondHome.setVisibility(View.GONE);
		mMenuSecondCloud.setVisibility(View.GONE);
		mMenuSecondStream.setVisibility(View.GONE);
		mMenuSecondColor.setVisibility(View.GONE);
		mMenuSecondFlashlight.setVisibility(View.GONE);

		if (mCurrentMenuView != null)
		{
			mCurrentMenuView.setSelected(false);
			
			if ((Boolean)(mContralView.getTag()))
			{
				mScreenWallLayout.removeView(mContralView);
				mContralView.setTag(false);
			}
			
			if (mIsPlayback)
			{
				
			}
		}
	}

    /**
     * Closes a playing window by index; the same index addresses both mWindows and mWindowViews,
     * so closeAll passes slots 0..15. The status text gets a reason in front, for example
     * DISCONNECTCLOSE on "Cam-1" gives the disconnected text + " - Cam-1". Audio closes before the
     * channel is removed.
     */
    private void close(int index, int type) {
        try {
            if (mWindows[index].isPlaySuccess()) {
                // The talk timers are cancelled only when the closed slot is the selected one and
                // its talk marker is visible.
                if (index == mCurrentViewId && mIsTalking
                        && mWindowViews[index].surfaceTalk.getVisibility() == View.VISIBLE) {
                    if (mTalkTimerTask != null) {
                        mTalkTimerTask.cancel();
                        mTalkTimerTask = null;
                    }
                    if (mTalkTimer != null) {
                        mTalkTimer.cancel();
                        mTalkTimer = null;
                    }
                }
                mWindowViews[index].surfaceTalk
                        .setImageResource(R.drawable.liveperview_talk);

                String text;
                switch (type) {
                    case NORMALCLOSE:
                        mWindowViews[index].surfaceText.setText("");
                        break;
                    case DISCONNECTCLOSE:
                        text = getString(R.string.dev_state_disconnected)
                                + " - "
                                + mWindowViews[index].surfaceText.getText()
                                .toString();
                        mWindowViews[index].surfaceText.setText(text);
                        break;
                    case LOWMEMORYCLOSE:
                        text = getString(R.string.common_msg_low_memory)
                                + " - "
                                + mWindowViews[index].surfaceText.getText()
                                .toString();
                        mWindowViews[index].surfaceText.setText(text);
                        break;
                    case NOTSUPPORTRESOLUTIONCLOSE:
                        text = getString(R.string.player_resolution_not_supportd)
                                + " - "
                                + mWindowViews[index].surfaceText.getText()
                                .toString();
                        mWindowViews[index].surfaceText.setText(text);
                        break;
                    default:
                        break;
                }
                // NORMALCLOSE never schedules a clear. For other types, the status text is wiped
                // after 5000 ms, but only if the slot has not started playing again, so a newer
                // status is not erased.
                if (type != NORMALCLOSE) {
                    mHandler.postDelayed(new Runnable() {

                        public void run() {
                            if (!mWindows[index].isPlaySuccess()) {
                                if (mWindowViews[index] != null) {
                                    if (mWindowViews[index].surfaceText != null) {
                                        mWindowViews[index].surfaceText.setText("");
                                    }
                                }

                            }

                        }
                    }, 5000);
                }
                realplayerManager.closeAudio(index);
                realplayerManager.removeOneChannel(index);
                mWindowViews[index].close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Covers only the 16 view slots with type NORMALCLOSE, so no delayed text clear is queued.
     */
    private void closeAll() {
        final int num = 16;
        for (int i = 0; i < num; i++) {
            close(i, NORMALCLOSE);
        }
    }

    /**
     * Turns sound off everywhere. A playback handle gets AV_CloseAudio, and any other playing
     * model is closed through RealplayerManager.
     */
    private void closeAudio() {
        mMenuSound.setImageResource(R.drawable.menu_first_soundoff);
        menu_hor_sound.setSelected(false);
        mSoundOn = false;
        for (int i = 0; i < 256; i++) {
            if(mIsPlayback && mWindows[i].getPlaybackPlayer() != null){
                AVNetSDK.AV_CloseAudio(mWindows[i].getPlaybackPlayer());
            } else {
                if (mWindows[i] != null && mWindows[i].isPlaySuccess()) {
                    realplayerManager.closeAudio(i);
                }
            }
        }
    }
    //Close the window
    private void closeOneWindow(final int windowIndex, final int type) {
        final int viewIndex = getViewIndexBywindowIndex(windowIndex);//Get the corresponding view index
        // Works from a model index. viewIndex is computed for the current mode before anything
        // changes, and a model without a player item returns at once.
        PlayerItem item = realplayerManager.getPlayerItem(windowIndex);
        if(item == null) {// try to close the nonexistent windows
            return;
        }
        Channel chl = item.getChannel();
        // The channel title is built while the item still exists, for use in the NOPERMISSION
        // text.
        final String chlName = DeviceManager.instance().getDeviceByID(chl.getdId()).getDeviceName() + "-" + chl.getName();
        realplayerManager.closeAudio(windowIndex);
        if(mIsPlayback && mSoundOn && mWindows[windowIndex].getPlaybackPlayer() != null){
            AVNetSDK.AV_CloseAudio(mWindows[windowIndex].getPlaybackPlayer());
        }
        //Close voice intercom window
        if(windowIndex == realplayerManager.getTalkIndex()){
            stopTalk();
            // The talk icons are reset through the handler because this method is also called from
            // SDK callbacks such as onPlayStatus.
            mHandler.post(new Runnable() {

                public void run() {
                    mMenuTalk.setImageResource(R.drawable.menu_first_talkoff);
                    menu_hor_talk.setSelected(false);
                }
            });
        }
        //Close the record
        if(realplayerManager.isRecording(windowIndex)){
            realplayerManager.stopRecord(windowIndex);
        }
        if(mIsPlayback && mWindows[windowIndex].getPlaybackPlayer() != null){// back to live log out windows
            mIsPlayback = false;
            AVNetSDK.AV_StopPlayBack(mWindows[windowIndex].getPlaybackPlayer());
        }
        // Teardown order: audio, talk, recording and playback all end before the player is removed
        // and the model is reset.
        realplayerManager.removeOneChannel(windowIndex);
        mWindows[windowIndex].init();
        String text = "";
        // Each type puts a status string in front of the view's current text. DEVICEHASDELETED
        // gives only the message, and NOPERMISSION appends the channel name built above instead of
        // the old text. Any other type leaves the text empty.
        switch (type) {
            case DEVICEHASDELETED:
                text = getString(R.string.dev_msg_has_deleted);
                break;
            case DISCONNECTCLOSE:{
                text = getString(R.string.dev_state_disconnected) + " - "
                        + mWindowViews[viewIndex].surfaceText.getText()
                        .toString();
                break;
            }
            case LOWMEMORYCLOSE:{
                text = getString(R.string.common_msg_low_memory) + " - "
                        + mWindowViews[viewIndex].surfaceText.getText()
                        .toString();
                break;
            }
            case NOTSUPPORTRESOLUTIONCLOSE:{
                text = getString(R.string.player_resolution_not_supportd) + " - "
                        + mWindowViews[viewIndex].surfaceText.getText()
                        .toString();
                break;
            }
            case NOPERMISSION:{
                text = getString(R.string.common_msg_no_permission) + " - " + chlName;
                break;
            }
            default:
                break;
        }
        // As in close, a close other than NORMALCLOSE clears the text after 5000 ms, unless the
        // model is playing again by then.
        if (type != NORMALCLOSE) {
            mHandler.postDelayed(new Runnable() {

                public void run() {
                    if (!mWindows[windowIndex].isPlaySuccess()) {
                        if (mWindowViews[viewIndex] != null) {
                            if (mWindowViews[viewIndex].surfaceText != null) {
                                mWindowViews[viewIndex].surfaceText.setText("");
                            }
                        }

                    }

                }
            }, 5000);
        }
        // The text is delivered as message CLOSE through mHandler, keyed by the window index under
        // "num", so the view update runs on the handler's thread.
        Message msg = mHandler.obtainMessage();
        Bundle data = new Bundle();
        msg.what = CLOSE;
        data.putInt("num", windowIndex);
        data.putString("text", text);
        msg.setData(data);
        mHandler.sendMessage(msg);
    }
    //Close the windows of the current page
    private void closePrePager() {
        // Must run before mCurrentPage changes. The views are reset on the handler, and
        // stopPlayPage stops the page being left; in single mode only the selected slot is reset.
        int count = getShowWindowCount(mCurrentWindowMode);
        if (mCurrentWindowMode == WindowMode.ONE
                || mCurrentWindowMode == WindowMode.CLOUDMODE) {
            mHandler.post(new Runnable() {

                public void run() {
                    mWindowViews[mCurrentViewId].progressBar.setVisibility(View.GONE);
                    mWindowViews[mCurrentViewId].surfaceText.setText("");
                    mWindowViews[mCurrentViewId].close();
                }
            });
        } else {
            for (int i = 0; i < count; i++) {
                final int index = i;
                mHandler.post(new Runnable() {

                    public void run() {
                        mWindowViews[index].progressBar
                                .setVisibility(View.GONE);
                        mWindowViews[index].surfaceText.setText("");
                        mWindowViews[index].close();
                    }
                });
            }

        }
        enableUnLockMenu(false);
        realplayerManager.stopPlayPage(count, mCurrentPage);
    }

    /**
     * Landscape PTZ toggle. When the button is selected, it restores the saved mode and closes the
     * panel. Otherwise, for a playing window, it saves the mode, stops EPTZ, enters cloud mode and
     * slides the panel in with auto-hide paused.
     */
    private void cloudHorFunction(View v) {
        if (v.isSelected()) {
            //Leave cloud mode and restore the previous window mode
            normalMode(mTempWindowMode, true, false);
            clearHorCloudPanel();
            mTempWindowMode = WindowMode.NONE;
        } else if (mWindows[getCurrentIndex()].isPlaySuccess()) {//Choose a play window
            v.setSelected(true);
            stopEPTZ();
            recordEnterPTZOrEPTZWindowMode();
            if (mCurrentWindowMode == WindowMode.ONE) {
                mCurrentWindowMode = WindowMode.CLOUDMODE;
            } else {// Otherwise switch to cloud mode through the normal window mode change
                normalMode(WindowMode.CLOUDMODE, true, false);
            }
            Animation rightIn = AnimationUtils.loadAnimation(mActivity, R.anim.menu_slide_right);
            mHorIsShowSecondMenu = true;
            stopHideHorMenu();
            mHorCloudFunctionyout.setVisibility(View.VISIBLE);
            mHorCloudFunctionyout.startAnimation(rightIn);
        }
    }

    //Click, choose the first level menu
    private void cloudPortraitFunction(View v) {
        if (mCurrentMenuView == v) {//If it is the same
            clearPreMenuIcon();//menu状态切回
            showSecondHomePanel();
            normalMode(mTempWindowMode, true, false);
            mTempWindowMode = WindowMode.NONE;
        } else {//If not
            if (mWindows[getCurrentIndex()].isPlaySuccess()) {//如果当前是在play窗口
                clearPreMenuIcon();
                stopEPTZ();
                // recordEnterPTZOrEPTZWindowMode keeps a mode that was saved earlier, so moving
                // from EPTZ to cloud still returns to the original grid.
                recordEnterPTZOrEPTZWindowMode();
                if (mCurrentWindowMode == WindowMode.ONE) {//If it is a window
                    mCurrentWindowMode = WindowMode.CLOUDMODE;
                } else {// Otherwise switch to cloud mode through the normal window mode change
                    normalMode(WindowMode.CLOUDMODE, true, false);//Switch to a window
                }
                v.setSelected(true);
                mCurrentMenuView = (ImageView) v;
                mMenuSecondCloud.setVisibility(View.VISIBLE);
                mMenuSecondCloud.startAnimation(mAnimation);
                //Guide slide the screen
                if(mFragmentMode != 3 &&
                        mFragmentMode != 2) {
                    if (config.getBoolean("first_cloud", true)) {

                        guideCloudLayout.setVisibility(View.VISIBLE);
                    } else {

                        guideCloudLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Dismisses the progress dialog, or while paused sets mNeedDismiss so that onResume does it.
     * The state check is under mStateFlg because worker threads call this method.
     */
    private void dismissDialog() {
        synchronized (mStateFlg) {
            if (mState == ActivityState.Pause) {
                mNeedDismiss = true;
                return;
            }
        }
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }
    }

    /**
     * Posted to the handler because GetStreamCnfigListener calls it from worker threads.
     */
    private void dismissFreamProgressView(final FreamSettingView view) {
        mHandler.post(new Runnable() {

            public void run() {
                view.dismissProgress();
            }
        });
    }

    /**
     * Posted to the handler for the same reason: the stream-settings worker threads call it.
     */
    private void dismissFreamSettingView() {
        if (mStreamSettingView != null && mStreamSettingView.isShowing()) {
            mHandler.post(new Runnable() {

                public void run() {
                    mStreamSettingView.dismiss();
                }
            });
        }

    }

    /**
     * Enables or dims sets of menu items for a state; enabled items get alpha 255 and disabled
     * ones 50. NORMAL enables all of them. PLAYBACK_WINDOW, for the window in playback, disables
     * the layout, memory, favorite, record, cloud, stream, color, flashlight, EPTZ and device-list
     * buttons. PLAYBACK_OTHER_WINDOW, for another window during playback, keeps record, stream,
     * color and flashlight. PUSH_WINDOW disables the layouts, favorites and playback.
     */
    private void enableMenu(MenuMode mode) {
        switch (mode) {
            case NORMAL: {
                mMenuSecondHome.setEnabled(true);
                mHomeWindow4.setEnabled(true);
                mHomeWindow4.setAlpha(255);
                mHomeWindow9.setEnabled(true);
                mHomeWindow9.setAlpha(255);
                mHomeWindow16.setEnabled(true);
                mHomeWindow16.setAlpha(255);
                mMemorySwitch.setEnabled(true);
                mMemorySwitch.setAlpha(255);
                mHomeFavorit.setEnabled(true);
                mHomeFavorit.setAlpha(255);

                mMenuRecord.setEnabled(true);
                mMenuRecord.setAlpha(255);

                mMenuCloud.setEnabled(true);
                mMenuCloud.setAlpha(255);

                mMenuStream.setEnabled(true);
                mMenuStream.setAlpha(255);

                mMenuColor.setEnabled(true);
                mMenuColor.setAlpha(255);

                mMenuFlashLight.setEnabled(true);
                mMenuFlashLight.setAlpha(255);

                mMenuPlayback.setSelected(false);
                mRightButton.setEnabled(true);
                mRightButton.setAlpha(255);

                mMenuEPTZ.setEnabled(true);
                mMenuEPTZ.setAlpha(255);
                //horizontal menu
                menu_hor_windowMode.setEnabled(true);
                menu_hor_windowMode.setAlpha(255);
                menu_hor_favorite.setEnabled(true);
                menu_hor_favorite.setAlpha(255);
                mMenuHorCloud.setEnabled(true);
                mMenuHorCloud.setAlpha(255);
                menu_hor_record.setEnabled(true);
                menu_hor_record.setAlpha(255);
                menu_hor_EPTZ.setEnabled(true);
                menu_hor_EPTZ.setAlpha(255);

                break;
            }
            case PLAYBACK_WINDOW: {
                mMenuSecondHome.setEnabled(false);
                mHomeWindow4.setEnabled(false);
                mHomeWindow4.setAlpha(50);
                mHomeWindow9.setEnabled(false);
                mHomeWindow9.setAlpha(50);
                mHomeWindow16.setEnabled(false);
                mHomeWindow16.setAlpha(50);
                mMemorySwitch.setEnabled(false);
                mMemorySwitch.setAlpha(50);
                mHomeFavorit.setEnabled(false);
                mHomeFavorit.setAlpha(50);
                mMenuRecord.setEnabled(false);
                mMenuRecord.setAlpha(50);
                mMenuCloud.setEnabled(false);
                mMenuCloud.setAlpha(50);
                mMenuStream.setEnabled(false);
                mMenuStream.setAlpha(50);
                mMenuColor.setEnabled(false);
                mMenuColor.setAlpha(50);
                mMenuFlashLight.setEnabled(false);
                mMenuFlashLight.setAlpha(50);
                mMenuPlayback.setSelected(true);
                mRightButton.setEnabled(false);
                mRightButton.setAlpha(50);
                mMenuEPTZ.setEnabled(false);
                mMenuEPTZ.setAlpha(50);
                //horizontal menu
                menu_hor_windowMode.setEnabled(false);
                menu_hor_windowMode.setAlpha(50);
                menu_hor_favorite.setEnabled(false);
                menu_hor_favorite.setAlpha(50);
                mMenuHorCloud.setEnabled(false);
                mMenuHorCloud.setAlpha(50);
                menu_hor_record.setEnabled(false);
                menu_hor_record.setAlpha(50);
                menu_hor_EPTZ.setEnabled(false);
                menu_hor_EPTZ.setAlpha(50);

                break;
            }
            case PLAYBACK_OTHER_WINDOW: {
                mMenuSecondHome.setEnabled(false);
                mHomeWindow4.setEnabled(false);
                mHomeWindow4.setAlpha(50);
                mHomeWindow9.setEnabled(false);
                mHomeWindow9.setAlpha(50);
                mHomeWindow16.setEnabled(false);
                mHomeWindow16.setAlpha(50);
                mMemorySwitch.setEnabled(false);
                mMemorySwitch.setAlpha(50);
                mHomeFavorit.setEnabled(false);
                mHomeFavorit.setAlpha(50);
                mMenuCloud.setEnabled(false);
                mMenuCloud.setAlpha(50);
                mMenuRecord.setEnabled(true);
                mMenuRecord.setAlpha(255);
                mMenuStream.setEnabled(true);
                mMenuStream.setAlpha(255);
                mMenuColor.setEnabled(true);
                mMenuColor.setAlpha(255);
                mMenuFlashLight.setEnabled(true);
                mMenuFlashLight.setAlpha(255);
                mMenuPlayback.setSelected(false);
                mRightButton.setEnabled(false);
                mRightButton.setAlpha(50);
                mRightButton.setEnabled(false);
                mRightButton.setAlpha(50);
                mMenuEPTZ.setEnabled(false);
                mMenuEPTZ.setAlpha(50);


                menu_hor_windowMode.setEnabled(false);
                menu_hor_windowMode.setAlpha(50);
                menu_hor_favorite.setEnabled(false);
                menu_hor_favorite.setAlpha(50);
                mMenuHorCloud.setEnabled(false);
                mMenuHorCloud.setAlpha(50);
                menu_hor_record.setEnabled(true);
                menu_hor_record.setAlpha(255);
                menu_hor_EPTZ.setEnabled(false);
                menu_hor_EPTZ.setAlpha(50);

                break;
            }
            case PUSH_WINDOW: {
                mMenuSecondHome.setEnabled(false);
                mHomeWindow4.setEnabled(false);
                mHomeWindow4.setAlpha(50);
                mHomeWindow9.setEnabled(false);
                mHomeWindow9.setAlpha(50);
                mHomeWindow16.setEnabled(false);
                mHomeWindow16.setAlpha(50);
                mMemorySwitch.setEnabled(false);
                mMemorySwitch.setAlpha(50);
                mHomeFavorit.setEnabled(false);
                mHomeFavorit.setAlpha(50);
                mMenuPlayback.setEnabled(false);
                mMenuPlayback.setAlpha(50);

                menu_hor_windowMode.setEnabled(false);
                menu_hor_windowMode.setAlpha(50);
                menu_hor_favorite.setEnabled(false);
                menu_hor_favorite.setAlpha(50);
                break;
            }
            default:
                break;
        }
    }

    private void enableUnLockMenu(boolean flag) {
        if (flag) {
            mMenuUnlock.setEnabled(true);
            mMenuUnlock.setAlpha(255);
        } else {
            mMenuUnlock.setEnabled(false);
            mMenuUnlock.setAlpha(50);
        }
    }


    /**
     * Saves the layout before closeAll removes the players it reads. It then stops talk, logs out
     * every device in mDeviceList under its lock and waits for mUpdateList through
     * UIUtility.waitUpdateExit.
     */
    private void exit(boolean isEnd) {
        saveAllPlayer();//Record window parameters
        stopTalk();
        closeAll();
        synchronized (mDeviceList) {
            for (int i = 0; i < mDeviceList.size(); i++) {
                AVNetSDK.AV_Logout(mDeviceList.get(i));
            }
            mDeviceList.clear();
        }
        mActivity.setResult(Activity.RESULT_OK);
        UIUtility.waitUpdateExit(mUpdateList, mActivity);
    }

	/**
	 * Maps the split count stored in a MemoryChannel back to a mode: 1, 4, 9 or 16. Any other
	 * value gives Four.
	 */
	private WindowMode getWindowMode(int mode){
		WindowMode window = WindowMode.Four;
		switch (mode) {
		case 4:
			window = WindowMode.Four;
			break;
		case 9:
			window = WindowMode.Nine;
			break;
		case 16:
			window = WindowMode.SixTeen;
			break;
		case 1:
			window = WindowMode.ONE;
			break;
		default:
			break;
		}
		return window;
	}
	/**
	 * Restores the mode saved on entering PTZ or EPTZ, if there is one, and clears it.
	 */
	private void exitCloudMode() {
		if (mTempWindowMode != WindowMode.NONE) {
			normalMode(mTempWindowMode, true,false);
			mTempWindowMode = WindowMode.NONE;
		}
	}
	
	/**
	 * Channel number on the device for the current model, or -1 when it has no player item. The
	 * PTZ, color, door and talk calls use it.
	 */
	private int getChannelNumByIndex() {
		return realplayerManager.getPlayerItem(getCurrentIndex()) == null ? -1
				: realplayerManager.getPlayerItem(getCurrentIndex())
						.getChannel().getNum();
	}
	/**
	 * Local database id of the channel at a model index, or -1 when there is no player item.
	 */
	private int getChannelLocalIdByIndex(int index) {
		return realplayerManager.getPlayerItem(index) == null ? -1
				: realplayerManager.getPlayerItem(index)
						.getChannel().getId();
	}
	// type 0 releases the login reference right after reading its handle
	private AV_HANDLE getLoginHandleByIndex( int index, int type) {
		// Returns null when the device or its login is missing. With type 1 the reference stays
		// held, and the talk and playback paths later give it back with
		// loginHandleManager.release.
		AV_HANDLE handle = null;
		Device dev = deviceManager.getDeviceByID(realplayerManager
				.getDeviceID(index));
		if (dev != null) {
			LoginHandle login = loginHandleManager.getLoginHandle(dev);
			if (login != null) {
				handle = login.getHandle();
				if (type == 0)
					login.release();
			}
		}
		return handle;
	}
	
	/**
	 * Rebuilds mGroupList in the order GroupManager returns the groups; the favorite adapter and
	 * saveGroup read the list.
	 */
	private void getGroupData() {
		mGroupList.clear();
		for (Group group : GroupManager.instance().getAllGroups()) {
			mGroupList.add(group);
		}
	}
	/**
	 * Loads the device color settings into mColors for the current window, only while the color
	 * menu is the current menu and the window is playing.
	 */
	private void getColorState() {
		if (mCurrentMenuView == mMenuColor) {
			int index = getCurrentIndex();
			if (mWindows[index].isPlaySuccess()) {
				mColors[index].getColorConfig(
						getLoginHandleByIndex(getCurrentIndex(), 0),
						getChannelNumByIndex());
			}
		}
	}
	/**
	 * Portrait layout: the title shows except in push modes, the portrait menus show and the
	 * landscape ones hide, the delete popup is moved, and auto-hide stops.
	 */
	private void getHeightScreen() {
		if (mFragmentMode != 3 && mFragmentMode != 2) {
			mTitleLayout.setVisibility(View.VISIBLE);
		} else {
			mTitleLayout.setVisibility(View.GONE);
		}
		mHeightScreenMenu.setVisibility(View.VISIBLE);
		mFunctionLayout.setVisibility(View.VISIBLE);
		mParentFunctionLayout.setVisibility(View.VISIBLE);
		mWidthScreenLayout.setVisibility(View.GONE);
		mWidthScreenMenu.setVisibility(View.GONE);
		if (mDeleteWindow.isShowing()) {
			mDeleteWindow.update(mTitleLayout, 0, 0, -1, -2);
		}
		stopHideHorMenu();
	}
	/**
	 * Landscape layout: the portrait bars hide and the landscape menu comes to the front. In
	 * single or cloud mode the layout icon shows the last grid mode, and then auto-hide starts.
	 */
	private void getWidthScreen() {
		mTitleLayout.setVisibility(View.GONE);
		mHeightScreenMenu.setVisibility(View.GONE);
		mParentFunctionLayout.setVisibility(View.GONE);
		mFunctionLayout.setVisibility(View.GONE);
		mTipsSwitch.setVisibility(View.GONE);
		mWidthScreenLayout.setVisibility(View.VISIBLE);
		mWidthScreenMenu.bringToFront();
		mWidthScreenMenu.setVisibility(View.VISIBLE);
		if (mCurrentWindowMode != WindowMode.ONE && mCurrentWindowMode != WindowMode.CLOUDMODE) {
			changeHorWindowMode(mCurrentWindowMode);
		} else {
			changeHorWindowMode(mPreWindowMode);
		}
		if (mDeleteWindow.isShowing()) {
			mDeleteWindow.update(mScreenWallLayout, 0, -mScreenWallLayout.getWidth(), -1, -2);
		}
		startHideHorMenu();
	}
	/**
	 * Collects the surface views of the current page for the first count opened windows and posts
	 * STARTOPEN for each. In a grid, pageCount is how many of count fall on this page; for
	 * example, count 6 in Four mode gives 2 entries on page 1 and 4 on page 0. Without openAll,
	 * slots with no player get null, so list positions still match slots. In single mode the list
	 * holds the selected slot or is empty.
	 */
	private ArrayList<View> getShowViews(int count, boolean openAll) {
		ArrayList<View> list = new ArrayList<View>();
		if (mCurrentWindowMode != WindowMode.ONE && mCurrentWindowMode != WindowMode.CLOUDMODE) {
			int showCount = getShowWindowCount(mCurrentWindowMode);
			// number of windows of the current page that fall within count
			int pageCount = count > mCurrentPage * showCount ? count - mCurrentPage * showCount : 0;
			if (pageCount <= showCount) {
				showCount = pageCount;
			}
			for (int i = 0; i < showCount; i++) {
				if (openAll) {
					startOpenAndGetView(list, i);
				} else if (realplayerManager.getRealPlayer(getCurrentIndex(i)) != null) {
					startOpenAndGetView(list, i);
				} else {
					list.add(null);
				}
			}
		} else if (openAll) {
			startOpenAndGetView(list, mCurrentViewId);
		} else if (realplayerManager.getRealPlayer(mCurrentPage) != null) {
			startOpenAndGetView(list, mCurrentViewId);
		}
		return list;
	}
	/**
	 * Slot of a model under the current grid, for example model 13 in Nine mode is slot 4. In
	 * single mode it is always the selected slot, and the page is not checked.
	 */
	private int getViewIndexBywindowIndex(int index){		
		return mCurrentWindowMode != WindowMode.ONE && mCurrentWindowMode != WindowMode.CLOUDMODE
				? index % getShowWindowCount(mCurrentWindowMode) : mCurrentViewId;
	}
	/**
	 * Slot of a model on the current page, or -1 when the model is elsewhere. For example, in Four
	 * mode on page 2, models 8..11 map to slots 0..3 and model 3 gives -1. In single mode the
	 * page's model maps to the selected slot.
	 */
	private int getViewWindowIndexByPlayerIndex(int index) {
		int viewIndex = -1;
		if (index >= getStartIndex() && index < getEndIndex()) {
			Log.d("fragment", mCurrentWindowMode + "----" + this);
			viewIndex = index % getShowWindowCount(mCurrentWindowMode);
			if (isOneWindow() && index == mCurrentPage) {
				viewIndex = mCurrentViewId;
			}
		}
		return viewIndex;
	}
	/**
	 * Windows per page. NONE gives 0.
	 */
	private int getShowWindowCount(WindowMode windowMode){
		int count = 0;
		switch (windowMode) {
		case Four:
			count = 4;
			break;
		case Nine:
			count = 9;
			break;
		case ONE:
			count = 1;
			break;
		case SixTeen:
			count = 16;
			break;
		case CLOUDMODE:
			count = 1;
			break;
		default:
			break;
		}
		return count;
	}
	/**
	 * Derives the orientation and the wall size from the display. In portrait each window is half
	 * the width wide and that width minus mLowSizeHeight high, and the wall holds two rows; for
	 * example, 720x1280 gives windows of 360x335 and a 720x670 wall. In landscape the wall is the
	 * full screen.
	 */
	private void getSurfaceSize() {
		final int width = mActivity.getWindowManager().getDefaultDisplay().getWidth();
		final int height = mActivity.getWindowManager().getDefaultDisplay().getHeight();
		DisplayMetrics metrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		mDensity = metrics.density;
		Configure.screenDensity = mDensity;
		
		mIsPortrait = width <= height;
		if (width < 480 && height < 800 || width < 800 && height < 480) {
			mLowSizeHeight = 47;
		}
		
		if (mIsPortrait) {
			mSurfaceRootWidth = (width / 2);
			mSurfaceRootHeight = mSurfaceRootWidth - (mLowSizeHeight);
			mPreviewParentWidth = width;
			mPreviewParentHeight = mSurfaceRootHeight * 2;
		} else {
			mSurfaceRootHeight = (height / 2);
			mSurfaceRootWidth = (width / 2);
			mPreviewParentHeight = height;
			mPreviewParentWidth = width;
		}
	}

	/**
	 * Builds the "device-channel" title for the model behind a view slot.
	 */
	private String getChannelText(int index) {
		Channel channel = channelManager.getChannelByID(getChannelLocalIdByIndex(getCurrentIndex(index)));
		Device d = DeviceManager.instance().getDeviceByID(channel.getdId());
		StringBuffer sb = new StringBuffer();
		sb.append(d.getDeviceName()).append("-").append(channel.getName());
		return sb.toString();
	}
	/**
	 * Steps a color value by 10 and clamps it to 0..100; for example, 95 up gives 100 and 5 down
	 * gives 0.
	 */
	private int getProgress(int old, boolean isadd) {
		old = isadd ? old + 10 : old - 10;
		old = old <= 100 ? old : 100;
		old = old < 0 ? 0 : old;
		return old;
	}

	private void initAlarmOutPanel(View view) {
	}

	/**
	 * Builds the portrait PTZ panel, the shared plus/minus panel (tag false while detached) and
	 * the preset-wheel popup. The wheel's confirm sends PTZ type 16 with the picked number in
	 * nParam2, and only for a playing window.
	 */
	private void initCloudPanel(View view) {
		mMenuSecondCloud = view.findViewById(R.id.menu_second_cloud);
		mContralView = View.inflate(mActivity, R.layout.ptz_control_menu, null);
		mContralView.setTag(false);
		View ptzLayout = View.inflate(mActivity, R.layout.ptz_view, null);
		mPTZView = new PopupWindow(ptzLayout, -1, -2);
		// The background drawable lets setOutsideTouchable close the popup on a touch outside it.
		mPTZView.setBackgroundDrawable(new BitmapDrawable());
		mPTZView.setOutsideTouchable(true);
		final PTZWheel ptzWheel = new PTZWheel(mActivity, ptzLayout);
		((LinearLayout) ptzLayout.findViewById(R.id.conform)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mWindows[getCurrentIndex()].isPlaySuccess()) {
					// move to the preset picked on the wheel
					AV_IN_PTZ ptzPara = new AV_IN_PTZ();
					ptzPara.nChannelID = realplayerManager.getPlayerItem(getCurrentIndex())
							.getChannel().getNum();
					ptzPara.nType = 16;
					ptzPara.nParam1 = 0;
					ptzPara.nParam2 = ptzWheel.getCurrentNum();
					ptzPara.nParam3 = 0;
					ptzPara.bStop = false;
					AV_OUT_PTZ ptzResult = new AV_OUT_PTZ();
					AVNetSDK.AV_ControlPTZ(getLoginHandleByIndex(getCurrentIndex(), 0),
							ptzPara, ptzResult);
					mPTZView.dismiss();
				}
			}
		});
		((Button) mMenuSecondCloud.findViewById(R.id.cloud_ptz_zoom))
				.setOnClickListener(new ShowCloudControlListener(mContralView, 1));
		((Button) mMenuSecondCloud.findViewById(R.id.cloud_ptz_focus))
				.setOnClickListener(new ShowCloudControlListener(mContralView, 2));
		((Button) mMenuSecondCloud.findViewById(R.id.cloud_ptz_aperture))
				.setOnClickListener(new ShowCloudControlListener(mContralView, 3));
		((Button) mMenuSecondCloud.findViewById(R.id.cloud_ptz_ptz)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ((Boolean) mContralView.getTag()) {
					mScreenWallLayout.removeView(mContralView);
					mContralView.setTag(false);
				}
				// In portrait the wheel opens above the menu bar, offset by the bar's height.
				if (mIsPortrait) {
					mPTZView.showAtLocation(mRootView, Gravity.BOTTOM, 0,
							mHeightScreenMenu.getHeight());
				} else {
					mPTZView.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
				}
			}
		});
	}

	/**
	 * Creates one Color_module per model index and the four color buttons, each with tag 50. It
	 * runs after initCloudPanel, so mContralView already exists for the listeners.
	 */
	private void initColorPanel(View view) {
		for (int i = 0; i < 256; i++) {
			mColors[i] = new Color_module();
		}
		mMenuSecondColor = view.findViewById(R.id.color_layout);
		mColorBri = (ImageView) view.findViewById(R.id.color_bri);
		mColorBri.setTag(50);
		mColorBri.setOnClickListener(new ShowColorControlListener(mContralView, COLOR_BRIGHTNESS));
		mColorCurrent = mColorBri;
		mColorCon = (ImageView) view.findViewById(R.id.color_con);
		mColorCon.setTag(50);
		mColorCon.setOnClickListener(new ShowColorControlListener(mContralView, COLOR_CONTRAST));
		mColorSat = (ImageView) view.findViewById(R.id.color_sat);
		mColorSat.setTag(50);
		mColorSat.setOnClickListener(new ShowColorControlListener(mContralView, COLOR_SATURATION));
		mColorHue = (ImageView) view.findViewById(R.id.color_hue);
		mColorHue.setTag(50);
		mColorHue.setOnClickListener(new ShowColorControlListener(mContralView, COLOR_CHROMA));
		((ImageView) view.findViewById(R.id.color_resert)).setOnClickListener(new ColorClickListener(COLOR_RESET, false));
	}

	/**
	 * Builds the favorite-list popup and the edit popup. Confirm merges the selected windows into
	 * mCurGroup with saveGroup flag 2, and cancel leaves edit mode without saving.
	 */
	private void initFavoritePanel(View view) {
		View favoriteView = View.inflate(mActivity, R.layout.menu_second_favorite, null);
		((LinearLayout) favoriteView.findViewById(R.id.add)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addGroup();
			}
		});
		// list shows three items at a time
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.favorite_button1);
		// Each row is the button image height plus 32 px; for example, a 60 px image gives
		// (60+32)*3 = 276 px.
		int listHeight = (bitmap.getHeight() + 32) * 3;
		bitmap.recycle();
		ListView favoriteList = (ListView) favoriteView.findViewById(R.id.favorite_list);
		favoriteList.setLayoutParams(new LinearLayout.LayoutParams(-1, listHeight));
		mFavoriteListAdapter = new FavoriteListAdapter(mActivity);
		favoriteList.setAdapter(mFavoriteListAdapter);
		mMenuSecondFavorite = new PopupWindow(favoriteView, mPreviewParentWidth, -2);
		mMenuSecondFavorite.setBackgroundDrawable(new BitmapDrawable());
		mMenuSecondFavorite.setOutsideTouchable(true);
		mMenuSecondFavorite.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mHorIsShowSecondMenu = false;
				startHideHorMenu();
			}
		});
		View editView = View.inflate(mActivity, R.layout.menu_second_favorite_edit, null);
		mMenuSecondFavoriteEdit = new PopupWindow(editView, -1, -2);
		mMenuSecondFavoriteEdit.setOutsideTouchable(false);
		mFavSelectAll = (LinearLayout) editView.findViewById(R.id.fav_select_btn);
		mFavSelectAll.setSelected(false);
		mFavSelectAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mIsFavMode) {
					if (v.isSelected()) {
						setFavSelect(0, false);
						v.setSelected(false);
					} else {
						// group channels plus every open player must fit the limit
						int size = mCurGroup.getChannelMap().size();
						for (int i = 0; i < 256; i++) {
							if (realplayerManager.getRealPlayer(i) != null) {
								size++;
							}
						}
						// For example, 250 channels in the group plus 8 open players give 258,
						// which is refused.
						if (size > 256) {
							showToast(R.string.fav_save_max_camera);
						} else {
							setFavSelect(0, true);
							v.setSelected(true);
						}
					}
				}
			}
		});
		((LinearLayout) editView.findViewById(R.id.confirm)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveGroup(mCurGroup, 2);
				setFavMode(false);
			}
		});
		((LinearLayout) editView.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setFavMode(false);
			}
		});
	}

	private void initFlashLightPanel(View view) {
		mMenuSecondFlashlight = view.findViewById(R.id.menu_second_flashlight);
	}

    /**
     * Sets up the page dots and the layout, memory and favorite buttons of the home panel. Only
     * the first dot of each row starts visible, and showTips reveals one dot per page.
     */
    private void initHomeFunctionPanel(View view) {
        mAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.bottom_to_top);
        //功能区
        mParentFunctionLayout = (RelativeLayout) view.findViewById(R.id.parent_fuction_layout);
        mFunctionLayout = (RelativeLayout) view.findViewById(R.id.function_layout);
        mTipsSwitch = (LinearLayout) view.findViewById(R.id.realplay_switch);
        mHorTipsSwitch = (LinearLayout) view.findViewById(R.id.hor_realplay_switch);
        mCurrentPageText = (TextView) view.findViewById(R.id.page_text);
        mHorCurrentPageText = (TextView) view.findViewById(R.id.hor_page_text);

        mTips = new ImageView[8];
        mHorTips = new ImageView[5];
        for (int i = 0; i < mTips.length; i++) {
            ImageView tip = new ImageView(mActivity);
            Gallery.LayoutParams lp = new Gallery.LayoutParams(10, 5);
            tip.setLayoutParams(lp);
            mTips[i] = tip;
            if (i == 0) {
                mTips[i].setBackgroundResource(R.drawable.liveperview_selected);
            } else {
                mTips[i].setBackgroundResource(R.drawable.liveperview_unselected);
                mTips[i].setVisibility(View.GONE);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = 5;
            layoutParams.rightMargin = 5;

            mTipsSwitch.addView(tip, layoutParams);
        }

        for (int i = 0; i < mHorTips.length; i++) {
            ImageView tip = new ImageView(mActivity);
            Gallery.LayoutParams lp = new Gallery.LayoutParams(10, 5);
            tip.setLayoutParams(lp);
            mHorTips[i] = tip;
            if (i == 0) {
                mHorTips[i].setBackgroundResource(R.drawable.liveperview_selected);
            } else {
                mHorTips[i].setBackgroundResource(R.drawable.liveperview_unselected);
                mHorTips[i].setVisibility(View.GONE);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = 10;
            layoutParams.rightMargin = 10;

            mHorTipsSwitch.addView(tip, layoutParams);
        }
        mMenuSecondHome = view.findViewById(R.id.menu_second_home);
        mHomeWindow4 = ((ImageView) mMenuSecondHome.findViewById(R.id.home_four_windows));
        mHomeWindow4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A layout button ignores its own current mode. It clears the saved PTZ mode so
                // that leaving cloud mode later does not undo this choice.
                if (mCurrentWindowMode != WindowMode.Four) {
                    stopEPTZ();
                    resetCurrentMenuView();
                    mTempWindowMode = WindowMode.NONE;
                    normalMode(WindowMode.Four, true, false);
                }
            }
        });
        mHomeWindow9 = (ImageView) mMenuSecondHome.findViewById(R.id.home_nine_windows);
        mHomeWindow9.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mCurrentWindowMode != WindowMode.Nine) {
                    stopEPTZ();
                    resetCurrentMenuView();
                    mTempWindowMode = WindowMode.NONE;
                    normalMode(WindowMode.Nine, true, false);
                }
            }
        });
        mHomeWindow16 = (ImageView) mMenuSecondHome.findViewById(R.id.home_sixteen_windows);
        mHomeWindow16.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mCurrentWindowMode != WindowMode.SixTeen) {
                    stopEPTZ();
                    resetCurrentMenuView();
                    mTempWindowMode = WindowMode.NONE;
                    normalMode(WindowMode.SixTeen, true, false);
                }
            }
        });
        mMemorySwitch = (ImageView) mMenuSecondHome.findViewById(R.id.home_memory_switch);
        mMemorySwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// With nothing open, restores the saved layout: the mode is set before
            	// changeWindow so the grid matches, then the saved channels play with stream type
            	// 1. With windows open, it saves and closes them all.
            	if(realplayerManager.getWindowsNum() == 0){
            		MemoryChannel oldChannel = memoryChannelManager.getMemoryChannel();
            		if(oldChannel != null){
            			int split = oldChannel.getSplite();
            			List<Integer> channels = oldChannel.getChannelIds();
            			if(channels.size() != 0){
            				recordWindowMode(getWindowMode(split));
            				changeWindow(true);
            				playChannels(channels, 1);
            			}
            		}
            	}else{
            		saveAndcloseAll();
            	}
            }
        });
        mHomeFavorit = (ImageView) mMenuSecondHome.findViewById(R.id.home_favorite);
        mHomeFavorit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMenuSecondFavorite.showAtLocation(mScreenWallLayout, Gravity.BOTTOM, 0, 0);
            }
        });
    }

    /**
     * Panels that create shared views come first. mCurrentMenuView starts as a placeholder so that
     * menu comparisons are false.
     */
    private void initSecondPanel(View parent) {
        initHomeFunctionPanel(parent);
        initCloudPanel(parent);
        initStreamPanel(parent);
        initFavoritePanel(parent);
        initAlarmOutPanel(parent);
        initFlashLightPanel(parent);
        initColorPanel(parent);
        mCurrentMenuView = new ImageView(mActivity);
    }

    /**
     * The HD buttons pass subtype 0 and the SD buttons 1, both for switching streams and for
     * editing their settings.
     */
    private void initStreamPanel(View parent) {
        mMenuSecondStream = parent.findViewById(R.id.menu_second_stream);
        LinearLayout stream_hd = (LinearLayout) mMenuSecondStream.findViewById(R.id.stream_hd);
        LinearLayout stream_sd = (LinearLayout) mMenuSecondStream.findViewById(R.id.stream_sd);
        LinearLayout stream_hd_edit = (LinearLayout) mMenuSecondStream.findViewById(R.id.stream_hd_edit);
        LinearLayout stream_sd_edit = (LinearLayout) mMenuSecondStream.findViewById(R.id.stream_sd_edit);
        stream_hd.setOnClickListener(new ChangeStreamRateListener(0));
        stream_sd.setOnClickListener(new ChangeStreamRateListener(1));
        View streamPanel = View.inflate(mActivity, R.layout.fream_setting, null);
        mStreamSettingView = new PopupWindow(streamPanel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mStreamSettingView.setOutsideTouchable(true);
        mStreamSettingView.setBackgroundDrawable(new BitmapDrawable());
        stream_hd_edit.setOnClickListener(new GetStreamCnfigListener(0));
        stream_sd_edit.setOnClickListener(new GetStreamCnfigListener(1));
    }

    private boolean isOneWindow() {
        return mCurrentWindowMode == WindowMode.ONE || mCurrentWindowMode == WindowMode.CLOUDMODE;
    }

	private boolean isShowVTOFun() {
		return OEMConfig.instance().getEnableVTO().equals("true") && (mFragmentMode == 3);
	}

    /**
     * Starts a snapshot burst for a playing model unless one is already running; windowIdx carries
     * the capture mode. The task fires at once and then every 1000 ms.
     */
    private void multiCapture(int windowIdx, int curIdx) {
        if(mWindows[curIdx] != null) {
            if (mWindows[curIdx].isPlaying() && mCaptureTimerTask == null) {
                mCaptureTimer = new Timer();
                mCaptureTimerTask = new CaptureTimerTask(windowIdx, curIdx);
                mCaptureTimer.scheduleAtFixedRate(mCaptureTimerTask, 0, 1000);
            }
        }
    }

    /**
     * The one entry point for layout changes. It recomputes the pages from the open count (10
     * windows in Four mode give 3 pages), picks the page that keeps the current window visible,
     * stops the channels that drop off that page, records the mode, lays out the wall and
     * reselects the window. Unless loading is set, it then detaches the old page's players and
     * starts the new page on the handler.
     */
    private void normalMode(final WindowMode windowMode, final boolean action, final boolean loading) {
        final int preStartIndex = getStartIndex();
        final int preEndIndex = getEndIndex();
        final int split = getShowWindowCount(windowMode);
        int currentIndex = 0;
        int startIndex;
        ArrayList<View> showViews = new ArrayList<View>();
        currentIndex = getCurrentIndex(mCurrentViewId);
        int currentCount = realplayerManager.getWindowsNum();
        if (currentCount > 0) {
            int number = 0;
            mTotalPages = currentCount / split;
            number = currentCount % split;
            if (number > 0) {
                mTotalPages += 1;
            }
            startIndex = getStartIndex();
            if (windowMode == WindowMode.ONE || windowMode == WindowMode.CLOUDMODE) {
                // getCurrentIndex still uses the old mode here, so the page becomes the old model
                // index; for example, Four mode, page 1, slot 2 gives page 6.
                mCurrentPage = getCurrentIndex();
                if (mTotalPages < mCurrentPage + 1) {
                    mTotalPages = mCurrentPage + 1;
                }

                for (int i = startIndex; i < getEndIndex(); i++) {
                    if (i == mCurrentPage) {
                        continue;
                    }
                    realplayerManager.stopOneChannel(i);
                }
            } else {
                // Going to a grid, the new page is the one holding the first playing model of the
                // old page; for example, a playing model 4 lands on page 0 of a Nine grid (4 / 9).
                boolean flag = false;
                for (int i = getStartIndex(); i < (getStartIndex() + getShowWindowCount(mCurrentWindowMode)); i++) {
                    if (mWindows[i].isPlaySuccess()) {
                        startIndex = i;
                        mCurrentPage = i / split;
                        flag = true;
                        break;
                    }
                }
                if (!flag) {
                    startIndex = getStartIndex();
                    mCurrentPage = startIndex / split;
                }
                RealPlayer realPlayer;
                // If the old mode was single, its player is detached and its slot reset before the
                // grid is built.
                if (isOneWindow()) {
                    realPlayer = realplayerManager.getRealPlayer(startIndex);
                    if(realPlayer != null) {
                        if (realPlayer.isAttachView()) {
                            realPlayer.detachPlayView();
                        }
                    }
                    mWindowViews[getViewIndexBywindowIndex(startIndex)].close();
                }
                // Closes old-page models that fall past the end of the new page. For example,
                // going from Nine to Four at model 0, 8 old slots follow it but only 3 new ones,
                // so models 4..8 close; the loop stops early when UIUtility.checkIndex returns
                // true.
                int currentFloor = startIndex % getShowWindowCount(mCurrentWindowMode) + 1;
                int startIndif = getShowWindowCount(mCurrentWindowMode) - currentFloor;
                int nextIndiff = split - (startIndex % split + 1);
                if (startIndif > nextIndiff) {
                    nextIndiff += startIndex + 1;
                    // close the windows that no longer fit on the new page
                    for (int i = nextIndiff; i <= startIndif + startIndex; i++) {
                        if (UIUtility.checkIndex(i)) {
                            break;
                        }
                        mWindowViews[getViewIndexBywindowIndex(i)].close();
                        realplayerManager.stopOneChannel(i);
                    }
                }
            }
        } else {
            mTotalPages = 1;
            mCurrentPage = 0;
        }
        recordWindowMode(windowMode);
        mIsFullScreen = false;
        // The views are collected after recordWindowMode, so getShowViews reads the new mode and
        // page.
        if (!isOneWindow()) {
        	showViews = getShowViews(realplayerManager.getWindowsNum(), false);
        }   
        changeWindow(action);
        resetCurrentWindow(currentIndex);
        final ArrayList<View> openViews = showViews;
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                // With loading set, only the layout changes and no page starts.
                if (!loading) {
                    if (windowMode != WindowMode.ONE && windowMode != WindowMode.CLOUDMODE) {
                        for (int i = preStartIndex; i < preEndIndex; i++) {
                            RealPlayer realPlayer = realplayerManager.getRealPlayer(i);
                            if(realPlayer != null) {
                                if (realPlayer.isAttachView()) {
                                    realPlayer.detachPlayView();
                                }
                            }
                        }
                    }
                    realplayerManager.startPlayPage(split, mCurrentPage, openViews);
                }
            }
        });

    }



    /**
     * Toggles talk for the current window. Starting needs a playing window and no open dialog, and
     * for door stations the call state is checked first. Sound is turned off, a progress dialog
     * shows and startTalk runs on a worker thread; the UI and the held login reference are settled
     * on the handler. Stopping detaches the door call when needed and calls stopTalk.
     */
    private void onAudioTalk() {
        int index = getCurrentIndex();
        if (!mWindows[index].isPlaySuccess() && !mIsTalking) {
            return;
        }
        if (mIsTalking == false) {
            if (mIsOpenDialog) {
                return;
            }
            if(isShowVTOFun()){
                //门口机执行步骤1：AV_GetCallState
                AV_IN_GetCallState inState = new AV_IN_GetCallState();
                inState.callID = mCallID;
                inState.target = mTarget;
                LogHelper.d("door",""+mCallID,null);
                AV_OUT_GetCallState outState = new AV_OUT_GetCallState();
                boolean getCallSate = AVNetSDK.AV_GetCallState(getLoginHandleByIndex(index, 0), inState, outState);
                if (getCallSate) {
                    LogHelper.d("door","AV_OUT_GetCallState:"+getCallSate,null);
                    Log.d("door","AV_OUT_GetCallState:"+getCallSate);
                    mCallState = outState.callState;
                    Log.d("door",mCallState);
                    LogHelper.d("door",mCallState,null);
                }else{
                    LogHelper.d("door","",null);
                }
                // If the query fails the previous state stays, so the initial "Idle" still blocks
                // the talk.
                if(mCallState!=null&&(!mCallState.equals("Calling"))&&(!mCallState.equals("CallDivert"))){
                    showToast(R.string.talk_session_existed);
                    return;
                }
            }

            mWindowViews[mCurrentViewId].surfaceTalk.setVisibility(View.VISIBLE);

            mMenuTalk.setImageResource(R.drawable.menu_first_talkon);
            menu_hor_talk.setSelected(true);

            // Listening and talking are exclusive, so all audio closes first.
            closeAudio();
            mProgressDialog = ProgressDialog.show(mActivity,
                    getString(R.string.common_msg_wait),
                    getString(R.string.common_msg_connecting));
            mProgressDialog.setCancelable(false);
            mIsOpenDialog = true;

            new Thread() {
                @Override
                public void run() {
                    // Type 1 keeps the login reference for the whole session. stopTalk releases it
                    // by mTalkDeviceId, and a failed start releases it right away.
                    final AV_HANDLE logHandle = getLoginHandleByIndex(
                            getCurrentIndex(), 1);
                    final boolean start = startTalk(logHandle);
                    if (start) {
                        realplayerManager.setTalkIndex(getCurrentIndex());
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // If the activity is finishing, only the dialog is dismissed.
                            if (mActivity.isFinishing()) {
                                dismissDialog();
                                mIsOpenDialog = false;
                                return;
                            }

                            if (!start) {
                                mMenuTalk
                                        .setImageResource(R.drawable.menu_first_talkoff);
                                menu_hor_talk.setSelected(false);
                                mWindowViews[mCurrentViewId].stopFlashTalkBtn();
                                mWindowViews[mCurrentViewId].surfaceTalk
                                        .setImageResource(R.drawable.liveperview_talk);
                                loginHandleManager.release(
                                        realplayerManager
                                                .getDeviceID(getCurrentIndex()));

                                dismissDialog();
                                mIsOpenDialog = false;
                            } else {
                                mWindowViews[mCurrentViewId].startFlashTalkBtn();
                                mTalkDevice = logHandle;
                                mTalkDeviceId = realplayerManager.getDeviceID(getCurrentIndex());
                                // For a door station the call state is attached and this fragment
                                // is registered for notifications, so onNotify can end the talk
                                // when the call goes idle.
                                if(isShowVTOFun()){
                                    AV_IN_AttachCallState attachIn = new AV_IN_AttachCallState();
                                    attachIn.target = mTarget;
                                    AV_OUT_AttachCallState attachOut = new AV_OUT_AttachCallState();
                                    LogHelper.d("door","",null);
                                    boolean bAttachRet = AVNetSDK.AV_AttachCallState(mTalkDevice, attachIn, attachOut);
                                    Log.d("door","bAttachRet:"+bAttachRet);
                                    LogHelper.d("door","bAttachRet:"+bAttachRet,null);

                                    ( (CDevice)mTalkDevice).setNotifyListener(LivePreviewFragment.this);
                                }
                                dismissDialog();
                                mIsOpenDialog = false;
                            }
                        }
                    });
                }
            }.start();
        } else {
            mMenuTalk.setImageResource(R.drawable.menu_first_talkoff);
            menu_hor_talk.setSelected(false);
            // The door call is detached and disconnected before the talk stops.
            if(isShowVTOFun()){
                mMsg=null;
                AV_IN_DetachCallState detachIn = new AV_IN_DetachCallState();
                detachIn.target = mTarget;
                AV_OUT_DetachCallState detachOut = new AV_OUT_DetachCallState();
                Log.d("door","bDetachRet:"+AVNetSDK.AV_DetacgCallState(mTalkDevice, detachIn, detachOut));
                ( (CDevice)mTalkDevice).setNotifyListener(null);

                AV_IN_Disconnect disconnect = new AV_IN_Disconnect();
                disconnect.target = mTarget;
                disconnect.callID = mCallID;
                AV_OUT_Disconnect disconnect1 = new AV_OUT_Disconnect();
                Log.d("door","AV_IN_Disconnect:"+AVNetSDK.AV_VTODisconnect(mTalkDevice, disconnect, disconnect1));
            }
            stopTalk();
        }
    }


    /**
     * Opens sound for the current window only: its playback handle during playback, otherwise the
     * live player.
     */
    private void openAudio() {
        mMenuSound.setImageResource(R.drawable.menu_first_soundon);
        menu_hor_sound.setSelected(true);
        mSoundOn = true;
        if (mIsPlayback && mWindows[getCurrentIndex()].getPlaybackPlayer() != null) {
            AVNetSDK.AV_OpenAudio(mWindows[getCurrentIndex()].getPlaybackPlayer());
        } else if (mWindows[getCurrentIndex()].isPlaySuccess()) {
            realplayerManager.openAudio(getCurrentIndex());
        }
    }


    /**
     * Shows the alarm-output popup for a playing window. popWidthDp (292) is passed as the popup's
     * second size and is also added to the offset above the menu bar. The width is the wall width
     * in portrait; in landscape it is the screen height, centered, so a 1280-wide root with a 720
     * height gives offsetX 280. mIsOpenDialog stays set until the popup closes.
     */
    private void openAlarmOutFuntion(final View view) {
        int index = getCurrentIndex();
        if (!mWindows[index].isPlaySuccess() || mIsOpenDialog) {
            return;
        }
        int deviceId = realplayerManager.getDeviceID(index);
        AV_HANDLE loginHandle = getLoginHandleByIndex(index, 0);
        mAlarmPopwindow = new AlarmPopWindow(mActivity, loginHandle,
                deviceId);

        int popWidthDp = 292;
        int offsetX = 0, offsetY = 0;
        int pxWidith;
        if (mIsPortrait) {
            pxWidith = mSurfaceRootWidth * 2;
            offsetY = mHeightScreenMenu.getHeight() + popWidthDp;
        } else {
            pxWidith = mSurfaceRootHeight * 2;
            // 横屏时弹窗水平居中
            offsetX = (mRootView.getWidth() - pxWidith) / 2;
            offsetY = mWidthMenu.getHeight() + popWidthDp;
        }
        view.setSelected(true);
        mAlarmPopwindow.showPopWindow(mRootView, pxWidith, popWidthDp,
                offsetX, -offsetY);
        mIsOpenDialog = true;
        mAlarmPopwindow
                .setDismissListener(new AlarmPopWindow.PopDismissListener() {

                    @Override
                    public void onDismiss() {
                        mIsOpenDialog = false;
                        view.setSelected(false);
                        mHorIsShowSecondMenu = false;
                        startHideHorMenu();
                    }

                });
    }

    /**
     * Opens the door on a worker thread. The target is the current channel number as text, and the
     * result shows as a toast on the UI thread. The playing and dialog checks also run on that
     * thread.
     */
    private void openDoor(View v) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                int index = getCurrentIndex();
                if (!mWindows[index].isPlaySuccess() || mIsOpenDialog) {
                    return;
                }
                AV_IN_OpenDoor openDoorIn = new AV_IN_OpenDoor();
                openDoorIn.target = String.valueOf(getChannelNumByIndex());
                AV_OUT_OpenDoor openDoorOut = new AV_OUT_OpenDoor();
                final boolean succeed = AVNetSDK.AV_OpenDoor(
                        getLoginHandleByIndex(index, 0), openDoorIn, openDoorOut);
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (succeed) {
                            showToast(R.string.open_door_success);
                        } else {
                            showToast(R.string.open_door_failed);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Record toggle, blocked during a snapshot burst. The record methods take the view slot so
     * they can change its icon.
     */
    private void recordFunction() {
        int index = getCurrentIndex();
        if (mIsSnapShoting || !mWindows[index].isPlaySuccess()) {
            return;
        }
        if (realplayerManager.isRecording(index)) {
            stopRecord(mCurrentViewId);
        } else {
            startRecord(mCurrentViewId);
        }
    }

    /**
     * Turning sound on ends a running talk first, since the two are exclusive.
     */
    private void openAudioFunction() {
        if (mSoundOn) {
            closeAudio();
        } else {
            if (mIsTalking) {
                mMenuTalk.setImageResource(R.drawable.menu_first_talkoff);
                menu_hor_talk.setSelected(false);
                stopTalk();
            }
            openAudio();
        }
    }



    /**
     * Opens the preset dialog for a playing window. The chosen preset comes back under request
     * 119.
     */
    private void openPoint() {
        if (mWindows[getCurrentIndex()] == null
                || !mWindows[getCurrentIndex()].isPlaySuccess()
                || mIsOpenDialog) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("type", 4);
        intent.setClass(mActivity, DialogActivity.class);
        startActivityForResult(intent, 119);
        mIsOpenDialog = true;
    }

    /**
     * Opens the talk device list and stops rendering on the current page while it is on top.
     * onActivityResult re-enables rendering and starts the talk for request 110.
     */
    private void openTalkList() {
        if (!mIsOpenDialog) {
            Intent intent = new Intent();
            intent.putExtra("talkId", mTalkDeviceId);
            intent.setClass(mActivity, DeviceTalkActivity.class);
            startActivityForResult(intent, 110);
            mIsOpenDialog = true;

            int index = getStartIndex();
            int count = getShowWindowCount(mCurrentWindowMode);
            for (int i = index; i < index + count; ++i) {
                if (mWindows[i].isPlaySuccess()) {
                    realplayerManager.enableRender(i, false);
                }
            }
        }
    }

    /**
     * Passes the local ids of all open channels to DeviceListActivity as "openChannels", together
     * with the open type.
     */
    private void openDeviceList(String type) {
        if (!mIsOpenDialog) {
            ArrayList<Integer> channels = new ArrayList<Integer>();
            int count = 256;
            for (int i = 0; i < count; ++i) {
                if (realplayerManager.getPlayerItem(i) != null) {
                    channels.add(getChannelLocalIdByIndex(i));
                }
            }
            Intent intent = new Intent();
            intent.putExtra("type", type);
            intent.putIntegerArrayListExtra("openChannels", channels);
            intent.setClass(mActivity, DeviceListActivity.class);
            startActivityForResult(intent, 101);
            mIsOpenDialog = true;
        }
    }

    private void openPushRealPlay() {
        LogHelper.d("pushReaPlay",""+mPushMsg,null);
        //明文::did::channel::msgType
        String[] checkAttr = mPushMsg.split("::");
        // Field 1 is the device id and field 2 a position in that device's channel list, not a
        // channel id; for example, "...::12::0::..." plays the first channel of device 12.
        // Door-station messages also carry the target and call id in fields 8 and 9. A device with
        // no channels ends here without playing.
        int realIndex = 0;
        String deviceID = checkAttr[1];
        String channel = checkAttr[2];
        if(isShowVTOFun()){
            mTarget = checkAttr[8];
            mCallID = checkAttr[9];
        }
        List<Channel> channelList = channelManager
                .getChannelsByDid(Integer.parseInt(deviceID));
        if (channelList.isEmpty()) {
            return;
        }
        Channel dc = channelList.get(Integer.parseInt(channel));
        if (dc != null) {
            realIndex = dc.getId();
        }

        playChannel(realIndex);
    }

    /**
     * Plays one channel in the selected window on a worker thread. Any player already there stops
     * first. The channel gets stream type 1 in 9- and 16-window grids and the device preview type
     * otherwise, and the item is added and played into the selected slot. A deleted channel
     * produces a CLOSE message instead, and its text is cleared after 5 s.
     */
    private void playChannel(final int localChannelId) {
        new Thread("LivePreviewThread_" + ++mThreadIndex) {
            public void run() {
                try {
                    final int num = getCurrentIndex();
                    if (mWindows[num].isPlaySuccess()) {
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                // stopRecord changes views, so it runs on the UI thread.
                                stopRecord(getViewIndexBywindowIndex(num));
                            }
                        });

                        realplayerManager.closeAudio(num);
                        realplayerManager.stopOneChannel(num);
                        mWindows[getCurrentIndex()].setPlaySuccess(false);
                    }

                    ArrayList<View> surfaceViews = new ArrayList<View>();
                    startOpenAndGetView(surfaceViews, mCurrentViewId);
                    Channel dc = ChannelManager.instance().getChannelByID(localChannelId);
                    if (dc != null) {
                        int num2 = getShowWindowCount(mCurrentWindowMode);
                        int streamType = (num2 == 16 || num2 == 9) ? 1
                                : deviceManager.getDeviceByID(dc.getdId()).getPreviewType();
                        dc.setStreamType(deviceManager.getDeviceByID(dc.getdId())
                                .getPreviewType());
                        PlayerItem item = new PlayerItem(dc);
                        realplayerManager.addPlayerItem(item, num);
                        realplayerManager.getRealPlayer(num)
                                .setNewStreamType(streamType);
                        realplayerManager.playOneChannel(num,
                                surfaceViews.get(0));
                        mHandler.post(new Runnable() {
                            public void run() {
                                mMemorySwitch
                                        .setImageResource(R.drawable.menu_closeall);
                            }
                        });
                    } else {
                        mHandler.postDelayed(new Runnable() {
                            public void run() {
                                mWindowViews[mCurrentViewId].surfaceText
                                        .setText("");
                            }
                        }, 5 * 1000);
                        Message msg = mHandler.obtainMessage();
                        Bundle bundle = new Bundle();
                        msg.what = CLOSE;
                        bundle.putInt("num", num);
                        bundle.putString("text", getString(R.string.dev_msg_has_deleted));
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissDialog();
                }
            }
        }.start();
    }

    /**
     * Replaces all open windows with the given channel ids, starting at page 0; for example, 6 ids
     * in Four mode give 2 pages. Every model is reset, the visible slots are cleared on the
     * handler, and ids whose channel no longer exists are skipped when the items are built.
     */
    private void playChannels(List<Integer> indexs, int streamType) {
        int count = indexs.size();
        if (count == 0) {
            return;
        }
        clearControlView();
        mCurrentPage = 0;
        final int num = getShowWindowCount(mCurrentWindowMode);
        mTotalPages = count / num;
        if (count % num > 0) {
            mTotalPages++;
        }

        final int numMax = 256;
        for (int i = 0; i < numMax; ++i) {
            mWindows[i].init();
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setPageTips();
                for (int i = 0; i < num; ++i) {
                    mWindowViews[i].surfaceText.setText("");
                    mWindowViews[i].close();
                }
                mMemorySwitch.setImageResource(R.drawable.menu_closeall);
            }
        });
        ArrayList<View> surfaceViews = getShowViews(count, true);
        ArrayList<PlayerItem> tempItems = new ArrayList<PlayerItem>();
        for (int i = 0; i < count; ++i) {
            Channel dc = ChannelManager.instance().getChannelByID(
                    indexs.get(i));
            if (dc != null) {
                dc.setStreamType(deviceManager
                        .getDeviceByID(dc.getdId()).getPreviewType());
                PlayerItem playerItem = new PlayerItem(dc);
                tempItems.add(playerItem);
            }
        }
        realplayerManager.initPlayerItems(tempItems);
        realplayerManager.startPlayPage(num, 0, surfaceViews);
    }

    /**
     * Saves the mode to return to when PTZ or EPTZ ends, keeping a mode that was saved earlier.
     */
    private void recordEnterPTZOrEPTZWindowMode() {
        if (mTempWindowMode == WindowMode.NONE) {
            mTempWindowMode = mCurrentWindowMode;
        }
    }
    
    /**
     * mPreWindowMode records only grid modes, so after Nine, then ONE, then cloud, it still holds
     * Nine for the double tap back.
     */
    private void recordWindowMode(WindowMode mode) {
            if(!isOneWindow()) {
                mPreWindowMode = mCurrentWindowMode;
            }
            mCurrentWindowMode = mode;
            Log.d("fragment", "recordWindowMode:"+mCurrentWindowMode+"----"+this);
            if(isOneWindow()) {
                mIsFullScreen = true;
            }
    }
    
    /**
     * Runs on a worker thread. It checks the replay permission with a held login reference; on a
     * failed query or no permission it reports PLAYBACKFAILED, releases the reference and reopens
     * live video. Otherwise it plays the span from mPrePlaybackTime before the live player's time
     * up to that time into the selected slot, using subtype 1 when the live stream type is 0 and 2
     * otherwise. The handle, or null, is stored in the model.
     */
    private AV_HANDLE requestPlayback(int index, String name) {
		// 查询用户是否有回放权限
		int deviceId =  realplayerManager.getDeviceID(index);
		AV_HANDLE avHandle = getLoginHandleByIndex(index, 1);
		AV_IN_QueryUserInfo inQueryInfo = new AV_IN_QueryUserInfo();
		inQueryInfo.nChanneID = getChannelNumByIndex();
		inQueryInfo.authTpe = AuthType.REPLAY;
		AV_OUT_QueryUserInfo outQueryInfo = new AV_OUT_QueryUserInfo();
		AV_HANDLE playerhandle = null;
		if (!AVNetSDK.AV_QuerryUserInfo(avHandle, inQueryInfo, outQueryInfo)) {
			showToast(R.string.login_timeout);
			mIsPlayback = false;
			Message msg = new Message();
	        msg.what = PLAYBACKFAILED;
	        Bundle data = new Bundle();
	        data.putInt("num", index);
	        data.putString("textName", getString(R.string.login_timeout) + " - " + name);
	        msg.setData(data);
	        mHandler.sendMessage(msg);
			loginHandleManager.release(deviceId);	
			switchToPreview(index);
			return null;
		} else {
			if (!outQueryInfo.bHasPermission) {
				showToast(R.string.common_msg_no_permission);
				mIsPlayback = false;
				Message msg = new Message();
		        msg.what = PLAYBACKFAILED;
		        Bundle data = new Bundle();
		        data.putInt("num", index);
		        data.putString("textName", getString(R.string.common_msg_no_permission) + " - " + name);
		        msg.setData(data);
		        mHandler.sendMessage(msg);
				switchToPreview(index);
				loginHandleManager.release(deviceId);
				return null;
			}
		}
		long curTime = realplayerManager.getRealPlayer(index).getCurPlayerTime();
		AV_Time endTime = ProtocolDefine.getAV_Time(curTime);
		AV_Time startTime = ProtocolDefine.getAV_Time(curTime - mPrePlaybackTime);
		AV_IN_PlayBackByTime stuTime = new AV_IN_PlayBackByTime();
		stuTime.nChannelID = getChannelNumByIndex();
		stuTime.nRecordType = 0;
		  //根据当前码流类型选择回放码流
        stuTime.nSubType = realplayerManager.getRealPlayer(getCurrentIndex())
                                            .getCurrentStreamType() == 0 ? 1 : 2;
		stuTime.playerEventListener = this;
		stuTime.netWorkListener = this;
		stuTime.stuStartTime = startTime;
		stuTime.stuEndTime = endTime;
		stuTime.playView = (IPlayView) mWindowViews[mCurrentViewId].surfaceView;
		stuTime.pUserParam = mCurrentViewId;
		playerhandle = AVNetSDK.AV_PlayBackByTime(avHandle, stuTime, null);
		
		
		if (playerhandle != null) { 
		    Log.d("RealplayerManager", "");
			Message msg = mHandler.obtainMessage();
			Bundle data = new Bundle();
			msg.what = PLAYBACKSUCCESS;
			data.putInt("num", index);
			data.putString("textName", name);
			msg.setData(data);
			mHandler.sendMessage(msg);
			if (mSoundOn) {
				AVNetSDK.AV_OpenAudio(playerhandle);
			}
		} else {
		    Log.d("RealplayerManager", "");
			int err = AVNetSDK.AV_GetLastError();
			showToast(mHelper.getMsg(err));
			Message msg = mHandler.obtainMessage();
			Bundle data = new Bundle();
			msg.what = PLAYBACKFAILED;
			data.putInt("num", index);
			data.putString("textName", getString(mHelper.getMsg(err)) + " - " + name);
			msg.setData(data);
			mHandler.sendMessage(msg);
			mIsPlayback = false;
			loginHandleManager.release(deviceId);
			switchToPreview(index);
		}
		mWindows[index].setPlaybackPlayer(playerhandle);
		return playerhandle;
	}

	private void resetCurrentMenuView() {
		if(mCurrentMenuView != null) {
			mCurrentMenuView.setSelected(false);
			mCurrentMenuView = null;
		}
	}
	
	/**
	 * In grid modes, selects the slot of nextChoose when it lies on the current page and slot 0
	 * otherwise; for example, Four mode page 1 with nextChoose 6 selects slot 2. With sound on,
	 * audio moves to the new selection.
	 */
	private void resetCurrentWindow(int nextChoose) {
		if (!isOneWindow()) {
			int showWindowCount = getShowWindowCount(mCurrentWindowMode);
	        mWindowViews[mCurrentViewId].unChoose(false);
	        if(nextChoose >= getStartIndex() && nextChoose <= getEndIndex()) {
	        	mCurrentViewId = nextChoose % showWindowCount;
	        } else { //不在当前页内，则选中第一个窗口
	        	mCurrentViewId = 0;
	        }
	        
	        mWindowViews[mCurrentViewId].choose(mWindows[getCurrentIndex()].isPlaySuccess());

	        if(mSoundOn) {
	        	for(int i=getStartIndex(); i<getStartIndex()+showWindowCount; i++) {
	        		if (mWindows[i].isPlaySuccess()) {
	        			realplayerManager.closeAudio(i);
	        		}
	        	}
				if (mWindows[getCurrentIndex()].isPlaySuccess()) {
					realplayerManager.openAudio(getCurrentIndex());
				}
	        }
		}
	}
	
	/**
	 * 重设隐藏横屏模式的菜单的倒计时时间，保证每次点击都不在倒计时时间内隐藏
	 */
	private void resetHideHorMenu() {
	  // Setting mShowSecond to 0 restarts the five-second countdown in HideHorMenuThread.
	  if(!mIsPortrait) {
		  mHideHorMenuAnimation.reset();
		  mShowSecond = 0;
	  }
	}
	
	/**
	 * 保存当前的模式及视频窗口
	 */
	private void saveAllPlayer() {
		// Stores the layout that the memory switch restores: the current split count and the local
		// channel ids in model order. Nothing is saved when no window is open or after a push
		// launch.
		if (realplayerManager.getWindowsNum() == 0) {
			return;
		}
		
		if (mPushMsg != null) { //临时开启了单个通道，则不保存现在的通道模式
			return;
		}
		
		MemoryChannel memoryChannel = new MemoryChannel();
		int pannelCount = getShowWindowCount(mCurrentWindowMode);
		memoryChannel.setSplite(pannelCount);
		List<Integer> channels = new ArrayList<Integer>();
		for (int i = 0; i < 256; i++) {
			if (realplayerManager.getPlayerItem(i) != null) {
				channels.add(getChannelLocalIdByIndex(i));
			}
		}
		memoryChannel.setChannelIds(channels);
		if(memoryChannelManager.getMemoryChannel() == null) {
			memoryChannelManager.addMemoryChannel(memoryChannel);
		} else {
			memoryChannelManager.upDateMemoryChannel(memoryChannel);
		}
	}
	
	/**
	 * Saves the layout and clears the play flags of all models. It then closes the current page's
	 * windows with NORMALCLOSE (cloud mode counts as single), stops talk and removes every player;
	 * paging resets on the handler.
	 */
	private void saveAndcloseAll() {
	        // 点击退出，则保存并关闭所有视频
	    	mCurrentMenuView = null;
	    	stopEPTZ();
	    	saveAllPlayer(); 
	    	for(int i=0; i<256; i++) {
				mWindows[i].setPlaySuccess(false);
				mWindows[i].setPlaying(false);
				mWindows[i].setVTO(false);
			}
	    	
	    	int showcount = getShowWindowCount(mCurrentWindowMode);
	    	
			if(mCurrentWindowMode == WindowMode.CLOUDMODE) {
	    		mCurrentWindowMode = WindowMode.ONE;
	    	}
	    	
	        if(mCurrentWindowMode == WindowMode.ONE) { //单视频模式，
	        	closeOneWindow(mCurrentPage, NORMALCLOSE);
	        } else { //多视频
	        	for(int i=0; i<showcount; i++) {
	        		closeOneWindow(getCurrentIndex(i), NORMALCLOSE);
	        	}
	        }
			stopTalk();
			mMenuTalk.setImageResource(R.drawable.menu_first_talkoff);
			menu_hor_talk.setSelected(false);
	        realplayerManager.removeAllPlayers();
			mHandler.post(new Runnable() {
	    		@Override
	    		public void run() {
	    			mMemorySwitch.setImageResource(R.drawable.menu_home_openall);
	    			mTotalPages = 1;
	    			mCurrentPage = 0;
	    			setPageTips();
	    		}
	    	});
	}
	
    /**
     * 保存到收藏夹
     * @param flag 为2时把选中的通道加入原组并更新，否则新建一个组
     */
    private void saveGroup(Group group, int flag) {
        boolean isSuccess = false;
        if(flag == 2) {
            // Each selected model's channel is stored under its channel id with a "device-channel"
            // title, so a channel already in the group is overwritten rather than added twice.
            for(int i=0; i<256; i++) {
                if(mFavSelectMap.containsKey(i)) {
                    Channel channel = realplayerManager.getPlayerItem(i).getChannel();
                    int channelID = channel.getId();
                    int deviceID = channel.getdId();
                    String channelName = channel.getName();
                    String deviceName = deviceManager.getDeviceByID(deviceID).getDeviceName();
                    String channelTitle = deviceName + "-" + channelName;
                    group.getChannelMap().put(channelID, channelTitle);
                }
            }
            isSuccess = GroupManager.instance().updateGroup(group);
        } else {
            isSuccess = GroupManager.instance().addGroup(group);
            if(isSuccess) {
                // The new group is taken to be the last one GroupManager returns, and edit mode
                // then starts for it.
                List<Group> groups = GroupManager.instance().getAllGroups();
                mCurGroup = groups.get(groups.size()-1); 

                mGroupList.add(mCurGroup);

                setFavMode(true);
            }
        }
        // The outcome goes to REFRESHFAV, which reloads the list or shows the database error.
        Message msg = mHandler.obtainMessage();
        Bundle data = new Bundle();
        msg.what = REFRESHFAV;
        data.putBoolean("", isSuccess);
        msg.setData(data);
        mHandler.sendMessage(msg);
    }
	
    
    /**
     * Highlights one dot in the row for the current orientation. setPageTips calls it only when
     * the page count fits the dots.
     */
    private void setCurrentTip(int currentPage) {
    	
    	if(mIsPortrait) {
    		for (int i = 0; i < mTips.length; i++) {
                if (i == currentPage) {
                	mTips[i].setBackgroundResource(R.drawable.liveperview_selected);
                } else {
                	mTips[i].setBackgroundResource(R.drawable.liveperview_unselected);
                }
            }
    	} else {
    		for (int i = 0; i < mHorTips.length; i++) {
                if (i == currentPage) {
                	mHorTips[i].setBackgroundResource(R.drawable.liveperview_selected);
                } else {
                	mHorTips[i].setBackgroundResource(R.drawable.liveperview_unselected);
                }
            }
    	}
    }

    /**
     * @param isFavMode
     */
    private void setFavMode(boolean isFavMode) {
    	// Entering edit mode shows the markers and the edit popup and pauses auto-hide. Leaving it
    	// clears the group and the selection and shows the favorite list again.
    	mHorIsShowSecondMenu = true;
        if(isFavMode) { //进入收藏夹编辑模式
            mIsFavMode = true;  
            setFavSelect(View.VISIBLE, false);
            mMenuSecondFavorite.dismiss();
            mMenuSecondFavoriteEdit.showAtLocation(mScreenWallLayout, Gravity.BOTTOM, 0, 0);
            stopHideHorMenu();
        } else { //退出编辑模式
            mIsFavMode = false;  
            mCurGroup = null;
            setFavSelect(View.GONE, false);
            mFavSelectAll.setSelected(false);
            mMenuSecondFavoriteEdit.dismiss();
            mMenuSecondFavorite.showAtLocation(mScreenWallLayout, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * @param visbility
     * @param isChoose 每个视频是否为选中状态
     */
    private void setFavSelect(int visbility, boolean isChoose) {
        // Shows or hides the 16 markers and selects only slots that have a player. mFavSelectMap
        // is rebuilt: empty, or with every open model when isChoose is true.
        for(int i=0; i<16; i++) {
            mWindowViews[i].surfaceFav.setVisibility(visbility); 
            if(realplayerManager.getPlayerItem(getCurrentIndex(i)) != null) {
                mWindowViews[i].surfaceFav.setSelected(isChoose);
            } else {
                mWindowViews[i].surfaceFav.setSelected(false);
            }
        }
        mFavSelectMap.clear();
        if(isChoose) {
            for(int i=0; i<256; i++) {
                if(realplayerManager.getRealPlayer(i) != null) {
                    mFavSelectMap.put(i, 0);
                }
            }
        }
    }
	
	private void setGuideListener() {
		guideLivePreviewLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editor.putBoolean("first_livepreview", false);
				editor.commit();
				guideLivePreviewLayout.setVisibility(View.GONE);
			}
		});
		
		guideCloudLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editor.putBoolean("first_cloud", false);
				editor.commit();
				guideCloudLayout.setVisibility(View.GONE);
			}
		});
		
		guidePlayViewLayout1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editor.putBoolean("first_playview_1", false);
				editor.commit();
				guidePlayViewLayout1.setVisibility(View.GONE);
			}
		});
		
		guidePlayViewLayout2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editor.putBoolean("first_playview_2", false);
				editor.commit();
				guidePlayViewLayout2.setVisibility(View.GONE);
			}
		});
		
		
	}
	
	/**
	 * Portrait shows dots for up to 8 pages and text beyond that; landscape does the same up to 5.
	 * For example, 10 pages with page index 2 shows "3/10" in portrait.
	 */
	private void setPageTips() {
		
		if(mIsPortrait) {
			if(mTotalPages > 8) {
				String pageText = (mCurrentPage+1) + "/" + mTotalPages;
				mCurrentPageText.setText(pageText);
				mTipsSwitch.setVisibility(View.GONE);				
				mCurrentPageText.setVisibility(View.VISIBLE);
			} else {
				mTipsSwitch.setVisibility(View.VISIBLE);
				mCurrentPageText.setVisibility(View.GONE);
				
				setCurrentTip(mCurrentPage);
				showTips();
			}
		} else {
			if(mTotalPages > 5) {
				String pageText = (mCurrentPage+1) + "/" + mTotalPages;
				mHorCurrentPageText.setText(pageText);
				mHorTipsSwitch.setVisibility(View.GONE);				
				mHorCurrentPageText.setVisibility(View.VISIBLE);
			} else {
				mHorTipsSwitch.setVisibility(View.VISIBLE);
				mHorCurrentPageText.setVisibility(View.GONE);
				
				setCurrentTip(mCurrentPage);
				showTips();
			}
		}
		
	}
	
	/**
	 * Shows a direction or zoom icon over the selected window for 500 ms. Codes 0..7 are up, down,
	 * left, right and the four diagonals, 8 and 9 are zoom out and in, and 10 is an arrow. Offsets
	 * are 32 px from the edges, and the icon width counts as 90 when it is unmeasured or wider;
	 * for example, a window at screen y 200 that is 400 high puts the down arrow at 200+400-90-32
	 * = 478.
	 */
	private void showFlingIcon(int direction) {
		//当前窗口相对屏幕的坐标
		int[] location = new int[2];
		View surfaceView = mWindowViews[mCurrentViewId].surfaceBack;
		surfaceView.getLocationOnScreen(location);
		int len = 0;
		int measuredWidth = mFlingView.getMeasuredWidth();
		
		if (measuredWidth == 0 || measuredWidth > 90) { 
			measuredWidth = 90;
		}

		switch (direction) {
		case 0:
			mFlingView.setImageResource(R.drawable.ptz_up_h);
			mPopupWindow.showAtLocation(surfaceView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 32 + location[1]);
			break;
		case 1:
			mFlingView.setImageResource(R.drawable.ptz_down_h);
			mPopupWindow.showAtLocation(surfaceView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, (location[1] + surfaceView.getHeight()
					- measuredWidth - 32));
			break;
		case 2:
			mFlingView.setImageResource(R.drawable.ptz_left_h);
			mPopupWindow.showAtLocation(surfaceView, Gravity.TOP | Gravity.LEFT, 32, location[1] + surfaceView.getHeight() / 2 - measuredWidth
					/ 2);
			break;
		case 3:
			mFlingView.setImageResource(R.drawable.ptz_right_h);
			mPopupWindow.showAtLocation(surfaceView, Gravity.TOP | Gravity.RIGHT, 32, location[1] + surfaceView.getHeight() / 2 - measuredWidth
					/ 2);
			break;
		case 4:
			mFlingView.setImageResource(R.drawable.ptz_leftup_h);
			mPopupWindow.showAtLocation(surfaceView, Gravity.TOP | Gravity.LEFT, 32, location[1] + 32);
			break;
		case 5:
			mFlingView.setImageResource(R.drawable.ptz_rightup_h);
			mPopupWindow.showAtLocation(surfaceView, Gravity.TOP | Gravity.RIGHT, 32, location[1] + 32);
			break;
		case 6:
			mFlingView.setImageResource(R.drawable.ptz_leftdown_h);
			mPopupWindow.showAtLocation(surfaceView, Gravity.TOP | Gravity.LEFT, 32, (location[1] + surfaceView.getHeight()
					- measuredWidth - 32));
			break;
		case 7:
			mFlingView.setImageResource(R.drawable.ptz_rightdown_h);
			mPopupWindow.showAtLocation(surfaceView, Gravity.TOP | Gravity.RIGHT, 32, (location[1] + surfaceView.getHeight()
					- measuredWidth - 32));
			break;
		case 8:
			mFlingView.setImageResource(R.drawable.ptz_gesture_reduce);
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ptz_gesture_reduce);
			len = bmp.getHeight();
			bmp.recycle();
			bmp = null;
			mPopupWindow.showAtLocation(surfaceView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, location[1] + surfaceView.getHeight() / 2-len/2);
			break;
		case 9:
			mFlingView.setImageResource(R.drawable.ptz_gesture_enlarge);
			bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ptz_gesture_reduce);
			len = bmp.getHeight();
			bmp.recycle();
			bmp = null;
			mPopupWindow.showAtLocation(surfaceView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, location[1] + surfaceView.getHeight() / 2-len/2);
			break;
		case 10:
			mFlingView.setImageResource(R.drawable.ptz_arrow);
			mPopupWindow.showAtLocation(surfaceView, Gravity.TOP | Gravity.LEFT, 0, location[1]);
			break;
		default:
			break;
		}
		
		mHandler.postDelayed(new Runnable() {
			

			@Override
			public void run() {
				if(!mActivity.isFinishing()) {
					mPopupWindow.dismiss();
				}
			}
		}, 500);
	}

	/**
	 * Exclusive end of the current page, capped at 256; for example, SixTeen page 15 gives 256.
	 */
	public int getEndIndex() {
		int index = getStartIndex() + getShowWindowCount(mCurrentWindowMode);
		return index < 256 ? index : 256;
	}

	public int getStartIndex() {
		return mCurrentPage * getShowWindowCount(mCurrentWindowMode);
	}

	/**
	 * Model index of the selected window: the page in single modes, otherwise page*count+slot. For
	 * example, Nine mode, page 2, slot 4 gives 22.
	 */
	public int getCurrentIndex() {
		if (mCurrentWindowMode == WindowMode.ONE || mCurrentWindowMode == WindowMode.CLOUDMODE) {
			return mCurrentPage;
		} else {
			return mCurrentPage * getShowWindowCount(mCurrentWindowMode)
					+ mCurrentViewId;
		}
	}

	/**
	 * Model index for a given slot. In single modes it returns the page, or viewId when no window
	 * is open.
	 */
	public int getCurrentIndex(int viewId) {
		if (mCurrentWindowMode == WindowMode.ONE
				|| mCurrentWindowMode == WindowMode.CLOUDMODE) {
			return realplayerManager.getWindowsNum() != 0 ? mCurrentPage
					: viewId;
		}
		return mCurrentPage * getShowWindowCount(mCurrentWindowMode) + viewId;
	}
    
    /**
     * Offers to re-enable push notifications. The noticed flag is stored before asking, and the
     * dialog appears only when PushManager has records. Confirm switches MainActivity to
     * DevicePushFragment with "isAutoRePush".
     */
    private void showRePushDialog() {
        if (PushHelper.instance().isNoticeRePush(mActivity)) {
            PushHelper.instance().setHasNoticedRePush(mActivity);
            if (PushManager.instance().hasRecord())
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(mActivity)
                                .setMessage(R.string.push_update_prompt)
                                .setTitle(R.string.common_msg_title)
                                .setPositiveButton(
                                        R.string.common_confirm,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,int which) {
												mActivity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Fragment content = new DevicePushFragment();
                                                        Bundle bundle = new Bundle();
                                                        bundle.putBoolean("isAutoRePush", true);
                                                        content.setArguments(bundle);
                                                        if (mActivity instanceof MainActivity) {
                                                            ((MainActivity) mActivity).switchContent(content);
                                                        }
                                                    }
                                                });
                                            }
                                        })
                                .setNegativeButton(R.string.common_cancel,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                    int which) {
                                                dialog.dismiss();
                                            }
                                        }).show();
                    }
                });
        }
    }
    
    private void showSecondHomePanel() {
        mMenuSecondHome.setVisibility(View.VISIBLE);
        mMenuSecondHome.startAnimation(mAnimation);
        resetCurrentMenuView();
    }

    /**
     * Shows one dot per page, up to the length of the row.
     */
    private void showTips() {
        if (mIsPortrait) {
            for (int i = 0; i < mTips.length; i++) {
                if (i < mTotalPages) {
                    mTips[i].setVisibility(View.VISIBLE);
                } else {
                    mTips[i].setVisibility(View.GONE);
                }
            }
        } else {
            for (int i = 0; i < mHorTips.length; i++) {
                if (i < mTotalPages) {
                    mHorTips[i].setVisibility(View.VISIBLE);
                } else {
                    mHorTips[i].setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Can be called from any thread. Nothing shows once the activity is finishing.
     */
    private void showToast(final int resId) {
        if (!this.mActivity.isFinishing()) {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mToast == null) {
                        mToast = Toast.makeText(mActivity, resId,
                                Toast.LENGTH_SHORT);
                    }
                    mToast.setText(resId);
                    mToast.show();
                }
            });
        }
    }

    /**
     * Snapshot used as a recording thumbnail. It needs a model that is playing and rendering and a
     * mounted card, and a failed snapshot reports a full card.
     */
    private boolean snapShot(int windowId, String filename) {
        boolean bisCaptureSucceed = false;
        if (mWindows[windowId].isPlaySuccess() && mWindows[windowId].isPlaying()) {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                if (realplayerManager.snapShot(windowId, filename)) {
                    bisCaptureSucceed = true;
                } else {
                    showToast(R.string.common_msg_sdcard_full);
                }
            } else {
                showToast(R.string.common_msg_no_sdcard);
            }
        }
        return bisCaptureSucceed;
    }
    
    /**
     * Snapshot button. The file name is the time as yyyyMMddHHmmss plus ".jpg" in PICTUREPATH. A
     * playback handle takes priority over the live player, and success plays the shutter sound.
     */
    private void snapShot(int windowId) {
    	if (mWindows[windowId].isPlaySuccess() && mWindows[windowId].isPlaying()) {
    		if (!mActivity.isFinishing()) {
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                	Date date = new Date();
                    SimpleDateFormat dataFormate = new SimpleDateFormat(
                            "yyyyMMddHHmmss", java.util.Locale.US);
                    String filePath = PICTUREPATH + dataFormate.format(date)
                            + ".jpg";
                    
                    AV_HANDLE handle = mWindows[windowId].getPlaybackPlayer();
                    if (handle != null) {
                    	if (AVNetSDK.AV_SnapPicture(handle, filePath, 100)) {
                    		mMusicCapture.playSound(0, 0);
                    	} else {
                    		showToast(mHelper.getMsg(AVPlaySDK.getLastError()));
                    	}
                    	
                    	return;
                    }
                    
                    if (realplayerManager.snapShot(windowId, filePath)) {
                        mMusicCapture.playSound(0, 0);
                    } else {
                        showToast(mHelper.getMsg(AVPlaySDK.getLastError()));
                    }
                } else {
                    showToast(R.string.common_msg_no_sdcard);
                }
    		}
    	}
    }
    
    /**
     * Blocked during a burst. A capture mode above 0 starts a burst instead of a single shot.
     */
    private void snapShotFunction() {
        if (!mIsSnapShoting) {
            if (mCaptureMode > 0) {
                multiCapture(mCaptureMode,getCurrentIndex());
            } else {
                snapShot(getCurrentIndex());
            }
        }
    }
    /**
     * Clearing the flag and the field ends HideHorMenuThread's loop.
     */
    private void stopHideHorMenu() {
        if (!mIsPortrait) {
            mbHideHorMenu = false;
            mShowSecond = 0;
            mWidthScreenMenu.clearAnimation();
            mHideMenuThread = null;
        }
    }

    /**
     * Restarts the countdown. An existing thread is reused, and a new one starts only when none is
     * set.
     */
    private void startHideHorMenu() {
        if (!mIsPortrait) {
            mShowSecond = 0;
            mbHideHorMenu = true;
            if (mHideMenuThread == null) {
	            mHideMenuThread = new HideHorMenuThread();
	            mHideMenuThread.start();
            }
        }
    }

    /**
     * Stops electronic zoom and resets the picture transform for the current window.
     */
    private void stopEPTZ() {
        View eptzView = mIsPortrait ? mMenuEPTZ : menu_hor_EPTZ;
        if (mIsEptz) {
            mIsEptz = false;
            eptzView.setSelected(false);
            realplayerManager.stopEPTZ(getCurrentIndex());
            realplayerManager.setIdentity(getCurrentIndex());
        }
    }

    /**
     * A stop less than 1000 ms after the start is ignored, so the record icon keeps flashing.
     */
    private void stopRecord(int windowId) {
    	if (System.currentTimeMillis() - mStartRecordTime >= 1000) {
	        mWindowViews[windowId].stopFlashRecordBtn();
	        realplayerManager.stopRecord(getCurrentIndex());
    	}
    }

    /**
     * Records the current model into the "video/" folder under PICTUREPATH with a time-stamped
     * base name. A ".jpg" thumbnail is taken first, and the ".dav" recording starts only if that
     * succeeds.
     */
    private void startRecord(int windowId) {
        int windowsId = getCurrentIndex();
        if (!mWindows[windowsId].isPlaying()) {
            return;
        }
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            if (UIUtility.checkSDCard()) {

                Date date = new Date();
                SimpleDateFormat dataFormate = new SimpleDateFormat(
                        "yyyyMMddHHmmss", java.util.Locale.US);
                String name = PICTUREPATH + "video/" + dataFormate.format(date);
                String recordPath = name + ".dav";
                if (snapShot(windowsId, name + ".jpg")) {
                    mWindowViews[windowId].startFlashRecordBtn();
                    realplayerManager.startRecord(windowsId, recordPath);
                    mStartRecordTime = System.currentTimeMillis();
                }
            } else {
                showToast(R.string.common_msg_sdcard_full);
            }
        } else {
            showToast(R.string.common_msg_no_sdcard);
        }
    }

    /**
     * Acts only when mTalk is set. It clears all talk icons on the UI thread, stops the SDK
     * session and releases the login reference.
     */
    private void stopTalk() {
        if (mTalk != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for(int i= 0; i < 16; i++) {
                        mWindowViews[i].stopFlashTalkBtn();
                    }
                }
            });
                    
            AVNetSDK.AV_StopTalk(mTalk);
            loginHandleManager.release(mTalkDeviceId);
            mTalk = null;
            mIsTalking = false;
            mTalkDeviceId = -1;
            mTalkDevice = null;
            realplayerManager.setTalkIndex(-1);
        }
    }

    /**
     * Runs on a worker thread. It queries the device's talk formats and picks the first entry of
     * the preference list that the device also offers; nSelect is the position of that match in
     * the device's list. For example, a device offering [PCM 8000, G711A 8000] has no G711A 16000
     * but matches G711A 8000 at position 1. Door stations talk with transfer on the current
     * channel number, and other devices use channel 0.
     */
    private boolean startTalk(AV_HANDLE loginHandle) {
        AV_IN_TalkFormat pInTalkFormat = new AV_IN_TalkFormat();
        AV_OUT_TalkFormat pOutAudioFormat = new AV_OUT_TalkFormat();
        
        pOutAudioFormat.lstAudioFormat = new LinkedList<AV_Audio_Format>();
        boolean bRet = AVNetSDK.AV_QueryTalkFormat(loginHandle, pInTalkFormat,
                pOutAudioFormat);
        if (!bRet) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(R.string.common_msg_connect_timeout);
                }
            });
            return false;
        } else {

            int nSelect = -1;
            if (pOutAudioFormat.lstAudioFormat.size() == 0) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(R.string.preview_talk_not_supportd);
                    }
                });
                return false;

            } else {
                // Formats in order of preference; the first one the device also supports is used
                List<AV_Audio_Format> supportFormatList = new LinkedList<AV_Audio_Format>();

                // The order sets the preference: 16000 Hz first, then 8000, 8192 and 48000, and
                // within each rate encode types G711A, 3, then PCM.
                supportFormatList.add(new AV_Audio_Format(AV_Audio_Format.AT_ENCODE_FORMAT_G711A, 16000, AV_Audio_Format.AT_DEPTH_16));
                supportFormatList.add(new AV_Audio_Format(AV_Audio_Format.AT_ENCODE_FORMAT_G711A, 8000, AV_Audio_Format.AT_DEPTH_16));
                supportFormatList.add(new AV_Audio_Format(3, 16000, AV_Audio_Format.AT_DEPTH_16));
                supportFormatList.add(new AV_Audio_Format(3, 8000, AV_Audio_Format.AT_DEPTH_16));
                supportFormatList.add(new AV_Audio_Format(AV_Audio_Format.AT_ENCODE_FORMAT_PCM, 16000, AV_Audio_Format.AT_DEPTH_16));
                supportFormatList.add(new AV_Audio_Format(AV_Audio_Format.AT_ENCODE_FORMAT_PCM, 8000, AV_Audio_Format.AT_DEPTH_16));
                supportFormatList.add(new AV_Audio_Format(AV_Audio_Format.AT_ENCODE_FORMAT_G711A, 8192, AV_Audio_Format.AT_DEPTH_16));
                supportFormatList.add(new AV_Audio_Format(3, 8192, AV_Audio_Format.AT_DEPTH_16));
                supportFormatList.add(new AV_Audio_Format(AV_Audio_Format.AT_ENCODE_FORMAT_PCM, 8192, AV_Audio_Format.AT_DEPTH_16));
                supportFormatList.add(new AV_Audio_Format(AV_Audio_Format.AT_ENCODE_FORMAT_G711A, 48000, AV_Audio_Format.AT_DEPTH_16));
                supportFormatList.add(new AV_Audio_Format(3, 48000, AV_Audio_Format.AT_DEPTH_16));
                supportFormatList.add(new AV_Audio_Format(AV_Audio_Format.AT_ENCODE_FORMAT_PCM, 48000, AV_Audio_Format.AT_DEPTH_16));
                boolean bFinded = false;
                int nnSelect = 0;
                for (AV_Audio_Format priFormat : supportFormatList) {
                    nnSelect = 0;
                    for (AV_Audio_Format cliFormat : pOutAudioFormat.lstAudioFormat) {
                        if (cliFormat.equals(priFormat)) {
                            bFinded = true;
                            break;
                        }
                        ++nnSelect;
                    }

                    if (bFinded)
                        break;
                }
                if (bFinded) {
                    nSelect = nnSelect;
                } else {
              		showToast(R.string.preview_talk_format_not_support);

                    return false;
                }
            }
            AV_IN_Talk talkInfo = new AV_IN_Talk();
            
            if(isShowVTOFun()){
          	    talkInfo.nTranfer = 1;
                talkInfo.nChannelID = getChannelNumByIndex();
                talkInfo.nChannelNum = getChannelNumByIndex();
          }else{
        	   talkInfo.nTranfer = 0;
	   	       talkInfo.nChannelID = 0;
	   	       talkInfo.nChannelNum = 0;
	   	  }
            talkInfo.nEncodeType = pOutAudioFormat.lstAudioFormat.get(nSelect).nEncodeType;
            talkInfo.nBitsPerSample = pOutAudioFormat.lstAudioFormat.get(nSelect).nBitsPerSample;
            talkInfo.nSamplesPerSecond = pOutAudioFormat.lstAudioFormat.get(nSelect).nSamplesPerSecond;

            talkInfo.playerEventListener = this;
            talkInfo.talkStatusListener = this;

            // A null handle means the session did not start; mIsTalking is set only on success.
            mTalk = AVNetSDK.AV_StartTalk(loginHandle, talkInfo, null);
            if (mTalk == null) {
                showToast(R.string.preview_talk_failed);
                return false;
            } else {
                mIsTalking = true;
            }
            return true;
        }
    }

    /**
     * Toggles the favorite marker of a slot that has a player. A new selection is refused when the
     * group plus the selection already reaches 256, for example 250 + 6. Select-all is on when
     * every open window is selected.
     */
    private void surfaceClickOfFav(int id) {
        stopHideHorMenu();

        if (realplayerManager.getPlayerItem(getCurrentIndex(id)) != null) {
            if (mWindowViews[id].surfaceFav.isSelected()) {
                mWindowViews[id].surfaceFav.setSelected(false);
                mFavSelectMap.remove(getCurrentIndex(id));
            } else {
                if (mCurGroup.getChannelMap().size() + mFavSelectMap.size() >= 256) {
                    showToast(R.string.fav_save_max_camera);
                    return;
                }
                mWindowViews[id].surfaceFav.setSelected(true);
                mFavSelectMap.put(getCurrentIndex(id), 0);
            }

            if (RealplayerManager.instance().getWindowsNum() == mFavSelectMap.size()) {
                mFavSelectAll.setSelected(true);
            } else {
                mFavSelectAll.setSelected(false);
            }
        }
    }


    /**
     * With sound on, moves audio from the selected slot to windowId for both live and playback
     * players. It must run before mCurrentViewId changes.
     */
    private void surfaceClickOfSound(int windowId) {
        if (mSoundOn) {
            if(mWindows[getStartIndex()+mCurrentViewId].isPlaySuccess()){
                realplayerManager.closeAudio(getStartIndex()+mCurrentViewId);
            }
            
            if (mWindows[getCurrentIndex(mCurrentViewId)].getPlaybackPlayer() != null) {
                AV_HANDLE handle = mWindows[getCurrentIndex(mCurrentViewId)].getPlaybackPlayer();
                ((CPlayBack) handle).closeAudio();
            }

            if(mWindows[getStartIndex()+windowId].isPlaySuccess()){
                realplayerManager.openAudio(getStartIndex()+windowId);
            }
            
            if (mWindows[getCurrentIndex(windowId)].getPlaybackPlayer() != null) {
                AV_HANDLE handle = mWindows[getCurrentIndex(windowId)].getPlaybackPlayer();
                ((CPlayBack) handle).openAudio();
            }
        }
    }

    /**
     * Unselects the current slot, passing its playing state, and selects windowId.
     */
    private void surfaceClickOfUI(int windowId) {
    	if (getCurrentIndex() >= 256) {
    		mWindowViews[mCurrentViewId].unChoose(false);
    	} else {
    		mWindowViews[mCurrentViewId].unChoose(mWindows[getCurrentIndex()].isPlaySuccess());
    	}

        mWindowViews[windowId].choose(mWindows[getCurrentIndex(windowId)].isPlaySuccess());
    }

    private void surfaceClickOfClearFlashLight() {
        if (mCurrentMenuView == mMenuFlashLight) {
            clearPreMenuIcon();
            showSecondHomePanel();
        }
    }

    /**
     * Landscape only: hides the menu and the PTZ panel, or shows the menu and starts auto-hide
     * unless the PTZ panel is open.
     */
    private void surfaceClickOfHorMenu() {
		if (!mIsPortrait) {
			if (mWidthScreenMenu.getVisibility() == View.VISIBLE) {
				mWidthScreenMenu.setVisibility(View.GONE);
				mWidthScreenMenu.startAnimation(mHideHorMenuAnimation);
				if ((Boolean) mContralView.getTag()) {
					mScreenWallLayout.removeView(mContralView);
					mContralView.setTag(false);
				}
				stopHideHorMenu();
			} else {
				mWidthScreenMenu.setVisibility(View.VISIBLE);
				mWidthScreenMenu.startAnimation(mAnimation);
				if (mHorCloudFunctionyout.getVisibility() == View.GONE) {
					startHideHorMenu();
				}
			}
		}
	}
    /**
     * During playback, selecting the playback window shows the home panel with PLAYBACK_WINDOW
     * menus, and any other window gets PLAYBACK_OTHER_WINDOW. Outside playback all menus are
     * enabled.
     */
    private void surfaceClickOfPlaybackMenu(int id) {
        if (mIsPlayback) {
            if (mWindows[getCurrentIndex(id)].getPlaybackPlayer() != null) {
                clearPreMenuIcon();
                if (mMenuSecondHome.getVisibility() == View.GONE) {
                    showSecondHomePanel();
                }
                enableMenu(MenuMode.PLAYBACK_WINDOW);
            } else {
                enableMenu(MenuMode.PLAYBACK_OTHER_WINDOW);
            }
        } else {
            enableMenu(MenuMode.NORMAL);
        }
    }
    
    /**
     * Reopens live video of a model in its slot under the current mode.
     */
    private void switchToPreview(int windowId) {
    	Log.d("RealplayerManager","\ufffd\ufffd\ufffd\u00b4\udabe\udebc\ufffd\ufffd\ufffd");
        int viewId = getViewIndexBywindowIndex(windowId);
        ArrayList<View> views = new ArrayList<View>();
        startOpenAndGetView(views, viewId);
        realplayerManager.playOneChannel(windowId, views.get(0));
    }

    private void startOpenAndGetView(ArrayList<View> views, int viewId) {
        if (views == null)
            views = new ArrayList<View>();
        Message mMessage = mHandler.obtainMessage();
        // Message STARTOPEN goes to mHandler with the view slot in arg1, before the surface is added to
        // the list.
        mMessage.what = STARTOPEN;
        mMessage.arg1 = viewId;
        mHandler.sendMessage(mMessage);
        views.add(mWindowViews[viewId].surfaceView);
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d("fragement", "onActivityCreated" + this);
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Any returning activity clears the dialog guard and re-enables rendering on the current page.
	 * Request 101 plays one channel (RESULT_OK) or a list (result 1), ADD_GROUP saves a new group,
	 * 119 moves to a preset and 110 starts a talk with the chosen device.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("fragement", "onActivityResult");
		mIsOpenDialog = false;
		for (int i = getStartIndex(); i < getEndIndex(); i++) {
			if(mWindows[i].isPlaySuccess()){
				realplayerManager.enableRender(i,true);
				Log.d("RealplayerManager","");
			}
		}
		
		// A resultCode of 0 is RESULT_CANCELED, which does nothing.
		if ((requestCode == 101) && (resultCode != 0)) {
			if (resultCode == Activity.RESULT_OK) {
				int channelId = data.getIntExtra("channelId", -1);
				playChannel(channelId);
			} else if (resultCode == 1) {
				ArrayList<Integer> channelIDs = data.getIntegerArrayListExtra("gIds");
				playChannels(channelIDs,0);
			}
		}else if (requestCode == DialogActivity.ADD_GROUP  && (resultCode == Activity.RESULT_OK)) {
			if(data != null){
				String groupName = data.getStringExtra("groupName");
				if(groupName != null){
					mCurGroup = new Group();
					mCurGroup.setGroupName(groupName);
					saveGroup(mCurGroup, 1);
				}
			}
		} else if ((requestCode == 119) && (resultCode == Activity.RESULT_OK)) {
			// Preset move: PTZ type 16 with the chosen point in nParam2.
			int interval = data.getIntExtra("point", 0);
			if ((mWindows[getCurrentIndex()] != null)
					&& mWindows[getCurrentIndex()].isPlaySuccess()) {
				AV_IN_PTZ stIn = new AV_IN_PTZ();
				stIn.nChannelID = getChannelNumByIndex();
				stIn.nType = 16;
				stIn.nParam1 = 0;
				stIn.nParam2 = interval;
				stIn.nParam3 = 0;
				stIn.bStop = false;

				AV_OUT_PTZ stOut = new AV_OUT_PTZ();
				AVNetSDK.AV_ControlPTZ(getLoginHandleByIndex(getCurrentIndex(), 0), stIn, stOut);
			}
		} else if ((requestCode == 110) && (resultCode == Activity.RESULT_OK)) {

			mProgressDialog = ProgressDialog.show(mActivity,
					getString(R.string.common_msg_wait),
					getString(R.string.common_msg_connecting));
			mProgressDialog.setCancelable(false);
			
			closeAudio();
			
			// The talk with the chosen device runs on a worker thread. A device without a login
			// handle reports LOGINDEVICEFAILED, and a running talk stops before the new one
			// starts.
			final int deviceId = data.getIntExtra("talkId", -1);
			new Thread("LivePreviewThread_" + (++mThreadIndex)) {
				@Override
				public void run() {
					Device device = deviceManager.getDeviceByID(deviceId);
					LoginHandle loginHandle = loginHandleManager.getLoginHandle(device);

					AV_HANDLE handle = loginHandle.getHandle();
					if (handle == null) {
						Message msg = mHandler.obtainMessage();
						Bundle data = new Bundle();
						msg.what = LOGINDEVICEFAILED;
						data.putInt("resId", mHelper.getMsg(loginHandle.getLoginResult().emErrorCode));
						msg.setData(data);
						mHandler.sendMessage(msg);

						dismissDialog();
						return;
					}
					
					if (mIsTalking) {
						stopTalk();
					}
					
					if(!startTalk(handle))
					{
						loginHandle.release();
						
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mWindowViews[mCurrentViewId].surfaceTalk.setImageResource(R.drawable.liveperview_talk);
								if (mMenuTalk != null) {
									mMenuTalk.setImageResource(R.drawable.menu_first_talkoff);
									menu_hor_talk.setSelected(false);
								}
							}
						});
						
					}
					else
					{
						mTalkDevice = handle;
						mTalkDeviceId = deviceId;
						
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (mMenuTalk != null) {
									mMenuTalk.setImageResource(R.drawable.menu_first_talkon);
									menu_hor_talk.setSelected(true);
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
	public void onAttach(Activity activity) {
		Log.d("fragement", "onAttach"+this);
		super.onAttach(activity);
	}

	/**
	 * Leaves cloud mode, switches the bars and the fullscreen flag for the new orientation, closes
	 * the alarm popup, then recomputes the sizes and lays out the wall again.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		clearCloudView();
		
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			clearControlView();
			mIsPortrait = false;
			
			mActivity.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
			getWidthScreen();
			
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			mIsPortrait = true;
			
			mActivity.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
			getHeightScreen();
		}
		
		if (mAlarmPopwindow != null) {
			mAlarmPopwindow.dismiss();
			mAlarmPopwindow = null;
		}

		getSurfaceSize();

		RelativeLayout.LayoutParams absoluteParams = new RelativeLayout.LayoutParams(
				mPreviewParentWidth, mPreviewParentHeight);
		mScreenWallLayout.setLayoutParams(absoluteParams);

		changeWindow(true);
		
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * On disconnect, removes the handle from mDeviceList and, on the UI thread, stops a talk on
	 * that device. Returns 0.
	 */
	@Override
	public int onConnectStatus(final AV_HANDLE loginHandle, boolean connected,
			String ip, int port, Object objUserData) {
		if (connected == false) {
			synchronized (mDeviceList) {
				if (mDeviceList.contains(loginHandle)) {
					mDeviceList.remove(loginHandle);
				}
			}
			
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mIsTalking && (loginHandle == mTalkDevice)) {
						mMenuTalk.setImageResource(R.drawable.menu_first_talkoff);
						menu_hor_talk.setSelected(false);
						stopTalk();
					}
				}
			});
		}

		return 0;
	}

	@Override
	public int onConnectStatus(AV_HANDLE reLoginHandle,
			boolean connected, AV_HANDLE oldLoginHandle, Object userData) {
		return 0;
	}

	/**
	 * mActivity is set before InitData because InitData uses it. In normal mode the fragment
	 * registers itself with MainActivity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mActivity  = getActivity();
		UIUtility.checkInit(mActivity);
		super.onCreate(savedInstanceState);
		instance = this;
		
		InitData();

		if (this.mFragmentMode == 0) {
			MainActivity temp = (MainActivity) this.getActivity();
			temp.setFragment(this);
		}

		Log.d("fragement", "onCreate"+this);
	}

	/**
	 * Inflates preview32 and builds the views. Guides apply only in mode 0, and push modes dim the
	 * layout menus.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d("fragement", "onCreateView"+this);
		mRootView = null;
		mRootView = inflater.inflate(R.layout.preview32, container, false);

		InitUIView(mRootView);
		
		leftLine = mRootView.findViewById(R.id.left_line);
		rightLine = mRootView.findViewById(R.id.right_line);
		
		// ///////// handle guide start
		if (this.mFragmentMode == 0) {

			guideLivePreviewLayout = (View) mRootView
					.findViewById(R.id.guide_livepreview_layout);
			guidePlayViewLayout1 = (View) mRootView
					.findViewById(R.id.guide_playview_layout_1);
			guidePlayViewLayout2 = (View) mRootView
					.findViewById(R.id.guide_playview_layout_2);
			guideCloudLayout = (View) mRootView
					.findViewById(R.id.guide_cloud_layout);

			config = this.getActivity().getPreferences(Context.MODE_PRIVATE);
			editor = config.edit();
			// ////first time into application///
			boolean mIsFristLivePreview = config.getBoolean("first_livepreview", true);
			String language = Locale.getDefault().getLanguage();
			if (mIsFristLivePreview) {
				if(language.equalsIgnoreCase("zh"))
					guideLivePreviewLayout.setVisibility(View.VISIBLE);
				else
					guideLivePreviewLayout.setVisibility(View.VISIBLE);
			} else {
				guideLivePreviewLayout.setVisibility(View.GONE);
			}

			setGuideListener();

		} else {
			enableMenu(MenuMode.PUSH_WINDOW);
		}

		return mRootView;
	}

	@Override
	public void onDestroy() {
		Log.d("fragement", "onDestroy");
		super.onDestroy();
	}

	/**
	 * Unregisters from MainActivity, stops auto-hide and the capture burst, closes the popups,
	 * saves and closes all windows, closes the database and releases the play views. instance is
	 * cleared and the dialog dismissed even if a step throws.
	 */
	@Override
	public void onDestroyView() {
		Log.d("fragement", "onDestroyView"+this);
		
		if (this.mFragmentMode == 0) {
			MainActivity temp = (MainActivity) this.getActivity();
			temp.setFragment(null);
		}
		
		mbHideHorMenu = false;
		mHideMenuThread = null;
		try {
			if (mCaptureTimerTask != null) {
				mCaptureTimerTask.cancel();
				mCaptureTimerTask = null;
			}

			if (mCaptureTimer != null) {
				mCaptureTimer.cancel();
				mCaptureTimer = null;
			}

			if (mStreamSettingView != null && mStreamSettingView.isShowing()) {
				mStreamSettingView.dismiss();
			}

			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			
			saveAndcloseAll();
			DBHelper.instance().close();
			for (int i = 0; i < 16; i++) {
				if (mWindowViews[i].surfaceView != null) {
					((IPlayView)mWindowViews[i].surfaceView).uninit();
				}
			}
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			instance = null;
			dismissDialog();
		}
		
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		Log.d("fragement", "onDetach"+this);
		super.onDetach();
	}

	/**
	 * Runs on the UI thread for a lost device. It stops a talk on that device, cleans the tasks of
	 * its players, closes every model whose login handle is the same object with DISCONNECTCLOSE,
	 * and logs the device out.
	 */
	@Override
	public void onDisConnect(final AV_HANDLE loginHandle, boolean status, String ip, int port, final int deviceId) {
		Log.d("RealplayerManager", ""+ip);
		if (status == false) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mIsTalking && (loginHandle == mTalkDevice)) {
						mMenuTalk.setImageResource(R.drawable.menu_first_talkoff);
						menu_hor_talk.setSelected(false);
						stopTalk();
					}
					for(RealPlayer temp : RealplayerManager.instance().getRealPlayersByDeviceId(deviceId)){
						if(temp != null){
							temp.cleanTask();
							temp.waitAllTaskFinshed();
						}
					}
					// close every window that plays from the disconnected device
					for (int i = 0; i < 256; i++) {
						if(loginHandle == getLoginHandleByIndex(i, 0)){
							Log.d("RealplayerManager", ""+i);
							closeOneWindow(i,DISCONNECTCLOSE);
						}
					}
					loginHandleManager.logoutDeviceById(deviceId);
				}
			});
		}
	}

	/**
	 * Same teardown as onDestroyView when the app exits, and it also drops the surface views.
	 */
	@Override
	public void onExit() {
		Log.d("RealplayerManager", "");
		saveAndcloseAll();
		DBHelper.instance().close();
		for (int i = 0; i < 16; i++) {
			((IPlayView)mWindowViews[i].surfaceView).uninit();
			mWindowViews[i].surfaceView = null;
		}
		
		System.gc();
	}

	@Override
	public void onPause() {
		// stop rendering, and audio if it is on, for the windows of the current screen
		for (int i = getStartIndex(); i < getEndIndex(); i++) {
			if (mWindows[i].isPlaySuccess()) {
				realplayerManager.enableRender(i, false);
				if (mSoundOn) {
					realplayerManager.closeAudio(i);
					if (mWindows[i].getPlaybackPlayer() != null) {
						((CPlayBack) mWindows[i].getPlaybackPlayer()).closeAudio();
					}
				}
			}
		}

		synchronized (mStateFlg) {
			mState = ActivityState.Pause;
		}

		Log.d("fragement", "onPause"+this);
		super.onPause();
	}

	/**
	 * The first position report marks the model as rendering, which snapshots and recording
	 * require.
	 */
	@Override
	public void onPlayPosition(int windowId, int frame, int totalFrame,
			int decode) {
		
		if (!mWindows[windowId].isPlaying()) {
			mWindows[windowId].setPlaying(true);
		}
	}

	@Override
	public void onNotSupportedEncode(int windowId) {
	}

	@Override
	public void onNotSupportedEncode(AV_HANDLE windowId) {
	}

	@Override
	public void onFrameRateChange(int windowId, int frameRate) {
	}

	@Override
	public void onFrameRateChange(AV_HANDLE windowId, int frameRate) {
	}

	@Override
	public void onFrameLost(int windowId) {
	}

	@Override
	public void onFrameLost(AV_HANDLE windowId) {
	}

	/**
	 * A failed login becomes a toast through the handler.
	 */
	@Override
	public void onLoginResult(boolean success, Device device, AV_OUT_Login loginResult) {
		if (!success) {
			Message msg = mHandler.obtainMessage();
			Bundle data = new Bundle();
			msg.what = LOGINDEVICEFAILED;
			data.putInt("resId", mHelper.getMsg(loginResult.emErrorCode));
			msg.setData(data);
			mHandler.sendMessage(msg);
		} 
	}

	@Override
	public void onPlayEvent(final AV_HANDLE handle, PlayEvent playEvent) {
	}

	@Override
	public int onPlayPos(AV_HANDLE handle, AV_PlayPosInfo posInfo, Object userData) {
		return 0;
	}

	/**
	 * An "Idle" event from a door station ends the talk on the UI thread. userData is the device,
	 * which is detached and unregistered.
	 */
	@Override
	public int onNotify(AV_HANDLE handle, String event, Object userData) {
		if (event.equals("Idle")) {

			final CDevice device = (CDevice) userData;
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mMsg = null;
					AV_IN_DetachCallState infor = new AV_IN_DetachCallState();
					infor.target = mTarget;
					
					AV_OUT_DetachCallState out = new AV_OUT_DetachCallState();
					
					int ret = AVNetSDK.AV_DetacgCallState(device, infor, out);
					Log.d("door", "bDetachRet:"+ret);
					device.setNotifyListener(null);
					
					if (mIsTalking) {
						mMenuTalk.setImageResource(R.drawable.menu_first_talkoff);
						menu_hor_talk.setSelected(false);
						stopTalk();
					}
				}
			});
		}
		
		return 0;
	}

    /**
     * A full card stops recording, an unsupported audio format stops the talk, and a missing right
     * closes the window with the permission text.
     */
    @Override
    public void onPlayStatus(PlayEvent result,int num) {
        if(result.SDCardFull == true)
        {
            final AV_HANDLE loginHandlerId= getLoginHandleByIndex(num,0);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(R.string.common_msg_sdcard_full);
                    for (int index = 0; index < 256; index++) {
                        // Handles are compared by identity. Only the first recording window using
                        // this login stops recording, because the loop returns after one match.
                        if (loginHandlerId == getLoginHandleByIndex(index,0)
                                && realplayerManager.isRecording(index)) {
                            int viewIndex = getViewWindowIndexByPlayerIndex(index);
                            if (viewIndex != -1) {
                                mWindowViews[viewIndex].stopFlashRecordBtn();
                            }
                            realplayerManager.stopRecord(index);
                            return;
                        }
                    }
                }
            });
        } else if (result.NotSupportAudioFormat == true) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!mIsTalking) {
                        return;
                    }
                    mMenuTalk.setImageResource(R.drawable.menu_first_talkoff);
                    menu_hor_talk.setSelected(false);
                    stopTalk();
                    showToast(R.string.preview_talk_format_not_support);
                }
            });
        } else if (result.NoRight == true) {
            closeOneWindow(num, NOPERMISSION);
        }
    }

    /**
     *  实况播放获取源消息
     */
    @Override
    public void onPlayResult(boolean bSuccess, final int num,Channel channel,AV_Login_ErrorCode errorCode, boolean bShow) {
        // Results for models that were already closed are dropped. The title is "device-channel"
        // from the database, and a deleted channel fails with its own text. Success sets the VTO
        // and play flags, posts REALPLAYSUCESS and, with sound on, moves audio to the selected
        // window; failure puts the error text before the title.
        dismissDialog();
        mIsOpenDialog = false;
        if(realplayerManager.getPlayerItem(num) == null) {
            return;
        }

        Log.d("realplay", "result:" + bSuccess+",index:"+num);
        LogHelper.d("realplay", "\ufffd\ufffd\ufffd\u04fd\ufffd\ufffd\u0635\ufffd\ufffd\ufffdresult:" + bSuccess+",index:"+num, null);

        final String deviceName = DeviceManager.instance().getDeviceByID(channel.getdId()).getDeviceName();
        final Channel items = channelManager.getChannelByID(channel.getId());

        if(items == null) {
            Message message = mHandler.obtainMessage();
            Bundle data = new Bundle();
            message.what = REALPLAYFAILED;
            data.putInt("num", num);
            data.putString("textName", mActivity.getString(R.string.push_chn_not_exist));
            message.setData(data);
            mHandler.sendMessage(message);
            mWindows[num].setPlaySuccess(false);
            return;
        }
        final String chnName = items.getName();
        final String textName = deviceName + "-" + chnName;
        if (bSuccess) {
            mWindows[num].setVTO(items.isVTO());
            mWindows[num].setPlaySuccess(true);
            if(bShow) {
                mWindows[num].setPlaying(realplayerManager.getRealPlayer(num).isPlaying());
            }

            Message message = mHandler.obtainMessage();
            Bundle data = new Bundle();
            message.what = REALPLAYSUCESS;
            Log.d("fragment", "REALPLAYSUCESS:" + message.what + "----" + this);
            data.putInt("num", num);
            data.putString("textName", textName + "");
            message.setData(data);
            mHandler.sendMessage(message);

            if (mSoundOn) {
                for (int i = getStartIndex(); i < getStartIndex() + getShowWindowCount(mCurrentWindowMode) ; i++) {
                    if (i != getCurrentIndex() && mWindows[i].isPlaySuccess()) {
                        realplayerManager.closeAudio(i);
                    }
                }

                if (mWindows[getCurrentIndex()].isPlaySuccess()) {
                    realplayerManager.openAudio(getCurrentIndex());
                }
            }
        } else {
            Message message = mHandler.obtainMessage();
            Bundle data = new Bundle();
            message.what = REALPLAYFAILED;
            data.putInt("num", num);
            int errorMsg = MsgHelper.instance().getMsg(errorCode);
            data.putString("textName", mActivity.getString(errorMsg) + " - " + textName);
            message.setData(data);
            mHandler.sendMessage(message);
            mWindows[num].setPlaySuccess(false);
        }
    }

    @Override
    public void onViewMessage(int message,SurfaceView view,int num) {
    }

    @Override
    public void onRecordInfo(Object hPlayHandle,AV_Time startTime, AV_Time endTime,List<RecordFileInfo> mRecordFileInfo) {
        Log.d("RealplayerManager","\u00bc\ufffd\ufffd\ufffd\u013c\ufffd\ufffd\u0635\ufffd:/n" + mRecordFileInfo.toString());
    }

    @Override
    public void onResolutionChange(int index,int fragWidth, int fragHeight) {
        Log.d("RealplayerManager", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u02e3\ufffd" + index);
        // 分辨率超过 1920x1080 时关闭该窗口
        if( fragWidth*fragHeight > 2073600) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    closeOneWindow(index,NOTSUPPORTRESOLUTIONCLOSE);
                }
            });

        } else {
            // For example, 2560x1440 is 3686400 pixels and closes the window, while 1920x1080
            // passes. Below the limit the model counts as rendering and the spinner hides.
            mWindows[index].setPlaying(true);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWindowViews[getViewIndexBywindowIndex(index)].setIconMode(AppDefine.CENTER_ICON_MODE.NONE);
                }
            });
        }
    }

    @Override
    public void onResolutionChange(AV_HANDLE hPlayHandle, int fragWidth, int fragHeight) {

    }

    /**
     * On the first resume, push modes open the pushed channel after 1 s. Later resumes re-enable
     * rendering and reopen audio for the selected window. A dismissal deferred during pause
     * happens here, and the "VIP" or "gIds" arguments are consumed once.
     */
    @Override
    public void onResume() {
        mPTZStep = mActivity.getSharedPreferences("dss_config", 0).getInt("ptz", 5);
        if(mIsFirst) {
            if (mFragmentMode == 3
                    || mFragmentMode == 2) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openPushRealPlay();
                    }
                }, 1000);

            }
        } else {
            for (int i = getStartIndex(); i < getEndIndex(); i++) {
                if (mWindows[i].isPlaySuccess()) {
                    realplayerManager.enableRender(i,true);
                }
            }
            if (mSoundOn && mWindows[getCurrentIndex()].isPlaySuccess()) {
                if (mWindows[getCurrentIndex()].getPlaybackPlayer() != null) {
                    ((CPlayBack)mWindows[getCurrentIndex()].getPlaybackPlayer()).openAudio();
                } else {
                    realplayerManager.openAudio(getCurrentIndex());

                }
            }
        }

        mIsFirst = false;

        // The title background is set now and again 500 ms later.
        mTitleLayout.setBackgroundResource(0);
        mTitleLayout.setBackgroundResource(R.drawable.title_bg);
        mTitleLayout.invalidate();

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mTitleLayout.setBackgroundResource(0);
                mTitleLayout.setBackgroundResource(R.drawable.title_bg);
                mTitleLayout.invalidate();
                if(mWindowViews[mCurrentViewId] != null) {
                }
            }
        }, 500);

        synchronized (mStateFlg)
        {
            mState = ActivityState.Resume;
        }

        if(mNeedDismiss) {
            dismissDialog();
            mNeedDismiss = false;
        }

        Bundle data = getArguments();
        if (data != null) {
            if (data.getBoolean("VIP", false)) {

                final int channelId = data.getInt("channelId",-1);

                    try {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                playChannel(channelId);
                            }
                        }, 200);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                // Removing the key keeps later resumes from playing the channel again.
                data.remove("VIP");
            } else {
                final  List<Integer> gIDs =  data.getIntegerArrayList("gIds");
                if (gIDs  != null) {

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            playChannels(gIDs ,0);
                        }
                    });

                    data.remove("gIds");
                }
            }
        }

        Log.d("fragement", "onResume" + this);
        super.onResume();
    }

    /**
     * Stops a running talk when the fragment stops.
     */
    @Override
    public void onStop() {
        Log.d("fragement", "onStop" + this);
        if (mIsTalking) {
            mMenuTalk.setImageResource(R.drawable.menu_first_talkoff);
            menu_hor_talk.setSelected(false);
            stopTalk();
        }

        super.onStop();
    }

    @Override
    public void startActivity(Intent intent) {
        Log.d("fragement", "startActivity");
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        Log.d("fragement", "startActivityForResult");
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * A false status ends the talk on the UI thread.
     */
    @Override
    public int onTalkStatusNotify(AV_HANDLE hPlayHandle, boolean bTalkStatus, AV_HANDLE hLoginHandle, Object lpUserContext) {
        if (!bTalkStatus) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (!mIsTalking) {
                        return;
                    }
                    mMenuTalk.setImageResource(R.drawable.menu_first_talkoff);
                    menu_hor_talk.setSelected(false);
                    stopTalk();
                }
            });
        }
        return 0;
    }

    /**
     * On the handler, finds the window on the current page that plays this handle, releases its
     * login reference, stops playback and returns it to live video.
     */
    @Override
    public void playBackFinish(final AV_HANDLE hHandle) {
        Log.d("RealplayerManager", "playback finish");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int index = getStartIndex(); index < getStartIndex() + getShowWindowCount(mCurrentWindowMode); index++) {
                    if (mWindows[index] != null && mWindows[index].getPlaybackPlayer() == hHandle) {
                        mIsPlayback = false;
                        loginHandleManager.release(realplayerManager.getDeviceID(index));
                        AVNetSDK.AV_StopPlayBack(mWindows[index].getPlaybackPlayer());
                        mWindows[index].setPlaybackPlayer(null);
                        mMenuPlayback.setSelected(false);
                        enableMenu(MenuMode.NORMAL);
                        switchToPreview(index);
                    }
                }
            }
        });
    }

    // 界面状态
    private enum ActivityState {
        Pause,//暂停活动分屏
        Resume,//resume活动分屏
    }

    /**
     * The menu states that enableMenu applies.
     */
    private enum MenuMode {
        NORMAL, PLAYBACK_WINDOW , PLAYBACK_OTHER_WINDOW , PUSH_WINDOW
    }

    /**
     * Grid layouts of the preview; CLOUDMODE and ONE both show a single window.
     *
     * NONE marks that no window mode is saved for restoring after PTZ or EPTZ ends.
     */
    private enum WindowMode {
        CLOUDMODE, ONE, Four, Nine, SixTeen, NONE
    }

    /**
     * Single-item adapter that returns the recycled view it was given, unchanged.
     */
    class GalleryAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return 1;
        }

        @Override
        public Object getItem(int position)
        {
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (convertView != null)
            {
                Log.d("aa", "contain");
            }
            else
            {
                Log.d("aa", "new: " + position);
            }

            return convertView;
        }
    }

    // 横屏菜单显示5秒后自动隐藏
    // Hides the landscape menu after it has been shown for five seconds
    private class HideHorMenuThread extends Thread {

        @Override
        public void run() {
            // Only clearing mbHideHorMenu or replacing mHideMenuThread ends the loop. After the
            // menu is hidden the thread keeps counting until then.
            // Runs while landscape auto-hide is armed. startHideHorMenu resets mShowSecond, which
            // restarts the five-second countdown in the same thread.
            // Counts seconds while auto-hide is enabled. The menu is hidden only when the count
            // equals 5, so it posts once until mShowSecond is set back below 5. In portrait
            // nothing is hidden.
            while (mbHideHorMenu && mHideMenuThread == this) {
                mShowSecond++;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Equality, not >=, so the hide is posted once per count from 0. The counter must
                // be set back to 0 elsewhere to hide again.
                // Equality, not >=, so the menu is hidden once per countdown even though the loop
                // keeps ticking.
                if (mShowSecond == 5) {
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            // Orientation is checked when the runnable runs, because it may change
                            // during the wait.
                            // The orientation can change during the wait, so the menu is hidden
                            // only if the screen is still landscape.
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
     * Sends the shared EPTZ listener's click to the handler for the current orientation.
     */
    private class EPTZClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (mIsPortrait) {
                EPTZPortraitFunction(v);
            } else {
                EPTZHorFunction(v);
            }
        }
    }

	/**
	 * Opens one page of channels on the Timer thread. The views, mode and page are captured when
	 * the fling happens, so later changes to the fragment's fields do not affect a pending open.
	 *
	 * One-shot task: it cancels and clears its own timer before opening the page, so it runs once
	 * and a later fling can schedule a new timer.
	 */
	private class FlingOpenChannels extends TimerTask {

		private ArrayList<View> views;
		private WindowMode windowMode = WindowMode.Four;
		private int playPage = 0;

		public FlingOpenChannels(ArrayList<View> views, WindowMode windowMode,
				int playPage) {
			this.views = views;
			this.windowMode = windowMode;
			this.playPage = playPage;
		}

		@Override
		public void run() {
			if (mFlingTimerTask == this) {
				cancel();
				mFlingTimerTask = null;
				if (mFlingTimer != null) {
					mFlingTimer.cancel();
					mFlingTimer = null;
				}
			}
			RealplayerManager.instance().startPlayPage(
					getShowWindowCount(windowMode), playPage, views);
		}
	}

    /**
     * Nudges PTZ: it sends the command with bStop false and then the same command with bStop true
     * 200 ms later, using mPTZStep as the step.
     */
    private class CloudClickListener implements View.OnClickListener {

        private int mCommand = 0;
        public CloudClickListener(int command) {
            mCommand = command;
        }
        @Override
        public void onClick(View v) {
            if (mWindows[getCurrentIndex()].isPlaySuccess()) {
                AV_IN_PTZ avInPTZ = new AV_IN_PTZ();
                avInPTZ.nChannelID = getChannelNumByIndex();
                avInPTZ.nType =  (byte)mCommand;
                avInPTZ.nParam1 = 0;
                avInPTZ.nParam2 =  mPTZStep;
                avInPTZ.nParam3 = 0;
                avInPTZ.bStop = false;
                AV_OUT_PTZ avOutPTZ = new AV_OUT_PTZ();
                AVNetSDK.AV_ControlPTZ(getLoginHandleByIndex(getCurrentIndex(), 0), avInPTZ, avOutPTZ);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AV_IN_PTZ avInPTZ = new AV_IN_PTZ();
                        avInPTZ.nChannelID = getChannelNumByIndex();
                        avInPTZ.nType =  (byte)mCommand;
                        avInPTZ.nParam1 = 0;
                        avInPTZ.nParam2 =  mPTZStep;
                        avInPTZ.nParam3 = 0;
                        avInPTZ.bStop = true;
                        AV_OUT_PTZ avOutPTZ = new AV_OUT_PTZ();
                        AVNetSDK.AV_ControlPTZ(getLoginHandleByIndex(getCurrentIndex(), 0), avInPTZ, avOutPTZ);
                    }
                }, 200);
            }
        }
    }


   /**
    * Lists the favorite groups with their channel counts. Play replaces the open windows with the
    * group's channels, and add enters edit mode for that group.
    */
   private class FavoriteListAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private Context context;

        class ViewHolder {
            TextView groupName;
            LinearLayout playView;
            TextView msgView;
            LinearLayout addView;
        }

        public FavoriteListAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            return mGroupList.size();
        }

        @Override
        public Object getItem(int position) {
            return mGroupList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.favorite_group_item, null);
                viewHolder = new ViewHolder();
                viewHolder.groupName = (TextView) convertView.findViewById(R.id.group_name);
                viewHolder.playView = (LinearLayout) convertView.findViewById(R.id.play_group);
                viewHolder.msgView = (TextView) convertView.findViewById(R.id.group_channel_count);
                viewHolder.addView = (LinearLayout) convertView.findViewById(R.id.add_group);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.groupName.setText(mGroupList.get(position).getGroupName());
            viewHolder.msgView.setText("(" + String.valueOf(mGroupList.get(position).getChannelMap().size()) + ")");
            viewHolder.playView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Group group = mGroupList.get(position);
                    playChannels(group.getChannelIds(), 0);
                }
            });
            viewHolder.addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCurGroup = mGroupList.get(position);
                    setFavMode(true);
                }
            });
            return convertView;
        }
    }

    /**
     * Sends handler message mNo with "num" set to mIndex.
     */
    public class FreshTimerTask extends TimerTask

    {

        private int mNo = 0;
        private int mIndex = 0;

        public FreshTimerTask(int no, int index)
        {
            mNo = no;
            mIndex = index;
        }

        @Override
        public void run()
        {
            Message msg = mHandler.obtainMessage();
            Bundle data = new Bundle();
            msg.what = mNo;
            data.putInt("num", mIndex);
            msg.setData(data);
            mHandler.sendMessage(msg);
        }
    }

	/**
	 * Attaches the shared plus/minus panel for one color property and points its buttons at that
	 * property.
	 */
	private class ShowColorControlListener implements View.OnClickListener {
		private View colorContralView;
		private LinearLayout plus;
		private LinearLayout minus;
		/** 4：亮度控制器 5：对比度控制器 6：色度控制器 7：饱和度控制器 */
		private int controlType;
		private AbsoluteLayout.LayoutParams params;
		private int upResource;
		private int downResource;

		public ShowColorControlListener(View colorContralView, int controlType) {
			this.colorContralView = colorContralView;
			this.controlType = controlType;
			plus = (LinearLayout) this.colorContralView
					.findViewById(R.id.cloud_plus);
			minus = (LinearLayout) this.colorContralView
					.findViewById(R.id.cloud_minus);
			params = new AbsoluteLayout.LayoutParams(
					AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, 0);
			this.colorContralView.bringToFront();
			switch (this.controlType) {
			case COLOR_BRIGHTNESS:
				upResource = R.drawable.contrast_brightness_big;
				downResource = R.drawable.contrast_brightness_reduce;
				break;
			case COLOR_CONTRAST:
				upResource = R.drawable.contrast_contrast_big;
				downResource = R.drawable.contrast_contrast_reduce;
				break;
			case COLOR_CHROMA:
				upResource = R.drawable.contrast_chroma_big;
				downResource = R.drawable.contrast_chroma_reduce;
				break;
			case COLOR_SATURATION:
				upResource = R.drawable.contrast_saturation_big;
				downResource = R.drawable.contrast_saturation_reduce;
				break;
			}
		}

		@Override
		public void onClick(View v) {
			getColorState();
			if (!((Boolean) this.colorContralView.getTag())) {
				int padding = getResources().getDimensionPixelOffset(
						R.dimen.control_view_padding);
				// The panel is anchored to the bottom right of the wall. In portrait it sits above
				// the text strip, in landscape above the menu. Example: wall height 1000, panel height
				// 200, padding 10, TEXTHEIGHT 30 gives y = 760.
				if (mIsPortrait) {
					params.y = mScreenWallLayout.getHeight()
							- mControlViewHeight - padding
							- Window_widget_module.TEXTHEIGHT;
					params.x = mScreenWallLayout.getWidth()
							- mControlViewWidrh - padding;
				} else {
					params.y = mScreenWallLayout.getHeight()
							- mControlViewHeight
							- mWidthMenu.getHeight() - padding;
					params.x = mScreenWallLayout.getWidth()
							- mControlViewWidrh - padding;
				}
				mScreenWallLayout.addView(colorContralView, params);
				this.colorContralView.setTag(true);
			}
			// The listeners are replaced on every press, so the panel always adjusts the property
			// chosen last.
			plus.setOnClickListener(new ColorClickListener(controlType, true));
			plus.getChildAt(0).setBackgroundResource(upResource);
			minus.setOnClickListener(new ColorClickListener(controlType, false));
			minus.getChildAt(0).setBackgroundResource(downResource);
		}
	}

	/**
	 * Applies one step to the current window's Color_module and sends the result to the device;
	 * for example, brightness 50 plus one step gives 60.
	 */
	private class ColorClickListener implements View.OnClickListener {
		int controlType;
		boolean add;

		public ColorClickListener(int controlType, boolean add) {
			this.controlType = controlType;
			this.add = add;
		}

		@Override
		public void onClick(View v) {

			if (mColors[getCurrentIndex()] == null) {
				// 当前窗口没有颜色控制实例
				return;
			}

			Color_module colorControl = mColors[getCurrentIndex()];
			switch (controlType) {
			case COLOR_BRIGHTNESS:
				colorControl.mBrightness = getProgress(
						colorControl.mBrightness, add);
				colorControl.setBrightness(colorControl.mBrightness);
				break;
			case COLOR_CONTRAST:
				colorControl.mContrast = getProgress(colorControl.mContrast,
						add);
				colorControl.setContrast(colorControl.mContrast);
				break;
			case COLOR_CHROMA:
				colorControl.mHue = getProgress(colorControl.mHue, add);
				colorControl.setHue(colorControl.mHue);
				break;
			case COLOR_SATURATION:
				colorControl.mSaturation = getProgress(colorControl.mSaturation,
						add);
				colorControl.setSaturation(colorControl.mSaturation);
				break;
			case COLOR_RESET:
				colorControl.resert();
				break;
			}
			mColors[getCurrentIndex()].setColorConfig();
		}
	}
	/**
	 * Attaches the shared panel for zoom (PTZ types 4 and 5), focus (7 and 8) or aperture (9 and
	 * 10) and binds plus and minus to CloudClickListener.
	 */
	private class ShowCloudControlListener implements View.OnClickListener {
		private View cloudContralView;
		private LinearLayout plus;
		private LinearLayout minus;
		private AbsoluteLayout.LayoutParams params;
		private int upType;
		private int downType;
		private int upResource;
		private int downResource;

		/** cloudDirection 1：焦距控制器 2：焦点控制器 3：光圈控制器 */
		public ShowCloudControlListener(View cloudContralView,
				int cloudDirection) {
			this.cloudContralView = cloudContralView;
			plus = (LinearLayout) this.cloudContralView
					.findViewById(R.id.cloud_plus);
			minus = (LinearLayout) this.cloudContralView
					.findViewById(R.id.cloud_minus);
			params = new AbsoluteLayout.LayoutParams(
					AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, 0);
			this.cloudContralView.bringToFront();
			switch (cloudDirection) {
			case 1:
				upType = 4;
				downType = 5;
				upResource = R.drawable.ptz_enlarge_big;
				downResource = R.drawable.ptz_enlarge_narrow;
				break;
			case 2:
				upType = 7;
				downType = 8;
				upResource = R.drawable.ptz_focus_big;
				downResource = R.drawable.ptz_focus_narrow;
				break;
			case 3:
				upType = 9;
				downType = 10;
				upResource = R.drawable.ptz_aperture_big;
				downResource = R.drawable.ptz_aperture_narrow;
				break;
			}

		}

		@Override
		public void onClick(View v) {
			if (!((Boolean) this.cloudContralView.getTag())) {
				int padding = getResources().getDimensionPixelOffset(
						R.dimen.control_view_padding);
				if (mIsPortrait) {
					params.y = mScreenWallLayout.getHeight()
							- mControlViewHeight - padding
							- Window_widget_module.TEXTHEIGHT;
					params.x = mScreenWallLayout.getWidth()
							- mControlViewWidrh - padding;
				} else {
					params.y = mScreenWallLayout.getHeight() - mControlViewHeight - mWidthMenu.getHeight() - padding;
					params.x = mScreenWallLayout.getWidth()
							- mControlViewWidrh - padding;
				}
				mScreenWallLayout.addView(cloudContralView, params);
				this.cloudContralView.setTag(true);
			}
			plus.setOnClickListener(new CloudClickListener(upType));
			plus.getChildAt(0).setBackgroundResource(upResource);
			minus.setOnClickListener(new CloudClickListener(downType));
			minus.getChildAt(0).setBackgroundResource(downResource);
		}

	}

	/**
	 * Fling handling. In cloud mode on a playing window a fling sends a PTZ move; otherwise a
	 * horizontal fling changes the page.
	 */
	private class mGestureListener implements
			GestureDetector.OnGestureListener {
		private int mType;

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}
		public mGestureListener(int type){
			mType = type;
		}

		@Override
		public boolean onFling(MotionEvent e1, final MotionEvent e2,
				float velocityX, float velocityY) {
			if (mIsEptz) {
				return false;
			}
			if (mCurrentWindowMode == WindowMode.CLOUDMODE && mWindows[getCurrentIndex()].isPlaySuccess() && mType == 102) {
				mEndFlingTime = System.currentTimeMillis();
				// Flings less than FLING_MIN_TIME (600 ms) apart are dropped. The start time is
				// reset even for a dropped fling, so a steady run of quick flings keeps extending
				// the wait: flings at 1000, 1500 and 2000 ms are all dropped after the one at 1000
				// is sent.
				if(mEndFlingTime-mStartFlingTime<FLING_MIN_TIME) {
					mStartFlingTime = System.currentTimeMillis();
					return false;
				}else {
					mStartFlingTime = System.currentTimeMillis();
				}
				
				final AV_IN_PTZ pInPtz = new AV_IN_PTZ();
				pInPtz.nChannelID = getChannelNumByIndex();
				pInPtz.nParam1 = 0;
				pInPtz.nParam2 = mPTZStep;
				pInPtz.nParam3 = 0;
				pInPtz.bStop = false;
				AV_OUT_PTZ pOutPtz = new AV_OUT_PTZ();
				// Straight moves need less than 70 px on the other axis and are checked first, so
				// a diagonal matches only when both axes move at least 70 px. For example, dx -100
				// with dy -50 is left, and dx -100 with dy -80 is left-up.
				if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY
						&& Math.abs(e1.getY() - e2.getY()) < 70) // left
				{
					Log.d("fling", "left");
					showFlingIcon(2);
					pInPtz.nType = 3;

				} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
						&& Math.abs(velocityX) > FLING_MIN_VELOCITY
						&& Math.abs(e1.getY() - e2.getY()) < 70) // right
				{
					Log.d("fling", "right");
					showFlingIcon(3);
					pInPtz.nType = 2;
				} else if (e1.getY() - e2.getY() > FLING_MIN_DISTANCE
						&& Math.abs(velocityY) > FLING_MIN_VELOCITY
						&& Math.abs(e1.getX() - e2.getX()) < 70) {
					Log.d("fling", "up");
					showFlingIcon(0);
					pInPtz.nType = 1;
				} else if (e2.getY() - e1.getY() > FLING_MIN_DISTANCE
						&& Math.abs(velocityY) > FLING_MIN_VELOCITY
						&& Math.abs(e1.getX() - e2.getX()) < 70) {
					Log.d("fling", "down");
					showFlingIcon(1);
					pInPtz.nType = 0;
				} else if(e1.getX() - e2.getX() > FLING_MIN_DISTANCE
						&& Math.abs(velocityX) > FLING_MIN_VELOCITY
						&& e1.getY() - e2.getY() > FLING_MIN_DISTANCE
						&& Math.abs(velocityY) > FLING_MIN_VELOCITY) //left up
				{
					Log.d("fling", "left-up");
					showFlingIcon(4);
					pInPtz.nParam1 = mPTZStep;
					pInPtz.nType = 35;
				}else if(e2.getX() - e1.getX() > FLING_MIN_DISTANCE
						&& Math.abs(velocityX) > FLING_MIN_VELOCITY
						&& e1.getY() - e2.getY() > FLING_MIN_DISTANCE
						&& Math.abs(velocityY) > FLING_MIN_VELOCITY) //right up
				{
					Log.d("fling", "Right-up");
					showFlingIcon(5);
					pInPtz.nParam1 = mPTZStep;
					pInPtz.nType = 34;
				}else if(e1.getX() - e2.getX() > FLING_MIN_DISTANCE
						&& Math.abs(velocityX) > FLING_MIN_VELOCITY
						&& e2.getY() - e1.getY() > FLING_MIN_DISTANCE
						&& Math.abs(velocityY) > FLING_MIN_VELOCITY) //left down
				{
					Log.d("fling", "left-down");
					showFlingIcon(6);
					pInPtz.nParam1 = mPTZStep;
					pInPtz.nType = 33;
				}else if(e2.getX() - e1.getX() > FLING_MIN_DISTANCE
						&& Math.abs(velocityX) > FLING_MIN_VELOCITY
						&& e2.getY() - e1.getY() > FLING_MIN_DISTANCE
						&& Math.abs(velocityY) > FLING_MIN_VELOCITY) //right down
				{
					Log.d("fling", "Right-down");
					showFlingIcon(7);
					pInPtz.nParam1 = mPTZStep;
					pInPtz.nType = 32;
				} else {
					return false;
				}
				
				AVNetSDK.AV_ControlPTZ(
						getLoginHandleByIndex(getCurrentIndex(), 0), pInPtz,
						pOutPtz);
				// The same request object is reused with bStop set for the stop sent 200 ms later.
				pInPtz.bStop = true;
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						AV_OUT_PTZ pOutPtz = new AV_OUT_PTZ();
						AVNetSDK.AV_ControlPTZ(
								getLoginHandleByIndex(getCurrentIndex(), 0), pInPtz,
								pOutPtz);
					}
				}, 200);
				
				
			} else {
				// Page flip: a right-to-left fling goes forward. It is blocked in push modes, at
				// the last or first page and during playback. The current page closes, the page
				// changes, and the new page opens 1 s later through FlingOpenChannels.
				final int windowsNum = realplayerManager.getWindowsNum();
				if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) // 下一页
				{
					if (mFragmentMode == 3
							|| mFragmentMode == 2
							|| mCurrentPage >= mTotalPages - 1 || mIsPlayback) {
						return false;
					}
					closePrePager();
					mCurrentPage++;
					setPageTips();
					surfaceClickOfClearFlashLight();
					if (mFlingTimer != null) {
						mFlingTimer.cancel();
						mFlingTimer = null;
					}

					if (mFlingTimerTask != null) {
						mFlingTimerTask.cancel();
						mFlingTimerTask = null;
					}
					if (mFlingTimer == null) {
						mFlingTimer = new Timer();
					}
					if (mFlingTimerTask == null) {
						mFlingTimerTask = new FlingOpenChannels(getShowViews(
								windowsNum, false), mCurrentWindowMode,
								mCurrentPage);
					}
					mFlingTimer.schedule(mFlingTimerTask, 1000);
					if (mIsFavMode) {
						return true;
					}

				} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
						&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {// 上一页

					if (mFragmentMode == 3
							|| mFragmentMode == 2
							|| mCurrentPage <= 0 || mIsPlayback) {
						return false;
					}
					closePrePager();
					mCurrentPage--;
					setPageTips();
					surfaceClickOfClearFlashLight();
					if (mFlingTimer != null) {
						mFlingTimer.cancel();
						mFlingTimer = null;
					}

					if (mFlingTimerTask != null) {
						mFlingTimerTask.cancel();
						mFlingTimerTask = null;
					}
					if (mFlingTimer == null) {
						mFlingTimer = new Timer();
					}
					if (mFlingTimerTask == null) {
						mFlingTimerTask = new FlingOpenChannels(getShowViews(
								windowsNum, false), mCurrentWindowMode,
								mCurrentPage);
					}
					mFlingTimer.schedule(mFlingTimerTask, 1000);
					if (mIsFavMode) {
						return true;
					}

				}
			}
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

	}

    /**
     * Touch handler for a window. In cloud mode with EPTZ, one finger pans and two fingers pinch
     * the picture locally; in cloud mode without EPTZ, a pinch of more than 100 px zooms the
     * camera out and a spread of more than 150 px zooms it in. In other modes it drags a
     * long-pressed window toward the delete strip.
     */
    private class mGestureDetectorClass extends GestureDetector implements View.OnTouchListener {

        static final float SCALE_MAX = 3.0f;
        static final float SCALE_MIN = 1.0f;
        static final int NONE = 0;
        static final int DRAG = 1;
        static final int ZOOM = 2;
        int clickX = 0;
        int clickY = 0;
        int mode = NONE;
        float preX = 0;
        float preY = 0;
        float currentScale = 1.0f;
        float zoomStartdis;
        float zoomEnddis;
        float startZoomScale;
        float startLength = 0, endLength = 0;

        public mGestureDetectorClass(Context context,
                GestureDetector.OnGestureListener listener) {
            super(context, listener);
        }

        private float spacing(MotionEvent event) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return FloatMath.sqrt(x * x + y * y);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float corrextedX = 0;
            float corrextedY = 0;
            int w = mWindowViews[mCurrentViewId].surfaceRoot.getWidth();
            int h = mWindowViews[mCurrentViewId].surfaceRoot.getHeight();
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Touch point relative to the wall, used as the origin of the drag.
                clickX = (int) event.getRawX() - mScreenWallLayout.getLeft();
                clickY = (int) event.getRawY() - mScreenWallLayout.getTop();
                break;
            }
            if (mCurrentWindowMode == WindowMode.CLOUDMODE
                    && mWindows[getCurrentIndex()].isPlaySuccess()) {
                if (mIsEptz) {
                    float scale;
                    float corrextedTemp;
                    float corrextedWindow;
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_POINTER_DOWN:
                        if (event.getPointerCount() <= 1) {
                            mode = DRAG;
                        } else {
                            mode = ZOOM;
                        }
                        // The scale at touch start is the base for the pinch ratio.
                        startZoomScale = realplayerManager
                                .getScale(getCurrentIndex());
                        if (mode == DRAG) {
                            preX = event.getRawX();
                            preY = event.getRawY();
                            realplayerManager.startEPTZ(getCurrentIndex());
                        } else if (mode == ZOOM) {
                            zoomStartdis = spacing(event);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                        if (mode == ZOOM) {
                            scale = realplayerManager
                                    .getScale(getCurrentIndex());
                            // On release the scale is pulled back into the range 1..3.
                            if (scale < SCALE_MIN) {
                                realplayerManager.setIdentity(getCurrentIndex());
                            }
                            if (scale > SCALE_MAX) {
                                realplayerManager.scale(getCurrentIndex(),
                                        SCALE_MAX / scale);
                            }
                            currentScale = 1.0f;
                        }
                        if (mode == DRAG) {
                            preX = 0;
                            preY = 0;
                        }
                        scale = realplayerManager.getScale(getCurrentIndex());
                        float tx = realplayerManager
                                .getTranslateX(getCurrentIndex());
                        float ty = realplayerManager
                                .getTranslateY(getCurrentIndex());
                        // In -1..1 coordinates the picture's edges are tx ± scale and ty ± scale.
                        // For example, scale 2 with tx -1.5 puts the right edge at 0.5, so the
                        // picture moves right by 0.5.
                        corrextedTemp = ty + 1.0f * scale;
                        corrextedWindow = tx - 1.0f * scale;
                        // Pull the image back so no empty border shows inside the window
                        corrextedX = corrextedWindow > -1 ? -1
                                - corrextedWindow : (tx + 1.0f * scale) < 1 ? 1
                                - (tx + 1.0f * scale) : 0;
                        if (corrextedTemp < 1) {
                            corrextedY = 1 - corrextedTemp;
                        } else if (ty + -1.0f * scale > -1) {
                            corrextedY = -1 - (ty + -1.0f * scale);
                        }
                        realplayerManager.translate(getCurrentIndex(), corrextedX,
                                corrextedY);
                        realplayerManager.stopEPTZ(getCurrentIndex());
                        mode = NONE;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mode == DRAG) {
                            if (realplayerManager.getScale(getCurrentIndex()) == 1.0f) {
                                return false;
                            }
                            // Finger movement becomes -1..1 units: 90 px on a 720 px wall is 0.25.
                            // y is negated because screen y grows downward.
                            float distanceX = (event.getRawX() - preX) * 2
                                    / mPreviewParentWidth;
                            float distanceY = -(event.getRawY() - preY) * 2
                                    / mPreviewParentHeight;
                            realplayerManager.translate(getCurrentIndex(),
                                    distanceX, distanceY);
                            preX = event.getRawX();
                            preY = event.getRawY();
                        } else if (mode == ZOOM) {
                            scale = realplayerManager
                                    .getScale(getCurrentIndex());
                            zoomEnddis = spacing(event);
                            // The target scale is startZoomScale times the finger ratio, applied
                            // as the ratio divided by the previous ratio. For example, fingers
                            // moving from 200 to 300 px apart apply 1.5, then 320 px applies
                            // 1.6/1.5. Past 3 or below 1 it scales to the limit instead.
                            float ratio = zoomEnddis / zoomStartdis;
                            float tempScale = startZoomScale * ratio;
                            float zoomScale;
                            if (tempScale >= SCALE_MAX) {
                                zoomScale = SCALE_MAX / scale;
                            } else if (tempScale <= SCALE_MIN) {
                                zoomScale = SCALE_MIN / scale;
                            } else {
                                zoomScale = ratio / currentScale;
                            }
                            realplayerManager.scale(getCurrentIndex(),
                                    zoomScale);
                            currentScale = ratio;
                        }
                        break;
                    }
                    return onTouchEvent(event);
                } else {
                    if (event.getPointerCount() <= 1) {
                        return onTouchEvent(event);
                    }
                    mStartFlingTime = System.currentTimeMillis();
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_POINTER_DOWN:
                        startLength = spacing(event);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                        endLength = spacing(event);
                        if (startLength > 0 && (endLength > 0)) {
                            if (startLength - endLength > 100) {
                                Log.d("fling", "small");
                                AV_IN_PTZ inParameter = new AV_IN_PTZ();
                                inParameter.nChannelID = getChannelNumByIndex();
                                inParameter.nType = 5;
                                inParameter.nParam1 = 0;
                                inParameter.nParam2 = mPTZStep;
                                inParameter.nParam3 = 0;
                                inParameter.bStop = false;
                                AV_OUT_PTZ outParameter = new AV_OUT_PTZ();
                                showFlingIcon(8);
                                AVNetSDK.AV_ControlPTZ(
                                        getLoginHandleByIndex(getCurrentIndex(),
                                                0), inParameter, outParameter);
                                mHandler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        AV_IN_PTZ inParameter = new AV_IN_PTZ();
                                        inParameter.nChannelID = getChannelNumByIndex();
                                        inParameter.nType = 5;
                                        inParameter.nParam1 = 0;
                                        inParameter.nParam2 = mPTZStep;
                                        inParameter.nParam3 = 0;
                                        inParameter.bStop = true;
                                        AV_OUT_PTZ outParameter = new AV_OUT_PTZ();
                                        AVNetSDK.AV_ControlPTZ(
                                                getLoginHandleByIndex(
                                                        getCurrentIndex(), 0),
                                                inParameter, outParameter);
                                    }
                                }, 200);
                            } else if (endLength - startLength > 150) {
                                Log.d("fling", "large");
                                AV_IN_PTZ inParameter = new AV_IN_PTZ();
                                inParameter.nChannelID = getChannelNumByIndex();
                                inParameter.nType = 4;
                                inParameter.nParam1 = 0;
                                inParameter.nParam2 = mPTZStep;
                                inParameter.nParam3 = 0;
                                inParameter.bStop = false;
                                AV_OUT_PTZ outParameter = new AV_OUT_PTZ();
                                showFlingIcon(9);
                                AVNetSDK.AV_ControlPTZ(
                                        getLoginHandleByIndex(getCurrentIndex(),
                                                0), inParameter, outParameter);
                                mHandler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        AV_IN_PTZ inParameter = new AV_IN_PTZ();
                                        inParameter.nChannelID = getChannelNumByIndex();
                                        inParameter.nType = 4;
                                        inParameter.nParam1 = 0;
                                        inParameter.nParam2 = mPTZStep;
                                        inParameter.nParam3 = 0;
                                        inParameter.bStop = true;
                                        AV_OUT_PTZ outParameter = new AV_OUT_PTZ();
                                        AVNetSDK.AV_ControlPTZ(
                                                getLoginHandleByIndex(
                                                        getCurrentIndex(), 0),
                                                inParameter, outParameter);
                                    }
                                }, 200);
                            }
                        }
                    }
                }
            } else if (realplayerManager.getPlayerItem(getCurrentIndex()) == null) {
            } else {
                // 拖动
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // When a dragged window is released it goes back to its grid position, or
                    // closes when the delete strip is selected.
                    if (mIsLongClick) {
                        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(w, h,
                                mWindowViews[mCurrentViewId].WindowParam.start.x,
                                mWindowViews[mCurrentViewId].WindowParam.start.y);
                        mWindowViews[mCurrentViewId].surfaceRoot
                                .setLayoutParams(params);
                        if (mDeleteWindow.getContentView().isSelected()) {
                            closeOneWindow(getCurrentIndex(), NORMALCLOSE);
                        } else {
                            mWindowViews[mCurrentViewId].hideSurfaceBack();
                        }
                        mIsLongClick = false;
                    }
                    if ((Boolean) mContralView.getTag()) {
                        mContralView.bringToFront();
                    }
                    mDeleteWindow.dismiss();
                    clickX = 0;
                    clickY = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mIsLongClick) {
                        // The window follows the finger from its grid start. The strip is selected
                        // once the window's center would rise to the strip's bottom.
                        int changeX = (int) (event.getRawX()
                                - mScreenWallLayout.getLeft() - clickX);
                        int changeY = (int) (event.getRawY()
                                - mScreenWallLayout.getTop() - clickY);
                        int moveX = changeX + mWindowViews[mCurrentViewId].WindowParam.start.x;
                        int moveY = changeY + mWindowViews[mCurrentViewId].WindowParam.start.y;
                        mWindowViews[mCurrentViewId].surfaceRoot.bringToFront();
                        mWindowViews[mCurrentViewId].surfaceRoot
                                .setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, moveX,
                                        moveY));
                        if (mWindowViews[mCurrentViewId].WindowParam.center.y
                                + changeY <= mScreenWallLayout.getTop()
                                + mDeleteWindow.getContentView().getHeight()) {
                            mDeleteWindow.getContentView().setSelected(true);
                        } else {
                            mDeleteWindow.getContentView().setSelected(false);
                        }
                    }
                    break;
                }
            }
            // 双指放大缩小
            return (event.getPointerCount() > 1) ? false : onTouchEvent(event);
        }
    }

    /**
     * A double tap switches between the grid and a single window; it does nothing in favorite
     * mode, push modes and playback. From single mode it returns to mPreWindowMode, reopening the
     * cloud panels when that mode is CLOUDMODE.
     */
    private class mDoubleTapListener implements GestureDetector.OnDoubleTapListener {

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            if (mIsFavMode) {
                return false;
            }
            if (getCurrentIndex() < 256
                    && mFragmentMode != 3
                    && mFragmentMode != 2
                            && !mIsPlayback) {
                if (isOneWindow()) {
                    if (mPreWindowMode == WindowMode.CLOUDMODE) {
                        clearPreMenuIcon();
                        normalMode(WindowMode.CLOUDMODE, true, false);
                        if (mIsPortrait) {
                            mMenuCloud.setSelected(true);
                            mCurrentMenuView = mMenuCloud;
                            mMenuSecondCloud.setVisibility(View.VISIBLE);
                            mMenuSecondCloud.startAnimation(mAnimation);
                        } else {
                            mMenuHorCloud.setSelected(true);
                            Animation menuSlideAnimation = AnimationUtils
                                    .loadAnimation(mActivity,
                                            R.anim.menu_slide_right);
                            mHorIsShowSecondMenu = true;
                            stopHideHorMenu();
                            mHorCloudFunctionyout.setVisibility(View.VISIBLE);
                            mHorCloudFunctionyout
                                    .startAnimation(menuSlideAnimation);
                        }
                    } else {
                        if (mCurrentWindowMode == WindowMode.CLOUDMODE) {
                            mTempWindowMode = WindowMode.NONE;
                        }
                        clearCloudView();
                        normalMode(mPreWindowMode, true, false);
                    }
                } else {
                    normalMode(WindowMode.ONE, true, false);
                }
            }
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

    class SetStreamConfigListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        }
    }
    
    /**
     * Switches the current window between stream subtypes 0 and 1. While recording it first asks,
     * then stops the recording; STARTOPEN shows the spinner before changeOneChannelType.
     */
    class ChangeStreamRateListener implements View.OnClickListener {

    	private int subType;
    	public ChangeStreamRateListener(int subType) {
    		this.subType = subType;
    	}
    	
		@Override
		public void onClick(View v) {
			if (mWindows[getCurrentIndex()].isPlaySuccess()){
				if(realplayerManager.isRecording(getCurrentIndex())) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							mActivity);
					builder.setMessage(R.string.preview_recoding)
							.setTitle(R.string.common_msg_title)
							.setCancelable(false)
							.setPositiveButton(
									R.string.common_confirm,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											mActivity.runOnUiThread(new Runnable(){
												@Override
												public void run() {
										            stopRecord(mCurrentViewId);
													Message msg = mHandler.obtainMessage();
										            msg.what = STARTOPEN;
										            msg.arg1 = mCurrentViewId;
										            mHandler.sendMessage(msg);
										        	realplayerManager.changeOneChannelType(getCurrentIndex(), subType);
												}
											});
										}

									})
							.setNegativeButton(
									R.string.common_cancel,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.dismiss();
										}
									}).show();
				} else {
					Message msg = mHandler.obtainMessage();
		            msg.what = STARTOPEN;
		            msg.arg1 = mCurrentViewId;
		            mHandler.sendMessage(msg);
		        	realplayerManager.changeOneChannelType(getCurrentIndex(), subType);
				}
			}
		}
    }
    
    /** Listens for clicks on the stream config button. */
    class GetStreamCnfigListener implements View.OnClickListener{
		private int subType;
		
		public GetStreamCnfigListener(int subType) {
			this.subType = subType;
		}

		@Override
		public void onClick(View v) {	
			// Needs a playing window and a known channel number. One FreamSettingView is reused
			// with new data. Reading checks the ENCODECONF permission and then the config on a
			// worker thread, and saving also runs on a worker thread.
			if (!mWindows[getCurrentIndex()].isPlaySuccess()){
				return;
			}
			final View contentView = mStreamSettingView.getContentView();
			final AV_HANDLE loginHandle = getLoginHandleByIndex(
					getCurrentIndex(), 0);
			final int channelId = getChannelNumByIndex();
			if (channelId < 0) {
				showToast(R.string.common_msg_get_cfg_failed);
			} else {
				if (mFreamSettingView == null) {
					mFreamSettingView = new FreamSettingView(mActivity,loginHandle, channelId, subType,contentView);
				} else {
					mFreamSettingView.setExData(loginHandle, channelId, subType);
				}
				
				mFreamSettingView.showProgress();
				mStreamSettingView.showAtLocation(mScreenWallLayout, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
				new Thread() {
					@Override
					public void run() {
						int result = EncodeManger.querryUserInfo(loginHandle,
								AuthType.ENCODECONF);
						// A non-zero result is an error code that MsgHelper turns into a message.
						if (result != 0) {
							showToast(MsgHelper.instance().getMsg(result));
							dismissFreamSettingView();
						} else if (!EncodeManger.getEncodeConfig(loginHandle, channelId,
								subType, mAbility, mEncodes)) {
							showToast(R.string.common_msg_get_cfg_failed);
							dismissFreamProgressView(mFreamSettingView);
							dismissFreamSettingView();
						} else if (mAbility.resolutions.size() == 0
								|| mAbility.resolutions.size() == 0) {
							showToast(R.string.common_msg_get_cfg_failed);
							dismissFreamProgressView(mFreamSettingView);
							dismissFreamSettingView();
						} else {
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									mFreamSettingView.setData(mAbility, mEncodes, channelId);
									mFreamSettingView.dismissProgress();
								}
							});
						}
					}
				}.start();

				((LinearLayout) contentView.findViewById(R.id.conform))
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								mFreamSettingView.showProgress();
								new Thread() {
									@Override
									public void run() {
										if (!EncodeManger.setEncodeConfig(loginHandle, channelId, subType,
												mFreamSettingView.getEncodes())) {
											showToast(R.string.common_msg_save_cfg_failed);
											dismissFreamProgressView(mFreamSettingView);
										} else {
											dismissFreamSettingView();
										}
									}
								}.start();
							}
						});
			}
			
		}
	}

    /**
     * Snapshot burst: mode 1 takes 3 shots, mode 2 takes 5, and any other value none. Each tick
     * takes one snapshot, and the tick after the last one cancels the timer and clears
     * mIsSnapShoting; for example, mode 2 shoots at 0 to 4 s and stops at 5 s.
     */
    private class CaptureTimerTask extends TimerTask {
		int index = 0;
		int count = 0;
		int current = 0;
		
		public CaptureTimerTask(int count, int current) {
			this.current = current;
			switch (count) {
		    case 1:
				this.count = 3;
				break;
		    case 2:
				this.count = 5;
				break;
			default:
				break;
			}
		}

		@Override
		public void run() {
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
				mIsSnapShoting = false;
			} else {
				mIsSnapShoting = true;
				snapShot(current);
				index++;
			}
		}
	}
}
