/*
 * Checks certificate status through OCSP responders that Peers serves on loopback. The responders
 * sign with the root's own key and report one serial as revoked. ocspWithBackupResponder registers
 * a main and a backup URL with check type 2. It checks answers from both, then from the backup
 * alone once the main is stopped, then the thrown error once both are stopped.
 * crlDecidesWhenTheResponderIsDown registers check type 3 with an unreachable URL, so a stored CRL
 * decides. register writes the OCSP settings into the row from TestSupport.row before
 * insertRootCertConfig.
 */
package cn.com.talvevo.cinas.authentication.filter.filters;

import static cn.com.talvevo.cinas.authentication.TestSupport.HOUR;
import static cn.com.talvevo.cinas.authentication.TestSupport.at;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import cn.com.talvevo.cinas.authentication.AuthException;
import cn.com.talvevo.cinas.authentication.AuthResult;
import cn.com.talvevo.cinas.authentication.AuthTypeConstant;
import cn.com.talvevo.cinas.authentication.FilterAuthentication;
import cn.com.talvevo.cinas.authentication.Peers;
import cn.com.talvevo.cinas.authentication.TestSupport;
import cn.com.talvevo.cinas.authentication.TestSupport.Ca;
import cn.com.talvevo.cinas.authentication.credential.AuthCredential;
import cn.com.talvevo.cinas.authentication.credential.credentials.CertCredential;
import cn.com.talvevo.cinas.authentication.facade.AuthenFacadeConstants;
import cn.com.talvevo.cinas.commons.database.authentication.model.Cert;
import cn.com.talvevo.cinas.commons.database.authentication.model.Ocsp;

import com.sun.net.httpserver.HttpServer;

import java.math.BigInteger;
import java.security.cert.X509Certificate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Certificate status over OCSP (check type 2), and OCSP then CRL (check type 3),
 * against responders on loopback.
 */
public class CertAuthenOcspTest {

	private TestSupport.Env env;

	private FilterAuthentication authentication;

	@Before
	public void setUp() throws Exception {
		env = TestSupport.env();
		authentication = env.certAuthentication();
	}

	@After
	public void tearDown() throws Exception {
		env.close();
	}

	@Test
	public void ocspWithBackupResponder() throws Exception {
		Ca root = new Ca("CN=Job6 OCSP Root,O=Test,C=CN");
		X509Certificate good = root.issue("CN=good user");
		X509Certificate revoked = root.issue("CN=revoked user");
		// Both responders are built from the same CA certificate, key and revoked serial, so
		// either one gives the same answers.
		HttpServer main = Peers.ocsp(root.cert, root.keys.getPrivate(), revoked.getSerialNumber());
		HttpServer backup = Peers.ocsp(root.cert, root.keys.getPrivate(), revoked.getSerialNumber());
		try {
			register(root, "job6-ocsp", 2, Peers.url(main, "/"), Peers.url(backup, "/"));

			assertResult("", authenticate(good));
			assertResult("MESSAGE_CODE_11007013", authenticate(revoked));

			// With main stopped, the revoked certificate still gets 11007013 and the good one
			// still passes, so the backup is answering.
			main.stop(0);
			assertResult("MESSAGE_CODE_11007013", authenticate(revoked));
			assertResult("", authenticate(good));
		} finally {
			main.stop(0);
			backup.stop(0);
		}
		// Both responders are stopped here, and authenticate throws 11007015 instead of returning
		// a result.
		try {
			authenticate(good);
			fail("certificate status passed with both OCSP responders down");
		} catch (AuthException e) {
			assertEquals("MESSAGE_CODE_11007015", e.getMessageCode());
		}
	}

	@Test
	public void crlDecidesWhenTheResponderIsDown() throws Exception {
		Ca root = new Ca("CN=Job6 OCSP CRL Root,O=Test,C=CN");
		X509Certificate good = root.issue("CN=good user");
		X509Certificate revoked = root.issue("CN=revoked user");
		// Check type 3 with an unreachable URL and no backup.
		Cert row = register(root, "job6-ocsp-crl", 3, Peers.deadUrl(), null);
		// CRL number 1, issued an hour ago, revokes only revoked's serial.
		env.crlFacade.insertCrlEntity(row.getId(), "root.crl", TestSupport.crlObject(
				root.crl(at(-HOUR), BigInteger.ONE, revoked.getSerialNumber())), "op", "op", false);

		// The responder cannot be reached, so these outcomes come from the stored CRL.
		assertResult("MESSAGE_CODE_11007013", authenticate(revoked));
		assertResult("", authenticate(good));
	}

	private Cert register(Ca ca, String name, int checkType, String url, String urlBak) throws Exception {
		Cert row = TestSupport.row(ca.cert, name, checkType, AuthenFacadeConstants.NON_DEGREATE);
		// The OCSP config built by TestSupport.row is changed in place, so the inserted row
		// carries these URLs and timeout. urlBak may be null.
		Ocsp ocsp = row.getOcspConfig();
		ocsp.setUrl(url);
		ocsp.setUrlBak(urlBak);
		ocsp.setTimeOut(5);
		env.certFacade.insertRootCertConfig(row);
		return row;
	}

	private AuthResult authenticate(X509Certificate cert) throws Exception {
		AuthCredential credential = new AuthCredential();
		credential.put(AuthTypeConstant.AT_CERT_FLAG, new CertCredential(TestSupport.pki(cert)));
		return authentication.authenticate(credential).get(AuthTypeConstant.AT_CERT);
	}

	private static void assertResult(String code, AuthResult result) {
		assertEquals(result.getErrDesc(), code, result.getErrCode());
		assertEquals("".equals(code), result.getResult());
	}
}
