package cn.com.talvevo.cinas.authentication;

import cn.com.talvevo.ida.util.pki.cert.X509Cert;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLNumber;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.CertificateList;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.provider.X509CRLObject;
import org.bouncycastle.x509.X509V2CRLGenerator;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.bouncycastle.x509.extension.AuthorityKeyIdentifierStructure;
import org.bouncycastle.x509.extension.SubjectKeyIdentifierStructure;

/**
 * Shared test helper: certificates and CRLs made with BouncyCastle 1.46.
 */
public final class TestSupport {

	public static final long HOUR = 3600L * 1000;

	public static final long DAY = 24 * HOUR;

	static {
		Security.addProvider(new BouncyCastleProvider());
	}

	private static long serials = System.currentTimeMillis();

	private TestSupport() {
	}

	/** Time relative to now, in milliseconds. */
	public static Date at(long offset) {
		return new Date(System.currentTimeMillis() + offset);
	}

	public static synchronized BigInteger nextSerial() {
		return BigInteger.valueOf(++serials);
	}

	public static KeyPair keyPair() {
		try {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(1024);
			return g.generateKeyPair();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static X509Cert pki(X509Certificate cert) throws Exception {
		return new X509Cert(cert.getEncoded());
	}

	public static X509CRLObject crlObject(X509CRL crl) throws Exception {
		return new X509CRLObject(new CertificateList((ASN1Sequence) ASN1Sequence.fromByteArray(crl.getEncoded())));
	}

	/** The same DER with one byte of the signature changed. */
	public static byte[] tampered(X509Certificate cert) throws Exception {
		byte[] der = cert.getEncoded();
		der[der.length - 1] ^= 0x01;
		return der;
	}

	/**
	 * A certificate authority: its key pair and certificate. Certificates it issues carry key
	 * identifiers unless asked otherwise.
	 */
	public static final class Ca {
		public final KeyPair keys;
		public final X509Certificate cert;

		/** A self-signed root, valid from a day ago for ten years. */
		public Ca(String dn) throws Exception {
			this.keys = keyPair();
			this.cert = sign(dn, keys, dn, keys, null, true, at(-DAY), at(3650 * DAY), true);
		}

		private Ca(KeyPair keys, X509Certificate cert) {
			this.keys = keys;
			this.cert = cert;
		}

		public Ca subCa(String dn) throws Exception {
			KeyPair k = keyPair();
			return new Ca(k, sign(dn, k, name(), keys, cert, true, at(-DAY), at(3650 * DAY), true));
		}

		public X509Certificate issue(String dn, Date notBefore, Date notAfter) throws Exception {
			return sign(dn, keyPair(), name(), keys, cert, false, notBefore, notAfter, true);
		}

		public X509Certificate issue(String dn) throws Exception {
			return issue(dn, at(-HOUR), at(365 * DAY));
		}

		/** A user certificate without key identifier extensions. */
		public X509Certificate issueWithoutKeyIds(String dn) throws Exception {
			return sign(dn, keyPair(), name(), keys, cert, false, at(-HOUR), at(365 * DAY), false);
		}

		/**
		 * A CRL of this authority.
		 * @param number CRL number, or null for none
		 * @param revoked serial numbers listed as key compromise
		 */
		public X509CRL crl(Date thisUpdate, BigInteger number, BigInteger... revoked) throws Exception {
			X509V2CRLGenerator g = new X509V2CRLGenerator();
			g.setIssuerDN(cert.getSubjectX500Principal());
			g.setThisUpdate(thisUpdate);
			g.setNextUpdate(new Date(thisUpdate.getTime() + 7 * DAY));
			g.setSignatureAlgorithm("SHA1withRSA");
			for (BigInteger serial : revoked) {
				g.addCRLEntry(serial, thisUpdate, CRLReason.keyCompromise);
			}
			g.addExtension(X509Extensions.AuthorityKeyIdentifier, false,
					new AuthorityKeyIdentifierStructure(keys.getPublic()));
			if (number != null) {
				g.addExtension(X509Extensions.CRLNumber, false, new CRLNumber(number));
			}
			return g.generate(keys.getPrivate(), "BC");
		}

		public String name() {
			return cert.getSubjectX500Principal().getName();
		}
	}

	private static X509Certificate sign(String dn, KeyPair subjectKeys, String issuerDn, KeyPair issuerKeys,
			X509Certificate issuerCert, boolean ca, Date notBefore, Date notAfter, boolean keyIds) throws Exception {
		X509V3CertificateGenerator g = new X509V3CertificateGenerator();
		g.setSerialNumber(nextSerial());
		g.setIssuerDN(new X500Principal(issuerDn));
		g.setSubjectDN(new X500Principal(dn));
		g.setNotBefore(notBefore);
		g.setNotAfter(notAfter);
		g.setPublicKey(subjectKeys.getPublic());
		g.setSignatureAlgorithm("SHA1withRSA");
		if (keyIds) {
			g.addExtension(X509Extensions.SubjectKeyIdentifier, false,
					new SubjectKeyIdentifierStructure(subjectKeys.getPublic()));
			g.addExtension(X509Extensions.AuthorityKeyIdentifier, false,
					new AuthorityKeyIdentifierStructure(issuerKeys.getPublic()));
		}
		if (ca) {
			g.addExtension(X509Extensions.BasicConstraints, true, new BasicConstraints(true));
		}
		return g.generate(issuerKeys.getPrivate(), "BC");
	}
}
