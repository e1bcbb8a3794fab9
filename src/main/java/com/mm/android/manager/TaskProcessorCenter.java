package com.mm.android.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs posted tasks off the UI thread: each post calls receiver.onTask(task) on a pooled worker
 * thread. The task may be null when the receiver keeps its own queue (RealPlayer).
 */
public class TaskProcessorCenter {
	private static TaskProcessorCenter taskProcessorCenter;
	private ExecutorService executor = Executors.newCachedThreadPool();

	public static synchronized TaskProcessorCenter instance() {
		if (taskProcessorCenter == null) {
			taskProcessorCenter = new TaskProcessorCenter();
		}
		return taskProcessorCenter;
	}

	public void postTask(final Task task, final ITaskReceiver receiver) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				receiver.onTask(task);
			}
		});
	}
}
