/*
 * Stand-in for the outside PKI toolkit (cn.com.talvevo.ida.util.pki), which no registry serves.
 * Written from the calls in 001_authentication; the work is done by BouncyCastle 1.46 and the JDK.
 */
package cn.com.talvevo.ida.util.pki;

/**
 * 证书、CRL与密码运算出错时抛出的异常
 */
public class PKIException extends Exception {

	private static final long serialVersionUID = 1L;

	public PKIException(String message) {
		super(message);
	}

	public PKIException(String message, Throwable cause) {
		super(message, cause);
	}
}
