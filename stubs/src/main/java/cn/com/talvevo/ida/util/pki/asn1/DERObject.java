/*
 * Stand-in for the outside PKI toolkit (cn.com.talvevo.ida.util.pki), which no registry serves.
 * Written from the calls in 001_authentication; the work is done by BouncyCastle 1.46 and the JDK.
 */
package cn.com.talvevo.ida.util.pki.asn1;

/**
 * 一个ASN.1对象，保存其DER编码
 */
public class DERObject {

	private final byte[] encoded;

	protected DERObject(byte[] encoded) {
		this.encoded = encoded;
	}

	/**
	 * @return 该对象的DER编码
	 */
	public byte[] getEncoded() {
		return encoded.clone();
	}
}
