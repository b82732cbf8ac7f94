/*
 * Stores one LDAP configuration through passFacade and changes its URL. It then checks that
 * LDAPManager returns the updated values both as the default context and by id. After the only row
 * is deleted, the list is empty and there is no default context. The environment is closed by
 * try-with-resources.
 */
package cn.com.talvevo.cinas.authentication.facade.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.com.talvevo.cinas.authentication.TestSupport;
import cn.com.talvevo.cinas.authentication.manager.support.LdapContextSource;
import cn.com.talvevo.cinas.commons.database.authentication.model.Ldap;

import org.junit.Test;

/**
 * LDAP settings through PassAuthenFacade, read back through LDAPManager.
 */
public class PassAuthenFacadeTest {

	@Test
	public void ldapSettings() throws Exception {
		try (TestSupport.Env env = TestSupport.env()) {
			Ldap ldap = new Ldap();
			ldap.setId("ldap-1");
			ldap.setUrl("ldap://127.0.0.1:10389");
			ldap.setBase("dc=example,dc=com");
			ldap.setUserDn("cn=admin");
			ldap.setPassWord("secret");
			ldap.setUserNode("uid");
			env.passFacade.insertLdap(ldap);
			assertEquals(1, env.passFacade.getLdapList().size());
			assertEquals("uid", env.passFacade.getLdayById("ldap-1").getUserNode());

			ldap.setUrl("ldap://127.0.0.1:20389");
			env.passFacade.updateLdap(ldap);
			// Both lookups must return the URL set by updateLdap, not the one first inserted.
			for (LdapContextSource source : new LdapContextSource[] { env.ldapManager.getLdapContext(),
					env.ldapManager.getLdapContext("ldap-1") }) {
				assertEquals("ldap://127.0.0.1:20389", source.getUrl());
				assertEquals("dc=example,dc=com", source.getBase());
				assertEquals("cn=admin", source.getUserDn());
				assertEquals("secret", source.getPassword());
				assertEquals("uid", source.getUserNode());
			}

			env.passFacade.deleteLdap("ldap-1");
			assertTrue(env.passFacade.getLdapList().isEmpty());
			// With no LDAP rows left, the no-argument lookup returns null.
			assertNull(env.ldapManager.getLdapContext());
		}
	}
}
