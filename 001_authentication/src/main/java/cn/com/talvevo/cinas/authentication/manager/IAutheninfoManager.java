package cn.com.talvevo.cinas.authentication.manager;

import cn.com.talvevo.cinas.commons.database.authentication.Dao.AutheninfoDAO;
import cn.com.talvevo.cinas.commons.database.exception.CinasDatabaseException;

/**
 * <p>
 * IAutheninfoManager
 * </p>
 * 取得定义在授权信息表中的配置项
 */
public interface IAutheninfoManager {
	
	public static final String AUTH_TYPE = "AUTH_TYPE";
	/**
	 * ldap配置id
	 */
	public static final String PASS_TYPE = "PASS_TYPE";
	
	/**
	 * 证书填写时，检查key管理系统
	 */
	public static final String IF_CKECK_DEVC = "IF_CKECK_DEVC";
	
	/**
	 * 证书填写时，判断证书有效期是否过期
	 */
	public static final String IF_CKECK_CERT_VALIDDAY = "IF_CKECK_CERT_VALIDDAY";
	
	/**
	 * 证书认证时，对 extension的长度校验
	 */
	public static final String CERT_AUTH_LENGTH = "CERT_AUTH_LENGTH";
	
	/**
	 * 验证码校验
	 */
	public static final String IF_CKECK_CAPTCHA = "IF_CKECK_CAPTCHA";
	
	/**
	 * ldap方式
	 */
	public static final String PASS_TYPE_LDAP = "LDAP";
	
	/**
	 * 用户方式
	 */
	public static final String PASS_TYPE_UMS = "UMS";
	

	/**
	 * get the configuration of the cert authen to check the length
	 * 
	 * @return
	 * @throws CinasDatabaseException
	 *             数据库读取异常
	 */
	public Integer getCertAuthLength() throws CinasDatabaseException;
	
	/**
	 * is the authentication for the cert
	 * @return
	 * @throws CinasDatabaseException
	 */
	public boolean isCertAuth() throws CinasDatabaseException;

	/**
	 * chech valitity when using cert
	 * @return
	 * @throws CinasDatabaseException
	 *             数据库读取异常
	 */
	public boolean isCheckValitity() throws CinasDatabaseException;
	
	/**
	 * validate device by the key
	 * @return
	 * @throws CinasDatabaseException
	 *             数据库读取异常
	 */
	public boolean isValidateDevice() throws CinasDatabaseException;
	
	/**
	 * begin to get the type of the ldap configuration
	 * @return
	 */
	public String getPassAuthType();

	
	/**
	 * change the type of the ldap configuration in database
	 * @throws CinasDatabaseException
	 *             数据库读取异常
	 */
	public void updateAuthen(String sysType, String sysValue)
			throws CinasDatabaseException;

	/**
	 * change the config is_valid in database
	 * @throws CinasDatabaseException
	 *             数据库读取异常
	 */
	public void updateIsvalid(String sysType, String sysValue, boolean isvalid)
			throws CinasDatabaseException;
	
	/**
	 * @param type
	 * @throws CinasDatabaseException
	 */
	public void updatePassType(String type) throws CinasDatabaseException;
	

	/**
	 * load the configuration items from the database
	 * @throws CinasDatabaseException
	 *             数据库读取异常
	 */
	public void load() throws CinasDatabaseException;

	/**
	 * check the captcha when logging in
	 * @return
	 */
	public boolean isCaptcha();

	public AutheninfoDAO getAutheninfoDAO();

	public void setAutheninfoDAO(AutheninfoDAO autheninfoDAO);
}
