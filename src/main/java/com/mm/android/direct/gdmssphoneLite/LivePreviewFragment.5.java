package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.ConnectStatusListener;
import com.mm.android.avnetsdk.param.IAV_NetWorkListener;
import com.mm.android.avnetsdk.param.IAV_NotifyProcess;
import com.mm.android.avnetsdk.param.IAV_PlayerEventListener;
import com.mm.android.avnetsdk.param.IAV_TalkStatusNotify;
import com.mm.android.avplaysdk.IViewListener;
import com.mm.android.direct.db.Channel;
import com.mm.android.direct.db.DeviceManager;
import com.mm.android.manager.DisconnectEventListener;
import com.mm.android.manager.ILoginResultListener;
import com.mm.android.manager.IPlayerEventListenr;
import com.mm.android.manager.PlayerItem;
import com.mm.android.manager.RealplayerManager;
import com.mm.android.ui.widget.FreamSettingView;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("deprecation")
public class LivePreviewFragment extends Fragment implements IViewListener, IAV_NetWorkListener, IAV_PlayerEventListener, ConnectStatusListener, IPlayerEventListenr, ILoginResultListener, DisconnectEventListener, MainActivity.OnExitListener, IAV_NotifyProcess, IAV_TalkStatusNotify {
    public static LivePreviewFragment instance = null;
    private SharedPreferences config;
    private View guideCloudLayout;
    private Activity mActivity;
    private Animation mAnimation;
    private LinearLayout mHorCloudFunctionyout;
    private PopupWindow mStreamSettingView;
    private RealplayerManager realplayerManager;

    private ImageView mMenuTalk;
    private ImageView mMenuFlashLight;
    private ImageView mMenuEPTZ;
    private ImageView mMenuCloud;
    private ImageView mMenuColor;
    private ImageView mMenuRecord;
    private ImageView mMenuUnlock;
    private ImageView mMenuPlayback;
    private ImageView mMenuStream;
    private ImageView mCurrentMenuView;
    private ImageView mMenuSound;
    private View mMenuSecondHome;
    private ImageView mHomeWindow4;
    private ImageView mHomeWindow9;
    private ImageView mHomeWindow16;
    private ImageView menu_hor_favorite;
    private ImageView menu_hor_record;
    private ImageView menu_hor_EPTZ;
    private ImageView mHomeFavorit;
    private ImageView menu_hor_talk;
    private ImageView menu_hor_sound;
    private View mMenuSecondCloud;
    private ImageView mMenuHorCloud;
    private ImageView mRightButton;
    private ImageView mMemorySwitch;
    private ImageView menu_hor_windowMode;


    private ProgressDialog mProgressDialog = null;
    /**
     * Holds 256 logical window slots, while only 16 views exist. A window index is mapped to its
     * view slot with getViewIndexBywindowIndex before touching mWindowViews.
     */
    private Window_module_new[] mWindows = new Window_module_new[256];
    private Window_widget_module[] mWindowViews = new Window_widget_module[16]; // Maximum
    // 16.
    private ArrayList<Thread> mUpdateList = new ArrayList<Thread>();
    private ArrayList<CDevice> mDeviceList = new ArrayList<CDevice>();
    private boolean mIsTalking = false;
    private boolean mSoundOn = false;
    private boolean mNeedDismiss = false;
    private boolean mHorIsShowSecondMenu = false;
    private boolean mIsPlayback = false;
    private int mCurrentViewId = 0;
    private int mCurrentPage = 0;
    private int mFragmentMode = 0;
    private enum WindowMode {
        CLOUDMODE, ONE, Four, Nine, SixTeen, NONE
    };

    private enum MenuMode {
        NORMAL, PLAYBACK_WINDOW, PLAYBACK_OTHER_WINDOW, PUSH_WINDOW
    };

    /**
     * Four is the starting layout.
     */
    private WindowMode mCurrentWindowMode = WindowMode.Four;
    /**
     * NONE means no window mode has been saved to return to from cloud mode.
     */
    private WindowMode mTempWindowMode = WindowMode.NONE;
    private Timer mTalkTimer;
    private TimerTask mTalkTimerTask;
    private enum ActivityState {
        Pause, Resume
    }

    private ActivityState mState;
    /**
     * Used only as a monitor so that reads and writes of mState and mNeedDismiss from different
     * threads do not interleave.
     */
    private byte[] mStateFlg = new byte[1];

    /**
     * Index must be below 16 because it is also used for mWindowViews. Only windows whose play
     * succeeded are touched, and any exception is printed and swallowed, so a bad index leaves the
     * window open.
     */
    private void close(int index, int type) {
        try {
            if (mWindows[index].isPlaySuccess()) {
                int num = index;
                // The talk timers are cancelled only when the closed window is the current one, a
                // talk is active, and its talk icon is showing. Other windows leave the timers
                // running.
                if (num == mCurrentViewId && mIsTalking
                        && mWindowViews[num].surfaceTalk.getVisibility() == View.VISIBLE) {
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

                switch (type) {
                    case 111:
                        String string1 = getString(R.string.local_cfg_close)
                                + " - "
                                + mWindowViews[num].surfaceText.getText()
                                .toString();
                        mWindowViews[num].surfaceText.setText("");
                        break;
                    case 112:
                        String string2 = getString(R.string.dev_state_disconnected)
                                + " - "
                                + mWindowViews[num].surfaceText.getText()
                                .toString();
                        mWindowViews[num].surfaceText.setText(string2);
                        break;
                    case 114:
                        String string3 = getString(R.string.common_msg_low_memory)
                                + " - "
                                + mWindowViews[num].surfaceText.getText()
                                .toString();
                        mWindowViews[num].surfaceText.setText(string3);
                        break;
                    case 117:
                        String string4 = getString(R.string.player_resolution_not_supportd)
                                + " - "
                                + mWindowViews[num].surfaceText.getText()
                                .toString();
                        mWindowViews[num].surfaceText.setText(string4);
                        break;
                    default:
                        break;
                }
                // Type 111 never schedules a clear. For other types, the status text is wiped
                // after 5000 ms, but only if the slot has not started playing again, so a newer
                // status is not erased.
                if (type != 111) {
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
                // Audio is closed before the channel is removed, and the view is closed last.
                realplayerManager.closeAudio(num);
                realplayerManager.removeOneChannel(num);
                mWindowViews[num].close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Covers only the 16 view slots with type 111, so no delayed text clear is queued.
     */
    private void closeAll() {
        final int num = 16;
        for (int i = 0; i < num; i++) {
            close(i, 111);
        }
    }

    /**
     * Walks all 256 slots. In playback mode, audio goes through AVNetSDK on the slot's playback
     * player. Otherwise it goes through realplayerManager, and only for slots that are playing.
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
    private void closeOneWindow(int windowIndex, final int type) {
        final int viewIndex = getViewIndexBywindowIndex(windowIndex);//Get the corresponding view index
        PlayerItem item = realplayerManager.getPlayerItem(windowIndex);
        if(item == null) {// try to close the nonexistent windows
            return;
        }
        Channel chl = item.getChannel();
        final String chlName = DeviceManager.instance().getDeviceByID(chl.getdId()).getDeviceName() + "-" + chl.getName();
        realplayerManager.closeAudio(windowIndex);
        // Playback audio is closed separately because it is not owned by realplayerManager.
        if(mIsPlayback && mSoundOn && mWindows[windowIndex].getPlaybackPlayer() != null){
            AVNetSDK.AV_CloseAudio(mWindows[windowIndex].getPlaybackPlayer());
        }
        //Close voice intercom window
        if(windowIndex == realplayerManager.getTalkIndex()){
            stopTalk();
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
        // Closing the window that holds the playback player also ends playback mode for the whole
        // fragment.
        if(mIsPlayback && mWindows[windowIndex].getPlaybackPlayer() != null){// back to live log out windows
            mIsPlayback = false;
            AVNetSDK.AV_StopPlayBack(mWindows[windowIndex].getPlaybackPlayer());
        }
        realplayerManager.removeOneChannel(windowIndex);
        mWindows[windowIndex].init();
        String text = "";
        // Each type puts a status string in front of the view's current text. Type 125 gives only
        // the message, and 124 appends the channel name built above instead of the old text. Any
        // other type leaves the text empty.
        switch (type) {
            case 125:
                text = getString(R.string.dev_msg_has_deleted);
                break;
            case 112:{
                final String string = getString(R.string.dev_state_disconnected);
                text = string + " - "
                        + mWindowViews[viewIndex].surfaceText.getText()
                        .toString();
                break;
            }
            case 114:{
                final String string2 = getString(R.string.common_msg_low_memory);
                text = string2 + " - "
                        + mWindowViews[viewIndex].surfaceText.getText()
                        .toString();
                break;
            }
            case 117:{
                final String string3 = getString(R.string.player_resolution_not_supportd);
                text = string3 + " - "
                        + mWindowViews[viewIndex].surfaceText.getText()
                        .toString();
                break;
            }
            case 124:{
                final String string = getString(R.string.common_msg_no_permission);
                text = string + " - " + chlName;
                break;
            }
            default:
                break;
        }
        if (type != 111) {
            mHandler.postDelayed(new Runnable() {

                public void run() {
                    if (!mWindows[viewIndex].isPlaySuccess()) {
                        if (mWindowViews[viewIndex] != null) {
                            if (mWindowViews[viewIndex].surfaceText != null) {
                                mWindowViews[viewIndex].surfaceText.setText("");
                            }
                        }

                    }

                }
            }, 5000);
        }
        // The text is delivered as message 121 through mHandler, keyed by the window index under
        // "num", so the view update runs on the handler's thread.
        Message msg = mHandler.obtainMessage();
        Bundle data = new Bundle();
        msg.what = 121;
        data.putInt("num", windowIndex);
        data.putString("text", text);
        msg.setData(data);
        mHandler.sendMessage(msg);
    }
    //Close the windows of the current page
    private void closePrePager() {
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
     * The selected state marks cloud mode. A second tap restores mTempWindowMode and resets it to
     * NONE. Entering is allowed only when the current window is playing.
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
            // From ONE, only the mode value changes. ONE and CLOUDMODE are both handled as a
            // single current view, so no layout switch is made.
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
     * While paused, the dialog is not touched; mNeedDismiss records that a dismissal is owed. A
     * dialog that exists but is not showing is kept and not set to null.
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

    private void dismissFreamProgressView(final FreamSettingView view) {
        mHandler.post(new Runnable() {

            public void run() {
                view.dismissProgress();
            }
        });
    }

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
     * Alpha 255 is fully opaque and 50 is dimmed. Each case sets both enabled and alpha so the
     * look matches whether the control can be used.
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
            // The other playback windows keep record, stream, color and flashlight usable. Layout,
            // favorites, cloud, EPTZ and the right button are dimmed.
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
            // Only layout, favorites, memory switch and playback are disabled here. Every control
            // not listed keeps whatever state it already had.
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

    /**
     * The unlock control uses the same 255/50 alpha convention as enableMenu.
     */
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
     * Window parameters are saved before closeAll, since closing clears the playing state that
     * saving reads. Talk is stopped before the windows close.
     */
    private void exit(boolean isEnd) {
        saveAllPlayer();//Record window parameters
        stopTalk();
        closeAll();
        // Logout runs under the mDeviceList lock so the list cannot change while it is walked and
        // cleared.
        synchronized (mDeviceList) {
            for (int i = 0; i < mDeviceList.size(); i++) {
                AVNetSDK.AV_Logout(mDeviceList.get(i));
            }
            mDeviceList.clear();
        }
        mActivity.setResult(Activity.RESULT_OK);
        // Runs after logout, handing over the pending update threads to be waited on.
        UIUtility.waitUpdateExit(mUpdateList, mActivity);
    }
}
