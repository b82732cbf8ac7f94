/*
 * Adapts one abstract callback, onEventReceived, to both the handler and the monitor contracts, so
 * a subclass can be registered with a dispatcher or with an event source. Each entry point wraps
 * the other contract's exception as the cause of its own.
 */
package cn.com.talvevo.cinas.commons.event;

import java.util.EventObject;

public abstract class AbstractEventListener implements EventHandler,
        EventMonitor {

    protected String name = "unknow name";

    public final void handleEvent(EventObject evt) throws EventHandlerException {
        try {
            onEventReceived(evt);
        } catch (EventMonitorException e) {
            throw new EventHandlerException(e);
        }
    }

    public final void onEvent(EventObject evt) throws EventMonitorException {
        try {
            onEventReceived(evt);
        } catch (EventHandlerException e) {
            throw new EventMonitorException(e);
        }
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    protected abstract void onEventReceived(EventObject evt)
            throws EventHandlerException, EventMonitorException;
}
