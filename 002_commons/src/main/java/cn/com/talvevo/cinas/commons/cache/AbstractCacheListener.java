/*
 * Turns events received through the event-listener base class into calls on one abstract hook per
 * cache event type. Events that are not CacheEvent reach no hook. Each hook gets the event's
 * source object, not the event. Any type code other than CREATE, UPDATE, INACTIVATE and DESTROY is
 * logged at debug level and passed to onUnknow.
 */
package cn.com.talvevo.cinas.commons.cache;

import cn.com.talvevo.cinas.commons.event.AbstractEventListener;
import cn.com.talvevo.cinas.commons.event.EventHandlerException;
import cn.com.talvevo.cinas.commons.event.EventMonitorException;

import java.util.EventObject;

import org.apache.log4j.Logger;

public abstract class AbstractCacheListener extends AbstractEventListener {
    private static final Logger log = Logger.getLogger(AbstractCacheListener.class);

    /**
     * Final, so subclasses cannot change the type switch and react by overriding the hooks
     * instead.
     */
    protected final void onEventReceived(EventObject eventObject)
            throws EventHandlerException, EventMonitorException
	{
		// Returning here lets a listener share an event source with other event kinds without its
		// hooks seeing them.
		if(!(eventObject instanceof CacheEvent))
			return;
		CacheEvent cacheEvent = (CacheEvent)eventObject;
		int eventType = cacheEvent.getType();
		Object source = cacheEvent.getSource();
		// Any other value, including UNKNOW, goes to onUnknow.
		switch(eventType)
		{
		default:
			// The guard avoids building the message string when debug logging is off.
			if(log.isDebugEnabled())
				log.debug((new StringBuffer()).append("Unknow CacheEvent Type=")
					.append(eventType).toString());
			onUnknow(source);
			break;

		case CacheEvent.CREATE:
			onCreate(source);
			break;

		case CacheEvent.UPDATE:
			onUpdate(source);
			break;

		case CacheEvent.INACTIVATE:
			onInactivate(source);
			break;

		case CacheEvent.DESTROY:
			onDestroy(source);
			break;
		}
	}

	protected abstract void onCreate(Object obj)
		throws EventHandlerException, EventMonitorException;

	protected abstract void onUpdate(Object obj)
		throws EventHandlerException, EventMonitorException;

	protected abstract void onInactivate(Object obj)
		throws EventHandlerException, EventMonitorException;

	protected abstract void onDestroy(Object obj)
		throws EventHandlerException, EventMonitorException;

	protected abstract void onUnknow(Object obj)
		throws EventHandlerException, EventMonitorException;

}
