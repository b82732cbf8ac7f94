/*
 * Reads root certificate configuration from the database through four DAOs and turns the rows into
 * CRL, OCSP and certificate-chain objects for certificate checking. getRootCertConfig finds the
 * issuing root of a user certificate, first by its authority key identifier and otherwise by
 * issuer DN, then builds the chain through getAllSuperCert. getRootCertContextSource pairs the CRL
 * data from getCrlContextSource with the OCSP settings from getOcspContextSource for one
 * certificate id. Where caught, database and PKI failures are rewrapped as
 * RootCertManagerException.
 */
package cn.com.talvevo.cinas.authentication.manager.impl;

import cn.com.talvevo.cinas.authentication.certauthen.KeyIdParseException;
import cn.com.talvevo.cinas.authentication.manager.IRootCertManager;
import cn.com.talvevo.cinas.authentication.manager.RootCertManagerException;
import cn.com.talvevo.cinas.authentication.manager.config.CRLConfig;
import cn.com.talvevo.cinas.authentication.manager.config.RootCertConfig;
import cn.com.talvevo.cinas.authentication.manager.support.CRLContextSource;
import cn.com.talvevo.cinas.authentication.manager.support.OCSPContextSource;
import cn.com.talvevo.cinas.authentication.manager.support.RootCertContextSource;
import cn.com.talvevo.cinas.authentication.util.CertTool;
import cn.com.talvevo.cinas.commons.database.authentication.Dao.CertDao;
import cn.com.talvevo.cinas.commons.database.authentication.Dao.CrlDao;
import cn.com.talvevo.cinas.commons.database.authentication.Dao.CrlEntityDao;
import cn.com.talvevo.cinas.commons.database.authentication.Dao.OcspDao;
import cn.com.talvevo.cinas.commons.database.authentication.model.CRL;
import cn.com.talvevo.cinas.commons.database.authentication.model.Cert;
import cn.com.talvevo.cinas.commons.database.authentication.model.CrlEntity;
import cn.com.talvevo.cinas.commons.database.authentication.model.Ocsp;
import cn.com.talvevo.cinas.commons.database.exception.CinasDatabaseException;
import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.asn1.x509.AuthorityKeyIdentifier;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.crl.X509CRL;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.util.encoders.Base64;

/**
 * 根证书管理器
 * <p>本类实现了<code>IRootCertManager</code>接口,实现了对根证书配置的管理<p>
 * 
 *
 */
public class RootCertManager implements IRootCertManager {
	/**
	 * These DAOs are injected through the setters and must all be set before any lookup method
	 * runs.
	 */
	private CertDao certDao;
	private CrlDao crlDao;
	private CrlEntityDao crlEntityDao;
	private OcspDao ocspDao;
	
	/**
	 * 得到CrlDao实例
	 * @return
	 */
	public CrlDao getCrlDao() {
		return crlDao;
	}
	/**
	 * 设置CrlDao实例
	 * @param crlDao
	 */
	public void setCrlDao(CrlDao crlDao) {
		this.crlDao = crlDao;
	}
	/**
	 * 得到OcspDao实例
	 * @return
	 */
	public OcspDao getOcspDao() {
		return ocspDao;
	}
	/**
	 * 设置OcspDao实例
	 * @param ocspDao
	 */
	public void setOcspDao(OcspDao ocspDao) {
		this.ocspDao = ocspDao;
	}
	/**
	 * 得到CertDao实例
	 * @return
	 */
	public CertDao getCertDao() {
		return certDao;
	}
	/**
	 * 设置CertDao实例
	 * @param certDao
	 */
	public void setCertDao(CertDao certDao) {
		this.certDao = certDao;
	}

	@Override
	public List<CRLConfig> getAllCrlConfig() throws RootCertManagerException {
		List<CRLConfig> result = new ArrayList<CRLConfig>();
		try {
			List<CRL> list = crlDao.getAllCrl();
			// Each CRL row becomes one CRLConfig. A DAO failure aborts the whole call instead of
			// returning the rows read so far.
			for(CRL crl : list){
				CRLConfig config = new CRLConfig();
				CRLConfig.HttpConfig http = config.getHttp();
				CRLConfig.LdapConfig ldap = config.getLdap();
				//CRL
				config.setCert_id(crl.getCertId());
				config.setCrltime(crl.getCrlTime());
				config.setCrltime_after(crl.getCrlTimeAfter());
				config.setDowntype(crl.getDownType());
				// Only "HTTP" fills the HTTP part. Any other download type, null included, is
				// treated as LDAP and also carries the bind DN and password.
				if("HTTP".equals(crl.getDownType())){
					http.setCrlUrlList(crl.getCrlUrlList());
				}else{
					ldap.setUserDn(crl.getUserDn());
					ldap.setPassWord(crl.getPassword());
					ldap.setCrlUrlList(crl.getCrlUrlList());
				}
				//CrlUpdate
				config.setUpdatepolicy(crl.getUpdatePolicy());
				config.setUpdatetime(crl.getUpdateTime());
				// Only the first character of the update-time type is kept, so a stored "AB"
				// becomes 'A'.
				config.setUpdatetime_type(crl.getUpdateTimeType().toCharArray()[0]);
				result.add(config);
			}
		}catch (CinasDatabaseException e) {
			throw new RootCertManagerException("select all root crl error",e);
		}
		return result;
	}
	@Override
	public CRLConfig getCrlConfig(String certId) throws RootCertManagerException {
		CRL crl = crlDao.queryCrlByCertId(certId);
		// Unlike getAllCrlConfig, a missing row is an error here rather than an empty result.
		if(crl == null){
			throw new RootCertManagerException("select root cert ["+certId+"] crl config is null.");
		}
		CRLConfig config = new CRLConfig();
		CRLConfig.HttpConfig http = config.getHttp();
		CRLConfig.LdapConfig ldap = config.getLdap();
		//CRL
		config.setCert_id(crl.getCertId());
		config.setCrltime(crl.getCrlTime());
		config.setCrltime_after(crl.getCrlTimeAfter());
		config.setDowntype(crl.getDownType());
		// Uses the same field mapping as getAllCrlConfig, so a change to one must be mirrored in
		// the other to keep both results consistent.
		if("HTTP".equals(crl.getDownType())){
			http.setCrlUrlList(crl.getCrlUrlList());
		}else{
			ldap.setUserDn(crl.getUserDn());
			ldap.setPassWord(crl.getPassword());
			ldap.setCrlUrlList(crl.getCrlUrlList());
		}
		//CrlUpdate
		config.setUpdatepolicy(crl.getUpdatePolicy());
		config.setUpdatetime(crl.getUpdateTime());
		config.setUpdatetime_type(crl.getUpdateTimeType().toCharArray()[0]);
		return config;
	}
	@Override
	public RootCertContextSource getRootCertContextSource(String certId) throws RootCertManagerException {
		// A null id returns null without touching the database.
		if(certId == null) return null;
		CRLContextSource crlSource = getCrlContextSource(certId);
		OCSPContextSource ocspSource = getOcspContextSource(certId);
		// The OCSP part is null when the certificate has no OCSP row, while the CRL part is always
		// a non-null object.
		return new RootCertContextSource(ocspSource,crlSource);
	}
	
    @Override
	public RootCertConfig getRootCertConfig(X509Cert userCert) throws RootCertManagerException {
		if(userCert == null) return null;
		Cert cert = null;
		X509Cert rootCert = null;
		String subjectKeyIde = null;
		AuthorityKeyIdentifier keyIde ;
		try{
			// An authority key identifier that fails to parse is treated like an absent one, which
			// sends the lookup down the issuer DN path.
			keyIde = CertTool.getAuthKeyId(userCert);
		}catch(KeyIdParseException e1){
			keyIde = null;
		}
		if(keyIde != null){
			// The raw key identifier bytes are Base64-encoded before the query, so a match
			// requires the stored subject key identifier to be in that same encoded form.
			subjectKeyIde = new String(Base64.encode(keyIde.getKeyIdentifier()));
			try {
				cert = certDao.selectCertBySubjectKeyIdentifier(subjectKeyIde);
				if(cert != null){
					rootCert = new X509Cert(cert.getCertEntity());
				}
			} catch (CinasDatabaseException e) {
				e.printStackTrace();
				throw new RootCertManagerException("database is error",e);
			} catch (PKIException e) {
				throw new RootCertManagerException("create x509cert error",e);
			}
		}else{
			String issuerDN = "";
			try {
				// The issuer DN goes through CertTool.formatCertDn before selectCertByDN. Any
				// exception from formatting becomes a RootCertManagerException rather than falling
				// through to an empty lookup.
				issuerDN = CertTool.formatCertDn(userCert.getIssuer()) ;
			} catch (Exception e) {
				throw new RootCertManagerException("parse this cert's issuer error ",e);
			}
			try {
				cert = certDao.selectCertByDN(issuerDN);
				if(cert != null){
					rootCert = new X509Cert(cert.getCertEntity());
				}
			} catch (CinasDatabaseException e) {
				throw new RootCertManagerException("database is error",e);
			} catch (PKIException e) {
				throw new RootCertManagerException("create x509cert error", e);
			}
			
		}
		
		RootCertConfig rootCertConfig = null;
		// When no matching root is found, the result stays null rather than an exception being
		// thrown.
		if(rootCert != null){
			rootCertConfig = new RootCertConfig();
			rootCertConfig.setCertId(cert.getId());
			rootCertConfig.setIssuer(cert.getIssuer());
			rootCertConfig.setSubject(cert.getSubject());
			rootCertConfig.setStartDate(cert.getStartDate());
			rootCertConfig.setEndDate(cert.getEndDate());
			rootCertConfig.setChecktpye(cert.getChecktpye());
			
			rootCertConfig.setSuper_id(cert.getSuperId());
			List<X509Cert> certList = getAllSuperCert(cert); 
			// The matched certificate goes to index 0, followed by its ancestors nearest first.
			// For root R whose super is S, and S names itself as super, the list is [R, S].
			certList.add(0,rootCert);
			rootCertConfig.setCertEntityList(certList);
		}
		return rootCertConfig;
	}
	@Override
	public List<X509Cert> getAllSuperCert(Cert cert) throws RootCertManagerException {
		List<X509Cert> result = new ArrayList<X509Cert>();
		X509Cert x509cert = null;
		try {
			while(true){
				// The walk stops at a certificate that names itself as super or carries the
				// NON_DEGREATE marker. Every other step loads the super by id and appends it, so
				// the starting certificate is never added here.
				if(cert.getId().equals(cert.getSuperId()) || "NON_DEGREATE".equals(cert.getSuperId())){
					break;
				}else{
					cert = certDao.queryCertById(cert.getSuperId());
					x509cert = new X509Cert(cert.getCertEntity());
					result.add(x509cert);
				}
			}
		} catch (CinasDatabaseException e) {
			throw new RootCertManagerException("database is error.",e);
		} catch (PKIException e) {
			throw new RootCertManagerException("cert entity is error data.",e);
		}
		return result;
	}
	/**
	 * 获取根证书的CRL资源信息
	 * @param certId
	 * @return
	 * @throws RootCertManagerException
	 */
	@Override
	public CRLContextSource getCrlContextSource(String certId) throws RootCertManagerException {
		CRLContextSource crlSource = new CRLContextSource();
		try {
			List<CrlEntity> crlList = this.crlEntityDao.queryCrlEntityByCertId(certId);
			// The CRL list is left unset on the source when the query returns null or no rows.
			if(crlList != null && crlList.size() > 0){
				List<X509CRL> crlEntityList = new ArrayList<X509CRL>(crlList.size());
				for(CrlEntity crl : crlList){
					crlEntityList.add(new X509CRL(crl.getCrlFile()));
				}
				crlSource.setCrlEntityList(crlEntityList);
			}
			// A second, separate lookup. When a row exists, its file is parsed and stored through
			// setGrlCrl, independently of the list above.
			CrlEntity crlEntity = crlEntityDao.queryGrlCrlEntity(certId);
			if(crlEntity != null){
				crlSource.setGrlCrl(new X509CRL(crlEntity.getCrlFile()));
			}
			return crlSource;
		} catch (CinasDatabaseException e) {
			throw new RootCertManagerException("CRL database is error",e);
		} catch (PKIException e) {
			throw new RootCertManagerException("create X509CRL error",e);
		}
	}
	
	/**
	 * 获取根证书的OCSP资源信息
	 * @param certId
	 * @return
	 * @throws RootCertManagerException
	 */
	@Override
	public OCSPContextSource getOcspContextSource(String certId) throws RootCertManagerException {
		OCSPContextSource ocspSource = null;
		// Returns null when no OCSP row exists for the id.
		Ocsp ocsp = ocspDao.queryOcspByCertId(certId);
		if(ocsp != null){
			ocspSource = new OCSPContextSource(ocsp.getOcspType(),
					ocsp.getUrl(),ocsp.getTimeOut());
			// The backup URL is set after construction because the constructor takes only the
			// type, URL and timeout.
			ocspSource.setServerURLBAK(ocsp.getUrlBak());
		}
		return ocspSource;
	}

	public CrlEntityDao getCrlEntityDao() {
		return crlEntityDao;
	}

	public void setCrlEntityDao(CrlEntityDao crlEntityDao) {
		this.crlEntityDao = crlEntityDao;
	}
	
	
}
