/*
 * Runs events on pooled threads so that callers return once the work is queued. Both dispatch and
 * onEvent wrap the event in a worker and hand it to the executor. Handlers are kept per exact
 * event class and bean name under a writer-preference read-write lock. Each worker holds the read
 * lock while it calls every handler for its event's class. Events whose class has no handlers go
 * to an optional default handler or are dropped. Shutdown either drains queued work or stops at
 * once, then waits for the pool to end.
 */
package cn.com.talvevo.cinas.commons.event;

import cn.com.talvevo.cinas.commons.concurrent.PooledExecutor;
import cn.com.talvevo.cinas.commons.concurrent.ReadWriteLock;
import cn.com.talvevo.cinas.commons.concurrent.ReentrantWriterPreferenceReadWriteLock;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 多线程事件总线
 */
public final class ConcurrentEventBus implements MultithreadingEventBus {

    private static final Logger log = Logger.getLogger(ConcurrentEventBus.class);

    /**
     * Default pool bounds for the no-argument constructor: 8 threads kept and at most 32.
     */
    private static final int MIN_SIZE = 8;

    private static final int MAX_SIZE = 32;

    private String name = getClass().getName();

    /**
     * Maps an event Class to an inner map from bean name to handler. Registering the same class
     * and name again replaces the earlier handler.
     */
    private final Map handlers = new HashMap();

    private final ReadWriteLock lock = new ReentrantWriterPreferenceReadWriteLock();

    /**
     * Optional; while it is null, events with no registered handler are ignored.
     */
    private EventHandler defaultHandler = null;

    private final PooledExecutor executor = new PooledExecutor();

    public ConcurrentEventBus() {
        this(MIN_SIZE, MAX_SIZE);
    }

    public ConcurrentEventBus(int minSize, int maxSize) {
        this(minSize, maxSize, 300);
    }

    public ConcurrentEventBus(int minSize, int maxSize, int keepAliveSeconds) {
        executor.setMinimumPoolSize(minSize);
        executor.setMaximumPoolSize(maxSize);
        // A full pool makes the submitting thread wait rather than drop the task, which is why
        // execute can throw InterruptedException.
        executor.waitWhenBlocked();
        // The argument is in seconds, so the default of 300 becomes 300000 ms.
        executor.setKeepAliveTime(keepAliveSeconds * 1000L);
        // Starts the minimum number of threads up front, for example 8 with the defaults.
        executor.createThreads(minSize);
    }

    public void onEvent(EventObject evt) throws EventMonitorException {
        try {
            executor.execute(new EventWorker(evt));
        } catch (InterruptedException e) {
            log.error("", e);
            throw new EventMonitorException(e);
        }
    }

    public void registerEventHandler(Class eventType, String beanName, EventHandler handler) {
        try {
            lock.writeLock().acquire();
            try {
                Map current = (Map) handlers.get(eventType);
                if (null == current) {
                    current = new HashMap();
                    handlers.put(eventType, current);
                }
                current.put(beanName, handler);
            } finally {
                lock.writeLock().release();
            }
        } catch (Throwable e) {
            log.error("", e);
        }
    }

    public void removeEventHandler(Class eventType, String beanName) {
        try {
            lock.writeLock().acquire();
            try {
                Map current = (Map) handlers.get(eventType);
                // An inner map emptied by removals stays in place, and the worker treats it like
                // an unregistered class.
                if (null == current || current.isEmpty()) {
                    return;
                }
                current.remove(beanName);
            } finally {
                lock.writeLock().release();
            }
        } catch (Throwable e) {
            log.error("", e);
        }
    }

    public void shutdownAfterProcessingCurrentlyTasks() {
        if (log.isDebugEnabled()) {
            log.debug("try to shutdown current EventBus");
        }
        // Stops taking new events but lets those already queued run before the wait below returns.
        executor.shutdownAfterProcessingCurrentlyQueuedTasks();
        try {
            if (log.isDebugEnabled()) {
                log.debug("await terminate current EventBus");
            }
            executor.awaitTerminationAfterShutdown();
            if (log.isDebugEnabled()) {
                log.debug("shutdown current EventBus complete");
            }
        } catch (InterruptedException e) {
            log.error("", e);
        }
    }

    public void shutdownNow() {
        if (log.isDebugEnabled()) {
            log.debug("try to shutdown current EventBus");
        }
        // Follows the same sequence as the draining shutdown, but tells the executor to stop at
        // once instead of finishing queued work.
        executor.shutdownNow();
        try {
            if (log.isDebugEnabled()) {
                log.debug("await terminate current EventBus");
            }
            executor.awaitTerminationAfterShutdown();
            if (log.isDebugEnabled()) {
                log.debug("shutdown current EventBus complete");
            }
        } catch (InterruptedException e) {
            log.error("", e);
        }
    }

    /**
     * Takes the same path as onEvent; only the exception type differs, which lets the bus serve as
     * both a dispatcher and a monitor.
     */
    public void dispatch(EventObject event) throws EventHandlerException {
        try {
            executor.execute(new EventWorker(event));
        } catch (InterruptedException e) {
            log.error("", e);
            throw new EventHandlerException(e);
        }
    }

    private class EventWorker implements Runnable {

        private EventObject event;

        EventWorker(EventObject event) {
            this.event = event;
        }

        public void run() {
            EventObject event = this.event;
            // Clearing the field keeps the worker from holding the event reachable after it runs.
            this.event = null;

            // Lookup uses the exact runtime class, so a handler registered for a superclass is not
            // called for a subclass event.
            Class eventType = event.getClass();
            try {
                lock.readLock().acquire();
                try {
                    Map current = (Map) handlers.get(eventType);
                    if (null == current || current.isEmpty()) { // 未注册的事件处理器,调用默认处理器.
                        if (log.isDebugEnabled()) {
                            log.debug("no executor registered");
                        }
                        // 处理器为空时忽略事件.
                        if (null == defaultHandler) {
                            if (log.isDebugEnabled()) {
                                log.debug("ignore this event");
                            }
                            return;
                        }
                        if (log.isDebugEnabled()) {
                            log.debug("use default executor");
                        }
                        // Runs under the read lock. An exception from it is caught and logged by
                        // the outer catch.
                        defaultHandler.handleEvent(event);
                        return;
                    }

                    // 循环处理
                    for (Iterator it = current.entrySet().iterator(); it.hasNext();) {
                        try {
                            ((EventHandler) ((Map.Entry) it.next()).getValue()).handleEvent(event);
                        } catch (Throwable e) {
                            // A failing handler is logged, and the rest still run.
                            log.error("", e);
                        }
                    }
                    event = null;
                } finally {
                    lock.readLock().release();
                }
            } catch (Throwable e) {
                // Catches an interrupted lock wait and default-handler failures. The caller has
                // already returned, so these are only logged.
                log.error("", e);
            }
        }
    }

    public void setDefaultEventHandler(EventHandler handler) {
        defaultHandler = handler;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMaximumThreadPoolSize(int maximumThreadPoolSize) {
        executor.setMaximumPoolSize(maximumThreadPoolSize);
    }

    public void setMinimumThreadPoolSize(int minimumThreadPoolSize) {
        executor.setMinimumPoolSize(minimumThreadPoolSize);
    }
}
