/*
 * Stand-in for the outside PKI toolkit (cn.com.talvevo.ida.util.pki), which no registry serves.
 * Written from the calls in 001_authentication; the work is done by BouncyCastle 1.46 and the JDK.
 */
package cn.com.talvevo.ida.util.pki.cipher;

import cn.com.talvevo.ida.util.pki.PKIException;

import java.security.Security;
import java.util.HashSet;
import java.util.Set;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * 密码库入口。唯一的软件库"JSOFT_LIB"由BouncyCastle提供者实现。
 */
public class JCrypto {

	/** 软件密码库的名称 */
	private static final String JSOFT_LIB = "JSOFT_LIB";

	private static final JCrypto INSTANCE = new JCrypto();

	/** 已初始化的库 */
	private final Set<String> initialized = new HashSet<String>();

	private JCrypto() {
	}

	public static JCrypto getInstance() {
		return INSTANCE;
	}

	/**
	 * 初始化密码库，重复调用无害
	 * 
	 * @param lib 库名
	 * @param param 库参数，软件库不用
	 * @throws PKIException 不认识的库名
	 */
	public synchronized void initialize(String lib, Object param) throws PKIException {
		if (!JSOFT_LIB.equals(lib)) {
			throw new PKIException("Unknown crypto library: " + lib);
		}
		if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
		initialized.add(lib);
	}

	/**
	 * @param lib 库名
	 * @return 该库的会话
	 * @throws PKIException 库尚未初始化
	 */
	public synchronized Session openSession(String lib) throws PKIException {
		if (!initialized.contains(lib)) {
			throw new PKIException("Crypto library not initialized: " + lib);
		}
		return new Session(BouncyCastleProvider.PROVIDER_NAME);
	}
}
