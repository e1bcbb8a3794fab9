package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.param.ConnectStatusListener;
import com.mm.android.avnetsdk.param.IAV_NetWorkListener;
import com.mm.android.avnetsdk.param.IAV_PlayerEventListener;
import com.mm.android.avplaysdk.IPlayView;
import com.mm.android.avplaysdk.IViewListener;
import com.mm.android.ui.widget.ColorSeekBar;
import com.mm.android.ui.widget.Configure;

public class PushRealPlayActivity extends Activity implements IViewListener,
        IAV_NetWorkListener, IAV_PlayerEventListener, ConnectStatusListener {

    /**
     * Index i here matches mWindows[i] and mColors[i].
     */
    private static final int[] mWindowRes = {R.id.window1, R.id.window2, R.id.window3, R.id.window4 };

    /**
     * The 16 dp text strip in pixels, e.g. 32 px at density 2.0.
     */
    private static final int TEXTHEIGHT = (int) (16 * Configure.screenDensity);

    /*
     * 四个preview窗口
     */
    private Window_module mWindows[] = new Window_module[4];

    /*
     * 颜色调节
     */
    private Color_module mColors[] = new Color_module[4];
    private ColorSeekBar mColorSeekBar;
    private ImageView mColorCurrent, mColorBri, mColorCon, mColorHue, mColorSat;

    private ImageView mMenuColor;
    private ImageView mCurrentMenuView;
    private ImageView mFlingView;

    private boolean mIsPortrait = true;
    private boolean mIsFullScreen = false;
    private boolean mSoundOn = false;
    private int mCurrentChooseId=0;
    private int mSurfaceRootWidth, mSurfaceRootHeight;

    private PopupWindow mPopupWindow;

    private void InitSurfaceView() {


        for (int i = 0; i < 4; i++) {
            final RelativeLayout window = (RelativeLayout) findViewById(mWindowRes[i]);
            mWindows[i] = new Window_module();
            mWindows[i].surfaceRoot = window;
            mWindows[i].surfaceBack = (RelativeLayout) window.findViewById(R.id.preview_back);
            mWindows[i].surfaceView = (SurfaceView) window.findViewById(R.id.preview_surface);

            mWindows[i].surfaceIcon = (ImageView) window.findViewById(R.id.preview_icon);
            mWindows[i].surfaceText = (TextView) window.findViewById(R.id.preview_text);
            mWindows[i].surfaceTalk = (ImageView) window.findViewById(R.id.preview_talk);
            mWindows[i].surfaceRecord = (ImageView) window.findViewById(R.id.preview_record);

            ((IPlayView) mWindows[i].surfaceView).init(this);

            // The size uses mSurfaceRootWidth, mSurfaceRootHeight and mIsFullScreen as they are
            // when this runs.
            resertSurfaceViewSize(i);

            // 第一个窗口默认选中，其余窗口取消选中
            if (i == 0) {
                // Window 0 starts as the selected window and audio channel.
                mWindows[i].choose();
                mCurrentChooseId = 0;
            } else {
                mWindows[i].unChoose();
            }

            //Surface的Touch事件，同时处理双击事件
            mGestureListener gestureListener = new mGestureListener(102);
            // Each window gets its own detector, which receives the surface's touch events.
            mGestureDetectorClass linearGestureDetector = new mGestureDetectorClass(this,
                    gestureListener);
            mDoubleTapListener doubleTapListener = new mDoubleTapListener();
            linearGestureDetector.setOnDoubleTapListener(doubleTapListener);
            mWindows[i].surfaceView.setOnTouchListener(linearGestureDetector);

            //Surface的点击事件--切换选中窗口和音频通道
            mWindows[i].surfaceView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clicking the window that is already selected does nothing; only a click on
                    // another window moves the selection.
                    if (v != mWindows[mCurrentChooseId].surfaceView) {
                        for (int i = 0; i < 4; i++) {
                            if (v == mWindows[i].surfaceView) {
                                if (i == mCurrentChooseId)
                                    continue;
                                // The old window is unmarked before the new one is marked, and
                                // mCurrentChooseId changes last, so it never names a window that
                                // is not marked as chosen.
                                mWindows[mCurrentChooseId].unChoose();

                                // When sound is on, audio plays from only the selected window:
                                // every player is closed first, then the new window's player is
                                // opened. Windows without a player are skipped.
                                if (mSoundOn) {
                                    for (int j = 0; j < 4; j++) {
                                        if (mWindows[j] != null
                                                && mWindows[j].player != null) {
                                            AVNetSDK.AV_CloseAudio(mWindows[j].player);
                                        }
                                    }
                                    if (mWindows[i] != null
                                            && mWindows[i].player != null) {
                                        AVNetSDK.AV_OpenAudio(mWindows[i].player);
                                    }
                                }

                                mWindows[i].choose();
                                mCurrentChooseId = i;
                                break;
                            }
                        }


                        // Refreshes the color bar so it shows the newly selected window's values.
                        getColorState();
                    }
                }
            });
        }

        // 外接PopupWindow View；ImageView即可；
        mFlingView = new ImageView(this);

        mFlingView.setAdjustViewBounds(true);
        mFlingView.setScaleType(ImageView.ScaleType.CENTER);
        mPopupWindow = new PopupWindow(mFlingView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOutsideTouchable(true);
    }

    // 获取当前选中窗口的颜色状态
    private void getColorState() {
        // The color values are read only while the color menu is the current menu.
        if (mCurrentMenuView == mMenuColor) {
            if (mWindows[mCurrentChooseId].player != null) {
                mColors[mCurrentChooseId].getColorConfig(
                        mWindows[mCurrentChooseId].device,
                        mWindows[mCurrentChooseId].num
                );

                if (mColorCurrent == mColorBri) {
                    mColorSeekBar
                            .setProgress(mColors[mCurrentChooseId].mBrightness);
                } else if (mColorCurrent == mColorCon) {
                    mColorSeekBar.setProgress(mColors[mCurrentChooseId].mContrast);
                } else if (mColorCurrent == mColorHue) {
                    mColorSeekBar.setProgress(mColors[mCurrentChooseId].mHue);
                } else if (mColorCurrent == mColorSat) {
                    mColorSeekBar
                            .setProgress(mColors[mCurrentChooseId].mSaturation);
                }
            } else {
                // A window with no player has no color values to read, so the bar is set to 50.
                mColorSeekBar.setProgress(50.0F);
            }
        }
    }

    // 作用：重设surface窗口尺寸，全屏时放大一倍；
    private void resertSurfaceViewSize(int i) {
        LinearLayout.LayoutParams lpp;
        // The cast requires each window root to sit in a LinearLayout; any other parent throws
        // ClassCastException.
        lpp = (LinearLayout.LayoutParams) mWindows[i].surfaceRoot
                .getLayoutParams();
        if (mIsFullScreen) {
            // Full screen doubles the root size, e.g. 240x180 becomes 480x360.
            lpp.width = mSurfaceRootWidth * 2;
            lpp.height = mSurfaceRootHeight * 2;
        } else {
            lpp.width = mSurfaceRootWidth;
            lpp.height =mSurfaceRootHeight;
        }
        mWindows[i].surfaceRoot.setLayoutParams(lpp);

        if (mIsPortrait) {
            // A strip of TEXTHEIGHT is kept below the picture, and the surface is 2 px smaller
            // than its back in each direction. For example, a 240x180 root at density 2 gives a
            // 240x148 back and a 238x146 surface.
            int SurfaceBackWidth = lpp.width;
            int SurfaceBackHeight = lpp.height - TEXTHEIGHT;
            mWindows[i].surfaceBack.setLayoutParams(new RelativeLayout.LayoutParams(
                    SurfaceBackWidth, SurfaceBackHeight));
            int SurfaceViewWidth = SurfaceBackWidth - 2;
            int SurfaceViewHeight = SurfaceBackHeight - 2;
            mWindows[i].surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(SurfaceViewWidth,SurfaceViewHeight));
        } else {
            int SurfaceBackWidth = lpp.width;
            int SurfaceBackHeight = lpp.height - TEXTHEIGHT;
            mWindows[i].surfaceBack.setLayoutParams(new RelativeLayout.LayoutParams(
                    SurfaceBackWidth, SurfaceBackHeight));
            int SurfaceViewWidth = SurfaceBackWidth - 2;
            int SurfaceViewHeight = SurfaceBackHeight - 2;
            mWindows[i].surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(SurfaceViewWidth,SurfaceViewHeight));
        }
    }

    /*
     *双击事件监听，不处理任何事件
     */
    private class mDoubleTapListener implements GestureDetector.OnDoubleTapListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }
        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }
    }
}
