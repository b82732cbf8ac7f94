/*
 * A plain holder for a list of X509CRL objects and one separate X509CRL, grlCrl. It has only
 * getters and setters and performs no checks.
 */
package cn.com.talvevo.cinas.authentication.manager.support;

import cn.com.talvevo.ida.util.pki.crl.X509CRL;

import java.util.List;

/**
 * 证书根下CRL配置 <code>CRLContextSource.java</code><br>
 * <p>
 * <b>相关的类:</b>
 * <ul>
 * <li>{@link RootCertContextSource}</li>
 * <li>{@link OCSPContextSource}</li>
 * </ul>
 */
public final class CRLContextSource {
	private List<X509CRL> crlEntityList;

	private X509CRL grlCrl;

	public CRLContextSource() {
	}
	public CRLContextSource(List<X509CRL> _crlEntity) {
		// Stores the given list reference as it is, and grlCrl stays null until setGrlCrl is
		// called.
		this.crlEntityList=_crlEntity;
	}

	public List<X509CRL> getCrlEntityList() {
		return crlEntityList;
	}

	public void setCrlEntityList(List<X509CRL> crlEntityList) {
		this.crlEntityList = crlEntityList;
	}

	public X509CRL getGrlCrl() {
		return grlCrl;
	}

	public void setGrlCrl(X509CRL grlCrl) {
		this.grlCrl = grlCrl;
	}

}
