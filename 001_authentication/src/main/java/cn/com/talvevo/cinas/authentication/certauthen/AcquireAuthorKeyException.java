package cn.com.talvevo.cinas.authentication.certauthen;

/**
 * 根据内存中的受信任的上级认证机构证书取得对应的上级CA公钥失败而抛出的异常。
 * @see cn.com.talvevo.cinas.authentication.certauthen.AuthorPath
 */
public class AcquireAuthorKeyException extends Exception {

	private static final long serialVersionUID = 3119835746857088629L;

	/**
	 * 缺省构造函数
	 */
	public AcquireAuthorKeyException() {
		super();
	}

	/**
	 * 带描述信息的的构造函数
	 * @param message 异常的描述信息，详细说明异常的原因
	 */
	public AcquireAuthorKeyException(String message) {
		super(message);
	}

	/**
	 * 带异常链的构造函数
	 * @param cause 异常链
	 */
	public AcquireAuthorKeyException(Throwable cause) {
		super(cause);
	}

	/**
	 * 带描述信息并指定异常链的构造函数
	 * @param message 异常的描述信息，详细说明异常的原因
	 * @param cause 异常链
	 * @see cn.com.talvevo.cinas.authentication.certauthen.AuthorPath
	 */
	public AcquireAuthorKeyException(String message, Throwable cause) {
		// AuthorPath uses this form to wrap the PKIException raised while reading the issuer
		// certificate's public key, so the original cause stays in the chain.
		super(message, cause);
	}
}
