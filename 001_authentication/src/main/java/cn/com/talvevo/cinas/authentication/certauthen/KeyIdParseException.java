package cn.com.talvevo.cinas.authentication.certauthen;

/**
 * 解析证书关键字（AuthorityKeyIdentifier或SubjectKeyIdentifier）失败时抛出的异常
 * @see cn.com.talvevo.cinas.authentication.certauthen.AuthorPath
 */
public class KeyIdParseException extends Exception {

	private static final long serialVersionUID = 4185016836240559022L;

	/**
	 * 缺省构造函数
	 */
	public KeyIdParseException() {
		super();
	}

	/**
	 * 带描述信息的的构造函数
	 * @param message 异常的描述信息，详细说明异常的原因
	 */
	public KeyIdParseException(String message) {
		super(message);
	}

	/**
	 * 带异常链的构造函数
	 * @param cause 异常链
	 */
	public KeyIdParseException(Throwable cause) {
		super(cause);
	}

	/**
	 * 带描述信息并指定异常链的构造函数
	 * @param message 异常的描述信息，详细说明异常的原因
	 * @param cause 异常链
	 * @see cn.com.talvevo.cinas.authentication.certauthen.AuthorPath
	 */
	public KeyIdParseException(String message, Throwable cause) {
		// AuthorPath uses the message-only form for a missing extension, and this form to wrap the
		// IOException from malformed DER.
		super(message, cause);
	}

}
