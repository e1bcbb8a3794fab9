/*
 * Lists the .jpg and .dav files found under the cloud paths passed in the intent, and lets the
 * user select them to download, share as links or delete. Listing runs on a background thread that
 * walks three directory levels, then posts the result to the main thread, where it replaces
 * displayFiles and reapplies earlier selections by name. Each item's selected flag is the source
 * of truth, and updateSelection copies the flagged items into selectedFiles, which the download,
 * share and delete actions read. Downloads write to a cache path, are renamed to the final path
 * once the length check passes, and report progress through handler message 1001. onCreate must
 * run initData before initViews, and initViews before loadFileList, because loading uses
 * channelPaths, loadingManager and fileAdapter.
 */
package com.mm.android.clouddisk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.ui.widget.PullToRefreshListView;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphoneLite.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudFileListActivity extends BaseActivity {
	private PullToRefreshListView fileListView;
	private FileListAdapter fileAdapter;
	private View leftButton;
	private ImageView downloadButton;
	private ImageView shareButton;
	private ImageView deleteButton;
	private Thread downloadThread;
	/**
	 * Cloud directories to scan, taken from the "channelPaths" intent extra split on '|'.
	 */
	private String[] channelPaths;
	private ProgressManager loadingManager;
	private View selectAllButton;

	private String type;
	private List<CloudFileItem> displayFiles = new ArrayList<CloudFileItem>();
	private List<CloudFileItem> removedFiles = new ArrayList<CloudFileItem>();
	private List<ResolveInfo> shareTargets = new ArrayList<ResolveInfo>();
	private long totalCount = 0;
	private long completedCount = 0;
	private String currentUrl;

	/**
	 * Local folder for downloaded pictures and their cache files; videoDir below is a subfolder of
	 * it for .dav files.
	 */
	private String snapshotDir = Environment.getExternalStorageDirectory().getPath() + "/snapshot/";
	/**
	 * Compared with free bytes, not with a block count, in hasEnoughStorage: free space must
	 * exceed 10 * 1024 * 1024 = 10,485,760 bytes.
	 */
	private static long MIN_BLOCKS = 10 * 1024 * 1024;

	private View progressView;
	private TextView progressText;
	private ProgressBar progressBar;
	private View cancelButton;
	private AlertDialog progressDialog;

	private Bitmap bitmap;

	private Dialog shareDialog;
	private String videoDir = Environment.getExternalStorageDirectory().getPath() + "/snapshot/video/";
	/**
	 * Synchronized because thumbnail workers remove names from it while getView on the main thread
	 * adds names and checks for them.
	 */
	private List<String> pendingUrls = Collections.synchronizedList(new ArrayList<String>());

	private List<CloudFileItem> selectedFiles = new ArrayList<CloudFileItem>();
	/**
	 * Percentage written by the download thread and shown by the handler on message 1001;
	 * stopDownloadThread resets it to 0.
	 */
	private int downloadProgress = 0;

	/**
	 * Cuts at the last '.' in the whole string, so "/snapshot/video/x.dav" becomes
	 * "/snapshot/video/x". A string without a dot is returned unchanged, and null or empty input
	 * is returned as is.
	 */
	public static String stripExtension(String filename) {
		if (filename == null || filename.length() <= 0) {
			return filename;
		} else {
			int pos = filename.lastIndexOf('.');
			if (pos > -1 && pos < filename.length()) {
				return filename.substring(0, pos);
			} else {
				return filename;
			}
		}
	}

	/**
	 * Created as a field, so it is bound to the main thread's looper; worker threads send it
	 * messages and post runnables to it to touch views and the adapter's lists.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// share link request failed
			case -1:
				Toast.makeText(CloudFileListActivity.this, getString(R.string.local_file_cloud_share_faild), 2000).show();
				ProgressManager.getInstance().dismissProgress();
				shareDialog.dismiss();
				break;
			// share links received: copy the single link or send all links to the chosen app
			case 0: {
				// position indexes shareTargets, including the copy-link placeholder at index 0
				// when a single file is selected; type 1 marks that placeholder.
				int position = msg.getData().getInt("position", 0);
				int shareType = msg.getData().getInt("type", 0);
				String[] urls = msg.getData().getStringArray("url");
				if (urls != null) {
					switch (shareType) {
					case 1:
						Toast.makeText(CloudFileListActivity.this, getString(R.string.local_file_cloud_copy_success) + urls[0], 2000).show();
						copyToClipboard(urls[0], CloudFileListActivity.this);
						break;
					default:
						// Each link goes on its own line, ended by CRLF, so several files become
						// one text message.
						StringBuffer sb = new StringBuffer();
						for (int i = 0; i < urls.length; i++) {
							sb.append(urls[i]);
							sb.append("\r\n");
						}
						// shareTargets lines up with the grid, so the clicked position picks the
						// same app that was shown there.
						ResolveInfo item = shareTargets.get(position);
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setComponent(new ComponentName(item.activityInfo.packageName, item.activityInfo.name));
						intent.setType("text/plain");
						intent.putExtra("android.intent.extra.TEXT", sb.toString());
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						break;
					}
				}
				ProgressManager.getInstance().dismissProgress();
				shareDialog.dismiss();
				break;
			}
			// 通知刷新
			case 101:
				fileAdapter.notifyDataSetChanged();
				break;
			case 1000:
				fileAdapter.notifyDataSetChanged();
				break;
			case 1001:
				// The byte count can run past the total, so the value is clamped to keep the text
				// and bar at no more than 100.
				if (downloadProgress > 100) {
					downloadProgress = 100;
				}
				progressText.setText(getString(R.string.cloud_disk_downdload_progress) + downloadProgress + "%");
				progressBar.setProgress(downloadProgress);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Returns false for an empty list, so the select-all button never turns on when nothing is
	 * shown.
	 */
	private boolean isAllSelected() {
		if (displayFiles == null || displayFiles.isEmpty()) {
			return false;
		}
		for (CloudFileItem item : displayFiles) {
			if (item.selected == false) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Keeps only paths ending in .jpg or .dav (case-insensitive) and adds them to collectedFiles,
	 * not to displayFiles. The item counts as downloaded when a local copy exists: for a SkyDrive
	 * .jpg any non-empty file is enough, otherwise the local length must equal the listed size,
	 * e.g. 1,048,576 bytes on both sides.
	 */
	private void addFileItem(CloudEntry entry) {
		CloudFileItem cloudFileItem = new CloudFileItem();
		cloudFileItem.path = entry.path;
		cloudFileItem.name = entry.path.substring(entry.path.lastIndexOf("/") + 1);
		cloudFileItem.size = entry.size;
		cloudFileItem.directory = entry.directory;

		File file = new File(getDownloadPath(cloudFileItem.name));
		if (entry.path.toLowerCase(Locale.US).endsWith(".jpg") || entry.path.toLowerCase(Locale.US).endsWith(".dav")) {
			if (file.exists() && file.length() != 0 && type.compareTo(CloudClient.PROVIDER_SKYDRIVE) == 0 && cloudFileItem.name.indexOf(".jpg") != -1) {
				cloudFileItem.downloaded = true;
			} else if (file.exists() && file.length() == cloudFileItem.size) {
				cloudFileItem.downloaded = true;
			}
			collectedFiles.add(cloudFileItem);
		}
	}

	/**
	 * Scratch lists for the listing thread. rootEntries, midEntries and leafEntries are cleared
	 * for each path, while collectedFiles gathers the files of all paths and is cleared once per
	 * load.
	 */
	List<CloudEntry> rootEntries = new ArrayList<CloudEntry>();
	List<CloudEntry> midEntries = new ArrayList<CloudEntry>();
	List<CloudEntry> leafEntries = new ArrayList<CloudEntry>();
	final List<CloudFileItem> collectedFiles = new ArrayList<CloudFileItem>();

	private void loadFileList(final String[] paths, final boolean isShowCircleLoading) {
		if (isShowCircleLoading) {
			loadingManager.showProgress(CloudFileListActivity.this, false);

		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// This walks exactly three levels. Files directly under a root path are ignored.
				// Files one and two directory levels down are collected. Directories at the third
				// level are not opened. The files of all the paths are listed together.
				collectedFiles.clear();
				for (String path : paths) {
					// 查询根目录
					rootEntries.clear();
					midEntries.clear();
					leafEntries.clear();

					// A path whose text is "null", in any letter case, is skipped without a
					// request.
					if (path.equalsIgnoreCase("null")) {
						continue;
					}

					String result = CloudClient.listFiles(handler, path);
					rootEntries = CloudEntry.parseEntries(result);
					// 查询中层目录
					for (CloudEntry entry : rootEntries) {
						if (!entry.directory)
							continue; // 过滤根目录下的文件, 目录才要查询
						String dir = entry.path;
						String result1 = CloudClient.listFiles(handler, dir);
						midEntries.addAll(CloudEntry.parseEntries(result1));
					}

					// 过滤中层目录下的文件
					for (CloudEntry entry : midEntries) {
						if (!entry.directory) {
							addFileItem(entry);
							continue; // 过滤中层目录下的文件
						}
						String result2 = CloudClient.listFiles(handler, entry.path);
						leafEntries.addAll(CloudEntry.parseEntries(result2));
					}

					for (CloudEntry entry : leafEntries) {
						if (!entry.directory) {
							addFileItem(entry);
							continue;
						}
					}
				}

				// 更新显示列表
				handler.post(new Runnable() {
					@Override
					public void run() {
						displayFiles.clear();
						displayFiles.addAll(collectedFiles);
						// A pull-to-refresh load has no spinner to dismiss and instead ends the
						// list's refresh state.
						if (isShowCircleLoading) {
							loadingManager.dismissProgress();
						} else {
							fileListView.onRefreshComplete();
						}
						// The reload creates new item objects, so selections kept in selectedFiles
						// are copied back onto them by name before the list redraws.
						markSelected();
						fileAdapter.notifyDataSetChanged();
					}
				});

			}
		}).start();
	}

	/**
	 * Free space is available blocks times block size. For example, 3000 free blocks of 4096 bytes
	 * gives 12,288,000 bytes, which is above the limit, so the result is true. An unmounted card
	 * always gives false.
	 */
	public static boolean hasEnoughStorage() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		boolean enough = false;
		if (sdCardExist) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs fs = new StatFs(sdcardDir.getPath());
			long blockSize = fs.getBlockSize();
			long blocks = fs.getAvailableBlocks();
			if (blocks * blockSize > MIN_BLOCKS)
				enough = true;
		}

		return enough;
	}

	private void initData() {
		String env = Environment.getExternalStorageDirectory().getPath();
		type = getIntent().getStringExtra("type");

		// The local folders are created only when the storage check passes.
		if (hasEnoughStorage()) {
			stopDownloadThread();
			ensureDir(env + "/snapshot/");
			ensureDir(snapshotDir);
			ensureDir(videoDir);
		}

		loadingManager = ProgressManager.getInstance();
		// split takes a regex, so the bar is escaped. For example, "a|b" gives ["a", "b"].
		channelPaths = getIntent().getStringExtra("channelPaths").split("\\|");
	}

	/**
	 * Matches by file name and marks only the first displayed item with each selected name.
	 */
	private void markSelected() {
		for (CloudFileItem selected : selectedFiles) {
			for (CloudFileItem item : displayFiles) {
				if (item.name.equals(selected.name)) {
					item.selected = true;
					break;
				}
			}
		}
	}

	/**
	 * Waits for any earlier worker to end, then removes the selected files on the server one at a
	 * time. Items whose removal fails stay in the list. The list is changed only in the posted
	 * runnable on the main thread.
	 */
	private void deleteSelected() {
		stopDownloadThread();
		loadingManager.showProgress(CloudFileListActivity.this, false);
		downloadThread = new Thread() {
			public void run() {
				for (int i = 0; i < displayFiles.size(); i++) {
					CloudFileItem item = displayFiles.get(i);
					if (item.selected) {
						boolean result = CloudClient.removeFile(handler, item.path);
						if (result) {
							removedFiles.add(item);
						}
					}
				}

				handler.post(new Runnable() {
					@Override
					public void run() {
						displayFiles.removeAll(removedFiles);
						loadingManager.dismissProgress();
						fileAdapter.notifyDataSetChanged();
					}
				});

			}
		};
		downloadThread.start();
	}

	/**
	 * Rebuilds selectedFiles from the items' flags. The action buttons are enabled exactly when at
	 * least one item is flagged.
	 */
	private void updateSelection() {
		selectedFiles.clear();
		for (int i = 0; i < displayFiles.size(); i++) {
			if (displayFiles.get(i).selected) {
				selectedFiles.add(displayFiles.get(i));
			}
		}

		if (selectedFiles.size() > 0) {
			setActionButtonsEnabled(true);
		} else {
			setActionButtonsEnabled(false);
		}
	}

	private long getSelectedSize() {
		long size = 0;
		for (int i = 0; i < selectedFiles.size(); i++) {
			CloudFileItem item = selectedFiles.get(i);
			size = size + item.size;
		}

		return size;
	}

	private void setActionButtonsEnabled(boolean enable) {
		// 76 is about 30% of the full alpha 255, which dims the buttons while they are disabled.
		int alpha = 76; // 255*0.3
		if (enable) {
			alpha = 255;
		}
		downloadButton.setAlpha(alpha);
		shareButton.setAlpha(alpha);
		deleteButton.setAlpha(alpha);

		downloadButton.setEnabled(enable);
		shareButton.setEnabled(enable);
		deleteButton.setEnabled(enable);
	}

	private void initViews() {
		fileListView = (PullToRefreshListView) findViewById(R.id.cloud_device_file_download_list);

		fileAdapter = new FileListAdapter(this);
		fileListView.setOnItemClickListener(fileAdapter);
		fileListView.setAdapter(fileAdapter);
		fileListView.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				loadFileList(channelPaths, false);
			}
		});

		leftButton = findViewById(R.id.device_file_download_left);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		selectAllButton = findViewById(R.id.device_file_download_title_right);
		selectAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag holds 0 or 1, stored either as text or, after a click, as an Integer. It
				// is read through toString so that both forms parse.
				int tag = Integer.parseInt(selectAllButton.getTag().toString());
				if (tag == 0) {
					selectAllButton.setBackgroundResource(R.drawable.common_nav_selectall_h);
					for (int i = 0; i < displayFiles.size(); i++) {
						displayFiles.get(i).selected = true;
					}
					fileAdapter.notifyDataSetChanged();
					selectAllButton.setTag(1);
				} else {
					selectAllButton.setBackgroundResource(R.drawable.common_nav_selectall_n);
					for (int i = 0; i < displayFiles.size(); i++) {
						displayFiles.get(i).selected = false;
					}
					fileAdapter.notifyDataSetChanged();
					selectAllButton.setTag(0);
				}
				updateSelection();
			}
		});

		downloadButton = (ImageView) findViewById(R.id.file_download);
		downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// selectedFiles is rebuilt first so that the batch, its size and its byte total
				// all match the current checkboxes.
				updateSelection();

				// With 10,485,760 bytes or less of free space, the click does nothing and no
				// message is shown.
				if (false == hasEnoughStorage()) {
					return;
				}

				stopDownloadThread();

				// completedCount and totalCount only feed the log. pendingSize is the sum of the
				// listed sizes of all selected files and is the denominator of the progress
				// percentage.
				completedCount = 0;
				totalCount = selectedFiles.size();
				final long pendingSize = getSelectedSize();
				downloading = true;
				showProgressDialog();
				downloadThread = new Thread() {
					public void run() {
						try {
							// The callback is given the bytes already present in partial cache
							// files. Progress is downloadedBytes * 100 / pendingSize, so 30 MB of
							// 120 MB shows 25%. A zero total shows 100%.
							DownloadCallback callback = new DownloadCallback(getPendingSize(selectedFiles)) {
								@Override
								public void onDownload(long bytes) {
									super.onDownload(bytes);
									downloadProgress = pendingSize > 0 ? (int) (downloadedBytes * 100 / pendingSize) : 100;
									handler.sendEmptyMessage(1001);
								}
							};

							for (CloudFileItem fileItem : selectedFiles) {
								// cancelDownload clears this flag, which ends the batch before the
								// next file starts.
								if (downloading == false) {
									return;
								}

								// 目前只处理dav或者jpg文件
								currentUrl = fileItem.path;
								String filename = currentUrl.substring(currentUrl.lastIndexOf('/') + 1);
								File file = new File(getCachePath(filename));

								Log.d("app_cloud", "begin to down file " + filename);

								int result;
								// With no cache file, or one that is not shorter than the listed
								// size, the old cache file is removed and the download starts from
								// zero. A shorter file is resumed: 400 cached bytes of 1000 passes
								// 400 and 1000 as the offset and total.
								if (false == file.exists() || file.length() >= fileItem.size) {
									if (file.exists()) {
										file.delete();
									}
									result = CloudClient.startDownloadFile(handler, getCachePath(filename), currentUrl, 0, 0, callback);
								} else { // 已经下载了部分
									double already = file.length();
									double sum = fileItem.size;
									result = CloudClient.startDownloadFile(handler, getCachePath(filename), currentUrl, already, sum, callback);
								}

								// 失败处理
								if (result != 0) {
									// A partial SkyDrive .jpg is removed so the next attempt
									// starts again from zero rather than resuming.
									if (type.compareTo(CloudClient.PROVIDER_SKYDRIVE) == 0 && filename.indexOf(".jpg") != -1) {
										Log.d("app_cloud", "delete fail down file " + filename);
										File deleteFile = new File(getCachePath(filename));
										if (deleteFile.exists() && deleteFile.length() < fileItem.size) {
											deleteFile.delete();
										}
									}

									if (result == -1) {
										break;
									}
									if (result == 1) {
										ProgressManager
												.getInstance()
												.showToast(CloudFileListActivity.this,
														filename + " " + getString(R.string.local_file_clould_download_failed));
										continue;
									}
								} else {
									long length = file.length();
									// A SkyDrive jpg download succeeds when the file is non-empty,
									// whatever its length. Other files succeed only when the
									// cached length equals the listed size exactly. Any other
									// outcome counts the file as done without marking it
									// downloaded.
									if (result == 0 && file.exists() && file.length() != 0 && type.compareTo(CloudClient.PROVIDER_SKYDRIVE) == 0 && filename.indexOf(".jpg") != -1) {
										fileItem.downloaded = true;
										Log.d("app_cloud", "down file " + filename + " success");

										// The cache file is renamed onto the final path only after
										// the length check, so a file at the final path is always
										// a finished download.
										moveFile(getDownloadPath(filename), getCachePath(filename));

										handler.sendEmptyMessage(1000);
									} else if (result == 0 && file.exists() && file.length() == fileItem.size) {
										fileItem.downloaded = true;
										Log.d("app_cloud", "down file " + filename + " success");
										moveFile(getDownloadPath(filename), getCachePath(filename));

										handler.sendEmptyMessage(1000);
									} else {
										Log.d("app_cloud", "down file " + filename + " fail, file length is " + length + " expect:" + fileItem.size);
										completedCount++;
										continue;
									}
								}

								completedCount++;
								Log.d("app_cloud", "complete file is " + completedCount + " :total file is " + totalCount);

								// Each .dav download gets a cover JPEG with the same base name
								// beside it; for example, x.dav gets x.jpg in the video folder.
								if (isDavFile(filename)) {
									saveCoverImage(getDownloadPath(filename));
								}
							}

							progressDialog.dismiss();
							handler.sendEmptyMessage(1000);
						} catch (Exception error) {
							Log.e("error", error.toString());
							progressDialog.dismiss();
							handler.sendEmptyMessage(1000);
						}
					}
				};
				downloadThread.start();
			}
		});

		shareButton = (ImageView) findViewById(R.id.file_share);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateSelection();
				showShareDialog(selectedFiles);
			}
		});

		deleteButton = (ImageView) findViewById(R.id.file_delete);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateSelection();
				// The cancel button only closes the dialog; deletion starts only after the user
				// confirms.
				new AlertDialog.Builder(CloudFileListActivity.this).setTitle(R.string.common_msg_title).setMessage(R.string.common_msg_del_confirm)
						.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						}).setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								deleteSelected();
							}
						}).show();
			}
		});

		// The buttons start disabled until a checkbox or select-all turns on an item.
		setActionButtonsEnabled(false);
	}

	private void ensureDir(String dirPath) {
		File file = new File(dirPath);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * Set to true at the start of each download batch and cleared by cancelDownload.
	 */
	private Boolean downloading = true;

	/**
	 * Stops the transfer in progress by its URL and clears the flag, so the loop exits instead of
	 * starting the next file.
	 */
	private void cancelDownload() {
		downloading = false;
		CloudClient.stopDownloadFile(handler, currentUrl);
	}

	/**
	 * Writes the bundled cover drawable as a quality-100 JPEG at the given path with its extension
	 * swapped for .jpg. Write errors are only printed.
	 */
	private void saveCoverImage(String filename) {

		String picName = stripExtension(filename) + ".jpg";
		try {
			OutputStream fos = new FileOutputStream(picName);
			BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.localfile_body_davbg_n);
			Bitmap bitmap = bitmapDrawable.getBitmap();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * join blocks the calling thread until the worker has ended. If the wait is interrupted, the
	 * thread reference and the progress value are left as they were.
	 */
	private void stopDownloadThread() {
		if (downloadThread != null) {
			try {
				downloadThread.join();
				downloadThread = null;
				downloadProgress = 0;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A new view is inflated for each batch. The dialog cannot be dismissed with Back, so the
	 * cancel button is the only way to close it early.
	 */
	private void showProgressDialog() {
		progressView = View.inflate(this, R.layout.cloud_disk_progress, null);
		progressText = (TextView) progressView.findViewById(R.id.progress_value);
		progressText.setText(getString(R.string.cloud_disk_downdload_progress) + "0%");

		cancelButton = progressView.findViewById(R.id.cancle_download);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cancelDownload runs before the join so the worker can leave its loop and the
				// join can return.
				cancelDownload();
				stopDownloadThread();
				progressDialog.dismiss();
			}
		});

		progressBar = (ProgressBar) progressView.findViewById(R.id.download_progressbar);
		progressBar.setProgress(0);
		progressBar.setMax(100);
		progressDialog = new AlertDialog.Builder(this).setCancelable(false).show();
		progressDialog.setContentView(progressView);
	}

	/**
	 * With exactly one file selected, an empty ResolveInfo is put at index 0 as the copy-link
	 * entry; ShareAdapter.getView and the handler rely on this offset. Every app that accepts
	 * text/plain ACTION_SEND follows it.
	 */
	private List<ResolveInfo> queryShareTargets() {
		shareTargets.clear();
		if (selectedFiles.size() == 1) {
			ResolveInfo localResolveInfo = new ResolveInfo();
			shareTargets.add(localResolveInfo);
		}
		Intent sendIntent = new Intent("android.intent.action.SEND", null);
		sendIntent.addCategory("android.intent.category.DEFAULT");
		sendIntent.setType("text/plain");
		PackageManager pm = getApplicationContext().getPackageManager();
		List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
		shareTargets.addAll(resInfo);
		return shareTargets;
	}

	/**
	 * Adds up only the partial cache files, those shorter than their listed size. For example, 300
	 * of 1000 bytes cached adds 300, while missing or complete cache files add 0.
	 */
	public long getPendingSize(List<CloudFileItem> items) {
		long pendingSize = 0;
		for (CloudFileItem fileItem : items) {
			String path = fileItem.path;
			int pos = path.lastIndexOf('/');
			String filename = path.substring(pos + 1);
			File file = new File(getCachePath(filename));
			if (file.exists() && file.length() < fileItem.size) {
				pendingSize = pendingSize + file.length();
			}
		}
		return pendingSize;
	}

	/**
	 * Shows the share targets in a grid. A click fetches one link per selected file on a worker
	 * thread and hands the links to the handler as message 0, or message -1 when a reply cannot be
	 * parsed.
	 */
	private class ShareAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		private LayoutInflater inflater;
		private List<CloudFileItem> items;

		public ShareAdapter(Context context, List<CloudFileItem> list) {
			inflater = LayoutInflater.from(context);
			this.items = list;
		}

		@Override
		public int getCount() {
			return shareTargets.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ShareViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.share_item, null);
				holder = new ShareViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.item_icon);
				holder.textView = (TextView) convertView.findViewById(R.id.item_titel);
				convertView.setTag(holder);
			} else {
				holder = (ShareViewHolder) convertView.getTag();
			}

			// With one selected file, the first cell is the copy-link entry rather than an app.
			if (selectedFiles.size() == 1 && position == 0) {
				holder.imageView.setImageResource(R.drawable.localfile_body_link_n);
				holder.textView.setText(getString(R.string.local_file_cloud_share_copy_link));
			} else {
				ResolveInfo item = shareTargets.get(position);
				holder.imageView.setImageDrawable(item.loadIcon(getPackageManager()));
				if (item.loadLabel(getPackageManager()) != null) {
					final String label = item.loadLabel(getPackageManager()).toString();
					holder.textView.setText(label);
				}
			}

			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			ProgressManager.getInstance().showProgress(CloudFileListActivity.this, false);
			new Thread(new Runnable() {
				@Override
				public void run() {
					String[] urls = new String[selectedFiles.size()];

					try {
						for (int i = 0; i < selectedFiles.size(); i++) {
							String path = items.get(i).path;
							// The request body is a JSON object with the file path, locale "en-US"
							// and ShortUrl true. The "Url" field of the reply becomes that file's
							// link.
							String content = new JSONObject().put("Path", path).put("Locale", "en-US").put("ShortUrl", true).toString();
							String result = CloudClient.shareFileLink(handler, content);
							if (result != null) {
								JSONObject object = new JSONObject(result);
								urls[i] = object.getString("Url");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ProgressManager.getInstance().dismissProgress();
						Bundle bundle = new Bundle();
						bundle.putInt("position", position);
						// The failure message carries the same position and type as a success, but
						// the handler's -1 case reads neither.
						bundle.putInt("type", ((selectedFiles.size() == 1 && position == 0) ? 1 : 0));
						Message message = new Message();
						message.what = -1;
						message.setData(bundle);
						handler.sendMessage(message);
						return;
					}
					Bundle bundle = new Bundle();
					bundle.putInt("position", position);
					bundle.putInt("type", ((selectedFiles.size() == 1 && position == 0) ? 1 : 0));
					bundle.putStringArray("url", urls);
					Message message = new Message();
					message.what = 0;
					message.setData(bundle);
					handler.sendMessage(message);
				}
			}).start();
		}

		class ShareViewHolder {
			ImageView imageView;
			TextView textView;
		}
	}

	public void copyToClipboard(String text, Context context) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(text);
	}

	/**
	 * A name stays in pendingUrls until its thumbnail download succeeds, and no new request is
	 * made for it while it is there. An empty name is logged and dropped.
	 */
	private void requestThumbnail(final String displayName, final String filePath, final int w, final int h) {

		if (pendingUrls.contains(displayName)) {
			return;
		}
		if (TextUtils.isEmpty(displayName)) {
			Log.e("\u03b4\ufffd\ufffd\u0221\ufffd\ufffd\ufffd\ufffd\u037c\ufffd\ufffdURL", displayName);
			return;
		}
		pendingUrls.add(displayName);
		TaskExecutor.getInstance().execute(new Runnable() {
			public void run() {
				JSONObject config = new JSONObject();
				try {
					// Requests a 480 by 320 thumbnail at quality 50. After it is saved to the
					// cache with the caller's width and height, message 101 redraws the list.
					config.put("Path", displayName);
					config.put("Quality", 50);
					config.put("Height", 320);
					config.put("Width", 480);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				boolean isDdownSucess = CloudClient.downloadThumbnail(handler, filePath, config.toString(), 51200);
				if (isDdownSucess) {
					boolean isSave = ThumbnailCache.getInstance().saveThumbnail(displayName, filePath, w, h);
					if (isSave) {
						handler.sendEmptyMessage(101);
					}
					pendingUrls.remove(displayName);
				}

			}
		});

	}

	public String getJpgCachePath(String filepath) {
		return filepath + ".jpgcache";
	}

	/**
	 * Applies only to .jpg, .jpeg and .dav paths. The cache file is renamed onto the download
	 * path.
	 */
	public void moveFile(String downloadPath, String cachePath) {
		if (isJpgFile(downloadPath) || isDavFile(downloadPath)) {
			File downloadFile = new File(downloadPath);
			File cacheFile = new File(cachePath);
			cacheFile.renameTo(downloadFile);
		}
	}

	public void showShareDialog(List<CloudFileItem> list) {

		View shareView = LayoutInflater.from(CloudFileListActivity.this).inflate(R.layout.cloud_disk_share, null);
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// Setting the minimum width to the screen width, with bottom gravity, makes the dialog a
		// full-width panel along the bottom edge.
		shareView.setMinimumWidth(displayMetrics.widthPixels);
		shareDialog = new AlertDialog.Builder(CloudFileListActivity.this).show();
		shareDialog.setContentView(shareView);
		shareDialog.setCancelable(true);
		shareDialog.getWindow().setGravity(Gravity.BOTTOM);
		// shareTargets must be filled before the adapter is attached, because getCount reads it.
		queryShareTargets();
		GridView gridView = (GridView) shareView.findViewById(R.id.share_grid);
		ShareAdapter adapter = new ShareAdapter(getApplicationContext(), list);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(adapter);
		LinearLayout cancel = (LinearLayout) shareView.findViewById(R.id.share_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareDialog.dismiss();

			}
		});
	}

	public String getDavCachePath(String filepath) {
		return filepath + ".davcache";
	}

	/**
	 * Compares the last four or five characters, ignoring case. The path must have at least four
	 * characters, and five unless it ends in .jpg, or substring throws.
	 */
	public boolean isJpgFile(String filepath) {
		return filepath.substring(filepath.length() - 4, filepath.length()).compareToIgnoreCase(".jpg") == 0
				|| filepath.substring(filepath.length() - 5, filepath.length()).compareToIgnoreCase(".jpeg") == 0;
	}

	public boolean isDavFile(String filepath) {
		return filepath.substring(filepath.length() - 4, filepath.length()).compareToIgnoreCase(".dav") == 0;
	}

	/**
	 * Cache files get an extra suffix in the same folder as the final file: "a.dav" maps to
	 * videoDir + "a.dav.davcache", "b.JPG" to snapshotDir + "b.JPG.jpgcache", and any other name
	 * to snapshotDir + name.
	 */
	public String getCachePath(String filepath) {

		if (filepath.substring(filepath.length() - 4, filepath.length()).compareToIgnoreCase(".dav") == 0) {
			return videoDir + getDavCachePath(filepath);
		} else if (isJpgFile(filepath)) {
			return snapshotDir + getJpgCachePath(filepath);
		} else {
			return snapshotDir + filepath;
		}
	}

	/**
	 * .dav files go to videoDir and every other name to snapshotDir, matching the folders used by
	 * getCachePath.
	 */
	public String getDownloadPath(String filepath) {
		if (filepath.substring(filepath.length() - 4, filepath.length()).compareToIgnoreCase(".dav") == 0) {
			return videoDir + filepath;
		} else {
			return snapshotDir + filepath;
		}
	}

	/**
	 * Creates the hidden .thumbnail folder, if it is absent, on each call.
	 */
	public String getThumbnailPath(String displayName) {
		ensureDir(snapshotDir + "/.thumbnail/");
		return snapshotDir + "/.thumbnail/" + displayName;
	}

	public class FileListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		Context context;
		LayoutInflater inflater;

		public FileListAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null list is treated as empty.
			return displayFiles == null ? 0 : displayFiles.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final FileViewHolder holder;
			if (convertView == null) {
				holder = new FileViewHolder();
				convertView = this.inflater.inflate(R.layout.cloud_filelist_item, null);
				holder.fileName = (TextView) convertView.findViewById(R.id.cloud_file_name);
				holder.fileImage = (ImageView) convertView.findViewById(R.id.cloud_file_img);
				holder.fileCheck = (ImageView) convertView.findViewById(R.id.cloud_file_checked);
				holder.fileDownloaded = (ImageView) convertView.findViewById(R.id.cloud_file_img_downloaded);
				convertView.setTag(holder);
			} else {
				holder = (FileViewHolder) convertView.getTag();
			}
			holder.fileName.setText(displayFiles.get(position).name);

			if (displayFiles.get(position).downloaded) {
				holder.fileDownloaded.setVisibility(View.VISIBLE);
			} else {
				holder.fileDownloaded.setVisibility(View.GONE);
			}

			if (displayFiles.get(position).selected) {
				holder.fileCheck.setImageResource(R.drawable.cameralist_body_check_h);
			} else {
				holder.fileCheck.setImageResource(R.drawable.cameralist_body_check_n);
			}

			final FileViewHolder checkHolder = holder;
			// Clearing a checkbox always turns select-all off. Setting one turns select-all on
			// only when every item is now selected.
			holder.fileCheck.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (displayFiles.get(position).selected) {
						checkHolder.fileCheck.setImageResource(R.drawable.cameralist_body_check_n);
						displayFiles.get(position).selected = false;

						selectAllButton.setTag(0);
						selectAllButton.setBackgroundResource(R.drawable.common_nav_selectall_n);
					} else {
						checkHolder.fileCheck.setImageResource(R.drawable.cameralist_body_check_h);
						displayFiles.get(position).selected = true;
						boolean allItemSelected = isAllSelected();
						if (allItemSelected == true) {
							selectAllButton.setTag(1);
							selectAllButton.setBackgroundResource(R.drawable.common_nav_selectall_h);
						}
					}

					updateSelection();
				}
			});

			final String fileName = displayFiles.get(position).path;
			int pos = fileName.lastIndexOf('/');
			final String displayName = fileName.substring(pos + 1);
			final String filePath = getThumbnailPath(displayName);

			// Thumbnails are looked up in the memory cache by full cloud path, then as a file on
			// disk named by the last part of the path. If neither is found, a placeholder is shown
			// and a download is requested.
			Bitmap bitmap = ThumbnailCache.getInstance().getBitmap(fileName);

			if (bitmap != null && !bitmap.isRecycled()) {
				holder.fileImage.setImageBitmap(bitmap);
			} else {
				try {
					File file = new File(filePath);

					// .dav items always show a fixed video icon, and no thumbnail is requested for
					// them.
					if (isDavFile(displayName)) {
						holder.fileImage.setImageResource(R.drawable.localfile_cloud_dav);
					} else if (file.exists()) {
						FileInputStream is = new FileInputStream(file);
						if (is != null) {
							CloudFileListActivity.this.bitmap = BitmapFactory.decodeStream(is);
							is.close();

							if (CloudFileListActivity.this.bitmap != null && !CloudFileListActivity.this.bitmap.isRecycled()) {
								holder.fileImage.setImageBitmap(CloudFileListActivity.this.bitmap);
								ThumbnailCache.getInstance().putBitmap(fileName, CloudFileListActivity.this.bitmap);
							} else {
								// A disk file that does not decode is deleted and requested again.
								file.delete();
								holder.fileImage.setImageResource(R.drawable.localfile_cloud_package);
								requestThumbnail(fileName, filePath, 50, 50);
							}
						}
					} else {
						holder.fileImage.setImageResource(R.drawable.localfile_cloud_package);
						requestThumbnail(fileName, filePath, 50, 50);
					}
				} catch (Exception e) {
					holder.fileImage.setImageResource(R.drawable.localfile_cloud_package);
					requestThumbnail(fileName, filePath, 50, 50);
					e.printStackTrace();
				}
			}

			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		}

		class FileViewHolder {
			TextView fileName;
			ImageView fileImage;
			ImageView fileCheck;
			ImageView fileDownloaded;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_disk_file_download);

		// initData must come first: initViews and loadFileList use channelPaths and
		// loadingManager, which it sets.
		initData();
		initViews();
		loadFileList(channelPaths, true);

	}

	@Override
	protected void onDestroy() {
		// The dialogs are closed here so that none stays attached to the destroyed activity.
		ProgressManager.getInstance().dismissProgress();
		// A running batch is cancelled so it does not start further files after the activity is
		// gone.
		if (null != progressDialog && progressDialog.isShowing()) {
			cancelDownload();
			progressDialog.dismiss();
		}
		if (null != shareDialog && shareDialog.isShowing()) {
			shareDialog.dismiss();
			shareDialog = null;
		}
		super.onDestroy();
	}
}
