/*
 * Mutable holder for one certificate's CRL settings. These cover how revocation lists are
 * refreshed (policy, time unit, interval, a reference time and an offset), which download channel
 * is used, and the details for each channel. The LDAP part carries a bind DN, a password and a URL
 * list, while the HTTP part has only a URL list. Both nested configs start non-null, so callers
 * can fill them through getLdap() or getHttp() without creating them first.
 */
package cn.com.talvevo.cinas.authentication.manager.config;

import cn.com.talvevo.cinas.commons.database.authentication.model.CrlUrl;

import java.util.Date;
import java.util.List;

/**
 * <p>
 * CRLConfig
 * </p>
 * CRL配置的信息表
 */
public class CRLConfig {
	
	/* 下载方式为LDAP下载 */
	public static final String DOWNLAOD_CRL_LDAP = "LDAP";
	/* 下载方式为HTTP下载 */
	public static final String DOWNLAOD_CRL_HTTP = "HTTP";
	/* CRL手动更新 */
	public static final int NOT_UPDATE = 0;
	/* CRL定时更新 */
	public static final int TIME_UPDATE = 1;
	/* CRL时间更新 */
	public static final int CRLTIE_UPDATE = 2;
	/**
	 * Starts as NOT_UPDATE. The setter accepts any int, so values outside the three policy
	 * constants are stored unchanged.
	 */
	private int updatepolicy = NOT_UPDATE;
	private char updatetime_type;
	private int updatetime = 0;
	private Date crltime = null;
	private int crltime_after = 0;
	private String cert_id=null;
	/**
	 * Nothing here checks this value; the two channel values this class defines are
	 * DOWNLAOD_CRL_LDAP and DOWNLAOD_CRL_HTTP.
	 */
	private String downtype=null;
	/*ldap下载方式的  用户名，密码和URLS*/
	private LdapConfig ldap=new LdapConfig();
	/**
	 * A non-static inner class, so each instance is bound to an enclosing CRLConfig, and code
	 * outside must write config.new LdapConfig() to build one.
	 */
	public class LdapConfig{
		String userDn=null;
		String passWord=null;
		/**
		 * Null until setCrlUrlList is called; the setter stores the given list reference itself.
		 */
		List<CrlUrl> crlUrlList;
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
		public List<CrlUrl> getCrlUrlList() {
			return crlUrlList;
		}
		public void setCrlUrlList(List<CrlUrl> crlUrlList) {
			this.crlUrlList = crlUrlList;
		}
	}
	/*http下载方式的 urls*/
	private HttpConfig http=new HttpConfig();
	public class HttpConfig{
		/**
		 * Like the LDAP list, this stays null until set, even though the HttpConfig holding it is
		 * created eagerly.
		 */
		List<CrlUrl> crlUrlList;

		public List<CrlUrl> getCrlUrlList() {
			return crlUrlList;
		}

		public void setCrlUrlList(List<CrlUrl> crlUrlList) {
			this.crlUrlList = crlUrlList;
		}
	}

	public int getUpdatepolicy() {
		return updatepolicy;
	}

	public void setUpdatepolicy(int updatepolicy) {
		this.updatepolicy = updatepolicy;
	}

	public char getUpdatetime_type() {
		return updatetime_type;
	}

	public void setUpdatetime_type(char updatetime_type) {
		this.updatetime_type = updatetime_type;
	}

	public int getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(int updatetime) {
		this.updatetime = updatetime;
	}

	public Date getCrltime() {
		return crltime;
	}

	public void setCrltime(Date crltime) {
		this.crltime = crltime;
	}

	public int getCrltime_after() {
		return crltime_after;
	}

	public void setCrltime_after(int crltime_after) {
		this.crltime_after = crltime_after;
	}

	public String getCert_id() {
		return cert_id;
	}

	public void setCert_id(String cert_id) {
		this.cert_id = cert_id;
	}

	public String getDowntype() {
		return downtype;
	}

	public void setDowntype(String downtype) {
		this.downtype = downtype;
	}

	public LdapConfig getLdap() {
		return ldap;
	}

	public void setLdap(LdapConfig ldap) {
		this.ldap = ldap;
	}

	public HttpConfig getHttp() {
		return http;
	}

	public void setHttp(HttpConfig http) {
		this.http = http;
	}
}
