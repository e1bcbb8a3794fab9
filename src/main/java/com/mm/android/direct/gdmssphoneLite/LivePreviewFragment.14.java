package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.FloatMath;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.param.AV_IN_PTZ;
import com.mm.android.avnetsdk.param.AV_OUT_PTZ;
import com.mm.android.avnetsdk.param.ConnectStatusListener;
import com.mm.android.avnetsdk.param.IAV_NetWorkListener;
import com.mm.android.avnetsdk.param.IAV_NotifyProcess;
import com.mm.android.avnetsdk.param.IAV_PlayerEventListener;
import com.mm.android.avnetsdk.param.IAV_TalkStatusNotify;
import com.mm.android.avplaysdk.IViewListener;
import com.mm.android.manager.DisconnectEventListener;
import com.mm.android.manager.ILoginResultListener;
import com.mm.android.manager.IPlayerEventListenr;
import com.mm.android.manager.RealplayerManager;

public class LivePreviewFragment extends Fragment implements IViewListener, IAV_NetWorkListener,
        IAV_PlayerEventListener, ConnectStatusListener, IPlayerEventListenr,
        ILoginResultListener, DisconnectEventListener, MainActivity.OnExitListener,
        IAV_NotifyProcess, IAV_TalkStatusNotify {
    private AbsoluteLayout mScreenWallLayout;
    private LinearLayout mHorCloudFunctionyout;
    private Activity mActivity;
    /**
     * mWindowViews holds 16 on-screen views indexed by mCurrentViewId. mWindows has 256 slots
     * indexed by getCurrentIndex().
     */
    private Window_widget_module[] mWindowViews = new Window_widget_module[16];
    private Window_module_new[] mWindows = new Window_module_new[256];
    private boolean mIsPortrait = true;
    private Animation mAnimation;
    private boolean mIsFavMode = false;
    private int mPreviewParentWidth;
    private int mPreviewParentHeight;
    private boolean mIsLongClick = false;
    /**
     * Acts as both the gesture detector and the touch listener. onTouch handles EPTZ, PTZ pinches
     * and window dragging, and also forwards events to its own onTouchEvent.
     */
    private class mGestureDetectorClass extends GestureDetector implements View.OnTouchListener {

        /**
         * Digital zoom limits: 1x is the unzoomed image and 3x the maximum.
         */
        static final float SCALE_MAX = 3.0f;
        static final float SCALE_MIN = 1.0f;
        static final int NONE = 0;
        static final int DRAG = 1;
        static final int ZOOM = 2;
        int clickX = 0;
        int clickY = 0;
        /**
         * Gesture state kept across events: NONE, DRAG for one finger, or ZOOM for two fingers.
         */
        int mode = NONE;
        float preX = 0;
        float preY = 0;
        float currentScale = 1.0f;
        float zoomStartdis;
        float zoomEnddis;
        float startZoomScale;
        float startLength = 0, endLength = 0;

        public mGestureDetectorClass(Context context,
                GestureDetector.OnGestureListener listener) {
            super(context, listener);
        }

        /**
         * Distance in pixels between the first two pointers. It needs at least two pointers, which
         * callers ensure through the pointer count or ZOOM mode.
         */
        private float spacing(MotionEvent event) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return FloatMath.sqrt(x * x + y * y);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float corrextedX = 0;
            float corrextedY = 0;
            // The size is read before any branch so the dragged window keeps it when its layout
            // params are replaced.
            int w = mWindowViews[mCurrentViewId].surfaceRoot.getWidth();
            int h = mWindowViews[mCurrentViewId].surfaceRoot.getHeight();
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Recorded on every touch, relative to the screen wall, as the origin for window
                // dragging. It is reset to 0 on up or cancel.
                clickX = (int) event.getRawX() - mScreenWallLayout.getLeft();
                clickY = (int) event.getRawY() - mScreenWallLayout.getTop();
                break;
            }
            // Cloud-mode handling applies only while the current window is playing. Otherwise a
            // window with a player item is dragged once mIsLongClick is set.
            if (mCurrentWindowMode == WindowMode.CLOUDMODE
                    && mWindows[getCurrentIndex()].isPlaySuccess()) {
                if (mIsEptz) {
                    float scale;
                    float corrextedTemp;
                    float corrextedWindow;
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // For ACTION_POINTER_DOWN the count already includes the new finger, so a
                        // second finger switches to ZOOM and records the start spacing. One finger
                        // starts an EPTZ drag from its raw position.
                        if (event.getPointerCount() <= 1) {
                            mode = DRAG;
                        } else {
                            mode = ZOOM;
                        }
                        startZoomScale = realplayerManager
                                .getScale(getCurrentIndex());
                        if (mode == DRAG) {
                            preX = event.getRawX();
                            preY = event.getRawY();
                            realplayerManager.startEPTZ(getCurrentIndex());
                        } else if (mode == ZOOM) {
                            zoomStartdis = spacing(event);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                        if (mode == ZOOM) {
                            scale = realplayerManager
                                    .getScale(getCurrentIndex());
                            // On release, a scale below 1x is reset to identity and one above 3x
                            // is scaled back to exactly 3x.
                            if (scale < SCALE_MIN) {
                                realplayerManager.setIdentity(getCurrentIndex());
                            }
                            if (scale > SCALE_MAX) {
                                realplayerManager.scale(getCurrentIndex(),
                                        SCALE_MAX / scale);
                            }
                            // Restarting at 1 makes the next pinch's incremental factors start
                            // fresh.
                            currentScale = 1.0f;
                        }
                        if (mode == DRAG) {
                            preX = 0;
                            preY = 0;
                        }
                        scale = realplayerManager.getScale(getCurrentIndex());
                        float tx = realplayerManager
                                .getTranslateX(getCurrentIndex());
                        float ty = realplayerManager
                                .getTranslateY(getCurrentIndex());
                        // Coordinates here are normalized so the window spans -1 to 1 and the
                        // image spans tx ± scale. Any image edge that has moved inside the window
                        // is pulled back to ±1. Example: scale 2 and tx 1.5 put the left edge at
                        // -0.5, so corrextedX = -1 - (-0.5) = -0.5 and tx ends at 1.0 with the
                        // left edge at -1.
                        corrextedTemp = ty + 1.0f * scale;
                        corrextedWindow = tx - 1.0f * scale;
                        // Pull the image back so no empty border shows inside the window
                        corrextedX = corrextedWindow > -1 ? -1
                                - corrextedWindow : (tx + 1.0f * scale) < 1 ? 1
                                - (tx + 1.0f * scale) : 0;
                        // Y gets the same treatment. The ty + scale edge is checked first, and the
                        // ty - scale edge only if the first one is fine.
                        if (corrextedTemp < 1) {
                            corrextedY = 1 - corrextedTemp;
                        } else if (ty + -1.0f * scale > -1) {
                            corrextedY = -1 - (ty + -1.0f * scale);
                        }
                        realplayerManager.translate(mCurrentViewId, corrextedX,
                                corrextedY);
                        // Lifting any finger ends the gesture: EPTZ is stopped and mode returns to
                        // NONE. Moves from a finger still down are then ignored until the next
                        // down event.
                        realplayerManager.stopEPTZ(getCurrentIndex());
                        mode = NONE;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mode == DRAG) {
                            // Panning applies only when zoomed. At exactly 1x the move is dropped
                            // and never reaches the gesture detector.
                            if (realplayerManager.getScale(getCurrentIndex()) == 1.0f) {
                                return false;
                            }
                            // Pixels become normalized units where the full parent width is 2.
                            // Example: a 250 px move on a 1000 px wide parent is 0.5. Y is negated
                            // because raw screen y grows downward.
                            float distanceX = (event.getRawX() - preX) * 2
                                    / mPreviewParentWidth;
                            float distanceY = -(event.getRawY() - preY) * 2
                                    / mPreviewParentHeight;
                            realplayerManager.translate(mCurrentViewId,
                                    distanceX, distanceY);
                            preX = event.getRawX();
                            preY = event.getRawY();
                        } else if (mode == ZOOM) {
                            scale = realplayerManager
                                    .getScale(getCurrentIndex());
                            zoomEnddis = spacing(event);
                            float ratio = zoomEnddis / zoomStartdis;
                            float tempScale = startZoomScale * ratio;
                            float zoomScale;
                            // A clamp step sets the scale to exactly the limit by dividing by the
                            // current scale. Example: a current scale of 2.5 against the limit of
                            // 3 gives a factor of 1.2.
                            if (tempScale >= SCALE_MAX) {
                                zoomScale = SCALE_MAX / scale;
                            } else if (tempScale <= SCALE_MIN) {
                                zoomScale = SCALE_MIN / scale;
                            } else {
                                // scale() multiplies the current scale, so only the change since
                                // the last move is applied, and currentScale holds the ratio
                                // already applied. Example: fingers go from 200 to 300 to 400 px
                                // apart. The first move applies 1.5, the second 2 / 1.5 ≈ 1.33,
                                // for a total of 2.
                                zoomScale = ratio / currentScale;
                            }
                            realplayerManager.scale(getCurrentIndex(),
                                    zoomScale);
                            currentScale = ratio;
                        }
                        break;
                    }
                    return onTouchEvent(event);
                } else {
                    // Without EPTZ, single-finger events go only to the gesture detector.
                    // Two-finger pinches drive camera PTZ instead.
                    if (event.getPointerCount() <= 1) {
                        return onTouchEvent(event);
                    }
                    mStartFlingTime = System.currentTimeMillis();
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_POINTER_DOWN:
                        startLength = spacing(event);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                        endLength = spacing(event);
                        // A zero spacing at either end skips the command.
                        if (startLength > 0 && (endLength > 0)) {
                            // A pinch that closes by more than 100 px sends command type 5, and
                            // one that opens by more than 150 px sends type 4. Anything in between
                            // sends nothing. Each command is started, then resent 200 ms later
                            // with bStop set, so one pinch gives one short movement of step
                            // mPTZStep.
                            if (startLength - endLength > 100) {
                                Log.d("fling", "small");
                                AV_IN_PTZ inParameter = new AV_IN_PTZ();
                                inParameter.nChannelID = getChannelNumByIndex();
                                inParameter.nType = 5;
                                inParameter.nParam1 = 0;
                                inParameter.nParam2 = mPTZStep;
                                inParameter.nParam3 = 0;
                                inParameter.bStop = false;
                                AV_OUT_PTZ outParameter = new AV_OUT_PTZ();
                                showFlingIcon(8);
                                AVNetSDK.AV_ControlPTZ(
                                        getLoginHandleByIndex(getCurrentIndex(),
                                                0), inParameter, outParameter);
                                mHandler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        AV_IN_PTZ inParameter = new AV_IN_PTZ();
                                        inParameter.nChannelID = getChannelNumByIndex();
                                        inParameter.nType = 5;
                                        inParameter.nParam1 = 0;
                                        inParameter.nParam2 = mPTZStep;
                                        inParameter.nParam3 = 0;
                                        inParameter.bStop = true;
                                        AV_OUT_PTZ outParameter = new AV_OUT_PTZ();
                                        AVNetSDK.AV_ControlPTZ(
                                                getLoginHandleByIndex(
                                                        getCurrentIndex(), 0),
                                                inParameter, outParameter);
                                    }
                                }, 200);
                            } else if (endLength - startLength > 150) {
                                Log.d("fling", "large");
                                AV_IN_PTZ inParameter = new AV_IN_PTZ();
                                inParameter.nChannelID = getChannelNumByIndex();
                                inParameter.nType = 4;
                                inParameter.nParam1 = 0;
                                inParameter.nParam2 = mPTZStep;
                                inParameter.nParam3 = 0;
                                inParameter.bStop = false;
                                AV_OUT_PTZ outParameter = new AV_OUT_PTZ();
                                showFlingIcon(9);
                                AVNetSDK.AV_ControlPTZ(
                                        getLoginHandleByIndex(getCurrentIndex(),
                                                0), inParameter, outParameter);
                                mHandler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        AV_IN_PTZ inParameter = new AV_IN_PTZ();
                                        inParameter.nChannelID = getChannelNumByIndex();
                                        inParameter.nType = 4;
                                        inParameter.nParam1 = 0;
                                        inParameter.nParam2 = mPTZStep;
                                        inParameter.nParam3 = 0;
                                        inParameter.bStop = true;
                                        AV_OUT_PTZ outParameter = new AV_OUT_PTZ();
                                        AVNetSDK.AV_ControlPTZ(
                                                getLoginHandleByIndex(
                                                        getCurrentIndex(), 0),
                                                inParameter, outParameter);
                                    }
                                }, 200);
                            }
                        }
                    }
                }
            } else if (realplayerManager.getPlayerItem(getCurrentIndex()) == null) {
            } else {
                // 拖动
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mIsLongClick) {
                        // On release or cancel the window always snaps back to its start position
                        // at its original size. It is then either closed, if delete is selected,
                        // or restored via hideSurfaceBack.
                        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(w, h,
                                mWindowViews[mCurrentViewId].WindowParam.start.x,
                                mWindowViews[mCurrentViewId].WindowParam.start.y);
                        mWindowViews[mCurrentViewId].surfaceRoot
                                .setLayoutParams(params);
                        if (mDeleteWindow.getContentView().isSelected()) {
                            closeOneWindow(getCurrentIndex(), 111);
                        } else {
                            mWindowViews[mCurrentViewId].hideSurfaceBack();
                        }
                        mIsLongClick = false;
                    }
                    if ((Boolean) mContralView.getTag()) {
                        mContralView.bringToFront();
                    }
                    mDeleteWindow.dismiss();
                    clickX = 0;
                    clickY = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mIsLongClick) {
                        // The finger's offset from the point recorded on ACTION_DOWN is added to
                        // the window's start, so the window follows the finger.
                        int changeX = (int) (event.getRawX()
                                - mScreenWallLayout.getLeft() - clickX);
                        int changeY = (int) (event.getRawY()
                                - mScreenWallLayout.getTop() - clickY);
                        int moveX = changeX + mWindowViews[mCurrentViewId].WindowParam.start.x;
                        int moveY = changeY + mWindowViews[mCurrentViewId].WindowParam.start.y;
                        mWindowViews[mCurrentViewId].surfaceRoot.bringToFront();
                        mWindowViews[mCurrentViewId].surfaceRoot
                                .setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, moveX,
                                        moveY));
                        // While dragging, moving the window's center to within the delete popup's
                        // height of the wall top selects the delete target. That selection decides
                        // the outcome on release.
                        if (mWindowViews[mCurrentViewId].WindowParam.center.y
                                + changeY <= mScreenWallLayout.getTop()
                                + mDeleteWindow.getContentView().getHeight()) {
                            mDeleteWindow.getContentView().setSelected(true);
                        } else {
                            mDeleteWindow.getContentView().setSelected(false);
                        }
                    }
                    break;
                }
            }
            // 双指放大缩小
            return (event.getPointerCount() > 1) ? false : onTouchEvent(event);
        }
    }

    private WindowMode mCurrentWindowMode = WindowMode.Four;
    private WindowMode mPreWindowMode = WindowMode.Four;
    /**
     * NONE means no temporary mode is saved.
     */
    private WindowMode mTempWindowMode = WindowMode.NONE;

    private class mDoubleTapListener implements GestureDetector.OnDoubleTapListener {

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            if (mIsFavMode) {
                return false;
            }
            // 256 is the size of mWindows. In fragment modes 2 and 3, and during playback, a
            // double tap never changes the layout.
            if (getCurrentIndex() < 256
                    && mFragmentMode != 3
                    && mFragmentMode != 2
                            && !mIsPlayback) {
                // In one-window mode a double tap returns to the previous layout. If that layout
                // was cloud mode, the cloud menu is reopened in its portrait or landscape variant.
                // From any multi-window layout a double tap switches to one window.
                if (isOneWindow()) {
                    if (mPreWindowMode == WindowMode.CLOUDMODE) {
                        clearPreMenuIcon();
                        normalMode(WindowMode.CLOUDMODE, true, false);
                        if (mIsPortrait) {
                            mMenuCloud.setSelected(true);
                            mCurrentMenuView = mMenuCloud;
                            mMenuSecondCloud.setVisibility(View.VISIBLE);
                            mMenuSecondCloud.startAnimation(mAnimation);
                        } else {
                            mMenuHorCloud.setSelected(true);
                            Animation menuSlideAnimation = AnimationUtils
                                    .loadAnimation(mActivity,
                                            R.anim.menu_slide_right);
                            mHorIsShowSecondMenu = true;
                            stopHideHorMenu();
                            mHorCloudFunctionyout.setVisibility(View.VISIBLE);
                            mHorCloudFunctionyout
                                    .startAnimation(menuSlideAnimation);
                        }
                    } else {
                        if (mCurrentWindowMode == WindowMode.CLOUDMODE) {
                            // Leaving cloud mode clears the saved temporary mode.
                            mTempWindowMode = WindowMode.NONE;
                        }
                        clearCloudView();
                        normalMode(mPreWindowMode, true, false);
                    }
                } else {
                    normalMode(WindowMode.ONE, true, false);
                }
            }
            // Always false, so the double tap is never reported as consumed.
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

    private boolean mIsEptz = false;

    private PopupWindow mDeleteWindow;

    private View mContralView;

    private boolean mHorIsShowSecondMenu = false;

    private View mMenuSecondCloud;

    private boolean mIsPlayback = false;

    private int mCurrentViewId = 0;

    private int mPTZStep = 5;

    private ImageView mMenuCloud;

    private ImageView mCurrentMenuView;

    private long mStartFlingTime = 0;

    private int mFragmentMode = 0;

    private RealplayerManager realplayerManager;

    private ImageView mMenuHorCloud;

    private enum WindowMode {
        CLOUDMODE, ONE, Four, Nine, SixTeen, NONE
    };

    class SetStreamConfigListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        }
    }
}
