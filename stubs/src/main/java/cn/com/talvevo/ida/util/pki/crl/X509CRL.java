/*
 * Stand-in for the outside PKI toolkit (cn.com.talvevo.ida.util.pki), which no registry serves.
 * Written from the calls in 001_authentication; the work is done by BouncyCastle 1.46 and the JDK.
 */
package cn.com.talvevo.ida.util.pki.crl;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.Session;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.x509.CertificateList;
import org.bouncycastle.jce.provider.X509CRLObject;

/**
 * X.509证书吊销列表
 */
public class X509CRL {

	private final byte[] encoded;

	private final CertificateList list;

	private final X509CRLObject crl;

	/**
	 * @param der CRL的DER编码
	 * @throws PKIException 不是一个CRL时抛出
	 */
	public X509CRL(byte[] der) throws PKIException {
		try {
			encoded = der.clone();
			list = CertificateList.getInstance(ASN1Object.fromByteArray(encoded));
			crl = new X509CRLObject(list);
		} catch (Exception e) {
			throw new PKIException("Parse CRL failed.", e);
		}
	}

	public byte[] getEncoded() throws PKIException {
		return encoded.clone();
	}

	/**
	 * 用给定公钥校验CRL的签名
	 * 
	 * @return 签名正确时为true，签名不符时为false
	 * @throws PKIException 无法进行校验(算法不支持、密钥不合适等)
	 */
	public boolean verify(JKey key, Session session) throws PKIException {
		// Signed and outer algorithm identifiers that differ mean the CRL was altered.
		if (!list.getSignatureAlgorithm().equals(list.getTBSCertList().getSignature())) {
			return false;
		}
		try {
			return session.verify(crl.getSigAlgName(), key, crl.getTBSCertList(), crl.getSignature());
		} catch (Exception e) {
			throw new PKIException("Verify the signature of the CRL [" + crl.getIssuerDN() + "] failed.", e);
		}
	}
}
