package cn.com.talvevo.cinas.authentication.certauthen;

/**
 * 对证书有效期进行验证时，如果发现证书尚未生效，则抛出该异常。
 * @see cn.com.talvevo.cinas.authentication.certauthen.CertAuthentication
 * @see cn.com.talvevo.cinas.authentication.certauthen.ValidityExpireException
 */
public class NotEfficientExceptioin extends Exception {

	private static final long serialVersionUID = 2625335255861848360L;

	/**
	 * 缺省构造函数
	 */
	public NotEfficientExceptioin() {
		super();
	}

	/**
	 * 带描述信息的构造函数
	 * @param message 异常的描述信息，详细说明异常的原因
	 * @see cn.com.talvevo.cinas.authentication.certauthen.CertAuthentication
	 * 
	 */
	public NotEfficientExceptioin(String message) {
		// CertAuthentication raises this only when the current time is strictly before notBefore.
		// A time past notAfter raises ValidityExpireException instead.
		super(message);
	}

	/**
	 * 带异常链的构造函数
	 * @param cause 异常链
	 */
	public NotEfficientExceptioin(Throwable cause) {
		super(cause);
	}

	/**
	 * 带描述信息并指定异常链的构造函数
	 * @param message 异常的描述信息，详细说明异常的原因
	 * @param cause 异常链
	 */
	public NotEfficientExceptioin(String message, Throwable cause) {
		super(message, cause);
	}

}
