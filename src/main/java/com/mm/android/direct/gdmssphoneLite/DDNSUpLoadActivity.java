/*
 * Lists saved devices whose address contains the chosen DDNS domain and is not in the "uplist"
 * extra. The user ticks rows, and the "user" extra is then written into each ticked device's DDNS
 * settings. A single worker thread logs into each device, reads its DDNS config, sets the user
 * name on the matching protocol entry, writes the config back and logs out. The worker never
 * touches views; it posts REFRESH messages carrying a state code and a row index, which the
 * main-thread handler stores before redrawing through the adapter. Leaving the screen interrupts
 * and joins the worker off the UI thread before the database is closed.
 */
package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_Login;
import com.mm.android.avnetsdk.param.AV_IN_NewConfigEx;
import com.mm.android.avnetsdk.param.AV_OUT_Login;
import com.mm.android.avnetsdk.param.AV_OUT_NewConfigEx;
import com.mm.android.avnetsdk.protocolstack.entity.config.DDNS;
import com.mm.android.avnetsdk.protocolstack.entity.config.DDNSOption;
import com.mm.android.direct.db.DBHelper;
import com.mm.android.direct.db.Device;
import com.mm.android.direct.db.DeviceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DDNSUpLoadActivity extends Activity {
	/**
	 * Tags stored on each row's icon. Click handlers read them to decide whether a click toggles
	 * the tick, retries a failed row, or does nothing (UPLOADING and SUCCESS).
	 */
	private static final String SUCCESS = "success";
	private static final String FAILED = "failed";
	private static final String ON = "on";
	private static final String OFF = "off";
	private static final String UPLOADING = "uploading";
	/**
	 * Row state codes sent in arg1. getView switches on the same values written as literals 1 to
	 * 3, with 0 meaning not yet uploaded.
	 */
	private static final int UPBEGIN = 1;
	private static final int UPFAILED = 2;
	private static final int UPSUCCESS = 3;
	private static final int REFRESH = 100;

	private List<UpLoadDevice> mDeviceList = null;
	private DDNSAdapter mAdapter = null;
	private DBHelper mDBHelper;
	/**
	 * Written by the worker and read on the UI thread by the back handlers, hence volatile. While
	 * it is false, leaving the screen asks for confirmation first.
	 */
	private volatile boolean mUpFinish = true;
	/**
	 * Set by the confirm dialogs and read by the worker; nothing resets it, so once true it stays
	 * true for this activity.
	 */
	private volatile boolean mStop = false;
	/**
	 * 0 selects the quickddns domain and the "QUICK DDNS" protocol entry; any other value selects
	 * the other domain and "PRIVATE DDNS".
	 */
	private int mDDNSType = 0;
	private String mDDNSUser = null;
	/**
	 * Addresses passed in by the caller; a device whose address appears here is left out of the
	 * list.
	 */
	private List<String> mUpList = null;

	private Thread mUpThread = null;
	private Toast mToast = null;

	/**
	 * Runs on the main thread, so the worker's results reach row state only here. arg1 is the new
	 * state and arg2 the row index; for example, arg1 3 with arg2 2 marks the third row as
	 * succeeded.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH:
				int type = msg.arg1;
				int pos = msg.arg2;
				mDeviceList.get(pos).state = type;
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		UIUtility.checkInit(this);
		mDBHelper = new DBHelper();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ddns_upload_view);
		// initUI must run before initData, because initData ends with
		// mAdapter.notifyDataSetChanged and the adapter is created in initUI.
		initUI();
		initData();
	}

	@Override
	protected void onDestroy() {
		clear();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is intercepted only while an upload is running. Otherwise default handling finishes
		// the activity, and onDestroy then runs clear.
		if (keyCode == KeyEvent.KEYCODE_BACK && !mUpFinish) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setMessage(R.string.ddns_upload_not_finish)
					.setTitle(R.string.common_msg_title).setCancelable(false)
					.setPositiveButton(R.string.common_confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog,
										final int whichButton) {
									// Setting mStop makes the worker return before its next
									// device. exit() closes the screen at once; the device in
									// progress is still finished.
									mStop = true;
									exit();
								}
							})
					.setNegativeButton(R.string.common_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							});
			builder.show();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	private void clear() {
		// Interrupt first, then join, so the database is only closed once no upload thread is
		// running. The join lasts as long as the device call in progress, so it runs off the UI
		// thread.
		if (mUpThread != null && mUpThread.isAlive()) {
			mUpThread.interrupt();
		}

		new Thread() {
			@Override
			public void run() {
				waitForThread();
				mDBHelper.close();
			}
		}.start();
	}

	/**
	 * Used by the confirm buttons and by the title back button when no upload is running.
	 */
	private void exit() {
		clear();
		this.finish();
	}

	private void initData() {
		Intent mIntent = getIntent();
		// type defaults to 0 when the extra is missing.
		mDDNSType = mIntent.getIntExtra("type", 0);
		mDDNSUser = mIntent.getStringExtra("user");
		mUpList = mIntent.getStringArrayListExtra("uplist");
		// If the database cannot be opened, mDeviceList stays null, the adapter reports zero rows
		// and upLoad returns at once.
		if (mDBHelper.open(this)) {
			List<Device> list = mDBHelper.getAllDevice();
			mDeviceList = new ArrayList<UpLoadDevice>();
			boolean is = false;
			for (Device device : list) {
				is = false;
				String ddns = device.getIp();
				// The match ignores case because both sides are upper-cased with Locale.US. So
				// "Cam1.QuickDDNS.com" qualifies when type is 0, unless that exact address is in
				// mUpList.
				if (mDDNSType == 0) {
					if (ddns.toUpperCase(Locale.US).contains(
							".quickddns.com".toUpperCase(Locale.US))
							&& !mUpList.contains(ddns)) {
						is = true;
					}
				} else {
					if (ddns.toUpperCase(Locale.US).contains(
							".dahuaddns.com".toUpperCase(Locale.US))
							&& !mUpList.contains(ddns)) {
						is = true;
					}
				}
				if (is) {
					UpLoadDevice upLoadDevice = new UpLoadDevice();
					upLoadDevice.device = device;
					// New rows start unticked in state 0.
					upLoadDevice.state = 0;
					mDeviceList.add(upLoadDevice);
				}

			}
		}

		mAdapter.notifyDataSetChanged();
	}

	private void initUI() {
		// title
		TextView textview = (TextView) findViewById(R.id.title_center);
		textview.setText(R.string.ddns_dev_ddns);
		ImageView back = (ImageView) findViewById(R.id.title_left_image);
		back.setBackgroundResource(R.drawable.title_btn_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mUpFinish) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							DDNSUpLoadActivity.this)
							.setMessage(R.string.ddns_upload_not_finish)
							.setTitle(R.string.common_msg_title)
							.setCancelable(false)
							.setPositiveButton(R.string.common_confirm,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												final DialogInterface dialog,
												final int whichButton) {
											mStop = true;
											exit();
										}
									})
							.setNegativeButton(R.string.common_cancel,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											dialog.dismiss();
										}
									});
					builder.show();
				} else {
					exit();
				}
			}
		});
		// init list
		ImageView upload = (ImageView) findViewById(R.id.title_right_image);
		upload.setVisibility(View.VISIBLE);
		upload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// -1 means every ticked row; a tap while the worker is alive is ignored.
				upLoad(-1);
			}
		});
		ListView list = (ListView) findViewById(R.id.ddns_upload_list);
		mAdapter = new DDNSAdapter(this);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(final AdapterView<?> parent, final View v,
					final int position, final long id) {
				// The icon's tag was set by getView, so tapping anywhere on the row does the same
				// as tapping the icon itself.
				ImageView select = (ImageView) v
						.findViewById(R.id.item_icon_check);
				String tag = (String) select.getTag();
				if (tag.equals(ON)) {
					select.setTag(OFF);
					select.setImageResource(R.drawable.cameralist_select);
					mDeviceList.get(position).check = false;
				} else if (tag.equals(OFF)) {
					select.setTag(ON);
					select.setImageResource(R.drawable.cameralist_select_h);
					mDeviceList.get(position).check = true;

				} else if (tag.equals(FAILED)) {
					// Retries a failed row on its own; its check flag is still true because only
					// success clears it.
					upLoad(position);
				}
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * One Toast is reused, so a new message replaces the previous one instead of queuing. Nothing
	 * is shown once the activity is finishing.
	 */
	private void showToast(final String message) {
		if (!DDNSUpLoadActivity.this.isFinishing()) {
			DDNSUpLoadActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					if (mToast == null) {
						mToast = Toast.makeText(DDNSUpLoadActivity.this,
								message, Toast.LENGTH_SHORT);
					}

					mToast.setText(message);
					mToast.show();
				}

			});
		}

	}

	/**
	 * pos selects one row, or -1 for all rows; either way a row is processed only if its check
	 * flag is true. Rows are handled one at a time in list order on a new thread.
	 */
	private void upLoad(final int pos) {
		if (mDeviceList == null) {
			return;
		}
		if (mUpThread == null || !mUpThread.isAlive()) {
			// The old thread is already dead here, so the join returns at once and serves to reset
			// mUpThread.
			waitForThread();
			mUpThread = new Thread() {
				@Override
				public void run() {
					mUpFinish = false;
					int position = -1;
					for (UpLoadDevice upLoadDevice : mDeviceList) {
						if (mStop) {
							return;
						}
						position++;
						// With pos 2, rows 0, 1 and 3 onward are skipped, but the loop still
						// counts them so the index sent to the handler matches the list row.
						if (pos != -1) {
							if (position != pos) {
								continue;
							}
						}
						if (!upLoadDevice.check) {
							continue;
						}
						// Each device first shows a spinner (state 1) before the blocking login.
						Message msg = new Message();
						msg.what = REFRESH;
						msg.arg2 = position;
						msg.arg1 = UPBEGIN;
						mHandler.sendMessage(msg);
						Device device = upLoadDevice.device;
						AV_IN_Login inLogin = new AV_IN_Login();
						AV_OUT_Login outLogin = new AV_OUT_Login();
						inLogin.strDevIP = device.getIp();
						inLogin.nDevPort = Integer.valueOf(device.getPort());
						inLogin.strUsername = device.getUserName();
						inLogin.strPassword = device.getPassWord();
						inLogin.deviceType = device.getDeviceType();
						inLogin.nSpecCap = 0;
						// A null handle means login failed. The reason comes from
						// outLogin.emErrorCode, which MsgHelper maps to a string resource, and is
						// shown as the device name, two spaces, then that text. No logout is
						// needed because no session exists.
						AV_HANDLE handle = AVNetSDK.AV_Login(inLogin, outLogin);
						if (handle == null) {
							int msgInt = MsgHelper.instance().getMsg(
									outLogin.emErrorCode);
							String deviceName = device.getDeviceName();
							String message = deviceName + "  "
									+ getString(msgInt);
							showToast(message);
							msg = new Message();
							msg.what = REFRESH;
							msg.arg1 = UPFAILED;
							msg.arg2 = position;
							mHandler.sendMessage(msg);
							continue;
						}

						// Passes DeviceManager the type sent at login, the type reported back and
						// the device id.
						DeviceManager.instance().upDateDeviceType(
								inLogin.deviceType, outLogin.nDeviceType,
								device.getId());
						// get DDNS
						AV_IN_NewConfigEx inDDNS = new AV_IN_NewConfigEx();
						AV_OUT_NewConfigEx outDDNS = new AV_OUT_NewConfigEx();
						inDDNS.nChannelID = -1;
						inDDNS.strCfgName = "DDNS";
						// Reads the whole DDNS config so that only one entry's user name changes
						// and the rest is written back as read.
						boolean getDDNS = AVNetSDK.AV_GetNewDeviceConfigEx(
								handle, inDDNS, outDDNS);
						// From here on a session exists, so every failure path logs out before
						// moving to the next device.
						if (!getDDNS) {
							int errorCode = AVNetSDK.AV_GetLastError();
							int msgInt = MsgHelper.instance()
									.getMsg(errorCode);
							String deviceName = device.getDeviceName();
							String message = deviceName + "  "
									+ getString(msgInt);
							showToast(message);
							msg = new Message();
							msg.what = REFRESH;
							msg.arg1 = UPFAILED;
							msg.arg2 = position;
							mHandler.sendMessage(msg);
							AVNetSDK.AV_Logout(handle);
							continue;
						}

						DDNS ddns = (DDNS) outDDNS.retBuffer;
						boolean isAllow = false;
						if (mDDNSType == 0) {
							// Only the first entry whose upper-cased protocol equals the target
							// name is changed; later duplicates keep their user name.
							for (DDNSOption option : ddns.tables) {
								if (option.protocol.toUpperCase(Locale.US)
										.equals("QUICK DDNS")) {
									isAllow = true;
									option.userName = mDDNSUser;
									break;
								}
							}

						} else {
							for (DDNSOption option : ddns.tables) {
								if (option.protocol.toUpperCase(Locale.US)
										.equals("PRIVATE DDNS")) {
									isAllow = true;
									option.userName = mDDNSUser;
									break;
								}
							}

						}
						// With no matching protocol entry, the row is marked failed without a
						// toast.
						if (!isAllow) {
							msg = new Message();
							msg.what = REFRESH;
							msg.arg1 = UPFAILED;
							msg.arg2 = position;
							mHandler.sendMessage(msg);
							AVNetSDK.AV_Logout(handle);
							continue;
						}

						// inDDNS is reused for the write, with the edited config as setBuffer. The
						// same name and channel point the write at the config just read.
						inDDNS.nChannelID = -1;
						inDDNS.strCfgName = "DDNS";
						inDDNS.setBuffer = ddns;
						boolean setDDNS = AVNetSDK.AV_SetNewDeviceConfigEx(
								handle, inDDNS, outDDNS);
						if (!setDDNS) {
							int errorCode = AVNetSDK.AV_GetLastError();
							int msgInt = MsgHelper.instance()
									.getMsg(errorCode);
							String deviceName = device.getDeviceName();
							String message = deviceName + "  "
									+ getString(msgInt);
							showToast(message);
							msg = new Message();
							msg.what = REFRESH;
							msg.arg1 = UPFAILED;
							msg.arg2 = position;
							mHandler.sendMessage(msg);
							AVNetSDK.AV_Logout(handle);
							continue;
						}

						msg = new Message();
						msg.what = REFRESH;
						msg.arg1 = UPSUCCESS;
						msg.arg2 = position;
						mHandler.sendMessage(msg);
						// Clearing check makes a later upload of all rows skip this device. The
						// row now shows state 3 with the SUCCESS tag, so clicks on it change
						// nothing.
						upLoadDevice.check = false;
						AVNetSDK.AV_Logout(handle);
					}

					mUpFinish = true;
				}
			};
			mUpThread.start();
		}
	}

	/**
	 * Synchronized so that upLoad on the UI thread and clear's helper thread never join and reset
	 * mUpThread together. If the wait is interrupted, mUpThread keeps its value.
	 */
	private synchronized void waitForThread() {

		if (mUpThread != null) {
			try {
				mUpThread.join();
				mUpThread = null;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

	private class DDNSAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public DDNSAdapter(final Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Zero rows until initData has built the list, or when the database failed to open.
			return mDeviceList != null ? mDeviceList.size() : 0;
		}

		@Override
		public Object getItem(final int position) {
			// Returns the row index, not the UpLoadDevice; callers read mDeviceList directly.
			return position;
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		class ViewHolder {
			TextView textView;
			ProgressBar progressBar;
			ImageView imageView;
		}

		@Override
		public View getView(final int position, final View convertView,
				final ViewGroup parent) {
			ViewHolder viewHolder;
			View view = convertView;

			// A row is inflated and its three views cached in a ViewHolder only when no recycled
			// view is given.
			if (view == null) {
				view = mInflater.inflate(R.layout.ddns_upload_item, null);
				viewHolder = new ViewHolder();
				viewHolder.textView = (TextView) view
						.findViewById(R.id.item_text);
				viewHolder.imageView = (ImageView) view
						.findViewById(R.id.item_icon_check);
				viewHolder.progressBar = (ProgressBar) view
						.findViewById(R.id.item_icon_progress);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			// 同步数据
			UpLoadDevice upLoadDevice = mDeviceList.get(position);
			viewHolder.textView.setText(upLoadDevice.device.getDeviceName());
			// 0 shows the tick box from check with an ON or OFF tag; 1 hides the icon behind a
			// spinner; 2 shows the failed icon tagged FAILED; 3 shows the success icon tagged
			// SUCCESS.
			switch (upLoadDevice.state) {
			case 0:
				viewHolder.progressBar.setVisibility(View.GONE);
				viewHolder.imageView.setVisibility(View.VISIBLE);
				if (upLoadDevice.check) {
					viewHolder.imageView
							.setImageResource(R.drawable.cameralist_select_h);
					viewHolder.imageView.setTag(ON);
				} else {
					viewHolder.imageView
							.setImageResource(R.drawable.cameralist_select);
					viewHolder.imageView.setTag(OFF);
				}

				break;
			case 1:
				viewHolder.progressBar.setVisibility(View.VISIBLE);
				viewHolder.imageView.setVisibility(View.GONE);
				viewHolder.imageView.setTag(UPLOADING);
				break;
			case 2:
				viewHolder.progressBar.setVisibility(View.GONE);
				viewHolder.imageView.setVisibility(View.VISIBLE);
				viewHolder.imageView.setTag(FAILED);
				viewHolder.imageView.setImageResource(R.drawable.main_delete);
				break;
			case 3:
				viewHolder.progressBar.setVisibility(View.GONE);
				viewHolder.imageView.setVisibility(View.VISIBLE);
				viewHolder.imageView.setTag(SUCCESS);
				viewHolder.imageView.setImageResource(R.drawable.star_normal);
				break;

			default:
				break;
			}

			// A new listener is set on each bind so it captures this row's position. Otherwise a
			// recycled view would act on the row it showed before.
			viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					ImageView imageView = (ImageView) v;
					String tag = (String) imageView.getTag();
					if (tag.equals(ON)) {
						imageView.setTag(OFF);
						imageView.setImageResource(R.drawable.cameralist_select);
						mDeviceList.get(position).check = false;

					} else if (tag.equals(OFF)) {
						imageView.setTag(ON);
						imageView
								.setImageResource(R.drawable.cameralist_select_h);
						mDeviceList.get(position).check = true;

					} else if (tag.equals(FAILED)) {
						upLoad(position);
					}

					mAdapter.notifyDataSetChanged();
				}
			});
			return view;
		}

	}

	/**
	 * Per-row model: state holds the codes 0 to 3 and check is the user's tick, which the worker
	 * reads.
	 */
	private class UpLoadDevice {
		public Device device;
		public int state = 0;
		public boolean check = false;

	}

}
