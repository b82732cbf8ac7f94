/*
 * Plain holder for one entry made of a type, its value and a flag; the flag is false until set.
 */
package cn.com.talvevo.cinas.commons.database.authentication.model;

/**
 * 认证配置项（表 AUTHEN_INFO）：sysType 是配置类型，sysValue 是取值，isvalid 表示该项是否启用。
 */
public class Autheninfo {

    private String sysType;
    private String sysValue;
    /**
     * The getter for this field is isIsvalid, following the bean rule of "is" plus the capitalized
     * field name.
     */
    private boolean isvalid;

    public String getSysType() {
        return sysType;
    }

    public void setSysType(String sysType) {
        this.sysType = sysType;
    }

    public String getSysValue() {
        return sysValue;
    }

    public void setSysValue(String sysValue) {
        this.sysValue = sysValue;
    }

    public boolean isIsvalid() {
        return isvalid;
    }

    public void setIsvalid(boolean isvalid) {
        this.isvalid = isvalid;
    }
}
