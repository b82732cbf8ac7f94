package cn.com.talvevo.cinas.task;

import org.quartz.Scheduler;

/**
 * 任务宿主程序调用的任务提供者接口：启动时由provide在调度器上建立任务，配置变化时由refresh更新任务。
 */
public interface ITaskProvider {

	/**
	 * 在调度器上建立本提供者的全部任务
	 * 
	 * @param scheduler
	 *            任务宿主的调度器
	 * @throws Exception
	 */
	public void provide(Scheduler scheduler) throws Exception;

	/**
	 * 按参数所指的配置重建任务
	 * 
	 * @param scheduler
	 *            任务宿主的调度器
	 * @param arg
	 *            提供者自己解释的参数
	 * @throws Exception
	 */
	public void refresh(Scheduler scheduler, Object arg) throws Exception;
}
