/*
 * Plays one local recorded video file through AVNetSDK on an IPlayView surface, with portrait and
 * landscape control sets that mirror each other. onCreate takes the path from an intent extra or a
 * data URI. openPush shows a wait dialog, stops any earlier playback, then opens the file on a
 * worker thread and reports back to mHandler as PLAYBACKSUCCESS or PLAYBACKFAILED. Player
 * callbacks (onPlayPos, onResolutionChange, onPlayEvent, playBackFinish) drive the seek bars, the
 * time labels and the snapshot readiness flag. The flags mIsPlaying, mBOneFrameMode and
 * mIsTouchSeekBar are shared by click handlers, SDK callbacks and worker threads. In landscape, a
 * counting thread slides the second menu away after five idle seconds.
 */
package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_Pause;
import com.mm.android.avnetsdk.param.AV_IN_PlayBackByFile;
import com.mm.android.avnetsdk.param.AV_IN_Seek;
import com.mm.android.avnetsdk.param.AV_OUT_PlayBackByFile;
import com.mm.android.avnetsdk.param.AV_PlayPosInfo;
import com.mm.android.avnetsdk.param.AV_Time;
import com.mm.android.avnetsdk.param.IAV_PlayerEventListener;
import com.mm.android.avnetsdk.param.RecordFileInfo;
import com.mm.android.avnetsdk.protocolstack.ProtocolDefine;
import com.mm.android.avplaysdk.AVPlaySDK;
import com.mm.android.avplaysdk.IPlayView;
import com.mm.android.avplaysdk.IViewListener;
import com.mm.android.avplaysdk.PlayEvent;
import com.mm.android.ui.widget.Configure;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives surface events through onViewMessage and player events from AVNetSDK; onPlayPos and
 * playBackFinish send their UI work through runOnUiThread or mHandler.
 */
public class FilePlayBackActivity extends Activity
    implements
    IViewListener,
    IAV_PlayerEventListener
{
    /**
     * Message codes for mHandler are 101, 102, 104, 105 and 106, so the if-chain in handleMessage
     * can tell them apart; OPENPUSHMESSAGE (103) is used only as an activity request code in
     * onActivityResult.
     */
    private static final int PLAYBACKFAILED = 105;
    private static final int EXCEPZTIONCLOSE = 104;
    private static final int BASECOUNT = 100;
    private static final int HIDECONTROLBAR = BASECOUNT + 1;
    private static final int REFRESHPALYVIEW = BASECOUNT + 2;
    private static final int OPENPUSHMESSAGE = BASECOUNT + 3;
    /**
     * Static, so it reads Configure.screenDensity once, when the class is first initialised; later
     * density updates in getSurfaceSize do not change it.
     */
    private static final int TEXTHEIGHT = (int) (16 * Configure.screenDensity);
    private static final int IMAGEQUALITY = 100; // 图像质量0-100最好
    private static final String SDCARD = Environment.getExternalStorageDirectory()
        .getPath();
    /**
     * snapShot writes files here, named by a timestamp to the second, for example <14 digits>.jpg.
     */
    private static final String PICTUREPATH = SDCARD + "/snapshot/";
    private static final int PLAYBACKSUCCESS = 106;
    private ProgressDialog mProgressDialog = null;
    private DVRSeekBar mSeekBar;
    private DVRSeekBar mSeekBarHor;
    private ImageView mMenuCamera;
    private ImageView mPlayPauseView;
    private ImageView mPlayPauseViewHor;
    private ImageView mFrameView;
    private ImageView mFrameViewHor;
    private ImageView mFastView;
    private ImageView mFastViewHor;
    private ImageView mFlowView;
    private ImageView mFlowViewHor;
    private ImageView mMenuSound;
    private ImageView mMenuSoundHor;
    private RelativeLayout mSurfaceBack;
    private RelativeLayout mSeekBarPanel;
    private LinearLayout mMenuLayut;
    private SurfaceView mSurfaceView;
    private TextView mSurfaceText;
    private RelativeLayout mRootView;
    private RelativeLayout mTitleLayout;
    /**
     * Pixels taken off the screen width to get the portrait surface height; getSurfaceSize raises
     * it to 60 on screens smaller than 480x800 and never lowers it again.
     */
    private int mLowSizeHeight = 50;
    private int mSurfaceBackHeight;
    private int mSurfaceBackWidth;
    private MsgHelper mHelper;
    private Activity mActivity;
    private int mShowSecond = 0; // 计算隐藏title的秒数
    private Animation mAnimation;
    private TextView mStartTimeView, mStartTimeViewHor, mCurrentTimeView,
        mCurrentTimeViewHor, mEndTimeView, mEndTimeViewHor;
    private TextView mPopTimeText;
    private PopupWindow mPopupWindow;
    private Timer mCaptureTimer;
    private TimerTask mCaptureTimerTask;
    private MusicTool mMusicCapture;
    /**
     * Preference "captureMode": 0 takes a single snapshot per tap, 1 a burst of three and 2 a
     * burst of five (see CaptureTimerTask).
     */
    private int mCaptureMode = 0;
    /**
     * Preference "canvas": 0 inflates file_playback and any other value inflates
     * file_playback_canvas.
     */
    private int mCanvasType = 0;
    private RelativeLayout mFilePlaybackHor;
    private RelativeLayout mTwoMenuHor;
    /**
     * Recomputed by getSurfaceSize from display width <= height; every landscape-only path (hide
     * countdown, surface tap, menu animation) checks it first.
     */
    private boolean mIsPortrait = true;
    /**
     * True while playback is unpaused; the play/pause button, setOneFrameMode, a successful seek
     * and playBackFinish flip it, and REFRESHPALYVIEW redraws both play icons from it.
     */
    private boolean mIsPlaying = false;
    private boolean mIsTouchSeekBar = false;
    private boolean mIsHideBar = false;
    private boolean mIsSoundOn = false;
    /**
     * Set true only in onResolutionChange and false only in close, so snapshots and bursts stay
     * disabled until the first resolution report of the current file.
     */
    private boolean mBPlaying = false;
    /**
     * Handle returned by AV_PlayBackByFile and assigned on openPush's worker thread; null means no
     * file is open, and every SDK call in the click handlers is guarded by it.
     */
    private AV_HANDLE mPlayBack;
    private boolean mBOneFrameMode = false;
    /**
     * Start time of the file, taken from the first onPlayPos callback; all seek-bar positions are
     * seconds from it, and transport buttons and seek drags do nothing while it is null.
     */
    private AV_Time mStartTime;
    /**
     * Created on the main thread, so every message here runs on it; worker threads, the timer and
     * SDK callbacks use it to reach the UI.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == HIDECONTROLBAR)
            {
                if (!mIsPortrait)
                {
                    // Only starts the slide; the animation's end listener set up in InitData is
                    // what sets the menu to GONE.
                    mTwoMenuHor.startAnimation(mAnimation);
                } // end of if
            }
            else if (msg.what == REFRESHPALYVIEW)
            {
                // When playback resumes this also leaves one-frame mode, which refreshes the speed
                // suffix in the title label.
                if (mIsPlaying)
                {
                    setOneFrameMode(false);
                    mPlayPauseView.setSelected(false);
                    mPlayPauseViewHor.setImageResource(R.drawable.horizontal_playback_pause_s);
                }
                else
                {
                    mPlayPauseView.setSelected(true);
                    mPlayPauseViewHor.setImageResource(R.drawable.horizontal_playback_play_s);
                }
            }
            else if (msg.what == PLAYBACKFAILED)
            {
                // The string resource arrives in the data bundle under "resId", set by openPush or
                // onPlayEvent.
                Bundle bundle = msg.getData();
                int resId = bundle.getInt("resId");
                // Not cancelable, so the only way out is the confirm button, which closes the wait
                // dialog and finishes the activity.
                new AlertDialog.Builder(mActivity)
                    .setTitle(R.string.common_msg_title)
                    .setMessage(resId)
                    .setCancelable(false)
                    .setPositiveButton(R.string.common_confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                int which)
                            {
                                dismissDialog();
                                mActivity.finish();
                            }
                        }).show();
            }
            else if (msg.what == EXCEPZTIONCLOSE)
            {
                // arg1 carries the string set by sendExceptionMessage; unlike PLAYBACKFAILED, the
                // activity stays open with playback stopped and the message on the surface label.
                int resId = msg.arg1;
                mSurfaceText.setText(resId);
                mSurfaceView.setBackgroundResource(R.drawable.surface_bg_normal);
                close();
                clearSeekBar();
            }
            else if (msg.what == PLAYBACKSUCCESS)
            {
                // mPlayBack is non-null by now, so the relayout removes the placeholder background
                // before rendering is enabled.
                getSurfaceLayout();
                AVNetSDK.AV_EnableRender(mPlayBack, true);
                mIsPlaying = true;
                mHandler.sendEmptyMessage(REFRESHPALYVIEW);
            }
            super.handleMessage(msg);
        }

    };
    /**
     * Shared by the portrait and landscape twins of each button; each branch matches either view.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            // Any button tap restarts the landscape five-second hide countdown.
            resetHide();
            if (mMenuCamera == v || mMenuCameraHor == v)
            {
                if (mCaptureMode > 0)
                {
                    multiCapture(mCaptureMode);
                }
                else
                {
                    snapShot();
                }
            }
            else if (v == mPlayPauseView || v == mPlayPauseViewHor)
            {
                // Transport buttons are ignored until a file is open and its first position
                // callback has set mStartTime.
                if (mPlayBack == null || mStartTime == null)
                {
                    return;
                } // end of if
                resetHide();
                // While stepping frames, the play button only leaves one-frame mode;
                // setOneFrameMode(false) takes care of resuming when paused.
                if (mBOneFrameMode)
                {
                    setOneFrameMode(false);
                }
                else
                {
                    // bPause takes the current state, so the request is the opposite of it: with
                    // mIsPlaying true it asks to pause, then the flag becomes false, rendering is
                    // switched off and the icon shows play.
                    AV_IN_Pause pause = new AV_IN_Pause();
                    pause.bPause = mIsPlaying;
                    AVNetSDK.AV_PausePlayBack(mPlayBack, pause, null);
                    mIsPlaying = !mIsPlaying;
                    AVNetSDK.AV_EnableRender(mPlayBack, mIsPlaying);
                    mHandler.sendEmptyMessage(REFRESHPALYVIEW);
                }
            }
            else if (v == mFrameView || v == mFrameViewHor)
            {
                if (mPlayBack == null || mStartTime == null)
                {
                    return;
                } // end of if
                resetHide();
                // Steps one frame, then marks one-frame mode, which sets the play icon and
                // refreshes the speed label.
                AVNetSDK.AV_PlayOneFrame(mPlayBack);
                setOneFrameMode(true);
            }
            else if (v == mFastView || v == mFastViewHor)
            {
                if (mPlayBack == null || mStartTime == null)
                {
                    return;
                } // end of if
                resetHide();

                // Passes 1 to AV_SetPlaySpeed (the slow button passes -1); the resulting speed is
                // read back through AV_getPlaySpeed in setOneFrameMode for the label.
                AVNetSDK.AV_SetPlaySpeed(mPlayBack, 1);
                setOneFrameMode(false);
            }
            else if (v == mFlowView || v == mFlowViewHor)
            {
                if (mPlayBack == null || mStartTime == null)
                {
                    return;
                } // end of if
                resetHide();
                AVNetSDK.AV_SetPlaySpeed(mPlayBack, -1);
                setOneFrameMode(false);
            }
            else if (v == mMenuSound || v == mMenuSoundHor)
            {
                channgeSound(v);
            }
        }
    };

    /**
     * Flips mIsSoundOn and both sound icons together; the SDK call is made only when a file is
     * open, but the flag still flips, and onResume reapplies it later.
     */
    private void channgeSound(View v)
    {
        if (mIsSoundOn)
        {
            mMenuSound.setSelected(false);
            mMenuSoundHor.setSelected(false);
            mIsSoundOn = false;
            if (mPlayBack != null)
            {
                AVNetSDK.AV_CloseAudio(mPlayBack);
            }
        }
        else
        {
            mMenuSound.setSelected(true);
            mMenuSoundHor.setSelected(true);
            mIsSoundOn = true;
            if (mPlayBack != null)
            {
                AVNetSDK.AV_OpenAudio(mPlayBack);
            }
        }
    }

    /**
     * Starts a burst only when no burst task exists, so taps during a running burst are ignored;
     * also needs a file whose resolution has been reported and whose start time is known.
     */
    private void multiCapture(int mode)
    {
        if (mPlayBack == null || !mBPlaying)
        {
            return;
        }
        if (mCaptureTimerTask == null && mStartTime != null)
        {
            mCaptureTimer = new Timer();
            mCaptureTimerTask = new CaptureTimerTask(mode);
            // The first shot fires at once and the next ones every 1000 ms on the Timer's own
            // thread.
            mCaptureTimer.scheduleAtFixedRate(mCaptureTimerTask, 0, 1000);
        } // end of if 连拍
    }

    /**
     * 
     * @ClassName: CaptureTimerTask
     * @Description: 连拍定时器
     */
    private class CaptureTimerTask extends TimerTask
    {
        /**
         * index counts shots already taken and count is the burst size chosen by the mode.
         */
        int index = 0;
        int count = 0;

        public CaptureTimerTask(int mode)
        {
            // A mode other than 1 or 2 leaves count at 0, so the first run ends the task without
            // taking a shot.
            switch (mode)
            {
                case 1:
                    count = 3;
                    break;
                case 2:
                    count = 5;
                    break;
            }
        } // end of public CaptureTimerTask(int mode)

        /**
         * Trace for mode 1: the runs at 0, 1 and 2 s each take a shot (index 0 to 3); the run at 3
         * s sees index >= count, cancels the task and the timer and nulls both, so the next tap
         * can start a new burst.
         */
        public void run()
        {
            if (index >= count)
            {
                index = 0;
                count = 0;
                if (mCaptureTimerTask != null)
                {
                    mCaptureTimerTask.cancel();
                    mCaptureTimerTask = null;
                } // end of if
                if (mCaptureTimer != null)
                {
                    mCaptureTimer.cancel();
                    mCaptureTimer = null;
                } // end of if
            }
            else
            {
                snapShot();
                index++;
            } // end of else
        } // end of public void run()
    } // end of class CaptureTimerTask

    /**
     * Needs an open file whose resolution has been reported, and mounted external storage;
     * otherwise it returns early or shows the no-SD-card toast.
     */
    private void snapShot()
    {
        if (mPlayBack == null || !mBPlaying)
        {
            return;
        } // end of if
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {

            // When paused, rendering is switched off before the picture is taken; it is not
            // switched back on here.
            if (!mIsPlaying)
            {
                AVNetSDK.AV_EnableRender(mPlayBack, false);
            }
            Date date = new Date();
            // The name has one-second precision, and burst shots fire one second apart, so each
            // burst shot gets its own name.
            SimpleDateFormat df = new SimpleDateFormat(
                "yyyyMMddHHmmss", Locale.US);
            String time = df.format(date);
            String path = PICTUREPATH + time + ".jpg";
            // On success it plays the sound registered as id 0 in InitData; on failure it shows
            // the text mHelper maps from AVPlaySDK's last error.
            boolean success = AVNetSDK.AV_SnapPicture(mPlayBack, path,
                IMAGEQUALITY);
            if (success)
            {
                mMusicCapture.playSound(0, 0);
            }
            else
            {
                showToast(mHelper.getMsg(AVPlaySDK.getLastError()));
            } // end of if
        }
        else
        {
            showToast(R.string.common_msg_no_sdcard);
        } // end of if
    }

    /**
     * The bar range is the file length in seconds, for example start 10:00:00 and end 10:30:00
     * give max 1800; both bars restart at 0, and the current label shows the start time.
     */
    private void updateSeek(AV_Time startTime, AV_Time endTime)
    {
        long start = ProtocolDefine.getSeconds(startTime);
        long end = ProtocolDefine.getSeconds(endTime);
        long max = end - start;
        final String stime = String.format(Locale.US, "%02d:%02d:%02d",
            startTime.nHour, startTime.nMinute, startTime.nSecond);
        final String etime = String.format(Locale.US, "%02d:%02d:%02d",
            endTime.nHour, endTime.nMinute, endTime.nSecond);
        mSeekBar.setMax(max);
        mSeekBarHor.setMax(max);
        // Called from onPlayPos, which may run off the main thread, so the label and progress
        // updates are posted to the UI thread.
        runOnUiThread(new Runnable() {
            public void run()
            {
                mSeekBar.setDVR(false);
                mSeekBarHor.setDVR(false);
                mSeekBar.setProgress(0);
                mSeekBarHor.setProgress(0);
                mStartTimeView.setText(stime);
                mStartTimeViewHor.setText(stime);
                mEndTimeView.setText(etime);
                mEndTimeViewHor.setText(etime);
                mCurrentTimeView.setText(stime);
                mCurrentTimeViewHor.setText(stime);
                mSeekBar.invalidate();
                mSeekBarHor.invalidate();
            }
        });
    }

    /**
     * Stops audio and playback and drops the handle when one exists; with no handle it only clears
     * the bar and resets mBPlaying, which disables snapshots again.
     */
    private void close()
    {
        clearSeekBar();
        if (mPlayBack != null)
        {
            AVNetSDK.AV_CloseAudio(mPlayBack);
            AVNetSDK.AV_StopPlayBack(mPlayBack);
            mPlayBack = null;
        }
        mBPlaying = false;
    }

    /**
     * 清楚seekbar刻度值
     */
    private void clearSeekBar()
    {
        // Posted through mHandler so close can be called from any thread, including openPush's
        // caller and message handlers.
        mHandler.post(new Runnable() {
            public void run()
            {
                mSeekBar.clear();
                mSeekBarHor.clear();
                mStartTimeView.setText("00:00:00");
                mStartTimeViewHor.setText("00:00:00");
                mEndTimeView.setText("00:00:00");
                mEndTimeViewHor.setText("00:00:00");
                mCurrentTimeView.setText("00:00:00");
                mCurrentTimeViewHor.setText("00:00:00");
                mSeekBar.invalidate();
                mSeekBarHor.invalidate();
            }
        });
    }

    /**
     * Shared by the hardware back key and the title back button: timers, playback and surface are
     * released before finishing.
     */
    private void exit()
    {
        clear();
        mActivity.finish();
    }

    /**
     * Reuses one Toast, so a new message replaces the one on screen instead of queueing; it is
     * skipped once the activity is finishing.
     */
    private void showToast(final int resId)
    {
        if (!isFinishing())
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    if (mToast == null)
                    {
                        // The duration passed here is overridden to LENGTH_SHORT on every show.
                        mToast = Toast
                            .makeText(FilePlayBackActivity.this, resId, 1);
                    }
                    mToast.setText(resId);
                    mToast.setDuration(Toast.LENGTH_SHORT);
                    mToast.show();
                }
            });
        } // end of if
    } // end of private void showToast(int resId)

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The "msg" extra of that result is used as the file path and opened, replacing any
        // current playback.
        if (requestCode == OPENPUSHMESSAGE)
        {
            if (data != null)
            {
                String msg = data.getStringExtra("msg");
                openPush(msg);
            }
        } // end of if
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Runs before getSurfaceSize, so it still sees the old orientation and stops the landscape
        // countdown when leaving landscape.
        stopHide();
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            mActivity.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            mActivity.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // getSurfaceSize must run first: it recomputes mIsPortrait and the surface size that the
        // two layout calls read.
        getSurfaceSize();
        getSurfaceLayout();
        getSeekBarAndMenuLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // InitData must run before setContentView because it reads mCanvasType, which picks the
        // layout.
        UIUtility.checkInit(this);
        InitData();
        if (mCanvasType == 0)
        {
            setContentView(R.layout.file_playback);
        }
        else
        {
            setContentView(R.layout.file_playback_canvas);
        }
        InitUI();
        // Two entry routes: a "fileName" extra with a "name" extra as the title, or a data URI
        // whose path must end in ".dav".
        String path = getIntent().getStringExtra("fileName");
        if (path != null)
        {
            openPush(path);
            mSurfaceText.setText(getIntent().getStringExtra("name"));
            // The tag keeps the bare title so setOneFrameMode can rebuild the label as title plus
            // speed suffix.
            mSurfaceText.setTag(getIntent().getStringExtra("name"));
            Log.d("davPlayer", "fileName=" + path);
        }
        else
        {
            Intent intent = getIntent();

            Uri data = intent.getData();
            Log.d("davPlayer", "data.toString=" + data.toString());
            Log.d("davPlayer", "data.getPath()=" + data.getPath());

            String filepath = data.getPath();

            if (filepath.endsWith(".dav"))
            {
                // Takes the part between the last slash and the last dot, for example
                // /sdcard/rec/cam1.dav gives "cam1".
                String recordFileName = filepath.substring(filepath.lastIndexOf("/") + 1, filepath.lastIndexOf("."));

                openPush(filepath);
                mSurfaceText.setText(recordFileName);
                mSurfaceText.setTag(recordFileName);
            }
            else
            {
                // For other extensions only a notice is shown; no file is opened, so transport
                // buttons return early.
                Toast toast = Toast.makeText(FilePlayBackActivity.this, R.string.davplayer_notice, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        } // end of if

        super.onCreate(savedInstanceState);
    }

    /**
     * Reads the "dss_config" preferences, registers the capture sound as id 0 and builds the
     * landscape menu slide; getSurfaceSize runs here before any layout is inflated.
     */
    private void InitData()
    {
        mActivity = this;
        mHelper = MsgHelper.instance();
        getSurfaceSize();
        SharedPreferences sp = getSharedPreferences("dss_config",
            Context.MODE_PRIVATE);
        mCaptureMode = sp.getInt("captureMode", 0);
        mCanvasType = sp.getInt("canvas", 0);
        mMusicCapture = new MusicTool(this);
        mMusicCapture.SetRes(0, R.raw.capture);

        mAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
            R.anim.slide_top_to_bottom);
        mAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation)
            {}

            public void onAnimationRepeat(Animation animation)
            {}

            // Completes the landscape hide: the menu goes GONE and the countdown stops once the
            // slide ends.
            public void onAnimationEnd(Animation animation)
            {
                if (!mIsPortrait)
                {
                    mTwoMenuHor.setVisibility(View.GONE);
                    stopHide();
                }
            }
        });
    }

    private HideControlBarThread mHideThread;

    /**
     * Binds the portrait controls and title, builds the time bubble used while dragging, then
     * binds the landscape views and sets which set is visible.
     */
    private void InitUI()
    {
        mRootView = (RelativeLayout) findViewById(R.id.file_playBackRoot);
        mTitleLayout = (RelativeLayout) findViewById(R.id.file_playback_title);
        mTitleLayout.setVisibility(View.VISIBLE);
        ImageView mLeft = (ImageView) findViewById(R.id.title_left_image);
        mLeft.setBackgroundResource(R.drawable.title_btn_back);
        mLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                exit();
            }
        });

        TextView mCenter = (TextView) findViewById(R.id.title_center);
        mCenter.setText(getResources().getStringArray(R.array.push_display_type)[0]);
        mSurfaceBack = (RelativeLayout) findViewById(R.id.file_playBack_SurfaceBack);
        mSurfaceText = (TextView) findViewById(R.id.file_playBack_SurfaceText);
        mSurfaceView = (SurfaceView) findViewById(R.id.file_playBack_Surface);
        ((IPlayView) mSurfaceView).init(this);
        getSurfaceLayout();
        mSurfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Tapping the video toggles the landscape menu, only in landscape and only with a
                // file open.
                if (!mIsPortrait && mPlayBack != null)
                {
                    showOrHideHorMenuAtSurfaceClick();
                }
            }
        });

        mMenuLayut = (LinearLayout) findViewById(R.id.file_playBack_menu);
        mMenuSound = (ImageView) findViewById(R.id.file_hor_menusound);
        mMenuSound.setOnClickListener(onClickListener);
        mMenuCamera = (ImageView) findViewById(R.id.file_hor_menucamera);
        mMenuCamera.setOnClickListener(onClickListener);
        mSeekBarPanel = (RelativeLayout) findViewById(R.id.file_playBack_seekbarPanel);

        // Bubble shown above the seek thumb during a drag; its text is filled in by
        // onProgressChanged.
        mPopTimeText = new TextView(getApplicationContext());
        mPopTimeText.setBackgroundResource(R.drawable.playback_time);
        mPopTimeText.setGravity(Gravity.CENTER);
        mPopTimeText.setPadding(0, 0, 0, 20);
        mPopTimeText.setText("00:00:00");
        mPopTimeText.setTextColor(0xFFFFFFFF);

        mPopupWindow = new PopupWindow(mPopTimeText,
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOutsideTouchable(true);

        mStartTimeView = (TextView) findViewById(R.id.file_playBack_startTime);
        mCurrentTimeView = (TextView) findViewById(R.id.file_playBack_currentTime);
        mEndTimeView = (TextView) findViewById(R.id.file_playBack_endTime);
        mSeekBar = (DVRSeekBar) findViewById(R.id.file_playBack_seekbar);
        mSeekBar.setOnSeekBarChangeListener(onDVRSeekBarChangeListener);
        mPlayPauseView = (ImageView) findViewById(R.id.file_playback_play);
        mPlayPauseView.setOnClickListener(onClickListener);
        mFlowView = (ImageView) findViewById(R.id.file_playback_slow);
        mFlowView.setOnClickListener(onClickListener);
        mFastView = (ImageView) findViewById(R.id.file_playback_fast);
        mFastView.setOnClickListener(onClickListener);
        mFrameView = (ImageView) findViewById(R.id.file_playback_frame);
        mFrameView.setOnClickListener(onClickListener);

        // The landscape views must be bound before getSeekBarAndMenuLayout, which changes
        // mFilePlaybackHor's visibility.
        initLandscapeView();
        getSeekBarAndMenuLayout();
    }

    private void initLandscapeView()
    {
        mFilePlaybackHor = (RelativeLayout) findViewById(R.id.file_playback_hor);
        mTwoMenuHor = (RelativeLayout) findViewById(R.id.playback_twomenu_hor);
        mMenuCameraHor = (ImageView) findViewById(R.id.file_playback_menucamera_hor);
        mMenuCameraHor.setOnClickListener(onClickListener);
        mPlayPauseViewHor = (ImageView) findViewById(R.id.file_playBackPlay_hor);
        mPlayPauseViewHor.setOnClickListener(onClickListener);
        mFrameViewHor = (ImageView) findViewById(R.id.file_playBackframe_hor);
        mFrameViewHor.setOnClickListener(onClickListener);
        mFastViewHor = (ImageView) findViewById(R.id.file_playBackfast_hor);
        mFastViewHor.setOnClickListener(onClickListener);
        mFlowViewHor = (ImageView) findViewById(R.id.file_playBackslow_hor);
        mFlowViewHor.setOnClickListener(onClickListener);
        mMenuSoundHor = (ImageView) findViewById(R.id.file_playback_menusound_hor);
        mMenuSoundHor.setOnClickListener(onClickListener);
        mSeekBarHor = (DVRSeekBar) findViewById(R.id.file_playBackSeekBar_hor);
        mSeekBarHor
            .setOnSeekBarChangeListener(onDVRSeekBarChangeListener);
        mStartTimeViewHor = (TextView) findViewById(R.id.file_playBackStartTime_hor);
        mEndTimeViewHor = (TextView) findViewById(R.id.file_playBackEndTime_hor);
        mCurrentTimeViewHor = (TextView) findViewById(R.id.file_playBackCurrentTime_hor);
    }

    /**
     * Shared by both seek bars; the fields keep bubble geometry between callbacks: y is set at
     * touch start, and the two widths are measured on the first touch.
     */
    DVRSeekBar.OnDVRSeekBarChangeListener onDVRSeekBarChangeListener
        = new DVRSeekBar.OnDVRSeekBarChangeListener()
        {
            int y = 0;
            int popWidth = 0;
            int thumbWidth = 40;
            int[] location = new int[2];

            @Override
            public void onProgressChanged(DVRSeekBar dvrSeekBar, float x,
                float y)
            {
                if (mPlayBack == null || mStartTime == null)
                {
                    return;
                } // end of if

                // Horizontal bubble position in screen pixels: touch x plus the bar's screen x
                // minus thumbWidth.
                int left = ((int) x + location[0]) - thumbWidth;

                long seconds = ProtocolDefine.getSeconds(mStartTime);
                // Bubble time is the start time plus progress seconds, for example start 08:00:00
                // and progress 90 give 08:01:30.
                AV_Time pop = ProtocolDefine.getAV_Time(seconds + (long) dvrSeekBar.getProgress());
                String stime = String.format(Locale.US, "%02d:%02d:%02d",
                    pop.nHour,
                    pop.nMinute, pop.nSecond);
                mPopTimeText.setText(stime);

                // -1 for width and height keeps the popup's current size and moves it only.
                mPopupWindow.update(left + popWidth / 2, this.y, -1, -1);
            }

            @Override
            public void onStartTrackingTouch(DVRSeekBar dvrSeekBar, float x,
                float y)
            {
                if (mPlayBack == null || mStartTime == null)
                {
                    return;
                } // end of if
                // While set, onPlayPos skips its updates, so playback progress does not pull the
                // thumb away from the finger.
                mIsTouchSeekBar = true;
                // popWidth 0 means not measured yet: thumbWidth becomes half the bubble drawable's
                // width and popWidth the thumb drawable's width.
                if (popWidth == 0)
                {
                    Drawable dr = mActivity.getResources().getDrawable(R.drawable.playback_time);
                    thumbWidth = dr.getIntrinsicWidth() / 2;
                    dr = mActivity.getResources().getDrawable(R.drawable.thumb);
                    popWidth = dr.getIntrinsicWidth();
                }
                stopHide();
                dvrSeekBar.getLocationOnScreen(location);

                int left = ((int) x + location[0]) - thumbWidth;

                // Places the bubble above the bar: bar top minus 26 px minus popWidth.
                this.y = location[1] - 26 - popWidth;
                mPopupWindow.showAtLocation(mRootView,
                    Gravity.LEFT | Gravity.TOP, left + popWidth / 2, this.y);
            } // end of onStartTrackingTouch

            @Override
            public void onStopTrackingTouch(DVRSeekBar dvrSeekBar)
            {
                if (mPlayBack == null || mStartTime == null)
                {
                    return;
                } // end of if
                // The target time is computed on the UI thread from the progress at release; only
                // the seek call runs on the worker thread.
                final long nCurTime = ProtocolDefine.getSeconds(mStartTime) + (long) dvrSeekBar.getProgress();
                Thread th = new Thread() {
                    public void run()
                    {
                        AV_Time stuTime = ProtocolDefine.getAV_Time(nCurTime);
                        AV_IN_Seek stuSeek = new AV_IN_Seek();
                        // Seek type 0 with an absolute AV_Time, the same form playBackFinish uses
                        // to rewind.
                        stuSeek.nSeekType = 0;
                        stuSeek.stuPlayPos = stuTime;
                        int nSeek = AVNetSDK.AV_SeekPlayBack(mPlayBack, stuSeek,
                            null);
                        // A return of 0 is taken as success: playback resumes with rendering on,
                        // even if it was paused before the drag.
                        if (nSeek == 0)
                        {
                            mIsPlaying = true;
                            AVNetSDK.AV_EnableRender(mPlayBack, true);
                            mHandler.sendEmptyMessage(REFRESHPALYVIEW);
                        } // end of if
                        // Cleared whether or not the seek succeeded, so position updates restart
                        // either way.
                        mIsTouchSeekBar = false;
                    }
                };
                th.start();

                // The landscape countdown, stopped at touch start, restarts when the finger lifts.
                startHide();
                mPopupWindow.dismiss();
            }
        };

    private ImageView mMenuCameraHor;

    private Toast mToast;

    protected void onDestroy()
    {
        clear();
        dismissDialog();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Keeps the handle open and only stops rendering and sound; onResume reverses both using the
     * same mIsSoundOn flag.
     */
    protected void onPause()
    {
        if (mPlayBack != null)
        {
            AVNetSDK.AV_EnableRender(mPlayBack, false);
            if (mIsSoundOn)
            {
                AVNetSDK.AV_CloseAudio(mPlayBack);
            } // end of if
        } // end of if
        super.onPause();
    } // end of protected void onPause()

    protected void onResume()
    {
        if (mPlayBack != null)
        {
            AVNetSDK.AV_EnableRender(mPlayBack, true);
            if (mIsSoundOn)
            {
                AVNetSDK.AV_OpenAudio(mPlayBack);
            } // end of if
        } // end of if
        super.onResume();
    } // end of protected void onResume()

    /**
     * Cancels any burst first so no snapshot runs against a closed handle, then closes playback,
     * then releases the surface and drops it.
     */
    private void clear()
    {
        if (mCaptureTimerTask != null)
        {
            mCaptureTimerTask.cancel();
            mCaptureTimerTask = null;
        } // end of if
        if (mCaptureTimer != null)
        {
            mCaptureTimer.cancel();
            mCaptureTimer = null;
        } // end of if

        close();

        if (mSurfaceView != null)
        {
            ((IPlayView) mSurfaceView).uninit();
            mSurfaceView = null;
        }
    } // end of private void clear()

    /**
     * The wait dialog stays up until onResolutionChange or onPlayEvent dismisses it, or the
     * failure dialog is confirmed. Earlier playback is closed at once; the open call runs 500 ms
     * later on a worker thread, and its result goes back to mHandler as a message.
     */
    private void openPush(final String msg)
    {
        mProgressDialog = ProgressDialog.show(mActivity, mActivity.getString(R.string.common_msg_wait), mActivity.getString(R.string.common_msg_wait));
        mProgressDialog.setCancelable(false);

        close();
        getSurfaceLayout();
        FilePlayBackActivity.this.mHandler
            .postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    new Thread() {
                        public void run()
                        {
                            AV_IN_PlayBackByFile inparam = new AV_IN_PlayBackByFile();
                            inparam.FilePath = msg;
                            // This activity receives the player events for the new handle, and the
                            // surface view renders it.
                            inparam.playerEventListener = FilePlayBackActivity.this;
                            inparam.playView = (IPlayView) mSurfaceView;
                            AV_OUT_PlayBackByFile outparam = new AV_OUT_PlayBackByFile();
                            mPlayBack = AVNetSDK.AV_PlayBackByFile(inparam,
                                outparam);
                            // A null handle ends in the non-cancelable local_file_play_failed
                            // dialog, which finishes the activity.
                            if (mPlayBack == null)
                            {
                                Message message = mHandler.obtainMessage();
                                Bundle bundle = new Bundle();
                                message.what = PLAYBACKFAILED;
                                bundle.putInt("resId",
                                    R.string.local_file_play_failed);
                                message.setData(bundle);
                                mHandler.sendMessage(message);
                            }
                            else
                            {
                                Message message = mHandler.obtainMessage();
                                Bundle bundle = new Bundle();
                                message.what = PLAYBACKSUCCESS;
                                message.setData(bundle);
                                mHandler.sendMessage(message);
                            } // end of if
                        }// end of run()
                    }.start();
                } // end of run()
            }, 500);
    }

    /**
     * Visible menu: start the slide, which hides it when it ends; hidden menu: show it and start
     * the five-second countdown.
     */
    private void showOrHideHorMenuAtSurfaceClick()
    {
        if (!mIsPortrait)
        {
            if (mTwoMenuHor.getVisibility() == View.VISIBLE)
            {
                mTwoMenuHor.startAnimation(mAnimation);
            }
            else
            {
                mTwoMenuHor.setVisibility(View.VISIBLE);
                startHide();
            }
        }
    }

    /**
     * Turns the value from AV_getPlaySpeed into a title suffix: -4, -2, 2 and 4 are labelled, for
     * example 2 gives " - 2x"; any other value gives an empty suffix.
     */
    private String getSpeedStr(int i)
    {
        String speed = "";
        switch (i)
        {
            case -4:
                speed = " - 1/4x";
                break;
            case -2:
                speed = " - 1/2x";
                break;
            case 2:
                speed = " - 2x";
                break;
            case 4:
                speed = " - 4x";
                break;
            default:
                break;
        }

        return speed;
    }

    private void getSurfaceSize()
    {
        // Updates the shared Configure.screenDensity as a side effect, before the sizes below are
        // computed.
        Configure.screenDensity = mActivity.getResources()
            .getDisplayMetrics().density;
        // 获取屏幕的分辨率等
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        mIsPortrait = width <= height;
        // True for screens smaller than 480x800 in either orientation, for example 320x480 or
        // 480x320.
        if ((width < 480 && height < 800) || (width < 800 && height < 480))
        {
            mLowSizeHeight = 60;
        }

        // Portrait uses a box as tall as the screen is wide minus mLowSizeHeight, for example
        // 720x1280 gives 720x670; landscape uses the full display.
        if (mIsPortrait)
        {
            mSurfaceBackWidth = width;
            mSurfaceBackHeight = width - mLowSizeHeight;
        }
        else
        {
            mSurfaceBackWidth = width;
            mSurfaceBackHeight = height;
        }
    }// end of private void getSurfaceSize()

    /**
     * Portrait shows the portrait menu and seek panel and hides the landscape overlay;
     * getWidthScreen does the reverse.
     */
    private void getHeightScreen()
    {
        mMenuLayut.setVisibility(View.VISIBLE);
        mSeekBarPanel.setVisibility(View.VISIBLE);
        mFilePlaybackHor.setVisibility(View.GONE);
    }

    private void getWidthScreen()
    {
        mMenuLayut.setVisibility(View.GONE);
        mSeekBarPanel.setVisibility(View.GONE);
        mFilePlaybackHor.setVisibility(View.VISIBLE);
    }

    /**
     * Skipped while finishing. It puts the surface frame below the title at the size from
     * getSurfaceSize, and the surface 2 px narrower and TEXTHEIGHT + 2 px shorter, for example
     * 720x670 at density 2 gives 718x636.
     */
    private void getSurfaceLayout()
    {
        if (!mActivity.isFinishing())
        {
            if (mIsPortrait)
            {
                mTitleLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                mTitleLayout.setVisibility(View.GONE);
            }

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                mSurfaceBackWidth, mSurfaceBackHeight);
            layoutParams.addRule(RelativeLayout.BELOW,
                R.id.file_playback_title);
            mSurfaceBack.setLayoutParams(layoutParams);
            mSurfaceView
                .setLayoutParams(new RelativeLayout.LayoutParams(
                    mSurfaceBackWidth - 2, mSurfaceBackHeight - TEXTHEIGHT - 2));
            // The placeholder background is shown only while no file is open; with a handle the
            // surface is left clear for video.
            if (mPlayBack != null)
            {
                mSurfaceView.setBackgroundResource(0);
            }
            else
            {
                mSurfaceView.setBackgroundResource(R.drawable.surface_bg_normal);
            }
        }
    }

    private void getSeekBarAndMenuLayout()
    {
        if (mIsPortrait)
        {
            getHeightScreen();
        }
        else
        {
            getWidthScreen();
        }
    }

    /**
     * Player position callback. The first call records the start time and sets the bar range;
     * later calls, unless a drag is in progress, move both bars and the current-time label.
     */
    @Override
    public int onPlayPos(AV_HANDLE nHandle, AV_PlayPosInfo stuPos,
        Object userData)
    {
        if (mStartTime == null)
        {
            mStartTime = stuPos.startTime;
            updateSeek(mStartTime, stuPos.endTime);
        }

        if (mIsTouchSeekBar)
        {
            return 0;
        }

        final AV_Time time = stuPos.curTime;

        runOnUiThread(new Runnable()
        {
            public void run()
            {
                try
                {
                    // Offset in seconds from the start, for example start 10:00:00 and current
                    // 10:02:05 give 125; both bars get one ClipRect built from 0 and that offset.
                    int curPos = (int) (ProtocolDefine.getSeconds(time) - ProtocolDefine.getSeconds(mStartTime));
                    ArrayList<ClipRect> list = new ArrayList<ClipRect>();
                    list.add(new ClipRect(0, curPos));
                    mSeekBar.setClipRects(list);
                    mSeekBarHor.setClipRects(list);
                    mSeekBar.setProgress(curPos);
                    mSeekBarHor.setProgress(curPos);
                    String ctime = String.format(Locale.US, "%02d:%02d:%02d",
                        time.nHour,
                            time.nMinute, time.nSecond);
                    mCurrentTimeView.setText(ctime);
                    mCurrentTimeViewHor.setText(ctime);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            } // end of run()
        });
        return 0;
    }

    @Override
    public void onRecordInfo(Object obj, AV_Time startTime, AV_Time endTime,
        List<RecordFileInfo> recordList)
    {

    }

    /**
     * The first resolution report ends the wait dialog. A frame above 2073600 pixels closes
     * playback with a message, for example 2560x1440 = 3686400; 1280x720 = 921600 passes.
     */
    @Override
    public void onResolutionChange(AV_HANDLE nHandle, int width, int height)
    {
        dismissDialog();
        if ((width * height) > 2073600)
        {
            sendExceptionMessage(R.string.player_resolution_not_supportd);
        }
        else
        {
            if (mPlayBack == null)
            {
                return;
            }
            // The only place mBPlaying becomes true, which enables snapshots and bursts.
            mBPlaying = true;
            int heightScreen = mSurfaceView.getWidth();
            // The original height is replaced by width * 2 / 3 and compared with the surface
            // view's width: a 1280-wide frame gives 853, so on a 720-wide surface image scaling is
            // enabled.
            height = width * 2 / 3;
            if (height > heightScreen)
            {
                AVNetSDK.AV_EnableImageScale(mPlayBack, true);
            }
            else
            {
                AVNetSDK.AV_EnableImageScale(mPlayBack, false);
            } // end of else
        }
    } // end of public void onResolutionChange(AV_HANDLE nHandle, int width,

    /**
     * Drops the reference after dismissing, so later calls from the other callbacks do nothing.
     */
    private void dismissDialog()
    {
        if (mProgressDialog != null && mProgressDialog.isShowing())
        {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        } // end of if
    }

    @Override
    public void onFrameRateChange(AV_HANDLE nHandle, int frameRate)
    {

    }

    @Override
    public void onFrameLost(AV_HANDLE nHandle)
    {

    }

    @Override
    public void onPlayEvent(AV_HANDLE nHandle, PlayEvent event)
    {
        // Events reporting no I-frames end in the non-cancelable no-I-frame dialog; every other
        // event is ignored.
        if (event.IFrameListSize <= 0)
        {
            dismissDialog();
            Message message = mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            message.what = PLAYBACKFAILED;
            bundle.putInt("resId", R.string.local_file_play_no_i_frame);
            message.setData(bundle);
            mHandler.sendMessage(message);
        } // end of if
    }

    @Override
    public void onNotSupportedEncode(AV_HANDLE nHandle)
    {

    }

    /**
     * Can be called from any thread; mHandler's EXCEPZTIONCLOSE branch shows the text, closes
     * playback and keeps the activity open.
     */
    private void sendExceptionMessage(int sourceId)
    {
        Message msg = new Message();
        msg.what = EXCEPZTIONCLOSE;
        msg.arg1 = sourceId;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onViewMessage(int msg, SurfaceView handler, int param)
    {
        // Surface code 1 is reported as low memory and closes playback; other codes are ignored.
        switch (msg)
        {
            case 1:
                sendExceptionMessage(R.string.common_msg_low_memory);
                break;
        }
    }

    private void setOneFrameMode(boolean isOneFrame)
    {
        // Sets the SDK mode first. If paused, it then sends a resume (bPause false), sets
        // mIsPlaying true and turns rendering on, so stepping and leaving one-frame mode both work
        // from a paused state.
        this.mBOneFrameMode = isOneFrame;
        AVNetSDK.AV_SetPlayOneFrameMode(mPlayBack, isOneFrame);
        if (!this.mIsPlaying)
        {
            AV_IN_Pause pause = new AV_IN_Pause();
            pause.bPause = this.mIsPlaying;
            AVNetSDK.AV_PausePlayBack(mPlayBack, pause, null);
            this.mIsPlaying = !this.mIsPlaying;
            AVNetSDK.AV_EnableRender(mPlayBack, this.mIsPlaying);
        }// end of if

        // In one-frame mode the button shows play, so the next tap leaves the mode instead of
        // pausing.
        if (isOneFrame)
        {
            this.mPlayPauseView.setSelected(true);
            this.mPlayPauseViewHor.setImageResource(R.drawable.horizontal_playback_play_s);
        }
        else
        {
            this.mPlayPauseView.setSelected(false);
            this.mPlayPauseViewHor.setImageResource(R.drawable.horizontal_playback_pause_s);
        }

        // Rebuilds the label from the bare title stored in the tag plus the current speed suffix,
        // for example "cam1 - 2x".
        int speed = AVNetSDK.AV_getPlaySpeed(mPlayBack);
        Object fileName = mSurfaceText.getTag();
        mSurfaceText.setText(fileName + getSpeedStr(speed));
    }

    /**
     * Landscape only: shows the menu if it was hidden, rewinds the slide and zeroes the counter,
     * so the five seconds start over from this tap.
     */
    private void resetHide()
    {
        if (!mIsPortrait)
        {
            if (mTwoMenuHor.getVisibility() == View.GONE)
            {
                mTwoMenuHor.setVisibility(View.VISIBLE);
            }
            mAnimation.reset();
            mShowSecond = 0;
        }
    }

    /**
     * Zeroing the counter restarts the countdown; a new thread is started only when none is
     * current.
     */
    private void startHide()
    {
        if (!mIsPortrait)
        {
            mShowSecond = 0;
            mIsHideBar = true;
            if (mHideThread == null)
            {
                mHideThread = new HideControlBarThread();
                mHideThread.start();
            }
        }
    }

    /**
     * Clearing the animation cancels a slide in progress, so its end listener does not hide the
     * menu.
     */
    private void stopHide()
    {
        if (!mIsPortrait)
        {
            mIsHideBar = false;
            mShowSecond = 0;
            mTwoMenuHor.clearAnimation();
            // Dropping the reference lets startHide() create a new thread. The old thread leaves
            // its loop after its current sleep because it is no longer the current hide thread.
            mHideThread = null;
        }
    }

    /** 隐藏任务栏 */
    private class HideControlBarThread extends Thread
    {
        @Override
        public void run()
        {
            // Counts once per second; the hide message is sent only when the counter equals
            // exactly 5, so a reset by resetHide starts a new five-second wait. The loop keeps
            // running until stopHide, which the slide's end listener calls.
            while (mIsHideBar && mHideThread == this)
            {
                mShowSecond++;
                try
                {
                    Thread.sleep(1000);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                if (mShowSecond == 5)
                {
                    mHandler.sendEmptyMessage(HIDECONTROLBAR);
                } // end of if
            } // end of while
        }// end of run
    } // end of class HideControlBarThread extends Thread

    /**
     * At the end of the file the handle is rewound to mStartTime and paused with rendering off,
     * leaving the file at its start with the play icon shown and the bars cleared; it runs on the
     * main thread through mHandler.
     */
    @Override
    public void playBackFinish(final AV_HANDLE nHandle)
    {
        mHandler.post(new Runnable() {
            @Override
            public void run()
            {
                if (mPlayBack != null)
                {
                    AV_IN_Seek stuSeek = new AV_IN_Seek();
                    stuSeek.nSeekType = 0;
                    stuSeek.stuPlayPos = mStartTime;
                    AVNetSDK.AV_SeekPlayBack(nHandle, stuSeek, null);
                    AV_IN_Pause pause = new AV_IN_Pause();
                    // bPause takes the current state: if playback was running, this sends a pause
                    // and mIsPlaying becomes false.
                    pause.bPause = mIsPlaying;
                    AVNetSDK.AV_PausePlayBack(mPlayBack, pause, null);
                    AVNetSDK.AV_EnableRender(mPlayBack, false);
                    mIsPlaying = !mIsPlaying;
                    mHandler.sendEmptyMessage(REFRESHPALYVIEW);
                    mSeekBar.setProgress(0);
                    mSeekBarHor.setProgress(0);
                    mSeekBar.clear();
                    mSeekBarHor.clear();
                }
            } // end of run()
        });
    }

}
