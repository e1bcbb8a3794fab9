package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.widget.AbsoluteLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.param.ConnectStatusListener;
import com.mm.android.avnetsdk.param.IAV_NetWorkListener;
import com.mm.android.avnetsdk.param.IAV_NotifyProcess;
import com.mm.android.avnetsdk.param.IAV_PlayerEventListener;
import com.mm.android.avnetsdk.param.IAV_TalkStatusNotify;
import com.mm.android.avplaysdk.IViewListener;
import com.mm.android.manager.DisconnectEventListener;
import com.mm.android.manager.ILoginResultListener;
import com.mm.android.manager.IPlayerEventListenr;
import com.mm.android.manager.LoginHandleManager;
import com.mm.android.manager.RealplayerManager;
import java.util.ArrayList;

/**
 * Live preview screen: binds the portrait and landscape menus to the player windows and receives
 * network, player, login, talk and exit callbacks.
 */
public class LivePreviewFragment extends Fragment implements IViewListener,IAV_NetWorkListener,IAV_PlayerEventListener,ConnectStatusListener,IPlayerEventListenr,ILoginResultListener,DisconnectEventListener, MainActivity.OnExitListener , IAV_NotifyProcess, IAV_TalkStatusNotify{
    public static LivePreviewFragment instance = null;
    private Activity mActivity;
    private Animation mAnimation;
    private ProgressDialog mProgressDialog = null ;
	
    
    private MsgHelper mHelper;
    private LoginHandleManager loginHandleManager;
    private RealplayerManager realplayerManager;
    
    /**
     * mWindows is indexed by getCurrentIndex() and mWindowViews by mCurrentViewId; 16 view slots
     * match the largest grid, SixTeen.
     */
    private Window_module_new[] mWindows = new Window_module_new[256];
    private Window_widget_module[] mWindowViews = new Window_widget_module[16] ;
    private int mCurrentViewId = 0 ;
    private int mThreadIndex = 0;
    private boolean mIsOpenDialog = false;
    private boolean mSoundOn = false;
    private boolean mHorIsShowSecondMenu = false;
    private boolean mIsPlayback = false;
    
    private WindowMode mCurrentWindowMode = WindowMode.Four;
    
    private View mRootView;
	private AbsoluteLayout mScreenWallLayout;
    private RelativeLayout mHeightScreenMenu;
    private RelativeLayout mWidthScreenLayout;
    private RelativeLayout mWidthScreenMenu;
    private LinearLayout mWidthMenu;
    private FlashPopWindow mFlashPopWindow;
    private LinearLayout mHorCloudFunctionyout;
    private PopupWindow mPTZView;
    
    private ImageView mCurrentMenuView;
    private View mMenuSecondStream;
    private View mMenuSecondFlashlight;
    private View mMenuSecondColor;
    private PopupWindow mMenuSecondFavorite;
    private View mContralView;
    private View rightLine;
    private View leftLine;
    
    private ImageView mMenuRecord;
    private ImageView mMenuSnap;
    private ImageView mMenuPlayback;
    private ImageView mMenuStream;
    private ImageView mMenuAlarm;
    private ImageView mMenuUnlock;
    private ImageView mMenuSound;
    private ImageView mMenuTalk;
    private ImageView mMenuCloud;
    private ImageView mMenuEPTZ;
    private ImageView mMenuFlashLight;
    private ImageView mMenuColor;
    
    private ImageView mMenuHorCloud;
    private ImageView menu_hor_record;
    private ImageView menu_hor_EPTZ;
    private ImageView menu_hor_talk;
    private ImageView menu_hor_sound;
    private ImageView menu_hor_windowMode;
    private ImageView menu_hor_favorite;
    
    /**
     * mContralView must be set before this runs, because the three PTZ listeners below keep the
     * value it holds at construction time.
     */
    private void InitMenu(View rootView) {
        
        mHeightScreenMenu = (RelativeLayout) rootView.findViewById(R.id.menu_layout);
        // Keeps the portrait menu drawn above the video views in the same parent.
        mHeightScreenMenu.bringToFront();
        
        mMenuRecord = (ImageView) rootView.findViewById(R.id.menu_record);
        mMenuRecord.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                recordFunction();
            }
        });
        
        mMenuSnap = (ImageView) rootView.findViewById(R.id.menu_capture);
        mMenuSnap.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                snapShotFunction();
            }
        });
        
        mMenuPlayback = (ImageView) rootView.findViewById(R.id.menu_playback);
        mMenuPlayback.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
            	// Ignores taps while a connect dialog is up, so a second tap cannot start a second
            	// playback thread.
            	if (mIsOpenDialog){
					return ;
				}
            	stopEPTZ();
            	// Index and view id are captured now because the worker threads run after the user
            	// may have selected another window.
            	final int index = getCurrentIndex();
		        if (mCurrentMenuView == v){
		        	clearPreMenuIcon();
                    showSecondHomePanel();
		        }
            	final int viewIndex = mCurrentViewId;
            	final ArrayList views = new ArrayList();
            	// The same button toggles between live and playback; mIsPlayback says which way
            	// this tap goes.
            	if (mIsPlayback){
            		// With no playback player there is nothing to stop, so the tap is dropped
            		// without showing a dialog.
            		if (mWindows[index].getPlaybackPlayer()==null){
                		return ;
                	}
            		mProgressDialog = ProgressDialog.show(mActivity, getString(R.string.common_msg_wait), getString(R.string.common_msg_connecting));
            		mProgressDialog.setCancelable(false);
            		mIsOpenDialog = true ;
            		// The flag flips on the UI thread before the worker starts, so the next tap
            		// already sees live mode.
            		mIsPlayback = false ;
					new Thread("LivePreviewThread_" + (++mThreadIndex)){
            			public void run(){
            				loginHandleManager.release(realplayerManager.getDeviceID(index));
            				// Must run before the reference is cleared, since the stop call reads
            				// the player from the window.
            				AVNetSDK.AV_StopPlayBack(mWindows[index].getPlaybackPlayer());
                			mWindows[index].setPlaybackPlayer(null);
							// Menu state belongs to the UI thread, so it is posted back instead of
							// changed from the worker.
							mActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									enableMenu(MenuMode.NORMAL);
									v.setSelected(false);
								}
							});
                			Log.d("RealplayerManager", "\ufffd\ufffd\ufffd\u00b4\udabe\udebc\ufffd\ufffd\ufffd");
                			startOpenAndGetView(views, viewIndex);
                			// Relies on startOpenAndGetView having added at least one view; an
                			// empty list makes get(0) throw.
                			realplayerManager.playOneChannel(index, (View)views.get(0));
            			}
            		}.start();
                }else{
                	// Playback can only start from a window whose live stream is playing;
                	// otherwise the tap does nothing.
                	if (mWindows[index].isPlaySuccess()){
                		mProgressDialog = ProgressDialog.show(mActivity, getString(R.string.common_msg_wait), getString(R.string.common_msg_connecting));
                		mProgressDialog.setCancelable(false);
                		mIsOpenDialog = true ;
                		mIsPlayback = true ;
				        clearPreMenuIcon();
    		        	exitCloudMode();
                		showSecondHomePanel();
                		enableMenu(MenuMode.PLAYBACK_WINDOW);
    		        	
    		        	// The window title is read on the UI thread before the live channel stops
    		        	// and is handed to the worker.
    		        	final String textName = mWindowViews[mCurrentViewId].surfaceText.getText().toString();
    		        	realplayerManager.stopOneChannel(getCurrentIndex());
                    	v.setSelected(true);
                    	mCurrentMenuView = (ImageView)v;
                    	if (mSoundOn){
                        	realplayerManager.closeAudio(index);
                    	}
                    	mWindowViews[mCurrentViewId].setIconMode(AppDefine.CENTER_ICON_MODE.PROGRESSBAR);
                    	// The handler message carries the captured window id, so a later change of
                    	// selection does not redirect it.
                    	Message progressMsg = mHandler.obtainMessage();
                    	progressMsg.what = 118;
                        progressMsg.arg1 = viewIndex;
                        mHandler.sendMessage(progressMsg);
                		new Thread("LivePreviewThread_"+ (++mThreadIndex)){
                			public void run(){
                				requestPlayback(index, textName);
                				// The dialog is dismissed only after requestPlayback returns, and
                				// the worker clears mIsOpenDialog afterwards.
                				dismissDialog();
                        		mIsOpenDialog = false;
                			}
                		}.start();
                	}
                }
            }
        });
        
        mMenuCloud = (ImageView) rootView.findViewById(R.id.menu_cloud);
        mMenuCloud.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	cloudPortraitFunction(v);
            }
        });
        
        mMenuStream = (ImageView) rootView.findViewById(R.id.menu_stream);
        mMenuStream.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap on the selected icon closes its panel and returns to the home
                // panel.
                if (mCurrentMenuView == v) {
                    clearPreMenuIcon();
                    showSecondHomePanel();
                } else {
                    final int index = getCurrentIndex();
                    // The stream panel opens only for a playing window; clearing the old icon,
                    // EPTZ and cloud mode first leaves one panel open.
                    if (mWindows[index].isPlaySuccess()) {
                        clearPreMenuIcon();
                        stopEPTZ();
                        exitCloudMode();
                        v.setSelected(true);
                        mCurrentMenuView = (ImageView) v;
                        mMenuSecondStream.setVisibility(View.VISIBLE);
                        mMenuSecondStream.startAnimation(mAnimation);
                    }
                }
            }
        });
        
        mMenuAlarm = (ImageView) rootView.findViewById(R.id.menu_alarm);
        mMenuAlarm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	openAlarmOutFuntion(v);
            }
        });
        
        mMenuUnlock = (ImageView) rootView.findViewById(R.id.menu_unlock);
        // Only the exact string "false" hides unlock; any other value keeps it visible, though it
        // starts disabled.
        if (OEMConfig.instance().getEnableVTO().equals("false")) {
            mMenuUnlock.setVisibility(View.GONE);
        }
        enableUnLockMenu(false);
        mMenuUnlock.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	openDoor(v);
            }
        });
        
        mMenuSound = (ImageView) rootView.findViewById(R.id.menu_sound);
        mMenuSound.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openAudioFunction();
            }
        });
        mMenuTalk = (ImageView) rootView.findViewById(R.id.menu_talk);
        mMenuTalk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onAudioTalk();
            }
        });
        mMenuTalk.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                openTalkList();
                // Returning false leaves the long press unconsumed, so the click listener also
                // runs and onAudioTalk follows openTalkList.
                return false;
            }
        });
        
        mMenuEPTZ = (ImageView) rootView.findViewById(R.id.menu_eptz);
        // The same listener type serves both orientations and picks the handler from mIsPortrait
        // at click time.
        mMenuEPTZ.setOnClickListener(new EPTZClickListener());
        
        mMenuFlashLight = (ImageView) rootView.findViewById(R.id.menu_flash);
        mMenuFlashLight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentMenuView == v) {
                    clearPreMenuIcon();
                    showSecondHomePanel();
                } else {
                    final int index = getCurrentIndex();
                    // Flash needs a playing window and a channel number other than -1.
                    if (mWindows[index].isPlaySuccess() && getChannelNumByIndex() != - 1) {
                        clearPreMenuIcon();
                        stopEPTZ();
                        exitCloudMode();
                        v.setSelected(true);
                        mCurrentMenuView = (ImageView) v;
                        mMenuSecondFlashlight.setVisibility(View.VISIBLE);
                        mMenuSecondFlashlight.startAnimation(mAnimation);
                        // A new pop window is built on each open, using login handle slot 0 of the
                        // current window.
                        mFlashPopWindow = new FlashPopWindow(mActivity,mHelper,getLoginHandleByIndex(getCurrentIndex(),0),mMenuSecondFlashlight,mScreenWallLayout,mContralView);
                    	// Closing the pop window resets the menu the same way a second tap on the
                    	// icon does.
                    	mFlashPopWindow.setOnDismissLinstener(new FlashPopWindow.DismissListener() {
                            @Override
                            public void OnDismiss() {
                            	clearPreMenuIcon();
                            	showSecondHomePanel();
                            }
                        });
                    	mFlashPopWindow.showPopWindow();
                    }
                }
            }
        });
        
        mMenuColor = (ImageView) rootView.findViewById(R.id.menu_color);
        mMenuColor.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentMenuView == v) {
                    clearPreMenuIcon();
                    showSecondHomePanel();
                } else {
                    final int index = getCurrentIndex();
                    if (mWindows[index].isPlaySuccess() && getChannelNumByIndex() != - 1) {
                        clearPreMenuIcon();
                        stopEPTZ();
                        exitCloudMode();
                        v.setSelected(true);
                        mCurrentMenuView = (ImageView) v;
                        getColorState();
                        mMenuSecondColor.setVisibility(View.VISIBLE);
                        mMenuSecondColor.startAnimation(mAnimation);
                    }
                }
            }
        });
        
        mWidthScreenLayout = (RelativeLayout) rootView.findViewById(R.id.preview_landscape);
        mWidthScreenMenu = (RelativeLayout) rootView.findViewById(R.id.preview32_landscape);
        mWidthMenu = (LinearLayout) rootView.findViewById(R.id.preview32_land_menu);
        
        mHorCloudFunctionyout = (LinearLayout) rootView.findViewById(R.id.menu_hor_layout_cloud);
        ImageView menu_hor_capture = (ImageView) rootView.findViewById(R.id.menu_hor_capture);
        menu_hor_capture.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	snapShotFunction();
            	resetHideHorMenu();
            }
        });
        menu_hor_windowMode = (ImageView) rootView.findViewById(R.id.menu_hor_window_mode);
        menu_hor_windowMode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	mMenuHorCloud.setSelected(false);
            	clearCloudView();
                // Cycles ONE or CLOUDMODE to Four, then Nine, then SixTeen, then back to Four;
                // NONE matches no case and leaves the mode unchanged.
                switch (mCurrentWindowMode) {
                    case ONE:
                    case CLOUDMODE:
                    	normalMode(WindowMode.Four, true, false);
                    	// The icon shows the mode just switched to, not the next one.
                    	menu_hor_windowMode.setImageResource(R.drawable.horizontal_liveperview_4window_s);
                        break;
                    case Four:
                    	normalMode(WindowMode.Nine, true, false);
                    	menu_hor_windowMode.setImageResource(R.drawable.horizontal_liveperview_9window_s);
                        break;
                    case Nine:
                    	normalMode(WindowMode.SixTeen, true, false);
                    	menu_hor_windowMode.setImageResource(R.drawable.horizontal_liveperview_16window_s);
                        break;
                    case SixTeen:
                    	normalMode(WindowMode.Four, true, false);
                    	menu_hor_windowMode.setImageResource(R.drawable.horizontal_liveperview_4window_s);
                        break;
                }
                resetHideHorMenu();
            }
        });
        mMenuHorCloud = (ImageView) rootView.findViewById(R.id.menu_hor_cloud);
        mMenuHorCloud.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	cloudHorFunction(v);
            }
        });
        
        menu_hor_favorite = (ImageView) rootView.findViewById(R.id.menu_hor_favorite);
        menu_hor_favorite.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving the landscape cloud panel resets the mode to ONE before the favorites
                // panel opens.
                if (mHorCloudFunctionyout.getVisibility() == View.VISIBLE) {
                    clearHorCloudPanel();
                    mCurrentWindowMode = WindowMode.ONE;
                }
                // Auto-hide stops while a second-level menu is shown; mHorIsShowSecondMenu marks
                // that state.
                stopHideHorMenu();
                mHorIsShowSecondMenu = true;
                mMenuSecondFavorite.showAtLocation(mScreenWallLayout, Gravity.BOTTOM, 0, 0);
            }
        });
        
        menu_hor_sound = (ImageView) rootView.findViewById(R.id.menu_hor_sound);
        menu_hor_sound.setSelected(false);
        menu_hor_sound.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	openAudioFunction();
            	resetHideHorMenu();
            }
        });
        menu_hor_talk = (ImageView) rootView.findViewById(R.id.menu_hor_talk);
        menu_hor_talk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	onAudioTalk();
            	resetHideHorMenu();
            }
        });
        
        menu_hor_EPTZ = (ImageView) rootView.findViewById(R.id.menu_hor_eptz);
        menu_hor_EPTZ.setOnClickListener(new EPTZClickListener());
        
        ImageView menu_hor_alarm = (ImageView) rootView.findViewById(R.id.menu_hor_alarm);
        menu_hor_alarm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	if (mHorCloudFunctionyout.getVisibility() == View.VISIBLE) {
                    clearHorCloudPanel();
                    mCurrentWindowMode = WindowMode.ONE;
                }
            	mHorIsShowSecondMenu = true;
            	stopHideHorMenu();
            	openAlarmOutFuntion(v);
            	
            }
        });
        
        menu_hor_record = (ImageView) rootView.findViewById(R.id.menu_hor_record);
        menu_hor_record.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	recordFunction();
            	resetHideHorMenu();
                
            }
        });
        
        // PTZ control panels: 1 = zoom, 2 = focus, 3 = aperture
        ImageView menu_hor_ptz_zoom = (ImageView) rootView.findViewById(R.id.menu_hor_ptz_zoom);
        menu_hor_ptz_zoom.setOnClickListener(new ShowCloudControlListener(mContralView, 1));

        ImageView menu_hor_ptz_focus = (ImageView) rootView.findViewById(R.id.menu_hor_ptz_focus);
        menu_hor_ptz_focus.setOnClickListener(new ShowCloudControlListener(mContralView, 2));

        ImageView menu_hor_ptz_aperture = (ImageView) rootView.findViewById(R.id.menu_hor_ptz_aperture);
        menu_hor_ptz_aperture.setOnClickListener(new ShowCloudControlListener(mContralView, 3));

        ImageView menu_hor_ptz_locate = (ImageView) rootView.findViewById(R.id.menu_hor_ptz_locate);
        menu_hor_ptz_locate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag must already hold a Boolean; a null tag throws on unboxing. True means
                // the control view is attached to the screen wall and is removed before the PTZ
                // panel opens.
                if ((Boolean) mContralView.getTag()) {
                    mScreenWallLayout.removeView(mContralView);
                    mContralView.setTag(false);
                }
                mPTZView.showAtLocation(mRootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });

        
        final HorizontalScrollView hScroll = (HorizontalScrollView) rootView.findViewById(R.id.hscroll_layout);

        final ImageView img_left = (ImageView) rootView.findViewById(R.id.leftpull);

        final ImageView img_right = (ImageView) rootView.findViewById(R.id.rightpull);
        // Arrow and edge-line visibility follow the scroll offset in pixels: up to 50 counts as
        // the left end, 400 or more as the right end. The offset is read before this touch event
        // scrolls.
        hScroll.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                int scroll = hScroll.getScrollX();
                if (scroll <= 50) {
                    img_left.setVisibility(View.GONE);
                    img_right.setVisibility(View.VISIBLE);
                    rightLine.setVisibility(View.INVISIBLE);
                    leftLine.setVisibility(View.VISIBLE);
                } else if (scroll >= 400) {
                    img_left.setVisibility(View.VISIBLE);
                    img_right.setVisibility(View.GONE);
                    rightLine.setVisibility(View.VISIBLE);
                    leftLine.setVisibility(View.GONE);
                } else {
                    img_left.setVisibility(View.VISIBLE);
                    img_right.setVisibility(View.VISIBLE);
                    rightLine.setVisibility(View.INVISIBLE);
                    leftLine.setVisibility(View.GONE);
                }
                Log.e("Scroll\ufffd\ufffd\u0535",scroll+"");
                // Returning false leaves the touch unconsumed, so the scroll view still scrolls.
                return false;
            }
        });
    }
    /**
     * Chooses portrait or landscape EPTZ handling for both EPTZ buttons.
     */
    private class EPTZClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (mIsPortrait) {
                EPTZPortraitFunction(v);
            } else {
                EPTZHorFunction(v);
            }
        }
    }
    /**
     * Grid layouts of the preview; CLOUDMODE and ONE both show a single window.
     */
    private enum WindowMode {
        CLOUDMODE, ONE, Four, Nine, SixTeen, NONE
    }
    /**
     * Which set of menu items is enabled: normal live view, or one of the playback or push window
     * states.
     */
    private enum MenuMode {
        NORMAL, PLAYBACK_WINDOW , PLAYBACK_OTHER_WINDOW , PUSH_WINDOW
    }
}
