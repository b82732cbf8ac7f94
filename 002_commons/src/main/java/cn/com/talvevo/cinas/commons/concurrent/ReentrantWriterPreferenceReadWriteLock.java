/*
 * Adds per-thread reentrancy to the writer-preference lock: a thread already reading may read
 * again even while writers wait, and the writing thread may take the write lock again or read. The
 * start hooks run inside the base class's synchronized enter and the end methods are synchronized,
 * so readers and writeHolds are guarded by the same monitor.
 */
package cn.com.talvevo.cinas.commons.concurrent;

import java.util.HashMap;
import java.util.Map;

/**
 * 可重入的写优先读写锁：持有读锁的线程可再次获取读锁，即使有写线程在等待；持有写锁的线程可再次获取写锁，也可获取读锁
 *
 */

public class ReentrantWriterPreferenceReadWriteLock extends WriterPreferenceReadWriteLock
{

	/** Write holds of activeWriter. */
	protected long writeHolds = 0L;

	/** Read holds of each reading thread. */
	protected final Map readers = new HashMap();

	protected boolean allowReader()
	{
		// The active writer may also take read holds instead of waiting on itself.
		return super.allowReader() || activeWriter == Thread.currentThread();
	}

	protected boolean startRead()
	{
		Thread me = Thread.currentThread();
		Long holds = (Long) readers.get(me);
		// A thread that already holds a read skips allowReader, so waiting writers cannot block
		// its reentrant read.
		if (holds == null && !allowReader())
			return false;
		// Each hold also counts in activeReaders, so the base endRead wakes writers only after the
		// last hold of the last reader ends.
		readers.put(me, Long.valueOf(holds == null ? 1L : holds.longValue() + 1L));
		activeReaders++;
		return true;
	}

	protected boolean startWrite()
	{
		if (activeWriter == Thread.currentThread())
		{
			writeHolds++;
			return true;
		}
		// A first acquisition goes through the base check, and its hold count starts at 1.
		boolean allowed = super.startWrite();
		if (allowed)
			writeHolds = 1L;
		return allowed;
	}

	protected synchronized void endRead()
	{
		Thread me = Thread.currentThread();
		Long holds = (Long) readers.get(me);
		if (holds == null)
			throw new IllegalStateException("Illegal Lock usage");
		// The last hold removes the thread's entry, so a later read by it is checked again against
		// waiting writers.
		if (holds.longValue() == 1L)
			readers.remove(me);
		else
			readers.put(me, Long.valueOf(holds.longValue() - 1L));
		super.endRead();
	}

	protected synchronized void endWrite()
	{
		if (activeWriter != Thread.currentThread())
			throw new IllegalStateException("Illegal Lock usage");
		// The write lock is given up only when the count reaches 0: two acquires need two
		// releases.
		if (--writeHolds == 0L)
			super.endWrite();
	}
}
