/*
 * Stand-in for the outside OCSP client toolkit (cn.com.talvevo.ida.ocsptoolkit), which no registry
 * serves. Written from the calls in 001_authentication; the work is done by BouncyCastle 1.46
 * (org.bouncycastle.ocsp) and the JDK.
 */
package cn.com.talvevo.ida.ocsptoolkit;

/**
 * OCSP请求构造、通信或响应解析出错时抛出的异常
 */
public class OcspToolkitException extends Exception {

	private static final long serialVersionUID = 1L;

	public OcspToolkitException(String message) {
		super(message);
	}

	public OcspToolkitException(String message, Throwable cause) {
		super(message, cause);
	}
}
