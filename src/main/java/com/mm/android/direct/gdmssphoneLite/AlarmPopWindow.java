/*
 * Shows a popup list of one device's alarm output channels, each row with an on/off switch that
 * drives the device's IO control state. The constructor loads cached rows from the local
 * alarmchannel table. showPopWindow then builds the list through InitUI, which first queries the
 * device: it tries type 7 and falls back to type 2 only when the first call reports not supported.
 * The query result is written back to the table and the list is reloaded. Toggling a row updates
 * mAlarmList and the device state map, then sends the whole map using the type the query settled
 * on. Because of that, QueryIOState must run before any toggle.
 */
package com.mm.android.direct.gdmssphoneLite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_IOControl;
import com.mm.android.avnetsdk.param.AV_IN_QueryIOControlState;
import com.mm.android.avnetsdk.param.AV_OUT_QueryIOControlState;
import com.mm.android.direct.db.DBHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AlarmPopWindow {
	/**
	 * One row of the local alarmchannel table; a state of 1 is shown as on, and any other value is
	 * shown as off.
	 */
	class AlarmBean {
		int id;
		int dId;
		private int num;
		private int state;
		private String name;

		public AlarmBean(int id, int num, int did, int state, String name) {
			this.id = id;
			this.num = num;
			this.dId = did;
			this.state = state;
			this.name = name;
		}
	}

	public interface PopDismissListener {
		void onDismiss();
	}

	private Context mContext;
	private PopupWindow mPopWindow;
	private LinearLayout mParent;
	/**
	 * Filled in the order the table returns rows. A row's position here is the id that IconClick
	 * receives and the key it writes into mAlarmMap.
	 */
	private List<AlarmBean> mAlarmList = new ArrayList<AlarmBean>();
	private PopDismissListener mListener;
	private MsgHelper mHelper;
	private AV_HANDLE mDevice;
	private int mDeviceId;
	private int mAlarmCount;
	/**
	 * Channel states as reported by the device; stays null until a query succeeds.
	 */
	private HashMap<Integer, Integer> mAlarmMap;
	/**
	 * Control type that answered the last query, either 7 or 2 after the fallback. SendIOState
	 * reuses it, and IconClick picks its off value from it.
	 */
	private int mAlarmType;

	public AlarmPopWindow(Context context, AV_HANDLE device, int deviceId) {
		mContext = context;
		
		mHelper = MsgHelper.instance();
		mDevice = device;
		mDeviceId = deviceId;
		
		// Loads cached names and states before any device query takes place.
		getAlarmLocal();
	}

	/**
	 * Reads the icon tag as the current state, flips it, updates both the list and the map, then
	 * pushes the whole map to the device. Example: under type 7 turning a row off writes 2, and
	 * under type 2 it writes 0; on is always 1.
	 */
	private void IconClick(ImageView icon, int aId) {

		if (icon.getTag().equals("on")) {
			icon.setTag("off");
			icon.setImageResource(R.drawable.switch_off);
			// off state depends on the control type in use
			int state = (mAlarmType == 2) ? 0 : 2;
			mAlarmList.get(aId).state = state;
			if (mAlarmMap != null) {
				mAlarmMap.put(aId, state);
			}
		} else {
			icon.setTag("on");
			icon.setImageResource(R.drawable.switch_on);
			mAlarmList.get(aId).state = 1;
			if (mAlarmMap != null) {
				mAlarmMap.put(aId, 1);
			}
		}

		SendIOState();
	}

	/**
	 * Queries the device first, so the table and the list are refreshed before rows are built;
	 * after a failed query the list is empty and no rows are added. Clicking the row or its switch
	 * toggles the same index.
	 */
	private void InitUI(final View parent) {
		QueryIOState();

		if ((mAlarmList != null) && !mAlarmList.isEmpty()) {
			int count = mAlarmList.size();
			for (int i = 0; i < count; i++) {
				final int id = i;
				RelativeLayout alarmItem = (RelativeLayout) View.inflate(mContext, R.layout.alarm_item, null);
				final RelativeLayout item = alarmItem;
				TextView desc = (TextView) alarmItem.findViewById(R.id.device_push_desc);
				desc.setText(mAlarmList.get(i).name);
				desc.setHint(String.valueOf(mAlarmList.get(i).num));
				final ImageView icon = (ImageView) alarmItem.findViewById(R.id.device_push_icon);
				if (mAlarmList.get(i).state == 1) {
					icon.setTag("on");
					icon.setImageResource(R.drawable.switch_on);
				} else {
					icon.setTag("off");
					icon.setImageResource(R.drawable.switch_off);
				}

				icon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						IconClick((ImageView) v, id);
					}
				});

				item.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ImageView icon = (ImageView) item.findViewById(R.id.device_push_icon);
						IconClick(icon, id);
					}
				});
				mParent.addView(alarmItem);
			}
		}
	}

	/**
	 * On success it stores the reported channel count and states, then updateLocal rewrites the
	 * table and reloads mAlarmList. Any failure shows a message and empties the list.
	 */
	private void QueryIOState() {
		AV_IN_QueryIOControlState inQueryIOControlState = new AV_IN_QueryIOControlState();
		inQueryIOControlState.emType = 7;
		mAlarmType = 7;
		AV_OUT_QueryIOControlState outQueryIOControlState = new AV_OUT_QueryIOControlState();
		if (!AVNetSDK.AV_QueryIOControlState(mDevice, inQueryIOControlState, outQueryIOControlState)) {
			int error = CManager.instance().getLastError();
			if (error != AVNetSDK.AV_ALARM_NOT_SUPPORT) {
				showMyDialog(mHelper.getMsg(error), true);
				mAlarmList.clear();
				return;
			} else {
				// not supported: retry with control type 2
				inQueryIOControlState.emType = 2;
				mAlarmType = 2;
				// A fresh output object, so nothing from the failed first attempt carries over.
				outQueryIOControlState = new AV_OUT_QueryIOControlState();
				if (!AVNetSDK.AV_QueryIOControlState(mDevice, inQueryIOControlState, outQueryIOControlState)) {
					showMyDialog(mHelper.getMsg(CManager.instance().getLastError()), true);
					mAlarmList.clear();
					return;
				}
			}
		}
		mAlarmCount = outQueryIOControlState.maxAlarmChannelCout;
		mAlarmMap = outQueryIOControlState.modes;
		updateLocal(mAlarmCount,mAlarmMap);
	}

	/**
	 * A false return shows a failure dialog, while a thrown exception is only logged.
	 */
	private void SendIOState() {
		if (mDevice != null) {
			AV_IN_IOControl inSetIOControlState = new AV_IN_IOControl();
			inSetIOControlState.emType = mAlarmType;
			inSetIOControlState.states = mAlarmMap;
			try {
				if (!AVNetSDK.AV_IOControl(mDevice, inSetIOControlState)) {
					showMyDialog(R.string.alarm_cfg_failed, true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Rebuilds mAlarmList from every row for this device. On an exception the rows read so far are
	 * kept, and the cursor is closed in every case.
	 */
	private void getAlarmLocal() {
		mAlarmList.clear();
		Cursor cursor = null;
		try {
			String sql = "SELECT id,name,num,state FROM alarmchannel" + " WHERE did = " + mDeviceId;
			cursor = DBHelper.instance().getDatabase().rawQuery(sql, null);
			while (cursor.moveToNext()) {
				AlarmBean bean = new AlarmBean(cursor.getInt(cursor.getColumnIndex("id")), cursor.getInt(cursor
						.getColumnIndex("num")), mDeviceId, cursor.getInt(cursor.getColumnIndex("state")),
						cursor.getString(cursor.getColumnIndex("name")));
				mAlarmList.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Modal message whose only button also dismisses the popup; showIcon is not read.
	 */
	private void showMyDialog(int strId, boolean showIcon) {
		AlertDialog.Builder dialogBuilder = null;
		dialogBuilder = new AlertDialog.Builder(mContext);
		dialogBuilder.setTitle(R.string.common_msg_title).setMessage(strId).setCancelable(false)
				.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismiss();
					}
				}).show();
	}
	
	/**
	 * Drops rows numbered at or above the reported count, then updates rows below the remaining
	 * count by num and inserts the rest. Example: 4 channels with 2 stored rows updates nums 0 and
	 * 1 and inserts nums 2 and 3. This relies on stored rows holding nums 0 to count-1.
	 */
	private void updateLocal(int alarmCount,HashMap<Integer, Integer> map) {
		DBHelper.instance().getDatabase().delete("alarmchannel", "did=? and num >=?",
				new String[] { String.valueOf(mDeviceId), String.valueOf(alarmCount) });
		
		String sql = "SELECT count(*) FROM alarmchannel" + " WHERE did = " + mDeviceId;
		Cursor cursor = DBHelper.instance().getDatabase().rawQuery(sql, null);
		int count=0;
		while(cursor.moveToNext()){
			count = cursor.getInt(0);
		}
		cursor.close();
		for(int i= 0;i<alarmCount;i++){
			if(i<count){
				DBHelper.instance().getDatabase().execSQL("UPDATE alarmchannel SET state =? "+" WHERE did = ? and num = ?",
						new Object[] { map.get(i),mDeviceId,i});
			}else{
			// New names are a label plus a two-digit, one-based number, so num 2 becomes "... 03";
			// Locale.US keeps the digits ASCII.
			String name = mContext.getString(R.string.remote_chn_num) +" "+ String.format(Locale.US, "%02d", i+1);
			DBHelper.instance().getDatabase().execSQL("INSERT INTO alarmchannel(did,num,name,state) VALUES(?,?,?,?)",
									new Object[] { mDeviceId, i, name, map.get(i) });
			}
		}
		
		// Reloads the list so it reflects the deletes, updates and inserts.
		getAlarmLocal();
	}

	public void dismiss() {
		if (mPopWindow != null && mPopWindow.isShowing()) {
			mPopWindow.dismiss();
		}
	}

	public void setDismissListener(PopDismissListener listener) {
		mListener = listener;
	}

	/**
	 * Returns false only when there is no context. Each call inflates a new view and queries the
	 * device again through InitUI.
	 */
	public boolean showPopWindow(final View anchor, final int width, final int height, final int x, final int y) {

		if (mContext == null) {
			return false;
		}

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.alarm_list, null);

		mParent = (LinearLayout) contentView.findViewById(R.id.alarm_layout);
		InitUI(contentView);
		mPopWindow = new PopupWindow(contentView, width, height);
		// An empty background drawable lets the focusable popup close on an outside touch or the
		// back key.
		mPopWindow.setBackgroundDrawable(new BitmapDrawable()); 
		mPopWindow.setFocusable(true);
		mPopWindow.update();
		mPopWindow.showAsDropDown(anchor, x, y);
		mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				if (mListener != null) {
					mListener.onDismiss();
				}
			}
		});
		// After a failed query, or when the device has no channels, the popup still shows and true
		// is returned, but its content is hidden.
		if (mAlarmList == null || mAlarmList.isEmpty()) {
			contentView.setVisibility(View.GONE);
		}

		return true;
	}
}
