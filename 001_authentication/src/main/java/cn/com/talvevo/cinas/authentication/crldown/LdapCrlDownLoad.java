/*
 * Fetches attribute values from an LDAP directory described by a single LDAP URL. LdapUrl splits
 * the URL into the host part used for the connection and the DN, scope, attribute list and filter
 * used for one search. Every value of every returned attribute of every matching entry is appended
 * to one flat list. Binary values are kept as they are and all other values become UTF-8 bytes.
 */
package cn.com.talvevo.cinas.authentication.crldown;

import cn.com.talvevo.cinas.authentication.util.LdapUrl;
import cn.com.talvevo.cinas.commons.ldap.LdapUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * LDAP方式的CRL下载器 <code>LdapCrlDownLoad.java</code><br>
 * <p>
 * 按LDAP URL（ldap://host:port/dn?attributes?scope?filter）查询并取回所列属性的值。
 * </p>
 */
public class LdapCrlDownLoad {
	private static final Log logger = LogFactory.getLog(LdapCrlDownLoad.class);

	/**
	 * 下载LDAP URL所指属性的值
	 * 
	 * @param ldapUrl
	 *            LDAP URL
	 * @param userDn
	 *            连接用户，为空时匿名连接
	 * @param password
	 *            连接口令
	 * @return 各条目所列属性的值，;binary属性为原字节
	 * @throws NamingException
	 *             URL错误或LDAP操作失败
	 */
	public List<byte[]> download(String ldapUrl, String userDn, String password)
			throws NamingException {
		LdapUrl url = LdapUrl.valueOf(ldapUrl);
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, url.getHostUrl());
		// A blank user DN leaves out the security settings, so the connection binds anonymously; a
		// null password is sent as an empty string.
		if (userDn != null && !"".equals(userDn)) {
			env.put(Context.SECURITY_AUTHENTICATION, "simple");
			env.put(Context.SECURITY_PRINCIPAL, userDn);
			env.put(Context.SECURITY_CREDENTIALS, password == null ? "" : password);
		}
		SearchControls controls = new SearchControls();
		controls.setSearchScope(url.getScope());
		controls.setReturningAttributes(url.getAttributes());
		// When the URL carries no filter, every object under the DN matches.
		String filter = url.getFilter() == null ? "(objectClass=*)" : url.getFilter();
		List<byte[]> result = new ArrayList<byte[]>();
		DirContext ctx = LdapUtils.open(env);
		try {
			NamingEnumeration<SearchResult> entries = ctx.search(url.getDn(), filter, controls);
			while (entries.hasMore()) {
				NamingEnumeration<? extends Attribute> attrs = entries.next().getAttributes().getAll();
				while (attrs.hasMore()) {
					NamingEnumeration<?> values = attrs.next().getAll();
					while (values.hasMore()) {
						Object value = values.next();
						// JNDI returns byte[] for binary attributes, such as those requested with
						// ;binary, and other objects otherwise, which are turned into UTF-8 bytes
						// so every list element is a byte array; for example, two entries with one
						// value each yield two arrays in search order.
						result.add(value instanceof byte[] ? (byte[]) value
								: value.toString().getBytes(StandardCharsets.UTF_8));
					}
				}
			}
		} finally {
			// The context is closed even when the search or iteration throws; if open itself
			// fails, there is no context to close.
			LdapUtils.close(ctx);
		}
		logger.debug(new StringBuilder("download ").append(result.size())
				.append(" values from [").append(ldapUrl).append("]").toString());
		return result;
	}
}
