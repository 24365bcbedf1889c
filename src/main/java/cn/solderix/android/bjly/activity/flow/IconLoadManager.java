/*
 * Gives one process-wide fixed pool of five named threads for loading icons. Callers submit
 * Runnables with beginWork, may call shutdown to stop taking work, and awaitTermination to wait
 * for queued tasks to finish.
 */
package cn.solderix.android.bjly.activity.flow;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class IconLoadManager {
	
	private static final String TAG = "IconLoadThread";

	private static IconLoadManager instance;
	private static Object lock = new Object();
	
	/**
	 * Creation is guarded by the lock, so concurrent first calls get the same instance.
	 */
	public static IconLoadManager getInstance(){
		synchronized (lock) {
			if(instance==null){
				instance = new IconLoadManager();
			}
		}
		return instance;
	}
	
	private static final int MAX_THREADS = 5;  
	private final ThreadPoolExecutor  mExecutor;
	private IconLoadManager(){
		 LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();  

		 // Core and maximum sizes are equal and the queue is unbounded, so tasks wait in the queue
		 // rather than adding threads, and the 5-second keep-alive does not end core threads.
		 mExecutor = new ThreadPoolExecutor(MAX_THREADS, MAX_THREADS, 5,  
				 	TimeUnit.SECONDS, queue, new IconLoadThreadFactory());  
	}
	
	/**
	 * With an unbounded queue, execute is rejected only after shutdown; the rejection is printed
	 * and the task is dropped.
	 */
	public void beginWork(Runnable command){
		try {
			mExecutor.execute(command);
		} catch (RejectedExecutionException e) {
			e.printStackTrace();
		}	

	}
	
	/**
	 * Returns false on timeout or if the waiting thread is interrupted; it can become true only
	 * after shutdown has been called.
	 */
	public boolean awaitTermination(long timeout, TimeUnit unit){
		boolean ret = false;
		try {
			ret = mExecutor.awaitTermination(timeout, unit);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	
	public void shutdown(){
		mExecutor.shutdown();
	}

	
	/**
	 * Names threads IconLoadThread-1, IconLoadThread-2 and so on, counting across the pool's life.
	 */
	private class IconLoadThreadFactory implements ThreadFactory {
		private final AtomicInteger mCount = new AtomicInteger(1);
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, TAG+"-"+mCount.getAndIncrement());
			return t;
		}
	}
}
