package cn.com.talvevo.cinas.authentication.certauthen;
/**
 * 找不到证书的上级颁发者机构证书（至根CA的证书链断开）时抛出的异常。
 * @see cn.com.talvevo.cinas.authentication.certauthen.AuthorPath
 */
public class AuthorNotFoundException extends Exception {
	private static final long serialVersionUID = -2367052237166862405L;
	/**
	 * 缺省构造函数
	 */
	public AuthorNotFoundException() {
		super();
	}
	/**
	 * 带描述信息的的构造函数
	 * @param message 异常的描述信息，详细说明异常的原因
	 */
	public AuthorNotFoundException(String message) {
		super(message);
	}
	/**
	 * 带异常链的构造函数
	 * @param cause 异常链
	 */
	public AuthorNotFoundException(Throwable cause) {
		super(cause);
	}
	/**
	 * 带描述信息并指定异常链的构造函数
	 * @param message 异常的描述信息，详细说明异常的原因
	 * @param cause 异常链
	 */
	public AuthorNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}
}
