package cn.com.talvevo.cinas.authentication.commpassauthen;

/**
 * 无法连接口令认证服务器时抛出的异常
 * @see cn.com.talvevo.cinas.authentication.commpassauthen.ICommPassAuthentication
 */
public class ConnectionException extends Exception {

	private static final long serialVersionUID = 6148202917463514720L;

	/**
	 * 带描述信息的的构造函数
	 * @param message 异常的描述信息，详细说明异常的原因
	 */
	public ConnectionException(String message) {
		super(message);
	}

	/**
	 * 带描述信息并指定异常链的构造函数
	 * @param message 异常的描述信息，详细说明异常的原因
	 * @param cause 异常链
	 */
	public ConnectionException(String message, Throwable cause) {
		super(message, cause);
	}

}
