package cn.com.talvevo.cinas.authentication.certauthen;

/**
 * 对证书的状态验证不通过时抛出的异常。当调用CertAuthentication类对证书进行签名验证时，</br>
 * 如果通过CRL证书已经被吊销或者通过OCSP服务显示证书已经被吊销，则抛出CertStatusException。
 * @see cn.com.talvevo.cinas.authentication.certauthen.CertAuthentication
 */
public class CertStatusException extends Exception {

	private static final long serialVersionUID = 1814669399011373610L;

	/**
	 * 缺省构造函数
	 */
	public CertStatusException() {
		super();
	}

	/**
	 * 带描述信息的构造函数
	 * @param message 异常的描述信息，详细说明异常的原因
	 * @see cn.com.talvevo.cinas.authentication.certauthen.CertAuthentication
	 */
	public CertStatusException(String message) {
		// CertAuthentication passes CertStatus.getDetail() as the message. It may be null if a
		// validator marks the certificate revoked without setting a detail.
		super(message);
	}

	/**
	 * 带异常链的构造函数
	 * @param cause 异常链
	 */
	public CertStatusException(Throwable cause) {
		super(cause);
	}

	/**
	 * 带描述信息并指定异常链的构造函数
	 * @param message 异常的描述信息，详细说明异常的原因
	 * @param cause 异常链
	 */
	public CertStatusException(String message, Throwable cause) {
		super(message, cause);
	}
}
