package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_PTZ;
import com.mm.android.avnetsdk.param.AV_OUT_PTZ;
import com.mm.android.avnetsdk.param.ConnectStatusListener;
import com.mm.android.avnetsdk.param.IAV_NetWorkListener;
import com.mm.android.avnetsdk.param.IAV_NotifyProcess;
import com.mm.android.avnetsdk.param.IAV_PlayerEventListener;
import com.mm.android.avnetsdk.param.IAV_TalkStatusNotify;
import com.mm.android.avplaysdk.IViewListener;
import com.mm.android.direct.db.Channel;
import com.mm.android.direct.db.ChannelManager;
import com.mm.android.direct.db.Device;
import com.mm.android.direct.db.DeviceManager;
import com.mm.android.direct.db.Group;
import com.mm.android.direct.db.GroupManager;
import com.mm.android.manager.DisconnectEventListener;
import com.mm.android.manager.ILoginResultListener;
import com.mm.android.manager.IPlayerEventListenr;
import com.mm.android.manager.LoginHandle;
import com.mm.android.manager.LoginHandleManager;
import com.mm.android.manager.RealplayerManager;
import com.mm.android.ui.widget.Configure;
import com.mm.android.ui.widget.wheel.PTZWheel;
import java.util.ArrayList;
import java.util.List;

public class LivePreviewFragment extends Fragment implements IViewListener,
		IAV_NetWorkListener, IAV_PlayerEventListener,
		ConnectStatusListener, IPlayerEventListenr, ILoginResultListener,
		DisconnectEventListener, MainActivity.OnExitListener, IAV_NotifyProcess, IAV_TalkStatusNotify {
	private enum WindowMode {
		CLOUDMODE, ONE, Four, Nine, SixTeen, NONE
	}
	private RelativeLayout mHeightScreenMenu, mParentFunctionLayout, mWidthScreenLayout,mFunctionLayout;
	private RelativeLayout mWidthScreenMenu;
	private AbsoluteLayout mScreenWallLayout;
	private Window_module_new[] mWindows = new Window_module_new[256];
	private Color_module[] mColors = new Color_module[256];
	private Group mCurGroup;
	private List<Group> mGroupList = new ArrayList<Group>();
	private PopupWindow mDeleteWindow, mPTZView, mMenuSecondFavorite,
			mMenuSecondFavoriteEdit;
	private View mContralView, mMenuSecondFlashlight,
			mMenuSecondCloud, mMenuSecondColor;
	private ImageView mMenuColor, mColorHue, mColorSat, mColorCon, mColorBri,
			mColorCurrent, mCurrentMenuView;
	private int mPreviewParentWidth, mPreviewParentHeight;
	private DeviceManager deviceManager;
	private ChannelManager channelManager;
	private LoginHandleManager loginHandleManager;
	private RealplayerManager realplayerManager;
	private boolean mIsPortrait = true, mIsFavMode = false,
			mHorIsShowSecondMenu = false;
	private int mLowSizeHeight = 25;
	private View mRootView;
	private Activity mActivity;
	private int mCurrentViewId = 0;
	private float mDensity = 1.0f;
	private FavoriteListAdapter mFavoriteListAdapter;
	private int mCurrentPage = 0, mFragmentMode = 0;
	private LinearLayout mFavSelectAll, mTipsSwitch;
	private WindowMode mCurrentWindowMode = WindowMode.Four,
			mPreWindowMode = WindowMode.Four,
			mTempWindowMode = WindowMode.NONE;
	private RelativeLayout mTitleLayout;
	private int mSurfaceRootWidth, mSurfaceRootHeight;

	/**
	 * Any value other than 1, 4, 9 or 16 falls back to the four-window grid.
	 */
	private WindowMode getWindowMode(int mode){
		WindowMode window = WindowMode.Four;
		switch (mode) {
		case 4:
			window = WindowMode.Four;
			break;
		case 9:
			window = WindowMode.Nine;
			break;
		case 16:
			window = WindowMode.SixTeen;
			break;
		case 1:
			window = WindowMode.ONE;
			break;
		default:
			break;
		}
		return window;
	}
	private void exitCloudMode() {
		// NONE means no mode is saved. Clearing it after restoring makes a second call do nothing.
		if (mTempWindowMode != WindowMode.NONE) {
			normalMode(mTempWindowMode, true,false);
			mTempWindowMode = WindowMode.NONE;
		}
	}
	
	private int getChannelNumByIndex() {
		return realplayerManager.getPlayerItem(getCurrentIndex()) == null ? -1
				: realplayerManager.getPlayerItem(getCurrentIndex())
						.getChannel().getNum();
	}
	private int getChannelLocalIdByIndex(int index) {
		return realplayerManager.getPlayerItem(index) == null ? -1
				: realplayerManager.getPlayerItem(index)
						.getChannel().getId();
	}
	// type 0 releases the login reference right after reading its handle
	private AV_HANDLE getLoginHandleByIndex( int index, int type) {
		// Returns null when the device or its login is missing. With type 0 the login is released
		// before the handle is returned.
		AV_HANDLE handle = null;
		Device dev = deviceManager.getDeviceByID(realplayerManager
				.getDeviceID(index));
		if (dev != null) {
			LoginHandle login = loginHandleManager.getLoginHandle(dev);
			if (login != null) {
				handle = login.getHandle();
				if (type == 0)
					login.release();
			}
		}
		return handle;
	}
	
	private void getGroupData() {
		// Cleared first so that repeated calls do not duplicate groups.
		mGroupList.clear();
		for (Group group : GroupManager.instance().getAllGroups()) {
			mGroupList.add(group);
		}
	}
	private void getColorState() {
		if (mCurrentMenuView == mMenuColor) {
			int index = getCurrentIndex();
			// Colour settings are read only for a window whose playback succeeded.
			if (mWindows[index].isPlaySuccess()) {
				mColors[index].getColorConfig(
						getLoginHandleByIndex(getCurrentIndex(), 0),
						getChannelNumByIndex());
			}
		}
	}
	private void getHeightScreen() {
		// Fragment modes 2 and 3 hide the title bar in portrait.
		if (mFragmentMode != 3 && mFragmentMode != 2) {
			mTitleLayout.setVisibility(View.VISIBLE);
		} else {
			mTitleLayout.setVisibility(View.GONE);
		}
		mHeightScreenMenu.setVisibility(View.VISIBLE);
		mFunctionLayout.setVisibility(View.VISIBLE);
		mParentFunctionLayout.setVisibility(View.VISIBLE);
		mWidthScreenLayout.setVisibility(View.GONE);
		mWidthScreenMenu.setVisibility(View.GONE);
		if (mDeleteWindow.isShowing()) {
			mDeleteWindow.update(mTitleLayout, 0, 0, -1, -2);
		}
		// Portrait has no auto-hiding landscape menu, so its timer is stopped.
		stopHideHorMenu();
	}
	private void getWidthScreen() {
		mTitleLayout.setVisibility(View.GONE);
		mHeightScreenMenu.setVisibility(View.GONE);
		mParentFunctionLayout.setVisibility(View.GONE);
		mFunctionLayout.setVisibility(View.GONE);
		mTipsSwitch.setVisibility(View.GONE);
		mWidthScreenLayout.setVisibility(View.VISIBLE);
		// Raised above the screen wall so the menu is not covered by video.
		mWidthScreenMenu.bringToFront();
		mWidthScreenMenu.setVisibility(View.VISIBLE);
		// Landscape always shows a grid, so single and cloud modes fall back to the previous grid
		// mode.
		if (mCurrentWindowMode != WindowMode.ONE && mCurrentWindowMode != WindowMode.CLOUDMODE) {
			changeHorWindowMode(mCurrentWindowMode);
		} else {
			changeHorWindowMode(mPreWindowMode);
		}
		if (mDeleteWindow.isShowing()) {
			mDeleteWindow.update(mScreenWallLayout, 0, -mScreenWallLayout.getWidth(), -1, -2);
		}
		startHideHorMenu();
	}
	private ArrayList<View> getShowViews(int count, boolean openAll) {
		ArrayList<View> list = new ArrayList<View>();
		if (mCurrentWindowMode != WindowMode.ONE && mCurrentWindowMode != WindowMode.CLOUDMODE) {
			int showCount = getShowWindowCount(mCurrentWindowMode);
			// number of windows of the current page that fall within count
			int pageCount = count > mCurrentPage * showCount ? count - mCurrentPage * showCount : 0;
			if (pageCount <= showCount) {
				showCount = pageCount;
			}
			for (int i = 0; i < showCount; i++) {
				if (openAll) {
					startOpenAndGetView(list, i);
				} else if (realplayerManager.getRealPlayer(getCurrentIndex(i)) != null) {
					startOpenAndGetView(list, i);
				} else {
					// A null placeholder keeps each list position aligned with its window slot on
					// the page.
					list.add(null);
				}
			}
		} else if (openAll) {
			startOpenAndGetView(list, mCurrentViewId);
		} else if (realplayerManager.getRealPlayer(mCurrentPage) != null) {
			startOpenAndGetView(list, mCurrentViewId);
		}
		return list;
	}
	private int getViewIndexBywindowIndex(int index){		
		// Grid modes map a player index to its slot on the page, so index 13 in Nine mode lands in
		// view 4. Single and cloud modes always use mCurrentViewId.
		return mCurrentWindowMode != WindowMode.ONE && mCurrentWindowMode != WindowMode.CLOUDMODE
				? index % getShowWindowCount(mCurrentWindowMode) : mCurrentViewId;
	}
	private int getViewWindowIndexByPlayerIndex(int index) {
		int viewIndex = -1;
		// Returns -1 for players outside the current page's [start, end) range.
		if (index >= getStartIndex() && index < getEndIndex()) {
			Log.d("fragment", mCurrentWindowMode + "----" + this);
			viewIndex = index % getShowWindowCount(mCurrentWindowMode);
			// In the single-window layout, the current page's player goes to mCurrentViewId
			// instead of the modulo slot.
			if (isOneWindow() && index == mCurrentPage) {
				viewIndex = mCurrentViewId;
			}
		}
		return viewIndex;
	}
	/**
	 * NONE and any unmatched mode yield 0, so this result must not be used as a divisor for them.
	 */
	private int getShowWindowCount(WindowMode windowMode){
		int count = 0;
		switch (windowMode) {
		case Four:
			count = 4;
			break;
		case Nine:
			count = 9;
			break;
		case ONE:
			count = 1;
			break;
		case SixTeen:
			count = 16;
			break;
		case CLOUDMODE:
			count = 1;
			break;
		default:
			break;
		}
		return count;
	}
	private void getSurfaceSize() {
		final int width = mActivity.getWindowManager().getDefaultDisplay().getWidth();
		final int height = mActivity.getWindowManager().getDefaultDisplay().getHeight();
		DisplayMetrics metrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		mDensity = metrics.density;
		// Density is also published to Configure for the widgets.
		Configure.screenDensity = mDensity;
		
		// A square display counts as portrait.
		mIsPortrait = width <= height;
		// Displays smaller than 480x800 in either orientation use 47 instead of 25.
		if (width < 480 && height < 800 || width < 800 && height < 480) {
			mLowSizeHeight = 47;
		}
		
		if (mIsPortrait) {
			// Two cells per row. For width 720: cells are 360 wide and 335 high, and the parent is
			// 670 high.
			mSurfaceRootWidth = (width / 2);
			mSurfaceRootHeight = mSurfaceRootWidth - (mLowSizeHeight);
			mPreviewParentWidth = width;
			mPreviewParentHeight = mSurfaceRootHeight * 2;
		} else {
			// Landscape splits each dimension in half for a 2x2 grid.
			mSurfaceRootHeight = (height / 2);
			mSurfaceRootWidth = (width / 2);
			mPreviewParentHeight = height;
			mPreviewParentWidth = width;
		}
	}

	private String getChannelText(int index) {
		Channel channel = channelManager.getChannelByID(getChannelLocalIdByIndex(getCurrentIndex(index)));
		Device d = DeviceManager.instance().getDeviceByID(channel.getdId());
		StringBuffer sb = new StringBuffer();
		// The label is formed as "device name-channel name".
		sb.append(d.getDeviceName()).append("-").append(channel.getName());
		return sb.toString();
	}
	private int getProgress(int old, boolean isadd) {
		// Steps by 10 and clamps to 0..100, so 95 up gives 100 and 5 down gives 0.
		old = isadd ? old + 10 : old - 10;
		old = old <= 100 ? old : 100;
		old = old < 0 ? 0 : old;
		return old;
	}

	private void initAlarmOutPanel(View view) {
	}

	private void initCloudPanel(View view) {
		mMenuSecondCloud = view.findViewById(R.id.menu_second_cloud);
		mContralView = View.inflate(mActivity, R.layout.ptz_control_menu, null);
		// The tag records whether the control view is attached to the screen wall.
		mContralView.setTag(false);
		View ptzLayout = View.inflate(mActivity, R.layout.ptz_view, null);
		mPTZView = new PopupWindow(ptzLayout, -1, -2);
		// A background drawable is needed for the outside touch to dismiss the PopupWindow.
		mPTZView.setBackgroundDrawable(new BitmapDrawable());
		mPTZView.setOutsideTouchable(true);
		final PTZWheel ptzWheel = new PTZWheel(mActivity, ptzLayout);
		((LinearLayout) ptzLayout.findViewById(R.id.conform)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The PTZ command is sent only while the current window is playing.
				if (mWindows[getCurrentIndex()].isPlaySuccess()) {
					// move to the preset picked on the wheel
					AV_IN_PTZ ptzPara = new AV_IN_PTZ();
					ptzPara.nChannelID = realplayerManager.getPlayerItem(getCurrentIndex())
							.getChannel().getNum();
					ptzPara.nType = 16;
					ptzPara.nParam1 = 0;
					ptzPara.nParam2 = ptzWheel.getCurrentNum();
					ptzPara.nParam3 = 0;
					ptzPara.bStop = false;
					AV_OUT_PTZ ptzResult = new AV_OUT_PTZ();
					AVNetSDK.AV_ControlPTZ(getLoginHandleByIndex(getCurrentIndex(), 0),
							ptzPara, ptzResult);
					mPTZView.dismiss();
				}
			}
		});
		((Button) mMenuSecondCloud.findViewById(R.id.cloud_ptz_zoom))
				.setOnClickListener(new ShowCloudControlListener(mContralView, 1));
		((Button) mMenuSecondCloud.findViewById(R.id.cloud_ptz_focus))
				.setOnClickListener(new ShowCloudControlListener(mContralView, 2));
		((Button) mMenuSecondCloud.findViewById(R.id.cloud_ptz_aperture))
				.setOnClickListener(new ShowCloudControlListener(mContralView, 3));
		((Button) mMenuSecondCloud.findViewById(R.id.cloud_ptz_ptz)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Detaches the inline control view before the PTZ popup opens, so only one of them
				// is shown.
				if ((Boolean) mContralView.getTag()) {
					mScreenWallLayout.removeView(mContralView);
					mContralView.setTag(false);
				}
				// In portrait the popup sits above the bottom menu bar.
				if (mIsPortrait) {
					mPTZView.showAtLocation(mRootView, Gravity.BOTTOM, 0,
							mHeightScreenMenu.getHeight());
				} else {
					mPTZView.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
				}
			}
		});
	}

	private void initColorPanel(View view) {
		// One colour module per player slot, matching the 256 window slots.
		for (int i = 0; i < 256; i++) {
			mColors[i] = new Color_module();
		}
		mMenuSecondColor = view.findViewById(R.id.color_layout);
		mColorBri = (ImageView) view.findViewById(R.id.color_bri);
		// Each tag holds that control's current level, starting at 50.
		mColorBri.setTag(50);
		mColorBri.setOnClickListener(new ShowColorControlListener(mContralView, 4));
		// Brightness is the control selected at start.
		mColorCurrent = mColorBri;
		mColorCon = (ImageView) view.findViewById(R.id.color_con);
		mColorCon.setTag(50);
		mColorCon.setOnClickListener(new ShowColorControlListener(mContralView, 5));
		mColorSat = (ImageView) view.findViewById(R.id.color_sat);
		mColorSat.setTag(50);
		mColorSat.setOnClickListener(new ShowColorControlListener(mContralView, 7));
		mColorHue = (ImageView) view.findViewById(R.id.color_hue);
		mColorHue.setTag(50);
		mColorHue.setOnClickListener(new ShowColorControlListener(mContralView, 6));
		((ImageView) view.findViewById(R.id.color_resert)).setOnClickListener(new ColorClickListener(8, false));
	}

	private void initFavoritePanel(View view) {
		View favoriteView = View.inflate(mActivity, R.layout.menu_second_favorite, null);
		((LinearLayout) favoriteView.findViewById(R.id.add)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addGroup();
			}
		});
		// list shows three items at a time
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.favorite_button1);
		// For example, a 60px bitmap gives (60 + 32) * 3 = 276.
		int listHeight = (bitmap.getHeight() + 32) * 3;
		// Only the height was needed, so the bitmap is freed right away.
		bitmap.recycle();
		ListView favoriteList = (ListView) favoriteView.findViewById(R.id.favorite_list);
		favoriteList.setLayoutParams(new LinearLayout.LayoutParams(-1, listHeight));
		mFavoriteListAdapter = new FavoriteListAdapter(mActivity);
		favoriteList.setAdapter(mFavoriteListAdapter);
		// The width comes from mPreviewParentWidth as last set by getSurfaceSize.
		mMenuSecondFavorite = new PopupWindow(favoriteView, mPreviewParentWidth, -2);
		mMenuSecondFavorite.setBackgroundDrawable(new BitmapDrawable());
		mMenuSecondFavorite.setOutsideTouchable(true);
		mMenuSecondFavorite.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Closing the favourite menu lets the landscape menu auto-hide again.
				mHorIsShowSecondMenu = false;
				startHideHorMenu();
			}
		});
		View editView = View.inflate(mActivity, R.layout.menu_second_favorite_edit, null);
		mMenuSecondFavoriteEdit = new PopupWindow(editView, -1, -2);
		// The edit popup closes only through confirm or cancel.
		mMenuSecondFavoriteEdit.setOutsideTouchable(false);
		mFavSelectAll = (LinearLayout) editView.findViewById(R.id.fav_select_btn);
		mFavSelectAll.setSelected(false);
		mFavSelectAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Select-all reacts only while in favourite mode.
				if (mIsFavMode) {
					if (v.isSelected()) {
						setFavSelect(0, false);
						v.setSelected(false);
					} else {
						// group channels plus every open player must fit the limit
						int size = mCurGroup.getChannelMap().size();
						for (int i = 0; i < 256; i++) {
							if (realplayerManager.getRealPlayer(i) != null) {
								size++;
							}
						}
						// For example, 250 group channels plus 7 open players gives 257, which is
						// refused.
						if (size > 256) {
							showToast(R.string.fav_save_max_camera);
						} else {
							setFavSelect(0, true);
							v.setSelected(true);
						}
					}
				}
			}
		});
		((LinearLayout) editView.findViewById(R.id.confirm)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves with type 2, then leaves favourite mode.
				saveGroup(mCurGroup, 2);
				setFavMode(false);
			}
		});
		((LinearLayout) editView.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setFavMode(false);
			}
		});
	}

	private void initFlashLightPanel(View view) {
		mMenuSecondFlashlight = view.findViewById(R.id.menu_second_flashlight);
	}
}
