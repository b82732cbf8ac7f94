/*
 * A plain bean for one configuration entry: a type, a value and an enabled flag that stays false
 * until it is set.
 */
package cn.com.talvevo.cinas.authentication.manager.support;

/**
 * 认证信息表中的一个配置项 <code>AutheninfoSource.java</code><br>
 * <p>
 * 配置类型（systype）、配置值（sysvalue）以及该项是否启用（isvalidated）。
 * </p>
 */
public class AutheninfoSource {

	private String systype;

	private String sysvalue;

	private boolean isvalidated;

	public String getSystype() {
		return systype;
	}

	public void setSystype(String systype) {
		this.systype = systype;
	}

	public String getSysvalue() {
		return sysvalue;
	}

	public void setSysvalue(String sysvalue) {
		this.sysvalue = sysvalue;
	}

	/**
	 * Named isIsvalidated so that bean tools see a boolean property called isvalidated.
	 */
	public boolean isIsvalidated() {
		return isvalidated;
	}

	public void setIsvalidated(boolean isvalidated) {
		this.isvalidated = isvalidated;
	}
}
