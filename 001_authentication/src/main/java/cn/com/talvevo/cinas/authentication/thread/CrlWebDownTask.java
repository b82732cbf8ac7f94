package cn.com.talvevo.cinas.authentication.thread;

import cn.com.talvevo.cinas.authentication.crldown.WebCrlDownLoad;
import cn.com.talvevo.cinas.authentication.facade.AuthFacadeManagerException;
import cn.com.talvevo.cinas.authentication.facade.ICrlFacade;
import cn.com.talvevo.cinas.authentication.manager.config.CRLConfig;
import cn.com.talvevo.cinas.commons.database.authentication.model.CrlUrl;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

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
 * web CRL下载类 <code>CrlWebDownTask.java</code><br>
 */
public final class CrlWebDownTask implements Job {
	// 定义一个 日志对象
	private static final Log logger = LogFactory
			.getLog(CrlWebDownTask.class);

	/**
	 * 从数据对象中获得CRL下载信息取CRL URL并进行拆分从List<CrlUrl>中取出Url放置到List<URL>中，
	 * 并将定义为GRL放置于第一位 并根据URL地址取得对应文件信息插入内存与数据库中
	 */
	public void execute(JobExecutionContext context) throws JobExecutionException {
		// 得到任务的数据对象，并取得webConfig
		CRLConfig.HttpConfig http = (CRLConfig.HttpConfig) context.getJobDetail()
				.getJobDataMap().get("webConfig");
		// 定义一个 X509CRLObject对象的集合。用来接取存储CRL
		List<X509CRLObject> crlList = new ArrayList<X509CRLObject>();
		// 取出crlFacade
		ICrlFacade facade = (ICrlFacade) context.getJobDetail()
				.getJobDataMap().get("crlFacade");
		// 取出cert_id
		String cert_id = (String) context.getJobDetail().getJobDataMap()
				.get("cert_id");
		// A failed download, parse or store; it reaches Quartz as JobExecutionException once the
		// trigger is moved. The catches below report their errors the same way.
		Throwable failure = null;
		try {
			// 将webConfig中的CRL URL 转化为URL对象集合
			List<URL> urlList = splitUrl(http.getCrlUrlList());
			X509CRLObject rootCrlObject = null;
			// 判断URL对象集合是否存在
			if (urlList != null) {
				try {
					// 创建HTTP方式的CRL下载器
					WebCrlDownLoad crlDown = new WebCrlDownLoad();
					// 根据URL集合的第一个元素判断GRL是否为空
					boolean isNotNullUrl = isUrl(urlList.get(0));
					// Index 0 is either the GRL or the placeholder from splitUrl. It is removed in
					// both branches, so the later download covers only non-GRL URLs.
					if (!isNotNullUrl) {
						// 如果传的GRL为null则把 这个null跳过 此时的ROOT为空
						urlList.remove(0);
					} else {
						// 定义一个URL对象集合
						List<URL> paramList = new ArrayList<URL>();
						// 将URL集合的第一个元素添加到URL对象集合
						paramList.add(urlList.get(0));
						// 下载GRL，获得字节数据对象集合
						List<byte[]> rootCrlList = crlDown.download(paramList);
						// 如果rootCrlList不为空，则新建X509CRLObject对象。
						if (!rootCrlList.isEmpty()) {
							// 把下载的GRL作为新的GRL
							rootCrlObject = new X509CRLObject(
									new CertificateList(
											(ASN1Sequence) ASN1Sequence
													.fromByteArray(rootCrlList
															.get(0))));
						}
						// 删除URL集合的第一个 元素
						urlList.remove(0);
					}
					// 执行下载操作，获得字节数据对象集合（按顺序不包括ROOT）
					List<byte[]> entityList = crlDown.download(urlList);
					// 判断字节数据对象集合是否存在，并遍历生成X509CRLObject对象
					if (entityList != null) {
						for (int i = 0; i < entityList.size(); i++) {
							// 根据字节数据对象集合新建X509CRLObject对象
							X509CRLObject crlObject = new X509CRLObject(
									new CertificateList(
											(ASN1Sequence) ASN1Sequence
													.fromByteArray(entityList
															.get(i))));
							// 将X509CRLObject对象放入集合crlList
							crlList.add(crlObject);
						}
					}
				} catch (Throwable e) {
					// A download or parse failure ends this block. A root CRL parsed so far is
					// kept; a part of the other CRLs is not stored, so the stored ones stay whole.
					logger
							.debug("download crl file failed according to url config");
					failure = e;
					crlList.clear();
				}
			}
			// 更新Service和内存中得CRL
			try {
				facade.updateCrlInfo(cert_id, crlList, rootCrlObject);
			} catch (AuthFacadeManagerException e) {
				logger.debug("updateCrlInfo is failure", e);
				failure = e;
			}
			/* 下载成功后，重新设置下次下载时间 */
			// 取得更新策略
			int updatePolicy = (Integer) context.getJobDetail()
					.getJobDataMap().get("updatePolicy");
			// 取得提前时间
			int timeAfter = (Integer) context.getJobDetail().getJobDataMap()
					.get("timeAfter");
			// 判断updatePolicy更新策略等于2(按CRL下次更新时间更新)，则执行以下方法
			if (updatePolicy == CRLConfig.CRLTIE_UPDATE) {
				// 定义一个时间类型的变量
				Date nextUpdate;
				// 判断rootCrlObject是否存在
				if (rootCrlObject != null) {
					// 获得该CRL下一次更新时间
					nextUpdate = rootCrlObject.getNextUpdate();
					// 将下一次更新时间和提前时间相加
					long temp = nextUpdate.getTime() + timeAfter;
					// 获得当前时间
					long now = new Date().getTime();
					// 如果当前时间>下一次更新时间+提前时间，则取当前时间+提前时间
					if (temp < now) {
						// Same rule as the LDAP task: nextUpdate + timeAfter, or now + timeAfter
						// if that is already past.
						nextUpdate = new Date(now + timeAfter);
					} else {
						nextUpdate = new Date(temp);
					}
					// 取得当前执行的Job的Trigger
					SimpleTrigger trigger = (SimpleTrigger) context.getTrigger();
					// 重新设置Trigger的开始时间
					trigger.setStartTime(nextUpdate);
					// 调用Scheduler.rescheduleJob(String triggerName, String
					// groupName, Trigger newTrigger)方法重新指定Trigger
					context.getScheduler().rescheduleJob(cert_id,
							"DEFAULT", trigger);
					// 如果rootCrlObject不存在
				} else if (!crlList.isEmpty()) {
					// 取刚更新的crlList第一个值给crl
					X509CRLObject crl = crlList.get(0);
					// 获得该CRL下一次更新时间
					nextUpdate = crl.getNextUpdate();
					// 将下一次更新时间和提前时间相加
					long temp = nextUpdate.getTime() + timeAfter;
					// 获得当前时间
					long now = new Date().getTime();
					// 如果当前时间>下一次更新时间+提前时间，则取当前时间+提前时间
					if (temp < now) {
						nextUpdate = new Date(now + timeAfter);
					} else {
						nextUpdate = new Date(temp);
					}
					// 取得当前执行的Job的Trigger
					SimpleTrigger trigger = (SimpleTrigger) context.getTrigger();
					// 重新设置Trigger的开始时间
					trigger.setStartTime(nextUpdate);
					// 调用Scheduler.rescheduleJob(String triggerName, String
					// groupName, Trigger newTrigger)方法重新指定Trigger
					context.getScheduler().rescheduleJob(cert_id,
							"DEFAULT", trigger);
				} else if (failure != null && timeAfter > 0) {
					// A failed run with no CRL to time the next one: it runs again timeAfter ms
					// from now. With no timeAfter it is not moved and the job ends, so it does not
					// refire at once.
					SimpleTrigger trigger = (SimpleTrigger) context.getTrigger();
					trigger.setStartTime(new Date(new Date().getTime() + timeAfter));
					context.getScheduler().rescheduleJob(cert_id,
							"DEFAULT", trigger);
				}
			}
		} catch (MalformedURLException e) {
			// splitUrl throws this for any malformed configured URL, so one bad entry stops the
			// whole run before any download.
			logger
					.debug("download crl file failed according to url config");
			throw new JobExecutionException(e);
		} catch (SchedulerException e) {
			logger.debug(new StringBuilder(
					"Reschedule job is failure:").append(e).toString());
			throw new JobExecutionException(e);
		} catch (Exception e) {
			logger.debug(new StringBuilder("create X509CRLObject is failure:")
					.append(e).toString());
			throw new JobExecutionException(e);
		}
		if (failure != null) {
			throw new JobExecutionException(failure);
		}
	}

	/**
	 * 判断URL是否为空
	 * 
	 * @param url
	 * @return true 或 false
	 */
	private boolean isUrl(URL url) {
		String strUrl = url.toString();
		// Matches the placeholder splitUrl inserts when no GRL is set. A real URL containing this
		// text would also be treated as absent.
		if (strUrl.indexOf("urlisnull") != -1) {
			return false;
		}
		return true;
	}

	/**
	 * 用于拆分HTTP下CRL URL地址 从List<CrlUrl>中取出Url放置到List<URL>中，
	 * 并将定义为GRL放置于第一位
	 * 
	 * @param urls
	 *            CRL URL List配置
	 * @return List<URL>
	 * @throws MalformedURLException
	 */
	public List<URL> splitUrl(List<CrlUrl> urls)
			throws MalformedURLException {
		// 列表不存在时返回null
		if (urls == null)
			return null;
		// 初始化返回列表
		List<URL> urlList = new ArrayList<URL>();
		CrlUrl grl = null;
		// 根据长度循环拆分URL从CrlUrl转为URL并放置于返回List中
		for (int i = 0; i < urls.size(); i++) {
			CrlUrl crlUrl = urls.get(i);
			// 如果取出的CrlUrl的isGrl=true那么将其设置为定义为GRL放置于第一位
			if (crlUrl.getIsGrl()) {
				// If several entries are flagged GRL, the last one wins.
				grl = urls.get(i);
			} else {
				// 非GRL的URL加入返回列表
				urlList.add(new URL(crlUrl.getUrl()));
			}
		}
		// A placeholder keeps the GRL slot at index 0 even when none is configured; execute
		// recognises and drops it through isUrl.
		if (grl != null && grl.getUrl() != null && !"".equals(grl.getUrl())) {
			urlList.add(0, new URL(grl.getUrl()));
		} else {
			urlList.add(0, new URL("http://urlisnull"));
		}
		return urlList;
	}
}
