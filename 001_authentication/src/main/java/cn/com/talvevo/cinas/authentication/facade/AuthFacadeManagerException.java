/*
 * Checked exception thrown by the facade methods; the (code, message) and (code, message, cause)
 * forms carry a message code together with its MessageCode description up to CinasException.
 */
package cn.com.talvevo.cinas.authentication.facade;

import cn.com.talvevo.cinas.commons.CinasException;

/**
 * 
 * @className AuthFacadeManagerException.java
 */
public class AuthFacadeManagerException extends CinasException {
	private static final long serialVersionUID = 1L;

	public AuthFacadeManagerException() {}
	
	public AuthFacadeManagerException(String messageCode, Exception parent) {
		super(messageCode, parent);
	}

	public AuthFacadeManagerException(String messageCode) {
		super(messageCode);
	}

	public AuthFacadeManagerException(Exception parent) {
		super(parent);
	}

	/**
	 * Used by the facade for failures where the underlying exception should stay attached.
	 */
	public AuthFacadeManagerException(String messageCode, String message,
	    Exception parent) {
		super(messageCode, message, parent);
	}

	public AuthFacadeManagerException(String messageCode, String message) {
		super(messageCode, message);
	}
}
