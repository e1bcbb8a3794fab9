package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.param.AV_IN_PTZ;
import com.mm.android.avnetsdk.param.AV_OUT_PTZ;
import com.mm.android.avnetsdk.param.ConnectStatusListener;
import com.mm.android.avnetsdk.param.IAV_NetWorkListener;
import com.mm.android.avnetsdk.param.IAV_PlayerEventListener;
import com.mm.android.avplaysdk.IViewListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Live view screen opened from a push message, with portrait and landscape menus for alarm output,
 * PTZ, color, capture, recording, talk and audio. It also offers a switch to video or image
 * playback.
 */
public class PushRealPlayActivity extends Activity
    implements
        IViewListener,
        IAV_NetWorkListener,
        IAV_PlayerEventListener,
        ConnectStatusListener {
    private Activity mActivity;
    private SQLiteDatabase mDataBase;
    private AlarmPopWindow mAlarmPopwindow;   // 报警

    private MsgHelper mHelper;
    
    // about menu
    private ImageView mMenuHome;
    private ImageView mMenuCloud;
    private ImageView mMenuFavorite;
    private ImageView mMenuColor;
    private ImageView mMenuAlarm;

    private ImageView mCurrentMenuView;

    private int mSurfaceRootWidth;
    private int mSurfaceRootHeight;
    
    // 竖屏下菜单
    private LinearLayout mHeightScreenMenu;
    // 第二层
    private View mMenuSecondCloud;
    private View mMenuSecondColor;
    private View mMenuSecondFavorite;
    private View mMenuSecondHome;
    private View mMenuSecondPTZ;   // PTZ 二级菜单
    private LinearLayout mMenuSecondSwitch;
    
    // 对讲照片回放切换
    private List<View> mSwitchList = new ArrayList<View>();
    
    private ImageView mMenuHomeTalk;  //对讲
    
    // 横屏下菜单
    private LinearLayout mWidthScreenMenu;
    
    private ImageView menu_hor_sound;
    private ImageView menu_hor_talk;    
    
    // about animation
    private Animation mAnimation;

    private ViewPagerAdapter mViewAdapter;
    private ViewPager mViewPager;
    
    // color
    private ImageView mColorBri;
    private ImageView mColorCon;
    private ImageView mColorHue;
    private ImageView mColorSat;
    private ImageView mColorCurrent;

    private boolean mIsPortrait = true;

    //about window module
    private Window_module [] mWindows = new Window_module[4];

    private int mCurrentChooseId = 0;

    // cloud
    private int mPTZStep = 5;

    //video record
    private long mStartRecordTime = 0;

    // player 对讲
    private boolean mIsOpenDialog = false;
    private boolean mIsTalking = false;
    private boolean mSoundOn = false;
 // 抓图模式
    private int mCaptureMode = 0;

 // cloud
    private Gallery mGallery;

    private LinearLayout mMenuMoreLayout;
    
    private int mChanngeType = 0;
    private int mSdkVersion = 0;
    private String mMsg;

    private class ImageAdapter extends BaseAdapter {
        private Context mContext;

        public ImageAdapter(Context c) {
            mContext = c;
        }

        @Override
        public int getCount() {
            return cloudImage.length;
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
            // A new ImageView is built on every call and convertView is not reused.
            ImageView i = new ImageView(mContext);
            i.setBackgroundResource(cloudImage[position]);
            i.setAdjustViewBounds(true);
            i.setLayoutParams(new Gallery.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Only the first four items get touch listeners, each with mPTZStep as it was when the
            // view was built. Higher positions are handled by the gallery's item click listener.
            if (position < 4) {
                i.setOnTouchListener(new CloudTouchListener(position,
                        mPTZStep, false));
            }

            return i;
        }
    }

    
    /**
     * Restores the unpressed icon of whichever menu button is current and hides every second-level
     * panel. mMenuCloud is not listed because its click opens the switch screen and never makes it
     * current.
     */
    private void clearPreMenuIcon() {
        mMenuSecondSwitch.setVisibility(View.GONE);
        mMenuSecondFavorite.setVisibility(View.GONE);
        mMenuSecondColor.setVisibility(View.GONE);
        mViewPager.setVisibility(View.GONE);
        if (mCurrentMenuView == mMenuHome) {
            mCurrentMenuView.setImageResource(R.drawable.menu_home);
        } else if (mCurrentMenuView == mMenuFavorite) {
            // mMenuFavorite shows the cloud icon, set at setup, so its unpressed state is
            // menu_cloud.
            mCurrentMenuView.setImageResource(R.drawable.menu_cloud);
        } else if (mCurrentMenuView == mMenuColor) {
            mCurrentMenuView.setImageResource(R.drawable.menu_color);
        } else if (mCurrentMenuView == mMenuAlarm) {
            mCurrentMenuView.setImageResource(R.drawable.menu_alarm);
        }
    }
    
    private void clearPreColorIcon() {
        if (mColorCurrent == mColorBri) {
            mColorCurrent.setImageResource(R.drawable.menu_color_bri);
        } else if (mColorCurrent == mColorCon) {
            mColorCurrent.setImageResource(R.drawable.menu_color_con);
        } else if (mColorCurrent == mColorHue) {
            mColorCurrent.setImageResource(R.drawable.menu_color_hue);
        } else if (mColorCurrent == mColorSat) {
            mColorCurrent.setImageResource(R.drawable.menu_color_sat);
        }
    }

    private void InitMenu() {

        mHeightScreenMenu = (LinearLayout) this
                .findViewById(R.id.menu_layout);
        mHeightScreenMenu.bringToFront();
        mMenuHome = (ImageView) this
                .findViewById(R.id.menu_home);
        mMenuHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clicking the already active menu does nothing, so the pager is not rebuilt or
                // re-animated.
                if (mCurrentMenuView == v) {
                    return;
                }
                clearPreMenuIcon();
                mMenuHome.setImageResource(R.drawable.menu_home_pressed);
                mCurrentMenuView = (ImageView) v;

                // The pager pages come from mSwitchList. The list is refilled before
                // notifyDataSetChanged so the adapter sees the new set.
                mSwitchList.clear();
                mSwitchList.add(mMenuSecondHome);
                mViewPager.setVisibility(View.VISIBLE);
                mViewAdapter.notifyDataSetChanged();
                mViewPager.startAnimation(mAnimation);
            }
        });
        // Home starts as the current menu. A home click is therefore ignored until another menu
        // has been chosen.
        mCurrentMenuView = mMenuHome;

        mMenuCloud = (ImageView) this
                .findViewById(R.id.menu_cloud);
        mMenuCloud.setImageResource(R.drawable.push_switch);
        mMenuCloud.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               openSwitch();
            }
        });

        mMenuFavorite = (ImageView) this
                .findViewById(R.id.menu_favorite);
        mMenuFavorite.setImageResource(R.drawable.menu_cloud);
        mMenuFavorite.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mCurrentMenuView == v) {
                    return;
                }
                
                clearPreMenuIcon();
                mMenuFavorite.setImageResource(R.drawable.menu_cloud_pressed);
                mCurrentMenuView = (ImageView) v;
                
                mSwitchList.clear();
                mSwitchList.add(mMenuSecondCloud);
                mSwitchList.add(mMenuSecondPTZ);
                mViewAdapter.notifyDataSetChanged();
                mViewPager.setVisibility(View.VISIBLE);
                mMenuSecondSwitch.setVisibility(View.VISIBLE);
                
                mViewPager.startAnimation(mAnimation);
            }
        });
        
        mMenuColor = (ImageView) this
                .findViewById(R.id.menu_color);
        mMenuColor.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mCurrentMenuView == v) {
                    return;
                }
                
                clearPreMenuIcon();
                mMenuColor.setImageResource(R.drawable.menu_color_pressed);
                mCurrentMenuView = (ImageView) v;
                
                // The color menu has no pager pages. It shows its own panel and refreshes the
                // slider state.
                mSwitchList.clear();
                mViewPager.setVisibility(View.GONE);
                mMenuSecondColor.setVisibility(View.VISIBLE);
                mMenuSecondColor.startAnimation(mAnimation);
                getColorState();
            }
        });
        
        mMenuAlarm = (ImageView) this
                .findViewById(R.id.menu_alarm);
        mMenuAlarm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The alarm popup needs a player on the selected window. Without one, the click is
                // ignored.
                if (mWindows[mCurrentChooseId].player != null) {
                    openAlarmOut(v);
                }
            }
        });
        
       mWidthScreenMenu = (LinearLayout) this.findViewById(R.id.menu_hor_layout);
        
       ImageView menuHorMore = (ImageView) this.findViewById(R.id.menu_hor_more);
       menuHorMore.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		// The panel slides in from twice the surface root width to its place over 500 ms.
        		// It is made visible before the animation starts so the slide is drawn.
        		final Animation animLeft = new TranslateAnimation(PushRealPlayActivity.this.mSurfaceRootWidth * 2 , 0, 0, 0);        
                animLeft.setDuration(500);   
                final Animation animRight = new TranslateAnimation(0, PushRealPlayActivity.this.mSurfaceRootWidth * 2, 0, 0);        
                animRight.setDuration(500); 
               
                if (PushRealPlayActivity.this.mMenuMoreLayout.getVisibility()==View.GONE){
                	PushRealPlayActivity.this.mMenuMoreLayout.setVisibility(View.VISIBLE);
                	PushRealPlayActivity.this.mMenuMoreLayout.startAnimation(animLeft);
                }
                else{
                	PushRealPlayActivity.this.mMenuMoreLayout.startAnimation(animRight);
                	PushRealPlayActivity.this.mMenuMoreLayout.setVisibility(View.GONE);
                }
        	}        	 
        });
        
        
        
        ImageView menuHorAlarm = (ImageView) this
                .findViewById(R.id.menu_hor_alarm);
        menuHorAlarm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mWindows[mCurrentChooseId].player != null) {
                    openAlarmOut(v);
                }
            }
        });
        
        ImageView menuHorCapture = (ImageView) this
                .findViewById(R.id.menu_hor_capture);
        menuHorCapture.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A positive capture mode takes the multi-capture path. Zero or below takes a
                // single snapshot of the selected window.
                if (mCaptureMode > 0) {
                    multiCapture(mCaptureMode, mCurrentChooseId);
                } else {
                    snapShot(mCurrentChooseId);
                }
            }
        });
        
        ImageView menuHorFavorite = (ImageView) this
                .findViewById(R.id.menu_hor_favorite);
        menuHorFavorite.setVisibility(View.GONE);
        menuHorFavorite.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	openGroup();
            }
        });
        
        ImageView menuHorClose = (ImageView) this
                .findViewById(R.id.menu_hor_close);
        menuHorClose.setImageResource(R.drawable.push_switch_hor);
        menuHorClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               openSwitch();
            }
        });

        ImageView menuHorCloud = (ImageView) this
                .findViewById(R.id.menu_hor_cloud);
        
        menuHorCloud.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		final Animation animLeft = new TranslateAnimation(PushRealPlayActivity.this.mSurfaceRootWidth * 2 , 0, 0, 0);        
                animLeft.setDuration(500);   
                final Animation animRight = new TranslateAnimation(0, PushRealPlayActivity.this.mSurfaceRootWidth * 2, 0, 0);        
                animRight.setDuration(500); 
               
                if (PushRealPlayActivity.this.mGallery.getVisibility()==View.GONE){
                	PushRealPlayActivity.this.mGallery.setVisibility(View.VISIBLE);
                	PushRealPlayActivity.this.mGallery.startAnimation(animLeft);
                }
                else{
                	PushRealPlayActivity.this.mGallery.startAnimation(animRight);
                	PushRealPlayActivity.this.mGallery.setVisibility(View.GONE);
                }
        	}        	 
        });

        mGallery = (Gallery) findViewById(R.id.menu_hor_cloud_gallery);
        mGallery.setAdapter(new ImageAdapter(this));
        // The gallery opens with the fourth item selected.
        mGallery.setSelection(3);
        
        if (this.mSdkVersion > 14){
        	mGallery.setBackgroundResource(R.drawable.hor_pop_back_high);
        }
        mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                // With no window or no player on the selected slot, gallery clicks do nothing.
                if (mWindows[mCurrentChooseId] == null
                        || mWindows[mCurrentChooseId].player == null) {
                    return;
                }
                
                // the first four items are handled by their touch listeners
                if (arg2 > 3) {

                    final AV_IN_PTZ pInParam = new AV_IN_PTZ();
                    pInParam.nChannelID = mWindows[mCurrentChooseId].num;                    
                    // Gallery positions map to PTZ types with a gap: 4→4, 5→5, 6→7, 7→8, 8→9 and
                    // 9→10, so type 6 is never sent. Position 10 opens the preset dialog instead
                    // and sends no command.
                    switch (arg2) {
                    case 4:
                        pInParam.nType = 4;
                        break;
                    case 5:
                        pInParam.nType = 5;
                        break;
                    case 6:
                        pInParam.nType = 7;
                        break;
                    case 7:
                        pInParam.nType = 8;
                        break;
                    case 8:
                        pInParam.nType = 9;
                        break;
                    case 9:
                        pInParam.nType = 10;
                        break;
                    case 10:
                        openPoint();
                        return;
                    default :
                        break;
                    }
                    // Every gallery command carries mPTZStep as nParam2, with nParam1 and nParam3
                    // left at 0. The stop command repeats these values with bStop set.
                    pInParam.nParam1 = 0;
                    pInParam.nParam2 = mPTZStep;
                    pInParam.nParam3 = 0;
                    pInParam.bStop = false;
                    AV_OUT_PTZ outParam = new AV_OUT_PTZ();

                    AVNetSDK.AV_ControlPTZ(
                            mWindows[mCurrentChooseId].device, pInParam,
                            outParam);

                    // stop the movement shortly after it was started
                    final int type = pInParam.nType;
                    // The stop reads mCurrentChooseId and mPTZStep when it runs, 200 ms later, not
                    // when it was posted, so switching windows within that gap sends the stop to
                    // the newly chosen window.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AV_IN_PTZ pInParam = new AV_IN_PTZ();
                            pInParam.nChannelID = mWindows[mCurrentChooseId].num;
                            pInParam.nType = (byte)type;
                            pInParam.nParam1 = 0;
                            pInParam.nParam2 = mPTZStep;
                            pInParam.nParam3 = 0;
                            pInParam.bStop = true;
                            
                            AV_OUT_PTZ outParam = new AV_OUT_PTZ();
                            
                            AVNetSDK.AV_ControlPTZ(
                                    mWindows[mCurrentChooseId].device,
                                    pInParam, outParam);
                        }
                    }, 200);
                }
            }
        });

        mMenuMoreLayout = (LinearLayout) findViewById(R.id.menu_hor_more_gallery);
        if (this.mSdkVersion > 14){
        	this.mMenuMoreLayout.setBackgroundResource(R.drawable.hor_pop_back_high);
        }
        ImageView menu_hor_record = (ImageView) this
                .findViewById(R.id.menu_hor_more_record);
        menu_hor_record.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mWindows[mCurrentChooseId].player != null) {
                    long time = 0;
                    // A zero mStartRecordTime means the button has never been pressed, so the
                    // first press always toggles. Later presses within 1000 ms of the last
                    // accepted press are dropped. Only an accepted press moves the timestamp
                    // forward.
                    if (mStartRecordTime == 0) {
                        mStartRecordTime = System.currentTimeMillis();
                    } else {
                        time = System.currentTimeMillis();
                    
                        if ((time - mStartRecordTime) < 1000) {
                            return;
                        }
                        mStartRecordTime = System.currentTimeMillis();
                    }
                    // The press toggles recording on the selected window according to its
                    // bRecording flag.
                    boolean record = mWindows[mCurrentChooseId].bRecording;
                    if (record) {
                        stopRecord(mCurrentChooseId);
                    } else {
                        startRecord(mCurrentChooseId);
                    }
                }
            }
        });

        menu_hor_talk = (ImageView) this
                .findViewById(R.id.menu_hor_more_talk);
        menu_hor_talk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onAudioTalk(v);
            }
        });
        
        menu_hor_sound = (ImageView) this
                .findViewById(R.id.menu_hor_more_sound);
        menu_hor_sound.setImageResource(R.drawable.more_hor_sound0ff);
        menu_hor_sound.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Audio and talk are not used together here. Before audio is turned on, an active
            	// talk is stopped and both talk icons, portrait and landscape, are reset first.
            	if (mSoundOn) {
            		closeAudio();                        
                } else {
                	if (mIsTalking) {
                		mMenuHomeTalk
                				.setImageResource(R.drawable.menu_home_talk);
                		menu_hor_talk
                				.setImageResource(R.drawable.more_hor_talk);
                		stopTalk();
                	}
                	openAudio();
                }
            }
        });
        
        ImageView menu_hor_list = (ImageView) this
                .findViewById(R.id.menu_hor_more_list);
        menu_hor_list.setVisibility(View.GONE);
        menu_hor_list.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
    }
    
    /**
     * A mChanngeType of 0 leads to video playback. Any other value leads to image playback. Both
     * receive the pushed message.
     */
    private void openSwitch() {
    	if (mChanngeType == 0) {
    		pushPlayBack(mMsg);
    	}
    	else {
    		pushImage(mMsg);
    	}
    }
    
    private void pushPlayBack(String msg) {
        // Playback needs mounted external storage with more than 30 MB free. Otherwise a toast
        // explains which condition failed.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            if (checkSDCard()) {
                final String message = msg;
                // The switch to playback runs 500 ms later. The activity's own intent is reused,
                // so its extras carry over, with "msg" added or overwritten.
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        Intent i = PushRealPlayActivity.this.getIntent();
                        i.putExtra("msg", message);
                        i.setClass(mActivity, PushPlayBackActivity.class);

                        PushRealPlayActivity.this.startActivity(i);
                        PushRealPlayActivity.this.overridePendingTransition(
                                R.anim.zoomin, R.anim.zoomout);
                        PushRealPlayActivity.this.exit(false);
                    }
                }, 500);

            } else {
                showToast(R.string.common_msg_sdcard_full);
            }

        } else {
            showToast(R.string.pb_sdcard_not_exist);
        }
    }
    
    // 启动照片回放
    private void pushImage(String msg) {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            if (checkSDCard()) {
                // Unlike video playback, the image screen starts at once, again reusing this
                // activity's intent with "msg" set.
                Intent i = PushRealPlayActivity.this.getIntent();
                i.putExtra("msg", msg);
                i.setClass(mActivity, PushImageActivity.class);

                PushRealPlayActivity.this.startActivity(i);
                PushRealPlayActivity.this.overridePendingTransition(
                        R.anim.zoomin, R.anim.zoomout);
                PushRealPlayActivity.this.exit(false); 
            } else {
                showToast(R.string.common_msg_sdcard_full);
            }
        } else {
            showToast(R.string.pb_sdcard_not_exist);
        }
    }
    
    
    private boolean checkSDCard() {
        File path = Environment.getExternalStorageDirectory(); // 取得sdcard文件路径
        StatFs statFs = new StatFs(path.getPath());
        long blockSize = statFs.getBlockSize();
        long availableBlocks = statFs.getAvailableBlocks();
        
        // at least 30 MB must be free
        if (blockSize * availableBlocks > 31457280L) {
            return true;
        } else {
            return false;
        }
    }
    
    private void openAlarmOut(View v) {
        if (mWindows[mCurrentChooseId].player != null) {
            // Only one alarm popup may be open at a time. The flag is set after showing it and
            // cleared only by the dismiss listener.
            if (mIsOpenDialog) {
                return;
            }

            // The device id is looked up from the selected window's local channel and passed,
            // along with the window's device handle, to the popup.
            int deviceId = getDeviceByLocalChannel(mWindows[mCurrentChooseId].localId).id;
            mAlarmPopwindow = new AlarmPopWindow(mActivity,
                    mDataBase, mHelper, mWindows[mCurrentChooseId].device, deviceId);
            
            int width = 0;
            int height = 0;
            int xoff = 0;
            int yoff = 0;
            
            // Popup size comes from the surface root size, with integer division. In portrait, a
            // root width of 240 gives 480 × 320 with an 18 px drop. In landscape, a root height of
            // 240 gives 450 × 320.
            if (mIsPortrait) {
                width = (mSurfaceRootWidth * 2);
                height = (mSurfaceRootWidth * 4 / 3);
                yoff = 18;
            } else {
                width = (mSurfaceRootHeight * 2) - 30;
                height = (mSurfaceRootHeight * 4 / 3);
                // The negative x offset shifts the popup left of the anchor by its own width plus
                // half of the menu bar's extra width beyond the button. The negative y offset
                // lifts it by one button height.
                xoff = -((mWidthScreenMenu.getWidth() - v.getWidth()) / 2 + width);
                yoff = -v.getHeight();
            }
            mAlarmPopwindow.showPopWindow(v, width, height, xoff, yoff);
            mIsOpenDialog = true;
            
            // add listener on window
            mAlarmPopwindow
                    .setDismissListener(new AlarmPopWindow.PopDismissListener() {
                        public void onDismiss() {
                            mIsOpenDialog = false;
                        }
                    });
        }
    }
}
