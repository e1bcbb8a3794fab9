/*
 * Runs the live-preview screen: a grid of play windows plus toolbar buttons that switch the
 * selected window into PTZ or another tool mode, and a Handler that turns playback and connection
 * events into per-window status text. Each tool click checks the selected window and shows a
 * loading hint. It then starts a worker thread whose result is posted back to messageHandler,
 * where the other modes are stopped and the window is set up and maximized. AutoHideThread counts
 * seconds in the background and posts a hide of the control layout to the same Handler. The
 * counter, the running flag and autoHideDisabled are shared between that thread and the UI code.
 * The mode flags and brushIcon are shared across all click handlers.
 */
package com.mm.android.direct.cctv.preview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import com.company.NetSDK.CFG_ANALYSERULES_INFO;
import com.company.NetSDK.INetSDK;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.cctv.entity.CameraWindowInfo;
import com.mm.android.direct.cctv.remoteconfig.alarmout.AlarmOutController;
import com.mm.android.direct.cctv.remoteconfig.flashlight.FlashlightController;
import com.mm.android.direct.commonmodule.utils.ErrorUtil;
import com.mm.android.direct.commonmodule.widget.pageTips.PageTips;
import com.mm.android.direct.commonmodule.widget.scrollview.HorizontalselectedView;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphoneLite.R;
import com.mm.db.AnalyseRule;
import com.mm.logic.config.common.ConfigTask;
import com.mm.logic.config.rule.RuleTask;
import com.mm.logic.play.stream.StreamTask;
import com.mm.logic.play.window.PlayTask;
import com.mm.logic.play.window.WindowTask;
import com.mm.uc.IWindowComponent;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;
import java.util.List;

@TargetApi(16)
public class LivePreviewFragment extends BaseFragment implements
        View.OnClickListener, StreamTask.StreamListener, WindowTask.WindowListener,
        PlayTask.PlayListener, RuleTask.RuleListener, ConfigTask.ConfigListener,
        FavoriteAdapter.FavoriteListener, PreviewCallback, CCTVMainActivity.ExitListener {
    public static LivePreviewFragment instance = null;
    /**
     * Fixed table of 256 slots, so any index used with it must lie in 0..255.
     */
    private CameraWindowInfo[] colorControllers = new CameraWindowInfo[256];
    private LinearLayout hdStreamBtn;
    private LinearLayout rightToolbar;
    private ImageView autoTrackButton;
    private ImageView talkIcon;
    private ImageView alarmButton2;
    private ImageView alarmButton3;
    private ImageView pageCellIcon;
    private ImageView snapSwitchButton;
    private ImageView audioSwitchButton;
    private ImageView cruiseModeButton;
    private int captureMode;
    private ImageView fullscreenIcon;
    private RelativeLayout hintLayout;
    private LinearLayout bottomLayout2;
    private ImageView fishEyeSelector;
    private ImageView autoTrackButton2;
    /**
     * Starts at 5; the shown code never changes it.
     */
    private int ptzSpeed = 5;
    private View backIcon;
    private RelativeLayout controlLayout;
    private RelativeLayout bottomBarLayout;
    private ImageView favoriteBtn;
    private View addIcon;
    private ImageView talkButton;
    private ImageView contrastBtn;
    private ImageView brightnessBtn;
    private ImageView hueBtn;
    private ImageView previewModeIcon;
    private RelativeLayout parentFunctionLayout;
    /**
     * Starts at 30; the shown code never changes it.
     */
    private int frameRate = 30;
    private PlayWindow playWindow;
    /**
     * Static, so the value is shared by every instance of the fragment rather than held per
     * screen.
     */
    private static int defaultSplitCount = 4;
    private HorizontalselectedView splitSelector;
    private RelativeLayout bottomLayout;
    private View bottomMenuView;
    private ImageView previewCtrlPTZ;
    private ImageView cloudButton;
    private View ptzPanel;
    private ImageView ptzLeftButton;
    private ImageView cloudIcon;
    private ImageView extraButtonH;
    private ImageView cloudButton2;
    private ImageView cruiseButton;
    private ImageView cloudButton3;
    private LinearLayout cloudMenuLayout;
    private View focusButton;
    private ImageView fishEyeButton;
    private ImageView recordButton;
    private ImageView captureButton;
    private ImageView audioButton;
    private ImageView extraButtonG;
    private ImageView brushIcon;
    /**
     * Starts empty rather than null, so it can be iterated before anything is added.
     */
    private List<AnalyseRule> favoriteChannels = new ArrayList<>();
    private ImageView colorButton;
    private View menuView;
    private View bottomBar;
    private ImageView alarmButton;
    private View menuSidePanel;
    private View cruisePanel;
    private View brushPanel;
    private FlashlightController previewBrightController;
    private View errorPanel;
    private int pageIndex = 0;
    private View loadingPanel;
    private View emptyPanel;
    private PageTips pageTips;
    private int controlViewWidth;
    private int[] linkChannelNums;
    private PopupWindow netadaptPopup;
    private PopupWindow ptzPopup;
    private PopupWindow cruisePopup;
    private PopupWindow menuPopup;
    private View colorLayout;
    private PopupWindow deletePopup;
    /**
     * Starts at -1.
     */
    private int dragWindowIndex = -1;
    /**
     * Starts at -1.
     */
    private int pendingRuleIndex = -1;
    private PopupWindow popupWindow;
    private AlarmOutController alarmOutController;
    private FavoriteAdapter favoriteAdapter;
    /**
     * The MSG_ codes are the what values that messageHandler switches on; each must stay distinct,
     * or two cases would collide and the code would not compile.
     */
    private static final int MSG_UPDATE_CHANNEL_INFO = 1001;
    private static final int MSG_PLAY_REALPLAY_SUCCESS = 1002;
    private static final int MSG_PLAY_REALPLAY_FAILED = 1003;
    private static final int MSG_PLAY_ENLARGE_SUCCESS = 102;
    private static final int MSG_PLAY_CHANNEL_ERROR = 103;
    private static final int MSG_PLAY_STREAM_CHANGED = 106;
    private static final int MSG_PLAY_CONNECTSTATUS_ERROR = 107;
    private static final int MSG_PLAY_KEY_SET = 105;
    private static final int MSG_PLAY_NETADAPT_SETTING_COMPLETE = 1004;
    /**
     * Besides being a message code, this value is also handed to setWindowStatus as the error code
     * for the window it marks.
     */
    private static final int MSG_ROOT_DEVICE_OFFLINE = -2147483269;
    private String pendingRuleName = null;
    private boolean isPushAlarmType = false;
    private String deviceSerial = null;
    private String doorCallId = null;
    private boolean analyseEnabled = false;
    private String ruleConfigName = "VideoAnalyseRule";
    /**
     * Built eagerly with constructor argument 100, so the field is never null.
     */
    private CFG_ANALYSERULES_INFO analyseRulesInfo = new CFG_ANALYSERULES_INFO(100);
    private boolean ruleLoading = false;
    private boolean ruleLoaded = false;
    private boolean isMultiChannel = false;
    private boolean alarmOutOn = false;
    /**
     * Starts true, which turns startToolbarTimer and stopToolbarTimer into no-ops and makes any
     * posted hide do nothing; auto-hide only works once this is set false.
     */
    private boolean autoHideDisabled = true;
    private boolean codeStreamSwitched = false;
    private boolean hasDevice = false;
    private boolean pendingTalkStop = false;
    private boolean autoTrackEnabled = false;
    private boolean isTalking = false;
    private enum WindowMode {
        NORMAL, PLAYBACK_WINDOW, PLAYBACK_OTHER_WINDOW, PUSH_WINDOW
    }

    private LivePreviewManager previewController;
    private boolean alarmBoxMode = false;
    /**
     * Loop condition of AutoHideThread; startToolbarTimer sets it true and stopToolbarTimer sets
     * it false, which ends the loop after the thread's current one-second sleep.
     */
    private boolean running = false;
    /**
     * Null means no hide thread has been started since the last stop; startToolbarTimer creates
     * one only when this is null.
     */
    private Thread toolbarHideThread;
    /**
     * True while the selected window is in PTZ mode; exitSelectedWindow and the
     * MSG_PLAY_ENLARGE_SUCCESS case read it.
     */
    private boolean isPtzActive = false;
    /**
     * Set true when the preset, cruise, track or alarm tool takes over a window, and false when
     * that tool is turned off again.
     */
    private boolean isFishEyeActive = false;
    /**
     * Set true when a tool is entered on a one-cell layout, where no maximize is needed; set false
     * when the window has to be maximized instead.
     */
    private boolean isPaused = false;
    /**
     * Set true only in the paths that call maximizeWindow.
     */
    private boolean isMaximized = false;
    private Animation hideAnimation;
    private Animation showAnimation;
    private boolean firstStart = true;
    private boolean destroyed = false;
    /**
     * Seconds since the last reset; AutoHideThread increments it on its own thread, and the UI
     * thread resets it to 0 in startToolbarTimer and stopToolbarTimer.
     */
    private int elapsedSeconds = 0;
    private int playbackCount = 0;
    private View flashlightAnchor;
    private int pendingCount = 0;

    public enum SplitMode {
        CLOUDMODE,
        ONE,
        Four,
        Nine,
        SixTeen,
        NONE
    }

    private SharedPreferences guidePrefs;
    private SharedPreferences.Editor guidePrefsEditor;
    private Activity hostActivity;
    private View contentView;
    private View bottomSheetView;
    private View maskView;
    private View nineSplitBtn;
    private View fourSplitBtn;
    private View oneSplitBtn;
    private ImageView nineSplitButton;
    private ImageView fourSplitButton;
    private ImageView fullscreenIcon2;
    private ImageView talkButton2;
    private ImageView cloudButton4;
    private ImageView soundButton;
    private ImageView favoriteButton;
    private RelativeLayout functionLayout;
    private RelativeLayout bottomBar3;

    // Hides the control layout after five seconds without interaction.
    private class AutoHideThread extends Thread {
        /**
         * The counter is raised before each one-second sleep and checked after it. From a reset to
         * 0, the sequence is 1, sleep, 2, sleep, and so on, until the check sees 5 after the fifth
         * sleep. Because the test is exact equality, the hide is posted once per reset: the count
         * goes on to 6, 7 and higher, and nothing fires again until someone sets it back to 0. An
         * interrupt is only printed, so the loop carries on until running is false.
         */
        @Override
        public void run() {
            while (LivePreviewFragment.this.running) {
                ++LivePreviewFragment.this.elapsedSeconds;
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (LivePreviewFragment.this.elapsedSeconds == 5) {
                    // The view change is posted to messageHandler because views may only be
                    // touched on the Handler's thread, not on this worker.
                    LivePreviewFragment.this.messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // autoHideDisabled is read again at run time, since it may have
                            // changed between the post and the moment this runs.
                            if (!LivePreviewFragment.this.autoHideDisabled) {
                                LivePreviewFragment.this.controlLayout.setVisibility(View.GONE);
                                LivePreviewFragment.this.controlLayout.startAnimation(LivePreviewFragment.this.hideAnimation);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Has an effect only in PTZ mode. It detaches the anchor view and closes the PTZ popup if it
     * is open. It then resets the PTZ toolbar, and restarts the hide timer, only when auto-hide is
     * enabled.
     */
    private void exitSelectedWindow() {
        if (isPtzActive) {
            hideWindowMenu();
            if (ptzPopup.isShowing()) {
                ptzPopup.dismiss();
            }
            if (!autoHideDisabled) {
                resetPtzToolbar();
            }
        }
    }
    /**
     * The button works as a toggle. If it is already selected, PTZ is turned off and the toolbar
     * is reset. Otherwise, and only when the selected window is playing, the PTZ capability is
     * queried on a worker thread and the result is handled on messageHandler. The window index is
     * captured before the thread starts, so the result is applied to the window that was selected
     * at click time, even if the selection changes in the meantime.
     */
    private void onPtzToolClick(View view) {
        if (!previewController.isSelectedValid()) {
            final int windowIndex = playWindow.getSelectedWindowIndex();
            if (view.isSelected()) {
                resetPtzToolbar();
                stopPtz(true);
            } else if (previewController.isSelectedPlaying()){
                showLoading(getActivity().getResources().getString(R.string.common_msg_get_cfg), false);
                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The capability query runs off the UI thread. The returned code decides
                        // the branch below: 5 and 4 show errors, and any other value enters PTZ
                        // mode.
                        final int l = previewController.getPtzCapability();
                        messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Runs first in every branch, whatever the capability result.
                                resetPlayState();
                                if (l == 5) {
                                    // capability query failed
                                    showMessage(ErrorUtil.getErrorMessage(INetSDK.GetLastError(), getActivity()));
                                } else if (l == 4) {
                                    // no PTZ permission
                                    showErrorString(R.string.common_msg_no_permission);
                                } else {
                                    // Other menus, focus and fish-eye are stopped before PTZ is
                                    // set up, so that only one tool mode is active on the window.
                                    hideAllMenus();
                                    stopFocus(false);
                                    stopFishEye(false);
                                    playWindow.setIdentity(windowIndex);
                                    playWindow.stopToolbarBtnFlash(windowIndex, 0, IWindowComponent.FlashMode.Normal);
                                    // Digital zoom is turned off before PTZ is turned on. The
                                    // MSG_PLAY_ENLARGE_SUCCESS case uses the same order when it
                                    // re-applies PTZ.
                                    playWindow.disableEZoom(windowIndex);
                                    playWindow.enablePTZ(windowIndex);
                                    isPtzActive = true;
                                    // A one-cell layout already shows the window alone, so it is
                                    // only flagged. With, for example, a four-cell layout and
                                    // window 2 selected, window 2 is maximized and isMaximized
                                    // becomes true.
                                    if (playWindow.getPageCellNumber() == 1) {
                                        isPaused = true;
                                    } else {
                                        isPaused = false;
                                        isMaximized = true;
                                        playWindow.maximizeWindow(windowIndex);
                                    }
                                    view.setSelected(true);
                                    // brushIcon records the button of the active tool; the preset
                                    // and cruise handlers compare the clicked view against it to
                                    // decide whether the click turns their tool off.
                                    brushIcon = (ImageView) view;
                                    AnimationUtils.loadAnimation(hostActivity, R.anim.menu_slide_right);
                                    // The hide countdown is stopped while the PTZ menu is shown;
                                    // resetPtzToolbar starts it again.
                                    stopToolbarTimer();
                                    cloudMenuLayout.setVisibility(0);
                                }
                            }
                        });
                    }
                })).start();
            }
        }
    }

    /**
     * The anchor's tag holds a Boolean that says whether the view is currently attached to
     * bottomLayout. The tag must already be set to a Boolean, because unboxing a null tag would
     * throw. Resetting the tag to false makes a second call do nothing.
     */
    private void hideWindowMenu() {
        if ((Boolean) flashlightAnchor.getTag()) {
            bottomLayout.removeView(flashlightAnchor);
            flashlightAnchor.setTag(Boolean.valueOf(false));
        }
    }

    /**
     * Clicking the button that brushIcon already points to turns the tool off and shows the home
     * menu. Otherwise, when the selected window's stream is playing, the setup is posted to
     * messageHandler. There, other modes are cleared, the enlarge controls are attached to the
     * anchor, and the window is maximized unless the layout has only one cell.
     */
    private void onPresetToolClick(View view) {
        if (!previewController.isSelectedValid()) {
            final int windowIndex = playWindow.getSelectedWindowIndex();
            if (brushIcon == view) {
                isFishEyeActive = false;
                restoreToolbar(true);
                showHomeMenu();
            } else if (playWindow.isStreamPlayed(windowIndex)) {
                showLoading(getActivity().getResources().getString(R.string.common_msg_get_cfg), false);
                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                resetPlayState();
                                hideAllMenus();
                                showHomeMenu();
                                stopPtz(false);
                                stopFishEye(false);
                                // This is the only step that differs from onCruiseToolClick, which
                                // attaches focus controls instead of enlarge controls.
                                setupEnlargeControls(flashlightAnchor);
                                playWindow.setIdentity(windowIndex);
                                playWindow.stopToolbarBtnFlash(windowIndex, 0, IWindowComponent.FlashMode.Normal);
                                playWindow.disableEZoom(windowIndex);
                                isFishEyeActive = true;
                                if (playWindow.getPageCellNumber() == 1) {
                                    isPaused = true;
                                } else {
                                    isPaused = false;
                                    isMaximized = true;
                                    playWindow.maximizeWindow(windowIndex);
                                }
                                view.setSelected(true);
                                brushIcon = (ImageView) view;
                                if (!isMultiChannel && alarmBoxMode) {
                                }
                            }
                        });
                    }
                })).start();
            }
        }
    }

    /**
     * Undoes the PTZ toolbar state: it clears the selection on cloudButton3 rather than on the
     * clicked view. It restarts the hide countdown, which only happens when auto-hide is enabled,
     * then hides the cloud menu and detaches the anchor view.
     */
    private void resetPtzToolbar() {
        cloudButton3.setSelected(false);
        startToolbarTimer();
        // 8 is View.GONE, the counterpart of the 0 (View.VISIBLE) set when PTZ mode is entered.
        cloudMenuLayout.setVisibility(8);
        hideWindowMenu();
    }

    /**
     * Follows the same toggle and setup sequence as onPresetToolClick; the only difference is that
     * setupFocusControls is attached to the anchor in place of setupEnlargeControls.
     */
    private void onCruiseToolClick(View view) {
        if (!previewController.isSelectedValid()) {
            final int windowIndex = playWindow.getSelectedWindowIndex();
            if (brushIcon == view) {
                isFishEyeActive = false;
                restoreToolbar(true);
                showHomeMenu();
            } else if (playWindow.isStreamPlayed(windowIndex)) {
                showLoading(getActivity().getResources().getString(R.string.common_msg_get_cfg), false);
                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                resetPlayState();
                                hideAllMenus();
                                showHomeMenu();
                                stopPtz(false);
                                stopFishEye(false);
                                setupFocusControls(flashlightAnchor);
                                playWindow.setIdentity(windowIndex);
                                playWindow.stopToolbarBtnFlash(windowIndex, 0, IWindowComponent.FlashMode.Normal);
                                playWindow.disableEZoom(windowIndex);
                                isFishEyeActive = true;
                                if (playWindow.getPageCellNumber() == 1) {
                                    isPaused = true;
                                } else {
                                    isPaused = false;
                                    isMaximized = true;
                                    playWindow.maximizeWindow(windowIndex);
                                }
                                view.setSelected(true);
                                brushIcon = (ImageView) view;
                                if (!isMultiChannel && alarmBoxMode) {
                                }
                            }
                        });
                    }
                })).start();
            }
        }
    }

    /**
     * Resets the count to 0 and sets running. A new thread is created only when none is recorded.
     * If one is already running, its count simply restarts, so a thread that had reached 3 now
     * hides the layout about five seconds after this call rather than two.
     */
    private void startToolbarTimer() {
        if (!autoHideDisabled) {
            elapsedSeconds = 0;
            running = true;
            if (toolbarHideThread == null) {
                toolbarHideThread = new AutoHideThread();
                toolbarHideThread.start();
            }
        }
    }

    /**
     * Unlike the preset and cruise tools, this handler decides on/off from view.isSelected(), not
     * from brushIcon. Turning it off deselects the view, resets the PTZ toolbar and stops PTZ.
     * Turning it on, for a playing window, restores the toolbar first, then attaches the enlarge
     * controls and maximizes the window. It also stops the hide countdown.
     */
    private void onTrackToolClick(View view) {
        if (!previewController.isSelectedValid()) {
            final int windowIndex = playWindow.getSelectedWindowIndex();
            if (view.isSelected()) {
                isFishEyeActive = false;
                view.setSelected(false);
                resetPtzToolbar();
                stopPtz(true);
            } else if (previewController.isSelectedPlaying()){
                showLoading(getActivity().getResources().getString(R.string.common_msg_get_cfg), false);
                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                restoreToolbar(true);
                                resetPlayState();
                                stopPtz(false);
                                setupEnlargeControls(flashlightAnchor);
                                stopFishEye(false);
                                playWindow.setIdentity(windowIndex);
                                playWindow.stopToolbarBtnFlash(windowIndex, 0, IWindowComponent.FlashMode.Normal);
                                playWindow.disableEZoom(windowIndex);
                                isFishEyeActive = true;
                                if (playWindow.getPageCellNumber() == 1) {
                                    isPaused = true;
                                } else {
                                    isPaused = false;
                                    isMaximized = true;
                                    playWindow.maximizeWindow(windowIndex);
                                }
                                view.setSelected(true);
                                brushIcon = (ImageView) view;
                                stopToolbarTimer();
                            }
                        });
                    }
                })).start();
            }
        }
    }


    /**
     * Stops the countdown and cancels any running animation on the control layout. Clearing
     * running lets the loop end after its current sleep. Dropping the reference allows the next
     * startToolbarTimer to create a fresh thread. Does nothing when auto-hide is disabled.
     */
    private void stopToolbarTimer() {
        if (!autoHideDisabled) {
            running = false;
            elapsedSeconds = 0;
            controlLayout.clearAnimation();
            toolbarHideThread = null;
        }
    }

    /**
     * Same on/off logic as onTrackToolClick, but with focus controls attached to the anchor
     * instead of enlarge controls.
     */
    private void onAlarmToolClick(View view) {
        if (!previewController.isSelectedValid()) {
            final int windowIndex = playWindow.getSelectedWindowIndex();
            if (view.isSelected()) {
                isFishEyeActive = false;
                view.setSelected(false);
                resetPtzToolbar();
                stopPtz(true);
            } else if (previewController.isSelectedPlaying()){
                showLoading(getActivity().getResources().getString(R.string.common_msg_get_cfg), false);
                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                restoreToolbar(true);
                                resetPlayState();
                                stopPtz(false);
                                setupFocusControls(flashlightAnchor);
                                stopFishEye(false);
                                playWindow.setIdentity(windowIndex);
                                playWindow.stopToolbarBtnFlash(windowIndex, 0, IWindowComponent.FlashMode.Normal);
                                playWindow.disableEZoom(windowIndex);
                                isFishEyeActive = true;
                                if (playWindow.getPageCellNumber() == 1) {
                                    isPaused = true;
                                } else {
                                    isPaused = false;
                                    isMaximized = true;
                                    playWindow.maximizeWindow(windowIndex);
                                }
                                view.setSelected(true);
                                brushIcon = (ImageView) view;
                                stopToolbarTimer();
                            }
                        });
                    }
                })).start();
            }
        }
    }

    /**
     * The no-argument Handler constructor binds this Handler to the Looper of the thread that
     * creates the fragment. Worker threads and AutoHideThread post here so that their UI work runs
     * on that thread.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message paramAnonymousMessage) {
            int num;
            String netAdaptHint;

            // Messages that arrive while the fragment is not visible are dropped without reaching
            // any case, and super.handleMessage is not called for them.
            if (!isVisible()) {
                return;
            }
            switch (paramAnonymousMessage.what) {

                // The data Bundle carries num (window index), textName and code. The window status
                // is set to the connect-failed text followed by the name.
                case MSG_PLAY_CONNECTSTATUS_ERROR: {
                    Bundle bundle = paramAnonymousMessage.getData();
                    num = bundle.getInt("num");
                    String str1 = bundle.getString("textName");
                    String errorInfo = getString(R.string.common_connect_failed)
                            + " - " + str1;
                    int errorCode = bundle.getInt("code");
                    previewController.setWindowStatus(num, errorInfo, errorCode);
                    // The help-back view is shown only for one- or four-cell layouts; other split
                    // counts only get the status text.
                    if (playWindow.getSplitNumber() == 1
                            || playWindow.getSplitNumber() == 4) {
                        playWindow.getWindow(num).showHelpBack();
                    }
                }
                break;
                // arg1 is the window index and obj is the message text; the window's toolbar flash
                // is stopped before the text is shown.
                case MSG_PLAY_STREAM_CHANGED: {
                    int window = paramAnonymousMessage.arg1;
                    String text = (String) paramAnonymousMessage.obj;
                    playWindow.stopToolbarBtnFlash(window, 2, IWindowComponent.FlashMode.Normal);
                    showMessage(text);
                }
                break;
                // Applied only when the window is on the current page; textName is used as the
                // status text as it is.
                case MSG_PLAY_KEY_SET: {
                    num = paramAnonymousMessage.getData().getInt("num");
                    if (previewController.isWindowOnCurrentPage(num)) {
                        String textName = paramAnonymousMessage.getData().getString("textName");
                        int errorCode = paramAnonymousMessage.getData().getInt("code");
                        previewController.setWindowStatus(num, textName, errorCode);
                        if (playWindow.getSplitNumber() == 1
                                || playWindow.getSplitNumber() == 4) {
                            playWindow.getWindow(num).showHelpBack();
                        }
                    }
                }
                break;
                // When PTZ mode is active, it is applied again to the window, with digital zoom
                // turned off first.
                case MSG_PLAY_ENLARGE_SUCCESS: {
                    int enlargedIndex = paramAnonymousMessage.arg1;
                    String playInfo = (String) paramAnonymousMessage.obj;
                    if (previewController.isWindowOnCurrentPage(enlargedIndex)) {
                        if (isPtzActive) {
                            playWindow.disableEZoom(enlargedIndex);
                            playWindow.enablePTZ(enlargedIndex);
                        }
                        if (!isMultiChannel && alarmBoxMode) {
                        }
                    }
                }
                break;
                // obj must hold a Long. Zero picks the success text and any other value picks the
                // failure text.
                case MSG_PLAY_NETADAPT_SETTING_COMPLETE: {
                    resetPlayState();
                    long error = (Long) paramAnonymousMessage.obj;
                    if (error == 0) {
                        netAdaptHint = getActivity().getResources().getString(
                                R.string.preview_netadapt_setting_succeed);
                    } else {
                        netAdaptHint = getActivity().getResources().getString(
                                R.string.preview_netadapt_setting_failed);
                    }
                    showMessage(netAdaptHint);
                }
                break;
                // arg1 is the window index, obj is the text and arg2 is the error code.
                case MSG_PLAY_CHANNEL_ERROR: {
                    num = paramAnonymousMessage.arg1;
                    netAdaptHint = (String) paramAnonymousMessage.obj;
                    if (previewController.isWindowOnCurrentPage(num)) {
                        previewController.setWindowStatus(num, netAdaptHint, paramAnonymousMessage.arg2);
                        if (playWindow.getSplitNumber() == 1
                                || playWindow.getSplitNumber() == 4) {
                            playWindow.getWindow(num).showHelpBack();
                        }
                    }
                }
                break;
                case MSG_UPDATE_CHANNEL_INFO: {
                    num = paramAnonymousMessage.arg1;
                    String channelName = (String) paramAnonymousMessage.obj;
                    if (previewController.isWindowOnCurrentPage(num)) {
                        previewController.setWindowInfo(num, channelName);
                    }
                }
                break;
                // For a window on the current page, this enables digital zoom, marks the window as
                // the playback window and clears codeStreamSwitched. It then enables the menu
                // buttons for that window and sets its name.
                case MSG_PLAY_REALPLAY_SUCCESS: {
                    resetPlayState();
                    num = paramAnonymousMessage.arg1;
                    String channelName = (String) paramAnonymousMessage.obj;
                    if (previewController.isWindowOnCurrentPage(num)) {
                        playWindow.enableEZoom(num);
                        previewController.setPlaybackWindow(num);
                        codeStreamSwitched = false;
                        setMenuButtonsEnabled(true, num);
                        previewController.setWindowInfo(num, channelName);
                    }
                }
                break;
                // The Bundle carries num, error, textName and code. For a window on the current
                // page, the error and name are joined as the status, the error alone is shown as a
                // message, and instant playback on that window is stopped.
                case MSG_PLAY_REALPLAY_FAILED: {
                    resetPlayState();
                    Bundle bundle = paramAnonymousMessage.getData();
                    num = bundle.getInt("num");
                    String error = bundle.getString("error");
                    String str1 = bundle.getString("textName");
                    int errorCode = bundle.getInt("code");
                    String errorInfo = error + " - " + str1;
                    if (previewController.isWindowOnCurrentPage(num)) {
                        previewController.setWindowStatus(num, errorInfo, errorCode);
                        if (playWindow.getSplitNumber() == 1
                                || playWindow.getSplitNumber() == 4) {
                            playWindow.getWindow(num).showHelpBack();
                        }
                        showMessage(error);
                        codeStreamSwitched = false;
                        previewController.stopInstantPlayback(num, true);
                        LogHelper.d("playback", "即时回放失败，跳转到监视----" + errorInfo, null);
                    }
                }
                break;
                // Unlike most cases, this one does not check whether the window is on the current
                // page before updating it. It sets both the window message and the window status
                // to the no-permission text followed by the name.
                case MSG_ROOT_DEVICE_OFFLINE: {
                    Bundle bundle = paramAnonymousMessage.getData();
                    num = bundle.getInt("num");
                    String item = bundle.getString("textName");
                    String windowText = getString(R.string.common_msg_no_permission) + " - " + item;

                    previewController.setWindowMessage(num, windowText);
                    previewController.setWindowStatus(num, windowText, MSG_ROOT_DEVICE_OFFLINE);
                    if (playWindow.getSplitNumber() == 1
                            || playWindow.getSplitNumber() == 4) {
                        playWindow.getWindow(num).showHelpBack();
                    }
                }
                break;
                default:
                    break;
            }
            // Reached after every handled or unknown code, but not after the early return for an
            // invisible fragment.
            super.handleMessage(paramAnonymousMessage);
        }
    };
}
