/*
 * Checked exception for this package; pools wrap configuration failures in it with only the
 * message.
 */
package cn.com.talvevo.cinas.commons.jaxp;

public class JAXPException extends Exception {
    private static final long serialVersionUID = -4817595521809127880L;

    public JAXPException() {
    }

    public JAXPException(String msg) {
        super(msg);
    }
}
