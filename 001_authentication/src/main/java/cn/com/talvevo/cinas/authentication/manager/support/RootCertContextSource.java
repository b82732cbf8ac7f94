package cn.com.talvevo.cinas.authentication.manager.support;

/**
 * 证书根关联的OCSP与CRL配置 <code>RootCertContextSource.java</code><br>
 * <p>
 * <b>相关的类:</b>
 * <ul>
 * <li>{@link OCSPContextSource}</li>
 * <li>{@link CRLContextSource}</li>
 * </ul>
 */
public final class RootCertContextSource {

	/**
	 * Private, so an instance is always built with both parts named, though either may be null.
	 */
	private RootCertContextSource() {
	}
	public RootCertContextSource(
			OCSPContextSource _ocsp,
			CRLContextSource _crl) {
		this.ocsp = _ocsp;
		this.crl = _crl;
	}

	/**
	 * Package-private fields, so classes in this package can read or replace them without the
	 * setters.
	 */
	OCSPContextSource ocsp = null;
	CRLContextSource crl = null;

	/**
	 * @return the ocsp
	 */
	public OCSPContextSource getOcsp() {
		return ocsp;
	}
	/**
	 * @param ocsp
	 *            the ocsp to set
	 */
	public void setOcsp(OCSPContextSource ocsp) {
		this.ocsp = ocsp;
	}
	/**
	 * @return the crl
	 */
	public CRLContextSource getCrl() {
		return crl;
	}
	/**
	 * @param crl
	 *            the crl to set
	 */
	public void setCrl(CRLContextSource crl) {
		this.crl = crl;
	}
}
