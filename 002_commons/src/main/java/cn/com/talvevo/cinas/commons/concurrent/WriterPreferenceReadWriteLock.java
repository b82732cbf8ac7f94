package cn.com.talvevo.cinas.commons.concurrent;

/**
 * 写优先的读写锁：有活动或等待中的写线程时，新的读线程须等待
 *
 */

public class WriterPreferenceReadWriteLock implements ReadWriteLock
{

	protected long activeReaders = 0L;

	protected Thread activeWriter = null;

	protected long waitingWriters = 0L;

	private final Sync readerLock = new LockSide(false);

	private final Sync writerLock = new LockSide(true);

	public Sync readLock()
	{
		return readerLock;
	}

	public Sync writeLock()
	{
		return writerLock;
	}

	/**
	 * Readers wait while a writer is active or waiting.
	 */
	protected boolean allowReader()
	{
		return activeWriter == null && waitingWriters == 0L;
	}

	protected boolean startRead()
	{
		boolean allowed = allowReader();
		if (allowed)
			activeReaders++;
		return allowed;
	}

	protected boolean startWrite()
	{
		boolean allowed = activeWriter == null && activeReaders == 0L;
		if (allowed)
			activeWriter = Thread.currentThread();
		return allowed;
	}

	protected synchronized void endRead()
	{
		if (--activeReaders == 0L)
			notifyAll();
	}

	protected synchronized void endWrite()
	{
		activeWriter = null;
		notifyAll();
	}

	/**
	 * The read or the write side, both guarded by this object's monitor.
	 */
	private final class LockSide implements Sync
	{
		private final boolean write;

		LockSide(boolean write)
		{
			this.write = write;
		}

		public void acquire() throws InterruptedException
		{
			enter(write, false, 0L);
		}

		public boolean attempt(long msecs) throws InterruptedException
		{
			return enter(write, true, msecs);
		}

		public void release()
		{
			if (write)
				endWrite();
			else
				endRead();
		}
	}

	/**
	 * Waits on this object's monitor until the lock is granted, or, when timed, until msecs have
	 * passed.
	 */
	private synchronized boolean enter(boolean write, boolean timed, long msecs) throws InterruptedException
	{
		if (Thread.interrupted())
			throw new InterruptedException();
		if (write ? startWrite() : startRead())
			return true;
		if (timed && msecs <= 0L)
			return false;
		long deadline = System.currentTimeMillis() + msecs;
		if (write)
			waitingWriters++;
		try
		{
			while (true)
			{
				long waitTime = timed ? deadline - System.currentTimeMillis() : 0L;
				if (timed && waitTime <= 0L)
					return false;
				wait(waitTime);
				if (write ? startWrite() : startRead())
					return true;
			}
		}
		finally
		{
			if (write)
			{
				waitingWriters--;
				// Readers held back by this writer may go on if it gave up.
				notifyAll();
			}
		}
	}
}
