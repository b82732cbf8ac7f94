/*
 * Stand-in for the outside PKI toolkit (cn.com.talvevo.ida.util.pki), which no registry serves.
 * Written from the calls in 001_authentication; the work is done by BouncyCastle 1.46 and the JDK.
 */
package cn.com.talvevo.ida.util.pki.asn1.x509;

import cn.com.talvevo.ida.util.pki.asn1.DERObject;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Object;

/**
 * 主体密钥标识扩展(SubjectKeyIdentifier)
 */
public class SubjectKeyIdentifier {

	private final org.bouncycastle.asn1.x509.SubjectKeyIdentifier ski;

	private SubjectKeyIdentifier(org.bouncycastle.asn1.x509.SubjectKeyIdentifier ski) {
		this.ski = ski;
	}

	/**
	 * @param obj 扩展值中的SubjectKeyIdentifier(OCTET STRING)
	 * @throws IOException 不是SubjectKeyIdentifier结构时抛出
	 */
	public static SubjectKeyIdentifier getInstance(DERObject obj) throws IOException {
		try {
			return new SubjectKeyIdentifier(org.bouncycastle.asn1.x509.SubjectKeyIdentifier
					.getInstance(ASN1Object.fromByteArray(obj.getEncoded())));
		} catch (RuntimeException e) {
			throw new IOException("Not a SubjectKeyIdentifier: " + e.getMessage(), e);
		}
	}

	public byte[] getKeyIdentifier() {
		return ski.getKeyIdentifier();
	}
}
