/*
 * Failure reported by event monitors. Each constructor passes its arguments straight to
 * CinasException, so the exception can carry a cause, a message, or an error id with a message.
 */
package cn.com.talvevo.cinas.commons.event;

import cn.com.talvevo.cinas.commons.CinasException;

public class EventMonitorException extends CinasException {

    private static final long serialVersionUID = -5675002454378484563L;

    public EventMonitorException() {
        super();
    }

    /**
     * The listener adapter uses this form to wrap an EventHandlerException as the cause.
     */
    public EventMonitorException(Exception e) {
        super(e);
    }

    public EventMonitorException(String message, Exception nested) {
        super(message, nested);
    }

    public EventMonitorException(String errorId, String errorMessage, Exception nested) {
        super(errorId, errorMessage, nested);
    }

    public EventMonitorException(String errorId, String errorMessage) {
        super(errorId, errorMessage);
    }

    public EventMonitorException(String message) {
        super(message);
    }
}
