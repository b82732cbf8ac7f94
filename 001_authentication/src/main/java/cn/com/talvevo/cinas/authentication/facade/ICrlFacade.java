package cn.com.talvevo.cinas.authentication.facade;

import cn.com.talvevo.cinas.commons.database.authentication.model.CrlEntity;

import java.util.List;

import org.bouncycastle.jce.provider.X509CRLObject;

/**
 * CRLs are passed as BouncyCastle X509CRLObject. AbstractAuthenFacade.checkSignature re-encodes
 * that type before verifying. The two updateCrlInfo overloads differ in arity: the four-argument
 * form takes a CRL id and an isUp flag instead of a CRL list.
 */
public interface ICrlFacade {

	/**
	 * 根据CertId和CRL的发布点更新CRL信息
	 * @param certId
	 * @param crlList
	 * @param x509CRLObject
	 * @throws AuthFacadeManagerException
	 */
	public void updateCrlInfo(String certId,List<X509CRLObject> crlList,X509CRLObject x509CRLObject)
	    throws AuthFacadeManagerException;
	
	/**
	 * 根据CertId和CRL的发布点创建CRL信息
	 * @param certId
	 * @param crlId
	 * @param x509CRLObject
	 * @param isUp
	 * @throws AuthFacadeManagerException
	 */
	public void updateCrlInfo(String certId,String crlId,X509CRLObject x509CRLObject,boolean isUp)
	    throws AuthFacadeManagerException;
	
	/**
	 * 根据CertId返回多条CRL信息（一条CRL记录对应一条证书，如果CRL信息同在一个证书上，则比对其发布点生成多条数据）
	 * @param certId
	 * @return
	 * @throws AuthFacadeManagerException
	 */
	public List<CrlEntity> queryCrlEntityByCertId(String certId)
	    throws AuthFacadeManagerException;
	
	/**
	 * 根据CRLId删除CRL信息
	 * @param crlId
	 * @throws AuthFacadeManagerException
	 */
	public void deleteCrlEntity(String crlId)
	    throws AuthFacadeManagerException;
	
	/**
	 * 
	 * @param certId
	 * @param crlId
	 * @param crl
	 * @param issuerDN
	 * @param cRLCDPURL
	 * @param isupdateLocalCRL
	 * @throws AuthFacadeManagerException
	 */
	public void insertCrlEntity(String certId,String crlId,X509CRLObject crl,String issuerDN,String cRLCDPURL,boolean isupdateLocalCRL)
	    throws AuthFacadeManagerException;
	
}
