/*
 * Shows an e-map: a background image decoded from the intent's "path" file, with channel icons
 * laid over it at positions from the intent's "desc" string, and returns chosen channel ids to the
 * caller. onCreate sets up views and posts InsertEditEmap, which decodes a down-sampled bitmap,
 * fits it to the layout through an image matrix and adds one icon per id found in the local
 * channels table. EmapTouchListener pans and pinch-zooms the image matrix and moves the icons with
 * it, keeping each icon's stored box, mEmapViewCenter and mCurrentScale in step. In TYPE_ONE mode
 * tapping an icon returns its id at once; in TYPE_ALL mode taps toggle selection and the start
 * button returns every selected id.
 */
package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.AbsoluteLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;

public class EMapShowActivity extends Activity {
	/**
	 * Opened in InitData and closed in onDestroy; only used to check that a channel id exists
	 * before its icon is drawn.
	 */
	private SQLiteDatabase 			 mDataBase;
	private LinearLayout 			 mBtnStartPreview;
	/**
	 * Set on the first tap of the start button so a second tap before finish() sends no second
	 * result; reset when nothing is selected.
	 */
	private boolean 				 mHasStartPreview = false;
	/**
	 * Channel ids passed in as "openlist"; icons for these ids start in the selected state.
	 */
	private ArrayList <Integer>	 	 mOpendList;
	private Handler mHandler = new Handler();
	/**
	 * One entry per drawn icon, holding its view, id, selection state and on-screen box; touch
	 * handling and the returned result both read it.
	 */
	private ArrayList <EmapChannelElement> mChannelList = 	new ArrayList<EmapChannelElement>();
	private static final int BINDRES 			= R.drawable.emap_bind_nor;
	private Bitmap	 		mBitmap;
	private ProgressDialog	mProgressDialog;
	
	private int 	   mChannelViewWidth;  //通道图标宽
	private int 	   mChannelViewHeight; //通道图标高
	/**
	 * The fitted matrix from makeImgSuitSize, reused to snap the image back when a pinch ends
	 * below the fitted scale.
	 */
	private Matrix 	   mEmapViewMatrix;
	private float	   mCurrentScale;    //当前背景图放大倍数
	private float 	   mScale; // 默认背景图放大倍数
	/**
	 * Null until the map is inserted, which makes onTouch pass events on; moved by every committed
	 * drag or zoom, and icons are placed relative to it.
	 */
	private Point 	   mEmapViewCenter; //背景图中心点
	private ImageView  mEmapView;
	private AbsoluteLayout mEmapLayout;
	
	private Activity  mActivity;
	public static final int TYPE_ONE = 1;  
	public static final int TYPE_ALL = 2;
	private int 	  mType;  //显示通道的模式,1代表单模式即只能打开一个，2全部 
	
	private Toast mToast;
	/**
	 * Horizontal scale of the image matrix when the current pinch began, used in the zoom size
	 * estimate.
	 */
	private float preScale;
	/**
	 * Compared in ACTION_MOVE against width × height × bytes per pixel × pinch ratio × preScale;
	 * 0x1000000 is 16,777,216.
	 */
	private final int maxScaleSize = 0x1000000;
	/**
	 * Byte budget for the first decode, 3 × 0x100000 = 3,145,728, compared against height × row
	 * bytes.
	 */
	private final int maxInitBitmapSize = 3*0x100000;
	private float emapBitmapWidth;
	private float emapBitmapHeight;
	/**
	 * Bytes per pixel of the decoded bitmap's config, set in InsertEmap.
	 */
	private float emapRGBAType ;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);       //去掉标题栏
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emap_show);
        // Runs first because it sets mActivity, mType and the icon size that the button setup and
        // later icon placement use.
        InitData();
        InitEmapView();
        mBtnStartPreview = (LinearLayout)findViewById(R.id.start_parent);
        mBtnStartPreview.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
				 if(mHasStartPreview) {
					return;
				}
            	mHasStartPreview = true;
                ArrayList<Integer> ids = new ArrayList<Integer>();
               
                //把所有选中状态的通道加到列表中，返回给调用的Activity
                int nSize = mChannelList.size();
                for (int i = 0; i < nSize; i++) {
                	if(mChannelList.get(i).isSelected) {
                		ids.add(mChannelList.get(i).channelId);
                	}
                }
                if (ids.size() == 0) {
                	showToast(R.string.remote_chn_open_channel_first);
                	mHasStartPreview = false;
                    return;
                }
                Intent intent = new Intent();
                intent.putIntegerArrayListExtra("ids", ids);
                setResult(RESULT_OK, intent);
			    mActivity.finish();
            }
        });
        
        // 单选模式不需要显示开始预览按钮
        if(mType == TYPE_ONE) {
        	mBtnStartPreview.setVisibility(View.GONE);
        }
        
		mProgressDialog = ProgressDialog.show(
				mActivity
				,mActivity.getString(R.string.common_msg_wait)
				,mActivity.getString(R.string.common_msg_opening)
				);
	
		mProgressDialog.setCancelable(false);
		// InsertEditEmap reads the layout's measured size, so it is posted rather than called
		// here; the progress dialog makes onTouch ignore events until it finishes.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				InsertEditEmap();
			}
		}, 500);
    }
	
	private void InitData(){
		mActivity = this;
		Intent intent = getIntent();
	    mOpendList = intent.getIntegerArrayListExtra("openlist");
	    // Defaults to TYPE_ONE; the icon click handler acts only on the values 1 and 2.
	    mType = getIntent().getIntExtra("type", TYPE_ONE); 
	    mDataBase = openOrCreateDatabase("devicechannel.db", MODE_PRIVATE, null);
	    
	    // Zero at creation, so the size of the selected-icon drawable is read here and used for
	    // every icon's box, whichever drawable it shows.
	    if(mChannelViewWidth == 0) {
	    	int[] xY = getIconSize(R.drawable.emap_bind_chose);
			mChannelViewWidth = xY[0];
			mChannelViewHeight = xY[1];
	    }
	}
	
	private void InitEmapView() {
		mEmapLayout = (AbsoluteLayout)findViewById(R.id.emap_show_root);
    	EmapTouchListener touchListener =new EmapTouchListener();
		mEmapLayout.setOnTouchListener(touchListener);
		mEmapLayout.setLongClickable(true);
	}
	
	private void InsertEditEmap() {
		int allscale = 1;
	    String pathName =mActivity.getIntent().getStringExtra("path");
		try {
			// This full-size decode is only used to measure the pixel data, then recycled before
			// the sampled decode.
			mBitmap = BitmapFactory.decodeFile(pathName);
			if (mBitmap != null) {
				// 采样率每翻一倍，图片数据约减为四分之一
				for (int size = mBitmap.getHeight()*mBitmap.getRowBytes(); size > maxInitBitmapSize; size >>= 2) {
					allscale <<= 1;
				}
				mBitmap.recycle();
				
				Options options = new Options();
				options.inSampleSize = allscale;
				mBitmap = BitmapFactory.decodeFile(pathName, options);	
			}
		} catch (OutOfMemoryError e) {

			e.printStackTrace();
			Options options = new Options();
			// After an out-of-memory error the image is decoded once more at a fixed inSampleSize
			// of 3.
			options.inSampleSize =3;
			mBitmap = BitmapFactory.decodeFile(pathName, options);	
			
		}

		// With no bitmap the screen stays open with an empty map; removing the dialog lets onTouch
		// run, and it then returns false since no centre exists.
		if(mBitmap == null){
			try {
				dismissDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			try {
				// Must precede icon placement because it sets mCurrentScale and mEmapViewCenter
				// used in the position formula.
				InsertEmap();
				String channelPos =mActivity.getIntent().getStringExtra("desc");
				if(channelPos != null){
					// The desc format is entries separated by "::", each written as "id,fx,fy". fx
					// and fy are offsets from the map centre as fractions of bitmap width and
					// height; fy places the icon's bottom edge, as the e-map editor stores it.
					String[] channelPosArr = channelPos.split("::");
					int nSize = channelPosArr.length;
					for(int i=0; i<nSize; i++){
						String[] channel = channelPosArr[i].split(",");
						int channelId = Integer.parseInt(channel[0]);
						// Ids with no row in the channels table get no icon.
						if(checkChannelId(channelId)) {
						// Entry "7,0.25,-0.1" with an 800×600 bitmap, mCurrentScale 1.5, centre
						// (540,400) and a 40×50 icon gives x = 300 + 540 − 20 = 820 and y = −90 +
						// 400 − 50 = 260.
						addChannelView(
								(int)(Double.parseDouble(channel[1])*mBitmap.getWidth()*mCurrentScale) 
								+ mEmapViewCenter.x-mChannelViewWidth/2
							//位置计算规则:((channel[1])*背景图宽度*放大比例+背景图中心x坐标-通道图标宽度的一半)
							,(int)(Double.parseDouble(channel[2])*mBitmap.getHeight()*mCurrentScale)
							+mEmapViewCenter.y-mChannelViewHeight
							,Integer.parseInt(channel[0])
							,Double.parseDouble(channel[1])
							,Double.parseDouble(channel[2])
							,BINDRES);
						}
					}
				}
				
				//如果没有通道已预览则禁用开始预览按钮
				if(!hasChannelOpend()){
					mBtnStartPreview.setEnabled(false);
					mBtnStartPreview.startAnimation(UIUtility.changeAlpha());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				try {
					dismissDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}
	}
	
	private void InsertEmap() {
		mEmapView = new ImageView(this);
		// MATRIX scale type lets the touch listener move and scale the image purely through
		// setImageMatrix.
		mEmapView.setScaleType(ScaleType.MATRIX);
		LayoutParams emapViewLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT,0,0);
		mEmapView.setLayoutParams(emapViewLayoutParams);
		mEmapView.setImageBitmap(mBitmap);
		emapBitmapWidth = mBitmap.getWidth();
		emapBitmapHeight = mBitmap.getHeight();
		Bitmap.Config config = mBitmap.getConfig();
		if (config != null) {
			// The bytes-per-pixel value feeds only the zoom limit in ACTION_MOVE.
			switch (config)
			{
			    case ALPHA_8:
			        emapRGBAType = 1; break;
			    case ARGB_4444:case RGB_565:
			        emapRGBAType= 2; break;
			    case ARGB_8888:
			        emapRGBAType = 4;break;
			    default:
			    	emapRGBAType = 4; break;
			}
		} else {
			emapRGBAType = 4;
		}

		// The map view is added before any icon, so every icon is drawn above it.
		mEmapLayout.addView(mEmapView);
		makeImgSuitSize(mEmapLayout.getMeasuredWidth(), mEmapLayout.getMeasuredHeight());
		// Replaces the fill-parent params with the layout's measured size, the same size the
		// matrix was fitted to.
		emapViewLayoutParams = new LayoutParams(mEmapLayout.getMeasuredWidth(),mEmapLayout.getMeasuredHeight(),0,0);
		mEmapView.setLayoutParams(emapViewLayoutParams);
	}

	//添加通道
	private void addChannelView(int x, int y, int channelId, double xInParent, double yInParent,int drawableId) {
		ImageView iconCh = new ImageView(this);
		iconCh.setPadding(1, 1, 1, 1);
		iconCh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finds the element by view identity; the outer break stops the scan once the
				// tapped icon is handled.
				for(int i=0; i<mChannelList.size(); i++) {
					EmapChannelElement channel = mChannelList.get(i);
					if(v == channel.channelView) {
						switch(mType) {  
						case 1: // 返回给调用的Activity被选中的通道
							ArrayList<Integer> ids = new ArrayList<Integer>();
							ids.add(channel.channelId);
			                Intent intent = new Intent();
			                intent.putIntegerArrayListExtra("ids", ids);
			                setResult(RESULT_OK, intent);
						    mActivity.finish();
							break;
						case 2: // 判断状态,不管是，就改为否,不是，就置为是
							if(channel.isSelected) {
								channel.isSelected = false;
								channel.channelView.setImageResource(BINDRES);
							}
							else {
								channel.isSelected = true;
								channel.channelView.setImageResource(R.drawable.emap_bind_chose);
							}
							// Dims and disables the start button while no icon is selected and
							// restores it otherwise.
							if (!hasChannelOpend()) {
								mBtnStartPreview.setEnabled(false);
								mBtnStartPreview.startAnimation(UIUtility.changeAlpha());
							} else {
								mBtnStartPreview.setEnabled(true);
								mBtnStartPreview.clearAnimation();
							}
							break;
						}
						break;
					}
				}
			}
		});
		
		// Appending at the current child count puts each new icon above the map and earlier icons.
		int index =mEmapLayout.getChildCount();
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, x, y);
		mEmapLayout.addView(iconCh, index, lp);
		EmapChannelElement channelElement =new EmapChannelElement();
		// Initial selection comes from the caller's open list, not from the database.
		if (hasOpen(channelId)) {
			iconCh.setImageResource(R.drawable.emap_bind_chose);
			channelElement.isSelected = true;
		}
		else {
			iconCh.setImageResource(drawableId);
			channelElement.isSelected = false;
		}
		channelElement.channelView = iconCh;
		Point startPoint= 	new Point(x, y);
		// start, centre and end describe the icon's box in layout coordinates and are shifted on
		// each committed gesture, while xInParent and yInParent keep the map-relative fractions
		// used to re-place icons after a snap-back.
		Point endPoint 	= 	new Point(x+mChannelViewWidth, y+mChannelViewHeight);
		Point centerPoint=	new Point(x+mChannelViewWidth/2, y+mChannelViewHeight/2);
		channelElement.channelParam = new WindowParam(xInParent, yInParent, startPoint, centerPoint,endPoint);
		channelElement.channelId = channelId;
		mChannelList.add(channelElement);
	}
	
	private boolean checkChannelId(int channelId) {
		// count(*) yields one row; isExist becomes true when that count is above zero.
		String sql = "SELECT count(*) FROM channels WHERE id = " +channelId;
		Cursor cursor = mDataBase.rawQuery(sql, null);
		boolean isExist = false;
		while (cursor.moveToNext()) {
			int count = cursor.getInt(0);
			if (count > 0) {
				isExist = true;
			}
		}
		cursor.close();
		cursor =null;
		return isExist;
	}

	/**
	 * Removes every child view, recycles the bitmap and resets scale, centre, icon size and the
	 * channel list; called from onDestroy.
	 */
	private void clearBitmap(){
		if(mEmapLayout != null) {
			mEmapLayout.removeAllViews();
		}
	     if (mEmapView != null) {
	    	 mEmapView.setImageResource(0);
	    	 mEmapView.setImageBitmap(null);
	    	 mEmapView = null;
	     }
	     if (mBitmap != null) {
	    	 mBitmap.recycle();
	    	 mBitmap =null;
	     }
	     mEmapViewMatrix =	null;
	     mScale =	  		0.f;
	     mCurrentScale =  	0.f;
	     mEmapViewCenter = 	null;
		 mChannelViewWidth = 0;
		 mChannelViewHeight = 0;
		 if(mChannelList != null) {
			 mChannelList.clear();
		 }
	     System.gc();
	}
	private void dismissDialog(){
		// Only a showing dialog is dismissed; until then onTouch consumes and ignores every event.
		if(mProgressDialog !=null&&mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	/**
	 * Returns {0, 0} if the resource cannot be decoded; the temporary bitmap is not kept.
	 */
	private int[] getIconSize(int resID) {
		int[] xY = new int[2];
		Bitmap tempBitmap;
		tempBitmap =BitmapFactory.decodeResource(getResources(), resID);
			if(tempBitmap !=null){
				xY[0] = tempBitmap.getWidth();
				xY[1] = tempBitmap.getHeight();
			}
		return xY;
	}
	/**
	 * True when at least one icon is selected; drives the start button's enabled state.
	 */
	private boolean hasChannelOpend () {
		Iterator <EmapChannelElement> iterator = mChannelList.iterator();
		EmapChannelElement channelElement;
		while (iterator.hasNext()) {
			channelElement = iterator.next();
			if (channelElement.isSelected){
				return true;
			}
		}
		return false;
	}
	private boolean hasOpen(int checkId){
		
		Iterator <Integer> iri =mOpendList.iterator();
		int temp;
		while (iri.hasNext()) {
			temp = iri.next();
			if(temp == checkId){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * For a 1000×750 bitmap in a 1080×1600 layout, xScale is 1.08 and yScale about 2.13, so mScale
	 * is 1.08, the image is 1080×810 and is shifted down by (1600 − 810) / 2 = 395. mScale also
	 * acts as the zoom-out floor.
	 */
	private void makeImgSuitSize(int imgViewWidth , int imgViewHeight){
		float bitmapHeight 	= mEmapView.getDrawable().getIntrinsicHeight();
		float bitmapWidth 	= mEmapView.getDrawable().getIntrinsicWidth();
		
		float xScale = (float)imgViewWidth / bitmapWidth; 
		float yScale = (float)imgViewHeight / bitmapHeight;
		mScale = (xScale < yScale ? xScale : yScale); 
		mCurrentScale =mScale;
		float width = mScale * bitmapWidth; 
		float height = mScale * bitmapHeight; 
		mEmapViewMatrix =  null;
		mEmapViewMatrix = new Matrix(); 
		mEmapViewMatrix.postScale(mScale, mScale, 0.5f, 0.5f);
		mEmapViewMatrix.postTranslate((imgViewWidth - width) / 2, (imgViewHeight - height) / 2); 
		mEmapView.setImageMatrix(mEmapViewMatrix);
		mEmapView.invalidate();
		mEmapView.requestLayout();
		mEmapLayout.invalidate();
		mEmapLayout.requestLayout();
		// Uses the layout's current width and height, not the size passed in.
		mEmapViewCenter=new Point(mEmapLayout.getWidth()/2, mEmapLayout.getHeight()/2);
	}
	
	private void showToast(final int resId) {
		// Skipped once finishing so no toast appears for a closing screen.
		if(!isFinishing()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// One Toast is reused and later calls only replace its text, so rapid calls do
					// not queue several toasts.
					if(mToast == null) {
						mToast = Toast.makeText(EMapShowActivity.this, resId, Toast.LENGTH_LONG);
					}
					
					mToast.setText(resId);
					mToast.setDuration(Toast.LENGTH_SHORT);
					mToast.show();
				}
			});
		}
	}
	
	@Override
	protected void onDestroy() {
		// Drops the delayed InsertEditEmap if the screen is destroyed before it runs, before views
		// and the bitmap are released.
		mHandler.removeCallbacksAndMessages(null);
		clearBitmap();
		if(mDataBase != null) {
			if(mDataBase.isOpen()) {
				mDataBase.close();
				mDataBase = null;
			}
		}
		dismissDialog();
		super.onDestroy();
	}
	/**
	 * During a gesture only the icons' layout params follow the matrix; the stored icon boxes and
	 * mEmapViewCenter change once, when the gesture ends.
	 */
	class EmapTouchListener implements OnTouchListener{
		    float startX;
		    float startY;
		    
		    float midX;
		    float midY;
		    
		    float ZoomStartdis;
		    float ZoomEnddis;
		    
		    /**
		     * Clamped drag offset from the touch-down point; added to the map centre and stored
		     * icon boxes on release.
		     */
		    float desy ;
		    float desx ;
		    
		    /**
		     * Ratio of current to starting finger distance for the ongoing pinch; 1 until the
		     * fingers move.
		     */
		    float Zoomscale;
			/**
			 * Image matrix captured at gesture start; each move rebuilds matrix from it so offsets
			 * and scales do not compound.
			 */
			private Matrix savedMatrix = new Matrix();
			private Matrix matrix = new Matrix();
		    int mode = NONE;
	        final static int NONE = 0;//无模式
	        final static int DRAG = 1;//拖动模式
	        final static int ZOOM = 2;//放大模式
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(mProgressDialog != null && mProgressDialog.isShowing())
				{
					return true;
				}
				// No map centre means the map was never inserted, so the event is passed on.
				if(mEmapViewCenter == null) {
					return false;
				}
				ImageView image= mEmapView;
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_POINTER_DOWN:
						// Clearing the offsets keeps a tap without movement from shifting anything
						// on release.
						desx =0;
						desy = 0;
						if (event.getPointerCount() <= 1) {
							mode = DRAG;
						} else {
							mode = ZOOM;
						}
						
						// With three or more pointers the mode is ZOOM but nothing is captured, so
						// the pinch keeps its earlier start values.
						if(event.getPointerCount() <= 2) {
							if (mode == DRAG) {
								savedMatrix.set(image.getImageMatrix());
								startX = event.getX();
								startY = event.getY();
							}
							else if (mode == ZOOM ) {
								ZoomStartdis = spacing(event);
								midPoint(event);
								savedMatrix.set(image.getImageMatrix());
								matrix.set(savedMatrix);
								Zoomscale = 1;
								float matrixValues [] = new float[9];
								savedMatrix.getValues(matrixValues);
								// Index 0 of the matrix values is the horizontal scale.
								preScale = matrixValues[0];
							}
						}
						break;
					case MotionEvent.ACTION_POINTER_UP:
					case MotionEvent.ACTION_UP:
						if(event.getPointerCount() <= 2) {
							if (mode == ZOOM) {
								float[] matrixValues = new float[9];
								matrix.getValues(matrixValues);
								// Pinch ended below the fitted scale: restore the fitted matrix
								// and rebuild icons around the centre of the layout's visible
								// rect, clamping each inside the fitted bitmap with a 5-pixel
								// margin.
								if (mScale > matrixValues[0]) {
									matrix.set(mEmapViewMatrix);
									Rect rect = new Rect(); 
									mEmapLayout.getLocalVisibleRect(rect);
									int newPosX = (rect.left + rect.right) / 2;
									int newPosY = (rect.top + rect.bottom) / 2;
									int nSize =mChannelList.size();
									mEmapViewCenter.x = newPosX ;
									mEmapViewCenter.y = newPosY ;
									float bitmapWidth  =  mBitmap.getWidth() *mScale; 
									float bitmapHeight =  mBitmap.getHeight() * mScale;
									int newBitmapLeft =(int)(newPosX - bitmapWidth /  2f); 
									int newBitmapRight =(int)(newPosX + bitmapWidth / 2f); 
									int newBitmapTop =(int)(newPosY - bitmapHeight / 2f); 
									int newBitmapBottom =(int)(newPosY + bitmapHeight / 2f); 
									for(int i = 0;i < nSize;i ++){
										// Same placement rule as in InsertEditEmap, with mScale in
										// place of mCurrentScale.
										int x =(int)(mEmapViewCenter.x + bitmapWidth *mChannelList.get(i).channelParam.xInParent - mChannelViewWidth / 2 );
										int y =(int)( mEmapViewCenter.y + bitmapHeight *mChannelList.get(i).channelParam.yInParent - mChannelViewHeight); 
										if (x < newBitmapLeft) {
											x = newBitmapLeft+5;
										}
										 
										if(x > newBitmapRight - mChannelViewWidth){
											x = newBitmapRight - mChannelViewWidth - 5;
										}
							
										if (y > newBitmapBottom - mChannelViewHeight) {
											y = newBitmapBottom - mChannelViewHeight - 5;
										}
										if (y < newBitmapTop) {
											y = newBitmapTop + 5;
										}
										mChannelList.get(i).channelParam.start.x=x;
										mChannelList.get(i).channelParam.start.y=y;
										mChannelList.get(i).channelParam.center.x=mChannelViewWidth/2 + x;
										mChannelList.get(i).channelParam.center.y=mChannelViewHeight/2+ y;
										mChannelList.get(i).channelParam.end.x=mChannelViewWidth+x;
										mChannelList.get(i).channelParam.end.y=mChannelViewHeight+y;
										// Layout params are set here because the snap-back moves
										// icons away from where the pinch left them.
										mChannelList.get(i).channelView.setLayoutParams(new LayoutParams(mChannelViewWidth, mChannelViewHeight, x, y)); 
									}
									mCurrentScale =	mScale;//取得再次缩小到原来的正确尺寸，并将该尺寸赋给变量
								}else{
													
										// Commit the pinch: centre and icon boxes are scaled about
										// the pinch midpoint with the ACTION_MOVE formula,
										// matching the layout params already set there.
										mCurrentScale = mCurrentScale * Zoomscale;//取得本次放大倍数，注意要乘以再上次放大倍数
										mEmapViewCenter.x=(int) ((mEmapViewCenter.x - midX) * Zoomscale + midX);
										mEmapViewCenter.y=(int) ((mEmapViewCenter.y - midY) * Zoomscale + midY);
										int nSize = mChannelList.size();
										for (int i = 0; i < nSize; i++) {
											int x = (int) ((mChannelList.get(i).channelParam.start.x - midX) * Zoomscale + midX + mChannelViewWidth * (Zoomscale - 1)/2);
											int y = (int) ((mChannelList.get(i).channelParam.start.y-midY) * Zoomscale + midY + mChannelViewHeight * (Zoomscale-1));
										
											mChannelList.get(i).channelParam.start.x=x;
											mChannelList.get(i).channelParam.start.y=y;
											mChannelList.get(i).channelParam.center.x=mChannelViewWidth/2+x;
											mChannelList.get(i).channelParam.center.y=mChannelViewHeight/2+y;
											mChannelList.get(i).channelParam.end.x=x+mChannelViewWidth;
											mChannelList.get(i).channelParam.end.y=mChannelViewHeight+y;
									}
								
								}
							}
							if (mode == DRAG) {
								// Commit the drag: the matrix already holds the clamped offset, so
								// the centre and each stored box move by desx and desy.
								matrix.set(image.getImageMatrix());
								mEmapViewCenter.x+=desx;
								mEmapViewCenter.y+=desy;
								int nSize = mChannelList.size();
								for (int i = 0; i < nSize; i++) {
									mChannelList.get(i).channelParam.start.x+=desx;
									mChannelList.get(i).channelParam.center.x+=desx;
									mChannelList.get(i).channelParam.end.x+=desx;

									mChannelList.get(i).channelParam.start.y+=desy;
									mChannelList.get(i).channelParam.center.y+=desy;
									mChannelList.get(i).channelParam.end.y+=desy;
								}

							}
							mode = NONE;
							// Mode is reset so later moves are ignored until the next touch-down.
							image.setImageMatrix(matrix);
						}
						break;
					case MotionEvent.ACTION_MOVE:
						if(mBitmap == null) {
							break;
						}
						// A drag at the fitted scale is ignored, so the map can only be panned
						// after zooming in.
						if (mode == DRAG && mCurrentScale == mScale) {
							break;
						}
						desx = event.getX() - startX;
						desy = event.getY() - startY;
						
						if (mode == DRAG) {
							matrix.set(savedMatrix);
							float[] matrixValues = new float[9];
							savedMatrix.getValues(matrixValues);
							// Values 2 and 5 are the translations and 0 and 4 the scales, so
							// transX + width × scaleX is the image's right edge. With transX −200,
							// the layout's left at 0 and a 300-pixel drag right, desx is capped at
							// 200 so the left edge stops at 0.
							if (matrixValues[2] <= 1 && desx >= 0) {
								if (desx > -matrixValues[2]) {
									desx = -matrixValues[2];
								}
								if (matrixValues[2] >= mEmapLayout.getLeft()) {
									desx = 0;
								}
							}else if (desx <= 0) {
								if (-desx > matrixValues[2] + mBitmap.getWidth()* matrixValues[0] - mEmapLayout.getWidth()) {
									desx = mEmapLayout.getWidth() - mBitmap.getWidth()* matrixValues[0] - matrixValues[2];
								}
								if ((matrixValues[2] + mBitmap.getWidth()* matrixValues[0])<= mEmapLayout.getRight()) {
									desx = 0;
								}
							}
							if (matrixValues[5] >= mEmapLayout.getTop() && desy >= 0
									|| matrixValues[5] + mBitmap.getHeight()
									* matrixValues[4] <= mEmapLayout
									.getBottom() && desy <= 0) {
								desy = 0;
							}else 
							if (matrixValues[5] <= 0 && desy >= 0) {
							
								if (desy > -matrixValues[5]) {
									desy = -matrixValues[5];
								}
							}else if (desy <= 0) {
								if (-desy > matrixValues[5] + mBitmap.getHeight()	* matrixValues[4] - mEmapLayout.getHeight()) {
									desy = mEmapLayout.getHeight() - mBitmap.getHeight()* matrixValues[4] - matrixValues[5];
								}
							}
							matrix.postTranslate(desx, desy);
							int nSize =mChannelList.size();
							for (int i = 0; i < nSize; i++) {
								// During a drag the icons follow through layout params only;
								// stored boxes change on release.
								int x = (int) (mChannelList.get(i).channelParam.start.x + desx);
								int y = (int) (mChannelList.get(i).channelParam.start.y+ desy);
								mChannelList.get(i).channelView.setLayoutParams(new LayoutParams(mChannelViewWidth, mChannelViewHeight, x, y));
							}
						}
						else if (mode == ZOOM) {
							ZoomEnddis = spacing(event);
							
							// For a 1000×800 ARGB_8888 bitmap the product before the ratio is
							// 3,200,000, so with preScale 1 any pinch ratio above about 5.24 is
							// ignored and the last accepted matrix stays.
							if(emapBitmapWidth * emapBitmapHeight * emapRGBAType 
									  * (ZoomEnddis)/ (ZoomStartdis) * preScale>maxScaleSize)
							{
								break;
							}
							Zoomscale = ZoomEnddis / ZoomStartdis;
							matrix.set(savedMatrix);
							matrix.postScale(Zoomscale, Zoomscale,midX,midY);
							int nSize =mChannelList.size();
							for (int i = 0; i < nSize; i++) {
								// Icons keep their size while scaled about the midpoint: the x
								// term keeps the icon's centre on the scaled point, the y term its
								// bottom edge. With start.x 100, midX 300, scale 2 and width 40, x
								// is −80 and the centre −60 = (120 − 300) × 2 + 300.
								int x = (int) ((mChannelList.get(i).channelParam.start.x - midX) * Zoomscale + midX + mChannelViewWidth * (Zoomscale - 1)/2);
								int y = (int) ((mChannelList.get(i).channelParam.start.y-midY) * Zoomscale + midY + mChannelViewHeight * (Zoomscale-1));
								mChannelList.get(i).channelView.setLayoutParams(new LayoutParams(mChannelViewWidth, mChannelViewHeight, x, y));
							}
						}
						image.setImageMatrix(matrix);
						break;
					default:break;
				}
				return true;
			}
			
			
			private float spacing(MotionEvent event) {
				float x = event.getX(0) - event.getX(1);
				float y = event.getY(0) - event.getY(1);
				// Distance between the first two pointers.
				return (float) FloatMath.sqrt(x * x + y * y);
			}
			
			
			private void midPoint(MotionEvent event) {
				// Midpoint of the first two pointers, stored in midX and midY as the pinch pivot.
				midX = event.getX(0) + event.getX(1);
				midY = event.getY(0) + event.getY(1);
				midX /= 2;
				midY /= 2;
				return;
			}
		};
}
