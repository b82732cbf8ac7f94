/*
 * Carries the user id and password for password authentication, both fixed at construction, as a
 * credential object for an AuthCredential.
 */
package cn.com.talvevo.cinas.authentication.credential.credentials;

/**
 * Title: 口令认证凭证<br/>
 */
public class PassCredential {

	private String uid;

	private String password;

	public PassCredential(String uid, String password) {
		this.uid = uid;
		this.password = password;
	}

	public String getUid() {
		return uid;
	}

	public String getPassword() {
		return password;
	}
}
