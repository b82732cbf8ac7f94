package cn.com.talvevo.cinas.commons.concurrent;

/**
 * 同步锁：获取、限时尝试获取、释放
 *
 */
public interface Sync
{
	public void acquire() throws InterruptedException;

	/**
	 * Waits up to msecs milliseconds; a non-positive value tries once without waiting.
	 */
	public boolean attempt(long msecs) throws InterruptedException;

	public void release();
}
