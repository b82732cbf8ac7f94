/*
 * Wires the authentication library by hand to one file-backed H2 database and runs the single
 * command given in the arguments. The constructor gives every DAO the same data source and hands
 * the DAOs to the managers and facades. It also builds the filter chain (certificate, password,
 * terminal) and creates an empty root keystore if none exists. register and passtype write
 * configuration through the facades, and download lets CrlDownProvider schedule Quartz jobs that
 * fetch CRLs into the database. cert and password push one credential through the filter chain and
 * print each result.
 */
package cn.com.talvevo.cinas.example;

import cn.com.talvevo.cinas.authentication.AuthException;
import cn.com.talvevo.cinas.authentication.AuthResult;
import cn.com.talvevo.cinas.authentication.AuthResultSet;
import cn.com.talvevo.cinas.authentication.AuthTypeConstant;
import cn.com.talvevo.cinas.authentication.FilterAuthentication;
import cn.com.talvevo.cinas.authentication.credential.AuthCredential;
import cn.com.talvevo.cinas.authentication.credential.credentials.CertCredential;
import cn.com.talvevo.cinas.authentication.credential.credentials.PassCredential;
import cn.com.talvevo.cinas.authentication.facade.AbstractAuthenFacade;
import cn.com.talvevo.cinas.authentication.facade.AuthenFacadeConstants;
import cn.com.talvevo.cinas.authentication.facade.impl.CertAuthenFacade;
import cn.com.talvevo.cinas.authentication.facade.impl.CrlFacade;
import cn.com.talvevo.cinas.authentication.facade.impl.PassAuthenFacade;
import cn.com.talvevo.cinas.authentication.filter.IFilter;
import cn.com.talvevo.cinas.authentication.filter.filters.CertAuthenFilter;
import cn.com.talvevo.cinas.authentication.filter.filters.CommPassAuthenFilter;
import cn.com.talvevo.cinas.authentication.filter.filters.TerminalFilter;
import cn.com.talvevo.cinas.authentication.manager.impl.AutheninfoManager;
import cn.com.talvevo.cinas.authentication.manager.impl.LDAPManager;
import cn.com.talvevo.cinas.authentication.manager.impl.RootCertManager;
import cn.com.talvevo.cinas.authentication.thread.CrlDownProvider;
import cn.com.talvevo.cinas.authentication.util.CertTool;
import cn.com.talvevo.cinas.commons.CinasException;
import cn.com.talvevo.cinas.commons.database.authentication.Dao.AutheninfoDAO;
import cn.com.talvevo.cinas.commons.database.authentication.Dao.CertDao;
import cn.com.talvevo.cinas.commons.database.authentication.Dao.CrlDao;
import cn.com.talvevo.cinas.commons.database.authentication.Dao.CrlEntityDao;
import cn.com.talvevo.cinas.commons.database.authentication.Dao.LdapDAO;
import cn.com.talvevo.cinas.commons.database.authentication.Dao.OcspDao;
import cn.com.talvevo.cinas.commons.database.authentication.model.CRL;
import cn.com.talvevo.cinas.commons.database.authentication.model.Cert;
import cn.com.talvevo.cinas.commons.database.authentication.model.CrlEntity;
import cn.com.talvevo.cinas.commons.database.authentication.model.CrlUrl;
import cn.com.talvevo.cinas.commons.database.authentication.model.Ldap;
import cn.com.talvevo.cinas.commons.database.authentication.model.Ocsp;
import cn.com.talvevo.ida.util.pki.asn1.x509.SubjectKeyIdentifier;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.util.encoders.Base64;
import org.h2.jdbcx.JdbcDataSource;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobListener;
import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;

/**
 * The caller's part of the library, from the command line: an admin console registering root
 * certificates and the password source, the task host downloading CRLs, a login service
 * authenticating. The H2 database (example.mv.db) and the root keystore (config/cacerts.jks) are
 * kept in the working directory.
 */
public final class Example {

	private static final String USAGE = "usage: register NAME CA.der CHECKTYPE(0-3) HTTP|LDAP OCSP_URL|- [CRL_URL...]\n"
			+ "       download\n"
			+ "       cert USER.der\n"
			+ "       password USER PASSWORD\n"
			+ "       passtype UMS | passtype LDAP URL BASE USER_DN PASSWORD USER_NODE";

	/**
	 * All DAOs below share the one data source set in the constructor, so every manager and facade
	 * sees the same rows.
	 */
	private final CertDao certDao = new CertDao();
	private final CrlDao crlDao = new CrlDao();
	private final CrlEntityDao crlEntityDao = new CrlEntityDao();
	private final OcspDao ocspDao = new OcspDao();
	private final LdapDAO ldapDao = new LdapDAO();
	private final AutheninfoDAO autheninfoDao = new AutheninfoDAO();
	private final RootCertManager rootCertManager = new RootCertManager();
	private final AutheninfoManager autheninfoManager = new AutheninfoManager();
	private final LDAPManager ldapManager = new LDAPManager();
	private final CertAuthenFacade certFacade = new CertAuthenFacade();
	private final CrlFacade crlFacade = new CrlFacade();
	private final PassAuthenFacade passFacade = new PassAuthenFacade();
	private final FilterAuthentication authentication = new FilterAuthentication();

	private Example() throws Exception {
		JdbcDataSource dataSource = new JdbcDataSource();
		// A file database in the working directory, so data persists between runs; H2's INIT
		// setting runs the schema script on each connection.
		dataSource.setURL("jdbc:h2:./example;INIT=RUNSCRIPT FROM 'classpath:authentication-schema.sql'");
		certDao.setDataSource(dataSource);
		crlDao.setDataSource(dataSource);
		crlEntityDao.setDataSource(dataSource);
		ocspDao.setDataSource(dataSource);
		ldapDao.setDataSource(dataSource);
		autheninfoDao.setDataSource(dataSource);
		rootCertManager.setCertDao(certDao);
		rootCertManager.setCrlDao(crlDao);
		rootCertManager.setCrlEntityDao(crlEntityDao);
		rootCertManager.setOcspDao(ocspDao);
		autheninfoManager.setAutheninfoDAO(autheninfoDao);
		// Comes after setAutheninfoDAO so the manager has its DAO when loading.
		autheninfoManager.load();
		ldapManager.setLdapDAO(ldapDao);
		// The certificate and CRL facades share the same four DAOs; download schedules through
		// both and then reads the stored CRLs back through crlFacade.
		for (AbstractAuthenFacade f : Arrays.asList(certFacade, crlFacade)) {
			f.setCertDao(certDao);
			f.setCrlDao(crlDao);
			f.setCrlEntityDao(crlEntityDao);
			f.setOcspDao(ocspDao);
		}
		passFacade.setLdapDAO(ldapDao);
		CertAuthenFilter certFilter = new CertAuthenFilter();
		certFilter.setRootCertManager(rootCertManager);
		certFilter.setAutheninfoManager(autheninfoManager);
		CommPassAuthenFilter passFilter = new CommPassAuthenFilter();
		passFilter.setAutheninfoManager(autheninfoManager);
		passFilter.setLdapManager(ldapManager);
		// The filters run in this order: certificate, password, then the terminal filter last.
		authentication.setFilterList(Arrays.<IFilter> asList(certFilter, passFilter, new TerminalFilter()));
		File keyStore = new File(AuthenFacadeConstants.ROOTCERT_KEYSTORE_PATH);
		// First run only: an empty JKS keystore is stored with the library's keystore password, so
		// later runs find the file at ROOTCERT_KEYSTORE_PATH.
		if (!keyStore.exists()) {
			keyStore.getParentFile().mkdirs();
			KeyStore ks = KeyStore.getInstance("JKS");
			ks.load(null, null);
			FileOutputStream out = new FileOutputStream(keyStore);
			ks.store(out, AuthenFacadeConstants.ROOTCERT_KEYSTORE_PATHWORD.toCharArray());
			out.close();
		}
	}

	public static void main(String[] args) throws Exception {
		// With no arguments the command is empty, matches nothing and prints the usage.
		String command = args.length == 0 ? "" : args[0];
		try {
			Example example = new Example();
			if ("register".equals(command) && args.length >= 6) {
				// Arguments after the sixth are CRL URLs; subList(6, length) is empty when there
				// are exactly six.
				example.register(args[1], args[2], Integer.parseInt(args[3]), args[4], args[5],
						Arrays.asList(args).subList(6, args.length));
			} else if ("download".equals(command)) {
				example.download();
			} else if ("cert".equals(command) && args.length == 2) {
				example.authenticate(AuthTypeConstant.AT_CERT_FLAG, new CertCredential(new X509Cert(read(args[1]))));
			} else if ("password".equals(command) && args.length == 3) {
				example.authenticate(AuthTypeConstant.AT_PASS_FLAG, new PassCredential(args[1], args[2]));
			} else if ("passtype".equals(command) && args.length == 2 && "UMS".equals(args[1])
					|| "passtype".equals(command) && args.length == 7 && "LDAP".equals(args[1])) {
				example.passType(args);
			} else {
				System.err.println(USAGE);
			}
		} catch (CinasException e) {
			System.out.println("refused: " + e.getMessageCode() + " " + e.getMessage());
		}
	}

	/** Registers a root CA as an admin console fills its row from the certificate. */
	private void register(String name, String file, int checkType, String downType, String ocspUrl,
			List<String> crlUrls) throws Exception {
		byte[] der = read(file);
		X509Cert cert = new X509Cert(der);
		Cert row = new Cert();
		row.setName(name);
		row.setCertEntity(der);
		row.setSubject(cert.getSubject());
		row.setIssuer(cert.getIssuer());
		SubjectKeyIdentifier ski = CertTool.getSubjectKeyId(cert);
		// The key identifier is stored Base64-encoded, or null when the certificate has none.
		row.setSubjectKeyIdentifier(ski == null ? null : new String(Base64.encode(ski.getKeyIdentifier())));
		row.setStartDate(new Timestamp(cert.getNotBefore().getTime()));
		row.setEndDate(new Timestamp(cert.getNotAfter().getTime()));
		row.setCreatetime(new Timestamp(System.currentTimeMillis()));
		// Passed through as given; the usage names 0 to 3.
		row.setChecktpye(checkType);
		row.setSuperId(AuthenFacadeConstants.NON_DEGREATE);
		CRL crl = new CRL();
		crl.setDownType(downType);
		// Policy 2: download now, then again at each CRL's next update; 0: no download.
		crl.setUpdatePolicy(crlUrls.isEmpty() ? 0 : 2);
		crl.setUpdateTimeType("H");
		List<CrlUrl> urls = new ArrayList<CrlUrl>();
		for (String url : crlUrls) {
			CrlUrl crlUrl = new CrlUrl();
			crlUrl.setUrl(url);
			urls.add(crlUrl);
		}
		crl.setCrlUrlList(urls);
		row.setCrlConfig(crl);
		Ocsp ocsp = new Ocsp();
		// "-" on the command line stands for no OCSP URL.
		ocsp.setUrl("-".equals(ocspUrl) ? null : ocspUrl);
		ocsp.setTimeOut(5);
		row.setOcspConfig(ocsp);
		certFacade.insertRootCertConfig(row);
		// Prints the id the row holds after insertRootCertConfig.
		System.out.println("registered " + name + " (" + row.getSubject() + ") as " + row.getId());
	}

	/** Runs the CRL download jobs that CrlDownProvider schedules, once each, and reports the store. */
	private void download() throws Exception {
		Properties config = new Properties();
		config.setProperty("org.quartz.scheduler.instanceName", "example");
		// Quartz's skipUpdateCheck stops the scheduler from checking online for newer versions.
		config.setProperty("org.quartz.scheduler.skipUpdateCheck", "true");
		config.setProperty("org.quartz.threadPool.class", "org.quartz.simpl.SimpleThreadPool");
		config.setProperty("org.quartz.threadPool.threadCount", "2");
		Scheduler scheduler = new StdSchedulerFactory(config).getScheduler();
		CrlDownProvider provider = new CrlDownProvider();
		provider.setRootCertManager(rootCertManager);
		provider.setCertFacade(certFacade);
		provider.setCrlFacade(crlFacade);
		provider.provide(scheduler);
		// Counted after provide, so the latch holds one count for each job that provide put in
		// group DEFAULT.
		final CountDownLatch ran = new CountDownLatch(scheduler.getJobNames("DEFAULT").length);
		// The listener is added before start so that no job can finish unseen.
		scheduler.addGlobalJobListener(new JobListener() {
			public String getName() {
				return "example";
			}

			public void jobToBeExecuted(JobExecutionContext context) {
			}

			public void jobExecutionVetoed(JobExecutionContext context) {
			}

			// Counts down whether or not the job threw, so a failed download still releases the
			// wait.
			public void jobWasExecuted(JobExecutionContext context, JobExecutionException e) {
				ran.countDown();
			}
		});
		System.out.println(ran.getCount() + " download job(s) scheduled");
		scheduler.start();
		// Waits at most 60 s and ignores the result, so a slow run still moves on to the report;
		// with no jobs the count is 0 and it returns at once.
		ran.await(60, TimeUnit.SECONDS);
		// true waits for running jobs to finish before the scheduler shuts down.
		scheduler.shutdown(true);
		for (Cert root : certFacade.queryAllRootCertConfig()) {
			// Lists what the database now holds for each root, whether this run or an earlier one
			// stored it.
			List<CrlEntity> stored = crlFacade.queryCrlEntityByCertId(root.getId());
			System.out.println(root.getName() + ": " + stored.size() + " CRL(s) stored");
			for (CrlEntity crl : stored) {
				System.out.println("  issuer " + crl.getIssuer() + ", number " + crl.getCrlNumber()
						+ ", this update " + crl.getStartDate() + ", next update " + crl.getNextUpdateDate());
			}
		}
	}

	private void authenticate(int flag, Object credential) throws Exception {
		AuthCredential authCredential = new AuthCredential();
		// Puts a single credential under its type flag; the result set is keyed by type, and each
		// entry is printed on one line.
		authCredential.put(flag, credential);
		AuthResultSet results = authentication.authenticate(authCredential);
		for (String type : results.keySet()) {
			AuthResult r = results.get(type);
			System.out.println(r.getAuthType() + " result=" + r.getResult() + " code=" + r.getErrCode()
					+ " text=" + r.getErrDesc());
		}
	}

	/** Sets the password source: UMS, or LDAP with the settings of the first LDAP row. */
	private void passType(String[] args) throws Exception {
		if ("LDAP".equals(args[1])) {
			List<Ldap> rows = passFacade.getLdapList();
			// Reuses the first LDAP row if there is one; otherwise builds a new row, which is
			// inserted with a random UUID id.
			Ldap ldap = rows.isEmpty() ? new Ldap() : rows.get(0);
			ldap.setUrl(args[2]);
			ldap.setBase(args[3]);
			ldap.setUserDn(args[4]);
			ldap.setPassWord(args[5]);
			ldap.setUserNode(args[6]);
			if (rows.isEmpty()) {
				ldap.setId(UUID.randomUUID().toString());
				passFacade.insertLdap(ldap);
			} else {
				passFacade.updateLdap(ldap);
			}
		}
		// Runs for both UMS and LDAP, after any LDAP row has been saved.
		autheninfoManager.updatePassType(args[1]);
		System.out.println("password source: " + autheninfoManager.getPassAuthType());
	}

	private static byte[] read(String file) throws Exception {
		return Files.readAllBytes(Paths.get(file));
	}
}
