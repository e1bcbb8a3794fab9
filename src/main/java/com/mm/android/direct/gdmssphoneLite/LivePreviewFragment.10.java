package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.module.playback.CPlayBack;
import com.mm.android.avnetsdk.param.AV_Audio_Format;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_Talk;
import com.mm.android.avnetsdk.param.AV_IN_TalkFormat;
import com.mm.android.avnetsdk.param.AV_OUT_TalkFormat;
import com.mm.android.avnetsdk.param.ConnectStatusListener;
import com.mm.android.avnetsdk.param.IAV_NetWorkListener;
import com.mm.android.avnetsdk.param.IAV_NotifyProcess;
import com.mm.android.avnetsdk.param.IAV_PlayerEventListener;
import com.mm.android.avnetsdk.param.IAV_TalkStatusNotify;
import com.mm.android.avplaysdk.AVPlaySDK;
import com.mm.android.avplaysdk.IViewListener;
import com.mm.android.direct.db.Group;
import com.mm.android.direct.db.PushManager;
import com.mm.android.eventwatch.PushHelper;
import com.mm.android.manager.DisconnectEventListener;
import com.mm.android.manager.ILoginResultListener;
import com.mm.android.manager.IPlayerEventListenr;
import com.mm.android.manager.LoginHandleManager;
import com.mm.android.manager.RealplayerManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class LivePreviewFragment extends Fragment
    implements IViewListener, 
    IAV_NetWorkListener,IAV_PlayerEventListener,
    ConnectStatusListener, IPlayerEventListenr, ILoginResultListener, DisconnectEventListener,
    MainActivity.OnExitListener,
    IAV_NotifyProcess, IAV_TalkStatusNotify {

    public static LivePreviewFragment instance = null;
    /**
     * Evaluated once, when the class loads.
     */
    private static final String PICTUREPATH = Environment.getExternalStorageDirectory().getPath() + "/snapshot/";
    /**
     * 256 windows across all pages, but only 16 views, one per slot on the current page.
     */
    private Window_module_new[] mWindows = new Window_module_new[256];
    private AV_HANDLE mTalk;
    private AV_HANDLE mTalkDevice;
    private boolean mIsPortrait = true;
    private boolean mIsTalking = false;
    private boolean mSoundOn = false;
    private boolean mIsSnapShoting = false;
    private boolean mIsEptz = false;
    private boolean mbHideHorMenu = false;
    private MusicTool mMusicCapture;
    private Animation mHideHorMenuAnimation;
    private Animation mAnimation;
    private Window_widget_module[] mWindowViews = new Window_widget_module[16];
    private ImageView[] mTips;
    private ImageView[] mHorTips;
    private ImageView mMenuEPTZ;
    private ImageView menu_hor_EPTZ;
    private ImageView mMenuFlashLight;
    private LinearLayout mHorCloudFunctionyout;
    private AbsoluteLayout mScreenWallLayout;
    private View mContralView;
    private View mMenuSecondHome = null;
    private ImageView mCurrentMenuView;
    private LoginHandleManager loginHandleManager;
    private RealplayerManager realplayerManager;
    private RelativeLayout mWidthScreenMenu;
    private LinearLayout mFavSelectAll;
    private Activity mActivity;
    private Group mCurGroup;
    private boolean mIsPlayback = false;
    private int mShowSecond = 0;
    private HideHorMenuThread mHideMenuThread = null;
    private int mCurrentViewId = 0;
    private long mStartRecordTime = 0;
    private Toast mToast;
    /**
     * -1 means no talk device is in use.
     */
    private int mTalkDeviceId = -1;
    private MsgHelper mHelper;
    private int mCaptureMode = 0;
    private int mCurrentPage = 0;
    private int mTotalPages = 1;
    /**
     * Global window indexes selected for saving as favourites.
     */
    private HashMap<Integer, Integer> mFavSelectMap = new HashMap<Integer, Integer>();

	public int getEndIndex() {
		// A page covers getShowWindowCount windows starting at page times count. The end is
		// exclusive and capped at 256, the size of mWindows. Example: with 9 windows shown, page
		// 28 starts at 252 and ends at 256, not 261.
		int index = getStartIndex() + getShowWindowCount(mCurrentWindowMode);
		return index < 256 ? index : 256;
	}

	public int getStartIndex() {
		return mCurrentPage * getShowWindowCount(mCurrentWindowMode);
	}

	public int getCurrentIndex() {
		// In single-window modes each page holds one window, so the page number is the window
		// index.
		if (mCurrentWindowMode == WindowMode.ONE || mCurrentWindowMode == WindowMode.CLOUDMODE) {
			return mCurrentPage;
		} else {
			// Example: with 4 windows shown, page 2 and view 3 give index 11.
			return mCurrentPage * getShowWindowCount(mCurrentWindowMode)
					+ mCurrentViewId;
		}
	}

	public int getCurrentIndex(int viewId) {
		if (mCurrentWindowMode == WindowMode.ONE
				|| mCurrentWindowMode == WindowMode.CLOUDMODE) {
			// With no windows open in the manager, the view id is returned as is instead of the
			// page.
			return realplayerManager.getWindowsNum() != 0 ? mCurrentPage
					: viewId;
		}
		return mCurrentPage * getShowWindowCount(mCurrentWindowMode) + viewId;
	}

	private enum WindowMode {
		CLOUDMODE, ONE, Four, Nine, SixTeen, NONE
    }
    
    private enum MenuMode {
        NORMAL, PLAYBACK_WINDOW, PLAYBACK_OTHER_WINDOW, PUSH_WINDOW
    }

    private WindowMode mCurrentWindowMode = WindowMode.Four;
    
    // Hides the landscape menu after it has been shown for five seconds
    private class HideHorMenuThread extends Thread {
        public void run() {
            // Runs while landscape auto-hide is armed. startHideHorMenu resets mShowSecond, which
            // restarts the five-second countdown in the same thread.
            while (mbHideHorMenu) {
                mShowSecond++;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Equality, not >=, so the menu is hidden once per countdown even though the loop
                // keeps ticking.
                if (mShowSecond == 5) {

                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            // The orientation can change during the wait, so the menu is hidden
                            // only if the screen is still landscape.
                            if (!mIsPortrait) {
                                mWidthScreenMenu.setVisibility(View.GONE);
                                mWidthScreenMenu
                                        .startAnimation(mHideHorMenuAnimation);
                            }
                        }
                    });
                }
            }
        }
    }
    
    private void showRePushDialog() {
        // The notice is marked as shown before checking for records, so the prompt is offered at
        // most once even when there is nothing to push again.
        if (PushHelper.instance().isNoticeRePush(mActivity)) {
            PushHelper.instance().setHasNoticedRePush(mActivity);
            if (PushManager.instance().hasRecord())
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(mActivity)
                                .setMessage(R.string.push_update_prompt)
                                .setTitle(R.string.common_msg_title)
                                .setPositiveButton(
                                        R.string.common_confirm,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,int which) {
												mActivity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Fragment content = new DevicePushFragment();
                                                        Bundle bundle = new Bundle();
                                                        bundle.putBoolean("isAutoRePush", true);
                                                        content.setArguments(bundle);
                                                        if (mActivity instanceof MainActivity) {
                                                            ((MainActivity) mActivity).switchContent(content);
                                                        }
                                                    }
                                                });
                                            }
                                        })
                                .setNegativeButton(R.string.common_cancel,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                    int which) {
                                                dialog.dismiss();
                                            }
                                        }).show();
                    }
                });
        }
    }
    
    private void showSecondHomePanel() {
        mMenuSecondHome.setVisibility(View.VISIBLE);
        mMenuSecondHome.startAnimation(mAnimation);
        resetCurrentMenuView();
    }

    private void showTips() {
        if (mIsPortrait) {
            for (int i = 0; i < mTips.length; i++) {
                // Indicators beyond the page count are hidden; the portrait or landscape set is
                // chosen by orientation.
                if (i < mTotalPages) {
                    mTips[i].setVisibility(View.VISIBLE);
                } else {
                    mTips[i].setVisibility(View.GONE);
                }
            }
        } else {
            for (int i = 0; i < mHorTips.length; i++) {
                if (i < mTotalPages) {
                    mHorTips[i].setVisibility(View.VISIBLE);
                } else {
                    mHorTips[i].setVisibility(View.GONE);
                }
            }
        }
    }

    private void showToast(final int resId) {
        // Nothing is shown once the activity is finishing.
        if (!this.mActivity.isFinishing()) {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // One Toast is reused, so a new message replaces the one on screen instead of
                    // queuing behind it.
                    if (mToast == null) {
                        mToast = Toast.makeText(mActivity, resId,
                                Toast.LENGTH_SHORT);
                    }
                    mToast.setText(resId);
                    mToast.show();
                }
            });
        }
    }

    private boolean snapShot(int windowId, String filename) {
        boolean bisCaptureSucceed = false;
        // Returns false with no message when the window is not playing; only storage problems
        // raise a toast.
        if (mWindows[windowId].isPlaySuccess() && mWindows[windowId].isPlaying()) {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                // Any failure of the manager's snapshot is reported as a full card.
                if (realplayerManager.snapShot(windowId, filename)) {
                    bisCaptureSucceed = true;
                } else {
                    showToast(R.string.common_msg_sdcard_full);
                }
            } else {
                showToast(R.string.common_msg_no_sdcard);
            }
        }
        return bisCaptureSucceed;
    }
    
    private void snapShot(int windowId) {
    	if (mWindows[windowId].isPlaySuccess() && mWindows[windowId].isPlaying()) {
    		if (!mActivity.isFinishing()) {
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                	Date date = new Date();
                    // Locale.US keeps the file name in ASCII digits whatever the device locale.
                    SimpleDateFormat dataFormate = new SimpleDateFormat(
                            "yyyyMMddHHmmss", java.util.Locale.US);
                    // Names have one-second resolution, so two captures in the same second get the
                    // same path.
                    String filePath = PICTUREPATH + dataFormate.format(date)
                            + ".jpg";
                    
                    AV_HANDLE handle = mWindows[windowId].getPlaybackPlayer();
                    // A window in playback is captured from its playback player, and the return
                    // skips the live snapshot.
                    if (handle != null) {
                    	if (AVNetSDK.AV_SnapPicture(handle, filePath, 100)) {
                    		mMusicCapture.playSound(0, 0);
                    	} else {
                    		showToast(mHelper.getMsg(AVPlaySDK.getLastError()));
                    	}
                    	
                    	return;
                    }
                    
                    if (realplayerManager.snapShot(windowId, filePath)) {
                        mMusicCapture.playSound(0, 0);
                    } else {
                        showToast(mHelper.getMsg(AVPlaySDK.getLastError()));
                    }
                } else {
                    showToast(R.string.common_msg_no_sdcard);
                }
    		}
    	}
    }
    
    private void snapShotFunction() {
        // Nothing happens while mIsSnapShoting is set. A positive capture mode goes to
        // multiCapture; otherwise a single snapshot is taken.
        if (!mIsSnapShoting) {
            if (mCaptureMode > 0) {
                multiCapture(mCaptureMode,getCurrentIndex());
            } else {
                snapShot(getCurrentIndex());
            }
        }
    }
    private void stopHideHorMenu() {
        if (!mIsPortrait) {
            mbHideHorMenu = false;
            mShowSecond = 0;
            mWidthScreenMenu.clearAnimation();
            // Dropping the reference does not end the thread at once. It leaves its loop after its
            // current one-second sleep, when it sees the flag cleared.
            mHideMenuThread = null;
        }
    }

    private void startHideHorMenu() {
        if (!mIsPortrait) {
            mShowSecond = 0;
            mbHideHorMenu = true;
            // An existing thread is reused; resetting mShowSecond above restarts its countdown.
            if (mHideMenuThread == null) {
	            mHideMenuThread = new HideHorMenuThread();
	            mHideMenuThread.start();
            }
        }
    }

    private void stopEPTZ() {
        // Clears the EPTZ icon of the current orientation only.
        View eptzView = mIsPortrait ? mMenuEPTZ : menu_hor_EPTZ;
        if (mIsEptz) {
            mIsEptz = false;
            eptzView.setSelected(false);
            realplayerManager.stopEPTZ(getCurrentIndex());
            realplayerManager.setIdentity(getCurrentIndex());
        }
    }

    private void stopRecord(int windowId) {
    	// A stop within one second of the start is ignored and the recording goes on.
    	if (System.currentTimeMillis() - mStartRecordTime >= 1000) {
	        // windowId is the view slot (0 to 15), while the manager is given the global window
	        // index.
	        mWindowViews[windowId].stopFlashRecordBtn();
	        realplayerManager.stopRecord(getCurrentIndex());
    	}
    }

    private void startRecord(int windowId) {
        // windowsId is the global index into mWindows; windowId only picks the view slot whose
        // record button flashes.
        int windowsId = getCurrentIndex();
        if (!mWindows[windowsId].isPlaying()) {
            return;
        }
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            if (UIUtility.checkSDCard()) {

                Date date = new Date();
                SimpleDateFormat dataFormate = new SimpleDateFormat(
                        "yyyyMMddHHmmss", java.util.Locale.US);
                String name = PICTUREPATH + "video/" + dataFormate.format(date);
                String recordPath = name + ".dav";
                // The thumbnail shares the recording's yyyyMMddHHmmss base name with a .jpg
                // ending. Recording starts only if that snapshot succeeded.
                if (snapShot(windowsId, name + ".jpg")) {
                    mWindowViews[windowId].startFlashRecordBtn();
                    realplayerManager.startRecord(windowsId, recordPath);
                    // Set after starting, so the one-second guard in stopRecord counts from the
                    // real start.
                    mStartRecordTime = System.currentTimeMillis();
                }
            } else {
                showToast(R.string.common_msg_sdcard_full);
            }
        } else {
            showToast(R.string.common_msg_no_sdcard);
        }
    }

    private void stopTalk() {
        if (mTalk != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // All 16 views are cleared, since the talking window's view is not tracked
                    // here.
                    for(int i= 0; i < 16; i++) {
                        mWindowViews[i].stopFlashTalkBtn();
                    }
                }
            });
                    
            AVNetSDK.AV_StopTalk(mTalk);
            // Releases the login handle held for the talk device before its id goes back to -1.
            loginHandleManager.release(mTalkDeviceId);
            mTalk = null;
            mIsTalking = false;
            mTalkDeviceId = -1;
            mTalkDevice = null;
            realplayerManager.setTalkIndex(-1);
        }
    }

    private boolean startTalk(AV_HANDLE loginHandle) {
        AV_IN_TalkFormat pInTalkFormat = new AV_IN_TalkFormat();
        AV_OUT_TalkFormat pOutAudioFormat = new AV_OUT_TalkFormat();
        
        pOutAudioFormat.lstAudioFormat = new LinkedList<AV_Audio_Format>();
        boolean bRet = AVNetSDK.AV_QueryTalkFormat(loginHandle, pInTalkFormat,
                pOutAudioFormat);
        if (!bRet) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(R.string.common_msg_connect_timeout);
                }
            });
            return false;
        } else {

            int nSelect = -1;
            // An empty device list means talk is not supported at all, which is reported apart
            // from having no format in common.
            if (pOutAudioFormat.lstAudioFormat.size() == 0) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(R.string.preview_talk_not_supportd);
                    }
                });
                return false;

            } else {
                // Formats in order of preference; the first one the device also supports is used
                List<AV_Audio_Format> supportFormatList = new LinkedList<AV_Audio_Format>();

                // The order sets the preference: 16000 Hz first, then 8000, 8192 and 48000, and
                // within each rate encode types 2, 3, then 1.
                supportFormatList.add(new AV_Audio_Format(2, 16000, 16));
                supportFormatList.add(new AV_Audio_Format(2, 8000, 16));
                supportFormatList.add(new AV_Audio_Format(3, 16000, 16));
                supportFormatList.add(new AV_Audio_Format(3, 8000, 16));
                supportFormatList.add(new AV_Audio_Format(1, 16000, 16));
                supportFormatList.add(new AV_Audio_Format(1, 8000, 16));
                supportFormatList.add(new AV_Audio_Format(2, 8192, 16));
                supportFormatList.add(new AV_Audio_Format(3, 8192, 16));
                supportFormatList.add(new AV_Audio_Format(1, 8192, 16));
                supportFormatList.add(new AV_Audio_Format(2, 48000, 16));
                supportFormatList.add(new AV_Audio_Format(3, 48000, 16));
                supportFormatList.add(new AV_Audio_Format(1, 48000, 16));
                boolean bFinded = false;
                int nnSelect = 0;
                // Picks the first preferred format that the device also reports. nnSelect ends as
                // that format's position in the device's list, not in this one. Example: the
                // device lists (1,8000,16) then (2,8000,16); (2,16000,16) finds no match,
                // (2,8000,16) matches at position 1, so nSelect becomes 1.
                for (AV_Audio_Format priFormat : supportFormatList) {
                    // Reset for each preferred entry so the count restarts from the head of the
                    // device's list.
                    nnSelect = 0;
                    for (AV_Audio_Format cliFormat : pOutAudioFormat.lstAudioFormat) {
                        if (cliFormat.equals(priFormat)) {
                            bFinded = true;
                            break;
                        }
                        ++nnSelect;
                    }

                    if (bFinded)
                        break;
                }
                if (bFinded) {
                    nSelect = nnSelect;
                } else {
              		showToast(R.string.preview_talk_format_not_support);

                    return false;
                }
            }
            AV_IN_Talk talkInfo = new AV_IN_Talk();
            
            // For VTO the talk is sent to the channel of the current window; otherwise the channel
            // fields stay 0.
            if(isShowVTOFun()){
          	    talkInfo.nTranfer = 1;
                talkInfo.nChannelID = getChannelNumByIndex();
                talkInfo.nChannelNum = getChannelNumByIndex();
          }else{
        	   talkInfo.nTranfer = 0;
	   	       talkInfo.nChannelID = 0;
	   	       talkInfo.nChannelNum = 0;
	   	  }
            talkInfo.nEncodeType = pOutAudioFormat.lstAudioFormat.get(nSelect).nEncodeType;
            talkInfo.nBitsPerSample = pOutAudioFormat.lstAudioFormat.get(nSelect).nBitsPerSample;
            talkInfo.nSamplesPerSecond = pOutAudioFormat.lstAudioFormat.get(nSelect).nSamplesPerSecond;

            talkInfo.playerEventListener = this;
            talkInfo.talkStatusListener = this;

            // mIsTalking turns true only when the SDK returned a handle; stopTalk runs its cleanup
            // only while mTalk is non-null.
            mTalk = AVNetSDK.AV_StartTalk(loginHandle, talkInfo, null);
            if (mTalk == null) {
                showToast(R.string.preview_talk_failed);
                return false;
            } else {
                mIsTalking = true;
            }
            return true;
        }
    }

    private void surfaceClickOfFav(int id) {
        stopHideHorMenu();

        if (realplayerManager.getPlayerItem(getCurrentIndex(id)) != null) {
            if (mWindowViews[id].surfaceFav.isSelected()) {
                mWindowViews[id].surfaceFav.setSelected(false);
                mFavSelectMap.remove(getCurrentIndex(id));
            } else {
                // Adding is refused once the group's existing channels plus pending selections
                // reach 256; deselecting is never limited.
                if (mCurGroup.getChannelMap().size() + mFavSelectMap.size() >= 256) {
                    showToast(R.string.fav_save_max_camera);
                    return;
                }
                mWindowViews[id].surfaceFav.setSelected(true);
                // Keyed by global window index; the stored value is not read here.
                mFavSelectMap.put(getCurrentIndex(id), 0);
            }

            // Select-all shows whether every open window is currently selected.
            if (RealplayerManager.instance().getWindowsNum() == mFavSelectMap.size()) {
                mFavSelectAll.setSelected(true);
            } else {
                mFavSelectAll.setSelected(false);
            }
        }
    }


    private void surfaceClickOfSound(int windowId) {
        // Acts only while sound is on. Audio moves from the previously current view to the clicked
        // one, for both the live and the playback player.
        if (mSoundOn) {
            if(mWindows[getStartIndex()+mCurrentViewId].isPlaySuccess()){
                realplayerManager.closeAudio(getStartIndex()+mCurrentViewId);
            }
            
            if (mWindows[getCurrentIndex(mCurrentViewId)].getPlaybackPlayer() != null) {
                AV_HANDLE handle = mWindows[getCurrentIndex(mCurrentViewId)].getPlaybackPlayer();
                ((CPlayBack) handle).closeAudio();
            }

            if(mWindows[getStartIndex()+windowId].isPlaySuccess()){
                realplayerManager.openAudio(getStartIndex()+windowId);
            }
            
            if (mWindows[getCurrentIndex(windowId)].getPlaybackPlayer() != null) {
                AV_HANDLE handle = mWindows[getCurrentIndex(windowId)].getPlaybackPlayer();
                ((CPlayBack) handle).openAudio();
            }
        }
    }

    private void surfaceClickOfUI(int windowId) {
    	// An index of 256 or more lies past mWindows, so the old view is unchosen without looking
    	// up its window.
    	if (getCurrentIndex() >= 256) {
    		mWindowViews[mCurrentViewId].unChoose(false);
    	} else {
    		mWindowViews[mCurrentViewId].unChoose(mWindows[getCurrentIndex()].isPlaySuccess());
    	}

        mWindowViews[windowId].choose(mWindows[getCurrentIndex(windowId)].isPlaySuccess());
    }

    private void surfaceClickOfClearFlashLight() {
        if (mCurrentMenuView == mMenuFlashLight) {
            clearPreMenuIcon();
            showSecondHomePanel();
        }
    }

    private void surfaceClickOfHorMenu() {
		if (!mIsPortrait) {
			// 0 is View.VISIBLE.
			if (mWidthScreenMenu.getVisibility() == 0) {
				mWidthScreenMenu.setVisibility(View.GONE);
				mWidthScreenMenu.startAnimation(mHideHorMenuAnimation);
				// The tag records whether mContralView is attached to the screen wall; it must
				// hold a Boolean or this cast fails.
				if ((Boolean) mContralView.getTag()) {
					mScreenWallLayout.removeView(mContralView);
					mContralView.setTag(false);
				}
				stopHideHorMenu();
			} else {
				mWidthScreenMenu.setVisibility(View.VISIBLE);
				mWidthScreenMenu.startAnimation(mAnimation);
				// Auto-hide is armed only while the cloud function bar is hidden.
				if (mHorCloudFunctionyout.getVisibility() == View.GONE) {
					startHideHorMenu();
				}
			}
		}
	}
    private void surfaceClickOfPlaybackMenu(int id) {
        if (mIsPlayback) {
            if (mWindows[getCurrentIndex(id)].getPlaybackPlayer() != null) {
                clearPreMenuIcon();
                if (mMenuSecondHome.getVisibility() == View.GONE) {
                    showSecondHomePanel();
                }
                enableMenu(MenuMode.PLAYBACK_WINDOW);
            } else {
                enableMenu(MenuMode.PLAYBACK_OTHER_WINDOW);
            }
        } else {
            enableMenu(MenuMode.NORMAL);
        }
    }
    
    private void switchToPreview(int windowId) {
    	Log.d("RealplayerManager","\ufffd\ufffd\ufffd\u00b4\udabe\udebc\ufffd\ufffd\ufffd");
        // windowId is a global index; it is mapped to its view slot so that view's surface is
        // given to the player.
        int viewId = getViewIndexBywindowIndex(windowId);
        ArrayList<View> views = new ArrayList<View>();
        startOpenAndGetView(views, viewId);
        realplayerManager.playOneChannel(windowId, views.get(0));
    }

    private void startOpenAndGetView(ArrayList<View> views, int viewId) {
        // A list created here is never seen by the caller, so callers must pass their own list to
        // get the surface back.
        if (views == null)
            views = new ArrayList<View>();
        Message mMessage = mHandler.obtainMessage();
        // Message 118 goes to mHandler with the view slot in arg1, before the surface is added to
        // the list.
        mMessage.what = 118;
        mMessage.arg1 = viewId;
        mHandler.sendMessage(mMessage);
        views.add(mWindowViews[viewId].surfaceView);
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d("fragement", "onActivityCreated" + this);
		super.onActivityCreated(savedInstanceState);
	}
}
