/*
 * Failure reported by event handlers. Each constructor passes its arguments straight to
 * CinasException, so the exception can carry a cause, a message, or an error id with a message.
 */
package cn.com.talvevo.cinas.commons.event;

import cn.com.talvevo.cinas.commons.CinasException;

public class EventHandlerException extends CinasException {

    private static final long serialVersionUID = -5076160100519089749L;

    public EventHandlerException() {
        super();
    }

    /**
     * The listener adapter uses this form to wrap an EventMonitorException as the cause.
     */
    public EventHandlerException(Exception e) {
        super(e);
    }

    public EventHandlerException(String message, Exception nested) {
        super(message, nested);
    }

    public EventHandlerException(String errorId, String errorMessage, Exception nested) {
        super(errorId, errorMessage, nested);
    }

    public EventHandlerException(String errorId, String errorMessage) {
        super(errorId, errorMessage);
    }

    public EventHandlerException(String message) {
        super(message);
    }
}
