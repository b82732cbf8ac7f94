/*
 * Stand-in for the outside OCSP client toolkit (cn.com.talvevo.ida.ocsptoolkit), which no registry
 * serves. Written from the calls in 001_authentication; the work is done by BouncyCastle 1.46
 * (org.bouncycastle.ocsp) and the JDK.
 */
package cn.com.talvevo.ida.ocsptoolkit;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.ocsp.CertificateID;
import org.bouncycastle.ocsp.OCSPReqGenerator;
import org.bouncycastle.util.encoders.Base64;

/**
 * 一个OCSP请求：待查询的证书列表，以及用于校验响应签名的证书链
 */
public class OcspRequest {

	/** 可信的证书链(如OCSP服务器证书及其CA)，用于校验响应的签名 */
	private List<X509Certificate> chain = new ArrayList<X509Certificate>();

	private Vector certIDInfoList;

	/** 生成的请求的DER编码 */
	byte[] encoded;

	/** 可签发响应的证书：证书链与各颁发者证书 */
	List<X509Certificate> trusted;

	/**
	 * @param chain PKCS#7证书链，DER编码或其Base64文本
	 * @throws OcspToolkitException 证书链无法解析
	 */
	public void setChain(byte[] chain) throws OcspToolkitException {
		try {
			byte[] der = chain.length > 0 && chain[0] != 0x30 ? Base64.decode(chain) : chain;
			List<X509Certificate> certs = new ArrayList<X509Certificate>();
			for (Certificate cert : CertificateFactory.getInstance("X.509").generateCertificates(
					new ByteArrayInputStream(der))) {
				certs.add((X509Certificate) cert);
			}
			this.chain = certs;
		} catch (Exception e) {
			throw new OcspToolkitException("Parse the certificate chain failed.", e);
		}
	}

	/**
	 * @param certIDInfoList 待查询证书的CertIDInfo列表
	 * @throws OcspToolkitException 列表中有不是CertIDInfo的元素
	 */
	public void setCertIDInfoList(Vector certIDInfoList) throws OcspToolkitException {
		for (Object info : certIDInfoList) {
			if (!(info instanceof CertIDInfo)) {
				throw new OcspToolkitException("Not a CertIDInfo: " + info);
			}
		}
		this.certIDInfoList = certIDInfoList;
	}

	/**
	 * 生成OCSP请求(SHA-1的CertID，不签名)
	 * 
	 * @throws OcspToolkitException 没有待查询的证书，或序列号、颁发者证书无法解析
	 */
	public void genOCSPRequest() throws OcspToolkitException {
		if (certIDInfoList == null || certIDInfoList.isEmpty()) {
			throw new OcspToolkitException("No certificate to ask for.");
		}
		if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
		List<X509Certificate> signers = new ArrayList<X509Certificate>(chain);
		OCSPReqGenerator generator = new OCSPReqGenerator();
		try {
			CertificateFactory factory = CertificateFactory.getInstance("X.509");
			for (Object o : certIDInfoList) {
				CertIDInfo info = (CertIDInfo) o;
				X509Certificate issuer = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(
						info.issuerCert));
				info.certId = new CertificateID(CertificateID.HASH_SHA1, issuer, new BigInteger(info.targetCertSN, 16),
						BouncyCastleProvider.PROVIDER_NAME);
				generator.addRequest(info.certId);
				signers.add(issuer);
			}
			encoded = generator.generate().getEncoded();
		} catch (Exception e) {
			throw new OcspToolkitException("Generate the OCSP request failed.", e);
		}
		trusted = signers;
	}
}
