/*
 * Describes one certificate in a trust chain: its id, issuer, subject, validity dates, parent id
 * and the chain's certificate list, plus two integer codes that choose revocation checking. Each
 * of isNotCheck, isCheckCrl, isCheckOcsp and isCheckOcspAndCrl compares checktpye with one
 * CertAuthentication constant. isCheckCrl also reads crltpye to pick the CRL scope. getRootCert
 * reads the first entry of the chain list, so setCertEntityList must run before it.
 */
package cn.com.talvevo.cinas.authentication.manager.config;

import cn.com.talvevo.cinas.authentication.certauthen.CertAuthentication;
import cn.com.talvevo.cinas.authentication.manager.support.CRLType;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;

import java.util.Date;
import java.util.List;

/**
 * <p>
 * RootCertConfig
 * </p>
 * 证书上下文配置信息
 */
public class RootCertConfig {

	private String certId= null;
	private String issuer = null;
	private String subject = null;
	private Date startDate = null;
	private Date endDate = null;
	private int checktpye = 0;
	private int crltpye = 0;
	private String super_id = null;
	private List certEntityList = null;
	private X509Cert rootCert = null;

	/**
	 * 此证书是否不进行校验
	 * 
	 * @return
	 */
	public boolean isNotCheck() {
		if (checktpye == CertAuthentication.SV_NONE)
			return true;
		else
			return false;

	}

	/**
	 * 是否进行CRL吊销列表校验
	 * 
	 */
	public CRLType isCheckCrl() {
		// For example, checktpye equal to SV_CRL with crltpye 0 gives ALL, while crltpye 1 or any
		// other non-zero value gives SUB; any other checktpye gives NONE whatever crltpye holds.
		if (checktpye == CertAuthentication.SV_CRL) {
			if (crltpye == 0)
				return CRLType.ALL;
			else
				return CRLType.SUB;
		} else {
			return CRLType.NONE;
		}
	}

	/**
	 * 是否进行OCSP证书吊销列表校验
	 * 
	 * 
	 */
	public boolean isCheckOcsp() {
		if (checktpye == CertAuthentication.SV_OCSP) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 是否进行OCSP与CRL结合证书吊销列表校验
	 * 
	 * 
	 */
	public boolean isCheckOcspAndCrl() {
		if (checktpye == CertAuthentication.SV_OCSP_CRL) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 发放机构，就是先吊销机构
	 * 
	 * */
	public String getIssuer() {
		return issuer;
	}

	/**
	 * 设置发放机构，就是先吊销机构
	 * 
	 * */
	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}

	/**
	 * 证书持有者
	 * 
	 * **/
	public String getSubject() {
		return subject;
	}

	/**
	 * 设置证书持有者
	 * 
	 * **/
	public void setSubject(String subject) {
		this.subject = subject;
	}

	/**
	 * 证书有效期始
	 * 
	 * **/
	public Date getStartDate() {
		return startDate;
	}

	/**
	 * 设置证书有效期始
	 * 
	 * **/
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	/**
	 * 得到证书有效期末
	 * 
	 * **/
	public Date getEndDate() {
		return endDate;
	}

	/**
	 * 设置证书有效期末
	 * 
	 * **/
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	/**
	 * 得到证书吊销控制点类型
	 * 
	 * **/
	public int getChecktpye() {
		return checktpye;
	}

	/**
	 * 设置证书吊销控制点类型
	 * 
	 * **/
	public void setChecktpye(int checktpye) {
		this.checktpye = checktpye;
	}

	/**
	 * 得到crl校验类型
	 * 
	 * **/
	public int getCrltpye() {
		return crltpye;
	}

	/**
	 * 设置crl校验类型
	 * 
	 * **/
	public void setCrltpye(int crltpye) {
		this.crltpye = crltpye;
	}

	/**
	 * 得到父证书唯一标识ID
	 * 
	 * **/
	public String getSuper_id() {
		return super_id;
	}

	/**
	 * 设置父证书唯一标识ID
	 * 
	 * **/
	public void setSuper_id(String super_id) {
		this.super_id = super_id;
	}

	/**
	 * 得到证书链上的所有证书
	 * 
	 * **/
	public List getCertEntityList() {
		return certEntityList;
	}


	public String getCertId() {
		return certId;
	}

	public void setCertId(String certId) {
		this.certId = certId;
	}

	/**
	 * 得到根证书
	 * 
	 * **/
	public X509Cert getRootCert() {
		// Treats index 0 as the root and caches it in rootCert. A null list throws
		// NullPointerException, an empty one throws IndexOutOfBoundsException, and a non-X509Cert
		// entry throws ClassCastException.
		rootCert = (X509Cert) certEntityList.get(0);
		return rootCert;
	}

	/**
	 * 设置证书链上所有证书
	 * 
	 * **/
	public void setCertEntityList(List certEntity) {
		// Keeps the caller's list itself, so later changes to that list show through
		// getCertEntityList and getRootCert.
		this.certEntityList = certEntity;
	}
}
