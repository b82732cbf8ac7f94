/*
 * Unchecked exception for failed cache operations, so callers need not declare it; it carries a
 * message, a cause, or both.
 */
package cn.com.talvevo.cinas.commons.cache;

/**
 * 缓存操作失败引发的异常，不需声明。
 */
public class CacheException extends RuntimeException {

	private static final long serialVersionUID = 7305923372417785466L;

	public CacheException(String message) {
		super(message);
	}

	public CacheException(Throwable cause) {
		super(cause);
	}

	public CacheException(String message, Throwable cause) {
		super(message, cause);
	}
}
