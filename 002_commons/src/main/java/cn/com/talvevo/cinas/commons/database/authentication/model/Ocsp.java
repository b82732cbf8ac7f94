/*
 * Holds one OCSP_CONFIG row, filled and written by OcspDao, with id as the key for updates and
 * certId as the key for lookups and deletes.
 */
package cn.com.talvevo.cinas.commons.database.authentication.model;

/**
 * 根证书的 OCSP 配置（表 OCSP_CONFIG），一个证书一条；timeOut 为超时时间。
 */
public class Ocsp {

    private String id;
    private String certId;
    /**
     * ocspType and timeOut both come from getInt, so a NULL column reads as 0.
     */
    private int ocspType;
    private String url;
    private String urlBak;
    private int timeOut;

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

    public int getOcspType() {
        return ocspType;
    }

    public void setOcspType(int ocspType) {
        this.ocspType = ocspType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrlBak() {
        return urlBak;
    }

    public void setUrlBak(String urlBak) {
        this.urlBak = urlBak;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }
}
