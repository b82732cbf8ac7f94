/*
 * Commons Chain context that every filter in the chain shares. It holds the credential being
 * checked and an AuthResultSet that the filters fill in.
 */
package cn.com.talvevo.cinas.authentication.filter;

import cn.com.talvevo.cinas.authentication.AuthResultSet;
import cn.com.talvevo.cinas.authentication.credential.AuthCredential;

import org.apache.commons.chain.impl.ContextBase;

/**
 * Title: 过滤器上下文<br>
 */ 
public class FilterContext extends ContextBase{
	
	private static final long serialVersionUID = 985722267964875139L;
	
	/**  过滤器上下文凭证信息 */
	private AuthCredential credential;
	
	/** 认证结果集 */
	private AuthResultSet resultSet;

	/**
	 * 构造方法
	 * @param credential
	 */
	public FilterContext(AuthCredential credential) {
		// A null credential, or one with size zero, is rejected, so each filter can rely on at
		// least one entry.
		if(null == credential || credential.size() <= 0) {
			throw new IllegalArgumentException("Arument [credential] should not be null, and as least has one credential.");
		}
		// The result set gets its size from the credential at construction, for example three
		// entries for a credential of size three.
		this.credential = credential;
		// 初始化结果集
 		this.resultSet = new AuthResultSet(credential.size());
	}

	public AuthCredential getCredential() {
		return credential;
	}
	
	/**
	 * Replacing the credential does not resize the result set and skips the non-empty check done
	 * by the constructor.
	 */
	public void setCredential(AuthCredential credential) {
		this.credential = credential;
	}

	public AuthResultSet getResultSet() {
		return resultSet;
	}

	public void setResultSet(AuthResultSet resultSet) {
		this.resultSet = resultSet;
	}
	
	
}
