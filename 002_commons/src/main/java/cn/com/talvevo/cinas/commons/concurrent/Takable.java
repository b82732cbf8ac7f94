/*
 * Interruptible retrieval of objects; poll bounds its wait by msecs.
 */
package cn.com.talvevo.cinas.commons.concurrent;

public interface Takable {
    
    public Object take() throws InterruptedException;
    
    public Object poll(long msecs) throws InterruptedException;
}
