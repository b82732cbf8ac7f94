/*
 * Keeps named monitors in a map and delivers each notified event to every one of them on the
 * caller's thread. A writer-preference read-write lock guards the map. Notification holds the read
 * lock for the whole loop, while register, remove and clear take the write lock, so the map never
 * changes during an iteration. Monitor failures go to a pluggable error handler, which by default
 * only logs them.
 */
package cn.com.talvevo.cinas.commons.event;

import cn.com.talvevo.cinas.commons.concurrent.ReadWriteLock;
import cn.com.talvevo.cinas.commons.concurrent.ReentrantWriterPreferenceReadWriteLock;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

public final class BasicEventSource implements EventSource {

    private static final Logger log = Logger.getLogger(BasicEventSource.class);

    private String name = getClass().getName();

    private final ReadWriteLock lock = new ReentrantWriterPreferenceReadWriteLock();

    /**
     * Keyed by monitor name, so registering under an existing name replaces the earlier monitor.
     * Because this is a HashMap, delivery order is unspecified.
     */
    private final Map monitors = new HashMap();

    private final ErrorHandler handler;

    public BasicEventSource() {
        handler = new InnerExceptionHandler();
    }

    public BasicEventSource(String name) {
        this.name = name;
        handler = new InnerExceptionHandler();
    }

    public BasicEventSource(String name, ErrorHandler handler) {
        this.name = name;
        this.handler = handler;
    }

    public void notifyEventMonitors(EventObject evt) {
        try {
            lock.readLock().acquire();
            try {
                for (Iterator it = monitors.entrySet().iterator(); it.hasNext();) {
                    try {
                        ((EventMonitor) ((Map.Entry) it.next()).getValue()).onEvent(evt);
                    } catch (EventMonitorException e) {
                        // A failing monitor does not stop the loop, and the remaining monitors
                        // still receive the event.
                        handler.onError(e);
                    }
                }
            } finally {
                lock.readLock().release();
            }
        } catch (InterruptedException e) {
            log.error("", e);
        }
    }

    public void registerEventMonitor(String name, EventMonitor monitor) {
        try {
            lock.writeLock().acquire();
            try {
                monitors.put(name, monitor);
            } finally {
                lock.writeLock().release();
            }
        } catch (InterruptedException e) {
            log.error("", e);
        }
    }

    public void removeEventMonitor(String name) {
        try {
            lock.writeLock().acquire();
            try {
                monitors.remove(name);
            } finally {
                lock.writeLock().release();
            }
        } catch (InterruptedException e) {
            log.error("", e);
        }
    }

    public void removeAllMonitors() {
        try {
            lock.writeLock().acquire();
            try {
                monitors.clear();
            } finally {
                lock.writeLock().release();
            }
        } catch (InterruptedException e) {
            log.error("", e);
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Used by the constructors that take no handler, so monitor failures are logged and then
     * dropped.
     */
    private static final class InnerExceptionHandler implements ErrorHandler {

        public void onError(EventMonitorException e) {
            log.error("", e);
        }
    }

    public interface ErrorHandler {
        void onError(EventMonitorException e);
    }
}
