/*
 * Creates and caches one fixed-size ThreadPoolExecutor per non-negative pool id, stored in a
 * SparseArray guarded by a dedicated lock object. Callers describe a pool with ThreadPoolInfo, and
 * getThreadPool builds the executor on the first request for an id, then returns that same
 * instance, so settings in later infos for that id are ignored. A ThreadPoolInfo built from an id
 * alone copies its settings from a static default set by setDefaultPoolInfo, or else uses built-in
 * values. shutdownThreadPool stops a pool and forgets it, so the next request for that id builds a
 * fresh one.
 */
package com.aliyun.imageload;

import android.util.Log;
import android.util.SparseArray;

import com.aliyun.imageload.deque.LIFOLinkedBlockingDeque;
import com.aliyun.imageload.entity.QueueProcessingType;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolManager {

	/**
	 * Static, so every ThreadPoolManager instance and every single-argument ThreadPoolInfo
	 * constructor sees the same default.
	 */
	private static ThreadPoolInfo defaultPoolInfo;

	public static final String TAG = "ThreadPoolManager";
	
	public static final int DEFAULT_THREAD_POOL_ID = 0x0;

	private final static int CPU_COUNT = Runtime.getRuntime()
			.availableProcessors();
	/**
	 * For example, 4 processors give 5 threads; this is the fallback whenever no positive thread
	 * count is supplied.
	 */
	private final static int CORE_POOL_SIZE = CPU_COUNT + 1;
	/**
	 * Passed with milliseconds; because core and maximum sizes are equal, this time does not end
	 * idle core threads unless core timeout is enabled.
	 */
	private static final long KEEP_ALIVE = 1L;

	SparseArray<ThreadPoolExecutor> mThreadPoolMap = new SparseArray<ThreadPoolExecutor>();

	Object syncLockForPoolMap = new Object();

	public ThreadPoolManager() {
	}

	public static class ThreadPoolInfo {
		
		//不管是custom pool, 还是default pool,此值需填写真实值，不能填DEFAULT_THREAD_POOL_ID, 因为default pool实际id为DEFAULT_THREAD_POOL_ID
		public int threadPoolId;

		public int threadCount;
		public int threadPreority;
		public QueueProcessingType queueProcessingType;

		public ThreadPoolInfo(int threadPoolId) {
			this.threadPoolId = threadPoolId;
			// Values are copied when the info is built, so a later setDefaultPoolInfo does not
			// change infos that already exist.
			if (ThreadPoolManager.defaultPoolInfo != null) {
				this.threadCount = ThreadPoolManager.defaultPoolInfo.threadCount;
				this.threadPreority = ThreadPoolManager.defaultPoolInfo.threadPreority;
				this.queueProcessingType = ThreadPoolManager.defaultPoolInfo.queueProcessingType;
			} else {
				threadCount = CORE_POOL_SIZE;
				threadPreority = 4;
				queueProcessingType = QueueProcessingType.NONE;
			}
		}

		public ThreadPoolInfo(int threadPoolId,
				int threadCount, int threadPreority,
				QueueProcessingType queueProcessingType) {
			this.threadPoolId = threadPoolId;
			this.threadCount = threadCount;
			this.threadPreority = threadPreority;
			this.queueProcessingType = queueProcessingType;
		}
	}

	public void setDefaultPoolInfo(ThreadPoolInfo poolInfo) {
		// Copies the fields into a new object, so later edits to the caller's poolInfo do not
		// change the stored default.
		ThreadPoolManager.defaultPoolInfo = new ThreadPoolInfo(poolInfo.threadPoolId, poolInfo.threadCount, poolInfo.threadPreority, poolInfo.queueProcessingType);
	}

	public ThreadPoolExecutor getThreadPool(ThreadPoolInfo threadPoolInfo) {
		// Ids must be non-negative because they are the SparseArray keys.
		if (threadPoolInfo.threadPoolId < 0) {
			throw new IllegalArgumentException("ThreadPoolManager.getThreadPool error: invalid threadPoolId!");
		}
		ThreadPoolExecutor pool;
		synchronized (syncLockForPoolMap) {
			pool = mThreadPoolMap.get(threadPoolInfo.threadPoolId);
			if (pool == null) {
				Log.d(TAG, "getThreadPool(): new threadpool:"
						+ threadPoolInfo.threadPoolId);
				BlockingQueue<Runnable> taskQueue;
				// NONE and any other value fall through to the same FIFO LinkedBlockingQueue as
				// FIFO.
				switch (threadPoolInfo.queueProcessingType) {
				case FIFO:
					taskQueue = new LinkedBlockingQueue<Runnable>();
					break;
				case LIFO:
					taskQueue = new LIFOLinkedBlockingDeque<Runnable>();
					break;
				default:
					taskQueue = new LinkedBlockingQueue<Runnable>();
					break;
				}

				// A count of zero or less falls back to CORE_POOL_SIZE.
				int threadCount = CORE_POOL_SIZE;
				if (threadPoolInfo.threadCount > 0) {
					threadCount = threadPoolInfo.threadCount;
				}
			
				// Core and maximum sizes are equal, so the pool holds at most threadCount workers,
				// and extra tasks wait in the queue.
				pool = new ThreadPoolExecutor(
						threadCount,
						threadCount, KEEP_ALIVE,
						TimeUnit.MILLISECONDS,
						taskQueue,
						new DefaultThreadFactory(threadPoolInfo.threadPoolId,
								threadPoolInfo.threadPreority));

				mThreadPoolMap.put(threadPoolInfo.threadPoolId, pool);

			}
		}
		return pool;
	}

	public void shutdownThreadPool(int threadPoolId) {
		ThreadPoolExecutor pool = mThreadPoolMap.get(threadPoolId);
		if (pool != null) {
			Log.d(TAG, "shutdownThreadPool(): pool id:" + threadPoolId);
			// shutdownNow interrupts running workers and drops queued tasks; the removal below
			// lets a later getThreadPool for this id build a new pool.
			pool.shutdownNow();
			synchronized (syncLockForPoolMap) {
				mThreadPoolMap.remove(threadPoolId);
			}
		} else {
			Log.w(TAG, "shutdownThreadPool(): pool is null!");
		}
	}

	private static class DefaultThreadFactory implements ThreadFactory {
		/**
		 * Shared by all factories, so two pools with the same id still get different name
		 * prefixes.
		 */
		private static final AtomicInteger poolNumber = new AtomicInteger(1);
		private final ThreadGroup group;
		private final AtomicInteger mCount = new AtomicInteger(1);
		private final String namePrefix;
		private final int threadPriority;

		DefaultThreadFactory(int threadPoolId, int threadPriotiry) {
			threadPriority = threadPriotiry;
			SecurityManager s = System.getSecurityManager();
			group = (s != null) ? s.getThreadGroup() : Thread.currentThread()
					.getThreadGroup();
			// For example, pool id 3 with the second factory created gives threads named
			// ImageloadPool3-2-thread1, ImageloadPool3-2-thread2, and so on.
			namePrefix = "ImageloadPool" + threadPoolId + "-"
					+ poolNumber.getAndIncrement() + "-" + "thread";
		}

		public Thread newThread(Runnable r) {
			Thread t = new Thread(group, r,
					namePrefix + mCount.getAndIncrement(), 0);
			// New threads inherit daemon status from the creating thread, so it is forced off
			// here.
			if (t.isDaemon())
				t.setDaemon(false);
			// Thread.setPriority rejects values outside 1 to 10; the default of 4 is inside that
			// range.
			t.setPriority(threadPriority);
			return t;
		}
	}

}
