/*
 * Stand-in for the outside PKI toolkit (cn.com.talvevo.ida.util.pki), which no registry serves.
 * Written from the calls in 001_authentication; the work is done by BouncyCastle 1.46 and the JDK.
 */
package cn.com.talvevo.ida.util.pki.asn1.x509;

/**
 * 证书的ASN.1结构
 */
public class X509CertificateStructure {

	private final org.bouncycastle.asn1.x509.X509CertificateStructure struct;

	public X509CertificateStructure(org.bouncycastle.asn1.x509.X509CertificateStructure struct) {
		this.struct = struct;
	}

	/**
	 * @return 证书的扩展项，证书没有扩展项时为null
	 */
	public X509Extensions getExtensions() {
		org.bouncycastle.asn1.x509.X509Extensions extensions = struct.getTBSCertificate().getExtensions();
		return extensions == null ? null : new X509Extensions(extensions);
	}
}
