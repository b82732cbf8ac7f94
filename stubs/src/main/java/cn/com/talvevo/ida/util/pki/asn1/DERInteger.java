/*
 * Stand-in for the outside PKI toolkit (cn.com.talvevo.ida.util.pki), which no registry serves.
 * Written from the calls in 001_authentication; the work is done by BouncyCastle 1.46 and the JDK.
 */
package cn.com.talvevo.ida.util.pki.asn1;

import java.math.BigInteger;

/**
 * ASN.1 INTEGER
 */
public class DERInteger extends DERObject {

	private final BigInteger value;

	protected DERInteger(BigInteger value) {
		super(new org.bouncycastle.asn1.DERInteger(value).getDEREncoded());
		this.value = value;
	}

	public BigInteger getValue() {
		return value;
	}
}
