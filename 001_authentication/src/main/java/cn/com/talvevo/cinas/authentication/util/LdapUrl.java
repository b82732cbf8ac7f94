/*
 * Parses an LDAP URL once into the parts a directory search needs: a scheme, host and port base
 * URL, the DN, the attribute list, a numeric scope and the filter. parseLdapUrl fills every field
 * from com.sun.jndi's LdapURL, and the getters only return the stored values. The no-arg
 * constructor leaves fields null and the scope at 0.
 */
package cn.com.talvevo.cinas.authentication.util;

import com.sun.jndi.ldap.LdapURL;

import javax.naming.NamingException;

/**
 * ldapUrl 格式如: ldap://203.0.113.10:389/cn=admin,dc=example,dc=com?authorityRevocationList;binary?base?(certificateRevocationList;binary=*)
 *
 */
public class LdapUrl {
	
	private LdapURL ldapUrl;
	
	private String hostUrl;

	private String dn;

	private String[] attributes;

	private int scope;

	private String filter;
	
	/**
	 * These values equal SearchControls.OBJECT_SCOPE, ONELEVEL_SCOPE and SUBTREE_SCOPE, so
	 * getScope() can go straight into a JNDI search.
	 */
	private static final int SCOPE_OBJECT = 0;
	private static final int SCOPE_ONELEVEL = 1;
	private static final int SCOPE_SUBTREE = 2;
	
	private static final String SC_BASE ="base";
	private static final String SC_ONE ="one";
	private static final String SC_SUB ="sub";

	public LdapUrl() {

	}

	public LdapUrl(String url) throws NamingException {
		parseLdapUrl(url);
	}

	public static LdapUrl valueOf(String url) throws NamingException {
		return new LdapUrl(url);
	}

	protected void parseLdapUrl(String url) throws NamingException {
		// A malformed URL makes LdapURL throw NamingException, and then no field is set.
		LdapURL ldapURL = new LdapURL(url);
		this.ldapUrl = ldapURL;
		this.hostUrl = getHostUrl(ldapURL);
		this.dn = ldapURL.getDN();
		this.attributes = getAttributes(ldapURL);
		this.scope = getScope(ldapURL);
		this.filter = ldapURL.getFilter();

	}

	protected int getScope(LdapURL ldapURL) {
		String scope = ldapURL.getScope();
		// Base scope is the fallback: a missing scope, or any unrecognized text, gives 0. Matching
		// is case-sensitive after trimming, so "sub" gives 2 but "SUB" gives 0.
		if(scope==null){
			return SCOPE_OBJECT;
		}
		
		scope=scope.trim();
		if(SC_BASE.equals(scope)){
			return SCOPE_OBJECT;
		}
		if(SC_ONE.equals(scope)){
			return SCOPE_ONELEVEL;
		}
		if(SC_SUB.equals(scope)){
			return SCOPE_SUBTREE;
		}
		return SCOPE_OBJECT;
	}

	protected String[] getAttributes(LdapURL ldapURL) {
		String attrs=ldapURL.getAttributes();
		// An absent or empty attribute part gives null, not an empty array. "a;binary,b" splits
		// into ["a;binary", "b"], and options after ';' stay attached.
		if(attrs==null||"".equals(attrs)){
			return null;
		}
		return attrs.split(",");
	}

	protected String getHostUrl(LdapURL ldapURL) {
		return ldapURL.getScheme() + "://" + ldapURL.getHost()
				+ (ldapURL.getPort() == -1 ? "" : ":" + ldapURL.getPort());
	}

	public LdapURL getLdapUrl() {
		return ldapUrl;
	}

	public String getHostUrl() {
		return hostUrl;
	}

	public String getDn() {
		return dn;
	}

	public String[] getAttributes() {
		return attributes;
	}

	public int getScope() {
		return scope;
	}

	public String getFilter() {
		return filter;
	}

}
