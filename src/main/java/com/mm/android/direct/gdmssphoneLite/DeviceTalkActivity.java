/*
 * Shows every row of the devices table in devicechannel.db so the user can pick a device for talk,
 * returning the pick as the "talkId" extra with RESULT_OK. The caller passes the device currently
 * in talk through the same "talkId" extra; that row shows an icon, and choosing it again only
 * shows a toast. InitData reads the rows once into mDeviceList, which the adapter reads directly.
 * getView stores each row's id in the name view's hint, and the click handler reads it back from
 * there to learn which device was tapped.
 */
package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.ui.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceTalkActivity extends Activity {

	private static final String SQL = "select id,devicename from devices";
	private List<Map<String, Object>> mDeviceList;
	private SQLiteDatabase mDB;
	private Toast mToast;
	private DeviceAdapter mAdapter;
	/**
	 * Id of the device already in talk; -1 when the caller passes no "talkId" extra.
	 */
	private int mTalkDeviceId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_manager);
		InitData();
		InitUI();
	}

	private void InitData() {
		mTalkDeviceId = getIntent().getIntExtra("talkId", -1);
		// The database stays open for the life of the activity and is closed in onDestroy.
		mDB = openOrCreateDatabase("devicechannel.db",
				SQLiteDatabase.OPEN_READWRITE, null);

		mDeviceList = new ArrayList<Map<String, Object>>();
		Cursor cursor = mDB.rawQuery(SQL, null);
		mDeviceList.clear();
		// Each row becomes a map with "id" from column 0 and "name" from column 1, following the
		// column order in SQL.
		while (cursor.moveToNext()) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", cursor.getInt(0));
			map.put("name", cursor.getString(1));
			mDeviceList.add(map);
		}
		cursor.close();
	}

	private void InitUI() {
		((ImageView) findViewById(R.id.title_left_image))
				.setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.title_center))
				.setText(R.string.preview_talk);
		mAdapter = new DeviceAdapter(DeviceTalkActivity.this,
				R.layout.device_talk_item, mDeviceList);
		PullToRefreshListView listview = (PullToRefreshListView) findViewById(R.id.device_listview);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				// This depends on the row layout having a RelativeLayout root with the name
				// TextView as child 1; its hint holds the id that getView set, e.g. a row for
				// device 7 has hint "7", which parses to 7.
				RelativeLayout layout = (RelativeLayout) view;
				TextView textview = (TextView) layout.getChildAt(1);
				int talkId = Integer.parseInt(textview.getHint().toString());
				if (talkId == mTalkDeviceId) {
					showToast(R.string.preview_talk_already_opend);
				} else {
					intent.putExtra("talkId", talkId);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
	}

	/**
	 * Nothing is shown once the activity is finishing. One Toast is reused, so repeated taps
	 * replace its text instead of queueing new toasts, and its duration is forced to short even
	 * though it was created long.
	 */
	private void showToast(final int id) {
		if (!isFinishing()) {
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mToast == null) {
						mToast = Toast.makeText(DeviceTalkActivity.this, id,
								Toast.LENGTH_LONG);
					}
					mToast.setText(id);
					mToast.setDuration(Toast.LENGTH_SHORT);
					mToast.show();
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		if (mDB != null && mDB.isOpen()) {
			mDB.close();
			mDB = null;
		}
		super.onDestroy();
	}

	private class DeviceAdapter extends ArrayAdapter<Object> {

		private LayoutInflater mInflater;
		private int mResource;

		public DeviceAdapter(Context context, int resource,
				List devices) {
			super(context, resource, devices);
			this.mInflater = LayoutInflater.from(context);
			this.mResource = resource;
		}

		@Override
		public int getCount() {
			return mDeviceList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = this.mInflater.inflate(this.mResource, null);
				holder.deviceName = (TextView) convertView
						.findViewById(R.id.device_talk_desc);
				holder.deviceIcon = (ImageView) convertView
						.findViewById(R.id.device_talk_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			convertView.setBackgroundResource(R.drawable.list_item_parent);
			holder.deviceName.setTextColor(Color.rgb(90, 90, 90));
			String id = mDeviceList.get(position).get("id").toString();
			String name = String.valueOf(((mDeviceList.get(position)))
					.get("name"));
			holder.deviceName.setText(name);
			holder.deviceName.setHint(id);
			holder.deviceIcon.setVisibility(View.GONE);
			if (mTalkDeviceId == Integer.parseInt(id)) {
				holder.deviceIcon.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		class ViewHolder {
			ImageView deviceIcon;
			TextView deviceName;
		}

	}
}
