/*
 * Builds the live-preview screen's secondary menus and popups, and wires their buttons back to
 * this fragment's click handler or to small inner listeners. Most init methods look up views
 * inside a root view and store them in fields, and later methods such as hideSecondMenus,
 * refreshFlashlightMenu and startRainBrush read those fields. So every init method must run before
 * the menus are shown or hidden. Long device calls, such as changing the play policy, run on a
 * worker thread and report back through the fragment's handler, with a progress dialog shown in
 * between. State shared across the methods includes the selected menu button, the per-window
 * CameraWindowInfo slots, the favorites list and the static split count.
 */
package com.mm.android.direct.cctv.preview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import com.mm.Api.DirectBaseCamera;
import com.mm.android.direct.cctv.remoteconfig.alarmout.AlarmOutController;
import com.mm.android.direct.cctv.remoteconfig.flashlight.FlashlightController;
import com.mm.android.direct.cctv.window.CameraWindowInfo;
import com.mm.android.direct.commonmodule.utils.CommonUtils;
import com.mm.android.direct.commonmodule.widget.pageTips.PageTips;
import com.mm.android.direct.commonmodule.widget.scrollview.HorizontalselectedView;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.logic.manager.config.ConfigManager;
import com.mm.logic.manager.rule.RuleManager;
import com.mm.logic.task.ptz.RainBrushTask;
import com.mm.logic.task.ptz.WindowTask;
import com.mm.logic.task.stream.StreamTask;
import com.mm.model.AnalyseRule;
import com.mm.model.ChannelInfo;
import com.mm.model.DeviceInfo;
import com.mm.model.DeviceManager;
import com.mm.model.FavoritesManager;
import com.mm.param.DeviceSerialParam;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for live preview that also serves as the listener for stream, window, rain-brush, rule,
 * config, favorite, preview and exit callbacks, so all those results arrive on this one object.
 */
@TargetApi(16)
public class LivePreviewFragment extends BaseFragment implements View.OnClickListener, StreamTask.StreamListener,
        WindowTask.WindowListener, RainBrushTask.PlayListener, RuleManager.RuleListener,
        ConfigManager.ConfigListener, FavoriteAdapter.FavoriteListener, PreviewCallback,
        CCTVMainActivity.ExitListener {
    /**
     * Static, so the last chosen split count is shared by every instance of this fragment in the
     * process; it starts at 4 and is updated only by switchSplitMode when the cell count really
     * changes.
     */
    private static int splitCount = 4;
    private ImageView toolbarIcon;
    private ImageView menuIcon;
    private ImageView alarmOutButton;
    private ImageView flashlightButton;
    /**
     * Which first-level menu button is active; hideSecondMenus clears its selection, and
     * refreshFlashlightMenu acts only while it equals flashlightButton.
     */
    private ImageView selectedMenuButton;
    private View controlMenu;
    private View homeMenu;
    private View streamMenu;
    private View windowsMenu;
    private View netAdaptMenu;
    private View flashlightMenu;
    private View rainBrushMenu;
    private FlashlightController flashlightController;
    private ImageView contrastButton;
    private ImageView hueButton;
    private PageTips pageTips;
    private View ptzGuideFirst;
    private View ptzGuideSecond;
    private View ptzGuideThird;
    private PopupWindow frameSettingPopup;
    private PopupWindow favoritePopup;
    private PopupWindow netAdaptPopup;
    private View colorMenu;
    private AlarmOutController alarmOutController;
    private ImageView memorySwitchButton;
    private ImageView favoriteButton;
    private ImageView homeStartButton;
    private ImageView alarmOutMenuButton;
    private ImageView startButton;
    private View bottomBar;
    private View ptzControlMenu;
    private View rotateMenu;
    private View extraMenu;
    private HorizontalselectedView rainBrushTimeSelector;
    private ImageView brightnessButton;
    private ImageView saturationButton;
    private FavoriteAdapter favoriteAdapter;
    private Animation showAnimation;
    private LinearLayout hdStreamLayout;
    private LinearLayout sdStreamLayout;
    private View fourSplitButton;
    private View nineSplitButton;
    private View sixteenSplitButton;
    private ImageView titleIcon;
    private LivePreviewManager previewManager;
    /**
     * Shared-preferences editor used by the PTZ gesture guide to record each guide step as seen.
     */
    private SharedPreferences.Editor preferencesEditor;
    private Activity activity;
    private View contentView;
    private RelativeLayout rootLayout;
    private RelativeLayout titleLayout;
    private ImageView statusIcon;
    private PlayWindow playWindow;
    private RelativeLayout playLayout;
    private PopupWindow deletePopup;
    private RelativeLayout toolbarLayout;
    private RelativeLayout menuLayout;
    private View guideView;
    /**
     * One slot per possible play window, filled in initColorMenu and indexed by the selected
     * window index, so the index must stay below 256 and initColorMenu must run before any lookup.
     */
    private CameraWindowInfo[] cameraWindowInfos = new CameraWindowInfo[256];
    /**
     * Gates sendDeviceSerial: while false, that method submits nothing.
     */
    private boolean needSendSerial = false;
    /**
     * Whether the alarm-out panel is open; the alarm-out close callback resets it to false.
     */
    private boolean alarmOutShowing = false;
    /**
     * Backing list for the favorites popup adapter; row positions map to it shifted by one because
     * of the list header.
     */
    private List<AnalyseRule> favoriteList = new ArrayList<>();
    private String deviceSerial = null;

    /**
     * Play window modes declared for this fragment.
     */
    private enum PlayWindowMode {
        NORMAL,
        PLAYBACK_WINDOW,
        PLAYBACK_OTHER_WINDOW,
        PUSH_WINDOW
    }

    /**
     * Split layouts the preview can be in, from the cloud and single-window modes up to sixteen
     * windows, plus NONE.
     */
    public enum SplitMode {
        CLOUDMODE,
        ONE,
        Four,
        Nine,
        SixTeen,
        NONE
    }

    /**
     * Builds the network-adapt popup, whose three buttons each apply a different real-time play
     * policy to the selected window.
     */
    private void initNetAdaptPopup() {
        View view = View.inflate(activity, com.mm.android.direct.gdmssphoneLite.R.layout.preview_choose_netadapt_layout,
                null);
        // Sized from dimension resources rather than wrap content, so the popup has a fixed
        // footprint.
        netAdaptPopup = new PopupWindow(view,
                getResources()
                .getDimensionPixelOffset(com.mm.android.direct.gdmssphoneLite.R.dimen.popup_up_split_width),
                getResources()
                .getDimensionPixelOffset(com.mm.android.direct.gdmssphoneLite.R.dimen.popup_up_split_height));
        // A PopupWindow needs a background drawable on older Android versions for outside touches
        // to dismiss it, so an empty BitmapDrawable is set together with outside-touchable and
        // focusable.
        netAdaptPopup.setBackgroundDrawable(new BitmapDrawable());
        netAdaptPopup.setOutsideTouchable(true);
        netAdaptPopup.setFocusable(true);
        // Play policy per button: normal 0, real-time 2, smooth 1
        ((ImageView) view.findViewById(com.mm.android.direct.gdmssphoneLite.R.id.livepreview_normal_btn))
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                // The progress dialog is shown on the UI thread before the worker starts, so the
                // user sees it while the policy call blocks.
                LivePreviewFragment.this.showProgressDialog(LivePreviewFragment.this.getActivity().getResources()
                        .getString(com.mm.android.direct.gdmssphoneLite.R.string.preview_netadapt_setting), false);
                // setRealPlayPolicy is called on a new thread so the blocking player call does not
                // stall the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        long setRealPlayPolicy = LivePreviewFragment.this.playWindow.getPlayerComponent()
                                .setRealPlayPolicy(LivePreviewFragment.this.playWindow.getSelectedWindowIndex(), 255, 0, 3000,
                                0L);
                        // The result is not handled here; it is autoboxed into a Long and sent to
                        // the fragment's handler with what 1004, which processes the outcome.
                        Message message = LivePreviewFragment.this.handler.obtainMessage();
                        message.what = 1004;
                        message.obj = setRealPlayPolicy;
                        LivePreviewFragment.this.handler.sendMessage(message);
                    }
                }).start();
            }
        });
        ((ImageView) view.findViewById(com.mm.android.direct.gdmssphoneLite.R.id.livepreview_time_btn))
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                LivePreviewFragment.this.showProgressDialog(LivePreviewFragment.this.getActivity().getResources()
                        .getString(com.mm.android.direct.gdmssphoneLite.R.string.preview_netadapt_setting), false);
                // Same flow as the first button, only with policy value 2 for real-time play.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        long setRealPlayPolicy = LivePreviewFragment.this.playWindow.getPlayerComponent()
                                .setRealPlayPolicy(LivePreviewFragment.this.playWindow.getSelectedWindowIndex(), 255, 2, 3000,
                                0L);
                        Message message = LivePreviewFragment.this.handler.obtainMessage();
                        message.what = 1004;
                        message.obj = setRealPlayPolicy;
                        LivePreviewFragment.this.handler.sendMessage(message);
                    }
                }).start();
            }
        });
        ((ImageView) view.findViewById(com.mm.android.direct.gdmssphoneLite.R.id.livepreview_smooth_btn))
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                LivePreviewFragment.this.showProgressDialog(LivePreviewFragment.this.getActivity().getResources()
                        .getString(com.mm.android.direct.gdmssphoneLite.R.string.preview_netadapt_setting), false);
                // Same flow again, with policy value 1 for smooth play.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        long setRealPlayPolicy = LivePreviewFragment.this.playWindow.getPlayerComponent()
                                .setRealPlayPolicy(LivePreviewFragment.this.playWindow.getSelectedWindowIndex(), 255, 1, 3000,
                                0L);
                        Message message = LivePreviewFragment.this.handler.obtainMessage();
                        message.what = 1004;
                        message.obj = setRealPlayPolicy;
                        LivePreviewFragment.this.handler.sendMessage(message);
                    }
                }).start();
            }
        });
    }

    /**
     * Looks up the home second-level menu and routes its memory-switch, favorite and start buttons
     * to this fragment's onClick; pageTips must be assigned before refreshPageIndicator runs, so
     * the order of the last two steps matters.
     */
    private void initSecondHomeMenu(View view) {
        homeMenu = view.findViewById(com.mm.android.direct.gdmssphoneLite.R.id.menu_second_home);
        memorySwitchButton = (ImageView) homeMenu.findViewById(com.mm.android.direct.gdmssphoneLite.R.id.home_memory_switch);
        memorySwitchButton.setOnClickListener(this);
        favoriteButton = (ImageView) homeMenu.findViewById(com.mm.android.direct.gdmssphoneLite.R.id.home_favorite);
        favoriteButton.setOnClickListener(this);
        homeStartButton = (ImageView) homeMenu.findViewById(com.mm.android.direct.gdmssphoneLite.R.id.home_start);
        homeStartButton.setOnClickListener(this);
        pageTips = (PageTips) view.findViewById(com.mm.android.direct.gdmssphoneLite.R.id.preview_pageTips);
        refreshPageIndicator();
    }

    /**
     * Submits a DeviceSerialParam carrying deviceSerial through ConfigManager, but only while
     * needSendSerial is true; otherwise it does nothing.
     */
    private void sendDeviceSerial(boolean enabled) {
        if (needSendSerial) {
            DeviceSerialParam param = new DeviceSerialParam();
            param.d = deviceSerial;
            ConfigManager.getInstance().submit(param);
        }
    }

    /**
     * Chains the three PTZ gesture guide overlays: tapping one stores its preference flag as
     * false, hides it (8 is View.GONE) and shows the next (0 is View.VISIBLE), and the third tap
     * only hides itself.
     */
    private void initPtzGestureGuide() {
        ptzGuideFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // commit writes synchronously, so the step counts as seen even if the app is
                // closed right after the tap.
                LivePreviewFragment.this.preferencesEditor.putBoolean("first_ptz_guesture1", false);
                LivePreviewFragment.this.preferencesEditor.commit();
                LivePreviewFragment.this.ptzGuideFirst.setVisibility(8);
                LivePreviewFragment.this.ptzGuideSecond.setVisibility(0);
            }
        });
        ptzGuideSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LivePreviewFragment.this.preferencesEditor.putBoolean("first_ptz_guesture2", false);
                LivePreviewFragment.this.preferencesEditor.commit();
                LivePreviewFragment.this.ptzGuideSecond.setVisibility(8);
                LivePreviewFragment.this.ptzGuideThird.setVisibility(0);
            }
        });
        ptzGuideThird.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LivePreviewFragment.this.preferencesEditor.putBoolean("first_ptz_guesture3", false);
                LivePreviewFragment.this.preferencesEditor.commit();
                LivePreviewFragment.this.ptzGuideThird.setVisibility(8);
            }
        });
    }

    /**
     * Always refreshes the layout and stops fish-eye mode, but changes the split only when the
     * requested cell count differs from the current one. For example, moving from 4 to 9 sets the
     * new mode, saves state, reloads the record resource for window 0 if it is recording, and
     * stores 9 in the static splitCount. Asking for 4 while already at 4 skips all of that.
     */
    private void switchSplitMode(int splitCount) {
        refreshLayoutForMode(true);
        stopFishEye(false);
        if (playWindow.getPageCellNumber() != splitCount) {
            playWindow.setSplitMode(splitCount);
            previewManager.saveState(true);
            // Changing the split re-lays the windows, so a recording in window 0 needs its record
            // resource reloaded to keep going.
            if (playWindow.isRecording(0)) {
                playWindow.reLoadReocordResource(0);
            }
            LivePreviewFragment.splitCount = splitCount;
        }
    }

    /**
     * Routes the mirror, flip, clockwise, anti-clockwise, 180-degree and reset rows of the rotate
     * menu to this fragment's onClick, which tells them apart by view.
     */
    private void initRotateMenu(View view) {
        rotateMenu = view.findViewById(com.mm.android.direct.gdmssphoneLite.R.id.menu_second_rotate);
        LinearLayout layout = (LinearLayout) rotateMenu.findViewById(com.mm.android.direct.gdmssphoneLite.R.id.rotate_mirror);
        LinearLayout layout1 = (LinearLayout) rotateMenu.findViewById(com.mm.android.direct.gdmssphoneLite.R.id.rotate_flip);
        LinearLayout layout2 = (LinearLayout) rotateMenu.findViewById(com.mm.android.direct.gdmssphoneLite.R.id.rotate_clockwise);
        LinearLayout layout3 = (LinearLayout) rotateMenu.findViewById(com.mm.android.direct.gdmssphoneLite.R.id.rotate_anit_clockwise);
        LinearLayout layout4 = (LinearLayout) rotateMenu.findViewById(com.mm.android.direct.gdmssphoneLite.R.id.rotate_180);
        ((LinearLayout) rotateMenu.findViewById(com.mm.android.direct.gdmssphoneLite.R.id.rotate_reset))
                .setOnClickListener(this);
        layout.setOnClickListener(this);
        layout1.setOnClickListener(this);
        layout2.setOnClickListener(this);
        layout3.setOnClickListener(this);
        layout4.setOnClickListener(this);
    }

    /**
     * Keeps the home-menu start button and the toolbar start button in the same selected state, so
     * they never disagree.
     */
    private void setStartMenuState(boolean selected) {
        homeStartButton.setSelected(selected);
        startButton.setSelected(selected);
    }

    /**
     * Creates the delete popup at full width (-1 is MATCH_PARENT) and content height (-2 is
     * WRAP_CONTENT); on dismiss it clears the content view's selected state so the next showing
     * starts unselected.
     */
    private void initDeletePopup() {
        View view = View.inflate(getActivity(), com.mm.android.direct.gdmssphoneLite.R.layout.preview_delete_window,
                null);
        deletePopup = new PopupWindow(view, -1, -2);
        deletePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                LivePreviewFragment.this.deletePopup.getContentView().setSelected(false);
            }
        });
    }

    /**
     * Shows a wait dialog, then runs a RainBrushTask for the selected device and channel with the
     * given mode. The duration is parsed from the selector text, e.g. "30" becomes 30. A channel
     * must be selected, because getChannelNo is called on it directly; the task reports back
     * through this fragment as its PlayListener.
     */
    private void startRainBrush(int mode) {
        showProgressDialogById(com.mm.android.direct.gdmssphoneLite.R.string.common_msg_wait, false);
        DeviceInfo device = previewManager.getSelectedDevice();
        ChannelInfo channel = previewManager.getSelectedChannel();
        new RainBrushTask(device, mode, this, channel.getChannelNo(),
                Integer.valueOf(rainBrushTimeSelector.getSelectedString())).execute(new String[0]);
    }

    /**
     * Also inflates the PTZ control menu and fills all 256 cameraWindowInfos slots, so
     * hideSecondMenus and refreshFlashlightMenu depend on this method having run.
     */
    private void initColorMenu(View view) {
        ptzControlMenu = View.inflate(activity, com.mm.android.direct.gdmssphoneLite.R.layout.ptz_control_menu, null);
        // The PTZ control menu starts tagged false.
        ptzControlMenu.setTag(Boolean.valueOf(false));
        for (int i = 0; i < 256; i++) {
            CameraWindowInfo windowInfo = new CameraWindowInfo();
            cameraWindowInfos[i] = windowInfo;
        }
        colorMenu = view.findViewById(com.mm.android.direct.gdmssphoneLite.R.id.color_layout);
        brightnessButton = (ImageView) view.findViewById(com.mm.android.direct.gdmssphoneLite.R.id.color_bri);
        // Each color button keeps its current value in its tag, starting at 50; the
        // ColorAdjustListener for each gets the shared PTZ control menu and its own adjustment
        // code.
        brightnessButton.setTag(Integer.valueOf(50));
        brightnessButton.setOnClickListener(new ColorAdjustListener(ptzControlMenu, 4));
        contrastButton = (ImageView) view.findViewById(com.mm.android.direct.gdmssphoneLite.R.id.color_con);
        contrastButton.setTag(Integer.valueOf(50));
        contrastButton.setOnClickListener(new ColorAdjustListener(ptzControlMenu, 5));
        saturationButton = (ImageView) view.findViewById(com.mm.android.direct.gdmssphoneLite.R.id.color_sat);
        saturationButton.setTag(Integer.valueOf(50));
        saturationButton.setOnClickListener(new ColorAdjustListener(ptzControlMenu, 7));
        hueButton = (ImageView) view.findViewById(com.mm.android.direct.gdmssphoneLite.R.id.color_hue);
        hueButton.setTag(Integer.valueOf(50));
        hueButton.setOnClickListener(new ColorAdjustListener(ptzControlMenu, 6));
        ((ImageView) view.findViewById(com.mm.android.direct.gdmssphoneLite.R.id.color_resert))
                .setOnClickListener(new ColorActionListener(8, false));
    }

    /**
     * Creates the alarm-out controller. Its completion callback dismisses the progress dialog, and
     * its close callback clears the showing flag, deselects both alarm-out buttons and restarts
     * the toolbar timer.
     */
    private void initAlarmOutHelper() {
        alarmOutController = new AlarmOutController(activity);
        alarmOutController.setListener(new AlarmOutController.OnAlarmOutListener() {
            @Override
            public void onComplete() {
                LivePreviewFragment.this.dismissProgressDialog();
            }

            @Override
            public void onClose() {
                LivePreviewFragment.this.alarmOutShowing = false;
                LivePreviewFragment.this.alarmOutButton.setSelected(false);
                LivePreviewFragment.this.alarmOutMenuButton.setSelected(false);
                LivePreviewFragment.this.startToolbarTimer();
            }
        });
    }

    /**
     * Needs playWindow and bottomBar to be set already, because both are passed to the
     * FlashlightController here; closing the flashlight menu falls back to the home menu.
     */
    private void initFlashlightMenu(View view) {
        flashlightMenu = view.findViewById(com.mm.android.direct.gdmssphoneLite.R.id.menu_second_flashlight);
        flashlightController = new FlashlightController(activity, flashlightMenu, playWindow, bottomBar);
        flashlightController.setListener(new FlashlightController.OnFlashlightListener() {
            @Override
            public void onClose() {
                LivePreviewFragment.this.hideSecondMenus();
                LivePreviewFragment.this.showHomeMenu();
            }

            @Override
            public void onComplete() {
                LivePreviewFragment.this.dismissProgressDialog();
            }
        });
    }

    // Loads the flashlight state of the selected window while its menu is active
    private void refreshFlashlightMenu() {
        // Acts only while the flashlight menu is the active one. If the selected window is
        // playing, it shows a wait dialog and loads that window's device and channel into its
        // CameraWindowInfo slot. Otherwise it leaves for the home menu, since there is no camera
        // to query.
        if (selectedMenuButton == flashlightButton) {
            int selectedWindowIndex = playWindow.getSelectedWindowIndex();
            if (playWindow.isStreamPlayed(selectedWindowIndex)) {
                showProgressDialogById(com.mm.android.direct.gdmssphoneLite.R.string.common_msg_wait, false);
                DirectBaseCamera camera = (DirectBaseCamera) playWindow.getCamera(selectedWindowIndex);
                // The camera's login deviceID must hold a decimal integer, because it is parsed to
                // look up the DeviceInfo.
                int parseInt = Integer.parseInt(camera.loginParam.deviceID);
                DeviceInfo device = DeviceManager.getInstance().getDevice(parseInt);
                cameraWindowInfos[selectedWindowIndex].load(device, camera.channel);
            } else {
                hideSecondMenus();
                showHomeMenu();
            }
        }
    }

    /**
     * Wires the HD and SD stream rows with stream codes 2 and 3, and their edit rows with
     * channel-settings listeners using the same codes, so editing and selecting refer to the same
     * stream. It also builds the frame-setting popup at full width and content height, dismissable
     * by outside touch.
     */
    private void initStreamMenu(View view) {
        streamMenu = view.findViewById(com.mm.android.direct.gdmssphoneLite.R.id.menu_second_stream);
        hdStreamLayout = (LinearLayout) streamMenu.findViewById(com.mm.android.direct.gdmssphoneLite.R.id.stream_hd);
        sdStreamLayout = (LinearLayout) streamMenu.findViewById(com.mm.android.direct.gdmssphoneLite.R.id.stream_sd);
        LinearLayout layout = (LinearLayout) streamMenu.findViewById(com.mm.android.direct.gdmssphoneLite.R.id.stream_hd_edit);
        LinearLayout layout1 = (LinearLayout) streamMenu.findViewById(com.mm.android.direct.gdmssphoneLite.R.id.stream_sd_edit);
        hdStreamLayout.setOnClickListener(new LivePreviewFragment.StreamClickListener(2));
        sdStreamLayout.setOnClickListener(new LivePreviewFragment.StreamClickListener(3));
        View view1 = View.inflate(activity, com.mm.android.direct.gdmssphoneLite.R.layout.fream_setting, null);
        frameSettingPopup = new PopupWindow(view1, -1, -2);
        frameSettingPopup.setOutsideTouchable(true);
        frameSettingPopup.setBackgroundDrawable(new BitmapDrawable());
        layout.setOnClickListener(new ChannelSettingsClickListener(2));
        layout1.setOnClickListener(new ChannelSettingsClickListener(3));
    }

    /**
     * Hides every second-level menu (8 is View.GONE), so all of these fields, ptzControlMenu
     * included, must already be initialized. It deselects the active menu button and hides the
     * window menu only when a button was selected.
     */
    private void hideSecondMenus() {
        homeMenu.setVisibility(8);
        controlMenu.setVisibility(8);
        streamMenu.setVisibility(8);
        windowsMenu.setVisibility(8);
        netAdaptMenu.setVisibility(8);
        rainBrushMenu.setVisibility(8);
        colorMenu.setVisibility(8);
        ptzControlMenu.setVisibility(8);
        rotateMenu.setVisibility(8);
        extraMenu.setVisibility(8);
        flashlightMenu.setVisibility(8);
        if (selectedMenuButton != null) {
            selectedMenuButton.setSelected(false);
            hideWindowMenu();
        }
    }

    /**
     * Routes the 4-, 9- and 16-split buttons to this fragment's onClick, which presumably hands
     * the counts on to switchSplitMode.
     */
    private void initWindowsMenu(View view) {
        windowsMenu = view.findViewById(com.mm.android.direct.gdmssphoneLite.R.id.menu_second_windows);
        fourSplitButton = view.findViewById(com.mm.android.direct.gdmssphoneLite.R.id.livepreview_foursplit_btn);
        nineSplitButton = view.findViewById(com.mm.android.direct.gdmssphoneLite.R.id.livepreview_ninesplit_btn);
        sixteenSplitButton = view.findViewById(com.mm.android.direct.gdmssphoneLite.R.id.livepreview_sixteensplit_btn);
        fourSplitButton.setOnClickListener(this);
        nineSplitButton.setOnClickListener(this);
        sixteenSplitButton.setOnClickListener(this);
    }

    /**
     * Attaches a fresh NetAdaptClickListener to each of the three policy buttons found in the
     * given root view, separately from the copies inside the net-adapt popup.
     */
    private void initNetadaptMenuViews(View view) {
        netAdaptMenu = view.findViewById(com.mm.android.direct.gdmssphoneLite.R.id.menu_second_netadapt);
        ImageView view1 = (ImageView) view.findViewById(com.mm.android.direct.gdmssphoneLite.R.id.livepreview_normal_btn);
        ImageView view2 = (ImageView) view.findViewById(com.mm.android.direct.gdmssphoneLite.R.id.livepreview_time_btn);
        ImageView view3 = (ImageView) view.findViewById(com.mm.android.direct.gdmssphoneLite.R.id.livepreview_smooth_btn);
        view1.setOnClickListener(new NetAdaptClickListener());
        view2.setOnClickListener(new NetAdaptClickListener());
        view3.setOnClickListener(new NetAdaptClickListener());
    }

    /**
     * Routes the start, stop and once buttons to onClick and fills the time selector with the
     * strings "0" to "255", which startRainBrush later parses back to an integer.
     */
    private void initRainbrushMenu(View view) {
        rainBrushMenu = view.findViewById(com.mm.android.direct.gdmssphoneLite.R.id.menu_second_rainbrush);
        ImageView view1 = (ImageView) rainBrushMenu.findViewById(com.mm.android.direct.gdmssphoneLite.R.id.rainbrush_start);
        ImageView view2 = (ImageView) rainBrushMenu.findViewById(com.mm.android.direct.gdmssphoneLite.R.id.rainbrush_stop);
        ImageView view3 = (ImageView) rainBrushMenu.findViewById(com.mm.android.direct.gdmssphoneLite.R.id.rainbrush_once);
        view1.setOnClickListener(this);
        view2.setOnClickListener(this);
        view3.setOnClickListener(this);
        rainBrushTimeSelector = (HorizontalselectedView) rainBrushMenu.findViewById(com.mm.android.direct.gdmssphoneLite.R.id.horizontal_time_select);
        List list = new ArrayList<>();
        for (int i = 0; i < 256; i++) {
            list.add("" + i);
        }
        rainBrushTimeSelector.setData(list);
    }

    /**
     * Builds the favorites popup: a list fixed at three rows of 48 dp each, a header view, the
     * adapter over favoriteList, and add and cancel buttons.
     */
    private void initFavoritePopup(View view) {
        View view1 = View.inflate(activity, com.mm.android.direct.gdmssphoneLite.R.layout.menu_second_favorite, null);
        ((LinearLayout) view1.findViewById(android.support.v7.appcompat.R.id.add)).setOnClickListener(this);
        int listHeight = CommonUtils.dip2px(activity, 48.0F) * 3;
        ListView view2 = (ListView) view1.findViewById(com.mm.android.direct.gdmssphoneLite.R.id.favorite_list);
        view2.setLayoutParams(new LinearLayout.LayoutParams(-1, listHeight));
        view2.setHeaderDividersEnabled(true);
        // The empty header view makes row positions start at 1 for real items, which is why the
        // click handler subtracts one.
        view2.addHeaderView(new View(getActivity()));
        favoriteAdapter = new FavoriteAdapter(activity, favoriteList);
        favoriteAdapter.setListener(this);
        view2.setAdapter(favoriteAdapter);
        view2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Does nothing unless the selected window has a camera. Otherwise it finds that
                // camera's channel and adds its id to the tapped favorite group, e.g. tapping
                // position 1 uses favoriteList.get(0). It refreshes the list only while the popup
                // is showing.
                if (LivePreviewFragment.this.playWindow.getCamera(LivePreviewFragment.this.playWindow.getSelectedWindowIndex()) != null) {
                    // The first row is the list header
                    int index = position - 1;
                    DirectBaseCamera camera = (DirectBaseCamera) LivePreviewFragment.this.playWindow.getCamera(LivePreviewFragment.this.playWindow.getSelectedWindowIndex());
                    ChannelInfo channel = LivePreviewFragment.this.previewManager.findChannel(camera);
                    if (channel != null) {
                        List<Integer> list = new ArrayList<>();
                        list.add(Integer.valueOf(channel.getId()));
                        AnalyseRule group = (AnalyseRule) LivePreviewFragment.this.favoriteList.get(index);
                        FavoritesManager.getInstance().addChannels(group, list);
                        LivePreviewFragment.this.showToast(com.mm.android.direct.gdmssphoneLite.R.string.fav_channel_success);
                        if (LivePreviewFragment.this.favoriteAdapter != null && LivePreviewFragment.this.favoritePopup != null
                                && LivePreviewFragment.this.favoritePopup.isShowing()) {
                            LivePreviewFragment.this.favoriteAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
        view1.findViewById(com.mm.android.direct.gdmssphoneLite.R.id.cancle)
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LivePreviewFragment.this.favoritePopup.dismiss();
            }
        });
        // The popup width is the shorter screen side, e.g. 1080 on a 1080x1920 display, so the
        // popup fits in either orientation.
        Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
        int width = defaultDisplay.getWidth();
        int height = defaultDisplay.getHeight();
        int popupWidth = width <= height ? width : height;
        favoritePopup = new PopupWindow(view1, popupWidth, -2);
        favoritePopup.setBackgroundDrawable(new BitmapDrawable());
        favoritePopup.setOutsideTouchable(true);
        favoritePopup.setFocusable(true);
    }

    /**
     * Clears the selected menu first. The home menu is shown and animated only when it is not
     * already visible (0 is View.VISIBLE), so repeated calls do not replay the animation.
     */
    private void showHomeMenu() {
        clearSelectedMenu();
        if (homeMenu.getVisibility() != 0) {
            homeMenu.setVisibility(0);
            homeMenu.startAnimation(showAnimation);
        }
    }
}
