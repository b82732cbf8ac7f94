/*
 * Stand-in for the outside OCSP client toolkit (cn.com.talvevo.ida.ocsptoolkit), which no registry
 * serves. Written from the calls in 001_authentication; the work is done by BouncyCastle 1.46
 * (org.bouncycastle.ocsp) and the JDK.
 */
package cn.com.talvevo.ida.ocsptoolkit;

/**
 * OCSP服务器的连接设置
 */
public class ConnConfig {

	/** OCSP服务器地址(HTTP) */
	String ocspServerUrl;

	/** 连接与读取的超时时间，单位秒；0或负数表示不限 */
	int ocspTimeout;

	public void setOcspServerUrl(String ocspServerUrl) {
		this.ocspServerUrl = ocspServerUrl;
	}

	public void setOcspTimeout(int ocspTimeout) {
		this.ocspTimeout = ocspTimeout;
	}
}
