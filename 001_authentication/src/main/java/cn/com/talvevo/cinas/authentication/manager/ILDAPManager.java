package cn.com.talvevo.cinas.authentication.manager;

import cn.com.talvevo.cinas.authentication.manager.support.LdapContextSource;
import cn.com.talvevo.cinas.commons.database.exception.CinasDatabaseException;

/**
 * 取得定义在LDAP表中的配置项
 */
public interface ILDAPManager {
	/**
	 * 取得当前的ldap上下文
	 * 
	 * @return
	 * @throws CinasDatabaseException
	 *             数据库读取异常
	 */
	public LdapContextSource getLdapContext() throws CinasDatabaseException;

	/**
	 * 根据配置ID取得当前的ldap上下文
	 * 
	 * @return
	 * @throws CinasDatabaseException
	 *             数据库读取异常
	 */
	public LdapContextSource getLdapContext(String configId)
			throws CinasDatabaseException;

}
