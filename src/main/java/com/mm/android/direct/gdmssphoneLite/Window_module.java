/*
 * Holds the views and playback state of one video window and switches it between shown, hidden,
 * selected and closed looks. add sizes, places and shows the window, then turns SDK image scaling
 * on or off by comparing the video width with the window width; remove hides the window and turns
 * rendering on for a bound player. open stores the ids and handles, and close clears them, turns
 * rendering off, restores the empty look and stops recording. choose and unChoose set bChoose,
 * which close and showSurfaceBack read to pick backgrounds. The view fields must be assigned
 * before any method is called.
 */
package com.mm.android.direct.gdmssphoneLite;

import android.text.TextUtils;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.ui.widget.Configure;

import java.util.Timer;
import java.util.TimerTask;

public class Window_module
{
	public WindowParam WindowParam;
	public RelativeLayout surfaceRoot;
	public RelativeLayout surfaceBack;
	public View surfaceView;
	public LinearLayout surfaceFav;
	public ImageView surfaceIcon;
	public ImageView surfaceTalk;
	public ImageView surfaceRecord;
	public RelativeLayout surfaceBottom;
	public TextView surfaceText;

	public int width = 0;
	public int height = 0;
	public int localId = -1;
	public int num = -1;
	/**
	 * Reset to 0 by stopRecord; nothing in this class changes it otherwise.
	 */
	public int recordIndex = 0;

	/**
	 * Compared with width in add to decide whether the SDK scales the image.
	 */
	public int videoWidth = 0;
	/**
	 * Null means no stream is bound, and choose and unChoose then keep the center icon visible.
	 */
	public AV_HANDLE player = null;
	public boolean hasPlayer = false;
	public AV_HANDLE device = null;
	public boolean bChoose = false;
	public boolean bPlaying = false;
	public boolean bRecording = false;
	/**
	 * 16 density units in pixels, e.g. 32 at density 2.0; evaluated once when the class is
	 * initialised, so Configure.screenDensity must already be set by then.
	 */
	private static final int TEXTHEIGHT = (int)(16*Configure.screenDensity);

	/**
	 * Timer and task are handed in through startRecord and cancelled and dropped by stopRecord.
	 */
	public Timer recordTimer = null;

	public TimerTask recordTimerTask = null;

	public Window_module()
	{

	}

	public void add(int surfaceLeft, int surfaceTop)
	{

		this.surfaceRoot.setVisibility(View.VISIBLE);
		this.surfaceBack.setVisibility(View.VISIBLE);
		this.surfaceView.setVisibility(View.VISIBLE);
		AbsoluteLayout.LayoutParams para = new AbsoluteLayout.LayoutParams(this.width,
				this.height,
				surfaceLeft,
				surfaceTop);
		this.surfaceRoot.setLayoutParams(para);

		// A visible label takes TEXTHEIGHT from the bottom, and the video area is one pixel
		// smaller than the back on each axis; e.g. 320x240 at density 2.0 gives a back of 320x208
		// and video of 319x207.
		if(this.surfaceText.getVisibility() == View.VISIBLE) {
			this.surfaceBack.setLayoutParams(new RelativeLayout.
					LayoutParams(this.width,this.height - TEXTHEIGHT));
			this.surfaceView.setLayoutParams(new RelativeLayout.
					LayoutParams(this.width - 1,this.height - TEXTHEIGHT - 1));
		} else {
			this.surfaceBack.setLayoutParams(new RelativeLayout.
					LayoutParams(this.width,this.height));
			this.surfaceView.setLayoutParams(new RelativeLayout.
					LayoutParams(this.width - 1,this.height - 1));
		}
		if(null != this.player) {
			// Integer arithmetic: a 1280-wide video gives 853 > 320, so scaling is on; 352 gives
			// 234, so it is off.
			if(videoWidth*2/3 > width) {
				AVNetSDK.AV_EnableImageScale(player,true);
			} else {
				AVNetSDK.AV_EnableImageScale(player,false);
			}
		}
	}

	public void choose()
	{
		this.bChoose = true;
		this.surfaceBack.setBackgroundResource(R.drawable.liveperview_bg5);
		this.surfaceIcon.setImageResource(R.drawable.surface_icon_normal);
		this.surfaceBottom.setBackgroundResource(R.drawable.liveperview_bg6);
		this.surfaceText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		if (null == this.player){
			this.surfaceIcon.setVisibility(View.VISIBLE);
			this.surfaceView.setBackgroundResource(R.drawable.liveperview_bg7);
		}
		else 
		{
			this.surfaceIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * Ids return to -1 and handles are dropped; rendering on the player is disabled before its
	 * reference is cleared.
	 */
	public void close()
	{
		this.localId = -1;
		this.num = -1;
		this.device = null;
		AVNetSDK.AV_EnableRender(this.player, false);
		this.player = null;
		this.surfaceIcon.setVisibility(View.VISIBLE);
		if(this.bChoose){
			this.surfaceBack.setBackgroundResource(R.drawable.liveperview_bg5);
			this.surfaceView.setBackgroundResource(R.drawable.liveperview_bg7);
			this.surfaceIcon.setImageResource(R.drawable.surface_icon_normal);
			this.surfaceBottom.setBackgroundResource(R.drawable.liveperview_bg6);
		} else{
			this.surfaceBack.setBackgroundResource(R.drawable.liveperview_bg2);
			this.surfaceView.setBackgroundResource(R.drawable.liveperview_bg2);
			this.surfaceIcon.setImageResource(R.drawable.surface_icon_normal);
			this.surfaceBottom.setBackgroundResource(R.drawable.liveperview_bg3);
		}
		// hideSurfaceBack sets this alpha to 0, so it is restored to fully opaque here.
		if(null != this.surfaceView.getBackground()){
			this.surfaceView.getBackground().setAlpha(255); 
			this.surfaceView.invalidate();	
		}
		// Also resets the record icon, the recording flag and recordIndex.
		stopRecord();


	}

	/**
	 * A background is set first when none exists, so the alpha call below never sees null; alpha 0
	 * lets video frames show through.
	 */
	public void hideSurfaceBack(){
		if(null == this.surfaceView.getBackground()){
			this.surfaceView.setBackgroundResource(R.drawable.liveperview_bg7);
		}
		this.surfaceView.getBackground().setAlpha(0); 
		this.surfaceView.invalidate();			
		this.surfaceIcon.setVisibility(View.GONE);
	}

	/**
	 * Only stores the values; no view is changed here.
	 */
	public void open(int localId, int num, AV_HANDLE player, AV_HANDLE device)
	{
		this.localId = localId;
		this.num = num;
		this.player = player;
		this.device = device;

	}

	public void remove()
	{
		this.surfaceRoot.setVisibility(View.GONE);
		this.surfaceBack.setVisibility(View.GONE);
		this.surfaceView.setVisibility(View.GONE);
		if(this.player!=null){
			AVNetSDK.AV_EnableRender(this.player, true);
		}
	}

	public void showSurfaceBack(){
		if(this.bChoose){
			this.surfaceView.setBackgroundResource(R.drawable.liveperview_bg7);
			this.surfaceIcon.setImageResource(R.drawable.surface_icon_normal);
			this.surfaceBottom.setBackgroundResource(R.drawable.liveperview_bg6);
		} else{
			this.surfaceView.setBackgroundResource(R.drawable.liveperview_bg2);
			this.surfaceIcon.setImageResource(R.drawable.surface_icon_normal);
			this.surfaceBottom.setBackgroundResource(R.drawable.liveperview_bg3);
		}
		if(null != this.surfaceView.getBackground()){
			this.surfaceView.getBackground().setAlpha(255); 
			this.surfaceView.invalidate();	
		}
		this.surfaceIcon.setVisibility(View.VISIBLE);
	}
	/**
	 * Any earlier timer and task are cancelled before the new ones replace them, so at most one
	 * pair is held.
	 */
	public void startRecord(Timer recordTimer, TimerTask recordTimerTask)
	{
		stopRecord();
		this.recordTimer = recordTimer;
		this.recordTimerTask = recordTimerTask;
		this.bRecording = true;
	}

	/**
	 * Null-safe and repeatable: each of task and timer is cancelled only if present, then the icon
	 * and counters are reset.
	 */
	public void stopRecord()
	{
		if(recordTimerTask != null)
		{
			recordTimerTask.cancel();
			recordTimerTask = null;
		}

		if(recordTimer != null)
		{
			recordTimer.cancel();
			recordTimer = null;
		}
		surfaceRecord.setImageResource(R.drawable.liveperview_record);
		this.bRecording = false;
		this.recordIndex =0;
	}

	/**
	 * Mirror of choose with the unselected backgrounds; the label ellipsizes at the end instead of
	 * scrolling.
	 */
	public void unChoose()
	{
		this.bChoose = false;
		this.surfaceBack.setBackgroundResource(R.drawable.liveperview_bg2);
		this.surfaceIcon.setImageResource(R.drawable.surface_icon_normal);
		this.surfaceBottom.setBackgroundResource(R.drawable.liveperview_bg3);
		this.surfaceText.setEllipsize(TextUtils.TruncateAt.END);
		if (null == this.player){
			this.surfaceIcon.setVisibility(View.VISIBLE);
			this.surfaceView.setBackgroundResource(R.drawable.liveperview_bg2);
		}
		else 
		{
			this.surfaceIcon.setVisibility(View.GONE);
		}
	}
}
