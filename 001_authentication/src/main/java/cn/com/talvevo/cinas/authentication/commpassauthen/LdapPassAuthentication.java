/*
 * Checks a user name and password against an LDAP directory over two connections. The first, bound
 * as the principal from the parameter map or anonymously, searches the subtree under basedn for
 * the entry whose fieldname attribute equals the user name. The second binds as that entry's DN
 * with the password, and the result of that bind decides the outcome. Callers put url, username,
 * password, principal, credentials, basedn and fieldname into getParamMap before calling
 * authentication, and env builds the JNDI environment for both connections.
 */
package cn.com.talvevo.cinas.authentication.commpassauthen;

import cn.com.talvevo.cinas.commons.ldap.LdapUtils;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * LDAP口令认证 <code>LdapPassAuthentication.java</code><br>
 * <p>
 * 以管理用户（principal/credentials）连接url，在basedn下查找fieldname等于username的条目，
 * 再以该条目和password绑定。
 * </p>
 */
public class LdapPassAuthentication implements ICommPassAuthentication {
	private static final Log logger = LogFactory
			.getLog(LdapPassAuthentication.class);

	/**
	 * This is the map getParamMap hands out; authentication reads its keys at call time, so values
	 * the caller puts in before each call take effect.
	 */
	private final Map paramMap = new HashMap();

	public Map getParamMap() {
		return paramMap;
	}

	public boolean authentication() throws MismatchException,
			ConnectionException {
		String url = (String) paramMap.get("url");
		String username = (String) paramMap.get("username");
		String password = (String) paramMap.get("password");
		// 空口令在LDAP中是匿名绑定，总会成功，所以直接视为不匹配
		if (username == null || password == null || "".equals(password)) {
			throw new MismatchException("User name or password is empty.");
		}
		// This check comes after the credential checks, so a blank user name or password reports a
		// mismatch even when no server is configured.
		if (url == null || "".equals(url)) {
			throw new ConnectionException("No LDAP server configured.");
		}
		String userDn;
		DirContext ctx = null;
		try {
			ctx = LdapUtils.open(env(url, (String) paramMap.get("principal"),
					(String) paramMap.get("credentials")));
			SearchControls controls = new SearchControls();
			controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			// The {0} and {1} arguments let JNDI insert fieldname and username into the filter
			// with escaping; for example, fieldname "uid" and username "alice" search for
			// (uid=alice).
			NamingEnumeration<SearchResult> results = ctx.search(
					(String) paramMap.get("basedn"), "({0}={1})", new Object[] {
							paramMap.get("fieldname"), username }, controls);
			// MismatchException is not a NamingException, so this one passes the catch below
			// unchanged while the finally block still closes the search context.
			if (!results.hasMore()) {
				throw new MismatchException(new StringBuilder("No such user: [")
						.append(username).append("].").toString());
			}
			// Only the first match is used, and its full DN becomes the bind name for the password
			// check.
			userDn = results.next().getNameInNamespace();
		} catch (NamingException e) {
			throw new ConnectionException(new StringBuilder(
					"Search the LDAP server failed: [").append(url).append("].")
					.toString(), e);
		} finally {
			// The search connection is released before the user bind starts.
			LdapUtils.close(ctx);
		}
		DirContext userCtx = null;
		try {
			// Opening the context performs the bind, so reaching the next line means the password
			// matched; nothing is read from the directory.
			userCtx = LdapUtils.open(env(url, userDn, password));
			logger.debug(new StringBuilder("LDAP bind success: [").append(userDn)
					.append("].").toString());
			return true;
		} catch (AuthenticationException e) {
			throw new MismatchException(new StringBuilder(
					"Password mismatch: [").append(userDn).append("].").toString(), e);
		} catch (NamingException e) {
			throw new ConnectionException(new StringBuilder(
					"Bind to the LDAP server failed: [").append(url).append("].")
					.toString(), e);
		} finally {
			LdapUtils.close(userCtx);
		}
	}

	private Hashtable env(String url, String principal, String credentials) {
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, url);
		// 未配置管理用户时匿名连接
		if (principal != null && !"".equals(principal)) {
			env.put(Context.SECURITY_AUTHENTICATION, "simple");
			env.put(Context.SECURITY_PRINCIPAL, principal);
			env.put(Context.SECURITY_CREDENTIALS, credentials == null ? "" : credentials);
		}
		return env;
	}
}
