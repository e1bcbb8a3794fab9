package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.graphics.Color;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.mm.android.avnetsdk.param.ConnectStatusListener;
import com.mm.android.avnetsdk.param.IAV_NetWorkListener;
import com.mm.android.avnetsdk.param.IAV_PlayerEventListener;
import com.mm.android.avplaysdk.IViewListener;
import com.mm.android.ui.widget.ColorSeekBar;
import java.util.ArrayList;
import java.util.List;

public class LivePreviewActivity extends Activity implements IViewListener,IAV_NetWorkListener,IAV_PlayerEventListener,ConnectStatusListener {

    private Activity        mActivity; //activity上下文
    
    private RelativeLayout mTitleLayout; //标题栏
    private RelativeLayout mFunctionLayout; // 菜单栏
    private Animation      mAnimation;  //动画
    
    
    private View                mMenuSecondHome = null; //home面板  
    private View                mMenuSecondCloud = null; // 云台面板    
    private View                mMenuSecondPTZ = null; // 云台类型/预置点面板
    private View                mMenuSecondFavorite = null; // 收藏面板    
    private View                mMenuSecondColor = null; //通道调节面板
    
    private View                mHorFavorite = null; 
    
    private ViewPager           mViewPager; // viewpager ，服务于翻页面板      
    private LinearLayout        mMenuSecondSwitch; //切换翻页按钮层    
    private ViewPagerAdapter    mViewAdapter;
      
    /**
     * Fixed at four windows, and mColors uses the same size.
     */
    private Window_module []    mWindows = new Window_module[4]; //窗口模块定义      
    private Color_module []     mColors = new Color_module[4]; //图像调节模块定义
    
    private boolean             mIsTalking = false; //是否处于对讲状态
    private boolean             mSoundOn = false; //是否处于监听状态
    private boolean             mIsSnapShoting = false; //是否处于截图状态
    private ImageView           mMenuAlarm; //告警图标  
    private ImageView           mMenuHomeSound; //声音图标    
    private ImageView           mMenuHomeTalk; //对讲图标 
    private ImageView           menu_hor_talk; //横屏对讲图标
    
    private ImageView           mColorBri; //亮度图标
    private ImageView           mColorCon; //对比度图标
    private ImageView           mColorSat; //饱和度图标
    private ImageView           mColorHue; //色调图标
    private ImageView           mColorCurrent; //当前选中的调节项
    private ColorSeekBar        mColorSeekBar; //图像调节滑动条
    
    private TextView            mCurrentTimeText; //滑动条数值提示
    private PopupWindow         mTimeWindow; //滑动条数值提示窗
    
    private int                 mCurrentChooseId = 0; //当前窗口号   
    private int                 mPTZStep = 5; // 云台速度
    
    /**
     * 0 means no record click has been accepted yet.
     */
    private long                mStartRecordTime = 0;
    
    /**
     * 0 takes a single snapshot of the current window, and a positive value is passed to
     * multiCapture.
     */
    private int                 mCaptureMode = 0; //截图模式
    
    
    
    /**
     * Divides the popup offsets in the seek bar listener. It must not be 0.
     */
    private float               mDensity = 1; //分辨率密度    
             
    private InputMethodManager  mInputManager;
    
    private List<ImageView>     mSwitchIconList = new ArrayList<ImageView>();
    
    private List<View>          mSwitchList = new ArrayList<View>();
    
    private class ViewPagerAdapter extends PagerAdapter{
        
        // 界面列表
            private List<View> viewList;
            public ViewPagerAdapter(List<View> views){
                viewList = views;
        }
            @Override
            // 获取当前窗体界面数
            public int getCount() {
                return viewList.size();
            }
            
            @Override
            public void finishUpdate(View arg0) {
            }
            
        @Override
            // 初始化arg1位置的界面
            public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager) arg0).addView(viewList.get(arg1),0);
                return viewList.get(arg1);
            }
            
            @Override
            //判断是否由对象生成界面
            public boolean isViewFromObject(View arg0, Object arg1) {
            return (arg0==arg1);
            }
    
            @Override
            public void restoreState(Parcelable arg0, ClassLoader arg1) {
            }
            @Override
            public Parcelable saveState() {
                // No pager state is saved, so the pages are rebuilt from mSwitchList.
                return null;
            }
    
            @Override
            public void startUpdate(View arg0) {
            }
            
            @Override
            public int getItemPosition(Object object) {
                // Returning POSITION_NONE makes the ViewPager drop and rebuild every page after
                // notifyDataSetChanged, so changes to mSwitchList show up.
                return PagerAdapter.POSITION_NONE;
            }
            
            
            @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView((View) arg2);
        }
            
    }
    
    /**
     * Builds the bottom function panels and wires their buttons. The color modules and the pager
     * adapter are created last, so no listener may fire while this method is still running.
     */
    private void InitCloudAndFunctionPanel() {
        
    	// 获取底部菜单的动画效果
    	mAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.bottom_to_top);
    	
    	mFunctionLayout = (RelativeLayout)findViewById(R.id.function_layout);
    	
    	mMenuSecondSwitch = (LinearLayout)findViewById(R.id.realplay_switch);
    	
    	ImageView imageView = (ImageView)findViewById(R.id.realplay_switch_1);
    	mSwitchIconList.add(imageView);
    	imageView = (ImageView)findViewById(R.id.realplay_switch_2);
    	mSwitchIconList.add(imageView);
    	imageView = (ImageView)findViewById(R.id.realplay_switch_3);
    	mSwitchIconList.add(imageView);
    	
    	mViewPager = (ViewPager)findViewById(R.id.realplay_viewpager);
    	
    	mMenuSecondHome = View.inflate(mActivity, R.layout.menu_second_home, null);
    	
    	/***************** home界面的控件定义开始 ******************/
    	
    	 // 打开通道
    	ImageView imgOpen =  (ImageView)mMenuSecondHome.findViewById(R.id.home_open);
    	imgOpen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openOneMemoryChannel();
			}
		});
    	
    	 // 打开所有通道    	
    	ImageView imgOpenAll =  (ImageView)mMenuSecondHome.findViewById(R.id.home_openall);
    	imgOpenAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openAllMemoryChannel();
			}
		});
    	
    	// 关闭通道
    	ImageView imgClose =  (ImageView)mMenuSecondHome.findViewById(R.id.home_close);
    	imgClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				close(mCurrentChooseId,111);
			}
		});
    	
    	// 关闭所有通道
    	ImageView imgCloseAll =  (ImageView)mMenuSecondHome.findViewById(R.id.home_closeall);
    	imgCloseAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeAll();
			}
		});
    	
    	// 监听开启关闭按钮
    	mMenuHomeSound =  (ImageView)mMenuSecondHome.findViewById(R.id.home_sound);
    	mMenuHomeSound.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mSoundOn) {
					closeAudio();
				} else {
					// Listening and talking are kept apart. Starting to listen first stops any
					// talk and puts both talk icons back to their idle images.
					if (mIsTalking) {
						mMenuHomeTalk.setImageResource(R.drawable.menu_home_talk);
						menu_hor_talk.setImageResource(R.drawable.more_hor_talk);
						stopTalk();
					}
					openAudio();
				}
			}
		});
    	
    	// talk 按钮
    	mMenuHomeTalk=  (ImageView)mMenuSecondHome.findViewById(R.id.home_talk);
    	mMenuHomeTalk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onAudioTalk(v);
			}
		});
    	
    	// 设置talk长按
    	mMenuHomeTalk.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				openTalkList();
				// Returning false leaves the long press unconsumed, so the click listener may
				// still run onAudioTalk when the finger lifts.
				return false;
			}
		});
    	
    	// 截屏按钮
    	ImageView imgCapture =  (ImageView)mMenuSecondHome.findViewById(R.id.home_capture);
    	imgCapture.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clicks are ignored while a snapshot is running. A positive mCaptureMode sends
				// the click to multiCapture instead of a single snapshot.
				if (mIsSnapShoting) {
					return;
				} else {
					if (mCaptureMode > 0) {
                        multiCapture(mCaptureMode,mCurrentChooseId);
                    } else {
                        snapShot(mCurrentChooseId);
                    }
				}
			}
		});
    	 // 录像按钮
    	ImageView imgRecord =  (ImageView)mMenuSecondHome.findViewById(R.id.home_record);
    	imgRecord.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// These checks come before the timing check, so a click on an empty window or
				// during a snapshot does not start the one-second window.
				if (mWindows[mCurrentChooseId].player == null) {
					return;
				}
				
				if (mIsSnapShoting) {
					return;
				}
				
				// 一秒内的重复点击不处理
				if (mStartRecordTime == 0) {
					mStartRecordTime = System.currentTimeMillis();
				} else {
					long time = System.currentTimeMillis();
					if (time - mStartRecordTime < 1000) {
						return;
					}
					
					mStartRecordTime = System.currentTimeMillis();
				}
				
				boolean record = mWindows[mCurrentChooseId].bRecording;
				if (record) {
					stopRecord(mCurrentChooseId);
				} else {
					startRecord(mCurrentChooseId);
				}
			}
		});
    	
    	// 设备列表
    	ImageView imgList =  (ImageView)mMenuSecondHome.findViewById(R.id.home_list);
    	imgList.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openDeviceList();
			}
		});
    	
    	// 告警灯
    	ImageView imgFlash =  (ImageView)mMenuSecondHome.findViewById(R.id.home_flash);
    	imgFlash.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openFlash(mMenuAlarm);
			}
		});
    	
    	/***************** home/云台界面的控件定义结束 ******************/
    	
    	// 云台界面定义开始
    	mMenuSecondCloud = View.inflate(mActivity, R.layout.cloud_layout,null);
    	
    	Button btnUp = (Button)mMenuSecondCloud.findViewById(R.id.cloud_ptz_up);
    	Button btnDown = (Button)mMenuSecondCloud.findViewById(R.id.cloud_ptz_down);
    	Button btnLeft = (Button)mMenuSecondCloud.findViewById(R.id.cloud_ptz_left);
    	Button btnRight = (Button)mMenuSecondCloud.findViewById(R.id.cloud_ptz_right);
    	
    	// mPTZStep is passed by value, so these listeners keep the step it held here, and later
    	// changes to the field do not reach them.
    	btnUp.setOnTouchListener(new CloudTouchListener(0,mPTZStep,false));
    	btnDown.setOnTouchListener(new CloudTouchListener(1,mPTZStep,false));
    	btnLeft.setOnTouchListener(new CloudTouchListener(2,mPTZStep,false));
    	btnRight.setOnTouchListener(new CloudTouchListener(3,mPTZStep,false));
    	
    	Button btnZoomIn = (Button)mMenuSecondCloud.findViewById(R.id.cloud_ptz_zoom_in);
    	Button btnZoomOut = (Button)mMenuSecondCloud.findViewById(R.id.cloud_ptz_zoom_out);
    	Button btnFocusIn = (Button)mMenuSecondCloud.findViewById(R.id.cloud_ptz_focus_in);
    	Button btnFocusOut = (Button)mMenuSecondCloud.findViewById(R.id.cloud_ptz_focus_out);
    	Button btnApertureIn = (Button)mMenuSecondCloud.findViewById(R.id.cloud_ptz_aperture_in);
    	Button btnApertureOut = (Button)mMenuSecondCloud.findViewById(R.id.cloud_ptz_aperture_out);
    	// The command codes are passed as they stand. Each button press sends one command, while
    	// the direction buttons above react to touch.
    	btnZoomIn.setOnClickListener(new CloudClickListener(4));
    	btnZoomOut.setOnClickListener(new CloudClickListener(5));
    	btnFocusIn.setOnClickListener(new CloudClickListener(7));
    	btnFocusOut.setOnClickListener(new CloudClickListener(8));
    	btnApertureIn.setOnClickListener(new CloudClickListener(9));
    	btnApertureOut.setOnClickListener(new CloudClickListener(10));
    	
    	mMenuSecondPTZ = View.inflate(mActivity, R.layout.cloud_layout_ptz,null);
    	// 云台类型， 暂不开启
    	ImageView imgPTZ = (ImageView)mMenuSecondPTZ.findViewById(R.id.ptz_mode);
    	imgPTZ.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
    	
    	// 云台预置点
    	ImageView imgPoint = (ImageView)mMenuSecondPTZ.findViewById(R.id.ptz_point);
    	imgPoint.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openPoint();
			}
		});
    	
    	/****************收藏夹界面控件定义开始*******************/
    	mMenuSecondFavorite = findViewById(R.id.group_layout);
    	
    	View tmp = mMenuSecondFavorite.findViewById(R.id.group__wheel_layout);
    	// 设置收藏夹表格背景
    	tmp.setBackgroundResource(0);
    	
    	mHorFavorite = findViewById(R.id.group_hor_layout);
	    /****************收藏夹界面控件定义结束*******************/
    	
    	/****************通道调节面板控件定义开始*******************/
    	mMenuSecondColor = findViewById(R.id.color_layout);
    	
    	mColorBri = (ImageView)findViewById(R.id.color_bri);
    	mColorBri.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Tapping the item already selected does nothing, so the config is not read again
				// and the bar keeps its value.
				if (mColorCurrent == mColorBri) {
					return;
				}
				
				clearPreColorIcon();
			    mColorBri.setImageResource(R.drawable.color_bri);
                mColorCurrent = mColorBri;
                // A window with no player shows 50 without reading anything. Otherwise the config
                // is fetched for that window's device and number before the stored value is shown.
                if (mWindows[mCurrentChooseId].player == null) {
                    mColorSeekBar.setProgress(50);
                } else {
                    mColors[mCurrentChooseId].getColorConfig(mWindows[mCurrentChooseId].device,mWindows[mCurrentChooseId].num);
                    mColorSeekBar.setProgress(mColors[mCurrentChooseId].mBrightness);
                }
			}
		});
    	
    	// Brightness is the item selected when the panel opens.
    	mColorCurrent = mColorBri;
    	
    	mColorCon = (ImageView)findViewById(R.id.color_con);
    	mColorCon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (mColorCurrent == mColorCon) {
                    return;
                }
				
                clearPreColorIcon();
                mColorCon.setImageResource(R.drawable.color_con);
                
                mColorCurrent = mColorCon;
             
                if (mWindows[mCurrentChooseId].player == null) {
                    mColorSeekBar.setProgress(50);
                } else {
                    mColors[mCurrentChooseId].getColorConfig(mWindows[mCurrentChooseId].device,mWindows[mCurrentChooseId].num);
                    mColorSeekBar.setProgress(mColors[mCurrentChooseId].mContrast);
                }
			}
		});
    	
    	mColorSat = (ImageView)findViewById(R.id.color_sat);
    	mColorSat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				 if (mColorCurrent == mColorSat) {
                    return;
                 }
				 
				 clearPreColorIcon();
				 mColorSat.setImageResource(R.drawable.color_sat);
				 mColorCurrent = mColorSat;
				 if (mWindows[mCurrentChooseId].player == null) {
                    mColorSeekBar.setProgress(50);
                 } else {
                     mColors[mCurrentChooseId].getColorConfig(mWindows[mCurrentChooseId].device,mWindows[mCurrentChooseId].num);
                     mColorSeekBar.setProgress(mColors[mCurrentChooseId].mSaturation);
                 }
			}
		});
    	
    	mColorHue = (ImageView)findViewById(R.id.color_hue);
    	mColorHue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (mColorCurrent == mColorHue) {
                    return;
                 }
				clearPreColorIcon();
				mColorHue.setImageResource(R.drawable.color_hue);
				mColorCurrent = mColorHue;
				if (mWindows[mCurrentChooseId].player == null) {
                    mColorSeekBar.setProgress(50);
                 } else {
                     mColors[mCurrentChooseId].getColorConfig(mWindows[mCurrentChooseId].device,mWindows[mCurrentChooseId].num);
                     mColorSeekBar.setProgress(mColors[mCurrentChooseId].mHue);
                 }
			}
		});
    	
    	ImageView colorResert = (ImageView)findViewById(R.id.color_resert);
    	colorResert.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mColorSeekBar.setProgress(50);
                // The bar is always reset to 50, but the window's color module is only reset when
                // a player is open.
                if (mWindows[mCurrentChooseId].player != null) {
                    mColors[mCurrentChooseId].resert();
                }
                
			}
		});

    	// This text view is the content of the value popup shown above the color seek bar.
    	mCurrentTimeText = new TextView(getApplicationContext());
		mCurrentTimeText.setBackgroundResource(R.drawable.playtime);
		mCurrentTimeText.setGravity(Gravity.CENTER);
		mCurrentTimeText.setPadding(0,0, 0, 20);
		mCurrentTimeText.setText("00:00");
		mCurrentTimeText.setTextColor(Color.WHITE);

		mTimeWindow = new PopupWindow(mCurrentTimeText,android.view.ViewGroup.LayoutParams.WRAP_CONTENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		mTimeWindow.setOutsideTouchable(true);
    	
    	// The color item listeners above use mColorSeekBar, which is only assigned here. That
    	// works because they run on clicks, after this method returns.
    	mColorSeekBar = (ColorSeekBar)findViewById(R.id.colorSeekBar);
    	mColorSeekBar.setOnColorSeekBarChangeListener(new ColorSeekBar.OnColorSeekBarChangeListener() {
            int y = 0;
			@Override
			public void onStopTrackingTouch(ColorSeekBar slider) {
                // While dragging, only the in-memory values change, and the config is written once
                // when the finger lifts.
                if (mWindows[mCurrentChooseId].player != null) {
					mColors[mCurrentChooseId].setColorConfig();
				}
				
				mTimeWindow.dismiss();
			}
			
			@Override
			public void onStartTrackingTouch(ColorSeekBar slider, float x, float y) {
                // 提示窗显示在滑动条上方
                int[] location = new int[2];  
                slider.getLocationOnScreen(location);
                this.y = location[1];
                // The listener parameter y shadows the field, so this.y is the stored popup top
                // and the bare y is the touch value. With a screen top of 800, y of 40 and
                // mDensity of 2, the top is 800 - 20 - 10 = 770.
                this.y = (int) (this.y - y / 2 - y / 2 / mDensity);
                // Place the popup against the decor view's top-left corner, shifted left by y / 2
                // / mDensity from the touch x.
                mTimeWindow.showAtLocation(mActivity.getWindow()
                        .getDecorView(), Gravity.TOP | Gravity.LEFT,
                        (int) (x - y / 2 / mDensity), this.y);
                
			}
			
			@Override
			public void onProgressChanged(ColorSeekBar slider, float x, float y, int progress) {
			    mCurrentTimeText.setText(String.valueOf(progress));
				// Move the popup with the same x offset used when it was shown, and keep the top
				// from the drag start. Passing -1 for width and height leaves the popup's size
				// unchanged.
				mTimeWindow.update((int)(x - y /2 /mDensity),this.y, -1, -1);
				
				// The popup follows the thumb even with no player; only the color value is
				// skipped.
				if (mWindows[mCurrentChooseId].player == null) {
					return;
				}
				
				// The value goes to whichever of the four items is selected; if none matches,
				// nothing is changed.
				if (mColorCurrent == mColorBri) {
					mColors[mCurrentChooseId].setBrightness(progress);
				} else if (mColorCurrent == mColorCon) {
					mColors[mCurrentChooseId].setContrast(progress);
				} else if (mColorCurrent == mColorHue) {
					mColors[mCurrentChooseId].setHue(progress);
				} else if (mColorCurrent == mColorSat) {
					mColors[mCurrentChooseId].setSaturation(progress);
				}
			}
		});

    	/*****************通道调节面板控件定义结束*********************/
    	
    	for (int i = 0;i < 4;i ++) {
    		Color_module color = new Color_module();
    		mColors[i] = color;
    	}
    	
    	// home界面初始化
    	mSwitchList.add(mMenuSecondHome);

        mViewAdapter = new ViewPagerAdapter(mSwitchList);
        mViewPager.setAdapter(mViewAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {                                
            }
    
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {                
            }
    
            @Override
            public void onPageSelected(int arg0) {
                // mInputManager and mTitleLayout are not set in this method and must be set before
                // any page change happens.
                mInputManager.hideSoftInputFromWindow(mTitleLayout.getWindowToken(), 0);
                
                // The icon at the selected index is turned on and the rest off. Icons with no
                // matching page stay off.
                for (int i = 0;i < mSwitchIconList.size();i ++) {
                    if (i == arg0) {
                        mSwitchIconList.get(i).setImageResource(R.drawable.switch_on);
                    } else {
                        mSwitchIconList.get(i).setImageResource(R.drawable.switch_off);
                    }
                }
            }
        });
    }
}
