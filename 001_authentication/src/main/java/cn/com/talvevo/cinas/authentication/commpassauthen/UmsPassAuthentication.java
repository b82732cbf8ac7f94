/*
 * Authenticates a user name and password by posting them as a URL-encoded form to an HTTP endpoint
 * whose address is read from a classpath properties file on every call. The caller fills
 * getParamMap with username and password and then calls authentication. That method maps the HTTP
 * status to true, a MismatchException or a ConnectionException.
 */
package cn.com.talvevo.cinas.authentication.commpassauthen;

import cn.com.talvevo.cinas.commons.util.PropertiesWrapper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * UMS口令认证 <code>UmsPassAuthentication.java</code><br>
 * <p>
 * 把username和password以表单POST到配置文件{@value #CONFIG}中ums.url所指的地址：
 * 200为认证通过，401或403为用户名或口令不匹配。
 * </p>
 */
public class UmsPassAuthentication implements ICommPassAuthentication {
	private static final Log logger = LogFactory
			.getLog(UmsPassAuthentication.class);

	/** UMS配置文件（类路径资源） */
	public static final String CONFIG = "/ums.properties";

	private final Map paramMap = new HashMap();

	public Map getParamMap() {
		return paramMap;
	}

	public boolean authentication() throws MismatchException,
			ConnectionException {
		// Declared outside the try so the catch can name the server; a failure before the property
		// is read shows the URL as null.
		String url = null;
		try {
			PropertiesWrapper config = new PropertiesWrapper();
			config.loadFromResource(CONFIG);
			url = config.getStringProperty("ums.url");
			// Both values are URL-encoded as UTF-8 so characters such as & or = in a password
			// cannot split the form; for example, the password a&b is sent as a%26b.
			String form = new StringBuilder("username=")
					.append(URLEncoder.encode((String) paramMap.get("username"), "UTF-8"))
					.append("&password=")
					.append(URLEncoder.encode((String) paramMap.get("password"), "UTF-8"))
					.toString();
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			try {
				out.write(form.getBytes("UTF-8"));
			} finally {
				out.close();
			}
			// getResponseCode waits for the reply, and the connection is dropped right after
			// because only the status is used.
			int status = conn.getResponseCode();
			conn.disconnect();
			logger.debug(new StringBuilder("UMS server [").append(url)
					.append("] answered ").append(status).toString());
			if (status == HttpURLConnection.HTTP_OK) {
				return true;
			}
			if (status == HttpURLConnection.HTTP_UNAUTHORIZED
					|| status == HttpURLConnection.HTTP_FORBIDDEN) {
				throw new MismatchException("User name or password mismatch.");
			}
			// Any other status, for example 500, is treated as a server problem rather than a
			// wrong password.
			throw new ConnectionException(new StringBuilder("UMS server [")
					.append(url).append("] answered ").append(status).toString());
		} catch (IOException e) {
			throw new ConnectionException(new StringBuilder(
					"Can not connect to the UMS server: [").append(url).append("].")
					.toString(), e);
		}
	}
}
