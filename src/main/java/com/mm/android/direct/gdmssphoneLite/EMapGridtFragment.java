/*
 * Shows the stored e-maps as a grid of thumbnails with their names. Rows from the emap table
 * become EMap objects in mEMapList, which backs ImageAdapter on the main thread. A worker thread
 * decodes each image file from a snapshot list, scales it to the cell size and posts it back, and
 * the placeholder bitmap is shown until then. A tap opens EMapManagerActivity for that map, the
 * title add button opens it empty, and a long press deletes the map's file, row and list entry. A
 * RESULT_OK from that activity reloads everything.
 */
package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.cctv.emap.EMapManagerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EMapGridtFragment extends Fragment {
    /**
     * Request code for EMapManagerActivity; onActivityResult reloads only for this code with
     * RESULT_OK.
     */
    private static final int OPENEMAP = 101;
    private Activity mActivity;
    private ImageAdapter mAdapter;
    private GridView mGridView;
    private BitmapFactory.Options mOptions;
    /**
     * mWidth and mHeight are the pixel size every thumbnail and the placeholder are scaled to, set
     * by getImageSize.
     */
    private int mHeight;
    private boolean mIsPortrait;
    private int mWidth;
    /**
     * Empty-state view, shown in place of the grid when mEMapList has no entries.
     */
    private TextView mImageView;
    private Bitmap mTempBitmap;
    private SQLiteDatabase mDataBase;
    /**
     * Read and changed only on the main thread; the adapter's count and rows come from it.
     */
    private List<EMap> mEMapList = new ArrayList<EMap>();
    /**
     * A copy for the decoding thread. It is replaced on each reload rather than changed, so a
     * running thread keeps reading its own snapshot.
     */
    private volatile List<EMap> mDecodeList = new ArrayList<EMap>();
    private Handler mHandler = new Handler();

    private void InitData() {
        if (mDataBase == null || !mDataBase.isOpen()) {
            mDataBase = mActivity.openOrCreateDatabase("devicechannel.db", Activity.MODE_PRIVATE, null);
        }
        mOptions = new BitmapFactory.Options();
        // Files are decoded subsampled by this factor before being scaled to the cell size, which
        // keeps the full-size decode smaller.
        mOptions.inSampleSize = 3;

        // The cell size must be set before getEmapData, because that starts the decoding thread
        // that scales to mWidth and mHeight.
        this.getImageSize();
        this.getEmapData();

    }

    private void InitUI(View view) {
        ImageView imageView = (ImageView) view.findViewById(R.id.title_left_image);
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                UIUtility.showLeftMainMenu(EMapGridtFragment.this);
            }
        });

        TextView textView = (TextView) view.findViewById(R.id.title_center);
        textView.setText(R.string.fun_E_MAP);

        ImageView imageView2 = (ImageView) view.findViewById(R.id.title_right_image);
        imageView2.setVisibility(View.VISIBLE);
        imageView2.setBackgroundResource(R.drawable.title_add_btn);
        imageView2.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                // Passing null opens the editor in add mode; see openEmap.
                EMapGridtFragment.this.openEmap(null);
            }
        });

        this.mGridView = (GridView) view.findViewById(R.id.emap_grid);
        this.mAdapter = new ImageAdapter(mActivity, R.layout.emap_grid_item);
        this.mGridView.setAdapter(this.mAdapter);
        // mIsPortrait was set by InitData, which onCreateView runs before this method.
        this.setGridNum();
        this.mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> adapterView, View view, int postion, long arg3) {
                EMapGridtFragment.this.openEmap(EMapGridtFragment.this.mEMapList.get(postion));
            }

        });

        this.mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int postion, long arg3) {
                EMapGridtFragment.this.showDeleteDialog(postion);
                return true;
            }

        });

        this.mImageView = (TextView) view.findViewById(R.id.photo_grid_background);
        // Only the empty case is handled here; onActivityResult and the delete dialog change
        // visibility later.
        if (this.mEMapList.isEmpty()) {
            this.mImageView.setVisibility(View.VISIBLE);
            this.mGridView.setVisibility(View.GONE);
        }
    }

    private void clear() {
        // Nulling mDataBase is what makes any decoded bitmap still in flight recycle itself
        // instead of attaching to a map.
        if (mDataBase != null && mDataBase.isOpen()) {
            mDataBase.close();
            mDataBase = null;
        }
        for (EMap map : this.mEMapList) {
            if (map.bitmap != null) {
                map.bitmap.recycle();
                map.bitmap = null;
            }
        }
        if (mTempBitmap != null) {
            mTempBitmap.recycle();
            mTempBitmap = null;
        }
    }

    /**
     * Runs on a worker thread. A file that is missing or cannot be decoded yields null and that
     * map keeps the placeholder.
     */
    private void createBitmaps() {
        final List<EMap> maps = mDecodeList;
        if (!maps.isEmpty()) {
            int size = maps.size();
            for (int i = 0; i < size; i++) {
                final EMap map = maps.get(i);
                Bitmap bitmap = BitmapFactory.decodeFile(map.path, mOptions);
                if (bitmap != null) {
                    // Scaled to exactly the cell size, without keeping the image's aspect ratio.
                    final Bitmap scaled = Bitmap.createScaledBitmap(bitmap, mWidth, mHeight, false);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only attaches when the fragment is not yet cleared, the map has no
                            // bitmap and the map is still listed. EMap does not override equals,
                            // so contains checks identity, and results for maps deleted or
                            // replaced by a reload are recycled.
                            if (mDataBase != null && map.bitmap == null && mEMapList.contains(map)) {
                                map.bitmap = scaled;
                                mAdapter.notifyDataSetChanged();
                            } else {
                                scaled.recycle();
                            }
                        }
                    });
                }
            }
        }
    }

    private void getEmapData() {

        // Old thumbnails are recycled before the list is emptied, because the new EMap objects
        // start without bitmaps.
        for (EMap map : this.mEMapList) {
            if (map.bitmap != null) {
                map.bitmap.recycle();
                map.bitmap = null;
            }
        }
        this.mEMapList.clear();
        final Cursor cursor = mDataBase.rawQuery("select id,name,path,desc from emap", null);
        while (cursor.moveToNext()) {
            EMap map = new EMap();
            map.id = cursor.getInt(0);
            map.name = cursor.getString(1);
            map.path = cursor.getString(2);
            map.desc = cursor.getString(3);
            this.mEMapList.add(map);
        }
        cursor.close();
        // The decoding thread gets a copy, so later changes to mEMapList on the main thread do not
        // touch the list it walks.
        this.mDecodeList = new ArrayList<EMap>(this.mEMapList);
        // A new thread starts on each reload; results from an older thread are dropped by the
        // identity check in createBitmaps.
        new Thread() {
            public void run() {
                EMapGridtFragment.this.createBitmaps();
            }
        }.start();
    }

    private void getImageSize() {
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        // A square screen counts as portrait.
        mIsPortrait = width <= display.getHeight();
        if (mIsPortrait) {
            // Two columns in portrait and three in landscape, after 48 pixels of spacing, with the
            // height 20 pixels less than the width; e.g. a 720-wide portrait screen gives
            // (720-48)/2 = 336 by 316.
            mWidth = (width - 48) / 2;
            mHeight = mWidth - 20;
        } else {
            mWidth = (width - 48) / 3;
            mHeight = mWidth - 20;
        }
    }

    private void getTempBitmap() {
        // Scaled to the same cell size as the decoded maps, so it depends on getImageSize having
        // run.
        mTempBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.splash_width);
        mTempBitmap = Bitmap.createScaledBitmap(mTempBitmap, mWidth, mHeight, false);
    }

    private void openEmap(EMap map) {
        Intent intent = new Intent();
        intent.setClass(mActivity, EMapManagerActivity.class);
        // Defaults to add mode; for an existing map the flag is overwritten with false and the
        // map's fields are passed along.
        intent.putExtra("add", true);
        if (map != null) {
            intent.putExtra("id", map.id);
            intent.putExtra("name", map.name);
            intent.putExtra("path", map.path);
            intent.putExtra("desc", map.desc);
            intent.putExtra("add", false);
        }
        this.startActivityForResult(intent, OPENEMAP);
        mActivity.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
    }

    private void setGridNum() {
        // Must match the column counts used in getImageSize so thumbnails fit their cells.
        if (mIsPortrait) {
            this.mGridView.setNumColumns(2);
        } else {
            this.mGridView.setNumColumns(3);
        }
    }

    private void showDeleteDialog(final int position) {
        new AlertDialog.Builder(mActivity).setTitle(R.string.common_msg_title).setMessage(R.string.common_msg_del_confirm)
                .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // The id is read before the entry is removed, since it is needed for the
                        // database delete afterwards.
                        int id = EMapGridtFragment.this.mEMapList.get(position).id;
                        File file = new File(EMapGridtFragment.this.mEMapList.get(position).path);
                        if (file.exists()) {
                            file.delete();
                        }
                        if (EMapGridtFragment.this.mEMapList.get(position).bitmap != null) {
                            EMapGridtFragment.this.mEMapList.get(position).bitmap.recycle();
                            EMapGridtFragment.this.mEMapList.get(position).bitmap = null;
                        }
                        // Removing the entry also makes a pending decode for this map recycle its
                        // bitmap, because the map is no longer listed.
                        EMapGridtFragment.this.mEMapList.remove(position);
                        EMapGridtFragment.this.mDataBase.delete("emap", "id = ?", new String[] { String.valueOf(id) });
                        EMapGridtFragment.this.mAdapter.notifyDataSetChanged();
                        if (EMapGridtFragment.this.mEMapList.isEmpty()) {
                            EMapGridtFragment.this.mImageView.setVisibility(View.VISIBLE);
                            EMapGridtFragment.this.mGridView.setVisibility(View.GONE);
                        }
                    }
                }).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).show();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == OPENEMAP && resultCode == Activity.RESULT_OK) {
            // Reloads the whole table, so changes made in the editor, added or edited, show up.
            this.getEmapData();
            mAdapter.notifyDataSetChanged();
            if (mEMapList.isEmpty()) {
                mImageView.setVisibility(View.VISIBLE);
                mGridView.setVisibility(View.GONE);
            } else {
                mImageView.setVisibility(View.GONE);
                mGridView.setVisibility(View.VISIBLE);
            }

        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // Recomputes the cell size and column count; thumbnails already decoded and the
        // placeholder keep their earlier size.
        this.getImageSize();
        this.setGridNum();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this.getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.emap_grid_list, container, false);
        // InitData must come first: InitUI checks mEMapList and mIsPortrait, and getTempBitmap
        // needs the cell size.
        this.InitData();
        this.InitUI(view);
        this.getTempBitmap();
        return view;
    }

    @Override
    public void onDestroy() {
        // Closes the database and recycles every thumbnail and the placeholder.
        clear();
        super.onDestroy();
    }

    /**
     * Renders mEMapList directly; getItem and getItemId return the position, not the map.
     */
    private class ImageAdapter extends BaseAdapter {
        private int mRes;
        private LayoutInflater mInflater;

        public ImageAdapter(Context context, int res) {
            this.mInflater = LayoutInflater.from(context);
            this.mRes = res;
        }

        public int getCount() {
            return EMapGridtFragment.this.mEMapList.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Reuses recycled row views through the ViewHolder stored in the view's tag, so
            // lookups run once per inflated view.
            if (convertView == null) {
                convertView = mInflater.inflate(mRes, null);
                holder = new ViewHolder();
                holder.id = (TextView) convertView.findViewById(R.id.emap_item_id);
                holder.image = (ImageView) convertView.findViewById(R.id.emap_item_image);
                holder.text = (TextView) convertView.findViewById(R.id.emap_item_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Maps whose decode has not been delivered yet, or failed, show the shared
            // placeholder.
            if (EMapGridtFragment.this.mEMapList.get(position).bitmap == null) {
                holder.image.setImageBitmap(EMapGridtFragment.this.mTempBitmap);
            } else {
                holder.image.setImageBitmap(EMapGridtFragment.this.mEMapList.get(position).bitmap);
            }
            holder.text.setText(EMapGridtFragment.this.mEMapList.get(position).name);
            // The id view shows the description, and its hint holds the map's database id as text.
            holder.id.setText(EMapGridtFragment.this.mEMapList.get(position).desc);
            holder.id.setHint(String.valueOf(EMapGridtFragment.this.mEMapList.get(position).id));
            return convertView;

        }

        class ViewHolder {
            TextView id;
            ImageView image;
            TextView text;
        }

    }

    /**
     * One emap table row; bitmap stays null until createBitmaps delivers a thumbnail and is
     * recycled on reload, delete or destroy.
     */
    class EMap {
        public int id;
        public String desc;
        public String name;
        public String path;
        public Bitmap bitmap;
    }
}
