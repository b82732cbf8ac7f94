/*
 * Stand-in for the outside PKI toolkit (cn.com.talvevo.ida.util.pki), which no registry serves.
 * Written from the calls in 001_authentication; the work is done by BouncyCastle 1.46 and the JDK.
 */
package cn.com.talvevo.ida.util.pki.cipher;

import java.security.PublicKey;

/**
 * 密钥，包装一个JCE公钥
 */
public class JKey {

	private final PublicKey key;

	public JKey(PublicKey key) {
		this.key = key;
	}

	public PublicKey getKey() {
		return key;
	}
}
