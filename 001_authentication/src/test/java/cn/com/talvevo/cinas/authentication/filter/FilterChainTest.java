/*
 * Runs FilterAuthentication with the default chain from chain-config.xml and with a chain set by
 * hand. With the default chain, a terminal credential alone gives one successful terminal result.
 * A certificate or password credential instead makes authenticate throw an AuthException with its
 * own code, and no TestSupport environment is created here. An empty credential throws
 * IllegalArgumentException. A chain holding only TerminalFilter handles the terminal entry and
 * ignores the password entry.
 */
package cn.com.talvevo.cinas.authentication.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.com.talvevo.cinas.authentication.AuthException;
import cn.com.talvevo.cinas.authentication.AuthResultSet;
import cn.com.talvevo.cinas.authentication.AuthTypeConstant;
import cn.com.talvevo.cinas.authentication.FilterAuthentication;
import cn.com.talvevo.cinas.authentication.TestSupport;
import cn.com.talvevo.cinas.authentication.credential.AuthCredential;
import cn.com.talvevo.cinas.authentication.credential.credentials.CertCredential;
import cn.com.talvevo.cinas.authentication.credential.credentials.PassCredential;
import cn.com.talvevo.cinas.authentication.credential.credentials.TerminalCredential;
import cn.com.talvevo.cinas.authentication.filter.filters.TerminalFilter;

import java.util.Collections;

import org.junit.Test;

/**
 * Jobs 1 and 3: the default chain from chain-config.xml, and terminal authentication.
 */
public class FilterChainTest {

	@Test
	public void defaultChainAuthenticatesTheTerminalAndRefusesWhatItCannotCheck() throws Exception {
		// Each case uses a new credential, so only one flag is present at a time.
		AuthCredential credential = new AuthCredential();
		credential.put(AuthTypeConstant.AT_TERMINAL_FLAG, new TerminalCredential("PC-0001"));
		AuthResultSet results = new FilterAuthentication().authenticate(credential);
		// Only the terminal entry produces a result.
		assertEquals(1, results.size());
		assertTrue(results.get(AuthTypeConstant.AT_TERMINAL).getResult());

		credential = new AuthCredential();
		credential.put(AuthTypeConstant.AT_CERT_FLAG, new CertCredential(
				TestSupport.pki(new TestSupport.Ca("CN=Chain Root,O=Test,C=CN").issue("CN=chain user"))));
		// The certificate comes from a CA that was never registered anywhere. The refusal arrives
		// as a thrown exception with 11007016, not as a failed result.
		assertRefused(credential, "MESSAGE_CODE_11007016");
		credential = new AuthCredential();
		credential.put(AuthTypeConstant.AT_PASS_FLAG, new PassCredential("alice", "secret"));
		assertRefused(credential, "MESSAGE_CODE_11007024");
	}

	/**
	 * fail() throws an AssertionError, which the AuthException catch does not swallow. Other
	 * exception types also propagate out of the test.
	 */
	private static void assertRefused(AuthCredential credential, String code) {
		try {
			new FilterAuthentication().authenticate(credential);
			fail();
		} catch (AuthException e) {
			assertEquals(code, e.getMessageCode());
		}
	}

	@Test(expected = IllegalArgumentException.class)
	public void emptyCredentialIsRefused() throws Exception {
		new FilterAuthentication().authenticate(new AuthCredential());
	}

	@Test
	public void terminalFilterAuthenticatesOnlyTheTerminalCredential() throws Exception {
		FilterAuthentication authentication = new FilterAuthentication();
		// Replaces the default chain, so TerminalFilter is the only filter run.
		authentication.setFilterList(Collections.<IFilter> singletonList(new TerminalFilter()));
		AuthCredential credential = new AuthCredential();
		credential.put(AuthTypeConstant.AT_TERMINAL_FLAG, new TerminalCredential("PC-0002"));
		credential.put(AuthTypeConstant.AT_PASS_FLAG, new PassCredential("bob", "pw"));

		AuthResultSet results = authentication.authenticate(credential);

		assertEquals(1, results.size());
		assertTrue(results.get(AuthTypeConstant.AT_TERMINAL).getResult());
		// The password entry is present, but no filter in this chain handles it, so there is no
		// AT_PASS result and no error.
		assertNull(results.get(AuthTypeConstant.AT_PASS));
	}
}
