/*
 * Runs CrlDownProvider against a single-threaded in-memory Quartz scheduler, with CRLs served by a
 * local HTTP file server or an in-memory LDAP directory, and checks what the scheduled job stores
 * and how it moves its trigger. A global job listener puts the outcome of every job run into the
 * runs queue, which the tests poll both to wait for a run and to tell success from failure. After
 * a download, authenticating the certificate listed in the CRLs must fail with
 * MESSAGE_CODE_11007013, which ties the stored CRLs to the authentication path. Jobs and triggers
 * are found by the root row's id in group DEFAULT.
 */
package cn.com.talvevo.cinas.authentication.thread;

import static cn.com.talvevo.cinas.authentication.TestSupport.HOUR;
import static cn.com.talvevo.cinas.authentication.TestSupport.at;
import static cn.com.talvevo.cinas.authentication.TestSupport.crlUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.com.talvevo.cinas.authentication.AuthResult;
import cn.com.talvevo.cinas.authentication.AuthTypeConstant;
import cn.com.talvevo.cinas.authentication.Peers;
import cn.com.talvevo.cinas.authentication.TestSupport;
import cn.com.talvevo.cinas.authentication.TestSupport.Ca;
import cn.com.talvevo.cinas.authentication.credential.AuthCredential;
import cn.com.talvevo.cinas.authentication.credential.credentials.CertCredential;
import cn.com.talvevo.cinas.authentication.facade.AuthFacadeManagerException;
import cn.com.talvevo.cinas.authentication.facade.AuthenFacadeConstants;
import cn.com.talvevo.cinas.authentication.facade.impl.CrlFacade;
import cn.com.talvevo.cinas.commons.database.authentication.model.CRL;
import cn.com.talvevo.cinas.commons.database.authentication.model.Cert;
import cn.com.talvevo.cinas.commons.database.authentication.model.CrlEntity;
import cn.com.talvevo.cinas.commons.database.authentication.model.CrlUrl;

import com.sun.net.httpserver.HttpServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

import java.math.BigInteger;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.bouncycastle.jce.provider.X509CRLObject;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.Scheduler;
import org.quartz.SimpleTrigger;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.listeners.JobListenerSupport;

/**
 * CRL download scheduled by CrlDownProvider on a Quartz RAM scheduler,
 * over HTTP and over LDAP.
 */
public class CrlDownProviderTest {

	/**
	 * A fresh environment for each test, closed in tearDown only after the scheduler has shut
	 * down.
	 */
	private TestSupport.Env env;

	private Scheduler scheduler;

	private CrlDownProvider provider;

	private Ca root;

	/**
	 * Issued by root; its serial is listed in both grl and second.
	 */
	private X509Certificate listed;

	/**
	 * grl carries CRL number 1 and second number 2, both built with at(-HOUR).
	 */
	private X509CRL grl;

	private X509CRL second;

	/** What each job run ended with: its JobExecutionException, or "ok". */
	private final BlockingQueue<Object> runs = new LinkedBlockingQueue<Object>();

	@Before
	public void setUp() throws Exception {
		env = TestSupport.env();
		Properties quartz = new Properties();
		// A random instance name keeps each test's scheduler apart, since StdSchedulerFactory
		// hands back an existing scheduler that has the same name.
		quartz.setProperty("org.quartz.scheduler.instanceName", "crl-" + UUID.randomUUID());
		quartz.setProperty("org.quartz.scheduler.skipUpdateCheck", "true");
		quartz.setProperty("org.quartz.threadPool.class", "org.quartz.simpl.SimpleThreadPool");
		// With one worker thread, runs never overlap, so each poll of runs matches one job run, in
		// order.
		quartz.setProperty("org.quartz.threadPool.threadCount", "1");
		quartz.setProperty("org.quartz.jobStore.class", "org.quartz.simpl.RAMJobStore");
		scheduler = new StdSchedulerFactory(quartz).getScheduler();
		scheduler.addGlobalJobListener(new JobListenerSupport() {
			public String getName() {
				return "runs";
			}

			// e is null for a run that ended normally; storing "ok" instead lets polls tell a
			// finished run from a timed-out poll, which gives null.
			public void jobWasExecuted(JobExecutionContext context, JobExecutionException e) {
				runs.add(e == null ? "ok" : e);
			}
		});
		scheduler.start();
		provider = new CrlDownProvider();
		provider.setRootCertManager(env.rootCertManager);
		provider.setCertFacade(env.certFacade);
		provider.setCrlFacade(env.crlFacade);
		root = new Ca("CN=Job6 CRL Download Root,O=Test,C=CN");
		listed = root.issue("CN=listed user");
		grl = root.crl(at(-HOUR), BigInteger.ONE, listed.getSerialNumber());
		// Same listed serial as grl, with a higher CRL number.
		second = root.crl(at(-HOUR), BigInteger.valueOf(2), listed.getSerialNumber());
	}

	@After
	public void tearDown() throws Exception {
		// shutdown(true) waits for a running job to finish, so no job touches the database after
		// env.close.
		scheduler.shutdown(true);
		env.close();
	}

	@Test
	public void httpDownloadAndRescheduling() throws Exception {
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		files.put("/root.crl", grl.getEncoded());
		files.put("/second.crl", second.getEncoded());
		HttpServer server = Peers.files(files);
		try {
			// The root CRL URL is flagged true and the second false; register stores them with
			// update policy 2.
			Cert row = register("HTTP", null, null, crlUrl(Peers.url(server, "/root.crl"), true),
					crlUrl(Peers.url(server, "/second.crl"), false));
			// provide must schedule a job for the row with policy 2 but none for this root
			// registered by env.register.
			Cert manual = env.register(new Ca("CN=Job6 Manual Root,O=Test,C=CN"), "job6-manual", 1);

			provider.provide(scheduler);

			assertNull(scheduler.getJobDetail(manual.getId(), "DEFAULT"));
			assertDownloaded(row);
			// Policy 2: the job moves its trigger to the root CRL's next update.
			for (int i = 0; i < 50 && !grl.getNextUpdate().equals(nextFireTime(row)); i++) {
				Thread.sleep(100);
			}
			assertEquals(grl.getNextUpdate(), nextFireTime(row));

			CRL crl = row.getCrlConfig();
			// Policy 1 with time 5 of type "M" gives a trigger repeating every 5 × 60 × 1000 =
			// 300000 ms without end.
			crl.setUpdatePolicy(1);
			crl.setUpdateTime(5);
			crl.setUpdateTimeType("M");
			env.crlDao.updateCRL(crl);
			// refresh reads the stored setting for this id again and reschedules the job from it.
			provider.refresh(scheduler, row.getId());
			SimpleTrigger trigger = (SimpleTrigger) scheduler.getTrigger(row.getId(), "DEFAULT");
			assertEquals(5 * 60 * 1000L, trigger.getRepeatInterval());
			assertEquals(SimpleTrigger.REPEAT_INDEFINITELY, trigger.getRepeatCount());

			// With policy 0, refresh must remove the job altogether.
			crl.setUpdatePolicy(0);
			env.crlDao.updateCRL(crl);
			provider.refresh(scheduler, row.getId());
			assertNull(scheduler.getJobDetail(row.getId(), "DEFAULT"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void ldapDownload() throws Exception {
		InMemoryDirectoryServer directory = Peers.ldap("dc=example,dc=com");
		try {
			directory.add(crlEntry("cn=root,dc=example,dc=com", grl));
			directory.add(crlEntry("cn=second,dc=example,dc=com", second));
			// Attribute certificateRevocationList;binary, scope base and filter (objectClass=*),
			// in the URL form that LdapUrl parses in UtilTest.
			String query = "?certificateRevocationList;binary?base?(objectClass=*)";
			// The unreachable third URL fails the run; the numbered CRL that came is stored all the same.
			Cert row = register("LDAP", Peers.ADMIN_DN, Peers.ADMIN_PASSWORD,
					crlUrl(Peers.ldapUrl(directory) + "/cn=root,dc=example,dc=com" + query, true),
					crlUrl(Peers.ldapUrl(directory) + "/cn=second,dc=example,dc=com" + query, false),
					crlUrl(Peers.deadUrl().replace("http:", "ldap:") + "cn=second,dc=example,dc=com" + query, false));

			provider.provide(scheduler);

			assertDownloaded(row);
			// Both CRLs are stored, yet the run still ends with a JobExecutionException because of
			// the unreachable third URL.
			assertTrue(runs.poll(20, TimeUnit.SECONDS) instanceof JobExecutionException);
			// A CRL without a number is not stored after a failure: it would replace the stored CRL 2.
			directory.modify("cn=second,dc=example,dc=com", new Modification(ModificationType.REPLACE,
					"certificateRevocationList;binary", root.crl(at(-HOUR / 2), null).getEncoded()));
			provider.refresh(scheduler, row.getId());
			assertTrue(runs.poll(20, TimeUnit.SECONDS) instanceof JobExecutionException);
			// Every stored CRL keeps its number, 1 for the GRL and 2 for the other, so the
			// numberless CRL replaced nothing.
			for (CrlEntity stored : env.crlFacade.queryCrlEntityByCertId(row.getId())) {
				assertEquals(stored.getIsGrl() ? 1 : 2, stored.getCrlNumber());
			}
		} finally {
			directory.shutDown(true);
		}
	}

	@Test
	public void failedRunIsReportedAndTriedAgainAfterTimeAfter() throws Exception {
		// With timeAfter 0, a failed run over HTTP, then over LDAP, is not fired again at once.
		Cert row = register("HTTP", null, null, crlUrl(Peers.deadUrl(), false));
		provider.provide(scheduler);
		assertTrue(runs.poll(20, TimeUnit.SECONDS) instanceof JobExecutionException);
		// No further run within a second: the failed job was not fired again at once.
		assertNull(runs.poll(1, TimeUnit.SECONDS));
		CRL crl = row.getCrlConfig();
		crl.setDownType("LDAP");
		// Same unreachable host with the ldap scheme, so the LDAP path fails the same way.
		crl.getCrlUrlList().get(0).setUrl(Peers.deadUrl().replace("http:", "ldap:") + "cn=root,dc=example,dc=com");
		env.crlDao.updateCRL(crl);
		provider.refresh(scheduler, row.getId());
		assertTrue(runs.poll(20, TimeUnit.SECONDS) instanceof JobExecutionException);
		assertNull(runs.poll(1, TimeUnit.SECONDS));
		// timeAfter becomes one hour, in the same unit as HOUR, which the check below compares
		// against epoch milliseconds.
		crl.setCrlTimeAfter((int) HOUR);
		env.crlDao.updateCRL(crl);
		long before = System.currentTimeMillis();

		provider.refresh(scheduler, row.getId());

		assertTrue(runs.poll(20, TimeUnit.SECONDS) instanceof JobExecutionException);
		long next = nextFireTime(row).getTime();
		// The retry must fall one timeAfter after the failure: for example, with before at T and
		// the run failing at T plus 2 s, the next fire time is about T plus 2 s plus one hour,
		// inside the asserted range.
		assertTrue(next >= before + HOUR && next <= System.currentTimeMillis() + HOUR);
	}

	@Test
	public void failedStoreIsReportedAndTheJobStillMoves() throws Exception {
		InMemoryDirectoryServer directory = Peers.ldap("dc=example,dc=com");
		try {
			directory.add(crlEntry("cn=root,dc=example,dc=com", grl));
			Cert row = register("LDAP", Peers.ADMIN_DN, Peers.ADMIN_PASSWORD, crlUrl(Peers.ldapUrl(directory)
					+ "/cn=root,dc=example,dc=com?certificateRevocationList;binary?base?(objectClass=*)", true));
			// A CrlFacade whose updateCrlInfo always throws, so the download succeeds but storing
			// fails.
			provider.setCrlFacade(new CrlFacade() {
				public synchronized void updateCrlInfo(String certId, List<X509CRLObject> crlList,
						X509CRLObject grlCrl) throws AuthFacadeManagerException {
					throw new AuthFacadeManagerException("MESSAGE_CODE_11007092", "store failed");
				}
			});

			provider.provide(scheduler);

			assertTrue(runs.poll(20, TimeUnit.SECONDS) instanceof JobExecutionException);
			// Even though storing failed, the trigger still moves to the downloaded GRL's next
			// update.
			assertEquals(grl.getNextUpdate(), nextFireTime(row));
		} finally {
			directory.shutDown(true);
		}
	}

	@Test
	public void webRunWithAFailedUrlKeepsTheStoredCrls() throws Exception {
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		// Two CRLs without a number, built with at(-2 * HOUR); only b lists the serial.
		files.put("/a.crl", root.crl(at(-2 * HOUR), null).getEncoded());
		files.put("/b.crl", root.crl(at(-2 * HOUR), null, listed.getSerialNumber()).getEncoded());
		HttpServer server = Peers.files(files);
		try {
			Cert row = register("HTTP", null, null, crlUrl(Peers.url(server, "/a.crl"), false),
					crlUrl(Peers.url(server, "/b.crl"), false));
			// A one-hour timeAfter keeps the failed second run from being retried while the test
			// runs.
			row.getCrlConfig().setCrlTimeAfter((int) HOUR);
			env.crlDao.updateCRL(row.getCrlConfig());
			provider.provide(scheduler);
			assertEquals("ok", runs.poll(20, TimeUnit.SECONDS));
			// a.crl gets a newer CRL and b.crl is removed, so the second run reaches one URL and
			// fails on the other.
			files.put("/a.crl", root.crl(at(-HOUR), null).getEncoded());
			files.remove("/b.crl");

			provider.refresh(scheduler, row.getId());

			assertTrue(runs.poll(20, TimeUnit.SECONDS) instanceof JobExecutionException);
			// Two CRLs are still stored and the listed certificate is still refused, so the
			// failure on b left b's stored CRL in place.
			assertDownloaded(row);
		} finally {
			server.stop(0);
		}
	}

	/** A root with check type 1 and a CRL setting of update policy 2. */
	private Cert register(String downType, String userDn, String password, CrlUrl... urls) throws Exception {
		// Each test registers the shared root once, with check type 1 and a CRL setting of
		// download type, credentials and URLs given by the caller.
		Cert row = TestSupport.row(root.cert, "job6-download", 1, AuthenFacadeConstants.NON_DEGREATE);
		CRL crl = row.getCrlConfig();
		crl.setDownType(downType);
		crl.setUserDn(userDn);
		crl.setPassword(password);
		crl.setUpdatePolicy(2);
		// The URLs are added before the insert so they are stored with the row.
		crl.getCrlUrlList().addAll(Arrays.asList(urls));
		env.certFacade.insertRootCertConfig(row);
		return row;
	}

	/** Waits for the job to store both CRLs; then the listed certificate is refused. */
	private void assertDownloaded(Cert row) throws Exception {
		assertNotNull(scheduler.getJobDetail(row.getId(), "DEFAULT"));
		// Polls up to 100 times at 200 ms, about 20 seconds, until two CRLs are stored for the
		// row.
		for (int i = 0; i < 100 && env.crlFacade.queryCrlEntityByCertId(row.getId()).size() < 2; i++) {
			Thread.sleep(200);
		}
		assertEquals(2, env.crlFacade.queryCrlEntityByCertId(row.getId()).size());
		AuthCredential credential = new AuthCredential();
		credential.put(AuthTypeConstant.AT_CERT_FLAG, new CertCredential(TestSupport.pki(listed)));
		// authenticate returns results keyed by authentication type; only the certificate result
		// is checked.
		AuthResult result = env.certAuthentication().authenticate(credential).get(AuthTypeConstant.AT_CERT);
		assertEquals(result.getErrDesc(), "MESSAGE_CODE_11007013", result.getErrCode());
	}

	private Date nextFireTime(Cert row) throws Exception {
		return scheduler.getTrigger(row.getId(), "DEFAULT").getNextFireTime();
	}

	private static Entry crlEntry(String dn, X509CRL crl) throws Exception {
		Entry entry = new Entry(dn);
		// The cRLDistributionPoint object class allows the certificateRevocationList attribute,
		// whose binary option holds the DER encoding.
		entry.addAttribute("objectClass", "top", "cRLDistributionPoint");
		entry.addAttribute("certificateRevocationList;binary", crl.getEncoded());
		return entry;
	}
}
