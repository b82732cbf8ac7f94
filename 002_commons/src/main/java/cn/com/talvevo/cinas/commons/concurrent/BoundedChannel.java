/*
 * A channel that also reports its capacity.
 */
package cn.com.talvevo.cinas.commons.concurrent;

/**
 * 可限制大小的队列
 *
 */
public interface BoundedChannel extends Channel {
    public abstract int capacity();

}
