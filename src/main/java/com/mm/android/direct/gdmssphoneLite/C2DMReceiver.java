/*
 * Handles push messages delivered through the C2DM base receiver and turns them into stored
 * records and notifications. onMessage splits the "::" payload into a holder, and checkPIR
 * resolves the device by UID and clamps the channel number. The channel and the matching push
 * subscription are then looked up. When a subscription exists, the oldest stored message is
 * evicted if needed, the new one is saved in the "pushMessage" preferences, and a notification is
 * posted that opens MainActivity. Stored messages use consecutive integer keys tracked by the
 * "first" and "last" counters. pushMsg and isVTOCallEvent carry state between the steps for a
 * single message.
 */
package com.mm.android.direct.gdmssphoneLite;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.mm.android.direct.c2dm.C2DMBaseReceiver;
import com.mm.android.direct.db.Channel;
import com.mm.android.direct.db.ChannelManager;
import com.mm.android.direct.db.DBHelper;
import com.mm.android.direct.db.Device;
import com.mm.android.direct.db.DeviceManager;
import com.mm.android.direct.db.PushItem;
import com.mm.android.direct.db.PushManager;

import java.io.IOException;
import java.util.Map;

public class C2DMReceiver extends C2DMBaseReceiver {

	private final static String TAG = "C2DM";
	private final static String MESSAGE_KEY_ONE = "msg";
	private final static String PREFERENCE = "pushMessage";
	/**
	 * Stored-message count at which checkMsgNum evicts the oldest entry.
	 */
	private final static int MESSAGECOUNT = 50;
	private final static String SENDER_ID = OEMConfig.instance().getSender_ID();
	/**
	 * Static, so one listener serves every receiver instance.
	 */
	private static C2DMReciveListenter mListener = null;
	private boolean isVTOCallEvent = false;
	/**
	 * Raw split fields of the current message, read again by packageAndSavePushMsg for the
	 * call-event extras.
	 */
	private String[] pushMsg = null;

	public C2DMReceiver() {
		super(SENDER_ID);
	}

	public C2DMReceiver(String senderId) {
		super(senderId);
	}

	@Override
	public void onError(Context context, String errorId) {
		Log.v(TAG, "C2DMReceiver error");
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			try {
				// 得到推送的msg数据
				String message = (String) bundle.get(MESSAGE_KEY_ONE);
				Log.v(TAG, "C2DMReceiver message : " + message);

				PushMsgHolder mHolder = new PushMsgHolder();
				pushMsg = parsePushMsg(message, mHolder);
				// Must run before the channel lookup, because it fills mDeviceId and may lower the
				// channel number.
				boolean bNeedUpdate = checkPIR(mHolder);
				Channel channel = ChannelManager.instance().getChannelByDIDAndNum(mHolder.mDeviceId,
						Integer.valueOf(mHolder.mStrChnNum));
				PushItem item = PushManager.instance().getPushItemByChannelIDAndType(channel.getId(),
						mHolder.mStrAlarmType);

				// Applied after the push item lookup, so the lookup uses the received alarm type
				// while the stored text and the notification use "pir".
				if (bNeedUpdate) {
					mHolder.mStrAlarmType = "pir";
				}

				if (item != null) {
					handlePushmsg(context, item, mHolder);
				}
			} catch (Exception e) {
				Log.d(TAG, "deal push message error");
				e.printStackTrace();
			} finally {
				// The database helper is closed after every message, whether handling succeeded or
				// failed.
				DBHelper.instance().close();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRegistered(Context context, String registrationId) throws IOException {
		super.onRegistered(context, registrationId);
		Log.v(TAG, "C2DMReceiver Register");
		if (mListener != null) mListener.getRegisiterId(registrationId);

	}

	@Override
	public void onUnregistered(Context context) {
		super.onUnregistered(context);
		Log.v(TAG, "C2DMReceiver UnRegister");

	}

	// deal push msg
	private void handlePushmsg(Context context, PushItem pushItem, PushMsgHolder holder) {
		// Reset first so a call flag left by an earlier message does not carry over. Eviction runs
		// before saving, so each message removes at most one old entry and adds one new entry.
		isVTOCallEvent = false;
		int pushType = pushItem.getPushType();
		checkMsgNum(context);
		String msg = packageAndSavePushMsg(context, holder, pushItem);
		showNotification(holder, pushType, msg);
	}

	/**
	 * Fields 0 to 4 are device name, UID, channel number, alarm type and time. Fewer than five
	 * fields throws, and onMessage catches and logs it.
	 */
	private String[] parsePushMsg(String message, PushMsgHolder mHolder) {
		String[] temp = message.split("::");
		mHolder.mStrDevName = temp[0];
		mHolder.mStrUID = temp[1];
		mHolder.mStrChnNum = temp[2];
		mHolder.mStrAlarmType = temp[3];
		mHolder.mStrDateTime = temp[4];
		return temp;
	}

	// check push count
	private void checkMsgNum(Context context) {
		// Every preference entry other than "first" and "last" counts as one stored message.
		SharedPreferences mPreference = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
		int mfirst = mPreference.getInt("first", 0);
		int mlast = mPreference.getInt("last", 0);
		SharedPreferences.Editor mEditor = mPreference.edit();
		Map<String, ?> mMap = mPreference.getAll();
		int msgCount = mMap.size() - (mMap.containsKey("first") ? 1 : 0) - (mMap.containsKey("last") ? 1 : 0);
		if (msgCount >= MESSAGECOUNT) { // message count too many
			Log.d(TAG, "over count");
			// Skips keys already removed. Example: first=3, last=60 and key "3" missing moves to
			// 4; the scan stops if it passes last.
			while (true) { // get oldest push key
				if (!mMap.containsKey(String.valueOf(mfirst))) {
					if (++mfirst > mlast) {
						break;
					}
				} else {
					break;
				}
			}
			String strMsg = (String) mMap.get(String.valueOf(mfirst)); // parse
																		// oldest
																		// push
																		// msg
			if (strMsg != null) {
				String[] tmp = strMsg.split("::");
				// Stored fields 4 and 5 are the time and the push item id, which together locate
				// the message's image folder.
				String arrivalTime = tmp[4];
				String strTargetDirect = tmp[5];
				// delete folder file
				String filePath = context.getPackageName();
				// Keeps the last package segment including its dot, so "a.b.c" gives ".c".
				String packageName = filePath.substring(filePath.lastIndexOf("."));
				// sdcard/package/pushImage/pushId/strTargetDirect/arrivalTime
				UIUtility.DeleteFolder("sdcard/" + packageName + "/pushImage/"
						+ context.getSharedPreferences("demoDevice", Context.MODE_PRIVATE).getString("pushId", null)
						+ "/" + strTargetDirect + "/"
						+ UIUtility.getTimeByString(arrivalTime, "yyyy-MM-dd HH:mm:ss").toString() + "/");
				mEditor.remove(String.valueOf(mfirst));
				// Advances the lower bound past the evicted key; the change is committed only when
				// an entry was found.
				mEditor.putInt("first", mfirst + 1);
				mEditor.commit();
			} else {
				Log.d(TAG, "delete push msg error");
			}
		}
	}

	/**
	 * When the UID is known, it fills the local device id and name. A channel number beyond the
	 * device's last index is clamped, for example 6 on a 4-channel device becomes 3, and true is
	 * returned. An unknown UID leaves the id at 0.
	 */
	private boolean checkPIR(PushMsgHolder mHolder) {
		Device mDevice = DeviceManager.instance().getDeviceByUID(mHolder.mStrUID);
		boolean bNeedUpdate = false;
		if (mDevice != null) {
			mHolder.mDeviceId = mDevice.getId();
			mHolder.mStrDevName = mDevice.getDeviceName();
			int chCount = mDevice.getChannelCount();
			if (chCount - 1 < Integer.valueOf(mHolder.mStrChnNum)) {
				mHolder.mStrChnNum = String.valueOf(chCount - 1);
				bNeedUpdate = true;
			}
		}
		return bNeedUpdate;
	}

	/**
	 * Stores the message under the current "last" value and then increments it, so last=7 saves
	 * key "7" and leaves last=8. Both call types set isVTOCallEvent and append their count fields
	 * from the raw payload before the trailing "0".
	 */
	private String packageAndSavePushMsg(Context context, PushMsgHolder mHolder, PushItem mItem) {
		SharedPreferences mPreference = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
		int key = mPreference.getInt("last", 0);
		SharedPreferences.Editor mEditor = mPreference.edit();
		String msg = null;
		if (mHolder.mStrAlarmType.equals("NoAnswerCall")) {// pushMsg[5]:imageCount,
			// pushMsg[6]:messageCount
			isVTOCallEvent = true;
			String imageCount = pushMsg[5];
			String messageCount = pushMsg[6];
			msg = mHolder.mStrDevName + "::" + mHolder.mDeviceId + "::" + mHolder.mStrChnNum + "::"
					+ mHolder.mStrAlarmType + "::" + mHolder.mStrDateTime + "::" + mItem.getId() + "::"
					+ mItem.getPushType() + "::" + key + "::" + imageCount + "::" + messageCount + "::" + "0";
		} else if (mHolder.mStrAlarmType.equals("CallNoAnswered")) {
			// pushMsg[5]:messageCount
			isVTOCallEvent = true;
			String messageCount = pushMsg[5];
			msg = mHolder.mStrDevName + "::" + mHolder.mDeviceId + "::" + mHolder.mStrChnNum + "::"
					+ mHolder.mStrAlarmType + "::" + mHolder.mStrDateTime + "::" + mItem.getId() + "::"
					+ mItem.getPushType() + "::" + key + "::" + "0" + "::" + messageCount + "::" + "0";
		} else {
			msg = mHolder.mStrDevName + "::" + mHolder.mDeviceId + "::" + mHolder.mStrChnNum + "::"
					+ mHolder.mStrAlarmType + "::" + mHolder.mStrDateTime + "::" + mItem.getId() + "::"
					+ mItem.getPushType() + "::" + key + "::" + "0";
		}
		Log.v(TAG, "deal message : " + msg);
		mEditor.putString(String.valueOf(key), msg);
		key += 1;
		mEditor.putInt("last", key);
		mEditor.commit();
		return msg;
	}

	public static void setReciveListener(C2DMReciveListenter listener) {
		mListener = listener;
	}

	/**
	 * The title is the localized alarm name plus the device name, and the notification time text
	 * is the message time.
	 */
	@SuppressWarnings("deprecation")
	private void showNotification(PushMsgHolder mHolder, int pushType, String msg) {
		String normalTitle = UIUtility.getAlarmStringByType(this, mHolder.mStrAlarmType);
		normalTitle = normalTitle + "    " + mHolder.mStrDevName;

		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notify = new Notification(R.drawable.icon, normalTitle, System.currentTimeMillis());
		notify.vibrate = new long[] { 100, 250, 100, 500 };
		notify.defaults = Notification.DEFAULT_SOUND;

		Intent mintent = new Intent();
		mintent.putExtra("type", true);
		mintent.putExtra("msg", msg);
		mintent.putExtra("pushType", pushType);
		if (isVTOCallEvent) {
			mintent.putExtra("NoAnswerCall", true);
		}
		mintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mintent.setClass(this, MainActivity.class);

		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent, replacing its extras
		// with the newest message.
		PendingIntent pi = PendingIntent.getActivity(this, 0, mintent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Also published through a static field, as the message text and push type joined by ">".
		MainActivity.mMsg = msg + ">" + pushType;
		notify.setLatestEventInfo(this, mHolder.mStrDateTime, normalTitle, pi);

		// A fixed notification id, so each new push replaces the previous notification.
		nm.notify(R.string.app_name, notify);
		if (mListener != null) {
			// The listener is called with an empty string after every notification, through the
			// same callback that onRegistered uses for the real id.
			mListener.getRegisiterId("");

		}
	}

	/**
	 * Parsed payload fields; mDeviceId stays 0 unless checkPIR finds the device.
	 */
	class PushMsgHolder {
		String mStrDevName;
		int mDeviceId;
		String mStrUID;
		String mStrChnNum;
		String mStrAlarmType;
		String mStrDateTime;
	}

}
