/*
 * Carries an optional message code next to the message and cause held by the linked-exception base
 * class, so callers can tell failures apart by code instead of by text.
 */
package cn.com.talvevo.cinas.commons;

import cn.com.talvevo.cinas.commons.lang.LinkedException;

public class CinasException extends LinkedException {

    private static final long serialVersionUID = 1082760308254784745L;

    /**
     * Null unless set by one of the two code-taking constructors or by setMessageCode.
     */
    protected String          messageCode;

    public CinasException() {
        super();
    }

    public CinasException(String message, Exception cause) {
        super(message, cause);
    }

    public CinasException(String message) {
        super(message);
    }

    public CinasException(Exception cause) {
        super(cause);
    }

    public CinasException(String messageCode, String message) {
        super(message);
        this.messageCode = messageCode;
    }

    public CinasException(String messageCode, String message, Exception cause) {
        super(message, cause);
        this.messageCode = messageCode;
    }

    public final String getMessageCode() {
        return messageCode;
    }

    public final void setMessageCode(String messageCode) {
        this.messageCode = messageCode;
    }
}
