/*
 * Builds a side navigation menu as an ExpandableListView and routes taps on its entries to
 * screens. onCreateView calls loadMenuItems to parse an XML raw resource into maps, keeping only
 * ids allowed by CommonUtils.getMenuItemIds. buildMenuGroups then turns the maps into MenuItem2
 * objects in two groups, and MenuAdapter renders them and highlights one selected row. Tapping an
 * entry either asks the hosting CCTVMainActivity to swap in a fragment or starts the
 * local-settings activity. onCreate must run before onCreateView, because the loader uses the
 * stored activity and CommonUtils.init.
 */
package com.mm.android.direct.gdmssphone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.direct.cctv.devicemanager.DeviceManagerFragment;
import com.mm.android.direct.cctv.emap.EMapGridtFragment;
import com.mm.android.direct.cctv.favorite.FavoriteListFragment;
import com.mm.android.direct.cctv.localfile.LocalFileFragment;
import com.mm.android.direct.cctv.localsetting.LocalSettingActivity;
import com.mm.android.direct.cctv.playback.PlayBackTabFragment;
import com.mm.android.direct.cctv.preview.LivePreviewFragment;
import com.mm.android.direct.cctv.push.PushFragment;
import com.mm.android.direct.commonmodule.utils.CommonUtils;
import com.mm.android.direct.gdmssphoneLite.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class FunctionListFragment extends Fragment {
	private Activity activity;
	private List<Integer> groupTitles;
	/**
	 * Keyed by group index (0 and 1), matching the positions MenuAdapter receives, not by string
	 * resource id.
	 */
	private HashMap<Integer, List<MenuItem2>> childItemsByGroup;
	private List<MenuItem2> allItems;
	private RelativeLayout mainView;
	private MenuAdapter menuAdapter;
	private Toast toast;
	private ExpandableListView menuList;
	private List<Map<String, Object>> menuData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this.getActivity();
		CommonUtils.init(activity);
	}

	/**
	 * Needs menuData to be loaded first. Each map must hold an Integer under "id" and "image" and
	 * a non-null "title".
	 */
	private void buildMenuGroups() {
		allItems = new ArrayList<MenuItem2>();
		for (int i = 0; i < menuData.size(); i++) {
			MenuItem2 item = new MenuItem2();
			item.itemId = (Integer) (menuData.get(i).get("id"));
			item.iconResId = (Integer) (menuData.get(i).get("image"));
			item.title = menuData.get(i).get("title").toString();
			allItems.add(item);
		}
		groupTitles = new ArrayList<Integer>();
		groupTitles.add(R.string.fun_commonly_used);
		groupTitles.add(R.string.fun_more);
		childItemsByGroup = new HashMap<Integer, List<MenuItem2>>();
		for (int j = 0; j < groupTitles.size(); j++) {
			List<MenuItem2> childItems = new ArrayList<MenuItem2>();
			for (int m = 0; m < allItems.size(); m++) {
				// Items with id below 8 go to group 0 and id 8 goes to group 1. For example, ids
				// 1, 5, 8 and 9 give group 0 = [1, 5] and group 1 = [8], and id 9 appears in
				// neither.
				if ((allItems.get(m).itemId) < 8 && j == 0) {
					childItems.add(allItems.get(m));
				} else if ((allItems.get(m).itemId) == 8 && j == 1) {
					childItems.add(allItems.get(m));
				}
			}
			childItemsByGroup.put(j, childItems);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.main, container, false);

		menuData = loadMenuItems();
		buildMenuGroups();

		this.mainView = (RelativeLayout) mainView.findViewById(R.id.main_view);
		menuList = (ExpandableListView) mainView.findViewById(R.id.mainmenu_leftmenu);


		menuAdapter = new MenuAdapter(groupTitles, childItemsByGroup);
		// Starts with the first entry of the first group highlighted.
		menuAdapter.setSelected(0, 0);
		menuList.setAdapter(menuAdapter);

		menuList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Stays true unless openPlayback reports failure. That is the only path that
				// leaves the previous highlight in place.
				boolean isClicked = true;
				MenuItem2 actionItem = (MenuItem2) menuAdapter.getChild(groupPosition, childPosition);
				int itemId = actionItem.itemId;
				switch (groupPosition) {
				case 0:
					switch (itemId) {
					case 1:
						openPreview();
						isClicked = true;
						break;
					case 2:
						isClicked = openPlayback();
						break;

					case 3:
						openDeviceManager();
						isClicked = true;
						break;
					case 4:
						openLocalFiles();
						isClicked = true;
						break;
					case 5:
						openEMap();
						isClicked = true;
						break;
					case 6:
						openFavorites();
						isClicked = true;
						break;
					case 7:
						openPush();
						isClicked = true;
					default:

						break;
					}
					break;
				case 1:
					switch (itemId) {
					case 8:
						openLocalSettings();
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}
				// For example, tapping playback while the SD card lacks space shows a toast and
				// keeps the old row highlighted. Any other handled tap moves the highlight, and
				// the invalidation redraws the rows.
				if (isClicked) {
					menuAdapter.setSelected(groupPosition, childPosition);
					menuAdapter.notifyDataSetInvalidated();
				}
				// Returning false reports the tap as unhandled, so the list still runs its own
				// default click handling.
				return false;
			}
		});

		menuList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

				// Consuming every group click stops the list from collapsing groups. Together with
				// the expandGroup loop below, every child stays visible.
				return true;
			}


		});


		for (int m = 0; m < groupTitles.size(); m++) {
			menuList.expandGroup(m);
		}

		final ImageView homeview = (ImageView) mainView.findViewById(R.id.home_icon);
		homeview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
				System.gc();
			}
		});
		return mainView;
	}

	private void showToast(final String text) {
		// Does nothing once the activity is finishing, so no toast is queued for a closing screen.
		if (activity.isFinishing())
			return;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// One Toast is reused, so a new message replaces the text of the current one
				// instead of queuing another. The duration is always reset to short, even though
				// the toast is first created as long.
				if (toast == null) {
					toast = Toast.makeText(activity, text, Toast.LENGTH_LONG);
				}
				toast.setText(text);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.show();
			}
		});
	}

	class MenuItem2 {
		public int itemId;
		public int iconResId;
		public String title;
	}

	/**
	 * Uses SAX-style listeners on one shared map. The id, image and title listeners fill it, and
	 * each closing item tag copies it into the result, so the list keeps the XML order. A field
	 * missing from an item keeps the previous item's value. Parse errors are rethrown as
	 * RuntimeException, and a failed close is only logged.
	 */
	private List<Map<String, Object>> loadMenuItems() {
		final List<Map<String, Object>> menuList = new ArrayList<Map<String, Object>>();
		final Map<String, Object> item = new HashMap<String, Object>();

		final String[] menuStr = CommonUtils.getMenuItemIds(activity.getApplicationContext());
		RootElement root = new RootElement("items");
		Element itemEle = root.getChild("item");

		itemEle.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				// With a null allow-list every item is kept. Otherwise the id is compared as text,
				// so "3" in the list matches an item whose id is 3.
				if (menuStr != null) {
					boolean isExist = false;
					for (int m = 0; m < menuStr.length; m++) {
						if (menuStr[m].equals(item.get("id").toString())) {
							isExist = true;
							break;
						}
					}
					if (!isExist) {
						return ;
					}
				}
				// A copy is needed because the same map is reused. Adding it directly would leave
				// every entry pointing at the last item's values.
				menuList.add(new HashMap<String, Object>(item));
			}
		});
		itemEle.getChild("image").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				// With a null resource type, the body must name the type as well as the entry. An
				// unknown name yields 0.
				int imageId = getResources().getIdentifier(body, null, activity.getPackageName());
				item.put("image", imageId);
			}
		});
		itemEle.getChild("title").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				int strId = getResources().getIdentifier(body, null, activity.getPackageName());
				// If the name is not found the id is 0, and getString then throws
				// Resources.NotFoundException, which aborts the parse.
				String str = getString(strId);
				item.put("title", str);
			}
		});
		itemEle.getChild("id").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				// Non-numeric text throws NumberFormatException, which ends up wrapped in the
				// RuntimeException below.
				item.put("id", Integer.parseInt(body));
			}
		});

		InputStream in = getResources().openRawResource(R.raw.menu_listitems);
		try {
			Xml.parse(in, Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				Log.w("info", "close menu resource failed", e);
			}
		}
		return menuList;
	}

	class MenuAdapter extends BaseExpandableListAdapter {
		class MenuChildViewHolder {
			TextView name;
			ImageView icon;
		}

		private List<Integer> groups;
		private Map<Integer, List<MenuItem2>> childrenMap;
		/**
		 * -1 for both means no row is highlighted until setSelected is called.
		 */
		private int selectedGroup = -1;
		private int selectedChild = -1;

		public MenuAdapter(List<Integer> groups, Map<Integer, List<MenuItem2>> childrenMap) {
			Log.i("info", selectedGroup+"-"+selectedChild);
			this.groups = groups;
			this.childrenMap = childrenMap;
		}

		public void setSelected(int groupPosition, int childPosition) {
			this.selectedGroup = groupPosition;
			selectedChild = childPosition;
		}

		public Object getChild(int groupPosition, int childPosition) {
			// Assumes every group position has a list in the map. buildMenuGroups puts one for
			// each index, even when it is empty.
			return childrenMap.get(groupPosition).get(childPosition);
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			MenuChildViewHolder holder;
			if (convertView == null) {
				holder = new MenuChildViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.slidingmenu_menu_child_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.menu_child_name);
				holder.icon = (ImageView) convertView.findViewById(R.id.menu_child_icon);
				convertView.setTag(holder);
			} else {
				holder = (MenuChildViewHolder) convertView.getTag();
			}
			final MenuItem2 actionItem = (MenuItem2) getChild(groupPosition, childPosition);
			holder.icon.setImageResource(actionItem.iconResId);
			holder.name.setText(actionItem.title);

			// A row is highlighted only when both its group and child positions match the stored
			// selection.
			if (groupPosition == selectedGroup && childPosition == selectedChild)
				convertView.setBackgroundResource(R.drawable.menu_body_bg_h);
			else
				convertView.setBackgroundResource(R.drawable.menu_body_bg_n);
			return convertView;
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

		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// Group headers are empty Views created fresh on each call. The first has no
			// background, and later ones span the width with a divider background, so headers act
			// only as separators.
			View view = null;
			if (groupPosition == 0) {
				view = new View(activity);
			} else {
				view = new View(activity);
				view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
				view.setBackgroundResource(R.drawable.menu_body_divideline_n);
			}

			return view;
		}

		/**
		 * Ids equal positions, which stay stable only while the group and child lists do not
		 * change after the adapter is built.
		 */
		public boolean hasStableIds() {
			return true;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	private void openPreview() {
		// Each open method below does nothing if the fragment has no activity or the host is not a
		// CCTVMainActivity.
		if (activity == null)
			return;
		LivePreviewFragment fragement = new LivePreviewFragment();
		if (activity instanceof CCTVMainActivity) {
			((CCTVMainActivity) activity).switchFragment(fragement);
		}
	}

	private void openDeviceManager() {
		if (activity == null)
			return;
		DeviceManagerFragment localSettingFragment = new DeviceManagerFragment();
		if (activity instanceof CCTVMainActivity) {
			((CCTVMainActivity) activity).switchFragment(localSettingFragment);
		}
	}

	/**
	 * Returns false when there is no activity or not enough SD card space, which keeps the menu
	 * highlight unchanged. Otherwise it returns true even if the host cannot switch fragments.
	 */
	private boolean openPlayback() {
		if (activity == null)
			return false;
		if (!CommonUtils.hasEnoughSdCardSpace()) {
			showToast(getString(R.string.common_msg_sdcard_full));
			return false;
		}
		PlayBackTabFragment playBackTabFragment = new PlayBackTabFragment();
		if (activity instanceof CCTVMainActivity) {
			((CCTVMainActivity) activity).switchFragment(playBackTabFragment);
		}
		return true;
	}
	private void openFavorites() {
		if (activity == null)
			return;
		FavoriteListFragment collectFragment = new FavoriteListFragment();
		if (activity instanceof CCTVMainActivity) {
			((CCTVMainActivity) activity).switchFragment(collectFragment);
		}
	}

	private void openLocalFiles() {
		if (activity == null)
			return;
		LocalFileFragment localFileFragment = new LocalFileFragment();
		if (activity instanceof CCTVMainActivity) {
			((CCTVMainActivity) activity).switchFragment(localFileFragment);
		}
	}

	private void openPush(){
		if (activity == null)
			return;
		PushFragment pushRecordListFragment = new PushFragment();
		if (activity instanceof CCTVMainActivity) {
			((CCTVMainActivity) activity).switchFragment(pushRecordListFragment);
		}
	}

	private void openEMap() {
		if (activity == null)
			return;
		EMapGridtFragment eMapGridtFragment = new EMapGridtFragment();
		if (activity instanceof CCTVMainActivity) {
			((CCTVMainActivity) activity).switchFragment(eMapGridtFragment);
		}
	}

	private void openLocalSettings() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), LocalSettingActivity.class);
		// Started from the fragment with request code 0, so any result is delivered to this
		// fragment rather than only to its activity.
		this.startActivityForResult(intent, 0);
	}
}
