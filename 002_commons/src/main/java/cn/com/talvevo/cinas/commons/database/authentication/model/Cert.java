/*
 * Holds one ROOT_CERT row plus two attached configurations. CertDao reads and writes the fourteen
 * table fields, and the certificate chain is held only by superId pointing at another row's id.
 */
package cn.com.talvevo.cinas.commons.database.authentication.model;

import java.sql.Timestamp;

/**
 * 根证书配置（表 ROOT_CERT）。crlConfig、ocspConfig 是该证书的 CRL、OCSP 配置，不随本表读写，由调用方按证书 ID 另行查询后挂上。
 */
public class Cert {

    private String id;
    private String name;
    private String subject;
    private String issuer;
    /**
     * CertDao lookups match this exactly, either over all rows or with the certificate's own id
     * excluded.
     */
    private String subjectKeyIdentifier;
    /**
     * Either another certificate's id or the marker NON_DEGREATE, which CertDao.updateCert(String)
     * writes when the parent is removed.
     */
    private String superId;
    /**
     * Stored as bytes in CERT_ENTITY; null when the column is NULL.
     */
    private byte[] certEntity;
    private Timestamp startDate;
    private Timestamp endDate;
    private Timestamp createtime;
    /**
     * checktpye and validity are read with getInt, so a NULL column becomes 0.
     */
    private int checktpye;
    private int validity;
    private String operatordn;
    private String operatorsn;
    /**
     * Stays null after a CertDao read until a caller sets it.
     */
    private CRL crlConfig;
    private Ocsp ocspConfig;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public String getSubjectKeyIdentifier() {
        return subjectKeyIdentifier;
    }

    public void setSubjectKeyIdentifier(String subjectKeyIdentifier) {
        this.subjectKeyIdentifier = subjectKeyIdentifier;
    }

    public String getSuperId() {
        return superId;
    }

    public void setSuperId(String superId) {
        this.superId = superId;
    }

    public byte[] getCertEntity() {
        return certEntity;
    }

    public void setCertEntity(byte[] certEntity) {
        this.certEntity = certEntity;
    }

    public Timestamp getStartDate() {
        return startDate;
    }

    public void setStartDate(Timestamp startDate) {
        this.startDate = startDate;
    }

    public Timestamp getEndDate() {
        return endDate;
    }

    public void setEndDate(Timestamp endDate) {
        this.endDate = endDate;
    }

    public Timestamp getCreatetime() {
        return createtime;
    }

    public void setCreatetime(Timestamp createtime) {
        this.createtime = createtime;
    }

    public int getChecktpye() {
        return checktpye;
    }

    public void setChecktpye(int checktpye) {
        this.checktpye = checktpye;
    }

    public int getValidity() {
        return validity;
    }

    public void setValidity(int validity) {
        this.validity = validity;
    }

    public String getOperatordn() {
        return operatordn;
    }

    public void setOperatordn(String operatordn) {
        this.operatordn = operatordn;
    }

    public String getOperatorsn() {
        return operatorsn;
    }

    public void setOperatorsn(String operatorsn) {
        this.operatorsn = operatorsn;
    }

    public CRL getCrlConfig() {
        return crlConfig;
    }

    public void setCrlConfig(CRL crlConfig) {
        this.crlConfig = crlConfig;
    }

    public Ocsp getOcspConfig() {
        return ocspConfig;
    }

    public void setOcspConfig(Ocsp ocspConfig) {
        this.ocspConfig = ocspConfig;
    }
}
