/*
 * Stand-in for the outside PKI toolkit (cn.com.talvevo.ida.util.pki), which no registry serves.
 * Written from the calls in 001_authentication; the work is done by BouncyCastle 1.46 and the JDK.
 */
package cn.com.talvevo.ida.util.pki.asn1.x509;

import cn.com.talvevo.ida.util.pki.asn1.DERInteger;
import cn.com.talvevo.ida.util.pki.asn1.DERObject;

import java.io.IOException;
import java.math.BigInteger;

/**
 * CRL编号扩展(CRLNumber)，其值为一个INTEGER
 */
public class CRLNumber extends DERInteger {

	private CRLNumber(BigInteger number) {
		super(number);
	}

	/**
	 * @param obj 扩展值中的INTEGER
	 * @throws IOException 不是INTEGER时抛出
	 */
	public static CRLNumber getInstance(DERObject obj) throws IOException {
		if (!(obj instanceof DERInteger)) {
			throw new IOException("CRLNumber is not an INTEGER.");
		}
		return new CRLNumber(((DERInteger) obj).getValue());
	}
}
