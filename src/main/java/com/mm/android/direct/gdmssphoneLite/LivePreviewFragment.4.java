package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.mm.android.avnetsdk.param.ConnectStatusListener;
import com.mm.android.avnetsdk.param.IAV_NetWorkListener;
import com.mm.android.avnetsdk.param.IAV_NotifyProcess;
import com.mm.android.avnetsdk.param.IAV_PlayerEventListener;
import com.mm.android.avnetsdk.param.IAV_TalkStatusNotify;
import com.mm.android.avplaysdk.IPlayView;
import com.mm.android.avplaysdk.IViewListener;
import com.mm.android.direct.db.Group;
import com.mm.android.manager.DisconnectEventListener;
import com.mm.android.manager.ILoginResultListener;
import com.mm.android.manager.IPlayerEventListenr;
import com.mm.android.manager.RealplayerManager;

/**
 * Live preview screen: a wall of up to 16 surface views showing channels picked out of 256 window
 * models, plus title bar, menus and popups.
 */
public class LivePreviewFragment extends Fragment implements IViewListener,IAV_NetWorkListener,IAV_PlayerEventListener,ConnectStatusListener, IPlayerEventListenr, ILoginResultListener, DisconnectEventListener, MainActivity.OnExitListener, IAV_NotifyProcess, IAV_TalkStatusNotify
{
	private enum WindowMode
	{
		CLOUDMODE,
		ONE,
		Four,
		Nine,
		SixTeen,
		NONE 
	}
	
	private static final int[] mWindowRes = new int[]
	{
		R.id.window1, R.id.window2, R.id.window3, R.id.window4,
		R.id.window5, R.id.window6, R.id.window7, R.id.window8,
		R.id.window9, R.id.window10, R.id.window11, R.id.window12,
		R.id.window13, R.id.window14,R.id.window15,R.id.window16
	}; 
	
	private RelativeLayout mTitleLayout;
	private ImageView menu_hor_windowMode;
	private LinearLayout mHorCloudFunctionyout;
	
	private LinearLayout mFavSelectAll;
	private ViewStub mPreviewContent;
	private AbsoluteLayout mScreenWallLayout;
	private ImageView mMenuHorCloud;
	private ImageView mMenuColor, mMenuFlashLight;
	private View mMenuSecondHome, mMenuSecondStream, mMenuSecondCloud, mMenuSecondColor, mMenuSecondFlashlight;
	private View mContralView;
	private ImageView mFlingView;
	private PopupWindow mPopupWindow, mDeleteWindow, mPTZView;
	private PopupWindow mMenuSecondFavoriteEdit;
	private ImageView mCurrentMenuView;
	/**
	 * One model per channel slot (256), but only 16 views exist; getCurrentIndex maps a view slot
	 * to its model slot, and a result of 256 or more is rejected with a toast.
	 */
	private Window_module_new[] mWindows = new Window_module_new[256];
	private Window_widget_module[] mWindowViews = new Window_widget_module[16];
	private boolean mIsPortrait = true;
	private boolean mIsFavMode = false;
	private boolean mIsOpenDialog = false;
	private boolean mIsLongClick = false;
	private boolean mHorIsShowSecondMenu = false;
	private boolean mIsPlayback = false;
	private int mCurrentViewId = 0;
	private int mPreviewParentWidth, mPreviewParentHeight;
	private RealplayerManager realplayerManager;
	private int mCanvasType = 0;
	private Group mCurGroup;
	private static final int MODE_MAIN_CAMERA = 0;
	private static final int MODE_MAIN_LOCIMAGE = 2;
	private static final int MODE_MAIN_MODE = 3;
	private int mFragmentMode = MODE_MAIN_CAMERA;
	private Activity mActivity;
	/**
	 * Zero-length array used only as a monitor; changeWindow notifies on it once the new layout
	 * has been applied.
	 */
	private byte[] mModeLock = new byte[0];
	private WindowMode mCurrentWindowMode = WindowMode.Four;
	/**
	 * NONE means no saved mode; clearCloudView resets it to NONE when leaving cloud mode.
	 */
	private WindowMode mTempWindowMode = WindowMode.NONE;
	private ImageView mRightButton;
	private void InitSurfaceView(View contentView)
	{
		//the canvas type decides which preview layout is inflated
		if (mCanvasType == 0)
		{
			mPreviewContent = (ViewStub)contentView.findViewById(R.id.preview_content);
		}
		else
		{
			mPreviewContent = (ViewStub)contentView.findViewById(R.id.preview_content_canvas);
		}
		// A ViewStub can be inflated only once, so this method must not run twice on the same
		// content view.
		View previewView = mPreviewContent.inflate();
		
		//init 16 window
		mScreenWallLayout = (AbsoluteLayout)previewView.findViewById(R.id.screen_wall);
		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(mPreviewParentWidth, mPreviewParentHeight);
		layoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		mScreenWallLayout.setLayoutParams(layoutParam);
		mScreenWallLayout.bringToFront();
		
		for (int i = 0; i < 256; i++)
		{
			mWindows[i] = new Window_module_new();
			if (i < 16)
			{
				mWindowViews[i] = new Window_widget_module();
				RelativeLayout layout = (RelativeLayout)previewView.findViewById(mWindowRes[i]);
				mWindowViews[i].surfaceRoot = layout;
				mWindowViews[i].surfaceBack = (RelativeLayout)layout.findViewById(R.id.preview_back);
				mWindowViews[i].surfaceFav =  (LinearLayout)layout.findViewById(R.id.preview_fav);
				mWindowViews[i].surfaceView = (SurfaceView)layout.findViewById(R.id.preview_surface);
				mWindowViews[i].surfaceIcon = (ImageView)layout.findViewById(R.id.preview_icon);
				mWindowViews[i].surfaceRefresh = (ImageView)layout.findViewById(R.id.preview_refresh);
				mWindowViews[i].progressBar = (ProgressBar) layout.findViewById(R.id.preview_progressbar);
				mWindowViews[i].surfaceText = (TextView)layout.findViewById(R.id.preview_text);
				mWindowViews[i].surfaceTalk = (ImageView)layout.findViewById(R.id.preview_talk);
				mWindowViews[i].surfaceRecord = (ImageView)layout.findViewById(R.id.preview_record);
				mWindowViews[i].surfaceBottom = layout.findViewById(R.id.preview_text_back);
				mWindowViews[i].setIconMode(AppDefine.CENTER_ICON_MODE.NORMAL);
				((IPlayView)mWindowViews[i].surfaceView).init(LivePreviewFragment.this);
							
				// Slot 0 starts selected and mCurrentViewId is kept in step with it.
				if (i == 0)
				{
					mWindowViews[i].choose(false);
					mCurrentViewId = 0;
				}
				else
				{
					mWindowViews[i].unChoose(false);
				}
				
				mGestureDetectorClass mgdc = new mGestureDetectorClass(mActivity, new mGestureListener(102));
				mgdc.setOnDoubleTapListener(new mDoubleTapListener());
				mWindowViews[i].surfaceView.setOnTouchListener(mgdc);

				final int index = i;
				mWindowViews[i].surfaceView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						// Clicking the selected view toggles the horizontal menu; clicking another
						// one moves the selection.
						if (mIsFavMode)
						{
							surfaceClickOfFav(index);
						}
						else 
						{
							if (getCurrentIndex(index) >= 256)
							{
								showToast(R.string.preview_atmost_open_max_camera);
							}
							else if (v == mWindowViews[mCurrentViewId].surfaceView)
							{
								surfaceClickOfHorMenu();
							}
							else 
							{
								//hor menu ui
								if (!mIsPortrait)
								{
									resetHideHorMenu();
								}
								surfaceClickOfPlaybackMenu(index);
								
								//ui 
								surfaceClickOfUI(index);
								surfaceClickOfSound(index);
								surfaceClickOfClearFlashLight();
								// The helpers above still see the old mCurrentViewId;
								// checkVTOWindow and getColorState run after the assignment and
								// read the new one.
								mCurrentViewId = index;
								checkVTOWindow();
								getColorState();
							}
						}
					}
				});
				
				mWindowViews[i].surfaceView.setOnLongClickListener(new View.OnLongClickListener()
				{
					@Override
					public boolean onLongClick(View view) 
					{
						if (mIsFavMode)
						{
							// Returning false leaves the long press unconsumed, so the normal
							// click handling can still follow.
							return false;
						}
						else 
						{
							if (getCurrentIndex(index) >= 256)
							{
								showToast(R.string.preview_atmost_open_max_camera);
							}
							else if ( (mFragmentMode == MODE_MAIN_MODE) || (mFragmentMode == MODE_MAIN_LOCIMAGE) || (mCurrentWindowMode == WindowMode.CLOUDMODE) || mIsPlayback)
							{
								return false;
							}
							else 
							{
								if (view == mWindowViews[mCurrentViewId].surfaceView)
								{
									surfaceClickOfHorMenu();
								}
								else 
								{
									//hor menu ui
									if (!mIsPortrait)
									{
										resetHideHorMenu();
									}
									surfaceClickOfPlaybackMenu(index);
									
									//ui 
									surfaceClickOfUI(index);
									surfaceClickOfSound(index);
									surfaceClickOfClearFlashLight();
									mCurrentViewId = index;
									checkVTOWindow();
									getColorState();
								}
								
								// The delete popup appears only when the selected channel already
								// has a player.
								if (realplayerManager.getRealPlayer(getCurrentIndex(index)) != null)
								{
									mWindowViews[mCurrentViewId].surfaceView.setBackgroundResource(0);
									mIsLongClick = true;
									// A y offset of minus the wall height moves the drop-down from
									// the wall's bottom edge up to its top edge.
									mDeleteWindow.showAsDropDown(mScreenWallLayout, 0, -mScreenWallLayout.getHeight());
								}
								
								return true;
							}
							return false;
						}
						
					}
				});
				
				mWindowViews[i].surfaceRefresh.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{		
						mWindowViews[index].setIconMode(AppDefine.CENTER_ICON_MODE.PROGRESSBAR);
						// Refresh reopens the channel at getStartIndex() + slot, not at the slot
						// number alone.
						realplayerManager.playOneChannel(getStartIndex() + index, mWindowViews[index].surfaceView);
					}
				});
				
				//open a new channel
				mWindowViews[i].surfaceIcon.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						if (!mIsFavMode)
						{
							if (getCurrentIndex(index) >= 256)
							{
								showToast(R.string.preview_atmost_open_max_camera);
							}
							else 
							{
								if (v == mWindowViews[mCurrentViewId].surfaceView)
								{
									surfaceClickOfHorMenu();
								}
								else 
								{
									//hor menu ui
									if (!mIsPortrait)
									{
										resetHideHorMenu();
									}
									surfaceClickOfPlaybackMenu(index);
									
									//ui 
									surfaceClickOfUI(index);
									surfaceClickOfSound(index);
									surfaceClickOfClearFlashLight();
									mCurrentViewId = index;
									checkVTOWindow();
									getColorState();
								}
								
								// After any selection change, opens the device list to fill this
								// one window.
								openDeviceList("singleopen");
							}
						}
					}
				});
			}
		}
		
		mFlingView = new ImageView(mActivity);
		mFlingView.setAdjustViewBounds(true);
		mFlingView.setScaleType(ImageView.ScaleType.CENTER);
		mPopupWindow = new PopupWindow(mFlingView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOutsideTouchable(true);

		View deleteLayout = View.inflate(mActivity, R.layout.preview_delete_window, null);
		mDeleteWindow = new PopupWindow(deleteLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);	
		mDeleteWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss() 
			{
				// Clears the selected state so the next long press starts from an unselected
				// delete bar.
				mDeleteWindow.getContentView().setSelected(false);
			}
		});
		
	}
	
	private void InitTitle(View contentView)
	{
		mTitleLayout = (RelativeLayout)contentView.findViewById(R.id.title_layout);
		((TextView)contentView.findViewById(R.id.title_center)).setText(R.string.fun_preview);
		
		ImageView titleLeftImageView = (ImageView)contentView.findViewById(R.id.title_left_image);
		titleLeftImageView.setVisibility(View.VISIBLE);
		titleLeftImageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				UIUtility.showLeftMainMenu(LivePreviewFragment.this);
				// The favorite-mode reset runs 200 ms after the left menu is shown, not at once.
				mHandler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						mIsFavMode = false;
						mCurGroup = null;
						
						setFavSelect(View.GONE, false);
						
						mFavSelectAll.setSelected(false);
						mMenuSecondFavoriteEdit.dismiss();
					}
				}, 200);
			}
		});
		
		mRightButton = (ImageView)contentView.findViewById(R.id.title_right_image);
		mRightButton.setVisibility(ImageView.VISIBLE);
		mRightButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				openDeviceList("multiopen");
			}
		});
	}
	
	private void InitUIView(View contentView)
	{
		InitTitle(contentView);
		InitSurfaceView(contentView);
		initSecondPanel(contentView);
		InitMenu(contentView);
		
		if (mIsPortrait)
		{
			getHeightScreen();
		}
		else 
		{
			getWidthScreen();
		}
		
		// Local-image and mode screens start with one window whose add-channel icon is hidden and
		// disabled; the normal camera screen starts with four.
		if (mFragmentMode == MODE_MAIN_LOCIMAGE || mFragmentMode == MODE_MAIN_MODE)
		{
			mWindowViews[0].surfaceIcon.setVisibility(View.GONE);
			mWindowViews[0].surfaceIcon.setEnabled(false);
			mCurrentWindowMode = WindowMode.ONE;
			normalMode(WindowMode.ONE, true, true);
		}
		else
		{
			mCurrentWindowMode = WindowMode.Four;
			normalMode(WindowMode.Four, true, true);
		}
	}
	
	
	
	private void addGroup()
	{
		// mIsOpenDialog blocks a second add-group dialog while one is open.
		if (!mIsOpenDialog)
		{
			Intent intent = new Intent();
			intent.putExtra("type", DialogActivity.ADD_GROUP);
			intent.setClass(mActivity, DialogActivity.class);
			startActivityForResult(intent, DialogActivity.ADD_GROUP);
			mIsOpenDialog = true;
		}
	}
	
	private void changeHorWindowMode(WindowMode choose)
	{
		switch (choose) 
		{
			// CLOUDMODE and ONE show the same icon as Four; NONE leaves the icon unchanged.
			case CLOUDMODE:
			case ONE:
				menu_hor_windowMode.setImageResource(R.drawable.horizontal_liveperview_4window_s);
				break;
			case Four:
				menu_hor_windowMode.setImageResource(R.drawable.horizontal_liveperview_4window_s);
				break;
			case Nine:
				menu_hor_windowMode.setImageResource(R.drawable.horizontal_liveperview_9window_s);
				break;
			case SixTeen:
				menu_hor_windowMode.setImageResource(R.drawable.horizontal_liveperview_16window_s);
				break;
			default:
				break;
		}
	}
	
	private void changeWindow(final boolean isChange)
	{
		final int count = getShowWindowCount(mCurrentWindowMode);
		mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{		
				// The count is a square number. For example, Nine gives perLine 3, so each window
				// is a third of the parent width and height.
				int perLine = (int)Math.sqrt(count);
				int width = 0, height =0; 
				if (mIsPortrait)
				{
					width = (int)(mPreviewParentWidth / perLine);
					height = (int)(mPreviewParentHeight / perLine);
				}
				else 
				{
					height = (int)(mPreviewParentHeight / perLine);
					width = (int)(mPreviewParentWidth / perLine);
				}
				
				// Single-window mode keeps only the selected view and places it at the origin;
				// every other view is removed and closed.
				if (count == 1)
				{
					for (int i = 0; i < 16; i++)
					{
						if (i == mCurrentViewId)
						{
							//the single visible window is placed at the origin
							int x = 0;
							int y = 0;
							Point pocation = new Point(x, y);
							Point center = new Point(x + width / 2, y + height / 2);
							Point pocation2 = new Point(x + width, y + height);
							WindowParam windowParam = new WindowParam(width, height, pocation, center, pocation2);
							mWindowViews[mCurrentViewId].WindowParam = windowParam;
							mWindowViews[mCurrentViewId].width = width;
							mWindowViews[mCurrentViewId].height = height;
							if (isChange)
							{
								mWindowViews[mCurrentViewId].add(x, y);
							}
						}
						else
						{
							mWindowViews[i].remove();
							mWindowViews[i].close();
						}
					} 
				}
				else 
				{
					for (int i = 0; i < 16; i++)
					{
						if (i < count)
						{
							// Row-major grid. For example, with perLine 3, slot 5 lands in column
							// 2, row 1, at (2 * width, 1 * height).
							int x = (int)(i % perLine) * width;
							int y = (int)(i / perLine) * height;
							Point pocation = new Point(x, y);
							Point center = new Point(x + width / 2, y + height / 2);
							Point pocation2 = new Point(x + width, y + height);
							WindowParam windowParam = new WindowParam(width, height, pocation, center, pocation2);
							mWindowViews[i].WindowParam = windowParam;
							mWindowViews[i].width = width;
							mWindowViews[i].height = height;
							if (isChange)
							{
								mWindowViews[i].add(x, y);
								// A window that has no player is added to the layout but closed.
								if (realplayerManager.getRealPlayer(getCurrentIndex(i)) == null)
								{
									mWindowViews[i].close();
								}
							}
						}
						else 
						{
							mWindowViews[i].remove();
							mWindowViews[i].close();
						}
						
					}
				}
				
				synchronized (mModeLock)
				{
					// Wakes a thread waiting on mModeLock. Off the UI thread, it may still be
					// waiting after this method returns.
					mModeLock.notify();
				}
				
			}
		});
		// Called right after posting. When changeWindow runs off the UI thread, this can happen
		// before the new layout is applied.
		setPageTips();
	}
	
	private void checkVTOWindow()
	{
		// The unlock menu is enabled only when the selected channel's model reports VTO.
		if (mWindows[getCurrentIndex()].isVTO())
		{
			enableUnLockMenu(true);
		}
		else
		{
			enableUnLockMenu(false);
		}
	}
	
	private void clearCloudView()
	{
		// Does nothing outside cloud mode. Leaving it drops back to a single window and clears the
		// saved mode.
		if (mCurrentWindowMode == WindowMode.CLOUDMODE)
		{
			// The tag records whether mContralView is attached to the wall. It must already hold a
			// Boolean, or this cast fails.
			if ((Boolean)(mContralView.getTag()))
			{
				mScreenWallLayout.removeView(mContralView);
				mContralView.setTag(false);
			}
			if (mPTZView.isShowing())
			{
				mPTZView.dismiss();
			}
			
			if (mIsPortrait)
			{
				clearPreMenuIcon();
				this.showSecondHomePanel();
			}
			else 
			{
				clearHorCloudPanel();
			}
			mCurrentWindowMode = WindowMode.ONE;
			mTempWindowMode = WindowMode.NONE;
			
			// Stopped last, after the control view, PTZ popup and menus have been cleared.
			stopEPTZ();
		}
	}
	
	private void clearControlView()
	{
		// Acts only while the color or flashlight menu is the current one.
		if ((mCurrentMenuView == mMenuColor) || (mCurrentMenuView == mMenuFlashLight))
		{
			clearPreMenuIcon();
			this.showSecondHomePanel();
		}
	}
	
	private void clearHorCloudPanel()
	{
		mMenuHorCloud.setSelected(false);
		Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.menu_slide_left);
		mHorIsShowSecondMenu = false;
		startHideHorMenu();
		// The panel is set to GONE first; the slide-left animation then runs on it.
		mHorCloudFunctionyout.setVisibility(View.GONE);
		mHorCloudFunctionyout.startAnimation(animation);
		
		if ((Boolean)(mContralView.getTag()))
		{
			mScreenWallLayout.removeView(mContralView);
			mContralView.setTag(false);
		}
	}
	
	private void clearPreMenuIcon()
	{
		mMenuSecondHome.setVisibility(View.GONE);
		mMenuSecondCloud.setVisibility(View.GONE);
		mMenuSecondStream.setVisibility(View.GONE);
		mMenuSecondColor.setVisibility(View.GONE);
		mMenuSecondFlashlight.setVisibility(View.GONE);

		// The control view is detached only when a menu item was selected.
		if (mCurrentMenuView != null)
		{
			mCurrentMenuView.setSelected(false);
			
			if ((Boolean)(mContralView.getTag()))
			{
				mScreenWallLayout.removeView(mContralView);
				mContralView.setTag(false);
			}
			
			if (mIsPlayback)
			{
				
			}
		}
	}
	
}
