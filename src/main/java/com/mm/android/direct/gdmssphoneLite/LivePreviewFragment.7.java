package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.mm.android.avnetsdk.param.ConnectStatusListener;
import com.mm.android.avnetsdk.param.IAV_NetWorkListener;
import com.mm.android.avnetsdk.param.IAV_NotifyProcess;
import com.mm.android.avnetsdk.param.IAV_PlayerEventListener;
import com.mm.android.avnetsdk.param.IAV_TalkStatusNotify;
import com.mm.android.avplaysdk.IViewListener;
import com.mm.android.direct.db.MemoryChannel;
import com.mm.android.direct.db.MemoryChannelManager;
import com.mm.android.manager.DisconnectEventListener;
import com.mm.android.manager.ILoginResultListener;
import com.mm.android.manager.IPlayerEventListenr;
import com.mm.android.manager.RealPlayer;
import com.mm.android.manager.RealplayerManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LivePreviewFragment extends Fragment implements IViewListener, IAV_NetWorkListener, IAV_PlayerEventListener, ConnectStatusListener, IPlayerEventListenr, ILoginResultListener, DisconnectEventListener, MainActivity.OnExitListener, IAV_NotifyProcess, IAV_TalkStatusNotify {

    private Activity mActivity;

    //记录ScreenWall中每个窗口
    private Window_module_new[] mWindows = new Window_module_new[256];
    private Window_widget_module[] mWindowViews = new Window_widget_module[16];
    private AbsoluteLayout mScreenWallLayout;
    private boolean mIsFullScreen = false;
    private WindowMode mCurrentWindowMode = WindowMode.Four;
    private int mCurrentViewId = 0;
    private int mCurrentPage = 0;
    private int mTotalPages = 1;
    private int mFragmentMode = 0;
    private RealplayerManager realplayerManager;
    private MemoryChannelManager memoryChannelManager;

    private WindowMode mTempWindowMode = WindowMode.NONE;
    
    private enum WindowMode {
        CLOUDMODE,ONE, Four, Nine, SixTeen, NONE
    }
    
    private RelativeLayout mParentFunctionLayout;
    private RelativeLayout mFunctionLayout;
    private ImageView[] mTips;
    private ImageView[] mHorTips;
    private LinearLayout mTipsSwitch;
    private LinearLayout mHorTipsSwitch;
    private TextView mCurrentPageText;
    private TextView mHorCurrentPageText;
    private Animation mAnimation;

    private View mMenuSecondHome;
    private View mMenuSecondStream;
    private PopupWindow mMenuSecondFavorite;
    private PopupWindow mStreamSettingView;
    private ImageView mCurrentMenuView;
    private ImageView mHomeWindow4;
    private ImageView mHomeWindow9;
    private ImageView mHomeWindow16;
    private ImageView mMemorySwitch;
    private ImageView mHomeFavorit;

    private void initHomeFunctionPanel(View view) {
        mAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.bottom_to_top);
        //功能区
        mParentFunctionLayout = (RelativeLayout) view.findViewById(R.id.parent_fuction_layout);
        mFunctionLayout = (RelativeLayout) view.findViewById(R.id.function_layout);
        mTipsSwitch = (LinearLayout) view.findViewById(R.id.realplay_switch);
        mHorTipsSwitch = (LinearLayout) view.findViewById(R.id.hor_realplay_switch);
        mCurrentPageText = (TextView) view.findViewById(R.id.page_text);
        mHorCurrentPageText = (TextView) view.findViewById(R.id.hor_page_text);

        // There are 8 page dots for portrait and 5 for landscape. Only the first is visible and
        // marked selected until pages are counted.
        mTips = new ImageView[8];
        mHorTips = new ImageView[5];
        for (int i = 0; i < mTips.length; i++) {
            ImageView tip = new ImageView(mActivity);
            Gallery.LayoutParams lp = new Gallery.LayoutParams(10, 5);
            tip.setLayoutParams(lp);
            mTips[i] = tip;
            if (i == 0) {
                mTips[i].setBackgroundResource(R.drawable.liveperview_selected);
            } else {
                mTips[i].setBackgroundResource(R.drawable.liveperview_unselected);
                mTips[i].setVisibility(View.GONE);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = 5;
            layoutParams.rightMargin = 5;

            mTipsSwitch.addView(tip, layoutParams);
        }

        for (int i = 0; i < mHorTips.length; i++) {
            ImageView tip = new ImageView(mActivity);
            Gallery.LayoutParams lp = new Gallery.LayoutParams(10, 5);
            tip.setLayoutParams(lp);
            mHorTips[i] = tip;
            if (i == 0) {
                mHorTips[i].setBackgroundResource(R.drawable.liveperview_selected);
            } else {
                mHorTips[i].setBackgroundResource(R.drawable.liveperview_unselected);
                mHorTips[i].setVisibility(View.GONE);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = 10;
            layoutParams.rightMargin = 10;

            mHorTipsSwitch.addView(tip, layoutParams);
        }
        mMenuSecondHome = view.findViewById(R.id.menu_second_home);
        mHomeWindow4 = ((ImageView) mMenuSecondHome.findViewById(R.id.home_four_windows));
        mHomeWindow4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the mode already shown is ignored. A pending temporary mode is
                // cleared so the explicit choice is not overridden.
                if (mCurrentWindowMode != WindowMode.Four) {
                    stopEPTZ();
                    resetCurrentMenuView();
                    mTempWindowMode = WindowMode.NONE;
                    normalMode(WindowMode.Four, true, false);
                }
            }
        });
        mHomeWindow9 = (ImageView) mMenuSecondHome.findViewById(R.id.home_nine_windows);
        mHomeWindow9.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mCurrentWindowMode != WindowMode.Nine) {
                    stopEPTZ();
                    resetCurrentMenuView();
                    mTempWindowMode = WindowMode.NONE;
                    normalMode(WindowMode.Nine, true, false);
                }
            }
        });
        mHomeWindow16 = (ImageView) mMenuSecondHome.findViewById(R.id.home_sixteen_windows);
        mHomeWindow16.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mCurrentWindowMode != WindowMode.SixTeen) {
                    stopEPTZ();
                    resetCurrentMenuView();
                    mTempWindowMode = WindowMode.NONE;
                    normalMode(WindowMode.SixTeen, true, false);
                }
            }
        });
        mMemorySwitch = (ImageView) mMenuSecondHome.findViewById(R.id.home_memory_switch);
        mMemorySwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// This works as a toggle. With no open windows the saved memory layout and
            	// channels are restored; otherwise everything is saved and closed. A missing
            	// memory entry or an empty channel list does nothing.
            	if(realplayerManager.getWindowsNum() == 0){
            		MemoryChannel oldChannel = memoryChannelManager.getMemoryChannel();
            		if(oldChannel != null){
            			int split = oldChannel.getSplite();
            			List<Integer> channels = oldChannel.getChannelIds();
            			if(channels.size() != 0){
            				// The split is recorded before changeWindow so the views are built for
            				// the saved layout before its channels play.
            				recordWindowMode(getWindowMode(split));
            				changeWindow(true);
            				playChannels(channels, 1);
            			}
            		}
            	}else{
            		saveAndcloseAll();
            	}
            }
        });
        mHomeFavorit = (ImageView) mMenuSecondHome.findViewById(R.id.home_favorite);
        mHomeFavorit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMenuSecondFavorite.showAtLocation(mScreenWallLayout, Gravity.BOTTOM, 0, 0);
            }
        });
    }

    private void initSecondPanel(View parent) {
        initHomeFunctionPanel(parent);
        initCloudPanel(parent);
        initStreamPanel(parent);
        initFavoritePanel(parent);
        initAlarmOutPanel(parent);
        initFlashLightPanel(parent);
        initColorPanel(parent);
        // This starts as a detached placeholder ImageView rather than null, before any menu item
        // is chosen.
        mCurrentMenuView = new ImageView(mActivity);
    }

    private void initStreamPanel(View parent) {
        mMenuSecondStream = parent.findViewById(R.id.menu_second_stream);
        LinearLayout stream_hd = (LinearLayout) mMenuSecondStream.findViewById(R.id.stream_hd);
        LinearLayout stream_sd = (LinearLayout) mMenuSecondStream.findViewById(R.id.stream_sd);
        LinearLayout stream_hd_edit = (LinearLayout) mMenuSecondStream.findViewById(R.id.stream_hd_edit);
        LinearLayout stream_sd_edit = (LinearLayout) mMenuSecondStream.findViewById(R.id.stream_sd_edit);
        // Index 0 is used for the hd row and 1 for the sd row, both for switching and for editing.
        stream_hd.setOnClickListener(new ChangeStreamRateListener(0));
        stream_sd.setOnClickListener(new ChangeStreamRateListener(1));
        View streamPanel = View.inflate(mActivity, R.layout.fream_setting, null);
        mStreamSettingView = new PopupWindow(streamPanel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mStreamSettingView.setOutsideTouchable(true);
        // A PopupWindow only closes on outside touches when it has a background, hence the empty
        // BitmapDrawable.
        mStreamSettingView.setBackgroundDrawable(new BitmapDrawable());
        stream_hd_edit.setOnClickListener(new GetStreamCnfigListener(0));
        stream_sd_edit.setOnClickListener(new GetStreamCnfigListener(1));
    }

    private boolean isOneWindow() {
        // Cloud mode also counts as a single window.
        return mCurrentWindowMode == WindowMode.ONE || mCurrentWindowMode == WindowMode.CLOUDMODE;
    }

	private boolean isShowVTOFun() {
		// The VTO functions appear only when the OEM flag is exactly "true" and the fragment runs
		// in mode 3.
		return OEMConfig.instance().getEnableVTO().equals("true") && (mFragmentMode == 3);
	}

    private Timer mCaptureTimer;
    private TimerTask mCaptureTimerTask;

    private void multiCapture(int windowIdx, int curIdx) {
        if(mWindows[curIdx] != null) {
            // Only one capture task runs at a time, and only for a playing window. It fires at
            // once and then every 1000 ms.
            if (mWindows[curIdx].isPlaying() && mCaptureTimerTask == null) {
                mCaptureTimer = new Timer();
                mCaptureTimerTask = new CaptureTimerTask(windowIdx, curIdx);
                mCaptureTimer.scheduleAtFixedRate(mCaptureTimerTask, 0, 1000);
            }
        }
    }

    private void normalMode(final WindowMode windowMode, final boolean action, final boolean loading) {
        // Taken before the mode changes so the posted task can detach the players of the old page.
        final int preStartIndex = getStartIndex();
        final int preEndIndex = getEndIndex();
        final int split = getShowWindowCount(windowMode);
        int currentIndex = 0;
        int startIndex;
        ArrayList<View> showViews = new ArrayList<View>();
        currentIndex = getCurrentIndex(mCurrentViewId);
        int currentCount = realplayerManager.getWindowsNum();
        if (currentCount > 0) {
            int number = 0;
            // Page count is rounded up. For example, 10 open windows with split 4 gives 10/4 = 2
            // pages plus one for the remainder 2, so 3.
            mTotalPages = currentCount / split;
            number = currentCount % split;
            if (number > 0) {
                mTotalPages += 1;
            }
            startIndex = getStartIndex();
            if (windowMode == WindowMode.ONE || windowMode == WindowMode.CLOUDMODE) {
                mCurrentPage = getCurrentIndex();
                // In one-window mode the current page may lie past the pages counted from open
                // windows, so the total grows to include it.
                if (mTotalPages < mCurrentPage + 1) {
                    mTotalPages = mCurrentPage + 1;
                }

                // Every channel of the page being left is stopped except the one that will fill
                // the single window.
                for (int i = startIndex; i < getEndIndex(); i++) {
                    if (i == mCurrentPage) {
                        continue;
                    }
                    realplayerManager.stopOneChannel(i);
                }
            } else {
                // The new page is the one holding the first successfully playing window of the
                // page shown now. For example, window 5 with split 4 gives page 1. If none is
                // playing, the current start index is used.
                boolean flag = false;
                for (int i = getStartIndex(); i < (getStartIndex() + getShowWindowCount(mCurrentWindowMode)); i++) {
                    if (mWindows[i].isPlaySuccess()) {
                        startIndex = i;
                        mCurrentPage = i / split;
                        flag = true;
                        break;
                    }
                }
                if (!flag) {
                    startIndex = getStartIndex();
                    mCurrentPage = startIndex / split;
                }
                RealPlayer realPlayer;
                // mCurrentWindowMode has not been changed yet in this method, so this tests the
                // layout being left. The single player is detached and its view closed before the
                // grid is rebuilt.
                if (isOneWindow()) {
                    realPlayer = realplayerManager.getRealPlayer(startIndex);
                    if(realPlayer != null) {
                        if (realPlayer.isAttachView()) {
                            realPlayer.detachPlayView();
                        }
                    }
                    mWindowViews[getViewIndexBywindowIndex(startIndex)].close();
                }
                // Compare how many slots follow startIndex in the old layout and in the new one.
                // For example, going from 9 to 4 with startIndex 5: currentFloor 6, startIndif 3,
                // nextIndiff 2, so only window 8 is closed. The new page 1 holds windows 4 to 7.
                int currentFloor = startIndex % getShowWindowCount(mCurrentWindowMode) + 1;
                int startIndif = getShowWindowCount(mCurrentWindowMode) - currentFloor;
                int nextIndiff = split - (startIndex % split + 1);
                if (startIndif > nextIndiff) {
                    // nextIndiff becomes the first window index past the new page. The loop stops
                    // early at the first index for which UIUtility.checkIndex returns true.
                    nextIndiff += startIndex + 1;
                    // close the windows that no longer fit on the new page
                    for (int i = nextIndiff; i <= startIndif + startIndex; i++) {
                        if (UIUtility.checkIndex(i)) {
                            break;
                        }
                        mWindowViews[getViewIndexBywindowIndex(i)].close();
                        realplayerManager.stopOneChannel(i);
                    }
                }
            }
        } else {
            // With no open windows the layout always shows a single first page.
            mTotalPages = 1;
            mCurrentPage = 0;
        }
        recordWindowMode(windowMode);
        mIsFullScreen = false;
        if (!isOneWindow()) {
        	showViews = getShowViews(realplayerManager.getWindowsNum(), false);
        }   
        changeWindow(action);
        resetCurrentWindow(currentIndex);
        final ArrayList<View> openViews = showViews;
        // Detaching and starting the page are posted to mHandler, so they run after changeWindow
        // and resetCurrentWindow have rebuilt the views.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                // With loading true nothing is detached or started; the caller handles playback.
                if (!loading) {
                    // Going to a single window skips detaching here, because the other channels
                    // were already stopped above.
                    if (windowMode != WindowMode.ONE && windowMode != WindowMode.CLOUDMODE) {
                        for (int i = preStartIndex; i < preEndIndex; i++) {
                            RealPlayer realPlayer = realplayerManager.getRealPlayer(i);
                            if(realPlayer != null) {
                                if (realPlayer.isAttachView()) {
                                    realPlayer.detachPlayView();
                                }
                            }
                        }
                    }
                    realplayerManager.startPlayPage(split, mCurrentPage, openViews);
                }
            }
        });

    }

}
