/*
 * Shows the JPEG files found under the external storage snapshot/video folder as a grid of
 * thumbnails with timestamps, where each JPEG stands for a .dav clip with the same base name.
 * onCreate scans and sorts the paths and sizes the grid cells from the display, and onCreateView
 * builds the view once and wires the adapter, title buttons and a popup menu. A long press enters
 * check mode, in which taps add or remove paths in mChooseFileList and the popup can email or
 * delete the matching .dav clips; outside check mode a tap opens playback. Deletions run on a
 * worker thread, then update mFilePath and the grid on the UI thread.
 */
package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class GridVideoActivity extends Fragment
{
    /**
     * Root of external storage, read once when the class loads; both folder constants below are
     * built from it.
     */
    private static final String        SDCARD                = Environment.getExternalStorageDirectory().getPath();
    /**
     * Folder scanned by getFilePath for .jpg previews; each preview's .dav clip is expected beside
     * it under the same base name.
     */
    private static final String        IMAGEPATH             = SDCARD + "/snapshot/video/";
    /**
     * Cache folder for scaled thumbnails, keyed by the preview's bare file name, so the full JPEG
     * is decoded only on the first display.
     */
    private static final String        THUMBPATH             = SDCARD + "/snapshot/.thumb/";
    private Activity                   mActivity;
    private GridView                   mPhotoGrid;
    /**
     * Paths the user has ticked in check mode. It is created in onCreateView, so the adapter
     * checks it for null before use. Its entries are always members of mFilePath.
     */
    private ArrayList<String>          mChooseFileList;
    private PopupWindow                mPopupWindow;
    /**
     * Sorted preview paths backing the adapter; position N in the grid is index N here.
     * onActivityResult can replace it, and onDestroy sets it to null.
     */
    private ArrayList<String>          mFilePath             = new ArrayList<String>();
    private ImageAdapter               mAdapter;
    /**
     * Decode options shared by every getView call. Its inSampleSize carries over from one decode
     * to the next unless it is reassigned.
     */
    private BitmapFactory.Options      mOptions;
    /**
     * Holds only the most recently decoded thumbnail, which onDestroy recycles; earlier bitmaps
     * stay with their ImageViews.
     */
    private Bitmap                     mBitmap;
    private TextView                   backgroundView;
    private Toast                      mToast;
    /**
     * True while a long press has put the grid into multi-select. It decides whether taps toggle
     * selection or open playback, and whether getView shows check marks.
     */
    private boolean                    mIsCheckMode          = false;
    private View                       rootView;
    /**
     * Thumbnail cell width and height in pixels, set by getImageSize and used as the target size
     * of every scaled bitmap.
     */
    private int mWidth;
    private int mHeight;
    /**
     * True when the display is at least as tall as it is wide; setGridNum picks 2 columns for
     * portrait and 3 for landscape.
     */
    private boolean mIsPortrait;
    
    /**
     * Blocking wait dialog shown while files are deleted; null whenever none is showing.
     */
    private ProgressDialog mProgressDialog = null;
    /**
     * Closes the wait dialog only if one is up and clears the reference, so repeated calls from a
     * worker thread or onDestroy do nothing extra.
     */
    private void dismissDialog() {
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
    
    /**
     * Appends every entry under path whose name ends in .jpg (case-insensitive) to mFilePath, then
     * re-sorts the whole list. A missing or unreadable folder makes listFiles return null, which
     * ends the call with the list unchanged.
     */
    private void getFilePath(String path)
    {
        if (path != null)
        {
            File file = new File(path);
            File[] flist = file.listFiles(new FileFilter()
            {
                @Override
                public boolean accept(File arg0)
                {
                    // The filter checks names only, so a subdirectory is returned and descended
                    // into only when its own name also ends in .jpg.
                    if (arg0.getName().toLowerCase().endsWith(".jpg"))
                    {
                        return true;
                    }
                    return false;
                }
            });

            if (flist != null)
            {
                for (File mFile : flist)
                {
                    // Recursing appends into the same shared mFilePath, so results from nested
                    // folders mix with this level's and are sorted together below.
                    if(mFile.isDirectory())
                    {
                        getFilePath(mFile.getPath());
                    }else
                    {
                        mFilePath.add(mFile.getPath());
                    }
                }
            }
            else
            {
                return;
            }
            // Sorts in descending string order. With timestamp file names in one folder that puts
            // the newest first, e.g. .../20140102080000.jpg ahead of .../20140101120000.jpg.
            Collections.sort(mFilePath, new Comparator<String>()
            {
                public int compare(final String f1, final String f2)
                {
                    return f2.compareTo(f1);
                }
            });
        }
    }

    /**
     * Derives the cell size from the screen: the 16*3 pixels removed look like spacing around the
     * columns, and the remaining width is split by the column count that setGridNum will use. Each
     * cell is 20 pixels shorter than it is wide.
     */
    private void getImageSize() {
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        mIsPortrait = width<=height;
        if (mIsPortrait) {
            // Portrait example: a 720-pixel-wide screen gives (720-48)/2 = 336 wide and 316 high.
            mWidth = (width - 16*3)/2;
            mHeight = mWidth - 20;
        } else {
            // Landscape example: a 1280-pixel-wide screen gives (1280-48)/3 = 410 wide and 390
            // high.
            mWidth = (width - 16*3)/3;
            mHeight = mWidth - 20;
        }
    }
    
    /**
     * Supplies one cell per entry in mFilePath. Each cell shows a cached or freshly made
     * thumbnail, a check mark that reflects mChooseFileList in check mode, and the time parsed
     * from the file name.
     */
    private class ImageAdapter extends BaseAdapter
    {

        private LayoutInflater mInflater;

        public ImageAdapter(Context context)
        {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount()
        {
            return mFilePath != null ? mFilePath.size() : 0;
        }

        @Override
        public Object getItem(int position)
        {
            // Item and id are both just the position; the click listeners read the path from
            // mFilePath themselves.
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder = null;
            // A recycled cell reuses its ViewHolder from the tag, which saves repeating
            // findViewById on every scroll.
            if (null == convertView)
            {
                convertView = mInflater.inflate(R.layout.video_item, null);

                holder = new ViewHolder();
                holder.photo = (ImageView) convertView.findViewById(R.id.photo_image);
                holder.checkImg = (ImageView) convertView
                        .findViewById(R.id.photo_checked);
                holder.text = (TextView) convertView.findViewById(R.id.video_text);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            // Every branch resets the tag, drawable and background, because a recycled cell may
            // still show the state of a different path. The "on"/"off" tag is what the item click
            // listener later reads to toggle.
            if (mIsCheckMode && mChooseFileList != null)
            {
                holder.checkImg.setVisibility(View.VISIBLE);
                if (mChooseFileList.contains(mFilePath.get(position)))
                {
                    holder.checkImg.setTag("on");
                    holder.checkImg.setBackgroundResource(R.drawable.grid_check_on);
                    convertView.setBackgroundColor(Color.GREEN);
                }
                else
                {
                    holder.checkImg.setTag("off");
                    holder.checkImg.setBackgroundResource(R.drawable.grid_check_off);
                    convertView.setBackgroundColor(Color.WHITE);
                }
            }
            else
            {
                holder.checkImg.setVisibility(View.GONE);
                holder.checkImg.setBackgroundResource(R.drawable.grid_check_off);
                holder.checkImg.setTag("off");
                convertView.setBackgroundColor(Color.WHITE);
            }
            // Thumbnail name is the bare file name of the preview, e.g.
            // /sdcard/snapshot/video/20140101120000.jpg maps to
            // /sdcard/snapshot/.thumb/20140101120000.jpg.
            int lastSlashIndex = mFilePath.get(position).lastIndexOf("/");
            String thumbFile = THUMBPATH + mFilePath.get(position).substring(lastSlashIndex+1, mFilePath.get(position).length());
            File thumbFileFile = new File(thumbFile);
            // A cached thumbnail is still scaled to the current cell size, so a rotation that
            // changes mWidth and mHeight still gets cells that fit.
            if (thumbFileFile.exists()) {
                mBitmap = BitmapFactory.decodeFile(thumbFile, null);
                if (null != mBitmap) {
                    mBitmap = Bitmap.createScaledBitmap(mBitmap, mWidth, mHeight, false);
                    holder.photo.setImageBitmap(mBitmap);
                }
            } else {
                try {
                    // The first pass only reads the image size and returns no pixels. The scale
                    // factor is the integer ratio of widths, e.g. 1920/336 = 5. When the image is
                    // no wider than the cell, the previous inSampleSize on the shared options is
                    // kept.
                    mOptions.inJustDecodeBounds = true;
                    mBitmap = BitmapFactory.decodeFile(mFilePath.get(position), mOptions);
                    if(mOptions.outWidth > mWidth) {
                        mOptions.inSampleSize = mOptions.outWidth / mWidth;
                    }
                    mOptions.inJustDecodeBounds = false;
                    mBitmap = BitmapFactory.decodeFile(mFilePath.get(position), mOptions);
                    if (null != mBitmap) {
                        mBitmap = Bitmap.createScaledBitmap(mBitmap, mWidth, mHeight, false);
                        holder.photo.setImageBitmap(mBitmap);
                        // The scaled result is written to the thumbnail folder, so the next
                        // getView for this path takes the cheap cached branch.
                        UIUtility.saveBitmapToSDCard(mBitmap, thumbFile);
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    // If the decode runs out of memory, it retries with a fixed factor of 6 and
                    // saves the thumbnail in the same way. This factor then stays on the shared
                    // options for later decodes.
                    mOptions.inSampleSize = 6;
                    mBitmap = BitmapFactory.decodeFile(mFilePath.get(position), mOptions);
                    if (null != mBitmap) {
                        mBitmap = Bitmap.createScaledBitmap(mBitmap, mWidth, mHeight, false);
                        holder.photo.setImageBitmap(mBitmap);
                        UIUtility.saveBitmapToSDCard(mBitmap, thumbFile);
                    }
                }
            }
            holder.text.setVisibility(View.VISIBLE);
            // The text between the last slash and the last dot is taken as a yyyyMMddHHmmss
            // timestamp, e.g. 20140101120000 is shown as 2014-01-01 12:00:00.
            int lastIndexOfSlash = mFilePath.get(position).lastIndexOf("/");
            int firstIndexOfDot = mFilePath.get(position).lastIndexOf(".");
            String fileDate = mFilePath.get(position).substring(lastIndexOfSlash+1, firstIndexOfDot);
            String dateTaken = getTimeByString(fileDate, "yyyyMMddHHmmss");
            holder.text.setText(dateTaken);
            return convertView;
        }

        class ViewHolder
        {
            ImageView photo;
            ImageView checkImg;
            TextView text;
        }
    }
    
    /**
     * Parses strTime with the given pattern and reformats it as zero-padded year-month-day
     * hour:minute:second. If parsing fails, d stays null, setTime then throws, and the outer catch
     * swallows it, so the caller gets null and the cell text is empty.
     */
    private String getTimeByString(String strTime, String timeFormat) {
        String strTimeReturn = null;
        try {   
            SimpleDateFormat sdf = new SimpleDateFormat(timeFormat, Locale.US);
            Date d = null;
            try {
                d = sdf.parse(strTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }       
            Calendar cd = Calendar.getInstance(); 
            cd.setTime(d);
            int year = cd.get(Calendar.YEAR);
            // Calendar months count from 0, hence the +1 to show January as 01.
            int month = cd.get(Calendar.MONTH)+1;
            int day = cd.get(Calendar.DAY_OF_MONTH);
            int hour = cd.get(Calendar.HOUR_OF_DAY);
            int minute = cd.get(Calendar.MINUTE);
            int second = cd.get(Calendar.SECOND);
            strTimeReturn = String.format(Locale.US, "%4d-%02d-%02d %02d:%02d:%02d", year, month, day, hour, minute, second);      
        } catch (Exception e) {   
        }
        return strTimeReturn;
    }
    
    /**
     * Builds the bottom popup shown in check mode, with an email action and a delete action that
     * both work on mChooseFileList. It must run after mChooseFileList, mAdapter and mPhotoGrid
     * exist, because the handlers use them.
     */
    private void initPopupWindow()
    {
        View popView = mActivity.getLayoutInflater().inflate(R.layout.photo_menu, null);
        mPopupWindow = new PopupWindow(popView, android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

        mPopupWindow.setOutsideTouchable(true);
        LinearLayout layout = (LinearLayout) popView.findViewById(R.id.photo_menu_email);
        layout.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                ArrayList<Uri> uris = new ArrayList<Uri>();
                Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                for (int i = 0; i < mChooseFileList.size(); i++)
                {
                    String path = mChooseFileList.get(i);
                    int index = path.lastIndexOf(".");
                    String fileName = path.substring(0, index) + ".dav";
                    Uri u = Uri.parse("file://" + fileName);
                    uris.add(u);
                }
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                intent.setType("application/octet-stream");
                startActivity(Intent.createChooser(intent, "Email:"));
                mPopupWindow.dismiss();
                // Leaves check mode and redraws the grid so the check marks disappear, but the
                // selection list itself is kept.
                mIsCheckMode = false;
                mAdapter.notifyDataSetChanged();
            }
        });

        layout = (LinearLayout) popView.findViewById(R.id.photo_menu_delete);
        layout.setOnClickListener(new OnClickListener()
        {
            public void onClick(View arg0)
            {
                // With nothing ticked, the delete action does nothing and shows no confirmation.
                if ((mChooseFileList.size() > 0))
                {
                    new AlertDialog.Builder(mActivity)
                    .setTitle(R.string.common_msg_title)
                    .setMessage(R.string.common_msg_del_confirm)
                    .setPositiveButton(R.string.common_confirm,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mProgressDialog = ProgressDialog.show(mActivity, mActivity.getString(R.string.common_msg_wait), 
                                            mActivity.getString(R.string.common_msg_wait));
                                    mProgressDialog.setCancelable(false);
                                    // File deletion runs off the UI thread while the
                                    // non-cancelable wait dialog blocks input. Paths actually
                                    // found on disk are collected in removed, so the list update
                                    // later drops only those.
                                    new Thread() {
                                        public void run() {
                                            final ArrayList<String> removed = new ArrayList<String>();
                                            for (int i = 0; i < mChooseFileList.size(); i++) {
                                                File file = new File(mChooseFileList.get(i));
                                                if (file.exists()) {
                                                    removed.add(mChooseFileList.get(i));
                                                    
                                                    String absPath = file.getAbsolutePath();
                                                    int pos = absPath.lastIndexOf(".");
                                                    // Removes the paired .dav clip before the preview,
                                                    // by swapping the last extension, e.g. /x/a.jpg maps
                                                    // to /x/a.dav.
                                                    String davPath = absPath.substring(0, pos) + ".dav";
                                                    File davFile = new File(davPath);
                                                    if (davFile.exists()) {
                                                        davFile.delete();
                                                    }
                                                    
                                                    file.delete();
                                                }
                                            }
                                            
                                            // mFilePath, the selection and the views change only
                                            // on the UI thread. If the last file is gone, the
                                            // empty-state background replaces the grid.
                                            mActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    for (String path : removed) {
                                                        mFilePath.remove(path);
                                                    }
                                                    mChooseFileList.clear();
                                                    mIsCheckMode = false;
                                                    mAdapter.notifyDataSetChanged();
                                                    mPhotoGrid.invalidate();
                                                    mPhotoGrid.postInvalidate();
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
                                    mPopupWindow.dismiss();
                                }
                            })
                    .setNegativeButton(R.string.common_cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
            }
        });
    }

    /**
     * Column count must match the divisor used in getImageSize, or the cells would not fill the
     * width.
     */
    private void setGridNum()
    {
        if (mIsPortrait)
        {
            mPhotoGrid.setNumColumns(2);
        }
        else
        {
            mPhotoGrid.setNumColumns(3);
        }
    }

    /**
     * Reuses one Toast so quick repeated messages replace each other instead of queueing. It posts
     * to the UI thread, so it can be called from any thread, and does nothing once the activity is
     * finishing.
     */
    private void showToast(final int id)
    {
        if (!mActivity.isFinishing())
        {
            mActivity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    if (mToast == null)
                    {
                        mToast = Toast.makeText(mActivity, id, Toast.LENGTH_LONG);
                    }
                    mToast.setText(id);
                    // The LENGTH_LONG passed to makeText is overridden here, so every showing is
                    // short.
                    mToast.setDuration(Toast.LENGTH_SHORT);
                    mToast.show();
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A result code of 1 replaces the whole path list with the "paths" extra from the returned
        // intent. Any other code leaves the list as it is.
        if (resultCode == 1)
        {
            mFilePath = data.getStringArrayListExtra("paths");
            mAdapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Recomputes cell size and column count for the new orientation, then rebinds, so every
        // cell is rescaled through getView.
        getImageSize();
        setGridNum();
        mAdapter.notifyDataSetChanged();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mActivity = this.getActivity();
        // The scan and size measurement run before any view exists, so onCreateView can decide
        // between the empty background and the grid straight away.
        getFilePath(IMAGEPATH);
        getImageSize();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The view is built and wired only the first time and is cached in rootView; later calls
        // reuse it and skip every step inside this block.
        if (rootView == null)
        {
           rootView = inflater.inflate(R.layout.photo_grid, container, false);
           
            ImageView imageView = (ImageView) rootView.findViewById(R.id.title_left_image);
            imageView.setVisibility(View.VISIBLE);
            imageView.setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    UIUtility.showLeftMainMenu(GridVideoActivity.this);
                }

            });

            TextView textView = (TextView) rootView.findViewById(R.id.title_center);
            textView.setText(R.string.fun_local_files);
            textView.setVisibility(View.VISIBLE);

            ImageView imageView1 = (ImageView) rootView.findViewById(R.id.title_right_image);
            imageView1.setVisibility(View.VISIBLE);
            imageView1.setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // Delete-all is offered only when there is at least one file; it removes every
                    // listed preview and its .dav clip after confirmation.
                    if (!mFilePath.isEmpty())
                    {
                        new AlertDialog.Builder(mActivity)
                                .setTitle(R.string.common_msg_title)
                                .setMessage(R.string.common_msg_del_allfile_confirm)
                                .setPositiveButton(R.string.common_confirm,
                                        new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                    int which)
                                            {
                                                mProgressDialog = ProgressDialog.show(mActivity, mActivity.getString(R.string.common_msg_wait), 
                                                        mActivity.getString(R.string.common_msg_wait));
                                                mProgressDialog.setCancelable(false);
                                                
                                                new Thread() {
                                                    @Override
                                                    public void run() {
                                                        // Each preview's .dav clip is deleted whether or not
                                                        // the preview itself still exists, and the list is
                                                        // cleared on the UI thread afterwards without
                                                        // checking which deletions succeeded.
                                                        for (int i = 0; i < mFilePath.size(); i++)
                                                        {
                                                            File file = new File(mFilePath.get(i));
                                                            
                                                            String absPath = file.getAbsolutePath();
                                                            int pos = absPath.lastIndexOf(".");
                                                            String davPath = absPath.substring(0, pos) + ".dav";
                                                            File davFile = new File(davPath);
                                                            if (davFile.exists()) {
                                                                davFile.delete();
                                                            }
                                                            
                                                            if (file.exists())
                                                            {
                                                                file.delete();
                                                            }
                                                        }
                                                        
                                                        mActivity.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                mFilePath.clear();
                                                                mChooseFileList.clear();
                                                                mIsCheckMode = false;
                                                                mAdapter.notifyDataSetChanged();
                                                                mPhotoGrid.invalidate();
                                                                mPhotoGrid.postInvalidate();
                                                                if (mFilePath.isEmpty())
                                                                {
                                                                    backgroundView.setVisibility(View.VISIBLE);
                                                                    mPhotoGrid.setVisibility(View.GONE);
                                                                }
                                                                else
                                                                {
                                                                    backgroundView.setVisibility(View.GONE);
                                                                    mPhotoGrid.setVisibility(View.VISIBLE);
                                                                }
                                                            }
                                                        });
                                                        dismissDialog();
                                                    }
                                                }.start();
                                                dialog.dismiss();

                                                if (mPopupWindow != null
                                                        && mPopupWindow.isShowing())
                                                {
                                                    mPopupWindow.dismiss();
                                                }
                                            }
                                        })
                                .setNegativeButton(R.string.common_cancel,
                                        new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                    int which)
                                            {
                                                dialog.dismiss();
                                            }
                                        }).show();
                    }
                }
            });

            // The selection list and decode options are created here, before the adapter that
            // reads them. inSampleSize starts at 2 until the first oversized image changes it.
            mChooseFileList = new ArrayList<String>();
            mOptions = new BitmapFactory.Options();
            mOptions.inSampleSize = 2;

            mPhotoGrid = (GridView) rootView.findViewById(R.id.photo_grid);
            backgroundView = (TextView) rootView.findViewById(R.id.photo_grid_background);
            backgroundView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.empty_playback, 0, 0);

            // Shows the empty-state message with its picture instead of the grid when the scan
            // found nothing.
            if (mFilePath.isEmpty())
            {
                backgroundView.setVisibility(View.VISIBLE);
                mPhotoGrid.setVisibility(View.GONE);
            }
            else
            {
                backgroundView.setVisibility(View.GONE);
                mPhotoGrid.setVisibility(View.VISIBLE);
            }

            mAdapter = new ImageAdapter(mActivity);
            mPhotoGrid.setAdapter(mAdapter);
            mPhotoGrid.setOnItemClickListener(new OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                        long id)
                {
                    // In check mode a tap flips the cell's state. The code treats the item's
                    // second child as the check mark and reads the "on"/"off" tag that getView
                    // set; ticking adds the path to mChooseFileList and unticking removes it.
                    if (mIsCheckMode)
                    {
                        RelativeLayout relativeLayout = (RelativeLayout) view;
                        View v = relativeLayout.getChildAt(1);
                        int resID;
                        if (v.getTag().equals("off"))
                        {
                            v.setTag("on");
                            relativeLayout.setBackgroundColor(Color.GREEN);
                            resID = R.drawable.grid_check_on;
                            mChooseFileList.add(mFilePath.get(position));
                        }
                        else
                        {
                            v.setTag("off");
                            resID = R.drawable.grid_check_off;
                            relativeLayout.setBackgroundColor(Color.WHITE);
                            mChooseFileList.remove(mFilePath.get(position));
                        }
                        v.setBackgroundResource(resID);
                    }
                    else
                    {
                        // Playback is blocked with a toast when UIUtility.checkSDCard reports a
                        // problem with storage.
                        if (!UIUtility.checkSDCard())
                        {
                            showToast(R.string.common_msg_sdcard_full);
                            return;
                        }
                        Intent intent = new Intent();
                        String path = mFilePath.get(position);
                        int index = path.lastIndexOf("/");
                        int index1 = path.lastIndexOf(".");
                        // For .../20140101120000.jpg, name gets 20140101120000 and fileName gets
                        // .../20140101120000.dav, the clip played by FilePlayBackActivity.
                        String fileName = path.substring(index+1, index1);
                        intent.putExtra("name", fileName);
                        String davFileName = path.substring(0, index1);
                        intent.putExtra("fileName", davFileName + ".dav");
                        intent.setClass(mActivity, FilePlayBackActivity.class);
                        // Started from the fragment with request code 0, so the result comes back
                        // to this fragment's onActivityResult.
                        GridVideoActivity.this.startActivityForResult(intent, 0);
                        mActivity.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                    }
                }
            });

            mPhotoGrid.setOnItemLongClickListener(new OnItemLongClickListener()
            {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view,
                        int position, long id)
                {
                    // The first long press turns on check mode, shows check marks in every cell
                    // and opens the action popup at the bottom; later long presses change nothing.
                    if (!mIsCheckMode)
                    {
                        mIsCheckMode = true;
                        mAdapter.notifyDataSetChanged();
                        mPopupWindow.showAtLocation(mPhotoGrid, Gravity.BOTTOM, 0, 0);
                    }
                    return false;
                }
            });

            // These calls come last because initPopupWindow's handlers use the adapter, the grid
            // and the selection list created above.
            setGridNum();
            initPopupWindow();
        }
        
       
        // A cached rootView may still be attached to the container from an earlier onCreateView;
        // it is detached first so it can be returned and added again.
        ViewGroup parent = (ViewGroup) rootView.getParent();  
        if (parent != null) {  
            parent.removeView(rootView);  
        }  
        return rootView;
    }

    /**
     * Releases what the fragment holds: the path and selection lists, the adapter reference, the
     * last decoded bitmap, the popup and any open wait dialog.
     */
    @Override
    public void onDestroy()
    {
        if (mFilePath != null)
        {
            mFilePath.clear();
            mFilePath = null;
        }
        if (mChooseFileList != null)
        {
            mChooseFileList.clear();
            mChooseFileList = null;
        }
        if (mAdapter != null)
        {
            mAdapter = null;
        }
        if (mBitmap != null)
        {
            // Only the last decoded bitmap is recycled here; other bitmaps remain referenced by
            // their cell ImageViews.
            mBitmap.recycle();
            mBitmap = null;
        }
        if (mPopupWindow != null)
        {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
        dismissDialog();
        super.onDestroy();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }
}
