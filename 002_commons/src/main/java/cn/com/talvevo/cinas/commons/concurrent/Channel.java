/*
 * Combines Puttable and Takable into one queue contract with blocking put and take, timed offer
 * and poll in milliseconds, and peek.
 */
package cn.com.talvevo.cinas.commons.concurrent;

/**
 * 可放入和取出元素的通道
 *
 */
public interface Channel extends Puttable, Takable {

	public void put(Object x) throws InterruptedException;

	public boolean offer(Object x, long msecs) throws InterruptedException;

	public Object take() throws InterruptedException;

	public Object poll(long msecs) throws InterruptedException;

	public Object peek();

}
