package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.content.Intent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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
import java.util.ArrayList;

/**
 * Live preview screen with four video windows. The index into mWindowRes, mWindows and mColors is
 * the same window number, 0 to 3.
 */
public class LivePreviewActivity extends Activity implements
IViewListener,IAV_NetWorkListener,IAV_PlayerEventListener, ConnectStatusListener{
    private final static int[] mWindowRes = {R.id.window1, R.id.window2, R.id.window3, R.id.window4};
    /**
     * Height of the text strip under each video, 16 scaled by screen density (density 1.5 gives 24
     * px).
     */
    private final static int TEXTHEIGHT = (int) (16 * Configure.screenDensity);
    
    private Window_module[] mWindows = new Window_module[4];

    private Color_module[] mColors     = new Color_module[4];

    private PopupWindow mPopupWindow;
    private ImageView   mFlingView;
    private ImageView   mCurrentMenuView;
    private ImageView   mMenuColor;
    private ImageView   mColorBri;
    private ImageView   mColorCon;
    private ImageView   mColorHue;
    private ImageView   mColorSat;
    private ImageView   mColorCurrent;
    
    private ColorSeekBar mColorSeekBar;

    private int mSurfaceRootWidth;
    private int mSurfaceRootHeight;

    private boolean     mIsPortrait       = true;
    private boolean     mIsFullScreen     = false;
    private boolean     mIsChoose         = false;
    private boolean     mIsOpenDialog     = false;
    private boolean     mSoundOn          = false;
 
    private int         mCurrentChooseId   = 0;

    /**
     * Initial the surfaceView View
     */
    private void InitSurfaceView()
    {
        for (int i = 0; i < 4; i++)
        {
            /** Initialize the IPlayView**/
            RelativeLayout window = (RelativeLayout) findViewById(mWindowRes[i]);

            mWindows[i] = new Window_module();

            mWindows[i].surfaceRoot     = window;
            mWindows[i].surfaceBack     = (RelativeLayout) window.findViewById(R.id.preview_back);
            mWindows[i].surfaceView     = (SurfaceView) window.findViewById(R.id.preview_surface);
            mWindows[i].surfaceIcon     = (ImageView) window.findViewById(R.id.preview_icon);
            mWindows[i].surfaceText     = (TextView) window.findViewById(R.id.preview_text);
            mWindows[i].surfaceTalk     = (ImageView)window.findViewById(R.id.preview_talk);
            mWindows[i].surfaceRecord   = (ImageView)window.findViewById(R.id.preview_record);
            
            ((IPlayView)mWindows[i].surfaceView).init(this);
            // Sizing reads surfaceRoot, surfaceBack and surfaceView, so it must run after they are
            // assigned above.
            resertSurfaceViewSize(i);
            // Window 0 starts as the chosen window and the rest are unchosen, so exactly one
            // window is chosen.
            if (0 == i)
            {
                mWindows[i].choose();
                mCurrentChooseId = 0;
            }
            else
            {
                mWindows[i].unChoose();
            }
            /** Set gestureListener for the surface**/
            
            mGestureListener listener = new mGestureListener(102);
            mGestureDetectorClass detector = new mGestureDetectorClass(this, listener);
            mDoubleTapListener douListener = new mDoubleTapListener();
            detector.setOnDoubleTapListener(douListener);
            mWindows[i].surfaceView.setOnTouchListener(detector);
            
            mWindows[i].surfaceView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A click on the window that is already chosen only sets mIsChoose and does
                    // not change the selection.
                    if(v == mWindows[mCurrentChooseId].surfaceView){
                        mIsChoose = true;
                    }
                    else{
                        mIsChoose = false;
                        for (int i = 0; i < 4; i++) {
                            if (v == mWindows[i].surfaceView) {
                                if (i != mCurrentChooseId) {
                                    mWindows[mCurrentChooseId].unChoose();
                                    // With sound on, audio is closed on every open player and
                                    // reopened only on the newly chosen one, so at most one window
                                    // plays sound.
                                    if (mSoundOn) {
                                        for (int j = 0; j < 4; j++) {
                                            if (null != mWindows[j] && null != mWindows[j].player) {
                                                AVNetSDK.AV_CloseAudio(mWindows[j].player);
                                            }
                                        }
                                        if (null != mWindows[i] && null != mWindows[i].player) {
                                            AVNetSDK.AV_OpenAudio(mWindows[i].player);
                                        }
                                    }
                                    mWindows[i].choose();
                                    mCurrentChooseId = i;
                                }
                                // Each view belongs to one window, so the search stops at the
                                // first match.
                                break;
                            }                             
                        }
                        
                        // Refreshes the colour bar so it shows the values of the newly chosen
                        // window.
                        getColorState();
                    }
                }

            });
        }

        mFlingView = new ImageView(this);
        mFlingView.setAdjustViewBounds(true);
        mFlingView.setScaleType(ImageView.ScaleType.CENTER);
        mPopupWindow = new PopupWindow(mFlingView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOutsideTouchable(true);
       
    }

    /**
     * Get the color state and show
     */
    private void getColorState()
    {
        // Only acts while the colour menu is the current menu.
        if (mCurrentMenuView == mMenuColor)
        {
            if (null != mWindows[mCurrentChooseId].player)
            {
                // Reloads the chosen window's colour values before one of them is shown on the
                // seek bar.
                mColors[mCurrentChooseId].getColorConfig(mWindows[mCurrentChooseId].device, mWindows[mCurrentChooseId].num);
                      if (mColorCurrent == mColorBri)
                {
                    mColorSeekBar.setProgress(mColors[mCurrentChooseId].mBrightness);
                }
                else if (mColorCurrent == mColorCon)
                {
                    mColorSeekBar.setProgress(mColors[mCurrentChooseId].mContrast);
                }
                else if (mColorCurrent == mColorHue)
                {
                    mColorSeekBar.setProgress(mColors[mCurrentChooseId].mHue);
                }
                else if (mColorCurrent == mColorSat)
                {
                    mColorSeekBar.setProgress(mColors[mCurrentChooseId].mSaturation);
                }
            }
            else
            {
                // A window without a player shows the middle value, 50.
                mColorSeekBar.setProgress(50.0F);
            }
        }
    }

    /**
     * @param index {window number}
     */
    private void resertSurfaceViewSize(int index)
    {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mWindows[index].surfaceRoot.getLayoutParams();

        // Full screen doubles both sides, so a 240x180 root becomes 480x360.
        if (mIsFullScreen)
        {        	
            params.width = mSurfaceRootWidth * 2;
            params.height = mSurfaceRootHeight * 2;
        }
        else
        {
            params.width = mSurfaceRootWidth;
            params.height = mSurfaceRootHeight;
        }
        mWindows[index].surfaceRoot.setLayoutParams(params);

        /** Modify the surfaceView's size **/
        
        if (mIsPortrait)
        {            
            int width = params.width;
            // The text strip is taken from the height. With a 240x180 root and TEXTHEIGHT 24, the
            // back is 240x156 and the surface is 238x154.
            int height = params.height - TEXTHEIGHT;
            mWindows[index].surfaceBack.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
            mWindows[index].surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(width - 2, height - 2));
        }
        else
        {
            int width = params.width;
            int height = params.height - TEXTHEIGHT;
            mWindows[index].surfaceBack.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
            mWindows[index].surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(width - 2, height - 2));
         
        }
    }

    /**
     * Open the device List
     */
    private void openDeviceList()
    {
        // Keeps the device list from being started twice. This method only sets the flag and never
        // clears it.
        if (!mIsOpenDialog)
        {
            // Lists the localId of every window that has a player, so the device list can tell
            // which channels are already open.
            ArrayList<Integer> openChannelList = new ArrayList<Integer>();
            for (int i = 0; i < 4; i++)
            {
                if (null != mWindows[i].player)
                {
                    openChannelList.add(mWindows[i].localId);
                }
            }

            Intent i = new Intent();
            i.putIntegerArrayListExtra("openChannels", openChannelList);
            i.setClass(this, DeviceListActivity.class);
            startActivityForResult(i, 101);
            mIsOpenDialog = true;

            // Rendering is stopped on every open player while the device list is shown, and the
            // players stay open.
            for (int i1 = 0; i1 < 4; i1++)
            {
                if (null != mWindows[i1].player)
                {
                    AVNetSDK.AV_EnableRender(mWindows[i1].player, false);
                }
            }

        }
    }
}
