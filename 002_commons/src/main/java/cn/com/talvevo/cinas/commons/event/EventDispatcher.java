/*
 * Contract for routing events to handlers registered per event class and bean name, with a default
 * handler for events that match none.
 */
package cn.com.talvevo.cinas.commons.event;

import cn.com.talvevo.cinas.commons.Nameable;

import java.util.EventObject;

public interface EventDispatcher extends Nameable {

    void registerEventHandler(Class eventType, String beanName, EventHandler handler);

    void removeEventHandler(Class eventType, String beanName);

    void setDefaultEventHandler(EventHandler handler);

    void dispatch(EventObject event) throws EventHandlerException;
}
