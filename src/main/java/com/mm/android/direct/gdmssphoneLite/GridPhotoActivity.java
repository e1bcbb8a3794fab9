/*
 * Shows the JPEG snapshots in the snapshot folder on external storage as a grid of 100x100
 * thumbnails, and lets the user open, email or delete them. getFilePath fills mFilePath with paths
 * sorted in descending string order, and ImageAdapter draws each path, either from a cached
 * thumbnail or by decoding the photo and saving a new thumbnail. A long press turns on check mode
 * and shows a popup at the bottom; taps then add or remove paths in mChooseFileList, which the
 * popup's email and delete buttons act on. Deletion runs on a worker thread, then on the UI thread
 * it updates mFilePath, clears the selection, and switches between the grid and the empty-state
 * text. onCreateView builds the views, adapter and popup that onResume and all listeners use, so
 * it must run first.
 */
package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class GridPhotoActivity extends Fragment{

    /**
     * Taken from getActivity() in onCreate; used for inflaters, dialogs, string lookups and
     * runOnUiThread.
     */
    private Activity         mActivity;
    private ImageAdapter     mAdapter;
    /**
     * One options object shared by every getView call, so an inSampleSize set while decoding one
     * photo carries over to the next.
     */
    private BitmapFactory.Options mOptions;
    /**
     * Ordered paths behind the grid; each adapter position is an index into this list.
     */
    private ArrayList<String> mFilePath        = new ArrayList<String>();;
    private GridView          mPhotoGrid;
    /**
     * Paths ticked in check mode; created in onCreateView and read by both popup buttons.
     */
    private ArrayList<String> mChooseFileList;
    /**
     * Last decoded thumbnail; overwritten on each getView that decodes and recycled in onDestroy.
     */
    private Bitmap            mBitmap;
    /**
     * Computed once, when the class loads.
     */
    private static final String SDCARD = Environment.getExternalStorageDirectory()
                                                                .getPath();
    private static final String IMAGEPATH = SDCARD + "/snapshot/";
    /**
     * Thumbnail cache folder; each thumbnail takes the file name of its photo.
     */
    private static final String THUMBPATH = SDCARD + "/snapshot/.thumb/";
    private PopupWindow mPopupWindow;
    /**
     * When true, taps toggle selection instead of opening a photo, and getView shows the check
     * images.
     */
    private boolean mIsCheckMode = false;
    private TextView backgroundView ;
    /**
     * Cached so the view tree and listeners are built only once for the life of the fragment.
     */
    private View rootView = null;
    private ProgressDialog   mProgressDialog = null;
    
    /**
     * Nulls the field after dismissing, so a second call does nothing.
     */
    private void dismissDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Lists the entries of filePath that pass the .jpg name filter, clears mFilePath, adds each
     * file's path, then sorts. The filter also applies to directories, so only a directory whose
     * name ends in .jpg is descended into.
     */
    private void getFilePath(String filePath) {
        if (filePath != null) {
            File file = new File(filePath);
            File[] files = file.listFiles(new FileFilter() {
                public boolean accept(File candidate) {
                    // Matching is case-insensitive, so "A.JPG" passes, but ".jpeg" does not.
                    if (candidate.getName().toLowerCase().endsWith(".jpg"))
                        return true;
                    return false;
                }
            });

            // listFiles returns null when the path is not a readable directory; mFilePath is then
            // left as it was.
            if (files != null) {
                mFilePath.clear();
                for (File f : files) {
                    if (f.isDirectory()) {
                        getFilePath(f.getPath());
                    } else {
                        mFilePath.add(f.getPath());
                    }
                }
                // Reverse string order, e.g. ".../b.jpg" sorts before ".../a.jpg".
                Collections.sort(mFilePath, new Comparator<String>() {
                    @Override
                    public int compare(String lhs, String rhs) {
                        return rhs.compareTo(lhs);
                    }

                });
            }
        }
    }

    /**
     * Builds the bottom menu with email and delete buttons; it must exist before the long-press
     * listener calls showAtLocation.
     */
    private void initPopupWindow() {
        View popupContent = mActivity.getLayoutInflater()
                                     .inflate(R.layout.photo_menu, null);
        mPopupWindow = new PopupWindow(popupContent,
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Lets a touch outside the popup reach other views while the popup is open.
        mPopupWindow.setOutsideTouchable(true);
        LinearLayout btnEmail = (LinearLayout) popupContent
                .findViewById(R.id.photo_menu_email);
        btnEmail.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings({ "unchecked", "rawtypes" })
            public void onClick(View v) {
                ArrayList imageUris = new ArrayList();
                final Intent emailIntent = new Intent(
                        android.content.Intent.ACTION_SEND_MULTIPLE);
                for (int i = 0; i < mChooseFileList.size(); i++) {
                    imageUris.add(Uri.parse("file://" + mChooseFileList.get(i)));
                }
                emailIntent.putParcelableArrayListExtra(
                        android.content.Intent.EXTRA_STREAM, imageUris);
                // A generic binary type lets apps other than image viewers accept the attachments.
                emailIntent.setType("application/octet-stream");
                startActivity(Intent.createChooser(emailIntent, "Email:"));
                mPopupWindow.dismiss();
                mIsCheckMode = false;
                // Redraws the cells so the check images are hidden again.
                mAdapter.notifyDataSetChanged();
            }

        });
        LinearLayout btnDelete = (LinearLayout) popupContent
                .findViewById(R.id.photo_menu_delete);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The confirmation dialog opens only when at least one photo is ticked.
                if (mChooseFileList.size() > 0) {
                    new AlertDialog.Builder(mActivity)
                            .setTitle(R.string.common_msg_title)
                            .setMessage(R.string.common_msg_del_confirm)
                            .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    mProgressDialog = ProgressDialog.show(mActivity, mActivity.getString(R.string.common_msg_wait), mActivity.getString(R.string.common_msg_connecting));
                                    // Not cancelable, so the user cannot interact with the grid
                                    // while files are being deleted.
                                    mProgressDialog.setCancelable(false);
                                    // File deletion runs off the UI thread; the list and views are
                                    // changed only in the runOnUiThread block below.
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            final ArrayList<String> removed = new ArrayList<String>();
                                            for (int i = 0; i < mChooseFileList.size(); i++) {
                                                File pathFile = new File(mChooseFileList.get(i));
                                                if (pathFile.exists()) {
                                                    // Only paths whose file still exists are removed
                                                    // from mFilePath. Paths whose file is already gone
                                                    // stay in mFilePath.
                                                    removed.add(mChooseFileList.get(i));
                                                    pathFile.delete();
                                                }
                                            }
                                            // The adapter reads mFilePath on the UI thread, so the
                                            // list is changed there as well.
                                            mActivity.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    // Removes only the first entry equal to each
                                                    // deleted path.
                                                    for (String path : removed) {
                                                        // Iterator.remove lets entries be removed during the
                                                        // scan without a ConcurrentModificationException.
                                                        Iterator<String> iter = mFilePath.iterator();
                                                        while(iter.hasNext()) {
                                                            String tp = iter.next();
                                                            if (tp.equals(path)) {
                                                                iter.remove();
                                                                break;
                                                            }
                                                        }
                                                    }
                                                    // Clearing the selection keeps later check-mode
                                                    // cells from showing deleted paths as ticked.
                                                    mChooseFileList.clear();
                                                    mIsCheckMode = false;
                                                    mAdapter.notifyDataSetChanged();
                                                    mPhotoGrid.invalidate();
                                                    mPhotoGrid.postInvalidate();
                                                    // Shows the empty-state text when the last photo has
                                                    // been removed.
                                                    if (mFilePath.isEmpty()) {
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
                                    // Both dialogs close at once, while the worker thread keeps
                                    // running.
                                    dialog.dismiss();
                                    mPopupWindow.dismiss();
                                }
                            }).setNegativeButton(
                                    R.string.common_cancel,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                        }
                                    }).show();

                }
            }
        });

    }
    
    /**
     * A result code of 1 replaces mFilePath with the "paths" list in the returned intent. Android
     * calls onResume after this, and onResume rescans the folder into that same list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 1) {
            mFilePath = data.getStringArrayListExtra("paths");
            mAdapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this.getActivity();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // On later calls, the cached view and its listeners are reused as they are.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.photo_grid, container, false);
            UIUtility.createFilePath(null, THUMBPATH);
            ImageView mTitleLeftImage = (ImageView)rootView.findViewById(R.id.title_left_image);
            mTitleLeftImage.setVisibility(View.VISIBLE);
            // The left title image opens the main side menu.
            mTitleLeftImage.setOnClickListener(new View.OnClickListener() {//左上导航
                @Override
                public void onClick(View v) {
                    UIUtility.showLeftMainMenu(GridPhotoActivity.this);
                }
            });
            TextView centerTitle = (TextView)rootView.findViewById(R.id.title_center);
            centerTitle.setText(R.string.fun_local_files);
            centerTitle.setVisibility(View.VISIBLE);
            ImageView mTitleRightImage = (ImageView)rootView.findViewById(R.id.title_right_image);
            mTitleRightImage.setVisibility(View.VISIBLE);
            // The right title image offers to delete every listed photo.
            mTitleRightImage.setOnClickListener(new View.OnClickListener() {//右上选项
                @Override
                public void onClick(View v) {
                    // With no photos listed, the tap does nothing.
                    if (!mFilePath.isEmpty()) {
                        new AlertDialog.Builder(mActivity)
                        .setTitle(R.string.common_msg_title)
                        .setMessage(R.string.common_msg_del_allfile_confirm)
                        .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                mProgressDialog = ProgressDialog.show(mActivity, mActivity.getString(R.string.common_msg_wait), mActivity.getString(R.string.common_msg_wait));
                                mProgressDialog.setCancelable(false);
                                new Thread() {
                                    @Override
                                    public void run() {
                                        // Deletes each listed file that still exists; paths whose
                                        // file is already gone are skipped without error.
                                        for (int i = 0; i < mFilePath.size(); i++) {
                                            File pathFile = new File(mFilePath.get(i));
                                            if (pathFile.exists()) {
                                                pathFile.delete();
                                            }
                                        }
                                        mActivity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                mFilePath.clear();
                                                mChooseFileList.clear();
                                                mIsCheckMode = false;
                                                mAdapter.notifyDataSetChanged();
                                                mPhotoGrid.invalidate();
                                                mPhotoGrid.postInvalidate();
                                                // mFilePath has just been cleared, so this always
                                                // takes the empty-state branch.
                                                if (mFilePath.isEmpty()) {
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
                                dialog.dismiss();
                                // The popup may not be open here, unlike in the delete path
                                // started from the popup itself.
                                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                                    mPopupWindow.dismiss();
                                }
                            }
                        }).setNegativeButton(
                                R.string.common_cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                }
            });
            backgroundView = (TextView)rootView.findViewById(R.id.photo_grid_background);
            
            // The scan has to come before the visibility choice below, which depends on it.
            getFilePath(IMAGEPATH);
            
            mChooseFileList = new ArrayList<String>();
            mOptions = new BitmapFactory.Options();
            // Starting sample size; getView replaces it for any photo wider than 100 pixels.
            mOptions.inSampleSize = 5;
            mPhotoGrid = (GridView)rootView.findViewById(R.id.photo_grid);
            if(mFilePath.isEmpty()){
                backgroundView.setVisibility(View.VISIBLE);
                mPhotoGrid.setVisibility(View.GONE);
            }else{
                backgroundView.setVisibility(View.GONE);
                mPhotoGrid.setVisibility(View.VISIBLE);
            }
            mAdapter = new ImageAdapter(mActivity);
            mPhotoGrid.setAdapter(mAdapter);
            mPhotoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    int flag;
                    // Relies on the cell root being a RelativeLayout whose second child is the
                    // check image, with an "on"/"off" tag that getView sets.
                    if (mIsCheckMode) {
                        RelativeLayout layout = (RelativeLayout) view;
                        View checkImg = layout.getChildAt(1);
                        if (checkImg.getTag().equals("off")) {
                            checkImg.setTag("on");
                            layout.setBackgroundColor(Color.GREEN);
                            flag = R.drawable.grid_check_on;
                            // remove takes out the first equal path, so each tap toggles one
                            // entry.
                            mChooseFileList.add(mFilePath.get(position));
                        } else {
                            checkImg.setTag("off");
                            flag = R.drawable.grid_check_off;
                            layout.setBackgroundColor(Color.WHITE);
                            mChooseFileList.remove(mFilePath.get(position));
                        }
                        checkImg.setBackgroundResource(flag);;
                    } else {
                        // Opens the full viewer at the tapped index; the request code is 0, and
                        // onActivityResult handles the reply.
                        Intent intent = new Intent();
                        intent.putExtra("index", position);
                        intent.setClass(mActivity, PhotoActivity.class);
                        startActivityForResult(intent,0);
                        mActivity.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                    }
                }
            });
            // Only the first long press enters check mode and opens the menu. It returns false, so
            // the long press is not reported as consumed.
            mPhotoGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    if (!mIsCheckMode) {
                        mIsCheckMode = true;
                        mAdapter.notifyDataSetChanged();
                        mPopupWindow.showAtLocation(mPhotoGrid, Gravity.BOTTOM, 0, 0);
                    }
                    return false;
                }
            });
            // Runs after mPhotoGrid and mAdapter exist, because the popup handlers use both.
            initPopupWindow();
        }
        
        // A cached rootView can still be attached to an earlier container, and adding a view that
        // has a parent throws IllegalStateException.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * Releases the lists, adapter, last bitmap, popup and progress dialog.
     */
    @Override
    public void onDestroy() {
        if (mFilePath != null) {
            mFilePath.clear();
            // Nulling is safe for the adapter, because getCount returns 0 when mFilePath is null.
            mFilePath = null;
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
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // Rescans on every resume, so photos added or removed elsewhere appear without rebuilding
        // the view.
        getFilePath(IMAGEPATH);
        if(mFilePath.isEmpty()){
            backgroundView.setVisibility(View.VISIBLE);
            mPhotoGrid.setVisibility(View.GONE);
        }else{
            backgroundView.setVisibility(View.GONE);
            mPhotoGrid.setVisibility(View.VISIBLE);
        }
        mAdapter.notifyDataSetChanged();
        super.onResume();
    }

    /**
     * Maps each position to mFilePath.get(position); getItem and getItemId both return the
     * position itself.
     */
    private class ImageAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public ImageAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mFilePath != null ? mFilePath.size() : 0;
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
            ViewHolder holder = null;
            // Inflates a cell only when the grid has none to reuse, and keeps its two image views
            // in a ViewHolder tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.photo_item, null);
                holder = new ViewHolder();
                holder.photo = (ImageView) convertView
                        .findViewById(R.id.photo_image);
                holder.checkImg = (ImageView) convertView
                        .findViewById(R.id.photo_checked);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
 
            // Check state comes from mChooseFileList rather than the reused view, so a recycled
            // cell never keeps another photo's tick.
            if (mIsCheckMode && mChooseFileList != null) {
                holder.checkImg.setVisibility(View.VISIBLE);
                if (mChooseFileList.contains(mFilePath.get(position))) {
                    holder.checkImg.setTag("on");
                    holder.checkImg.setBackgroundResource(R.drawable.grid_check_on);
                    holder.photo.setBackgroundColor(Color.GREEN);
                } else {
                    holder.checkImg.setTag("off");
                    holder.checkImg.setBackgroundResource(R.drawable.grid_check_off);
                    holder.photo.setBackgroundColor(Color.WHITE);
                }
            } else {
                // Outside check mode, every cell is reset to unticked, with the check hidden.
                holder.checkImg.setVisibility(View.GONE);
                holder.checkImg.setBackgroundResource(R.drawable.grid_check_off);
                holder.checkImg.setTag("off");
                holder.photo.setBackgroundColor(Color.WHITE);
            }
            // For example, "/sd/snapshot/a.jpg" gives "a.jpg", so the thumbnail is read from or
            // written to THUMBPATH + "a.jpg".
            int slashLastIndex = mFilePath.get(position).lastIndexOf("/");
            String thumbename = THUMBPATH + mFilePath.get(position).substring(slashLastIndex + 1, mFilePath.get(position).length());
            File thumbeFile = new File(thumbename);
            // A cached thumbnail is decoded directly, without any sampling options.
            if (thumbeFile.exists()) {
                mBitmap = BitmapFactory.decodeFile(thumbename, null);
                if (mBitmap != null) {
                    holder.photo.setImageBitmap(mBitmap);
                }
            } else {
                try {
                    // With inJustDecodeBounds set, this decode only fills outWidth and outHeight
                    // and returns no bitmap.
                    mOptions.inJustDecodeBounds = true;
                    mBitmap = BitmapFactory.decodeFile(mFilePath.get(position), mOptions);
                    // A photo 1920 pixels wide gives 1920 / 100 = 19. At 100 pixels or narrower,
                    // the previous sample size is kept.
                    if (mOptions.outWidth > 100) {
                        mOptions.inSampleSize = (mOptions.outWidth / 100) ;
                    }
                    mOptions.inJustDecodeBounds = false;
                    mBitmap = BitmapFactory.decodeFile(mFilePath.get(position),
                            mOptions);
                    if (mBitmap != null) {
                        // Stretched to exactly 100x100 whatever the aspect ratio, without
                        // filtering.
                        mBitmap = Bitmap.createScaledBitmap(mBitmap, 100, 100,
                                false);
                        holder.photo.setImageBitmap(mBitmap);
                        // Saving the thumbnail lets later getView calls for this photo use the
                        // cached file.
                        UIUtility.saveBitmapToSDCard(mBitmap, thumbename);
                    }
                    
                } catch (OutOfMemoryError e) {
                    mOptions.inSampleSize = 10;
                    mBitmap = BitmapFactory.decodeFile(
                            mFilePath.get(position), mOptions);
                    if (mBitmap != null) {
                        mBitmap = Bitmap.createScaledBitmap(mBitmap, 100, 100,
                                false);
                        holder.photo.setImageBitmap(mBitmap);
                        UIUtility.saveBitmapToSDCard(mBitmap, thumbename);
                    }
                }
            }
            
            return convertView;
        }

        /**
         * Holds a cell's photo and check image, so getView avoids calling findViewById on reused
         * cells.
         */
        class ViewHolder {
            ImageView photo;
            ImageView checkImg;
        }

    }

}
