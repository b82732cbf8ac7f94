/*
 * One-method contract for running a task; the call may block and be interrupted.
 */
package cn.com.talvevo.cinas.commons.concurrent;

/**
 * 事件处理
 *
 */
public interface EventHandler {
     void execute(Runnable runnable) throws InterruptedException;
}
