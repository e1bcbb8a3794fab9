package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.module.playback.CPlayBack;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_PTZ;
import com.mm.android.avnetsdk.param.AV_Login_ErrorCode;
import com.mm.android.avnetsdk.param.AV_OUT_PTZ;
import com.mm.android.avnetsdk.param.AV_Time;
import com.mm.android.avnetsdk.param.ConnectStatusListener;
import com.mm.android.avnetsdk.param.IAV_NetWorkListener;
import com.mm.android.avnetsdk.param.IAV_NotifyProcess;
import com.mm.android.avnetsdk.param.IAV_PlayerEventListener;
import com.mm.android.avnetsdk.param.IAV_TalkStatusNotify;
import com.mm.android.avnetsdk.param.RecordFileInfo;
import com.mm.android.avplaysdk.IViewListener;
import com.mm.android.avplaysdk.PlayEvent;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.db.Channel;
import com.mm.android.direct.db.ChannelManager;
import com.mm.android.direct.db.DeviceManager;
import com.mm.android.direct.db.Group;
import com.mm.android.manager.DisconnectEventListener;
import com.mm.android.manager.ILoginResultListener;
import com.mm.android.manager.IPlayerEventListenr;
import com.mm.android.manager.LoginHandleManager;
import com.mm.android.manager.RealplayerManager;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

/**
 * @Function:摄像头实况页面
 */
public class LivePreviewFragment   extends Fragment
        implements IViewListener,IAV_NetWorkListener,IAV_PlayerEventListener,ConnectStatusListener,IPlayerEventListenr, ILoginResultListener, DisconnectEventListener,MainActivity.OnExitListener, IAV_NotifyProcess, IAV_TalkStatusNotify {

    private LoginHandleManager loginHandleManager;

    private ChannelManager channelManager;

    private  RelativeLayout mTitleLayout;
    private enum ActivityState {
        Pause,
        Resume;
    }

    private ActivityState mState;
    /**
     * A one-byte array used only as the lock object for reads and writes of mState.
     */
    private byte[] mStateFlg = new byte[1];

    private RealplayerManager realplayerManager;

    /**
     * 256 logical play windows share 16 reusable views, so view lookups go through
     * getViewIndexBywindowIndex.
     */
    private Window_module_new[] mWindows = new Window_module_new[256];
    private Window_widget_module[] mWindowViews = new Window_widget_module[16];

    //组
    private List<Group> mGroupList = new ArrayList<Group>();
    private Group mCurGroup;

    private Activity mActivity;

    private boolean mIsPortrait = true;
    private boolean mIsOpenDialog = false;
    private boolean mIsTalking = false;
    private boolean mSoundOn = false;
    private boolean mNeedDismiss = false;
    private boolean mIsFirst = true;

    private ImageView menu_hor_talk;

    private RelativeLayout mWidthScreenMenu;
    private Animation mHideHorMenuAnimation;   //水平菜单自动隐藏动画
    private boolean mbHideHorMenu = false;
    private int mShowSecond = 0;
    private boolean mIsPlayback = false;
    private int mCurrentViewId = 0;
    private int mPTZStep = 5;
    private int mFragmentMode = 0;
    private WindowMode mCurrentWindowMode = WindowMode.Four;
    private ImageView mMenuTalk;
    private ImageView mMenuPlayback;

    private enum MenuMode {
        NORMAL,
        PLAYBACK_WINDOW,
        PLAYBACK_OTHER_WINDOW,
        PUSH_WINDOW
    }

    /**
     * Only the first flag that is set gets handled, in the order full card, unsupported audio
     * format, no right.
     */
    @Override
    public void onPlayStatus(PlayEvent result,int num) {
        if(result.SDCardFull == true)
        {
            // The login handle is read on the callback thread before posting, so the UI task
            // matches windows against the handle of the window that reported the full card.
            final AV_HANDLE loginHandlerId= getLoginHandleByIndex(num,0);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(R.string.common_msg_sdcard_full);
                    for (int index = 0; index < 256; index++) {
                        // Handles are compared by identity. Only the first window using this login
                        // stops recording, because the loop returns after one match.
                        if (loginHandlerId == getLoginHandleByIndex(index,0)) {
                            stopRecord(index);
                            return;
                        }
                    }
                }
            });
        } else if (result.NotSupportAudioFormat == true) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Talk may already have been stopped elsewhere. This guard keeps stopTalk and
                    // the toast from running a second time.
                    if (!mIsTalking) {
                        return;
                    }
                    mMenuTalk.setImageResource(R.drawable.menu_first_talkoff);
                    menu_hor_talk.setSelected(false);
                    stopTalk();
                    showToast(R.string.preview_talk_format_not_support);
                }
            });
        } else if (result.NoRight == true) {
            closeOneWindow(num, 124);
        }
    }

    /**
     *  实况播放获取源消息
     */
    @Override
    public void onPlayResult(boolean bSuccess, final int num,Channel channel,AV_Login_ErrorCode errorCode, boolean bShow) {
        dismissDialog();
        mIsOpenDialog = false;
        // The dialog is dismissed before this check, so a result for a window whose player item is
        // gone still clears the wait state.
        if(realplayerManager.getPlayerItem(num) == null) {
            return;
        }

        Log.d("realplay", "result:" + bSuccess+",index:"+num);
        LogHelper.d("realplay", "\ufffd\ufffd\ufffd\u04fd\ufffd\ufffd\u0635\ufffd\ufffd\ufffdresult:" + bSuccess+",index:"+num, null);

        final String deviceName = DeviceManager.instance().getDeviceByID(channel.getdId()).getDeviceName();
        final Channel items = channelManager.getChannelByID(channel.getId());

        // The channel can be deleted from the local store while the request is running. In that
        // case the window reports the error and is marked as not playing successfully.
        if(items == null) {
            Message message = mHandler.obtainMessage();
            Bundle data = new Bundle();
            message.what = 106;
            data.putInt("num", num);
            data.putString("textName", mActivity.getString(R.string.push_chn_not_exist));
            message.setData(data);
            mHandler.sendMessage(message);
            mWindows[num].setPlaySuccess(false);
            return;
        }
        final String chnName = items.getName();
        // Window title is built as device name, a dash, then channel name, e.g. "Gate" and "Cam1"
        // give "Gate-Cam1".
        final String textName = deviceName + "-" + chnName;
        if (bSuccess) {
            mWindows[num].setVTO(items.isVTO());
            mWindows[num].setPlaySuccess(true);
            if(bShow) {
                // The playing state is copied from the player only when bShow is set. Otherwise
                // the earlier value stays.
                mWindows[num].setPlaying(realplayerManager.getRealPlayer(num).isPlaying());
            }

            Message message = mHandler.obtainMessage();
            Bundle data = new Bundle();
            message.what = 107;
            Log.d("fragment", "REALPLAYSUCESS:" + message.what + "----" + this);
            data.putInt("num", num);
            data.putString("textName", textName + "");
            message.setData(data);
            mHandler.sendMessage(message);

            // With sound on, only the current window may carry audio. Every other successfully
            // playing window in the visible range, from getStartIndex for getShowWindowCount
            // windows, is muted first.
            if (mSoundOn) {
                for (int i = getStartIndex(); i < getStartIndex() + getShowWindowCount(mCurrentWindowMode) ; i++) {
                    if (i != getCurrentIndex() && mWindows[i].isPlaySuccess()) {
                        realplayerManager.closeAudio(i);
                    }
                }

                if (mWindows[getCurrentIndex()].isPlaySuccess()) {
                    realplayerManager.openAudio(getCurrentIndex());
                }
            }
        } else {
            Message message = mHandler.obtainMessage();
            Bundle data = new Bundle();
            message.what = 106;
            data.putInt("num", num);
            // The error text comes first, then the title, e.g. "<error> - Gate-Cam1".
            int errorMsg = MsgHelper.instance().getMsg(errorCode);
            data.putString("textName", mActivity.getString(errorMsg) + " - " + textName);
            message.setData(data);
            mHandler.sendMessage(message);
            mWindows[num].setPlaySuccess(false);
        }
    }

    @Override
    public void onViewMessage(int message,SurfaceView view,int num) {
    }


    private class HideHorMenuThread extends Thread {
        @Override
        public void run() {
            // Counts seconds while auto-hide is enabled. The menu is hidden only when the count
            // equals 5, so it posts once until mShowSecond is set back below 5. In portrait
            // nothing is hidden.
            while (mbHideHorMenu) {
                mShowSecond++;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (mShowSecond == 5) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!mIsPortrait) {
                                mWidthScreenMenu.setVisibility(View.GONE);
                                mWidthScreenMenu.startAnimation(mHideHorMenuAnimation);
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onRecordInfo(Object hPlayHandle,AV_Time startTime, AV_Time endTime,List<RecordFileInfo> mRecordFileInfo) {
        Log.d("RealplayerManager","\u00bc\ufffd\ufffd\ufffd\u013c\ufffd\ufffd\u0635\ufffd:/n" + mRecordFileInfo.toString());
    }

    @Override
    public void onResolutionChange(int index,int fragWidth, int fragHeight) {
        Log.d("RealplayerManager", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u02e3\ufffd" + index);
        // 分辨率超过 1920x1080 时关闭该窗口
        if( fragWidth*fragHeight > 2073600) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    closeOneWindow(index,117);
                }
            });

        } else {
            // The playing flag is set on the callback thread. Only the view change is posted to
            // the UI thread.
            mWindows[index].setPlaying(true);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWindowViews[getViewIndexBywindowIndex(index)].setIconMode(AppDefine.CENTER_ICON_MODE.NONE);
                }
            });
        }
    }

    @Override
    public void onResolutionChange(AV_HANDLE hPlayHandle, int fragWidth, int fragHeight) {

    }

    private class CloudClickListener implements View.OnClickListener {

        private int mCommand = 0;
        public CloudClickListener(int command) {
            mCommand = command;
        }
        @Override
        public void onClick(View v) {
            // A click sends a start command and, 200 ms later, the same command and step with
            // bStop set, so each click moves the camera in one short burst. Nothing is sent unless
            // the current window is playing.
            if (mWindows[getCurrentIndex()].isPlaySuccess()) {
                AV_IN_PTZ avInPTZ = new AV_IN_PTZ();
                avInPTZ.nChannelID = getChannelNumByIndex();
                // The command is truncated to a byte, so only values that fit in a byte reach the
                // device unchanged.
                avInPTZ.nType =  (byte)mCommand;
                avInPTZ.nParam1 = 0;
                avInPTZ.nParam2 =  mPTZStep;
                avInPTZ.nParam3 = 0;
                avInPTZ.bStop = false;
                AV_OUT_PTZ avOutPTZ = new AV_OUT_PTZ();
                AVNetSDK.AV_ControlPTZ(getLoginHandleByIndex(getCurrentIndex(), 0), avInPTZ, avOutPTZ);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AV_IN_PTZ avInPTZ = new AV_IN_PTZ();
                        avInPTZ.nChannelID = getChannelNumByIndex();
                        avInPTZ.nType =  (byte)mCommand;
                        avInPTZ.nParam1 = 0;
                        avInPTZ.nParam2 =  mPTZStep;
                        avInPTZ.nParam3 = 0;
                        avInPTZ.bStop = true;
                        AV_OUT_PTZ avOutPTZ = new AV_OUT_PTZ();
                        AVNetSDK.AV_ControlPTZ(getLoginHandleByIndex(getCurrentIndex(), 0), avInPTZ, avOutPTZ);
                    }
                }, 200);
            }
        }
    }

    @Override
    public void onResume() {
        // The step is re-read on every resume. The default 5 matches the field's initial value.
        mPTZStep = mActivity.getSharedPreferences("dss_config", 0).getInt("ptz", 5);
        // On the first resume, modes 2 and 3 open the pushed stream after one second. Later
        // resumes re-enable rendering and audio instead of reopening streams.
        if(mIsFirst) {
            if (mFragmentMode == 3
                    || mFragmentMode == 2) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openPushRealPlay();
                    }
                }, 1000);

            }
        } else {
            for (int i = getStartIndex(); i < getEndIndex(); i++) {
                if (mWindows[i].isPlaySuccess()) {
                    realplayerManager.enableRender(i,true);
                }
            }
            if (mSoundOn && mWindows[getCurrentIndex()].isPlaySuccess()) {
                // Audio goes to the playback player when the current window is in playback,
                // otherwise to the live player.
                if (mWindows[getCurrentIndex()].getPlaybackPlayer() != null) {
                    ((CPlayBack)mWindows[getCurrentIndex()].getPlaybackPlayer()).openAudio();
                } else {
                    realplayerManager.openAudio(getCurrentIndex());

                }
            }
        }

        mIsFirst = false;

        // Clearing the background before setting it again forces the drawable to be reapplied.
        // This is repeated after 500 ms.
        mTitleLayout.setBackgroundResource(0);
        mTitleLayout.setBackgroundResource(R.drawable.title_bg);
        mTitleLayout.invalidate();

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mTitleLayout.setBackgroundResource(0);
                mTitleLayout.setBackgroundResource(R.drawable.title_bg);
                mTitleLayout.invalidate();
                if(mWindowViews[mCurrentViewId] != null) {
                }
            }
        }, 500);

        // mState is written under the same lock object used for reads.
        synchronized (mStateFlg)
        {
            mState = ActivityState.Resume;
        }

        // A dismissal requested while paused is carried out here.
        if(mNeedDismiss) {
            dismissDialog();
            mNeedDismiss = false;
        }

        Bundle data = getArguments();
        if (data != null) {
            if (data.getBoolean("VIP", false)) {

                final int channelId = data.getInt("channelId",-1);

                    try {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                playChannel(channelId);
                            }
                        }, 200);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                // The flag is removed after use, so a later resume does not open the same channel
                // again.
                data.remove("VIP");
            } else {
                final  List<Integer> gIDs =  data.getIntegerArrayList("gIds");
                if (gIDs  != null) {

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            playChannels(gIDs ,0);
                        }
                    });

                    // The group list is removed after it is queued, so it is played only once.
                    data.remove("gIds");
                }
            }
        }

        Log.d("fragement", "onResume" + this);
        // The superclass is called only after all resume work has been scheduled.
        super.onResume();
    }

    @Override
    public void onStop() {
        Log.d("fragement", "onStop" + this);
        // An active talk session is ended when the fragment stops. The talk icons are reset first.
        if (mIsTalking) {
            mMenuTalk.setImageResource(R.drawable.menu_first_talkoff);
            menu_hor_talk.setSelected(false);
            stopTalk();
        }

        super.onStop();
    }

    @Override
    public void startActivity(Intent intent) {
        Log.d("fragement", "startActivity");
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        Log.d("fragement", "startActivityForResult");
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public int onTalkStatusNotify(AV_HANDLE hPlayHandle, boolean bTalkStatus, AV_HANDLE hLoginHandle, Object lpUserContext) {
        // Only a talk-ended notification is acted on. The return value is always 0.
        if (!bTalkStatus) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (!mIsTalking) {
                        return;
                    }
                    mMenuTalk.setImageResource(R.drawable.menu_first_talkoff);
                    menu_hor_talk.setSelected(false);
                    stopTalk();
                }
            });
        }
        return 0;
    }

    @Override
    public void playBackFinish(final AV_HANDLE hHandle) {
        Log.d("RealplayerManager", "playback finish");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Each visible window whose playback player is this handle has its login released,
                // playback stopped and cleared, and goes back to live preview with the normal
                // menu.
                for (int index = getStartIndex(); index < getStartIndex() + getShowWindowCount(mCurrentWindowMode); index++) {
                    if (mWindows[index] != null && mWindows[index].getPlaybackPlayer() == hHandle) {
                        mIsPlayback = false;
                        loginHandleManager.release(realplayerManager.getDeviceID(index));
                        AVNetSDK.AV_StopPlayBack(mWindows[index].getPlaybackPlayer());
                        mWindows[index].setPlaybackPlayer(null);
                        mMenuPlayback.setSelected(false);
                        enableMenu(MenuMode.NORMAL);
                        switchToPreview(index);
                    }
                }
            }
        });
    }


   /**
    * Rows are reused through ViewHolder. Click listeners are bound again on every getView, so they
    * always use the current position.
    */
   private class FavoriteListAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private Context context;

        class ViewHolder {
            TextView groupName;
            LinearLayout playView;
            TextView msgView;
            LinearLayout addView;
        }

        public FavoriteListAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            return mGroupList.size();
        }

        @Override
        public Object getItem(int position) {
            return mGroupList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.favorite_group_item, null);
                viewHolder = new ViewHolder();
                viewHolder.groupName = (TextView) convertView.findViewById(R.id.group_name);
                viewHolder.playView = (LinearLayout) convertView.findViewById(R.id.play_group);
                viewHolder.msgView = (TextView) convertView.findViewById(R.id.group_channel_count);
                viewHolder.addView = (LinearLayout) convertView.findViewById(R.id.add_group);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.groupName.setText(mGroupList.get(position).getGroupName());
            // Shows the group's channel count in parentheses, e.g. "(3)".
            viewHolder.msgView.setText("(" + String.valueOf(mGroupList.get(position).getChannelMap().size()) + ")");
            viewHolder.playView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Group group = mGroupList.get(position);
                    playChannels(group.getChannelIds(), 0);
                }
            });
            viewHolder.addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The group is stored before entering favorite mode, which runs against
                    // mCurGroup.
                    mCurGroup = mGroupList.get(position);
                    setFavMode(true);
                }
            });
            return convertView;
        }
    }

    class GalleryAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            // This adapter always reports exactly one item.
            return 1;
        }

        @Override
        public Object getItem(int position)
        {
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (convertView != null)
            {
                Log.d("aa", "contain");
            }
            else
            {
                Log.d("aa", "new: " + position);
            }

            return convertView;
        }
    }

    /**
     * Runs on the timer thread and hands its message code and window index to mHandler as "what"
     * and "num".
     */
    public class FreshTimerTask extends TimerTask

    {

        private int mNo = 0;
        private int mIndex = 0;

        public FreshTimerTask(int no, int index)
        {
            mNo = no;
            mIndex = index;
        }

        @Override
        public void run()
        {
            Message msg = mHandler.obtainMessage();
            Bundle data = new Bundle();
            msg.what = mNo;
            data.putInt("num", mIndex);
            msg.setData(data);
            mHandler.sendMessage(msg);
        }
    }

}
