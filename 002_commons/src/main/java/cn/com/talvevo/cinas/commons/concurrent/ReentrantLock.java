/*
 * A mutual exclusion lock the owning thread may take again and again; owner and currentHolds are
 * guarded by this object's monitor. Waiting threads block in wait until a release brings the count
 * to 0 and calls notify. Each acquire or successful attempt must be paired with one release by the
 * same thread.
 */
package cn.com.talvevo.cinas.commons.concurrent;

import java.io.Serializable;

/**
 * 可重入锁类，currentHolds记录了当前持有线程加锁的次数
 *
 */

public class ReentrantLock implements Serializable, Sync
{

	private static final long serialVersionUID = 5666125929743338341L;

	protected Thread owner = null;

	protected long currentHolds = 0L;

	public void acquire() throws InterruptedException
	{
		if (Thread.interrupted())
			throw new InterruptedException();
		Thread me = Thread.currentThread();

		synchronized (this)
		{
			// An owner calling again only raises the count, so nested acquire calls do not
			// deadlock.
			if (me.equals(owner))
			{
				currentHolds++;
				return;
			}
			try
			{
				while (owner != null)
					wait();

				owner = me;
				currentHolds = 1L;
				return;
			}
			catch (InterruptedException ex)
			{

				// An interrupted waiter may have consumed the single notify, so it passes it on
				// before throwing, or another waiter could stay blocked with the lock free.
				notify();
				throw ex;
			}
		}
	}

	public boolean attempt(long msecs) throws InterruptedException
	{
		if (Thread.interrupted())
			throw new InterruptedException();
		Thread me = Thread.currentThread();
		synchronized (this)
		{
			if (me.equals(owner))
			{
				currentHolds++;
				return true;
			}
			if (owner == null)
			{
				owner = me;
				currentHolds = 1L;
				return true;
			}
			// A timeout of 0 or less means one try only.
			if (msecs <= 0L)
				return false;
			long waitTime = msecs;
			long start = System.currentTimeMillis();
			try
			{
				do
				{
					wait(waitTime);
					if (me.equals(owner))
					{
						currentHolds++;
						return true;
					}
					if (owner == null)
					{
						owner = me;
						currentHolds = 1L;
						return true;
					}
					long now = System.currentTimeMillis();
					// The remaining wait shrinks by the time already spent: with msecs 100 and a
					// wakeup after 40, the next wait is 60.
					waitTime = msecs - (now - start);
				}
				while (waitTime > 0L);
				return false;
			}
			catch (InterruptedException ex)
			{
				notify();
				throw ex;
			}
		}
	}

	public synchronized void release()
	{
		// Only the release that brings the count to 0 frees the lock and wakes one waiter.
		if (Thread.currentThread() != owner)
			throw new IllegalStateException("Illegal Lock usage");

		currentHolds--;
		if (currentHolds == 0L)
		{
			owner = null;
			notify();
		}
	}

	public synchronized void release(long releases)
	{
		// With 3 holds, release(2) leaves 1 and the thread still owns the lock.
		if (Thread.currentThread() != owner	|| releases > currentHolds)
			throw new IllegalStateException("Illegal Lock usage");
		currentHolds -= releases;
		if (currentHolds == 0L)
		{
			owner = null;
			notify();
		}
	}

	public synchronized long holds()
	{
		if (Thread.currentThread() != owner)
			return 0L;
		else
			return currentHolds;
	}

}
