/*
 * Holds one CRL_ENTITY row. CrlEntityDao maps all fifteen fields in both directions, and isGrl
 * together with certId decides which of its queries return the row.
 */
package cn.com.talvevo.cinas.commons.database.authentication.model;

import java.sql.Timestamp;

/**
 * 已下载的 CRL（表 CRL_ENTITY）。crlFile 是 DER 编码的 CRL，crlNumber 为 -1 表示没有 CRL 序列号扩展。
 */
public class CrlEntity {

    /**
     * Bound last in the insert and used alone by CrlEntityDao.delete(String).
     */
    private String id;
    private String certId;
    /**
     * Bound as a Boolean in query filters; a NULL column reads as false.
     */
    private boolean isGrl;
    private String fileName;
    /**
     * Null when the column is NULL, since that is what getBytes returns.
     */
    private byte[] crlFile;
    /**
     * CrlEntityDao.queryCrlEntityByNumber matches this only among rows whose isGrl is false; a
     * NULL column reads as 0.
     */
    private int crlNumber;
    private String issuer;
    private String authorityKeyIdentifier;
    private String crlUniqueIdentifier;
    private String signAlgorithm;
    /**
     * This and the next two timestamps are null when their column is NULL.
     */
    private Timestamp startDate;
    private Timestamp nextUpdateDate;
    private Timestamp createTime;
    private String operatorDn;
    private String operatorSn;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCertId() {
        return certId;
    }

    public void setCertId(String certId) {
        this.certId = certId;
    }

    public boolean getIsGrl() {
        return isGrl;
    }

    public void setIsGrl(boolean isGrl) {
        this.isGrl = isGrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public byte[] getCrlFile() {
        return crlFile;
    }

    public void setCrlFile(byte[] crlFile) {
        this.crlFile = crlFile;
    }

    public int getCrlNumber() {
        return crlNumber;
    }

    public void setCrlNumber(int crlNumber) {
        this.crlNumber = crlNumber;
    }

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public String getAuthorityKeyIdentifier() {
        return authorityKeyIdentifier;
    }

    public void setAuthorityKeyIdentifier(String authorityKeyIdentifier) {
        this.authorityKeyIdentifier = authorityKeyIdentifier;
    }

    public String getCrlUniqueIdentifier() {
        return crlUniqueIdentifier;
    }

    public void setCrlUniqueIdentifier(String crlUniqueIdentifier) {
        this.crlUniqueIdentifier = crlUniqueIdentifier;
    }

    public String getSignAlgorithm() {
        return signAlgorithm;
    }

    public void setSignAlgorithm(String signAlgorithm) {
        this.signAlgorithm = signAlgorithm;
    }

    public Timestamp getStartDate() {
        return startDate;
    }

    public void setStartDate(Timestamp startDate) {
        this.startDate = startDate;
    }

    public Timestamp getNextUpdateDate() {
        return nextUpdateDate;
    }

    public void setNextUpdateDate(Timestamp nextUpdateDate) {
        this.nextUpdateDate = nextUpdateDate;
    }

    public Timestamp getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }

    public String getOperatorDn() {
        return operatorDn;
    }

    public void setOperatorDn(String operatorDn) {
        this.operatorDn = operatorDn;
    }

    public String getOperatorSn() {
        return operatorSn;
    }

    public void setOperatorSn(String operatorSn) {
        this.operatorSn = operatorSn;
    }
}
