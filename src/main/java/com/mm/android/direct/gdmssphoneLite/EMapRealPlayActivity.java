package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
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
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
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
import com.mm.android.direct.db.DeviceManager;
import com.mm.android.ui.widget.ColorSeekBar;
import com.mm.android.ui.widget.ColorSeekBar.OnColorSeekBarChangeListener;
import com.mm.android.ui.widget.Configure;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The four SDK listener interfaces make this activity the target of play events, view messages and
 * player and login connection changes. Handlers that touch views wrap that work in runOnUiThread;
 * the others only read or set window fields and call the SDK.
 */
public class EMapRealPlayActivity extends Activity implements IViewListener, IAV_NetWorkListener, IAV_PlayerEventListener, ConnectStatusListener {

    /**
     * Prefix for worker thread names; each start appends ++mThreadIndex, so a counter value of 3
     * names the thread "LivePreviewThread_3", and the join loops in playChannels log these names
     * when a thread ends.
     */
    private static final String THREADNAME = "LivePreviewThread_";

    /**
     * Item images of the landscape PTZ gallery. The order matters because ImageAdapter uses a
     * position both as the index here and, for positions 0 to 3, as the command of the
     * hold-to-move listener, while the gallery click handler maps positions 4 to 10 to commands.
     * The eleven entries are what getCount returns.
     */
    private static final int[] cloudImage = { // 云台图片资源数据
            R.drawable.cloud_hor_up,
            R.drawable.cloud_hor_down,
            R.drawable.cloud_hor_left,
            R.drawable.cloud_hor_right,
            R.drawable.cloud_hor_zoomin,
            R.drawable.cloud_hor_zoomout,
            R.drawable.cloud_hor_point1,
            R.drawable.cloud_hor_point2,
            R.drawable.cloud_hor_circle1,
            R.drawable.cloud_hor_circle2,
            R.drawable.cloud_hor_point };

    /**
     * OPENDEVICE, OPENGROUP, OPENPOINT and OPENTALKLIST are request codes checked in
     * onActivityResult; the other codes are either Message.what values for mHandler or the reason
     * flag passed to close.
     */
    private static final int OPENDEVICE = 101;
    /**
     * Tag given to every window's gesture listener; onFling acts only when its tag equals this
     * value.
     */
    private static final int SURFACEGESTURE = 102;
    private static final int LOGINDEVICEFAILED = 105;
    private static final int REALPLAYFAILED = 106;
    private static final int REALPLAYSUCESS = 107;
    private static final int OPENGROUP = 108;
    private static final int TALKREFRESH = 109;
    private static final int OPENTALKLIST = 110;
    /**
     * Reason flags for close, each choosing what happens to the emptied window's caption:
     * NORMALCLOSE clears it, NOTSUPPORTCLOSE leaves it as it was, and the other three put a reason
     * in front of it.
     */
    private static final int NORMALCLOSE = 111;
    private static final int DISCONNECTCLOSE = 112;
    private static final int NOTSUPPORTCLOSE = 113;
    private static final int LOWMEMORYCLOSE = 114;
    private static final int NOTSUPPORTRESOLUTIONCLOSE = 116;
    private static final int STARTOPEN = 117;
    private static final int OPENPOINT = 119;

    /**
     * Title bar; onResume resets its background, and its window token is used to hide the soft
     * keyboard when a page is selected.
     */
    private RelativeLayout mTitleLayout;
    private ImageView mMenuHome;
    /**
     * The highlighted portrait menu button; getColorState acts only while it is the colour button,
     * and clearPreMenuIcon resets its icon before another button takes over.
     */
    private ImageView mCurrentMenuView;
    private Toast mToast;
    private int mSurfaceRootWidth;
    private int mSurfaceRootHeight;
    /**
     * Talk session handle from AV_StartTalk; non-null while a talk session is open, and stopTalk
     * uses it to decide whether there is anything to stop.
     */
    private AV_HANDLE mTalk;
    /**
     * One entry per render slot, built in InitSurfaceView; the array index is the render index
     * carried as "num" or arg1 in every handler message and used as the slot in nowIds and in the
     * groups table.
     */
    private Window_module[] mWindows = new Window_module[WINDOWCOUNT];
    /**
     * Per-window colour state, index-aligned with mWindows and created in
     * InitCloudAndFunctionPanel.
     */
    private Color_module[] mColors = new Color_module[WINDOWCOUNT];
    private RelativeLayout mFunctionLayout;
    private ImageView mMenuCloud;
    private ImageView mMenuAlarm;
    /**
     * PTZ command strip shown in landscape; CloudTouchListener moves its selection to the pressed
     * command in landscape.
     */
    private Gallery mGallery;
    /**
     * Bottom-to-top animation played when a portrait menu page or the colour panel opens.
     */
    private Animation mAnimation;
    private LinearLayout mMenuSecondSwitch;
    private ImageView mMenuFavorite;
    private View mMenuSecondCloud;
    private ImageView mMenuColor;
    private ImageView mColorBri;
    private ImageView mColorCon;
    private ImageView mColorSat;
    private ImageView mColorHue;
    /**
     * Colour seek bar; 50 is shown when the chosen window has no player and after a reset.
     */
    private ColorSeekBar mColorSeekBar;
    private View mMenuSecondColor;
    /**
     * Orientation flag, set from the display size in getSurfaceSize and from the new configuration
     * in onConfigurationChanged; it chooses layouts, popup placement and whether PTZ touches are
     * consumed.
     */
    private boolean mIsPortrait = true;
    /**
     * Set in onCreate and restored after each rotation. While it is set, only the chosen window is
     * shown at double size, other windows have rendering off, and flings and pinches drive PTZ.
     */
    private boolean mIsFullScreen = false;
    /**
     * True from a successful startTalk until stopTalk; the talk and sound buttons use it to keep
     * talking and listening exclusive.
     */
    private boolean mIsTalking = false;
    /**
     * Talk icon animation timer that sends TALKREFRESH every second; the handler puts the icon
     * back on its first frame when it finds this null.
     */
    private Timer mTalkTimer;
    private TimerTask mTalkTimerTask;
    private LinearLayout mMenuMoreLayout;
    private LinearLayout mHeightScreenMenu;
    private LinearLayout mWidthScreenMenu;
    private View mMenuSecondFavorite;
    private ImageView mColorCurrent;
    private TextView mCurrentTimeText;
    /**
     * Popup holding mCurrentTimeText, the value bubble above the colour seek bar.
     */
    private PopupWindow mTimeWindow;
    /**
     * When true, the chosen window's player has audio open. Choosing another window moves audio to
     * it, and onPause closes audio without clearing this flag so onResume can reopen it.
     */
    private boolean mSoundOn = false;
    private ImageView mMenuHomeSound;
    private ImageView mMenuHomeTalk;
    private ImageView menu_hor_talk;
    /**
     * Layout ids of the four window containers, in render-index order.
     */
    private static final int[] mWindowRes = { // surface对应的资源id
            R.id.window1, R.id.window2, R.id.window3, R.id.window4 };

    private static final int BASECOUNT = 100;
    /**
     * Number of render windows; some loops index mWindows with a literal 4 that matches this
     * value.
     */
    private static final int WINDOWCOUNT = 4; // 预览窗口的数量
    /**
     * The two frames of the talking icon; TALKREFRESH alternates them by the parity of a counter.
     */
    private static final int[] mTalkingIcon = { // 对讲的GIF资源
            R.drawable.calling1,
            R.drawable.calling2 };

    private static final int[] mRecordIcon = { // 录屏的GIF资源
            R.drawable.camera_1,
            R.drawable.camera_2 };
    /**
     * Shares the value 116 with NOTSUPPORTRESOLUTIONCLOSE. One is used only as a Message.what and
     * the other only as a close reason, so the two never meet in the same switch.
     */
    private static final int RECORDREFRESH = 116;
    /**
     * True while a timed burst capture runs, and capture and record taps are ignored meanwhile;
     * CaptureTimerTask sets and clears it on the timer thread.
     */
    private boolean mIsSnapShoting = false;
    /**
     * Height of the caption strip: 16 density-independent units in pixels, e.g. 32 at density 2.0.
     * It is subtracted from each window's height in resertSurfaceViewSize and offsets the fling
     * icons.
     */
    private static final int TEXTHEIGHT = (int) (16.0f * Configure.screenDensity);
    /**
     * Image shown by mPopupWindow in showFlingIcon.
     */
    private ImageView mFlingView;
    private PopupWindow mPopupWindow;

    /**
     * 0 takes one snapshot per tap; 1 and 2 start bursts of 3 and 5 pictures one second apart (see
     * CaptureTimerTask). Loaded from the "captureMode" preference.
     */
    private int mCaptureMode = 0;
    private static final String DATABASENAME = "devicechannel.db";
    private SQLiteDatabase mDataBase;

    /**
     * Quality value passed to every AV_SnapPicture call.
     */
    private static final int IMAGEQUALITY = 100;
    /**
     * A swipe needs more than 40 pixels along its axis and more than 100 pixels per second. Flings
     * closer together than 600 ms are dropped, and a pinch-out must widen the finger spacing by
     * more than 150 pixels.
     */
    private static final int FLING_MIN_DISTANCE = 40;
    private static final int FLING_MIN_VELOCITY = 100;
    private static final int FLING_MIN_TIME = 600;
    private static final int SCALE_MIN_DISTANCE = 150;
    /**
     * Computed once when the class loads; snapshots go directly under it, recordings and their
     * preview images under its "video/" subfolder.
     */
    private static final String PICTUREPATH = Environment
            .getExternalStorageDirectory().getPath() + "/snapshot/";

    /**
     * Time of the last fling or multi-touch event, compared with FLING_MIN_TIME in onFling.
     */
    private long mStartFlingTime = 0;
    private long mEndFlingTime = 0;
    /**
     * Time of the last accepted record tap, for the one-second record debounce; 0 means no tap
     * yet.
     */
    private long mStartRecordTime = 0;
    /**
     * Read from the "canvas" preference in InitData before setContentView, so onCreate can pick
     * the preview or preview_canvas layout.
     */
    private int mCanvasType = 0;// 绘制方式 0surface 1canvas
    /**
     * Current alarm-output popup, kept so a rotation can dismiss it.
     */
    private AlarmPopWindow mAlarmPopwindow;

    /**
     * Created with the activity on the main thread, so each message posted here from worker
     * threads, timer tasks and callbacks is handled on the main thread and may touch views.
     */
    private Handler mHandler = new Handler() {
        // Counter for the talk icon animation, shared by all windows; frames alternate by parity,
        // so 1 shows calling2 and 2 shows calling1.
        int time = 0;

        @Override
        public void handleMessage(Message msg) {
            // Any exception, for example from a view torn down while a message was queued, is
            // printed and swallowed so the message loop keeps running.
            try {
                switch (msg.what) {
                    // Login failures carry a string resource id in "resId", already mapped from
                    // the SDK error code.
                    case LOGINDEVICEFAILED: {
                        int resId = msg.getData().getInt("resId");
                        showToast(resId);
                        break;
                    }
                    case REALPLAYFAILED: {
                        // The render index and caption come in the bundle. The panel behind the
                        // video is shown with the error text, and the text is wiped five seconds
                        // later, with null checks in case the window entry is gone by then.
                        final int renderIndex = msg.getData().getInt("num");
                        String textName = msg.getData().getString("textName");
                        mWindows[renderIndex].showSurfaceBack();
                        mWindows[renderIndex].surfaceText.setText(textName);
                        mHandler.postDelayed(new Runnable() {
                            public void run() {
                                if (null != mWindows[renderIndex]
                                        && null != mWindows[renderIndex].surfaceText) {
                                    mWindows[renderIndex].surfaceText.setText("");
                                }
                            }
                        }, 5000);
                        break;
                    }
                    // Success hides the back panel so the video surface is visible and puts the
                    // channel name under the window.
                    case REALPLAYSUCESS: {
                        int renderIndex = msg.getData().getInt("num");
                        String textName = msg.getData().getString("textName");
                        mWindows[renderIndex].hideSurfaceBack();
                        mWindows[renderIndex].surfaceText.setText(textName);
                        break;
                    }
                    // Sent once a second by the talk timer. If the timer was cancelled between the
                    // tick and its handling, the check below puts the icon back on its first
                    // frame.
                    case TALKREFRESH: {
                        time++;
                        int renderIndex = msg.getData().getInt("num");
                        mWindows[renderIndex].surfaceTalk
                                .setImageResource(mTalkingIcon[time % 2]);
                        if (null == mTalkTimer) {
                            mWindows[renderIndex].surfaceTalk
                                    .setImageResource(mTalkingIcon[0]);
                        }
                        break;
                    }
                    // The same two-frame animation, driven by the window's own recordIndex so each
                    // recording window blinks on its own. A tick that arrives after recording
                    // stopped leaves the icon on frame 0.
                    case RECORDREFRESH: {
                        int renderIndex = msg.getData().getInt("num");
                        int recordIndex = mWindows[renderIndex].recordIndex++;
                        mWindows[renderIndex].surfaceRecord
                                .setImageResource(mRecordIcon[recordIndex % 2]);
                        if (!mWindows[renderIndex].bRecording) {
                            mWindows[renderIndex].surfaceRecord
                                    .setImageResource(mRecordIcon[0]);
                        }
                        break;
                    }
                    // Sent before a login or open starts, with the render index in arg1 rather
                    // than in a bundle; it hides the back panel and clears that window's caption.
                    case STARTOPEN: {
                        int renderIndex = msg.arg1;
                        mWindows[renderIndex].hideSurfaceBack();
                        mWindows[renderIndex].surfaceText.setText("");
                        break;
                    }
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
     * Opens one channel into the chosen window. A modal progress dialog is shown on the caller's
     * thread, then a worker thread looks up the device, logs in, checks that the channel exists,
     * queries monitor permission and calls openChannel; each exit dismisses the dialog.
     * mCurrentChooseId is read inside the thread, not captured at call time. PlayNum is the
     * zero-based channel number on the device, channelId the local channels row id.
     */
    private void playChannel(int channelId, String fullChannelName, int PlayNum) {
        mProgressDialog = ProgressDialog.show(this, getString(R.string.common_msg_wait), getString(R.string.common_msg_connecting));
        mProgressDialog.setCancelable(false);
        // Worker thread because login and the SDK queries block. The dialog is not cancelable, so
        // it stays up until one of the exits below dismisses it.
        new Thread(THREADNAME + (++mThreadIndex)) {

            @Override
            public void run() {
                // loginDevice fills this with the SDK error code, which is used for the failure
                // caption.
                AV_OUT_Login mAV_OUT_Login = new AV_OUT_Login();
                Message msg = mHandler.obtainMessage();
                msg.what = STARTOPEN;
                msg.arg1 = mCurrentChooseId;
                mHandler.sendMessage(msg);
                // Returns null when no device row matches the channel, and loginDevice turns a
                // null device into a null handle, so that case also reaches the failure branch.
                Device mDevice = getDeviceByLocalChannel(channelId);
                AV_HANDLE mAV_HANDLE = loginDevice(mDevice, mAV_OUT_Login);
                if (null == mAV_HANDLE) {
                    msg = mHandler.obtainMessage();
                    Bundle mData = new Bundle();
                    msg.what = REALPLAYFAILED;
                    mData.putInt("num", mCurrentChooseId);
                    // MsgHelper maps the SDK error code to a string resource id, shown before the
                    // channel name.
                    int errorId = MsgHelper.instance().getMsg(mAV_OUT_Login.emErrorCode);
                    mData.putString("textName", mActivity.getString(errorId)
                            + " - " + fullChannelName);
                    msg.setData(mData);
                    mHandler.sendMessage(msg);
                    dismissDialog();
                    return;
                }
                // The handle is cast to CDevice to read the channel count reported at login.
                CDevice newDevice = (CDevice) mAV_HANDLE;
                int channelCount = newDevice.getDevInfo().channelcount;
                // Channel numbers are zero-based, so a four-channel device accepts 0 to 3 and a
                // request for 4 fails here. The login is then given back through
                // checkForHasChannel unless something else uses it.
                if (PlayNum >= channelCount) {
                    msg = mHandler.obtainMessage();
                    Bundle mData = new Bundle();
                    msg.what = REALPLAYFAILED;
                    mData.putInt("num", mCurrentChooseId);
                    mData.putString("textName", mActivity. // 请求播放通道号大于等于设备通道数
                            getString(R.string.push_chn_not_exist) + " - " + fullChannelName);
                    msg.setData(mData);
                    mHandler.sendMessage(msg);
                    checkForHasChannel(mAV_HANDLE);
                    dismissDialog();
                    return;
                }
                // 查询用户权限
                AV_IN_QueryUserInfo param = new AV_IN_QueryUserInfo();
                param.nChanneID = PlayNum;
                param.authTpe = AuthType.MONITOR;
                AV_OUT_QueryUserInfo querryResult = new AV_OUT_QueryUserInfo();
                // A false return is reported as a login timeout; a true return with bHasPermission
                // false is reported as missing permission.
                boolean ret = AVNetSDK.AV_QuerryUserInfo(mAV_HANDLE, param, querryResult);
                if (!ret) {
                    msg = mHandler.obtainMessage();
                    Bundle mData = new Bundle();
                    msg.what = REALPLAYFAILED;
                    mData.putInt("num", mCurrentChooseId);
                    mData.putString("textName", mActivity. // 登录超时
                            getString(R.string.login_timeout) + " - " + fullChannelName);
                    msg.setData(mData);
                    mHandler.sendMessage(msg);
                    checkForHasChannel(mAV_HANDLE);
                    dismissDialog();
                    return;
                } else if (ret && querryResult.bHasPermission) {
                    // Opens on this same worker thread, targeting mCurrentChooseId as read now;
                    // subType comes from the previewType column of the device row.
                    openChannel(channelId, PlayNum, fullChannelName, mCurrentChooseId, mAV_HANDLE,
                            mDevice.getSubType());
                    dismissDialog();
                    return;
                } else {
                    msg = mHandler.obtainMessage();
                    Bundle mData = new Bundle();
                    msg.what = REALPLAYFAILED;
                    mData.putInt("num", mCurrentChooseId);
                    mData.putString("textName", mActivity. // 没有权限
                            getString(R.string.common_msg_no_permission) + " - "
                            + fullChannelName);
                    msg.setData(mData);
                    mHandler.sendMessage(msg);
                    checkForHasChannel(mAV_HANDLE);
                    dismissDialog();
                    return;
                }
            }

        }.start();
    }

    /**
     * Maps SDK error codes to string resources; assigned in InitData.
     */
    private MsgHelper mHelper;

    /**
     * Logs out the device held by window renderIndex unless it is still in use. It stays when
     * another window with a live player holds the same handle, when it equals mAV_HANDLE
     * (openChannel passes the handle it is about to reuse), or when it is the talk device.
     * Example: windows 0 and 2 both play from device D, so closing 0 finds window 2 and keeps D;
     * if 2 were empty, D would be logged out, removed from mDeviceList and cleared from window 0.
     */
    private void checkForHasChannel(int renderIndex, AV_HANDLE mAV_HANDLE) { // 查询设备是否还有通道在使用，没有则注销
        boolean flg = false;
        AV_HANDLE deviceLogin = mWindows[renderIndex].device;
        for (int i = 0; i < WINDOWCOUNT; i++) {
            if (mWindows[i].player != null && i != renderIndex
                    && mWindows[i].device == deviceLogin) {
                flg = true;
                break;
            } else if (i == renderIndex && deviceLogin == mAV_HANDLE) {
                flg = true;
                break;
            } else {
                continue;
            }
        }
        // The talk session also holds its device, so a device used for talk stays logged in even
        // when no window plays from it.
        if (!(mTalkDevice == deviceLogin || flg)) {
            AVNetSDK.AV_Logout(deviceLogin);
            mWindows[renderIndex].device = null;
            synchronized (mDeviceList) {
                mDeviceList.remove(deviceLogin);
            }
        }
    }

    /**
     * Same test for a handle not attached to a window, as after a failed open or a failed
     * permission query. The handle is logged out and dropped from the cache unless a window with a
     * live player or the talk session uses it; no window field is cleared.
     */
    private void checkForHasChannel(AV_HANDLE deviceLogin) {
        boolean flg = false;
        for (int i = 0; i < WINDOWCOUNT; i++) {
            if (mWindows[i].player != null && mWindows[i].device == deviceLogin) {
                flg = true;
                break;
            } else {
                continue;
            }
        }
        if (!(mTalkDevice == deviceLogin || flg)) {
            AVNetSDK.AV_Logout(deviceLogin);
            synchronized (mDeviceList) {
                mDeviceList.remove(deviceLogin);
            }
        }
    }

    /**
     * The activity itself, assigned at the end of InitData; anonymous classes and worker threads
     * use it for strings and views.
     */
    private Activity mActivity;

    /**
     * Reads one devices row by local id. The selected columns are in the order of the Device
     * constructor, so previewType becomes subType and devicetype becomes devType. Returns null
     * when no row matches; the cursor is closed either way.
     */
    private Device getDeviceByLocalId(int localId) { // 根据设备ID查询设备信息
        String deviceSql = "SELECT ip,port,username,password,id "
                + ",previewType,devicetype" + " FROM devices WHERE id = ?";
        Cursor cursor = mDataBase.rawQuery(deviceSql,
                new String[] { String.valueOf(localId) });
        Device mDevice = null;
        if (cursor.moveToNext()) {
            mDevice = new Device(cursor.getString(0), cursor.getInt(1),
                    cursor.getString(2), cursor.getString(3), cursor.getInt(4)
                    , cursor.getInt(5), cursor.getInt(6));
        }
        cursor.close();
        return mDevice;
    }

    /**
     * Same lookup, reached through the channel: the subquery takes the channel row's did, so an
     * unknown channel id gives no row and a null result.
     */
    private Device getDeviceByLocalChannel(int localChannelId) {// 根据通道ID查询设备信息
        String deviceSql = "SELECT ip,port,username,password,id"
                + ",previewType,devicetype"
                + " FROM devices WHERE id = (SELECT did FROM channels WHERE id = ?)";
        Cursor cursor = mDataBase.rawQuery(deviceSql,
                new String[] { String.valueOf(localChannelId) });
        Device mDevice = null;
        if (cursor.moveToNext()) {
            mDevice = new Device(cursor.getString(0), cursor.getInt(1),
                    cursor.getString(2), cursor.getString(3), cursor.getInt(4)
                    , cursor.getInt(5), cursor.getInt(6));
        }
        cursor.close();
        return mDevice;
    }

    /**
     * Brings the channels table in line with the names the device reports. Example: six local rows
     * and four names delete the rows numbered 4 and 5, update rows 0 to 3 and set channelcount to
     * 4; two local rows and four names update rows 0 and 1 and insert rows 2 and 3. The
     * update/insert split uses the row count as a number threshold, so it assumes local rows are
     * numbered 0 to count minus 1.
     */
    private void updateLocalName(String[] mNames, int localId) {// 根据返回的通道名更新本地数据库通道信息
        // 1.删除多余的通道
        // 2.逐一更新通道名
        // 3.更新设备表的通道数

        if (null == mNames) {
            return;
        }
        int mLength = mNames.length;
        // Deleting first means the count below covers only rows numbered below the reported
        // length.
        mDataBase.delete("channels", "did=? and num >=?", new String[] {
                String.valueOf(localId), String.valueOf(mLength) });

        String new_SQL = "SELECT count(*) FROM channels WHERE did = " + localId;
        Cursor cursor = mDataBase.rawQuery(new_SQL, null);
        int localLength = 0;
        // count(*) yields one row; its value is kept, and it is 0 when the device has no channel
        // rows.
        while (cursor.moveToNext()) {
            localLength = cursor.getInt(0);
        }
        cursor.close();

        // i is both the channel number and the position in the reported name list.
        for (int i = 0; i < mLength; i++) {
            if (i < localLength) {
                mDataBase.execSQL(
                        "UPDATE channels SET name =?  WHERE did = ? and num = ?",
                        new Object[] { mNames[i], localId, i });
            } else {
                mDataBase.execSQL(
                        "INSERT INTO channels(did,num,name) VALUES(?,?,?)",
                        new Object[] { localId, i, mNames[i] });
            }
        }
        new_SQL = "UPDATE devices SET channelcount = " + mLength + " WHERE id= "
                + localId;
        mDataBase.execSQL(new_SQL);
    }

    /**
     * A channel to open: channelNum is the channel number on the device, playNum the render window
     * it goes to, localChannelId its channels row id and channelShowName its caption.
     */
    class Channel {
        private int channelNum;

        public int getChannelNum() {
            return channelNum;
        }

        public String getChannelShowName() {
            return channelShowName;
        }

        public int getLocalChannelId() {
            return localChannelId;
        }

        public int getPlayNum() {
            return playNum;
        }

        private String channelShowName;
        private int localChannelId;
        private int playNum;

        public Channel(int channelNum, int playNum, int localChannelId,
                       String channelShowName) {
            this.channelNum = channelNum;
            this.playNum = playNum;
            this.localChannelId = localChannelId;
            this.channelShowName = channelShowName;
        }

    }

    /**
     * A devices row plus the channels playChannels wants to open on it; the list starts empty and
     * only playChannels fills it.
     */
    class Device {
        public ArrayList<Channel> getChannelList() {
            return channelList;
        }

        public int getDevType() {
            return devType;
        }

        public int getId() {
            return id;
        }

        public String getIp() {
            return ip;
        }

        public String getPassWord() {
            return passWord;
        }

        public int getPort() {
            return port;
        }

        public int getSubType() {
            return subType;
        }

        public String getUserName() {
            return userName;
        }

        private ArrayList<Channel> channelList;
        private String ip;
        private int port;
        private String userName;
        private String passWord;
        private int id;
        private int subType;
        private int devType;

        public Device(String ip, int port, String userName, String passWord,
                      int id, int subType, int devType) {
            this.ip = ip;
            this.port = port;
            this.userName = userName;
            this.passWord = passWord;
            this.id = id;
            this.subType = subType;
            this.devType = devType;
            this.channelList = new ArrayList<Channel>();
        }

    }

    /**
     * True while a dialog activity or the alarm popup opened from here is up. It blocks opening
     * another one and is cleared by onActivityResult, the popup's dismiss listener and the talk
     * start callback.
     */
    private boolean mIsOpenDialog = false;

    /**
     * Shows the alarm-output popup for the chosen window when it plays and no dialog is open,
     * sized from the cell size. In portrait a 540-pixel cell width gives 1080 by 720, shown 18
     * pixels below the button. In landscape a 540-pixel cell height gives 1050 by 720, moved up by
     * the button height and left by the popup width plus half the difference between the side menu
     * and button widths, so it opens beside the side menu.
     */
    private void openAlarmOut(View v) { // 打开报警联动
        if (mWindows[mCurrentChooseId].player != null && !mIsOpenDialog) {
            // The window's localId is a channel id; the popup needs the id of the device row
            // behind it.
            int deviceLocalId = getDeviceByLocalChannel(
                    mWindows[mCurrentChooseId].localId).id;
            mAlarmPopwindow = new AlarmPopWindow(mActivity,
                    mWindows[mCurrentChooseId].device, deviceLocalId);
            int x = 0;
            int y = 0;
            int windowWidth = 0;
            int windowHeight = 0;
            if (mIsPortrait) {
                windowWidth = mSurfaceRootWidth * 2;
                windowHeight = mSurfaceRootWidth * 4 / 3;
                y = 18;
            } else {
                windowWidth = mSurfaceRootHeight * 2 - 30;
                windowHeight = mSurfaceRootHeight * 4 / 3;
                y = -v.getHeight();
                x = -(windowWidth + (mWidthScreenMenu.getWidth() - v.getWidth()) / 2);
            }
            mAlarmPopwindow.showPopWindow(v, windowWidth, windowHeight, x, y);
            mIsOpenDialog = true;
            // Clears the guard however the popup is closed.
            mAlarmPopwindow.setDismissListener(new AlarmPopWindow.PopDismissListener() {
                @Override
                public void onDismiss() {
                    mIsOpenDialog = false;
                }
            });
        }
    }

    /**
     * Starts live video of device channel id in window renderIndex on an existing login and
     * reports through mHandler; runs on worker threads. A player already in that window is stopped
     * first, passing deviceHandle so the same device is not logged out just before it is reused.
     * On failure the caption shows the SDK error and the login is given back if unused. On
     * success, rendering and audio follow full-screen mode, the pause state and the sound switch.
     */
    private void openChannel(int localId, int id, String fullChannelName, int renderIndex,
                             AV_HANDLE deviceHandle, int subType) {
        AV_IN_RealPlay param = new AV_IN_RealPlay();
        param.nChannelID = id;
        param.nSubType = subType;
        param.playerEventListener = this;
        param.netWorkListener = this;
        param.playView = (IPlayView) mWindows[renderIndex].surfaceView;
        // Clears the window's caption and back panel before the slow open.
        Message msg = mHandler.obtainMessage();
        msg.what = STARTOPEN;
        msg.arg1 = renderIndex;
        mHandler.sendMessage(msg);
        if (null != mWindows[renderIndex].player) {
            AVNetSDK.AV_CloseAudio(mWindows[renderIndex].player);
            AVNetSDK.AV_StopRealPlay(mWindows[renderIndex].player);
            checkForHasChannel(renderIndex, deviceHandle);
            mWindows[renderIndex].player = null;
        }

        // 处理对应的窗口
        AV_HANDLE player = AVNetSDK.AV_RealPlay(deviceHandle, param, null);
        // A null player means the open failed; AV_GetLastError supplies the reason shown in the
        // caption.
        if (null == player) {
            msg = mHandler.obtainMessage();
            Bundle mData = new Bundle();
            msg.what = REALPLAYFAILED;
            mData.putInt("num", renderIndex);
            int errorId = MsgHelper.instance().getMsg(AVNetSDK.AV_GetLastError());
            mData.putString(
                    "textName",
                    mActivity.getString(errorId)
                            + " - " + fullChannelName);
            msg.setData(mData);
            mHandler.sendMessage(msg);
            checkForHasChannel(deviceHandle);
            return;
        }

        // From here the window holds the player and device handle that close and
        // checkForHasChannel look at.
        mWindows[renderIndex].open(localId, id, player, deviceHandle);
        // Full screen hides the other windows, so only the chosen one renders, and only while
        // resumed. Example: in full screen with window 0 chosen, an open into window 2 leaves
        // rendering off. The pause state is read under mStateFlg, the lock that onPause and
        // onResume take when they change it.
        if (mIsFullScreen) {
            if (renderIndex == mCurrentChooseId) {
                synchronized (mStateFlg) {
                    if (mState == ActivityState.Resume) {
                        AVNetSDK.AV_EnableRender(mWindows[renderIndex].player, true);
                    } else {
                        AVNetSDK.AV_EnableRender(mWindows[renderIndex].player, false);
                    }
                }
            } else {
                AVNetSDK.AV_EnableRender(mWindows[renderIndex].player, false);
            }
        } else {
            synchronized (mStateFlg) {
                if (mState == ActivityState.Resume) {
                    AVNetSDK.AV_EnableRender(mWindows[renderIndex].player, true);
                } else {
                    AVNetSDK.AV_EnableRender(mWindows[renderIndex].player, false);
                }
            }
        }
        msg = mHandler.obtainMessage();
        Bundle mData = new Bundle();
        msg.what = REALPLAYSUCESS;
        mData.putInt("num", renderIndex);
        mData.putInt("localChannelId", localId);
        mData.putString("textName", fullChannelName);
        msg.setData(mData);
        mHandler.sendMessage(msg);
        // Listening follows the chosen window: every player's audio is closed, and the newly
        // opened player's audio is opened only when it is the chosen one.
        if (mSoundOn && renderIndex == mCurrentChooseId) {
            for (int i = 0; i < 4; i++) {
                if (mWindows[i].player != null) {
                    AVNetSDK.AV_CloseAudio(mWindows[i].player);
                }
            }
            // 打开新播放的声音
            if (mWindows[renderIndex].player != null) {
                AVNetSDK.AV_OpenAudio(mWindows[renderIndex].player);
            }
        }
    }

    /**
     * Negotiates a talk format with the device and starts talk on channel 0; runs on a worker
     * thread, so toasts are posted to the UI thread. It returns false after a toast when the
     * format query fails, the device lists no formats, none of the preferred formats is supported,
     * or AV_StartTalk returns null. On success mTalk and mIsTalking are set, and the caller
     * records the device in mTalkDevice.
     */
    private boolean startTalk(AV_HANDLE deviceHandle) {
        // 获取对讲类型
        AV_IN_TalkFormat format = new AV_IN_TalkFormat();
        AV_OUT_TalkFormat format_out = new AV_OUT_TalkFormat();
        format_out.lstAudioFormat = new LinkedList<AV_Audio_Format>();
        // The query fills lstAudioFormat with the formats the device supports.
        if (!AVNetSDK.AV_QueryTalkFormat(deviceHandle, format, format_out)) {
            runOnUiThread(new Runnable() {
                public void run() {
                    showToast(R.string.common_msg_connect_timeout);
                }
            });
            return false;
        }
        if (0 == format_out.lstAudioFormat.size()) {// 设备不支持对讲
            runOnUiThread(new Runnable() {
                public void run() {
                    showToast(R.string.preview_talk_not_supportd);
                }
            });
            return false;
        }
        // 手机端支持的对讲格式，按优先顺序排列
        List<AV_Audio_Format> lstAudioTypeExp = new LinkedList<AV_Audio_Format>();
        // Preference order, first match wins: G711A, then raw type 3, then PCM, each at 16000 and
        // then 8000 samples per second, followed by the same three at 8192. All are 16-bit.
        lstAudioTypeExp.add(new AV_Audio_Format(AV_Audio_Format.AT_ENCODE_FORMAT_G711A, 16000, AV_Audio_Format.AT_DEPTH_16));
        lstAudioTypeExp.add(new AV_Audio_Format(AV_Audio_Format.AT_ENCODE_FORMAT_G711A, 8000, AV_Audio_Format.AT_DEPTH_16));
        lstAudioTypeExp.add(new AV_Audio_Format(3, 16000, AV_Audio_Format.AT_DEPTH_16));
        lstAudioTypeExp.add(new AV_Audio_Format(3, 8000, AV_Audio_Format.AT_DEPTH_16));
        lstAudioTypeExp.add(new AV_Audio_Format(AV_Audio_Format.AT_ENCODE_FORMAT_PCM, 16000, AV_Audio_Format.AT_DEPTH_16));
        lstAudioTypeExp.add(new AV_Audio_Format(AV_Audio_Format.AT_ENCODE_FORMAT_PCM, 8000, AV_Audio_Format.AT_DEPTH_16));

        lstAudioTypeExp.add(new AV_Audio_Format(AV_Audio_Format.AT_ENCODE_FORMAT_G711A, 8192, AV_Audio_Format.AT_DEPTH_16));
        lstAudioTypeExp.add(new AV_Audio_Format(3, 8192, AV_Audio_Format.AT_DEPTH_16));
        lstAudioTypeExp.add(new AV_Audio_Format(AV_Audio_Format.AT_ENCODE_FORMAT_PCM, 8192, AV_Audio_Format.AT_DEPTH_16));
        // inde is reset for each preferred format, so after a match it holds that format's index
        // in the device's list. Example: the device lists PCM 8000 then G711A 8000; G711A 16000
        // matches nothing, G711A 8000 matches at index 1, so entry 1 is used. Matching uses
        // AV_Audio_Format.equals.
        int inde = 0;
        boolean bState = false;
        for (AV_Audio_Format audio_Format : lstAudioTypeExp) {
            inde = 0;
            // 判断设备是否支持编码方式
            for (AV_Audio_Format audio_Format_support : format_out.lstAudioFormat) {
                if (audio_Format_support.equals(audio_Format)) {
                    bState = true;
                    break;
                }
                inde++;
            }

            if (bState) {
                break;
            }
        }
        if (!bState) {
            runOnUiThread(new Runnable() {
                public void run() {
                    showToast(R.string.preview_talk_format_not_support);
                }
            });
            return false;
        }
        // Encoding, bit depth and rate are copied from the device's own entry at inde, not from
        // the preference list.
        AV_IN_Talk param = new AV_IN_Talk();
        param.nChannelID = 0;
        // 取得设备支持的编码方式
        param.nEncodeType = format_out.lstAudioFormat.get(inde).nEncodeType;
        param.nBitsPerSample = format_out.lstAudioFormat.get(inde).nBitsPerSample;
        param.nSamplesPerSecond = format_out.lstAudioFormat.get(inde).nSamplesPerSecond;

        // playerEventListener is this activity, so onPlayEvent also receives events for the talk
        // handle.
        param.playerEventListener = this;
        mTalk = AVNetSDK.AV_StartTalk(deviceHandle, param, null);
        if (null == mTalk) {
            runOnUiThread(new Runnable() {
                public void run() {
                    showToast(R.string.preview_talk_failed);
                }
            });
            return false;
        }
        mIsTalking = true;
        return true;
    }

    /**
     * Ends the running talk, if there is one. It cancels the icon timer, resets every window's
     * talk icon on the UI thread, stops the SDK talk and gives the device back. mTalkDevice is
     * cleared before checkForHasChannel so the talk no longer counts as a user, and a device with
     * no playing window can then be logged out.
     */
    private void stopTalk() {
        if (null != mTalk) {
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
            AVNetSDK.AV_StopTalk(mTalk);
            AV_HANDLE talkDevice = mTalkDevice;
            mTalkDevice = null;
            checkForHasChannel(talkDevice);

            mTalk = null;
            mIsTalking = false;
        }
    }

    /**
     * Closes window renderIndex; nothing happens unless it has a player. The channel is saved
     * while localId and caption still hold it, and recording is stopped while the player still
     * exists. The caption is then set by reason, audio and playback stop, the device is given back
     * and the window is reset. Callers run on the main thread; exceptions are printed and
     * swallowed.
     */
    private void close(int renderIndex, int flg) { // 关闭渲染窗口1-4中某个窗口
        try {
            if (null != mWindows[renderIndex].player) {

                saveOnePlayer(renderIndex);
                stopRecord(renderIndex);

                // Only the talk icon animation stops here; mTalk is not touched, so the talk
                // session itself stays open.
                if (renderIndex == mCurrentChooseId && mIsTalking
                        && mWindows[renderIndex].surfaceTalk.getVisibility() == View.VISIBLE) {
                    if (mTalkTimerTask != null) {
                        mTalkTimerTask.cancel();
                        mTalkTimerTask = null;
                    }
                    if (mTalkTimer != null) {
                        mTalkTimer.cancel();
                        mTalkTimer = null;
                    }
                }
                mWindows[renderIndex].surfaceTalk
                        .setImageResource(R.drawable.calling1);
                // The current caption is the channel name, so a disconnect shows the disconnected
                // text, " - ", then that name.
                String text = null;
                switch (flg) {
                    case NORMALCLOSE:
                        text = getString(R.string.local_cfg_close)
                                + " - "
                                + mWindows[renderIndex].surfaceText.getText()
                                .toString();
                        mWindows[renderIndex].surfaceText.setText("");
                        break;
                    case DISCONNECTCLOSE:
                        text = getString(R.string.dev_state_disconnected)
                                + " - "
                                + mWindows[renderIndex].surfaceText.getText()
                                .toString();
                        mWindows[renderIndex].surfaceText.setText(text);
                        break;
                    case NOTSUPPORTCLOSE:

                        break;
                    case LOWMEMORYCLOSE:
                        text = getString(R.string.common_msg_low_memory)
                                + " - "
                                + mWindows[renderIndex].surfaceText.getText()
                                .toString();
                        mWindows[renderIndex].surfaceText.setText(text);
                        break;
                    case NOTSUPPORTRESOLUTIONCLOSE:
                        text = getString(R.string.player_resolution_not_supportd)
                                + " - "
                                + mWindows[renderIndex].surfaceText.getText()
                                .toString();
                        mWindows[renderIndex].surfaceText.setText(text);
                        break;
                    default:
                        break;
                }
                // Each reason except NORMALCLOSE leaves text that is cleared five seconds later.
                if (flg != NORMALCLOSE) {
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            if (null != mWindows[renderIndex]
                                    && null != mWindows[renderIndex].surfaceText) {
                                mWindows[renderIndex].surfaceText.setText("");
                            }
                        }
                    }, 5000);
                }
                AVNetSDK.AV_CloseAudio(mWindows[renderIndex].player);
                AVNetSDK.AV_StopRealPlay(mWindows[renderIndex].player);
                // Null as the reuse handle means only other playing windows and the talk session
                // can keep the device logged in.
                checkForHasChannel(renderIndex, null);
                mWindows[renderIndex].close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by every open path; dismissDialog nulls it, and each new dialog replaces it.
     */
    private ProgressDialog mProgressDialog = null;
    /**
     * Only ever incremented; gives worker threads distinct names.
     */
    private int mThreadIndex = 0;
    /**
     * Index of the chosen window, the target of menu actions, single opens and audio; changed when
     * a window is tapped.
     */
    private int mCurrentChooseId = 0;
    /**
     * Pages shown by mViewPager; the menu buttons replace its contents and then call
     * notifyDataSetChanged.
     */
    private List<View> mSwitchList = new ArrayList<View>();
    private ViewPagerAdapter mViewAdapter;
    private ViewPager mViewPager;
    private View mMenuSecondHome;
    /**
     * The three page indicator dots, lit by onPageSelected.
     */
    private List<ImageView> mSwitchIconList = new ArrayList<ImageView>();
    private InputMethodManager mInputManager;

    /**
     * Turns listening off: both the portrait and landscape sound icons change, and every open
     * player's audio is closed.
     */
    private void closeAudio() {
        mMenuHomeSound.setImageResource(R.drawable.menu_home_soundoff);
        menu_hor_sound.setImageResource(R.drawable.more_hor_sound0ff);
        mSoundOn = false;
        for (int i = 0; i < WINDOWCOUNT; i++) {
            if (mWindows[i] != null && null != mWindows[i].player) {
                AVNetSDK.AV_CloseAudio(mWindows[i].player);
            }
        }
    }

    /**
     * Turns listening on for the chosen window only.
     */
    private void openAudio() {
        mMenuHomeSound.setImageResource(R.drawable.menu_home_soundon);
        menu_hor_sound.setImageResource(R.drawable.more_hor_sound);
        mSoundOn = true;
        if (null != mWindows[mCurrentChooseId].player) {
            AVNetSDK.AV_OpenAudio(mWindows[mCurrentChooseId].player);
        }
    }

    /**
     * Saves the playing windows as a named group, both in memory and in the groups table.
     * channelMap lists "localId&slot" pairs with one-based slots, so channel 12 in window 0 and
     * channel 40 in window 2 give "12&1,40&3". In memory the ids array keeps -1 for empty slots,
     * matching what getGroupData builds from the same string.
     */
    private void saveGroup(String groupName) {
        Integer[] mIds = new Integer[WINDOWCOUNT];
        String[] textNames = new String[WINDOWCOUNT];
        Arrays.fill(mIds, -1);
        String imageString = null;
        StringBuffer group = new StringBuffer();
        for (int i = 0; i < WINDOWCOUNT; i++) {
            if (mWindows[i].player != null) {
                mIds[i] = mWindows[i].localId;// 通道的系统id
                textNames[i] = mWindows[i].surfaceText.getText().toString();
                imageString = mWindows[i].localId + "&"
                        + (i + 1);
                group.append((group.length() > 0 ? ("," + imageString)
                        : imageString));
            }
        }

        HashMap<Integer[], String[]> map = new HashMap<Integer[], String[]>();
        map.put(mIds, textNames);
        mGroupList.add(map);
        mGroupNames.add(groupName);
        String group_SQL = "INSERT INTO groups(name,channelMap) VALUES(?,?)";
        mDataBase.execSQL(group_SQL, new Object[] { groupName,
                group.toString() });
    }

    /**
     * Asks for a group name through DialogActivity type 0 when at least one window plays; the
     * answer returns in onActivityResult under OPENGROUP and is saved by saveGroup.
     */
    private void openGroup() {
        boolean mHasPlayer = false;
        for (int i = 0; i < WINDOWCOUNT; i++) {
            if (mWindows[i].player != null) {
                mHasPlayer = true;
                break;
            }
        }
        if (!mHasPlayer) {
            showToast(R.string.remote_chn_open_channel_first);
        } else if (!mIsOpenDialog) {
            Intent mIntent = new Intent();
            mIntent.putExtra("type", 0); // 打开分组类型
            mIntent.setClass(getApplicationContext(), DialogActivity.class);
            startActivityForResult(mIntent, OPENGROUP);
            mIsOpenDialog = true;
        }
    }

    /**
     * Toggles talk on the chosen window. Starting needs a playing window and no open dialog: the
     * icon and its timer start at once, listening is turned off, and startTalk runs on a worker
     * thread behind a progress dialog. Stopping works without a player, so a talk started from the
     * talk list can be ended here. mIsOpenDialog stays set until the result comes back.
     */
    private void onAudioTalk(View v) {
        if (mWindows[mCurrentChooseId].player != null || mIsTalking) {
            if (!mIsTalking) {
                if (!mIsOpenDialog) {
                    mWindows[mCurrentChooseId].surfaceTalk
                            .setVisibility(View.VISIBLE);
                    mMenuHomeTalk
                            .setImageResource(R.drawable.menu_home_talkon);
                    menu_hor_talk.setImageResource(R.drawable.more_hor_talkon);
                    mTalkTimer = new Timer();
                    mTalkTimerTask = new FreshTimerTask(TALKREFRESH,
                            mCurrentChooseId);
                    mTalkTimer.scheduleAtFixedRate(mTalkTimerTask, 0, 1000);
                    // Talk and listening are exclusive; the sound buttons likewise stop talk
                    // before turning sound on.
                    closeAudio();
                    mProgressDialog = ProgressDialog.show(this,
                            getString(R.string.common_msg_wait),
                            getString(R.string.common_msg_connecting));
                    mProgressDialog.setCancelable(false);
                    mIsOpenDialog = true;
                    new Thread() {
                        public void run() {
                            // Uses the chosen window's device as it is when the thread runs.
                            final boolean flg = startTalk(mWindows[mCurrentChooseId].device);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // If the activity is finishing, only the dialog is dismissed;
                                    // icons and timer are left to teardown.
                                    if (isFinishing()) {
                                        mProgressDialog.dismiss();
                                        mIsOpenDialog = false;
                                        return;
                                    }
                                    // Failure undoes the icons, the timer and the talk icon;
                                    // success records the device so checkForHasChannel keeps it
                                    // logged in while talking.
                                    if (!flg) {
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
                                        mProgressDialog.dismiss();
                                        mIsOpenDialog = false;
                                    } else {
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
                mMenuHomeTalk.setImageResource(R.drawable.menu_home_talk);
                menu_hor_talk.setImageResource(R.drawable.more_hor_talk);
                stopTalk();
            }
        }
    }

    /**
     * Writes window renderIndex's channel to the channels table as playing in that slot, if the
     * window has a player; nowIds holds the id last written per slot. Example: slot 1 last held
     * channel 7 and now plays 9, so row 7 gets isplay 0 and row 9 gets isplay 1 with playNum 1. If
     * 9 was also recorded for slot 3, that slot is reset to -1 so a channel is recorded under one
     * slot. Empty windows keep their old record.
     */
    private void saveOnePlayer(int renderIndex) {
        if (mWindows[renderIndex].player != null) {
            String sql_update = "UPDATE channels SET isplay = 0,playNum = 0 WHERE id = "
                    + nowIds[renderIndex];
            mDataBase.execSQL(sql_update);

            nowIds[renderIndex] = mWindows[renderIndex].localId;
            nowNames[renderIndex] = mWindows[renderIndex].surfaceText.getText()
                    .toString();
            for (int i = 0; i < WINDOWCOUNT; i++) {
                if (renderIndex != i && nowIds[i] == nowIds[renderIndex]) {
                    nowIds[i] = -1;
                }
            }
            if (nowIds[renderIndex] != -1) {
                sql_update = "UPDATE channels SET isplay = 1,playNum = ? WHERE id = ?";
                mDataBase.execSQL(sql_update, new Object[] { renderIndex,
                        nowIds[renderIndex] });
            }
        }
    }

    private void saveAllPlayer() {
        for (int i = 0; i < WINDOWCOUNT; i++) {
            saveOnePlayer(i);

        }
    }

    /**
     * The window's record state is reset first; the SDK recording is stopped only if a player
     * still exists.
     */
    private void stopRecord(int renderIndex) {
        mWindows[renderIndex].stopRecord();
        if (null != mWindows[renderIndex].player)
            AVNetSDK.AV_StopRecord(mWindows[renderIndex].player);
    }

    /**
     * Starts recording the window's stream to external storage, if it has a player, storage is
     * mounted and UIUtility.checkSDCard passes. Only a window whose video has begun records;
     * bPlaying is set by the first resolution callback. The clip and its preview snapshot share a
     * name stem from the "yyyyMMddHHmmss" pattern, ending in .dav and .jpg in the video subfolder,
     * so they pair up by name.
     */
    private void startRecord(int renderIndex) {
        if (mWindows[renderIndex].player != null) {
            if (!Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                showToast(R.string.common_msg_no_sdcard);
            }
            else if (!UIUtility.checkSDCard()) {
                showToast(R.string.common_msg_sdcard_full);
            }
            else {
                if (mWindows[renderIndex].bPlaying) {
                    Date date = new Date();
                    SimpleDateFormat sdf = new SimpleDateFormat(
                            "yyyyMMddHHmmss", Locale.US);
                    String path = PICTUREPATH + "video/" + sdf.format(date);
                    String videoPath = path + ".dav";
                    path = path + ".jpg";
                    snapShot(renderIndex, path);
                    // This timer blinks the record icon once a second and is handed to the window
                    // through startRecord.
                    Timer btimer = new Timer();
                    FreshTimerTask btimerTask = new FreshTimerTask(RECORDREFRESH,
                            renderIndex);
                    btimer.scheduleAtFixedRate(btimerTask, 0, 1000);
                    mWindows[renderIndex].startRecord(btimer, btimerTask);
                    AV_IN_StartRecord mAV_IN_StartRecord = new AV_IN_StartRecord();
                    mAV_IN_StartRecord.filePath = videoPath;
                    AV_OUT_StartRecord mAV_OUT_StartRecord = new AV_OUT_StartRecord();
                    AVNetSDK.AV_StartRecord(mWindows[renderIndex].player,
                            mAV_IN_StartRecord, mAV_OUT_StartRecord);
                }
            }
        }
    }

    /**
     * Snapshot to a given path without the capture sound, used for the recording preview; failures
     * show the play SDK's last error.
     */
    private void snapShot(int renderIndex, String imageName) {
        if (mWindows[renderIndex].player != null
                && mWindows[renderIndex].bPlaying) {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                if (!AVNetSDK.AV_SnapPicture(mWindows[renderIndex].player, imageName,
                        IMAGEQUALITY)) {
                    showToast(mHelper.getMsg(AVPlaySDK.getLastError()));
                }
            } else {
                showToast(R.string.common_msg_no_sdcard);
            }
        }
    }

    /**
     * Snapshot for the capture buttons: a timestamped .jpg directly under PICTUREPATH, with the
     * capture sound on success.
     */
    private void snapShot(int renderIndex) {
        if (mWindows[renderIndex].player != null
                && mWindows[renderIndex].bPlaying) {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                Date date = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyyMMddHHmmss", Locale.US);
                String path = PICTUREPATH + sdf.format(date) + ".jpg";
                if (AVNetSDK.AV_SnapPicture(mWindows[renderIndex].player, path, IMAGEQUALITY)) {
                    // Sound 0 is the capture sound registered in InitData.
                    mMusicCapture.playSound(0, 0);
                } else {
                    showToast(mHelper.getMsg(AVPlaySDK.getLastError()));
                }
            } else {
                showToast(R.string.common_msg_no_sdcard);
            }
        }
    }

    /**
     * Starts a burst on the given window when it is playing and no burst is running. The timer
     * fires at once and then every second, and CaptureTimerTask stops it after the set count.
     */
    private void multiCapture(int mode, int renderIndex) {
        if (mWindows[renderIndex] != null && mWindows[renderIndex].bPlaying) {
            if (null == mCaptureTimerTask) {
                mCaptureTimer = new Timer();
                mCaptureTimerTask = new CaptureTimerTask(mode, renderIndex);
                mCaptureTimer.scheduleAtFixedRate(mCaptureTimerTask,
                        0, 1000);
            }
        }
    }

    private void closeAll() {
        for (int i = 0; i < WINDOWCOUNT; i++) {
            close(i, NORMALCLOSE);
        }
    }

    /**
     * Logged-in device handles, reused by loginDevice and logged out on exit. Worker threads, SDK
     * callbacks and the main thread use it, each access inside synchronized (mDeviceList).
     */
    private ArrayList<CDevice> mDeviceList = new ArrayList<CDevice>();

    /**
     * Returns a login for the device row, or null when the row is null or login fails. A cached
     * handle with the same IP and port is returned without a new login; user name and password are
     * not compared. A fresh login is cached, the device's channel names refresh the channels
     * table, and the device type is stored through DeviceManager.
     */
    private AV_HANDLE loginDevice(Device device, AV_OUT_Login out) {
        if (null == device) {
            return null;
        }
        AV_HANDLE newDevice = null;
        AV_IN_Login in = new AV_IN_Login();
        in.strDevIP = device.getIp();
        in.nDevPort = device.getPort();
        in.strUsername = device.getUserName();
        in.strPassword = device.getPassWord();
        in.deviceType = device.getDevType();
        in.nSpecCap = 0;
        in.connStatusListener = this;
        String tempIp = in.strDevIP;
        int tempPort = in.nDevPort;
        synchronized (mDeviceList) {
            for (CDevice mDevice : mDeviceList) {
                newDevice = mDevice;
                if (tempIp.equals(mDevice.getDevIp())
                        && tempPort == mDevice.getDevPort()) {
                    return newDevice;
                }
            }
        }
        // On failure, out carries the error code used in the caller's message.
        newDevice = AVNetSDK.AV_Login(in, out);
        if (newDevice == null) {
            return null;
        }
        synchronized (mDeviceList) {
            mDeviceList.add((CDevice) newDevice);
        }

        int localId = device.getId();

        AV_IN_Config param = new AV_IN_Config();
        AV_OUT_Config outA = new AV_OUT_Config();
        param.type = E_ConfigType.CHANNEL_NAME;
        // The table is updated only on success; a failed query keeps the old names.
        boolean flgTmp = AVNetSDK.AV_GetDeviceConfig(newDevice, param, outA);
        if (flgTmp) {
            updateLocalName((String[]) outA.value, localId);
        }

        // Passes both the type that was requested and the type the device reported back.
        DeviceManager.instance().upDateDeviceType(in.deviceType,
                out.nDeviceType, localId);
        return newDevice;
    }

    /**
     * Refreshes the seek bar while the colour menu is open. For a playing window the current
     * values are read from the device and the bar shows the selected attribute; without a player
     * it shows 50, the value reset also sets.
     */
    private void getColorState() {
        if (mCurrentMenuView == mMenuColor) {
            if (mWindows[mCurrentChooseId].player != null) {
                mColors[mCurrentChooseId].getColorConfig(
                        mWindows[mCurrentChooseId].device,
                        mWindows[mCurrentChooseId].num);
                if (mColorCurrent == mColorBri) {
                    mColorSeekBar
                            .setProgress(mColors[mCurrentChooseId].mBrightness);
                } else if (mColorCurrent == mColorCon) {
                    mColorSeekBar
                            .setProgress(mColors[mCurrentChooseId].mContrast);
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

    /**
     * Restores the unselected icon of the previous colour attribute; the selected look uses the
     * color_* drawables, the unselected one menu_color_*.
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

    /**
     * Asks for a preset through DialogActivity type 4 when the chosen window plays; the answer
     * returns under OPENPOINT and is sent as PTZ command 16.
     */
    private void openPoint() {
        if (mWindows[mCurrentChooseId] != null
                && mWindows[mCurrentChooseId].player != null
                && !mIsOpenDialog) {
            Intent mIntent = new Intent();
            mIntent.putExtra("type", 4);
            mIntent.setClass(getApplicationContext(), DialogActivity.class);
            startActivityForResult(mIntent, OPENPOINT);
            mIsOpenDialog = true;
        }
    }

    /**
     * Back runs exit(false) and returns true, so the default back handling, which would finish the
     * activity, is skipped; other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { // 点击后退键判断
        boolean flg = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit(false);
        } else {
            flg = super.onKeyDown(keyCode, event);
        }
        return flg;
    }

    /**
     * Tears down talk, windows and logins. stopTalk runs first, while the windows are still open,
     * so its check keeps any device a window uses; closeAll then closes each window, and every
     * handle left is logged out. bExit true also finishes the activity; the callers here pass
     * false.
     */
    private void exit(boolean bExit) { // 退出时注销清理
        stopTalk();
        closeAll();
        synchronized (mDeviceList) {
            for (int i = 0; i < mDeviceList.size(); i++) {
                AVNetSDK.AV_Logout(mDeviceList.get(i));
            }
            mDeviceList.clear();
        }
        setResult(RESULT_OK);
        UIUtility.waitUpdateExit(mUpdateList, this);
        if (bExit) {
            finish();
        }
    }

    /**
     * Also called from worker threads; the isShowing check makes repeated calls harmless, and the
     * field is nulled after dismissal.
     */
    private void dismissDialog() {// 关闭对话框
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Opens up to four channels into given windows; ids and textNames are per slot, and ids needs
     * four entries because the query binds ids[0] to ids[3]. It finds the distinct devices and
     * builds each one's channel list by type. One thread per device then logs in, checks
     * permission per channel and opens each permitted channel on its own thread. All are joined
     * before the dialog is dismissed, so the call blocks and must run off the main thread, as
     * onActivityResult arranges.
     */
    private void playChannels(final int[] ids, final String[] textNames, int type) {
        String mDevice_SQL = "SELECT ip,port,username,password,id"
                + ",previewType,devicetype  FROM devices WHERE id IN"
                + " (SELECT DISTINCT did FROM channels WHERE id IN"
                + " (?,?,?,?))";

        Cursor cursor = mDataBase.rawQuery(mDevice_SQL,
                new String[] { String.valueOf(ids[0]),
                        String.valueOf(ids[1]), String.valueOf(ids[2]),
                        String.valueOf(ids[3]) });

        ArrayList<Device> openDeviceList = new ArrayList<Device>();
        Channel newChannel = null;
        while (cursor.moveToNext()) {
            Device openDevice = new Device(cursor.getString(0), cursor.getInt(1),
                    cursor.getString(2), cursor.getString(3), cursor.getInt(4)
                    , cursor.getInt(5), cursor.getInt(6));
            // Restore mode: the device's channels flagged isplay go to their saved playNum slot,
            // captioned from textNames at the position whose id matches.
            if (type == TYPEPRE) {
                String channel_SQL = "SELECT num,playNum,id"
                        + " FROM channels WHERE did = ? and isplay = 1";
                Cursor channelCursor = mDataBase.rawQuery(channel_SQL,
                        new String[] { String.valueOf(cursor.getInt(4)) });
                while (channelCursor.moveToNext()) {
                    int channelNum = channelCursor.getInt(0);
                    int channelPlayNum = channelCursor.getInt(1);
                    int channelLocalId = channelCursor.getInt(2);
                    String channelShowName = null;
                    for (int i = 0; i < ids.length; i++) {
                        if (ids[i] == channelLocalId) {
                            channelShowName = textNames[i];
                            // Cuts from the first "[", so "Lobby [2]" becomes "Lobby ". Channels
                            // that get no caption from the list are skipped.
                            if (channelShowName.indexOf("[") != -1
                                    && channelShowName.indexOf("]") != -1) {
                                channelShowName = channelShowName.substring(0,
                                        channelShowName.indexOf("["));
                            }
                            break;
                        }
                    }
                    if (null == channelShowName
                            || channelShowName.trim().equals("")) {
                        continue;
                    }

                    newChannel = new Channel(channelNum, channelPlayNum,
                            channelLocalId, channelShowName);
                    openDevice.getChannelList().add(newChannel);
                }
                channelCursor.close();
            } else if (type == TYPEGROUP) {
                // Group mode takes the device's channels among the four ids. The slot is the id's
                // position in ids and the channel number comes from the num column; because num is
                // passed first to Channel, channelNum ends up as the device channel and playNum as
                // the slot.
                String channel_SQL = "SELECT id,num FROM channels"
                        + " WHERE did = ? AND id IN (?,?,?,?)";
                Cursor channelCursor = mDataBase.rawQuery(channel_SQL,
                        new String[] { String.valueOf(cursor.getInt(4)),
                                String.valueOf(ids[0]), String.valueOf(ids[1]),
                                String.valueOf(ids[2]), String.valueOf(ids[3]) });
                while (channelCursor.moveToNext()) {
                    int channelLocalId = channelCursor.getInt(0);
                    int channelNum = -1;
                    String channelShowName = null;
                    for (int i = 0; i < ids.length; i++) {
                        if (ids[i] == channelLocalId) {
                            channelShowName = textNames[i];
                            channelNum = i;
                            break;
                        }
                    }
                    int channelPlayNum = channelCursor.getInt(1);
                    newChannel = new Channel(channelPlayNum, channelNum,
                            channelLocalId, channelShowName);
                    openDevice.getChannelList().add(newChannel);
                }
                channelCursor.close();
            }
            openDeviceList.add(openDevice);
        }
        cursor.close();
        // One login thread per distinct device, so devices log in in parallel while the channels
        // of one device share its login.
        int mDeviceCount = openDeviceList.size();
        Log.d("test", "login device size " + mDeviceCount);
        Thread[] mThreads = new Thread[mDeviceCount];
        for (int i = 0; i < mDeviceCount; i++) {
            final Device openDevice = openDeviceList.get(i);
            Log.d("test", "openDevice " + openDevice.getIp() + " channel size: "
                    + openDevice.getChannelList().size());
            mThreads[i] = new Thread(THREADNAME + (++mThreadIndex)) {
                @Override
                public void run() {
                    AV_OUT_Login mAV_OUT_Login = new AV_OUT_Login();
                    // STARTOPEN goes to every target slot first, so each of those windows clears
                    // its caption before the login wait.
                    for (int i = 0; i < openDevice.getChannelList().size(); i++) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = STARTOPEN;
                        msg.arg1 = openDevice.getChannelList().get(i).playNum;
                        mHandler.sendMessage(msg);
                    }
                    AV_HANDLE mAV_HANDLE = loginDevice(openDevice, mAV_OUT_Login);
                    // A failed login fails every channel of that device with the mapped error.
                    if (null == mAV_HANDLE) {
                        for (int i = 0; i < openDevice.getChannelList().size(); i++) {
                            Message msg = mHandler.obtainMessage();
                            Bundle mData = new Bundle();
                            msg.what = REALPLAYFAILED;
                            mData.putInt("num", openDevice.getChannelList().get(i).playNum);
                            int errorId = mHelper
                                    .getMsg(mAV_OUT_Login.emErrorCode);
                            mData.putString("textName",
                                    mActivity.getString(errorId)
                                            + " - "
                                            + openDevice.getChannelList().get(i)
                                            .getChannelShowName());
                            msg.setData(mData);
                            mHandler.sendMessage(msg);
                        }
                    } else {
                        // Entries stay null for channels whose query failed, and the join loop
                        // skips them.
                        Thread[] mOpenThread = new Thread[openDevice.getChannelList().size()];
                        boolean queryFailed = false;
                        for (int i = 0; i < openDevice.getChannelList().size(); i++) {
                            final Channel channel = openDevice.getChannelList()
                                    .get(i);
                            final int subType = openDevice.getSubType();
                            AV_IN_QueryUserInfo param = new AV_IN_QueryUserInfo();
                            param.nChanneID = channel.getChannelNum();
                            param.authTpe = AuthType.MONITOR;
                            AV_OUT_QueryUserInfo querryResult = new AV_OUT_QueryUserInfo();
                            // Permission is checked per device channel number before that
                            // channel's open thread starts.
                            boolean ret = AVNetSDK.AV_QuerryUserInfo(mAV_HANDLE,
                                    param, querryResult);
                            if (!ret) {
                                Message msg = mHandler.obtainMessage();
                                Bundle mData = new Bundle();
                                msg.what = REALPLAYFAILED;
                                mData.putInt("num", openDevice.getChannelList()
                                        .get(i).playNum);
                                mData.putString("textName", mActivity
                                        .getString(R.string.login_timeout) // 登录超时
                                        + " - "
                                        + openDevice.getChannelList().get(i)
                                        .getChannelShowName());
                                msg.setData(mData);
                                mHandler.sendMessage(msg);
                                queryFailed = true;
                            } else if (ret && querryResult.bHasPermission) {
                                // Each permitted channel opens on its own thread, and openChannel
                                // reports its own success or failure.
                                mOpenThread[i] = new Thread(THREADNAME
                                        + (++mThreadIndex)) {
                                    @Override
                                    public void run() {
                                        openChannel(channel.getLocalChannelId(), channel
                                                        .getChannelNum(), channel
                                                        .getChannelShowName(), channel.getPlayNum(),
                                                mAV_HANDLE, subType);
                                    }
                                };
                                mOpenThread[i].start();
                            } else {
                                Message msg = mHandler.obtainMessage();
                                Bundle mData = new Bundle();
                                msg.what = REALPLAYFAILED;
                                mData.putString(
                                        "textName",
                                        getString(R.string.common_msg_no_permission)
                                                + " - "
                                                + channel.getChannelShowName());
                                mData.putInt("num", channel.getPlayNum());
                                msg.setData(mData);
                                mHandler.sendMessage(msg);
                                queryFailed = true;
                            }

                        }
                        // Waiting for the open threads keeps this device thread alive until they
                        // finish, so the outer join covers all opens.
                        for (int i = 0; i < mOpenThread.length; i++) {
                            if (mOpenThread[i] != null) {
                                try {
                                    mOpenThread[i].join();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                Log.d("Thread", "Channel Thread : "
                                        + mOpenThread[i].getName() + "exit");
                            }
                        }
                        // After any query failure, the login is given back if no window ended up
                        // using it.
                        if (queryFailed) {
                            checkForHasChannel(mAV_HANDLE);
                        }

                    }
                }
            };
            mThreads[i].start();
        }
        // The calling thread waits for every device thread before dismissing the progress dialog.
        for (int i = 0; i < mThreads.length; i++) {
            if (mThreads[i] != null) {
                try {
                    mThreads[i].join();
                    Log.d("Thread",
                            "device Thread : " + mThreads[i].getName() + "exit");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        dismissDialog();
    }

    /**
     * Pixels taken from the portrait cell height so the cell is shorter than it is wide; 47 on
     * small screens, 25 otherwise.
     */
    private int mLowSizeHeight = 25;

    /**
     * Derives one grid cell's size from the display. Portrait uses half the width, with the height
     * less mLowSizeHeight, so 720 by 1280 gives 360 by 335. Landscape uses half the height, with a
     * 4:3 width plus 20 pixels on screens wider than 4:3; for 1280 by 720, 3840 > 2880, so 360
     * high and 480 + 20 = 500 wide. Full screen doubles these. Also refreshes mDensity and
     * mIsPortrait.
     */
    private void getSurfaceSize() {
        int topLeftWidth = 0;

        Display mDisplay = getWindowManager().getDefaultDisplay();
        int mWidth = mDisplay.getWidth();
        int mHeight = mDisplay.getHeight();
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        mDensity = mDisplayMetrics.density;
        mIsPortrait = (mWidth <= mHeight) ? true : false;

        // Small means under 480 by 800 in either orientation; e.g. 320 by 480 in portrait gives a
        // cell 160 - 47 = 113 high.
        if ((mWidth < 480 && mHeight < 800) || (mWidth < 800 && mHeight < 480)) { // 判断是否是
            // 低分辨率
            mLowSizeHeight = 47;
        }

        if (mIsPortrait) {
            mSurfaceRootWidth = mWidth / 2;
            mSurfaceRootHeight = mSurfaceRootWidth - mLowSizeHeight;
        } else {
            topLeftWidth = (mWidth * 3 > mHeight * 4) ? 20 : 0;
            mSurfaceRootHeight = mHeight / 2;

            mSurfaceRootWidth = mSurfaceRootHeight * 4 / 3 + topLeftWidth;
        }

    }

    private ImageView menu_hor_sound;

    /**
     * Hold-to-move PTZ button. While pressed, a thread repeats the start command every 100 ms; on
     * release it waits for that thread, then sends one stop with the same type and step. In
     * landscape it also moves the gallery selection to the command's item and consumes the touch;
     * in portrait it returns false so the view's own handling still runs.
     */
    private class CloudTouchListener implements OnTouchListener {
        private int mCommand;
        private int mStep;
        /**
         * Written on the main thread and read by the repeat thread as its loop condition.
         */
        private boolean isDown = false;
        private boolean bStop;
        private Thread mPTZThread;

        public CloudTouchListener(int command, int step, boolean bStop) {
            this.mCommand = command;
            this.mStep = step;
            this.bStop = bStop;
        }

        /**
         * The loop and the stop both read mCurrentChooseId at each send, so they target whichever
         * window is chosen at that moment.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean flg = false;
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    isDown = true;
                    if (!mIsPortrait) {
                        mGallery.setSelection(mCommand, true);
                    }
                    // A new thread is started on each press; the release branch joins the one
                    // referenced here.
                    mPTZThread = null;
                    if (null == mPTZThread) {
                        mPTZThread = new Thread() {
                            @Override
                            public void run() {
                                // The loop also ends if the chosen window loses its player.
                                while (isDown
                                        && null != mWindows[mCurrentChooseId].player) {
                                    AV_IN_PTZ in = new AV_IN_PTZ();
                                    in.nChannelID = mWindows[mCurrentChooseId].num;
                                    in.nType = (byte) mCommand;
                                    in.nParam1 = 0;
                                    in.nParam2 = mStep;
                                    in.nParam3 = 0;
                                    in.bStop = bStop;
                                    AV_OUT_PTZ out = new AV_OUT_PTZ();
                                    AVNetSDK.AV_ControlPTZ(mWindows[mCurrentChooseId].device, in, out);
                                    try {
                                        Thread.sleep(100);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        };
                        mPTZThread.start();
                    }
                    break;
                // Joining first keeps the loop from sending another start after the stop below;
                // the join waits out the loop's current pass, at most one SDK call and one 100 ms
                // sleep.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    isDown = false;
                    if (!mIsPortrait) {
                    }
                    {
                        if (null != mWindows[mCurrentChooseId].player) {
                            if (mPTZThread != null) {
                                try {
                                    mPTZThread.join();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            AV_IN_PTZ in = new AV_IN_PTZ();
                            in.nChannelID = mWindows[mCurrentChooseId].num;
                            in.nType = (byte) mCommand;
                            in.nParam1 = 0;
                            in.nParam2 = mStep;
                            in.nParam3 = 0;
                            in.bStop = true;
                            AV_OUT_PTZ out = new AV_OUT_PTZ();
                            AVNetSDK.AV_ControlPTZ(mWindows[mCurrentChooseId].device, in, out);
                        }
                    }
                    break;
                default:
                    break;
            }
            if (!mIsPortrait) {
                flg = true;
            } else {
                flg = false;
            }
            return flg;
        }

    }

    /**
     * Set by onPause and onResume under mStateFlg; openChannel reads it to decide whether a new
     * player may render.
     */
    private enum ActivityState {
        Pause, Resume;
    }

    /**
     * In-memory copy of the groups table. Each map holds one entry, from the slot ids (-1 for
     * empty) to the captions; getGroupData rebuilds it and saveGroup appends to it.
     */
    private ArrayList<HashMap<Integer[], String[]>> mGroupList = new ArrayList<HashMap<Integer[], String[]>>(); // 用于保存从数据库中读取的内容
    private ArrayList<String> mGroupNames = new ArrayList<String>(); // 用于保存从数据库读取分组的名称
    /**
     * Channel id last saved as playing in each slot, -1 for none; loaded in InitData and updated
     * by saveOnePlayer. nowNames holds the matching captions.
     */
    private int[] nowIds = new int[WINDOWCOUNT];
    private String[] nowNames = new String[WINDOWCOUNT];
    /** 通道排序预览节点参数类型，0是分组，1是恢复预览 */
    private static final int TYPEGROUP = 0;
    private static final int TYPEPRE = 1;
    /**
     * Value sent as nParam2 in PTZ commands, and also as nParam1 for diagonal flings. Read from
     * the "ptz" preference, default 5, in InitData and again in onResume.
     */
    private int mPTZStep = 5;

    /**
     * Handles results of the dialog activities. Whatever the result, mIsOpenDialog is cleared and
     * rendering is turned back on: only the chosen window in full screen, otherwise every window
     * with a player.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mIsOpenDialog = false;
        if (mIsFullScreen) {
            if (null != mWindows[mCurrentChooseId].player) {
                AVNetSDK.AV_EnableRender(mWindows[mCurrentChooseId].player, true);
            }
        } else {
            for (int i = 0; i < WINDOWCOUNT; i++) {
                if (null != mWindows[i].player) {
                    AVNetSDK.AV_EnableRender(mWindows[i].player, true);
                }
            }
        }

        // 0 is RESULT_CANCELED and is ignored; RESULT_OK (-1) opens one channel into the chosen
        // window, and 1 opens a set of channels in their slots.
        if (requestCode == OPENDEVICE && resultCode != 0) {
            if (resultCode == RESULT_OK) { // 选择某通道
                int localChannelId = data.getIntExtra("channelId", -1);
                int localChannelNum = data.getIntExtra("channelNum", 0);
                String text = data.getStringExtra("deviceName") + " - "
                        + data.getStringExtra("channelName");
                playChannel(localChannelId, text, localChannelNum);
            } else if (resultCode == 1) {
                mProgressDialog = ProgressDialog.show(this,
                        getString(R.string.common_msg_wait),
                        getString(R.string.common_msg_connecting));
                mProgressDialog.setCancelable(false);
                final int[] ids = data.getIntArrayExtra("gIds");
                final String[] textNames = data.getStringArrayExtra("gNames");
                // Windows are closed on the main thread before the group is loaded on a worker,
                // because playChannels blocks on joins.
                closeAll();
                new Thread(THREADNAME + (++mThreadIndex)) {
                    public void run() {
                        // 0 is TYPEGROUP, so slots come from each id's position in gIds.
                        playChannels(ids, textNames, 0);
                        dismissDialog();
                    }
                }.start();
            }
        } else if (requestCode == OPENGROUP && resultCode == RESULT_OK) { // 保存分组
            if (null != data) {
                String groupName = data.getStringExtra("groupName");
                if (null != groupName) {
                    saveGroup(groupName);
                }
            }
        } else if (requestCode == OPENPOINT && resultCode == RESULT_OK) {
            // The preset number goes in nParam2 of command 16; it is 0 when the extra is missing.
            int point = data.getIntExtra("point", 0);
            if (mWindows[mCurrentChooseId] != null
                    && mWindows[mCurrentChooseId].player != null) {
                AV_IN_PTZ in = new AV_IN_PTZ();
                in.nChannelID = mWindows[mCurrentChooseId].num;
                in.nType = 16;
                in.nParam1 = 0;
                in.nParam2 = point;
                in.nParam3 = 0;
                in.bStop = false;
                AV_OUT_PTZ out = new AV_OUT_PTZ();
                AVNetSDK.AV_ControlPTZ(mWindows[mCurrentChooseId].device, in, out);
            }
        } else if (requestCode == OPENTALKLIST && resultCode == RESULT_OK) {
            // Talks to a device picked from a list instead of the chosen window; login and talk
            // run on a worker thread behind a progress dialog.
            mProgressDialog = ProgressDialog.show(this,
                    getString(R.string.common_msg_wait),
                    getString(R.string.common_msg_connecting));
            mProgressDialog.setCancelable(false);
            // Listening is turned off first, since talk and listening are exclusive.
            closeAudio();
            // A missing talkId gives -1, no device row, a null login and the login-failed toast.
            final int deviceId = data.getIntExtra("talkId", -1);
            new Thread(THREADNAME + (++mThreadIndex)) {
                public void run() {
                    AV_OUT_Login out = new AV_OUT_Login();
                    AV_HANDLE deviceLogin = loginDevice(
                            getDeviceByLocalId(deviceId), out);
                    if (null == deviceLogin) {
                        Message msg = mHandler.obtainMessage();
                        Bundle mData = new Bundle();
                        msg.what = LOGINDEVICEFAILED;
                        mData.putInt("resId",
                                mHelper.getMsg(out.emErrorCode));
                        msg.setData(mData);
                        mHandler.sendMessage(msg);
                        dismissDialog();
                    } else {
                        // A running talk is stopped first, which gives its device back if nothing
                        // else uses it.
                        if (mIsTalking) {
                            stopTalk();
                        }
                        // On success the device is recorded as the talk device, so
                        // checkForHasChannel keeps it. On failure mTalkDevice was never set, so
                        // the login is given back if no window uses it.
                        if (startTalk(deviceLogin)) {
                            mTalkDevice = deviceLogin;
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    if (null != mMenuHomeTalk) {
                                        mMenuHomeTalk
                                                .setImageResource(R.drawable.menu_home_talkon);
                                        menu_hor_talk
                                                .setImageResource(R.drawable.more_hor_talkon);
                                    }
                                }
                            });
                        } else {
                            if (mTalkTimerTask != null) {
                                mTalkTimerTask.cancel();
                                mTalkTimer.cancel();
                                mTalkTimerTask = null;
                                mTalkTimer = null;
                            }
                            checkForHasChannel(deviceLogin);
                            runOnUiThread(new Runnable() { // 对讲失败时将图标恢复到初始状态
                                @Override
                                public void run() {
                                    mWindows[mCurrentChooseId].surfaceTalk
                                            .setImageResource(R.drawable.calling1);
                                    if (null != mMenuHomeTalk) {
                                        mMenuHomeTalk
                                                .setImageResource(R.drawable.menu_home_talk);
                                        menu_hor_talk
                                                .setImageResource(R.drawable.more_hor_talk);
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

    /**
     * Build.VERSION.SDK_INT, read in InitData; above 14 the landscape strips use the
     * hor_pop_back_high background.
     */
    private int mSdkVersion = 0;

    /**
     * Wires the portrait bottom menu and the landscape side menu, which share their actions
     * through the helper methods. It runs after InitCloudAndFunctionPanel, because the listeners
     * use the pages and panels built there.
     */
    private void InitMenu() { // 简单布局
        mHeightScreenMenu = (LinearLayout) findViewById(R.id.menu_layout);
        mHeightScreenMenu.bringToFront();
        mMenuHome = (ImageView) findViewById(R.id.menu_home);
        // A portrait menu button ignores taps while it is already current. Otherwise it resets the
        // old button through clearPreMenuIcon, highlights itself and shows its pages.
        mMenuHome.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (mCurrentMenuView != v) {

                    clearPreMenuIcon();
                    mMenuHome.setImageResource(R.drawable.menu_home_pressed);
                    mCurrentMenuView = (ImageView) v;
                    mSwitchList.clear();
                    mSwitchList.add(mMenuSecondHome);
                    mViewPager.setVisibility(View.VISIBLE);
                    mViewAdapter.notifyDataSetChanged();
                    mViewPager.startAnimation(mAnimation);
                }
            }
        });
        mCurrentMenuView = mMenuHome;
        mMenuCloud = (ImageView) findViewById(R.id.menu_cloud);
        // This button shows the switch icon and leaves the preview through exit(false).
        mMenuCloud.setImageResource(R.drawable.push_switch);
        mMenuCloud.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                exit(false);
            }
        });

        mMenuFavorite = (ImageView) findViewById(R.id.menu_favorite);
        mMenuFavorite.setImageResource(R.drawable.menu_cloud);

        // Shows the two PTZ pages, hold keys then presets, with the page indicators.
        mMenuFavorite.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (mCurrentMenuView != v) {
                    clearPreMenuIcon();
                    mMenuFavorite
                            .setImageResource(R.drawable.menu_cloud_pressed);
                    mCurrentMenuView = (ImageView) v;
                    mSwitchList.clear();
                    mSwitchList.add(mMenuSecondCloud);
                    mSwitchList.add(mMenuSecondPTZ);
                    mViewAdapter.notifyDataSetChanged();
                    mViewPager.setVisibility(View.VISIBLE);
                    mMenuSecondSwitch.setVisibility(View.VISIBLE);
                    mViewPager.startAnimation(mAnimation);
                }
            }
        });
        // The colour button uses its own panel instead of the pager and reloads the selected
        // attribute's value.
        mMenuColor = (ImageView) findViewById(R.id.menu_color);
        mMenuColor.setOnClickListener(new OnClickListener() {
            // 简单布局颜色
            public void onClick(View v) {
                if (mCurrentMenuView != v) {
                    clearPreMenuIcon();
                    mMenuColor.setImageResource(R.drawable.menu_color_pressed);
                    mCurrentMenuView = (ImageView) v;
                    mSwitchList.clear();
                    mViewPager.setVisibility(View.GONE);
                    mMenuSecondColor.setVisibility(View.VISIBLE);
                    mMenuSecondColor.startAnimation(mAnimation);
                    getColorState();
                }
            }
        });

        mMenuAlarm = (ImageView) findViewById(R.id.menu_alarm);
        mMenuAlarm.setOnClickListener(new OnClickListener() {// alarmout
            public void onClick(View v) {
                if (mWindows[mCurrentChooseId].player != null) {
                    openAlarmOut(v);
                }
            }
        });
        mWidthScreenMenu = (LinearLayout) findViewById(R.id.menu_hor_layout);
        ImageView mMenuSong = (ImageView) findViewById(R.id.menu_hor_more);
        // Toggles the landscape "more" strip with a 500 ms slide across twice the cell width; on
        // close the view is hidden as the animation starts.
        mMenuSong.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Animation mGalleryOpen = new TranslateAnimation(
                        mSurfaceRootWidth * 2, 0, 0, 0);
                mGalleryOpen.setDuration(500);
                Animation mGalleryClose = new TranslateAnimation(0,
                        mSurfaceRootWidth * 2, 0, 0);
                mGalleryClose.setDuration(500);
                if (mMenuMoreLayout.getVisibility() == View.GONE) {
                    mMenuMoreLayout.setVisibility(View.VISIBLE);
                    mMenuMoreLayout.startAnimation(mGalleryOpen);
                } else {
                    mMenuMoreLayout.startAnimation(mGalleryClose);
                    mMenuMoreLayout.setVisibility(View.GONE);
                }
            }
        });

        ImageView mMenuAlarm = (ImageView) findViewById(R.id.menu_hor_alarm);
        mMenuAlarm.setOnClickListener(new OnClickListener() {// alarmout
            public void onClick(View v) {
                if (null == mWindows[mCurrentChooseId].player) {

                } else {
                    openAlarmOut(v);
                }
            }
        });
        ImageView mMenuCapture = (ImageView) findViewById(R.id.menu_hor_capture);// capture
        // and
        // picture
        mMenuCapture.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Taps are ignored while a burst runs; a mode above 0 starts a burst, otherwise
                // one snapshot is taken.
                if (!mIsSnapShoting) {
                    if (mCaptureMode > 0) {
                        multiCapture(mCaptureMode, mCurrentChooseId);
                    } else {
                        snapShot(mCurrentChooseId);
                    }
                }
            }
        });
        ImageView mMenuFav = (ImageView) findViewById(R.id.menu_hor_favorite);
        // Hidden, so the group dialog has no visible entry in the landscape menu.
        mMenuFav.setVisibility(View.GONE);
        mMenuFav.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                openGroup();
            }
        });

        ImageView mClose = (ImageView) findViewById(R.id.menu_hor_close);
        mClose.setImageResource(R.drawable.push_switch_hor);
        mClose.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                exit(false);
            }
        });

        // Toggles the PTZ gallery with the same slide.
        ImageView mPtz = (ImageView) findViewById(R.id.menu_hor_cloud);
        mPtz.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Animation mGalleryOpen = new TranslateAnimation(
                        mSurfaceRootWidth * 2, 0, 0, 0);
                mGalleryOpen.setDuration(500);
                Animation mGalleryClose = new TranslateAnimation(0,
                        mSurfaceRootWidth * 2, 0, 0);
                mGalleryClose.setDuration(500);
                if (mGallery.getVisibility() == View.GONE) {
                    mGallery.setVisibility(View.VISIBLE);
                    mGallery.startAnimation(mGalleryOpen);
                } else {
                    mGallery.startAnimation(mGalleryClose);
                    mGallery.setVisibility(View.GONE);
                }
            }
        });

        mGallery = (Gallery) findViewById(R.id.menu_hor_cloud_gallery);
        mGallery.setAdapter(new ImageAdapter(this)); // 云台控制
        mGallery.setSelection(3);
        if (mSdkVersion > 14) {
            mGallery.setBackgroundResource(R.drawable.hor_pop_back_high); // 高版本背景
        }
        mGallery.setOnItemClickListener(new OnItemClickListener() { // 根据不同图片拿到不同的命令字参数

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) { // 根据不同选项执行对应的云台控制
                // Items 0 to 3 act through their hold-to-move touch listeners, so clicks act from
                // item 4. Items 4 and 5 send commands 4 and 5, items 6 to 9 send 7 to 10, and item
                // 10 opens the preset dialog. A stop with the same command follows 200 ms later,
                // making each click a short nudge.
                if ((null != mWindows[mCurrentChooseId])
                        && (null != mWindows[mCurrentChooseId].player)
                        && (position > 3)) {
                    AV_IN_PTZ in = new AV_IN_PTZ();
                    in.nChannelID = mWindows[mCurrentChooseId].num;
                    switch (position) {
                        case 4:
                            in.nType = (byte) +4;
                            break;
                        case 5:
                            in.nType = (byte) +5;
                            break;
                        case 6:
                            in.nType = (byte) +7;
                            break;
                        case 7:
                            in.nType = (byte) +8;
                            break;
                        case 8:
                            in.nType = (byte) +9;
                            break;
                        case 9:
                            in.nType = (byte) +10;
                            break;
                        case 10:
                            openPoint();
                            return;
                        default:
                            break;
                    }
                    in.nParam1 = 0;
                    in.nParam2 = mPTZStep;
                    in.nParam3 = 0;
                    in.bStop = false;
                    AV_OUT_PTZ out = new AV_OUT_PTZ();
                    AVNetSDK.AV_ControlPTZ(mWindows[mCurrentChooseId].device, in, out);
                    // The command is copied into a final local so the delayed stop can use it.
                    final byte type = in.nType;
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            AV_IN_PTZ in = new AV_IN_PTZ();
                            in.nChannelID = mWindows[mCurrentChooseId].num;
                            in.nType = (byte) type;
                            in.nParam1 = 0;
                            in.nParam2 = mPTZStep;
                            in.nParam3 = 0;
                            in.bStop = true;
                            AV_OUT_PTZ out = new AV_OUT_PTZ();
                            AVNetSDK.AV_ControlPTZ(mWindows[mCurrentChooseId].device, in, out);
                        }
                    }, 200);
                }
            }
        });

        mMenuMoreLayout = (LinearLayout) findViewById(R.id.menu_hor_more_gallery);
        if (mSdkVersion > 14) {
            mMenuMoreLayout.setBackgroundResource(R.drawable.hor_pop_back_high);
        }
        ImageView mMoreRecord = (ImageView) findViewById(R.id.menu_hor_more_record);
        mMoreRecord.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {// record
                if (null != mWindows[mCurrentChooseId].player) {
                    if (!mIsSnapShoting) {
                        // One-second debounce: the first tap sets the time, and a tap within 1000
                        // ms of the last accepted one is dropped, so taps at 0, 600 and 1200 ms
                        // act at 0 and 1200.
                        if (mStartRecordTime == 0) {
                            mStartRecordTime = System.currentTimeMillis();
                        } else {
                            if ((System.currentTimeMillis() - mStartRecordTime) < 1000) {
                                return;
                            } else {
                                mStartRecordTime = System.currentTimeMillis();
                            }
                        }
                        if (mWindows[mCurrentChooseId].bRecording) {
                            stopRecord(mCurrentChooseId);
                        } else {
                            startRecord(mCurrentChooseId);
                        }
                    }
                }
            }
        });

        menu_hor_talk = (ImageView) findViewById(R.id.menu_hor_more_talk);
        menu_hor_talk.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                onAudioTalk(v);
            }
        });

        menu_hor_sound = (ImageView) findViewById(R.id.menu_hor_more_sound);
        menu_hor_sound.setImageResource(R.drawable.more_hor_sound0ff);
        // Turning sound on ends a running talk first, keeping the two exclusive.
        menu_hor_sound.setOnClickListener(new OnClickListener() {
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
        ImageView mMenuList = (ImageView) findViewById(R.id.menu_hor_more_list);
        mMenuList.setVisibility(View.GONE);
        // Hidden, with no action.
        mMenuList.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

            }
        });
    }

    private View mMenuSecondPTZ;

    /**
     * Builds the portrait function area: the pager pages (home actions, PTZ keys, presets), the
     * colour panel with its seek bar and value bubble, and one colour state per window.
     */
    private void InitCloudAndFunctionPanel() { // 初始化caption和功能区域以及切换
        mAnimation = AnimationUtils.loadAnimation(mActivity,
                R.anim.bottom_to_top);
        mFunctionLayout = (RelativeLayout) findViewById(R.id.function_layout);
        mMenuSecondSwitch = (LinearLayout) findViewById(R.id.realplay_switch);
        ImageView mIndicator1 = (ImageView) findViewById(R.id.realplay_switch_1);
        mSwitchIconList.add(mIndicator1);
        ImageView mIndicator2 = (ImageView) findViewById(R.id.realplay_switch_2);
        mSwitchIconList.add(mIndicator2);
        ImageView mIndicator3 = (ImageView) findViewById(R.id.realplay_switch_3);
        mSwitchIconList.add(mIndicator3);
        mViewPager = (ViewPager) findViewById(R.id.realplay_viewpager);

        mMenuSecondHome = View.inflate(mActivity, R.layout.emap_menu_second_home, null);
        mMenuHomeSound = (ImageView) mMenuSecondHome.findViewById(R.id.home_sound);
        mMenuHomeSound.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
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
        mMenuHomeTalk = (ImageView) mMenuSecondHome.findViewById(R.id.home_talk);
        mMenuHomeTalk.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                onAudioTalk(v);
            }
        });
        // Returning false lets the click still fire when the long press is released.
        mMenuHomeTalk.setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v) {
                return false;// 返回值为false的话点击释放时会执行onclick的事件
            }
        });
        ImageView mMenuCapture = (ImageView) mMenuSecondHome.findViewById(R.id.home_capture);// capture
        // snapshot
        mMenuCapture.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (!mIsSnapShoting) {
                    if (mCaptureMode > 0) {
                        multiCapture(mCaptureMode, mCurrentChooseId);
                    } else {
                        snapShot(mCurrentChooseId);
                    }
                }
            }
        });
        ImageView mMenuRecord = (ImageView) mMenuSecondHome.findViewById(R.id.home_record);// record
        mMenuRecord.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {// record
                if (null != mWindows[mCurrentChooseId].player) {
                    if (!mIsSnapShoting) {
                        if (mStartRecordTime == 0) {
                            mStartRecordTime = System.currentTimeMillis();
                        } else {
                            if ((System.currentTimeMillis() - mStartRecordTime) < 1000) {
                                return;
                            } else {
                                mStartRecordTime = System.currentTimeMillis();
                            }
                        }
                        if (mWindows[mCurrentChooseId].bRecording) {
                            stopRecord(mCurrentChooseId);
                        } else {
                            startRecord(mCurrentChooseId);
                        }
                    }
                }
            }
        });

        // The two PTZ pages the portrait cloud menu pages through: keys held to move (the
        // commands of the landscape gallery) and the preset button.
        mMenuSecondCloud = View.inflate(mActivity, R.layout.cloud_layout, null);
        // keys[i] is paired with commands[i]; both have ten entries, and the commands match the
        // landscape gallery's, with 6 skipped.
        int[] keys = { R.id.cloud_ptz_up, R.id.cloud_ptz_down, R.id.cloud_ptz_left, R.id.cloud_ptz_right,
                R.id.cloud_ptz_zoom_in, R.id.cloud_ptz_zoom_out, R.id.cloud_ptz_focus_in, R.id.cloud_ptz_focus_out,
                R.id.cloud_ptz_aperture_in, R.id.cloud_ptz_aperture_out };
        int[] commands = { 0, 1, 2, 3, 4, 5, 7, 8, 9, 10 };
        for (int i = 0; i < keys.length; i++) {
            mMenuSecondCloud.findViewById(keys[i]).setOnTouchListener(new CloudTouchListener(commands[i], mPTZStep, false));
        }
        // Second PTZ page; its button opens the preset dialog.
        mMenuSecondPTZ = View.inflate(mActivity, R.layout.cloud_layout_ptz, null);
        mMenuSecondPTZ.findViewById(R.id.ptz_point).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                openPoint();
            }
        });

        mMenuSecondFavorite = findViewById(R.id.group_layout);

        mMenuSecondColor = findViewById(R.id.color_layout);
        mColorSeekBar = (ColorSeekBar) findViewById(R.id.colorSeekBar);
        mColorBri = (ImageView) findViewById(R.id.color_bri);
        // Each attribute button selects its attribute; for a playing window it re-reads the device
        // values and shows that attribute on the bar, otherwise it shows 50.
        mColorBri.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mColorCurrent != mColorBri) {
                    clearPreColorIcon();
                    mColorBri.setImageResource(R.drawable.color_bri);
                    mColorCurrent = mColorBri;
                    if (null == mWindows[mCurrentChooseId].player) {
                        mColorSeekBar.setProgress(50);
                    } else {
                        mColors[mCurrentChooseId].getColorConfig(
                                mWindows[mCurrentChooseId].device,
                                mWindows[mCurrentChooseId].num);
                        mColorSeekBar
                                .setProgress(mColors[mCurrentChooseId].mBrightness);
                    }
                }
            }
        });
        // Brightness is the selected attribute at start.
        mColorCurrent = mColorBri;
        mColorCon = (ImageView) findViewById(R.id.color_con);
        mColorCon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mColorCurrent != mColorCon) {
                    clearPreColorIcon();
                    mColorCon.setImageResource(R.drawable.color_con);
                    mColorCurrent = mColorCon;
                    if (null == mWindows[mCurrentChooseId].player) {
                        mColorSeekBar.setProgress(50);
                    } else {
                        mColors[mCurrentChooseId].getColorConfig(
                                mWindows[mCurrentChooseId].device,
                                mWindows[mCurrentChooseId].num);
                        mColorSeekBar
                                .setProgress(mColors[mCurrentChooseId].mContrast);
                    }
                }
            }
        });
        mColorSat = (ImageView) findViewById(R.id.color_sat);
        mColorSat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mColorCurrent != mColorSat) {
                    clearPreColorIcon();
                    mColorSat.setImageResource(R.drawable.color_sat);
                    mColorCurrent = mColorSat;
                    if (null == mWindows[mCurrentChooseId].player) {
                        mColorSeekBar.setProgress(50);
                    } else {
                        mColors[mCurrentChooseId].getColorConfig(
                                mWindows[mCurrentChooseId].device,
                                mWindows[mCurrentChooseId].num);
                        mColorSeekBar
                                .setProgress(mColors[mCurrentChooseId].mSaturation);
                    }
                }
            }
        });
        mColorHue = (ImageView) findViewById(R.id.color_hue);
        mColorHue.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mColorCurrent != mColorHue) {
                    clearPreColorIcon();
                    mColorHue.setImageResource(R.drawable.color_hue);
                    mColorCurrent = mColorHue;
                    if (null == mWindows[mCurrentChooseId].player) {
                        mColorSeekBar.setProgress(50);
                    } else {
                        mColors[mCurrentChooseId].getColorConfig(
                                mWindows[mCurrentChooseId].device,
                                mWindows[mCurrentChooseId].num);
                        mColorSeekBar.setProgress(mColors[mCurrentChooseId].mHue);
                    }
                }
            }
        });

        // Reset puts the bar at 50 and, for a playing window, calls resert on its colour state.
        ImageView mColorReset = (ImageView) findViewById(R.id.color_resert);
        mColorReset.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mColorSeekBar.setProgress(50);
                if (null != mWindows[mCurrentChooseId].player) {
                    mColors[mCurrentChooseId].resert();
                }
            }
        });
        // Bubble above the seek-bar thumb that shows the value while dragging.
        mCurrentTimeText = new TextView(getApplicationContext());
        mCurrentTimeText.setBackgroundResource(R.drawable.playback_time);
        mCurrentTimeText.setGravity(Gravity.CENTER);
        mCurrentTimeText.setPadding(0, 0, 0, 20);
        mCurrentTimeText.setText("00:00");
        mCurrentTimeText.setTextColor(Color.WHITE);
        mTimeWindow = new PopupWindow(mCurrentTimeText, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        mTimeWindow.setOutsideTouchable(true);
        mColorSeekBar
                .setOnColorSeekBarChangeListener(new OnColorSeekBarChangeListener() {
                    int y = 0;

                    // Each change moves the bubble and sets the selected attribute in the window's
                    // colour state; setColorConfig is called only when dragging stops.
                    @Override
                    public void onProgressChanged(ColorSeekBar seekBar,
                                                  float width, float thumbWidth, int progress) {
                        mCurrentTimeText.setText(String.valueOf(progress));
                        // x is the thumb position less half the thumb width divided by mDensity; y
                        // stays where onStartTrackingTouch put it.
                        mTimeWindow.update((int) (width - thumbWidth / 2 / mDensity),
                                y, -1, -1);
                        if (null != mWindows[mCurrentChooseId].player) {
                            if (mColorCurrent == mColorBri) {
                                mColors[mCurrentChooseId]
                                        .setBrightness(progress);
                            } else if (mColorCurrent == mColorCon) {
                                mColors[mCurrentChooseId]
                                        .setContrast(progress);
                            } else if (mColorCurrent == mColorHue) {
                                mColors[mCurrentChooseId].setHue(progress);
                            } else if (mColorCurrent == mColorSat) {
                                mColors[mCurrentChooseId]
                                        .setSaturation(progress);
                            }
                        }

                    }

                    @Override
                    public void onStartTrackingTouch(ColorSeekBar seekBar,
                                                     float width, float thumbWidth) {
                        int[] location = new int[2];
                        seekBar.getLocationOnScreen(location);
                        y = location[1];
                        // The bubble is lifted above the bar's top by half the thumb width plus
                        // half the thumb width divided by density, and only x follows the thumb
                        // afterwards.
                        y = (int) (y - thumbWidth / 2 - thumbWidth / 2 / mDensity);
                        mTimeWindow.showAtLocation(mActivity.getWindow().getDecorView(),
                                Gravity.LEFT | Gravity.TOP,
                                (int) (width - thumbWidth / 2 / mDensity), y);
                    }

                    @Override
                    public void onStopTrackingTouch(ColorSeekBar seekBar) {
                        if (null != mWindows[mCurrentChooseId].player) {
                            mColors[mCurrentChooseId].setColorConfig();
                        }
                        mTimeWindow.dismiss();
                    }
                });
        // Colour states exist for all four slots before any colour handler can use them.
        for (int i = 0; i < WINDOWCOUNT; i++) {
            Color_module color = new Color_module();
            mColors[i] = color;
        }

        mSwitchList.add(mMenuSecondHome);

        // The adapter holds mSwitchList itself, so changes to that list appear after
        // notifyDataSetChanged.
        mViewAdapter = new ViewPagerAdapter(mSwitchList);
        mViewPager.setAdapter(mViewAdapter);
        mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Selecting a page hides the soft keyboard and lights the matching indicator dot.
            @Override
            public void onPageSelected(int position) {
                mInputManager.hideSoftInputFromWindow(mTitleLayout.getWindowToken(),
                        0);
                for (int i = 0; i < mSwitchIconList.size(); i++) {
                    if (i == position) {
                        mSwitchIconList.get(i).setImageResource(
                                R.drawable.switch_on);
                    } else {
                        mSwitchIconList.get(i).setImageResource(
                                R.drawable.switch_off);
                    }
                }
            }
        });
    }

    private float mDensity = 1.0f;

    /**
     * Title text from the "title" extra; the back button runs exit(false).
     */
    private void InitTitle() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("title"); // 标题
        mTitleLayout = (RelativeLayout) findViewById(R.id.titie_layout);
        TextView titleText = (TextView) findViewById(R.id.title_center);
        titleText.setText(title);
        ImageView titleLeftImage = (ImageView) findViewById(R.id.title_left_image);
        titleLeftImage.setBackgroundResource(R.drawable.title_btn_back);
        titleLeftImage.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                exit(false);
            }
        });
    }

    /**
     * Builds each window entry from its container's child views and initialises its play view with
     * this activity as listener, then sizes it. Window 0 is chosen. Each surface gets a gesture
     * detector for fling and pinch PTZ and a click listener for choosing it.
     */
    private void InitSurfaceView() { // 初始化显示的surface
        for (int i = 0; i < WINDOWCOUNT; i++) {
            RelativeLayout RelativeRoot = (RelativeLayout) findViewById(mWindowRes[i]);
            Window_module window = new Window_module();
            mWindows[i] = window;
            window.surfaceRoot = RelativeRoot;
            window.surfaceBack = (RelativeLayout) RelativeRoot
                    .findViewById(R.id.preview_back);
            window.surfaceView = (SurfaceView) RelativeRoot
                    .findViewById(R.id.preview_surface);

            window.surfaceIcon = (ImageView) RelativeRoot
                    .findViewById(R.id.preview_icon);
            window.surfaceText = (TextView) RelativeRoot
                    .findViewById(R.id.preview_text);
            window.surfaceTalk = (ImageView) RelativeRoot
                    .findViewById(R.id.preview_talk);
            window.surfaceRecord = (ImageView) RelativeRoot
                    .findViewById(R.id.preview_record);
            window.surfaceBottom = (RelativeLayout) RelativeRoot
                    .findViewById(R.id.preview_text_back);
            ((IPlayView) mWindows[i].surfaceView).init(this);
            resertSurfaceViewSize(i);

            if (i == 0) {
                mWindows[i].choose();
                mCurrentChooseId = 0;
            } else {
                mWindows[i].unChoose();
            }

            // A new listener and detector per window, so gesture state is kept per surface.
            mGestureListener mGestureListener = new mGestureListener(SURFACEGESTURE);

            mGestureDetectorClass mGesture = new mGestureDetectorClass(this,
                    mGestureListener);

            mGesture.setOnDoubleTapListener(new mDoubleTapListener());
            mWindows[i].surfaceView.setOnTouchListener(mGesture);

            // Tapping another window makes it the chosen one; with sound on, all audio closes and
            // the tapped window's audio opens. The colour panel is then refreshed for the new
            // window.
            mWindows[i].surfaceView.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (v != mWindows[mCurrentChooseId].surfaceView) {
                        for (int i = 0; i < WINDOWCOUNT; i++) {

                            if (v == mWindows[i].surfaceView
                                    && i != mCurrentChooseId) {
                                mWindows[mCurrentChooseId].unChoose();
                                if (mSoundOn) {
                                    for (int j = 0; j < WINDOWCOUNT; j++) {
                                        if (null == mWindows[j]
                                                || null == mWindows[j].player) {

                                        } else {
                                            AVNetSDK.AV_CloseAudio(mWindows[j].player);
                                        }
                                    }
                                    if (null == mWindows[i]
                                            || null == mWindows[i].player) {
                                    } else {

                                        AVNetSDK.AV_OpenAudio(mWindows[i].player);
                                    }
                                }
                                mWindows[i].choose();
                                mCurrentChooseId = i;
                                break;
                            }
                        }
                        getColorState();
                    }
                }
            });
        }

        // Popup that shows the fling or pinch icon for half a second.
        mFlingView = new ImageView(this);
        mFlingView.setAdjustViewBounds(true);
        mFlingView.setScaleType(ScaleType.CENTER);

        mPopupWindow = new PopupWindow(mFlingView, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOutsideTouchable(true);

    }

    /**
     * Windows need the sizes from InitData, InitMenu uses views built by
     * InitCloudAndFunctionPanel, and the final layout switch uses views from each step, so the
     * order matters.
     */
    private void InitUIView() { // 初始化主界面
        InitTitle(); // 初始化标题栏
        InitSurfaceView(); // 初始化显示窗口
        InitCloudAndFunctionPanel(); // 初始化caption和功能区域以及切换
        InitMenu();
        if (mIsPortrait) {
            getHeightScreen();
        } else {
            getWidthScreen();
        }
    }

    /**
     * Loads what the layout choice and window building need, so it runs before setContentView:
     * cell sizes, preferences including the layout type, the database, the capture sound, the
     * groups and the channels saved as playing per slot. mActivity is set last.
     */
    private void InitData() {
        mHelper = MsgHelper.instance();
        mInputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        getSurfaceSize();
        mSdkVersion = android.os.Build.VERSION.SDK_INT;
        // Private database used by every query here; onDestroy closes it after the windows are
        // saved.
        mDataBase = openOrCreateDatabase(DATABASENAME, MODE_PRIVATE, null);
        mMusicCapture = new MusicTool(this);
        mMusicCapture.SetRes(0, R.raw.capture);
        SharedPreferences mSharedPreferences = getSharedPreferences(
                "dss_config", 0);
        mPTZStep = mSharedPreferences.getInt("ptz", 5);
        mCaptureMode = mSharedPreferences.getInt("captureMode", 0);
        // Read only here, before setContentView, so a change takes effect the next time the
        // activity is created.
        mCanvasType = mSharedPreferences.getInt("canvas", 0);
        getGroupData();

        // Slots with no saved channel stay -1; each playing row's playNum is its slot.
        Arrays.fill(nowIds, -1);
        String now_SQL = "SELECT c.id,d.devicename,c.name,c.playNum FROM "
                + "(SELECT id ,did,name,playnum FROM channels WHERE isplay = 1 )c"
                + " ,devices d WHERE c.did = d.id";
        Cursor cursor = mDataBase.rawQuery(now_SQL, null);
        while (cursor.moveToNext()) {
            int playNum = cursor.getInt(3);
            if (playNum >= 0) {
                nowIds[cursor.getInt(3)] = cursor.getInt(0);
                nowNames[cursor.getInt(3)] = cursor.getString(1) + " - "
                        + cursor.getString(2);
            }
        }
        cursor.close();
        mActivity = this;
    }

    private MusicTool mMusicCapture;

    /**
     * Rebuilds mGroupList and mGroupNames from the groups table. channelMap "12&1,40&3" gives ids
     * [12, -1, 40, -1], each caption being "device name - channel name", and a channel with no row
     * leaves its slot at -1. A malformed entry throws and is printed; groups read before it stay
     * loaded, and finally closes the cursor.
     */
    private void getGroupData() { // 从数据库获取分组
        mGroupList.clear();
        mGroupNames.clear();
        Cursor cursor = mDataBase.rawQuery(
                "select channelMap,name from groups", null);
        try {
            while (cursor.moveToNext()) {
                Integer[] mIds = new Integer[WINDOWCOUNT];
                String[] textNames = new String[WINDOWCOUNT];
                Arrays.fill(mIds, -1);
                String[] ids = cursor.getString(0).split(",");
                String groupName = cursor.getString(1);
                for (int i = 0; i < ids.length; i++) {

                    String[] tmp = ids[i].split("&");
                    int localId = Integer.valueOf(tmp[0]);
                    int index = Integer.valueOf(tmp[1]);
                    String channelSQL = "SELECT c.name,d.devicename FROM channels "
                            + "c,devices d WHERE d.id = c.did AND c.id = "
                            + localId;

                    Cursor channelCursor = mDataBase.rawQuery(channelSQL, null);
                    while (channelCursor.moveToNext()) {
                        String name = channelCursor.getString(1) + " - "
                                + channelCursor.getString(0);
                        mIds[(index - 1)] = localId;
                        textNames[(index - 1)] = name;
                    }
                    channelCursor.close();
                }
                HashMap<Integer[], String[]> map = new HashMap<Integer[], String[]>();
                map.put(mIds, textNames);
                mGroupList.add(map);
                mGroupNames.add(groupName);

            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }

    }

    /**
     * Portrait layout: title, bottom menu and function area visible, page dots only when the PTZ
     * pages are current, and the landscape menu, gallery and more strip hidden.
     */
    private void getHeightScreen() {
        mTitleLayout.setVisibility(View.VISIBLE);
        mHeightScreenMenu.setVisibility(View.VISIBLE);
        mFunctionLayout.setVisibility(View.VISIBLE);
        if (mCurrentMenuView == mMenuFavorite) {
            mMenuSecondSwitch.setVisibility(View.VISIBLE);
        }
        mWidthScreenMenu.setVisibility(View.GONE);
        mGallery.setVisibility(View.GONE);
        mMenuMoreLayout.setVisibility(View.GONE);
    }

    /**
     * Landscape layout: the portrait parts are hidden and the side menu is brought above the
     * video.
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
     * Sizes window renderIndex's container to one grid cell, or two each way in full screen. The
     * back panel gets the height less the caption strip, and the surface is 4 pixels smaller each
     * way. Example: a 360 by 335 cell in full screen with TEXTHEIGHT 32 gives 720 by 670, a 720 by
     * 638 panel and a 716 by 634 surface.
     */
    private void resertSurfaceViewSize(int renderIndex) { // 重新修改窗口大小
        LinearLayout.LayoutParams mSurfaceRootLayoutParams = (LinearLayout.LayoutParams) (mWindows[renderIndex].surfaceRoot
                .getLayoutParams());
        if (mIsFullScreen) {
            mSurfaceRootLayoutParams.width = mSurfaceRootWidth * 2;
            mSurfaceRootLayoutParams.height = mSurfaceRootHeight * 2;
        } else {
            mSurfaceRootLayoutParams.width = mSurfaceRootWidth;
            mSurfaceRootLayoutParams.height = mSurfaceRootHeight;
        }
        mWindows[renderIndex].surfaceRoot
                .setLayoutParams(mSurfaceRootLayoutParams);
        if (mIsPortrait) {
            int width = mSurfaceRootLayoutParams.width;
            int height = mSurfaceRootLayoutParams.height - TEXTHEIGHT;

            mWindows[renderIndex].surfaceBack.setLayoutParams(
                    new RelativeLayout.LayoutParams(width, height));
            mWindows[renderIndex].surfaceView.setLayoutParams(
                    new RelativeLayout.LayoutParams(width - 4, height - 4));

        } else {
            int width = mSurfaceRootLayoutParams.width;
            int height = mSurfaceRootLayoutParams.height - TEXTHEIGHT;
            mWindows[renderIndex].surfaceBack.setLayoutParams(
                    new RelativeLayout.LayoutParams(width, height));
            mWindows[renderIndex].surfaceView.setLayoutParams(
                    new RelativeLayout.LayoutParams(width - 4, height - 4));
        }
    }

    /**
     * Hides every second-level panel and returns the current menu button to its normal icon before
     * a new button takes over.
     */
    private void clearPreMenuIcon() { // 清除前一个按钮的状态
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
     * Sets up data, layout and UI, then goes full screen on the chosen window: the others are
     * hidden with rendering off and the chosen one is resized. A "textName" extra starts playback
     * of local channel "id" on device channel "num".
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        UIUtility.checkInit(this);
        super.onCreate(savedInstanceState);
        InitData();
        if (mCanvasType == 0) {
            setContentView(R.layout.preview);
        } else {
            setContentView(R.layout.preview_canvas);
        }
        InitUIView();
        // Set after InitUIView, so windows are first sized as grid cells and then only the chosen
        // one is enlarged.
        mIsFullScreen = true;
        for (int i = 0; i < mWindows.length; i++) {
            if (i != mCurrentChooseId) {
                if (null != mWindows[i].player) {
                    AVNetSDK.AV_EnableRender(mWindows[i].player, false);
                }
                mWindows[i].surfaceRoot.setVisibility(View.GONE);
                mWindows[i].surfaceBack.setVisibility(View.GONE);
                mWindows[i].surfaceView.setVisibility(View.GONE);
            }
        }

        resertSurfaceViewSize(mCurrentChooseId);
        Intent mShellIntent = getIntent();

        String textName = mShellIntent.getStringExtra("textName");
        if (null != textName) {
            int localChannelId = mShellIntent.getIntExtra("id", -1);
            int localChannelNum = mShellIntent.getIntExtra("num", -1);
            playChannel(localChannelId, textName, localChannelNum);
        }
    }

    /**
     * Releases everything. The burst timer is cancelled first, then the windows are saved, talk is
     * stopped and closeAll runs; closeAll also writes to the database, so the database is closed
     * after it. Play views are released and remaining logins logged out; exceptions are printed,
     * and finally dismisses the progress dialog.
     */
    @Override
    protected void onDestroy() {
        try {

            try {
                if (null != mCaptureTimerTask) {
                    mCaptureTimerTask.cancel();
                    mCaptureTimerTask = null;
                }
                if (null != mCaptureTimer) {
                    mCaptureTimer.cancel();
                    mCaptureTimer = null;
                }
                saveAllPlayer();
                stopTalk();
                closeAll();
                if (mDataBase != null && mDataBase.isOpen()) {
                    mDataBase.close();
                    mDataBase = null;

                }
                // Each play view is released and its reference dropped after the windows are
                // closed.
                for (int i = 0; i < 4; i++) {
                    ((IPlayView) mWindows[i].surfaceView).uninit();
                    mWindows[i].surfaceView = null;
                }

                synchronized (mDeviceList) {
                    for (int i = 0; i < mDeviceList.size(); i++) {
                        AVNetSDK.AV_Logout(mDeviceList.get(i));
                    }
                    mDeviceList.clear();
                }
                System.gc();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } finally {
            dismissDialog();
        }

        super.onDestroy();
    }

    /**
     * Supplies the PTZ gallery items, making a new view on each call. Items 0 to 3 get
     * hold-to-move listeners whose command is the position, so item 2 sends command 2.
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
            ImageView image = new ImageView(mContext);
            image.setBackgroundResource(cloudImage[position]);
            image.setAdjustViewBounds(true);
            image.setLayoutParams(new Gallery.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            if (position < 4) {
                image.setOnTouchListener(new CloudTouchListener(position,
                        mPTZStep, false));
            }
            return image;
        }
    }

    // 定时向界面发送刷新消息
    public class FreshTimerTask extends TimerTask {
        /**
         * mNo becomes Message.what and mIndex goes in "num"; run executes on the timer thread, so
         * it only posts to mHandler.
         */
        private int mNo;
        private int mIndex;

        public FreshTimerTask(int no, int index) {
            mNo = no;
            mIndex = index;
        }

        @Override
        public void run() {
            Message msg = mHandler.obtainMessage();
            Bundle mData = new Bundle();
            msg.what = mNo;
            mData.putInt("num", mIndex);
            msg.setData(mData);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Reloads the PTZ step and groups, turns rendering back on (only the chosen window in full
     * screen) and reopens audio if sound was on. The title background is redrawn at once and again
     * 500 ms later, along with the chosen window's highlight colour, and the state is marked
     * resumed under mStateFlg.
     */
    @Override
    protected void onResume() {
        SharedPreferences mSharedPreferences = getSharedPreferences(
                "dss_config", 0);
        mPTZStep = mSharedPreferences.getInt("ptz", 5);
        getGroupData();
        if (!mIsFullScreen) {
            for (int i = 0; i < WINDOWCOUNT; i++) {
                if (null != mWindows[i].player) {
                    AVNetSDK.AV_EnableRender(mWindows[i].player, true);
                }
            }
        } else {
            if (null != mWindows[mCurrentChooseId].player) {
                AVNetSDK.AV_EnableRender(mWindows[mCurrentChooseId].player, true);
            }
        }
        if (mSoundOn) {
            if (null != mWindows[mCurrentChooseId].player) {
                AVNetSDK.AV_OpenAudio(mWindows[mCurrentChooseId].player);
            }
        }

        // 处理标题栏的样式重置
        mTitleLayout.setBackgroundResource(0);
        mTitleLayout.setBackgroundResource(R.drawable.title_back);
        mTitleLayout.invalidate();
        mHandler.postDelayed(new Runnable() {
            public void run() {
                mTitleLayout.setBackgroundResource(0);
                mTitleLayout.setBackgroundResource(R.drawable.title_back);
                mTitleLayout.invalidate();
                // 同时重置选中窗口的背景色
                if (mWindows[mCurrentChooseId] != null) {
                    mWindows[mCurrentChooseId].surfaceBack
                            .setBackgroundColor(Color.rgb(255, 180, 0));
                    mWindows[mCurrentChooseId].surfaceBack.invalidate();
                }
            }
        }, 500);
        synchronized (mStateFlg) {
            mState = ActivityState.Resume;
        }
        super.onResume();
    }

    private ActivityState mState;

    /**
     * Stops rendering for every player and closes audio while keeping mSoundOn, then marks the
     * state paused, so openChannel keeps new players from rendering.
     */
    @Override
    protected void onPause() {
        for (int i = 0; i < WINDOWCOUNT; i++) {
            if (null != mWindows[i].player) {
                AVNetSDK.AV_EnableRender(mWindows[i].player, false);
                if (mSoundOn) {
                    AVNetSDK.AV_CloseAudio(mWindows[i].player);
                }
            }
        }
        synchronized (mStateFlg) {
            mState = ActivityState.Pause;
        }
        super.onPause();
    }

    /**
     * Switches layouts, drops the alarm popup sized for the old orientation and recomputes the
     * cell size. In full screen the flag is cleared to size every window as a cell, then set again
     * to enlarge the chosen one.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mIsPortrait = false;
            getWidthScreen();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mIsPortrait = true;
            getHeightScreen();
        }
        if (null != mAlarmPopwindow) {
            mAlarmPopwindow.dismiss();
            mAlarmPopwindow = null;
        }
        // getSurfaceSize also sets mIsPortrait again from the display size.
        getSurfaceSize();
        if (mIsFullScreen) {
            mIsFullScreen = false;
            for (int i = 0; i < WINDOWCOUNT; i++) {
                resertSurfaceViewSize(i);
            }
            mIsFullScreen = true;
            resertSurfaceViewSize(mCurrentChooseId);
        } else {
            for (int i = 0; i < WINDOWCOUNT; i++) {
                resertSurfaceViewSize(i);
            }
        }
    }

    /**
     * Passed to UIUtility.waitUpdateExit on exit.
     */
    private ArrayList<Thread> mUpdateList = new ArrayList<Thread>();
    /**
     * Lock object for mState; a one-byte array gives a monitor that stays the same while the enum
     * field is reassigned.
     */
    private byte[] mStateFlg = new byte[1];

    /**
     * 播放事件回调事件
     */
    @Override
    public void onPlayEvent(final AV_HANDLE hHandletmp, PlayEvent event) {
        // SDCardFull stops recording on the window that owns the handle; NotSupportAudioFormat
        // ends a running talk.
        if (event.SDCardFull) {
            runOnUiThread(new Runnable() {
                public void run() {
                    showToast(R.string.common_msg_sdcard_full);
                    for (int i = 0; i < WINDOWCOUNT; i++) {
                        if (hHandletmp == mWindows[i].player) {
                            stopRecord(i);
                            break;
                        }
                    }
                }
            });
        } else if (event.NotSupportAudioFormat) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    /**
                     * 如果设备不支持对讲类型,需要关掉对讲按钮
                     */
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

    /**
     * 播放状态回调事件
     */
    @Override
    public int onPlayPos(AV_HANDLE hPlayHandle, AV_PlayPosInfo playPosInfo,
                         Object user) {
        // Position reports are ignored.
        return 0;
    }

    @Override
    public void playBackFinish(AV_HANDLE hHandletmp) {
    }

    /**
     * 网络状态回调事件
     */
    @Override
    public int onConnectStatus(AV_HANDLE hHandletmp, boolean bConnected,
                               AV_HANDLE hDialogTalk, Object talkObject) {
        // A disconnected player closes its window with the disconnected caption, shown for five
        // seconds.
        if (!bConnected) {
            runOnUiThread(new Runnable() {
                public void run() {
                    for (int i = 0; i < WINDOWCOUNT; i++) {
                        if (hHandletmp == mWindows[i].player) {// 断开
                            close(i, DISCONNECTCLOSE);
                            break;
                        }
                    }
                }

            });
        }
        return 0;
    }

    /**
     * 设备连接状态回调事件
     */
    @Override
    public int onConnectStatus(AV_HANDLE hLoginID, boolean bConnected,
                               String szIP, int nPort, Object user) {
        // A lost login is dropped from the cache at once so the next loginDevice logs in afresh;
        // if it was the talk device, talk is stopped on the main thread.
        if (!bConnected) {
            synchronized (mDeviceList) {
                if (mDeviceList.contains(hLoginID)) {
                    mDeviceList.remove(hLoginID);
                }
            }
            runOnUiThread(new Runnable() {
                public void run() {
                    if (mIsTalking && hLoginID == mTalkDevice) { // 当正在对讲的设备断开连接时，要主动去结束对讲
                        mMenuHomeTalk.setImageResource(R.drawable.menu_home_talk);
                        menu_hor_talk.setImageResource(R.drawable.more_hor_talk);
                        stopTalk();
                    }
                }

            });
        }
        return 0;
    }

    /**
     * Device handle of the running talk; checkForHasChannel keeps it logged in while set.
     */
    private AV_HANDLE mTalkDevice;

    /**
     * 视频帧率变化事件
     */
    @Override
    public void onFrameRateChange(AV_HANDLE playHandle, int nFrameRate) {
        Log.d("a", "");
    }

    /**
     * 视频丢帧事件
     */
    @Override
    public void onFrameLost(AV_HANDLE playHandle) {
    }

    /**
     * 码流不支持事件 主线程中防止没有视频
     */
    @Override
    public void onNotSupportedEncode(final AV_HANDLE hHandletmp) {
        runOnUiThread(new Runnable() {
            public void run() {
                for (int i = 0; i < WINDOWCOUNT; i++) {
                    if (hHandletmp == mWindows[i].player) {
                        close(i, NOTSUPPORTCLOSE);
                        break;
                    }
                }
            }

        });
    }

    /**
     * 分辨率变化通知 主线程中防止没有视频
     */
    @Override
    public void onResolutionChange(final AV_HANDLE hHandletmp, int nWidth, int nHeight) {
        // Streams up to 1920 × 1080 = 2,073,600 pixels play on, and the window is marked playing,
        // which enables snapshot and record. Scaling is enabled when two thirds of the video width
        // exceeds the surface width; for 1920, 1280 > 716. Larger streams, such as 2560 × 1440 =
        // 3,686,400 pixels, close the window with the resolution caption.
        if (nWidth * nHeight <= 1920 * 1080) {
            for (int i = 0; i < WINDOWCOUNT; i++) {
                if (null != mWindows[i].player && hHandletmp == mWindows[i].player) {
                    mWindows[i].bPlaying = true;
                    mWindows[i].videoWidth = nWidth;
                    int vWidth = mWindows[i].surfaceView.getWidth();
                    if (nWidth * 2 / 3 > vWidth) {
                        AVNetSDK.AV_EnableImageScale(mWindows[i].player, true);
                    } else {
                        AVNetSDK.AV_EnableImageScale(mWindows[i].player, false);
                    }
                    break;
                }
            }
        } else {
            runOnUiThread(new Runnable() {
                public void run() {
                    for (int i = 0; i < WINDOWCOUNT; i++) {
                        if (null != mWindows[i].player
                                && hHandletmp == mWindows[i].player) {
                            close(i, NOTSUPPORTRESOLUTIONCLOSE);
                            break;
                        }
                    }
                }

            });
        }
    }

    @Override
    public void onViewMessage(int msg, final SurfaceView nSurfaceView, int arg2) {
        // View message 1 closes the window that owns the surface, with the low-memory caption.
        if (msg == 1) {
            runOnUiThread(new Runnable() {
                public void run() {
                    for (int i = 0; i < WINDOWCOUNT; i++) {
                        if (nSurfaceView == mWindows[i].surfaceView) {
                            close(i, LOWMEMORYCLOSE);
                            break;
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onRecordInfo(Object user, AV_Time startTime, AV_Time endTime,
                             List<RecordFileInfo> fileList) {
    }

    private CaptureTimerTask mCaptureTimerTask;
    private Timer mCaptureTimer;

    /**
     * One burst of snapshots on the timer thread. Each tick takes a picture until count are taken,
     * and the next tick cancels timer and task, clears both fields and resets mIsSnapShoting. Mode
     * 1 shoots at 0, 1 and 2 s and stops at 3 s; an unknown mode leaves count 0 and stops on the
     * first tick with no picture.
     */
    private class CaptureTimerTask extends TimerTask {

        int index = 0;
        int count = 0;
        int current = 0;

        public CaptureTimerTask(int type, int renderIndex) {
            current = renderIndex;
            switch (type) {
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
        public void run() {
            if (index >= count) {
                index = 0;
                count = 0;
                if (null != mCaptureTimerTask) {
                    mCaptureTimerTask.cancel();
                    mCaptureTimerTask = null;
                }
                if (null != mCaptureTimer) {
                    mCaptureTimer.cancel();
                    mCaptureTimer = null;
                }
                mIsSnapShoting = false;
                return;
            } else {
                mIsSnapShoting = true;
                snapShot(current);
                index++;
            }
        }
    }

    /**
     * Only onFling acts; every other gesture returns false.
     */
    private class mGestureListener implements GestureDetector.OnGestureListener {
        private int mType;

        public mGestureListener(int type) {
            mType = type;
        }

        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        public void onShowPress(MotionEvent e) {

        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        public void onLongPress(MotionEvent e) {

        }

        /**
         * Swipes steer PTZ on the chosen window in full screen. A fling within 600 ms of the last
         * fling or pinch event is dropped and restarts the wait. Straight moves need over 40
         * pixels and 100 px/s on the main axis with under 70 pixels of drift. Diagonals need both
         * axes past the limits and also put the step in nParam1. Example: (500,400) to (380,420)
         * goes left, command 3; (500,400) to (380,300) drifts 100, so left-up, command 35. A stop
         * follows 200 ms later.
         */
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // 全屏且正在播放时执行云台操作
            if (mIsFullScreen && mWindows[mCurrentChooseId].player != null && mType == SURFACEGESTURE) {
                mEndFlingTime = System.currentTimeMillis();
                if ((mEndFlingTime - mStartFlingTime) < FLING_MIN_TIME) {
                    mStartFlingTime = System.currentTimeMillis();
                    return false;
                } else {
                    mStartFlingTime = System.currentTimeMillis();
                }

                AV_IN_PTZ param = new AV_IN_PTZ();
                param.nChannelID = mWindows[mCurrentChooseId].num;
                param.nParam1 = 0;
                param.nParam2 = mPTZStep;
                param.nParam3 = 0;
                param.bStop = false;
                AV_OUT_PTZ out = new AV_OUT_PTZ();
                if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE //左
                        && Math.abs(velocityX) > FLING_MIN_VELOCITY
                        && Math.abs(e1.getY() - e2.getY()) < 70) {
                    Log.d("fling", "left");
                    showFlingIcon(2);
                    param.nType = (byte) +3;
                } else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
                        && Math.abs(velocityX) > FLING_MIN_VELOCITY
                        && Math.abs(e1.getY() - e2.getY()) < 70) {//右
                    Log.d("fling", "right");
                    showFlingIcon(3);
                    param.nType = (byte) +2;
                } else if (e1.getY() - e2.getY() > FLING_MIN_DISTANCE
                        && Math.abs(velocityY) > FLING_MIN_VELOCITY
                        && Math.abs(e1.getX() - e2.getX()) < 70) {//上
                    Log.d("fling", "up");
                    showFlingIcon(0);
                    param.nType = (byte) +1;
                } else if (e2.getY() - e1.getY() > FLING_MIN_DISTANCE
                        && Math.abs(velocityY) > FLING_MIN_VELOCITY//下
                        && Math.abs(e1.getX() - e2.getX()) < 70) {
                    Log.d("fling", "down");
                    showFlingIcon(1);
                    param.nType = (byte) +0;
                } else if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
                        && Math.abs(velocityX) > FLING_MIN_VELOCITY
                        && e1.getY() - e2.getY() > FLING_MIN_DISTANCE
                        && Math.abs(velocityY) > FLING_MIN_VELOCITY) {//左上
                    Log.d("fling", "left-up");
                    showFlingIcon(4);
                    param.nParam1 = mPTZStep;
                    param.nType = (byte) +35;
                } else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
                        && Math.abs(velocityX) > FLING_MIN_VELOCITY
                        && e1.getY() - e2.getY() > FLING_MIN_DISTANCE
                        && Math.abs(velocityY) > FLING_MIN_VELOCITY) {//右上
                    Log.d("fling", "Right-up");
                    showFlingIcon(5);
                    param.nParam1 = mPTZStep;
                    param.nType = (byte) +34;
                } else if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
                        && Math.abs(velocityX) > FLING_MIN_VELOCITY
                        && e2.getY() - e1.getY() > FLING_MIN_DISTANCE
                        && Math.abs(velocityY) > FLING_MIN_VELOCITY) {//左下
                    Log.d("fling", "left-down");
                    showFlingIcon(6);
                    param.nParam1 = mPTZStep;
                    param.nType = (byte) +33;
                } else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
                        && Math.abs(velocityX) > FLING_MIN_VELOCITY
                        && e2.getY() - e1.getY() > FLING_MIN_DISTANCE
                        && Math.abs(velocityY) > FLING_MIN_VELOCITY) {//右下
                    Log.d("fling", "Right-down");
                    showFlingIcon(7);
                    param.nParam1 = mPTZStep;
                    param.nType = (byte) +32;
                } else {
                    return false;
                }
                AVNetSDK.AV_ControlPTZ(mWindows[mCurrentChooseId].device, param, out);
                // The same parameter object, now with bStop set, is reused for the delayed stop.
                param.bStop = true;
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        AV_OUT_PTZ out = new AV_OUT_PTZ();
                        AVNetSDK.AV_ControlPTZ(mWindows[mCurrentChooseId].device, param, out);
                    }
                }, 200);
            }
            return false;
        }

        public boolean onDown(MotionEvent e) {
            return false;
        }
    }

    /**
     * Shows a direction icon over the chosen window for 500 ms. The size is the measured width
     * capped at 90, and 90 when not yet measured. Positions assume the full-screen window, twice
     * the cell size, so mSurfaceRootWidth is its horizontal centre: code 0 centres the icon at the
     * top, code 2 puts it at the left edge halfway down.
     */
    private void showFlingIcon(int code) { // 显示滑动方向图标，图标大小最大90
        int[] location = new int[2];
        mWindows[mCurrentChooseId].surfaceView.getLocationOnScreen(location);
        int size = mFlingView.getMeasuredWidth();
        if (size == 0 || size > 90) {
            size = 90;
        }
        switch (code) {
            case 0:
                mFlingView.setImageResource(R.drawable.fling_up);
                mPopupWindow.showAtLocation(mWindows[mCurrentChooseId].surfaceView,
                        Gravity.LEFT | Gravity.TOP, mSurfaceRootWidth - size / 2,
                        location[1]);
                break;
            case 1:
                mFlingView.setImageResource(R.drawable.fling_down);
                if (mIsPortrait) {
                    mPopupWindow.showAtLocation(mWindows[mCurrentChooseId].surfaceView,
                            Gravity.LEFT | Gravity.TOP, mSurfaceRootWidth - size / 2,
                            location[1] + mSurfaceRootHeight * 2 - size - TEXTHEIGHT);
                } else {
                    mPopupWindow.showAtLocation(mWindows[mCurrentChooseId].surfaceView,
                            Gravity.LEFT | Gravity.BOTTOM, mSurfaceRootWidth - size / 2, TEXTHEIGHT);
                }
                break;
            case 2:
                mFlingView.setImageResource(R.drawable.fling_left);
                mPopupWindow.showAtLocation(mWindows[mCurrentChooseId].surfaceView,
                        Gravity.LEFT | Gravity.TOP, 0,
                        location[1] + mSurfaceRootHeight - size / 2 - TEXTHEIGHT);
                break;
            case 3:
                mFlingView.setImageResource(R.drawable.fling_right);
                mPopupWindow.showAtLocation(mWindows[mCurrentChooseId].surfaceView,
                        Gravity.LEFT | Gravity.TOP,
                        mWindows[mCurrentChooseId].surfaceView.getWidth() - size,
                        location[1] + mSurfaceRootHeight - size / 2 - TEXTHEIGHT);
                break;
            case 4:
                mFlingView.setImageResource(R.drawable.fling_leftup);
                mPopupWindow.showAtLocation(mWindows[mCurrentChooseId].surfaceView,
                        Gravity.LEFT | Gravity.TOP,
                        mSurfaceRootWidth / 2  - size / 2,
                        mSurfaceRootHeight / 2 - size
                                / 2 + location[1]);
                break;
            case 5:
                mFlingView.setImageResource(R.drawable.fling_rightup);
                mPopupWindow.showAtLocation(mWindows[mCurrentChooseId].surfaceView,
                        Gravity.LEFT | Gravity.TOP,
                        mSurfaceRootWidth * 2 * 3 / 4 - size /2,
                        mSurfaceRootHeight / 2 - size / 2 + location[1]);
                break;
            case 6:
                mFlingView.setImageResource(R.drawable.fling_leftdoen);
                mPopupWindow.showAtLocation(mWindows[mCurrentChooseId].surfaceView,
                        Gravity.LEFT | Gravity.TOP,
                        mSurfaceRootWidth / 2 - size / 2,
                        location[1] + mSurfaceRootHeight * 2 * 3 / 4 - size
                                / 2 - TEXTHEIGHT);
                break;
            case 7:
                mFlingView.setImageResource(R.drawable.fling_rightdown);
                mPopupWindow.showAtLocation(mWindows[mCurrentChooseId].surfaceView,
                        Gravity.LEFT | Gravity.TOP,
                        mSurfaceRootWidth * 2 * 3 / 4 - size / 2,
                        location[1] + mSurfaceRootHeight * 2 * 3 / 4 - size
                                / 2 - TEXTHEIGHT);
                break;
            case 8:
                mFlingView.setImageResource(R.drawable.flingin);
                mPopupWindow.showAtLocation(mWindows[mCurrentChooseId].surfaceView,
                        Gravity.LEFT | Gravity.TOP,
                        (int) (mSurfaceRootWidth - 140 * Configure.screenDensity / 2),
                        (int) (location[1] + mSurfaceRootHeight - 140 * Configure.screenDensity / 2 - TEXTHEIGHT));
                break;
            case 9:
                mFlingView.setImageResource(R.drawable.flingout);
                mPopupWindow.showAtLocation(mWindows[mCurrentChooseId].surfaceView,
                        Gravity.LEFT | Gravity.TOP,
                        (int) (mSurfaceRootWidth - 140 * Configure.screenDensity / 2),
                        (int) (location[1] + mSurfaceRootHeight - 140 * Configure.screenDensity / 2 - TEXTHEIGHT));
                break;
            default:
                break;
        }
        // Dismissal is skipped when the activity is finishing.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!mActivity.isFinishing()) {
                    mPopupWindow.dismiss();
                }
            }
        }, 500);
    }

    // 双击监听，暂不处理
    private class mDoubleTapListener implements android.view.GestureDetector.OnDoubleTapListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // 双击，暂时不用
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
     * Splits a window's touches. One pointer goes to the gesture detector for flings. Two or more
     * in full screen with a player form a pinch, with the spacing taken at pointer down and
     * compared at pointer up. Shrinking by more than 100 pixels sends command 5 and growing by
     * more than 150 sends command 4, each stopped 200 ms later: 400 to 250 zooms out, 300 to 480
     * zooms in. Each such event also resets the fling timer.
     */
    private class mGestureDetectorClass extends GestureDetector implements OnTouchListener {
        float startLength = 0;
        float endLength = 0;

        public mGestureDetectorClass(Context context, GestureDetector.OnGestureListener listener) {
            super(context, listener);
        }

        // 获取两点间的距离
        private float spacing(MotionEvent event) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return FloatMath.sqrt(x * x + y * y);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean flg = false;
            if (event.getPointerCount() <= 1) {
                flg = this.onTouchEvent(event);
            } else {
                if (mIsFullScreen) {
                    if (null != mWindows[mCurrentChooseId].player) {
                        mStartFlingTime = System.currentTimeMillis();
                        switch (event.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_DOWN:
                            case MotionEvent.ACTION_POINTER_DOWN:
                                startLength = spacing(event);
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_POINTER_UP: {
                                endLength = spacing(event);
                                // A zero spacing at either end ends the gesture without a command.
                                if (startLength <= 0 || endLength <= 0) {
                                    return false;
                                }
                            }
                            // 镜头拉伸
                            if ((startLength - endLength) > FLING_MIN_DISTANCE * 2 + 20) { // 手指捏合
                                Log.d("fling", "small");
                                AV_IN_PTZ param = new AV_IN_PTZ();
                                param.nChannelID = mWindows[mCurrentChooseId].num;
                                param.nType = 5; // zoom out
                                param.nParam1 = 0;
                                param.nParam2 = mPTZStep;
                                param.nParam3 = 0;
                                param.bStop = false;
                                AV_OUT_PTZ out = new AV_OUT_PTZ();
                                showFlingIcon(8);
                                AVNetSDK.AV_ControlPTZ(mWindows[mCurrentChooseId].device, param, out);
                                mHandler.postDelayed(new Runnable() {
                                    public void run() {
                                        AV_IN_PTZ param = new AV_IN_PTZ();
                                        param.nChannelID = mWindows[mCurrentChooseId].num;
                                        param.nType = 5;
                                        param.nParam1 = 0;
                                        param.nParam2 = mPTZStep;
                                        param.nParam3 = 0;
                                        param.bStop = true;
                                        AV_OUT_PTZ out = new AV_OUT_PTZ();
                                        AVNetSDK.AV_ControlPTZ(mWindows[mCurrentChooseId].device, param, out);
                                    }
                                }, 200);
                            } else if ((endLength - startLength) > SCALE_MIN_DISTANCE) { // 手指展开
                                Log.d("fling", "large");
                                AV_IN_PTZ param = new AV_IN_PTZ();
                                param.nChannelID = mWindows[mCurrentChooseId].num;
                                param.nType = 4; // zoom in
                                param.nParam1 = 0;
                                param.nParam2 = mPTZStep;
                                param.nParam3 = 0;
                                param.bStop = false;
                                AV_OUT_PTZ out = new AV_OUT_PTZ();
                                showFlingIcon(9);
                                AVNetSDK.AV_ControlPTZ(mWindows[mCurrentChooseId].device, param, out);
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        AV_IN_PTZ param = new AV_IN_PTZ();
                                        param.nChannelID = mWindows[mCurrentChooseId].num;
                                        param.nType = 4;
                                        param.nParam1 = 0;
                                        param.nParam2 = mPTZStep;
                                        param.nParam3 = 0;
                                        param.bStop = true;
                                        AV_OUT_PTZ out = new AV_OUT_PTZ();
                                        AVNetSDK.AV_ControlPTZ(mWindows[mCurrentChooseId].device, param, out);
                                    }
                                }, 200);
                            }
                            break;
                        }
                    }
                }
            }
            return flg;
        }
    }

    /**
     * Posts to the main thread, so it can be called from any thread; skipped while finishing. One
     * Toast is reused, so a new message replaces the one showing; it is created long but shown
     * short.
     */
    private void showToast(int resid) {
        if (!isFinishing()) {
            final int myResid = resid;
            runOnUiThread(new Runnable() {
                public void run() {
                    if (null == mToast) {
                        mToast = Toast.makeText(EMapRealPlayActivity.this, myResid,
                                Toast.LENGTH_LONG);
                    }
                    mToast.setText(myResid);
                    mToast.setDuration(Toast.LENGTH_SHORT);
                    mToast.show();
                }
            });
        }
    }

    /**
     * Pages the views in the shared list; POSITION_NONE makes the pager rebuild every page after
     * notifyDataSetChanged, since the menu buttons replace the list contents.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        private List<View> viewList;

        public ViewPagerAdapter(List<View> viewList) {
            this.viewList = viewList;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(viewList.get(position), 0);
            return viewList.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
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
    }
}
