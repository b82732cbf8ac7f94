/*
 * Tests the CRL store behind CrlFacade against a root that setUp registers. crlStore runs one
 * ordered sequence. A CRL signed by an unrelated CA is refused. Then come an insert, replacement
 * by a newer CRL with the same number, no change from an older one, replacement of all rows by the
 * file-name overload of updateCrlInfo, and a delete by row id. assertRows parses the stored bytes
 * with the standard X.509 CertificateFactory to count revoked entries. blankIdsAreRefused checks
 * the id guard of three facade methods.
 */
package cn.com.talvevo.cinas.authentication.facade.impl;

import static cn.com.talvevo.cinas.authentication.TestSupport.HOUR;
import static cn.com.talvevo.cinas.authentication.TestSupport.at;
import static cn.com.talvevo.cinas.authentication.TestSupport.crlObject;
import static cn.com.talvevo.cinas.authentication.facade.impl.CertAuthenFacadeTest.expectCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.com.talvevo.cinas.authentication.TestSupport;
import cn.com.talvevo.cinas.authentication.TestSupport.Ca;
import cn.com.talvevo.cinas.commons.database.authentication.model.CrlEntity;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.util.Arrays;
import java.util.List;

import org.bouncycastle.jce.provider.X509CRLObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The CRL store through CrlFacade.
 */
public class CrlFacadeTest {

	/**
	 * Used as the CRL number of most CRLs built here.
	 */
	private static final BigInteger ONE = BigInteger.ONE;

	private TestSupport.Env env;

	private Ca root;

	private String id;

	@Before
	public void setUp() throws Exception {
		env = TestSupport.env();
		root = new Ca("CN=Job5 Root,O=Test,C=CN");
		id = env.register(root, "job5", 1).getId();
	}

	@After
	public void tearDown() throws Exception {
		env.close();
	}

	@Test
	public void crlStore() throws Exception {
		// The CRL comes from another CA, so it is refused with 11007078 and no row is stored.
		X509CRLObject foreign = crlObject(new Ca("CN=Job5 Other,O=Test,C=CN").crl(at(-HOUR), ONE));
		expectCode("MESSAGE_CODE_11007078",
				() -> env.crlFacade.insertCrlEntity(id, "foreign.crl", foreign, "op", "op", false));
		assertTrue(env.crlFacade.queryCrlEntityByCertId(id).isEmpty());

		// Both serials are new. The first CRL revokes only first, and the newer one revokes both.
		BigInteger first = TestSupport.nextSerial();
		BigInteger second = TestSupport.nextSerial();
		env.crlFacade.insertCrlEntity(id, "sub.crl", crlObject(root.crl(at(-2 * HOUR), ONE, first)), "op", "op",
				false);
		// a newer CRL with the same number replaces the older one; the GRL is stored apart
		X509CRLObject newer = crlObject(root.crl(at(-HOUR), ONE, first, second));
		// Worked case: the stored CRL is number 1, issued two hours ago, with one serial. The
		// newer one is also number 1, issued one hour ago, with two serials, so it replaces the
		// stored one. The GRL numbered 7 becomes a second row, giving two rows with 2 revoked
		// entries and GRL number 7.
		env.crlFacade.updateCrlInfo(id, Arrays.asList(newer), crlObject(root.crl(at(-HOUR), BigInteger.valueOf(7))));
		assertRows(2, 7);
		// an older CRL with that number changes nothing
		env.crlFacade.updateCrlInfo(id, Arrays.asList(crlObject(root.crl(at(-3 * HOUR), ONE))), null);
		assertRows(2, 7);
		// crlTime stays at the newer CRL's nextUpdate, showing that the older CRL was not written.
		assertEquals(newer.getNextUpdate().getTime(), env.crlDao.queryCrlByCertId(id).getCrlTime().getTime());

		// This overload leaves exactly one row. Both earlier rows, the GRL included, are replaced
		// by only.crl with CRL number 10.
		env.crlFacade.updateCrlInfo(id, "only.crl", crlObject(root.crl(at(-HOUR), BigInteger.TEN)), false);
		List<CrlEntity> rows = env.crlFacade.queryCrlEntityByCertId(id);
		assertEquals(1, rows.size());
		assertEquals("only.crl", rows.get(0).getFileName());
		assertEquals(10, rows.get(0).getCrlNumber());

		// Deletes by the CRL row's own id, not by the certificate id.
		env.crlFacade.deleteCrlEntity(rows.get(0).getId());
		assertTrue(env.crlFacade.queryCrlEntityByCertId(id).isEmpty());
	}

	@Test
	public void blankIdsAreRefused() throws Exception {
		X509CRLObject crl = crlObject(root.crl(at(-HOUR), ONE));
		// null, empty and whitespace-only ids are each refused, and each method has its own code.
		for (String blank : new String[] { null, "", " " }) {
			expectCode("MESSAGE_CODE_11007093", () -> env.crlFacade.queryCrlEntityByCertId(blank));
			expectCode("MESSAGE_CODE_11007095", () -> env.crlFacade.deleteCrlEntity(blank));
			expectCode("MESSAGE_CODE_11007090",
					() -> env.crlFacade.insertCrlEntity(blank, "f.crl", crl, "op", "op", false));
		}
	}

	/** One non-GRL row holding both serials with number 1, and the GRL with its own number. */
	private void assertRows(int revoked, int grlNumber) throws Exception {
		List<CrlEntity> rows = env.crlFacade.queryCrlEntityByCertId(id);
		assertEquals(2, rows.size());
		for (CrlEntity row : rows) {
			// The GRL row is checked only for its number. The other row's stored bytes are parsed
			// so its revoked entries can be counted.
			if (row.getIsGrl()) {
				assertEquals(grlNumber, row.getCrlNumber());
			} else {
				assertEquals(1, row.getCrlNumber());
				X509CRL crl = (X509CRL) CertificateFactory.getInstance("X.509")
						.generateCRL(new ByteArrayInputStream(row.getCrlFile()));
				assertEquals(revoked, crl.getRevokedCertificates().size());
			}
		}
	}
}
