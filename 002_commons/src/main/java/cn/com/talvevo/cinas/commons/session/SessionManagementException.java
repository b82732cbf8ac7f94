/*
 * Signals a failed session-manager operation. Each constructor passes its arguments unchanged to
 * CinasException, covering messages, message codes and wrapped causes. MemorySessionManager uses
 * the one-string form with a text message when it is finalized or full.
 */
package cn.com.talvevo.cinas.commons.session;

import cn.com.talvevo.cinas.commons.CinasException;

public class SessionManagementException extends CinasException {
	private static final long serialVersionUID = 3443812968573273516L;

	public SessionManagementException() {
		super();
	}

	public SessionManagementException(Exception cause) {
		super(cause);
	}

	public SessionManagementException(String message, Exception cause) {
		super(message, cause);
	}

	public SessionManagementException(String messageCode, String message, Exception cause) {
		super(messageCode, message, cause);
	}

	public SessionManagementException(String messageCode, String message) {
		super(messageCode, message);
	}

	public SessionManagementException(String messageKey) {
		super(messageKey);
	}
}
