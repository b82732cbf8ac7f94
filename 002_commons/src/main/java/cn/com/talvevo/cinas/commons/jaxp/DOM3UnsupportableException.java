package cn.com.talvevo.cinas.commons.jaxp;

/**
 * Subtype of JAXPException with no fields and only the implicit no-argument constructor.
 */
public class DOM3UnsupportableException extends JAXPException {

	private static final long serialVersionUID = 1095424463361369401L;

}
