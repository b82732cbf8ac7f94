/*
 * Checked exception for root-certificate manager failures, optionally carrying the underlying
 * cause.
 */
package cn.com.talvevo.cinas.authentication.manager;

/**
 * 描述：关于 RootCert 的异常处理统一定义到此.
 */
public class RootCertManagerException extends Exception {
	public RootCertManagerException(String errMsg, Throwable e) {
		super(errMsg, e);
	}

	public RootCertManagerException(String errMsg) {
		super(errMsg);
	}
}
