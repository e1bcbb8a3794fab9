/*
 * Runs the app's main screen: one content container whose fragment is swapped through
 * switchFragment, plus a slide-out side menu built from an XML raw resource. onCreate either sends
 * a push-notification launch through handlePushMessage, which caches the message in
 * SharedPreferences and then shows a push fragment after storage checks, or shows live preview by
 * default. It then builds the menu (loadMenuItems, then buildMenuData, then MenuAdapter) and
 * attaches it to a ResideMenu. A menu click records groupId, itemPosition and functionId;
 * onSaveInstanceState stores them and onCreate replays them to rebuild the same fragment and
 * highlight. The back key closes the menu first, then lets a KeyDownHandler fragment consume it,
 * then asks before exitApp tears down connections and ends the process.
 */
package com.mm.android.direct.gdmssphone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.company.NetSDK.INetSDK;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmssphoneLite.DeviceManagerFragment;
import com.mm.android.direct.cctv.favorite.FavoriteListFragment;
import com.mm.android.localfile.LocalFileFragment;
import com.mm.android.direct.gdmssphoneLite.LocalSettingFragment;
import com.mm.android.direct.gdmssphoneLite.PlayBackTabFragment;
import com.mm.android.direct.gdmssphoneLite.LivePreviewFragment;
import com.mm.android.direct.cctv.push.PushFragment;
import com.mm.android.direct.commonmodule.utils.AlarmBoxUtil;
import com.mm.android.direct.commonmodule.utils.CommonUtils;
import com.mm.android.direct.commonmodule.widget.residemenu.ResideMenu;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivityCallback;
import com.mm.android.direct.gdmssphoneLite.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * CCTV主页
 */
@SuppressLint("UseSparseArrays")
public class CCTVMainActivity extends FragmentActivity implements View.OnClickListener, BaseActivityCallback {

	// 左侧列表
	private ExpandableListView leftMenuList;
	// 左侧列表的adapter
	private MenuAdapter menuAdapter;

	/**
	 * Assigned to this in onCreate, after the push or preview routing but before loadMenuItems,
	 * which reads it; the open* helpers do nothing while it is null.
	 */
	private Activity activity;

	// 菜单原始数据
	private List<Map<String, Object>> menuSource;

	// 构建可扩展列表的数据
	private List<MenuItem2> itemList;// group数据
	/**
	 * String resource ids, one per menu group; buildMenuData adds a single entry, so the menu has
	 * exactly one group, position 0.
	 */
	private List<Integer> groupTitles;
	/**
	 * Keyed by group position (0, 1, ...), not by title resource id, because MenuAdapter looks
	 * children up with the position it is given; a missing key makes get return null and the
	 * adapter call on it throws.
	 */
	private HashMap<Integer, List<MenuItem2>> childItems;

	// 直接为resideMenu提供菜单区域
	private View mainView;

	/**
	 * Last clicked group position, written by the child click listener and saved and restored
	 * across recreation.
	 */
	private int groupId;// id
	/**
	 * Child position of the last clicked item, used for the highlight; handleMenuItem reads this
	 * field rather than taking it as a parameter.
	 */
	private int itemPosition;// 位置
	/**
	 * The clicked item's id from the menu XML, not its position; an item with id 2 shown at
	 * position 1 gives handleMenuItem(0, 2), which opens playback while child 1 is highlighted.
	 */
	private int functionId;// 根据主界面具体编号实现功能

	/**
	 * When true, the push is handled with type 3, which matches no case in
	 * showPushWithStorageCheck and so skips every storage check.
	 */
	private boolean noAnswerCall = false;
	
	/**
	 * Static handle to the live activity, set first thing in onCreate and cleared by exitApp or by
	 * this instance's onDestroy.
	 */
	public static CCTVMainActivity instance = null;

	/**
	 * Fragment last placed in the content area; the back key, the exit dialog and onResume inspect
	 * it for KeyDownHandler, ExitListener and PushFragment.
	 */
	private Fragment currentFragment;
	
	/**
	 * Implemented by a content fragment that must be told when the user confirms exit; it runs
	 * just before exitApp.
	 */
	public interface ExitListener{
		public void onExit();
	}
	
	/**
	 * Consulted only for the back key and only while the side menu is closed.
	 */
	public interface KeyDownHandler{
		/**
		 * 处理按键事件
		 * @return false:已处理,不再弹出退出对话框;true:继续弹出退出对话框
		 */
		public boolean handleKeyDown(int keyCode, KeyEvent event);
	}
	
	/**
	 * Draws a toast instance while the activity running on foreground.
	 * @param resId The text resource id which will be displayed.
	 */
	private void showToast(final int resId) {
		// No toast is created once the activity is finishing.
		if (isFinishing()) {
			return;
		}
		// Creates a toast instance on the main thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A single Toast is created lazily and reused, so repeated calls update the same
				// toast; it is made as LENGTH_LONG but every show resets it to LENGTH_SHORT.
				if (toast == null) {
					toast = Toast.makeText(CCTVMainActivity.this, resId, Toast.LENGTH_LONG);
				}
				toast.setText(resId);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.show();
			}
		});
	}
		
	/**
	 * Shared toast, touched only inside showToast's UI-thread runnable.
	 */
	private Toast toast;

	/**
	 * 弹PushFragment
	 */
	private void showPushFragment(int type, String msg) {
		// 当前已是PushFragment时,先显示它,再放入新的PushFragment
		if (currentFragment != null && currentFragment instanceof PushFragment) {
			// If a PushFragment is current (possibly hidden by showPushTab), it is shown before
			// being replaced below.
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.show(currentFragment);
			transaction.commitAllowingStateLoss();
		}
		// The new PushFragment gets only isPushEvent and no message; currentFragment is set by
		// hand because switchFragment is not used here.
		PushFragment pushFragment = new PushFragment();
		currentFragment = pushFragment;
		Bundle bundle = new Bundle();
		bundle.putBoolean("isPushEvent", true);
		pushFragment.setArguments(bundle);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.main_content_fragment, pushFragment);
		transaction.commitAllowingStateLoss();
	}

	/**
	 * 显示指定通道的实时监控界面
	 */
	private void showLivePreview(
			final int channelId, final String textName, final int channelNum) {
		// Keys read by LivePreviewFragment to open one channel directly; VIP marks this direct
		// entry.
		Bundle bundle = new Bundle();
		bundle.putInt("channelId", channelId);
		bundle.putInt("channelNum", channelNum);
		bundle.putString("textName", textName);
		bundle.putBoolean("VIP", true);
		//直接跳到LivePreviewFragment
		Fragment dragment = new LivePreviewFragment();
		dragment.setArguments(bundle);
		switchFragment(dragment);
	}

	/**
	 * 初始化滑动菜单
	 */
	private void initResideMenu(View view) {
		// The menu area is mainView, which holds the expandable list; the content shrinks to 90%
		// when the menu opens, without 3D tilt or shadow.
		resideMenu = new ResideMenu(this, view);
		resideMenu.setUse3D(false);
		resideMenu.setBackground(R.drawable.homepage_bg);
		resideMenu.attachToActivity(this);
		resideMenu.setMenuListener(menuListener);
		resideMenu.setScaleValue(0.90f);
		resideMenu.setShadowVisible(false);
	}

	/**
	 * msg is a "::"-separated record: field 7 is the cache key, field 3 the message type, field 1
	 * an integer type and field 0 passed along. The cached text replaces the last segment with
	 * "1": "A::B::C" is stored as "A::B::1". Any exception, such as a null msg, fewer than eight
	 * fields or a non-numeric field 1, is caught and the message continues to
	 * showPushWithStorageCheck.
	 */
	private void handlePushMessage(String msg,final int pushType){
		try {
			SharedPreferences pushSharedPreferences = getSharedPreferences("pushMessage", Context.MODE_PRIVATE);
			// 计算key值
			String[] msgSplit = msg.split("::");
			String write_date = msgSplit[7];
			String actualMsg = msg.substring(0, msg.lastIndexOf("::")) + "::1";
			
			SharedPreferences.Editor editor = pushSharedPreferences.edit();
			// The very first cached push goes under key "0" rather than its field-7 key, and the
			// "first"/"last" markers are set to 0 and 1; later pushes go under their field-7 key,
			// and a repeated key overwrites the earlier text.
			if (pushSharedPreferences.getInt("first", -1) == -1) {// 不存在该缓存文件
				editor.putString(String.valueOf(0), actualMsg);
				editor.putInt("first", 0);
				editor.putInt("last", 1);
			} else if (pushSharedPreferences.getString(write_date, null) == null) {// 未出现过的id
				editor.putString(write_date, actualMsg);
			} else {// 已经出现过的id，覆盖
				editor.putString(write_date, actualMsg);
			}
			// commit writes synchronously, so the cache is on disk before any push UI appears.
			editor.commit();
			
			// 警报箱、存储设备的推送消息直接跳转到推送界面
			String messageType = msgSplit[3];
			// These four types go straight to showPushFragment and return, skipping the storage
			// check; every other type reaches showPushWithStorageCheck after the try block.
			if (messageType.equals("AlarmBoxAlarm")|| 
					messageType.equals("StorageNotExist")||
					messageType.equals("StorageLowSpace")||
					messageType.equals("StorageFailure")) {// 是警报箱
					// A NumberFormatException here is caught, and the message then takes the
					// storage-check path instead.
					int type = Integer.parseInt(msgSplit[1]);
					showPushFragment(type,msgSplit[0]);
					return;
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
		showPushWithStorageCheck(msg, pushType);
	}

	/**
	 * 显示推送界面
	 */
	private void showPushTab(boolean goPushTab,String msg, int pushType) {
		//准备参数
		Bundle bundle = new Bundle();
		// PushFragment reads these four keys; isGoToPushTab carries the result of the storage
		// check.
		bundle.putBoolean("isPushEvent", true);// 区分从推送进入
		// 判断推送进入是否跳转到PushFragemnt
		bundle.putBoolean("isGoToPushTab", goPushTab);
		bundle.putString("msg", msg);
		bundle.putInt("pushType", pushType);

		Fragment dragment = new PushFragment();
		dragment.setArguments(bundle);
		// The fragment is added through switchFragment and then hidden in a second transaction, so
		// it exists but is invisible until onResume or showPushFragment shows it.
		switchFragment(dragment);
		//隐藏,弹出消息框
		FragmentTransaction localBuilder = 
				getSupportFragmentManager().beginTransaction();
		{
			localBuilder.hide(dragment);
			localBuilder.commitAllowingStateLoss();
		}
	}

	private ResideMenu resideMenu;

	/**
	 * Open and close callbacks are empty; the menu state is queried through isMenuOpen instead.
	 */
	private ResideMenu.ResideMenuListener menuListener = new ResideMenu.ResideMenuListener() {
		@Override
		public void onMenuOpen() {

		}

		@Override
		public void onMenuClose() {

		}
	};

	/**
	 * One menu entry: id is the XML id used as functionId, title is the resolved string and
	 * imageResId the drawable id.
	 */
	class MenuItem2 {
		public int id;
		public String title;
		public int imageResId;
	}

	/**
	 * 自定义可扩展的ListView
	 */
	class MenuAdapter extends BaseExpandableListAdapter {
		/**
		 * Group title resource ids; only their count is used, since getGroupView draws no title.
		 */
		private List<Integer> groupList;// 组的列表
		/**
		 * Shared with the activity, not copied, so changes to childItems show here.
		 */
		private Map<Integer, List<MenuItem2>> childMap;// 组中对应的子列表<组id,子列表数据>

		/**
		 * -1 means no child is highlighted until setSelection is called.
		 */
		private int selectedGroup = -1;
		private int selectedChild = -1;

		public MenuAdapter(List<Integer> groupList, Map<Integer, List<MenuItem2>> childMap) {
			this.groupList = groupList;
			this.childMap = childMap;
		}

		public void setSelection(int selectedGroup, int selectedChild) {
			this.selectedGroup = selectedGroup;
			this.selectedChild = selectedChild;
		}

		public Object getChild(int arg0, int arg1) {
			// arg0 is the group position used as the map key, arg1 the index in that group's list.
			return childMap.get(arg0).get(arg1);
		}

		public long getChildId(int arg0, int arg1) {
			// Ids are plain positions; hasStableIds returns true, which holds only while the list
			// does not change order.
			return arg1;
		}

		public int getChildrenCount(int arg0) {
			return childMap.get(arg0).size();
		}

		public Object getGroup(int arg0) {
			return groupList.get(arg0);
		}

		public int getGroupCount() {
			return groupList.size();
		}

		public long getGroupId(int arg0) {
			return arg0;
		}

		public boolean hasStableIds() {
			return true;
		}

		/**
		 * Caches the child row's views in the row's tag so findViewById runs once per inflated
		 * row.
		 */
		class ChildViewHolder {
			ImageView icon;
			TextView name;
			View background;
		}

		/**
		 * 绘制子类布局
		 */
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {

			ChildViewHolder viewHolder;
			View view;
			// A row is inflated only when the list has none to recycle; a recycled convertView
			// brings its holder back through getTag.
			if (convertView == null) {
				viewHolder = new ChildViewHolder();
				view = LayoutInflater.from(CCTVMainActivity.this).inflate(R.layout.slidingmenu_menu_child_item, null);
				viewHolder.background = (View) view.findViewById(R.id.sliding_menu_back);
				viewHolder.name = (TextView) view.findViewById(R.id.menu_child_name);
				viewHolder.icon = (ImageView) view.findViewById(R.id.menu_child_icon);
				view.setTag(viewHolder);
			} else {
				view = convertView;
				viewHolder = (ChildViewHolder) view.getTag();
			}

			MenuItem2 child = (MenuItem2) getChild(groupPosition, childPosition);
			viewHolder.icon.setImageResource(child.imageResId);
			viewHolder.name.setText(child.title);

			// 当前选择
			if (groupPosition == selectedGroup && childPosition == selectedChild) {
				viewHolder.name.setTextColor(getResources().getColor(R.color.common_list_text30_blue));
				viewHolder.icon.setSelected(true);
			} else {
				viewHolder.name.setTextColor(getResources().getColor(R.color.white));
				viewHolder.icon.setSelected(false);
			}
			return view;
		}

		public boolean isChildSelectable(int arg0, int arg1) {
			return true;
		}

		/**
		 * 绘制组布局
		 */
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// Group 0 gets an empty view, so the single group shows no header; any later group
			// would draw as a divider line.
			if (groupPosition == 0) {
				return new View(activity);
			} else {
				View view = new View(activity);
				view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
				view.setBackgroundResource(R.drawable.menu_body_divideline_n);
				return view;
			}
		}
	}

	/**
	 * 展示默认的视频监控界面
	 */
	private void showDefaultPreview() {
		// Opens live preview with no arguments, unlike showLivePreview.
		Fragment fragment = new LivePreviewFragment();
		switchFragment(fragment);
	}

	/**
	 * 实时监控
	 */
	private void openLivePreview() {
		// activity is only ever this activity, so the instanceof check passes once onCreate has
		// set it.
		if (activity != null) {
			Fragment fragment = new LivePreviewFragment();
			if (activity instanceof CCTVMainActivity) {
				((CCTVMainActivity) activity).switchFragment(fragment);
			}
		}
	}

	/**
	 * 设备管理
	 */
	private void openDeviceManager() {
		if (activity != null) {
			Fragment fragment = new DeviceManagerFragment();
			if (activity instanceof CCTVMainActivity) {
				((CCTVMainActivity) activity).switchFragment(fragment);
			}
		}
	}
	
	/**
	 * 录像回放
	 */
	private boolean openPlayback() {
		// Returns false when storage is short or activity is unset, which tells handleMenuItem to
		// keep the previous highlight.
		if (activity != null) {
			//SD卡空间不足
			if (!CommonUtils.hasEnoughSpace()) {
				showToast(R.string.common_msg_sdcard_full);
				return false;
			}
		
			Fragment fragment = new PlayBackTabFragment();
			if (activity instanceof CCTVMainActivity) {
				((CCTVMainActivity) activity).switchFragment(fragment);
			}
			return true;
		}
		return false;
	}
	
	/**
	 * 收藏夹
	 */
	private void openFavorites() {
		if (activity != null) {
			Fragment fragment = new FavoriteListFragment();
			if (activity instanceof CCTVMainActivity) {
				((CCTVMainActivity) activity).switchFragment(fragment);
			}
		}
	}

	/**
	 * 本地
	 */
	private void openLocalFiles() {
		if (activity != null) {
			Fragment fragment = new LocalFileFragment();
			if (activity instanceof CCTVMainActivity) {
				((CCTVMainActivity) activity).switchFragment(fragment);
			}
		}
	}

	/**
	 * 消息推送
	 */
	private void openPush() {
		if (activity != null) {
			Fragment fragment = new PushFragment();
			if (activity instanceof CCTVMainActivity) {
				((CCTVMainActivity) activity).switchFragment(fragment);
			}
		}
	}

	/**
	 * 本地设置
	 */
	private void openLocalSettings() {
		if (activity != null) {
			Fragment fragment = new LocalSettingFragment();
			if (activity instanceof CCTVMainActivity) {
				((CCTVMainActivity) activity).switchFragment(fragment);
			}
		}
	}
	
	/**
	 * 处理菜单选项
	 */
	private void handleMenuItem(int groupId, int functionId) {
		// Only group 0 is handled; function ids 5 and unknown ids change no fragment but still
		// move the highlight.
		boolean updateSelection = true;
		switch (groupId) {
		case 0:
			switch (functionId) {
			case 1:// 实时预览
				openLivePreview();
				break;

			case 2:// 录像回放
				updateSelection = openPlayback();
				break;

			case 3:// 设备管理
				openDeviceManager();
				break;

			case 4:// 本地文件
				openLocalFiles();
				break;

			case 6:// 收藏夹
				openFavorites();
				break;

			case 7:// 消息推送
				openPush();
				break;

			case 8:// 本地设置
				openLocalSettings();
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		// Highlights itemPosition, which callers must set before calling; notifyDataSetInvalidated
		// makes the list redraw every row.
		if (updateSelection) {
			menuAdapter.setSelection(groupId, itemPosition);
			menuAdapter.notifyDataSetInvalidated();
		}

	}

	@Override
	public void onClick(View view) {
		// Handles the left title button by opening the side menu.
		switch (view.getId()) {
		// 左侧菜单
		case R.id.ivTitleBtnLeft:
			openMenu();
			break;
		default:
			break;
		}
	}

	/**
	 * 根据不同的推送类型检查SDCard状态
	 * @param msg	消息体
	 * @param pushType	推送类型
	 */
	private void showPushWithStorageCheck(String msg, int pushType) {
		//默认可以显示
		boolean willShowPushMessage = true;
		
		// Type 0 needs mounted storage with enough space, and the tab is suppressed only when
		// space is short; when storage is not mounted a toast appears but the tab flag stays true.
		// Type 1 needs only mounted storage. Any other type, including the no-answer type 3, shows
		// the tab with no toast.
		switch (pushType) {
		case 0:
			//判断sdcard是否存在
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				boolean hasEnoughSpace = CommonUtils.hasEnoughSpace();
				// 空间满
				if (!hasEnoughSpace) {
					willShowPushMessage = false;
					showToast(R.string.common_msg_sdcard_full);
				}
			} else {
				// sdcard不存在
				willShowPushMessage = true;
				showToast(R.string.pb_sdcard_not_exist);
			}
			break;
		case 1:
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				willShowPushMessage = false;
				showToast(R.string.pb_sdcard_not_exist);
			}
			break;
		default:
			break;
		}
		showPushTab(willShowPushMessage,msg, pushType);
	}
	
	/**
	 * 退出客户端
	 */
	private void exitApp(boolean exit) {
		Log.d("blue", "外部Activity exit");
		// With exit false nothing happens; with true, connections and the SDK are released before
		// any activity finishes.
		if(exit){
			com.mm.logic.device.login.ConnectionManager.getInstance().release();

			// Cleared before finish so nothing reaches this instance during teardown.
			instance = null;
			INetSDK.Cleanup();
			finish();
			
			// Also finishes whatever activity the application tracks as current, in case another
			// one sits on top.
			Activity a = MyApplication.getInstance().getCurrentActivity();
			if (a != null) {
				a.finish();
			}
			// Kills the process, so no code after this line runs and onDestroy may not be reached.
			System.exit(0);
		}
	}
	
	// 提示去下载
	private void checkDownloadTip() {
		LogHelper.d("blue",
				"CCTV getGoDownload"
						+ AlarmBoxUtil.getGoDownload(this),
				null);
		LogHelper.d("blue", "CCTV getHasDownloadTip"
				+ AlarmBoxUtil.getHasDownloadTip(this), null);
		LogHelper.d(
				"blue",
				"CCTV getNeedForceUpdate"
						+ AlarmBoxUtil.getNeedForceUpdate(this),
				null);

		// The tip is pending when the download flag is set and it has not been shown yet. go=true
		// with shown=false marks it shown and opens the dialog, so it appears once; go=true with
		// shown=true opens the dialog only if the force-update flag is set.
		boolean downloadTipPending = AlarmBoxUtil.getGoDownload(this)
				&& !AlarmBoxUtil
						.getHasDownloadTip(this);
		boolean showUpdateDialog;

		if (downloadTipPending) {
			// 设置不再提示
			AlarmBoxUtil
					.setHasDownloadTip(CCTVMainActivity.this);
			showUpdateDialog = true;
		} else {
			showUpdateDialog = AlarmBoxUtil.getNeedForceUpdate(this);
		}

		if (showUpdateDialog) {
			LogHelper.d("blue",
					"setHasShowTipsInappCCTV", null);

			MyApplication.getInstance()
					.setEnabled(true);
			// The dialog can't be cancelled by back or by an outside tap; the negative button
			// opens a store and the positive one only dismisses.
			new AlertDialog.Builder(
					CCTVMainActivity.this)
					.setMessage(R.string.download_tip)
					.setCancelable(false)
					.setNegativeButton(
							R.string.download_tip_go,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									// A Chinese-language device first targets one specific
									// app-store package, and other locales target the platform
									// store app; if startActivity throws because that package is
									// missing, a browser URL for the same package opens instead.
									if ("zh"
											.equals(getResources()
													.getConfiguration().locale
													.getLanguage())) {
										try {// 到腾讯应用宝下载
											Uri uri = Uri
													.parse("market://details?id="
															+ "com.mm.android.direct.gdmssphone");
											Intent intent = new Intent(
													Intent.ACTION_VIEW, uri);
											intent.setPackage("com.tencent.android.qqdownloader");
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											startActivity(intent);
										}

										catch (Exception e) {// 腾讯应用宝没安装，则用浏览器
											Uri uri = Uri
													.parse("http://sj.qq.com/myapp/detail.htm?apkName="
															+ "com.mm.android.direct.gdmssphone");
											Intent intent = new Intent(
													Intent.ACTION_VIEW, uri);
											startActivity(intent);
										}
									} else {// 如果手机是非中文手机
										try {
											Uri uri = Uri
													.parse("market://details?id="
															+ "com.mm.android.direct.gdmssphone");
											Intent intent = new Intent(
													Intent.ACTION_VIEW, uri);
											intent.setPackage("com.android.vending");
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											startActivity(intent);
										}

										catch (Exception e) {// google play store没安装，则用浏览器
											Uri uri = Uri
													.parse("http://play.google.com/store/apps/details?id="
															+ "com.mm.android.direct.gdmssphone");
											Intent intent = new Intent(
													Intent.ACTION_VIEW, uri);
											startActivity(intent);
										}

									}

								}
							})
					.setPositiveButton(R.string.common_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
		}

	}

	/**
	 * 构造菜单数据
	 */
	private void buildMenuData(){
		// Converts each parsed map into a MenuItem2 in file order, then gives each group a copy of
		// the full list; seven enabled items produce {0: [7 items]}.
		itemList = new ArrayList<MenuItem2>();
		for (int i = 0; i < menuSource.size(); i++) {
			MenuItem2 menuItem = new MenuItem2();
			menuItem.id = (Integer) menuSource.get(i).get("id");
			menuItem.imageResId = (Integer) menuSource.get(i).get("image");
			// The title is already a String from loadMenuItems; toString keeps the cast safe
			// either way.
			menuItem.title = (String) menuSource.get(i).get("title").toString();
			itemList.add(menuItem);
		}

		groupTitles = new ArrayList<Integer>();
		groupTitles.add(R.string.fun_commonly_used);
		
		// 添加子列表数据（组,子列表集）
		childItems = new HashMap<Integer, List<MenuItem2>>();
		// The key i is the group position, matching how MenuAdapter looks children up.
		for (int i = 0; i < groupTitles.size(); i++) {
			// 每个组下面children的数据
			List<MenuItem2> everyGroupChildDataList = new ArrayList<MenuItem2>();
			for (int j = 0; j  < itemList.size(); j++) {
				everyGroupChildDataList.add(itemList.get(j));
			}
			childItems.put(i, everyGroupChildDataList);// '组','子列表集'
		}
	}

	/**
	 * 解析raw中的菜单项,只保留允许显示的id
	 */
	private List<Map<String, Object>> loadMenuItems() {
		// Parses the raw menu XML with android.sax callbacks. Each child element's text goes into
		// the shared currentItem map, and at each closing item tag a copy is added if its id is
		// enabled. Because the map is reused, an item missing a field keeps the previous item's
		// value. A null enabledIds keeps every item; with {"1","2","3"}, an item with id 6 is
		// dropped.
		final List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		final Map<String, Object> currentItem = new HashMap<String, Object>();
		// Needs activity already set, otherwise this throws before any parsing.
		final String[] enabledIds = CommonUtils.getMenuItemIds(activity.getApplicationContext());
		RootElement root = new RootElement("items");
		Element item = root.getChild("item");
		item.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				if (enabledIds != null) {
					boolean found = false;
					for (int i = 0; i < enabledIds.length; i++) {
						// The id element closes before its item element, so the id is present here
						// unless an item omits it.
						if (enabledIds[i].equals(currentItem.get("id").toString())) {
							found = true;
							break;
						}
					}
					if (!found) {
						return;
					}
				}
				items.add(new HashMap<String, Object>(currentItem));
			}
		});
		item.getChild("image").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				// With a null type and package, body must name the type too, in "type/name" form;
				// an unknown name yields 0.
				int identifier = getResources().getIdentifier(body, null, activity.getPackageName());
				currentItem.put("image", identifier);
			}
		});
		item.getChild("title").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				int identifier = getResources().getIdentifier(body, null, activity.getPackageName());
				// getString(0) throws Resources.NotFoundException for an unresolved title, which
				// ends up in the RuntimeException below.
				String title = getString(identifier);
				currentItem.put("title", title);
			}
		});
		item.getChild("id").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				currentItem.put("id", Integer.parseInt(body));
			}
		});
		try {
			// The stream is closed in finally, so it is released whether or not parsing succeeds.
			InputStream in = getResources().openRawResource(R.raw.menu_listitems);
			try {
				Xml.parse(in, Xml.Encoding.UTF_8, root.getContentHandler());
			} finally {
				in.close();
			}
			return items;
		} catch (Exception e) {
			// Any parse or resource failure is rethrown unchecked, so a bad menu file makes
			// onCreate fail.
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // Set before anything else and cleared in exitApp or onDestroy.
	    instance = this;

		// instance is set before super.onCreate so it is already valid while the framework
		// restores fragments.
		super.onCreate(savedInstanceState);
		LogHelper.d("fragement", "CCTVMainActivity.onCreate", null);
		
		// Requests a 32-bit window surface.
		getWindow().setFormat(PixelFormat.RGBA_8888);
		
		// The layout provides main_content_fragment, the container every fragment transaction here
		// targets, and the popWindow_bg overlay.
		setContentView(R.layout.main_center_layout);
		// Initialize the popWindow background.
		popWindowBg = findViewById(R.id.popWindow_bg);
		
		
		//处理推送消息
		if (getIntent().getBooleanExtra("type", false)){
			// A launch from a push clears its notification and takes the push path instead of the
			// default preview.
			NotificationManager notificationManager = 
					(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(CommonUtils.getNotificationId(this));
			String msg = getIntent().getStringExtra("msg");
			int pushType = getIntent().getIntExtra("pushType", 0);
			noAnswerCall = getIntent().getBooleanExtra("NoAnswerCall", false);
			handlePushMessage(msg, noAnswerCall ? 3 : pushType);// 把消息加入缓存
		}
		else {
			//默认显示实况监控
			showDefaultPreview();
		}	
		// Later reads of this intent's "type" flag see false, so the same push is not handled
		// again through it.
		getIntent().removeExtra("type");//清除type
		
		// Assigned only after the routing above, which does not depend on it, and before
		// loadMenuItems, which does.
		activity = this;//引用自己本身
		//初始化菜单
		menuSource = loadMenuItems();
		buildMenuData();
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		mainView = inflater.inflate(R.layout.main, null);
		leftMenuList = (ExpandableListView) mainView.findViewById(R.id.mainmenu_leftmenu);// 显示菜单控件
		// The adapter shares groupTitles and childItems and starts with the first child of group 0
		// highlighted.
		menuAdapter = new MenuAdapter(groupTitles, childItems);
		
		menuAdapter.setSelection(0, 0);
		leftMenuList.setAdapter(menuAdapter);
		// load the view of the leftMenuList into ResideMenu!
		initResideMenu(mainView);
		// Call back for list item click event.
		leftMenuList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int position, long l) {
				// i is the group position and position the child index; the item's XML id, not its
				// index, selects the function.
				MenuItem2 m = (MenuItem2) menuAdapter.getChild(i, position);
				int functionId = m.id;
				resideMenu.closeMenu();
				groupId = i;//组
				itemPosition = position;//子项的位置
				CCTVMainActivity.this.functionId = functionId;
				Log.i("blue", "mItemPosition="+itemPosition);
				handleMenuItem(i, functionId);
				// Returning false leaves the click unconsumed, so the list's default handling
				// still runs.
				return false;
			}
		});

		leftMenuList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
				// Consuming group clicks keeps the single group permanently expanded.
				return true;//返回true点击无效,组不会折叠
			}
		});
		
		// 默认展开所有组
		for (int i = 0; i < groupTitles.size(); i++) {
			leftMenuList.expandGroup(i);
		}

		// The home area hides the soft keyboard if shown, then finishes only this activity, with
		// none of exitApp's teardown.
		mainView.findViewById(R.id.home_area).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
						if (inputManager.isActive() || activity.getCurrentFocus() != null) {
							inputManager.hideSoftInputFromWindow(activity
									.findViewById(android.R.id.content)
									.getWindowToken(), 0);
						}
						finish();
						System.gc();

					}
				});
		// 恢复保存的菜单选择
		if (savedInstanceState != null) {
			Log.d("blue","onCreate saved is not null");
			Log.d("blue", "mGroupID"+groupId+"mItemPosition"+itemPosition);
			// Restores the last menu choice, then replays it, replacing the default or push
			// fragment set earlier in onCreate.
			groupId = savedInstanceState.getInt("mGroupID");
			itemPosition = savedInstanceState.getInt("mItemPosition");
			functionId = savedInstanceState.getInt("mFunctionID");
			refreshMenuSelection(groupId,itemPosition);//更新被选中的组
			handleMenuItem(groupId, functionId);		
		}
		
		// 提示去下载
		checkDownloadTip();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.d("blue","onSaveInstanceState");
		Log.d("blue", "mGroupID"+groupId+"mItemPosition"+itemPosition);
		outState.putBoolean("start", true);
		// These keys must match those read back in onCreate.
		outState.putInt("mGroupID", groupId);
		outState.putInt("mItemPosition", itemPosition);
		outState.putInt("mFunctionID", functionId);
		
		super.onSaveInstanceState(outState);
	}

	/**
	 * open the ResideMenu -> show left menu of the activity.
	 */
	public void openMenu() {
		// On the first open only, the menu area is hidden and shown again 200 ms later.
		resideMenu.openMenu();
		// 第一次打开时先隐藏菜单区域,延迟后再显示
		if (firstShow) {
			mainView.setVisibility(View.GONE);
			new Handler().postDelayed(new Runnable(){
			    public void run() {
			    	mainView.setVisibility(View.VISIBLE);
			    } 
			 }, 200);
			firstShow = false;
		}
	}

	/**
	 * Cleared after the first openMenu so the delayed reveal happens once.
	 */
	private boolean firstShow = true;

	/**
	 * 更新菜单的选中项
	 * @param groupId
	 * @param itemPosition
	 */
	public void refreshMenuSelection(int groupId,int itemPosition){
		// Only moves the highlight; unlike handleMenuItem, it changes no fragment.
		menuAdapter.setSelection(groupId, itemPosition);//更新被选中的组
		menuAdapter.notifyDataSetInvalidated();
	}
	
	/**
	 * 切换内容区域的Fragment
	 */
	public void switchFragment(Fragment fragment)
	  {
	    // Records the fragment before committing so back-key and resume logic see it at once.
	    // commitAllowingStateLoss allows calls after onSaveInstanceState, such as from
	    // onActivityResult, at the cost that the change can be lost if state is restored.
	    this.currentFragment = fragment;
	    FragmentTransaction localBuilder=getSupportFragmentManager().beginTransaction();
	    localBuilder.replace(R.id.main_content_fragment, fragment);
	    localBuilder.commitAllowingStateLoss();
	  }
	
	/////////////////////////// 左右滑动菜单的操作 ///////////////////////////
	
	/**
	 * 打开或关闭滑动菜单
	 * @param state
	 */
	public void setMenuOpen(boolean state){
		// resideMenu is null until onCreate has initialised it, so early calls are ignored.
		if (resideMenu!=null) {
			if (state) {
				resideMenu.openMenu();
			} else {
				resideMenu.closeMenu();
			}
		}
	}

	/**
	 * 设置当前Fragment
	 * @param fragment
	 */
	public void setCurrentFragment(Fragment fragment){
		// Lets a fragment register as current without a transaction, so it receives back-key, exit
		// and resume handling.
		currentFragment = fragment; 
	}
	
	public boolean isMenuOpen(){
		return (resideMenu != null ? resideMenu.isOpened() : false);
	}
	
	/**
	 * Translucent overlay found in onCreate; null before setContentView.
	 */
	private View popWindowBg;

	/**
	 * Displays the popWindow translucent background.
	 */
	public void showOverlay() {
		if (popWindowBg != null) {
			popWindowBg.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides the popWindow translucent background.
	 */
	public void hideOverlay() {
		if (popWindowBg != null) {
			if (popWindowBg.getVisibility() == View.VISIBLE) {
				popWindowBg.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 返回MainActivity
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is tested first, so a result of 100 takes this branch whatever the request
		// code. Request 113 with RESULT_OK opens live preview using extras of the activity's own
		// intent, not of data; any other result for 113 ends the process.
		Log.d("blue", "onActivityResult");
		if (resultCode == 100) {
			Log.d("RealplayerManager", "推送onactivity返回到监视界面");
			if (LivePreviewFragment.instance == null){
				showDefaultPreview();
			}
		} else if (requestCode == 113){
			if (resultCode == Activity.RESULT_OK){
				int channelId = getIntent().getIntExtra("channelId", -1);
				int channelNum = getIntent().getIntExtra("channelNum", 0);
				// Missing extras concatenate as the text "null".
				String textName = getIntent().getStringExtra("deviceName") + " - " + getIntent().getStringExtra("channelName");
				// 直接去到实时监控
				showLivePreview(channelId, textName,channelNum);
			} else {
				finish();
				System.exit(0);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		Log.d("blue","外部Activity onDestroy");
		// Cleared only if still pointing here, so a newer instance is not cleared by an older
		// one's destroy.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/**
	 * 返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back-key order: close an open menu; else let a KeyDownHandler fragment consume it by
		// returning false; else show the exit confirmation. Every back press is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键
			
			if (resideMenu.isOpened()) {// 菜单打开时先关闭菜单
				resideMenu.closeMenu();
				return true;
			} else {
				if (currentFragment !=null 
						&& currentFragment instanceof KeyDownHandler) {
					if(!((KeyDownHandler)currentFragment).handleKeyDown(keyCode, event)){
						return true;
					}
				}
				
				// 确定退出客户端
				Log.d("blue","外部onKeyDown");
				new AlertDialog.Builder(CCTVMainActivity.this)
						.setMessage(R.string.common_msg_exit_app)
						.setTitle(R.string.common_msg_title)
						.setCancelable(false)
						.setPositiveButton(R.string.common_confirm,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										
										// The current fragment gets its exit callback before
										// exitApp ends the process.
										if (currentFragment !=null 
												&& currentFragment instanceof ExitListener) {
											((ExitListener)currentFragment).onExit();
										}
										exitApp(true);
									}
								})
						.setNegativeButton(R.string.common_cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
				return true;
			}

		}
		// Keys other than back get default handling.
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent makes later getIntent calls return this intent; a VIP intent opens a channel
		// directly and takes precedence over a push flag.
		Log.d("blue", "onNewIntent");
		super.onNewIntent(intent);
		setIntent(intent);
		if (getIntent().getBooleanExtra("VIP", false)) {
			int channelId = getIntent().getIntExtra("channelId", -1);
			int channelNum = getIntent().getIntExtra("channelNum", 0);
			String textName = getIntent().getStringExtra("deviceName") + " - " + getIntent().getStringExtra("channelName");
			showLivePreview(channelId, textName,channelNum);
		}else
			if (getIntent().getBooleanExtra("type", false)){
				NotificationManager notificationManager =
						(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.cancel(CommonUtils.getNotificationId(this));

				String msg = getIntent().getStringExtra("msg");
				int pushType = getIntent().getIntExtra("pushType", 0);
				noAnswerCall = getIntent().getBooleanExtra("NoAnswerCall", false);
				handlePushMessage(msg, noAnswerCall ? 3 : pushType);// 把消息加入缓存
			}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Shows a PushFragment that showPushTab left hidden, each time the activity resumes.
		if (currentFragment !=null 
				&& currentFragment instanceof PushFragment) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.show(currentFragment);
			transaction.commitAllowingStateLoss();
		}
		AlarmBoxUtil.setCurrentApp(getApplicationContext(), 
				"CCTV");
	}
	


}
