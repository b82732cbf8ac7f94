package cn.com.talvevo.cinas.commons.concurrent;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池：任务直接交给空闲线程，线程不足时在最大线程数内新建线程；线程全忙时按waitWhenBlocked的设置等待。
 * 线程的管理交给java.util.concurrent.ThreadPoolExecutor。
 *
 */
public class PooledExecutor implements EventHandler
{

	private final SynchronousQueue handOff = new SynchronousQueue();

	private final ThreadPoolExecutor pool = new ThreadPoolExecutor(1, Integer.MAX_VALUE, 60000L,
			TimeUnit.MILLISECONDS, handOff);

	private boolean waitWhenBlocked = false;

	public void setMinimumPoolSize(int size)
	{
		pool.setCorePoolSize(size);
	}

	public void setMaximumPoolSize(int size)
	{
		pool.setMaximumPoolSize(size);
	}

	/**
	 * From now on execute waits while every thread is busy, instead of refusing the task.
	 */
	public void waitWhenBlocked()
	{
		waitWhenBlocked = true;
	}

	public void setKeepAliveTime(long msecs)
	{
		pool.setKeepAliveTime(msecs, TimeUnit.MILLISECONDS);
	}

	/**
	 * Starts up to count idle threads, within the minimum pool size.
	 */
	public void createThreads(int count)
	{
		for (int i = 0; i < count && pool.prestartCoreThread(); i++)
			;
	}

	public void execute(Runnable runnable) throws InterruptedException
	{
		if (Thread.interrupted())
			throw new InterruptedException();
		try
		{
			pool.execute(runnable);
		}
		catch (RejectedExecutionException ex)
		{
			if (!waitWhenBlocked || pool.isShutdown())
				throw ex;
			handOff.put(runnable);
		}
	}

	/**
	 * Tasks already handed on still run; new ones are refused.
	 */
	public void shutdownAfterProcessingCurrentlyQueuedTasks()
	{
		pool.shutdown();
	}

	public void awaitTerminationAfterShutdown() throws InterruptedException
	{
		pool.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
	}

	public void shutdownNow()
	{
		pool.shutdownNow();
	}
}
