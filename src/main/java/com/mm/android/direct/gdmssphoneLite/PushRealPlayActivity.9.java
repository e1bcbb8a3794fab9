package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.FloatMath;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.param.AV_IN_PTZ;
import com.mm.android.avnetsdk.param.AV_OUT_PTZ;
import com.mm.android.avnetsdk.param.ConnectStatusListener;
import com.mm.android.avnetsdk.param.IAV_NetWorkListener;
import com.mm.android.avnetsdk.param.IAV_PlayerEventListener;
import com.mm.android.avplaysdk.IViewListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PushRealPlayActivity extends Activity implements IViewListener,
		IAV_NetWorkListener, IAV_PlayerEventListener,
		ConnectStatusListener {

	private TextView mGroupText;
	private ProgressDialog mProgressDialog = null;

	private Window_module[] mWindows = new Window_module[4];

	// save groups,empty means currently no groups,at least 1 if have groups
	private ArrayList<HashMap<Integer[], String[]>> mGroupList = new ArrayList<HashMap<Integer[], String[]>>();
	private ArrayList<String> mGroupNames = new ArrayList<String>();
	// is full screen or not
	private boolean mIsFullScreen = false;
	private boolean mIsFling = false;
	private int mCurrentChooseId = 0;
	private int mPTZStep = 5;

	private long mStartFlingTime = 0;
	private long mEndFlingTime = 0;
	// current displaying group id, used for screen toggling
	private int mGroupCurrentId = 0;

	/**
	 * Touch listener that hands single-finger events to the GestureDetector and turns two-finger
	 * pinches into PTZ commands for the chosen window.
	 */
	private class mGestureDetectorClass extends GestureDetector implements
			android.view.View.OnTouchListener {

		float startLength = 0;
		float endLength = 0;

		public mGestureDetectorClass(Context context,
				android.view.GestureDetector.OnGestureListener listener) {
			super(context, listener);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Single-finger events go to the GestureDetector for fling detection, while
			// multi-touch events are handled here as pinches and never reach the detector.
			if (event.getPointerCount() <= 1) {
				return onTouchEvent(event);
			} else {
				if (mIsFullScreen
						&& mWindows[mCurrentChooseId].player != null) {
					// Every multi-touch event is stamped here so that onFling can suppress the
					// fling a pinch release produces.
					mStartFlingTime = System.currentTimeMillis();
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_POINTER_DOWN:
						startLength = spacing(event);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_POINTER_UP:
						endLength = spacing(event);
						// A zero span means no second pointer was measured, so such a release is
						// ignored.
						if (startLength > 0 && endLength > 0) {
							// Pinching in by over 100 px sends nType 5 and spreading by over 150
							// px sends nType 4; smaller changes send nothing. Each start is
							// repeated 200 ms later with bStop set.
							if (startLength - endLength > 100) {
								Log.d("fling", "small");
								AV_IN_PTZ pInParam = new AV_IN_PTZ();
								pInParam.nChannelID = mWindows[mCurrentChooseId].num;
								pInParam.nType = 5;
								pInParam.nParam1 = 0;
								pInParam.nParam2 = mPTZStep;
								pInParam.nParam3 = 0;
								pInParam.bStop = false;
								AV_OUT_PTZ pOutParam = new AV_OUT_PTZ();
								
								showFlingIcon(8);
								
								AVNetSDK.AV_ControlPTZ(mWindows[mCurrentChooseId].device, pInParam, pOutParam);
								// stop the zoom after a short delay
								mHandler.postDelayed(new Runnable(){
									public void run(){
										AV_IN_PTZ pInParam = new AV_IN_PTZ();
										pInParam.nChannelID = mWindows[mCurrentChooseId].num;
										pInParam.nType = 5;
										pInParam.nParam1 = 0;
										pInParam.nParam2 = mPTZStep;
										pInParam.nParam3 = 0;
										pInParam.bStop = true;
										AV_OUT_PTZ pOutParam = new AV_OUT_PTZ();
										AVNetSDK.AV_ControlPTZ(mWindows[mCurrentChooseId].device, pInParam, pOutParam);
									}
								},200);
							} else if (endLength - startLength > 150) {
								Log.d("fling", "large");
								AV_IN_PTZ pInParam = new AV_IN_PTZ();
								pInParam.nChannelID = mWindows[mCurrentChooseId].num;
								pInParam.nType = 4;
								pInParam.nParam1 = 0;
								pInParam.nParam2 = mPTZStep;
								pInParam.nParam3 = 0;
								pInParam.bStop = false;
								AV_OUT_PTZ pOutParam = new AV_OUT_PTZ();
								
								showFlingIcon(9);
							
								AVNetSDK.AV_ControlPTZ(mWindows[mCurrentChooseId].device, pInParam, pOutParam);
								// stop the zoom after a short delay
								mHandler.postDelayed(new Runnable(){
									public void run(){
										AV_IN_PTZ pInParam = new AV_IN_PTZ();
										pInParam.nChannelID = mWindows[mCurrentChooseId].num;
										pInParam.nType = 4;
										pInParam.nParam1 = 0;
										pInParam.nParam2 = mPTZStep;
										pInParam.nParam3 = 0;
										pInParam.bStop = true;
										AV_OUT_PTZ pOutParam = new AV_OUT_PTZ();
										AVNetSDK.AV_ControlPTZ(mWindows[mCurrentChooseId].device, pInParam, pOutParam);
									}
								},200);
							}
						}
						break;
					case MotionEvent.ACTION_MOVE:
						break;
					}
				}
			}
			// Multi-touch events are always reported as unconsumed.
			return false;
		}

		/** 计算两个触摸点之间的距离 */
		private float spacing(MotionEvent event) {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return FloatMath.sqrt(x * x + y * y);
		}
	}

	private class mGestureListener implements
			GestureDetector.OnGestureListener {
		private int mType;

		public mGestureListener(int type) {
			mType = type;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			// Only the listener built with type 102 drives PTZ, and only in full screen with a
			// player in the chosen window. Type 118 instead switches groups on horizontal swipes
			// outside full screen.
			if (mIsFullScreen
					&& mWindows[mCurrentChooseId].player != null
					&& mType == 102) {
				mEndFlingTime = System.currentTimeMillis();
				// Flings within 600 ms of the last pinch event or the last accepted fling are
				// dropped, so lifting two fingers after a pinch does not also pan; every check
				// restarts this window.
				if (mEndFlingTime - mStartFlingTime < 600) {
					mStartFlingTime = System.currentTimeMillis();
					return false;
				} else {
					mStartFlingTime = System.currentTimeMillis();

					AV_IN_PTZ pInParam = new AV_IN_PTZ();						
					pInParam.nChannelID = mWindows[mCurrentChooseId].num;
					pInParam.nParam1 = 0;
					pInParam.nParam2 = mPTZStep;
					pInParam.nParam3 = 0;
					pInParam.bStop = false;
					AV_OUT_PTZ pOutParam = new AV_OUT_PTZ();


					// Straight directions are tested before diagonals, and a straight move only
					// needs under 70 px drift on the other axis, so a fling counts as diagonal
					// only when both axes travel 70 px or more; for example, 50 px left and 60 px
					// up pans left.
					if (e1.getX() - e2.getX() > 40
							&& Math.abs(velocityX) > 100
							&& Math.abs(e1.getY() - e2.getY()) < 70) {
						Log.d("fling", "left");
						
						showFlingIcon(2);
						
						pInParam.nType = 3;
					} else if (e2.getX() - e1.getX() > 40
							&& Math.abs(velocityX) > 100
							&& Math.abs(e1.getY() - e2.getY()) < 70) {
						Log.d("fling", "right");
						
						showFlingIcon(3);
						
						pInParam.nType = 2;
					} else if (e1.getY() - e2.getY() > 40
							&& Math.abs(velocityY) > 100
							&& Math.abs(e1.getX() - e2.getX()) < 70) {
						Log.d("fling", "up");
						
						showFlingIcon(0);
						
						pInParam.nType = 1;
					} else if (e2.getY() - e1.getY() > 40
							&& Math.abs(velocityY) > 100
							&& Math.abs(e1.getX() - e2.getX()) < 70) {
						Log.d("fling", "down");
						
						showFlingIcon(1);
						
						pInParam.nType = 0;
					} else if (e1.getX() - e2.getX() > 40
							&& Math.abs(velocityX) > 100
							&& e1.getY() - e2.getY() > 40
							&& Math.abs(velocityY) > 100) {
						Log.d("fling", "left-up");
						
						showFlingIcon(4);
						
						// Diagonal moves also carry the step in nParam1, while straight ones leave
						// it 0.
						pInParam.nParam1 = mPTZStep;
						pInParam.nType = 35;
					} else if (e2.getX() - e1.getX() > 40
							&& Math.abs(velocityX) > 100
							&& e1.getY() - e2.getY() > 40
							&& Math.abs(velocityY) > 100) {
						Log.d("fling", "Right-up");
						
						showFlingIcon(5);
						
						pInParam.nParam1 = mPTZStep;
						pInParam.nType = 34;
					} else if (e1.getX() - e2.getX() > 40
							&& Math.abs(velocityX) > 100
							&& e2.getY() - e1.getY() > 40
							&& Math.abs(velocityY) > 100) {
						Log.d("fling", "left-down");
						showFlingIcon(6);
						pInParam.nParam1 = mPTZStep;
						pInParam.nType = 33;
					} else if (e2.getX() - e1.getX() > 40
							&& Math.abs(velocityX) > 100
							&& e2.getY() - e1.getY() > 40
							&& Math.abs(velocityY) > 100) {
						Log.d("fling", "Right-down");
						
						showFlingIcon(7);
						
						pInParam.nParam1 = mPTZStep;
						pInParam.nType = 32;
					}
					AVNetSDK.AV_ControlPTZ(mWindows[mCurrentChooseId].device, pInParam, pOutParam);
					
					// stop the movement after a short delay
					pInParam.bStop = true;
					final AV_IN_PTZ stopParam = pInParam;
					mHandler.postDelayed(new Runnable(){
						public void run(){
							AV_OUT_PTZ pOutParam = new AV_OUT_PTZ();
							AVNetSDK.AV_ControlPTZ(mWindows[mCurrentChooseId].device, stopParam, pOutParam);
						}
					},200);
				}
			} else {
				// A left swipe moves to the next group and a right swipe to the previous one, and
				// both wrap; with 3 groups, id 2 goes to 0 and id 0 goes to 2.
				if (e1.getX() - e2.getX() > 40 && Math.abs(velocityX) > 100) {
					if (mType == 118) {
						freshWheel();
						// mIsFling blocks another switch until the worker thread has opened every
						// channel of the group just chosen.
						if (!mIsFullScreen && mGroupList != null
								&& mGroupList.size() > 0
								&& mGroupCurrentId <= mGroupList.size() - 1
								&& mGroupCurrentId >= 0 && !mIsFling) {
							closeAll();
							mIsFling = true;
							mProgressDialog = ProgressDialog.show(
									PushRealPlayActivity.this,
									getString(R.string.common_msg_wait),
									getString(R.string.common_msg_opening));
							mProgressDialog.setCancelable(false);

							mGroupCurrentId++;
							if (mGroupCurrentId >= mGroupList.size()) {
								mGroupCurrentId = 0;
							}
							mGroupText.setText(mGroupNames.get(mGroupCurrentId));
							final int index = mGroupCurrentId;
							// clear the group name after a while unless the group changed again
							mHandler.postDelayed(new Runnable() {
								public void run() {
									// Each swipe posts its own clear, so the name is cleared after
									// 5 s only if no later swipe changed the group.
									if (index == mGroupCurrentId) {
										mGroupText.setText("");
									}
								}
							}, 5000);

							// Channels are opened on a worker thread so the gesture callback
							// returns at once.
							new Thread() {
								public void run() {
									try {
										Thread.sleep(500);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									Iterator<Map.Entry<Integer[], String[]>> iter = mGroupList
											.get(mGroupCurrentId).entrySet()
											.iterator();
									while (iter.hasNext()) {
										Map.Entry<Integer[], String[]> entry = (Map.Entry<Integer[], String[]>) iter
												.next();
										// Each key must hold at least four channel ids; only the
										// first four are copied into the array passed to
										// playChannels.
										int[] Ids = new int[4];
										for (int i = 0; i < 4; i++) {
											Ids[i] = ((Integer[]) entry
													.getKey())[i];
										}
										playChannels(Ids, entry.getValue(), 0);
									}
									// The dialog is dismissed and the guard cleared only after
									// every entry of the group has been passed to playChannels.
									dismissDialog();
									mIsFling = false;
								}
							}.start();

						}
					}
				} else if (e2.getX() - e1.getX() > 40
						&& Math.abs(velocityX) > 100) {
					if (mType == 118) {
						freshWheel();
						if (!mIsFullScreen && mGroupList != null
								&& mGroupList.size() > 0 && mGroupCurrentId >= 0
								&& mGroupCurrentId <= mGroupList.size() - 1
								&& !mIsFling) {
							closeAll();
							mProgressDialog = ProgressDialog.show(
									PushRealPlayActivity.this,
									getString(R.string.common_msg_wait),
									getString(R.string.common_msg_opening));
							mProgressDialog.setCancelable(false);
							mIsFling = true;
							mGroupCurrentId--;
							if (mGroupCurrentId < 0) {
								mGroupCurrentId = mGroupList.size() - 1;
							}
							mGroupText.setText(mGroupNames.get(mGroupCurrentId));
							final int index = mGroupCurrentId;
							// clear the group name after a while unless the group changed again
							mHandler.postDelayed(new Runnable() {
								public void run() {
									if (index == mGroupCurrentId) {
										mGroupText.setText("");
									}
								}
							}, 5000);
							new Thread() {
								public void run() {
									try {
										Thread.sleep(500);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									Iterator<Map.Entry<Integer[], String[]>> iter = mGroupList
											.get(mGroupCurrentId).entrySet()
											.iterator();
									while (iter.hasNext()) {
										Map.Entry<Integer[], String[]> entry = (Map.Entry<Integer[], String[]>) iter
												.next();
										int[] Ids = new int[4];
										for (int i = 0; i < 4; i++) {
											Ids[i] = ((Integer[]) entry
													.getKey())[i];
										}
										playChannels(Ids, entry.getValue(), 0);
									}
									dismissDialog();
									mIsFling = false;
								}
							}.start();
						}
					}
				}
			}
			return false;
		}
	}

}
