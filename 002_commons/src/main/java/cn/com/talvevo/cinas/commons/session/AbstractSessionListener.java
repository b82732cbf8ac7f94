package cn.com.talvevo.cinas.commons.session;

import cn.com.talvevo.cinas.commons.event.AbstractEventListener;
import cn.com.talvevo.cinas.commons.event.EventHandlerException;
import cn.com.talvevo.cinas.commons.event.EventMonitorException;

import java.util.EventObject;

/**
 * Base for listeners that react to session life-cycle events; subclasses implement one hook per
 * SessionEvent type.
 */
public abstract class AbstractSessionListener extends AbstractEventListener {

    /**
     * Final so every subclass gets the same dispatch; events that are not SessionEvent instances
     * are dropped silently.
     */
    protected final void onEventReceived(EventObject event) throws EventHandlerException, EventMonitorException {
        if (!(event instanceof SessionEvent)) {
            return;
        }
        SessionEvent se = (SessionEvent) event;
        short type = se.getType();
        // getSession casts the event source, so a SessionEvent built on a non-Session source fails
        // here with ClassCastException.
        Session s = se.getSession();

        switch (type) {

            /**
             * when the session is created ,call this event
             */
            case SessionEvent.CREATE:
                onCreate(s);
                break;

            /**
             * when the session is update(it's attribute has changed) ,call this event
             */
            case SessionEvent.UPDATE:
                onUpdate(s);
                break;
            /**
             * when the session is Inactivate ,call this event to Inactivate the session
             */
            case SessionEvent.INACTIVATE:
                onInactivate(s);
                break;
            /**
             * when the session is Destroy ,call this event to Destroy it
             */
            case SessionEvent.DESTROY:
                onDestroy(s);
                break;
            // UNKNOW and any unlisted type code both end up here.
            default:
                onUnknow(s);
        }
    }


    protected abstract void onCreate(Session s) throws EventMonitorException, EventHandlerException;

    protected abstract void onUpdate(Session s) throws EventMonitorException, EventHandlerException;

    protected abstract void onInactivate(Session s) throws EventMonitorException, EventHandlerException;

    protected abstract void onDestroy(Session s) throws EventMonitorException, EventHandlerException;

    protected abstract void onUnknow(Session s) throws EventMonitorException, EventHandlerException;

}
