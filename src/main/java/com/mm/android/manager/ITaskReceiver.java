package com.mm.android.manager;

/**
 * Runs the tasks posted for it to TaskProcessorCenter, on a worker thread.
 */
public interface ITaskReceiver {
	public void onTask(Task task);
}
