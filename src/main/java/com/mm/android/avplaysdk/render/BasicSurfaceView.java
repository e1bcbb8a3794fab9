/*
 * Decodes video frames through the native player and draws them with a Canvas on a SurfaceView.
 * Each render call runs myDraw. myDraw has DHPlayer decode one frame into an RGBA byte buffer,
 * copies it into an ARGB_8888 Bitmap sized from the reported width and height, and draws it
 * stretched to the window rectangle. stopRender and myDraw work together through mStopEvent: the
 * stop call blocks until the next myDraw clears the surface and frees the bitmap. setPlayer must
 * come before rendering, and init must supply the listener that hears about memory failures.
 */
package com.mm.android.avplaysdk.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.mm.android.avplaysdk.AVPlayer;
import com.mm.android.avplaysdk.IPlayView;
import com.mm.android.avplaysdk.IViewListener;
import com.mm.android.avplaysdk.nativeplayer.DHPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class BasicSurfaceView extends SurfaceView implements SurfaceHolder.Callback, IPlayView {
    private SurfaceHolder mHolder;
    /**
     * Filled by decodeOneVideoFrame; index 0 holds the frame width and index 1 its height, and
     * these two size the Bitmap and the RGB buffer.
     */
    int[] videoInfo = new int[3];

    private ByteBuffer mRgbSource;
    private Rect mRect;
    private RectF mRectF;
    private Rect mWindRect;
    private Paint mPaint;
    private int mTextureSize;
    private int mWidth;
    private int mHeight;
    private boolean isSelect = false;
    public boolean mNeedCamera = false;
    /**
     * Empty arrays used only as monitors: mStopEvent pairs the wait in stopRender with the notify
     * in myDraw, and m_snapShotLock is notified when a snapshot thread ends.
     */
    private byte[] mStopEvent = new byte[0];
    private boolean mChange = false;
    private boolean mSnapShot = false;
    private boolean mStop = false;

    private IViewListener m_viewListener = null;
    private AVPlayer m_avPlayer = null;

    private byte[] m_snapShotLock = new byte[0];
    private String m_strFileName = null;
    private int m_nQuality = 0;
    private boolean m_bRender = true;

    private static final String NAMESPACE = "http://schemas.android.com/apk/res/android";
    private boolean isOnDraw;
    private Bitmap mBitmap;
    private  Matrix mMatrix = new Matrix();
    private int mVideoWidth;
    private int mVideoHeight;
    private int extHeight;


    public BasicSurfaceView(Context context) {
        super(context);
        mHolder = getHolder();

        mPaint = new Paint();
        mPaint.setColor(Color.BLACK);
        mPaint.setDither(true);
        mPaint.clearShadowLayer();
        mPaint.setFilterBitmap(true);

        mHolder.addCallback(this);
        // Used for the first RGB buffer (352*352*4 bytes) and, with the 238x238 window, until
        // surfaceChanged reports the real size.
        mTextureSize = 352;
        mWidth = 238;
        mHeight = 238;
        mWindRect = new Rect(0, 0, mWidth, mHeight);
    }

    public BasicSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHolder = getHolder();

        mPaint = new Paint();
        mPaint.setColor(Color.BLACK);              //画笔颜色 为黑色
        mPaint.setDither(true);                    //防抖动
        mPaint.clearShadowLayer();
        mPaint.setFilterBitmap(true);

        mHolder.addCallback(this);
        mTextureSize = 352;
        // Reads the layout sizes as plain ints from the Android namespace, falling back to 238
        // when an attribute is absent.
        mWidth = attrs.getAttributeIntValue(NAMESPACE, "layout_width", 238);
        mHeight = attrs.getAttributeIntValue(NAMESPACE, "layout_height", 238);
        mWindRect = new Rect(0, 0, mWidth, mHeight);

    }

    private void clear() {
        mRgbSource =null ;
    }

    @Override
    public void enableRender(boolean bEnable) {


        m_bRender = bEnable;
    }

    @Override
    public boolean getEnableRender() {
        return m_bRender;
    }

    public int getExtHeight() {
        return extHeight;
    }


    public float getScale() {
        return -1.0f;
    }

    public float getTranslateX() {
        return -1.0f;
    }

    public float getTranslateY() {
        return -1.0f;
    }

    @Override
    public boolean init(IViewListener viewListener) {
        if(viewListener == null){
            return false;
        }
        m_viewListener = viewListener;

        return true;
    }

    public boolean isOnDraw() {
        return isOnDraw;
    }

    public boolean isSelect() {
        return isSelect;
    }

    /**
     * Shares the view's monitor with surfaceChanged, so a size change and a draw never work on the
     * canvas at the same time.
     */
    public synchronized void myDraw() {
        int nDecodeFrame=0;
        // Stop path: wake the caller blocked in stopRender, clear the window to transparent, then
        // drop the RGB buffer and bitmap so the next start allocates them again.
        if(mStop){
            synchronized (mStopEvent) {
                mStopEvent.notify();
            }

            Canvas c = mHolder.lockCanvas(mWindRect);
            if (c != null) {
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.STROKE);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                c.drawPaint(paint);
                mHolder.unlockCanvasAndPost(c);
            }


            mRgbSource=null;
            if(mBitmap!=null){
                mBitmap.recycle();
                mBitmap=null;
            }
        }
        else {
            if (mRgbSource == null) {
                // For the default 352 this is 352*352*4 = 495616 bytes, four bytes per ARGB_8888
                // pixel.
                mRgbSource = ByteBuffer.allocate(mTextureSize * mTextureSize * 4);//按纹理尺寸分配初始RGB缓冲区

            }
            // The return value picks the branch below: positive means a frame is in mRgbSource and
            // is drawn, negative means the buffer is too small for the size in videoInfo, anything
            // else redraws the last bitmap. With rendering disabled the call is still made, but
            // nothing is drawn.
            nDecodeFrame = DHPlayer.decodeOneVideoFrame(m_avPlayer.getNativePlayer(),
                    mRgbSource.array(), videoInfo, m_bRender);
            if (m_bRender) {//调用方法画图，如果m_bRender为true就直接显示
                if (nDecodeFrame > 0) {
                    Canvas c = null;
                    try {
                        c = mHolder.lockCanvas(mWindRect);

                        if(c==null){
                            return;
                        }

                        if (mBitmap == null) {//首次绘制时创建Bitmap
                            mVideoWidth = videoInfo[0];
                            mVideoHeight = videoInfo[1];
                            mRect = new Rect(0, 0, mVideoWidth, mVideoHeight);
                            mRectF = new RectF(0, 0,mWidth,mHeight);
                            mBitmap = Bitmap.createBitmap(mVideoWidth, mVideoHeight, Bitmap.Config.ARGB_8888);
                        }
                        // A size change, for example 704x576 to 1280x720, recycles the old bitmap
                        // and makes a new one, so copyPixelsFromBuffer receives a buffer that
                        // matches the bitmap's size.
                        if(mVideoWidth != videoInfo[0] || mVideoHeight != videoInfo[1]) {
                            mVideoWidth = videoInfo[0];
                            mVideoHeight = videoInfo[1];
                            mRect = new Rect(0, 0, mVideoWidth, mVideoHeight);
                            mBitmap.recycle();
                            mBitmap=null;
                            mBitmap = Bitmap.createBitmap(mVideoWidth, mVideoHeight, Bitmap.Config.ARGB_8888);
                        }

                        if(mChange){
                            mRectF = new RectF(0, 0,mWidth,mHeight);
                            mChange=false;
                        }
                        // The target rectangle is painted black before the frame is drawn over it.
                        c.drawRect(mRectF,mPaint);
                        mBitmap.copyPixelsFromBuffer(mRgbSource);
                        // copyPixelsFromBuffer moves the buffer position forward; without the
                        // rewind the next copy would start past the data.
                        mRgbSource.position(0);

                        c.setMatrix(mMatrix);
                        c.drawBitmap(mBitmap, mRect, mRectF, mPaint);
                    }catch (OutOfMemoryError e) {
                        m_viewListener.onViewMessage(1, this, 0);
                        e.printStackTrace();
                        System.gc();
                    }finally {
                        if (c != null) {
                            mHolder.unlockCanvasAndPost(c);
                        }
                    }
                } else if (nDecodeFrame < 0){//RGB缓冲区不足，按视频分辨率重新分配
                    try {
                        // For example, a 1280x720 frame needs 1280*720*4 = 3686400 bytes. If that
                        // allocation fails, mStop sends the next call down the stop path and the
                        // listener gets message 1.
                        mRgbSource = ByteBuffer.allocate(videoInfo[0] * videoInfo[1] * 4);

                    }catch (OutOfMemoryError e) {
                        mStop=true;
                        mRgbSource=null;
                        m_viewListener.onViewMessage(1, this, 0);
                        System.gc();
                    }
                    Log.d("aa", "source not enough");
                } else {//其他情况画背景
                    // mChange is not reset here, so the rectangle is rebuilt on each such pass
                    // until a decoded frame resets it.
                    if(mChange){
                        mRectF = new RectF(0, 0,mWidth,mHeight);

                    }
                    Canvas c = null;
                    try {
                        c = mHolder.lockCanvas(mWindRect);
                        if(c!=null){
                            c.drawRect(mRectF,mPaint);
                            if(mBitmap!=null){
                                c.setMatrix(mMatrix);
                                c.drawBitmap(mBitmap, mRect, mRectF, mPaint);
                            }

                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (c != null) {
                            mHolder.unlockCanvasAndPost(c);
                        }
                    }
                }
                // Taken only after a draw pass, so the bitmap holds the frame just shown.
                if (mSnapShot) {
                    mSnapShot = false;
                    snapShot();
                }
            }
        }
    }

    @Override
    public void render() {
        myDraw();
    }

    public void scale(float scale) {

        if(mMatrix!=null){

        }

    }

    public void setExtHeight(int extHeight) {
        this.extHeight = extHeight;
    }

    @Override
    public void setFrameMode(boolean singleFrame) {

    }

    public void setIdentity() {
    }

    public void setOnDraw(boolean isOnDraw) {
        this.isOnDraw = isOnDraw;
    }

    @Override
    public void setPlayer(AVPlayer avPlayer) {
        m_avPlayer = avPlayer;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;

    }

    /**
     * On a new thread, writes mBitmap as a JPEG at quality m_nQuality to m_strFileName, but only
     * when external storage is mounted. It creates one missing parent directory level.
     * m_snapShotLock is notified at the end, except when that directory could not be created.
     */
    public void snapShot() {
        new Thread() {
            public void run() {
                if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    FileOutputStream fos = null;

                    try {
                        // The directory is everything before the last '/', so "/a/b/c.jpg" gives
                        // "/a/b".
                        String strPathName = m_strFileName.substring(0, m_strFileName.lastIndexOf('/'));

                        File pathFile = new File(strPathName);
                        // the directory cannot be created: leave without notifying
                        if(!pathFile.exists() && !pathFile.mkdir()) {
                            return;
                        }
                        File file = new File(m_strFileName);
                        fos = new FileOutputStream(file);
                        mBitmap.compress(Bitmap.CompressFormat.JPEG, m_nQuality, fos);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                synchronized (m_snapShotLock) {
                    m_snapShotLock.notify();
                }
            }

        }.start();
    }


    public boolean start() {
        startRender();
        return true;
    }

    public void startEPTZ() {

    }

    public void startRender() {

        mStop = false;
    }


    public boolean stop() {
        stopRender();
        return true;
    }

    public void stopEPTZ() {

    }

    /**
     * Sets mStop and, only when rendering is enabled, waits until myDraw takes its stop path and
     * notifies, so render must keep being called for this to return. mStop is set while holding
     * the monitor, and myDraw takes the same monitor to notify, so the notify cannot arrive before
     * the wait begins.
     */
    public void stopRender() {
        synchronized (mStopEvent) {
            try {
                mStop = true;
                if (m_bRender) {
                    mStopEvent.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * A zero width or height keeps the previous size. Otherwise the new size is stored and mChange
     * tells myDraw to rebuild its target rectangle. If a frame was drawn before, it is redrawn at
     * once, stretched over the whole window.
     */
    public synchronized void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if(width==0||height==0){
        }
        else {
            mWidth = width;
            mHeight = height;
            mChange = true;
        }
        mWindRect = new Rect(0, 0, mWidth, mHeight);
        if(mBitmap!=null&&mRectF!=null){
            Canvas c = mHolder.lockCanvas(mWindRect);
            Paint paint = new Paint();
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            c.setMatrix(mMatrix);
            c.drawBitmap(mBitmap, mRect, mWindRect, paint);
            mHolder.unlockCanvasAndPost(c);
        }

    }

    public void surfaceCreated(SurfaceHolder holder) {

        Log.d("surface", "surfaceCreated : old holder " + mHolder);
        Log.d("surface", "surfaceCreated: new holder " + holder);

    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d("surface", "surfaceDestroyed");
    }

    public void translate(float x, float y) {
    }


    /**
     * Only the RGB buffer is dropped; the bitmap is released by the stop path of myDraw.
     */
    @Override
    public void uninit() {
        clear();
    }
}
