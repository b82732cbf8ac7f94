/*
 * Carries a session change kind (UNKNOW through DESTROY, 0 to 4) with the affected session as the
 * event source; getSession() casts the source back, so the source must be a Session.
 */
package cn.com.talvevo.cinas.commons.session;

import java.util.EventObject;

public final class SessionEvent extends EventObject {

	private static final long serialVersionUID = -1606893182011461441L;

	public static final short UNKNOW = 0;

	public static final short CREATE = 1;

	public static final short UPDATE = 2;

	public static final short INACTIVATE = 3;

	public static final short DESTROY = 4;
	
	private final short type;

	public SessionEvent(short type, Object source){
		super(source);
		this.type = type;
	}

	public short getType() {
		return type;
	}

	public Session getSession() {
		return (Session)super.getSource();
	}


}
