/*
 * Contract for adding an element, either blocking in put or giving up after a timeout in offer.
 */
package cn.com.talvevo.cinas.commons.concurrent;

/**
 * 申请入队元素
 *
 */
public interface Puttable {
    public abstract void put( Object obj ) throws InterruptedException;

    public abstract boolean offer( Object obj, long timeout )
            throws InterruptedException;

}
