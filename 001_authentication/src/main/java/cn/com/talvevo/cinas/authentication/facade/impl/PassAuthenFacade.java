/*
 * Passes LDAP configuration records through to LdapDAO for insert, delete, listing, lookup by id
 * and update. Each method makes a single DAO call and turns a CinasDatabaseException into an
 * AuthFacadeManagerException that carries the operation's own message code, its description from
 * MessageCode and the original exception. Nothing is validated here, so null ids or records go
 * straight to the DAO.
 */
package cn.com.talvevo.cinas.authentication.facade.impl;

import cn.com.talvevo.cinas.authentication.MessageCode;
import cn.com.talvevo.cinas.authentication.facade.AuthFacadeManagerException;
import cn.com.talvevo.cinas.authentication.facade.IPassAuthenFacade;
import cn.com.talvevo.cinas.commons.database.authentication.Dao.LdapDAO;
import cn.com.talvevo.cinas.commons.database.authentication.model.Ldap;
import cn.com.talvevo.cinas.commons.database.exception.CinasDatabaseException;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PassAuthenFacade implements
		IPassAuthenFacade {

	private static final Log logger = LogFactory
	.getLog(PassAuthenFacade.class);
	
	/**
	 * Must be injected through setLdapDAO before any method is called; otherwise each call fails
	 * with a NullPointerException.
	 */
	private LdapDAO ldapDAO;
	
	public void insertLdap(Ldap ldap) throws AuthFacadeManagerException {
		try {
			ldapDAO.insert(ldap);
		} catch (CinasDatabaseException e) {
			logger.debug(" insert ldap infomation error,error message: "+e.getMessage());
			// The codes run from 11007070 to 11007074, one each for insert, delete, list, lookup
			// and update.
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007070",MessageCode.getDesc("MESSAGE_CODE_11007070"),e);
		}
	}

	public void deleteLdap(String id) throws AuthFacadeManagerException {
			try {
				ldapDAO.deleteByPrimaryKey(id);
			} catch (CinasDatabaseException e) {
				logger.debug(" delete ldap infomation error,error message: "+e.getMessage());
				throw new AuthFacadeManagerException("MESSAGE_CODE_11007071",MessageCode.getDesc("MESSAGE_CODE_11007071"),e);
			}

	}
	
	
	public List<Ldap> getLdapList() throws AuthFacadeManagerException {
		try {
			return ldapDAO.getAllLdap();
		} catch (CinasDatabaseException e) {
			logger.debug(" get all ldap infomation error,error message: "+e.getMessage());
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007072",MessageCode.getDesc("MESSAGE_CODE_11007072"),e);
		}
	}
	
	public Ldap getLdayById(String id) throws AuthFacadeManagerException {
		try {
			// Returns whatever selectByPrimaryKey yields for the id, with no check for a missing
			// row.
			return ldapDAO.selectByPrimaryKey(id);
		} catch (CinasDatabaseException e) {
			logger.debug(" get ldap infomation by id "+id+" error ,error message: "+e.getMessage());
			// The id is passed to getDesc as well, so the failure description can name the record
			// that was asked for.
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007073",MessageCode.getDesc("MESSAGE_CODE_11007073",id),e);
		}
	}

	public void updateLdap(Ldap ldap) throws AuthFacadeManagerException {
		try {
			// The whole record is handed to updateByPrimaryKey, so the record's own key selects
			// the row to change.
			ldapDAO.updateByPrimaryKey(ldap);
		} catch (CinasDatabaseException e) {
			logger.debug(" delete ldap infomation error,error message: "+e.getMessage());
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007074" ,MessageCode.getDesc("MESSAGE_CODE_11007074"),e);
		}
	}


	public LdapDAO getLdapDAO() {
		return ldapDAO;
	}
	public void setLdapDAO(LdapDAO ldapDAO) {
		this.ldapDAO = ldapDAO;
	}

}
