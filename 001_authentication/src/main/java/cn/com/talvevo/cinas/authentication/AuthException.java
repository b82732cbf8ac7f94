/*
 * Checked exception for authentication failures; every constructor forwards its arguments
 * unchanged to CinasException, and the message-code forms let callers such as FilterAuthentication
 * pair a MessageCode key with its text from MessageCode.getDesc and the cause.
 */
package cn.com.talvevo.cinas.authentication;

import cn.com.talvevo.cinas.commons.CinasException;

public class AuthException extends CinasException {
    
    /** Serial Version UID */
    private static final long serialVersionUID = -1926978030826668606L;

    public AuthException() {
        super();
    }

    public AuthException(Exception e) {
        super(e);
    }

    public AuthException(String message, Exception e) {
        super(message, e);
    }

    public AuthException(String messageCode, String message, Exception e) {
        super(messageCode, message, e);
    }

    public AuthException(String messageCode, String message) {
        super(messageCode, message);
        
    }

    public AuthException(String message) {
        super(message);
    }

}
