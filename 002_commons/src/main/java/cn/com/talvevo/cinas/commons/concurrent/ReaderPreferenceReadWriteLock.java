/*
 * Overrides the reader admission test so a reader may enter whenever activeWriter is null.
 */
package cn.com.talvevo.cinas.commons.concurrent;

/**
 * 读优先的读写锁：没有活动的写线程时即允许读
 *
 */

public class ReaderPreferenceReadWriteLock extends WriterPreferenceReadWriteLock
{

	protected boolean allowReader()
	{
		return activeWriter == null;
	}
}
