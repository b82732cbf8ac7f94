package cn.com.talvevo.cinas.authentication.manager;

import cn.com.talvevo.cinas.authentication.manager.config.CRLConfig;
import cn.com.talvevo.cinas.authentication.manager.config.RootCertConfig;
import cn.com.talvevo.cinas.authentication.manager.support.CRLContextSource;
import cn.com.talvevo.cinas.authentication.manager.support.OCSPContextSource;
import cn.com.talvevo.cinas.authentication.manager.support.RootCertContextSource;
import cn.com.talvevo.cinas.commons.database.authentication.model.Cert;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;

import java.util.List;

/**
 * 提供证书信任链管理的接口 返回认证信任链详细参数
 */
public interface IRootCertManager {

	/**
	 * 返回所有根证书crl分发点信息
	 * @return
	 * @throws RootCertManagerException
	 */
	public List getAllCrlConfig() throws RootCertManagerException;

	/**
	 * 根据证书返回根证书配置信息
	 * @param cert
	 * @return
	 * @throws RootCertManagerException
	 */
	public RootCertConfig getRootCertConfig(X509Cert cert)
			throws RootCertManagerException;

	/**
	 *  rootcert
	 * @param certId
	 * @throws RootCertManagerException
	 */
	public RootCertContextSource getRootCertContextSource(String certId)
			throws RootCertManagerException;

	/**
	 *  crl
	 * @return
	 * @throws RootCertManagerException
	 */
	public CRLConfig getCrlConfig(String certId) throws RootCertManagerException;

	/**
	 *  crl
	 * @return
	 * @throws RootCertManagerException
	 */
	public CRLContextSource getCrlContextSource(String certId)
			throws RootCertManagerException;

	/**
	 * 方法描述:  根据证书制定ocsp
	 * 
	 * @param certId
	 * @throws RootCertManagerException
	 */
	public OCSPContextSource getOcspContextSource(String certId)
			throws RootCertManagerException;


	/**
	 * 返回证书的所有上级证书，由直接上级至顶级证书
	 * @param cert
	 * @return
	 * @throws RootCertManagerException
	 */
	public List<X509Cert> getAllSuperCert(Cert cert)
			throws RootCertManagerException;
}
