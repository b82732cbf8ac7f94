/*
 * Tests root-certificate configuration from start to end. Each test gets a fresh TestSupport
 * environment and registers CAs it builds itself through certFacade. It then checks both the
 * database rows, through the facade and the DAOs, and the root-certificate keystore. The lifecycle
 * test is one ordered sequence: insert, refusal of duplicates, super-cert listing, update without
 * and with a new certificate, import without a keystore entry, and delete. Later steps rely on the
 * rows that earlier steps leave behind. expectCode is also used by CrlFacadeTest to check the
 * message code of an AuthFacadeManagerException.
 */
package cn.com.talvevo.cinas.authentication.facade.impl;

import static cn.com.talvevo.cinas.authentication.facade.AuthenFacadeConstants.NON_DEGREATE;
import static cn.com.talvevo.cinas.authentication.facade.AuthenFacadeConstants.ROOTCERT_KEYSTORE_PATH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import cn.com.talvevo.cinas.authentication.TestSupport;
import cn.com.talvevo.cinas.authentication.TestSupport.Ca;
import cn.com.talvevo.cinas.authentication.facade.AuthFacadeManagerException;
import cn.com.talvevo.cinas.commons.database.authentication.model.Cert;

import java.security.KeyStore;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

/**
 * Root-certificate configuration through CertAuthenFacade, rows and keystore.
 */
public class CertAuthenFacadeTest {

	/**
	 * Rebuilt by setUp before every test and closed by tearDown after it.
	 */
	private TestSupport.Env env;

	@Before
	public void setUp() throws Exception {
		env = TestSupport.env();
	}

	@After
	public void tearDown() throws Exception {
		env.close();
	}

	@Test
	public void rootCertificateConfigurationLifecycle() throws Exception {
		Ca root = new Ca("CN=Job4 Root,O=Test,C=CN");
		Cert row = env.register(root, "job4", 1);
		String id = row.getId();
		String alias = row.getSubjectKeyIdentifier();
		// The keystore alias is the row's subject key identifier in lower case, and every
		// containsAlias check below lowers it the same way.
		assertTrue(keyStore().containsAlias(alias.toLowerCase()));
		Cert stored = env.certFacade.queryRootCertConfig(id);
		assertEquals("job4", stored.getName());
		// A self-signed root is stored with its own id as its superId.
		assertEquals("self-signed: its own super", id, stored.getSuperId());
		assertEquals("HTTP", stored.getCrlConfig().getDownType());
		assertNotNull(stored.getOcspConfig());

		// Registering the same CA under a new name fails with 11007034, and registering a
		// different CA under a name already used fails with 11007057. Neither call may leave a
		// row: after the delete at the end, exactly "other" and "imported" remain, which gives the
		// count of 2.
		expectCode("MESSAGE_CODE_11007034", () -> env.register(root, "job4 again", 0));
		expectCode("MESSAGE_CODE_11007057", () -> env.register(new Ca("CN=Job4 Namesake,O=Test,C=CN"), "job4", 0));

		Cert other = env.register(new Ca("CN=Job4 Other,O=Test,C=CN"), "job4-other", 0);
		// With the root and "other" registered, querying by the root's id returns one entry,
		// "other". The id passed in is not part of the result.
		List<Cert> supers = env.certFacade.queryAllSuperCertConfig(id);
		assertEquals(1, supers.size());
		assertEquals(other.getId(), supers.get(0).getId());

		// update without a new file: only the editable fields change
		Cert rename = new Cert();
		// Only id, name and superId are set. superId gets id, the value the self-signed row
		// already holds.
		rename.setId(id);
		rename.setName("job4-renamed");
		rename.setSuperId(id);
		env.certFacade.updateRootCertConfig(rename, false);
		stored = env.certFacade.queryRootCertConfig(id);
		assertEquals("job4-renamed", stored.getName());
		assertEquals(row.getSubject(), stored.getSubject());

		// update with a new file: new entity, new keystore entry in place of the old one
		Ca renewed = new Ca("CN=Job4 Renewed,O=Test,C=CN");
		Cert next = TestSupport.row(renewed.cert, "job4-renewed", 1, NON_DEGREATE);
		// next takes the old id, so the update with a new certificate replaces that record. After
		// it, the old alias is gone from the keystore and the new subject key identifier is
		// present.
		next.setId(id);
		next.setCrlConfig(null);
		next.setOcspConfig(null);
		env.certFacade.updateRootCertConfig(next, true);
		assertEquals(next.getSubject(), env.certFacade.queryRootCertConfig(id).getSubject());
		assertFalse(keyStore().containsAlias(alias.toLowerCase()));
		assertTrue(keyStore().containsAlias(next.getSubjectKeyIdentifier().toLowerCase()));

		// initKeyStoreToDB: rows only, no keystore entry
		Cert imported = TestSupport.row(new Ca("CN=Job4 Imported,O=Test,C=CN").cert, "job4-imported", 0,
				NON_DEGREATE);
		// The imported row can be read back by its id, but no keystore alias is created for it.
		env.certFacade.initKeyStoreToDB(imported);
		assertEquals("job4-imported", env.certFacade.queryRootCertConfig(imported.getId()).getName());
		assertFalse(keyStore().containsAlias(imported.getSubjectKeyIdentifier().toLowerCase()));

		// Deleting removes the cert row, its CRL and OCSP rows, and the keystore entry of the
		// renewed certificate. Querying afterwards throws 11007041 instead of returning null.
		env.certFacade.deleteRootCertConfig(id);
		expectCode("MESSAGE_CODE_11007041", () -> env.certFacade.queryRootCertConfig(id));
		assertNull(env.certDao.queryCertById(id));
		assertNull(env.crlDao.queryCrlByCertId(id));
		assertNull(env.ocspDao.queryOcspByCertId(id));
		assertFalse(keyStore().containsAlias(next.getSubjectKeyIdentifier().toLowerCase()));
		assertEquals(2, env.certFacade.queryAllRootCertConfig().size());
	}

	@Test
	public void updateWithoutIdIsRefused() throws Exception {
		// A row is registered first, so the table is not empty when the blank-id update is
		// refused.
		env.register(new Ca("CN=Job4 Blank,O=Test,C=CN"), "job4-blank", 0);
		// A null id and a whitespace-only id are both refused with 11007042.
		for (String blank : new String[] { null, " " }) {
			expectCode("MESSAGE_CODE_11007042", () -> {
				Cert cert = new Cert();
				cert.setId(blank);
				cert.setName("any");
				env.certFacade.updateRootCertConfig(cert, false);
			});
		}
	}

	/**
	 * Called again for each containsAlias check instead of being kept in a field.
	 */
	private static KeyStore keyStore() throws Exception {
		return TestSupport.keyStore(ROOTCERT_KEYSTORE_PATH);
	}

	/**
	 * Fails the test if call returns normally or throws a type other than
	 * AuthFacadeManagerException. Otherwise it compares the exception's message code with code.
	 */
	static void expectCode(String code, ThrowingRunnable call) {
		assertEquals(code, assertThrows(AuthFacadeManagerException.class, call).getMessageCode());
	}
}
