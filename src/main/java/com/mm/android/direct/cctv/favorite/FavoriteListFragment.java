/*
 * Lists favorite groups and lets the user open, create, rename or delete them. onCreateView loads
 * the groups from FavoritesManager into a list that GroupAdapter shares by reference, then
 * initViews wires the title bar, the list clicks and a bottom popup. A long press stores the row
 * in selectedGroup and shows the popup, whose rename and delete buttons act on that stored group.
 * Create and rename go through DialogActivity, with the dialog type used as the request code.
 * onActivityResult writes the returned name through GroupManager, and refreshList then reloads
 * from FavoritesManager.
 */
package com.mm.android.direct.cctv.favorite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mm.android.direct.commonmodule.utils.CommonUtils;
import com.mm.android.direct.db.Group;
import com.mm.android.direct.db.GroupManager;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphoneLite.DialogActivity;
import com.mm.android.direct.gdmssphoneLite.R;
import com.mm.android.direct.gdmssphoneLite.UIUtility;
import com.mm.data.AnalyseRule;
import com.mm.data.FavoritesManager;

import java.util.List;

public class FavoriteListFragment extends BaseFragment {

	private Activity activity;

	private List<AnalyseRule> groups;
	private GroupAdapter adapter = null;

	private ListView listView;
	
	private PopupWindow popupWindow;
	
	private AnalyseRule selectedGroup;

	private void loadGroups() {
		// This replaces the list reference, so it should run only before the adapter is built.
		// Later refreshes must clear and refill this same list so GroupAdapter keeps seeing it.
		groups = FavoritesManager.getInstance().getGroups();
	}
	
	// Dialog type 5 creates a group, type 6 renames the selected group
	private void openDialog(int type) {
		Intent intent = new Intent();
		intent.putExtra("type", type);
		
		// Only rename passes the current name, and only once a group has been long-pressed. The
		// type doubles as the request code, so onActivityResult can tell a create (5) from a
		// rename (6).
		if(type == 6 &&
				selectedGroup != null) {
			intent.putExtra("groupName", selectedGroup.getName());
		}
		
		intent.setClass(activity, DialogActivity.class);
		startActivityForResult(intent, type);
	}

	private void initViews(View root) {
		ImageView backView = (ImageView) root.findViewById(R.id.title_left_image);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				UIUtility.showLeftMainMenu(FavoriteListFragment.this);
			}
		});

		TextView title = (TextView) root.findViewById(R.id.title_center);
		title.setText(R.string.fun_favorite);

		ImageView addView = (ImageView) root.findViewById(R.id.title_right_image);
		addView.setVisibility(View.VISIBLE);
		addView.setBackgroundResource(R.drawable.title_favorite_addgroup_select);
		addView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openDialog(5);
			}
		});

		listView = (ListView) root.findViewById(R.id.fav_list);
		adapter = new GroupAdapter(activity, groups);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();

				AnalyseRule group = (AnalyseRule) adapter.getItem(position);
				// The "gruopId" key matches what FavoriteGroupChannelActivity reads. Its result
				// comes back with request code 1, which onActivityResult passes only to the
				// superclass.
				intent.putExtra("gruopId", group.getId());
				intent.setClass(activity, FavoriteGroupChannelActivity.class);
				startActivityForResult(intent, 1);
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					int position, long id) {
				// selectedGroup must be set before the popup appears, because the rename, delete
				// and onActivityResult paths all read it.
				selectedGroup = (AnalyseRule) adapter.getItem(position);
				popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);

				return true;
			}
		});
		
		// popupWindow stays null until this call. The long-press handler that shows it can only
		// fire after initViews returns.
		initPopup();
	}

	private void initPopup() {
		View contentView = View.inflate(activity, R.layout.fav_group_delete, null);
		contentView.setFocusable(true);
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// A background drawable is set so that, together with setOutsideTouchable, a touch outside
		// the popup dismisses it. Without a background, older platform versions ignore outside
		// touches.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		
		Button btnRename = (Button) contentView.findViewById(R.id.rename);
	    btnRename.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The rename dialog opens only when CommonUtils.isFastClick() returns false. The
				// popup stays open until refreshList closes it after a successful rename.
				if(!CommonUtils.isFastClick()) {
				
					openDialog(6);
				}
			}
		});
	    
	    Button btnDel = (Button) contentView.findViewById(R.id.delete);
	    btnDel.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!CommonUtils.isFastClick()) {
				
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	        	    
	        	    builder.setTitle(R.string.common_msg_title).setMessage(R.string.common_msg_del_confirm);
	        	 
	        	    builder.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Deletes by the id of the long-pressed group. The fresh group list is
							// then copied into the same list object the adapter holds before the
							// adapter is notified.
							FavoritesManager.getInstance().deleteGroup(selectedGroup.getId());
							
							List<AnalyseRule> tmpGroups = FavoritesManager.getInstance().getGroups();
							
							groups.clear();
							groups.addAll(tmpGroups);
							adapter.notifyDataSetChanged();
							
							popupWindow.dismiss();
						}
					}).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancel closes both the confirm dialog and the popup.
							dialog.cancel();
							
							popupWindow.dismiss();
						}
					}).show();
				}
			}
		});
	}

	/**
	 * Renders each group as a device_item row showing only its name and an arrow, with the icon
	 * hidden.
	 */
	private class GroupAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<AnalyseRule> groups;

		public GroupAdapter(Context context, List<AnalyseRule> groups) {
			this.inflater = LayoutInflater.from(context);
			this.groups = groups;
		}

		@Override
		public int getCount() {
			return groups.size();
		}

		@Override
		public Object getItem(int position) {
			return groups.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so they shift whenever a group is added or deleted.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GroupViewHolder holder;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.device_item, null);

				holder = new GroupViewHolder();

				holder.iconView = (ImageView) convertView.findViewById(R.id.device_icon);

				holder.descView = (TextView) convertView.findViewById(R.id.device_item_desc);
				
				holder.arrowView = (ImageView) convertView.findViewById(R.id.device_arrow);
				
				// Icon and arrow visibility never vary by row, so they are set once when the row
				// view is created rather than on each bind.
				holder.iconView.setBackgroundResource(R.drawable.favorite_body_group);
				holder.iconView.setVisibility(View.GONE);
				holder.arrowView.setVisibility(View.VISIBLE);
				
				holder.dividerView = (View) convertView.findViewById(R.id.line);

				convertView.setTag(holder);
			} else {
				holder = (GroupViewHolder) convertView.getTag();
			}
			
			// No divider below the last row
			if(position == getCount() - 1) {
				// Both branches set visibility because a recycled row keeps the divider state of
				// the position it last showed.
				holder.dividerView.setVisibility(View.GONE);
			} else {
				holder.dividerView.setVisibility(View.VISIBLE);
			}

			holder.descView.setText(groups.get(position).getName());

			return convertView;
		}

		class GroupViewHolder {
			ImageView iconView;
			TextView descView;
			ImageView arrowView;
			View dividerView;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.setKeepState(false);
		
		// The activity is kept because openDialog, initViews, the popup and the confirm dialog all
		// use it as their Context.
		activity = getActivity();
		CommonUtils.setCurrentActivity(activity);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater
				.inflate(R.layout.favorite_group_list, container, false);
		
		// Groups must be loaded before initViews, which hands this list to the adapter.
		loadGroups();

		initViews(root);

		return root;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void refreshList() {
		// The list is emptied and refilled in place so the adapter's reference stays valid. The
		// popup is closed here because a rename leaves it showing while DialogActivity is open.
		groups.clear();
		
		List<AnalyseRule> tmpGroups = FavoritesManager.getInstance().getGroups();
		groups.addAll(tmpGroups);
		
		adapter.notifyDataSetChanged();
		
		if(popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results from the create and rename dialogs trigger a refresh. The dialog returns the
		// checked name, which is stored here as a new group (5) or the selected group's name (6).
		if(requestCode == 5 || 
				requestCode == 6) {
			if(resultCode == Activity.RESULT_OK) {
				// Request 6, for example, loads the long-pressed group by id from GroupManager,
				// sets the returned name and updates that group. Request 5 instead builds an empty
				// Group, names it and adds it. A result other than RESULT_OK changes nothing.
				Group group = requestCode == 5 ? new Group() : GroupManager.instance().getGroupById(selectedGroup.getId());
				group.setGroupName(data.getStringExtra("groupName"));
				if (requestCode == 5) {
					GroupManager.instance().addGroup(group);
				} else {
					GroupManager.instance().updateGroup(group);
				}
				refreshList();
				adapter.notifyDataSetChanged();
			}
		}
		// The superclass is called for every request code, including 1 from the group channel
		// screen.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void handleMessage(Message msg) {

	}

}
