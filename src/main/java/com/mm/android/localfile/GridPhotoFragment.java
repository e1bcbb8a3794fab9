/*
 * Shows the JPEG files found under the external-storage snapshot folder as a grid of 100×100
 * thumbnails, which are cached in its hidden .thumb subfolder, and lets the user select photos to
 * share or delete. mPhotoFilePath is the list shared by the adapter, the click handlers and the
 * popup state. mChooseFileList holds the selected paths. Check mode is entered through the parent
 * fragment's manage button or a long press; it shows a bottom popup menu and hides the cloud-login
 * strip, and leaving it clears the selection. onCreateView builds the UI once, onResume rescans
 * the folder, and deletion runs on a worker thread that applies its list changes on the UI thread.
 */
package com.mm.android.localfile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.clouddisk.CloudDiskLoginActivity;
import com.mm.android.direct.gdmssphoneLite.MainActivity;
import com.mm.android.direct.gdmssphoneLite.PhotoActivity;
import com.mm.android.direct.gdmssphoneLite.R;
import com.mm.android.direct.gdmssphoneLite.UIUtility;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Locale;

public class GridPhotoFragment extends Fragment implements MainActivity.OnKeyDownListener {
	/**
	 * Computed once, when the fragment instance is created, so IMAGEPATH and THUMBPATH below both
	 * derive from the same storage root.
	 */
	private final String 					SDCARD = Environment.getExternalStorageDirectory().getPath();
	private final String 					IMAGEPATH = SDCARD + "/snapshot/";
	private final String 					THUMBPATH = SDCARD + "/snapshot/.thumb/";
	private Activity 						mActivity;
	private View 							rootView;
	private TextView						backgroundView;
	private GridView 						mPhotoGrid;
	private ImageAdapter						mAdapter;
	private ArrayList< String > mPhotoFilePath		= new ArrayList<String>();
	private boolean							mIsCheckMode = false;
	private ArrayList< String > 			mChooseFileList;
	private BitmapFactory.Options			mOptions;
	private View							mCloudLayout;
	private ProgressDialog	 mProgressDialog	= null;
	private Bitmap mBitmap;
	private PopupWindow mPopupWindow;
	boolean bUseCloudClient = false;
	/**
	 * selectAll shows as not selected when every photo is chosen, so it then reads as "clear", and
	 * as selected otherwise. For example, 5 photos with 2 chosen gives true. With no photos and
	 * nothing chosen, 0 == 0 gives false. Share and delete are enabled only while something is
	 * chosen.
	 */
	private void changePopupWindowIconState() {
		if ( mChooseFileList.size() == mPhotoFilePath.size() )	{
			selectAll.setSelected( false );
		} else {
			selectAll.setSelected( true );
		}
		setPopupWindowBtnEnable( !mChooseFileList.isEmpty() );
	}
	/**
	 * The reference is dropped only if the dialog was showing. A dialog that exists but is not
	 * showing stays referenced.
	 */
	private void dismissDialog() {
		if( mProgressDialog != null ) { 
			if( mProgressDialog.isShowing() ) { 
				mProgressDialog.dismiss();
				mProgressDialog = null;
			} 
		} 
	}
	/**
	 * Keeps only entries whose names end in ".jpg" in any letter case. Locale.US keeps the
	 * lowercasing independent of the device language. Matching entries that are directories are
	 * recursed into. If listFiles returns null, because the folder is missing or unreadable, the
	 * current list is left untouched.
	 */
	private void getFilePath( String dirStr ) {
		if( dirStr == null )
			return;
		File dir = new File( dirStr );
		File[] files = dir.listFiles( new FileFilter() {
			public boolean accept(File file) {
				return file.getName().toLowerCase( Locale.US ).endsWith( ".jpg" );
			} 
		} );
		if( files != null ) {
			mPhotoFilePath.clear();
			for( File mFile: files ) {
				if( mFile.isDirectory() ) {
					getFilePath( mFile.getPath() );
				} else {
					mPhotoFilePath.add( mFile.getPath() );
				}
			}
			// Sorts in reverse string order, so "/snapshot/b.jpg" comes before "/snapshot/a.jpg".
			Collections.sort( mPhotoFilePath, new Comparator<String >() {
				public int compare(String arg0, String arg1) {
					return arg1.compareTo( arg0 );
				}
			} );
		}
	}
	
	/**
	 * Caches the two image views of a grid cell in the cell's tag, so recycled cells skip
	 * findViewById.
	 */
	class ViewHolder {
		ImageView checkedBgIcon;
		ImageView photo;
	};
	/**
	 * Assigned in initPopupWindow. changePopupWindowIconState and setPopupWindowBtnEnable
	 * dereference these, so they can only run after it.
	 */
	ImageView message, delete, selectAll;
	
	/**
	 * Builds the bottom management bar with its export button hidden, at the height given by the
	 * local_file_menu_height dimension. It resizes mCloudLayout to the same height and pins it to
	 * the bottom, so the popup sits exactly over it. Any dismissal, including a touch outside,
	 * makes the strip visible again. This needs mCloudLayout and mChooseFileList to be set first.
	 */
	private void initPopupWindow() {
		View view = mActivity.getLayoutInflater().inflate(
				R.layout.localfile_manage_menu, null);
		view.findViewById(R.id.localfile_manage_export).setVisibility(
				View.GONE);
		int mActionbarHeight = mActivity.getResources()
				.getDimensionPixelOffset(R.dimen.local_file_menu_height);
		mPopupWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT, mActionbarHeight);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mCloudLayout.setVisibility(View.VISIBLE);
			}
		});
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, mActionbarHeight);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mCloudLayout.setLayoutParams(layoutParams);
		message = (ImageView) view
				.findViewById(R.id.localfile_manage_message);
		delete = (ImageView) view.findViewById(R.id.localfile_manage_delete);
		selectAll = (ImageView) view
				.findViewById(R.id.localfile_manage_empty);
		changePopupWindowIconState();
		message.setOnClickListener(onClickListener);
		delete.setOnClickListener(onClickListener);
		selectAll.setOnClickListener(onClickListener);
	}
	
	/**
	 * Disabled buttons are drawn at alpha 76 of 255 and enabled ones at full opacity.
	 */
	private void setPopupWindowBtnEnable(boolean enable) {
		message.setEnabled(enable);
		delete.setEnabled(enable);
		if (!enable) {
			message.setAlpha(76); // 30%
			delete.setAlpha(76);
		} else {
			message.setAlpha(255);
			delete.setAlpha(255);
		}
	}
	/**
	 * One listener serves all three popup buttons and tells them apart by view identity.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (message == v) {
				ArrayList< Uri > uris = new ArrayList<Uri>();
				Uri uri;
				String path;
				for (int posIndex = 0; posIndex < mChooseFileList.size(); posIndex++) {
					path = mChooseFileList.get(posIndex);
					uri = Uri.parse("file://" + path );
					uris.add( uri );
				}
				Intent shareIntent = new Intent( Intent.ACTION_SEND_MULTIPLE );
				shareIntent.setType("image/*");
				shareIntent.putParcelableArrayListExtra(
						Intent.EXTRA_STREAM, uris);
				startActivity( shareIntent );
			} else if ( delete == v ) {
				// Deletion needs confirmation. The positive button shows a non-cancelable progress
				// dialog and then deletes on a new thread, so file I/O stays off the UI thread.
				new AlertDialog.Builder( mActivity )
				.setTitle( R.string.common_msg_title )
				.setMessage( R.string.common_msg_del_confirm )
						.setPositiveButton(R.string.common_confirm,
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int which) {
										mProgressDialog = ProgressDialog
												.show(mActivity,
														mActivity.getString( R.string.common_msg_wait ),
														mActivity.getString( R.string.common_msg_connecting ) );
										mProgressDialog.setCancelable( false );
										new Thread() {
											public void run() {
												File file;
												final ArrayList<String> deleted = new ArrayList<String>();
												for (int i = 0; i < mChooseFileList
														.size(); i++) {
													file = new File(
															mChooseFileList.get(i));
													// A chosen path whose file no longer exists, or
													// cannot be deleted, is not removed from mPhotoFilePath.
													if (file.exists() && file.delete()) {
														deleted.add(mChooseFileList.get(i));
													}
												}
												// The list, adapter and view updates must run on the UI
												// thread. The selection is cleared only after every
												// file has been handled.
												mActivity.runOnUiThread( new Runnable() {
													public void run() {
														mPhotoFilePath.removeAll(deleted);
														mChooseFileList.clear();
														changePopupWindowIconState(); 
														mAdapter.notifyDataSetChanged();
														mPhotoGrid.invalidate();
														mPhotoGrid.postInvalidate();
														if (mPhotoFilePath.isEmpty()) {
															backgroundView.setVisibility(View.VISIBLE);
															mPhotoGrid.setVisibility(View.GONE);
														} else {
															backgroundView.setVisibility(View.GONE);
															mPhotoGrid.setVisibility(View.VISIBLE);
														}
													}
												});
												dismissDialog();
											}
										}.start();
										// The confirmation closes at once while the worker thread
										// is still deleting.
										dialog.dismiss();
									}
								})
						.setNegativeButton(R.string.common_cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int which) {
										dialog.dismiss();
									}
								}).show();
			}else if ( selectAll == v ) {
				// Toggles the selection. If every photo is chosen, the selection is cleared.
				// Otherwise each missing path is added, and the contains check prevents
				// duplicates. For example, with 5 photos and 2 chosen, the 3 others are added.
				if ( mChooseFileList.size() == mPhotoFilePath.size() ) {
					mChooseFileList.clear();
				} else {
					String path;
					for ( Iterator< String > it = mPhotoFilePath.iterator(); it.hasNext(); ) {
						path = it.next();
						if ( !mChooseFileList.contains( path ) ) {
							mChooseFileList.add( path );
						}
					}
				}
				changePopupWindowIconState();
				Log.d( "GridPhoto", "mChooseFileList.size()=" + mChooseFileList.size() );
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * A result code of 1 replaces the whole path list with the "paths" string list from the
	 * returned intent. The request code is not checked. PhotoActivity is started with request code
	 * 0 in onItemClick.
	 */
	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data ) {
		if( 1 == resultCode ) {
			mPhotoFilePath = data.getStringArrayListExtra( "paths" );
			mAdapter.notifyDataSetChanged();
		}
		super.onActivityResult( requestCode, resultCode, data );
	}

	/**
	 * Registers with MainActivity so that key presses reach onKeyDown. onDestroy unregisters.
	 */
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		mActivity = getActivity();
		if( mActivity instanceof MainActivity )
			( ( MainActivity ) mActivity ).setFragment( this );
	}

	/**
	 * The UI is built only on the first call. Later calls reuse rootView, and it is detached from
	 * any previous parent first, because Android throws if a view that already has a parent is
	 * added again.
	 */
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		if( null == rootView ) {
			//--- 创建界面 ---
			rootView = inflater.inflate( R.layout.localfile_photo_grid, container, false );
			//--- 创建缩略图存放目录 ---
			UIUtility.createFilePath( null, THUMBPATH );
			//--- 获取控件 ---
			backgroundView = ( TextView ) rootView.findViewById( R.id.photo_grid_background );
			//--- 获取图片路径 ---
			getFilePath( IMAGEPATH );
			//--- 初始化成员 ---
			mChooseFileList = new ArrayList<String>();
			mOptions = new BitmapFactory.Options();
			// Only a starting value: getView overwrites inSampleSize for each image.
			mOptions.inSampleSize = 5;
			//--- 设置GridView ---
			mPhotoGrid = ( GridView ) rootView.findViewById( R.id.photo_grid );
			if( mPhotoFilePath.isEmpty() ) {
				backgroundView.setVisibility( View.VISIBLE );
				mPhotoGrid.setVisibility( View.GONE );
			}else{
				backgroundView.setVisibility( View.GONE );
				mPhotoGrid.setVisibility( View.VISIBLE );
			}
			mAdapter = new ImageAdapter( mActivity );
			mPhotoGrid.setAdapter( mAdapter );
			mPhotoGrid.setOnItemClickListener( mAdapter );
			mPhotoGrid.setOnItemLongClickListener( mAdapter );
			//--- 设置编辑按钮 ---
			getParentFragment().getView().findViewById( R.id.manage ).setOnClickListener( new View.OnClickListener() {
				public void onClick(View v) {
					if( !mIsCheckMode ) {
						setEditable( true );
					} else {
						setEditable( false );
					}
				}
			});
			// This must be looked up before initPopupWindow, which resizes it and toggles its
			// visibility.
			mCloudLayout = rootView.findViewById( R.id.login_cloud_disk_ll );
			TextView loginCloud = ( TextView ) rootView.findViewById( R.id.login_cloud_disk );
			loginCloud.setOnClickListener( new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent( getActivity(), CloudDiskLoginActivity.class );
					startActivity( intent );
				}
			});
			//--- 初始化管理菜单 ---
			initPopupWindow();
		}
		ViewGroup parent = ( ViewGroup ) rootView.getParent();
		if ( null != parent ) {
			parent.removeView( rootView );
		}
		return rootView;
	}
	
	/**
	 * Unregisters from MainActivity, empties and nulls both lists, recycles the last decoded
	 * bitmap, and dismisses the popup and the progress dialog. getCount tolerates the null list.
	 */
	@Override
	public void onDestroy() {
		if( mActivity instanceof MainActivity )
			( ( MainActivity ) mActivity ).setFragment( null );
		if( mPhotoFilePath != null ) {
			mPhotoFilePath.clear();
			mPhotoFilePath = null;
		}
		if( mChooseFileList != null ) {
			mChooseFileList.clear();
			mChooseFileList = null;
		}
		if( mAdapter != null )
			mAdapter = null;
		if( mBitmap != null ) {
			mBitmap.recycle();
			mBitmap = null;
		}
		if ( null != mPopupWindow ) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
		dismissDialog();
		super.onDestroy();
	}

	/**
	 * In check mode this leaves check mode and returns false. Otherwise it returns true without
	 * doing anything.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean processed = false;
		if( mIsCheckMode == true ) {
			processed = false;
			setEditable( false );
		} else {
			processed = true;
		}
		return processed;
	}
	
	/**
	 * Rescans on every resume, so files added or removed elsewhere appear. This relies on
	 * onCreateView having already set backgroundView, mPhotoGrid and mAdapter.
	 */
	@Override
	public void onResume() {
		// 每次都重新获取图片路径
		getFilePath( IMAGEPATH );
		if( mPhotoFilePath.isEmpty() ) {
			backgroundView.setVisibility( View.VISIBLE );
			mPhotoGrid.setVisibility( View.GONE );
		}else{
			backgroundView.setVisibility( View.GONE );
			mPhotoGrid.setVisibility( View.VISIBLE );
		}
		mAdapter.notifyDataSetChanged();
		super.onResume();
	}
	
	/**
	 * Turning edit mode on hides the parent's back button, swaps the manage icon, and shows the
	 * popup at the bottom of the grid. It makes the cloud strip INVISIBLE, so the strip still
	 * keeps its space. Turning it off reverses these steps and clears the selection. Dismissing
	 * the popup also fires its dismiss listener, which shows the strip. Both paths finish by
	 * redrawing the grid so the check overlays update.
	 */
	void setEditable( boolean isEdit ) {
		if( true == isEdit ) { 
			mIsCheckMode = true; 
			getParentFragment().getView().findViewById( R.id.title_back ).setVisibility( View.GONE );
			getParentFragment().getView().findViewById( R.id.manage )
			.setBackgroundResource( R.drawable.title_manage_cancel_btn );
			if ( !mPopupWindow.isShowing() ) {
				mPopupWindow.showAtLocation(mPhotoGrid, Gravity.BOTTOM, 0, 0);
				mCloudLayout.setVisibility( View.INVISIBLE );
			}
		} else {
			mIsCheckMode = false;
			getParentFragment().getView().findViewById( R.id.title_back ).setVisibility( View.VISIBLE );
			getParentFragment().getView().findViewById( R.id.manage )
			.setBackgroundResource( R.drawable.localfile_manage_btn );
			if ( mPopupWindow.isShowing() ) {
				mPopupWindow.dismiss();
				if ( bUseCloudClient ) {
					mCloudLayout.setVisibility( View.VISIBLE );
				}
			}
			mChooseFileList.clear();
		}
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Positions double as item and id. The adapter reads the outer fragment's lists directly, so
	 * it must be notified after any change to them.
	 */
	private class ImageAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
		private LayoutInflater mInflater; 
		public ImageAdapter( Context context ) { 
			mInflater = LayoutInflater.from( context ); 
		}
		public int getCount() {
			return (mPhotoFilePath != null) ? mPhotoFilePath.size() : 0;
		}
		public Object getItem( int position ) { 
			return position; 
		}
		public long getItemId( int position ) { 
			return position; 
		}

		/**
		 * Each cell is reused through its ViewHolder. The check overlay appears only in check mode
		 * and is selected when the cell's path is in the selection. The thumbnail path is
		 * THUMBPATH plus the text after the last slash. For example, ".../snapshot/a.jpg" maps to
		 * ".../snapshot/.thumb/a.jpg". A cached thumbnail is decoded directly. Otherwise the photo
		 * is downsampled and a new thumbnail is written.
		 */
		public View getView( int position, View view, ViewGroup parent ) { 
			ViewHolder holder; 
			if( view == null ) {
				view = mInflater.inflate( R.layout.photo_item, null );
				holder = new ViewHolder();
				holder.photo = ( ImageView ) view.findViewById( R.id.photo_image );
				holder.checkedBgIcon = ( ImageView ) view.findViewById( R.id.photo_checked );
				view.setTag( holder );
			} else {
				holder = ( ViewHolder ) view.getTag();
			}
			//--- 设置选中状态显示 ---
			if( mIsCheckMode == true && ( mChooseFileList != null ) ) {
				holder.checkedBgIcon.setVisibility( View.VISIBLE );
				if( mChooseFileList.contains( mPhotoFilePath.get( position ) ) )
					holder.checkedBgIcon.setSelected( true );
				else
					holder.checkedBgIcon.setSelected( false );
			} else {
				holder.checkedBgIcon.setVisibility( View.GONE );
			}
			//--- 计算图片显示 ---
			int index = mPhotoFilePath.get( position ).lastIndexOf( "/" );
			String thumbFilePath = THUMBPATH + mPhotoFilePath.get( position ).substring( index + 1, mPhotoFilePath.get( position ).length() );
			File thumbfile = new File( thumbFilePath );
			if( thumbfile.exists() ) {
				//--- 加载缩略图 ---
				mBitmap = BitmapFactory.decodeFile( thumbFilePath, null );
				if( mBitmap != null )
					holder.photo.setImageBitmap( mBitmap );
			} else {
				//--- 加载grid图，并生成缩略图 ---
				try {
					// A bounds-only decode fills outWidth without allocating pixels. For a width
					// of 1920, inSampleSize becomes 19, and the decoder rounds that down to 16.
					// Widths of 100 or less are decoded at full size.
					mOptions.inJustDecodeBounds = true;
					mBitmap = BitmapFactory.decodeFile( mPhotoFilePath.get( position ), mOptions );
					if( mOptions.outWidth > 100 ) {
						mOptions.inSampleSize = mOptions.outWidth / 100;
					} else {
						mOptions.inSampleSize = 1;
					}
					mOptions.inJustDecodeBounds = false;
					mBitmap = BitmapFactory.decodeFile( mPhotoFilePath.get( position ), mOptions );
					if( mBitmap != null ) {
						// Stretches to exactly 100×100 regardless of aspect ratio, without
						// filtering. The result is both displayed and saved as the cached
						// thumbnail.
						mBitmap = Bitmap.createScaledBitmap( mBitmap, 100, 100, false );
						holder.photo.setImageBitmap( mBitmap );
						UIUtility.saveBitmapToSDCard( mBitmap, thumbFilePath );
					}
				} catch( OutOfMemoryError e ) {
					// Retries at a coarser sample size. Later calls set their own value.
					mOptions.inSampleSize = 10;
					mBitmap = BitmapFactory.decodeFile( mPhotoFilePath.get( position ), mOptions );
					if( mBitmap != null ) {
						mBitmap = Bitmap.createScaledBitmap( mBitmap, 100, 100, false );
						holder.photo.setImageBitmap( mBitmap );
						UIUtility.saveBitmapToSDCard( mBitmap, thumbFilePath );
					}
				}
			}
			return view;
		}
		/**
		 * In check mode a tap toggles the photo's path in the selection and refreshes the popup
		 * buttons and overlays. Otherwise it opens PhotoActivity with the tapped position as
		 * "index", using request code 0 and a zoom transition.
		 */
		public void onItemClick( AdapterView< ? > adapterView, View view, int position, long id ) {
			if( mIsCheckMode ) {
				if( mChooseFileList.contains( mPhotoFilePath.get( position ) ) == false ) {
					mChooseFileList.add( mPhotoFilePath.get( position ) );
				} else {
					mChooseFileList.remove( mPhotoFilePath.get( position ) );
				}
				changePopupWindowIconState(); 
				notifyDataSetChanged();
			} else {
				Intent intent = new Intent(); 
				intent.putExtra( "index", position );
				intent.setClass( mActivity, PhotoActivity.class );
				startActivityForResult( intent, 0 );
				mActivity.overridePendingTransition( R.anim.zoomin, R.anim.zoomout );
			}
		}
		/**
		 * In check mode the long press is not consumed. Otherwise it selects the pressed photo,
		 * enters check mode, updates the popup buttons and consumes the event.
		 */
		public boolean onItemLongClick( AdapterView< ? > adapterView, View view, int position, long id ) {
			boolean processed = true;
			if( mIsCheckMode ){
				processed = false;
			}else {
				if( mChooseFileList.contains( mPhotoFilePath.get( position ) ) == false ) {
					mChooseFileList.add( mPhotoFilePath.get( position ) );
				}
				setEditable( true );
				changePopupWindowIconState(); 
			} 
			return processed;
		}
	}
}
