/*
 * Holds LDAP connection settings: the constructor sets the server URL, search base, bind DN, bind
 * password and user attribute name, and the getters only read them.
 */
package cn.com.talvevo.cinas.authentication.manager.support;

/**
 * LDAP口令认证的连接配置 <code>LdapContextSource.java</code><br>
 * <p>
 * 服务器地址、查找用户的基准DN、绑定用户DN与口令、用户名所在的属性名；备用服务器的地址与绑定用户由构造方法之外的来源给出，未给出时为null。
 * </p>
 */
public final class LdapContextSource {

	private String url;

	private String base;

	private String userDn;

	private String password;

	private String userNode;

	/**
	 * The three backup fields are not constructor parameters, and within this class they read as
	 * null until given a value.
	 */
	private String urlBak;

	private String userDnBak;

	private String passwordBak;

	public LdapContextSource(String url, String base, String userDn,
			String password, String userNode) {
		this.url = url;
		this.base = base;
		this.userDn = userDn;
		this.password = password;
		this.userNode = userNode;
	}

	public String getUrl() {
		return url;
	}

	public String getBase() {
		return base;
	}

	public String getUserDn() {
		return userDn;
	}

	public String getPassword() {
		return password;
	}

	public String getUserNode() {
		return userNode;
	}

	public String getUrlBak() {
		return urlBak;
	}

	public String getUserDnBak() {
		return userDnBak;
	}

	public String getPasswordBak() {
		return passwordBak;
	}
}
