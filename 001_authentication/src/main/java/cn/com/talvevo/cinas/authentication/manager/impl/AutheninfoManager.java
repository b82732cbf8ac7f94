/*
 * Loads authentication settings rows from AutheninfoDAO into a map shared by all instances and
 * answers configuration questions from it. load() turns each DAO row into an AutheninfoSource
 * through getAllSystype(). It files single settings under their systype key and gathers the
 * AUTH_TYPE and PASS_TYPE rows into lists. The getters read only that map, so load() must have run
 * before any of them is called. Each update method writes through the DAO and then calls load(),
 * so the map again matches the database.
 */
package cn.com.talvevo.cinas.authentication.manager.impl;

import cn.com.talvevo.cinas.authentication.manager.IAutheninfoManager;
import cn.com.talvevo.cinas.authentication.manager.support.AutheninfoSource;
import cn.com.talvevo.cinas.commons.database.authentication.Dao.AutheninfoDAO;
import cn.com.talvevo.cinas.commons.database.authentication.model.Autheninfo;
import cn.com.talvevo.cinas.commons.database.exception.CinasDatabaseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds authentication settings in a static map shared by every instance; load() replaces the
 * whole map once it is read, and each update method calls it again.
 */
public class AutheninfoManager implements IAutheninfoManager {
	/**
	 * Injected through setAutheninfoDAO; load() and every update method depend on it being set.
	 */
	private AutheninfoDAO autheninfoDAO;
	/**
	 * Keys are systype strings. Values are either one AutheninfoSource or, under AUTH_TYPE and
	 * PASS_TYPE, a List of them. Because the field is volatile, the reference that load() swaps in
	 * is visible to other threads at once.
	 */
	public static volatile Map authInfoMap = null;

	@Override
	public void load() throws CinasDatabaseException {
		try {
			// The new map is filled before it is assigned, so readers never see it half read; if
			// the DAO throws, the settings loaded before stay and the error reaches the caller.
			Map authInfoMap = new HashMap();
			List<AutheninfoSource> authTypeList = new ArrayList<AutheninfoSource>();//认证方式
			List<AutheninfoSource> passTypeList = new ArrayList<AutheninfoSource>();//口令认证的用户源
			List<AutheninfoSource> list = getAllSystype();
			// A row whose systype matches none of the checks below is dropped. If two rows share a
			// single-valued systype such as CERT_AUTH_LENGTH, the later row in DAO order
			// overwrites the earlier one.
			for(AutheninfoSource authen : list){
				if("AUTH_TYPE".equals(authen.getSystype())) authTypeList.add(authen);
				if("PASS_TYPE".equals(authen.getSystype())) passTypeList.add(authen);
				if("IF_CKECK_DEVC".equals(authen.getSystype())) authInfoMap.put("IF_CKECK_DEVC", authen);
				if("IF_CKECK_CERT_VALIDDAY".equals(authen.getSystype())) authInfoMap.put("IF_CKECK_CERT_VALIDDAY", authen);
				if("CERT_AUTH_LENGTH".equals(authen.getSystype())) authInfoMap.put("CERT_AUTH_LENGTH", authen);
				if("IF_CKECK_CAPTCHA".equals(authen.getSystype())) authInfoMap.put("IF_CKECK_CAPTCHA", authen);
			}
			// Both list keys are stored even when empty, so getPassAuthType finds an empty list
			// rather than a missing key when there are no PASS_TYPE rows.
			authInfoMap.put("AUTH_TYPE", authTypeList);
			authInfoMap.put("PASS_TYPE", passTypeList);
			AutheninfoManager.authInfoMap = authInfoMap;
		}
		catch (CinasDatabaseException e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	private List<AutheninfoSource> getAllSystype() throws CinasDatabaseException{
		List<AutheninfoSource> autheninfoSourceList = new ArrayList<AutheninfoSource>();
		List authenInfoList = autheninfoDAO.getAllAuthenInfo();
		// A null list from the DAO gives an empty result, which load() turns into a map holding
		// only the two empty lists.
		for(int i=0; authenInfoList!=null && i<authenInfoList.size(); i++){
			Autheninfo autheninfo = (Autheninfo)authenInfoList.get(i) ;
			AutheninfoSource autheninfoSource =new AutheninfoSource();
			autheninfoSource.setSystype(autheninfo.getSysType());
			autheninfoSource.setSysvalue(autheninfo.getSysValue());
			autheninfoSource.setIsvalidated(autheninfo.isIsvalid());
			autheninfoSourceList.add(autheninfoSource);
		}
		return autheninfoSourceList;
	}

	@Override
	public Integer getCertAuthLength() throws CinasDatabaseException {
		AutheninfoSource source = (AutheninfoSource)authInfoMap.get("CERT_AUTH_LENGTH");
		// A disabled entry gives 0 whatever its stored value. An enabled value of "12" gives 12,
		// while a non-numeric value throws NumberFormatException.
		if(source.isIsvalidated()) return Integer.parseInt(source.getSysvalue());
		else return 0;
	}

	@Override
	public boolean isCertAuth() throws CinasDatabaseException {
		// Reports true without consulting the map or the DAO.
		return true;
	}

	@Override
	public boolean isCheckValitity() throws CinasDatabaseException {
		AutheninfoSource source = (AutheninfoSource)authInfoMap.get("IF_CKECK_CERT_VALIDDAY");
		// Boolean.parseBoolean returns true only for "true" in any letter case, so an enabled
		// entry holding "1" or "yes" still yields false; the same holds for the device and captcha
		// checks below.
		if(source.isIsvalidated()) return Boolean.parseBoolean(source.getSysvalue());
		else return false;
	}

	@Override
	public boolean isValidateDevice() throws CinasDatabaseException {
		AutheninfoSource source = (AutheninfoSource)authInfoMap.get("IF_CKECK_DEVC");
		if(source.isIsvalidated()) return Boolean.parseBoolean(source.getSysvalue());
		else return false;
	}

	@Override
	public boolean isCaptcha() {
		AutheninfoSource source = (AutheninfoSource)authInfoMap.get("IF_CKECK_CAPTCHA");
		if(source.isIsvalidated()) return Boolean.parseBoolean(source.getSysvalue());
		else return false;
	}

	@Override
	public AutheninfoDAO getAutheninfoDAO() {
		return autheninfoDAO;
	}

	@Override
	public void setAutheninfoDAO(AutheninfoDAO autheninfoDAO) {
		this.autheninfoDAO = autheninfoDAO;
	}

	@Override
	public void updateAuthen(String sysType, String sysValue) throws CinasDatabaseException {
		autheninfoDAO.updateAuthen(sysType,sysValue);
		load();
	}

	@Override
	public void updateIsvalid(String sysType, String sysValue, boolean isvalid) throws CinasDatabaseException {
		autheninfoDAO.updateIsvalid(sysType,sysValue,isvalid);
		load();
	}
	
	@Override
	public void updatePassType(String passType) throws CinasDatabaseException {
		// Any value other than "LDAP", null included, enables UMS instead. Exactly one of the two
		// PASS_TYPE rows is left valid before the reload.
		if("LDAP".equals(passType)){
			autheninfoDAO.updateIsvalid("PASS_TYPE", "LDAP", true);
			autheninfoDAO.updateIsvalid("PASS_TYPE", "UMS", false);
		}else {
			autheninfoDAO.updateIsvalid("PASS_TYPE", "LDAP", false);
			autheninfoDAO.updateIsvalid("PASS_TYPE", "UMS", true);
		}
		load();
	}

	public String getPassAuthType() {
		List list = (List)authInfoMap.get("PASS_TYPE");
		String result = null;
		// Returns the value of the first enabled PASS_TYPE entry in DAO order, or null when none
		// is enabled.
		for(int i=0; list != null && i<list.size(); i++){
			AutheninfoSource source = (AutheninfoSource) list.get(i);
			if(source.isIsvalidated()) {
				result = source.getSysvalue();
				break;
			}
		}
		return result;
	}
}
