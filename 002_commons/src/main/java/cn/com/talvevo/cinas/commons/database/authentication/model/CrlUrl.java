/*
 * Holds one CRL_URL row, filled by CrlDao when a config is read.
 */
package cn.com.talvevo.cinas.commons.database.authentication.model;

/**
 * CRL 发布点（表 CRL_URL），isGrl 为 true 时是根 CRL 的地址。
 */
public class CrlUrl {

    private String id;
    /**
     * Set on read from CRL_ID but ignored on insert, where CrlDao binds the parent config's id
     * instead.
     */
    private String crlId;
    private String url;
    private boolean isGrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCrlId() {
        return crlId;
    }

    public void setCrlId(String crlId) {
        this.crlId = crlId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean getIsGrl() {
        return isGrl;
    }

    public void setIsGrl(boolean isGrl) {
        this.isGrl = isGrl;
    }
}
