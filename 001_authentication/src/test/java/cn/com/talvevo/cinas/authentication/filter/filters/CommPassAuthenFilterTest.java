/*
 * Tests password authentication through a chain holding only CommPassAuthenFilter, wired to the
 * environment's AutheninfoManager and LDAPManager. The pass type given to updatePassType picks the
 * backend. With "LDAP", the row inserted through passFacade is used against an in-memory directory
 * from Peers. With "UMS", the URL written to ums.properties is used against a UmsServer on
 * loopback. A wrong password yields a failed AT_PASS result with a code, while a stopped backend
 * makes authenticate throw.
 */
package cn.com.talvevo.cinas.authentication.filter.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import cn.com.talvevo.cinas.authentication.AuthException;
import cn.com.talvevo.cinas.authentication.AuthResult;
import cn.com.talvevo.cinas.authentication.AuthTypeConstant;
import cn.com.talvevo.cinas.authentication.FilterAuthentication;
import cn.com.talvevo.cinas.authentication.Peers;
import cn.com.talvevo.cinas.authentication.TestSupport;
import cn.com.talvevo.cinas.authentication.credential.AuthCredential;
import cn.com.talvevo.cinas.authentication.credential.credentials.PassCredential;
import cn.com.talvevo.cinas.authentication.filter.IFilter;
import cn.com.talvevo.cinas.commons.database.authentication.model.Ldap;
import cn.com.talvevo.ums.UmsServer;

import com.sun.net.httpserver.HttpServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Password authentication through CommPassAuthenFilter against an LDAP
 * directory and the UMS server on loopback.
 */
public class CommPassAuthenFilterTest {

	private TestSupport.Env env;

	private FilterAuthentication authentication;

	@Before
	public void setUp() throws Exception {
		env = TestSupport.env();
		// The filter is wired by hand and is the only entry in the chain.
		CommPassAuthenFilter filter = new CommPassAuthenFilter();
		filter.setAutheninfoManager(env.autheninfoManager);
		filter.setLdapManager(env.ldapManager);
		authentication = new FilterAuthentication();
		authentication.setFilterList(Arrays.<IFilter> asList(filter));
	}

	@After
	public void tearDown() throws Exception {
		env.close();
	}

	@Test
	public void ldapPassword() throws Exception {
		// The directory holds the people unit and one user, alice, with password ldap-secret.
		InMemoryDirectoryServer directory = Peers.ldap("dc=example,dc=com",
				"dn: ou=people,dc=example,dc=com\nobjectClass: organizationalUnit\nou: people",
				"dn: uid=alice,ou=people,dc=example,dc=com\nobjectClass: inetOrgPerson\nuid: alice\ncn: Alice\nsn: A\nuserPassword: ldap-secret");
		try {
			Ldap row = new Ldap();
			row.setId("ldap-1");
			row.setUrl(Peers.ldapUrl(directory));
			row.setBase("dc=example,dc=com");
			row.setUserDn(Peers.ADMIN_DN);
			row.setPassWord(Peers.ADMIN_PASSWORD);
			row.setUserNode("uid");
			env.passFacade.insertLdap(row);
			// The pass type is set after the LDAP row is inserted.
			env.autheninfoManager.updatePassType("LDAP");

			assertResult("", authenticate("alice", "ldap-secret"));
			// A wrong password and an unknown user both give the same code, 11007029.
			assertResult("MESSAGE_CODE_11007029", authenticate("alice", "wrong"));
			assertResult("MESSAGE_CODE_11007029", authenticate("mallory", "ldap-secret"));
		} finally {
			directory.shutDown(true);
		}
		// With the directory shut down, an AuthException is thrown. Its code is not checked.
		try {
			authenticate("alice", "ldap-secret");
			fail("authenticated against a stopped directory");
		} catch (AuthException expected) {
		}
	}

	@Test
	public void umsPassword() throws Exception {
		Properties users = new Properties();
		// UmsServer is started with carol mapped to ums-secret.
		users.setProperty("carol", "ums-secret");
		HttpServer ums = UmsServer.start(0, users);
		// ums.properties in test-classes comes before the shipped one on the class path.
		File config = new File(new File(getClass().getResource("/").toURI()), "ums.properties");
		try {
			// The file is written to the test-classes root before the pass type is switched, and
			// it is deleted in finally.
			Writer out = new FileWriter(config);
			out.write("ums.url=" + Peers.url(ums, "/ums/login") + "\n");
			out.close();
			env.autheninfoManager.updatePassType("UMS");

			assertResult("", authenticate("carol", "ums-secret"));
			// A wrong password gives 11007028, which differs from the LDAP code.
			assertResult("MESSAGE_CODE_11007028", authenticate("carol", "wrong"));
			// Once the server is stopped, authentication throws 1100701E instead of returning a
			// failed result.
			ums.stop(0);
			try {
				authenticate("carol", "ums-secret");
				fail("authenticated against a stopped UMS server");
			} catch (AuthException e) {
				assertEquals("MESSAGE_CODE_1100701E", e.getMessageCode());
			}
		} finally {
			ums.stop(0);
			// Deleting the written file lets the shipped ums.properties be found again on the
			// class path.
			config.delete();
		}
	}

	private AuthResult authenticate(String uid, String password) throws Exception {
		AuthCredential credential = new AuthCredential();
		credential.put(AuthTypeConstant.AT_PASS_FLAG, new PassCredential(uid, password));
		// Returns only the AT_PASS entry of the result set.
		return authentication.authenticate(credential).get(AuthTypeConstant.AT_PASS);
	}

	private static void assertResult(String code, AuthResult result) {
		// The expected code must equal errCode exactly, and result must be true exactly when the
		// expected code is empty.
		assertEquals(result.getErrDesc(), code, result.getErrCode());
		assertEquals("".equals(code), result.getResult());
	}
}
