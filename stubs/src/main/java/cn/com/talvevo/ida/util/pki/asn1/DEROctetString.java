/*
 * Stand-in for the outside PKI toolkit (cn.com.talvevo.ida.util.pki), which no registry serves.
 * Written from the calls in 001_authentication; the work is done by BouncyCastle 1.46 and the JDK.
 */
package cn.com.talvevo.ida.util.pki.asn1;

/**
 * DER编码的OCTET STRING
 */
public class DEROctetString extends ASN1OctetString {

	public DEROctetString(byte[] octets) {
		super(octets);
	}

	/**
	 * @param obj 其DER编码成为本八位组串的内容
	 */
	public DEROctetString(DERObject obj) {
		super(obj.getEncoded());
	}
}
