/*
 * Part of a live-preview screen that wires the toolbar and title-bar buttons, sends PTZ direction
 * commands for the selected play window, and opens the device list with the channels now playing.
 * It reads push-event parameters from a Bundle and starts push playback on messageHandler. It
 * turns a device's auto-track analysis rule on or off: queryAutoTrackRule fills the shared
 * analyseRulesInfo, and toggleAutoTrack edits that same object in place and writes it back.
 * Worker-side results reach the views only through runOnUiThread or messageHandler. clearListeners
 * detaches callbacks so popups, the play window and adapters stop calling into the fragment.
 */
package com.mm.android.direct.cctv.preview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.company.NetSDK.CFG_ANALYSERULES_INFO;
import com.company.NetSDK.CFG_IVS_LETRACK_INFO;
import com.company.NetSDK.INetSDK;
import com.mm.Api.Camera;
import com.mm.Api.DirectBaseCamera;
import com.mm.Component.Login.LoginHandle;
import com.mm.business.config.remote.RemoteConfigModule;
import com.mm.business.config.rule.ConfigManager;
import com.mm.business.live.stream.StreamModule;
import com.mm.business.live.window.PlayModule;
import com.mm.business.live.window.WindowModule;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.alarm.box.PartDetailActivity;
import com.mm.android.direct.alarm.box.PartEditFragment;
import com.mm.android.direct.cctv.remoteconfig.flashlight.FlashlightController;
import com.mm.android.direct.commonmodule.utils.CommonUtils;
import com.mm.android.direct.commonmodule.widget.scrollview.CustomHorizontalScrollView;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.DeviceListActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphoneLite.R;
import com.mm.model.ChannelInfo;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class LivePreviewFragment extends BaseFragment implements View.OnClickListener, StreamModule.StreamListener, WindowModule.WindowListener, PlayModule.PlayListener, ConfigManager.RuleListener , RemoteConfigModule.ConfigListener, FavoriteAdapter.FavoriteListener, PreviewCallback, CCTVMainActivity.ExitListener {
    /**
     * Message text from a push bundle; readPushParams sets it only when the bundle's "isPushEvent"
     * flag is true.
     */
    private String pushMsg = null;
    /**
     * Copied from the bundle's "isPushEvent" flag. While it is true, the talk button's long-press
     * does not start device talk.
     */
    private boolean isMultiChannel = false;
    /**
     * While true, the talk long-press is ignored. Together with alarmMode, it stops clearListeners
     * from clearing the main activity's current fragment.
     */
    private boolean alarmBoxMode = false;
    /**
     * In alarm mode the title-bar back button swaps in a PartEditFragment instead of going back,
     * and the right title icon is hidden. It must be set before initTitleBar runs.
     */
    private boolean alarmMode = false;

    /**
     * Starts true. While true, AutoHideThread leaves controlLayout visible, and
     * refreshLayoutForMode hides all menus and shows the home menu instead of resetting the PTZ
     * toolbar.
     */
    private boolean autoHideDisabled = true;


    /**
     * Checked inside the posted push-play runnable, so pushRealPlay is skipped if the fragment was
     * torn down between the post and its run.
     */
    private boolean destroyed = false;

    /**
     * Cast to a byte for every PTZ command. Straight moves pass it only as the second parameter;
     * diagonal moves pass it as both parameters.
     */
    private int ptzSpeed = 5;
    /**
     * Compared with the right edge of the toolbar scroll view's visible rect. Once that edge
     * reaches it, the toolbar counts as scrolled to its end.
     */
    private int pendingCount = 0;
    private RelativeLayout bottomBarLayout;
    private RelativeLayout bottomLayout;


    private LivePreviewManager previewController;

    private View focusButton;
    private PopupWindow popupWindow;

    private PlayWindow playWindow;	//播放控件
    private int[] linkChannelNums;	//打开关联通道数组
    private ImageView recordButton, captureButton;
    private ImageView audioButton ,cruiseButton, extraButtonG, extraButtonH;
    private ImageView alarmButton, alarmButton2, colorButton, alarmButton3;
    private ImageView ptzLeftButton, autoTrackButton, fishEyeSelector, fishEyeButton;
    private ImageView cloudIcon;
    private ImageView backIcon, cloudButton, cloudButton2, cloudButton3, talkIcon, addIcon;
    private ImageView cruiseModeButton;
    private ImageView brushIcon;
    private ImageView audioIcon;
    private PopupWindow ptzPopup;
    private PopupWindow cruisePopup;
    private View toolbarView;
    private View infoPanel;
    private FlashlightController flashlightController;

    private ImageView fullscreenIcon2; //标题栏标识
    private RelativeLayout bottomBar3; //标题栏视图
    private View contentView;
    private Activity hostActivity; //当前组件的Activity
    private PopupWindow deletePopup;
    private FavoriteAdapter favoriteAdapter;
    private boolean isPushAlarmType = false;
    
    /**
     * Command name used both to read the rules (queryDevConfig) and to write them back
     * (setDevConfig), so both sides pack and unpack the same structure.
     */
    private String ruleConfigName = "VideoAnalyseRule";
    /**
     * Shared rule buffer. queryAutoTrackRule fills it, then toggleAutoTrack changes only the
     * auto-track entries and sends the whole object back, so other rules are written back as they
     * were loaded.
     */
    private CFG_ANALYSERULES_INFO analyseRulesInfo = new CFG_ANALYSERULES_INFO(100);
    /**
     * Last known auto-track state. queryAutoTrackRule sets it from the device; toggleAutoTrack
     * flips it after a successful write.
     */
    private boolean autoTrackEnabled = false;
    /**
     * While true, queryAutoTrackRule skips its UI refresh and toggleAutoTrack flips the rule's
     * enable flag. It is cleared only after a successful write, so a failed write leaves it set.
     */
    private boolean autoTrackPending = false;

    /**
     * Counts seconds while running is true. The hide runs only when the counter equals exactly 5,
     * so it happens once; the counter must drop below 5 again before another hide can occur. An
     * interrupt is only logged and the loop goes on, so stopping the thread needs running set to
     * false.
     */
    private class AutoHideThread extends Thread{

        @Override
        public void run() {

            while(running){
                elapsedSeconds++;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if(elapsedSeconds == 5){
                    // View changes are posted to messageHandler instead of being made on this
                    // background thread.
                    messageHandler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            
                            // autoHideDisabled is read when the runnable executes, not when it was
                            // posted, so a change in between still prevents the hide.
                            if(!autoHideDisabled){
                                controlLayout.setVisibility(View.GONE);
                                controlLayout.startAnimation(hideAnimation);
                            }
                            
                        }
                    });
                }

            }
        }
    }

    private static enum WindowMode {
        NORMAL, PLAYBACK_WINDOW, PLAYBACK_OTHER_WINDOW, PUSH_WINDOW
    }

    public static enum SplitMode {
        CLOUDMODE, ONE, Four, Nine, SixTeen, NONE
    }


    /**
     * Looks up the selected window and maps the direction to a command code. Straight moves send 0
     * then ptzSpeed; diagonals send ptzSpeed twice. For example, Left_up at speed 5 becomes
     * sendPtzCommand(index, 32, 5, 5, b). The flag b is passed on unchanged. Any other direction
     * sends nothing.
     */
    private void sendPtzDirection(final IWindowListener.Direction direction, final boolean b) {
        int windowIndex = playWindow.getSelectedWindowIndex();

        // PTZ command codes: 0 up, 1 down, 2 left, 3 right, 32-35 diagonals
        switch(direction) {
            case Up:
                previewController.sendPtzCommand(windowIndex, 0, (byte)0x00, (byte)ptzSpeed, b);
                break;
            case Down:
                previewController.sendPtzCommand(windowIndex, 1, (byte)0x00, (byte)ptzSpeed, b);
                break;
            case Left:
                previewController.sendPtzCommand(windowIndex, 2, (byte)0x00, (byte)ptzSpeed, b);
                break;
            case Right:
                previewController.sendPtzCommand(windowIndex, 3, (byte)0x00, (byte)ptzSpeed, b);
                break;
            case Left_up:
                previewController.sendPtzCommand(windowIndex, 32, (byte)ptzSpeed, (byte)ptzSpeed, b);
                break;
            case Right_up:
                previewController.sendPtzCommand(windowIndex, 33, (byte)ptzSpeed, (byte)ptzSpeed, b);
                break;
            case Left_down:
                previewController.sendPtzCommand(windowIndex, 34, (byte)ptzSpeed, (byte)ptzSpeed, b);
                break;
            case Right_down:
                previewController.sendPtzCommand(windowIndex, 35, (byte)ptzSpeed, (byte)ptzSpeed, b);
                break;
            default:
                break;
        }
    }
    /**
     * Collects the channel number of every camera now in a play window, skipping any for which
     * buildCamera returns null, and passes the list so the device list can mark open channels.
     * Every camera is cast to DirectBaseCamera. The result returns under request code 120.
     */
    private void openDeviceList(String type) {
        ArrayList<Integer> openChannels = new ArrayList<Integer>();
        Map<Integer, Camera> allCameras = playWindow.getAllCameras();
        for(Integer position : allCameras.keySet()) {

            ChannelInfo data = previewController.buildCamera((DirectBaseCamera)allCameras.get(position));
            if(data != null) {
                openChannels.add(data.getChannelNum());
            }
        }

        Intent intent = new Intent();
        intent.putExtra("type", type);
        intent.putExtra("source", "live");
        intent.putIntegerArrayListExtra("openChannels", openChannels);
        intent.setClass(hostActivity, DeviceListActivity.class);
        startActivityForResult(intent, 120);
    }

    /**
     * obtainMessage takes a Message from the handler's pool. The bundle travels as the message
     * data, keyed by what.
     */
    private void postHandlerMessage(int what, Bundle bundle) {
        Message msg = messageHandler.obtainMessage();
        msg.what = what;
        msg.setData(bundle);
        messageHandler.sendMessage(msg);
    }

    /**
     * Only acts when "isPushEvent" is true; otherwise every push field keeps its earlier value.
     * "pushType" defaults to 2 when missing, and only the value 3 marks an alarm push. This method
     * sets isPushAlarmType to true but never clears it.
     */
    private void readPushParams(Bundle bundle) {
        isMultiChannel = bundle.getBoolean("isPushEvent", false);
        if(isMultiChannel){
            linkChannelNums = bundle.getIntArray("linkChannelNums");
            pushMsg = bundle.getString("msg");
            if(bundle.getInt("pushType", 2)==3){
                isPushAlarmType = true;
            }
            // Playback is posted rather than called directly, so it runs later on the handler's
            // thread after the current work finishes, guarded by destroyed.
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(!destroyed) {
                        pushRealPlay();
                    }

                }
            });
        }
    }

    /**
     * Must run on an inflated view: it builds the split and netadapt popups first, then binds
     * every toolbar button to this fragment's onClick.
     */
    private void initMenu(View view) {
        initSplitPopup(view);
        setupNetadaptPopup();

        bottomBarLayout = (RelativeLayout)view.findViewById(R.id.menu_layout);
        // Draws the toolbar above its sibling views, such as the play area that shares the layout.
        bottomBarLayout.bringToFront();

        ptzLeftButton = (ImageView)view.findViewById(R.id.menu_split);
        ptzLeftButton.setOnClickListener(this);

        recordButton = (ImageView)view.findViewById(R.id.menu_record);
        recordButton.setOnClickListener(this);

        captureButton = (ImageView)view.findViewById(R.id.menu_capture);
        captureButton.setOnClickListener(this);

        audioButton = (ImageView)view.findViewById(R.id.menu_playback);
        audioButton.setOnClickListener(this);

        autoTrackButton = (ImageView)view.findViewById(R.id.menu_autotrack);
        autoTrackButton.setOnClickListener(this);

        cloudButton = (ImageView)view.findViewById(R.id.menu_cloud);
        cloudButton.setOnClickListener(this);

        fishEyeSelector = (ImageView)view.findViewById(R.id.menu_fisheye);
        fishEyeSelector.setOnClickListener(this);

        fishEyeButton = (ImageView)view.findViewById(R.id.menu_rotate);
        fishEyeButton.setOnClickListener(this);
        
        cruiseButton = (ImageView)view.findViewById(R.id.menu_stream);
        cruiseButton.setOnClickListener(this);

        alarmButton = (ImageView)view.findViewById(R.id.menu_alarm);
        alarmButton.setOnClickListener(this);

        addIcon = (ImageView)view.findViewById(R.id.menu_netadapt);
        addIcon.setOnClickListener(this);

        alarmButton2 = (ImageView)view.findViewById(R.id.menu_sound);
        alarmButton2.setOnClickListener(this);

        talkIcon = (ImageView)view.findViewById(R.id.menu_talk);
        talkIcon.setOnClickListener(this);
        // Starts talk only outside multi-channel and alarm-box modes. Returning false leaves the
        // event unconsumed, so Android may also deliver the normal click when the finger lifts.
        talkIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View view) {
                if(!isMultiChannel && !alarmBoxMode) {
                    startDeviceTalk();
                }
                return false;
            }
        });

        colorButton = (ImageView)view.findViewById(R.id.menu_color);
        colorButton.setOnClickListener(this);

        cloudButton2 = (ImageView)view.findViewById(R.id.menu_wiper);
        cloudButton2.setOnClickListener(this);

        final CustomHorizontalScrollView hScrollView = (CustomHorizontalScrollView)view.findViewById(R.id.hscroll_layout);
        final ImageView leftIcon = (ImageView)view.findViewById(R.id.leftpull);
        final ImageView rightIcon = (ImageView)view.findViewById(R.id.rightpull);
        hScrollView.setSmoothScrollingEnabled(true);

        hScrollView.setHandler(messageHandler);
        hScrollView.setOnScrollStateChangedListener(new CustomHorizontalScrollView.OnScrollStateChangedListener() {
            @Override
            public void onScrollStateChanged(CustomHorizontalScrollView.ScrollState scrollState) {
               

                // IDLE falls through to TOUCH_SCROLL, so both states update the arrow icons; other
                // scroll states are ignored.
                switch(scrollState) {
                    case IDLE:// scroll is idle
                    case TOUCH_SCROLL:// scrolled through touch                                
                        Rect scrollBounds = new Rect();
                        hScrollView.getDrawingRect(scrollBounds);
                        // Holds the right edge of the visible drawing rect in scroll coordinates,
                        // which the end-of-toolbar test uses.
                        int leftEdge = scrollBounds.right;
                        computeScrollOffset(hScrollView);
                        int distanceToEdge = hScrollView.getScrollX();
                        // There are three cases. A scroll offset of 50 or less counts as the
                        // start: hide the left arrow and show the right one. A visible edge at or
                        // past pendingCount counts as the end: show the left arrow and make the
                        // right one INVISIBLE, so it keeps its layout space. Anything else shows
                        // both. For example, scrollX 200 with a right edge of 900 and pendingCount
                        // 880 is the end case.
                        if(distanceToEdge <= 50) {
                            leftIcon.setVisibility(View.GONE);
                            rightIcon.setVisibility(View.VISIBLE);
                        }else if(leftEdge >= pendingCount) {
                            leftIcon.setVisibility(View.VISIBLE);
                            rightIcon.setVisibility(View.INVISIBLE);
                        }else {
                            leftIcon.setVisibility(View.VISIBLE);
                            rightIcon.setVisibility(View.VISIBLE);
                        }

                        Log.e("Scroll边缘", "" + distanceToEdge);

                        break;
                    default:
                        break;

                }

            }
        });
    }

    /**
     * When fullScreen is false, the layout fills its parent. When true, it becomes screen width by
     * (width minus lowSizeHeight). A screen smaller than 480x800 in either orientation loses 45:
     * 320x480 gives 320x275, while 480x800 gives 480x480.
     */
    private void updatePlayWindowSize(boolean fullScreen) {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        LogHelper.d("LivePreviewFragment", "screenWidth："+width+", screenHeight:"+height, null);
        int lowSizeHeight = 0;
        if((width < 480 && height < 800) || (width < 800 && height < 480)){
            lowSizeHeight = 45;
        }
        RelativeLayout.LayoutParams params;
        if(!fullScreen) {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        }else {
            LogHelper.d("LivePreviewFragment", "lowSizeHeight:"+lowSizeHeight, null);
        	params = new RelativeLayout.LayoutParams(width, width-lowSizeHeight);
        }
        bottomLayout.setLayoutParams(params);

    }
    /**
     * Uses the window index directly as the channel and a 4 KB buffer. It returns true whenever
     * the config read succeeds, even if no auto-track rule is found. If several auto-track rules
     * exist, the last one sets autoTrackEnabled. The UI refresh goes through runOnUiThread, so the
     * caller may be on a background thread.
     */
    private boolean queryAutoTrackRule(LoginHandle handle, int windowIndex){
        
        boolean isSuccessful = false;
        long handleId = handle.handle;
        
        int channel = windowIndex;
        
        int bufferSize = 1024*4;
        
        if (queryDevConfig(ruleConfigName, analyseRulesInfo, handleId, channel, bufferSize)) {
            for (int i = 0; i < analyseRulesInfo.nRuleCount; i++) {
                // 366: auto-track (LETRACK) rule type
                if (analyseRulesInfo.pRuleBuf[i].dwRuleType==366) {
                    CFG_IVS_LETRACK_INFO autoTrackRule= (CFG_IVS_LETRACK_INFO)analyseRulesInfo.pIvsRuleBuf[i];
                    autoTrackEnabled = autoTrackRule.bRuleEnable;
                    if(!autoTrackPending){
                            getActivity().runOnUiThread(new Runnable() {
                                
                                @Override
                                public void run() {
                                    
                                    refreshAutoTrackUi();
                                    
                                }
                            });
                    }                   
                }
            }
            
            isSuccessful = true;
        }
        
        return isSuccessful;
    }
    
    
    /**
     * Packs the config object into a zeroed char buffer with PacketData, then sends it with
     * SetNewDevConfig using the wait value 5000. It returns true only if packing and sending both
     * succeed; a packing failure skips the send.
     */
    public static boolean setDevConfig(String szCommand,Object objConfig, long handle, int windowIndex, int bufferSize) {
        Integer retParam = new Integer(0);
        Integer error = new Integer(0);
        boolean ret = false;
        
        char pBuffer[] = new char[bufferSize];
        for (int i=0; i<bufferSize; i++) {
            pBuffer[i] = 0;
        }    
        ret = INetSDK.PacketData( szCommand, objConfig, pBuffer, bufferSize);
        if (ret) {
            if(INetSDK.SetNewDevConfig(handle,  szCommand, windowIndex, pBuffer, bufferSize, retParam, error, 5000)) {
                return true;
            }           
        }
        return false;
    }

    /**
     * Removes the callbacks from the play window, popups, flashlight controller and favorite
     * adapter so none of them reaches the fragment after teardown. The main activity's current
     * fragment is cleared only outside both alarm modes.
     */
    private void clearListeners() {
        if(playWindow != null) {
            playWindow.setWindowListener(null);
        }

        if(ptzPopup != null) {
            ptzPopup.setOnDismissListener(null);
        }

        if(popupWindow != null) {
            popupWindow.setOnDismissListener(null);
        }


        if(cruisePopup != null) {
            cruisePopup.setOnDismissListener(null);
        }

        if(popupWindow != null) {
            popupWindow.setOnDismissListener(null);
        }

        if(flashlightController != null) {
            flashlightController.setListener(null);
        }

        if(deletePopup != null) {
            deletePopup.setOnDismissListener(null);
        }
        if(favoriteAdapter != null) {
            favoriteAdapter.setListener(null);
        }
        if(!alarmMode && !alarmBoxMode) {
            CCTVMainActivity.instance.setCurrentFragment(null);
        }
    }
    private void onPushEventInfo(Bundle bundle) {

    }

    /**
     * Reads alarmMode, so that flag must be set first. Both click handlers ignore fast repeat
     * taps. In alarm mode the back button casts the host to PartDetailActivity; in other modes it
     * goes back normally.
     */
    private void initTitleBar(View view) {

        bottomBar3 = (RelativeLayout)view.findViewById(R.id.title_layout);

        
        bottomBar3.setVisibility(View.VISIBLE);
        ((TextView)view.findViewById(R.id.title_center)).setText(R.string.fun_preview);

        ImageView backBtn = (ImageView)view.findViewById(R.id.title_left_image);
        backBtn.setVisibility(View.VISIBLE);
        if(alarmMode) {
            backBtn.setBackgroundResource(R.drawable.title_manage_back_btn);
        }
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if(CommonUtils.isFastDoubleClick()) {
                    return;
                }
                if(alarmMode) {
                    ((PartDetailActivity)getActivity()).replaceFragment(new PartEditFragment(), -1);
                }else {
                    CommonUtils.goBack(LivePreviewFragment.this);
                }

            }
        });

        fullscreenIcon2 = (ImageView)view.findViewById(R.id.title_right_image);
        // INVISIBLE rather than GONE keeps the title layout balanced. In other modes the icon
        // opens the device list in "multiopen" mode.
        if(alarmMode) {
            fullscreenIcon2.setVisibility(View.INVISIBLE);
        }else {
            fullscreenIcon2.setVisibility(View.VISIBLE);
            fullscreenIcon2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    if(CommonUtils.isFastDoubleClick()) {
                        return;
                    }
                    openDeviceList("multiopen");
                }
            });
        }
        
    }
    
    /**
     * Works on the rules last loaded into analyseRulesInfo. Each auto-track rule has its enable
     * flag flipped only while autoTrackPending is set, then gets its schedule rewritten. The whole
     * structure is written back even if no such rule exists. Example: pending true, rule disabled,
     * autoTrackEnabled false; the rule becomes enabled, the write succeeds, autoTrackEnabled
     * becomes true and the "on" message shows.
     */
    private void toggleAutoTrack(LoginHandle handle,int windowIndex){
        
        long handleId = handle.handle;
        int channel = windowIndex;
        
        CFG_IVS_LETRACK_INFO mAutoTrackRule = null;
        
        for (int i = 0; i < analyseRulesInfo.nRuleCount; i++) {
            if (analyseRulesInfo.pRuleBuf[i].dwRuleType==366) 
            {
                mAutoTrackRule = (CFG_IVS_LETRACK_INFO)analyseRulesInfo.pIvsRuleBuf[i]; 
                // The same mask goes into every time section of the rule.
                int windowMask =22;
                
                
                if(autoTrackPending){
                    if(mAutoTrackRule.bRuleEnable){
                        mAutoTrackRule.bRuleEnable = false;
                    }else {
                        mAutoTrackRule.bRuleEnable = true;
                    }
                }
                
                
                // Whole-week schedule: every time section covers 00:00:00 - 23:59:59
                for (int iDayIndex = 0; iDayIndex < 7; iDayIndex++) {
                    // 7 days by 10 sections gives 70 entries. These bounds must match the
                    // stuTimeSection array, or indexing throws.
                    for(int iTimeIndex = 0; iTimeIndex < 10; iTimeIndex++) {
                        mAutoTrackRule.stuTimeSection[iDayIndex][iTimeIndex].dwRecordMask = windowMask;
                        mAutoTrackRule.stuTimeSection[iDayIndex][iTimeIndex].nBeginHour   = 0;
                        mAutoTrackRule.stuTimeSection[iDayIndex][iTimeIndex].nBeginMin    = 0;
                        mAutoTrackRule.stuTimeSection[iDayIndex][iTimeIndex].nBeginSec    = 0;
                        mAutoTrackRule.stuTimeSection[iDayIndex][iTimeIndex].nEndHour     = 23;
                        mAutoTrackRule.stuTimeSection[iDayIndex][iTimeIndex].nEndMin      = 59;
                        mAutoTrackRule.stuTimeSection[iDayIndex][iTimeIndex].nEndSec      = 59;
                    }
                }
            }   
        }
        
        if (setDevConfig(ruleConfigName, analyseRulesInfo, handleId, channel, 1024*4)) {
            
            // On a successful write, enableAutoTrack runs first and only its failure is reported.
            // autoTrackEnabled is then flipped without checking what the rule now holds.
            if (!enableAutoTrack(handle, windowIndex)) {
                showMessage(R.string.auto_track_getting_failed);
            }   
            if (autoTrackEnabled) {
                autoTrackEnabled = false;
                showMessage(R.string.auto_track_detect_off);
            } else {
                autoTrackEnabled = true;
                showMessage(R.string.auto_track_detect_on);
            }
            autoTrackPending = false;
        } else {
            showMessage(R.string.auto_track_setting_failed);
        }
        // The refresh is posted after either outcome, so the button reflects autoTrackEnabled
        // whether or not the write worked.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {

                refreshAutoTrackUi();
            }
        });
    }
    /**
     * The parameter shadows the field of the same name and is what gets passed to the stop calls.
     * Menus are reset first. PTZ, fisheye and focus are then stopped in that order in both
     * branches.
     */
    private void refreshLayoutForMode(boolean isMultiChannel){
        if(autoHideDisabled){
            hideAllMenus();
            showHomeMenu();
        }else{
            resetPtzToolbar();
            if(brushIcon != null) {
                brushIcon.setSelected(false);
                hideWindowMenu();
            }
        }
        stopPtz(isMultiChannel);
        stopFishEye(isMultiChannel);
        stopFocus(isMultiChannel);
    }

    /**
     * There are three outcomes. In multi-channel mode, when the playback window, the selected
     * window and windowIndex all match, only audioButton stays enabled (and selected). Still in
     * multi-channel mode, if they do not match, audioButton is deselected and disabled while the
     * rest are enabled. In single-channel mode, everything is enabled and audioButton is
     * deselected. Example: playback window 2 with selected window 1 takes the second path.
     */
    private void setMenuButtonsEnabled(boolean isMultichannel, int windowIndex){
        int currentWindow = playWindow.getSelectedWindowIndex();
        if(isMultichannel) {
            if((previewController.getPlaybackWindow() == windowIndex && currentWindow == windowIndex)) {
                audioButton.setSelected(true);
                CommonUtils.setViewEnabled(audioButton, true);
                CommonUtils.setViewEnabled(cruiseButton, false);

                CommonUtils.setViewEnabled(addIcon, false);
                CommonUtils.setViewEnabled(alarmButton, false);
                CommonUtils.setViewEnabled(colorButton, false);
                CommonUtils.setViewEnabled(cloudButton, false);
                CommonUtils.setViewEnabled(fishEyeSelector, false);
                CommonUtils.setViewEnabled(alarmButton3, false);
                CommonUtils.setViewEnabled(cloudButton3, false);
                CommonUtils.setViewEnabled(cloudIcon, false);
                CommonUtils.setViewEnabled(extraButtonG, false);
                CommonUtils.setViewEnabled(extraButtonH, false);
                CommonUtils.setViewEnabled(focusButton, false);
                CommonUtils.setViewEnabled(infoPanel, false);
                CommonUtils.setViewEnabled(fishEyeButton, false);
                CommonUtils.setViewEnabled(cruiseModeButton, false);
                CommonUtils.setViewEnabled(audioIcon, false);
            }else {
                audioButton.setSelected(false);
                CommonUtils.setViewEnabled(audioButton, false);
                
                CommonUtils.setViewEnabled(cruiseButton, true);

                CommonUtils.setViewEnabled(addIcon, true);
                CommonUtils.setViewEnabled(alarmButton, true);
                CommonUtils.setViewEnabled(colorButton, true);
                CommonUtils.setViewEnabled(cloudButton, true);
                CommonUtils.setViewEnabled(fishEyeSelector, true);
                CommonUtils.setViewEnabled(alarmButton3, true);
                CommonUtils.setViewEnabled(cloudButton3, true);
                CommonUtils.setViewEnabled(cloudIcon, true);
                CommonUtils.setViewEnabled(extraButtonG, true);
                CommonUtils.setViewEnabled(extraButtonH, true);
                CommonUtils.setViewEnabled(focusButton, true);
                CommonUtils.setViewEnabled(infoPanel, true);
                CommonUtils.setViewEnabled(fishEyeButton, true);
                CommonUtils.setViewEnabled(cruiseModeButton, true);
                CommonUtils.setViewEnabled(audioIcon, true);
            }
        }else {
            audioButton.setSelected(false);
            CommonUtils.setViewEnabled(audioButton, true);
            
            CommonUtils.setViewEnabled(cruiseButton, true);

            CommonUtils.setViewEnabled(addIcon, true);
            CommonUtils.setViewEnabled(alarmButton, true);
            CommonUtils.setViewEnabled(colorButton, true);
            CommonUtils.setViewEnabled(cloudButton, true);
            CommonUtils.setViewEnabled(fishEyeSelector, true);
            CommonUtils.setViewEnabled(alarmButton3, true);
            CommonUtils.setViewEnabled(cloudButton3, true);
            CommonUtils.setViewEnabled(cloudIcon, true);
            CommonUtils.setViewEnabled(extraButtonG, true);
            CommonUtils.setViewEnabled(extraButtonH, true);
            CommonUtils.setViewEnabled(focusButton, true);
            CommonUtils.setViewEnabled(infoPanel, true);
            CommonUtils.setViewEnabled(fishEyeButton, true);
            CommonUtils.setViewEnabled(cruiseModeButton, true);
            CommonUtils.setViewEnabled(audioIcon, true);
        }
    }

}
