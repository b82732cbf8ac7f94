/*
 * Holds one LDAP_CONFIG row. LdapDAO maps each of the six fields to the column of the same name,
 * with passWord going to PASSWORD.
 */
package cn.com.talvevo.cinas.commons.database.authentication.model;

/**
 * 口令认证用的 LDAP 配置（表 LDAP_CONFIG）。
 */
public class Ldap {

    /**
     * Bound last in both insert and update, so it must be set before either call.
     */
    private String id;
    private String url;
    private String base;
    private String userDn;
    private String passWord;
    private String userNode;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBase() {
        return base;
    }

    public void setBase(String base) {
        this.base = base;
    }

    public String getUserDn() {
        return userDn;
    }

    public void setUserDn(String userDn) {
        this.userDn = userDn;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public String getUserNode() {
        return userNode;
    }

    public void setUserNode(String userNode) {
        this.userNode = userNode;
    }
}
