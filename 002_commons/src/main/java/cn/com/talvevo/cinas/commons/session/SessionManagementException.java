package cn.com.talvevo.cinas.commons.session;

import cn.com.talvevo.cinas.commons.CinasException;

/**
 * Every constructor passes its arguments unchanged to CinasException; the no-argument form carries
 * neither message nor cause.
 */
public class SessionManagementException extends CinasException {
	private static final long serialVersionUID = 3443812968573273516L;

	public SessionManagementException() {
		super();
	}

	public SessionManagementException(Exception e) {
		super(e);
	}

	public SessionManagementException(String s, Exception e) {
		super(s, e);
	}

	public SessionManagementException(String s, String s1, Exception e) {
		super(s, s1, e);
	}

	public SessionManagementException(String s, String s1) {
		super(s, s1);
	}

	public SessionManagementException(String messageKey) {
		super(messageKey);
	}
}
