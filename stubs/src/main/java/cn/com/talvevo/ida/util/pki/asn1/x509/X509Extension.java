/*
 * Stand-in for the outside PKI toolkit (cn.com.talvevo.ida.util.pki), which no registry serves.
 * Written from the calls in 001_authentication; the work is done by BouncyCastle 1.46 and the JDK.
 */
package cn.com.talvevo.ida.util.pki.asn1.x509;

import cn.com.talvevo.ida.util.pki.asn1.ASN1OctetString;
import cn.com.talvevo.ida.util.pki.asn1.DEROctetString;

/**
 * 证书的一个扩展项
 */
public class X509Extension {

	private final org.bouncycastle.asn1.x509.X509Extension ext;

	X509Extension(org.bouncycastle.asn1.x509.X509Extension ext) {
		this.ext = ext;
	}

	/**
	 * @return 扩展值(extnValue)，其内容是该扩展结构的DER编码
	 */
	public ASN1OctetString getValue() {
		return new DEROctetString(ext.getValue().getOctets());
	}
}
