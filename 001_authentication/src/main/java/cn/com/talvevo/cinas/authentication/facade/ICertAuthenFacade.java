package cn.com.talvevo.cinas.authentication.facade;

import cn.com.talvevo.cinas.commons.database.authentication.model.Cert;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;

import java.util.List;

/**
 * 
 * @className ICertAuthenFacade.java
 */
public interface ICertAuthenFacade {
		
	/**
	 * queryAllRootCertConfig and checkReduplicateCert have the same signatures as public methods
	 * in AbstractAuthenFacade. An implementation that extends that class gets them from there. All
	 * methods report failures only as AuthFacadeManagerException.
	 */
	public void initKeyStoreToDB(Cert rootCert)
	    throws AuthFacadeManagerException;

	/**
	 * 新增根证书信息
	 * 
	 * @param rootCertConfig
	 * @throws AuthFacadeManagerException
	 */
	public void insertRootCertConfig(Cert rootCertConfig)
	    throws AuthFacadeManagerException;

	/**
	 * 查询所有根证书信息
	 * @return
	 * @throws AuthFacadeManagerException
	 */
	public List<Cert> queryAllRootCertConfig()
	    throws AuthFacadeManagerException;

	/**
	 * 根据Id查找根证书信息
	 * 
	 * @param certId
	 * @return
	 * @throws AuthFacadeManagerException
	 */
	public Cert queryRootCertConfig(String certId)
	    throws AuthFacadeManagerException;

	/**
	 * update根证书信息
	 * 
	 * @param rootCertConfig
	 * @param isUp
	 * @throws AuthFacadeManagerException
	 */
	public void updateRootCertConfig(Cert rootCertConfig, boolean isUp)
	    throws AuthFacadeManagerException;

	/**
	 * 删除根证书信息
	 * 
	 * @param certId
	 * @throws AuthFacadeManagerException
	 */
	public void deleteRootCertConfig(String certId)
	    throws AuthFacadeManagerException;
	
	/**
	 * 查询所有 某指定证书的下级证书 
	 * @param superId 
	 * @return
	 * @throws AuthFacadeManagerException
	 */
	public List<Cert> queryAllSuperCertConfig(String superId)
			throws AuthFacadeManagerException;
	/**
	 * 判断证书是否重复
	 * 
	 * @param caCert
	 * @return
	 */
	public boolean checkReduplicateCert(X509Cert caCert)
	    throws AuthFacadeManagerException;

}
