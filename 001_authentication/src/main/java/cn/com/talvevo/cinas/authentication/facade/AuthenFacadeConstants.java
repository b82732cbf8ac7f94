/*
 * Holds keys and defaults for the authentication facades, including the root-certificate keystore
 * location resolved at class load.
 */
package cn.com.talvevo.cinas.authentication.facade;

/**
 * 
 * @className AuthenFacadeConstants.java
 */
public class AuthenFacadeConstants {
	/**
	 * Read once when the class loads, so the keystore path follows the process's working
	 * directory, for example app/config/cacerts.jks under app.
	 */
	private static final String ROOT_PATH = System
			.getProperty("user.dir");
	private static final String FSEP = System.getProperty("file.separator");
	public static final String CERT_KEY = "facade.cert";
	public static final String OCSP_KEY = "facade.ocsp";
	public static final String CRL_KEY = "facade.crl";
	
	/** 根证书密钥库存放位置 */
	public static final String ROOTCERT_KEYSTORE_PATH = ROOT_PATH + FSEP +
		"config" + FSEP + "cacerts.jks";
	
	/** 根证书密钥库口令 */
	public static final String ROOTCERT_KEYSTORE_PATHWORD = "changeit";
	
	/** CRL分发地址中没有CDP扩展字段时缺省的URL */
	public static final String NON_DEGREATE = "NON_DEGREATE";
	
	/** CRL分发地址中没有CDP扩展字段时，CRLNumber的默认值 */
	public static final int NON_CRLNUMBER = -1;
	
}
