/*
 * Hosts a door-station screen that shows one content fragment at a time under a title bar, with a
 * slide-out side menu to switch between them. In onCreate, menu entries are parsed from a raw XML
 * resource and filtered to ids 11–14. They go under a single group in an expandable list, which
 * becomes the side menu's content. A child click records the group, position and entry id;
 * dispatchMenuSelection maps the id to a function number 1–4, and showFunction builds the
 * fragment, swaps it into the content container and updates the title. Those three selection
 * fields are saved in onSaveInstanceState and replayed in onCreate, so a recreated activity
 * returns to the same screen.
 */
package com.mm.android.direct.door;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.INetSDK;
import com.mm.logic.device.login.ConnectionManager;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.commonmodule.utils.AlarmBoxUtil;
import com.mm.android.direct.commonmodule.widget.residemenu.ResideMenu;
import com.mm.android.direct.door.devicemanager.DoorDeviceManagerFragment;
import com.mm.android.direct.door.eventmassage.DoorMessageFragment;
import com.mm.android.localfile.LocalFileFragment;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.MyApplication;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragmentActivity;
import com.mm.android.direct.gdmssphoneLite.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The lint suppression covers childItems, which keys group lists by Integer in a HashMap instead
 * of a sparse array.
 */
@SuppressLint("UseSparseArrays")
public class DoorActivity extends BaseFragmentActivity {

	/**
	 * Hidden only while function 2 is shown; showFunction makes it visible again for every other
	 * function number.
	 */
	private RelativeLayout titleBar;

	private TextView titleText;

	// 左上角图片
	private ImageView titleLeftImage;

	// 中间图片
	private ImageView titleCenterImage;

	// 右上角图片
	private ImageView titleRightImage;

	private PopupWindow chooseMenuPopup;

	/**
	 * Set by showFunction; onKeyDown checks whether it implements KeyHandler or
	 * CCTVMainActivity.ExitListener before deciding how the back key behaves.
	 */
	private Fragment currentFragment;

	private ResideMenu sideMenu; // 侧边栏的menu

	private ExpandableListView leftMenuList;

	private MenuAdapter menuAdapter;

	/**
	 * Raw entries from loadMenuItems, each a map with keys "id", "image" and "title"; initMenuData
	 * converts them to MenuItem2 objects.
	 */
	private List<Map<String, Object>> menuData;

	/**
	 * One string resource id per group; initMenuData adds exactly one, so group position is always
	 * 0 in this activity.
	 */
	private List<Integer> groupTitles;

	/**
	 * Keyed by group position; each group gets its own list, but the lists hold the same MenuItem2
	 * instances.
	 */
	private HashMap<Integer, List<MenuItem2>> childItems;

	/**
	 * Assigned in onCreate before loadMenuItems runs, because the parser's image and title
	 * listeners call hostActivity.getPackageName().
	 */
	private Activity hostActivity;

	/**
	 * One side-menu entry: id is the numeric id from the XML (11–14), image a drawable resource
	 * id, title an already resolved string.
	 */
	class MenuItem2 {
		public int id;

		public int image;

		public String title;
	}

	/**
	 * Backs the side-menu list and tracks a single highlighted (group, child) pair, which
	 * getChildView compares against to pick colours.
	 */
	class MenuAdapter extends BaseExpandableListAdapter {

		/**
		 * Both stay -1 until setSelection is called, so no child is highlighted before onCreate
		 * selects (0, 0).
		 */
		private int selectedGroup = -1;

		private int selectedChild = -1;

		public MenuAdapter(List<Integer> menuTitles, Map<Integer, List<MenuItem2>> itemsMap) {
			this.groups = menuTitles;
			this.childrenMap = itemsMap;
		}

		public void setSelection(int group, int child) {
			selectedGroup = group;
			selectedChild = child;
		}

		private List<Integer> groups;

		private Map<Integer, List<MenuItem2>> childrenMap;

		/**
		 * The group position is used directly as the map key, matching initMenuData, which puts
		 * each group's list under its index.
		 */
		public Object getChild(int groupPosition, int childPosition) {
			return childrenMap.get(groupPosition).get(childPosition);
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * Reuses convertView through a ChildViewHolder stored in its tag, so findViewById runs
		 * only when a row is first inflated.
		 */
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			ChildViewHolder holder = null;
			if (convertView == null) {
				holder = new ChildViewHolder();
				convertView = LayoutInflater.from(DoorActivity.this).inflate(R.layout.slidingmenu_menu_child_item, null);
				holder.label = (TextView) convertView.findViewById(R.id.menu_child_name);
				holder.icon = (ImageView) convertView.findViewById(R.id.menu_child_icon);
				convertView.setTag(holder);
			} else {
				holder = (ChildViewHolder) convertView.getTag();
			}

			MenuItem2 it = (MenuItem2) getChild(groupPosition, childPosition);
			holder.icon.setImageResource(it.image);
			holder.label.setText(it.title);
			// A match on both indices paints the label blue and puts the icon in its selected
			// state; every other row is reset to white and unselected, because recycled rows keep
			// their old state.
			if (groupPosition == selectedGroup && childPosition == selectedChild) {
				holder.label.setTextColor(getResources().getColor(R.color.common_list_text30_blue));
				holder.icon.setSelected(true);
			} else {
				holder.label.setTextColor(getResources().getColor(R.color.white));
				holder.icon.setSelected(false);
			}
			return convertView;
		}

		class ChildViewHolder {
			ImageView icon;

			TextView label;
		}

		public int getChildrenCount(int groupPosition) {
			return childrenMap.get(groupPosition).size();
		}

		public Object getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}

		public int getGroupCount() {
			return groups.size();
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		/**
		 * Group headers carry no title. Position 0 gets a bare view and later groups get a divider
		 * background, so with the single group only the bare view is produced.
		 */
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			View view = null;
			if (groupPosition == 0) {
				view = new View(hostActivity);

			} else {
				view = new View(hostActivity);
				view.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				view.setBackgroundResource(R.drawable.menu_body_divideline_n);
			}
			return view;
		}

		/**
		 * Ids are the plain positions from getGroupId and getChildId, which do not change because
		 * the menu is built once.
		 */
		public boolean hasStableIds() {
			return true;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	// activity实例
	public static DoorActivity instance = null;

	/**
	 * Implemented by fragments that want the back key first. Returning false means the fragment
	 * consumed the key and onKeyDown stops; returning true lets the exit dialog appear.
	 */
	public interface KeyHandler {
		boolean handleKeyDown(int keyCode, KeyEvent event);
	}

	/**
	 * Wraps this activity in a ResideMenu whose menu content is vv. The 3D effect and shadow are
	 * turned off, and the content scales to 0.9 when the menu opens.
	 */
	private void attachSideMenu(View vv) {
		sideMenu = new ResideMenu(this, vv);
		sideMenu.setUse3D(false);
		sideMenu.setBackground(R.drawable.homepage_bg);
		sideMenu.attachToActivity(this);
		sideMenu.setMenuListener(sideMenuListener); // 设置菜单监听器
		sideMenu.setScaleValue(0.9f); // 界面缩放
		sideMenu.setShadowVisible(false);
	}

	/**
	 * Maps function numbers 1–4 to new fragment instances; any other number returns null, which
	 * makes showFunction skip the swap. Function 1 also hides the right title image, and no other
	 * branch makes it visible again.
	 */
	private Fragment createFragment(int functionId) {
		Fragment fragment = null;
		if (functionId == 1) {
			fragment = new DoorPreviewFragment();
			titleRightImage.setVisibility(View.INVISIBLE);
		} else if (functionId == 2) {
			fragment = new DoorDeviceManagerFragment();
		} else if (functionId == 3) {
			fragment = new LocalFileFragment();
		} else if (functionId == 4) {
			fragment = new DoorMessageFragment();
		}
		return fragment;
	}

	/**
	 * Both callbacks are empty, so opening or closing the side menu triggers nothing extra here.
	 */
	private ResideMenu.ResideMenuListener sideMenuListener = new ResideMenu.ResideMenuListener() {

		@Override
		public void openMenu() {
			;
		}

		@Override
		public void closeMenu() {
			;
		}
	};

	private View menuContainer;

	// 退出程序
	private void exitApp(boolean isExit) {
		if (isExit) {
			ConnectionManager.getInstance().release();
			instance = null;
			INetSDK.Cleanup();
			this.finish();
			Activity activity = MyApplication.getInstance().getCurrentActivity();
			if (activity != null) {
				activity.finish();
			}
			System.exit(0);
		}
	}

	/**
	 * Shows the update dialog on the first launch after the go-download flag is set; it records
	 * that the tip was shown so it isn't repeated. Otherwise it shows the dialog only when a
	 * forced update is flagged. Example: goDownload true and hasDownloadTip false shows it and
	 * sets the tip flag; the next launch shows it only if needForceUpdate is true.
	 */
	private void checkDownloadTip() {
		LogHelper.d("blue", "DOOR getGoDownload" + AlarmBoxUtil.getGoDownload(this), null);
		LogHelper.d("blue", "DOOR getHasDownloadTip" + AlarmBoxUtil.getHasDownloadTip(this), null);
		LogHelper.d("blue", "DOOR getNeedForceUpdate" + AlarmBoxUtil.getNeedForceUpdate(this), null);
		// 下载提示检测逻辑
		boolean showTip;
		if (AlarmBoxUtil.getGoDownload(this) && AlarmBoxUtil.getHasDownloadTip(this) != true) {
			AlarmBoxUtil.setHasDownloadTip(this);
			showTip = true;
		} else {
			showTip = AlarmBoxUtil.getNeedForceUpdate(this);
		}
		if (showTip) {
			LogHelper.d("blue", "setHasShowTipsInappDOOR", null);
			MyApplication.getInstance().setEnabled(true);
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			// The dialog can't be dismissed by back or outside taps. The negative button opens a
			// store page and the positive button just closes the dialog.
			ab.setMessage(R.string.download_tip).setCancelable(false).setNegativeButton(R.string.download_tip_go, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// A Chinese locale pins the market intent to one store package and any other
					// locale to another. If startActivity throws, for example because that store
					// app is not installed, a plain web page intent is started instead.
					if("zh".equals(getResources().getConfiguration().locale.getLanguage())){
						try{
							Uri uri = Uri.parse("market://details?id=com.mm.android.direct.gdmssphone");
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							it.setPackage("com.tencent.android.qqdownloader");
							it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(it);
						}catch (Exception e) {
							Uri uri = Uri.parse("http://sj.qq.com/myapp/detail.htm?apkName=com.mm.android.direct.gdmssphone");
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
						}
					}else{
						try{
							Uri uri = Uri.parse("market://details?id=com.mm.android.direct.gdmssphone");
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							it.setPackage("com.android.vending");
							it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(it);
						}catch (Exception e) {
							Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=com.mm.android.direct.gdmssphone");
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
						}
					}
				}
			}).setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			}).show();
		}

	}

	/**
	 * Flat list of every parsed entry, copied into each group's list by initMenuData.
	 */
	private List<MenuItem2> childList;

	/**
	 * Order matters: initViews must find the title views before any showFunction call, and
	 * hostActivity must be set before loadMenuItems parses the XML.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.door_activity);
		initViews();
		hostActivity = this;

		menuData = loadMenuItems();

		initMenuData();

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// This inflated layout is the side menu's content, holding the entry list and the home
		// area.
		menuContainer = inflater.inflate(R.layout.main, null);
		leftMenuList = (ExpandableListView) menuContainer.findViewById(R.id.mainmenu_leftmenu);

		menuAdapter = new MenuAdapter(groupTitles, childItems);

		// 默认选中第一项
		menuAdapter.setSelection(0, 0);

		leftMenuList.setAdapter(menuAdapter);
		attachSideMenu(menuContainer);

		// The selection fields are stored before dispatching, because dispatchMenuSelection reads
		// itemPosition for the highlight and onSaveInstanceState persists all three.
		leftMenuList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			// 唯一的group，点击后，设为当前的选中状态
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				MenuItem2 oper = (MenuItem2) menuAdapter.getChild(groupPosition, childPosition);
				sideMenu.closeMenu();
				groupId = groupPosition;
				itemPosition = childPosition;
				functionId = oper.id;
				Log.i("blue", "door mItemPosition=" + itemPosition);
				dispatchMenuSelection(groupPosition, oper.id);
				return false;
			}
		});

		// Consuming every group click keeps the single group from collapsing after the expansion
		// loop below.
		leftMenuList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			// 不使能此事件
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true; // 不适用操作
			}
		});

		// 展开所有的group
		for (int i = 0; i < groupTitles.size(); i++) {
			leftMenuList.expandGroup(i);
		}

		// Calls goHome, then finishes this activity and requests garbage collection.
		menuContainer.findViewById(R.id.home_area).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goHome();
				DoorActivity.this.finish();
				System.gc();
			}
		});

		// The keys read here must match those written in onSaveInstanceState. A missing key reads
		// as 0, which maps to no function in dispatchMenuSelection.
		if (savedInstanceState != null) {
			Log.d("blue", "door onCreate saved is not null");
			groupId = savedInstanceState.getInt("mGroupID");
			itemPosition = savedInstanceState.getInt("mItemPosition");
			functionId = savedInstanceState.getInt("mFunctionID");
			Log.d("blue", "door mGroupID" + groupId + "mItemPosition" + itemPosition);
			highlightMenuItem(groupId, itemPosition);
			dispatchMenuSelection(groupId, functionId);
		} else {
			// NoAnswerCall defaults to true, which opens the preview (function 1). When it is
			// false, the second entry is highlighted and the message fragment (function 4) opens.
			// Either way the launch extras become the fragment's arguments.
			boolean noAnswerCall = getIntent().getBooleanExtra("NoAnswerCall", true);
			Bundle bundleGo = getIntent().getExtras();
			if (noAnswerCall) {
				showFunction(1, bundleGo);
			} else {
				menuAdapter.setSelection(0, 1);
				menuAdapter.notifyDataSetInvalidated();
				showFunction(4, bundleGo);
			}
		}

		// Runs after the first fragment is chosen, so the update dialog appears over the initial
		// screen.
		checkDownloadTip();

	}

	/**
	 * Translates XML ids to function numbers for group 0 only. Example: tapping the entry with id
	 * 13 at position 2 calls showFunction(3, null), which shows LocalFileFragment, then highlights
	 * (0, 2). The highlight uses the itemPosition field, not a parameter.
	 */
	private void dispatchMenuSelection(int groupPosition, int functionId) {
		switch (groupPosition) {
			case 0:
				switch (functionId) {
					case 11: // 预览
						showFunction(1, null);
						break;
					case 12: // 设备管理
						showFunction(2, null);
						break;
					case 13: // 本地文件
						showFunction(3, null);
						break;
					case 14: // 事件消息
						showFunction(4, null);
						break;
					default:
						break;
				}
				break;
		}
		menuAdapter.setSelection(groupPosition, itemPosition);
		menuAdapter.notifyDataSetInvalidated();
	}

	/**
	 * Casts each map's values back to their parsed types. An entry missing "id" or "image" would
	 * throw on unboxing, and one missing "title" would throw at toString.
	 */
	private void initMenuData() {
		childList = new ArrayList<MenuItem2>();
		for (int i = 0; i < menuData.size(); i++) {
			MenuItem2 s = new MenuItem2();
			s.id = (Integer) menuData.get(i).get("id");
			s.image = (Integer) menuData.get(i).get("image");
			s.title = menuData.get(i).get("title").toString();
			childList.add(s);
		}
		groupTitles = new ArrayList<Integer>();
		groupTitles.add(R.string.fun_commonly_used);
		childItems = new HashMap<Integer, List<MenuItem2>>();
		for (int j = 0; j < groupTitles.size(); j++) {
			List<MenuItem2> children = new ArrayList<MenuItem2>();
			for (int k = 0; k < childList.size(); k++) {
				children.add(childList.get(k));
			}
			childItems.put(j, children);
		}
	}

	/*
	 * 获取菜单项
	 */
	private List<Map<String, Object>> loadMenuItems() {
		// Uses android.sax with one shared map, item: the image, title and id listeners fill it,
		// and the item end listener copies it into result if its id is listed in ids. The map is
		// never cleared, so an entry lacking a field keeps the previous entry's value.
		final List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		final Map<String, Object> item = new HashMap<String, Object>();
		final String[] ids = new String[]{"11","12","13","14"}; 
		// 如果ids不为null，只返回ids对应的项，否则，返回menu_listitems中的所有项
		RootElement root = new RootElement("items");
		Element items = root.getChild("item");
		items.setEndElementListener(new EndElementListener() {
			public void end() {
				// 若ids非空，判断当前item是否在ids数组中
				boolean isInIds = false;
				if (ids != null) {
					for (int i = 0; i < ids.length; i++) {
						// Relies on the id element having been parsed before its item ends;
						// otherwise item.get("id") is null and toString throws.
						if (ids[i].equals(item.get("id").toString())) {
							isInIds = true;
							break;
						}
					}
					if (!isInIds) {
						return;
					}
				}
				result.add(new HashMap<String, Object>(item));
			}
		});
		Element image = items.getChild("image");
		image.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				// With a null type argument, getIdentifier needs body in "type/name" form and
				// returns 0 when no such resource exists.
				int resID = getResources().getIdentifier(body, null, hostActivity.getPackageName());
				item.put("image", resID);
			}
		});
		Element title = items.getChild("title");
		title.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				int resID = getResources().getIdentifier(body, null, hostActivity.getPackageName());
				// A title naming no resource gives id 0, and getString(0) throws
				// Resources.NotFoundException.
				String str = getString(resID);
				item.put("title", str);
			}
		});
		Element id = items.getChild("id");
		id.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				// A non-numeric id throws NumberFormatException out of Xml.parse; the outer catch
				// wraps it.
				item.put("id", Integer.parseInt(body));
			}
		});
		// The stream is closed in finally even when parsing fails. Every failure is rethrown as a
		// RuntimeException, which aborts onCreate.
		try {
			InputStream in = getResources().openRawResource(R.raw.menu_listitems);
			try {
				Xml.parse(in, Xml.Encoding.UTF_8, root.getContentHandler());
			} finally {
				in.close();
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return result;
	}

	/**
	 * Only functions 1–3 set text. Function 4, and any other number, leaves the previous title in
	 * place.
	 */
	public void setTitleForFunction(int functionId) {
		if (titleLeftImage != null) {
			titleLeftImage.setVisibility(View.VISIBLE);
		}
		switch (functionId) {
			case 1:
				titleText.setText(getResources().getString(R.string.fun_preview));
				break;
			case 2:
				titleText.setText(getResources().getString(R.string.fun_dev_manage));
				break;
			case 3:
				titleText.setText(getResources().getString(R.string.fun_event_list));
				break;
		}
	}

	/**
	 * notifyDataSetInvalidated makes the list rebuild its rows, so getChildView reapplies the
	 * colours for the new selection.
	 */
	public void highlightMenuItem(int groupId, int position) {
		menuAdapter.setSelection(groupId, position);
		menuAdapter.notifyDataSetInvalidated();
	}

	/**
	 * Title-bar visibility is set even when createFragment returns null. Function 2 hides the bar
	 * and all other numbers show it.
	 */
	public void showFunction(int functionId, Bundle bundle) {
		Fragment fragment = createFragment(functionId);
		if (fragment != null) {
			if (null != bundle) {
				fragment.setArguments(bundle);
			}
			replaceFragment(fragment, R.id.content);
			setTitleForFunction(functionId);
			setCurrentFragment(fragment);
		}
		if(functionId == 2 ){
			titleBar.setVisibility(View.GONE);
		}else{
			titleBar.setVisibility(View.VISIBLE);
		}
	}

	public void setCurrentFragment(Fragment fragment) {
		currentFragment = fragment;
	}

	/**
	 * commit() only schedules the replacement; the new fragment is attached when the main thread
	 * runs the transaction.
	 */
	public void replaceFragment(Fragment fragment, int content) {
		if (fragment != null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(content, fragment);
			ft.commit();
		}
	}

	/**
	 * The null check allows calls before onCreate has attached the side menu.
	 */
	public void setMenuVisible(boolean bShow) {
		if (sideMenu != null) {
			if (bShow) {
				sideMenu.openMenu();
			} else {
				sideMenu.closeMenu();
			}
		}
	}

	public boolean isMenuOpen() {
		if (sideMenu != null) {
			return sideMenu.isOpened();
		}
		return false;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Milliseconds since the epoch at the choose-menu popup's last dismissal.
	 */
	long lastDismissTime = 0;

	/**
	 * 选择菜单popup
	 */
	public void showChooseMenu() {
		// Builds a popup with three options mapping to functions 1, 2 and 3; each option dismisses
		// the popup before switching. Setting a background drawable lets outside touches dismiss
		// it, and the dismiss listener resets the centre image and records the time.
		View contentView = View.inflate(this, R.layout.door_choosemenu, null);
		chooseMenuPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		chooseMenuPopup.setBackgroundDrawable(new BitmapDrawable());
		chooseMenuPopup.setOutsideTouchable(true);
		chooseMenuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				titleCenterImage.setBackgroundResource(R.drawable.door_livepreview_title_down_n);
				lastDismissTime = System.currentTimeMillis();
			}
		});
		ImageView preView = (ImageView) contentView.findViewById(R.id.bar_preview);
		preView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				chooseMenuPopup.dismiss();
				showFunction(1, null);
			}
		});
		ImageView configView = (ImageView) contentView.findViewById(R.id.bar_record);
		configView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				chooseMenuPopup.dismiss();
				showFunction(2, null);
			}
		});
		ImageView logView = (ImageView) contentView.findViewById(R.id.bar_msg);
		logView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				chooseMenuPopup.dismiss();
				showFunction(3, null);
			}
		});
	}

	/**
	 * Cleared the first time the menu is opened through the title icon or showFirstTimeTip, so the
	 * hide-and-show below happens at most once.
	 */
	private boolean firstTipShown = true;

	/**
	 * Opens the side menu. Only on the first opening, the menu content is hidden and shown again
	 * 200 ms later through a main-thread Handler.
	 */
	public void showFirstTimeTip() {
		sideMenu.openMenu();
		if (firstTipShown) {
			menuContainer.setVisibility(View.GONE);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					menuContainer.setVisibility(View.VISIBLE);
				}
			}, 200);
			firstTipShown = false;
		}
	}

	/**
	 * Runs before attachSideMenu, so the title icon's click handler depends on sideMenu being set
	 * later in onCreate. The choose-menu popup is built first.
	 */
	public void initViews() {
		showChooseMenu();

		titleBar = (RelativeLayout) findViewById(R.id.title);
		titleText = (TextView) findViewById(R.id.title_center);
		titleCenterImage = (ImageView) findViewById(R.id.title_center_image);
		titleCenterImage.setVisibility(View.GONE);
		titleCenterImage.setBackgroundResource(R.drawable.door_livepreview_title_down_n);

		titleLeftImage = (ImageView) findViewById(R.id.title_left_image);
		titleLeftImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sideMenu.openMenu();
				if (firstTipShown) {
					menuContainer.setVisibility(View.GONE);
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							menuContainer.setVisibility(View.VISIBLE);
						}
					}, 200);
					firstTipShown = false;
				}
			}
		});

		titleRightImage = (ImageView) findViewById(R.id.title_right_image);

		titleCenterImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
			}
		});
		titleText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
	}

	/**
	 * Registers "DOOR" as the current app with AlarmBoxUtil before the superclass resumes.
	 */
	protected void onResume() {
		AlarmBoxUtil.setCurrentApp(getApplicationContext(), "DOOR");
		super.onResume();
	}

	/**
	 * Switching to landscape dismisses the choose-menu popup; popup references are kept between
	 * calls, so it can be dismissed here.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			chooseMenuPopup.dismiss();
		}
	}

	/**
	 * For back: if the fragment implements KeyHandler, an open side menu is closed first, and
	 * otherwise the fragment may consume the key. If it does not, the exit dialog is shown and
	 * true is returned. Fragments without KeyHandler go straight to the dialog, and other keys go
	 * to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isExit = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 当fragment期望自己处理返回键事件时
			if (currentFragment != null && currentFragment instanceof KeyHandler) {
				// 如果打开了侧边栏，按下返回键，则关闭侧边栏
				if (sideMenu.isOpened()) {
					sideMenu.closeMenu();
					return true;
				}
				// 如果fragment自己处理了返回键事件，则不退出程序
				else if (!((KeyHandler) currentFragment).handleKeyDown(keyCode, event)) {
					return true;
				}
			}
			new AlertDialog.Builder(DoorActivity.this).setMessage(R.string.common_msg_exit_app).setTitle(R.string.common_msg_title)
					.setCancelable(false).setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// 当fragment期望在退出时做一些处理
							if (currentFragment != null && currentFragment instanceof CCTVMainActivity.ExitListener) {
								((CCTVMainActivity.ExitListener) currentFragment).onExit();
							}
							// Any fragment ExitListener hook runs first, so it executes before the
							// SDK cleanup and process exit.
							exitApp(true);
						}
					}).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					}).show();
			isExit = true;
		} else {
			isExit = super.onKeyDown(keyCode, event);
		}
		return isExit;
	}

	/**
	 * setIntent makes later getIntent calls see the new extras. This path always opens the preview
	 * and ignores NoAnswerCall; the menu highlight is not changed.
	 */
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		showFunction(1, getIntent().getExtras());
	}

	// 当前选中的菜单项
	private int groupId;

	/**
	 * Child position and XML id (11–14) of the last menu choice, kept alongside groupId for state
	 * saving.
	 */
	private int itemPosition;

	private int functionId;

	/**
	 * Writes the three selection fields under the keys onCreate reads back; the "start" flag is
	 * not read in this activity.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		Log.d("blue", "door onSaveInstanceState");
		Log.d("blue", "door mGroupID" + groupId + "mItemPosition" + itemPosition);
		outState.putBoolean("start", true);
		outState.putInt("mGroupID", groupId);
		outState.putInt("mItemPosition", itemPosition);
		outState.putInt("mFunctionID", functionId);
		super.onSaveInstanceState(outState);
	}
}
