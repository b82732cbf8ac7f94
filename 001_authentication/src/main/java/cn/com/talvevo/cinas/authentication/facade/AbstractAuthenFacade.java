/*
 * Shared certificate checks for the facade subclasses: ID and timestamp helpers, message lookup,
 * checking a stored certificate against its issuer, detecting self-signed roots, verifying
 * certificate and CRL signatures, and detecting duplicate certificates. Checks that need an issuer
 * load it through certDao by ID, decode the stored certificate bytes with X509Cert and verify with
 * CertTool. Database, key-identifier and crypto failures become AuthFacadeManagerException
 * carrying a message code and the description MessageCode gives for it. The DAO fields must be
 * injected through the setters before any query method runs.
 */
package cn.com.talvevo.cinas.authentication.facade;

import cn.com.talvevo.cinas.authentication.MessageCode;
import cn.com.talvevo.cinas.authentication.certauthen.InitJCryptoLibExeption;
import cn.com.talvevo.cinas.authentication.certauthen.KeyIdParseException;
import cn.com.talvevo.cinas.authentication.util.CertTool;
import cn.com.talvevo.cinas.commons.database.authentication.Dao.CertDao;
import cn.com.talvevo.cinas.commons.database.authentication.Dao.CrlDao;
import cn.com.talvevo.cinas.commons.database.authentication.Dao.CrlEntityDao;
import cn.com.talvevo.cinas.commons.database.authentication.Dao.OcspDao;
import cn.com.talvevo.cinas.commons.database.authentication.model.Cert;
import cn.com.talvevo.cinas.commons.database.exception.CinasDatabaseException;
import cn.com.talvevo.cinas.commons.util.UUIDHexGenerator;
import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.asn1.x509.AuthorityKeyIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.x509.SubjectKeyIdentifier;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.crl.X509CRL;

import java.security.cert.CRLException;
import java.sql.Timestamp;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.bouncycastle.jce.provider.X509CRLObject;

import org.bouncycastle.util.encoders.Base64;

/**
 * 
 * @className AbstractAuthenFacade.java
 */
public abstract class AbstractAuthenFacade {
	private static final Log logger = LogFactory
	    .getLog(AbstractAuthenFacade.class);
	
	/**
	 * Set through the setters; only certDao is read by the methods of this class, so it must be
	 * set before any check that queries certificates.
	 */
	protected CertDao certDao;
	protected CrlDao crlDao;
	protected OcspDao ocspDao;
	protected CrlEntityDao crlEntityDao;

	/**
	 * 产生ID
	 * 
	 * @return
	 */
	protected String creatID() {
		// A new generator is built on each call, so no generator state is shared between calls.
		return new UUIDHexGenerator().generate();
	}

	/**
	 * 获得错误信息
	 * 
	 * @param errCode
	 * @return
	 */
	protected String getErrorMsg(String errCode) {
		return MessageCode.getDesc(errCode);
	}

	/**
	 * 获得错误信息
	 * 
	 * @param errCode
	 * @param arg
	 * @return
	 */
	protected String getErrorMsg(String errCode, Object arg) {
		// The argument is passed to MessageCode so it can appear in the description, for example
		// the missing issuer ID.
		return MessageCode.getDesc(errCode, arg);
	}

	/**
	 * 获取当前系统时间（精确到秒）
	 * 
	 * @return
	 */
	protected Timestamp getCurrentTime() {
		// Integer division drops the milliseconds: 1234567 ms becomes 1234 * 1000 = 1234000, so
		// timestamps compare equal within the same second.
		long time = System.currentTimeMillis() / 1000 * 1000;
		return new Timestamp(time);
	}

	/**
	 * 根据CA证书上级证书ID获取上级证书对象，若上级证书对象不存在，则抛出异常。
	 * 比对AuthorityKeyIdentifier中的值与上级证书中SubjectKeyIdentifier的值， 如果相等，则校验成功。
	 * 如果证书中没有AuthorityKeyIdentifier扩展，则比对证书的Issuer是否与上级证书的Subject的值相同，
	 * 如果相同，则校验成功，如果不同则是验证失败
	 * 
	 * @param caCert
	 * @return
	 * @throws AuthFacadeManagerException
	 */
	public boolean checkSelfBySuperCert(Cert caCert)
	    throws AuthFacadeManagerException {
		try {
			// superId is the stored link to the issuer; a missing row is reported as 11007041 with
			// that ID rather than returning false.
			Cert superCert = this.certDao.queryCertById(caCert.getSuperId());
			if (superCert == null) {
				throw new AuthFacadeManagerException("MESSAGE_CODE_11007041",
				    this.getErrorMsg("MESSAGE_CODE_11007041", caCert
				        .getSuperId()));
			}
			logger.debug(new StringBuilder("check super cert id [").append(
			    caCert.getSuperId()).append("]").toString());
			// Parses the certificate's own bytes, not the issuer's, to read which key signed it.
			AuthorityKeyIdentifier authorityKey = CertTool
			    .getAuthKeyId(new X509Cert(caCert.getCertEntity()));
			if (authorityKey != null) {
				String subjectKeyIdentifier = superCert.getSubjectKeyIdentifier();
				// The raw key identifier is Base64-encoded before comparing, so the match succeeds
				// only if the issuer's stored SubjectKeyIdentifier is kept in the same Base64 text
				// form.
				String selfAuthIdentifer = new String(Base64
				    .encode(authorityKey.getKeyIdentifier()));
				return selfAuthIdentifer.equals(subjectKeyIdentifier);
			} else {
				// Fallback when the extension is absent: issuer and subject DNs are compared
				// ignoring case, so the stored DN strings must be formatted alike.
				return caCert.getIssuer().equalsIgnoreCase(superCert.getSubject());
			}
		} catch (CinasDatabaseException e) {
			// Database failures, including the issuer lookup itself, are reported as 11007023.
			logger.debug("conert database cert entity to X509Cert object error");
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007023", this
			    .getErrorMsg("MESSAGE_CODE_11007023"), e);
		} catch (PKIException e) {
			logger.debug(" get AuthorityKeyIdentifier error.");
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007014", this
			    .getErrorMsg("MESSAGE_CODE_11007014"), e);
		} catch (KeyIdParseException e) {
			// Key-identifier parse failures share code 11007014 with PKI errors from decoding the
			// certificate.
			logger.debug(" get AuthorityKeyIdentifier error.");
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007014", this
			    .getErrorMsg("MESSAGE_CODE_11007014"), e);
		}
	}

	/**
	 * 比对AuthorityKeyIdentifier中的值与本证书中SubjectKeyIdentifier的值， 如果相等，则为自签名证书并进行签名验证。
	 * 如果证书中缺少AuthorityKeyIdentifier或SubjectKeyIdentifier扩展，则比对证书的Issuer是否与Subject的值相同，
	 * 如果相同，则为自签名证书并进行签名验证。
	 * 
	 * @param rootCert
	 * @throws AuthFacadeManagerException
	 */
	public void isSignaturedBySelf(Cert rootCert)
	    throws AuthFacadeManagerException {
		try {
			X509Cert cert = new X509Cert(rootCert.getCertEntity());
			AuthorityKeyIdentifier authorityKey = CertTool.getAuthKeyId(cert);
			// Empty string stands for an absent extension so the two identifiers can be tested
			// uniformly below.
			String authIdentifer = "";
			if (authorityKey != null) {
				authIdentifer = new String(Base64.encode(authorityKey
				    .getKeyIdentifier()));
			}

			String subjectKeyIdentifier = "";
			SubjectKeyIdentifier keyIde = CertTool.getSubjectKeyId(cert);
			if (keyIde != null){
				subjectKeyIdentifier = new String(Base64.encode(keyIde
						.getKeyIdentifier()));
			}

			// If either identifier is missing, the key identifiers cannot prove self-signing, so
			// the decision falls back to comparing the certificate's own subject and issuer.
			if ("".equals(authIdentifer) || "".equals(subjectKeyIdentifier)) {
				// When the DNs differ the method returns without changing rootCert, meaning the
				// certificate is not treated as self-signed.
				if (cert.getSubject().equalsIgnoreCase(cert.getIssuer())) {
					// The superId is changed before the signature is verified, so if verification
					// then throws, the caller's object already points to itself.
					rootCert.setSuperId(rootCert.getId());

					JKey publicKey = cert.getPublicKey();

					// A self-signed certificate must verify with its own public key; failure is
					// 11007078 with the certificate ID.
					if (!CertTool.checkSignature(cert, publicKey)) {
						throw new AuthFacadeManagerException("MESSAGE_CODE_11007078",
								this.getErrorMsg("MESSAGE_CODE_11007078", rootCert
										.getId()));
					}
				}
				return;
			}

			// 如果不是自签名证书，就直接返回
			if (!subjectKeyIdentifier.equals(authIdentifer)) {
				// Both identifiers present but different: treated as issued by another
				// certificate, so nothing is changed or verified.
				return;
			}
			// Same marking as the fallback branch: a root points its superId at its own ID.
			rootCert.setSuperId(rootCert.getId());

			JKey publicKey = cert.getPublicKey();

			if (!CertTool.checkSignature(cert, publicKey)) {
				throw new AuthFacadeManagerException("MESSAGE_CODE_11007078", this
				    .getErrorMsg("MESSAGE_CODE_11007078", rootCert.getId()));
			}
		} catch (KeyIdParseException e) {
			logger.debug(" get AuthorityKeyIdentifier error.");
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007014", this
			    .getErrorMsg("MESSAGE_CODE_11007014"), e);
		} catch (InitJCryptoLibExeption e) {
			// The library initialisation failure is reported as 11007077, separate from a
			// signature mismatch.
			logger.debug(" init JCryptoLib when check the signature fail");
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007077", this
			    .getErrorMsg("MESSAGE_CODE_11007077", rootCert.getId()));
		} catch (PKIException e) {
			logger.debug(" check the signature of cert fail ");
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007078", this
			    .getErrorMsg("MESSAGE_CODE_11007078", rootCert.getId()));
		}
	}

	/**
	 * 验证证书签名
	 * 
	 * @param cert
	 * @throws AuthFacadeManagerException
	 */
	public void checkSignature(Cert cert) throws AuthFacadeManagerException {
		try {
			// The issuer is found through cert.superId, so that link must already be set, for
			// example by isSignaturedBySelf for roots.
			Cert superCert = this.certDao.queryCertById(cert.getSuperId());
			if (superCert == null) {
				/** 该CA证书的上级证书不存在 */
				throw new AuthFacadeManagerException("MESSAGE_CODE_11007041",
				    this.getErrorMsg("MESSAGE_CODE_11007041", cert.getSuperId()));
			}
			// The issuer's public key comes from its stored certificate bytes, not from any
			// separate key store.
			JKey publicKey = new X509Cert(superCert.getCertEntity())
			    .getPublicKey();

			// A false result and a PKIException both end as 11007078; the message argument is the
			// issuer ID, not the checked certificate's ID.
			if (!CertTool.checkSignature(new X509Cert(cert.getCertEntity()),
			    publicKey)) {
				logger.debug(" check the signature of cert fail ");
				throw new AuthFacadeManagerException("MESSAGE_CODE_11007078", this
				    .getErrorMsg("MESSAGE_CODE_11007078", cert.getSuperId()));
			}

		} catch (CinasDatabaseException e) {
			// A database error is reported with the same code as a missing issuer row.
			logger.debug(" get supercert by " + cert.getSuperId() + " fail");
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007041", this
			    .getErrorMsg("MESSAGE_CODE_11007041", cert.getSuperId()));
		} catch (InitJCryptoLibExeption e) {
			logger.debug(" init JCryptoLib when check the signature fail");
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007077", this
			    .getErrorMsg("MESSAGE_CODE_11007077", cert.getSuperId()));
		} catch (PKIException e) {
			logger.debug(" check the signature of cert fail ");
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007078", this
			    .getErrorMsg("MESSAGE_CODE_11007078", cert.getSuperId()));
		}
	}

	/**
	 * 验证CRL签名
	 * 
	 * @param certId
	 * @param crl
	 * @throws AuthFacadeManagerException
	 */
	public void checkSignature(String certId, X509CRLObject crl)
	    throws AuthFacadeManagerException {
		try {
			// Here certId names the CRL issuer directly, not a certificate whose superId is
			// followed.
			Cert superCert = this.certDao.queryCertById(certId);
			if (superCert == null) {
				/** 该CA证书的上级证书不存在 */
				throw new AuthFacadeManagerException("MESSAGE_CODE_11007041", this
				    .getErrorMsg("MESSAGE_CODE_11007041", certId));
			}
			JKey publicKey = new X509Cert(superCert.getCertEntity())
			    .getPublicKey();

			// The Bouncy Castle CRL is re-encoded to DER bytes so the library's own X509CRL type
			// can be verified by CertTool.
			X509CRL x509CRL = new X509CRL(crl.getEncoded());
			if (!CertTool.checkSignature(x509CRL, publicKey)) {
				logger.debug(" check the signature of cert fail ");
				throw new AuthFacadeManagerException("MESSAGE_CODE_11007078", this
				    .getErrorMsg("MESSAGE_CODE_11007078", certId));
			}

		} catch (CinasDatabaseException e) {
			logger.debug(" get supercert by " + certId + " fail");
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007041", this
			    .getErrorMsg("MESSAGE_CODE_11007041", certId));
		} catch (InitJCryptoLibExeption e) {
			logger.debug(" init JCryptoLib when check the signature fail");
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007077", this
			    .getErrorMsg("MESSAGE_CODE_11007077", certId));
		} catch (PKIException e) {
			logger.debug(" check the signature of cert fail ");
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007078", this
			    .getErrorMsg("MESSAGE_CODE_11007078", certId));
		} catch (CRLException e) {
			// Raised by getEncoded; it maps to the signature-failure code 11007078 but keeps the
			// cause.
			logger.debug(" encode the crl fail when check the signature ");
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007078", this
			    .getErrorMsg("MESSAGE_CODE_11007078", certId), e);
		}
	}

	/**
	 * 根据公钥标识符去DB中查询该公钥证书，如果证书无公钥标识符则按DN查询，如果存在，则返回true，若不存在，则返回false
	 * 
	 * @param caCert
	 * @return
	 */
	public boolean checkReduplicateCert(X509Cert caCert)
	    throws AuthFacadeManagerException {
		try {
			// Stays false unless a lookup below returns a row.
			boolean result = false;
			/** 获取证书的信息,进行判断是否证书已经存在 */
			SubjectKeyIdentifier subjectKey = CertTool.getSubjectKeyId(caCert);
			// Certificates with a SubjectKeyIdentifier are matched by its Base64 text; others fall
			// back to matching the formatted subject DN.
			if(subjectKey!=null){
				String subjectKeyIde = new String(Base64.encode(subjectKey
						.getKeyIdentifier()));
				Cert existCert = certDao.selectCertBySubjectKeyIdentifier(subjectKeyIde);
				if (existCert != null) {
					result = true;
				}
			} else {
				String formatDn = null;
				try {
					// The DN is normalised by CertTool before querying so the lookup uses the same
					// form as stored subjects; any formatting error becomes 11007079.
					formatDn = CertTool.formatCertDn(caCert.getSubject());
				} catch (Exception e) {
					throw new AuthFacadeManagerException("MESSAGE_CODE_11007079", this
					    .getErrorMsg("MESSAGE_CODE_11007079"));
				}
				if (certDao.selectCertByDN(formatDn) != null) {
					result = true;
				}
			}
			return result;
		} catch (KeyIdParseException e) {
			logger.debug(" get AuthorityKeyIdentifier error.");
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007014", this
			    .getErrorMsg("MESSAGE_CODE_11007014"), e);
		} catch (CinasDatabaseException e) {
			// Database errors reuse the key-identifier error code 11007014.
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007014", this
			    .getErrorMsg("MESSAGE_CODE_11007014"), e);
		}
	}

	/**
	 * 根据公钥标识符去DB中查询该公钥证书（不含指定Id的证书），如果证书无公钥标识符则按DN查询，如果存在，则返回true，若不存在，则返回false
	 * 
	 * @param caCert
	 * @param id
	 * @return
	 */
	public boolean checkReduplicateCertExitSelf(X509Cert caCert, String id)
	    throws AuthFacadeManagerException {
		try {
			boolean result = false;
			/** 获取证书的信息,进行判断是否证书已经存在 */
			SubjectKeyIdentifier subjectKey = CertTool.getSubjectKeyId(caCert);
			if(subjectKey!=null){
				String subjectKeyIde = new String(Base64.encode(subjectKey
						.getKeyIdentifier()));
				// Same check as checkReduplicateCert, but the record ID is passed to the ExitSelf
				// DAO variants along with the identifier.
				Cert existCert = certDao.selectCertBySubjectKeyIdentifierExitSelf(
				    subjectKeyIde, id);
				if (existCert != null) {
					result = true;
				}
			} else {
				String formatDn = null;
				try {
					formatDn = CertTool.formatCertDn(caCert.getSubject());
				} catch (Exception e) {
					throw new AuthFacadeManagerException("MESSAGE_CODE_11007079", this
					    .getErrorMsg("MESSAGE_CODE_11007079"));
				}
				// The DN fallback likewise hands the ID to the DAO with the formatted DN.
				if (certDao.selectCertByDNExitSelf(formatDn, id) != null) {
					result = true;
				}
			}
			return result;
		} catch (KeyIdParseException e) {
			logger.debug(" get AuthorityKeyIdentifier error.");
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007014", this
			    .getErrorMsg("MESSAGE_CODE_11007014"), e);
		} catch (CinasDatabaseException e) {
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007014", this
			    .getErrorMsg("MESSAGE_CODE_11007014"), e);
		}
	}

	/**
	 * 根据证书中的dn查找证书是否存在
	 * 
	 * @param subject
	 * @return
	 */
	public boolean checkReduplicateCertByDn(String subject)
		    throws AuthFacadeManagerException {
		String formatDn = null;
		boolean result = false;
		try {
			// Formatting the DN first lets stored subjects be compared as plain strings below.
			formatDn = CertTool.formatCertDn(subject);
		} catch (Exception e) {
			logger.debug("format cert dn error:" + e);
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007079",
			    this.getErrorMsg("MESSAGE_CODE_11007079"));
		}
		List<Cert> allCerts;
		try {
			// Loads every certificate and filters in memory instead of querying by DN.
			allCerts = this.certDao.queryAllCert();
		} catch (CinasDatabaseException e) {
			logger.debug("query all cert error :" + e);
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007079",
			    this.getErrorMsg("MESSAGE_CODE_11007079"));
		}
		// Case-insensitive match against each stored subject; the loop runs to the end, and an
		// empty list gives false.
		for (Cert c : allCerts) {
			if (c.getSubject().equalsIgnoreCase(formatDn)) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * 根据证书中的dn查找证书是否存在除自身外（证书Id）
	 * 
	 * @param subject
	 * @param selfId
	 * @return
	 */
	public boolean checkReduplicateCertByDnExceptSelf(String subject, String selfId)
		    throws AuthFacadeManagerException {
		String formatDn = null;
		boolean result = false;
		try {
			formatDn = CertTool.formatCertDn(subject);
		} catch (Exception e) {
			logger.debug("format cert dn error:" + e);
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007079",
			    this.getErrorMsg("MESSAGE_CODE_11007079"));
		}
		List<Cert> allCerts;
		try {
			// The candidates come from queryAllSuperCert with selfId; the match below then works
			// the same way as in checkReduplicateCertByDn.
			allCerts = this.certDao.queryAllSuperCert(selfId);
		} catch (CinasDatabaseException e) {
			logger.debug("query all cert error :" + e);
			throw new AuthFacadeManagerException("MESSAGE_CODE_11007079",
			    this.getErrorMsg("MESSAGE_CODE_11007079"));
		}
		for (Cert c : allCerts) {
			if (c.getSubject().equalsIgnoreCase(formatDn)) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 查询所有根证书信息
	 * 
	 * @return
	 * @throws AuthFacadeManagerException
	 */
	public List<Cert> queryAllRootCertConfig()
	    throws AuthFacadeManagerException {
		try {
			return this.certDao.queryAllCert();
		} catch (CinasDatabaseException e) {
			logger.debug("query all root cert config db error.");
			// An empty message code is passed both as the code and to the lookup.
			throw new AuthFacadeManagerException("", this.getErrorMsg(""), e);
		}
	}

	public CertDao getCertDao() {
		return certDao;
	}

	public void setCertDao(CertDao certDao) {
		this.certDao = certDao;
	}

	public CrlDao getCrlDao() {
		return crlDao;
	}

	public void setCrlDao(CrlDao crlDao) {
		this.crlDao = crlDao;
	}

	public OcspDao getOcspDao() {
		return ocspDao;
	}

	public void setOcspDao(OcspDao ocspDao) {
		this.ocspDao = ocspDao;
	}

	public CrlEntityDao getCrlEntityDao() {
		return crlEntityDao;
	}

	public void setCrlEntityDao(CrlEntityDao crlEntityDao) {
		this.crlEntityDao = crlEntityDao;
	}

}
