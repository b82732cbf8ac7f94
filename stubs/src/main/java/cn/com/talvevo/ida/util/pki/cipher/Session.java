/*
 * Stand-in for the outside PKI toolkit (cn.com.talvevo.ida.util.pki), which no registry serves.
 * Written from the calls in 001_authentication; the work is done by BouncyCastle 1.46 and the JDK.
 */
package cn.com.talvevo.ida.util.pki.cipher;

import java.security.GeneralSecurityException;
import java.security.Signature;

/**
 * 密码库会话，用其JCE提供者进行签名验证
 */
public class Session {

	private final String provider;

	Session(String provider) {
		this.provider = provider;
	}

	/**
	 * @param sigAlgName 签名算法名，如"SHA256WITHRSA"
	 * @param key 公钥
	 * @param data 被签名的数据
	 * @param signature 签名值
	 * @return 签名与数据、公钥相符时为true
	 * @throws GeneralSecurityException 算法不支持或公钥不适用于该算法
	 */
	public boolean verify(String sigAlgName, JKey key, byte[] data, byte[] signature) throws GeneralSecurityException {
		Signature sig = Signature.getInstance(sigAlgName, provider);
		sig.initVerify(key.getKey());
		sig.update(data);
		return sig.verify(signature);
	}
}
