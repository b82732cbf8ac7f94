/*
 * Builds LdapContextSource objects from LDAP rows kept by LdapDAO, copying the URL, base, user DN,
 * password and user node into the constructor. The no-argument lookup takes the first row returned
 * by getAllLdap() and gives null when there are none. The id lookup reads one row by primary key.
 */
package cn.com.talvevo.cinas.authentication.manager.impl;

import cn.com.talvevo.cinas.authentication.manager.ILDAPManager;
import cn.com.talvevo.cinas.authentication.manager.support.LdapContextSource;
import cn.com.talvevo.cinas.commons.database.authentication.Dao.LdapDAO;
import cn.com.talvevo.cinas.commons.database.authentication.model.Ldap;
import cn.com.talvevo.cinas.commons.database.exception.CinasDatabaseException;

import java.util.List;

/**
 * LDAP管理类。
 * <p>本类实现了<code>ILDAPManager</code>,实现了对LDAP的获取</p>
 * 
 *
 */
public class LDAPManager implements ILDAPManager {
	
	private LdapDAO ldapDAO;

	public LdapContextSource getLdapContext()
			throws CinasDatabaseException {
		// Only index 0 is used when several rows exist, so which configuration wins depends on the
		// order the DAO returns them in.
		List ldapList = ldapDAO.getAllLdap();
		if(ldapList.isEmpty()){
			return null;
		}
		if(ldapList.size()>0){
			Ldap ldap = (Ldap)ldapList.get(0);
			LdapContextSource ldapContextSource = new LdapContextSource
							(ldap.getUrl(),ldap.getBase(),ldap.getUserDn(),
									ldap.getPassWord(),ldap.getUserNode());
			return ldapContextSource;
		}
		return null;
	}

	public LdapDAO getLdapDAO() {
		return ldapDAO;
	}

	public void setLdapDAO(LdapDAO ldapDAO) {
		this.ldapDAO = ldapDAO;
	}

	@Override
	public LdapContextSource getLdapContext(String id) throws CinasDatabaseException {
		// The row is used directly, with no empty-result branch as in the no-argument lookup.
		Ldap ldap = ldapDAO.selectByPrimaryKey(id);
		LdapContextSource ldapContextSource = new LdapContextSource
				(ldap.getUrl(),ldap.getBase(),ldap.getUserDn(),
						ldap.getPassWord(),ldap.getUserNode());
		return ldapContextSource;
	}

}
