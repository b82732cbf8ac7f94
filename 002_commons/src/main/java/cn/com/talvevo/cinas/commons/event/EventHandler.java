/*
 * Contract for a named receiver of dispatched events, which reports failures as
 * EventHandlerException.
 */
package cn.com.talvevo.cinas.commons.event;

import cn.com.talvevo.cinas.commons.Nameable;

import java.util.EventObject;

public interface EventHandler extends Nameable {

    void handleEvent(EventObject event) throws EventHandlerException;
}
