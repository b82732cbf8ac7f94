package cn.com.talvevo.cinas.authentication.certauthen;

/**
 * 初始化JCrypto加密库失败而抛出的异常
 * @see cn.com.talvevo.cinas.authentication.certauthen.AuthorPath
 */
public class InitJCryptoLibExeption extends Exception {

	private static final long serialVersionUID = -3271251373945809875L;

	/**
	 * 缺省构造函数
	 */
	public InitJCryptoLibExeption() {
		super();
	}

	/**
	 * 带描述信息的的构造函数
	 * @param message 异常的描述信息，详细说明异常的原因
	 */
	public InitJCryptoLibExeption(String message) {
		super(message);
	}

	/**
	 * 带异常链的构造函数
	 * @param cause 异常链
	 */
	public InitJCryptoLibExeption(Throwable cause) {
		super(cause);
	}

	/**
	 * 带描述信息并指定异常链的构造函数
	 * @param message 异常的描述信息，详细说明异常的原因
	 * @param cause 异常链
	 * @see cn.com.talvevo.cinas.authentication.certauthen.AuthorPath
	 */
	public InitJCryptoLibExeption(String message, Throwable cause) {
		// AuthorPath wraps the PKIException from initialize or openSession in this form. It can
		// occur at every level of the chain, since each level initializes the library again.
		super(message, cause);
	}
}
