package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_PlayBackByTime;
import com.mm.android.avnetsdk.param.AV_IN_QueryUserInfo;
import com.mm.android.avnetsdk.param.AV_OUT_QueryUserInfo;
import com.mm.android.avnetsdk.param.AV_Time;
import com.mm.android.avnetsdk.param.ConnectStatusListener;
import com.mm.android.avnetsdk.param.IAV_NetWorkListener;
import com.mm.android.avnetsdk.param.IAV_NotifyProcess;
import com.mm.android.avnetsdk.param.IAV_PlayerEventListener;
import com.mm.android.avnetsdk.param.IAV_TalkStatusNotify;
import com.mm.android.avnetsdk.protocolstack.AuthType;
import com.mm.android.avnetsdk.protocolstack.ProtocolDefine;
import com.mm.android.avplaysdk.IPlayView;
import com.mm.android.avplaysdk.IViewListener;
import com.mm.android.direct.db.Channel;
import com.mm.android.direct.db.DeviceManager;
import com.mm.android.direct.db.Group;
import com.mm.android.direct.db.GroupManager;
import com.mm.android.direct.db.MemoryChannel;
import com.mm.android.direct.db.MemoryChannelManager;
import com.mm.android.manager.DisconnectEventListener;
import com.mm.android.manager.ILoginResultListener;
import com.mm.android.manager.IPlayerEventListenr;
import com.mm.android.manager.LoginHandleManager;
import com.mm.android.manager.RealplayerManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LivePreviewFragment extends Fragment implements IViewListener,IAV_NetWorkListener,IAV_PlayerEventListener,
                                                            ConnectStatusListener,IPlayerEventListenr, ILoginResultListener,
                                                             DisconnectEventListener,MainActivity.OnExitListener,IAV_NotifyProcess,IAV_TalkStatusNotify{
  
	private int mShowSecond = 0;
	private int mCurrentViewId = 0; // 表示当前选择的view Id
	private int mPrePlaybackTime = 15;
	private int mCurrentPage = 0;//当前第几页，从0开始
	private int mTotalPages = 1;

	private Window_module_new[] mWindows = new Window_module_new[256];
	private Window_widget_module[] mWindowViews = new Window_widget_module[16];

	private WindowMode mCurrentWindowMode = WindowMode.Four;
	private WindowMode mPreWindowMode = WindowMode.Four;

	private LoginHandleManager loginHandleManager;
	private DeviceManager deviceManager;
	private RealplayerManager realplayerManager;
	private MemoryChannelManager memoryChannelManager;

	private MsgHelper mHelper;
	
	private View guideLivePreviewLayout,guideCloudLayout,guidePlayViewLayout1,guidePlayViewLayout2;
	SharedPreferences.Editor editor;
	private Activity mActivity;
	
	private List<Group> mGroupList = new ArrayList<Group>();
	
	/**portrait */
	private LinearLayout mTipsSwitch;
	private TextView mCurrentPageText;
	private ImageView[] mTips;//圆圈图标
	
	/**horizontal */
	private ImageView menu_hor_talk;
	private LinearLayout mHorTipsSwitch;
	private TextView mHorCurrentPageText;
	private ImageView[] mHorTips;//圆圈图标
	
	private AbsoluteLayout mScreenWallLayout;
	private PopupWindow mPopupWindow;
	private boolean mIsPortrait = true;
	private boolean mIsFullScreen = false;
	private boolean mIsFavMode = false;   //是否处于收藏夹编辑模式
	private boolean mSoundOn = false;  //是否开启了声音
	private boolean mHorIsShowSecondMenu = false; //是否显示了横屏二级菜单
    private boolean mIsPlayback = false; //是否是在回放
	private ImageView mFlingView;
	private ImageView mCurrentMenuView = null;
    private Animation mHideHorMenuAnimation;
	
	private String mPushMsg = null;    //有推送来的消息，播放对应的通道
	
	private ImageView mMenuTalk,mMemorySwitch;

	private PopupWindow mMenuSecondFavorite;  //收藏夹按钮的弹框
	private PopupWindow mMenuSecondFavoriteEdit;  //收藏夹编辑的弹框
	private Group mCurGroup;  //当前所选的组
	private LinearLayout mFavSelectAll;
	//记录收藏夹选中的窗口index
	private HashMap<Integer, Integer> mFavSelectMap = new HashMap<Integer, Integer>();  

	private enum WindowMode {
		CLOUDMODE,
		ONE,
		Four,
		Nine,
		SixTeen,
		NONE
	}
    
    private void recordWindowMode(WindowMode mode) {
            if(!isOneWindow()) {
                mPreWindowMode = mCurrentWindowMode;
            }
            mCurrentWindowMode = mode;
            Log.d("fragment", "recordWindowMode:"+mCurrentWindowMode+"----"+this);
            if(isOneWindow()) {
                mIsFullScreen = true;
            }
    }
    
    private AV_HANDLE requestPlayback(int index, String name) {
		// 查询用户是否有回放权限
		int deviceId =  realplayerManager.getDeviceID(index);
		AV_HANDLE avHandle = getLoginHandleByIndex(index, 1);
		AV_IN_QueryUserInfo inQueryInfo = new AV_IN_QueryUserInfo();
		inQueryInfo.nChanneID = getChannelNumByIndex();
		inQueryInfo.authTpe = AuthType.REPLAY;
		AV_OUT_QueryUserInfo outQueryInfo = new AV_OUT_QueryUserInfo();
		AV_HANDLE playerhandle = null;
		if (!AVNetSDK.AV_QuerryUserInfo(avHandle, inQueryInfo, outQueryInfo)) {
			showToast(R.string.login_timeout);
			mIsPlayback = false;
			Message msg = new Message();
	        msg.what = 123; // 设置当前通道失败
	        Bundle data = new Bundle();
	        data.putInt("num", index);
	        data.putString("textName", getString(R.string.login_timeout) + " - " + name);
	        msg.setData(data);
	        mHandler.sendMessage(msg);
			loginHandleManager.release(deviceId);	
			switchToPreview(index);
			return null;
		} else {
			if (!outQueryInfo.bHasPermission) {
				showToast(R.string.common_msg_no_permission);
				mIsPlayback = false;
				Message msg = new Message();
		        msg.what = 123; // 设置当前通道失败
		        Bundle data = new Bundle();
		        data.putInt("num", index);
		        data.putString("textName", getString(R.string.common_msg_no_permission) + " - " + name);
		        msg.setData(data);
		        mHandler.sendMessage(msg);
				switchToPreview(index);
				loginHandleManager.release(deviceId);
				return null;
			}
		}
		long curTime = realplayerManager.getRealPlayer(index).getCurPlayerTime();
		AV_Time endTime = ProtocolDefine.getAV_Time(curTime);
		AV_Time startTime = ProtocolDefine.getAV_Time(curTime - mPrePlaybackTime);
		AV_IN_PlayBackByTime stuTime = new AV_IN_PlayBackByTime();
		stuTime.nChannelID = getChannelNumByIndex();
		stuTime.nRecordType = 0;
		  //根据当前码流类型选择回放码流
        stuTime.nSubType = realplayerManager.getRealPlayer(getCurrentIndex())
                                            .getCurrentStreamType() == 0 ? 1 : 2;
		stuTime.playerEventListener = this;
		stuTime.netWorkListener = this;
		stuTime.stuStartTime = startTime;
		stuTime.stuEndTime = endTime;
		stuTime.playView = (IPlayView) mWindowViews[mCurrentViewId].surfaceView;
		stuTime.pUserParam = mCurrentViewId;
		playerhandle = AVNetSDK.AV_PlayBackByTime(avHandle, stuTime, null);
		
		
		if (playerhandle != null) { 
		    Log.d("RealplayerManager", "");
			Message msg = mHandler.obtainMessage();
			Bundle data = new Bundle();
			msg.what = 122; // 设置当前通道成功
			data.putInt("num", index);
			data.putString("textName", name);
			msg.setData(data);
			mHandler.sendMessage(msg);
			if (mSoundOn) {
				AVNetSDK.AV_OpenAudio(playerhandle);
			}
		} else {
		    Log.d("RealplayerManager", "");
			int err = AVNetSDK.AV_GetLastError();
			showToast(mHelper.getMsg(err));
			Message msg = mHandler.obtainMessage();
			Bundle data = new Bundle();
			msg.what = 123; // 设置当前通道失败
			data.putInt("num", index);
			data.putString("textName", getString(mHelper.getMsg(err)) + " - " + name);
			msg.setData(data);
			mHandler.sendMessage(msg);
			mIsPlayback = false;
			loginHandleManager.release(deviceId);
			switchToPreview(index);
		}
		mWindows[index].setPlaybackPlayer(playerhandle);
		return playerhandle;
	}

	private void resetCurrentMenuView() {
		if(mCurrentMenuView != null) {
			mCurrentMenuView.setSelected(false);
			mCurrentMenuView = null;
		}
	}
	
	private void resetCurrentWindow(int nextChoose) {
		if (!isOneWindow()) {
			int showWindowCount = getShowWindowCount(mCurrentWindowMode);
	        mWindowViews[mCurrentViewId].unChoose(false);
	        if(nextChoose >= getStartIndex() && nextChoose <= getEndIndex()) {
	        	mCurrentViewId = nextChoose % showWindowCount;
	        } else { //不在当前页内，则选中第一个窗口
	        	mCurrentViewId = 0;
	        }
	        
	        mWindowViews[mCurrentViewId].choose(mWindows[getCurrentIndex()].isPlaySuccess());

	        if(mSoundOn) {
	        	for(int i=getStartIndex(); i<getStartIndex()+showWindowCount; i++) {
	        		if (mWindows[i].isPlaySuccess()) {
	        			realplayerManager.closeAudio(i);
	        		}
	        	}
				if (mWindows[getCurrentIndex()].isPlaySuccess()) {
					realplayerManager.openAudio(getCurrentIndex());
				}
	        }
		}
	}
	
	/**
	 * 重设隐藏横屏模式的菜单的倒计时时间，保证每次点击都不在倒计时时间内隐藏
	 */
	private void resetHideHorMenu() {
	  if(!mIsPortrait) {
		  mHideHorMenuAnimation.reset();
		  mShowSecond = 0;
	  }
	}
	
	/**
	 * 保存当前的模式及视频窗口
	 */
	private void saveAllPlayer() {
		if (realplayerManager.getWindowsNum() == 0) {
			return;
		}
		
		if (mPushMsg != null) { //临时开启了单个通道，则不保存现在的通道模式
			return;
		}
		
		MemoryChannel memoryChannel = new MemoryChannel();
		int pannelCount = getShowWindowCount(mCurrentWindowMode);
		memoryChannel.setSplite(pannelCount);
		List<Integer> channels = new ArrayList<Integer>();
		for (int i = 0; i < 256; i++) {
			if (realplayerManager.getPlayerItem(i) != null) {
				channels.add(getChannelLocalIdByIndex(i));
			}
		}
		memoryChannel.setChannelIds(channels);
		if(memoryChannelManager.getMemoryChannel() == null) {
			memoryChannelManager.addMemoryChannel(memoryChannel);
		} else {
			memoryChannelManager.upDateMemoryChannel(memoryChannel);
		}
	}
	
	private void saveAndcloseAll() {
	        // 点击退出，则保存并关闭所有视频
	    	mCurrentMenuView = null;
	    	stopEPTZ();
	    	saveAllPlayer(); 
	    	for(int i=0; i<256; i++) {
				mWindows[i].setPlaySuccess(false);
				mWindows[i].setPlaying(false);
				mWindows[i].setVTO(false);
			}
	    	
	    	int showcount = getShowWindowCount(mCurrentWindowMode);
	    	
			if(mCurrentWindowMode == WindowMode.CLOUDMODE) {
	    		mCurrentWindowMode = WindowMode.ONE;
	    	}
	    	
	        if(mCurrentWindowMode == WindowMode.ONE) { //单视频模式，
	        	closeOneWindow(mCurrentPage, 111);
	        } else { //多视频
	        	for(int i=0; i<showcount; i++) {
	        		closeOneWindow(getCurrentIndex(i), 111);
	        	}
	        }
			stopTalk();
			mMenuTalk.setImageResource(R.drawable.menu_first_talkoff);
			menu_hor_talk.setSelected(false);
	        realplayerManager.removeAllPlayers();
			mHandler.post(new Runnable() {
	    		@Override
	    		public void run() {
	    			mMemorySwitch.setImageResource(R.drawable.menu_home_openall);
	    			mTotalPages = 1;
	    			mCurrentPage = 0;
	    			setPageTips();
	    		}
	    	});
	}
	
    /**
     * 保存到收藏夹
     * @param flag 为2时把选中的通道加入原组并更新，否则新建一个组
     */
    private void saveGroup(Group group, int flag) {
        boolean isSuccess = false;
        if(flag == 2) {
            for(int i=0; i<256; i++) {
                if(mFavSelectMap.containsKey(i)) {
                    Channel channel = realplayerManager.getPlayerItem(i).getChannel();
                    int channelID = channel.getId();
                    int deviceID = channel.getdId();
                    String channelName = channel.getName();
                    String deviceName = deviceManager.getDeviceByID(deviceID).getDeviceName();
                    String channelTitle = deviceName + "-" + channelName;
                    group.getChannelMap().put(channelID, channelTitle);
                }
            }
            isSuccess = GroupManager.instance().updateGroup(group);
        } else {
            isSuccess = GroupManager.instance().addGroup(group);
            if(isSuccess) {
                List<Group> groups = GroupManager.instance().getAllGroups();
                mCurGroup = groups.get(groups.size()-1); 

                mGroupList.add(mCurGroup);

                setFavMode(true);
            }
        }
        Message msg = mHandler.obtainMessage();
        Bundle data = new Bundle();
        msg.what = 120;
        data.putBoolean("", isSuccess);
        msg.setData(data);
        mHandler.sendMessage(msg);
    }
	
    
    private void setCurrentTip(int currentPage) {
    	
    	if(mIsPortrait) {
    		for (int i = 0; i < mTips.length; i++) {
                if (i == currentPage) {
                	mTips[i].setBackgroundResource(R.drawable.liveperview_selected);
                } else {
                	mTips[i].setBackgroundResource(R.drawable.liveperview_unselected);
                }
            }
    	} else {
    		for (int i = 0; i < mHorTips.length; i++) {
                if (i == currentPage) {
                	mHorTips[i].setBackgroundResource(R.drawable.liveperview_selected);
                } else {
                	mHorTips[i].setBackgroundResource(R.drawable.liveperview_unselected);
                }
            }
    	}
    }

    /**
     * @param isFavMode
     */
    private void setFavMode(boolean isFavMode) {
    	mHorIsShowSecondMenu = true;
        if(isFavMode) { //进入收藏夹编辑模式
            mIsFavMode = true;  
            setFavSelect(View.VISIBLE, false);
            mMenuSecondFavorite.dismiss();
            mMenuSecondFavoriteEdit.showAtLocation(mScreenWallLayout, Gravity.BOTTOM, 0, 0);
            stopHideHorMenu();
        } else { //退出编辑模式
            mIsFavMode = false;  
            mCurGroup = null;
            setFavSelect(View.GONE, false);
            mFavSelectAll.setSelected(false);
            mMenuSecondFavoriteEdit.dismiss();
            mMenuSecondFavorite.showAtLocation(mScreenWallLayout, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * @param visbility
     * @param isChoose 每个视频是否为选中状态
     */
    private void setFavSelect(int visbility, boolean isChoose) {
        for(int i=0; i<16; i++) {
            mWindowViews[i].surfaceFav.setVisibility(visbility); 
            if(realplayerManager.getPlayerItem(getCurrentIndex(i)) != null) {
                mWindowViews[i].surfaceFav.setSelected(isChoose);
            } else {
                mWindowViews[i].surfaceFav.setSelected(false);
            }
        }
        mFavSelectMap.clear();
        if(isChoose) {
            for(int i=0; i<256; i++) {
                if(realplayerManager.getRealPlayer(i) != null) {
                    mFavSelectMap.put(i, 0);
                }
            }
        }
    }
	
	private void setGuideListener() {
		guideLivePreviewLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editor.putBoolean("first_livepreview", false);
				editor.commit();
				guideLivePreviewLayout.setVisibility(View.GONE);
			}
		});
		
		guideCloudLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editor.putBoolean("first_cloud", false);
				editor.commit();
				guideCloudLayout.setVisibility(View.GONE);
			}
		});
		
		guidePlayViewLayout1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editor.putBoolean("first_playview_1", false);
				editor.commit();
				guidePlayViewLayout1.setVisibility(View.GONE);
			}
		});
		
		guidePlayViewLayout2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editor.putBoolean("first_playview_2", false);
				editor.commit();
				guidePlayViewLayout2.setVisibility(View.GONE);
			}
		});
		
		
	}
	
	private void setPageTips() {
		
		if(mIsPortrait) {
			if(mTotalPages > 8) {
				String pageText = (mCurrentPage+1) + "/" + mTotalPages;
				mCurrentPageText.setText(pageText);
				mTipsSwitch.setVisibility(View.GONE);				
				mCurrentPageText.setVisibility(View.VISIBLE);
			} else {
				mTipsSwitch.setVisibility(View.VISIBLE);
				mCurrentPageText.setVisibility(View.GONE);
				
				setCurrentTip(mCurrentPage);
				showTips();
			}
		} else {
			if(mTotalPages > 5) {
				String pageText = (mCurrentPage+1) + "/" + mTotalPages;
				mHorCurrentPageText.setText(pageText);
				mHorTipsSwitch.setVisibility(View.GONE);				
				mHorCurrentPageText.setVisibility(View.VISIBLE);
			} else {
				mHorTipsSwitch.setVisibility(View.VISIBLE);
				mHorCurrentPageText.setVisibility(View.GONE);
				
				setCurrentTip(mCurrentPage);
				showTips();
			}
		}
		
	}
	
	private void showFlingIcon(int direction) {
		//当前窗口相对屏幕的坐标
		int[] location = new int[2];
		View surfaceView = mWindowViews[mCurrentViewId].surfaceBack;
		surfaceView.getLocationOnScreen(location);
		int len = 0;
		int measuredWidth = mFlingView.getMeasuredWidth();
		
		if (measuredWidth == 0 || measuredWidth > 90) { 
			measuredWidth = 90;
		}

		switch (direction) {
		case 0:
			mFlingView.setImageResource(R.drawable.ptz_up_h);
			mPopupWindow.showAtLocation(surfaceView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 32 + location[1]);
			break;
		case 1:
			mFlingView.setImageResource(R.drawable.ptz_down_h);
			mPopupWindow.showAtLocation(surfaceView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, (location[1] + surfaceView.getHeight()
					- measuredWidth - 32));
			break;
		case 2:
			mFlingView.setImageResource(R.drawable.ptz_left_h);
			mPopupWindow.showAtLocation(surfaceView, Gravity.TOP | Gravity.LEFT, 32, location[1] + surfaceView.getHeight() / 2 - measuredWidth
					/ 2);
			break;
		case 3:
			mFlingView.setImageResource(R.drawable.ptz_right_h);
			mPopupWindow.showAtLocation(surfaceView, Gravity.TOP | Gravity.RIGHT, 32, location[1] + surfaceView.getHeight() / 2 - measuredWidth
					/ 2);
			break;
		case 4:
			mFlingView.setImageResource(R.drawable.ptz_leftup_h);
			mPopupWindow.showAtLocation(surfaceView, Gravity.TOP | Gravity.LEFT, 32, location[1] + 32);
			break;
		case 5:
			mFlingView.setImageResource(R.drawable.ptz_rightup_h);
			mPopupWindow.showAtLocation(surfaceView, Gravity.TOP | Gravity.RIGHT, 32, location[1] + 32);
			break;
		case 6:
			mFlingView.setImageResource(R.drawable.ptz_leftdown_h);
			mPopupWindow.showAtLocation(surfaceView, Gravity.TOP | Gravity.LEFT, 32, (location[1] + surfaceView.getHeight()
					- measuredWidth - 32));
			break;
		case 7:
			mFlingView.setImageResource(R.drawable.ptz_rightdown_h);
			mPopupWindow.showAtLocation(surfaceView, Gravity.TOP | Gravity.RIGHT, 32, (location[1] + surfaceView.getHeight()
					- measuredWidth - 32));
			break;
		case 8:
			mFlingView.setImageResource(R.drawable.ptz_gesture_reduce);
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ptz_gesture_reduce);
			len = bmp.getHeight();
			bmp.recycle();
			bmp = null;
			mPopupWindow.showAtLocation(surfaceView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, location[1] + surfaceView.getHeight() / 2-len/2);
			break;
		case 9:
			mFlingView.setImageResource(R.drawable.ptz_gesture_enlarge);
			bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ptz_gesture_reduce);
			len = bmp.getHeight();
			bmp.recycle();
			bmp = null;
			mPopupWindow.showAtLocation(surfaceView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, location[1] + surfaceView.getHeight() / 2-len/2);
			break;
		case 10:
			mFlingView.setImageResource(R.drawable.ptz_arrow);
			mPopupWindow.showAtLocation(surfaceView, Gravity.TOP | Gravity.LEFT, 0, location[1]);
			break;
		default:
			break;
		}
		
		mHandler.postDelayed(new Runnable() {
			

			@Override
			public void run() {
				if(!mActivity.isFinishing()) {
					mPopupWindow.dismiss();
				}
			}
		}, 500);
	}
	
}
