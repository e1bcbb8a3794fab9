/*
 * Manages the views of one video window: layout, selected and idle looks, the center icon mode,
 * and blinking of the record and talk buttons. Blinking uses one Timer per button whose
 * FreshTimerTask posts a message each second to mHandler, which swaps the button image; the stop
 * methods cancel the timer and restore the plain image. choose, unChoose, close and
 * showSurfaceBack pick backgrounds from bChoose and from whether the refresh icon or progress bar
 * is showing. The public view fields must be assigned before use.
 */
package com.mm.android.direct.gdmssphoneLite;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.ui.widget.Configure;

import java.util.Timer;
import java.util.TimerTask;

public class Window_widget_module {
	public static final int TEXTHEIGHT = (int) (16 * Configure.screenDensity);
	/**
	 * Message codes; RECORDREFRESH is 101, so the two never collide.
	 */
	private static final int TALKREFRESH = 100;
	private static final int RECORDREFRESH = TALKREFRESH + 1;
	/**
	 * Index 0 is the plain image and index 1 the highlighted one, chosen by counter parity.
	 */
	private static final int[] mRecordIcon = new int[] { R.drawable.liveperview_record, R.drawable.liveperview_record_h };
	private static final int[] mTalkingIcon = new int[] { R.drawable.liveperview_talk, R.drawable.liveperview_talk_h };
	public RelativeLayout surfaceRoot;
	public RelativeLayout surfaceBack;
	public SurfaceView surfaceView;
	public ImageView surfaceRefresh;
	public ProgressBar progressBar;
	public LinearLayout surfaceFav;
	public ImageView surfaceIcon;
	public ImageView surfaceTalk;
	public ImageView surfaceRecord;
	public View surfaceBottom;
	public TextView surfaceText;
	public int width = 0;
	public int height = 0;
	public int videoWidth = 0;
	public WindowParam WindowParam;
	public boolean bChoose = false;
	public Timer mRecordTimer = null;
	public TimerTask mRecordTimerTask = null;

	private Timer mTalkTimer = null;
	private TimerTask mTalkTimerTask = null;
	/**
	 * Built with the no-argument constructor, so messages are handled on the looper of the thread
	 * that creates this object.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// Counters persist across restarts; e.g. after three record ticks the count is 3, so the
		// next tick makes it 4 and shows index 0.
		int refreshRecordNum = 0;
		int refreshTalkNum = 0;
		@Override
		public void handleMessage(Message msg) {
			// Any exception while swapping an image is printed and swallowed, so one failed tick
			// does not stop later ones.
			try {
				switch (msg.what) {
				case RECORDREFRESH:
					refreshRecordNum++;
					surfaceRecord.setImageResource(mRecordIcon[refreshRecordNum % 2]);
					break;
				case TALKREFRESH:
					refreshTalkNum++;
					surfaceTalk.setImageResource(mTalkingIcon[refreshTalkNum % 2]);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.handleMessage(msg);
		}
	};

	public Window_widget_module() {

	}

	/**
	 * Unlike the label-less case, the video area matches the back exactly with no one-pixel inset.
	 */
	public void add(int surfaceLeft, int surfaceTop) {
		surfaceRoot.setVisibility(View.VISIBLE);
		surfaceBack.setVisibility(View.VISIBLE);
		surfaceView.setVisibility(View.VISIBLE);
		AbsoluteLayout.LayoutParams para = new AbsoluteLayout.LayoutParams(width, height, surfaceLeft, surfaceTop);
		surfaceRoot.setLayoutParams(para);

		if (surfaceText.getVisibility() == View.VISIBLE) {
			this.surfaceBack.setLayoutParams(new RelativeLayout.LayoutParams(width, height - TEXTHEIGHT));
			this.surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(width, height - TEXTHEIGHT));
		} else {
			this.surfaceBack.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
			this.surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
		}
	}

	/**
	 * While the refresh icon or progress bar is shown, only the video background is made
	 * transparent and the back is left unchanged; when isWylPage is true, the video background is
	 * also left unchanged.
	 */
	public void choose(boolean isWylPage) {
		bChoose = true;

		surfaceBottom.setBackgroundResource(R.drawable.liveperview_bg6);
		surfaceText.setEllipsize(TextUtils.TruncateAt.MARQUEE);

		if (surfaceRefresh.isShown()) {
			hideSurfaceBack();
		} else if (progressBar.isShown()) {
			hideSurfaceBack();
		} else {
			surfaceBack.setBackgroundResource(R.drawable.liveperview_bg5);
			surfaceIcon.setImageResource(R.drawable.surface_icon_normal);
			if(!isWylPage)
				surfaceView.setBackgroundResource(R.drawable.liveperview_bg7);
		}
	}

	/**
	 * Resets the center icon and stops both blinking timers before restoring the backgrounds,
	 * clearing the label and deselecting the favourite view.
	 */
	public void close() {
		setIconMode(AppDefine.CENTER_ICON_MODE.NORMAL);
		stopFlashRecordBtn();
		stopFlashTalkBtn();
		surfaceText.setText("");
		if (bChoose) {
			surfaceBack.setBackgroundResource(R.drawable.liveperview_bg5);
			surfaceView.setBackgroundResource(R.drawable.liveperview_bg7);
			surfaceIcon.setImageResource(R.drawable.surface_icon_normal);
			surfaceBottom.setBackgroundResource(R.drawable.liveperview_bg6);
		} else {
			surfaceBack.setBackgroundResource(R.drawable.liveperview_bg2);
			surfaceView.setBackgroundResource(R.drawable.liveperview_bg2);
			surfaceIcon.setImageResource(R.drawable.surface_icon_normal);
			surfaceBottom.setBackgroundResource(R.drawable.liveperview_bg3);
		}
		surfaceFav.setSelected(false);
		if (null != surfaceView.getBackground()) {
			surfaceView.getBackground().setAlpha(255);
			surfaceView.invalidate();
		}
	}

	/**
	 * Unlike the other window class, this leaves the center icon as it is.
	 */
	public void hideSurfaceBack() {
		if (null == surfaceView.getBackground()) {
			surfaceView.setBackgroundResource(R.drawable.liveperview_bg7);
		}
		surfaceView.getBackground().setAlpha(0);
		surfaceView.invalidate();
	}

	public void remove() {
		surfaceRoot.setVisibility(View.GONE);
		surfaceBack.setVisibility(View.GONE);
		surfaceView.setVisibility(View.GONE);
	}

	/**
	 * At most one of icon, refresh image and progress bar is visible; NONE and any other value
	 * hide all three.
	 */
	public void setIconMode(AppDefine.CENTER_ICON_MODE mode) {
		switch (mode) {
		case NORMAL:
			surfaceIcon.setVisibility(View.VISIBLE);
			surfaceRefresh.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			break;
		case REFRASH:
			surfaceIcon.setVisibility(View.GONE);
			surfaceRefresh.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			break;
		case PROGRESSBAR:
			surfaceIcon.setVisibility(View.GONE);
			surfaceRefresh.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			break;
		case NONE:
			surfaceIcon.setVisibility(View.GONE);
			surfaceRefresh.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			break;
		default:
			surfaceIcon.setVisibility(View.GONE);
			surfaceRefresh.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			break;
		}

	}

	public void showSurfaceBack() {
		if (bChoose) {
			surfaceView.setBackgroundResource(R.drawable.liveperview_bg7);
			surfaceIcon.setImageResource(R.drawable.surface_icon_normal);
			surfaceBottom.setBackgroundResource(R.drawable.liveperview_bg6);
		} else {
			surfaceView.setBackgroundResource(R.drawable.liveperview_bg2);
			surfaceIcon.setImageResource(R.drawable.surface_icon_normal);
			surfaceBottom.setBackgroundResource(R.drawable.liveperview_bg3);
		}
		if (null != surfaceView.getBackground()) {
			surfaceView.getBackground().setAlpha(255);
			surfaceView.invalidate();
		}
	}

	public void showSurfaceCenterIcon(AppDefine.CENTER_ICON_MODE icon_Mode) {

	}

	/**
	 * Stopping first keeps a single timer; delay 0 makes the first toggle immediate, then one
	 * toggle every 1000 ms at a fixed rate.
	 */
	public void startFlashRecordBtn() {
		stopFlashRecordBtn();
		mRecordTimer = new Timer();
		mRecordTimerTask = new FreshTimerTask(RECORDREFRESH);
		mRecordTimer.scheduleAtFixedRate(mRecordTimerTask, 0, 1000);
	}
	
	public void startFlashTalkBtn() {
		stopFlashTalkBtn();
		mTalkTimer = new Timer();
		mTalkTimerTask = new FreshTimerTask(TALKREFRESH);
		mTalkTimer.scheduleAtFixedRate(mTalkTimerTask, 0, 1000);
	}
	
	/**
	 * Task and timer are both cancelled and dropped, and the record image goes back to plain
	 * whatever the counter parity was.
	 */
	public void stopFlashRecordBtn() {
		if (mRecordTimerTask != null) {
			mRecordTimerTask.cancel();
			mRecordTimerTask = null;
		}

		if (mRecordTimer != null) {
			mRecordTimer.cancel();
			mRecordTimer = null;
		}
		surfaceRecord.setImageResource(R.drawable.liveperview_record);

	}
	
	public void stopFlashTalkBtn() {
		if (mTalkTimerTask != null) {
			mTalkTimerTask.cancel();
			mTalkTimerTask = null;
		}

		if (mTalkTimer != null) {
			mTalkTimer.cancel();
			mTalkTimer = null;
		}
		surfaceTalk.setImageResource(R.drawable.liveperview_talk);

	}

	/**
	 * Same choice as choose with the unselected backgrounds; the bottom bar is set last, whichever
	 * branch ran.
	 */
	public void unChoose(boolean isWylPage) {
		bChoose = false;
		surfaceText.setEllipsize(TextUtils.TruncateAt.END);

		if (surfaceRefresh.isShown()) {
			hideSurfaceBack();
		} else if (progressBar.isShown()) {
			hideSurfaceBack();
		} else {
			surfaceBack.setBackgroundResource(R.drawable.liveperview_bg2);
			surfaceIcon.setImageResource(R.drawable.surface_icon_normal);
			if(!isWylPage) 
				surfaceView.setBackgroundResource(R.drawable.liveperview_bg2);
		}
		surfaceBottom.setBackgroundResource(R.drawable.liveperview_bg3);
	}

	/**
	 * Runs on the Timer thread, so it only posts a message carrying its id and an empty Bundle;
	 * the image is changed in mHandler.
	 */
	public class FreshTimerTask extends TimerTask {
		private int taskID = RECORDREFRESH;

		public FreshTimerTask(int id) {
			taskID = id;
		}

		public void run() {
			Message msg = mHandler.obtainMessage();
			Bundle b = new Bundle();
			msg.what = taskID;
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
	}
}
