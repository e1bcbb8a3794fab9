package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.ConnectStatusListener;
import com.mm.android.avnetsdk.param.IAV_NetWorkListener;
import com.mm.android.avnetsdk.param.IAV_NotifyProcess;
import com.mm.android.avnetsdk.param.IAV_PlayerEventListener;
import com.mm.android.avnetsdk.param.IAV_TalkStatusNotify;
import com.mm.android.avnetsdk.protocolstack.AuthType;
import com.mm.android.avnetsdk.protocolstack.entity.config.Encode;
import com.mm.android.avplaysdk.IViewListener;
import com.mm.android.manager.DisconnectEventListener;
import com.mm.android.manager.ILoginResultListener;
import com.mm.android.manager.IPlayerEventListenr;
import com.mm.android.manager.RealplayerManager;
import com.mm.android.net.EncodeManger;
import com.mm.android.net.SimpleEncodeAbility;
import com.mm.android.ui.widget.FreamSettingView;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LivePreviewFragment extends Fragment implements IViewListener,IAV_NetWorkListener,IAV_PlayerEventListener,ConnectStatusListener,
                                 IPlayerEventListenr,ILoginResultListener,DisconnectEventListener,MainActivity.OnExitListener,
                                 IAV_NotifyProcess,IAV_TalkStatusNotify{

    public static LivePreviewFragment instance = null;
	private RealplayerManager realplayerManager;

	private AbsoluteLayout mScreenWallLayout;
	/**
	 * Fixed table of 256 window slots, indexed by getCurrentIndex().
	 */
	private Window_module_new[] mWindows = new Window_module_new[256];

    private Activity mActivity;
    private FreamSettingView mFreamSettingView;
    private PopupWindow mStreamSettingView;
    private int mCurrentViewId = 0;
    private SimpleEncodeAbility mAbility = new SimpleEncodeAbility();
    private List<Encode> mEncodes = new ArrayList<Encode>();
    
    /***********SnapShot Mode Begin********************/

    private boolean mIsSnapShoting = false;
	private Timer mCaptureTimer;
	private TimerTask mCaptureTimerTask;
    /***********SnapShot Mode End********************/
    private Timer mFlingTimer = null;
    private TimerTask mFlingTimerTask = null;
    
    class ChangeStreamRateListener implements View.OnClickListener {

    	private int subType;
    	public ChangeStreamRateListener(int subType) {
    		this.subType = subType;
    	}
    	
		@Override
		public void onClick(View v) {
			// Stream type is only changed on a window that is already playing.
			if (mWindows[getCurrentIndex()].isPlaySuccess()){
				// A recording window asks for confirmation first; on confirm the recording is
				// stopped before the channel type changes.
				if(realplayerManager.isRecording(getCurrentIndex())) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							mActivity);
					builder.setMessage(R.string.preview_recoding)
							.setTitle(R.string.common_msg_title)
							.setCancelable(false)
							.setPositiveButton(
									R.string.common_confirm,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											// The dialog callback hands the work to the UI thread
											// before touching the handler and the player.
											mActivity.runOnUiThread(new Runnable(){
												@Override
												public void run() {
										            stopRecord(mCurrentViewId);
													Message msg = mHandler.obtainMessage();
										            msg.what = 118;
										            msg.arg1 = mCurrentViewId;
										            mHandler.sendMessage(msg);
										        	realplayerManager.changeOneChannelType(getCurrentIndex(), subType);
												}
											});
										}

									})
							.setNegativeButton(
									R.string.common_cancel,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.dismiss();
										}
									}).show();
				} else {
					Message msg = mHandler.obtainMessage();
		            msg.what = 118;
		            msg.arg1 = mCurrentViewId;
		            mHandler.sendMessage(msg);
		        	realplayerManager.changeOneChannelType(getCurrentIndex(), subType);
				}
			}
		}
    }
    
    /** Listens for clicks on the stream config button. */
    class GetStreamCnfigListener implements View.OnClickListener{
		private int subType;
		
		public GetStreamCnfigListener(int subType) {
			this.subType = subType;
		}

		@Override
		public void onClick(View v) {	
			// The config popup opens only for a window that is already playing.
			if (!mWindows[getCurrentIndex()].isPlaySuccess()){
				return;
			}
			final View contentView = mStreamSettingView.getContentView();
			final AV_HANDLE loginHandle = getLoginHandleByIndex(
					getCurrentIndex(), 0);
			final int channelId = getChannelNumByIndex();
			// A negative channel number means no channel could be resolved, so no popup is shown.
			if (channelId < 0) {
				showToast(R.string.common_msg_get_cfg_failed);
			} else {
				// One FreamSettingView is built once and then re-bound to the current handle,
				// channel and subType on later opens.
				if (mFreamSettingView == null) {
					mFreamSettingView = new FreamSettingView(mActivity,loginHandle, channelId, subType,contentView);
				} else {
					mFreamSettingView.setExData(loginHandle, channelId, subType);
				}
				
				mFreamSettingView.showProgress();
				mStreamSettingView.showAtLocation(mScreenWallLayout, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
				// The permission check and config read run on a worker thread. A non-zero result,
				// a failed read or an empty resolution list closes the popup with a message.
				new Thread() {
					@Override
					public void run() {
						int result = EncodeManger.querryUserInfo(loginHandle,
								AuthType.ENCODECONF);
						if (result != 0) {
							showToast(MsgHelper.instance().getMsg(result));
							dismissFreamSettingView();
						} else if (!EncodeManger.getEncodeConfig(loginHandle, channelId,
								subType, mAbility, mEncodes)) {
							showToast(R.string.common_msg_get_cfg_failed);
							dismissFreamProgressView(mFreamSettingView);
							dismissFreamSettingView();
						} else if (mAbility.resolutions.size() == 0
								|| mAbility.resolutions.size() == 0) {
							showToast(R.string.common_msg_get_cfg_failed);
							dismissFreamProgressView(mFreamSettingView);
							dismissFreamSettingView();
						} else {
							// Filling the view is posted through mHandler rather than done on the
							// worker thread.
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									mFreamSettingView.setData(mAbility, mEncodes, channelId);
									mFreamSettingView.dismissProgress();
								}
							});
						}
					}
				}.start();

				((LinearLayout) contentView.findViewById(R.id.conform))
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								mFreamSettingView.showProgress();
								new Thread() {
									@Override
									public void run() {
										// A failed save keeps the popup open and only hides the
										// progress; a successful save closes it.
										if (!EncodeManger.setEncodeConfig(loginHandle, channelId, subType,
												mFreamSettingView.getEncodes())) {
											showToast(R.string.common_msg_save_cfg_failed);
											dismissFreamProgressView(mFreamSettingView);
										} else {
											dismissFreamSettingView();
										}
									}
								}.start();
							}
						});
			}
			
		}
	}

    /**
     * Each tick takes one snapshot of window current until count shots are done; the tick after
     * that cancels the task and timer and clears mIsSnapShoting. For example, count 1 gives 3
     * snapshots, then a fourth tick stops it.
     */
    private class CaptureTimerTask extends TimerTask {
		int index = 0;
		int count = 0;
		int current = 0;
		
		public CaptureTimerTask(int count, int current) {
			this.current = current;
			// Only 1 and 2 are mapped, to 3 and 5 shots. Any other value leaves count at 0, so the
			// first tick stops at once without a snapshot.
			switch (count) {
		    case 1:
				this.count = 3;
				break;
		    case 2:
				this.count = 5;
				break;
			default:
				break;
			}
		}

		@Override
		public void run() {
			if (index >= count) {
				index = 0;
				count = 0;
				// The outer fields are nulled so a later capture can create a fresh timer, since a
				// cancelled Timer cannot be scheduled again.
				if (mCaptureTimerTask != null) {
					mCaptureTimerTask.cancel();
					mCaptureTimerTask = null;
				}
				if (mCaptureTimer != null) {
					mCaptureTimer.cancel();
					mCaptureTimer = null;
				}
				mIsSnapShoting = false;
			} else {
				mIsSnapShoting = true;
				snapShot(current);
				index++;
			}
		}
	}

    private enum ActivityState {
        Pause,//暂停活动分屏
        Resume,//resume活动分屏
    }
    private enum MenuMode {
        NORMAL,
        PLAYBACK_WINDOW,
        PLAYBACK_OTHER_WINDOW,
        PUSH_WINDOW,
    }
    private enum WindowMode {
        CLOUDMODE,
        ONE,
        Four,
        Nine,
        SixTeen,
        NONE,
    }

	/**
	 * One-shot task: it cancels and clears its own timer before opening the page, so it runs once
	 * and a later fling can schedule a new timer.
	 */
	private class FlingOpenChannels extends TimerTask {

        private WindowMode windowMode = WindowMode.Four;
        private int playPage = 0;
        private ArrayList<View> views;

        public FlingOpenChannels(ArrayList<View> views,WindowMode windowMode,int playPage) {
            this.views = views;
            this.windowMode = windowMode;
            this.playPage = playPage;
        }

		@Override
		public void run() {
		    if (mFlingTimerTask != null) {
                mFlingTimerTask.cancel();
                mFlingTimerTask = null;
            }
            if (mFlingTimer != null) {
                mFlingTimer.cancel();
                mFlingTimer = null;
            }
            RealplayerManager.instance().startPlayPage(getShowWindowCount(windowMode), playPage, views);
		}
		
	}
}
