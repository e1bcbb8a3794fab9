package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_PTZ;
import com.mm.android.avnetsdk.param.AV_OUT_Login;
import com.mm.android.avnetsdk.param.AV_OUT_PTZ;
import com.mm.android.avnetsdk.param.AV_PlayPosInfo;
import com.mm.android.avnetsdk.param.AV_Time;
import com.mm.android.avnetsdk.param.ConnectStatusListener;
import com.mm.android.avnetsdk.param.IAV_NetWorkListener;
import com.mm.android.avnetsdk.param.IAV_PlayerEventListener;
import com.mm.android.avnetsdk.param.RecordFileInfo;
import com.mm.android.avplaysdk.IViewListener;
import com.mm.android.ui.widget.Configure;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity that shows up to four live video windows and reacts to SDK network, player and
 * connection callbacks. Every loop over mWindows reads all four entries without a null check, so
 * each slot must be filled before callbacks arrive.
 */
public class LivePreviewActivity extends Activity implements IViewListener, IAV_NetWorkListener, IAV_PlayerEventListener, ConnectStatusListener {

    /**
     * 16 dp in pixels, e.g. 32 px at density 2.0. It is computed once when the class loads, so a
     * later change to Configure.screenDensity is not picked up.
     */
    private final static int TEXTHEIGHT = (int) (16 * Configure.screenDensity);

    private Activity mActivity;
    private ProgressDialog mProgressDialog = null;
    /**
     * When mIsFullScreen is true, only mWindows[mCurrentChooseId] is sized full screen and
     * rendered.
     */
    private Window_module[] mWindows = new Window_module[4];
    private boolean mIsPortrait = true;
    private boolean mIsFullScreen = false;
    private boolean mIsOpenDialog = false;
    private boolean mIsTalking = false;
    private int mCurrentChooseId = 0;
    /**
     * Incremented before each worker thread starts so that each thread gets a distinct name.
     */
    private int mThreadIndex = 0;
    private int mTalkDeviceId = -1;

    private RelativeLayout mTitleLayout;
    private LinearLayout mHeightScreenMenu, mWidthScreenMenu;
    private View mMenuSecondFavorite, mHorFavorite;
    private LinearLayout mMenuSecondSwitch;
    private LinearLayout mMenuMoreLayout;
    private RelativeLayout mFunctionLayout;
    private Gallery mGallery;
    private PopupWindow mPopupWindow;
    private ImageView mFlingView;
    private ImageView mMenuCloud, menu_hor_talk, mMenuHomeTalk;

    private Timer mTalkTimer;
    private TimerTask mTalkTimerTask;

    private int mSurfaceRootWidth;
    private int mSurfaceRootHeight;

    private ImageView mCurrentMenuView = null;// 当前被选择的菜单项

    private TextView mGroupText;
    private ImageView mGroupWheel;

    private FlashPopWindow mFlashPopWindow;
    private AlarmPopWindow mAlarmPopwindow;

    private MsgHelper mHelper;

    private AV_HANDLE mTalkDevice;

    /**
     * Switches to the landscape menu. The group label and wheel are rebound to the views inside
     * mHorFavorite.
     */
    private void getWidthScreen() {
        mTitleLayout.setVisibility(View.GONE);
        mHeightScreenMenu.setVisibility(View.GONE);
        mFunctionLayout.setVisibility(View.GONE);
        mMenuSecondSwitch.setVisibility(View.GONE);
        mWidthScreenMenu.setVisibility(View.VISIBLE);
        mWidthScreenMenu.bringToFront();

        // Clear the label that is about to be unbound, so the hidden layout does not keep a stale
        // group name.
        if (mGroupText != null)
            mGroupText.setText("");
        mGroupText = (TextView) mHorFavorite.findViewById(R.id.group_name);

        mGroupWheel = (ImageView) mHorFavorite.findViewById(R.id.group_wheel);
        mGroupWheel.bringToFront();
        // The wheel view is different in each layout, so its touch detector is attached again on
        // every switch.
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

    private void getHeightScreen() {
        mTitleLayout.setVisibility(View.VISIBLE);
        mHeightScreenMenu.setVisibility(View.VISIBLE);
        mFunctionLayout.setVisibility(View.VISIBLE);

        // The second-level switch menu comes back only if the cloud menu was the selected item.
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

    @Override
    public void onResolutionChange(AV_HANDLE hHandle, int nWidth, int nHeight) {
        // 2073600 is 1920 x 1080. Larger frames go to the else branch, which closes the window
        // instead of playing it.
        if (nWidth * nHeight <= 2073600) {
            for (int i = 0; i < 4; i++) {
                if (mWindows[i].player != null && hHandle == mWindows[i].player) {
                    mWindows[i].bPlaying = true;
                    mWindows[i].videoWidth = nWidth;
                    int width = mWindows[i].surfaceView.getWidth();
                    // Scaling is on when two thirds of the source width exceeds the surface width.
                    // For example, a 1280 px stream gives 853, so an 800 px surface scales and a
                    // 900 px surface does not.
                    if (nWidth * 2 / 3 > width)
                        AVNetSDK.AV_EnableImageScale(mWindows[i].player, true);
                    else
                        AVNetSDK.AV_EnableImageScale(mWindows[i].player, false);
                    break;
                }
            }
        } else {
            // The handle is copied to a final local so the Runnable can capture it. close() is
            // posted to the UI thread.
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

    @Override
    public void onNotSupportedEncode(AV_HANDLE hHandle) {
        // Only the first window whose player matches the handle is closed.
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
        // Only a transition to offline acts. Both paths return 0.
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
        // Only message type 1 closes a window, matched by its SurfaceView rather than by player
        // handle.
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
     * Shows a 500 ms direction hint over the chosen window; nFlag 0 to 9 selects the icon. The
     * layout treats the preview as 2 * mSurfaceRootWidth by 2 * mSurfaceRootHeight, so
     * mSurfaceRootWidth is its horizontal centre.
     */
    private void showFlingIcon(int nFlag) {
        int[] loc = new int[2];
        mWindows[mCurrentChooseId].surfaceView.getLocationOnScreen(loc);
        int length = mFlingView.getMeasuredWidth();
        // An unmeasured icon (width 0) or one wider than 90 px is treated as 90 px.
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
                    // In landscape the icon is anchored to the bottom edge, lifted by TEXTHEIGHT.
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
                // The multiplication comes before the division so integer rounding stays small.
                // With 360 and 90, x = 540 - 45 = 495.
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
                // The zoom icons use a fixed 140 dp size instead of the measured length.
                mPopupWindow.showAtLocation(mWindows[mCurrentChooseId].surfaceView, Gravity.TOP | Gravity.LEFT, (int) (mSurfaceRootWidth - (140 * Configure.screenDensity) / 2), (int) (mSurfaceRootHeight + loc[1] - (140 * Configure.screenDensity) / 2 - TEXTHEIGHT));
                break;
            case 9:
                mFlingView.setImageResource(R.drawable.flingout);
                mPopupWindow.showAtLocation(mWindows[mCurrentChooseId].surfaceView, Gravity.TOP | Gravity.LEFT, (int) (mSurfaceRootWidth - (140 * Configure.screenDensity) / 2), (int) (mSurfaceRootHeight + loc[1] - (140 * Configure.screenDensity) / 2 - TEXTHEIGHT));
                break;
            default:
                break;
        }

        // The dismiss is also scheduled for unknown flags. It is skipped if the activity is
        // finishing.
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

        // Both popups are dropped on rotation so they are rebuilt for the new layout.
        if (mAlarmPopwindow != null) {
            mAlarmPopwindow.dismiss();
            mAlarmPopwindow = null;
        }

        if (mFlashPopWindow != null) {
            mFlashPopWindow.dismiss();
            mFlashPopWindow = null;
        }

        // The surface size must be refreshed before any window is resized.
        getSurfaceSize();
        if (mIsFullScreen) {
            // mIsFullScreen is cleared for a moment so that all four windows get their grid size.
            // Then only the chosen window is expanded again.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Rendering is resumed on return from any child activity. In full screen, only the chosen
        // window resumes.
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

        // resultCode 0 (RESULT_CANCELED) is ignored. RESULT_OK (-1) plays one channel, and 1 plays
        // a whole group.
        if (requestCode == 101 && resultCode != 0) {
            if (resultCode == Activity.RESULT_OK) {
                int localChannelId = data.getIntExtra("channelId", -1);
                int channelNum = data.getIntExtra("channelNum", 0);
                // A missing extra shows up as the text "null" in the title rather than throwing.
                String txt = String.valueOf(data.getStringExtra("deviceName"));
                txt += " - " + data.getStringExtra("channelName");
                playChannel(localChannelId, txt, channelNum);
            } else if (resultCode == 1) {
                mProgressDialog = ProgressDialog.show(LivePreviewActivity.this, getString(R.string.common_msg_wait), getString(R.string.common_msg_connecting));
                mProgressDialog.setCancelable(false);
                final int[] gIds = data.getIntArrayExtra("gIds");
                final String[] gNames = data.getStringArrayExtra("gNames");
                // Existing windows are closed on the UI thread before the worker starts filling
                // them. The dialog cannot be cancelled and is dismissed by the worker.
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
            // The chosen point is sent in nParam2 with the other parameters zeroed. The command
            // goes to the window's device on that window's channel.
            int point = data.getIntExtra("point", 0);
            if (this.mWindows[mCurrentChooseId] != null && this.mWindows[mCurrentChooseId].player != null) {
                AV_IN_PTZ pInParam = new AV_IN_PTZ();
                pInParam.nChannelID = this.mWindows[mCurrentChooseId].num;
                pInParam.nType = 16;
                pInParam.nParam1 = 0;
                pInParam.nParam2 = point;
                pInParam.nParam3 = 0;
                pInParam.bStop = false;

                AV_OUT_PTZ outParam = new AV_OUT_PTZ();
                AVNetSDK.AV_ControlPTZ(this.mWindows[mCurrentChooseId].device, pInParam, outParam);
            }
        } else if (requestCode == 110 && resultCode == Activity.RESULT_OK) {
            mProgressDialog = ProgressDialog.show(LivePreviewActivity.this, getString(R.string.common_msg_wait), getString(R.string.common_msg_connecting));
            mProgressDialog.setCancelable(false);
            // Audio is stopped before talk starts. The login blocks, so it runs on a worker
            // thread.
            closeAudio();
            final int deviceId = data.getIntExtra("talkId", -1);
            mThreadIndex++;
            new Thread("LivePreviewThread_" + mThreadIndex) {
                @Override
                public void run() {
                    AV_OUT_Login outLoginParam = new AV_OUT_Login();
                    AV_HANDLE handle = loginDevice(getDeviceByLocalId(deviceId), outLoginParam);
                    // A failed login posts message 105 carrying the string resource for the SDK
                    // error code, then ends the dialog.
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

                    if (UIUtility.filtrateDevice(handle)) {
                        showMyDialog(R.string.common_msg_dev_not_supported);
                        return;
                    }

                    // Only one talk session is kept. Any running one is stopped before the new one
                    // starts.
                    if (mIsTalking)
                        stopTalk();

                    if (!startTalk(handle)) {
                        // The timer and its task are cancelled and cleared together, so a null
                        // task always means no talk timer.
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
                        // The handle and local id are stored only after talk has started
                        // successfully. The -1 initial id means no talk device.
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
}
