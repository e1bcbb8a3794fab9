/*
 * Drives a live-preview screen of camera play windows. It inflates the layout, registers with the
 * stream, config and play-window notifiers, and sends taps, drags and player callbacks to a
 * LivePreviewManager that keeps each window's device and playback state. Screen rotation switches
 * between a portrait layout, where autoHideDisabled is true, and a landscape layout, where a
 * background thread hides the control bar after five seconds. Player results can arrive off the UI
 * thread, so view changes are wrapped in runOnUiThread and messages are posted. A failed instant
 * playback gets one retry with the other stream type.
 */
package com.mm.android.direct.cctv.preview;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import com.flurry.android.FlurryAgent;
import com.mm.Api.Camera;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.DirectPBCamera;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.commonmodule.util.CommonUtils;
import com.mm.android.direct.commonmodule.util.ErrorUtil;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphoneLite.R;
import com.mm.device.ChannelInfo;
import com.mm.device.DeviceInfo;
import com.mm.device.DeviceManager;
import com.mm.logic.media.stream.StreamManager;
import com.mm.logic.media.window.PlayNotifier;
import com.mm.logic.media.window.WindowNotifier;
import com.mm.logic.setting.config.ConfigManager;
import com.mm.logic.setting.rule.RuleNotifier;
import com.mm.uc.IWindowComponent;
import com.mm.uc.PlayWindow;
import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

/**
 * 实况预览
 */

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class LivePreviewFragment extends BaseFragment implements View.OnClickListener, StreamManager.StreamListener,
        WindowNotifier.WindowListener, PlayNotifier.PlayListener, RuleNotifier.RuleListener,
        ConfigManager.ConfigListener, FavoriteManager.FavoriteListener, PreviewCallback,
        CCTVMainActivity.ExitListener {
    /**
     * Static handle to the live fragment, set in onCreate and set back to null in onDestroy, so it
     * is null whenever no preview fragment exists.
     */
    public static LivePreviewFragment instance = null;
    /**
     * Holds window-to-device mapping, instant-playback flags and saved state; onDestroy stops its
     * audio, refreshes it and releases it, in that order.
     */
    private LivePreviewManager previewController;

    private PopupWindow menuPopup;
    private PopupWindow netadaptPopup;
    /**
     * Shown over the top of the play window while a window is dragged; the selected flag on its
     * content view records that the finger is over it, and onMoveWindowEnd reads that flag to
     * decide on removal.
     */
    private PopupWindow deletePopup;

    private Activity hostActivity;
    private View contentView;

    private View slideMenu;
    private RelativeLayout parentFunctionLayout;
    private RelativeLayout bottomLayout;
    private RelativeLayout controlLayout;

    private LinearLayout bottomLayout2;
    private RelativeLayout bottomBar3;
    private LinearLayout cloudMenuLayout;
    private RelativeLayout bottomBarLayout;

    /**
     * If this, alarmBoxMode or alarmMode is true, onCreateView applies PUSH_WINDOW mode and
     * onMoveWindowBegin offers no drag-to-delete.
     */
    private boolean isMultiChannel = false;

    private Animation showAnimation;

    private ImageView captureButton;
    private ImageView recordButton;
    private ImageView talkIcon;
    private ImageView cloudButton;
    private ImageView extraButtonH;
    private ImageView extraButtonG;
    private ImageView cloudButton3;
    private ImageView cloudButton2;
    private ImageView autoTrackButton;
    private ImageView ptzLeftButton;
    private ImageView audioButton;
    private ImageView cruiseButton;
    private ImageView colorButton;
    private ImageView brushIcon;
    private ImageView alarmButton;
    private ImageView alarmButton2;
    private ImageView addIcon;

    private ImageView backIcon;
    private ImageView fishEyeSelector;
    private ImageView cloudIcon;
    private ImageView fullscreenIcon2;
    private PlayWindow playWindow;
    private View focusButton;

    private View infoPanel;
    private RelativeLayout hintLayout;

    private boolean alarmBoxMode = false;
    private boolean alarmMode = false;

    /**
     * True in portrait and false in landscape; the auto-hide thread hides the control bar only
     * while it is false.
     */
    private boolean autoHideDisabled = true;

    /**
     * After the single stream-type retry has been made, a second failure with the same result code
     * is reported instead of retried.
     */
    private boolean codeStreamSwitched = false; //非主辅码流是否在切换（来回切换时只请求一次）
    private boolean isPtzActive = false;
    private boolean isFishEyeActive = false;
    private boolean fullscreenMode = false;
    /**
     * When set, the next selection change only clears it and skips the toolbar and menu update.
     */
    private boolean isMaximized = false;
    /**
     * Set from the new selected window index in onSelectWinIndexChange; in alarm mode it gives the
     * window that playChannel targets, which is 0 on first creation.
     */
    private int pageIndex = 0;
    private boolean destroyed = false;
    /**
     * Passed unchanged to previewController.capture together with the selected window index.
     */
    private int captureMode = 0;
    /**
     * When a player result or a drag-delete hits this window index, sendDeviceSerial(true) is
     * called first.
     */
    private int dragWindowIndex = -1; //拖动的窗口
    /**
     * One-shot flag: the next page change clears it instead of hiding all record bars.
     */
    private boolean analyseEnabled = false;

    /**
     * 4种窗口模式
     */
    private enum WindowMode {
        NORMAL, /*普通窗口*/
        PLAYBACK_WINDOW, /*回放窗口*/
        PLAYBACK_OTHER_WINDOW, /*回放其他窗口*/
        PUSH_WINDOW /*推送窗口*/
    }

    /**
     * 分割模式
     */
    public enum SplitMode {
        CLOUDMODE, ONE, Four, Nine, SixTeen, NONE
    }

    /**
     * 自动隐藏工具栏线程
     */
    private class AutoHideThread extends Thread {

        /**
         * Counts seconds while running is true and posts one hide of the control bar when the
         * count reaches exactly five; after that the count keeps rising, so no further hide is
         * posted until the counter is reset.
         */
        @Override
        public void run() {
            while (running) {
                elapsedSeconds++;
                try {
                    // An interrupt is only logged and the loop goes on, so only clearing running
                    // ends the thread.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (elapsedSeconds == 5) {//隐藏菜单
                    // Views can only be changed on the UI thread, so the hide is posted to the
                    // handler instead of being run on this background thread.
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the UI thread because a rotation to portrait
                            // between the post and the run sets the flag to true.
                            if (!autoHideDisabled) {
                                controlLayout.setVisibility(View.GONE);
                                controlLayout.startAnimation(hideAnimation);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * 监听系统屏幕旋转事件
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogHelper.d("jhe", "监视转屏1", null);
        super.onConfigurationChanged(newConfig);
        LogHelper.d("jhe", "监视转屏2", null);
        // Drag, window menu, selection and popups are all reset before the layout switch, so
        // nothing stays anchored to the old screen geometry.
        playWindow.resetDrag();
        hideWindowMenu();
        exitSelectedWindow();
        clearSelection();
        dismissPopups();
        // Landscape turns auto-hide on and closes the side menu and the two toolbar popups, which
        // belong to the portrait layout.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            autoHideDisabled = false;
            if (CommonUtils.isMenuShown(this)) {
                CommonUtils.setMenuShown(this, false);
            }
            if (menuPopup != null && menuPopup.isShowing()) {
                menuPopup.dismiss();
            }
            if (netadaptPopup != null && netadaptPopup.isShowing()) {
                netadaptPopup.dismiss();
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait clears the cruise button's selection and turns auto-hide off, so the bar
            // stays visible.
            cruiseButton.setSelected(false);
            autoHideDisabled = true;
        }
        // Runs after autoHideDisabled is updated so the layout chosen matches the new orientation.
        switchFullscreenLayout();
        if (fullscreenMode) {
            stopFocus(false);
        }
        // The portrait and landscape fish-eye buttons are separate views, so both are set to the
        // current fish-eye state.
        if (isFishEyeActive) {
            cloudIcon.setSelected(true);
            fishEyeSelector.setSelected(true);
        } else {
            cloudIcon.setSelected(false);
            fishEyeSelector.setSelected(false);
        }
        // PTZ state is carried across rotation. Portrait slides the PTZ menu in and keeps it as
        // the open menu, while landscape stops the toolbar timer so the cloud menu is not
        // auto-hidden.
        if (isPtzActive) {
            cloudButton3.setSelected(true);
            cloudButton.setSelected(true);
            if (autoHideDisabled) {
                hideAllMenus();
                // A non-null brushIcon marks an open sub-menu; window removal and selection
                // changes check it to close menus and return to the home menu.
                brushIcon = (ImageView) contentView.findViewById(R.id.menu_cloud);
                slideMenu.setVisibility(View.VISIBLE);
                slideMenu.startAnimation(showAnimation);
            } else {
                AnimationUtils.loadAnimation(hostActivity, R.anim.menu_slide_right);
                stopToolbarTimer();
                cloudMenuLayout.setVisibility(View.VISIBLE);
            }
        } else {
            brushIcon = null;
            cloudButton3.setSelected(false);
            cloudButton.setSelected(false);
        }
        colorButton.setSelected(false);
        updateTalkState();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published before initData and parseArguments so other code reaching the static handle
        // during setup sees this fragment.
        instance = this;
        initData();
        parseArguments();
        super.setFeatureEnabled(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clears the static door-mode flag on PlayWindow each time the view is built.
        PlayWindow.isDoorMode = false;
        LogHelper.d("LivePreviewFragment", this.toString() + ":onCreateView", null);
        contentView = inflater.inflate(R.layout.preview32, container, false);
        initViewState(contentView);
        if (isMultiChannel || alarmBoxMode || alarmMode) {
            applyWindowModeState(WindowMode.PUSH_WINDOW);
        }
        // Registered here and undone by clearListeners in onDestroy.
        StreamManager.getInstance().addListener(this);
        ConfigManager.getInstance().addListener(this);

        Display display = hostActivity.getWindowManager().getDefaultDisplay();
        // Width not greater than height counts as portrait, so a square screen also disables
        // auto-hide; for example 1080 by 1920 gives true, and 1920 by 1080 gives false and
        // switches to the landscape layout at once.
        autoHideDisabled = display.getWidth() <= display.getHeight() ? true : false;
        if (!autoHideDisabled) {
            switchFullscreenLayout();
            refreshPageIndicator();
        }
        if (alarmMode) {
            // In alarm mode the fragment arguments must hold "channel_id", which is played
            // straight into the window at pageIndex.
            int channelID = getArguments().getInt("channel_id");
            previewController.playChannel(pageIndex, channelID);
        }
        return contentView;
    }

    @Override
    public void onDestroy() {
        // Marked first so any later check of this flag during teardown sees the fragment as gone.
        destroyed = true;
        dismissPopups();
        LogHelper.d("LivePreviewFragment", this.toString() + ":onDestroy", null);
        clearListeners();
        previewController.stopAudio();
        previewController.refresh();
        previewController.release();
        // Removes the keep-screen-on flag from the host window once playback is released.
        hostActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        instance = null;
        System.gc();
        super.onDestroy();
    }


    @Override
    public void onMoveWindowBegin(int index) {
        // Drag-to-delete is offered only in plain mode: no PTZ, fish-eye, fullscreen,
        // multi-channel or alarm mode. The popup is shown with a y offset of minus the window
        // height so it covers the window's top edge.
        if (!isPtzActive && !isFishEyeActive && !fullscreenMode && !isMultiChannel
                && !alarmBoxMode && !alarmMode) {//拖动开始
            deletePopup.showAsDropDown(playWindow, 0, -playWindow.getHeight());
        }
    }

    @Override
    public boolean onMoveWindowEnd(int index, final float curX, final float curY) {
        boolean handled = true;
        LogHelper.d("LivePreviewFragment", "onMoveWindowEnd:" + index, null);//拖动结束
        // If the activity is finishing nothing is touched and the drop is reported as handled.
        if (!getActivity().isFinishing()) {
            // A drop over the selected popup clears the window's device, saves state without the
            // flag set, drops instant playback if this window owned it, and returns an open
            // sub-menu to the home menu.
            if (deletePopup != null && deletePopup.getContentView().isSelected()) {
                if (dragWindowIndex == index) {
                    sendDeviceSerial(true);
                }
                // An empty device string is what unbinds the window.
                previewController.setWindowDevice(index, "");
                previewController.saveState(false);
                dismissPopup(deletePopup);
                if (previewController.isInstantPlayback() && previewController.getInstantPlaybackIndex() == index) {
                    previewController.setInstantPlayback(index, false);
                }
                if (brushIcon != null) {
                    hideAllMenus();
                    showHomeMenu();
                }
            } else {
                // Any other drop returns false so the play window deals with the drop itself.
                dismissPopup(deletePopup);
                handled = false;
            }
        }
        return handled;
    }

    @Override
    public void onMovingWindow(int arg0, final float curX, final float curY) {
        // The popup is highlighted while the finger is within one popup height of the window's top
        // on screen; for example with the window top at y 200 and a popup 80 high, y up to 280
        // selects it.
        if (deletePopup.isShowing()) {
            int[] location = new int[2];
            playWindow.getLocationOnScreen(location);
            if (curY <= location[1] + deletePopup.getContentView().getHeight()) {
                deletePopup.getContentView().setSelected(true);
            } else {
                deletePopup.getContentView().setSelected(false);
            }
        }
    }

    @Override
    public void onPageChange(int newPage, int oldPage, int type) {
        LogHelper.d("changepage", "onpaggeChange： newPage：" + newPage + " ,  oldPage:" + oldPage, null);
        // Rebuilds the page from the current cells-per-page count and the new page before
        // refreshing the indicator.
        updatePage(playWindow.getPageCellNumber(), newPage);
        refreshPageIndicator();
        if (analyseEnabled) {
            analyseEnabled = false;
        } else {
            playWindow.hideAllRecordbar();
        }
    }

    @Override
    public void onPlayerResult(final int playerId, int result, int type) {
        // Each player id maps to a window index. Ids of 10000 or more are the playback player, the
        // id under which a playback camera is added with addBrotherCamera below.
        final int windowIndex = previewController.toWindowIndex(playerId);
        LogHelper.d("LivePreviewFragment", "播放结果回调，index：" + windowIndex + "type=" + type, null);
        int selectedWindowIndex = playWindow.getSelectedWindowIndex();
        // For type 1 the drag serial is sent, a playback player leaves instant playback and
        // switches the window back, and the window's toolbar flash stops, all on the UI thread.
        if (type == 1) {
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (dragWindowIndex == windowIndex) {
                        sendDeviceSerial(true);
                    }
                    if (playerId >= 10000 && previewController.isInstantPlayback()) {
                        previewController.setInstantPlayback(windowIndex, false);
                        playWindow.switchPlayer(windowIndex, false);
                    }
                    playWindow.stopToolbarBtnFlash(windowIndex, 0, IWindowComponent.FlashMode.Normal);
                }
            });
        }
        DirectBaseCamera camera = (DirectBaseCamera) playWindow.getCamera(windowIndex);
        // Without a camera only the error text from ErrorUtil is posted under code 103.
        if (camera == null) {
            postMessageWithArg(windowIndex, ErrorUtil.getErrorMessage(result, getActivity()), 103, result);
        } else if (camera.loginParam.deviceID != null && !camera.loginParam.deviceID.equals("")) {
            // The login device id is parsed as an integer to look up the device, and the message
            // name is built as device name, a dash, then channel name, for example "NVR-Ch1".
            int deviceId = Integer.valueOf(camera.loginParam.deviceID);
            ChannelInfo channel = previewController.getChannel(camera);
            DeviceInfo device = DeviceManager.getInstance().getDeviceById(deviceId);
            if (channel != null && device != null) {
                String name = device.getDeviceName() + "-" + channel.getChannelName();
                // For a window not in instant playback, a playback player's result is posted under
                // code 1003 with the name as title; any other result is posted under code 103 with
                // the name added to the error text.
                if (!previewController.isInstantPlaybackWindow(windowIndex)) {
                    if (playerId >= 10000) {
                        postMessageWithTitle(windowIndex, ErrorUtil.getErrorMessage(result, getActivity()), name,
                                1003, result);
                    } else {
                        postMessageWithArg(windowIndex,
                                ErrorUtil.getErrorMessage(result, getActivity()) + " - " + name, 103, result);
                    }
                } else if (playerId >= 10000) {
                    // Playback not yet started: if the window's camera is a DirectPBCamera, switch
                    // the window to the playback player and start it on the UI thread.
                    if (!previewController.isInstantPlayback()) {
                        hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Camera playCamera = playWindow.getCamera(windowIndex);
                                if (playCamera != null && playCamera instanceof DirectPBCamera) {
                                    playWindow.switchPlayer(windowIndex, true);
                                    playWindow.playAsync(windowIndex);
                                }
                            }
                        });
                    } else if (result == 1) {
                        // Success with type 0 marks playback ready, refreshes the selection if
                        // this window is selected, and posts the name under code 1002.
                        if (type == 0) {
                            previewController.getWindowState(windowIndex).setPlaybackReady(true);
                            if (selectedWindowIndex == windowIndex) {
                                previewController.updateSelectedWindow(windowIndex);
                            }
                            LogHelper.d("playback", "即时回放成功", null);
                            postMessageWithArg(windowIndex, name, 1002, result);
                        }
                    } else if (result == -2147483624 && !codeStreamSwitched) {
                        codeStreamSwitched = true;
                        DirectPBCamera playbackCamera = (DirectPBCamera) playWindow.getCamera(windowIndex);
                        LogHelper.d("playback", "即时回放，切换码流", null);
                        playbackCamera.setStreamType(playbackCamera.getStreamType() == 1 ? 2 : 1);
                        playWindow.switchPlayer(windowIndex, false);
                        playWindow.addBrotherCamera(windowIndex, 10000, playbackCamera);
                        playWindow.switchPlayer(windowIndex, true);
                        hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                playWindow.playAsync(windowIndex);
                            }
                        });
                    } else {
                        postMessageWithTitle(windowIndex, ErrorUtil.getErrorMessage(result, getActivity()), name,
                                1003, result);
                    }
                } else if (result == 1) {
                    // A live success is posted only for type 0, refreshing the selected window
                    // first when it is the one that played.
                    if (type == 0) {
                        if (selectedWindowIndex == windowIndex) {
                            previewController.updateSelectedWindow(windowIndex);
                        }
                        postMessageWithArg(windowIndex, name, 102, result);
                    }
                } else {
                    postMessageWithArg(windowIndex,
                            ErrorUtil.getErrorMessage(result, getActivity()) + " - " + name, 103, result);
                }
            } else {
                // A camera with an id whose device or channel is not found reports that the
                // channel does not exist.
                postMessageWithArg(windowIndex, getString(R.string.push_chn_not_exist), 103, result);
            }
        } else {
            postMessageWithArg(windowIndex, ErrorUtil.getErrorMessage(result, getActivity()), 103, result);
        }
    }

    @Override
    public void onRecordStop(int playerId, int result) {
        int windowIndex = previewController.toWindowIndex(playerId);
        getString(R.string.pb_record_finish);
        // Result 0 posts the record-finished text and any other result posts the storage-full
        // text, both under code 106.
        postMessage(windowIndex, result == 0 ? getString(R.string.pb_record_finish)
                : getString(R.string.common_msg_sdcard_full), 106);
    }

    @Override
    public void onResume() {
        LogHelper.d("LivePreviewFragment", this.toString() + ":onResume", null);
        super.onResume();
        previewController.setInBackground(false);
    }

    @Override
    public void onSelectWinIndexChange(int newWinIndex, int oldWinIndex) {
        // The toolbar active state follows whether the newly selected window is active, before any
        // early exit below.
        if (previewController.isSelectedWindowActive()) {
            updateActiveState(true);
        } else {
            updateActiveState(false);
        }
        LogHelper.d("LivePreviewFragment",
                "onSelectWinIndexChange:newWinIndex:" + newWinIndex + ",oldWinIndex:" + oldWinIndex, null);
        this.pageIndex = newWinIndex;
        // A pending maximize consumes this change and nothing else is updated.
        if (isMaximized) {
            isMaximized = false;
        } else if (newWinIndex == oldWinIndex) {
            onSameWindowSelected();
        } else {
            // In landscape with the bar visible, choosing another window restarts the hide
            // countdown.
            if (!autoHideDisabled && controlLayout.getVisibility() == View.VISIBLE) {
                resetHideTimer();
            }
            updateWindowToolbar(previewController.isInstantPlayback(), newWinIndex);
            // An open sub-menu is closed back to the home menu so it does not act on the newly
            // selected window.
            if (brushIcon != null) {
                hideAllMenus();
                showHomeMenu();
            }
            previewController.updateSelectedWindow(newWinIndex);
        }
    }

    /**
     * 点击事件的集中处理
     *
     */
    @Override
    public void onClick(final View target) {
        // Taps arriving too close together are ignored, and every accepted tap resets the
        // auto-hide countdown.
        if (CommonUtils.isFastClick())
            return;

        int viewId = target.getId();//获得控件ID
        resetHideTimer();
        switch (viewId) {
            case R.id.menu_fisheye:
                FlurryAgent.logEvent("dmss:livepreview_fisheye");
                enableFishEyeMode(target);
                break;
            case R.id.menu_wiper:
                startRecordTask(target);
                break;
            case R.id.menu_rotate:
                FlurryAgent.logEvent("dmss:livepreview_rotate");
                toggleLayoutPanel(target);
                break;
            case R.id.menu_sound:
                togglePlayWindowFocus();
                FlurryAgent.logEvent("dmss:livepreview_sound");
                break;
            case R.id.menu_cloud:
                FlurryAgent.logEvent("dmss:livepreview_cloud_ptz");
                enablePtzMode(target);
                break;
            case R.id.menu_focus:
                FlurryAgent.logEvent("dmss:livepreview_focus");
                onCruiseToolClick(target);
                break;
            case R.id.menu_color:
                FlurryAgent.logEvent("dmss:livepreview_color");
                toggleFocusPanel(target);
                break;
            case R.id.menu_netadapt:
                FlurryAgent.logEvent("dmss:livepreview_netadapt");
                // The stream menu opens only when the selected window has a stream playing.
                if (playWindow.isStreamPlayed(playWindow.getSelectedWindowIndex())) {
                    toggleStreamMenu(target);
                }
                break;
            case R.id.menu_alarm:
                FlurryAgent.logEvent("dmss:livepreview_alarm");
                showAlarmOutSettings(target);
                break;
            case R.id.menu_playback:
                applyWindowSelection(target);
                FlurryAgent.logEvent("dmss:livepreview_playback");
                break;
            case R.id.menu_stream:
                FlurryAgent.logEvent("dmss:livepreview_stream");
                selectStreamType(target);
                break;
            case R.id.menu_talk:
            case R.id.menu_hor_talk:
                // Talkback starts only from the granted callback b(permission, position); the
                // other three callbacks do nothing, so a refusal leaves the view as it was.
                HiPermission.create(getActivity()).checkSinglePermission(Manifest.permission.RECORD_AUDIO,
                        new PermissionCallback() {
                    @Override
                    public void a(String permission, int position) {

                    }

                    @Override
                    public void b(String permission, int position) {
                        FlurryAgent.logEvent("dmss:livepreview_talk");
                        startTalkback(target);
                    }

                    @Override
                    public void a() {

                    }

                    @Override
                    public void b() {

                    }
                });
                break;
            case R.id.menu_record:
            case R.id.menu_hor_record:
                captureSnapshot();
                FlurryAgent.logEvent("dmss:livepreview_record");
                break;
            case R.id.menu_capture:
            case R.id.menu_hor_capture:
                previewController.capture(captureMode, playWindow.getSelectedWindowIndex());
                FlurryAgent.logEvent("dmss:livepreview_capture");
                break;
            case R.id.menu_split:
                toggleBottomBar();
                break;
            case R.id.menu_hor_window_mode:
                switchSplitMode(target);
                break;
            case R.id.menu_hor_cloud:
                FlurryAgent.logEvent("dmss:livepreview_cloud_ptz");
                onPtzToolClick(target);
                break;
            case R.id.menu_hor_focus:
                FlurryAgent.logEvent("dmss:livepreview_focus");
                onAlarmToolClick(target);
                break;
            case R.id.menu_hor_ptz:
                FlurryAgent.logEvent("dmss:livepreview_cloud_ptz");
                onTrackToolClick(target);
                break;
            case R.id.menu_hor_sound:
                togglePlayWindowFocus();
                FlurryAgent.logEvent("dmss:livepreview_sound");
                break;
            case R.id.menu_hor_start:
                FlurryAgent.logEvent("dmss:livepreview_start_stop");
                togglePlayStop(target);
                break;
            case R.id.menu_hor_ptz_locate:
                showPopupAtBottom();
                break;
            case R.id.menu_hor_favorite:
                FlurryAgent.logEvent("dmss:livepreview_favorite");
                showSplitPopup();
                break;
            case R.id.menu_autotrack:
            case R.id.menu_hor_autotrack:
                FlurryAgent.logEvent("dmss:livepreview_autotrack");
                loginCameraAsync(target);
                break;
            case R.id.menu_hor_fisheye:
                FlurryAgent.logEvent("dmss:livepreview_fisheye");
                enableFishEyeMode(target);
                break;
            case R.id.menu_hor_rotate:
                FlurryAgent.logEvent("dmss:livepreview_rotate");
                toggleLayoutPanel(target);
                break;
            case R.id.menu_hor_alarm:
                FlurryAgent.logEvent("dmss:livepreview_alarm");
                showAlarmOutSettings(target);
                break;
            case R.id.menu_ptz_zoom:
                onPresetToolClick(target);
                FlurryAgent.logEvent("dmss:livepreview_zoom");
                break;
            case R.id.home_start:
                FlurryAgent.logEvent("dmss:livepreview_start_stop");
                togglePlayStop(target);
                break;
            case android.support.v7.appcompat.R.id.add:
                startAlarmDialog();
                break;
            case R.id.home_memory_switch:
                previewController.restoreState();
                break;
            case R.id.menu_unlock:
                openDoor();
                break;
            case R.id.home_favorite:
                FlurryAgent.logEvent("dmss:livepreview_favorite");
                showSplitPopup();
                break;
            case R.id.livepreview_foursplit_btn:
                // The split buttons pass the number of cells per page, 4, 9 or 16.
                changeSplitMode(4);
                FlurryAgent.logEvent("dmss:livepreview_foursplit");
                break;
            case R.id.livepreview_ninesplit_btn:
                changeSplitMode(9);
                break;
            case R.id.livepreview_sixteensplit_btn:
                changeSplitMode(16);
                break;
            case R.id.rainbrush_start:
                // Each rain-brush button passes its own command code to requestChannelInfo.
                requestChannelInfo(0x1ad);
                break;
            case R.id.rainbrush_stop:
                requestChannelInfo(0x1ae);
                break;
            case R.id.rainbrush_once:
                requestChannelInfo(0x1ac);
                break;
            case R.id.rotate_mirror:
                //左右旋转图像
                requestImageInfo(target, 9);
                break;
            case R.id.rotate_flip:
                //上下旋转图像
                requestImageInfo(target, 10);
                break;
            case R.id.rotate_anit_clockwise:
                //逆时针旋转图像90度
                requestImageInfo(target, 13);
                break;
            case R.id.rotate_clockwise:
                //顺时针旋转90度
                requestImageInfo(target, 12);
                break;
            case R.id.rotate_180:
                //旋转180°
                requestImageInfo(target, 14);
                break;
            case R.id.rotate_reset:
                //还原原始图像
                requestImageInfo(target, 15);
                break;
            default:
                break;
        }
    }

}
