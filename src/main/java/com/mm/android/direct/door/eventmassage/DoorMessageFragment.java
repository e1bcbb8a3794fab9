/*
 * Lists the stored door event messages in descending id order and lets the user mark one as read,
 * delete one or clear them all; a settings entry opens DoorDevicePushActivity. Messages come from
 * PushMessageStore into one list that the fragment and its MessageAdapter share. Every change is
 * written to the store first, and refreshList then reloads that shared list in place. The fragment
 * stays registered with PushTypeSelector from onCreate to onDestroy. Through that registration,
 * onDataChanged reloads the list on the UI thread when the data changes while the fragment is
 * visible.
 */
package com.mm.android.direct.door.eventmassage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.commonmodule.utils.CommonUtils;
import com.mm.android.direct.commonmodule.c2dm.PushListener;
import com.mm.android.direct.commonmodule.c2dm.PushTypeSelector;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphoneLite.R;

import java.util.List;

public class DoorMessageFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener, PushListener{
	/**
	 * The same list object is handed to MessageAdapter, so it must be updated in place rather than
	 * replaced.
	 */
	private List<PushMessage> messages;
	private MessageAdapter adapter;
	private ListView listView;
	
	private void loadMessages(){
		messages = PushMessageStore.getInstance().loadAll(getActivity());
	}
	
	private void initViews(View view){
		// The layout's own title row is hidden. The title bar from CommonUtils.createView is set
		// up instead, with a clear-all button and the event list title.
		view.findViewById(R.id.title_layout).setVisibility(View.GONE);
		View titleBar = CommonUtils.createView(getActivity()).findViewById(R.id.title);
		ImageView rightImage = (ImageView) titleBar.findViewById(R.id.title_right_image);
		rightImage.setVisibility(View.VISIBLE);
		rightImage.setBackgroundResource(R.drawable.title_btn_clearall);
		rightImage.setOnClickListener(this);
		titleBar.findViewById(R.id.door_tag).setVisibility(View.GONE);
		titleBar.findViewById(R.id.title_center).setVisibility(View.VISIBLE);
		TextView textView = (TextView) titleBar.findViewById(R.id.title_center);
		textView.setText(R.string.fun_event_list);

		listView = (ListView) view.findViewById(R.id.list);
		adapter = new MessageAdapter(getActivity(), messages);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		
		// view is reused here for the push settings entry, whose clicks are handled in onClick.
		view = view.findViewById(R.id.push_config);
		view.setVisibility(View.VISIBLE);
		view.setOnClickListener(this);
	}
	
	private void confirmClearAll(){
		// With nothing to clear, a toast is shown instead of the dialog.
		if(messages == null || messages.size() == 0){
			showToast(R.string.push_no_data);
			return;
		}
		
		new AlertDialog.Builder(getActivity()).setTitle(
				R.string.common_msg_title)
				.setMessage(R.string.common_msg_del_allpush_confirm)
				.setCancelable(false)
				.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// clearAll removes the message records but keeps the store's first
								// and last keys.
								PushMessageStore.getInstance().clearAll(getActivity());
								refreshList();
							}
						})
				.setNegativeButton(R.string.common_cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}).show();
	}
	
	private void refreshList(){
		// Clearing and refilling the shared list, then notifying, keeps the adapter on current
		// data; assigning a new list here would leave the adapter showing the old one.
		messages.clear();
		messages.addAll(PushMessageStore.getInstance().loadAll(getActivity()));
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void handleMessage(Message msg) {}

	@Override
	public void onDataChanged() {
		// Skipped when the fragment is not visible or its views are not built yet. The reload is
		// posted to the UI thread because list data behind an adapter must be changed there.
		if(isVisible() && adapter != null)
			getActivity().runOnUiThread(new Runnable(){
				@Override
				public void run() {
					refreshList();
				}
			});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_right_image:
			confirmClearAll();
			break;
		case R.id.push_config:
			Intent intent = new Intent();
			intent.setClass(getActivity(),DoorDevicePushActivity.class);
			startActivity(intent);
			break;
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so push updates reach the fragment even
		// while its view is not built; onDataChanged guards for that case.
		PushTypeSelector.getInstance().register(this);
	}

	@Override
	public void onDestroy() {
		PushTypeSelector.getInstance().unregister(this);
		super.onDestroy();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.common_list, container, false);
		// Messages must be loaded before initViews builds the adapter around the list.
		loadMessages();
		initViews(view);
		return view;
	}
	
	class MessageAdapter extends BaseAdapter{
		private final int callIcon = R.drawable.door_event_body_call_n;
		private final int armIcon = R.drawable.door_event_body_arm_n;
		private final int callOkIcon = R.drawable.door_event_body_call_ok_n;
		private final int callNoIcon = R.drawable.door_event_body_call_no_n;
		private final int newsOkIcon = R.drawable.door_event_body_news_ok_n;
		private final int newsNoIcon = R.drawable.door_event_body_news_no_n;
		
		private LayoutInflater inflater;
		private List<PushMessage> messages;
		
		public MessageAdapter(Context context, List<PushMessage> messages) {
			inflater = LayoutInflater.from(context);
			this.messages = messages;
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MessageViewHolder messageViewHolder = null;
			if(convertView == null){
				convertView = inflater.inflate(R.layout.door_massage_item, null);
				messageViewHolder = new MessageViewHolder();
				messageViewHolder.eventIcon = (ImageView) convertView.findViewById(R.id.event_icon);
				messageViewHolder.statusIcon = (ImageView) convertView.findViewById(R.id.statue_icon);
				messageViewHolder.deviceName = (TextView) convertView.findViewById(R.id.device_name);
				messageViewHolder.eventType = (TextView) convertView.findViewById(R.id.event_type);
				messageViewHolder.time = (TextView) convertView.findViewById(R.id.time);
				messageViewHolder.line = (View) convertView.findViewById(R.id.line);
				convertView.setTag(messageViewHolder);
			}else{
				messageViewHolder = (MessageViewHolder) convertView.getTag();
			}
			
			PushMessage msg = messages.get(position);

			// The divider under the last row is hidden, and every other row sets it visible again
			// because rows are recycled.
			if(position == getCount()-1){
				messageViewHolder.line.setVisibility(View.GONE );
			}else{
				messageViewHolder.line.setVisibility(View.VISIBLE );
			}
			
			// Only the "call" type gets the call icons and a fixed label. Any other type uses the
			// generic icon and shows its raw type string as the label. In both branches the read
			// flag picks between the two status icons.
			if("call".equals(msg.type)){
				messageViewHolder.eventIcon.setBackgroundResource(callIcon);
				if(msg.read)
					messageViewHolder.statusIcon.setBackgroundResource(callOkIcon);
				else
					messageViewHolder.statusIcon.setBackgroundResource(callNoIcon);
				messageViewHolder.eventType.setText(R.string.push_door_call);
			} else {
				messageViewHolder.eventIcon.setBackgroundResource(armIcon);
				if(msg.read)
					messageViewHolder.statusIcon.setBackgroundResource(newsOkIcon);
				else
					messageViewHolder.statusIcon.setBackgroundResource(newsNoIcon);
				messageViewHolder.eventType.setText(msg.type);
			}
			
			messageViewHolder.deviceName.setText(msg.deviceName);
			messageViewHolder.time.setText(msg.time);
			
			return convertView;
		}
		
		class MessageViewHolder {
			ImageView eventIcon;
			ImageView statusIcon;
			TextView deviceName;
			TextView eventType;
			TextView time;
			View line;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		PushMessage msg = messages.get(position);
		// Call messages are never marked read by a tap, and already read ones need no write.
		if("call".equals(msg.type) || msg.read)
			return;

		msg.read = true;
		// The store write is what makes the flag last; refreshList then reloads the records, so
		// the row shows what was saved.
		PushMessageStore.getInstance().markAsRead(getActivity(), msg.id);
		refreshList();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
		final PushMessage target = messages.get(position);
		new AlertDialog.Builder(getActivity()).setTitle(
				R.string.common_msg_title)
				.setMessage(R.string.common_msg_del_confirm)
				.setCancelable(false)
				.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The message was captured at the long click. It is deleted by
								// its id when the user confirms.
								PushMessageStore.getInstance().removeMessage(getActivity(), target.id);
								refreshList();
							}
						})
				.setNegativeButton(R.string.common_cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}).show();
		// Returning true consumes the long press, so onItemClick does not also fire and mark the
		// message read.
		return true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every return, picking up messages stored or changed while the fragment was
		// not resumed.
		refreshList();
	}
}
