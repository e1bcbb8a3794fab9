/*
 * Shows a pull-to-refresh list of the files that CloudClient returns for the path in the
 * "typePath" intent extra, lets the user tick entries, and either downloads the ticked files into
 * a "snapshot" folder on external storage or removes them remotely. All network work runs on the
 * single workThread field, and each new operation first joins the previous thread through
 * waitForThread, so operations never overlap. Worker threads report back through handler message
 * codes: 300 parses listJson into fileEntries, 500 refreshes after a removal, 1001 shows
 * progressPercent and 1000 dismisses the download dialog. The adapter, the select-all button and
 * the worker threads all share fileEntries.
 */
package com.mm.android.clouddisk;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mm.android.ui.widget.PullToRefreshListView;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphoneLite.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudFileDownLoadActivity extends BaseActivity {

	private PullToRefreshListView listView;
	private FileListAdapter adapter;

	private View leftButton;
	private AlertDialog progressDialog;
	private Thread workThread;
	/**
	 * Replaced with a fresh list in initData before any view reads it.
	 */
	private List<FileEntry> fileEntries = new ArrayList<FileEntry>();
	private String typePath;

	private String listJson;
	private String currentPath;

	private ProgressManager progressManager;
	private long totalBytes = 0;
	private long downloadedBytes = 0;

	private View selectAllButton;
	private View downloadButton;
	private View cancelButton;
	private View progressView;
	private TextView progressValueView;
	private ProgressBar progressBar;

	/**
	 * Written by the download thread and read when message 1001 is handled; waitForThread resets
	 * it to 0.
	 */
	private int progressPercent = 0;

	/**
	 * The handler is built while the activity is constructed, so its messages and posted runnables
	 * run on the UI thread. Codes 301 and 501 match no case and only reach super.handleMessage.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 300:
				// file list received
				try {
					if ((listJson != null) && (listJson != "")) {
						JSONObject jsonObj = new JSONObject(listJson);
						JSONArray jsonArray = jsonObj.getJSONArray("list");
						for (int x = 0; x < jsonArray.length(); x++) {
							FileEntry entry = new FileEntry();
							JSONObject jsonLst = jsonArray.getJSONObject(x);
							String[] nameArray = null;
							String name = null;

							// The name is the last '/' segment of "Path", so "dir/sub/a.jpg" gives
							// "a.jpg".
							nameArray = jsonLst.getString("Path").split("/");
							name = nameArray[nameArray.length - 1];

							entry.fileName = name;
							entry.filePath = jsonLst.getString("Path");
							entry.fileSize = jsonLst.getLong("Length");

							// New entries are appended to whatever fileEntries already holds.
							fileEntries.add(entry);
						}
						adapter.notifyDataSetChanged();
						listView.onRefreshComplete();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 500:
				// a file was removed
				adapter.notifyDataSetChanged();
				break;
			case 1001:
				// progress update
				progressValueView.setText(progressPercent + "%");
				progressBar.setProgress(progressPercent);
				break;
			case 1000:
				progressDialog.dismiss();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Runs the listing on a worker thread and stores the reply in listJson before sending 300, so
	 * the handler reads the finished string.
	 */
	private void loadFileList(String path) {
		// 请求文件列表
		waitForThread();
		progressManager.showProgress(this, false);
		workThread = new Thread() {
			@Override
			public void run() {
				listJson = CloudClient.listFiles(handler, typePath);
				if (!TextUtils.isEmpty(listJson)) {
					handler.sendEmptyMessage(300);
				} else {
					handler.sendEmptyMessage(301);
				}
				progressManager.dismissProgress();
			}
		};
		workThread.start();
	}

	/**
	 * Cleared only by cancelDownload; the download loop checks it before each file.
	 */
	private Boolean keepDownloading = true;

	/**
	 * Free space is available blocks times block size, computed in long arithmetic. For example,
	 * 3000 blocks of 4096 bytes is 12,288,000 bytes, which exceeds the 10,485,760-byte limit and
	 * returns true.
	 */
	public static boolean hasEnoughStorage() {
		android.os.StatFs stat = new android.os.StatFs(Environment.getExternalStorageDirectory().getPath());
		long blockSize = stat.getBlockSize();
		long avail = stat.getAvailableBlocks() * blockSize;
		return avail > 10 * 1024 * 1024;
	}

	/**
	 * Runs before initViews, so the listing request is already under way when the adapter is
	 * created.
	 */
	private void initData() {
		typePath = getIntent().getStringExtra("typePath");

		progressManager = ProgressManager.getInstance();
		fileEntries = new ArrayList<CloudFileDownLoadActivity.FileEntry>();
		loadFileList(typePath);

	}

	/**
	 * Removes every selected entry remotely, one at a time.
	 */
	private void deleteSelectedFiles() {
		waitForThread();
		progressManager.showProgress(this, false);
		// The worker walks this copy, while removals from fileEntries are posted to the UI thread,
		// so the list it iterates never changes under it.
		final List<FileEntry> entries = new ArrayList<FileEntry>(fileEntries);
		workThread = new Thread() {
			@Override
			public void run() {
				for (int x = 0; x < entries.size(); x++) {
					final FileEntry entry = entries.get(x);
					if (entry.selected) {
						boolean ret = CloudClient.removeFile(handler, entry.filePath);
						Log.e("\ufffd\u01f7\ufffd\u027e\ufffd\ufffd\ufffd\u0279\ufffd\ufffd\ufffd", "" + ret);
						if (ret) {
							// The removal is posted before message 500 is sent, so the refresh
							// triggered by 500 runs after the entry is gone.
							handler.post(new Runnable() {
								@Override
								public void run() {
									fileEntries.remove(entry);
								}
							});
							handler.sendEmptyMessage(500);
						} else {
							handler.sendEmptyMessage(501);
						}
					}
					// Refreshes the list after every entry, whether or not it was selected.
					handler.post(new Runnable() {
						@Override
						public void run() {
							adapter.notifyDataSetChanged();
						}
					});
				}
				progressManager.dismissProgress();
			}
		};

		workThread.start();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_disk_file_download);

		initData();
		initViews();
	}

	private void initViews() {
		listView = (PullToRefreshListView) findViewById(R.id.cloud_device_file_download_list);
		adapter = new FileListAdapter(getApplicationContext());
		listView.setAdapter(adapter);

		leftButton = (View) findViewById(R.id.device_file_download_left);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		selectAllButton = (View) findViewById(R.id.device_file_download_title_right);
		selectAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag must hold an integer, 0 or 1: 0 selects every entry and sets the tag to
				// 1, and any other value clears every entry and sets it to 0.
				int tag = Integer.parseInt(selectAllButton.getTag().toString());
				if (tag == 0) {
					selectAllButton.setBackgroundResource(R.drawable.common_nav_selectall_h);
					for (int x = 0; x < fileEntries.size(); x++) {
						FileEntry entry = fileEntries.get(x);
						entry.selected = true;
					}
					adapter.notifyDataSetChanged();
					selectAllButton.setTag(1);
				} else {
					selectAllButton.setBackgroundResource(R.drawable.common_nav_selectall_n);
					for (int x = 0; x < fileEntries.size(); x++) {
						FileEntry entry = fileEntries.get(x);
						entry.selected = false;
					}
					adapter.notifyDataSetChanged();
					selectAllButton.setTag(0);
				}
			}
		});

		downloadButton = (View) findViewById(R.id.file_download);
		downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String state = Environment.getExternalStorageState();

				// Returns silently when storage is not mounted or has 10 MB or less free.
				if (!state.equals(Environment.MEDIA_MOUNTED) || !hasEnoughStorage()) {
					return;
				}
				// Joins any running list, delete or download thread before the counters below are
				// reset.
				waitForThread();
				final String snapshotDir = Environment.getExternalStorageDirectory().getPath() + "/snapshot/";

				File filePath = new File(snapshotDir);
				if (!filePath.exists()) {
					filePath.mkdirs();
				}

				totalBytes = 0;
				downloadedBytes = 0;
				keepDownloading = true;
				// totalBytes is the sum of the selected sizes; for example, selected files of 300
				// and 700 bytes give 1000.
				for (int x = 0; x < fileEntries.size(); x++) {
					if (fileEntries.get(x).selected) {
						totalBytes = totalBytes + fileEntries.get(x).fileSize;
					}
				}

				showProgressDialog();

				workThread = new Thread() {
					public void run() {
						try {
							for (FileEntry entry : fileEntries) {
								if (!keepDownloading) {
									return;
								}
								if (entry.selected) {

									// Kept in a field so cancelDownload can stop the transfer that
									// is in progress.
									currentPath = entry.filePath;

									String fileName = currentPath.substring(currentPath.lastIndexOf('/') + 1);

									int bRet = CloudClient.startDownloadFile(handler, snapshotDir + fileName,
											currentPath, 0.0, 0.0, new DownloadCallback(0L) {
											});
									System.out.println("xzh...bRet=" + bRet);
									// Only a return of 0 counts toward progress, so a failed file
									// keeps the percentage below 100.
									if (bRet == 0) {
										downloadedBytes = downloadedBytes + entry.fileSize;
										if (totalBytes > 0) {
											// After the 300-byte file of a 1000-byte batch,
											// 300*100/1000 gives 30. The totalBytes > 0 check
											// prevents division by zero when every selected size
											// is 0.
											progressPercent = (int) (downloadedBytes * 100 / totalBytes);
											handler.sendEmptyMessage(1001);
										}
									}
									// drop incomplete files
									File file = new File(snapshotDir + fileName);
									if (file.exists() && file.length() < entry.fileSize) {
										file.delete();
									}

									Log.e("\ufffd\ufffd\ufffd\ufffd\ufffd\u01f7\ufffd\u0279\ufffd:", "" + bRet);

								}
							}
							// Reached only when the loop completes; after a cancel, the early
							// return skips it and the cancel button closes the dialog instead.
							progressDialog.dismiss();

						} catch (Exception e) {
						}
					}

					;
				};
				workThread.start();

			}
		});
	}

	/**
	 * One remote file from the listing; selected is toggled by the row check box and by the
	 * select-all button.
	 */
	class FileEntry {
		public String filePath;
		public String fileName;
		public long fileSize;
		public boolean selected;
	}

	/**
	 * Reads the activity's fileEntries directly; getItem returns the position, not the entry.
	 */
	public class FileListAdapter extends BaseAdapter {
		Context context;
		LayoutInflater inflater;

		class ViewHolder {
			TextView nameView;
			ImageView iconView;
			ImageView checkView;
		}

		public FileListAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return fileEntries == null ? 0 : fileEntries.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View v, ViewGroup parent) {
			final ViewHolder holder;
			if (v == null) {
				holder = new ViewHolder();
				v = inflater.inflate(R.layout.cloud_filelist_item, null);
				holder.nameView = (TextView) v.findViewById(R.id.cloud_file_name);
				holder.iconView = (ImageView) v.findViewById(R.id.cloud_file_img);
				holder.checkView = (ImageView) v.findViewById(R.id.cloud_file_checked);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			holder.nameView.setText(fileEntries.get(position).fileName);
			if (fileEntries.get(position).selected) {
				holder.checkView.setImageResource(R.drawable.cameralist_body_check_h);
			} else {
				holder.checkView.setImageResource(R.drawable.cameralist_body_check_n);
			}
			holder.checkView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (fileEntries.get(position).selected) {
						holder.checkView.setImageResource(R.drawable.cameralist_body_check_n);
						fileEntries.get(position).selected = false;
						adapter.notifyDataSetChanged();
					} else {
						holder.checkView.setImageResource(R.drawable.cameralist_body_check_h);
						fileEntries.get(position).selected = true;
						adapter.notifyDataSetChanged();
					}
				}
			});
			// Tapping any row's icon removes every selected entry, not only this row.
			holder.iconView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteSelectedFiles();
				}
			});
			return v;
		}
	}

	/**
	 * The flag is cleared before the stop call, so the loop ends before starting another file.
	 */
	private void cancelDownload() {
		keepDownloading = false;
		CloudClient.stopDownloadFile(handler, currentPath);
	}

	/**
	 * Blocks the calling thread until the current worker ends. If the join is interrupted,
	 * workThread stays set and progressPercent is not reset.
	 */
	private void waitForThread() {
		if (workThread != null) {
			try {
				workThread.join();
				workThread = null;
				progressPercent = 0;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void showProgressDialog() {
		// Not cancelable, so only the cancel button or the end of the download closes this dialog.
		progressDialog = new AlertDialog.Builder(CloudFileDownLoadActivity.this).setCancelable(false).create();
		progressDialog.show();
		progressView = View.inflate(CloudFileDownLoadActivity.this, R.layout.cloud_disk_progress, null);
		progressValueView = (TextView) progressView.findViewById(R.id.progress_value);
		progressValueView.setText("0%");
		cancelButton = (View) progressView.findViewById(R.id.cancle_download);
		// Cancel stops the transfer, waits for the worker to exit and then closes the dialog.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelDownload();
				waitForThread();
				progressDialog.dismiss();
			}
		});
		progressBar = (ProgressBar) progressView.findViewById(R.id.download_progressbar);
		progressBar.setProgress(0);
		progressBar.setMax(100);
		progressDialog.setContentView(progressView);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
