/*
 * Stores X509 CRLs as CRL-entity rows tied to a root certificate and keeps that certificate's CRL
 * row time in step with the newest nextUpdate. Both updateCrlInfo overloads first clear older
 * rows, one by a CRL-number rule and one by cert id, then hand each CRL to insertCrlEntity.
 * insertCrlEntity requires the cert to exist, checks the CRL signature against it, builds the
 * entity, and then either adds it or replaces an older matching entity when the new CRL starts
 * later. The write methods are synchronized on the facade instance, so these delete-then-insert
 * sequences do not interleave within one instance.
 */
package cn.com.talvevo.cinas.authentication.facade.impl;

import cn.com.talvevo.cinas.authentication.certauthen.KeyIdParseException;
import cn.com.talvevo.cinas.authentication.facade.AbstractAuthenFacade;
import cn.com.talvevo.cinas.authentication.facade.AuthFacadeManagerException;
import cn.com.talvevo.cinas.authentication.facade.AuthenFacadeConstants;
import cn.com.talvevo.cinas.authentication.facade.ICrlFacade;
import cn.com.talvevo.cinas.authentication.util.CertTool;
import cn.com.talvevo.cinas.commons.database.authentication.Dao.CrlDao;
import cn.com.talvevo.cinas.commons.database.authentication.Dao.CrlEntityDao;
import cn.com.talvevo.cinas.commons.database.authentication.model.CRL;
import cn.com.talvevo.cinas.commons.database.authentication.model.Cert;
import cn.com.talvevo.cinas.commons.database.authentication.model.CrlEntity;
import cn.com.talvevo.cinas.commons.database.exception.CinasDatabaseException;
import cn.com.talvevo.ida.util.pki.asn1.DERInteger;
import cn.com.talvevo.ida.util.pki.asn1.x509.AuthorityKeyIdentifier;

import java.io.IOException;
import java.security.cert.CRLException;
import java.sql.Timestamp;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.bouncycastle.jce.provider.X509CRLObject;

import org.bouncycastle.util.encoders.Base64;

public class CrlFacade extends AbstractAuthenFacade implements ICrlFacade {

	private static final Log logger = LogFactory.getLog(CrlFacade.class); 
	
	/**
	 * Set through setCrlEntityDao; it stays null until then, so any call that reaches it first
	 * fails with a NullPointerException.
	 */
	private CrlEntityDao crlEntityDao = null;
	
	private CrlDao crlDao = null;
	
	/**
	 * 当crlList不为空时，表示有CRL列表需要进行更新，当grlCrl不为空时，表示根CRL需要进行更新<br/>
	 */
	public synchronized void updateCrlInfo(String certId, List<X509CRLObject> crlList,
			X509CRLObject grlCrl) throws AuthFacadeManagerException {
		// The GRL CRL is inserted first with isGrl true, and any failure is only logged, so the
		// sub-CRL list is still processed.
		if (grlCrl != null) {
			try {
				insertCrlEntity(certId, "CrlUpdateThread", grlCrl,
						"CrlUpdateThread", "CrlUpdateThread", true);
			} catch (Throwable e) {
				logger.debug(e);
			}
		}
		if (crlList != null && crlList.size() > 0) {
			// Only the first CRL in the list decides whether old rows are purged, because
			// insertCrlEntity cannot match a CRL that has no CRL number to an older row and would
			// otherwise add each numberless CRL beside the previous ones.
			X509CRLObject tempCrlObject = crlList.get(0);
			DERInteger crlNum = null;
			try {
				crlNum = CertTool.getCRLNumber(tempCrlObject);
			} catch (IOException e) {
				logger.debug("get crl number fail");
				throw new AuthFacadeManagerException(
						"MESSAGE_CODE_11007092",
						getErrorMsg("MESSAGE_CODE_11007092"));
			}
			try {
				if (crlNum == null) {	//无CRL序列号时批量删除旧记录，不作时间判断
					// Every row this query returns for the cert is deleted, whatever its start
					// date.
					List<CrlEntity> dbSubCrlEntitys = crlEntityDao
							.queryCrlEntityByIdAndIsGRL(certId);
					for(CrlEntity dbSubCrlEntity : dbSubCrlEntitys) {
						crlEntityDao.delete(dbSubCrlEntity.getId());
					}
				}
			} catch (Throwable e) {
				logger.debug("query crl entity by certId and isGRL failed");
			}
		}
		if (crlList != null) {
			// Each CRL is inserted on its own, so one bad CRL is logged and skipped without
			// stopping the rest.
			for (X509CRLObject crlObject : crlList) {
				try {
					insertCrlEntity(certId, "CrlUpdateThread", crlObject,
							"CrlUpdateThread", "CrlUpdateThread", false);
				} catch (Throwable e) {
					logger.debug(e);
				}
			}
		}

	}
	
	/**
	 * Replaces all entities of the cert with this single CRL: when the query finds anything, every
	 * row for certId is deleted, and then insertCrlEntity runs with the given file name and GRL
	 * flag.
	 */
	public synchronized void updateCrlInfo(String certId, String fileName,
			X509CRLObject crlObject, boolean isGrl) throws AuthFacadeManagerException {
		try {
			// 先删除再新增
			if (crlEntityDao.queryCrlEntityByCertId(certId) != null) {
				crlEntityDao.deleteByCertId(certId);
			}
		} catch (CinasDatabaseException e) {
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007054",
					getErrorMsg("MESSAGE_CODE_11007054"), e);
		}
		insertCrlEntity(certId, fileName, crlObject, "CrlUpdateThread",
				"CrlUpdateThread", isGrl);
	}
	
	/**
	 * A blank or whitespace-only id is rejected before any database call.
	 */
	public synchronized void deleteCrlEntity(String id) throws AuthFacadeManagerException {
		if (id == null || "".equals(id.trim())) {
			logger.debug("Delete crl entity by id ,but id is null or empty.");
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007095",
					getErrorMsg("MESSAGE_CODE_11007095"));
		}
		try {
			crlEntityDao.delete(id);
		} catch (CinasDatabaseException e) {
			logger.debug("Delete crl entity by id [" + id + "] DB error");
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007096",
					getErrorMsg("MESSAGE_CODE_11007096"), e);
		}
	}
	
	public List<CrlEntity> queryCrlEntityByCertId(String certId) throws AuthFacadeManagerException {
		// A null or blank cert id fails fast; otherwise the result is every entity row stored
		// under the cert.
		if (certId == null || "".equals(certId.trim())) {
			logger
					.debug("Query crl entity by cert id ,but cert id is null or empty.");
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007093",
					getErrorMsg("MESSAGE_CODE_11007093"));
		}
		try {
			return crlEntityDao.queryAllCrlEntityByCertId(certId);
		} catch (CinasDatabaseException e) {
			logger.debug("Query crl entity by cert id [" + certId + "] .");
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007094",
					getErrorMsg("MESSAGE_CODE_11007094"));
		}
	}
	
	/**
	 * Stores one CRL for a root cert. An AuthFacadeManagerException thrown inside the lookup below
	 * is not caught by the CinasDatabaseException handler, so a missing cert surfaces as 11007041
	 * and not as 11007040.
	 */
	public synchronized void insertCrlEntity(String certId, String fileName, X509CRLObject crl,
			String operatorDn, String operatorSn, boolean isGrl) throws AuthFacadeManagerException {
		if (certId == null || "".equals(certId.trim())) {
			logger.debug(" Insert CRL entity, root cert id is null or empty."); 
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007090",
					getErrorMsg("MESSAGE_CODE_11007090"));
		}
		
		//根证书表的内容
		Cert oldCert = null;
		try {
			// A DB error here or a missing cert stops the insert.
			oldCert = certDao.queryCertById(certId);
		
			if (oldCert == null) {//检查一下根据证书ID是不是能够查出来证书
				logger
						.debug(" Query Root Cert,The root cert id ["
								+ certId
								+ "] is not found in DB");
				throw new AuthFacadeManagerException(
						"MESSAGE_CODE_11007041",
						getErrorMsg("MESSAGE_CODE_11007041",
								certId));
			}
		} catch (CinasDatabaseException e3) {
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007040",
					getErrorMsg("MESSAGE_CODE_11007040", certId), e3);
		}
		
		//检查一下CRL文件的签名是否是由这个root CA签发的
		checkSignature(certId, crl);
		
		//封装成crlEntity对象
		CrlEntity crlEntity = new CrlEntity();
		crlEntity.setId(creatID());
	
		crlEntity.setIsGrl(isGrl);
		AuthorityKeyIdentifier authorityKeyIdentifier = null;
		// If the authority key id cannot be parsed, only a stack trace is printed and the entity
		// gets an empty key id.
		try {
			authorityKeyIdentifier = CertTool.getAuthKeyId(crl);
		} catch (KeyIdParseException e2) {
			e2.printStackTrace();
		}
		if (authorityKeyIdentifier != null) {
			// The raw key-identifier bytes are Base64-encoded, so a 20-byte identifier becomes a
			// 28-character string.
			crlEntity.setAuthorityKeyIdentifier(new String(Base64.encode(authorityKeyIdentifier.getKeyIdentifier())));
		} else {
			crlEntity.setAuthorityKeyIdentifier("");
		}
		
		DERInteger crlNum = null;
		try {
			// Unlike the key id, an unreadable CRL number stops the insert.
			crlNum = CertTool.getCRLNumber(crl);
		} catch (IOException e) {
			logger.debug("get crl number fail");
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007092",
					getErrorMsg("MESSAGE_CODE_11007092"));
		}
		if (crlNum != null) {
			// intValue keeps only the low 32 bits of the number, so a value of 2^32 + 5 is stored
			// as 5.
			crlEntity.setCrlNumber(crlNum.getValue().intValue());	//CRL序列号
		} else {
			// NON_CRLNUMBER marks a CRL without a CRL number extension.
			crlEntity.setCrlNumber(AuthenFacadeConstants.NON_CRLNUMBER);	//CRL序列号
		}
		
		crlEntity.setCertId(certId);//根证书ID
		long time = System.currentTimeMillis();
		crlEntity.setCreateTime(new Timestamp(time));//创建时间
		try {
			// If encoding fails, only a stack trace is printed, the CRL file is left unset, and
			// the insert continues.
			crlEntity.setCrlFile(crl.getEncoded());//CRL二进制文件存储
		} catch (CRLException e1) {
			e1.printStackTrace();
		}
		crlEntity.setCrlUniqueIdentifier("");
		crlEntity.setFileName(fileName);
		crlEntity.setIssuer(crl.getIssuerDN().getName());//签发者
		crlEntity.setNextUpdateDate(new Timestamp(crl.getNextUpdate().getTime()));//下次更新时间
		// A fixed value is stored here; it is not read from the CRL.
		crlEntity.setSignAlgorithm("SHA1RSA");//签名算法
		
		
		//操作员DN，操作员SN
		crlEntity.setOperatorDn(operatorDn);
		crlEntity.setOperatorSn(operatorSn);
		
		crlEntity.setStartDate(new Timestamp(crl.getThisUpdate().getTime()));
		
		// The cert must already have a CRL row. Its crlTime is set to the new nextUpdate, but the
		// row is written only when the entity itself is added below.
		CRL crlBean = crlDao.queryCrlByCertId(certId);

		if (crlBean == null) {
			logger
					.debug("Query root cert by cert id ["
							+ certId
							+ "] .but root cert object is not found in the database.");
			throw new AuthFacadeManagerException(
					"MESSAGE_CODE_11007091",
					getErrorMsg("MESSAGE_CODE_11007091", certId));
		} else {	//更新CRL表的内容
			crlBean.setCrlTime(crlEntity.getNextUpdateDate());
		}

		try {
			CrlEntity oldEntity;
			// Choosing the entity to compare against: a GRL is checked against the cert's existing
			// GRL entity, a numbered CRL against the entity with the same number, and a numberless
			// CRL against nothing, so it is always inserted.
			if (isGrl) {
				oldEntity = crlEntityDao.queryGrlCrlEntity(certId);
			} else {
				if (crlNum == null) {
					oldEntity = null;
				} else {
					oldEntity = crlEntityDao.queryCrlEntityByNumber(certId, 
							crlNum.getValue().intValue());
				}
			}
			if (oldEntity != null) {
				Timestamp oldStartDate = oldEntity.getStartDate();
				Timestamp startDate = crlEntity.getStartDate();
				// The new entity wins only when its thisUpdate is strictly later than the stored
				// one; an equal or earlier start date writes nothing and returns without an error.
				if (startDate.after(oldStartDate)) {
					//更新CRL表
					crlDao.updateCRL(crlBean);
					//删除一条旧记录
					crlEntityDao.delete(oldEntity.getId());
					//添加一条新记录
					crlEntityDao.insert(crlEntity);
				}
			} else {
				//更新CRL表
				crlDao.updateCRL(crlBean);
				//插入新CrlEntity记录
				crlEntityDao.insert(crlEntity);
			}
		} catch (CinasDatabaseException e) {
			logger.debug("Update crl config by cert id [" + certId + "] .");
			// Any database failure in this block is reported with 11007092, the same code used
			// when the CRL number cannot be read.
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007092",
					getErrorMsg("MESSAGE_CODE_11007092"));
		}
			
	}

	
	/**
	 * Accessors used to inject the two DAOs.
	 */
	public CrlEntityDao getCrlEntityDao() {
		return crlEntityDao;
	}

	
	public void setCrlEntityDao(CrlEntityDao crlEntityDao) {
		this.crlEntityDao = crlEntityDao;
	}

	
	public CrlDao getCrlDao() {
		return crlDao;
	}

	
	public void setCrlDao(CrlDao crlDao) {
		this.crlDao = crlDao;
	}

}
