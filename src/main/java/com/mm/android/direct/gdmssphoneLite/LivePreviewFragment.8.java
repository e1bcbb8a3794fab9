package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_AttachCallState;
import com.mm.android.avnetsdk.param.AV_IN_DetachCallState;
import com.mm.android.avnetsdk.param.AV_IN_Disconnect;
import com.mm.android.avnetsdk.param.AV_IN_GetCallState;
import com.mm.android.avnetsdk.param.AV_IN_OpenDoor;
import com.mm.android.avnetsdk.param.AV_OUT_AttachCallState;
import com.mm.android.avnetsdk.param.AV_OUT_DetachCallState;
import com.mm.android.avnetsdk.param.AV_OUT_Disconnect;
import com.mm.android.avnetsdk.param.AV_OUT_GetCallState;
import com.mm.android.avnetsdk.param.AV_OUT_OpenDoor;
import com.mm.android.avnetsdk.param.ConnectStatusListener;
import com.mm.android.avnetsdk.param.IAV_NetWorkListener;
import com.mm.android.avnetsdk.param.IAV_NotifyProcess;
import com.mm.android.avnetsdk.param.IAV_PlayerEventListener;
import com.mm.android.avnetsdk.param.IAV_TalkStatusNotify;
import com.mm.android.avplaysdk.IViewListener;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.db.Channel;
import com.mm.android.direct.db.ChannelManager;
import com.mm.android.direct.db.DeviceManager;
import com.mm.android.manager.DisconnectEventListener;
import com.mm.android.manager.ILoginResultListener;
import com.mm.android.manager.IPlayerEventListenr;
import com.mm.android.manager.LoginHandleManager;
import com.mm.android.manager.PlayerItem;
import com.mm.android.manager.RealplayerManager;
import java.util.ArrayList;
import java.util.List;

public class LivePreviewFragment extends Fragment implements IViewListener,
        IAV_NetWorkListener, IAV_PlayerEventListener, ConnectStatusListener,
        IPlayerEventListenr, ILoginResultListener, DisconnectEventListener,
        MainActivity.OnExitListener, IAV_NotifyProcess, IAV_TalkStatusNotify {

    public static LivePreviewFragment instance = null;

    private View mRootView;


    private Activity mActivity;

    private ProgressDialog mProgressDialog = null;

    // 窗口解码相关资源
    private Window_module_new[] mWindows = new Window_module_new[256];

    // 控制栏。对焦、云台控制以及时间戳
    private Window_widget_module[] mWindowViews = new Window_widget_module[16];

    private boolean mIsPortrait = true;

    private AlarmPopWindow mAlarmPopwindow;

    private boolean mIsOpenDialog = false;

    private DeviceManager deviceManager;

    private ChannelManager channelManager;

    private String mMsg;

    private int mSurfaceRootWidth, mSurfaceRootHeight;

    private boolean mIsTalking = false;
    private boolean mSoundOn = false;


    private boolean mIsSnapShoting = false;
    private ImageView mMenuTalk;
    private ImageView mMenuSound;
    private ImageView mMemorySwitch;
    private ImageView menu_hor_sound, menu_hor_talk;

    private RelativeLayout mHeightScreenMenu;

    private boolean mHorIsShowSecondMenu = false;

    private RealplayerManager realplayerManager;

    private LoginHandleManager loginHandleManager;


    private boolean mIsPlayback = false;



    private AV_HANDLE mTalkDevice;

    private int mCurrentViewId = 0;
    /** 播放线程序号,每次开启播放线程时增1 **/
    private int mThreadIndex = 0;

    private int mTalkDeviceId = -1;

    private LinearLayout mWidthMenu;



    private void onAudioTalk() {
        int index = getCurrentIndex();
        if (!mWindows[index].isPlaySuccess() && !mIsTalking) {
            return;
        }
        if (mIsTalking == false) {
            if (mIsOpenDialog) {
                return;
            }
            if(isShowVTOFun()){
                //门口机执行步骤1：AV_GetCallState
                AV_IN_GetCallState inState = new AV_IN_GetCallState();
                inState.callID = mCallID;
                inState.target = mTarget;
                LogHelper.d("door",""+mCallID,null);
                AV_OUT_GetCallState outState = new AV_OUT_GetCallState();
                boolean getCallSate = AVNetSDK.AV_GetCallState(getLoginHandleByIndex(index, 0), inState, outState);
                if (getCallSate) {
                    LogHelper.d("door","AV_OUT_GetCallState:"+getCallSate,null);
                    Log.d("door","AV_OUT_GetCallState:"+getCallSate);
                    mCallState = outState.callState;
                    Log.d("door",mCallState);
                    LogHelper.d("door",mCallState,null);
                }else{
                    LogHelper.d("door","",null);
                }
                if(mCallState!=null&&(!mCallState.equals("Calling"))&&(!mCallState.equals("CallDivert"))){
                    showToast(R.string.talk_session_existed);
                    return;
                }
            }

            mWindowViews[mCurrentViewId].surfaceTalk.setVisibility(View.VISIBLE);

            mMenuTalk.setImageResource(R.drawable.menu_first_talkon);
            menu_hor_talk.setSelected(true);

            closeAudio();
            mProgressDialog = ProgressDialog.show(mActivity,
                    getString(R.string.common_msg_wait),
                    getString(R.string.common_msg_connecting));
            mProgressDialog.setCancelable(false);
            mIsOpenDialog = true;

            new Thread() {
                @Override
                public void run() {
                    final AV_HANDLE logHandle = getLoginHandleByIndex(
                            getCurrentIndex(), 1);
                    final boolean start = startTalk(logHandle);
                    if (start) {
                        realplayerManager.setTalkIndex(getCurrentIndex());
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mActivity.isFinishing()) {
                                dismissDialog();
                                mIsOpenDialog = false;
                                return;
                            }

                            if (!start) {
                                mMenuTalk
                                        .setImageResource(R.drawable.menu_first_talkoff);
                                menu_hor_talk.setSelected(false);
                                mWindowViews[mCurrentViewId].stopFlashTalkBtn();
                                mWindowViews[mCurrentViewId].surfaceTalk
                                        .setImageResource(R.drawable.liveperview_talk);
                                loginHandleManager.release(
                                        realplayerManager
                                                .getDeviceID(getCurrentIndex()));

                                dismissDialog();
                                mIsOpenDialog = false;
                            } else {
                                mWindowViews[mCurrentViewId].startFlashTalkBtn();
                                mTalkDevice = logHandle;
                                mTalkDeviceId = realplayerManager.getDeviceID(getCurrentIndex());
                                if(isShowVTOFun()){
                                    AV_IN_AttachCallState attachIn = new AV_IN_AttachCallState();
                                    attachIn.target = mTarget;
                                    AV_OUT_AttachCallState attachOut = new AV_OUT_AttachCallState();
                                    LogHelper.d("door","",null);
                                    boolean bAttachRet = AVNetSDK.AV_AttachCallState(mTalkDevice, attachIn, attachOut);
                                    Log.d("door","bAttachRet:"+bAttachRet);
                                    LogHelper.d("door","bAttachRet:"+bAttachRet,null);

                                    ( (CDevice)mTalkDevice).setNotifyListener(LivePreviewFragment.this);
                                }
                                dismissDialog();
                                mIsOpenDialog = false;
                            }
                        }
                    });
                }
            }.start();
        } else {
            mMenuTalk.setImageResource(R.drawable.menu_first_talkoff);
            menu_hor_talk.setSelected(false);
            if(isShowVTOFun()){
                mMsg=null;
                AV_IN_DetachCallState detachIn = new AV_IN_DetachCallState();
                detachIn.target = mTarget;
                AV_OUT_DetachCallState detachOut = new AV_OUT_DetachCallState();
                Log.d("door","bDetachRet:"+AVNetSDK.AV_DetacgCallState(mTalkDevice, detachIn, detachOut));
                ( (CDevice)mTalkDevice).setNotifyListener(null);

                AV_IN_Disconnect disconnect = new AV_IN_Disconnect();
                disconnect.target = mTarget;
                disconnect.callID = mCallID;
                AV_OUT_Disconnect disconnect1 = new AV_OUT_Disconnect();
                Log.d("door","AV_IN_Disconnect:"+AVNetSDK.AV_VTODisconnect(mTalkDevice, disconnect, disconnect1));
            }
            stopTalk();
        }
    }


    private void openAudio() {
        mMenuSound.setImageResource(R.drawable.menu_first_soundon);
        menu_hor_sound.setSelected(true);
        mSoundOn = true;
        if (mIsPlayback && mWindows[getCurrentIndex()].getPlaybackPlayer() != null) {
            AVNetSDK.AV_OpenAudio(mWindows[getCurrentIndex()].getPlaybackPlayer());
        } else if (mWindows[getCurrentIndex()].isPlaySuccess()) {
            realplayerManager.openAudio(getCurrentIndex());
        }
    }


    private void openAlarmOutFuntion(final View view) {
        int index = getCurrentIndex();
        if (!mWindows[index].isPlaySuccess() || mIsOpenDialog) {
            return;
        }
        int deviceId = realplayerManager.getDeviceID(index);
        AV_HANDLE loginHandle = getLoginHandleByIndex(index, 0);
        mAlarmPopwindow = new AlarmPopWindow(mActivity, loginHandle,
                deviceId);

        int popWidthDp = 292;
        int offsetX = 0, offsetY = 0;
        int pxWidith;
        if (mIsPortrait) {
            pxWidith = mSurfaceRootWidth * 2;
            offsetY = mHeightScreenMenu.getHeight() + popWidthDp;
        } else {
            pxWidith = mSurfaceRootHeight * 2;
            // 横屏时弹窗水平居中
            offsetX = (mRootView.getWidth() - pxWidith) / 2;
            offsetY = mWidthMenu.getHeight() + popWidthDp;
        }
        view.setSelected(true);
        mAlarmPopwindow.showPopWindow(mRootView, pxWidith, popWidthDp,
                offsetX, -offsetY);
        mIsOpenDialog = true;
        mAlarmPopwindow
                .setDismissListener(new AlarmPopWindow.PopDismissListener() {

                    @Override
                    public void onDismiss() {
                        mIsOpenDialog = false;
                        view.setSelected(false);
                        mHorIsShowSecondMenu = false;
                        startHideHorMenu();
                    }

                });
    }

    private void openDoor(View v) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                int index = getCurrentIndex();
                if (!mWindows[index].isPlaySuccess() || mIsOpenDialog) {
                    return;
                }
                AV_IN_OpenDoor openDoorIn = new AV_IN_OpenDoor();
                openDoorIn.target = String.valueOf(getChannelNumByIndex());
                AV_OUT_OpenDoor openDoorOut = new AV_OUT_OpenDoor();
                final boolean succeed = AVNetSDK.AV_OpenDoor(
                        getLoginHandleByIndex(index, 0), openDoorIn, openDoorOut);
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (succeed) {
                            showToast(R.string.open_door_success);
                        } else {
                            showToast(R.string.open_door_failed);
                        }
                    }
                });
            }
        }).start();
    }

    private void recordFunction() {
        int index = getCurrentIndex();
        if (mIsSnapShoting || !mWindows[index].isPlaySuccess()) {
            return;
        }
        if (realplayerManager.isRecording(index)) {
            stopRecord(mCurrentViewId);
        } else {
            startRecord(mCurrentViewId);
        }
    }

    private void openAudioFunction() {
        if (mSoundOn) {
            closeAudio();
        } else {
            if (mIsTalking) {
                mMenuTalk.setImageResource(R.drawable.menu_first_talkoff);
                menu_hor_talk.setSelected(false);
                stopTalk();
            }
            openAudio();
        }
    }



    private void openPoint() {
        if (mWindows[getCurrentIndex()] == null
                || !mWindows[getCurrentIndex()].isPlaySuccess()
                || mIsOpenDialog) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("type", 4);
        intent.setClass(mActivity, DialogActivity.class);
        startActivityForResult(intent, 119);
        mIsOpenDialog = true;
    }

    private void openTalkList() {
        if (!mIsOpenDialog) {
            Intent intent = new Intent();
            intent.putExtra("talkId", mTalkDeviceId);
            intent.setClass(mActivity, DeviceTalkActivity.class);
            startActivityForResult(intent, 110);
            mIsOpenDialog = true;

            int index = getStartIndex();
            int count = getShowWindowCount(mCurrentWindowMode);
            for (int i = index; i < index + count; ++i) {
                if (mWindows[i].isPlaySuccess()) {
                    realplayerManager.enableRender(i, false);
                }
            }
        }
    }

    private void openDeviceList(String type) {
        if (!mIsOpenDialog) {
            ArrayList<Integer> channels = new ArrayList<Integer>();
            int count = 256;
            for (int i = 0; i < count; ++i) {
                if (realplayerManager.getPlayerItem(i) != null) {
                    channels.add(getChannelLocalIdByIndex(i));
                }
            }
            Intent intent = new Intent();
            intent.putExtra("type", type);
            intent.putIntegerArrayListExtra("openChannels", channels);
            intent.setClass(mActivity, DeviceListActivity.class);
            startActivityForResult(intent, 101);
            mIsOpenDialog = true;
        }
    }

    // 门口机对讲参数
    private String mTarget = null;
    private String mCallID = null;
    private String mCallState = "Idle";

    private void openPushRealPlay() {
        LogHelper.d("pushReaPlay",""+mPushMsg,null);
        //明文::did::channel::msgType
        String[] checkAttr = mPushMsg.split("::");
        int realIndex = 0;
        String deviceID = checkAttr[1];
        String channel = checkAttr[2];
        if(isShowVTOFun()){
            mTarget = checkAttr[8];
            mCallID = checkAttr[9];
        }
        List<Channel> channelList = channelManager
                .getChannelsByDid(Integer.parseInt(deviceID));
        if (channelList.isEmpty()) {
            return;
        }
        Channel dc = channelList.get(Integer.parseInt(channel));
        if (dc != null) {
            realIndex = dc.getId();
        }

        playChannel(realIndex);
    }

    private int mCurrentPage = 0;
    private int mTotalPages = 1;

    private String mPushMsg = null;

    private enum WindowMode {
        CLOUDMODE, ONE, Four, Nine, SixTeen, NONE
    }

    private WindowMode mCurrentWindowMode = WindowMode.Four;
    private WindowMode mTempWindowMode = WindowMode.NONE;

    private void playChannel(final int localChannelId) {
        new Thread("LivePreviewThread_" + ++mThreadIndex) {
            public void run() {
                try {
                    final int num = getCurrentIndex();
                    if (mWindows[num].isPlaySuccess()) {
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                stopRecord(num);
                            }
                        });

                        realplayerManager.closeAudio(num);
                        realplayerManager.stopOneChannel(num);
                        mWindows[getCurrentIndex()].setPlaySuccess(false);
                    }

                    ArrayList<View> surfaceViews = new ArrayList<View>();
                    startOpenAndGetView(surfaceViews, mCurrentViewId);
                    Channel dc = ChannelManager.instance().getChannelByID(localChannelId);
                    if (dc != null) {
                        int num2 = getShowWindowCount(mCurrentWindowMode);
                        int streamType = (num2 == 16 || num2 == 9) ? 1
                                : deviceManager.getDeviceByID(dc.getdId()).getPreviewType();
                        dc.setStreamType(deviceManager.getDeviceByID(dc.getdId())
                                .getPreviewType());
                        PlayerItem item = new PlayerItem(dc);
                        realplayerManager.addPlayerItem(item, num);
                        realplayerManager.getRealPlayer(num)
                                .setNewStreamType(streamType);
                        realplayerManager.playOneChannel(num,
                                surfaceViews.get(0));
                        mHandler.post(new Runnable() {
                            public void run() {
                                mMemorySwitch
                                        .setImageResource(R.drawable.menu_closeall);
                            }
                        });
                    } else {
                        mHandler.postDelayed(new Runnable() {
                            public void run() {
                                mWindowViews[mCurrentViewId].surfaceText
                                        .setText("");
                            }
                        }, 5 * 1000);
                        Message msg = mHandler.obtainMessage();
                        Bundle bundle = new Bundle();
                        msg.what = 0x00000079;
                        bundle.putInt("num", num);
                        bundle.putString("text", getString(R.string.dev_msg_has_deleted));
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissDialog();
                }
            }
        }.start();
    }

    private void playChannels(List<Integer> indexs, int streamType) {
        int count = indexs.size();
        if (count == 0) {
            return;
        }
        clearControlView();
        mCurrentPage = 0;
        final int num = getShowWindowCount(mCurrentWindowMode);
        mTotalPages = count / num;
        if (count % num > 0) {
            mTotalPages++;
        }

        final int numMax = 256;
        for (int i = 0; i < numMax; ++i) {
            mWindows[i].init();
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setPageTips();
                for (int i = 0; i < num; ++i) {
                    mWindowViews[i].surfaceText.setText("");
                    mWindowViews[i].close();
                }
                mMemorySwitch.setImageResource(R.drawable.menu_closeall);
            }
        });
        ArrayList<View> surfaceViews = getShowViews(count, true);
        ArrayList<PlayerItem> tempItems = new ArrayList<PlayerItem>();
        for (int i = 0; i < count; ++i) {
            Channel dc = ChannelManager.instance().getChannelByID(
                    indexs.get(i));
            if (dc != null) {
                dc.setStreamType(deviceManager
                        .getDeviceByID(dc.getdId()).getPreviewType());
                PlayerItem playerItem = new PlayerItem(dc);
                tempItems.add(playerItem);
            }
        }
        realplayerManager.initPlayerItems(tempItems);
        realplayerManager.startPlayPage(num, 0, surfaceViews);
    }

    private void recordEnterPTZOrEPTZWindowMode() {
        if (mTempWindowMode == WindowMode.NONE) {
            mTempWindowMode = mCurrentWindowMode;
        }
    }

}
