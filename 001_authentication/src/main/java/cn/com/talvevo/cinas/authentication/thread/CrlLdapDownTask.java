package cn.com.talvevo.cinas.authentication.thread;

import cn.com.talvevo.cinas.authentication.crldown.LdapCrlDownLoad;
import cn.com.talvevo.cinas.authentication.facade.AuthFacadeManagerException;
import cn.com.talvevo.cinas.authentication.facade.ICrlFacade;
import cn.com.talvevo.cinas.authentication.manager.config.CRLConfig;
import cn.com.talvevo.cinas.authentication.util.CertTool;
import cn.com.talvevo.cinas.commons.database.authentication.model.CrlUrl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.naming.NamingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.CertificateList;
import org.bouncycastle.jce.provider.X509CRLObject;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.SchedulerException;
import org.quartz.SimpleTrigger;

/**
 * CA CrlLDAPDownLoad <code>CrlLdapDownTask.java</code><br>
 * <p>
 * 通过LDAP下载CRL的任务
 * </p>
 */
public final class CrlLdapDownTask implements Job {
	// 定义一个 日志对象
	private static final Log logger = LogFactory
			.getLog(LdapCrlDownLoad.class);

	/**
	 * 下载指定URL地址的CRL文件
	 * 
	 * @param context
	 *            Job关联信息
	 */
	public void execute(JobExecutionContext context) throws JobExecutionException {
		// 得到任务的数据对象
		CRLConfig.LdapConfig ldapConfig = (CRLConfig.LdapConfig) context.getJobDetail()
				.getJobDataMap().get("ldapConfig");
		// 从数据对象中取出crlFacade
		ICrlFacade facade = (ICrlFacade) context.getJobDetail()
				.getJobDataMap().get("crlFacade");
		// 从数据对象中取出CERT_ID
		String certId = (String) context.getJobDetail().getJobDataMap()
				.get("cert_id");
		// 从数据对象中取出CRL_URL_LIST并进行拆分
		List<String> urlList = splitUrl(ldapConfig.getCrlUrlList());
		// 定义一个 X509CRLObject对象的集合。用来接取存储CRL
		List<X509CRLObject> crlList = new ArrayList<X509CRLObject>();
		// 定义一个 X509CRLObject类型的变量
		X509CRLObject rootCrlObject = null;
		// A failed download, parse or store; it reaches Quartz as JobExecutionException once the
		// trigger is moved.
		Throwable failure = null;
		// 根据集合的长度循环集合
		for (int i = 0; i < urlList.size(); i++) {
			// Index 0 is always the GRL slot from splitUrl. It holds an empty string when no GRL
			// is configured.
			String url = urlList.get(i);
			// 创建LDAP方式的CRL下载器
			LdapCrlDownLoad crlDown = new LdapCrlDownLoad();
			List<byte[]> entityList;
			if (i == 0) {
				// The GRL result becomes rootCrlObject. Any failure leaves it null, and the loop
				// goes on to the other URLs.
				if (url != null && !"".equals(url)) {// 判断url是否存在
					try {
						// 根据url和配置信息调用具体的方法返回X509CRLObject
						rootCrlObject = getCrl(url, crlDown, ldapConfig);
					} catch (NumberFormatException e) {
						if (logger.isDebugEnabled()) {
							logger.debug(new StringBuilder(
									"The URL format failure").append(url)
									.append(".").toString(), e);
						}
						failure = e;
					} catch (Exception e) {
						if (logger.isDebugEnabled()) {
							logger.debug(new StringBuilder(
									"The URL format failure").append(url)
									.append(".").toString(), e);
						}
						failure = e;
					}
				}
			} else {
				// A failing URL is logged at debug and skipped; the remaining URLs still download.
				try {
					// 根据配置信息和URL从LDAP服务器中取CRL信息
					entityList = crlDown.download(url, ldapConfig.getUserDn(),
							ldapConfig.getPassWord());
				} catch (NamingException e) {
					if (logger.isDebugEnabled()) {
						logger.debug(new StringBuilder(
								"The JNDI Excpetion Url format is failure")
								.append(url).append(".").toString(), e);
					}
					failure = e;
					continue;
				} catch (Exception e) {
					if (logger.isDebugEnabled()) {
						logger.debug(new StringBuilder(
								"The JNDI Excpetion Url format is failure")
								.append(url).append(".").toString(), e);
					}
					failure = e;
					continue;
				}
				// 将entityList解析为X509CRLObject对象数组
				try {
					if (entityList != null) {
						// Every entry at a non-GRL URL is kept in download order. A parse failure
						// drops the rest of this URL's entries.
						for (int j = 0; j < entityList.size(); j++) {

							X509CRLObject crlObject = new X509CRLObject(
									new CertificateList(
											(ASN1Sequence) ASN1Sequence
													.fromByteArray(entityList
															.get(j))));
							crlList.add(crlObject);
						}
					}
				} catch (Throwable e) {
					if (logger.isDebugEnabled()) {
						logger
								.debug(
										new StringBuilder(
												"Download CRL failed from LDAP server withe url: ")
												.append(url).append(".")
												.toString(), e);
					}
					failure = e;
				}
			}
		}
		// After a failure the CRLs that came are stored when numbered, as updateCrlInfo matches
		// those by number. Without a number, judged by the first as there, it would delete the
		// stored ones for a part of them, so none is stored; a root CRL is stored.
		if (failure != null && !crlList.isEmpty()) {
			try {
				if (CertTool.getCRLNumber(crlList.get(0)) == null) {
					crlList.clear();
				}
			} catch (IOException e) {
				crlList.clear();
			}
		}
		// 调用service层方法更新service和内存数据对象
		try {
			// Runs even when every download failed, passing an empty list and a null root CRL.
			try {
				facade.updateCrlInfo(certId, crlList, rootCrlObject);
			} catch (AuthFacadeManagerException e) {
				logger.debug("updateCrlInfo is failure", e);
				failure = e;
			}
			/* 下载成功后，重新设置下次下载时间 */
			// 从数据对象中取出updatePolicy
			int updatePolicy = (Integer) context.getJobDetail().getJobDataMap()
					.get("updatePolicy");
			// 从数据对象中取出timeAfter
			int timeAfter = (Integer) context.getJobDetail().getJobDataMap()
					.get("timeAfter");
			// 判断updatePolicy更新策略等于2(按CRL下次更新时间更新)，则执行以下方法
			if (updatePolicy == CRLConfig.CRLTIE_UPDATE) {
				// Next start is the CRL's nextUpdate plus timeAfter in ms. Example: nextUpdate
				// 10:00 and timeAfter 60000 give 10:01. If that is already past, say at 10:05, the
				// start becomes now + timeAfter = 10:06, so the job does not refire at once.
				Date nextUpdate;
				// 判断rootCrlObject是否存在
				if (rootCrlObject != null) {

					// 取rootcrl下次更新时间
					nextUpdate = rootCrlObject.getNextUpdate();
					// 下次更新时间加提前时间变成long型
					long temp = nextUpdate.getTime() + timeAfter;
					// 获取当前系统时间变成long型
					long now = new Date().getTime();
					// 如果next小于now说明已逾期为防止CRL急速更新需要下次更新时间设置为：当前时间+提前时间
					if (temp < now) {
						nextUpdate = new Date(now + timeAfter);
					// 如果未逾期下次更新时间设置为，下次更新时间加提前时间
					} else {
						nextUpdate = new Date(temp);
					}
					// 取当前执行的Job的Trigger并要转化为SimpleTrigger
					SimpleTrigger trigger = (SimpleTrigger) context.getTrigger();
					// 设置Trigger的开始时间
					trigger.setStartTime(nextUpdate);
					// 调用Scheduler.rescheduleJob(String triggerName, String
					// groupName, Trigger newTrigger)方法重新指定Trigger
					context.getScheduler().rescheduleJob(certId,
							"DEFAULT", trigger);
					// 如果rootCrlObject不存在
				} else if (!crlList.isEmpty()) {
					// 取本次下载的第一个crl
					X509CRLObject crl = crlList.get(0);
					// 获取下次更新时间
					nextUpdate = crl.getNextUpdate();
					// 下次更新时间加提前时间变成long型
					long temp = nextUpdate.getTime() + timeAfter;
					// 获取当前系统时间变成long型
					long now = new Date().getTime();
					// 如果next小于now说明已逾期为防止CRL急速更新需要下次更新时间设置为：当前时间+提前时间
					if (temp < now) {
						nextUpdate = new Date(now + timeAfter);
					// 如果未逾期下次更新时间设置为，下次更新时间加提前时间
					} else {
						nextUpdate = new Date(temp);
					}
					// Without a root CRL, the first non-GRL CRL sets the time. With neither, only
					// a failed run with a timeAfter is rescheduled.
					SimpleTrigger trigger = (SimpleTrigger) context.getTrigger();
					trigger.setStartTime(nextUpdate);
					context.getScheduler().rescheduleJob(certId,
							"DEFAULT", trigger);
				} else if (failure != null && timeAfter > 0) {
					// A failed run with no CRL to time the next one: it runs again timeAfter ms
					// from now. With no timeAfter it is not moved and the job ends, so it does not
					// refire at once.
					SimpleTrigger trigger = (SimpleTrigger) context.getTrigger();
					trigger.setStartTime(new Date(new Date().getTime() + timeAfter));
					context.getScheduler().rescheduleJob(certId,
							"DEFAULT", trigger);
				}
			}

		} catch (SchedulerException e) {
			logger.debug("Reschedule job is failure", e);
			throw new JobExecutionException(e);
		}
		if (failure != null) {
			throw new JobExecutionException(failure);
		}
	}

	/**
	 * 下载指定URL地址的CRL文件
	 * 
	 * @param url
	 *            指定URL地址
	 * @param crlDown
	 *            LdapCrlDownLoad类
	 * @param ldapConfig
	 *            LDAP配置
	 * @return CRL文件对象<code>X509CRLObject</code>
	 */
	public X509CRLObject getCrl(String url, LdapCrlDownLoad crlDown,
			CRLConfig.LdapConfig ldapConfig) throws Exception {
		X509CRLObject crlObject = null;
		// 根据url和配置信息调用具体的方法返回一个结果集
		List<byte[]> entityList = crlDown.download(url, ldapConfig.getUserDn(),
				ldapConfig.getPassWord());
		// Only the first entry returned for the GRL URL is used; an empty result gives null.
		if (!entityList.isEmpty()) {
			// 根据索引取出CRL信息然后转成X509CRLObject
			crlObject = new X509CRLObject(new CertificateList(
					(ASN1Sequence) ASN1Sequence.fromByteArray(entityList.get(0))));

		}
		return crlObject;
	}

	/**
	 * 用于拆分LDAP下CRL URL地址 从List<CrlUrl>中取出Url放置到List<String>中，并将定义为GRL放置于第一位
	 * @param urls
	 *            CRL Url地址List
	 * @return List<String> 拆分后List
	 */
	public List<String> splitUrl(List<CrlUrl> urls) {
		if (urls == null)
			return null;
		List<String> urlList = new ArrayList<String>(urls.size());
		// Starts as an empty string so index 0 always exists; execute skips an empty GRL slot.
		String grl = "";
		for (int i = 0; i < urls.size(); i++) {
			CrlUrl crlUrl = urls.get(i);
			// If several entries are flagged GRL, the last one wins and the others are dropped.
			if (crlUrl.getIsGrl()) {
				grl = crlUrl.getUrl();
			} else {
				urlList.add(crlUrl.getUrl());
			}
		}
		// Inserted after the loop so the GRL is element 0 whatever its position in the input.
		urlList.add(0, grl);
		return urlList;
	}
}
