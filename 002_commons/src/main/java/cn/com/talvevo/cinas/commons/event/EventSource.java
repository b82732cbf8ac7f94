/*
 * Contract for a publisher that keeps monitors by name, notifies them of events, and can remove
 * one monitor or all of them.
 */
package cn.com.talvevo.cinas.commons.event;

import cn.com.talvevo.cinas.commons.Nameable;

import java.util.EventObject;

public interface EventSource extends Nameable {

    void registerEventMonitor(String name, EventMonitor monitor);

    void removeEventMonitor(String name);

    void removeAllMonitors();

    void notifyEventMonitors(EventObject event);
}
