/*
 * Static helpers for X.509 certificates and CRLs. The extension readers pull the authority key
 * identifier, subject key identifier or CRL number through getObject, which unwraps the octet
 * string holding an extension value and parses the ASN.1 inside; each reader returns null when the
 * extension is absent. The keystore methods load the whole JKS file through openKeyStore, change
 * it in memory, and write it back to the same path with the same password. The signature checks
 * initialize the JCrypto library "JSOFT_LIB" and open a session before each verification.
 */
package cn.com.talvevo.cinas.authentication.util;

import cn.com.talvevo.cinas.authentication.certauthen.InitJCryptoLibExeption;
import cn.com.talvevo.cinas.authentication.certauthen.KeyIdParseException;
import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.asn1.ASN1InputStream;
import cn.com.talvevo.ida.util.pki.asn1.ASN1OctetString;
import cn.com.talvevo.ida.util.pki.asn1.DERInteger;
import cn.com.talvevo.ida.util.pki.asn1.DERObject;
import cn.com.talvevo.ida.util.pki.asn1.DEROctetString;
import cn.com.talvevo.ida.util.pki.asn1.x509.AuthorityKeyIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.x509.CRLNumber;
import cn.com.talvevo.ida.util.pki.asn1.x509.SubjectKeyIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.x509.X509Extension;
import cn.com.talvevo.ida.util.pki.asn1.x509.X509Extensions;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cert.dn.DNTool;
import cn.com.talvevo.ida.util.pki.cipher.JCrypto;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import cn.com.talvevo.ida.util.pki.crl.X509CRL;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import org.bouncycastle.jce.provider.X509CRLObject;

public class CertTool {

	/**
	 * 获得证书的授权密钥(AuthorityKeyIdentifier)
	 * 
	 * @param cert
	 *            证书
	 * @return AuthorityKeyIdentifier对象及其参数
	 * @throws KeyIdParseException
	 */
	public static AuthorityKeyIdentifier getAuthKeyId(X509Cert cert)
			throws KeyIdParseException {

		AuthorityKeyIdentifier authKeyId = null;
		X509Extensions extens = null;
		X509Extension exten = null;

		// get X509Extensions
		extens = cert.getCertStructure().getExtensions();
		if (extens == null) {
			return null;
		}

		// get AuthorityKeyIdentifier Extension
		exten = extens.getExtension(X509Extensions.AuthorityKeyIdentifier);
		if (exten == null) {
			return null;
		}

		// get Extension value
		byte[] v = (new DEROctetString(exten.getValue())).getOctets();

		try {
			authKeyId = AuthorityKeyIdentifier.getInstance(getObject(v));
		} catch (IOException e) {
			// Only ASN.1 read failures are wrapped here; the subject is put in the message so the
			// failing certificate can be identified.
			throw new KeyIdParseException(
					"Parse AuthorityKeyIdentifier from the cert["
							+ cert.getSubject() + "] failed.", e);
		}

		return authKeyId;
	}

	public static AuthorityKeyIdentifier getAuthKeyId(X509CRLObject crl)
			throws KeyIdParseException {
		AuthorityKeyIdentifier authKeyId = null;
		// getExtensionValue takes the dotted OID string and returns the DER-encoded octet string,
		// or null when the CRL lacks the extension.
		byte[] v = crl.getExtensionValue(X509Extensions.AuthorityKeyIdentifier
				.getId());
		if (v == null) {
			return null;
		}

		try {
			authKeyId = AuthorityKeyIdentifier.getInstance(getObject(v));
		} catch (IOException e) {
			// The message text says "cert", but the name it reports is the CRL issuer's.
			throw new KeyIdParseException(
					"Parse AuthorityKeyIdentifier from the cert["
							+ crl.getIssuerDN().getName() + "] failed.", e);
		}

		return authKeyId;
	}

	/***
	 * 获取CRL的编号(CRLNumber)
	 * 
	 * @return crl编号
	 */
	public static DERInteger getCRLNumber(X509CRLObject crl) throws IOException {

		DERInteger number = null;
		// Without a CRL number extension the method returns null; parse errors propagate as
		// IOException.
		byte[] value = crl.getExtensionValue(X509Extensions.CRLNumber.getId());
		if (value != null) {
			DERObject dObject = getObject(value);
			number = CRLNumber.getInstance(dObject);
		}
		return number;
	}


	/**
	 * 获得证书的主体密钥标识(SubjectKeyIdentifier)
	 * 
	 * @param cert
	 *            证书
	 * @return SubjectKeyIdentifier对象及其参数
	 * @throws KeyIdParseException 
	 */
	public static SubjectKeyIdentifier getSubjectKeyId(X509Cert cert) throws KeyIdParseException {
		SubjectKeyIdentifier subjectKeyId = null;
		X509Extensions extens = null;
		X509Extension exten = null;
		
		// get X509Extensions
		extens = cert.getCertStructure().getExtensions();
		if(extens == null){
			return null;
		}
		
		// get SubjectKeyIdentifier Extension
		exten = extens.getExtension(X509Extensions.SubjectKeyIdentifier);
		if(exten == null){
			return null;
		}
		
		// get Extension value
		byte[] v = (new DEROctetString(exten.getValue())).getOctets();

		try {
			subjectKeyId = SubjectKeyIdentifier.getInstance(getObject(v));
		} catch (IOException e) {
			throw new KeyIdParseException("Parse SubjectKeyIdentifier from the cert["
					+ cert.getSubject() + "] failed.", e);
		}

		return subjectKeyId;
	}

	/**
	 * 解析扩展值：先读出外层的八位组串，再从其内容中读取内层的ASN.1对象
	 * 
	 * @param v
	 *            扩展值的二进制数据
	 * @return 内层的DERObject对象
	 * @throws IOException
	 */
	public static DERObject getObject(byte[] v) throws IOException {
		// Two passes are needed: the first reads the outer OCTET STRING, and the second parses its
		// contents as the real extension structure. An outer value that is not an octet string
		// fails the cast with ClassCastException, not IOException.
		ASN1InputStream aIn = new ASN1InputStream(new ByteArrayInputStream(v));
		ASN1OctetString octs = (ASN1OctetString) aIn.readObject();
		aIn = new ASN1InputStream(new ByteArrayInputStream(octs.getOctets()));
		return aIn.readObject();
	}

	public static void insertCertInJKS(String keyStorePath,
			String keyStorePassword, X509Cert cert, String alias)
			throws Exception {
		KeyStore ks = openKeyStore(keyStorePath, keyStorePassword);
		// Removing any existing entry first lets the new certificate replace even a key entry,
		// which setCertificateEntry alone would reject with KeyStoreException.
		if (ks.containsAlias(alias)) {
			ks.deleteEntry(alias);
		}
		Certificate javaCert = convert2JavaCert(cert);
		ks.setCertificateEntry(alias, javaCert);
		// The stream is opened after the in-memory change, so a failure before this point leaves
		// the file untouched; store overwrites the whole file.
		FileOutputStream fous = new FileOutputStream(keyStorePath);
		ks.store(fous, keyStorePassword.toCharArray());
		fous.flush();
		fous.close();
	}

	public static void deleteCertInJKS(String keyStorePath,
			String keyStorePassword, String subject) throws Exception {
		KeyStore ks = openKeyStore(keyStorePath, keyStorePassword);
		// The alias is the lower-cased subject string, so an entry is only found if it was
		// inserted under that same text as its alias.
		String alias = subject.toLowerCase();
		if (ks.containsAlias(alias)) {
			ks.deleteEntry(alias);
		}
		FileOutputStream fous = new FileOutputStream(keyStorePath);
		ks.store(fous, keyStorePassword.toCharArray());
		fous.flush();
		fous.close();
	}

	private static KeyStore openKeyStore(String keyStorePath,
			String keyStorePassword) throws Exception {
		// The file must already exist and open with the given password; a wrong password or a
		// non-JKS file makes load throw.
		KeyStore ks = KeyStore.getInstance("JKS");
		FileInputStream fin = new FileInputStream(keyStorePath);
		try {
			ks.load(fin, keyStorePassword.toCharArray());
		} finally {
			fin.close();
		}
		return ks;
	}

	private static Certificate convert2JavaCert(X509Cert jitCert)
			throws Exception {
		// KeyStore only accepts java.security.cert.Certificate, so the certificate's DER encoding
		// is re-parsed through the JDK's X.509 factory.
		ByteArrayInputStream inputStream = new ByteArrayInputStream(jitCert
				.getEncoded());
		CertificateFactory certFac = CertificateFactory.getInstance("X.509");
		Certificate javaCert = certFac.generateCertificate(inputStream);
		return javaCert;
	}

	/**
	 * 使用外部公钥匙，校验证书的签名
	 * 
	 * @throws InitJCryptoLibExeption
	 * @throws PKIException
	 */
	public static boolean checkSignature(X509Cert cert, JKey pubKey)
			throws InitJCryptoLibExeption, PKIException {

		Session session = null;
		// The library is initialized and a session is opened on every call, so each check works by
		// itself without earlier setup.
		JCrypto jCrypto = JCrypto.getInstance();
		jCrypto.initialize("JSOFT_LIB", null);
		session = jCrypto.openSession("JSOFT_LIB");

		return cert.verify(pubKey, session);
	}

	/**
	 * 使用外部公钥匙，校验CRL的签名
	 * 
	 * @throws InitJCryptoLibExeption
	 * @throws PKIException
	 */
	public static boolean checkSignature(X509CRL crl, JKey pubKey)
			throws InitJCryptoLibExeption, PKIException {
		Session session = null;
		JCrypto jCrypto = JCrypto.getInstance();
		jCrypto.initialize("JSOFT_LIB", null);
		session = jCrypto.openSession("JSOFT_LIB");

		return crl.verify(pubKey, session);
	}

	/**
	 * 格式化Subject字符串
	 * 
	 * @throws Exception
	 */
	public static String formatCertDn(String subject) throws Exception {
		// The subject is passed through DNTool.DNConvert, and the DN string it produces is
		// returned.
		DNTool dnTool = new DNTool();
		return dnTool.DNConvert(subject);
	}

}
