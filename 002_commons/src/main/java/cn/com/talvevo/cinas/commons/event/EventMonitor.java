/*
 * Contract for a named listener that is notified of events and reports failures as
 * EventMonitorException.
 */
package cn.com.talvevo.cinas.commons.event;

import cn.com.talvevo.cinas.commons.Nameable;

import java.util.EventObject;

public interface EventMonitor extends Nameable {

    void onEvent(EventObject event) throws EventMonitorException;
}
