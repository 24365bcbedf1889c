/*
 * Lazily created process-wide executor with five fixed threads; getInstance and shutdown are
 * synchronized, and after shutdown the next getInstance builds a fresh pool.
 */
package cn.solderix.android.bjly.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求线程池
 */
public class DefaultThreadPool {
	private static DefaultThreadPool instance;
	private ExecutorService executor = Executors.newFixedThreadPool(5);

	public static synchronized DefaultThreadPool getInstance() {
		if (instance == null) {
			instance = new DefaultThreadPool();
		}
		return instance;
	}

	public void execute(Runnable request) {
		executor.execute(request);
	}

	/** 关闭线程池，下次 getInstance 时重建 */
	public static synchronized void shutdown() {
		if (instance != null) {
			// shutdownNow interrupts running requests and discards queued ones, so their callbacks
			// never run.
			instance.executor.shutdownNow();
			instance = null;
		}
	}
}
