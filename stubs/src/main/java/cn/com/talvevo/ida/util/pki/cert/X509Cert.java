/*
 * Stand-in for the outside PKI toolkit (cn.com.talvevo.ida.util.pki), which no registry serves.
 * Written from the calls in 001_authentication; the work is done by BouncyCastle 1.46 and the JDK.
 */
package cn.com.talvevo.ida.util.pki.cert;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.asn1.x509.X509CertificateStructure;
import cn.com.talvevo.ida.util.pki.asn1.x509.X509Name;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.Session;

import java.math.BigInteger;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.jce.provider.X509CertificateObject;

/**
 * X.509证书
 */
public class X509Cert {

	private final byte[] encoded;

	private final org.bouncycastle.asn1.x509.X509CertificateStructure struct;

	private final X509CertificateObject cert;

	/**
	 * @param der 证书的DER编码
	 * @throws PKIException 不是一张证书时抛出
	 */
	public X509Cert(byte[] der) throws PKIException {
		try {
			encoded = der.clone();
			struct = org.bouncycastle.asn1.x509.X509CertificateStructure.getInstance(ASN1Object.fromByteArray(encoded));
			cert = new X509CertificateObject(struct);
		} catch (Exception e) {
			throw new PKIException("Parse certificate failed.", e);
		}
	}

	/**
	 * @return 主题名，形式与DNTool.DNConvert的结果相同
	 */
	public String getSubject() {
		return struct.getSubject().toString();
	}

	/**
	 * @return 颁发者名，形式与DNTool.DNConvert的结果相同
	 */
	public String getIssuer() {
		return struct.getIssuer().toString();
	}

	public X509Name getX509NameSubject() {
		return new X509Name(struct.getSubject());
	}

	public X509Name getX509NameIssuer() {
		return new X509Name(struct.getIssuer());
	}

	public Date getNotBefore() {
		return cert.getNotBefore();
	}

	public Date getNotAfter() {
		return cert.getNotAfter();
	}

	public BigInteger getSerialNumber() {
		return cert.getSerialNumber();
	}

	/**
	 * @return 十六进制(大写)的序列号
	 */
	public String getStringSerialNumber() {
		return cert.getSerialNumber().toString(16).toUpperCase();
	}

	public X509CertificateStructure getCertStructure() {
		return new X509CertificateStructure(struct);
	}

	public JKey getPublicKey() throws PKIException {
		try {
			return new JKey(cert.getPublicKey());
		} catch (RuntimeException e) {
			throw new PKIException("Read the public key of the cert [" + getSubject() + "] failed.", e);
		}
	}

	/**
	 * 用给定公钥校验证书的签名
	 * 
	 * @return 签名正确时为true，签名不符时为false
	 * @throws PKIException 无法进行校验(算法不支持、密钥不合适等)
	 */
	public boolean verify(JKey key, Session session) throws PKIException {
		// Signed and outer algorithm identifiers that differ mean the certificate was altered.
		if (!struct.getSignatureAlgorithm().equals(struct.getTBSCertificate().getSignature())) {
			return false;
		}
		try {
			return session.verify(cert.getSigAlgName(), key, cert.getTBSCertificate(), cert.getSignature());
		} catch (Exception e) {
			throw new PKIException("Verify the signature of the cert [" + getSubject() + "] failed.", e);
		}
	}

	public byte[] getEncoded() throws PKIException {
		return encoded.clone();
	}
}
