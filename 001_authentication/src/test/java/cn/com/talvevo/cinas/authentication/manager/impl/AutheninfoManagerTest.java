package cn.com.talvevo.cinas.authentication.manager.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.com.talvevo.cinas.authentication.TestSupport;

import org.junit.Test;

/**
 * Job 7: authentication settings through AutheninfoManager on the schema's default rows.
 */
public class AutheninfoManagerTest {

	@Test
	public void defaultRowsAndUpdates() throws Exception {
		try (TestSupport.Env env = TestSupport.env()) {
			AutheninfoManager manager = env.autheninfoManager;
			assertEquals("LDAP", manager.getPassAuthType());
			assertTrue(manager.isCheckValitity());
			assertFalse(manager.isValidateDevice());
			assertFalse(manager.isCaptcha());
			assertEquals(0, manager.getCertAuthLength().intValue());

			manager.updatePassType("UMS");
			assertEquals("UMS", manager.getPassAuthType());
			manager.updatePassType("LDAP");
			assertEquals("LDAP", manager.getPassAuthType());

			manager.updateAuthen("CERT_AUTH_LENGTH", "3");
			assertEquals("a disabled length reads 0", 0, manager.getCertAuthLength().intValue());
			manager.updateIsvalid("CERT_AUTH_LENGTH", "3", true);
			assertEquals(3, manager.getCertAuthLength().intValue());
			manager.updateIsvalid("IF_CKECK_CERT_VALIDDAY", "true", false);
			assertFalse(manager.isCheckValitity());

			AutheninfoManager other = new AutheninfoManager();
			other.setAutheninfoDAO(env.autheninfoDao);
			other.load();
			assertEquals(3, other.getCertAuthLength().intValue());
		}
	}
}
