/*
 * Shows stored push alarm messages as a filterable list, newest first, and opens the event viewer
 * when a row is tapped. Messages come from AlarmDbHelper as "::"-separated strings.
 * parseAlarmMessages splits each one into a map of display fields in pushList, and PushAdapter
 * binds those maps to rows, loading face thumbnails from disk or fetching them through
 * FaceDownloadtTask. alarmTypeFilter is chosen in the title-bar popup and drives both loading and
 * clear-all. refreshList reloads pushList and notifies the adapter after every change: resume,
 * filter change, deletes, read marking and PushManager callbacks. A tap marks the message read in
 * the "pushMessage" preferences, and a local alarm first fetches its linked record channels into
 * linkChannelNums before openPushEvent starts PushEventsTabActivity.
 */
package com.mm.android.direct.cctv.push;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.flurry.android.FlurryAgent;
import com.mm.core.task.alarm.AlarmInfoTask;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.commonmodule.utils.CommonUtils;
import com.mm.android.direct.commonmodule.utils.ErrorUtil;
import com.mm.android.direct.commonmodule.utils.PasswordUtils;
import com.mm.android.direct.commonmodule.utils.PathUtils;
import com.mm.android.direct.commonmodule.c2dm.PushListener;
import com.mm.android.direct.commonmodule.c2dm.PushManager;
import com.mm.android.ui.widget.PullToRefreshListView;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphoneLite.DevicePushActivity;
import com.mm.android.direct.gdmssphoneLite.R;
import com.mm.android.eventwatch.PushEventsTabActivity;
import com.mm.data.ChannelManager2;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.common.util.TimeUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PushFragment extends BaseFragment implements PushListener {
	/**
	 * Captured in onCreate; the config button uses it to start DevicePushActivity and to set the
	 * slide transition.
	 */
	private Activity activity;
	/**
	 * Set only while clear-all runs; dismissProgress dismisses it and resets it to null.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Base folder for face images. Row paths are built as imageDirPath + alarmId + "/" + file
	 * name. It is only set when CCTVMainActivity.instance exists.
	 */
	private String imageDirPath;
	private AlarmTypePopup alarmTypePopup;

	/**
	 * Replaced by a new list on every parse. getCount and getView read this field, not the list
	 * given to the ArrayAdapter constructor, so replacing it and then calling notifyDataSetChanged
	 * is enough to show new data.
	 */
	private List<Map<String, String>> pushList;

	private PushAdapter pushAdapter;
	private BitmapFactory.Options bitmapOptions;
	/**
	 * Holds the most recent thumbnail decoded by getView; onDestroy recycles it.
	 */
	private Bitmap faceBitmap;
	/**
	 * One of "all", "FaceDetection", "VideoMotion" or "other" from the popup. It starts as "all"
	 * and is passed to both getMessages and deleteMessages.
	 */
	private String alarmTypeFilter;
	/**
	 * Filled by a tap on an AlarmLocal row and sent as an extra to PushEventsTabActivity. It stays
	 * null until such a tap.
	 */
	private int[] linkChannelNums;
	private View configButton;

	/**
	 * Binds each pushList map to a row view. Through the download callback it also logs the
	 * outcome of each face image fetch.
	 */
	private class PushAdapter extends ArrayAdapter<Object> implements FaceDownloadtTask.FaceDownloadCallback {

		private LayoutInflater inflater;

		private int layoutResId;

		class ViewHolder {
			TextView idText;

			TextView deviceText;

			TextView timeText;

			TextView typeNameText;

			ImageView typeImage;

			ImageView faceImage;

			View lineView;
		}

		/**
		 * Keeps the inflater and the row layout id so getView can inflate new rows.
		 */
		public PushAdapter(Context context, int textViewResourceId,
				List objects) {
			super(context, textViewResourceId, objects);
			inflater = LayoutInflater.from(context);
			this.layoutResId = textViewResourceId;
		}

		@Override
		public int getCount() {
			return pushList.size();
		}

		/**
		 * Rows are recycled through the ViewHolder stored as the view tag. Because of that, every
		 * bind sets colours, icons and face visibility for both the read and the unread case, so
		 * no state is left over from an earlier row.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) { // A ViewHolder keeps references to
			// children views to avoid
			// unneccessary calls
			// to findViewById() on each row
			final ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(layoutResId, null);
				holder.idText = (TextView) convertView
						.findViewById(R.id.push_id);
				holder.deviceText = (TextView) convertView
						.findViewById(R.id.push_device);
				holder.timeText = (TextView) convertView
						.findViewById(R.id.push_time);
				holder.typeNameText = (TextView) convertView
						.findViewById(R.id.push_type_name);
				holder.typeImage = (ImageView) convertView
						.findViewById(R.id.push_type);
				holder.faceImage = (ImageView) convertView
						.findViewById(R.id.push_img);
				holder.lineView = convertView.findViewById(R.id.line);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (position == getCount() - 1) { // 设置最后一个报警item的分割线
				holder.lineView.setVisibility(View.GONE);
			} else {
				holder.lineView.setVisibility(View.VISIBLE);
			}

			// Bind the data efficiently with the holder.
			String deviceId = pushList.get(position).get("deviceId").toString();
			String channelNum = pushList.get(position).get("channelNum")
					.toString();
			String alarmId = pushList.get(position).get("alarmId").toString();
			String alarmDevice = pushList.get(position).get("alarmDevice")
					.toString();
			String alarmTime = pushList.get(position).get("alarmTime")
					.toString();
			String alarmType = pushList.get(position).get("alarmType")
					.toString();
			String alarmKeyType = pushList.get(position).get("alarmKeyType")
					.toString();
			if (pushList.get(position).get("alarmRead").toString().equals("1")) { // 已读设置为灰色
				holder.typeImage.setImageResource(R.drawable.push_message_s);
				holder.deviceText.setTextColor(Color.rgb(127, 127, 127));
				holder.timeText.setTextColor(Color.rgb(127, 127, 127));
				holder.typeNameText.setTextColor(Color.rgb(127, 127, 127));
			} else { // 未读设置为白色
				holder.typeImage.setImageResource(R.drawable.push_newmessage_s);
				holder.deviceText.setTextColor(Color.rgb(255, 255, 255));
				holder.timeText.setTextColor(Color.rgb(255, 255, 255));
				holder.typeNameText.setTextColor(Color.rgb(255, 255, 255));
			}
			String alarmMsg = pushList.get(position).get("alarmMsg").toString();
			// Drops everything up to the first '-'. A "yyyy-MM-dd HH:mm:ss" time therefore shows
			// as "MM-dd HH:mm:ss". If there is no '-', indexOf returns -1 and the whole string is
			// shown.
			int index = alarmTime.indexOf("-");
			String datetimeStr = alarmTime.substring(index + 1);

			String alarmPushType = pushList.get(position).get("alarmPushType")
					.toString();

			// The raw message is kept in the hint and the push type in the text of idText, because
			// the item click listener reads both back from the clicked row view.
			holder.idText.setHint(alarmMsg);
			holder.idText.setText(alarmPushType);
			holder.deviceText.setText(alarmDevice);

			holder.timeText.setText(datetimeStr);
			holder.typeNameText.setText(alarmType);

			// Hidden by default so that a recycled row of a non-face alarm does not keep the image
			// of an earlier face row.
			holder.faceImage.setVisibility(View.GONE);

			// 网络下载人脸图片
			if (alarmKeyType.equals("FaceDetection")
					|| (alarmKeyType.equals("FaceOverHeating"))) {
				holder.faceImage.setVisibility(View.VISIBLE);
				holder.faceImage.setImageResource(R.drawable.eventlist_face); // 默认显示的图片

				String tagString = String.valueOf(position);
				holder.faceImage.setTag(tagString);
				SimpleDateFormat df = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss", Locale.US);
				// If parsing fails, date stays null and the calendar keeps the current time, so
				// the file name is then built from the present moment.
				Date date = null;
				try {
					date = df.parse(alarmTime);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				Calendar calendar = Calendar.getInstance();
				if (date != null) {
					calendar.setTime(date);
				}
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH) + 1;
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				int hour = calendar.get(Calendar.HOUR_OF_DAY);
				int minute = calendar.get(Calendar.MINUTE);
				int second = calendar.get(Calendar.SECOND);
				// Builds a 14-digit stamp with zero padding. For example, month 3 and second 7
				// become "03" and "07". The stamp names both the full image and its "thumb"
				// variant.
				String dateString = String.format("%04d%02d%02d%02d%02d%02d",
						year, month, day, hour, minute, second);

				String imagePath = imageDirPath + alarmId + "/" + dateString
						+ ".jpg";
				String thumbPath = imageDirPath + alarmId + "/" + dateString
						+ "thumb.jpg";
				// The download runs only when no thumbnail exists yet. channelNum is stored
				// 1-based for display, so 1 is subtracted before the channel is given to the task.
				if (!new File(thumbPath).exists()) {
					Integer id = Integer.parseInt(deviceId);
					DeviceInfo device = DeviceManager.getInstance().getDeviceById(id);
					FaceDownloadtTask task = new FaceDownloadtTask(10,
							holder.faceImage, device,
							Integer.parseInt(channelNum) - 1, tagString,
							imageDirPath + alarmId + "/", imagePath, thumbPath,
							alarmTime, this);
					task.execute();
				} else {
					// An existing thumbnail is decoded and scaled to 64x64 pixels without
					// filtering. Each decode replaces faceBitmap.
					faceBitmap = BitmapFactory.decodeFile(thumbPath, null);
					if (faceBitmap != null) {
						LogHelper.d("DownFacePictureTask", "alarmId：" + alarmId
								+ ",本地缩略图已存在，直接显示" + faceBitmap.getWidth() + ","
								+ faceBitmap.getHeight(), null);
						faceBitmap = Bitmap.createScaledBitmap(faceBitmap, 64, 64, false);
						holder.faceImage.setImageBitmap(faceBitmap);
					}
				}
			} else {
				holder.faceImage.setVisibility(View.GONE);
			}

			return convertView;
		}

		/**
		 * Only logs the result: 0 means downloaded, -1 means the file already existed, and any
		 * other value is logged as a failure code.
		 */
		@Override
		public void logDownloadResult(int error, String alarmId,
				String faceImagePath) {
			if (error == 0) {
				LogHelper.d("DownFacePictureTask", "下载图片成功", null);
			} else if (error == -1) {
				LogHelper.d("DownFacePictureTask", "图片已存在，不重复下载", null);
			} else {
				LogHelper.d("DownFacePictureTask", "下载图片失败：" + error, null);
			}
		}
	}
	/**
	 * 获得操作传递的参数
	 */
	private void getArgumentsData() {
		// Nothing happens unless the message names a channel known to ChannelManager2 and both
		// isPushEvent and isGoToPushTab are true. The event tab then gets whatever linkChannelNums
		// holds at that moment.
		Bundle bundle = getArguments();
		if(bundle != null){
			boolean exist = hasValidAlarm(bundle);
			if(!exist){ //设备不存在
                return;
            }
			boolean isPushEvent = bundle.getBoolean("isPushEvent", false);
            boolean isGoToPushTab = bundle.getBoolean("isGoToPushTab", false);
            if((isPushEvent) && (isGoToPushTab)){
                String msg = bundle.getString("msg");
                int pushType = bundle.getInt("pushType");
                startPushEventsTab(msg, pushType);
            }
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.setStateFlag(false);
		super.onCreate(savedInstanceState);
		
		// Stored for the config button listener, which starts the next screen through this
		// reference.
		activity = getActivity();
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View pushView;
		pushView = inflater.inflate(R.layout.push_fragment_layout, container,
				false);

		// The filter must be set before the first load below, because getMessages is called with
		// it.
		alarmTypeFilter = "all";

		bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inSampleSize = 1;

		if (null != CCTVMainActivity.instance) {
			CCTVMainActivity.instance.refreshMenuSelection(0, 2);
			imageDirPath = PathUtils.getPushImagePath(getActivity());
		}

		// pushList has to exist before initViews, because the adapter is built from it. The
		// listener is registered only after the adapter exists, and onPushChanged returns early
		// while the adapter is still null.
		parseAlarmMessages(AlarmDbHelper.getInstance(getActivity())
				.getMessages(alarmTypeFilter));
		initViews(pushView);

		PushManager.getInstance().setListener(this);

		getArgumentsData();
		return pushView;
	}
	/**
	 * Field 1 of the message is the device id and field 2 the channel index. For example,
	 * "name::5::0::..." checks channel 0 of device 5. A null msg yields false.
	 */
	private boolean hasValidAlarm(Bundle bundle){
		boolean exist = false;
		String msg = bundle.getString("msg");
		if(msg != null){
			String[] parameters = msg.split("::");
			String deviceId = parameters[1];
			String chn = parameters[2];
			if(ChannelManager2.getInstance().getChannel(Integer.parseInt(deviceId), Integer.parseInt(chn)) != null){
				exist = true;
			}
		}
		return exist;
	}

	@Override
	public void onDestroy() {
		// Unregistering first stops push callbacks from refreshing a fragment that is being
		// destroyed.
		PushManager.getInstance().setListener(null);
		dismissProgress();

		if (null != faceBitmap) {
			faceBitmap.recycle();
			faceBitmap = null;
		}

		super.onDestroy();
	}

	@Override
	public void onResume() {
		// Reloads so that read flags and deletions made on other screens show up on return.
		refreshList();

		super.onResume();
	}

	/**
	 * Wires the back button, the alarm type popup that sets alarmTypeFilter, and the clear-all
	 * button that deletes every message of the current filter.
	 */
	private void  initTitleBar(View pushView){
		
		RelativeLayout rl = (RelativeLayout) pushView.findViewById(R.id.title);
		
		ImageView titleLeftImageView = (ImageView) rl.findViewById(R.id.title_left_image);
		titleLeftImageView.setVisibility(View.VISIBLE);
		titleLeftImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonUtils.goBack(PushFragment.this);
			}
		});

		final TextView centerTextView = (TextView) rl.findViewById(R.id.title_center);
		centerTextView.setText(R.string.push_all_alarm);
		
		final ImageView centerImageView = (ImageView) pushView.findViewById(R.id.title_center_image);
		centerImageView.setVisibility(View.VISIBLE);
		pushView.findViewById(R.id.title_center_parent).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The arrow stays selected while the popup is open; the popup's onDismiss resets
				// it and hides the overlay.
				centerImageView.setSelected(true);
				alarmTypePopup.showAsDropDown(rl, 0, 0);
				CCTVMainActivity.instance.showOverlay();
			}
		});
		
		ImageView titleRightImageView = (ImageView) pushView.findViewById(R.id.title_right_image);
		titleRightImageView.setBackgroundResource(R.drawable.title_btn_clearall);
		titleRightImageView.setVisibility(View.VISIBLE);
		titleRightImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// With no rows a toast is shown instead of the confirm dialog.
				if (pushList == null || pushList.size() == 0) {
					
					showToast(R.string.push_no_data);
				} else {
					new AlertDialog.Builder(getActivity())
					.setTitle(R.string.common_msg_title)
					.setMessage(R.string.common_msg_del_allpush_confirm)
					.setCancelable(false)
					.setPositiveButton(R.string.common_confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int whichButton) {

									progressDialog = ProgressDialog
											.show(
													getActivity(),
													getString(R.string.common_msg_wait),
													getString(R.string.common_msg_wait));
									progressDialog.setCancelable(false);

									// Deletion runs on a worker thread. dismissProgress is called
									// from that thread, and only the list refresh is posted back
									// to the UI thread.
									new Thread() {
										public void run() {

											AlarmDbHelper
													.getInstance(
															getActivity())
													.deleteMessages(
															alarmTypeFilter);
											String packageName = getActivity().getPackageName();
											// appName keeps the leading dot, because substring
											// starts at the last '.'. For "a.b.c" it is ".c",
											// giving "sdcard/.c/pushImage/".
											String appName = packageName.substring(packageName.lastIndexOf("."));

											CommonUtils.deleteDirectory("sdcard/" + appName + "/pushImage/");
											// Face images under imageDirPath are removed only when
											// the filter is "FaceDetection" or "all".
											if (alarmTypeFilter.equals("FaceDetection") || alarmTypeFilter.equals("all")) {
												CommonUtils.deleteDirectory(imageDirPath);
											}
											dismissProgress();
											getActivity().setResult(0, null);

											getActivity().runOnUiThread(new Runnable() {
												@Override
												public void run() {
													refreshList();
												}
											});
										}
									}.start();
								}
							})
					.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.cancel();
						}
					}).show();
				}
			}
		});
		
		// Builds the four popup entries. Each type string becomes alarmTypeFilter when its entry
		// is picked.
		ArrayList<AlarmType> alarmTypes = new ArrayList<AlarmType>();
		AlarmType alarmType = new AlarmType();
		alarmType.setName(getString(R.string.push_all_alarm));
		alarmType.setType("all");
		alarmTypes.add(alarmType);
		alarmType = new AlarmType();
		alarmType.setName(PasswordUtils.getAlarmTypeName(getActivity(), "FaceDetection"));
		alarmType.setType("FaceDetection");
		alarmTypes.add(alarmType);
		alarmType = new AlarmType();
		alarmType.setName(PasswordUtils.getAlarmTypeName(getActivity(), "VideoMotion"));
		alarmType.setType("VideoMotion");
		alarmTypes.add(alarmType);
		alarmType = new AlarmType();  
		alarmType.setName(getString(R.string.push_other_alarm));
		alarmType.setType("other");
		alarmTypes.add(alarmType);
		
		alarmTypePopup = new AlarmTypePopup(getActivity(),
				alarmTypes, ViewGroup.LayoutParams.MATCH_PARENT, getResources()
						.getDimensionPixelOffset(R.dimen.alarmtype_list_height));
		alarmTypePopup.setAlarmTypeListener(new AlarmTypePopup.AlarmTypeListener(){

			@Override
			public void onDismiss() {
				centerImageView.setSelected(false);
				CCTVMainActivity.instance.hideOverlay();
				
			}

			@Override
			public void onClick(AlarmType type) {
					
					// The title shows the chosen name, and the list reloads with the new filter.
					centerTextView.setText(type.getName());
					alarmTypeFilter = type.getType();
					refreshList();
					
				
				
			}
			
		});
	}

	private void initViews(View pushView) {
		
		initTitleBar(pushView);
		
		// Opens DevicePushActivity with a slide transition and logs an analytics event.
		configButton = pushView.findViewById(R.id.push_config);
		configButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(activity, DevicePushActivity.class);
				startActivity(intent);
				activity.overridePendingTransition(R.anim.activity_right,
						R.anim.activity_left);

				FlurryAgent.logEvent("dmss:pushManager_pushConfig");

			}
		});

		// The adapter is given the current pushList, but it renders from the field, so later
		// reparses take effect.
		pushAdapter = new PushAdapter(getActivity(),
				R.layout.push_message_item, pushList);
		PullToRefreshListView pushListView = (PullToRefreshListView) pushView
				.findViewById(R.id.device_listview);
		pushListView.setAdapter(pushAdapter);
		pushListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView idTextView = (TextView) view
						.findViewById(R.id.push_id);
				// The raw message comes back from the hint that getView stored on the row.
				String msg = idTextView.getHint().toString();

				// 将本地存储的消息置为已读
				try {
					SharedPreferences preferences = getActivity()
							.getSharedPreferences("pushMessage",
									Context.MODE_PRIVATE);
					// Field 1 is the device id, 2 the channel, 3 the alarm type and 7 the
					// preference key. The text after the last "::" is replaced with 1, so "...::0"
					// is stored as "...::1" to mark the message read.
					String[] parameters = msg.split("::");
					String alarmKey = parameters[7];
					String alarmType = parameters[3];
					int index = msg.lastIndexOf("::");
					String read = msg.substring(0, index) + "::" + 1;
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString(alarmKey, read);
					editor.commit();
					// Box and storage alarms have no event view; the tap only refreshes the list
					// so the row turns grey.
					if (alarmType.equals("AlarmBoxAlarm")
							|| alarmType.equals("StorageNotExist")
							|| alarmType.equals("StorageLowSpace")
							|| alarmType.equals("StorageFailure")) {
						refreshList();
						return;
					} else if (alarmType.equals("AlarmLocal")) { // 报警通道画面选择支持
						// For a local alarm, the alarm input config of channel field 2 is fetched
						// first. Its record mask gives the linked channels, and the event view
						// opens only from the callback.
						showProgressDialog(R.string.common_msg_wait, false);
						final String message = msg;
						final Integer deviceId = Integer
								.parseInt(parameters[1]);
						final DeviceInfo device = DeviceManager.getInstance().getDeviceById(deviceId);
						AlarmInfoTask alarmInfoTask = new AlarmInfoTask(device,
								Integer.valueOf(parameters[2]),
								new AlarmInfoTask.AlarmInfoTaskListener() {

									@Override
									public void onAlarmInfoResult(int iError,
											CFG_ALARMIN_INFO cfgEventHandler) {

										hideProgressDialog();
										if (iError != 0) {

											String errorString = ErrorUtil.getErrorMessage(
													iError, getActivity());
											showToast(errorString);
											return;
										}

										linkChannelNums = PasswordUtils
												.parseChannelMask(cfgEventHandler.stuEventHandler.dwRecordMask);

										for (int i = 0; i < linkChannelNums.length; i++) {
											Log.i("dev_alarm",
													"channelNum:"
															+ linkChannelNums[i]);
										}

										// When the mask links no channel, the alarm channel itself
										// is used, capped at the last channel. For example,
										// channel 8 on a 4-channel device becomes 3.
										if (linkChannelNums.length == 0) {
											linkChannelNums = new int[1];
											int count = ChannelManager2.getInstance().getChannelCount(device.getId());
											if ((Integer.valueOf(parameters[2]) >= count)) // 如果报警通道号数超过该设备通道个数，则将测试数据通道设为最后一个通道
												linkChannelNums[0] = count - 1;
											else
												linkChannelNums[0] = Integer
														.valueOf(parameters[2]);
										}

										// The push type is read from the row text set by getView,
										// as in the default path.
										int channelId = 0;
										channelId = Integer.parseInt(idTextView
												.getText().toString());
										openPushEvent(message,
												channelId);
									}
								});
						alarmInfoTask.execute();
						return;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				// The push type stays 0 if the row text is not a number.
				int channelId = 0;
				try {
					channelId = Integer.parseInt(idTextView.getText()
							.toString());
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				openPushEvent(msg, channelId);
			}
		});
		pushListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The entry is looked up by the row id used as an index into pushList.
				final String alarmKey = ((pushList.get((int) id)).get("alarmKey")).toString();
				new AlertDialog.Builder(getActivity())
						.setTitle(R.string.common_msg_title)
						.setMessage(R.string.common_msg_del_confirm)
						.setCancelable(false)
						.setPositiveButton(R.string.common_confirm,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {

										SharedPreferences preferences = getActivity().getSharedPreferences("pushMessage", Context.MODE_PRIVATE);

										String alarmString = preferences.getString(alarmKey, null);
										// Image files are deleted only when the stored string
										// still exists. Field 4 is the time and field 5 the alarm
										// id, and they give the same file names that getView
										// reads.
										if (null != alarmString) {
											String[] parameters = alarmString.split("::");
											String time = parameters[4];
											String alarmId = parameters[5];

											String packageName = getActivity().getPackageName();
											String appName = packageName.substring(packageName.lastIndexOf("."));

											SharedPreferences sharedPreferences = getActivity().getSharedPreferences("demoDevice", Context.MODE_PRIVATE);
											String pushId = sharedPreferences.getString("pushId", null);
											String timeStr = TimeUtils
													.formatTime(time,
															"yyyy-MM-dd HH:mm:ss");
											CommonUtils.deleteDirectory("sdcard/" + appName + "/pushImage/" + pushId + "/" + alarmId + "/" + timeStr + "/");

											String path = imageDirPath;
											CommonUtils.deleteFile(path + alarmId + "/" + timeStr + ".jpg");
											CommonUtils.deleteFile(path + alarmId + "/" + timeStr + "bp.jpg");
											CommonUtils.deleteFile(path + alarmId + "/" + timeStr + "thumb.jpg");
										}

										// The preference key is removed even if no stored string
										// was found.
										SharedPreferences.Editor editor = preferences.edit();
										editor.remove(alarmKey);
										editor.commit();

										refreshList();
									}
								})
						.setNegativeButton(R.string.common_cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.cancel();
									}
								}).show();

				return true;
			}
		});
	}

	/**
	 * Passes the message, the push type and the current linkChannelNums to PushEventsTabActivity.
	 */
	private void startPushEventsTab(String alarmMsg, int alarmPushType) {
		Intent intent = new Intent();
		intent.putExtra("msg", alarmMsg);
		intent.putExtra("pushType", alarmPushType);
		intent.putExtra("linkChannelNums", linkChannelNums);
		intent.setClass(getActivity(), PushEventsTabActivity.class);
		startActivity(intent);
	}
	private void openPushEvent(String alarmMsg, int alarmPushType){
		// Types 2 and 3 open at once. Type 0 needs mounted external storage with more than 30 MB
		// free, type 1 needs only mounted storage, and other types do nothing.
		if((alarmPushType == 2) || (alarmPushType == 3)){
			startPushEventsTab(alarmMsg, alarmPushType);
			return;
		}
		if (Environment.getExternalStorageState().equals(  
				Environment.MEDIA_MOUNTED)) {

			switch (alarmPushType) {
			case 0: // 如果是抓拍图片，检测存储空间
				if (hasEnoughStorage()) {
					startPushEventsTab(alarmMsg, alarmPushType);
				} else {
					// 提示存储空间不足
					showToast(R.string.common_msg_sdcard_full);
				}
				break;
			case 1: // 如果是录像，跳转播放界面
				startPushEventsTab(alarmMsg, alarmPushType);
				break;
			default:
				break;
			}
		} else {
			showToast(R.string.pb_sdcard_not_exist);
		}
	}

	private boolean hasEnoughStorage() { // 检查存储空间,剩下的空间大于30M即可
		StatFs statFs = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		long blockSize = statFs.getBlockSize();
		long freeBlocks = statFs.getAvailableBlocks();
		// Free bytes are available blocks times block size. For example, 10000 blocks of 4096
		// bytes give 40,960,000 bytes, which is above 31,457,280, so the result is true.
		long availableSpare = (freeBlocks * blockSize);

		return availableSpare >30*1024*1024;
	}

	private void dismissProgress() {
		// The reference is cleared only when the dialog was showing; a dialog that is not showing
		// keeps its reference.
		if (null != progressDialog) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}

	private void refreshList() {
		// Does nothing while detached, because both the database helper and the type names need a
		// Context.
		if(getContext() != null){
			parseAlarmMessages(AlarmDbHelper.getInstance(
					getContext()).getMessages(
							alarmTypeFilter));
			pushAdapter.notifyDataSetChanged();
		}
		
	}

	/**
	 * Fields 0 to 5 are read outside the try block and must exist: name, device id, 0-based
	 * channel, type, time and alarm id. For example, channel "0" is shown as "1". Missing later
	 * fields leave the defaults "0" for key, read state and push type. Only rows whose device is
	 * still known are kept.
	 */
	private void parseAlarmMessages(ArrayList<String> messageList) {

		pushList = null;
		pushList = new ArrayList<Map<String, String>>();

		for (int i = 0; i < messageList.size(); i++) {

			String alarmMessage = messageList.get(i);

			String[] parameters = alarmMessage.split("::");
			String alarmKeyType = parameters[3];

			String device = parameters[0];

			String channelId = String.valueOf(Integer.parseInt(parameters[2]) + 1);
			String alarmType = "";
			if(getContext() != null){
				alarmType = PasswordUtils.getAlarmTypeName(getContext(), alarmKeyType);
			}

			String time = parameters[4];
			String alarmKey = "0";
			String readState = "0";
			String alarmPushType = "0";

			try {
				alarmKey = parameters[7];
				// Unanswered call messages always get push type 3 and keep their read flag in
				// field 10; other types read push type from field 6 and the read flag from field
				// 8.
				if (alarmKeyType.equals("NoAnswerCall")
						|| alarmKeyType.equals("CallNoAnswered")) {
					alarmPushType = String.valueOf(3);
					readState = parameters[10];
				} else {
					alarmPushType = parameters[6];
					readState = parameters[8];
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			Map<String, String> listItem = new HashMap<String, String>();

			listItem.put("alarmKey", alarmKey);
			listItem.put("alarmType", alarmType);
			listItem.put("alarmKeyType", alarmKeyType);


            // Storage alarms show only the device name. Network alarms are labelled as a remote
            // alarm input, and all other types as a channel.
            if (parameters[3].equals("StorageNotExist")
                    || parameters[3].equals("StorageLowSpace")
                    || parameters[3].equals("StorageFailure")) {

				listItem.put("alarmDevice", device);

			} else {

				if (parameters[3].equals("AlarmNet")) { // 网络报警匹配
                    listItem.put("alarmDevice", device + " - "
                            + getString(R.string.remote_alarm_in) + " "
                            + channelId);
				} else {
                    listItem.put("alarmDevice", device + " - "
                            + getString(R.string.remote_chn_num) + " "
                            + channelId);
				}

			}

			listItem.put("channelNum", channelId);
			listItem.put("deviceId", parameters[1]);
			listItem.put("alarmTime", time);
			listItem.put("alarmMsg", alarmMessage);
			listItem.put("alarmPushType", alarmPushType);
			listItem.put("alarmId", parameters[5]);
			listItem.put("alarmRead", readState);
			if(DeviceManager.getInstance().getDeviceById(Integer.valueOf(parameters[1])) != null) {
                pushList.add(listItem);
            }
		}

		sortByAlarmKey(pushList);

	}

	/**
	 * Bubble sort on the numeric alarmKey, largest first. For example, keys 3, 7, 5 end as 7, 5,
	 * 3. Only a strictly smaller key is swapped, so equal keys keep their order, and rows whose
	 * key stayed "0" sink to the end.
	 */
	private void sortByAlarmKey(List<Map<String, String>> list) {

		Map<String, String> tempMap;
		for (int i = 0; i < list.size(); i++) {
			for (int j = 0; j < list.size() - i - 1; j++) {
				int alarmKey1 = Integer.parseInt(list.get(j).get("alarmKey"));
				int alarmKey2 = Integer
						.parseInt(list.get(j + 1).get("alarmKey"));
				if (alarmKey1 < alarmKey2) {
					tempMap = list.get(j);
					list.set(j, list.get(j + 1));
					list.set(j + 1, tempMap);
				}
			}
		}

	}

	@Override
	public void onPushChanged() {
		// Ignored until initViews has built the adapter.
		if (pushAdapter == null) {
			return;
		}

		// The refresh is posted to the UI thread, and any exception it throws is swallowed.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					refreshList();
				} catch (Exception ex) {
				}
			}
		});
	}

	@Override
	public void onMessage(Message msg) {

	}

}
