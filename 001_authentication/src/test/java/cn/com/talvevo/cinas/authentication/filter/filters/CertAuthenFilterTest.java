/*
 * Authenticates certificates through the chain returned by env.certAuthentication(), against roots
 * registered in the same environment. Outcomes are read from the AT_CERT result. An empty error
 * code with result true means accepted, and any other code means refused. A certificate from an
 * unregistered CA instead makes authenticate throw. The tests cover validity dates, signature,
 * issuer lookup, a CRL stored through crlFacade, and a two-level chain after CERT_AUTH_LENGTH is
 * set to 2.
 */
package cn.com.talvevo.cinas.authentication.filter.filters;

import static cn.com.talvevo.cinas.authentication.TestSupport.DAY;
import static cn.com.talvevo.cinas.authentication.TestSupport.HOUR;
import static cn.com.talvevo.cinas.authentication.TestSupport.at;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import cn.com.talvevo.cinas.authentication.AuthException;
import cn.com.talvevo.cinas.authentication.AuthResult;
import cn.com.talvevo.cinas.authentication.AuthTypeConstant;
import cn.com.talvevo.cinas.authentication.FilterAuthentication;
import cn.com.talvevo.cinas.authentication.TestSupport;
import cn.com.talvevo.cinas.authentication.TestSupport.Ca;
import cn.com.talvevo.cinas.authentication.credential.AuthCredential;
import cn.com.talvevo.cinas.authentication.credential.credentials.CertCredential;
import cn.com.talvevo.cinas.commons.database.authentication.model.Cert;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;

import java.math.BigInteger;
import java.security.cert.X509Certificate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Certificate authentication through CertAuthenFilter with RootCertManager and
 * AutheninfoManager, against roots registered through CertAuthenFacade.
 */
public class CertAuthenFilterTest {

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
	public void validityAndSignatureAndIssuer() throws Exception {
		Ca root = new Ca("CN=Job2 Root,O=Test,C=CN");
		env.register(root, "job2", 0);

		// A certificate issued without key identifiers is accepted as well.
		assertResult("", authenticate(root.issue("CN=good user")));
		assertResult("", authenticate(root.issueWithoutKeyIds("CN=user without key ids")));
		// The first certificate was valid from three days ago until one day ago and gives
		// 11007008. The second is valid from one to three days ahead and gives 11007007.
		assertResult("MESSAGE_CODE_11007008", authenticate(root.issue("CN=old user", at(-3 * DAY), at(-DAY))));
		assertResult("MESSAGE_CODE_11007007", authenticate(root.issue("CN=early user", at(DAY), at(3 * DAY))));
		// The tampered certificate goes through the X509Cert overload and gives 11007012.
		assertResult("MESSAGE_CODE_11007012",
				authenticate(new X509Cert(TestSupport.tampered(root.issue("CN=forged user")))));
		// A certificate from an unregistered CA throws with 11007002 instead of returning a failed
		// result.
		try {
			authenticate(new Ca("CN=Unknown Root,O=Test,C=CN").issue("CN=stranger"));
			fail("a certificate from an unregistered CA passed");
		} catch (AuthException e) {
			assertEquals("MESSAGE_CODE_11007002", e.getMessageCode());
		}
	}

	@Test
	public void crlStoredThroughCrlFacadeDecidesWithCheckTypeOne() throws Exception {
		Ca root = new Ca("CN=Job2 CRL Root,O=Test,C=CN");
		// Registered with check type 1, so the CRL stored below decides revocation.
		Cert row = env.register(root, "job2-crl", 1);
		X509Certificate revoked = root.issue("CN=revoked user");
		X509Certificate kept = root.issue("CN=kept user");
		// CRL number 1, issued an hour ago, revokes only revoked's serial, so kept still passes.
		env.crlFacade.insertCrlEntity(row.getId(), "root.crl", TestSupport.crlObject(root.crl(at(-HOUR),
				BigInteger.ONE, revoked.getSerialNumber())), "op", "op", false);

		assertResult("MESSAGE_CODE_11007013", authenticate(revoked));
		assertResult("", authenticate(kept));
	}

	@Test
	public void subCaRegisteredUnderTheRootMakesAChainOfTwo() throws Exception {
		// The setting is first given the value 2 and then marked valid.
		env.autheninfoManager.updateAuthen("CERT_AUTH_LENGTH", "2");
		env.autheninfoManager.updateIsvalid("CERT_AUTH_LENGTH", "2", true);
		Ca root = new Ca("CN=Job2 Chain Root,O=Test,C=CN");
		Ca sub = root.subCa("CN=Job2 Sub CA,O=Test,C=CN");
		// The root row is registered inside the call expression and passed as the sub CA's parent.
		env.registerSub(sub, "job2-sub", env.register(root, "job2-root", 0), 0);

		// A certificate issued by the sub CA passes through sub and root. A tampered one is still
		// refused with 11007012.
		assertResult("", authenticate(sub.issue("CN=sub user")));
		assertResult("MESSAGE_CODE_11007012",
				authenticate(new X509Cert(TestSupport.tampered(sub.issue("CN=forged sub user")))));
	}

	private AuthResult authenticate(X509Certificate cert) throws Exception {
		return authenticate(TestSupport.pki(cert));
	}

	private AuthResult authenticate(X509Cert cert) throws Exception {
		AuthCredential credential = new AuthCredential();
		credential.put(AuthTypeConstant.AT_CERT_FLAG, new CertCredential(cert));
		// Returns only the AT_CERT entry of the result set.
		return authentication.authenticate(credential).get(AuthTypeConstant.AT_CERT);
	}

	private static void assertResult(String code, AuthResult result) {
		// errDesc is the failure message. The code must match exactly, and result must be true
		// exactly when the expected code is empty.
		assertEquals(result.getErrDesc(), code, result.getErrCode());
		assertEquals(result.getErrDesc(), "".equals(code), result.getResult());
	}
}
