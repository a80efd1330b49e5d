/*
 * Runs each submitted Runnable on a shared cached pool, reusing idle threads.
 */
package com.telrazo.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadManager {

	public static ExecutorService executor = Executors.newCachedThreadPool();
	public static void 执行线程(Runnable  线程)
	{
		executor .execute(线程);
	}
}
