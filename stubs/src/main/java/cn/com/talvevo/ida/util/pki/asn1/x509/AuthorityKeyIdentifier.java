/*
 * Stand-in for the outside PKI toolkit (cn.com.talvevo.ida.util.pki), which no registry serves.
 * Written from the calls in 001_authentication; the work is done by BouncyCastle 1.46 and the JDK.
 */
package cn.com.talvevo.ida.util.pki.asn1.x509;

import cn.com.talvevo.ida.util.pki.asn1.DERObject;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Object;

/**
 * 授权密钥标识扩展(AuthorityKeyIdentifier)
 */
public class AuthorityKeyIdentifier {

	private final org.bouncycastle.asn1.x509.AuthorityKeyIdentifier aki;

	private AuthorityKeyIdentifier(org.bouncycastle.asn1.x509.AuthorityKeyIdentifier aki) {
		this.aki = aki;
	}

	/**
	 * @param obj 扩展值中的AuthorityKeyIdentifier结构
	 * @throws IOException 不是AuthorityKeyIdentifier结构时抛出
	 */
	public static AuthorityKeyIdentifier getInstance(DERObject obj) throws IOException {
		try {
			return new AuthorityKeyIdentifier(org.bouncycastle.asn1.x509.AuthorityKeyIdentifier
					.getInstance(ASN1Object.fromByteArray(obj.getEncoded())));
		} catch (RuntimeException e) {
			throw new IOException("Not an AuthorityKeyIdentifier: " + e.getMessage(), e);
		}
	}

	/**
	 * @return 密钥标识，没有keyIdentifier字段时为null
	 */
	public byte[] getKeyIdentifier() {
		return aki.getKeyIdentifier();
	}
}
