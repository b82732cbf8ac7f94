/*
 * Holds one CRL_CONFIG row plus its CrlUrl children. CrlDao fills every field from the table,
 * attaches the URL list after the row is read, and writes the list back together with the row.
 */
package cn.com.talvevo.cinas.commons.database.authentication.model;

import java.sql.Timestamp;
import java.util.List;

/**
 * 根证书的 CRL 下载配置（表 CRL_CONFIG），一个证书一条；crlUrlList 为其发布点（表 CRL_URL），随本配置一起读写。
 */
public class CRL {

    private String id;
    private String certId;
    private String downType;
    private String userDn;
    private String password;
    /**
     * Read with getTimestamp, so it is null when the column is NULL.
     */
    private Timestamp crlTime;
    /**
     * This and the next two ints come from getInt, which gives 0 for a NULL column.
     */
    private int crlTimeAfter;
    private int updatePolicy;
    private int updateTime;
    private String updateTimeType;
    /**
     * Null until set; CrlDao's readers set it from the URL query. On insert a null list writes no
     * URLs, and on update it leaves the config with none.
     */
    private List<CrlUrl> crlUrlList;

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

    public String getDownType() {
        return downType;
    }

    public void setDownType(String downType) {
        this.downType = downType;
    }

    public String getUserDn() {
        return userDn;
    }

    public void setUserDn(String userDn) {
        this.userDn = userDn;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Timestamp getCrlTime() {
        return crlTime;
    }

    public void setCrlTime(Timestamp crlTime) {
        this.crlTime = crlTime;
    }

    public int getCrlTimeAfter() {
        return crlTimeAfter;
    }

    public void setCrlTimeAfter(int crlTimeAfter) {
        this.crlTimeAfter = crlTimeAfter;
    }

    public int getUpdatePolicy() {
        return updatePolicy;
    }

    public void setUpdatePolicy(int updatePolicy) {
        this.updatePolicy = updatePolicy;
    }

    public int getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(int updateTime) {
        this.updateTime = updateTime;
    }

    public String getUpdateTimeType() {
        return updateTimeType;
    }

    public void setUpdateTimeType(String updateTimeType) {
        this.updateTimeType = updateTimeType;
    }

    public List<CrlUrl> getCrlUrlList() {
        return crlUrlList;
    }

    public void setCrlUrlList(List<CrlUrl> crlUrlList) {
        this.crlUrlList = crlUrlList;
    }
}
