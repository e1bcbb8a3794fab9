/*
 * Shows the .jpg snapshots found under the snapshot folder on external storage, one large image in
 * an ImageSwitcher with a thumbnail Gallery below it. It also lets the user send or delete the
 * current picture. When storage is mounted, onCreate fills mGallery with paths in descending
 * order. Gallery selection, flings on the switcher and deletions all move mTempPosition, and
 * switcherGetView uses it to decode and show a downsampled image. ImageAdapter draws thumbnails
 * from a separate .thumb folder, matched by file name. After any deletion, both back paths return
 * result code 1 with the remaining paths under "paths"; otherwise they return RESULT_OK.
 */
package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PhotoActivity extends Activity implements AdapterView.OnItemSelectedListener, ViewSwitcher.ViewFactory
{
    
    /**
     * Evaluated once, when the class loads, from the external storage root.
     */
    private static final String SDCARD = Environment.getExternalStorageDirectory().getPath();
    
    private static final String IMAGEPATH = SDCARD + "/snapshot/";
    
    /**
     * Thumbnails are looked up here under the same file name as the full image.
     */
    private static final String THUMBPATH = SDCARD + "/snapshot/.thumb/";
    
    private ImageSwitcher mSwitcher;
    
    private Gallery mGalleryView;
    
    private ImageAdapter mImageAdapter;
    
    /**
     * Index into mGallery of the picture on screen; the send and delete actions act on this entry.
     */
    private int mTempPosition;
    
    /**
     * Absolute paths of the snapshots in descending order; the adapter count and the returned
     * "paths" extra both come from this list.
     */
    private ArrayList<String> mGallery = new ArrayList<String>();
    
    private Toast mToast;
    
    private static final int SHOWDIALOG = 111;
    
    /**
     * Set once a file is deleted, so that leaving hands the caller the updated path list.
     */
    private boolean mChanged = false ;
    
    /**
     * Collects matching files recursively into mGallery. The filter keeps only names ending in
     * ".jpg", in any case, so a sub-directory is entered only if its own name ends that way. After
     * each level, the whole list is sorted again in reverse string order: "a/2.jpg" comes before
     * "a/1.jpg".
     */
    private void getFilePath(String ImagePath)
    {
        
        if (ImagePath != null)
        {
            File file = new File(ImagePath);
            File[] files = file.listFiles(new FileFilter()
            {
                
                @Override
                public boolean accept(File myfile)
                {
                    
                    return myfile.getName().toLowerCase().endsWith(".jpg");
                }
            });
            // listFiles gives null when the path isn't a readable directory, and the list is then
            // left unchanged.
            if (files != null)
            {
                for (File currenFile : files)
                {
                    if (currenFile.isDirectory())
                    {
                        getFilePath(currenFile.getPath());
                    }
                    else
                    {
                        mGallery.add(currenFile.getPath());
                    }
                }
                Collections.sort(mGallery, new Comparator<String>()
                {
                    
                    @Override
                    public int compare(String lhs, String rhs)
                    {
                        
                        return rhs.compareTo(lhs);
                    }
                });
            }
        }
    }
  
    
    /**
     * 介绍 显示Toast提醒
     */
    private void showToast(final int resId)
    {
        // Does nothing once the activity is finishing. The toast is posted to the UI thread, and a
        // single Toast is reused, so repeated calls replace its text instead of queuing new
        // toasts.
        if (!this.isFinishing())
        {
            this.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (mToast == null)
                    {
                        mToast = Toast.makeText(PhotoActivity.this, resId, Toast.LENGTH_LONG);
                    }
                    
                    mToast.setText(resId);
                    // The LENGTH_LONG given at creation is overridden here, so every toast shows
                    // for the short time.
                    mToast.setDuration(Toast.LENGTH_SHORT);
                    mToast.show();
                }
            });
        }
        
    }
    
    private Bitmap mBitmapG;
    
    private Bitmap mBitmapS;
    
    /**
     * Loads the picture at position into the switcher in up to two decodes. The first asks for
     * 1/10 scale. If both sides of the result are at least 300 pixels, it is shown. Otherwise that
     * bitmap is recycled and the file is decoded again with a factor from the first result's
     * width. An OutOfMemoryError leaves the previous image on screen; any other exception, such as
     * a bad index, blanks the switcher.
     */
    @SuppressWarnings("deprecation")
    private void switcherGetView(int position)
    {
        try
        {
            try
            {
                BitmapFactory.Options bfoOptions = new BitmapFactory.Options();
                // The decoder may round this factor down to a power of two, so the real reduction
                // can be smaller than 10.
                bfoOptions.inSampleSize = 10;
                Bitmap bitmap = BitmapFactory.decodeFile(mGallery.get(position), bfoOptions);
                if (bitmap != null)
                {
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    if (width >= 300 && height >= 300)
                    {
                        mBitmapS = bitmap;
                    }
                    else
                    {
                        bitmap.recycle();
                        // The width here is the first, already reduced bitmap's. If it is 192
                        // pixels wide, the second pass uses inSampleSize 6. A width under 30 gives
                        // 0, which the decoder treats as 1, a full-size decode.
                        bfoOptions.inSampleSize = width / 30;
                        mBitmapS = BitmapFactory.decodeFile(mGallery.get(position), bfoOptions);
                    }
                    BitmapDrawable d = new BitmapDrawable(getResources(), mBitmapS);
                    mSwitcher.setImageDrawable(d);
                }
                
            }
            catch (OutOfMemoryError e)
            {
            }
        }
        catch (Exception e)
        {
            mSwitcher.setImageDrawable(null);
            e.printStackTrace();
        }
       
    }
    /**
     * ImageSwitcher calls this through setFactory to build its child views. The black background
     * and FIT_CENTER letterbox each picture inside the full area.
     */
    @Override
    public View makeView()
    {
        ImageView i = new ImageView(this);
        i.setBackgroundColor(0xff000000);
        i.setScaleType(ImageView.ScaleType.FIT_CENTER);
        i.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        return i;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo);
        // Starting index from the caller's "index" extra, 0 if absent; it takes effect through
        // setSelection below.
        mTempPosition = getIntent().getIntExtra("index", 0);
        ImageView leftBtn = (ImageView) findViewById(R.id.title_left_image);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setBackgroundResource(R.drawable.title_btn_back);
        leftBtn.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // Result code 1 tells the caller that files were deleted and passes the paths
                // still present; onKeyDown repeats this logic for the hardware back key.
                if(mChanged)
                {
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("paths", mGallery);
                    PhotoActivity.this.setResult(1, intent);
                }
                else
                {
                    PhotoActivity.this.setResult(RESULT_OK, null);
                }
                PhotoActivity.this.finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.title_center);
        // The title is element 1 of a string array resource.
        title.setText(getResources().getStringArray(R.array.push_display_type)[1]);
        title.setVisibility(View.VISIBLE);
        ImageView rightBtn = (ImageView) findViewById(R.id.title_right_image);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setBackgroundResource(R.drawable.title_btn_modify);
        rightBtn.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // The send and delete menu opens only when there is a picture for it to act on.
                if (mGallery != null && !mGallery.isEmpty())
                {
                    showDialog(SHOWDIALOG);
                }
            }
        });

        // Without mounted storage, the switcher and the gallery are never set up, so mSwitcher and
        // mGalleryView stay null and only a toast appears.
        if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
        {
            getFilePath(IMAGEPATH);
            mSwitcher = (ImageSwitcher) findViewById(R.id.switcher);
            mSwitcher.setFactory(this);
            mSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
            mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
            GestureListene gesture = new GestureListene();
            GestureDetectorClass gestureScanner = new GestureDetectorClass(this, gesture);
            // Every touch on the switcher goes to the gesture detector, which reports flings to
            // GestureListene.
            mSwitcher.setOnTouchListener(gestureScanner);
            mSwitcher.setOnLongClickListener(new View.OnLongClickListener()
            {
                
                @Override
                public boolean onLongClick(View v)
                {
                    if (mGallery != null && !mGallery.isEmpty())
                    {
                        showDialog(SHOWDIALOG);
                    }
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
            
            mGalleryView = (Gallery) findViewById(R.id.gallery);
            mImageAdapter = new ImageAdapter(this);
            mGalleryView.setAdapter(mImageAdapter);
            mGalleryView.setOnItemSelectedListener(this);
            // Selecting the index makes the Gallery call onItemSelected, which loads the large
            // image.
            mGalleryView.setSelection(mTempPosition);
        }
        else
        {
            showToast(R.string.common_msg_no_sdcard);
        }
        
    }
    
    @Override
    protected Dialog onCreateDialog(int id)
    {
        // showDialog builds a dialog through this method and reuses it for the same id. The item
        // handler reads mTempPosition when tapped, so it always acts on the picture then on
        // screen.
        if (id == SHOWDIALOG)
        {
            String Menu[] = { getString(R.string.local_file_menu_send),
                    getString(R.string.common_title_del) };
            
            AlertDialog.Builder msgBox = new AlertDialog.Builder(this);
            msgBox.setTitle(R.string.common_msg_title).setCancelable(false)
                    .setItems(Menu, new DialogInterface.OnClickListener()
                    {
                        
                        @SuppressWarnings("deprecation")
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            switch (which)
                            {
                                case 0:
                                    ArrayList<Uri> uris = new ArrayList<Uri>();
                                    uris.add(Uri.parse("file://" + mGallery.get(mTempPosition)));
                                    Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                                    sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                                    sendIntent.setType("image/*");
                                    startActivity(sendIntent);
                                    break;
                                case 1:
                                    File file = new File(mGallery.get(mTempPosition));
                                    if (file.exists())
                                    {
                                        
                                        // Deleting the last entry shows the previous picture and
                                        // drops the tail entry; with 5 items at index 4, picture 3
                                        // is shown. Otherwise the next picture is shown and the
                                        // current entry is removed. With index 2 of 5, picture 3
                                        // moves into index 2, so mTempPosition still points at it.
                                        // With a single picture, index -1 makes switcherGetView
                                        // blank the switcher.
                                        if(mTempPosition>=mGallery.size()-1)
                                        {
                                            switcherGetView(mTempPosition-1);
                                            mGallery.remove(mGallery.size()-1);
                                        }
                                        else
                                        {
                                            switcherGetView(mTempPosition + 1);
                                            mGallery.remove(mTempPosition);
                                        }                                           
                                        mChanged = true;
                                        file.delete();
                                        // Updates the Gallery count from the shrunken mGallery
                                        // before it reselects mTempPosition.
                                        mImageAdapter.notifyDataSetChanged();
                                        mGalleryView.setSelection(mTempPosition);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    })
                    .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener()
                    {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });
            return msgBox.create();
        }
        else
        {
            return super.onCreateDialog(id);
        }
        
    }
    
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // Gallery selection is where mTempPosition is usually set; the setSelection calls from
        // flings and deletions also reach this method.
        mTempPosition = position;
        switcherGetView(position);
    }
    
    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
    }
    
    /**
     * Supplies the Gallery's thumbnail views. Its count follows mGallery, so notifyDataSetChanged
     * after a deletion shrinks the strip. Item and id are both just the position.
     */
    public class ImageAdapter extends BaseAdapter
    {
        private Context mContext;
        
        public ImageAdapter(Context context)
        {
            mContext = context;
            // The first attribute of the Gallery1 styleable gives the item background resource, 0
            // if unset. The TypedArray is recycled once read.
            TypedArray attr = obtainStyledAttributes(R.styleable.Gallery1);
            mGalleryItemBackground = attr.getResourceId(0, 0);
            attr.recycle();
        }
        
        @Override
        public int getCount()
        {
            return mGallery.size();
        }
        
        @Override
        public Object getItem(int position)
        {
            return position;
        }
        
        @Override
        public long getItemId(int position)
        {
            return position;
        }
        
        int mGalleryItemBackground;
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ImageView imageView;
            // A recycled view is reused when the Gallery offers one; otherwise a new ImageView is
            // made.
            if (convertView == null)
            {
                imageView = new ImageView(mContext);
            }
            else
            {
                imageView = (ImageView) convertView;
            }
            try
            {
                // A path ending in "/a.jpg" maps to THUMBPATH + "a.jpg". If no such file exists,
                // the view is returned as it is, without a new image.
                int slashIndex = mGallery.get(position).lastIndexOf("/");
                String gallary = THUMBPATH
                        + mGallery.get(position).substring(slashIndex+1,mGallery.get(position).length());
                File f = new File(gallary);
                if(f.exists())
                {    mBitmapG = BitmapFactory.decodeFile(gallary, null);
                     imageView.setImageBitmap(mBitmapG);
                     imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                     imageView.setBackgroundResource(mGalleryItemBackground);
                }
            }
            catch (OutOfMemoryError e)
            {
               
            }
            
            return imageView;
        }
    }
    
    /**
     * Minimum horizontal travel, in pixels, and minimum speed, in pixels per second, for a fling
     * to count as a page turn.
     */
    private static final int FLING_MIN_DISTANCE = 40;
    
    private static final int FLING_MIN_VELOCITY = 100;
    
    private class GestureListene implements GestureDetector.OnGestureListener
    {
        
        @Override
        public void onLongPress(MotionEvent e)
        {
            
        }
        
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            if (mGallery.size() > 0)
            {
                // A finger moving left by more than 40 pixels at over 100 pixels per second shows
                // the next picture; moving right shows the previous one. For example, a start x of
                // 300, an end x of 200 and a velocity of -800 advance one. Nothing moves past
                // either end.
                if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY)
                {
                    if (mTempPosition != mGallery.size() - 1)
                    {
                        mTempPosition++;
                        switcherGetView(mTempPosition);
                        mGalleryView.setSelection(mTempPosition);
                    }
                }
                else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY)
                {
                    if (mTempPosition != 0)
                    {
                        mTempPosition--;
                        switcherGetView(mTempPosition);
                        mGalleryView.setSelection(mTempPosition);
                    }
                }
            }
            // The fling is never reported as consumed.
            return false;
        }
        
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            return false;
        }
        
        @Override
        public void onShowPress(MotionEvent e)
        {
            
        }
        
        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            return false;
        }
        
        @Override
        public boolean onDown(MotionEvent e)
        {
            // Not consuming the down event leaves the switcher's own touch handling, which drives
            // its long-click listener, free to run.
            return false;
        }
        
    }
    
    /**
     * Lets a GestureDetector serve directly as a view's touch listener by passing each event to
     * onTouchEvent.
     */
    private class GestureDetectorClass extends GestureDetector implements View.OnTouchListener
    {
        
        public GestureDetectorClass(Context context, GestureDetector.OnGestureListener listener)
        {
            super(context, listener);
            
        }
        
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            return onTouchEvent(event);
        }
        
    }
    /**
     * Sets the same result as the title back button before the back key's default handling, which
     * finishes the activity; other keys pass straight through.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        if(keyCode==KeyEvent.KEYCODE_BACK){
            if(mChanged)
            {
                Intent intent = new Intent();
                intent.putStringArrayListExtra("paths", mGallery);
                PhotoActivity.this.setResult(1, intent);
            }
            else
            {
                PhotoActivity.this.setResult(RESULT_OK, null);
            }
        }
  return super.onKeyDown(keyCode, event);
  }
}
