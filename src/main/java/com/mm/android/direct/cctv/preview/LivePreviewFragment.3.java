/*
 * Hosts the live video preview screen: it builds the play window, the landscape control menu, the
 * popups and the guide views, and hands playback to a LivePreviewManager that reports back through
 * this fragment as its PreviewCallback. Setup runs through initData, which creates the manager and
 * reads saved preferences, before the argument and window setup that use that manager. Launch
 * arguments pick one of several paths, such as a normal grid preview, an alarm-box push or a push
 * notification parsed from a "::"-separated hint string, and each path plays channels through the
 * manager. PTZ, fisheye and focus modes each keep an active flag, and stopAllModes turns off
 * whichever of them is on.
 */
package com.mm.android.direct.cctv.preview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import com.company.NetSDK.CFG_ANALYSEGLOBAL_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.cctv.playwindow.CameraItem;
import com.mm.android.direct.cctv.playwindow.PreviewWindowPolicy;
import com.mm.android.direct.cctv.push.DevicePushActivity;
import com.mm.android.direct.cctv.push.PushRegistry;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.SoundPlayer;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphoneLite.R;
import com.mm.core.config.analyse.ConfigManager;
import com.mm.core.config.query.ConfigQuery;
import com.mm.core.media.player.PlayHandler;
import com.mm.core.media.player.WindowHandler;
import com.mm.core.media.stream.StreamSource;
import com.mm.data.AnalyseRule;
import com.mm.data.ChannelInfo;
import com.mm.data.ChannelManager2;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.data.FavoritesManager;
import com.mm.data.PushConfigManager;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The fragment implements many listener interfaces, but the play window's window and player events
 * go to livePreviewManager instead, as set in initPlayWindow.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class LivePreviewFragment extends BaseFragment implements View.OnClickListener, StreamSource.StreamListener,
        WindowHandler.WindowListener,
        PlayHandler.PlayListener,
        ConfigManager.RuleListener,
        ConfigQuery.ConfigListener,
        FavoritePanel.FavoriteListener,
        PreviewCallback,
        CCTVMainActivity.ExitListener {
    /**
     * Static, so every instance of this fragment shares the same default split, which
     * initPlayWindow uses for the normal 16-window layout.
     */
    private static int      mDefaultSplitMode    = 4;    // 默认是四分
    private ImageView       mToolIcon;
    private ImageView       mActionIcon;
    private ImageView       mMenuIcon;
    private ImageView       mOtheCamera;
    private ImageView       mOtheLens;
    private ImageView       mFishEyeMenuBtn;
    private View            mMenuView;
    private View            mViewGesture1;
    private View            mViewGesture2;
    private View            mViewGesture3;
    private int             mViewWidth;                               // 控制栏宽度
    /**
     * Linked channel numbers for a push. When this is non-empty, pushRealPlay plays them together
     * and initPlayWindow uses the four-window layout.
     */
    private int[]           mLinkChnsNum;
    private PopupWindow     mFunctionWindow;
    private PopupWindow     mSplitPopup;                              // 分屏选择弹出框
    private ImageView       mTalkBtn;
    private ImageView       mAutoTrackH;
    private ImageView       mAlarmBtn;
    private ImageView       mSoundBtn;
    private ImageView       mFavorite;
    private ImageView       mPageCellTypeBtn;                         // 视频窗口按钮
    private ImageView       mZoomBtn;
    private ImageView       mRotateBtn;
    private ImageView       mFullScreenIcon;
    private View            mFlashLightBtn;
    private View            mSecondHomeLandscapeLayout;
    private ImageView       mFourSplitBtn;
    private Animation       mHideAnim;                                // 动画效果
    private Animation       mShowAnim;
    private ImageView       mNineSplitBtn;
    private ImageView       mSixteenSplitBtn;
    private LivePreviewManager livePreviewManager;                    // 视频监控实例
    private SharedPreferences shrd_guid;
    private SharedPreferences.Editor edit_guid;
    private Activity        mAct;
    private View            mRootView;
    private RelativeLayout  mFunctionLayout;
    private RelativeLayout  mParentFunctionLayout;
    private RelativeLayout  mBottomLayout3;
    private ImageView       mStateIcon;
    /** 视频监控 **/
    private PlayWindow      mPlayWindow;
    private RelativeLayout  mBottomPlayWindowLayout;                  // 窗口父布局
    private RelativeLayout  mBottomLayout;
    private RelativeLayout  mControlLayout32;                         // 横屏控制菜单
    private LinearLayout    mControlLayout;
    private RelativeLayout  mRlHintVertical;
    private LinearLayout    mControlLayoutCloud;
    private ImageView       mCloudBtnH;
    private ImageView       mFishEyeBtn;
    private View            mColorView;
    private View            mTtxView;
    private String          mPageHint       = null;
    private boolean         mIsMultiChannel = false;
    private boolean         mAlarmBoxPush   = false;
    private boolean         mIsPushAlarmBox = false;
    /**
     * True in portrait (width <= height) and false in landscape, as set in initData. The landscape
     * control bar only auto-hides and resets its PTZ toolbar while this is false.
     */
    private boolean         mIsShowAutoHide = true;
    private boolean         isPtzActive     = false;
    private boolean         isFishEyeActive = false;
    private boolean         isFocusActive   = false;
    private boolean         isPausing       = false;
    private boolean         mIsClickBtn     = false;
    private boolean         isDestroyed     = false;
    /** 收藏的夹的名字 **/
    private List<AnalyseRule> mFavoritesList       = new ArrayList<AnalyseRule>();
    private int             mPlayWindowIndex       = 0;
    private int             mCurrentClickPageCell  = 0;
    /**
     * PTZ speed, loaded from the "ptz" preference with a default of 5.
     */
    private int             mCurrentClickPtz       = 5;
    /**
     * Filled from a saved index in initData, so the value stored under PLAYBACKTIME is an index
     * and not this number.
     */
    private int             mPlaybackTime          = 30;
    private String          mSmartTarget = null;
    private String          mCallID      = null;

    private final static String PLAYBACKTIME = "prePlaybackTime";
    private final static String PTZ_SPEED_KEY = "ptz";

	/**
	 * Background timer that raises a counter about once a second. On the pass where the counter
	 * equals exactly 5, it posts one hide of the landscape control bar to the handler thread.
	 */
	private class AutoHideThread extends Thread {
		@Override
		public void run() {
			while (LivePreviewFragment.this.isRunning) {
				elPlseTime++;
				try {
					// An interrupt does not stop the loop: it is printed and counting goes on
					// while isRunning stays true.
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				if (elPlseTime == 5) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// The flag is read again inside the posted runnable, so a rotation to
							// portrait between posting and running keeps the bar visible.
							if (!LivePreviewFragment.this.mIsShowAutoHide) {
								mControlLayout32.setVisibility(LinearLayout.GONE);
								mControlLayout32.startAnimation(mHideAnim);
							}
						}
					});
				}
			}
		}
	}

    private enum PreviewMode {
        NORMAL,
        PLAYBACK_WINDOW,
        PLAYBACK_OTHER_WINDOW,
        PUSH_WINDOW
    }

    public enum SplitMode {
        CLOUDMODE,
        ONE,
        Four,
        Nine,
        SixTeen,
        NONE
    }

    /**
     * Must run before parseArguments and initPlayWindow, because both use the livePreviewManager
     * created here.
     */
    private void initData() {
        // 获取Activity中的实例
        mAct = getActivity();
        livePreviewManager = new LivePreviewManager();
        livePreviewManager.setPreviewCallback(this);
        // The same value is passed as flags and as mask, so only that bit is set and the other
        // window flags stay as they are.
        mAct.getWindow().setFlags(128, 128);

        SharedPreferences specialInfoShrpd = mAct.getSharedPreferences("dss_config", Context.MODE_PRIVATE);
        // Capture mode and PTZ speed come from the "dss_config" preferences. They default to 0 and
        // 5 when nothing is saved.
        mCurrentClickPageCell = specialInfoShrpd.getInt("captureMode", 0);
        mCurrentClickPtz = specialInfoShrpd.getInt(PTZ_SPEED_KEY, 5);

        shrd_guid = getActivity().getSharedPreferences("preview_guide",
              Context.MODE_PRIVATE);
        edit_guid = shrd_guid.edit();

        // The saved index maps to 5 plus 5 times the index: index 3 gives 20 and index 11 gives
        // 60. With no saved value the index is 5, which gives 30. Any index outside 0 to 11 gives
        // 15.
        int iFrameTime = specialInfoShrpd.getInt(PLAYBACKTIME, 5);
        switch (iFrameTime) {
        case 0:
            mPlaybackTime = 5;
            break;
        case 1:
            mPlaybackTime = 10;
            break;
        case 2:
            mPlaybackTime = 15;
            break;
        case 3:
            mPlaybackTime = 20;
            break;
        case 4:
            mPlaybackTime = 25;
            break;
        case 5:
            mPlaybackTime = 30;
            break;
        case 6:
            mPlaybackTime = 35;
            break;
        case 7:
            mPlaybackTime = 40;
            break;
        case 8:
            mPlaybackTime = 45;
            break;
        case 9:
            mPlaybackTime = 50;
            break;
        case 10:
            mPlaybackTime = 55;
            break;
        case 11:
            mPlaybackTime = 60;
            break;
        default:
            mPlaybackTime = 15;
            break;
        }

        // The capture sound is loaded into slot 0 and the player is handed to the manager, which
        // owns it from then on.
        SoundPlayer soundUtil  = new SoundPlayer(mAct);
        soundUtil.load(0, R.raw.capture);
        livePreviewManager.setSoundPlayer(soundUtil);

        Display display = mAct.getWindowManager().getDefaultDisplay();
        if (display.getWidth() <= display.getHeight()) {
            mIsShowAutoHide = true;
        } else {
            mIsShowAutoHide = false;
        }

        mHideAnim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.slide_top_to_bottom);
        mShowAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_to_top);
        // The result of this call is discarded. Only the control width below is kept.
        getResources().getDimensionPixelOffset(R.dimen.control_view_height);
        mViewWidth = getResources().getDimensionPixelOffset(R.dimen.control_view_width);

        // Copies the favorites from the manager once here; later changes to the manager's list do
        // not appear in this copy.
        mFavoritesList.addAll(FavoritesManager.getInstance().getFavorites());
    }

    /**
     * Re-reads the alarm-box flag from the bundle. When it is set, playback of the bundle's
     * "ChannelID" is posted so it runs after the current setup finishes.
     */
    private void handleAlarmBoxPush(final Bundle bundle) {
        mAlarmBoxPush = bundle.getBoolean("isAlarmBoxPushEvent", false);
        if (mAlarmBoxPush) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The posted runnable may run after the fragment is torn down. In that case it
                    // returns without touching the manager.
                    if (isDestroyed) {
                        return;
                    }
                    // Bundle.getInt returns 0 when "ChannelID" is missing, so channel 0 would be
                    // played in the current window.
                    int channelID = bundle.getInt("ChannelID");
                    livePreviewManager.playChannel(mPlayWindowIndex, channelID);
                }
            });
        }
    }

    /**
     * 分割屏popup窗口
     */
    private void initSplitPopup(View v) {
        // Builds the split chooser popup. Its 4, 9 and 16 buttons pass those window counts
        // straight to changeSplitMode.
        final View contentView = View.inflate(mAct, R.layout.preview_choose_split_layout, null);
        mSplitPopup = new PopupWindow(contentView, getResources().getDimensionPixelOffset(R.dimen.popup_up_split_width),
              getResources().getDimensionPixelOffset(R.dimen.popup_up_split_height));
        // A background drawable is set because PopupWindow needs one to dismiss on outside touches
        // and the back key together with setOutsideTouchable.
        mSplitPopup.setBackgroundDrawable(new BitmapDrawable());
        mSplitPopup.setOutsideTouchable(true);
        mSplitPopup.setFocusable(true);
        mSplitPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });

        mFourSplitBtn = (ImageView) contentView.findViewById(R.id.livepreview_foursplit_btn);
        mFourSplitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSplitMode(4);
            }
        });

        mNineSplitBtn = (ImageView) contentView.findViewById(R.id.livepreview_ninesplit_btn);
        mNineSplitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSplitMode(9);
            }
        });

        mSixteenSplitBtn = (ImageView) contentView.findViewById(R.id.livepreview_sixteensplit_btn);
        mSixteenSplitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSplitMode(16);
            }
        });
    }

    /**
     * Does nothing unless PTZ is active. Otherwise it leaves the selected window, swaps PTZ
     * control back to electronic zoom on that window and clears the flag last.
     */
    private void stopPtz(boolean isPushToOtherActivity) {
        if (isPtzActive) {
            exitSelectedWindow();
            int selectedWnd = mPlayWindow.getSelectedWindowIndex();
            mPlayWindow.disablePTZ(selectedWnd);
            mPlayWindow.enableEZoom(selectedWnd);
            // The window is only resumed when leaving for another activity while not pausing.
            // mIsClickBtn is raised before the resume.
            if (isPushToOtherActivity && !isPausing) {
                mIsClickBtn = true;
                mPlayWindow.resumeWindow(selectedWnd);
            }
            isPtzActive = false;
        }
    }

    /**
     * Reads the "VideoAnalyseGlobal" config for the channel, rewrites its scene type and writes it
     * back. It returns true only when both the query and the set succeed; a failed query skips the
     * write.
     */
    private boolean enableAutoTrack(LoginHandle loginHandle, int channel) {
        boolean result = false;
        CFG_ANALYSEGLOBAL_INFO cfgVa = new CFG_ANALYSEGLOBAL_INFO(10, 10);
        long mUserHandle = loginHandle.handle;
        if (queryDevConfig("VideoAnalyseGlobal", cfgVa, mUserHandle, channel, 4096)) {
            byte[] szScene = "LeTrack".getBytes();
            // The scene type array is zero-filled first, so leftover bytes from a longer earlier
            // name cannot trail the new one. The array must be at least as long as the new name,
            // or arraycopy throws.
            Arrays.fill(cfgVa.szSceneType, (byte) 0);
            System.arraycopy(szScene , 0, cfgVa.szSceneType, 0, szScene.length);
            byte[] szScene1 = "".getBytes();
            cfgVa.szSceneTypeList[0] = szScene1;
            if (setDevConfig("VideoAnalyseGlobal", cfgVa, mUserHandle, channel, 4096)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * With no arguments the fragment registers for app exit and may offer the push update dialog.
     * With arguments, alarm-box launches instead send captured files to the "alarmbox/"
     * subdirectory.
     */
    private void parseArguments() {
        Bundle bundle = getArguments();
        if (null != bundle) {
            mIsPushAlarmBox = bundle.getBoolean("isPushAlarmBox", false);
            mAlarmBoxPush = bundle.getBoolean("isAlarmBoxPushEvent", false);
            if (!mIsPushAlarmBox && !mAlarmBoxPush) {
                CCTVMainActivity.instance.addExitListener(this);
            } else {
                livePreviewManager.setFileSubDirectory("alarmbox/");
            }
            // These run in this order against the same bundle; handleAlarmBoxPush reads the
            // alarm-box flag again itself.
            updateGroups(bundle);
            readPushParams(bundle);
            onPushEventInfo(bundle);
            handleAlarmBoxPush(bundle);
        } else {
            CCTVMainActivity.instance.addExitListener(this);
            showPushUpdateDialog();
        }
    }

    private void initGuideViews(View v) {
        mViewGesture1 = v.findViewById(R.id.guide_ptz_gesture1);
        mViewGesture2 = v.findViewById(R.id.guide_ptz_gesture2);
        mViewGesture3 = v.findViewById(R.id.guide_ptz_gesture3);
        // The three gesture views must be assigned before bindGuestureHints runs.
        bindGuestureHints();
    }

    /**
     * mPageHint must be non-null and split on "::" into at least four fields: field 1 is the
     * device ID, 2 the window or channel index and 3 the push type. With smart handling on, it
     * needs at least ten fields, because fields 8 and 9 are read.
     */
    private void pushRealPlay(){
        LogHelper.d("pushReaPlay", "监视推送信息：" + mPageHint, null);
        String[] temp = mPageHint.split("::");
        String deviceID = temp[1];
        String winID = temp[2];
        String pushType = temp[3];
        // For "AlarmLocal" pushes the index is clamped to the device's last channel. With 4
        // channels and winID "6", winID becomes "3".
        if (pushType.equals("AlarmLocal")) {
            DeviceInfo deviceInfo = DeviceManager.getInstance().getDevice(Integer.parseInt(deviceID));
            if (null != deviceInfo && deviceInfo.getChannelCount() - 1 < Integer.valueOf(winID)) {
                winID = (deviceInfo.getChannelCount() - 1) + "";
            }
        }
        
        if(isSmartEnabled()){
            // The literal text "NULL" in field 8 means no target and is stored as null.
            mSmartTarget = temp[8].equals("NULL")?null:temp[8];
            mCallID = temp[9];
            LogHelper.d("door", "mTarget:" + mSmartTarget + ",mCallID:" + mCallID, null);
        }
        ChannelInfo channelInfo = ChannelManager2.getInstance().getChannel(Integer.parseInt(deviceID),
              Integer.parseInt(winID));
        // When the channel no longer exists, code 103 and the message are sent for the selected
        // window and nothing is played.
        if (null == channelInfo) {
            String pushChnNotExist = mAct.getString(R.string.push_chn_not_exist);
            sendHandlerMessage(mPlayWindow.getSelectedWindowIndex(), pushChnNotExist, 103);
        } else {
            if (null != mLinkChnsNum && mLinkChnsNum.length > 0) {
                List<Integer> nums = new ArrayList<Integer>();

                // Linked channel numbers with no matching channel are skipped, so nums may be
                // shorter than mLinkChnsNum.
                for (int i = 0; i < mLinkChnsNum.length; i++) {
                    ChannelInfo tmp = ChannelManager2.getInstance().getChannel(Integer.parseInt(deviceID),
                          mLinkChnsNum[i]);
                    if (null != tmp) {
                        nums.add(tmp.getId());
                    }
                }
                livePreviewManager.playCameras(nums);
                // Windows from the linked count up to 3 are cleared. With 2 links, windows 2 and 3
                // are set to NONE; with 4 or more, nothing is cleared.
                for (int i = mLinkChnsNum.length; i < 4; i++) {
                    livePreviewManager.setWindowCamera(CameraItem.CameraType.NONE,i,null);
                }
            } else {
                int channelID = channelInfo.getId();
                livePreviewManager.playChannel(mPlayWindowIndex, channelID);
            }
        }
    }
    
    /**
     * Picks the layout from the launch mode: four windows for a linked-channel push, one window
     * for other pushes and alarm-box launches, and 16 windows at the default split otherwise.
     * Freeze mode is set only for the single-channel push case.
     */
    private void initPlayWindow(View v) {
        mPlayWindow = (PlayWindow) v.findViewById(R.id.playwindow);
        mBottomPlayWindowLayout = (RelativeLayout) v.findViewById(R.id.playwindow_parent);
        if (mIsMultiChannel) {
            if(null != mLinkChnsNum && mLinkChnsNum.length > 0){
                mPlayWindow.init(4, 4, 0);
            }else{
                mPlayWindow.init(1, 1, 0);
                mPlayWindow.setFreezeMode(true);
            }
        } else if (mAlarmBoxPush) {
            mPlayWindow.init(1, 1, 0);
        } else if (mIsPushAlarmBox) {
            mPlayWindow.init(1, 1, 0);
        }  else {
            mPlayWindow.init(16, mDefaultSplitMode, 0);
        }
        // Window and player events are routed to the manager, not to this fragment. The manager
        // also gets the window and the handler it calls back on.
        mPlayWindow.setWindowListener(livePreviewManager);
        mPlayWindow.setPlayerEventListener(livePreviewManager);
        mPlayWindow.setWindowPolicy(new PreviewWindowPolicy());
        mPlayWindow.setCellSelected(0);
        livePreviewManager.setPlayWindow(mPlayWindow);
        livePreviewManager.setCallbackHandler(mHandler);
        
    }

    /**
     * Same pattern as stopPtz, for fisheye: it disables fisheye, restores electronic zoom and
     * deselects both fisheye buttons in the menus. It does nothing when fisheye is not active.
     */
    private void stopFishEye(boolean isPushToOtherActivity) {
        if (isFishEyeActive) {
            int selectedWnd = mPlayWindow.getSelectedWindowIndex();
            mPlayWindow.disableFishEye(selectedWnd);
            mPlayWindow.enableEZoom(selectedWnd);
            mFishEyeMenuBtn.setSelected(false);
            mFishEyeBtn.setSelected(false);
            if (isPushToOtherActivity && !isPausing) {
                mIsClickBtn = true;
                mPlayWindow.resumeWindow(selectedWnd);
            }

            isFishEyeActive = false;
        }
    }

    /**
     * Shown at most once for each positive shouldCheck. The check is marked done before the
     * re-push decision, so it is recorded even when no dialog appears.
     */
    private void showPushUpdateDialog() {
        PushRegistry manager = PushRegistry.getInstance();
        if (!manager.shouldCheck(mAct)) {
            return;
        }
        manager.markChecked(mAct);
        if (PushConfigManager.getInstance().isRepushNeeded()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    new AlertDialog.Builder(mAct).setMessage(R.string.push_update_prompt)
                    .setTitle(R.string.common_msg_title)
                    .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                       
                       @Override
                       public void onClick(DialogInterface dialog, int which) {

                            // The click already arrives on the UI thread, so runOnUiThread runs
                            // this straight away.
                            mAct.runOnUiThread(new Runnable() {
                               @Override
                               public void run() {
                                   Intent intent = new Intent();
                                   Bundle bundle = new Bundle();
                                   // The "isAutoRePush" flag tells DevicePushActivity it was
                                   // opened from this prompt. The transition pair slides the new
                                   // screen in.
                                   bundle.putBoolean("isAutoRePush", true);
                                   intent.putExtras(bundle);
                                   intent.setClass(mAct, DevicePushActivity.class);
                                   startActivity(intent);
                                   mAct.overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
                               }
                            });
                       }
                    }).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {

                       @Override
                       public void onClick(DialogInterface dialog, int which) {
                           dialog.dismiss();
                       }
                    }).show();
                }
            });
        }
    }

    /**
     * Binds the landscape bar and its rotate submenu, routing most buttons to this fragment's
     * onClick.
     */
    private void initLandscapeMenu(View v) {
        mRlHintVertical = (RelativeLayout) v.findViewById(R.id.preview_landscape);
        mControlLayout32 = (RelativeLayout) v.findViewById(R.id.preview32_landscape);
        mControlLayout = (LinearLayout) v.findViewById(R.id.preview32_land_menu);
        mControlLayoutCloud = (LinearLayout) v.findViewById(R.id.menu_hor_layout_cloud);
        ((ImageView) v.findViewById(R.id.menu_hor_capture)).setOnClickListener(this);
        mPageCellTypeBtn = (ImageView) v.findViewById(R.id.menu_hor_window_mode);
        mPageCellTypeBtn.setOnClickListener(this);
        mZoomBtn = (ImageView) v.findViewById(R.id.menu_hor_start);
        mZoomBtn.setOnClickListener(this);
        mCloudBtnH = (ImageView) v.findViewById(R.id.menu_hor_cloud);
        mCloudBtnH.setOnClickListener(this);
        mFishEyeBtn = (ImageView) v.findViewById(R.id.menu_hor_fisheye);
        mFishEyeBtn.setOnClickListener(this);
        mAutoTrackH = (ImageView) v.findViewById(R.id.menu_hor_autotrack);
        mAutoTrackH.setOnClickListener(this);
        mRotateBtn = (ImageView) v.findViewById(R.id.menu_hor_rotate);
        mRotateBtn.setOnClickListener(this);

        mFavorite = (ImageView) v.findViewById(R.id.menu_hor_favorite);
        mFavorite.setOnClickListener(this);
        mSoundBtn = (ImageView) v.findViewById(R.id.menu_hor_sound);
        mSoundBtn.setSelected(false);
        mSoundBtn.setOnClickListener(this);

        mTalkBtn = (ImageView) v.findViewById(R.id.menu_hor_talk);
        mTalkBtn.setOnClickListener(this);
        mAlarmBtn = (ImageView) v.findViewById(R.id.menu_hor_alarm);
        mAlarmBtn.setOnClickListener(this);
        mFullScreenIcon = (ImageView) v.findViewById(R.id.menu_hor_record);
        mFullScreenIcon.setOnClickListener(this);

        mTtxView = v.findViewById(R.id.menu_hor_ptz);
        mTtxView.setOnClickListener(this);

        mColorView = v.findViewById(R.id.menu_hor_focus);
        mColorView.setOnClickListener(this);

        ((ImageView) v.findViewById(R.id.menu_hor_ptz_aperture)).setOnClickListener(
              new ZoomControlHolder(mFlashLightBtn, 3));

        ((ImageView) v.findViewById(R.id.menu_hor_ptz_locate)).setOnClickListener(this);
        mSecondHomeLandscapeLayout = v.findViewById(R.id.menu_second_rotate_hor);
        // The six rotate options (mirror, flip, clockwise, anticlockwise, 180 and reset) are
        // looked up inside the rotate submenu rather than the root view.
        LinearLayout mirror = (LinearLayout) mSecondHomeLandscapeLayout
              .findViewById(R.id.rotate_mirror);
        LinearLayout flip = (LinearLayout) mSecondHomeLandscapeLayout
              .findViewById(R.id.rotate_flip);
        LinearLayout clockwise = (LinearLayout) mSecondHomeLandscapeLayout
              .findViewById(R.id.rotate_clockwise);
        LinearLayout anitClockwise = (LinearLayout) mSecondHomeLandscapeLayout
              .findViewById(R.id.rotate_anit_clockwise);
        LinearLayout anit180 = (LinearLayout) mSecondHomeLandscapeLayout.findViewById(R.id.rotate_180);
        LinearLayout reset = (LinearLayout) mSecondHomeLandscapeLayout.findViewById(R.id.rotate_reset);
        reset.setOnClickListener(this);

        mirror.setOnClickListener(this);
        flip.setOnClickListener(this);
        clockwise.setOnClickListener(this);
        anitClockwise.setOnClickListener(this);
        anit180.setOnClickListener(this);

    }

    /**
     * Ends focus mode. It deselects the four related buttons, hides the window menu, dismisses the
     * function popup if it is showing, and in landscape resets the PTZ toolbar. mFunctionWindow
     * must already exist.
     */
    private void stopFocus(boolean isPushToOtherActivity) {
        if (isFocusActive) {
            mColorView.setSelected(false);
            mTtxView.setSelected(false);
            mOtheCamera.setSelected(false);
            mOtheLens.setSelected(false);
            hideWindowMenu();

            if (mFunctionWindow.isShowing()) {
                mFunctionWindow.dismiss();
            }
            if (!mIsShowAutoHide)
                resetPtzToolbar();

            int selectedWnd = mPlayWindow.getSelectedWindowIndex();
            // Fisheye is disabled and electronic zoom restored on the selected window here as
            // well, even though only isFocusActive is cleared.
            mPlayWindow.disableFishEye(selectedWnd);
            mPlayWindow.enableEZoom(selectedWnd);
            if (isPushToOtherActivity && !isPausing) {
                mIsClickBtn = true;
                mPlayWindow.resumeWindow(selectedWnd);
            }
            isFocusActive = false;
        }
    }

   // 功能区高度 = 屏幕高度 - 其余各栏高度
   private void adjustFunctionLayoutHeight(){
	   // The heights are read from layout params, so all three must be fixed pixel sizes.
	   // MATCH_PARENT (-1) or WRAP_CONTENT (-2) would be subtracted as plain numbers. Example:
	   // 1920 - 120 - 810 - 150 gives 840.
	   int mFunctioLayoutHeight = mBottomLayout3.getLayoutParams().height;
	   int mBottomPlayWindowLayoutHeight = mBottomPlayWindowLayout.getLayoutParams().height;
	   int mBottomLayoutHeight = mBottomLayout.getLayoutParams().height;
	   int dh = ((WindowManager) mAct.getSystemService(Context.WINDOW_SERVICE))
              .getDefaultDisplay().getHeight() - mFunctioLayoutHeight - mBottomPlayWindowLayoutHeight - mBottomLayoutHeight;
	   RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mParentFunctionLayout.getLayoutParams();
	   layoutParams.height = dh;
	   mParentFunctionLayout.setLayoutParams(layoutParams);
   }
    private void initViews(View v) {
        mParentFunctionLayout = (RelativeLayout) v.findViewById(R.id.parent_fuction_layout);
        mFunctionLayout = (RelativeLayout) v.findViewById(R.id.function_layout);
        // The PTZ control menu is inflated but not attached. Its tag starts as false before the
        // submenus that use it are built.
        mFlashLightBtn = View.inflate(mAct,R.layout.ptz_control_menu, null);
        mFlashLightBtn.setTag(false);

        initSecondHomeMenu(v);
        initPtzMenu(v);
        initRotateMenu(v);
        initStreamMenu(v);
        initWindowsMenu(v);
        initNetadaptMenuViews(v);
        initRainbrushMenu(v);
        initFavoritePopup(v);
        initFlashlightMenu(v);
        initAlarmOutHelper();
        initColorMenu(v);
    }

    /**
     * Menus are hidden first, then each mode is stopped. Each stop is a no-op for a mode that is
     * not active, so this is safe to call at any time.
     */
    private void stopAllModes(boolean isPushToOtherActivity) {
        hideAllMenus();
        stopPtz(isPushToOtherActivity);
        stopFishEye(isPushToOtherActivity);
        stopFocus(isPushToOtherActivity);
    }

}
