/*
 * Stores one root certificate configuration through CertAuthenFacade, with CRL update settings,
 * two CRL URLs and primary and backup OCSP URLs, then reads it back through RootCertManager.
 * Lookups by issuing certificate, the CRL settings views and the context source for OCSP and
 * stored CRLs must all lead to the row's id. The URLs are only compared as strings here.
 */
package cn.com.talvevo.cinas.authentication.manager.impl;

import static cn.com.talvevo.cinas.authentication.TestSupport.HOUR;
import static cn.com.talvevo.cinas.authentication.TestSupport.at;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import cn.com.talvevo.cinas.authentication.TestSupport;
import cn.com.talvevo.cinas.authentication.TestSupport.Ca;
import cn.com.talvevo.cinas.authentication.facade.AuthenFacadeConstants;
import cn.com.talvevo.cinas.authentication.manager.RootCertManagerException;
import cn.com.talvevo.cinas.authentication.manager.config.CRLConfig;
import cn.com.talvevo.cinas.authentication.manager.config.RootCertConfig;
import cn.com.talvevo.cinas.authentication.manager.support.CRLType;
import cn.com.talvevo.cinas.authentication.manager.support.RootCertContextSource;
import cn.com.talvevo.cinas.commons.database.authentication.model.CRL;
import cn.com.talvevo.cinas.commons.database.authentication.model.Cert;
import cn.com.talvevo.cinas.commons.database.authentication.model.Ocsp;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * RootCertManager lookups over configuration stored through CertAuthenFacade.
 */
public class RootCertManagerTest {

	@Test
	public void lookups() throws Exception {
		try (TestSupport.Env env = TestSupport.env()) {
			Ca root = new Ca("CN=Job8 Root,O=Test,C=CN");
			Cert row = TestSupport.row(root.cert, "job8", 1, AuthenFacadeConstants.NON_DEGREATE);
			CRL crl = row.getCrlConfig();
			crl.setUpdatePolicy(2);
			crl.setUpdateTime(6);
			// One URL is flagged true and one false; the HTTP settings read back below must list
			// both.
			crl.setCrlUrlList(Arrays.asList(TestSupport.crlUrl("http://127.0.0.1:1/grl.crl", true),
					TestSupport.crlUrl("http://127.0.0.1:1/sub.crl", false)));
			Ocsp ocsp = row.getOcspConfig();
			ocsp.setUrl("http://127.0.0.1:1/ocsp");
			ocsp.setUrlBak("http://127.0.0.1:2/ocsp");
			ocsp.setTimeOut(5);
			env.certFacade.insertRootCertConfig(row);
			String id = row.getId();
			RootCertManager manager = env.rootCertManager;

			// The user certificate carries key identifiers, so it can be matched to its root by
			// key id; the next lookup uses one without them and must fall back to the issuer DN.
			RootCertConfig byKeyId = manager.getRootCertConfig(TestSupport.pki(root.issue("CN=job8 user")));
			assertEquals(id, byKeyId.getCertId());
			assertEquals(root.cert.getSerialNumber(), byKeyId.getRootCert().getSerialNumber());
			assertEquals(CRLType.ALL, byKeyId.isCheckCrl());
			RootCertConfig byDn = manager.getRootCertConfig(TestSupport.pki(root.issueWithoutKeyIds("CN=job8 plain")));
			assertEquals(id, byDn.getCertId());
			// A certificate from a different, unregistered CA gives null rather than an exception.
			assertNull(manager.getRootCertConfig(TestSupport.pki(new Ca("CN=Job8 Other,O=Test,C=CN").issue("CN=x"))));

			List<CRLConfig> all = manager.getAllCrlConfig();
			assertEquals(1, all.size());
			// The list view and the lookup by id pass through the same assertions, so both must
			// map the row the same way: policy 2 and time 6 come back as set above.
			for (CRLConfig config : new CRLConfig[] { all.get(0), manager.getCrlConfig(id) }) {
				assertEquals(id, config.getCert_id());
				assertEquals("HTTP", config.getDowntype());
				assertEquals(2, config.getUpdatepolicy());
				assertEquals(6, config.getUpdatetime());
				// 'H' is expected although this test never sets an update time type on the row.
				assertEquals('H', config.getUpdatetime_type());
				assertEquals(2, config.getHttp().getCrlUrlList().size());
			}
			// An unknown id is an error for getCrlConfig, unlike getRootCertConfig, which returns
			// null for an unknown issuer.
			assertThrows(RootCertManagerException.class, () -> manager.getCrlConfig("no-such-cert"));

			// A CRL with number 1, built with at(-HOUR), is stored under the row's id as grl.crl;
			// the context source must then expose it both as the GRL and as the single entry of
			// its CRL list.
			env.crlFacade.insertCrlEntity(id, "grl.crl", TestSupport.crlObject(root.crl(at(-HOUR), BigInteger.ONE)),
					"op", "op", true);
			RootCertContextSource context = manager.getRootCertContextSource(id);
			assertEquals("http://127.0.0.1:1/ocsp", context.getOcsp().getServerURL());
			assertEquals("http://127.0.0.1:2/ocsp", context.getOcsp().getServerURLBAK());
			assertEquals(5, context.getOcsp().getTimeOut());
			assertNotNull(context.getCrl().getGrlCrl());
			assertEquals(1, context.getCrl().getCrlEntityList().size());
		}
	}
}
