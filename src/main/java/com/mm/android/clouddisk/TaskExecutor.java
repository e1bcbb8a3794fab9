/*
 * Lazily creates one process-wide pool of three threads. Tasks beyond three wait in its queue, and
 * nothing here shuts the pool down.
 */
package com.mm.android.clouddisk;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The worker threads of the cloud screens (thumbnail downloads).
 */
public class TaskExecutor {
	private static TaskExecutor instance;
	private final ExecutorService executor = Executors.newFixedThreadPool(3);

	/**
	 * The method is synchronized so that two first callers cannot each create a pool.
	 */
	public static synchronized TaskExecutor getInstance() {
		if (instance == null) {
			instance = new TaskExecutor();
		}
		return instance;
	}

	public void execute(Runnable task) {
		executor.execute(task);
	}
}
