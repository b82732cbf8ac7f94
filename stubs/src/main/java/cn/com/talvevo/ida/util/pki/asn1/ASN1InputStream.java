/*
 * Stand-in for the outside PKI toolkit (cn.com.talvevo.ida.util.pki), which no registry serves.
 * Written from the calls in 001_authentication; the work is done by BouncyCastle 1.46 and the JDK.
 */
package cn.com.talvevo.ida.util.pki.asn1;

import java.io.IOException;
import java.io.InputStream;

/**
 * 从流中逐个读取ASN.1对象，解析交给BouncyCastle
 */
public class ASN1InputStream {

	private final org.bouncycastle.asn1.ASN1InputStream in;

	public ASN1InputStream(InputStream is) {
		in = new org.bouncycastle.asn1.ASN1InputStream(is);
	}

	/**
	 * 读取下一个对象：OCTET STRING得到ASN1OctetString，INTEGER得到DERInteger，其余为DERObject
	 * 
	 * @return 读出的对象，流结束时为null
	 * @throws IOException 编码有误时抛出
	 */
	public DERObject readObject() throws IOException {
		org.bouncycastle.asn1.DERObject obj = in.readObject();
		if (obj == null) {
			return null;
		}
		if (obj instanceof org.bouncycastle.asn1.ASN1OctetString) {
			return new DEROctetString(((org.bouncycastle.asn1.ASN1OctetString) obj).getOctets());
		}
		if (obj instanceof org.bouncycastle.asn1.DERInteger) {
			return new DERInteger(((org.bouncycastle.asn1.DERInteger) obj).getValue());
		}
		return new DERObject(obj.getDEREncoded());
	}
}
