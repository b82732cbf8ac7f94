/*
 * Hands out two Sync objects, one for readers and one for writers.
 */
package cn.com.talvevo.cinas.commons.concurrent;

/**
 * 读写锁，分别提供读锁和写锁
 *
 */

public interface ReadWriteLock
{
	public abstract Sync readLock();

	public abstract Sync writeLock();
}
