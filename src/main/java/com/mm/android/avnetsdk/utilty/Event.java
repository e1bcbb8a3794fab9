/*
 * Holds a boolean flag that is set and cleared while holding this object's monitor.
 */
package com.mm.android.avnetsdk.utilty;

public class Event {

	public boolean bSet;

	public Event(boolean bState){
		synchronized(this){
			bSet = bState;
		}
	}
	
	public void resetEvent(){
		synchronized(this){
			bSet = false;
		}
	};

	public void setEvent(){
		synchronized(this){
			bSet = true;
		}
	};
}
