/*
 * Exercises MessageCode lookup, LdapUrl parsing, CertTool keystore edits and DN formatting with
 * fixed inputs. The keystore test first writes an empty JKS file under config/ and reads the file
 * again through TestSupport.keyStore after each edit.
 */
package cn.com.talvevo.cinas.authentication.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.com.talvevo.cinas.authentication.MessageCode;
import cn.com.talvevo.cinas.authentication.TestSupport;

import java.security.cert.X509Certificate;

import org.junit.Test;

/**
 * Message texts, LDAP URL parsing, keystore entries and DN formatting.
 */
public class UtilTest {

	@Test
	public void messageTextsWithAndWithoutArgument() {
		assertEquals("The root certificate already exists.", MessageCode.getDesc(MessageCode.MESSAGE_CODE_11007034));
		String text = MessageCode.getDesc(MessageCode.MESSAGE_CODE_11007041, "ID-42");
		// The argument must appear in brackets inside the message text.
		assertTrue(text, text.contains("[ID-42]"));
		// A null, empty or whitespace-only code must each be refused with
		// IllegalArgumentException.
		for (String blank : new String[] { null, "", "  " }) {
			try {
				MessageCode.getDesc(blank);
				fail("blank code accepted: [" + blank + "]");
			} catch (IllegalArgumentException expected) {
				// refused
			}
		}
	}

	@Test
	public void ldapUrlParts() throws Exception {
		LdapUrl url = LdapUrl.valueOf("ldap://127.0.0.1:10389/cn=Test CA,dc=example,dc=com"
				+ "?certificateRevocationList;binary?base?(objectClass=*)");
		// The host URL keeps scheme, host and port; the DN is the path without its leading slash;
		// scope "base" reads as 0.
		assertEquals("ldap://127.0.0.1:10389", url.getHostUrl());
		assertEquals("cn=Test CA,dc=example,dc=com", url.getDn());
		assertArrayEquals(new String[] { "certificateRevocationList;binary" }, url.getAttributes());
		assertEquals(0, url.getScope());
		assertEquals("(objectClass=*)", url.getFilter());
		// Scope "sub" reads as 2.
		assertEquals(2, LdapUrl.valueOf("ldap://127.0.0.1:389/dc=example,dc=com?cn?sub?(cn=a)").getScope());
		// Without a port the host URL is just scheme and host, and a URL with attributes but no
		// scope or filter still parses.
		assertEquals("ldap://127.0.0.1",
				LdapUrl.valueOf("ldap://127.0.0.1/cn=x?certificateRevocationList;binary").getHostUrl());
	}

	@Test
	public void keystoreInsertAndDeleteAndDnFormat() throws Exception {
		String file = "config/util-test.jks";
		TestSupport.emptyKeyStore(file);
		X509Certificate cert = new TestSupport.Ca("CN=Store Root,O=Test,C=CN").cert;

		// Inserted as "Store Alias" but found as "store alias", since JKS keeps aliases in lower
		// case; delete takes the mixed-case alias too.
		CertTool.insertCertInJKS(file, "changeit", TestSupport.pki(cert), "Store Alias");
		assertTrue(TestSupport.keyStore(file).isCertificateEntry("store alias"));
		assertEquals(cert, TestSupport.keyStore(file).getCertificate("store alias"));
		CertTool.deleteCertInJKS(file, "changeit", "Store Alias");
		assertFalse(TestSupport.keyStore(file).containsAlias("store alias"));

		// Formatting must give the same DN whatever the attribute case and the spaces after
		// commas.
		assertEquals(CertTool.formatCertDn("CN=Store Root,O=Test,C=CN"),
				CertTool.formatCertDn("cn=Store Root, o=Test, c=CN"));
	}
}
