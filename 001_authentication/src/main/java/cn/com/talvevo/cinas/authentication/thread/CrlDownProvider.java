/*
 * Schedules Quartz CRL download jobs, one per root certificate, using cert_id as both the job name
 * and the trigger name in group "DEFAULT". provide walks every CRL config from rootCertManager and
 * keeps those whose Cert from certFacade has check type SV_CRL or SV_OCSP_CRL and whose policy is
 * not NOT_UPDATE. It passes each of these to addTask. refresh does the same for a single cert_id
 * after first removing that certificate's existing job. addTask removes any old job, then binds a
 * JobDetail from getJob to a Trigger from getTrigger. The three injected collaborators must be set
 * before provide or refresh runs.
 */
package cn.com.talvevo.cinas.authentication.thread;

import cn.com.talvevo.cinas.authentication.certauthen.CertAuthentication;
import cn.com.talvevo.cinas.authentication.facade.ICertAuthenFacade;
import cn.com.talvevo.cinas.authentication.facade.ICrlFacade;
import cn.com.talvevo.cinas.authentication.manager.config.CRLConfig;
import cn.com.talvevo.cinas.authentication.manager.impl.RootCertManager;
import cn.com.talvevo.cinas.commons.database.authentication.model.Cert;
import cn.com.talvevo.cinas.task.ITaskProvider;

import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.TriggerUtils;

/**
 * CRL下载Quartz任务分派 <code> CrlDownProvider.java</code> <br>
 */

public class CrlDownProvider implements ITaskProvider {
	// 定义一个日志对象
	private static final Log logger = LogFactory
			.getLog(CrlDownProvider.class);
	// 根证书管理器，通过set方法注入
	private RootCertManager rootCertManager;

	/**
	 * Supplies the Cert for each cert_id, and its check type decides whether a CRL job is
	 * scheduled at all.
	 */
	private ICertAuthenFacade certFacade;
	// CRL门面，通过set方法注入
	private ICrlFacade crlFacade;

	/**
	 * 根据下载时间规则建立CRL下载任务 一个rootCert一个crl配置，一个crl配置只建立一个Trigger
	 * 
	 * @throws Exception
	 */
	public void provide(Scheduler scheduler) throws Exception {
		// 从内存中取所有crl配置信息放入到CRLConfig对象中
		List<CRLConfig> crlList = rootCertManager.getAllCrlConfig();
		// With no configs there is nothing to schedule, so the scheduler is left untouched.
		if (crlList == null || crlList.isEmpty())
			return;
		// A configuration that cannot be scheduled is thrown after the others have their jobs.
		Exception failure = null;
		// 根据CRL---Cert_id信息从内存中取数据库中的cert对象数据
		for (CRLConfig crlConfig : crlList) {
			Cert cert = certFacade.queryRootCertConfig(crlConfig
					.getCert_id());
			if (cert != null) {
				// 判断此根证书的检查类型
				int checkType = cert.getChecktpye();
				// Only certificates checked by SV_CRL or SV_OCSP_CRL get a download job, and all
				// other check types are skipped.
				if (checkType == CertAuthentication.SV_CRL
						|| checkType == CertAuthentication.SV_OCSP_CRL) {
					if (crlConfig == null)
						continue;
					// 判断更新策略如果不是手动更新则增加任务
					int policy = crlConfig.getUpdatepolicy();
					if (policy != CRLConfig.NOT_UPDATE) {
						try {
							addTask(scheduler, crlConfig);
						} catch (Exception e) {
							// If several configs fail, each one overwrites the previous exception,
							// so only the last exception reaches the caller.
							failure = e;
						}
					}
				}
			}
		}
		if (failure != null) {
			throw failure;
		}
	}

	/**
	 * 更新CRL定时线程策略
	 * 
	 * @param arg
	 *            根证书ID
	 * @throws Exception
	 */
	public void refresh(Scheduler scheduler, Object arg) throws Exception {
		// 根据CRL---Cert_id信息从内存中取cert_id数据
		String cert_id = (String) arg;
		// 获取已存在的同一任务的JobDetail定义
		JobDetail oldJob = scheduler.getJobDetail(cert_id,
				"DEFAULT");
		// 判断已存在的同一任务是否存在
		if (oldJob != null) {
			// 暂停已有的trigger
			scheduler.pauseTrigger(cert_id, "DEFAULT");
			// 移除原有的trigger
			scheduler.unscheduleJob(cert_id, "DEFAULT");
			// 删除原有的JobDetail
			scheduler.deleteJob(cert_id, "DEFAULT");
		}
		// 判断cert_id对应的cert的检查策略
		Cert cert = certFacade.queryRootCertConfig(cert_id);
		// 如果cert存在
		if (cert != null) {
			// 判断此根证书的检查类型
			int checkType = cert.getChecktpye();
			// 如果checkType等于1或3
			if (checkType == CertAuthentication.SV_CRL
					|| checkType == CertAuthentication.SV_OCSP_CRL) {
				// 从内存中取得该cert_id下的crl配置
				CRLConfig crlConfig = rootCertManager.getCrlConfig(cert_id);
				// 如果crlConfig存在
				if (crlConfig != null) {
					// 判断更新策略，查出crl配置对应的更新策略是否是手动更新 如果不是则更新定时线程策略
					int policy = crlConfig.getUpdatepolicy();
					// With NOT_UPDATE the old job stays removed and no new job is added.
					if (policy != CRLConfig.NOT_UPDATE) {
						// 添加新的jobDetail和trigger
						addTask(scheduler, crlConfig);
					}
				}
			}
		}
	}

	/**
	 * add CRL下载任务
	 * 
	 * @param crlConfig
	 *            CRL下载配置
	 * @throws Exception
	 */
	protected void addTask(Scheduler scheduler, CRLConfig crlConfig) throws Exception {

		// cert_id names both the JobDetail and the Trigger, so a second call for the same
		// certificate replaces its job instead of adding another one.
		String cert_id = crlConfig.getCert_id();
		// 获取已存在JobDetail
		JobDetail oldJob = scheduler.getJobDetail(cert_id,
				"DEFAULT");
		// 判断JobDetail是否存在(以cert_id做唯一标识)，存在则将原有JobDetail中的Trigger删除，并删除JobDetail
		if (oldJob != null) {
			scheduler.pauseTrigger(cert_id, "DEFAULT");// 停止已存在的trigger
			scheduler.unscheduleJob(cert_id, "DEFAULT");// 移除原有的trigger
			scheduler.deleteJob(cert_id, "DEFAULT");// 删除原有的JobDetail
		}
		// 判断更新策略
		int policy = crlConfig.getUpdatepolicy();
		// With NOT_UPDATE this call only removes the old job and schedules nothing.
		if (policy != CRLConfig.NOT_UPDATE) {
			// 调用getJob方法返回任务类型 quartz中Job
			JobDetail job = getJob(crlConfig);
			// 添加更新策略
			job.getJobDataMap().put("updatePolicy", policy);
			// 添加提前时间
			int timeAfter = crlConfig.getCrltime_after();
			// The download tasks read updatePolicy and timeAfter back when they reschedule, and
			// they add timeAfter as milliseconds to the CRL's next update time.
			job.getJobDataMap().put("timeAfter", timeAfter);
			// 调用getTrigger返回触发器 quartz中Trigger
			Trigger trigger = getTrigger(crlConfig);
			// Quartz中Scheduler.scheduleJob(JobDetail jobDetail, Trigger
			// trigger)方法绑定JobDetail和Trigger
			Date ft = scheduler.scheduleJob(job, trigger);
			if (logger.isDebugEnabled()) {
				logger.debug(new StringBuilder("Task [").append(
						job.getName()).append("] will begin running at: ")
						.append(ft).append(".").toString());
			}
		}
	}

	/**
	 * 取得下载JOB
	 * 
	 * @param crlConfig
	 *            CRL下载配置
	 * @return JOB对象{@link CrlLdapDownTask} {@link CrlWebDownTask}
	 * @throws Exception
	 */
	protected JobDetail getJob(CRLConfig crlConfig) throws Exception {
		String cert_id = crlConfig.getCert_id();
		// The match below is case-sensitive after trimming, so "ldap" is rejected, and a null down
		// type throws NullPointerException here.
		String downType = crlConfig.getDowntype().trim();
		// 定义JobDetail
		JobDetail job = null;
		// 如果下载方式为LDAP
		if ("LDAP".equals(downType)) {
			// The job class decides the transport. CrlLdapDownTask reads "ldapConfig" and
			// CrlWebDownTask reads "webConfig", and both read "cert_id" and "crlFacade" from this
			// map.
			job = new JobDetail(cert_id, "DEFAULT",
					CrlLdapDownTask.class);
			// 将LDAP类型的下载内容存入job中
			job.getJobDataMap().put("ldapConfig",
					crlConfig.getLdap());
			job.getJobDataMap().put("cert_id", cert_id);
			job.getJobDataMap().put("crlFacade", crlFacade);

		} else if ("HTTP".equals(downType)) {
			job = new JobDetail(cert_id, "DEFAULT",
					CrlWebDownTask.class);
			// 将HTTP类型的下载内容存入job中
			job.getJobDataMap().put("webConfig",
					crlConfig.getHttp());
			job.getJobDataMap().put("cert_id", cert_id);
			job.getJobDataMap().put("crlFacade", crlFacade);

		} else {
			// An unknown down type throws here, after addTask has already deleted the old job, so
			// the certificate is left without a job; provide collects this exception and
			// continues.
			throw new Exception();
		}
		job.getJobDataMap().put("downType", downType);
		return job;
	}

	/**
	 * add CRL下载任务 生成trigger
	 * 
	 * @param crlConfig
	 *            CRL下载配置
	 * @return Trigger<b><code>SimpleTrigger</code></b>
	 * @throws Exception
	 */
	protected Trigger getTrigger(CRLConfig crlConfig) throws Exception {
		String cert_id = crlConfig.getCert_id();
		Trigger trigger = null;
		// 获取更新策略
		int policy = crlConfig.getUpdatepolicy();
		if (policy == CRLConfig.TIME_UPDATE) {
			// 获得更新时间（时间间隔）
			long time = crlConfig.getUpdatetime();
			// 获取更新单位：1、秒（s） 2、分钟（m） 3、小时（h） 4、日（d）
			char type = crlConfig.getUpdatetime_type();
			// 通过更新单位将时间间隔转换为毫秒
			switch (type) {
			// A unit not listed here falls through with time unchanged, so the value is taken as
			// milliseconds. For example, 6 with 'h' becomes 6 * 3600000 = 21600000 ms between
			// runs.
			case 'd':
			case 'D':
				time = time * 86400000L;
				break;
			case 'h':
			case 'H':
				time = time * 3600000L;
				break;
			case 'm':
			case 'M':
				time = time * 60000;
				break;
			case 's':
			case 'S':
				time = time * 1000;
				break;
			}
			// 创建SimpleTrigger
			SimpleTrigger strigger = new SimpleTrigger();
			// 设置开始时间
			strigger.setStartTime(new Date());
			// 将重复执行设置为无穷
			strigger.setRepeatCount(SimpleTrigger.REPEAT_INDEFINITELY);
			// 设置重复执行的时间间隔
			strigger.setRepeatInterval(time);
			trigger = strigger;
		} else if (policy == CRLConfig.CRLTIE_UPDATE) {
			// The trigger fires once at once, and the download task then moves this same trigger
			// to the CRL's next update time.
			trigger = TriggerUtils.makeImmediateTrigger(0, 0L);// 创建立即执行一次的触发器
		// 如果更新策略不是前两种则抛出异常
		} else {
			// As in getJob, this throws after addTask has removed any old job, so nothing replaces
			// it.
			throw new Exception();
		}
		// 配置
		trigger.setName(cert_id);
		// The group and job link match the JobDetail from getJob, so scheduleJob binds them and a
		// later addTask or refresh finds both by cert_id.
		trigger.setGroup("DEFAULT");
		trigger.setJobName(cert_id);
		trigger.setJobGroup("DEFAULT");
		return trigger;
	}

	/**
	 * @return the rootCertManager
	 */
	public RootCertManager getRootCertManager() {
		return rootCertManager;
	}

	/**
	 * @param rootCertManager
	 *            the rootCertManager to set
	 */
	public void setRootCertManager(RootCertManager rootCertManager) {
		this.rootCertManager = rootCertManager;
	}

	/**
	 * @return the crlFacade
	 */
	public ICrlFacade getCrlFacade() {
		return crlFacade;
	}

	/**
	 * @param crlFacade
	 *            the crlFacade to set
	 */
	public void setCrlFacade(ICrlFacade crlFacade) {
		// This instance is placed into each JobDetail's data map when getJob runs, so jobs that
		// are already scheduled keep the facade they were given.
		this.crlFacade = crlFacade;
	}

	
	/**
	 * 获取 certFacade 
	 * 
	 * @return certFacade
	 */
	public ICertAuthenFacade getCertFacade() {
	
		return certFacade;
	}

	/**
	 * 设置certFacade
	 * 
	 * @param certFacade
	 */
	public void setCertFacade(ICertAuthenFacade certFacade) {
	
		this.certFacade = certFacade;
	}

	
}
