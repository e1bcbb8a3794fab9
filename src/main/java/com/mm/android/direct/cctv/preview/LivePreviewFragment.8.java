/*
 * Runs the live-preview screen: it stops and restarts playback of the current page as the fragment
 * stops and starts again, reacts to stream events from the play window, and wires the preview
 * controls. When a stream plays, the fragment resolves the window's camera, device and channel and
 * posts a title or an error text to messageHandler. The inner listeners drive the controls: PTZ
 * presses, zoom, focus and aperture panels, channel settings, stream-type switching, colour
 * adjustment and network-adaptive policy. State shared between them includes the selected window
 * of playWindow, the colorControllers array and the autoHideDisabled flag.
 */
package com.mm.android.direct.cctv.preview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.company.NetSDK.AV_CFG_VideoColor;
import com.flurry.android.FlurryAgent;
import com.mm.Api.DirectBaseCamera;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.cctv.color.CameraWindowInfo;
import com.mm.android.direct.cctv.common.state.WindowState;
import com.mm.android.direct.commonmodule.widget.ChannelSettingHelper;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphoneLite.R;
import com.mm.device.ChannelInfo;
import com.mm.device.DeviceInfo;
import com.mm.device.DeviceManager;
import com.mm.logic.config.param.listener.IConfigListener;
import com.mm.logic.config.rule.listener.IRuleListener;
import com.mm.logic.media.stream.listener.IStreamListener;
import com.mm.logic.media.window.play.IPlayListener;
import com.mm.logic.media.window.select.IWindowListener;
import com.mm.uc.PlayWindow;

/**
 * 实时预览模块
 */
@TargetApi(16)
public class LivePreviewFragment extends BaseFragment implements OnClickListener, IStreamListener, IWindowListener,
        IPlayListener, IRuleListener, IConfigListener, FavoriteHelper.FavoriteListener, PreviewCallback,
        CCTVMainActivity.ExitListener
{

    /**
     * Static handle to a fragment instance; nothing in this document assigns it.
     */
    public static LivePreviewFragment instance = null;
    private LivePreviewManager previewController = null;
    private View rootView = null;
    private PopupWindow popupWindow;
    private RelativeLayout parentFunctionLayout;
    private PlayWindow playWindow;
    private ImageView backIcon;
    private LinearLayout bottomLayout2;
    private enum WindowMode{
        NORMAL,
        PLAYBACK_WINDOW,
        PLAYBACK_OTHER_WINDOW,
        PUSH_WINDOW,
    }
    public enum ScreenMode {
        CLOUDMODE,
        ONE,
        Four,
        Nine,
        SixTeen,
        NONE
    }
    private View contentView;
    private RelativeLayout bottomBar3;
    private RelativeLayout controlLayout;
    /**
     * Colour-adjust objects indexed by play-window index, so a window index must stay below 256. A
     * null slot means that window has no colour controller, and ColorAdjustClickListener then
     * ignores clicks.
     */
    private CameraWindowInfo[] colorControllers = new CameraWindowInfo[256];//存放当前的调节对象
    private Animation hideAnimation;
    /**
     * Starts true, so the control layout is kept visible and control panels sit above CELL_MARGIN.
     * When it is false, AutoHideThread may hide the layout and the panels are placed above
     * bottomLayout2.
     */
    private boolean autoHideDisabled = true;
    /**
     * Loop condition of AutoHideThread; the thread runs only while this is true.
     */
    private boolean running = false;
    /**
     * Lets onStart tell the first start apart from later ones, so the current page is replayed
     * only on a restart.
     */
    private boolean firstStart = true;
    /**
     * PTZ step passed to every controlPtz call as a byte; the default is 5.
     */
    private int ptzSpeed = 5;//云台的步长默认是5
    /**
     * Seconds counted by AutoHideThread; the hide is posted only on the pass where it equals
     * exactly 5.
     */
    private int elapsedSeconds = 0;
    private RelativeLayout bottomLayout;
    private RelativeLayout bottomBarLayout;

    private Activity hostActivity;
    @Override
    public void onStart() {
        LogHelper.d("LivePreviewFragment", this.toString() + ":onStart", null);

        // On the first start nothing is replayed. On every later start, playCurPageAsync is queued
        // on messageHandler rather than called directly, so it runs in a later pass of that
        // handler's loop.
        if(firstStart){
            firstStart = false;
        } else {
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    playWindow.playCurPageAsync();
                }
            });
        }



        super.onStart();
    }
    @Override
    public void onStop() {
        // The steps below run in this order: pending operations stop first, then modes and the
        // current preview mode are left, then the page's streams stop. Last, the selected-window
        // state is cleared, so a restart begins with nothing marked as playing.
        super.onStop();
        LogHelper.d("LivePreviewFragment", this.toString()+":onStop", null);

        previewController.stopAllOperations();
        sendDeviceSerial(true);

        stopAllModes(false);

        showHomeMenu();
        previewController.exitMode(previewController.getCurrentMode(), true);
        playWindow.stopCurPageAsync();

        setStartSelectedState(false);
    }
    @Override
    public void onStreamPlayed(final int windowIndex) {

        // Only the selected-state update is moved to the UI thread; the camera and device lookup
        // below runs on whichever thread delivered the callback.
        getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int selectedWindow = playWindow.getSelectedWindowIndex();
                        if(windowIndex == selectedWindow){
                            setStartSelectedState(true);
                        }
                    }
        });




        // The play-window index is mapped through the controller before getCamera, and that mapped
        // index is also the one sent with the title message.
        int index = previewController.mapWindowIndex(windowIndex);
        final DirectBaseCamera camera = (DirectBaseCamera) playWindow.getCamera(index);
        if (camera == null) return;

        // The device id is kept as a string in the login parameters; a non-numeric value makes
        // Integer.valueOf throw NumberFormatException here.
        int deviceID = Integer.valueOf(camera.loginParam.deviceID).intValue();
        final ChannelInfo channelInfo = previewController.getChannelInfo(camera);
        DeviceInfo deviceInfo = DeviceManager.getInstance().getDeviceById(deviceID);
        // Both lookups must succeed. For a device named "Gate" and a channel named "Cam1", message
        // 1001 carries "Gate-Cam1"; if either lookup fails, message 103 carries the
        // channel-not-exist text instead.
        if(channelInfo != null && deviceInfo != null)
        {
            sendHandlerMessage(index, deviceInfo.getDeviceName() + "-" + channelInfo.getChannelName(), 1001);
        }
        else
        {
            sendHandlerMessage(index,  getString(R.string.push_chn_not_exist), 103);
        }
    }

    @Override
    public void onStreamStartRequest(int windowIndex) {
        LogHelper.d("LivePreviewFragment", "onStreamStartRequest:" + windowIndex, null);
        // Marks the window as in progress as soon as a stream start is requested, before
        // onStreamPlayed arrives.
        previewController.setWindowState(WindowState.PROGRESS, windowIndex, null);
    }

    @Override
    public void onWindowSelected(int windowIndex) {
        LogHelper.d("LivePreviewFragment", "onWindowSelected:" + windowIndex, null);
    }

    /**
     * Background ticker that adds one second per loop. On the pass where the count reaches 5 it
     * posts a runnable that hides the control layout with hideAnimation, unless auto-hide is
     * disabled when that runnable runs.
     */
    private class AutoHideThread extends Thread {

        @Override
        public void run() {
            while (running) {
                elapsedSeconds++;
                try {
                    // An interrupt only prints the stack trace; the loop keeps going while running
                    // is true.
                    Thread.sleep(1000);//睡眠一秒
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (elapsedSeconds == 5) {
                    messageHandler.post(new Runnable() {

                        @Override
                        public void run() {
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
     * Touch listener for one PTZ direction code: a press sends controlPtz with stop false, and a
     * release, cancel or outside event sends the same code with stop true.
     */
    private class PtzTouchListener implements OnTouchListener {

        private int ptzCode = 0;//控制码
        private int pressedWindow = -1;

        public PtzTouchListener(int ptzCode) {
            this.ptzCode = ptzCode;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // The window is recorded on press, so the release goes to the same window even if the
            // selection changes in between.
            int selectedWindow = playWindow.getSelectedWindowIndex();
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                	LogHelper.d("cloud","ACTION_DOWN", null);
                    pressedWindow = selectedWindow;
                    previewController.controlPtz(selectedWindow, ptzCode, (byte) 0, (byte) ptzSpeed, false);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_UP:
                	LogHelper.d("cloud","ACTION_UP", null);
                	// If no press was recorded (pressedWindow still -1), the stop goes to the
                	// window selected at release time.
                	previewController.controlPtz(pressedWindow >= 0 ? pressedWindow : selectedWindow, ptzCode, (byte) 0, (byte) ptzSpeed, true);
                	break;
                // Move events are only logged and then fall through into the empty default.
                case MotionEvent.ACTION_MOVE:
                	LogHelper.d("cloud","ACTION_MOVE", null);

                default:
            }
            // Returning false leaves the event to the view's own touch handling.
            return false;
        }
    }

    //变焦、焦距、光圈控件类
    private class ZoomControlHolder implements OnClickListener {

        /**
         * Panel view holding a plus and a minus button; its tag must already hold a Boolean,
         * because onClick unboxes it and a null tag would throw.
         */
        private View controlView;// 控制布局
        private ImageView plusButton; // 放大按钮
        private ImageView minusButton; // 缩小按钮
        private int plusIcon;
        private int minusIcon;
        private int plusCode;
        private int minusCode;
        private LayoutParams layoutParams;

        //初始化变焦，焦距，光圈等图标按钮
        public ZoomControlHolder(View controlView, int type) {
            this.controlView = controlView;
            plusButton = (ImageView) this.controlView.findViewById(R.id.child_plus);
            minusButton = (ImageView) this.controlView.findViewById(R.id.child_minus);
            layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            this.controlView.bringToFront();
            // Type 1 gives PTZ codes 4 and 5 (zoom), type 2 gives 6 and 7 (focus), and type 3
            // gives 8 and 9 (aperture). Any other type leaves codes and icons at 0. The analytics
            // event is logged once, when a type-1 holder is built.
            switch (type) {
                case 1:
                    plusCode = 4;
                    minusCode = 5;
                    plusIcon = R.drawable.ptz_enlarge_big;
                    minusIcon = R.drawable.ptz_enlarge_narrow;
                    FlurryAgent.logEvent("dmss:livepreview_zoom");
                    break;
                case 2:
                    plusCode = 6;
                    minusCode = 7;
                    plusIcon = R.drawable.ptz_focus_big;
                    minusIcon = R.drawable.ptz_focus_narrow;
                    break;
                case 3:
                    plusCode = 8;
                    minusCode = 9;
                    plusIcon = R.drawable.ptz_aperture_big;
                    minusIcon = R.drawable.ptz_aperture_narrow;
                    break;
                default:
            }

        }

        //控制按钮点击
        @Override
        public void onClick(View view) {
            // The tag records whether the panel is already attached, so addView runs only on the
            // first click; a second addView of the same view would fail because it would already
            // have a parent.
            if (!(Boolean) controlView.getTag()) {
                Resources resources = getResources();
                int defaultPadding = resources
                        .getDimensionPixelOffset(R.dimen.control_view_padding);
                int rightPadding = defaultPadding;
                int bottomPadding = defaultPadding;

                // The bottom margin depends on auto-hide. With it disabled, it is padding plus
                // CELL_MARGIN. Otherwise it is bottomLayout2's current height plus padding, so
                // with a 120 px bar and 10 px padding the panel sits 130 px up. The margin is
                // computed only on the first click.
                if (autoHideDisabled) {
                    bottomPadding += LivePreviewManager.CELL_MARGIN;
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
                            RelativeLayout.TRUE);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
                            RelativeLayout.TRUE);
                    layoutParams.setMargins(layoutParams.leftMargin,
                            layoutParams.topMargin, rightPadding, bottomPadding);
                } else {
                    bottomPadding = bottomLayout2.getHeight() + defaultPadding;
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
                            RelativeLayout.TRUE);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
                            RelativeLayout.TRUE);
                    layoutParams.setMargins(layoutParams.leftMargin,
                            layoutParams.topMargin, rightPadding, bottomPadding);
                }

                ((RelativeLayout) playWindow.getParent()).addView(controlView,
                        layoutParams);
                controlView.setTag(true);
            }

            // Every click installs fresh PtzTouchListeners and icons, so each button is rebound to
            // this holder's codes even if another holder set it before.
            plusButton.setOnTouchListener(new PtzTouchListener(plusCode));
            plusButton.setBackgroundResource(plusIcon);
            minusButton.setOnTouchListener(new PtzTouchListener(minusCode));
            minusButton.setBackgroundResource(minusIcon);
        }
    }

    //通道设置点击事件
    class ChannelSettingsClickListener implements OnClickListener {
        /**
         * Setting type handed unchanged to ChannelSettingHelper, which chooses the settings page
         * from it.
         */
        private int settingType = 0;

        public ChannelSettingsClickListener(int settingType) {
            this.settingType = settingType;
        }

        @Override
        public void onClick(View view) {
            // Acts only when the selected window is already playing; otherwise the click does
            // nothing.
            if(playWindow.isStreamPlayed(playWindow.getSelectedWindowIndex())) {

                View contentView = popupWindow.getContentView();

                DirectBaseCamera baseCamera = (DirectBaseCamera) playWindow.getCamera(playWindow.getSelectedWindowIndex());
                int deviceID = Integer.valueOf(baseCamera.getLoginParam().deviceID);
                int channelNum = baseCamera.getChannel();
                DeviceInfo device = DeviceManager.getInstance().getDeviceById(deviceID);
                // Stops quietly when the device is not registered or the camera channel is
                // negative.
                if (device == null || channelNum < 0) {
                    return;
                }

                final ChannelSettingHelper options = new ChannelSettingHelper(hostActivity, device, channelNum, settingType, contentView);

                // Save results: 0 shows success, -2147483623 shows no-permission, and any other
                // code shows save-failed. Load results show no-permission for that same code and
                // get-failed for every other code.
                options.setOnResultListener(new ChannelSettingHelper.OnResultListener() {
                    @Override
                    public void onSaveResult(int errorCode) {
                        if (errorCode == 0) {
                            showToast(R.string.common_msg_save_cfg_success);
                        } else if (errorCode == -2147483623) {
                            showToast(R.string.common_msg_no_permission);
                        } else {
                            showToast(R.string.common_msg_save_cfg_failed);
                        }
                    }

                    @Override
                    public void onGetResult(int errorCode) {
                        if (errorCode == -2147483623) {
                            showToast(R.string.common_msg_no_permission);
                        } else {
                            showToast(R.string.common_msg_get_cfg_failed);
                        }
                    }
                });
                options.loadConfig();

                if (settingType == 2) {
                }


                // The popup reuses its existing content view, which the helper was given above.
                popupWindow.showAtLocation(playWindow, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Clearing the listener on dismiss means results arriving after the popup
                        // closes raise no toast.
                        options.setOnResultListener(null);
                    }
                });
            }
        }

    }

    //码流设置点击事件
    class StreamClickListener implements OnClickListener {
        /**
         * Target stream type; the switch is skipped while recording if the camera already uses
         * this type.
         */
        private int streamType = 0;

        public StreamClickListener(int type) {
            this.streamType = type;
        }

        @Override
        public void onClick(final View view) {
            // The index is captured at click time, so the confirmation dialog acts on this window
            // even if the selection changes while it is open.
            final int selectedIndex = playWindow.getSelectedWindowIndex();

            if (!previewController.canSwitchStream()) {
                return;
            }

            // While recording, switching needs a confirmation. On confirm, the record state for
            // the window is set to 2 before the stream type changes; on cancel, nothing changes.
            if (previewController.isRecording()) {
                final DirectBaseCamera camera = (DirectBaseCamera) playWindow.getCamera(selectedIndex);
                if (camera == null) {
                    return;
                }
                if (camera.getStreamType() == streamType) {
                    return;
                }
                new AlertDialog.Builder(hostActivity).setMessage(R.string.preview_recoding)
                        .setTitle(R.string.common_msg_title).setCancelable(false)
                        .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                hostActivity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        previewController.setRecordState(selectedIndex, 2);

                                        changeStreamType(selectedIndex, streamType, view);
                                    }
                                });
                            }
                        }).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            } else {
                // Without recording, the switch is made at once, with no camera lookup or
                // same-type check.
                changeStreamType(selectedIndex, streamType, view);
            }
        }
    }

    //窗口颜色调整点击事件
    private class ColorAdjustClickListener implements OnClickListener {

        /**
         * Colour item code: 4 brightness, 5 contrast, 6 hue, 7 saturation, 8 restore defaults.
         */
        int colorItem = 0;
        boolean increase = false;

        public ColorAdjustClickListener(int colorItem, boolean isIncrease) {
            this.colorItem = colorItem;
            this.increase = isIncrease;
        }

        @Override
        public void onClick(View view) {
            // Needs both a colour controller for the selected window and a playing stream there;
            // otherwise the click is ignored before any dialog shows.
            int selectedPos = playWindow.getSelectedWindowIndex();
            if (colorControllers[selectedPos] == null) {
                return;
            }
            if (!playWindow.isStreamPlayed(selectedPos))
                return;
            showWaitDialog(R.string.common_msg_wait, false);
            AV_CFG_VideoColor videoColor = colorControllers[selectedPos].getVideoColor();
            // Items 4 to 7 change one field through adjustByStep on the object getVideoColor
            // returned, and then applyVideoColor sends it. Item 8 calls restoreDefault and returns
            // before applyVideoColor. Any other code applies the colour unchanged.
            switch (colorItem) {
                case 8:// 默认
                    colorControllers[selectedPos].restoreDefault();

                    return;
                case 4:// 亮度
                    videoColor.nBrightness = adjustByStep(videoColor.nBrightness, increase);
                    break;
                case 5:// 对比度
                    videoColor.nContrast = adjustByStep(videoColor.nContrast, increase);
                    break;
                case 6:// 色度
                    videoColor.nHue = adjustByStep(videoColor.nHue, increase);
                    break;
                case 7:// 饱和度
                    videoColor.nSaturation = adjustByStep(videoColor.nSaturation, increase);
                    break;
            }
            colorControllers[selectedPos].applyVideoColor();
        }
    }

    //窗口颜色调整事件
    private class ColorAdjustListener implements OnClickListener {

        /**
         * Same attach-once panel logic as ZoomControlHolder, but for colour items 4 to 7, and its
         * buttons take clicks rather than touches.
         */
        private View controlView;
        private int colorItem;
        private ImageView plusButton;
        private ImageView minusButton;
        private int plusIcon;
        private int minusIcon;
        private LayoutParams layoutParams;

        public ColorAdjustListener(View controlView, int colorItem) {
            this.controlView = controlView;
            this.colorItem = colorItem;
            plusButton = (ImageView) this.controlView.findViewById(R.id.child_plus);
            minusButton = (ImageView) this.controlView.findViewById(R.id.child_minus);
            layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            this.controlView.bringToFront();
            // Items outside 4 to 7 leave both icons at 0.
            switch (colorItem) {
                case 4:
                    plusIcon = R.drawable.contrast_brightness_big;
                    minusIcon = R.drawable.contrast_brightness_reduce;
                    break;
                case 5:
                    plusIcon = R.drawable.contrast_contrast_big;
                    minusIcon = R.drawable.contrast_contrast_reduce;
                    break;
                case 6:
                    plusIcon = R.drawable.contrast_chroma_big;
                    minusIcon = R.drawable.contrast_chroma_reduce;
                    break;
                case 7:
                    plusIcon = R.drawable.contrast_saturation_big;
                    minusIcon = R.drawable.contrast_saturation_reduce;
                    break;
            }

        }

        @Override
        public void onClick(View view) {
            // The controlView tag must hold a Boolean; it marks that the panel is already attached
            // to playWindow's parent.
            if (!(Boolean) controlView.getTag()) {
                Resources resources = getResources();
                int defaultPadding = resources.getDimensionPixelOffset(R.dimen.control_view_padding);
                int rightPadding = defaultPadding;
                int bottomPadding = defaultPadding;

                if (autoHideDisabled) {
                    bottomPadding += LivePreviewManager.CELL_MARGIN;
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    layoutParams
                            .setMargins(layoutParams.leftMargin, layoutParams.topMargin, rightPadding,
                                    bottomPadding);
                } else {
                    bottomPadding = bottomLayout2.getHeight() + defaultPadding;
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    layoutParams
                            .setMargins(layoutParams.leftMargin, layoutParams.topMargin, rightPadding,
                                    bottomPadding);
                }

                ((RelativeLayout) playWindow.getParent()).addView(controlView, layoutParams);
                controlView.setTag(true);
            }
            // Unlike the zoom panel, this panel is made visible on every click, so it comes back
            // after being hidden.
            controlView.setVisibility(View.VISIBLE);
            // Plus and minus get new click listeners for this item on each click, with increase
            // set to true and false.
            plusButton.setOnClickListener(new ColorAdjustClickListener(colorItem, true));
            plusButton.setBackgroundResource(plusIcon);
            minusButton.setOnClickListener(new ColorAdjustClickListener(colorItem, false));
            minusButton.setBackgroundResource(minusIcon);
        }
    }

    //进行网络自适应设置
    class NetAdaptClickListener implements OnClickListener {

        /**
         * Each button picks a play policy: real-time sends 2, normal 0 and smooth 1. The call runs
         * on a new thread, and its long result goes to messageHandler as message 1004 with the
         * value boxed in obj.
         */
        @Override
        public void onClick(View view) {

            // Nothing happens unless the selected window is playing; the progress dialog is shown
            // only after this check.
            if(!playWindow.isStreamPlayed(playWindow.getSelectedWindowIndex()))
                return;

            switch (view.getId()) {
                case R.id.livepreview_time_btn:
                    showProgressDialog(getActivity().getResources().getString(R.string.preview_netadapt_setting), false);
                    new Thread(new Runnable() { // 实时
                        @Override
                        public void run() {
                            // The selected window is read again on the worker thread, so the
                            // policy goes to the window selected at that moment.
                            long l = playWindow.getPlayerComponent().setRealPlayPolicy(
                                    playWindow.getSelectedWindowIndex(), 255, 2, 3000, 0L);
                            Message m = messageHandler.obtainMessage();
                            m.what = 1004;
                            m.obj = Long.valueOf(l);
                            messageHandler.sendMessage(m);
                        }
                    }).start();
                    break;
                case R.id.livepreview_normal_btn:
                    showProgressDialog(getActivity().getResources().getString(R.string.preview_netadapt_setting), false);
                    new Thread(new Runnable() { // 普通
                        @Override
                        public void run() {
                            long l = playWindow.getPlayerComponent().setRealPlayPolicy(
                                    playWindow.getSelectedWindowIndex(), 255, 0, 3000, 0L);
                            Message m = messageHandler.obtainMessage();
                            m.what = 1004;
                            m.obj = Long.valueOf(l);
                            messageHandler.sendMessage(m);
                        }
                    }).start();
                    break;
                case R.id.livepreview_smooth_btn:
                    showProgressDialog(getActivity().getResources().getString(R.string.preview_netadapt_setting), false);
                    new Thread(new Runnable() { // 流畅
                        @Override
                        public void run() {
                            long l = playWindow.getPlayerComponent().setRealPlayPolicy(
                                    playWindow.getSelectedWindowIndex(), 255, 1, 3000, 0L);
                            Message m = messageHandler.obtainMessage();
                            m.what = 1004;
                            m.obj = Long.valueOf(l);
                            messageHandler.sendMessage(m);
                        }
                    }).start();
                    // Other view ids fall through the switch with no dialog and no thread.
                    break;
            }
        }
    }
}
