/*
 * Stand-in for the outside PKI toolkit (cn.com.talvevo.ida.util.pki), which no registry serves.
 * Written from the calls in 001_authentication; the work is done by BouncyCastle 1.46 and the JDK.
 */
package cn.com.talvevo.ida.util.pki.asn1.x509;

/**
 * X.500名称，按值比较(忽略值的大小写与多余空格)，可作为HashMap的键
 */
public class X509Name {

	private final org.bouncycastle.asn1.x509.X509Name name;

	public X509Name(org.bouncycastle.asn1.x509.X509Name name) {
		this.name = name;
	}

	public boolean equals(Object obj) {
		return obj instanceof X509Name && name.equals(((X509Name) obj).name);
	}

	public int hashCode() {
		return name.hashCode();
	}

	public String toString() {
		return name.toString();
	}
}
