package cn.com.talvevo.cinas.authentication.manager.support;

/**
 * OCSP关联 <code>OCSPContextSource.java</code><br>
 * <p>
 * <b>相关的类:</b>
 * <ul>
 * <li>{@link RootCertContextSource}</li>
 * <li>{@link CRLContextSource}</li>
 * </ul>
 */
public final class OCSPContextSource {
	
	/**
	 * The default of 0 only matters if a subclass or reflection skips the constructor; the public
	 * constructor always overwrites it.
	 */
	private int ocsptype = 0;

	private String serverURL;

	private String serverURLBAK;

	private int timeOut;

	/**
	 * Private, so every instance is built through the three-argument constructor.
	 */
	private OCSPContextSource() {
	}
	/**
	 * serverURLBAK is not set here and stays null until setServerURLBAK is called.
	 */
	public OCSPContextSource(int _ocsptype, String _serverURL, int _timeOut) {
		this.ocsptype=_ocsptype;
		this.serverURL=_serverURL;
		this.timeOut=_timeOut;
	}

	/**
	 * @return the ocsptype
	 */
	public int getOcsptype() {
		return ocsptype;
	}
	/**
	 * @param ocsptype
	 *            the ocsptype to set
	 */
	public void setOcsptype(int ocsptype) {
		this.ocsptype = ocsptype;
	}
	/**
	 * @return the serverURL
	 */
	public String getServerURL() {
		return serverURL;
	}

	/**
	 * @param serverURL
	 *            the serverURL to set
	 */
	public void setServerURL(String serverURL) {
		this.serverURL = serverURL;
	}

	/**
	 * @return the serverURLBAK
	 */
	public String getServerURLBAK() {
		return serverURLBAK;
	}

	/**
	 * @param serverURLBAK
	 *            the serverURLBAK to set
	 */
	public void setServerURLBAK(String serverURLBAK) {
		this.serverURLBAK = serverURLBAK;
	}

	/**
	 * @return the timeOut
	 */
	public int getTimeOut() {
		return timeOut;
	}

	/**
	 * @param timeOut
	 *            the timeOut to set
	 */
	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}

}
