/*
 * Shows the JPG snapshots from the snapshot video folder in a grid, newest name first, where each
 * JPG stands for a .dav recording with the same base name beside it. A tap opens playback; a long
 * press or the parent fragment's manage button enters check mode, which shows a bottom popup to
 * share, export to MP4, delete or select all of the chosen files. Export runs this fragment's
 * run() on a worker thread that calls ConvertInterface, and ExportProgressListener posts progress
 * back through mHandler. mVideoFilePath and mChooseFileList are shared by the adapter, the popup
 * actions and the worker threads. onCreate loads the list, onCreateView builds the views once, and
 * onResume rescans.
 */
package com.mm.android.localfile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.clouddisk.CloudDiskLoginActivity;
import com.mm.android.convert.ConvertInterface;
import com.mm.android.convert.ConvertListener;
import com.mm.android.direct.gdmssphoneLite.FilePlayBackActivity;
import com.mm.android.direct.gdmssphoneLite.MainActivity;
import com.mm.android.direct.gdmssphoneLite.R;
import com.mm.android.direct.gdmssphoneLite.UIUtility;

import java.io.File;
import java.io.FileFilter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public class GridVideoFragment extends Fragment implements MainActivity.OnKeyDownListener,
		Runnable {
	/**
	 * Root of external storage, read once when the fragment is constructed; the three paths below
	 * are built on it.
	 */
	private final String SDCARD = Environment.getExternalStorageDirectory()
			.getPath();
	private final String VIDEOPATH = SDCARD + "/snapshot/video/";
	private final String MP4PATH = SDCARD + "/snapshot/mp4/";
	/**
	 * Cache of scaled thumbnails, stored under the same file name (with extension) as the JPG they
	 * were made from.
	 */
	private final String THUMBPATH = SDCARD + "/snapshot/.thumb/";

	private GridView mVideoGrid;
	private TextView mBackgroundView;
	/**
	 * JPG paths shown in the grid. Adapter positions index this list, so it is changed only on the
	 * UI thread; getFilePath and onActivityResult replace its contents.
	 */
	private ArrayList<String> mVideoFilePath = new ArrayList<String>();
	private VideoAdapter mAdapter;
	/**
	 * Holds the bitmap decoded by the last getView call; each call overwrites it, and onDestroy
	 * recycles only the one still held.
	 */
	private Bitmap mBitmap;
	/**
	 * Decode options shared by all getView calls, which reset inSampleSize and inJustDecodeBounds
	 * before each decode.
	 */
	private BitmapFactory.Options mOptions;
	private int mWidth;
	private int mHeight;
	private boolean mIsPortrait;
	private boolean mIsCheckMode = false;
	private ProgressDialog mProgressDialog = null;
	private Activity mActivity;
	private View mRootView;

	/**
	 * Paths of the chosen JPGs, compared with mVideoFilePath entries by equals; created in
	 * onCreateView, so it is null before the view exists.
	 */
	private ArrayList<String> mChooseFileList;
	/**
	 * Export counters: mTotalBytes is the sum of all .dav sizes, mConveredBytes the sum for
	 * finished files, and mCurrentBytes the finished bytes plus the current file's reported
	 * position.
	 */
	private long mCurrentBytes = 0;
	private long mTotalBytes = 0;
	private long mConveredBytes = 0;
	private ArrayList<Long> mEachFileSizeList = new ArrayList<Long>();

	/**
	 * Cleared by the cancel button, by onDestroyView and by storage-full errors; the worker checks
	 * it between files. It starts true, so onDestroyView also runs its stop steps when no export
	 * ever started.
	 */
	private boolean mIsConverting = true;
	/**
	 * Set once progress reaches 100 so that later posted updates do nothing and the result toast
	 * appears only once.
	 */
	private boolean mFinished = false;
	/**
	 * Created on the thread that constructs the fragment, and used to move progress and error
	 * handling from the converter thread onto that thread.
	 */
	private Handler mHandler = new Handler();

	private Dialog mDialog;
	private Button mCancelBtn;
	private ProgressBar mProgressBar;
	private TextView mProgressTV;
	private TextView mMp4SavePath;
	private ConvertInterface ci = new ConvertInterface();
	private ExportProgressListener progressListner = new ExportProgressListener();
	private Thread mConvertThread;
	/**
	 * Counts files whose conversion reported error code 2; subtracted from the chosen count in the
	 * result message.
	 */
	private int mFaileCount = 0;

	private View mCloudLayout;
	private ImageView shareImgView;
	private ImageView exportImgView;
	private ImageView delImgView;
	private ImageView selectImgView;
	private PopupWindow mPopupWindow;
	boolean bUseCloudClient = false;

	/**
	 * 显示的提示信息
	 */
	private Toast mToast;

	/**
	 * When every listed file is chosen the select icon is unselected, otherwise it is selected;
	 * the share, export and delete icons are enabled only while at least one file is chosen. With
	 * no files and no choice both sizes are 0, so the icon is unselected and the actions are
	 * disabled.
	 */
	private void changePopupWindowIconState() {
		if (mChooseFileList.size() == mVideoFilePath.size()) {
			selectImgView.setSelected(false);
		} else {
			selectImgView.setSelected(true);
		}

		setPopupWindowBtnEnable(!mChooseFileList.isEmpty());
	}

	/**
	 * Asks for confirmation, then deletes each chosen JPG and its .dav sibling on a worker thread
	 * behind a non-cancelable progress dialog, removing each entry from the grid as it goes.
	 */
	private void deleteSelectedFiles() {
		new AlertDialog.Builder(mActivity)
				.setTitle(R.string.common_msg_title)
				.setMessage(R.string.common_msg_del_confirm)
				.setPositiveButton(R.string.common_confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mProgressDialog = ProgressDialog.show(
										mActivity,
										mActivity
												.getString(R.string.common_msg_wait),
										mActivity
												.getString(R.string.common_msg_wait));
								mProgressDialog.setCancelable(false);
								new Thread() {
									@Override
									public void run() {
										for (int i = 0; i < mChooseFileList
												.size(); i++) {
											File file = new File(
													mChooseFileList.get(i));

											if (file.exists()) {
												// Copied into a final local because the posted
												// runnable runs later, after the loop index has
												// moved on.
												final String chosen = mChooseFileList.get(i);
												// The removal is posted to the UI thread because the
												// adapter reads mVideoFilePath there during layout.
												mActivity.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														Iterator<String> it = mVideoFilePath
																.iterator();
														while (it.hasNext()) {
															String value = it.next();

															if (value.equals(chosen)) {
																it.remove();
																break;
															}
														}
														mAdapter.notifyDataSetChanged();
													}
												});

												String dav = file
														.getAbsolutePath();
												// Swaps the extension after the last dot, for
												// example /sdcard/snapshot/video/20150102134501.jpg
												// becomes /sdcard/snapshot/video/20150102134501.dav.
												String filePath = dav
														.substring(
																0,
																dav.lastIndexOf("."))
														+ ".dav";
												File davFile = new File(filePath);
												if (davFile.exists()) {
													davFile.delete();
												}
												file.delete();

											}
										}
										// After all files are processed, clears the selection,
										// refreshes the popup icons and switches between the grid
										// and the empty-folder text.
										mActivity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												mChooseFileList.clear();
												changePopupWindowIconState();
												mAdapter.notifyDataSetChanged();
												mVideoGrid.invalidate();
												mVideoGrid.postInvalidate();
												if (mVideoFilePath.isEmpty()) {
													mBackgroundView
															.setVisibility(View.VISIBLE);
													mVideoGrid
															.setVisibility(View.GONE);
												} else {
													mBackgroundView
															.setVisibility(View.GONE);
													mVideoGrid
															.setVisibility(View.VISIBLE);
												}
											}
										});
										dismissDialog();
									}
								}.start();
								// The confirmation dialog closes at once while deletion continues
								// on the thread.
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.common_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * Dismisses and drops the progress dialog only when it is showing; a dialog that was built but
	 * not showing stays referenced.
	 */
	private void dismissDialog() {
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		}
	}

	/**
	 * Resets every export counter, because they are fields that a previous export has left behind,
	 * then shows a non-cancelable progress dialog and starts run() on a new thread. The cancel
	 * button only clears mIsConverting and closes the dialog; the worker notices the flag before
	 * the next file.
	 */
	private void exportDavToMp4() {
		mIsConverting = true;
		mFinished = false;
		mCurrentBytes = 0;
		mTotalBytes = 0;
		mConveredBytes = 0;
		mFaileCount = 0;
		mEachFileSizeList.clear();
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view = inflater.inflate(R.layout.localfile_export_mp4_progress,
				null);
		mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
		mProgressTV = (TextView) view.findViewById(R.id.progress);
		mCancelBtn = (Button) view.findViewById(R.id.cancel);
		mMp4SavePath = (TextView) view.findViewById(R.id.mp4_savepath);
		// Shows the MP4 output folder to the user in the progress dialog.
		mMp4SavePath.setText(getString(R.string.mp4_save_path) + MP4PATH);
		mDialog = new Dialog(getActivity(), R.style.Theme_dialog);
		mDialog.setCancelable(false);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
		mDialog.setContentView(view);

		mConvertThread = new Thread(this);
		mConvertThread.start();

		mCancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mIsConverting = false;
				mDialog.dismiss();
			}
		});
	}

	/**
	 * Lists entries whose names end in .jpg, compared in lower case with Locale.US so the device
	 * locale cannot change the letters. A null path or a folder that cannot be listed returns
	 * without touching the list. A matching entry that is a directory is scanned by a recursive
	 * call.
	 */
	private void getFilePath(String filePath) {
		if (filePath == null) {
			return;
		}
		File file = new File(filePath);
		File[] files = file.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return pathname.getName().toLowerCase(Locale.US)
						.endsWith(".jpg");
			}
		});
		if (files == null) {
			return;
		}
		mVideoFilePath.clear();
		for (File file2 : files) {
			if (file2.isDirectory()) {
				getFilePath(file2.getPath());
			} else {
				mVideoFilePath.add(file2.getPath());
			}
		}
		// Sorts in reverse string order; since the names are timestamps such as 20150102134501.jpg
		// in one folder, later recordings come first.
		Collections.sort(mVideoFilePath, new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				return o2.compareTo(o1);
			}
		});
	}

	/**
	 * Thumbnail size comes from screen width minus a 48 px margin, split into 2 columns in
	 * portrait and 3 in landscape, with height 20 px less than width. Example: 1080 x 1920 gives
	 * (1080 - 48) / 2 = 516 wide and 496 high; 1920 x 1080 gives 1872 / 3 = 624 by 604.
	 */
	private void getImageSize() {
		Display display = mActivity.getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		// A square screen counts as portrait.
		mIsPortrait = screenWidth <= screenHeight;
		int sreenRealWidth = screenWidth - 48;
		int num = mIsPortrait ? 2 : 3;
		mWidth = sreenRealWidth / num;
		mHeight = mWidth - 20;
	}

	/**
	 * Turns a name such as 20150102134501 with pattern yyyyMMddHHmmss into 2015-01-02 13:45:01. If
	 * parsing fails, date stays null, Calendar.setTime throws, the outer catch takes it and null
	 * is returned; getView then shows the raw name instead.
	 */
	private String getTimeByString(String srcTime, String sPattern) {
		String strTime = null;
		try {
			SimpleDateFormat format = new SimpleDateFormat(sPattern, Locale.US);
			Date date = null;
			try {
				date = format.parse(srcTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			int mYear = c.get(Calendar.YEAR);
			int mMonth = c.get(Calendar.MONTH) + 1;
			int mDay = c.get(Calendar.DAY_OF_MONTH);
			int mHour = c.get(Calendar.HOUR_OF_DAY);
			int mMinute = c.get(Calendar.MINUTE);
			int mSecond = c.get(Calendar.SECOND);

			strTime = String.format(Locale.US,
					"%4d-%02d-%02d %02d:%02d:%02d", mYear, mMonth, mDay, mHour,
					mMinute, mSecond);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strTime;
	}

	/**
	 * Builds the check-mode popup and wires its four icons. It must run after mCloudLayout is
	 * found and after mChooseFileList and mVideoFilePath exist, because it lays out the cloud
	 * layout and calls changePopupWindowIconState; onCreateView keeps that order.
	 */
	private void initPopupWindow() {
		View menuWindow = mActivity.getLayoutInflater().inflate(
				R.layout.localfile_manage_menu, null);

		int height = mActivity.getResources().getDimensionPixelOffset(
				R.dimen.local_file_menu_height);

		mPopupWindow = new PopupWindow(menuWindow, ViewGroup.LayoutParams.MATCH_PARENT,
				height);
		mPopupWindow.setOutsideTouchable(true);
		// Whenever the popup closes, the cloud-disk login bar that setEditable hid is shown again.
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mCloudLayout.setVisibility(View.VISIBLE);
			}
		});

		// Gives the cloud bar the menu's height and pins it to the bottom, so the popup shown at
		// Gravity.BOTTOM covers exactly that area.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, height);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mCloudLayout.setLayoutParams(lp);

		shareImgView = (ImageView) menuWindow
				.findViewById(R.id.localfile_manage_message);
		exportImgView = (ImageView) menuWindow
				.findViewById(R.id.localfile_manage_export);
		delImgView = (ImageView) menuWindow
				.findViewById(R.id.localfile_manage_delete);
		selectImgView = (ImageView) menuWindow
				.findViewById(R.id.localfile_manage_empty);

		changePopupWindowIconState();
		shareImgView.setOnClickListener(onClickListener);
		exportImgView.setOnClickListener(onClickListener);
		delImgView.setOnClickListener(onClickListener);
		selectImgView.setOnClickListener(onClickListener);

		// The MP4 export icon is kept only when UIUtility reports the "plus" version.
		if (!UIUtility
				.getVersion(mActivity.getApplicationContext()).equals(
						"plus")) {
			// lite版本需要去掉导出到mp4 plus版本加上
			exportImgView.setVisibility(View.GONE);
		}
	}

	/**
	 * 全部
	 */
	private void selectAll() {
		// Acts as a toggle: if every file is already chosen the selection is cleared; otherwise
		// each missing path is added, with contains preventing duplicates. Example: 5 files with 2
		// chosen become 5 chosen and the icon turns unselected.
		if (mChooseFileList.size() == mVideoFilePath.size()) {
			mChooseFileList.clear();
			selectImgView.setSelected(true);
		}
		// 选择全部
		else {
			Iterator<String> it = mVideoFilePath.iterator();
			while (it.hasNext()) {
				String value = it.next();
				if (!mChooseFileList.contains(value)) {
					mChooseFileList.add(value);
				}
			}
			selectImgView.setSelected(false);
		}
		changePopupWindowIconState();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Enters or leaves check mode. It changes the title_back and manage views of the parent
	 * fragment, so the parent's view must already exist. Entering shows the popup and hides the
	 * cloud bar; leaving hides the popup and clears the selection, so the next check mode starts
	 * empty.
	 */
	private void setEditable(boolean editable) {
		if (editable) {
			mIsCheckMode = true;
			getParentFragment().getView().findViewById(R.id.title_back)
					.setVisibility(View.GONE);
			getParentFragment().getView().findViewById(R.id.manage)
					.setBackgroundResource(R.drawable.title_manage_cancel_btn);

			if (!mPopupWindow.isShowing()) {
				mPopupWindow.showAtLocation(mVideoGrid, Gravity.BOTTOM, 0, 0);
				mCloudLayout.setVisibility(View.INVISIBLE);
			}
		} else {
			mIsCheckMode = false;
			getParentFragment().getView().findViewById(R.id.title_back)
					.setVisibility(View.VISIBLE);
			getParentFragment().getView().findViewById(R.id.manage)
					.setBackgroundResource(R.drawable.localfile_manage_btn);

			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
				if(bUseCloudClient){
					mCloudLayout.setVisibility(View.VISIBLE);
				}
			}
			mChooseFileList.clear();
		}
		mAdapter.notifyDataSetChanged();
	}

	private void setGridNum() {
		int num = mIsPortrait ? 2 : 3;
		mVideoGrid.setNumColumns(num);
	}

	/**
	 * ImageView alpha runs from 0 to 255; 76 is about 30 percent, used to grey out disabled
	 * actions.
	 */
	private void setPopupWindowBtnEnable(boolean enable) {
		shareImgView.setEnabled(enable);
		exportImgView.setEnabled(enable);
		delImgView.setEnabled(enable);
		if (!enable) {
			shareImgView.setAlpha(76);
			exportImgView.setAlpha(76);
			delImgView.setAlpha(76);
		} else {
			shareImgView.setAlpha(255);
			exportImgView.setAlpha(255);
			delImgView.setAlpha(255);
		}
	}

	private void shareSelectedFiles() {
		// 多个文件发送采用下面的方法
		ArrayList<Uri> uris = new ArrayList<Uri>();
		for (int i = 0; i < mChooseFileList.size(); i++) {
			String dav = mChooseFileList.get(i);
			String filePath = dav.substring(0, dav.lastIndexOf(".")) + ".dav";
			uris.add(Uri.parse("file://" + filePath));
		}
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.setType("*/*");
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		startActivity(intent);
	}

	/**
	 * Only result code 1 is handled, whatever the request code: the "paths" list from the result
	 * replaces the grid's list wholesale.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case 1:
			mVideoFilePath = data.getStringArrayListExtra("paths");
			mAdapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * After rotation, recomputes the thumbnail size and column count and redraws the grid.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		getImageSize();
		setGridNum();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Registers with MainActivity so it forwards key presses to onKeyDown, then loads the file
	 * list and thumbnail size before any view is built, so onCreateView can decide between grid
	 * and empty text.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActivity = getActivity();
		if (mActivity instanceof MainActivity) {
			((MainActivity) mActivity).setFragment(this);
		}

		getFilePath(VIDEOPATH);
		getImageSize();
	}

	/**
	 * Builds the view tree only on the first call and returns the same mRootView afterwards, which
	 * keeps the selection and popup across view recreation.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// 防止fragment的父类的view重新创建，但子类没有销毁
		// 如果创建则从父类中删除掉，没有则加上
		
		if (mRootView == null) {
			mChooseFileList = new ArrayList<String>();
			mOptions = new BitmapFactory.Options();
			// Starting sample size only; getView sets its own value before every decode.
			mOptions.inSampleSize = 2;
			
			mRootView = inflater
        			.inflate(R.layout.localfile_video_grid, container, false);
        	mVideoGrid = (GridView) mRootView.findViewById(R.id.video_grid);
        	mBackgroundView = (TextView) mRootView.findViewById(R.id.video_grid_background);
        	if (mVideoFilePath.isEmpty()) {
        		mBackgroundView.setVisibility(View.VISIBLE);
        		mVideoGrid.setVisibility(View.GONE);
        	} else {
        		mBackgroundView.setVisibility(View.GONE);
        		mVideoGrid.setVisibility(View.VISIBLE);
        	}
        	mAdapter = new VideoAdapter(mActivity);
        	mVideoGrid.setAdapter(mAdapter);
        	mVideoGrid.setOnItemClickListener(mAdapter);
        	mVideoGrid.setOnItemLongClickListener(mAdapter);
        	
        	// The manage button belongs to the parent fragment's layout and toggles check mode
        	// here.
        	getParentFragment().getView().findViewById(R.id.manage)
        	.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			if (!mIsCheckMode) {//图片浏览状态
        				setEditable(true);
        			} else {//状态切换到正常状态
        				setEditable(false);
        			}
        		} 
        	});
        	
			// mCloudLayout has to be assigned before initPopupWindow runs below, which sizes it
			// and restores it on dismiss.
			mCloudLayout=mRootView.findViewById(R.id.login_cloud_disk_ll);
			TextView login=(TextView) mRootView.findViewById(R.id.login_cloud_disk);
			login.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent startCloudDisk=new Intent(getActivity(), CloudDiskLoginActivity.class);
					startActivity(startCloudDisk);
				}
			});
			
			
        	setGridNum();
        	initPopupWindow();
		}
		
		/*
		 * 添加到父类之前，先从父类中删除
		 */
		ViewGroup parent = (ViewGroup) mRootView.getParent();
    	// A view can have only one parent, so the reused root is detached from its old container
    	// before being returned for attaching again.
    	if (parent != null) {
    		parent.removeView(mRootView);
    	}

		return mRootView;
	}

	/**
	 * Unregisters from MainActivity and drops the lists; getCount returns 0 for a null list. Popup
	 * and progress dialog are closed so they do not outlive the fragment.
	 */
	@Override
	public void onDestroy() {
		if (mActivity instanceof MainActivity) {
			((MainActivity) mActivity).setFragment(null);
		}

		if (mVideoFilePath != null) {
			mVideoFilePath.clear();
			mVideoFilePath = null;
		}
		if (mChooseFileList != null) {
			mChooseFileList.clear();
			mChooseFileList = null;
		}

		if (mAdapter != null) {
			mAdapter = null;
		}

		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}


		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}

		dismissDialog();
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// Because mIsConverting starts true, this block also runs when no export was started; the
		// null check on the thread covers that case.
		if (mIsConverting) {
			try {
				mIsConverting = false;
				if (mConvertThread != null) {
					// Pausing ends the current file's conversion, so the join does not hold the UI
					// thread for a whole file. The cleared flag then makes the loop stop before the
					// next file.
					ci.ConvertPause();
					mConvertThread.join();
				}
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		super.onDestroyView();
	}

	/**
	 * In check mode the key only leaves check mode and false is returned; otherwise true is
	 * returned. What each value means is decided by MainActivity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandle = true;
		// 编辑模式下返回键只退出编辑模式
		if (mIsCheckMode) {
			setEditable(false);
			isHandle = false;
		} else {
			isHandle = true;
		}
		return isHandle;
	}

	/**
	 * Rescans the folder each time the fragment becomes visible, so files added or removed while
	 * another screen was open appear. It needs onCreateView to have run, since it uses
	 * mBackgroundView and mAdapter.
	 */
	@Override
	public void onResume() {
		getFilePath(VIDEOPATH);
		if (mVideoFilePath.isEmpty()) {
			mBackgroundView.setVisibility(View.VISIBLE);
			mVideoGrid.setVisibility(View.GONE);
		} else {
			mBackgroundView.setVisibility(View.GONE);
			mVideoGrid.setVisibility(View.VISIBLE);
		}
		mAdapter.notifyDataSetChanged();

		super.onResume();
	}

	/**
	 * Adapter and click handler for the grid; items are positions into mVideoFilePath, and getItem
	 * returns the position itself.
	 */
	private class VideoAdapter extends BaseAdapter implements
			AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
		private LayoutInflater mInflater;

		public VideoAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			if (mVideoFilePath != null) {
				return mVideoFilePath.size();
			} else {
				return 0;
			}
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
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.video_item, null);
				holder.video = (ImageView) convertView
						.findViewById(R.id.video_image);
				holder.checkedBgIcon = (ImageView) convertView
						.findViewById(R.id.video_checked);
				holder.text = (TextView) convertView
						.findViewById(R.id.video_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// In check mode every cell shows a check marker, selected with a highlighted date bar
			// when its path is in mChooseFileList.
			if (mIsCheckMode && mChooseFileList != null) {
				holder.checkedBgIcon.setVisibility(View.VISIBLE);

				if (mChooseFileList.contains(mVideoFilePath.get(position))) {
					holder.checkedBgIcon.setSelected(true);
					holder.text
							.setBackgroundResource(R.color.localfile_datetime_bg_checked);
				} else {
					holder.checkedBgIcon.setSelected(false);
					holder.text
							.setBackgroundResource(R.color.localfile_datetime_bg_nor);
				}
			} else {
				holder.checkedBgIcon.setVisibility(View.GONE);
				holder.text
						.setBackgroundResource(R.color.localfile_datetime_bg_nor);
			}

			String temp = mVideoFilePath.get(position);
			// Takes the text between the last slash and the last dot, e.g.
			// /sdcard/snapshot/video/20150102134501.jpg gives 20150102134501.
			String str = temp.substring(temp.lastIndexOf("/") + 1,
					temp.lastIndexOf("."));
			String sTime = getTimeByString(str, "yyyyMMddHHmmss");
			if (sTime == null) {
				holder.text.setText(str);
			} else {
				holder.text.setText(sTime);
			}

			int start = mVideoFilePath.get(position).lastIndexOf("/");
			// Cached thumbnail path: THUMBPATH plus the JPG's file name with extension.
			String filePath = THUMBPATH
					+ mVideoFilePath.get(position).substring(start + 1,
							mVideoFilePath.get(position).length());
			File file = new File(filePath);
			// With a cached thumbnail, names that are not timestamps show the built-in dav picture
			// instead; timestamp names show the cached image scaled to the cell size.
			if (file.exists()) {
				mBitmap = BitmapFactory.decodeFile(filePath, null);
				if (sTime == null) {
					mBitmap = BitmapFactory.decodeResource(
							mActivity.getResources(), R.drawable.dav);
					mBitmap = Bitmap.createScaledBitmap(mBitmap, mWidth,
							mHeight, false);
					holder.video.setImageBitmap(mBitmap);
				} else {
					if (mBitmap != null) {
						mBitmap = Bitmap.createScaledBitmap(mBitmap, mWidth,
								mHeight, false);
						holder.video.setImageBitmap(mBitmap);
					}
				}
			} else {
				try {
					// First decode reads only the bounds; the sample size is then the integer
					// ratio of widths, e.g. a 1920 px image for 516 px cells gives 1920 / 516 = 3.
					// Images no wider than a cell keep size 1.
					mOptions.inJustDecodeBounds = true;
					mOptions.inSampleSize = 1;
					mBitmap = BitmapFactory.decodeFile(
							mVideoFilePath.get(position), mOptions);
					if (mOptions.outWidth > mWidth) {
						mOptions.inSampleSize = mOptions.outWidth / mWidth;
					}
					mOptions.inJustDecodeBounds = false;
					mBitmap = BitmapFactory.decodeFile(
							mVideoFilePath.get(position), mOptions);
					if (mBitmap != null) {
						mBitmap = Bitmap.createScaledBitmap(mBitmap, mWidth,
								mHeight, false);
						holder.video.setImageBitmap(mBitmap);
						// The scaled image is written to the thumbnail cache so later calls take
						// the cheaper branch above.
						UIUtility.saveBitmapToSDCard(mBitmap, filePath);
					}
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					// After running out of memory, retries with a coarser fixed sample size of 6
					// and saves that result to the cache instead.
					mOptions.inSampleSize = 6;
					mBitmap = BitmapFactory.decodeFile(
							mVideoFilePath.get(position), mOptions);
					if (mBitmap != null) {
						mBitmap = Bitmap.createScaledBitmap(mBitmap, mWidth,
								mHeight, false);
						holder.video.setImageBitmap(mBitmap);
						UIUtility.saveBitmapToSDCard(mBitmap, filePath);
					}
				}
			}

			return convertView;
		}

		class ViewHolder {
			ImageView video;
			ImageView checkedBgIcon;
			TextView text;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// In check mode a tap toggles the item's selection; otherwise it opens playback after
			// UIUtility's SD card check.
			if (mIsCheckMode) {
				if (mChooseFileList
						.contains(mVideoFilePath.get(position))) {
					mChooseFileList.remove(mVideoFilePath
							.get(position));
				} else {
					mChooseFileList
							.add(mVideoFilePath.get(position));
				}
				changePopupWindowIconState();
		
				notifyDataSetChanged();
			} else {
				if (!UIUtility.checkSDCard()) {
					showToast(R.string.common_msg_sdcard_full);
				} else {
					Intent intent = new Intent();
					String temp = mVideoFilePath.get(position);
					// Playback receives the base name as "name" and the sibling .dav path as
					// "fileName"; request code 0 is used.
					intent.putExtra("name", temp.substring(
							temp.lastIndexOf("/") + 1, temp.lastIndexOf(".")));
					intent.putExtra("fileName",
							temp.substring(0, temp.lastIndexOf("."))
									+ ".dav");
					intent.setClass(mActivity, FilePlayBackActivity.class);
					startActivityForResult(intent, 0);
					mActivity.overridePendingTransition(
							R.anim.zoomin, R.anim.zoomout);
				}
			}
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {

			boolean result = false;
			// Returning false in check mode leaves the long press unconsumed; in normal mode the
			// item is chosen, check mode starts, and true consumes the event so no click follows.
			if (mIsCheckMode) {
				result = false;
			} else {
				if (!mChooseFileList.contains(mVideoFilePath.get(position))) {
					mChooseFileList.add(mVideoFilePath.get(position));
				}
				setEditable(true);
				changePopupWindowIconState();
				result = true;
			}
			return result;
		}
	}

	/**
	 * Reuses one Toast so repeated messages replace each other, posted to the UI thread so callers
	 * on other threads can use it; does nothing while the activity is finishing.
	 */
	private void showToast(final int rid) {
		if (!mActivity.isFinishing()) {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (mToast == null) {
						mToast = Toast.makeText(mActivity, rid,
								Toast.LENGTH_LONG);
					}
					mToast.setText(rid);
					mToast.setDuration(Toast.LENGTH_SHORT);
					mToast.show();
				}
			});
		}
	}

	private void updateProgress() {
		// Called from the converter thread, so the view update is posted through mHandler.
		mHandler.post(new Runnable() {
			public void run() {
				try {
					if (mFinished) {
						return;
					}
					// Worked example: with 4,000,000 bytes in total, 1,000,000 already converted
					// and 500,000 reported for the current file, the result is 37%. When
					// mTotalBytes is 0 the result is taken as 100.
					int iPercent = mTotalBytes > 0 ? (int) ((1.0 * mCurrentBytes / mTotalBytes) * 100.00) : 100;
					mProgressBar.setProgress(iPercent);
					mProgressTV.setText(getString(R.string.mp4_converting)
							+ iPercent + "%");
					if (iPercent >= 100) {
						mFinished = true;
						// After two seconds closes the dialog and shows the summary, where $1$ is
						// the chosen count and $2$ the successes; 5 chosen with 1 failure gives 5
						// and 4. It then clears the selection and ends the export.
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								try {
									mDialog.dismiss();
									String result = getString(R.string.mp4_convert_result)
											.replace("$1$",
													"" + mChooseFileList.size())
											.replace(
													"$2$",
													""
															+ (mChooseFileList
																	.size() - mFaileCount));
									Toast.makeText(mActivity, result,
											Toast.LENGTH_LONG).show();

									mChooseFileList.clear();
									mFaileCount = 0;
									changePopupWindowIconState();
									mAdapter.notifyDataSetChanged();
									mIsConverting = false;
								} catch (Exception e) {
								}
							}
						}, 2000);
					}
				} catch (Exception e) {
				}
			}

		});

	}

	@Override
	public void run() {
		// Worker body for exports, running on mConvertThread.
		File file = new File(MP4PATH);
		if (!file.exists()) {
			file.mkdirs();
		}

		// Works on a copy, so changes to the selection on the UI thread during export do not
		// affect the loop.
		ArrayList<String> chooseFiles = new ArrayList<String>(mChooseFileList);
		for (String name : chooseFiles) {
			name = name.substring(0, name.lastIndexOf(".")) + ".dav";
			File f = new File(name);
			// Sums the .dav sizes first so progress has a fixed total; File.length gives 0 for a
			// missing file.
			long fileLen = f.length();
			mEachFileSizeList.add(fileLen);
			mTotalBytes += fileLen;
		}
		int fileId = 0;
		// Each .dav is converted into MP4PATH under its base name, e.g.
		// /sdcard/snapshot/video/20150102134501.dav gives 20150102134501. After each call returns
		// its size is added to mConveredBytes, and fileId keeps the same order as
		// mEachFileSizeList.
		for (String fileName : chooseFiles) {
			// On cancel the converter is paused and the selection is cleared on the UI thread
			// before the loop stops.
			if (!mIsConverting) {
				ci.ConvertPause();
				mHandler.post(new Runnable() {
					public void run() {
						if (mChooseFileList != null) {
							mChooseFileList.clear();
							mAdapter.notifyDataSetChanged();
							changePopupWindowIconState();
						}
					}
				});
				break;
			}
			fileName = fileName.substring(0, fileName.lastIndexOf(".")) + ".dav";
			String mp4Name = fileName.substring(fileName.lastIndexOf("/") + 1,
					fileName.lastIndexOf("."));
			if (mIsConverting) {
				ci.ConvertDavToMp4(progressListner, fileName, MP4PATH,
						mp4Name);
				mConveredBytes += mEachFileSizeList.get(fileId);
				fileId++;
			}
		}
		// Forces progress to 100 percent only when the export was not cancelled, which triggers
		// the summary.
		if (mIsConverting) {
			mCurrentBytes = mTotalBytes;
			updateProgress();
		}
	}

	/**
	 * Receives callbacks from the converter during ConvertDavToMp4.
	 */
	class ExportProgressListener extends ConvertListener {
		@Override
		public void notifyPosition(int curPos, int cycleCounts) {
			// cycleCounts is added to the bytes of the finished files, giving the position across
			// the whole export.
			mCurrentBytes = mConveredBytes + cycleCounts;
			updateProgress();
		}

		@Override
		public void notifyError(final int errorCode) {
			// Errors are handled on mHandler's thread: code 1 (storage full) stops the export and
			// closes the dialog, and code 2 counts one failed file for the summary.
			mHandler.post(new Runnable() {
				public void run() {
					switch (errorCode) {
					case 1: // 存储空间不足
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
						}
						mIsConverting = false;
						showToast(R.string.mp4_convert_erroe_sdcard_full);
						break;

					case 2: // 单个文件转换失败
						mFaileCount++;
						break;
					default:
						break;
					}
				}
			});
		}
	}

	/**
	 * 按钮事件监听器
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		// Dispatches by comparing the clicked view with each of the four popup icons.
		@Override
		public void onClick(View v) {
			if (shareImgView == v) // 分享
			{
				shareSelectedFiles();// 分享文件
			} else if (exportImgView == v) // 导出
			{
				exportDavToMp4();

			} else if (delImgView == v) // 删除
			{
				deleteSelectedFiles();
			} else if (selectImgView == v) // 全选
			{
				selectAll();
			}
		} // Button onClick
	};
}
