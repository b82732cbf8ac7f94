/*
 * Builds certificates, CRLs and key stores with BouncyCastle, and wires the authentication
 * managers and facades over a private in-memory H2 database. Ca objects issue certificates and
 * CRLs through the shared sign method, and every serial comes from one synchronized counter. Env
 * creates the data source and gives it to every DAO. It then connects the DAOs to the managers and
 * facades, loads AutheninfoManager and writes an empty root key store. row turns a certificate
 * into the database row the facades register. emptyKeyStore and keyStore write and read that store
 * with the password constant from AuthenFacadeConstants.
 */
package cn.com.talvevo.cinas.authentication;

import cn.com.talvevo.cinas.authentication.facade.AuthenFacadeConstants;
import cn.com.talvevo.cinas.authentication.facade.impl.CertAuthenFacade;
import cn.com.talvevo.cinas.authentication.facade.impl.CrlFacade;
import cn.com.talvevo.cinas.authentication.facade.impl.PassAuthenFacade;
import cn.com.talvevo.cinas.authentication.filter.IFilter;
import cn.com.talvevo.cinas.authentication.filter.filters.CertAuthenFilter;
import cn.com.talvevo.cinas.authentication.manager.impl.AutheninfoManager;
import cn.com.talvevo.cinas.authentication.manager.impl.LDAPManager;
import cn.com.talvevo.cinas.authentication.manager.impl.RootCertManager;
import cn.com.talvevo.cinas.authentication.util.CertTool;
import cn.com.talvevo.cinas.commons.database.authentication.Dao.AutheninfoDAO;
import cn.com.talvevo.cinas.commons.database.authentication.Dao.CertDao;
import cn.com.talvevo.cinas.commons.database.authentication.Dao.CrlDao;
import cn.com.talvevo.cinas.commons.database.authentication.Dao.CrlEntityDao;
import cn.com.talvevo.cinas.commons.database.authentication.Dao.LdapDAO;
import cn.com.talvevo.cinas.commons.database.authentication.Dao.OcspDao;
import cn.com.talvevo.cinas.commons.database.authentication.model.CRL;
import cn.com.talvevo.cinas.commons.database.authentication.model.Cert;
import cn.com.talvevo.cinas.commons.database.authentication.model.CrlUrl;
import cn.com.talvevo.cinas.commons.database.authentication.model.Ocsp;
import cn.com.talvevo.ida.util.pki.asn1.x509.SubjectKeyIdentifier;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLNumber;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.CertificateList;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.provider.X509CRLObject;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.x509.X509V2CRLGenerator;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.bouncycastle.x509.extension.AuthorityKeyIdentifierStructure;
import org.bouncycastle.x509.extension.SubjectKeyIdentifierStructure;
import org.h2.jdbcx.JdbcDataSource;

/**
 * Shared test helper: certificates and CRLs made with BouncyCastle 1.46, and {@link Env}, the
 * library wired as its caller wires it over a fresh H2 database opened with the shipped schema.
 * Tests run in target/ (see the module pom), so the root keystore is target/config/cacerts.jks.
 */
public final class TestSupport {

	/**
	 * HOUR is 3,600,000 ms and DAY is 86,400,000 ms; because HOUR is a long, products such as 3650
	 * * DAY stay in long arithmetic.
	 */
	public static final long HOUR = 3600L * 1000;

	public static final long DAY = 24 * HOUR;

	static {
		// The provider is registered once when the class loads, so every "BC" lookup in sign and
		// crl finds it.
		Security.addProvider(new BouncyCastleProvider());
	}

	/**
	 * The counter is seeded from the clock so serials differ between runs, and only nextSerial
	 * changes it.
	 */
	private static long serials = System.currentTimeMillis();

	private TestSupport() {
	}

	/** Time relative to now, in milliseconds. */
	public static Date at(long offset) {
		return new Date(System.currentTimeMillis() + offset);
	}

	public static synchronized BigInteger nextSerial() {
		// The increment is synchronized, so two callers in one run never get the same serial; for
		// example, a seed of 1000 yields 1001, then 1002.
		return BigInteger.valueOf(++serials);
	}

	public static KeyPair keyPair() {
		try {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			// Checked exceptions from the key generator are rethrown unchecked so callers need not
			// declare them.
			g.initialize(1024);
			return g.generateKeyPair();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static X509Cert pki(X509Certificate cert) throws Exception {
		// Converts a JDK certificate to the library's X509Cert by re-parsing its DER encoding.
		return new X509Cert(cert.getEncoded());
	}

	public static X509CRLObject crlObject(X509CRL crl) throws Exception {
		// Re-parses the CRL's DER encoding into BouncyCastle's own CRL class.
		return new X509CRLObject(new CertificateList((ASN1Sequence) ASN1Sequence.fromByteArray(crl.getEncoded())));
	}

	/** The same DER with one byte of the signature changed. */
	public static byte[] tampered(X509Certificate cert) throws Exception {
		byte[] der = cert.getEncoded();
		// The last DER byte lies inside the signature bit string that ends the certificate, so
		// flipping its low bit (0x5A becomes 0x5B) leaves every length intact and the certificate
		// parseable, but the signature no longer verifies.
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
			// The certificate is self-signed: subject and issuer are the same DN, it is signed
			// with its own private key, and it is marked as a CA.
			this.cert = sign(dn, keys, dn, keys, null, true, at(-DAY), at(3650 * DAY), true);
		}

		private Ca(KeyPair keys, X509Certificate cert) {
			this.keys = keys;
			this.cert = cert;
		}

		public Ca subCa(String dn) throws Exception {
			KeyPair k = keyPair();
			// The new authority names this CA as its issuer and is signed with this CA's private
			// key, so its certificate chains up to this one.
			return new Ca(k, sign(dn, k, name(), keys, cert, true, at(-DAY), at(3650 * DAY), true));
		}

		public X509Certificate issue(String dn, Date notBefore, Date notAfter) throws Exception {
			// Each call makes a fresh key pair and keeps only the public key in the certificate;
			// the private key is not returned.
			return sign(dn, keyPair(), name(), keys, cert, false, notBefore, notAfter, true);
		}

		public X509Certificate issue(String dn) throws Exception {
			// By default the certificate is valid from an hour ago for a year, so it is currently
			// valid.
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
			// nextUpdate is always seven days after thisUpdate, so a thisUpdate of eight days ago
			// gives a CRL already past its next update.
			g.setNextUpdate(new Date(thisUpdate.getTime() + 7 * DAY));
			g.setSignatureAlgorithm("SHA1withRSA");
			for (BigInteger serial : revoked) {
				// Each listed serial gets thisUpdate as its revocation date.
				g.addCRLEntry(serial, thisUpdate, CRLReason.keyCompromise);
			}
			// The authority key identifier is computed from this CA's public key, the same key the
			// CA certificate's subject key identifier is computed from.
			g.addExtension(X509Extensions.AuthorityKeyIdentifier, false,
					new AuthorityKeyIdentifierStructure(keys.getPublic()));
			if (number != null) {
				g.addExtension(X509Extensions.CRLNumber, false, new CRLNumber(number));
			}
			return g.generate(keys.getPrivate(), "BC");
		}

		public String name() {
			// getName() gives the RFC 2253 string form, which subCa and issue pass on as the
			// issuer DN of what they sign.
			return cert.getSubjectX500Principal().getName();
		}
	}

	/**
	 * Builds and signs a version 3 certificate: the subject's public key goes into it, the
	 * issuer's private key signs it, and the serial comes from nextSerial. keyIds adds the SKI and
	 * AKI extensions. ca adds a critical basic-constraints extension marking a CA, and non-CA
	 * certificates carry no basic constraints at all.
	 */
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

	/** A fresh database, keystore and wiring; close it at the end of the test. */
	public static Env env() throws Exception {
		return new Env();
	}

	/**
	 * DAOs on a fresh in-memory H2 database, managers ({@code AutheninfoManager.load()} called)
	 * and facades, and an empty root keystore at {@link AuthenFacadeConstants#ROOTCERT_KEYSTORE_PATH}.
	 */
	public static final class Env implements AutoCloseable {
		public final JdbcDataSource dataSource = new JdbcDataSource();
		public final CertDao certDao = new CertDao();
		public final CrlDao crlDao = new CrlDao();
		public final CrlEntityDao crlEntityDao = new CrlEntityDao();
		public final OcspDao ocspDao = new OcspDao();
		public final LdapDAO ldapDao = new LdapDAO();
		public final AutheninfoDAO autheninfoDao = new AutheninfoDAO();
		public final RootCertManager rootCertManager = new RootCertManager();
		public final AutheninfoManager autheninfoManager = new AutheninfoManager();
		public final LDAPManager ldapManager = new LDAPManager();
		public final CertAuthenFacade certFacade = new CertAuthenFacade();
		public final CrlFacade crlFacade = new CrlFacade();
		public final PassAuthenFacade passFacade = new PassAuthenFacade();
		/**
		 * This connection stays open for the life of the Env, because H2 drops an in-memory
		 * database when its last connection closes, and without it the data could vanish between
		 * DAO calls.
		 */
		private final Connection keeper;

		private Env() throws Exception {
			// A random UUID name gives every Env its own database, and INIT runs the schema script
			// from the classpath when a connection is opened.
			dataSource.setURL("jdbc:h2:mem:" + UUID.randomUUID()
					+ ";INIT=RUNSCRIPT FROM 'classpath:authentication-schema.sql'");
			keeper = dataSource.getConnection();
			certDao.setDataSource(dataSource);
			crlDao.setDataSource(dataSource);
			crlEntityDao.setDataSource(dataSource);
			ocspDao.setDataSource(dataSource);
			ldapDao.setDataSource(dataSource);
			autheninfoDao.setDataSource(dataSource);
			rootCertManager.setCertDao(certDao);
			rootCertManager.setCrlDao(crlDao);
			rootCertManager.setCrlEntityDao(crlEntityDao);
			rootCertManager.setOcspDao(ocspDao);
			autheninfoManager.setAutheninfoDAO(autheninfoDao);
			// load is called after setAutheninfoDAO so the manager has its DAO when loading.
			autheninfoManager.load();
			ldapManager.setLdapDAO(ldapDao);
			// Both facades receive the same four DAOs through their common AbstractAuthenFacade
			// setters.
			for (cn.com.talvevo.cinas.authentication.facade.AbstractAuthenFacade f : Arrays.asList(certFacade, crlFacade)) {
				f.setCertDao(certDao);
				f.setCrlDao(crlDao);
				f.setCrlEntityDao(crlEntityDao);
				f.setOcspDao(ocspDao);
			}
			passFacade.setLdapDAO(ldapDao);
			// This step runs last and replaces any file already at that path, so each Env starts
			// with a key store that holds no entries.
			emptyKeyStore(AuthenFacadeConstants.ROOTCERT_KEYSTORE_PATH);
		}

		/** A FilterAuthentication whose only filter is a CertAuthenFilter with its managers. */
		public FilterAuthentication certAuthentication() {
			CertAuthenFilter filter = new CertAuthenFilter();
			filter.setRootCertManager(rootCertManager);
			filter.setAutheninfoManager(autheninfoManager);
			FilterAuthentication authentication = new FilterAuthentication();
			// A new FilterAuthentication is built on each call, and its filter uses this Env's
			// managers.
			authentication.setFilterList(Arrays.<IFilter> asList(filter));
			return authentication;
		}

		/** Registers a self-signed CA through CertAuthenFacade.insertRootCertConfig. */
		public Cert register(Ca ca, String name, int checkType) throws Exception {
			// A root row uses NON_DEGREATE as its parent id.
			Cert row = row(ca.cert, name, checkType, AuthenFacadeConstants.NON_DEGREATE);
			certFacade.insertRootCertConfig(row);
			return row;
		}

		/** Registers a sub-CA under the registered certificate {@code superRow}. */
		public Cert registerSub(Ca ca, String name, Cert superRow, int checkType) throws Exception {
			// The parent id is read from superRow when this runs, so superRow must already hold an
			// id.
			Cert row = row(ca.cert, name, checkType, superRow.getId());
			certFacade.insertRootCertConfig(row);
			return row;
		}

		@Override
		public void close() throws Exception {
			// Closing the keeper lets H2 drop the in-memory database once no other connection is
			// open.
			keeper.close();
		}
	}

	/**
	 * A root-certificate row as an admin console fills it from the certificate: a CRL setting
	 * (HTTP, policy 0, no URL) and an OCSP setting without URL.
	 */
	public static Cert row(X509Certificate certificate, String name, int checkType, String superId) throws Exception {
		X509Cert cert = pki(certificate);
		Cert row = new Cert();
		row.setName(name);
		row.setCertEntity(certificate.getEncoded());
		row.setSubject(cert.getSubject());
		row.setIssuer(cert.getIssuer());
		SubjectKeyIdentifier ski = CertTool.getSubjectKeyId(cert);
		// A certificate without a subject key identifier gets a null value here; otherwise the
		// identifier bytes are stored as Base64 text.
		row.setSubjectKeyIdentifier(ski == null ? null : new String(Base64.encode(ski.getKeyIdentifier())));
		row.setStartDate(new Timestamp(certificate.getNotBefore().getTime()));
		row.setEndDate(new Timestamp(certificate.getNotAfter().getTime()));
		row.setCreatetime(new Timestamp(System.currentTimeMillis()));
		row.setChecktpye(checkType);
		row.setSuperId(superId);
		CRL crl = new CRL();
		crl.setDownType("HTTP");
		crl.setUpdatePolicy(0);
		crl.setUpdateTimeType("H");
		// The CRL setting starts with update time type "H" and an empty URL list, so no CRL
		// location is configured until URLs are added.
		crl.setCrlUrlList(new ArrayList<CrlUrl>());
		row.setCrlConfig(crl);
		// The OCSP setting is a fresh object with no fields set.
		row.setOcspConfig(new Ocsp());
		return row;
	}

	public static CrlUrl crlUrl(String url, boolean grl) {
		CrlUrl crlUrl = new CrlUrl();
		crlUrl.setUrl(url);
		crlUrl.setIsGrl(grl);
		return crlUrl;
	}

	/** Writes an empty JKS keystore with the password "changeit". */
	public static void emptyKeyStore(String path) throws Exception {
		File file = new File(path);
		// Missing parent directories are created first so the file can be written into a fresh
		// build directory.
		file.getParentFile().mkdirs();
		KeyStore ks = KeyStore.getInstance("JKS");
		// Loading from a null stream creates an empty key store in memory.
		ks.load(null, null);
		FileOutputStream out = new FileOutputStream(file);
		// The store is saved with the same password constant that keyStore uses to read it back.
		ks.store(out, AuthenFacadeConstants.ROOTCERT_KEYSTORE_PATHWORD.toCharArray());
		out.close();
	}

	/** Loads a JKS keystore written with the password "changeit". */
	public static KeyStore keyStore(String path) throws Exception {
		KeyStore ks = KeyStore.getInstance("JKS");
		java.io.FileInputStream in = new java.io.FileInputStream(path);
		// Loading fails if the file was written with a different password, since JKS checks the
		// password when a stream and password are given.
		ks.load(in, AuthenFacadeConstants.ROOTCERT_KEYSTORE_PATHWORD.toCharArray());
		in.close();
		return ks;
	}
}
