/*
 * Shows the map images saved in the "emap" table of a local SQLite database as a grid of scaled
 * thumbnails, with a background image when the table is empty. onCreateView opens the database,
 * sizes the grid cells from the display and loads the rows into the shared entries list. It then
 * starts a worker thread that decodes each image file and posts adapter refreshes through the
 * handler, so the grid redraws on the UI thread. Tapping a cell or the add button opens
 * EMapManagerActivity for a result, and an OK result reloads the list. A long press asks for
 * confirmation, then deletes the file, the row and the list item; onDestroy closes the database
 * and recycles the bitmaps.
 */
package com.mm.android.direct.cctv.emap;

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
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.commonmodule.util.CommonUtils;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphoneLite.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMapGridtFragment extends BaseFragment {
    /**
     * Request code that lets onActivityResult react only to results from the manager activity
     * started by openManager.
     */
    private static final int ACTIVITY_FOR_RESULT_EDIT = 101;

    private SQLiteDatabase database;

    /**
     * The UI thread and the thumbnail thread both use this list; a copy-on-write list lets
     * loadThumbnails iterate a snapshot while the UI thread clears or removes entries, without a
     * ConcurrentModificationException.
     */
    private List<MapEntry> entries = new CopyOnWriteArrayList<MapEntry>(); //List items
    private GridView gridView; //Grid view
    private GridAdapter adapter; //Grid Adapter

    /**
     * getView shows this for any entry whose thumbnail has not been decoded yet; it is scaled to
     * the same cell size as real thumbnails.
     */
    private Bitmap placeholderBitmap; //Placeholder for bitmaps

    /**
     * Cell size in pixels, set by computeItemSize and used as the target size by both
     * loadPlaceholder and loadThumbnails.
     */
    private int itemWidth; //item width
    private int itemHeight; //item height

    private boolean isPortrait;

    private ImageView backgroundView; //Background will show when list is empty.

    private BitmapFactory.Options decodeOptions; //Thumbnail decode options

    private Activity activity; //The activity

    /**
     * Created with the fragment on the UI thread, so runnables that loadThumbnails posts here from
     * its worker thread run on the UI thread.
     */
    private Handler handler = new Handler(); //The handler

    /**
     * Runs in onCreateView after openDatabase, so itemWidth and itemHeight are already computed
     * when the image is scaled.
     */
    private void loadPlaceholder(){
        //Decode placeholder from resource
        placeholderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.splash_width_base_lite);

        //Reset placeholder size
        placeholderBitmap = Bitmap.createScaledBitmap(placeholderBitmap, itemWidth, itemHeight, false);
    }

    /**
     * The position is the adapter position at the time of the long press, and the confirm handler
     * uses it to find the entry.
     */
    private void showDeleteDialog(final int position){
        new AlertDialog.Builder(activity)
                .setTitle(R.string.common_msg_title)
                .setMessage(R.string.common_msg_del_confirm)
                .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick( DialogInterface dialog, int which ) {
                        //Prepare for removing
                        int id = entries.get(position).entryId;
                        File f = new File(entries.get(position).entryPath);

                        //Delete
                        if(f.exists()){
                            f.delete();
                        }
                        if(entries.get(position).thumbnail != null){
                            // Recycled before removal so the native pixel memory is freed
                            // immediately instead of waiting for the bitmap to be collected.
                            entries.get(position).thumbnail.recycle();
                            entries.get(position).thumbnail = null;
                        }
                        entries.remove(position);

                        //Delete from database
                        database.delete("emap", "id = ?", new String[]{String.valueOf(id)});

                        //Refresh grid
                        adapter.notifyDataSetChanged();

                        //Check data exists
                        if(entries.isEmpty()){
                            // Deleting the last entry swaps the empty grid for the background
                            // image.
                            backgroundView.setVisibility(View.VISIBLE);
                            gridView.setVisibility(View.GONE);
                        }
                    }
                }).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int id){
                        dialog.cancel();
                    }
        }).show();
    }

    /**
     * Expects openDatabase to have run already: updateColumns needs isPortrait, and the empty
     * check at the end needs the loaded entries.
     */
    private void initViews(View view){
        //Initialize back button
        ImageView imageView = (ImageView) view.findViewById(R.id.title_left_image);
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                CommonUtils.back(EMapGridtFragment.this);
            }
        });

        //Set title text
        TextView textView = (TextView)view.findViewById(R.id.title_center);
        textView.setText(R.string.fun_E_MAP);
        //set add button
        imageView = (ImageView) view.findViewById(R.id.title_right_image);
        imageView.setVisibility(View.VISIBLE);
        imageView.setBackgroundResource(R.drawable.title_add_btn);
        imageView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                //Open EMapManager
                openManager(null);
            }
        });

        //Initialize grid view
        gridView = (GridView) view.findViewById(R.id.emap_grid);
        adapter = new GridAdapter(activity, R.layout.emap_grid_item);
        gridView.setAdapter(adapter);
        updateColumns();

        //Set item clicks
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passing the entry opens the manager in edit mode for that map.
                openManager(entries.get(position));
            }
        });

        //Set item long clicks
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
                                                @Override
                                                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                                                    //Show delete dialog
                                                    showDeleteDialog(position);

                                                    //Prevent click event trigger
                                                    return true;
                                                }
                                            }
        );

        //Set background view
        backgroundView = (ImageView)view.findViewById(R.id.photo_grid_background);
        // Only the empty case is handled here; otherwise the layout's own visibility settings stay
        // in place.
        if(entries.isEmpty()){
            backgroundView.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        }
    }

    /**
     * With a null entry the intent carries only add=true, which is add mode; with an entry it adds
     * the id, name, path and description and overrides add to false. The result comes back to
     * onActivityResult under ACTIVITY_FOR_RESULT_EDIT.
     */
    private void openManager(MapEntry entry){
        //Open map manager
        Intent intent = new Intent();
        intent.setClass(activity, EMapManagerActivity.class);
        intent.putExtra("add", true);

        //If map entry provided
        if(entry != null){
            intent.putExtra("id", entry.entryId);
            intent.putExtra("name", entry.entryName);
            intent.putExtra("path", entry.entryPath);
            intent.putExtra("desc", entry.description);
            intent.putExtra("add", false);
        }

        //Start activity
        startActivityForResult(intent, ACTIVITY_FOR_RESULT_EDIT);
        // Applies the zoom transition to the activity just started.
        activity.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
    }

    /**
     * Runs on the worker thread started by reloadEntries. A file that cannot be decoded leaves its
     * thumbnail null, so that cell keeps the placeholder. Each decoded image posts its own
     * refresh, so thumbnails appear one by one.
     */
    private void loadThumbnails(){
        if(!entries.isEmpty()){
            for(MapEntry e: entries){
                //Decode map image
                Bitmap bm = BitmapFactory.decodeFile(e.entryPath, decodeOptions);

                //Show the loaded bitmap
                if(bm != null) {
                    //Reset image size
                    bm = Bitmap.createScaledBitmap(bm, itemWidth, itemHeight, false);

                    //Set thumbnail
                    e.thumbnail = bm;

                    //Notify data set changed on UI thread
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }
    }

    /**
     * Reuses an open connection, so calling this again does not open a second handle. The decode
     * options and the cell size are set before reloadEntries because the thumbnail thread it
     * starts depends on both.
     */
    private void openDatabase(){
        //Open or create database
        if (database == null || !database.isOpen()){
            database = activity.openOrCreateDatabase("devicechannel.db", Context.MODE_PRIVATE, null);
        }
        decodeOptions = new BitmapFactory.Options();
        // Makes the decoder subsample the file images, so less memory is used before the final
        // scale to cell size.
        decodeOptions.inSampleSize = 3;

        computeItemSize();
        reloadEntries();
    }

    /**
     * Does not refresh the adapter itself: onActivityResult notifies it afterwards, and the first
     * load runs before initViews creates the adapter. Each call starts a new thumbnail thread.
     */
    private void reloadEntries(){
        //Recycle all bitmaps
        for(MapEntry e: entries){
            if(e.thumbnail != null){
                e.thumbnail.recycle();
                e.thumbnail = null;
            }
        }

        //Clear previous entries
        entries.clear();

        //Query all map entries
        Cursor cursor = database.rawQuery("select id,name,path,desc from emap", null);
        while(cursor.moveToNext()) {
            //Create new map entry
            MapEntry e = new MapEntry();

            // The column indexes follow the order of the select list: id, name, path, desc.
            e.entryId = cursor.getInt(0);
            e.entryName = cursor.getString(1);
            e.entryPath = cursor.getString(2);
            e.description = cursor.getString(3);
            //Add entry to list items
            this.entries.add(e);
        }
        // The cursor is closed before the thread starts; the thread reads only the entries list,
        // never the cursor.
        cursor.close();

        //Load thumbnails
        Thread thread = new Thread(){
            public void run(){
                loadThumbnails();
            }
        };

        //Run the thread
        thread.start();
    }

    /**
     * Reserves 48 pixels of width and divides the rest by the column count. A square screen counts
     * as portrait. Example, 1080x1920 portrait: (1080-48)/2 = 516 wide and 496 high. 1920x1080
     * landscape: (1920-48)/3 = 624 wide and 604 high.
     */
    private void computeItemSize(){
        Display display = activity.getWindowManager().getDefaultDisplay();
        int displayWidth = display.getWidth();
        int displayHeight = display.getHeight();
        isPortrait = displayWidth <= displayHeight;

        if(isPortrait){
            //Resize image
            itemWidth = (displayWidth - 16 * 3) / 2;
            itemHeight = itemWidth - 20;
        }
        else {
            //Resize image for landscape
            itemWidth = (displayWidth - 16 * 3) / 3;
            itemHeight = itemWidth - 20;
        }
    }

    /**
     * The column counts match the divisors used in computeItemSize.
     */
    private void updateColumns(){
        if(isPortrait){
            gridView.setNumColumns(2);
        }
        else {
            gridView.setNumColumns(3);
        }
    }

    /**
     * Called from onDestroy. The fields are set to null so that openDatabase's null check and the
     * thumbnail null checks see the resources as gone.
     */
    private void releaseResources(){
        //Release datbase
        if (database != null && database.isOpen()){
            database.close();
            database = null;
        }

        //Recycle images
        for(MapEntry e: entries){
            if(e.thumbnail != null){
                e.thumbnail.recycle();
                e.thumbnail = null;
            }
        }

        //Recycle placeholder
        if(placeholderBitmap != null){
            placeholderBitmap.recycle();
            placeholderBitmap = null;
        }
    }

    /**
     * Reads the fragment's entries list directly, so its count always follows the list. getItem
     * and getItemId return only the position, and callers look the entry up in entries themselves.
     */
    private class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private int layoutResId;

        public GridAdapter(Context context, int layoutId){
            inflater = LayoutInflater.from(context);
            layoutResId = layoutId;
        }

        @Override
        public int getCount() {
            return entries.size();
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
            ViewHolder holder;

            // A new row is inflated only when there is no recycled view; recycled rows keep their
            // view lookups in the tag to avoid findViewById on every bind.
            if(convertView == null){
                convertView = inflater.inflate(layoutResId, null);
                holder = new ViewHolder();

                //Initialize holder views
                holder.idView = (TextView) convertView.findViewById(R.id.emap_item_id);
                holder.thumbnailView = (ImageView)convertView.findViewById(R.id.emap_item_image);
                holder.titleView = (TextView) convertView.findViewById(R.id.emap_item_text);

                //Bind holder to convertview
                convertView.setTag(holder);
            }
            else{
                holder = (ViewHolder)convertView.getTag();
            }

            if(entries.get(position).thumbnail == null){
                holder.thumbnailView.setImageBitmap(placeholderBitmap);
            }
            else{
                holder.thumbnailView.setImageBitmap(entries.get(position).thumbnail);
            }

            holder.titleView.setText(entries.get(position).entryName);
            holder.idView.setText(entries.get(position).description);
            // The entry id is set as the hint, and a TextView shows its hint only when its text
            // (here the description) is empty.
            holder.idView.setHint(String.valueOf(entries.get(position).entryId));

            return convertView;
        }

        class ViewHolder {
            ImageView thumbnailView;
            TextView titleView;
            TextView idView;
        }
    }

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reacts only to an OK result from the manager. It shows the background or the grid in
        // both directions, because an add can turn an empty list into a non-empty one.
        if(requestCode == ACTIVITY_FOR_RESULT_EDIT && resultCode == Activity.RESULT_OK){
            reloadEntries();
            // At first the cells show the placeholder; the reload's thumbnail thread posts more
            // refreshes as images decode.
            adapter.notifyDataSetChanged();

            //Check data exists
            if(entries.isEmpty()){
                backgroundView.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
            }
            else{
                backgroundView.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Recomputes the cell size and orientation, then sets the column count to match.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        //Resize image
        computeItemSize();
        updateColumns();

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Get the activity
        activity = this.getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflate view from resources
        View v = inflater.inflate(R.layout.emap_grid_list, container, false);

        //Initialize
        this.openDatabase();
        this.initViews(v);
        this.loadPlaceholder();

        return v;
    }

    @Override
    public void onDestroy() {
        //Release resources
        releaseResources();

        super.onDestroy();
    }

    /**
     * One row of the emap table. The thumbnail stays null until the worker thread decodes it or
     * recycling clears it.
     */
    class MapEntry {
        public int entryId;
        public String entryName;
        public String entryPath;
        public String description;
        public Bitmap thumbnail;
    }
}
