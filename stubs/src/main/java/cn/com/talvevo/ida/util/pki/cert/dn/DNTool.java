/*
 * Stand-in for the outside PKI toolkit (cn.com.talvevo.ida.util.pki), which no registry serves.
 * Written from the calls in 001_authentication; the work is done by BouncyCastle 1.46 and the JDK.
 */
package cn.com.talvevo.ida.util.pki.cert.dn;

import cn.com.talvevo.ida.util.pki.PKIException;

import org.bouncycastle.asn1.x509.X509Name;

/**
 * DN字符串工具
 */
public class DNTool {

	/**
	 * 把DN转换为统一的形式：RDN的顺序不变，属性名大写(如CN、O、E)，分隔符","与"+"及"="两侧没有空格，
	 * 与X509Cert.getSubject()、getIssuer()给出的形式相同。
	 * 
	 * @param dn 任意写法的DN，如"c = CN , o=Org, cn=Name"
	 * @return 统一形式的DN，如"C=CN,O=Org,CN=Name"
	 * @throws PKIException DN无法解析时抛出
	 */
	public String DNConvert(String dn) throws PKIException {
		try {
			return new X509Name(trimSeparators(dn)).toString();
		} catch (RuntimeException e) {
			throw new PKIException("Parse DN [" + dn + "] failed.", e);
		}
	}

	/**
	 * 去掉首尾及未转义、未加引号的",""+""="两侧的空白
	 */
	private String trimSeparators(String dn) {
		StringBuilder buf = new StringBuilder(dn.length());
		// Characters up to keep are escaped or quoted and must survive the trimming.
		int keep = 0;
		boolean quoted = false;
		int i = 0;
		while (i < dn.length()) {
			char c = dn.charAt(i++);
			if (c == '\\' && i < dn.length()) {
				buf.append(c).append(dn.charAt(i++));
				keep = buf.length();
			} else if (c == '"') {
				quoted = !quoted;
				buf.append(c);
				keep = buf.length();
			} else if (quoted) {
				buf.append(c);
				keep = buf.length();
			} else if (c == ',' || c == '+' || c == '=') {
				trimEnd(buf, keep);
				buf.append(c);
				keep = buf.length();
				while (i < dn.length() && Character.isWhitespace(dn.charAt(i))) {
					i++;
				}
			} else if (buf.length() > 0 || !Character.isWhitespace(c)) {
				buf.append(c);
			}
		}
		trimEnd(buf, keep);
		return buf.toString();
	}

	private void trimEnd(StringBuilder buf, int keep) {
		while (buf.length() > keep && Character.isWhitespace(buf.charAt(buf.length() - 1))) {
			buf.setLength(buf.length() - 1);
		}
	}
}
