/*
 * Holds a flag that is set or reset under the object's own lock; true means signalled and false
 * means waiting.
 */
package com.mm.android.tplayer;

public class Event
{
	/**
	 * 当前事件状态
	 */
	public boolean bSet = false;

	/**
	 * 构造函数
	 */
	public Event(boolean bSet)
	{
		synchronized (this) {
			this.bSet = bSet;
		}
	}

	/**
	 * 将事件的状态设为确以过的状态
	 * @see #Event(boolean)
	 */
	public void setEvent()
	{
		synchronized (this) {
			this.bSet = true;
		}
	}

	/**
	 * 将事件的状态设为等待
	 */
	public void resetEvent()
	{
		synchronized (this) {
			this.bSet = false;
		}
	}
};
