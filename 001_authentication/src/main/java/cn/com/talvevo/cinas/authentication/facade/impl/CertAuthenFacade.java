/*
 * Manages root certificate records. Each write path parses the submitted certificate bytes as an
 * X509Cert and rejects duplicates. Unless superId is the literal "NON_DEGREATE", it checks the
 * certificate against its super certificate, and it always runs the self-signature check. It then
 * writes the certificate row, followed by the CRL and OCSP configuration rows, through DAOs
 * inherited from AbstractAuthenFacade. insertRootCertConfig and updateRootCertConfig with a new
 * file also write the certificate into the root keystore file, and delete removes the database
 * rows and then the keystore entry. Every failure becomes an AuthFacadeManagerException with a
 * message code. Rows written before a failing step are not undone here.
 */
package cn.com.talvevo.cinas.authentication.facade.impl;

import cn.com.talvevo.cinas.authentication.facade.AbstractAuthenFacade;
import cn.com.talvevo.cinas.authentication.facade.AuthFacadeManagerException;
import cn.com.talvevo.cinas.authentication.facade.AuthenFacadeConstants;
import cn.com.talvevo.cinas.authentication.facade.ICertAuthenFacade;
import cn.com.talvevo.cinas.authentication.util.CertTool;
import cn.com.talvevo.cinas.commons.database.authentication.model.CRL;
import cn.com.talvevo.cinas.commons.database.authentication.model.Cert;
import cn.com.talvevo.cinas.commons.database.authentication.model.CrlUrl;
import cn.com.talvevo.cinas.commons.database.authentication.model.Ocsp;
import cn.com.talvevo.cinas.commons.database.exception.CinasDatabaseException;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CertAuthenFacade extends AbstractAuthenFacade implements
		ICertAuthenFacade {
	private static final Log logger = LogFactory.getLog(CrlFacade.class);

	/**
	 * 把根证书信息插入到DB
	 */
	public void initKeyStoreToDB(Cert rootCert) throws AuthFacadeManagerException {
		// A null argument is rejected before any database work, with code 11007030.
		if (rootCert == null) {
			logger.debug("Insert Root Cert,but the rootCert object is NULL.");
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007030",
					getErrorMsg("MESSAGE_CODE_11007030"));
		}
		// Parsing the entity is the validity check here. Any exception from the X509Cert
		// constructor, including one from a null entity, is reported as 11007031 and the cause is
		// dropped.
		X509Cert cert = null;
		try {
			//验证证书合法性
			cert = new X509Cert(rootCert.getCertEntity());
		} catch (Exception e) {
			logger.debug("Insert Root Cert,but the rootCert object entity is NULL.");
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007031",
					getErrorMsg("MESSAGE_CODE_11007031"));
		}
		//检测重复根证书
		if (checkReduplicateCert(cert)) {
			logger.debug("Insert Root Cert,but the rootCert object is already in the database.");
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007034",
					getErrorMsg("MESSAGE_CODE_11007034"));
		}
		// The new id is assigned before the super-certificate test because the next line compares
		// it with superId.
		rootCert.setId(creatID());
		// The super-certificate checks run only when superId is not "NON_DEGREATE" and the fresh
		// id does not end with superId. superId must be non-null on this path, since
		// String.endsWith(null) throws NullPointerException.
		if(!"NON_DEGREATE".equals(rootCert.getSuperId()) && !rootCert.getId().endsWith(rootCert.getSuperId())){
			if (!checkSelfBySuperCert(rootCert)) {
				logger.debug("Insert Root Cert,but the rootCert object equals super root cert.");
				throw new AuthFacadeManagerException("MESSAGE_CODE_11007033",
						getErrorMsg("MESSAGE_CODE_11007033"));
			}
			//验证签名合法性.form super root cert
			checkSignature(rootCert);
		}
		//验证签名合法性--自签名
		isSignaturedBySelf(rootCert);
		// The certificate row is written before the CRL and OCSP configs are checked. A missing
		// config therefore throws after the certificate row already exists.
		try {
			certDao.insertCert(rootCert);
		} catch (CinasDatabaseException e) {
			e.printStackTrace();
			logger.debug("insert root cert DB error");
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007035",
					getErrorMsg("MESSAGE_CODE_11007035"),e);
		}

		//insert CRL config
		CRL crl = rootCert.getCrlConfig();
		if (crl == null) {
			logger.debug("insert root cert,but crl is null.");
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007036",
					getErrorMsg("MESSAGE_CODE_11007036"));
		}
		// This links the CRL to the new certificate. The id set on the following line is replaced
		// inside insertCRL, which assigns another creatID value and links the CRL URLs to that
		// one.
		crl.setCertId(rootCert.getId());
		crl.setId(creatID());
		insertCRL(crl);

		//insert OCSP config
		Ocsp ocsp = rootCert.getOcspConfig();
		if (ocsp == null) {
			logger.debug("insert root cert,but ocsp is null.");
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007037",
					getErrorMsg("MESSAGE_CODE_11007037"));
		}
		// insertOcsp keeps the id set here. This method ends without touching the keystore file,
		// unlike insertRootCertConfig.
		ocsp.setCertId(rootCert.getId());
		ocsp.setId(creatID());
		insertOcsp(ocsp);
	}

	/**
	 * Follows the same flow as initKeyStoreToDB, with extra steps: a name-uniqueness check, a
	 * duplicate check on the subject DN, DN formatting, and a final keystore write. Here the super
	 * test compares id and superId with equals instead of endsWith.
	 */
	public void insertRootCertConfig(Cert rootCert)
			throws AuthFacadeManagerException {
		if (rootCert == null) {
			logger.debug("Insert Root Cert,but the rootCert object is NULL.");
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007030",
					getErrorMsg("MESSAGE_CODE_11007030"));
		}
		
		//check 重名
		if(checkReduplicateName(rootCert.getName())){
			logger.debug("reduplicate name exist");
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007057",
					getErrorMsg("MESSAGE_CODE_11007057"));
		}
		
		X509Cert cert = null;
		try {
			//验证证书合法性
			cert = new X509Cert(rootCert.getCertEntity());
		} catch (Exception e) {
			logger.debug("Insert Root Cert,but the rootCert object entity is NULL.");
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007031",
					getErrorMsg("MESSAGE_CODE_11007031"));
		}
		//检测重复根证书
		if (checkReduplicateCertByDn(rootCert.getSubject())) {
			logger.debug("Insert Root Cert,but the rootCert object is already in the database.");
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007034",
					getErrorMsg("MESSAGE_CODE_11007034"));
		}
		try {
			// The stored subject becomes CertTool's formatted DN. That formatted value is also
			// what the keystore alias falls back to, and what later updates and deletes read back.
			String formatDn=CertTool.formatCertDn(rootCert.getSubject());
			rootCert.setSubject(formatDn);
		} catch (Exception e) {
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007079",
					getErrorMsg("MESSAGE_CODE_11007079"));
		}
		rootCert.setId(creatID());
		// With equals, a null superId makes "NON_DEGREATE".equals false and getId().equals(null)
		// false, so the super-certificate checks run.
		if(!"NON_DEGREATE".equals(rootCert.getSuperId()) && !rootCert.getId().equals(rootCert.getSuperId())){
			if (!checkSelfBySuperCert(rootCert)) {
				logger.debug("Insert Root Cert,but the rootCert object equals super root cert.");
				throw new AuthFacadeManagerException("MESSAGE_CODE_11007033",
						getErrorMsg("MESSAGE_CODE_11007033"));
			}
			//验证签名合法性.form super root cert
			checkSignature(rootCert);
		}
		//验证签名合法性--自签名
		isSignaturedBySelf(rootCert);
		try {
			certDao.insertCert(rootCert);
		} catch (CinasDatabaseException e) {
			e.printStackTrace();
			logger.debug("insert root cert DB error");
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007035",
					getErrorMsg("MESSAGE_CODE_11007035"),e);
		}

		//insert CRL config
		CRL crl = rootCert.getCrlConfig();
		if (crl == null) {
			logger.debug("insert root cert,but crl is null.");
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007036",
					getErrorMsg("MESSAGE_CODE_11007036"));
		}
		crl.setCertId(rootCert.getId());
		crl.setId(creatID());
		insertCRL(crl);

		//insert OCSP config
		Ocsp ocsp = rootCert.getOcspConfig();
		if (ocsp == null) {
			logger.debug("insert root cert,but ocsp is null.");
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007037",
					getErrorMsg("MESSAGE_CODE_11007037"));
		}
		ocsp.setCertId(rootCert.getId());
		ocsp.setId(creatID());
		insertOcsp(ocsp);
		/**
		 * 将证书插入到JKS文件
		 */
		String alias = null;
		// This picks the alias. For example, a subject key identifier of "" or null makes the
		// alias the formatted subject DN; any other value is used as the alias as is.
		if(rootCert.getSubjectKeyIdentifier() == null || "".equals(rootCert.getSubjectKeyIdentifier())){
			alias = rootCert.getSubject();
		}else{
			alias = rootCert.getSubjectKeyIdentifier();
		}
		try {
			// This runs after all database inserts. A keystore failure reports 11007038 but leaves
			// the certificate, CRL and OCSP rows in place. The keystore path is a constant and the
			// password is a fixed literal.
			CertTool.insertCertInJKS(AuthenFacadeConstants.ROOTCERT_KEYSTORE_PATH, "changeit", cert, alias);
		} catch (Exception e) {
			logger.debug("insert root cert DB OK ,but insert cert to JKL file ["
					+ AuthenFacadeConstants.ROOTCERT_KEYSTORE_PATH
					+ "] error.The JKS's alias is [" + alias + "] ");
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007038",
					getErrorMsg("MESSAGE_CODE_11007038"));
		}
		
	}

	/**
	 * Both null and "" are rejected (11007039). A database error becomes 11007040 and a missing
	 * row becomes 11007041, both with the id in the message.
	 */
	public Cert queryRootCertConfig(String certId)
			throws AuthFacadeManagerException {
		Cert cert = null;
		if ( certId == null || "".equals(certId) ) {
			logger.debug("query Root Cert,but the certId is NULL or empty.");
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007039",
					getErrorMsg("MESSAGE_CODE_11007039"));
		}
		try {
			cert = certDao.queryCertById(certId);
		} catch (CinasDatabaseException e) {
			logger.debug("query cert by cert id ["+certId+"] happen DB Exception.");
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007040",
					getErrorMsg("MESSAGE_CODE_11007040",certId));
		}
		if (cert == null) {
			logger.debug("query cert by cert id ["+certId+"] ,but the DB is not found this cert id.");
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007041",
					getErrorMsg("MESSAGE_CODE_11007041",certId));
		}

		// The CRL and OCSP configs are attached only when found. Otherwise the Cert keeps whatever
		// configs the DAO returned.
		CRL crl = crlDao.queryCrlByCertId(certId);
		if (crl != null) {
			cert.setCrlConfig(crl);
		}

		Ocsp ocsp = ocspDao.queryOcspByCertId(certId);
		if (ocsp != null) {
			cert.setOcspConfig(ocsp);
		}
		return cert;
	}

	/**
	 * rootCert must be non-null, because getId() is called on it without a check. The id must be
	 * non-blank after trimming.
	 */
	public void updateRootCertConfig(Cert rootCert, boolean isUpdateFile)
			throws AuthFacadeManagerException {
		Cert oldRootCert = null;
		if ( rootCert.getId() == null
				|| "".equals(rootCert.getId().trim())) {
			logger.debug(" Update Root Cert, root cert id is null or empty.");
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007042",
					getErrorMsg("MESSAGE_CODE_11007042"));
		}
		
		// Name uniqueness skips the record with the same id, so keeping the current name passes.
		if(checkReduplicateNameExceptSelf(rootCert.getName(), rootCert.getId())){
			logger.debug("reduplicate name exist");
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007057",
					getErrorMsg("MESSAGE_CODE_11007057"));
		}
		
		try {
			// The not-found exception thrown inside this try is not a CinasDatabaseException, so
			// it propagates with code 11007041 rather than being remapped to 11007040.
			oldRootCert = certDao.queryCertById(rootCert.getId());
			if (oldRootCert == null) {
				logger.debug(" Update Root Cert,The root cert id ["+rootCert.getId()+"] is not found in DB");
				throw new AuthFacadeManagerException("MESSAGE_CODE_11007041",
						getErrorMsg("MESSAGE_CODE_11007041",rootCert.getId()));
			}

		} catch (CinasDatabaseException e) {
			logger.debug(" Update root cert ,but query cert by id ["
					+ rootCert.getId() + "] DB Exception.");
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007040",
					getErrorMsg("MESSAGE_CODE_11007040",rootCert.getId()),e);
		}
		X509Cert cert = null;
		// When the file is not being replaced, the caller's entity, dates, subject, key identifier
		// and configs are overwritten from the stored record. Fields not listed here, such as name
		// and superId, keep the caller's values. The local cert stays null, which the keystore
		// block tolerates because it runs only when isUpdateFile is true.
		if (!isUpdateFile) {
			/**
			 * is update file is false, don't change cert entity,etc cert's
			 * attributes.
			 */
			rootCert.setCertEntity(oldRootCert.getCertEntity());
			rootCert.setCreatetime(oldRootCert.getCreatetime());
			rootCert.setChecktpye(oldRootCert.getChecktpye());
			rootCert.setStartDate(oldRootCert.getStartDate());
			rootCert.setEndDate(oldRootCert.getEndDate());
			rootCert.setIssuer(oldRootCert.getIssuer());
			rootCert.setOperatordn(oldRootCert.getOperatordn());
			rootCert.setOperatorsn(oldRootCert.getOperatorsn());
			rootCert.setValidity(oldRootCert.getValidity());
			rootCert.setSubject(oldRootCert.getSubject());
			rootCert.setSubjectKeyIdentifier(oldRootCert.getSubjectKeyIdentifier());
			rootCert.setOcspConfig(oldRootCert.getOcspConfig());
			rootCert.setCrlConfig(oldRootCert.getCrlConfig());
		} else {
			/*******isUpdateFile is true****************/
			try {
				//验证证书合法性
				cert = new X509Cert(rootCert.getCertEntity());
			} catch (Exception e) {
				logger.debug("Insert Root Cert,but the rootCert object entity is NULL.");
				throw new AuthFacadeManagerException("MESSAGE_CODE_11007043",
						getErrorMsg("MESSAGE_CODE_11007043"));
			}
			//检测重复根证书
			if (checkReduplicateCertByDnExceptSelf(rootCert.getSubject(),
					rootCert.getId())) {
				logger.debug("Insert Root Cert,but the rootCert object is already in the database.");
				throw new AuthFacadeManagerException("MESSAGE_CODE_11007045",
						getErrorMsg("MESSAGE_CODE_11007045"));
			}
		}
		// Formatting runs in both branches. A subject copied from the stored record is passed
		// through formatCertDn again.
		try {
			String formatDn=CertTool.formatCertDn(rootCert.getSubject());
			rootCert.setSubject(formatDn);
		} catch (Exception e) {
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007079",
					getErrorMsg("MESSAGE_CODE_11007079"));
		}
		// This is the same super-certificate test as in initKeyStoreToDB, but a failure reports
		// 11007044.
		if(!"NON_DEGREATE".equals(rootCert.getSuperId()) && !rootCert.getId().endsWith(rootCert.getSuperId())){
			if (!checkSelfBySuperCert(rootCert)) {
				logger.debug("Insert Root Cert,but the rootCert object equals super root cert.");
				throw new AuthFacadeManagerException("MESSAGE_CODE_11007044",
						getErrorMsg("MESSAGE_CODE_11007044"));
			}
			//验证签名合法性.form super root cert
			checkSignature(rootCert);
		}
		//验证签名合法性--自签名
		isSignaturedBySelf(rootCert);
		
		try {
			// The certificate row is updated before the configs are validated. A later CRL or OCSP
			// id mismatch throws after this update has happened.
			certDao.updateCert(rootCert);
		} catch (CinasDatabaseException e) {
			logger.debug(" Update root cert DB Exception.");
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007046",
					getErrorMsg("MESSAGE_CODE_11007046"),e);
		}
		//update crl
		CRL crl = rootCert.getCrlConfig();
		if (crl != null) {
			// A CRL whose certId differs from the certificate id is refused (11007047) rather than
			// updated. A null CRL is simply skipped.
			if(!rootCert.getId().equals(crl.getCertId())){
				logger.debug(" The root cert id ["+rootCert.getId()+"] not equals crl's cert id ["+crl.getCertId()+"].");
				throw new AuthFacadeManagerException("MESSAGE_CODE_11007047",
						getErrorMsg("MESSAGE_CODE_11007047"));
			}
			updateCRL(crl);
		} 
		//update ocsp
		Ocsp ocsp = rootCert.getOcspConfig();
		if (ocsp != null) {
			// The same certId rule applies to OCSP, with code 11007048.
			if(!rootCert.getId().equals(ocsp.getCertId())){
				logger.debug(" The root cert id ["+rootCert.getId()+"] not equals ocsp's cert id ["+ocsp.getCertId()+"].");
				throw new AuthFacadeManagerException("MESSAGE_CODE_11007048",
						getErrorMsg("MESSAGE_CODE_11007048"));
			}
			updateOcsp(ocsp);
		} 
		// The old entry is removed using the alias derived from the stored record. The new entry
		// is then added under the alias derived from the updated record, so a changed key
		// identifier or subject does not leave a stale entry behind.
		if(isUpdateFile){
			/**
			 * 先删除JKS文件中的证书,再进行插入
			 */
			String alias = null;
			if(oldRootCert.getSubjectKeyIdentifier() == null || "".equals(oldRootCert.getSubjectKeyIdentifier())){
				alias = oldRootCert.getSubject();
			}else{
				alias = oldRootCert.getSubjectKeyIdentifier();
			}
			try {
				// A delete failure stops the update with 11007050, before the new certificate is
				// inserted. The database update is kept.
				CertTool.deleteCertInJKS(AuthenFacadeConstants.ROOTCERT_KEYSTORE_PATH, "changeit", alias);
			} catch (Exception e) {
				logger.debug("update root cert DB OK ,but insert cert to JKL file ["
						+ AuthenFacadeConstants.ROOTCERT_KEYSTORE_PATH
						+ "] error.The JKS's password [" + alias + "] ");
				throw new AuthFacadeManagerException("MESSAGE_CODE_11007050",
						getErrorMsg("MESSAGE_CODE_11007050"));
			}
			/**
			 * 根据新的证书信息、别名插入到JKS文件中
			 */
			if(rootCert.getSubjectKeyIdentifier() == null || "".equals(rootCert.getSubjectKeyIdentifier())){
				alias = rootCert.getSubject();
			}else{
				alias = rootCert.getSubjectKeyIdentifier();
			}
			try {
				// Insert failure reports 11007049. The old entry is already gone at this point, so
				// the keystore then holds neither alias.
				CertTool.insertCertInJKS(AuthenFacadeConstants.ROOTCERT_KEYSTORE_PATH, "changeit", cert, alias);
			} catch (Exception e) {
				logger.debug("update root cert DB OK ,but insert cert to JKL file ["
						+ AuthenFacadeConstants.ROOTCERT_KEYSTORE_PATH
						+ "] error.The JKS's password [" + alias + "] ");
				throw new AuthFacadeManagerException("MESSAGE_CODE_11007049",
						getErrorMsg("MESSAGE_CODE_11007049"));
			}
		}
	}

	/**
	 * certId is not validated before lookup. A missing record throws 11007041 from inside the try,
	 * and that propagates unchanged because it is not a CinasDatabaseException.
	 */
	public void deleteRootCertConfig(String certId)
			throws AuthFacadeManagerException {
		Cert oldCert = null;
		try {
			oldCert = certDao.queryCertById(certId);
			if (oldCert == null) {
				logger.debug(" Query Root Cert,The root cert id ["+certId+"] is not found in DB");
				throw new AuthFacadeManagerException("MESSAGE_CODE_11007041",
						getErrorMsg("MESSAGE_CODE_11007041",certId));
			}
			// Any CinasDatabaseException from the lookup, from this updateCert(certId) call, or
			// from the delete on the next line is reported as 11007051.
			certDao.updateCert(certId);
			//delete root cert
			certDao.deleteCert(certId);
		} catch (CinasDatabaseException e1) {
			e1.printStackTrace();
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007051",
					getErrorMsg("MESSAGE_CODE_11007051"),e1);
		}
		// The dependent rows (CRL, OCSP and the CRL entity) are each deleted only when a lookup
		// finds them, and each delete failure has its own code: 11007052, 11007053 or 11007054.
		if(crlDao.queryCrlByCertId(certId) != null){
			//delete root cert crl
			try {
				crlDao.deleteCRLByCertId(certId);
			} catch (CinasDatabaseException e) {
				e.printStackTrace();
				throw new AuthFacadeManagerException("MESSAGE_CODE_11007052",
						getErrorMsg("MESSAGE_CODE_11007052"),e);
			}
		}
		if(ocspDao.queryOcspByCertId(certId) != null){
			//delete root cert ocsp
			try {
				ocspDao.deleteOcspByCertId(certId);
			} catch (CinasDatabaseException e) {
				e.printStackTrace();
				throw new AuthFacadeManagerException("MESSAGE_CODE_11007053",
						getErrorMsg("MESSAGE_CODE_11007053"),e);
			}
		}
		try {
			if(crlEntityDao.queryCrlEntityByCertId(certId) != null)
				crlEntityDao.deleteByCertId(certId);
		} catch (CinasDatabaseException e) {
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007054",
					getErrorMsg("MESSAGE_CODE_11007054"),e);
		}
		/**
		 * 从JKS文件中删除证书
		 */
		String alias = null;
		// Unlike insert and update, the key identifier is trimmed here, so a whitespace-only
		// identifier falls back to the subject. This can pick a different alias than the one the
		// entry was stored under.
		if(oldCert.getSubjectKeyIdentifier() == null || "".equals(oldCert.getSubjectKeyIdentifier().trim())){
			alias = oldCert.getSubject();
		}else{
			alias = oldCert.getSubjectKeyIdentifier();
		}
		
		try {
			// The keystore entry is removed last, so a keystore failure (11007055) leaves the
			// database rows already deleted.
			CertTool.deleteCertInJKS(AuthenFacadeConstants.ROOTCERT_KEYSTORE_PATH, "changeit", alias);
		} catch (Exception e) {
			logger.debug("delete root cert ["+oldCert.getSubject()+"] KeyStore ["
					+ AuthenFacadeConstants.ROOTCERT_KEYSTORE_PATH
					+ "] error.");
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007055",
					getErrorMsg("MESSAGE_CODE_11007055"),e);
		}
	}

	/**
	 * A null or blank id is only logged and the lookup still runs. Unlike queryRootCertConfig, a
	 * missing record is not turned into 11007041.
	 */
	protected Cert queryCertById(String certId)
			throws AuthFacadeManagerException {
		Cert cert = null;
		if ( certId == null
				|| "".equals(certId.trim())) {
			logger.debug("Query Root Cert,but root cert id is null or empty.");
		}
		
		try {
			cert = certDao.queryCertById(certId);
		} catch (CinasDatabaseException e) {
			e.printStackTrace();
			logger.debug("Query root cert by id [ "+certId+" ] DB error");
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007040",
					getErrorMsg("MESSAGE_CODE_11007040",certId),e);
		}

		CRL crl = crlDao.queryCrlByCertId(certId);
		if (crl != null) {
			cert.setCrlConfig(crl);
		}

		Ocsp ocsp = ocspDao.queryOcspByCertId(certId);
		if (ocsp != null) {
			cert.setOcspConfig(ocsp);
		}
		return cert;
	}
	
	/**
	 * selfId is passed straight to the DAO. Any database error becomes 11007056 with the cause
	 * attached.
	 */
	public List<Cert> queryAllSuperCertConfig(String selfId) throws AuthFacadeManagerException{
		try {
			return certDao.queryAllSuperCert(selfId);
		} catch (CinasDatabaseException e) {
			logger.debug("query all super root cert config db error.");
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007056",
					getErrorMsg("MESSAGE_CODE_11007056"),e);
		}
	}


	/**
	 * This method assigns its own CRL id, overriding any id the caller set. Each URL then gets a
	 * fresh id and is linked to that new CRL id. For example, a CRL with two URLs uses three
	 * creatID values here.
	 */
	private void insertCRL(CRL crl) throws AuthFacadeManagerException {
		if (crl == null) {
			logger.debug("Insert crl,but the crl object is NULL.");
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007080",
					getErrorMsg("MESSAGE_CODE_11007080"));
		}
		crl.setId(creatID());
		List<CrlUrl> crlUrlList = crl.getCrlUrlList();
		// A null or empty URL list is allowed, and the CRL row is then inserted with no URLs.
		if (crlUrlList != null && !crlUrlList.isEmpty()) {
			for (CrlUrl crlUrl : crlUrlList) {
				crlUrl.setId(creatID());
				crlUrl.setCrlId(crl.getId());
				if (logger.isDebugEnabled()) {
					logger.debug("Insert crl url id: [" + crlUrl.getId()
							+ "], crl_id: [" + crlUrl.getCrlId() + "].");
				}
			}
		}
		try {
			crlDao.insertCRL(crl);
		} catch (CinasDatabaseException e) {
			logger.debug("Insert crl config db error.");
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007081",
					getErrorMsg("MESSAGE_CODE_11007081"),e);
		}
	}

	/**
	 * The CRL keeps its existing id, but every URL receives a new id on each update. A database
	 * failure becomes 11007083 without the cause.
	 */
	private void updateCRL(CRL crl) throws AuthFacadeManagerException {
		if (crl == null) {
			logger.debug("Root Cert is NULL.");
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007082",
					getErrorMsg("MESSAGE_CODE_11007082"));
		}
		List<CrlUrl> crlUrlList = crl.getCrlUrlList();
		if (crlUrlList != null && !crlUrlList.isEmpty()) {
			for (CrlUrl crlUrl : crlUrlList) {
				crlUrl.setId(creatID());
				crlUrl.setCrlId(crl.getId());
				if (logger.isDebugEnabled()) {
					logger.debug("Insert crl url id: [" + crlUrl.getId()
							+ "], crl_id: [" + crlUrl.getCrlId() + "].");
				}
			}
		}
		try {
			crlDao.updateCRL(crl);
		} catch (CinasDatabaseException e) {
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007083",
					getErrorMsg("MESSAGE_CODE_11007083"));
		}

	}

	/**
	 * The OCSP row is inserted with whatever id and certId the caller set; nothing is assigned
	 * here.
	 */
	private void insertOcsp(Ocsp ocsp) throws AuthFacadeManagerException {
		if (ocsp == null) {
			logger.debug("ocsp object is NULL.");
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007084",
					getErrorMsg("MESSAGE_CODE_11007084"));
		}
		try {
			ocspDao.insertOcsp(ocsp);
		} catch (CinasDatabaseException e) {
			logger.debug("Insert ocsp config db error.");
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007085",
					getErrorMsg("MESSAGE_CODE_11007085"),e);
		}
	}

	/**
	 * Like insertOcsp, this passes the object through unchanged. A database error becomes 11007087
	 * with the cause.
	 */
	private void updateOcsp(Ocsp ocsp) throws AuthFacadeManagerException {
		if (ocsp == null) {
			logger.debug("ocsp object is NULL.");
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007086",
					getErrorMsg("MESSAGE_CODE_11007086"));
		}
		try {
			ocspDao.updateOcsp(ocsp);
		} catch (CinasDatabaseException e) {
			logger.debug("Insert ocsp config db error.");
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007087",
					getErrorMsg("MESSAGE_CODE_11007087"),e);
		}
	}
	
	/**
	 * Scans the list returned by queryAllRootCertConfig and stops at the first exact,
	 * case-sensitive name match. An empty list yields false.
	 */
	private boolean checkReduplicateName(String name) throws AuthFacadeManagerException{
		boolean result = false;
		List<Cert> certs= queryAllRootCertConfig();
		for(Cert c:certs){
			if(name.equals(c.getName())){
				result = true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * The record whose id equals the given id is skipped, so a certificate never collides with its
	 * own name. Every listed certificate must have a non-null id, because c.getId().equals is
	 * called on each one.
	 */
	private boolean checkReduplicateNameExceptSelf(String name,String id) throws AuthFacadeManagerException{
		boolean result = false;
		List<Cert> certs= queryAllRootCertConfig();
		for(Cert c:certs){
			if((!c.getId().equals(id))){
				if(name.equals(c.getName())){
					result = true;
					break;
				}
			}
		}
		return result;
	}

}
