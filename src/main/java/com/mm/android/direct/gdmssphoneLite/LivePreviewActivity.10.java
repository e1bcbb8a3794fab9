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

public class LivePreviewActivity extends Activity implements IViewListener,IAV_NetWorkListener,
							  														IAV_PlayerEventListener,ConnectStatusListener
{
	private ProgressDialog							mProgressDialog					=	null;
	
	/**
	 * Four windows in a grid. mCurrentChooseId indexes this array and must stay within 0 to 3.
	 */
	private Window_module[]							mWindows						=	new Window_module[4];

	private int										mSurfaceRootWidth				=	0;

	private boolean									mIsFullScreen					=	false;
	
	private TextView								mGroupText						=	null;							
	private ArrayList<HashMap<Integer[], String[]>> mGroupList						=	new ArrayList<HashMap<Integer[], String[]>>();
	private ArrayList<String>						mGroupNames						=	new ArrayList<String>();
	private int										mGroupCurrentId					=	0;
	private boolean									mIsChoose 						= 	false;
	private boolean 					 			mIsFling 						= 	false;
	private int 									mCurrentChooseId				= 	0;
	/**
	 * PTZ speed/step passed to every pan, tilt and zoom command.
	 */
	private int 									mPTZStep 						= 	5;

	private long 									mStartFlingTime 				= 	0; 
	private long 									mEndFlingTime 					= 	0; 
	
	/**
	 * mType selects the behaviour. 102 drives PTZ flings in full screen, and 118 switches window
	 * groups in the grid view.
	 */
	private class mGestureListener implements GestureDetector.OnGestureListener
    {
    	private int mType;
    	
    	public mGestureListener(int type)
    	{
    		mType = type;
    	}
    	
    	@Override    
        public boolean onDown(MotionEvent e) 
    	{  
            return false;    
        }

        @Override    
        public void onShowPress(MotionEvent e) 
        {    
              
        }

        @Override    
        public boolean onSingleTapUp(MotionEvent e) 
        {    
        	
            return false;    
        }    

        @Override    
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) 
        {    
        
           return false;    
        }    

        @Override    
        public void onLongPress(MotionEvent e) {
              
        }

        @Override    
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) 
        {    
        	// PTZ flings apply only in full screen, on a window that has a player, for type 102.
        	if(mIsFullScreen && mWindows[mCurrentChooseId].player != null && mType == 102)
        	{
        		mEndFlingTime = System.currentTimeMillis(); 
        		
        		// Flings less than 600 ms after the previous fling or pinch are dropped. A dropped
        		// fling also restarts the 600 ms window, so rapid repeated swipes keep being
        		// ignored.
        		if( (mEndFlingTime-mStartFlingTime) < 600 )
        		{
        			mStartFlingTime = System.currentTimeMillis(); 
        			return false;
        		}
        		
        		mStartFlingTime = System.currentTimeMillis();
        		
        		AV_IN_PTZ pInParam = new AV_IN_PTZ();
	        	pInParam.nChannelID = mWindows[mCurrentChooseId].num;
	        	pInParam.nParam1 = 0;
	    		pInParam.nParam2 = mPTZStep;
	    		pInParam.nParam3 = 0;
	    		pInParam.bStop = false;
	    		
	    		AV_OUT_PTZ outParam = new AV_OUT_PTZ();
	    					    		
        		// A straight move needs more than 40 px of travel, more than 100 px/s of speed on
        		// that axis, and under 70 px of drift on the other axis. A diagonal branch is
        		// reached only when that drift is 70 px or more, because the straight branches are
        		// checked first.
        		if(((e1.getX()-e2.getX()) > 40 &&  Math.abs(velocityX) > 100) && Math.abs(e1.getY()-e2.getY()) < 70 )
        		{
        			Log.d("fling","left");
        			showFlingIcon(2);
               	 	pInParam.nType = 3;
        		}
        		else if(((e2.getX()-e1.getX()) > 40 &&  Math.abs(velocityX) > 100) && Math.abs(e1.getY()-e2.getY()) < 70 )
        		{
        			Log.d("fling","right");
        			showFlingIcon(3);
              	 	pInParam.nType = 2;
        		}
        		else if(((e1.getY()-e2.getY()) > 40 &&  Math.abs(velocityY) > 100) && Math.abs(e1.getX()-e2.getX()) < 70 )
        		{
        			Log.d("fling","up");
        			showFlingIcon(0);
              	 	pInParam.nType = 1;
        		}
        		else if(((e2.getY()-e1.getY()) > 40 &&  Math.abs(velocityY) > 100) && Math.abs(e1.getX()-e2.getX()) < 70 )
        		{
        			Log.d("fling","down");
        			showFlingIcon(1);
        	 		pInParam.nType = 0;
        		}
        		else if(((e1.getX()-e2.getX()) > 40 &&  Math.abs(velocityX) > 100) && ((e1.getY()-e2.getY()) > 40 &&  Math.abs(velocityY) > 100))
        		{
        			Log.d("fling","left-up");
        			showFlingIcon(4);
               		// Diagonal moves also set nParam1 to the step. Straight moves carry the step
               		// in nParam2 only.
               		pInParam.nParam1 = mPTZStep;
               		pInParam.nType = 35;
        		}
        		else if(((e2.getX()-e1.getX()) > 40 &&  Math.abs(velocityX) > 100) && ((e1.getY()-e2.getY()) > 40 &&  Math.abs(velocityY) > 100))
        		{
        			Log.d("fling","Right-up");
        			showFlingIcon(5);
               		pInParam.nParam1 = mPTZStep;
            		pInParam.nType = 34;
        		}
        		else if(((e1.getX()-e2.getX()) > 40 &&  Math.abs(velocityX) > 100) && ((e2.getY()-e1.getY()) > 40 &&  Math.abs(velocityY) > 100))
        		{
        			Log.d("fling","left-down");
        			showFlingIcon(6);
                	pInParam.nParam1 = mPTZStep;
            		pInParam.nType = 33;
        		}
        		else if(((e2.getX()-e1.getX()) > 40 &&  Math.abs(velocityX) > 100) && ((e2.getY()-e1.getY()) > 40 &&  Math.abs(velocityY) > 100))
        		{
        			Log.d("fling","Right-down");
        			showFlingIcon(7);
               		pInParam.nParam1 = mPTZStep;
            		pInParam.nType = 32;
        		}

        		AVNetSDK.AV_ControlPTZ(mWindows[mCurrentChooseId].device,pInParam,outParam);       		
        		
        		// The stop command reuses the same parameter object with bStop set. It is sent 200
        		// ms later, so each fling moves the camera for about that long.
        		pInParam.bStop = true;
        		
        		final AV_IN_PTZ in = pInParam;
        		
        		mHandler.postDelayed(new Runnable()
        		{
        			@Override
					public void run()
        			{
        				AV_OUT_PTZ outParam = new AV_OUT_PTZ();
            			AVNetSDK.AV_ControlPTZ(mWindows[mCurrentChooseId].device,in,outParam);  
        			}
            	}, 200);		
        	}
            else if((e1.getX()-e2.getX()) > 40 &&  Math.abs(velocityX) > 100)
            {
            	 if(mType == 118)
            	 {
            		 freshWheel();
            		 // mIsFling blocks a second group switch until the worker thread finishes
            		 // loading the current one.
            		 if(!mIsFullScreen && mGroupList != null && mGroupList.size()>0 && mGroupCurrentId <= (mGroupList.size() - 1) && mGroupCurrentId >= 0 && !mIsFling)
            		 {
	            		 closeAll();
	            		 mIsFling = true;
	            		 mProgressDialog=ProgressDialog.show(LivePreviewActivity.this, getString(R.string.common_msg_wait), getString(R.string.common_msg_connecting));
	                     mProgressDialog.setCancelable(false);
	            	     // Swiping left moves to the next group and wraps to 0 after the last one.
	            	     mGroupCurrentId++;	            
	            	   	 if(mGroupCurrentId >= mGroupList.size())
	            	 	 {
	            	 		mGroupCurrentId = 0;
	            	 	 }
	            	 
	            	 	
	            	     // Each switch removes any pending message 120 and posts a new one, so
	            	     // only the latest switch's 5 s delay stays pending.
	            	     mHandler.removeMessages(120);
	            	     mGroupText.setText(mGroupNames.get(mGroupCurrentId));
	            	     mHandler.sendEmptyMessageDelayed(120, 5000);
		            	 new Thread()
		            	 {
		            		 public void run()
		            		 {
		            			
		            			 // closeAll runs on the UI thread first. This thread waits 500 ms
		            			 // before opening the new group's channels.
		            			 try{ Thread.sleep(500); } catch (InterruptedException e) {e.printStackTrace();}
		            			 HashMap<Integer[], String[]> map = mGroupList.get(mGroupCurrentId);
		            		     Iterator<Map.Entry<Integer[], String[]>> iterator = map.entrySet().iterator();
		            	    	 while(iterator.hasNext()) 
		            	    	 {
		            	    		 Map.Entry<Integer[], String[]> entry = iterator.next();
		            	    		 // Every key array must hold at least four entries, and none
		            	    		 // of them may be null, because each one is unboxed into ids.
		            	    		 int[] ids = new int[4];
		            	    		 for(int i=0; i<4; i++)
		            	    		 {
		            	    			 ids[i] = entry.getKey()[i];
		            	    		 }
		            	    		 playChannels(ids,entry.getValue(), 0);
		            	    	 }
		            	    	 
		            	 		 // The dialog and the mIsFling flag are cleared only after every
		            	 		 // entry of the group has been passed to playChannels.
		            	 		 dismissDialog();
								 mIsFling = false;
		            		 }
		            	 }.start();
	                 }
            	 }
            }
            else if((e2.getX()-e1.getX()) > 40 &&  Math.abs(velocityX) > 100)
            {
            	 if(mType == 118)
            	 {
            		 freshWheel();
            		 if(!mIsFullScreen && mGroupList != null && mGroupList.size()>0 && mGroupCurrentId >= 0 && mGroupCurrentId<=(mGroupList.size() - 1) && !mIsFling)
            		 {
	            		 closeAll();
	            		 mProgressDialog=ProgressDialog.show(LivePreviewActivity.this, getString(R.string.common_msg_wait), getString(R.string.common_msg_connecting));
	                     mProgressDialog.setCancelable(false);
	            		 mIsFling = true;
	            		 // Swiping right moves to the previous group and wraps to the last one
	            		 // below 0.
	            		 mGroupCurrentId--;	        	
	            		 if(mGroupCurrentId < 0)
	            		 {
	            			 mGroupCurrentId = mGroupList.size() - 1;
	            		 }
	            		 mHandler.removeMessages(120);
	            		 mGroupText.setText(mGroupNames.get(mGroupCurrentId));
	            		 mHandler.sendEmptyMessageDelayed(120, 5000);
		            	 new Thread()
		            	 {
		            		 public void run()
		            		 {
		            			 try{ Thread.sleep(500); } catch (InterruptedException e) {e.printStackTrace();}
		            			 HashMap<Integer[], String[]> map = mGroupList.get(mGroupCurrentId);
		            		     Iterator<Map.Entry<Integer[], String[]>> iterator = map.entrySet().iterator();
		            	    	 while(iterator.hasNext()) 
		            	    	 {
		            	    		 Map.Entry<Integer[], String[]> entry = iterator.next();
		            	    		 int[] ids = new int[4];
		            	    		 for(int i=0; i<4; i++)
		            	    		 {
		            	    			 ids[i] = entry.getKey()[i];
		            	    		 }
		            	    		 playChannels(ids,entry.getValue(), 0);
		            	    	 }
		            	    	 
		            	    	 dismissDialog();
								 mIsFling = false;
		            		 }
		            	 }.start();
	                 }
            	 }
            }
           return false;    
        }    
    };
  
    /**
     * This class routes single-pointer touches to gesture detection and turns two-finger pinches
     * into PTZ zoom commands on the selected window.
     */
    private class mGestureDetectorClass extends GestureDetector implements View.OnTouchListener
    {
    	float endLength = 0;
    	float startLength = 0;
    	
        public mGestureDetectorClass(Context context, GestureDetector.OnGestureListener listener) 
        {    
            super(context, listener);    

        } 

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// A single pointer goes to the GestureDetector. Two or more pointers are handled here
			// as a pinch and are never passed to the detector.
			if(event.getPointerCount() <= 1)
			{
	    		return onTouchEvent(event); 
	    	}
			else
			{
				if( mIsFullScreen && mWindows[mCurrentChooseId].player != null )
				{
					// Any multi-touch event resets the fling timer, so a fling that ends a pinch
					// within 600 ms does not also pan the camera.
					mStartFlingTime = System.currentTimeMillis();
					// ACTION_MASK strips the pointer index, so pointer-down and pointer-up events
					// match their cases.
					switch (event.getAction() & MotionEvent.ACTION_MASK) 
					{		
						case MotionEvent.ACTION_DOWN:
						case MotionEvent.ACTION_POINTER_DOWN:
							startLength=spacing(event);            		
							break;    
						case MotionEvent.ACTION_POINTER_UP:
						case MotionEvent.ACTION_UP:
							endLength=spacing(event);
							// Both spacings must be positive. A zero spacing means the two
							// pointers were at the same spot, and no zoom is sent.
							if(startLength > 0  && endLength > 0)
						   	{		           		 
						   		// Pinching in needs a shrink of more than 100 px (type 5).
						   		// Spreading out needs a growth of more than 150 px (type 4).
						   		// Changes in between send nothing.
						   		if((startLength - endLength)>100)
								{		
						   			Log.d("fling","small");
						   			
						   			AV_IN_PTZ pInParam = new AV_IN_PTZ();
						   			pInParam.nChannelID = mWindows[mCurrentChooseId].num;
						   			pInParam.nType = 5;
						        	pInParam.nParam1 = 0;
						    		pInParam.nParam2 = mPTZStep;
						    		pInParam.nParam3 = 0;
						    		pInParam.bStop = false;
						    		
						    		showFlingIcon(8);
						    		
						    		AV_OUT_PTZ outParam = new AV_OUT_PTZ();
									AVNetSDK.AV_ControlPTZ(mWindows[mCurrentChooseId].device,pInParam,outParam);  
									
									mHandler.postDelayed(new Runnable()
					        		{
					        			@Override
										public void run()
					        			{
					        				AV_IN_PTZ pInParam = new AV_IN_PTZ();
								        	pInParam.nChannelID = mWindows[mCurrentChooseId].num;
								        	pInParam.nType = 5;
								        	pInParam.nParam1 = 0;
								    		pInParam.nParam2 = mPTZStep;
								    		pInParam.nParam3 = 0;
								    		pInParam.bStop = true;
								    		
								    		AV_OUT_PTZ outParam = new AV_OUT_PTZ();
					            			AVNetSDK.AV_ControlPTZ(mWindows[mCurrentChooseId].device,pInParam,outParam);  
					            			
					        			}
					            	}, 200);	
										            			
								}
						   		else if( ( endLength - startLength ) > 150)
								{							
						   			Log.d("fling","large");
						   			
						   			AV_IN_PTZ pInParam = new AV_IN_PTZ();
						   			pInParam.nChannelID = mWindows[mCurrentChooseId].num;
						   			pInParam.nType = 4; 
						        	pInParam.nParam1 = 0;
						    		pInParam.nParam2 = mPTZStep;
						    		pInParam.nParam3 = 0;
						    		pInParam.bStop = false;
						    		
						    		showFlingIcon(9);
						    		
						    		AV_OUT_PTZ outParam = new AV_OUT_PTZ();
									AVNetSDK.AV_ControlPTZ(mWindows[mCurrentChooseId].device,pInParam,outParam);  
									
									mHandler.postDelayed(new Runnable()
					        		{
					        			@Override
										public void run()
					        			{
					        				AV_IN_PTZ pInParam = new AV_IN_PTZ();
								        	pInParam.nChannelID = mWindows[mCurrentChooseId].num;
								        	pInParam.nType = 4; 
								        	pInParam.nParam1 = 0;
								    		pInParam.nParam2 = mPTZStep;
								    		pInParam.nParam3 = 0;
								    		pInParam.bStop = true;
								    		
								    		AV_OUT_PTZ outParam = new AV_OUT_PTZ();
					            			AVNetSDK.AV_ControlPTZ(mWindows[mCurrentChooseId].device,pInParam,outParam);  
					            					       			
					        			}
					            	}, 200);	
								}
						   	}					
							break; 
						default:
							break;
					}		
				}

				return false;
			}
		}

		private float spacing(MotionEvent event)
		{ 		      
		   // Only pointers 0 and 1 are measured. For example, dx 60 and dy 80 give a spacing of
		   // 100.
		   float x = event.getX(0) - event.getX(1);    
		   float y = event.getY(0) - event.getY(1);    
		   return (float) FloatMath.sqrt(x * x + y * y);    
		}     	
    }
    
	/**
	 * Single tap opens the device list for an empty window. Double tap toggles between the
	 * four-window grid and full screen.
	 */
	private class mDoubleTapListener implements GestureDetector.OnDoubleTapListener
	{

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e)
		{
			// The device list opens only in choose mode, and only when the selected window has no
			// player.
			if(mWindows[mCurrentChooseId].player == null && mIsChoose)
        	{
        		openDeviceList();
        	}

			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e)
		{
			if(mIsFullScreen)
			{			
				mIsFullScreen = false;
				for(int i=0; i<4; i++)
				{
					mWindows[i].surfaceRoot.setVisibility(View.VISIBLE);
					mWindows[i].surfaceBack.setVisibility(View.VISIBLE);
					mWindows[i].surfaceView.setVisibility(View.VISIBLE);
					resertSurfaceViewSize(i);
					if(mWindows[i].player != null)
					{
						AVNetSDK.AV_EnableRender(mWindows[i].player, true);
					}
				}
				// Integer math gives an example: for a 1280 px wide video, 1280*2/3 = 853. In the
				// grid, 853 > 800 turns scaling on. In full screen the limit is twice the root
				// width, so 853 > 1600 leaves it off.
				if(mWindows[mCurrentChooseId].videoWidth*2/3 > mSurfaceRootWidth)
				{
					AVNetSDK.AV_EnableImageScale(mWindows[mCurrentChooseId].player,true);
				}
				else
				{
					AVNetSDK.AV_EnableImageScale(mWindows[mCurrentChooseId].player,false);
				}				
			}
			else
			{
				mIsFullScreen = true;
				for(int i=0; i<4; i++)
				{
					// In full screen, the other windows stop rendering and are hidden. Only the
					// selected window is resized.
					if(i != mCurrentChooseId)
					{
						if(mWindows[i].player != null)
						{
							AVNetSDK.AV_EnableRender(mWindows[i].player, false);
						}
						mWindows[i].surfaceRoot.setVisibility(View.GONE);
						mWindows[i].surfaceBack.setVisibility(View.GONE);
						mWindows[i].surfaceView.setVisibility(View.GONE);
					}
				}
				resertSurfaceViewSize(mCurrentChooseId);			
				if(mWindows[mCurrentChooseId].videoWidth*2/3 > mSurfaceRootWidth*2)
				{
					AVNetSDK.AV_EnableImageScale(mWindows[mCurrentChooseId].player,true);
				}
				else
				{
					AVNetSDK.AV_EnableImageScale(mWindows[mCurrentChooseId].player,false);
				}	
			}
			return false;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e)
		{
			
			return false;
		}
		
	}
	
}
