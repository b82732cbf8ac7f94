/*
 * Stand-in for the outside OCSP client toolkit (cn.com.talvevo.ida.ocsptoolkit), which no registry
 * serves. Written from the calls in 001_authentication; the work is done by BouncyCastle 1.46
 * (org.bouncycastle.ocsp) and the JDK.
 */
package cn.com.talvevo.ida.ocsptoolkit;

import org.bouncycastle.ocsp.CertificateID;

/**
 * 待查询证书的标识：序列号与颁发者证书
 */
public class CertIDInfo {

	/** 十六进制的证书序列号 */
	String targetCertSN;

	/** 颁发者证书的DER编码 */
	byte[] issuerCert;

	/** 生成请求时算出的CertID，用于在响应中找到本证书的状态 */
	CertificateID certId;

	/**
	 * @param targetCertSN 十六进制的序列号，如X509Cert.getStringSerialNumber()所给
	 */
	public void setTargetCertSN(String targetCertSN) {
		this.targetCertSN = targetCertSN;
	}

	/**
	 * @param issuerCert 颁发者证书的DER编码
	 */
	public void setIssuerCert(byte[] issuerCert) {
		this.issuerCert = issuerCert;
	}
}
