package cn.com.talvevo.cinas.authentication.commpassauthen;

/**
 * 用户名或密码不匹配时抛出的异常
 * @see cn.com.talvevo.cinas.authentication.commpassauthen.ICommPassAuthentication
 */
public class MismatchException extends Exception {

	private static final long serialVersionUID = -3920381756102948311L;

	/**
	 * 带描述信息的的构造函数
	 * @param message 异常的描述信息，详细说明异常的原因
	 */
	public MismatchException(String message) {
		super(message);
	}

	/**
	 * 带描述信息并指定异常链的构造函数
	 * @param message 异常的描述信息，详细说明异常的原因
	 * @param cause 异常链
	 */
	public MismatchException(String message, Throwable cause) {
		super(message, cause);
	}

}
