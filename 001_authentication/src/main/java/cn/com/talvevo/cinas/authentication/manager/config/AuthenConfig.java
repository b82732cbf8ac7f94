/*
 * Holds the two fixed authentication mode codes and returns them as an array.
 */
package cn.com.talvevo.cinas.authentication.manager.config;

/**
 * 描述：认证方式的配置
 */
public class AuthenConfig {
	/* 证书认证下唯一标识 */
	private final String CERT_AUTHEN = "cert_authen";
	/* 密码认证下唯一标识 */
	private final String PASS_AUTHEN = "pass_authen";

	/**
	 * 返回所有AuthenCode
	 * 
	 * @return
	 */
	public String[] getAllowAuthenMode() {
		// A new array is built on each call, so a caller that changes it does not affect later
		// calls.
		return new String[] { CERT_AUTHEN, PASS_AUTHEN };
	}
}
