/*
 * Lists the devices stored in the local "devicechannel.db" SQLite table "devices" and opens
 * TeleConfigListActivity for the device tapped. onCreate opens the database, loads each row's id
 * and name into devData through setData, and binds that list to the adapter. The row's id is read
 * back from its hidden id view and passed as the "id" extra. The database stays open for the
 * activity's lifetime and clear() closes it in onDestroy. Both the title back image and the
 * hardware back key set RESULT_OK before leaving.
 */
package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.ui.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeleConfigDeviceListTreeActivity extends Activity {
	private PullToRefreshListView mListView;
	/**
	 * Column order matters: setData reads the id at index 0 and the name at index 1.
	 */
	private static final String SQL = "select id,devicename from devices";
	private MyAdapter adapter;
	private SQLiteDatabase mDB;
	private List<Map<String, Object>> devData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		UIUtility.checkInit(this);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_manager);
		Button leftBtn = (Button) findViewById(R.id.title_left);
		leftBtn.setVisibility(View.INVISIBLE);
		ImageView left = (ImageView) findViewById(R.id.title_left_image);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TeleConfigDeviceListTreeActivity.this.setResult(RESULT_OK, null);
				TeleConfigDeviceListTreeActivity.this.finish();
			}
		});
		
		Button rightBtn = (Button) findViewById(R.id.title_right);
		rightBtn.setVisibility(android.view.View.INVISIBLE);

		TextView title_center = (TextView) findViewById(R.id.title_center);
		title_center.setText(R.string.fun_remote_config);

		mListView = (PullToRefreshListView) findViewById(R.id.device_listview);
		
		devData = new ArrayList<Map<String, Object>>();
		// Opens the database, creating it if absent, in private mode; it remains open until
		// clear() runs in onDestroy.
		mDB = openOrCreateDatabase("devicechannel.db", Context.MODE_PRIVATE,
				null);
		// Needs both mDB and devData to be set up first.
		setData();
		adapter = new MyAdapter(this, R.layout.device_item, devData);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(android.widget.AdapterView<?> parent,
					View v, int position, long id) {
				RelativeLayout r = (RelativeLayout) v;
				TextView tv = (TextView) r.findViewById(R.id.device_item_id);
				// The device id comes from the text getView put in the row's device_item_id view;
				// it is passed on as an int "id" extra.
				int deviceId = Integer.parseInt(tv.getText().toString());

				Intent intent = new Intent();
				intent.putExtra("id", deviceId);
				intent.setClass(TeleConfigDeviceListTreeActivity.this,
						TeleConfigListActivity.class);
				TeleConfigDeviceListTreeActivity.this.startActivity(intent);
				TeleConfigDeviceListTreeActivity.this.overridePendingTransition(
						R.anim.activity_right, R.anim.activity_left);
			}
		});
	
	}
	
	@Override
	protected void onDestroy() {
		clear();
		super.onDestroy();
	}

	private class MyAdapter extends ArrayAdapter<Object> {

		private LayoutInflater mInflater;
		private int mResouce;

		class ViewHolder {
			TextView deviceId;
			TextView deviceName;
			ImageView deviceIcon;
		}

		@Override
		public int getCount() {
			// Counts the devData field that setData fills.
			return devData.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();

				convertView = mInflater.inflate(mResouce, null);
				holder.deviceId = (TextView) convertView
						.findViewById(R.id.device_item_id);
				holder.deviceName = (TextView) convertView
						.findViewById(R.id.device_item_desc);
				holder.deviceIcon = (ImageView) convertView
						.findViewById(R.id.device_delete_icon);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String id = ((Map<String, Object>) devData.get(position)).get("id")
					.toString();
			// String.valueOf turns a null name from the database into the text "null" instead of
			// throwing.
			String name = String
					.valueOf(((Map<String, Object>) devData.get(position))
							.get("name"));
			holder.deviceId.setText(id);
			holder.deviceName.setText(name);

			// The row layout's delete icon is hidden, since this screen only opens a device.
			holder.deviceIcon.setVisibility(View.INVISIBLE);
			return convertView;
		}

		public MyAdapter(Context context, int textViewResourceId, List objects) {
			super(context, textViewResourceId, objects);
			mInflater = LayoutInflater.from(context);
			mResouce = textViewResourceId;
		}
	}

	private void setData() {
		Cursor cur = mDB.rawQuery(SQL, null);
		// Clearing first lets setData be called again without duplicating rows.
		devData.clear();
		while (cur.moveToNext()) {
			Map<String, Object> dev = new HashMap<String, Object>();
			// Ids are stored as Integer; getView turns them back into text with toString.
			dev.put("id", cur.getInt(0));
			dev.put("name", cur.getString(1));

			devData.add(dev);
		}
		cur.close();
		System.gc();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Gives the caller the same RESULT_OK as the title back image, then lets the default
		// handling finish the activity.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
    		setResult(RESULT_OK, null);
		}
		return super.onKeyDown(keyCode, event);
	}
	 
	/**
	 * Nulling mDB after closing means a second call does nothing.
	 */
	private void clear() {
		if (mDB != null) {
			mDB.close();
			mDB = null;
		}
	}
}
