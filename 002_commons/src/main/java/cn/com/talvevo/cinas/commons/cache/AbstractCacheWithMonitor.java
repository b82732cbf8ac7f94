/*
 * Makes a cache an event source by delegating monitor registration, removal, notification and
 * naming to a BasicEventSource. That event source is created in the constructor, and its first
 * name is the runtime class name of the concrete cache.
 */
package cn.com.talvevo.cinas.commons.cache;

import cn.com.talvevo.cinas.commons.event.BasicEventSource;
import cn.com.talvevo.cinas.commons.event.EventMonitor;
import cn.com.talvevo.cinas.commons.event.EventSource;

import java.util.EventObject;

public abstract class AbstractCacheWithMonitor
    extends AbstractCache
    implements CacheWithMonitor
{

    /**
     * Final and assigned in the only constructor, so every delegating method can use it as soon as
     * construction finishes.
     */
    protected final EventSource eventSource;

    public final void notifyEventMonitors(EventObject eventObject)
    {
        eventSource.notifyEventMonitors(eventObject);
    }

    public final void registerEventMonitor(String monitorName, EventMonitor eventMonitor)
    {
        eventSource.registerEventMonitor(monitorName, eventMonitor);
    }

    public final void removeAllMonitors()
    {
        eventSource.removeAllMonitors();
    }

    public final void removeEventMonitor(String monitorName)
    {
        eventSource.removeEventMonitor(monitorName);
    }

    public final String getName()
    {
        return eventSource.getName();
    }

    public final void setName(String name)
    {
        eventSource.setName(name);
    }


    public AbstractCacheWithMonitor()
    {
        // getClass() returns the runtime subclass, so an instance is named after its concrete
        // class, not after this abstract class, until setName changes it.
        eventSource = new BasicEventSource(this.getClass().getName());
    }
}
