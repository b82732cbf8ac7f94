package cn.com.talvevo.cinas.authentication.filter;

/**
 * Title: 过滤器链加载异常<br>
 */ 
public class ChainLoadException extends Exception {

	/**
	 * Fixed so serialized instances stay compatible when the class is recompiled.
	 */
	private static final long serialVersionUID = 4255147365514815722L;

	/**
	 * 无任何参数的过滤器链加载异常
	 */
	public ChainLoadException() {
		super();
	}

	/**
	 * 详细消息指定的过滤器链加载异常
	 * 
	 * @param message
	 *            异常详细消息
	 */
	public ChainLoadException(String message) {
		super(message);
	}

	/**
	 * 指定一个异常指因表示的过滤器链加载异常
	 * 
	 * @param cause
	 *            过滤器链加载异常的原因
	 */
	public ChainLoadException(Throwable cause) {
		// The cause is kept so the original parse or lookup failure can still be inspected.
		super(cause);
	}

	/**
	 * 指定详细消息和异常指因表示的过滤器链加载异常
	 * 
	 * @param message
	 *            异常详细消息
	 * @param cause
	 *            过滤器链加载异常的原因
	 */
	public ChainLoadException(String message, Throwable cause) {
		super(message, cause);
	}
}
