/*
 * Checks that AutheninfoManager reads the default settings rows, that its update methods write
 * through the DAO and change what its getters return, and that a load which fails keeps the
 * settings loaded before it. Each test opens a TestSupport.Env in try-with-resources, so the
 * environment that holds the manager and its DAO is closed when the test ends.
 */
package cn.com.talvevo.cinas.authentication.manager.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.com.talvevo.cinas.authentication.TestSupport;
import cn.com.talvevo.cinas.authentication.manager.config.AuthenConfig;
import cn.com.talvevo.cinas.commons.database.exception.CinasDatabaseException;

import java.util.Arrays;
import java.util.HashSet;

import org.h2.jdbcx.JdbcDataSource;

import org.junit.Test;

/**
 * Authentication settings through AutheninfoManager on the schema's default rows.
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
			// updateAuthen changes only the stored value, and the row stays disabled, so the
			// getter still gives 0 until updateIsvalid enables the row whose value is 3.
			assertEquals("a disabled length reads 0", 0, manager.getCertAuthLength().intValue());
			manager.updateIsvalid("CERT_AUTH_LENGTH", "3", true);
			assertEquals(3, manager.getCertAuthLength().intValue());
			manager.updateIsvalid("IF_CKECK_CERT_VALIDDAY", "true", false);
			assertFalse(manager.isCheckValitity());

			// A second manager loaded from the same DAO also reads 3, which shows the updates
			// reached the table and not only the first manager's memory.
			AutheninfoManager other = new AutheninfoManager();
			other.setAutheninfoDAO(env.autheninfoDao);
			other.load();
			assertEquals(3, other.getCertAuthLength().intValue());

			String[] modes = new AuthenConfig().getAllowAuthenMode();
			// Copying the modes into a set drops duplicates, so this asserts exactly two distinct
			// allowed modes.
			assertEquals(2, new HashSet<String>(Arrays.asList(modes)).size());
		}
	}

	@Test
	public void aFailedLoadIsReportedAndTheLoadedSettingsStay() throws Exception {
		try (TestSupport.Env env = TestSupport.env()) {
			JdbcDataSource down = new JdbcDataSource();
			// IFEXISTS=TRUE keeps H2 from creating the missing in-memory database, so every
			// connection fails and load must throw.
			down.setURL("jdbc:h2:mem:no-such-database;IFEXISTS=TRUE");
			env.autheninfoDao.setDataSource(down);
			try {
				env.autheninfoManager.load();
				fail();
			} catch (CinasDatabaseException expected) {
			}
			// The settings loaded before the failed load are still the ones returned.
			assertFalse(env.autheninfoManager.isCaptcha());
			assertEquals("LDAP", env.autheninfoManager.getPassAuthType());
		}
	}
}
