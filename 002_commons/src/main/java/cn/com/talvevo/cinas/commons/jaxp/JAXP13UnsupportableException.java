package cn.com.talvevo.cinas.commons.jaxp;

/**
 * Subtype of JAXPException with no fields and only the implicit no-argument constructor.
 */
public class JAXP13UnsupportableException extends JAXPException {

	private static final long serialVersionUID = 892145172689692705L;

}
