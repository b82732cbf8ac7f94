package cn.com.talvevo.cinas.authentication.facade;

import cn.com.talvevo.cinas.commons.database.authentication.model.Ldap;
import cn.com.talvevo.cinas.commons.database.exception.CinasDatabaseException;

import java.util.List;

/**
 * Every method declares CinasDatabaseException next to AuthFacadeManagerException, so callers must
 * handle raw database errors. The certificate facade wraps those errors instead.
 */
public interface IPassAuthenFacade {
	
	/**
	 * 查询验证配置信息列表
	 * 
	 * @return
	 * @throws AuthFacadeManagerException
	 * @throws CinasDatabaseException
	 */
	List<Ldap> getLdapList() throws CinasDatabaseException, AuthFacadeManagerException;

	/**
	 * 新增验证配置信息
	 * 
	 * @param ldap
	 * @throws AuthFacadeManagerException
	 * @throws CinasDatabaseException
	 */
	void insertLdap(Ldap ldap) throws CinasDatabaseException, AuthFacadeManagerException;
	
	/**
	 * 删除验证配置信息
	 * 
	 * @param id
	 * @throws AuthFacadeManagerException
	 * @throws CinasDatabaseException
	 */
	void deleteLdap(String id) throws CinasDatabaseException, AuthFacadeManagerException;
	
	/**
	 * 根据ID查询验证配置信息 
	 * 
	 * @param id
	 * @return
	 * @throws AuthFacadeManagerException
	 * @throws CinasDatabaseException
	 */
	Ldap getLdayById(String id) throws CinasDatabaseException, AuthFacadeManagerException;
	
	/**
	 * 更新验证配置信息
	 * 
	 * @param ldap
	 * @throws AuthFacadeManagerException
	 * @throws CinasDatabaseException
	 */
	void updateLdap(Ldap ldap) throws CinasDatabaseException, AuthFacadeManagerException;
	
}
