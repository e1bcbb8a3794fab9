/*
 * Live-preview screen fragment that receives callbacks from the stream, window, playback, config
 * and talk layers and turns them into toolbar icon changes, menus, dialogs and toasts. Talk state
 * lives in mIsTalking, mDragWinIndex and mRuleIndex: onStartTalkResult fills them,
 * onStopTalkResult clears them and, when mIsStoppingTalking is set, starts talk again on the
 * selected window. Image adjustment is read-modify-write: onImageInfoResult changes the fetched
 * NET_VIDEOIN_IMAGE_INFO according to mImageAdjustButton and hands it back to
 * ConfigManager.setConfigAsync. Several callbacks move to the UI thread through runOnUiThread or
 * messageHandler before touching views, and onExit tears down audio and the preview model and
 * clears the static instance.
 */
package com.mm.android.direct.cctv.preview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_VIDEOIN_IMAGE_INFO;
import com.mm.Api.DirectBaseCamera;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.cctv.widget.cell.CellState;
import com.mm.android.direct.commonmodule.util.ErrorUtil;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.FaqActvivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphoneLite.R;
import com.mm.logic.module.config.ConfigManager;
import com.mm.logic.module.connection.ConnectionManager;
import com.mm.logic.module.talk.TalkManager;
import com.mm.logic.module.talk.TalkResult;
import com.mm.logic.view.stream.StreamController;
import com.mm.logic.view.window.PlayController;
import com.mm.logic.view.window.WindowController;
import com.mm.model.AnalyseRule;
import com.mm.model.DeviceInfo;
import com.mm.model.DeviceManager;
import com.mm.model.FavoritesManager;
import com.mm.talk.TalkParam;
import com.mm.uc.CellWindow;
import com.mm.uc.IWindowComponent;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class LivePreviewFragment extends BaseFragment implements View.OnClickListener, StreamController.StreamListener,
        WindowController.WindowListener, PlayController.PlayListener, ConfigManager.ConfigListener, TalkManager.TalkListener,
        FavoriteAdapter.FavoriteListener, PreviewCallback, CCTVMainActivity.ExitListener {
    /**
     * Static handle to the fragment; onExit sets it back to null.
     */
    public static LivePreviewFragment instance = null;
    private ImageView mSoundIcon, mTalkIcon;
    private ImageView mBrushIcon;
    private View mPtzMenu;
    private View mBrushMenu;
    /**
     * Linked-video channel numbers; when this is non-null and non-empty, empty windows in
     * refreshLocalPbOrPreview get CellState.NONE instead of the normal state.
     */
    private int[] mLinkVideoChnNums;
    private ImageView mAudioSwitch;
    private ImageView mImgTalk;
    private ImageView mImgSound;
    private FavoriteAdapter mListViewAdapter;
    private Animation popInAnimation;
    /**
     * Image-adjust action applied in onImageInfoResult; codes 9, 10, 12, 13, 14 and 15 change the
     * info, any other code sends it back unchanged.
     */
    private int mImageAdjustButton;
    private ImageView mImgFish;
    private LivePreviewManager mPreviewModel;
    private Activity mActivity;
    private View mContentView;
    private RelativeLayout mLinkVideo;
    private ImageView mImgInfo;
    private PlayWindow mPlayWindow;
    private RelativeLayout mTopLayout;
    private RelativeLayout mBottomLayout;
    private View mInfoMenu;
    private View mTalkMenu;
    private boolean mIsMultiChn = false;
    private boolean mIsAlarmBox = false;
    private boolean mIsTalking = false;
    /**
     * Reset to false on every onActivityResult call.
     */
    private boolean mIsOpeningActivity = false;
    // 对讲结束后需要重新发起对讲
    private boolean mIsStoppingTalking = false;
    /**
     * Any of these three mode flags makes isPtzBusy return true, and a type 1 double click ends
     * them through stopAllModes.
     */
    private boolean mIsPTZStarted = false;
    private boolean mIsFishStarted = false;
    private boolean mIsStartZoom = false;
    // 全屏标志
    private boolean mIsMaxi = false;
    private List<AnalyseRule> mFavoriteChannelList = new ArrayList<>();
    /**
     * Cast to byte and sent as the speed argument of every zoom command.
     */
    private int mPTZSpeed = 5;
    // 正在对讲的窗口和通道
    private int mDragWinIndex = -1;
    /**
     * Channel of the active talk, or -1 when none; onDeviceDisconnected compares it with the lost
     * channel.
     */
    private int mRuleIndex = -1;
    /**
     * Set only by a double click on a window whose scale is not above 1.
     */
    private boolean mHasDoubleClicked = false;

    /**
     * Counts seconds while running is true; the check is for equality, so the hide is posted once
     * each time the counter reaches exactly 5, and later ticks do nothing.
     */
    private class AutoHideThread extends Thread {
        @Override
        public void run() {
            while (running) {
                elapsedSeconds++;
                try {
                    // An interrupt is only logged; the loop keeps going while running stays true.
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // 计时到5秒时隐藏控制栏
                if (elapsedSeconds == 5) {
                    // View changes are posted to messageHandler instead of being made on this
                    // worker thread; autoHideDisabled is read when the post runs, not when the
                    // fifth second passes.
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!autoHideDisabled) {
                                control_layout.setVisibility(View.GONE);
                                control_layout.startAnimation(mHideAnimation);
                            }
                        }
                    });
                }
            }
        }
    }

    private enum WindowMode {
        NORMAL, PLAYBACK_WINDOW, PLAYBACK_OTHER_WINDOW, PUSH_WINDOW
    }

    public enum SplitMode {
        CLOUDMODE, ONE, Four, Nine, SixTeen, NONE
    }

    /**
     * Ignored unless the fragment is visible. A winIndex of -1 means no window cell is bound to
     * the talk, so only the flash on the previously recorded window is stopped; otherwise that
     * cell is marked talking and its toolbar button 1 flashes.
     */
    @Override
    public void onStartTalkResult(final int result, final int winIndex, final int channel, TalkResult talkResult) {
        if (isVisible()) {
            LogHelper.d("door", "onStartTalkResult:" + result, null);
            hideProgressDialog();
            if (result == 0) {
                mIsTalking = true;
                mTalkIcon.setImageResource(R.drawable.menu_first_talkon);
                mImgTalk.setSelected(true);
                if (winIndex == -1) {
                    if (mDragWinIndex != -1) {
                        mPlayWindow.stopToolbarBtnFlash(mDragWinIndex, 1, IWindowComponent.FlashMode.Normal);
                    }
                } else {
                    TalkWindowItem talkWindow = mPreviewModel.getWindowCell(winIndex);
                    if (talkWindow != null) {
                        talkWindow.setTalking(true);
                        mPlayWindow.startToolbarBtnFlash(winIndex, 1, IWindowComponent.FlashMode.Normal);
                    }
                }
                // Recorded so that onStopTalkResult and onDeviceDisconnected can find the talking
                // window and channel.
                mDragWinIndex = winIndex;
                mRuleIndex = channel;
            } else {
                mIsTalking = false;
                mTalkIcon.setImageResource(R.drawable.menu_first_talkoff);
                mImgTalk.setSelected(false);
                if (mDragWinIndex != -1) {
                    mPlayWindow.stopToolbarBtnFlash(mDragWinIndex, 1, IWindowComponent.FlashMode.Normal);
                }

                // Result -3 is shown with the general error text; any other failure uses the
                // talk-specific error text.
                if (result == -3) {
                    showToastText(ErrorUtil.getErrorMessage(talkResult.errorCode, mActivity));
                } else {
                    showToastText(ErrorUtil.getTalkErrorMessage(talkResult.errorCode, mActivity));
                }
                mDragWinIndex = -1;
                mRuleIndex = -1;
            }
        }
    }

    /**
     * Only result 0 with a NET_VIDEOIN_IMAGE_INFO payload goes on to change and resend the config;
     * result -2147483623 closes the dialog and shows its error.
     */
    @Override
    public void onImageInfoResult(int result, int nIndex, Object obj) {
        if (result == 0) {
            if (!(obj instanceof NET_VIDEOIN_IMAGE_INFO)) {
                showToastText(ErrorUtil.getErrorMessage(R.string.common_msg_dev_not_supported, mActivity));
                return;
            }
            NET_VIDEOIN_IMAGE_INFO dLImageinfo = (NET_VIDEOIN_IMAGE_INFO) obj;
            switch (mImageAdjustButton) {
                case 9:
                    if (dLImageinfo.bMirror) {
                        dLImageinfo.bMirror = false;
                    } else {
                        dLImageinfo.bMirror = true;
                    }
                    break;
                case 10:
                    if (dLImageinfo.bFlip) {
                        dLImageinfo.bFlip = false;
                    } else {
                        dLImageinfo.bFlip = true;
                    }
                    break;
                // Rotation steps: nRotate90 0 becomes 1, while 1 and 2 both become 0.
                case 12:
                    if (2 == dLImageinfo.nRotate90) {
                        dLImageinfo.nRotate90 = 0;
                    } else {
                        if (dLImageinfo.nRotate90 == 0) {
                            dLImageinfo.nRotate90 = 1;
                        } else {
                            dLImageinfo.nRotate90 = 0;
                        }
                    }
                    break;
                // Mirror of case 12: nRotate90 0 becomes 2, while 1 and 2 both become 0.
                case 13:
                    if (1 == dLImageinfo.nRotate90) {
                        dLImageinfo.nRotate90 = 0;
                    } else {
                        if (dLImageinfo.nRotate90 == 0) {
                            dLImageinfo.nRotate90 = 2;
                        } else {
                            dLImageinfo.nRotate90 = 0;
                        }
                    }
                    break;
                case 14:
                    // Toggles mirror and flip together, so false/false becomes true/true and back.
                    dLImageinfo.bMirror = !dLImageinfo.bMirror;
                    dLImageinfo.bFlip = !dLImageinfo.bFlip;
                    break;
                case 15:
                    // Resets mirror, flip and rotation to their zero values.
                    dLImageinfo.bMirror = false;
                    dLImageinfo.bFlip = false;
                    dLImageinfo.nRotate90 = 0;
                    break;
                default:
                    break;
            }
            int selectedWindowIndex = mPlayWindow.getSelectedWindowIndex();
            // The device id comes from the selected window's camera login parameters;
            // Integer.parseInt throws NumberFormatException if deviceID is not a decimal integer.
            int deviceId = Integer.parseInt(((DirectBaseCamera) mPlayWindow.getCamera(selectedWindowIndex)).loginParam.deviceID);
            DeviceInfo deviceInfo = DeviceManager.getInstance().getDevice(deviceId);
            // The listener is registered before the async call so the set result comes back to
            // this fragment.
            ConfigManager.getInstance().setListener(this);

            ConfigManager.getInstance().setConfigAsync(deviceInfo, nIndex, 1302, dLImageinfo);
        } else if (result == -2147483623) {
            hideProgressDialog();
            showToastText(ErrorUtil.getErrorMessage(result, mActivity));
        }
    }

    @Override
    public void onPostMessage(int what, Bundle bundle) {
        postHandlerMessage(what, bundle);
    }

    /**
     * 云台zoom
     */
    @Override
    public void onWindowZoom(int winIndex, IWindowListener.ZoomType zoomType) {
        // ZOOM_IN sends PTZ command 5 and ZOOM_OUT sends command 4, both with a zero byte
        // parameter and mPTZSpeed; any other zoom type sends nothing.
        if (zoomType == IWindowListener.ZoomType.ZOOM_IN) {
            mPreviewModel.sendPtzCommandAsync(winIndex, 5, (byte) 0, (byte) mPTZSpeed);
        } else if (zoomType == IWindowListener.ZoomType.ZOOM_OUT) {
            mPreviewModel.sendPtzCommandAsync(winIndex, 4, (byte) 0, (byte) mPTZSpeed);
        }
    }

    /**
     * 雨刷能力查询结果，支持时打开雨刷菜单
     */
    @Override
    public void onRainBrushQueryResult(int result, Object obj, View view) {
        hideProgressDialog();
        // The capability answer must arrive as a Boolean; true opens the brush menu, false shows
        // the unsupported toast.
        if (result == 0 && obj instanceof Boolean) {
            if ((Boolean) obj) {
                // Other modes are stopped first; a non-null mBrushIcon then marks the brush menu
                // as open for onChannelGroupChanged, onDeviceDisconnected and onActivityResult.
                stopAllModes(true);
                mBrushIcon = (ImageView) view;
                view.setSelected(true);
                mBrushMenu.setVisibility(View.VISIBLE);
                mBrushMenu.startAnimation(popInAnimation);
            } else {
                showToast(R.string.rain_brush_unsupport);
            }
        } else {
            showToastText(ErrorUtil.getErrorMessage(result, mActivity));
        }
    }

    @Override
    public void onStatusError(int winIndex, final boolean isSuccess, final int msgRes) {
        if (!isSuccess) {
            showToast(msgRes);
        }
    }

    @Override
    public void onTalkWait(long userId) {
        // The talk state is checked on the UI thread, so nothing happens if talk already ended
        // before the runnable runs.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mIsTalking) {
                    showWaitDialog(R.string.common_msg_wait, false);
                    sendDeviceSerial(false);
                }
            }
        });
    }

    @Override
    public void onHandleMessage(Message msg) {
    }

    /**
     * 联动视频改变通道回调
     */
    @Override
    public void onChannelGroupChanged(AnalyseRule rule) {
        // An empty channel list is ignored. Otherwise talk is ended and the brush menu closed
        // before the new channels are played.
        if (rule.getChannels().size() > 0) {
            // 结束对讲
            if (mIsTalking) {
                showWaitDialog(R.string.common_msg_wait, false);
                sendDeviceSerial(true);
            }
            // 雨刷打开时关掉
            if (mBrushIcon != null) {
                stopAllModes(true);
                showHomeMenu();
            }
            mPreviewModel.playCameras(rule.getChannels());
        }
    }

    @Override
    public void onPtzStart(IWindowListener.Direction direction) {
        // The window is told about the direction first, then controlPtz is called with false;
        // onPtzStop calls it with true.
        int selectedIndex = mPlayWindow.getSelectedWindowIndex();
        mPlayWindow.notifyPTZEvent(selectedIndex, direction);
        controlPtz(direction, false);
    }

    /**
     * 设备已掉线
     */
    @Override
    public void onDeviceDisconnected(String serialNum, int errCode, final int channel) {
        LogHelper.d("LivePreviewFragment", "回调到界面层：设备已掉线：" + serialNum, null);
        // View and talk state changes run on the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mBrushIcon != null) {
                    hideAllMenus();
                    showHomeMenu();
                }

                dismissPopups();
                // Talk is ended only when it is running on the channel that dropped.
                if (mIsTalking && mRuleIndex == channel) {
                    sendDeviceSerial(true);
                }
                mPreviewModel.notifyDeviceDisconnected(channel, mActivity);
                ConnectionManager.getInstance().handleDisconnect(channel);
            }
        });
    }

    @Override
    public void onSoundChanged(final boolean isOn) {
        if (isOn) {
            mSoundIcon.setImageResource(R.drawable.menu_first_soundon);
            mImgSound.setSelected(true);
        } else {
            mSoundIcon.setImageResource(R.drawable.menu_first_soundoff);
            mImgSound.setSelected(false);
        }
    }

    @Override
    public void onTalkStatusError(final boolean isSuccess, final int errorId) {
        if (!isSuccess) {
            showToast(errorId);
        }
    }

    /**
     * Returns true when the window was zoomed (scale above 1) and has been reset to identity, for
     * example scale 2.0 goes back to 1.0. Otherwise it ends PTZ, fisheye or zoom modes for type 1,
     * sets mHasDoubleClicked and returns false. mIsMaxi is set on both paths.
     */
    @Override
    public boolean onWindowDoubleClick(int winIndex, int type) {
        boolean result = true;
        LogHelper.d("LivePreviewFragment", "onWindowDBClick:" + winIndex + ",type:" + type, null);
        mIsMaxi = true;
        if (mPlayWindow.getScale(winIndex) > 1.0F) {
            mPlayWindow.setIdentity(winIndex);
            mPlayWindow.stopToolbarBtnFlash(winIndex, 0, IWindowComponent.FlashMode.Normal);
        } else {
            if (type == 1 && (mIsPTZStarted || mIsFishStarted || mIsStartZoom)) {
                stopAllModes(false);
                showHomeMenu();
            }
            refreshPageIndicator();
            mHasDoubleClicked = true;
            result = false;
        }
        return result;
    }

    @Override
    public boolean isPtzBusy(int winIndex, IWindowListener.Direction direction) {
        // Both parameters are ignored; the answer depends only on the fragment's mode flags.
        return mIsPTZStarted ||
                mIsFishStarted ||
                mIsStartZoom ||
                mIsMultiChn ||
                mIsAlarmBox;
    }

    /**
     * Synchronous SDK query: fills a char buffer of bufferSize with the raw config for the
     * channel, then parses it into obj. Returns false without parsing when the fetch fails, else
     * the parse result.
     */
    public boolean queryDevConfig(String command, Object obj, long userId, int channel, int bufferSize) {
        Integer error = new Integer(0);
        char[] buffer = new char[bufferSize];
        boolean ret = INetSDK.GetNewDevConfig(userId, command, channel, buffer, bufferSize, error, 10000);
        if (ret) {
            return INetSDK.ParseData(command, buffer, obj, null);
        }
        return false;
    }

    @Override
    public void onExit() {
        LogHelper.d("LivePreviewFragment", "返回键退出程序回调：实时监视界面", null);
        // Teardown order: portrait mode, stop audio, refresh, then release the preview model,
        // before the keep-screen-on flag is cleared.
        setPortraitMode();
        mPreviewModel.stopAudio();
        mPreviewModel.refresh();
        mPreviewModel.release();

        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        instance = null;
        System.gc();
    }

    @Override
    public void onSingleOpen(int channelId) {
        handleAction("singleopen");
    }

    @Override
    public void onCloseAll() {
        // Closing all windows sets the close-all icon and saves state with false; moves and page
        // changes save with true.
        mAudioSwitch.setImageResource(R.drawable.livepreview_softkey_closeall_n);
        mPreviewModel.saveState(false);
        refreshPageIndicator();
    }

    @Override
    public void onPlayRequest(int wIndex) {
        mPlayWindow.playAsync(wIndex);
    }

    /**
     * 移动窗口重新排列完成回调
     */
    @Override
    public void onWindowMoved(int wIndex1, int wIndex2) {
        LogHelper.d("LivePreviewFragment", "moveWinIndex:" + wIndex1 + ",desWinIndex:" + wIndex2, null);
        mPreviewModel.saveState(true);
    }

    @Override
    public void onWindowChanged(int firstWinIndex, int nSplitPageIndex, int nWindowClickType) {
        mPreviewModel.saveState(true);
        refreshPageIndicator();
    }

    @Override
    public void onTalkFailed(long userId) {
        // Waits 1000 ms on messageHandler before ending the talk session and showing the failure
        // toast.
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendDeviceSerial(false);
                showToast(R.string.preview_talk_failed);
            }
        }, 1000L);
    }

    @Override
    public void onPtzStop(IWindowListener.Direction direction) {
        controlPtz(direction, true);
    }

    @Override
    public void onTalkStateChanged(final boolean enabled, final int winIndex) {
        // Menu enable state and the progress dialog are changed on the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setMenuButtonsEnabled(enabled, winIndex);
                hideProgressDialog();
            }
        });
    }

    /**
     * 分屏数改变，单屏时最大化第一个窗口
     */
    @Override
    public void onSplitChanged(final int splitMode) {
        // A split mode of 1 maximizes window 0 instead of changing the split; other values go to
        // changeSplitMode.
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                if (splitMode == 1) {
                    mIsMaxi = true;
                    mPlayWindow.maximizeWindow(0);
                } else {
                    changeSplitMode(splitMode);
                }
            }
        });
    }

    /**
     * 按播放状态刷新当前页各窗口的显示
     */
    public void refreshLocalPbOrPreview(int splitCount, int pageIndex) {
        // Covers the page's slots, for example splitCount 4 and pageIndex 2 gives positions 8 to
        // 11, each mapped to a window index. Audio moves to the selected window first. Player
        // status 0 shows progress, 1 and 4 show playing, 3 shows refresh, anything else shows
        // normal.
        int start = splitCount * pageIndex;
        int end = (pageIndex + 1) * splitCount;
        mPreviewModel.playAudioOnWindow(mPlayWindow.getSelectedWindowIndex());
        for (int i = start; i < end; i++) {
            int wIndex = mPlayWindow.getWinIndex(i);
            if (mPlayWindow.getCamera(wIndex) == null) {
                if (mLinkVideoChnNums != null && mLinkVideoChnNums.length > 0) {
                    mPreviewModel.setWindowState(CellState.NONE, wIndex, null);
                } else {
                    mPreviewModel.setWindowNormal(wIndex);
                }
                continue;
            }
            int status = mPlayWindow.getPlayerStatus(wIndex);
            switch (status) {
                case 0:
                    mPreviewModel.setWindowProgress(wIndex);
                    break;
                case 1:
                    mPreviewModel.setWindowPlaying(wIndex);
                    break;
                case 3:
                    mPreviewModel.setWindowRefresh(wIndex);
                    break;
                case 4:
                    mPreviewModel.setWindowPlaying(wIndex);
                    break;
                default:
                    mPreviewModel.setWindowNormal(wIndex);
                    break;
            }
        }
    }

    @Override
    public void onWindowSelected(int index) {
    }

    @Override
    public void onFaqRequest(int index) {
        // The window tag is split on "&&" and the last piece is parsed as the FAQ code, so
        // "a&&b&&12" sends code 12 to FaqActvivity.
        String tag = (String) ((CellWindow) mPlayWindow.getWindow(index)).getTag();
        Log.i("info", "tag=" + tag);
        String[] parts = tag.split("&&");
        int code = Integer.parseInt(parts[parts.length - 1]);
        Intent intent = new Intent(getActivity(), FaqActvivity.class);
        intent.putExtra("code", code);
        startActivity(intent);
    }

    /**
     * 雨刷操作结果
     */
    @Override
    public void onRainBrushResult(final int result) {
        hideProgressDialog();
        if (result == 0) {
            showToast(R.string.rain_brush_control_success);
        } else {
            showToastText(ErrorUtil.getErrorMessage(result, mActivity));
        }
    }

    /**
     * Only a successful stop clears talk state; a failed stop leaves mIsTalking and the recorded
     * window unchanged.
     */
    @Override
    public void onStopTalkResult(final int result) {
        if (isVisible()) {
            LogHelper.d("door", "onStopTalkResult:" + result, null);
            hideProgressDialog();
            if (result == 0) {
                mIsTalking = false;
                mTalkIcon.setImageResource(R.drawable.menu_first_talkoff);
                mImgTalk.setSelected(false);

                if (mDragWinIndex != -1) {
                    TalkWindowItem talkWindow = mPreviewModel.getWindowCell(mDragWinIndex);
                    if (talkWindow != null) {
                        talkWindow.setTalking(false);
                        mPlayWindow.stopToolbarBtnFlash(mDragWinIndex, 1, IWindowComponent.FlashMode.Normal);
                    }
                }
                mDragWinIndex = -1;
                mRuleIndex = -1;

                // A pending restart starts talk on the currently selected window once the old
                // session has stopped, and the flag is then cleared.
                if (mIsStoppingTalking) {
                    mPreviewModel.startTalk(mPlayWindow.getSelectedWindowIndex());
                    mIsStoppingTalking = false;
                }
            }
        }
    }

    /**
     * Result 0 is silent; -2147483623 shows its own error text, and any other failure shows the
     * text for code 20003.
     */
    @Override
    public void onCloudResult(final int result) {
        hideProgressDialog();
        if (result != 0) {
            if (result == -2147483623) {
                showToastText(ErrorUtil.getErrorMessage(result, mActivity));
            } else {
                showToastText(ErrorUtil.getErrorMessage(20003, mActivity));
            }
        }
    }

    /**
     * Same pattern as onCloudResult, with code 20004 as the fallback error text.
     */
    @Override
    public void onAlarmResult(final int result) {
        hideProgressDialog();
        if (result != 0) {
            if (result == -2147483623) {
                showToastText(ErrorUtil.getErrorMessage(result, mActivity));
            } else {
                showToastText(ErrorUtil.getErrorMessage(20004, mActivity));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        mIsOpeningActivity = false;
        super.onActivityResult(requestCode, resultCode, data);
        // Request 120: RESULT_OK (-1) opens the returned "channelId" in the selected window;
        // result code 1 plays the "gIds" group list after ending talk and closing the brush menu,
        // as onChannelGroupChanged does.
        if (requestCode == 120 && resultCode != 0) {
            if (resultCode == -1) {
                int channelId = data.getIntExtra("channelId", -1);
                mPreviewModel.openChannel(mPlayWindow.getSelectedWindowIndex(), channelId);
            } else if (resultCode == 1) {
                ArrayList<Integer> groupIds = data.getIntegerArrayListExtra("gIds");
                if (mIsTalking) {
                    showWaitDialog(R.string.common_msg_wait, false);
                    sendDeviceSerial(true);
                }
                if (mBrushIcon != null) {
                    stopAllModes(true);
                    showHomeMenu();
                }
                mPreviewModel.playCameras(groupIds);
            }
        } else if (requestCode == 5) {
            mIsOpeningActivity = false;
            if (resultCode == -1) {
                mFavoriteChannelList.clear();
                mFavoriteChannelList.addAll(FavoritesManager.getInstance().getFavorites());
                mListViewAdapter.notifyDataSetChanged();
                showToast(R.string.fav_channel_success);
            }
        } else if (requestCode == 122 && resultCode == -1) {
            // 获得录音权限后开始设备对讲
            me.weyye.hipermission.HiPermission.create(getActivity())
                    .checkSinglePermission("android.permission.RECORD_AUDIO", new me.weyye.hipermission.PermissionCallback() {
                // Of the four callbacks, only b(String, int) acts; the other three do nothing.
                @Override
                public void a() {
                }

                @Override
                public void a(String permission, int position) {
                }

                @Override
                public void b() {
                }

                @Override
                public void b(String permission, int position) {
                    // Audio is stopped before talk starts. The device comes from the "talkId"
                    // extra; a running talk is switched to it with -1, otherwise a device-level
                    // talk is started with channel -1, not muted.
                    showProgressDialog(getString(R.string.common_msg_connecting), false);
                    mPreviewModel.stopAudio();
                    int talkId = data.getIntExtra("talkId", -1);
                    DeviceInfo device = DeviceManager.getInstance().getDevice(talkId);
                    if (mIsTalking) {
                        TalkManager.getInstance().switchTalk(device, -1);
                    } else {
                        TalkParam param = new TalkParam();
                        param.channel = -1;
                        param.device = device;
                        param.isChannelTalk = false;
                        param.isMute = false;
                        param.callback = null;
                        param.isDeviceTalk = true;
                        TalkManager.getInstance().startTalk(param);
                    }
                }
            });
        }
    }
}
