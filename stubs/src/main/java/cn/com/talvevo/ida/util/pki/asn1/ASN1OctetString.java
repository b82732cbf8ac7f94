/*
 * Stand-in for the outside PKI toolkit (cn.com.talvevo.ida.util.pki), which no registry serves.
 * Written from the calls in 001_authentication; the work is done by BouncyCastle 1.46 and the JDK.
 */
package cn.com.talvevo.ida.util.pki.asn1;

/**
 * ASN.1 OCTET STRING
 */
public abstract class ASN1OctetString extends DERObject {

	private final byte[] octets;

	protected ASN1OctetString(byte[] octets) {
		super(new org.bouncycastle.asn1.DEROctetString(octets).getDEREncoded());
		this.octets = octets.clone();
	}

	/**
	 * @return 八位组串的内容
	 */
	public byte[] getOctets() {
		return octets.clone();
	}
}
