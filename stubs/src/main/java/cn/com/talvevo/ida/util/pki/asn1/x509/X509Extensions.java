/*
 * Stand-in for the outside PKI toolkit (cn.com.talvevo.ida.util.pki), which no registry serves.
 * Written from the calls in 001_authentication; the work is done by BouncyCastle 1.46 and the JDK.
 */
package cn.com.talvevo.ida.util.pki.asn1.x509;

import org.bouncycastle.asn1.DERObjectIdentifier;

/**
 * 证书的扩展项集合
 */
public class X509Extensions {

	public static final DERObjectIdentifier SubjectKeyIdentifier = org.bouncycastle.asn1.x509.X509Extensions.SubjectKeyIdentifier;

	public static final DERObjectIdentifier CRLNumber = org.bouncycastle.asn1.x509.X509Extensions.CRLNumber;

	public static final DERObjectIdentifier AuthorityKeyIdentifier = org.bouncycastle.asn1.x509.X509Extensions.AuthorityKeyIdentifier;

	private final org.bouncycastle.asn1.x509.X509Extensions extensions;

	X509Extensions(org.bouncycastle.asn1.x509.X509Extensions extensions) {
		this.extensions = extensions;
	}

	/**
	 * @param oid 扩展项的对象标识
	 * @return 该扩展项，没有时为null
	 */
	public X509Extension getExtension(DERObjectIdentifier oid) {
		org.bouncycastle.asn1.x509.X509Extension ext = extensions.getExtension(oid);
		return ext == null ? null : new X509Extension(ext);
	}
}
