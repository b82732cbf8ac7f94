/*
 * Wraps the certificate presented for certificate authentication so it can be stored in an
 * AuthCredential.
 */
package cn.com.talvevo.cinas.authentication.credential.credentials;

import cn.com.talvevo.ida.util.pki.cert.X509Cert;

/**
 * Title: 证书认证凭证<br/>
 */
public class CertCredential {

	private X509Cert cert;

	public CertCredential(X509Cert cert) {
		this.cert = cert;
	}

	public X509Cert getCert() {
		return cert;
	}
}
