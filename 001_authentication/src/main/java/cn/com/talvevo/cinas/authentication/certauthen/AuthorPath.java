/*
 * Verifies X.509 certificate signatures by walking up a chain of issuer certificates held in
 * memory. setAuthorList must run first: it indexes each trusted issuer certificate by the Base64
 * form of its subject key identifier in store, and by subject name in bakStore. verify then finds
 * a certificate's issuer through getAuthor, checks the signature with the issuer's public key
 * through a JCrypto session, and recurses on the issuer. The walk ends at a self-signed issuer or
 * when the configured length is used up. A missing issuer, an unreadable key, a crypto library
 * failure or a bad signature each ends the walk with its own checked exception.
 */
package cn.com.talvevo.cinas.authentication.certauthen;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.asn1.ASN1InputStream;
import cn.com.talvevo.ida.util.pki.asn1.ASN1OctetString;
import cn.com.talvevo.ida.util.pki.asn1.DERObject;
import cn.com.talvevo.ida.util.pki.asn1.DEROctetString;
import cn.com.talvevo.ida.util.pki.asn1.x509.AuthorityKeyIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.x509.SubjectKeyIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.x509.X509Extension;
import cn.com.talvevo.ida.util.pki.asn1.x509.X509Extensions;
import cn.com.talvevo.ida.util.pki.asn1.x509.X509Name;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.JCrypto;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.Session;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bouncycastle.util.encoders.Base64;

/**
 * 用于校验证书的签名信息。AuthorPath在初始化的时候要设置一个Path长度标志值
 * 即多少级的证书需要进行签名验证并在初始化完成后设置受信任的上级机构证书列表，
 * 然后通过verify(X509Cert cert)方法对需要进行认证的证书进行签名验证。</p>
 * 注：所有上级机构证书均为签发证书的颁发者机构证书，并非时CA机构证书。
 * @see cn.com.talvevo.cinas.authentication.certauthen.CertAuthentication
 * @see #setAuthorList(List certList)
 * @see #verify(X509Cert cert)
 */
public class AuthorPath {
	/**
	 * 获取方式,通过颁发者关键字获取颁发者证书
	 */
	private static final boolean TYPE_AUTHORITY = true;
	/**
	 * 获取方式,通过主题关键字获取颁发者证书
	 */
	private static final boolean TYPE_SUBJECT = false;
	/**
	 * 空的上级证书列表
	 */
	private static final Map<Object, X509Cert> EMPTY_MAP = Collections.<Object, X509Cert> emptyMap();
	/**
	 * 证书链长度
	 */
	private int length = 0;
	/**
	 * 上级证书存放仓库
	 */
	private Map<Object, X509Cert> store = EMPTY_MAP;
	/**
	 * 上级证书存放仓库2
	 */
	private Map<Object, X509Cert> bakStore = EMPTY_MAP;

	/**
	 * 构造函数
	 */
	public AuthorPath() {
	}

	/**
	 * 构造函数
	 * @param length 证书链长度，小于0时按0处理
	 */
	public AuthorPath(int length) {
		// Negative values become 0. With 0 or 1 only the given certificate's signature is checked.
		// With 3, the certificate, its issuer and the issuer's issuer are checked, as the depth
		// test in verify(X509Cert, int) shows.
		this.length = length < 0 ? 0 : length;
	}

	/**
	 * 该方法是执行证书签名验证的主体方法，外部需要用询该类时只需要调用该方法即可。
	 * 当该方法返回时，证书签名验证已经执行完成，同时我们假设所有签名验证通过的证书受信任。
	 * @param cert 计划进行签名验证的X.509证书
	 * @throws KeyIdParseException 根据当前证书的 AuthorityKeyIdentifier
	 * 寻找对应的上级证书，如当前证书计算不出 AuthorityKeyIdentifier，则根据当前证书的主题名称
	 * 寻找对应的上级证书，当以上两种意外发生时将抛出此异常
	 * @throws AcquireAuthorKeyException 根据内存中的受信任的上级认证机构证书取得对应的上级CA公钥
	 * 失败时将抛出此异常
	 * @throws InitJCryptoLibExeption 当初始化JCrypto加密库失败时抛出该异常
	 * @throws VerifySignException 对证书进行签名验证时出错将抛出此异常
	 * @throws UnauthenticException 当证书签名验证不通过时抛出该异常
	 * @throws AuthorNotFoundException 当找不到至跟CA的证书链时抛出该异常
	 * @see #store
	 * @see #bakStore
	 * @see #setAuthorList(List)
	 * @see cn.com.talvevo.cinas.authentication.certauthen.AcquireAuthorKeyException
	 * @see cn.com.talvevo.cinas.authentication.certauthen.InitJCryptoLibExeption
	 * @see cn.com.talvevo.cinas.authentication.certauthen.KeyIdParseException
	 * @see cn.com.talvevo.cinas.authentication.certauthen.VerifySignException
	 * @see cn.com.talvevo.cinas.authentication.certauthen.UnauthenticException
	 * @see cn.com.talvevo.cinas.authentication.certauthen.AuthorNotFoundException
	 */
	public void verify(X509Cert cert) throws KeyIdParseException, AcquireAuthorKeyException, InitJCryptoLibExeption, VerifySignException, UnauthenticException, AuthorNotFoundException {
		// Rejected with an unchecked exception before any lookup, so the recursive method always
		// starts from a non-null certificate; later levels get the issuer, which is null-checked
		// there.
		if (cert == null) {
			throw new IllegalArgumentException("Argument [cert] should not be null");
		}

		// Depth 0 marks the certificate passed in, and each recursion level adds one.
		verify(cert, 0);
	}

	/**
	 * 证书签名验证方法
	 * @param cert 计划进行签名验证的X.509证书
	 * @param deep 当前进行签名验证的证书在Cert Path中的位置
	 * @throws KeyIdParseException
	 * @throws AcquireAuthorKeyException
	 * @throws InitJCryptoLibExeption
	 * @throws VerifySignException
	 * @throws UnauthenticException
	 * @throws AuthorNotFoundException
	 * @see #verify(X509Cert cert)
	 */
	protected void verify(X509Cert cert, int deep) throws KeyIdParseException, AcquireAuthorKeyException, InitJCryptoLibExeption,
			VerifySignException, UnauthenticException, AuthorNotFoundException {
		// The lookup uses the authority key identifier when the certificate has one and the issuer
		// name otherwise. Before setAuthorList both maps are empty, so this is null and the call
		// fails just below.
		X509Cert author = getAuthor(cert);

		if (author == null) {
			// The message reports how deep the walk got against the configured length. For
			// example, it reads "cur: 1, need: 3" when the issuer of the first issuer is not in
			// the maps.
			throw new AuthorNotFoundException(new StringBuilder().append("Can not find the author of cert: [").append(cert.getSubject())
					.append("], cert path cur: ").append(deep).append(", need: ").append(length).append(".").toString());
		}

		JKey pubKey = null;
		try {
			pubKey = author.getPublicKey();
		} catch (PKIException e) {
			throw new AcquireAuthorKeyException("Acquire the public key from author failed.", e);
		}

		Session session = null;
		try {
			JCrypto jCrypto = JCrypto.getInstance();
			// The library is initialized and a new session is opened on every call, so a chain of
			// three certificates does this three times.
			jCrypto.initialize("JSOFT_LIB", null);
			session = jCrypto.openSession("JSOFT_LIB");
		} catch (PKIException e) {
			throw new InitJCryptoLibExeption("Initiallize crypto lib failed.", e);
		}

		boolean result = false;
		try {
			// The certificate's signature is checked with the issuer's key. A false result means
			// the signature did not match, and it is reported separately from a PKIException
			// raised during checking.
			result = cert.verify(pubKey, session);
		} catch (PKIException e) {
			throw new VerifySignException("An error occured when verify the signature.", e);
		}

		if (!result) {
			throw new UnauthenticException(new StringBuilder().append("Unauthentic certificate: ").append(cert.getSubject()).append(".")
					.toString());
		}

		// deep now counts the certificates already verified. The walk continues only while the
		// issuer is not self-signed, length is non-zero and fewer than length certificates have
		// been checked. For length 2 the given certificate and its issuer are verified and the
		// walk stops. A self-signed issuer is accepted as found in the map, and its own signature
		// is not checked.
		deep++;
		if (!isSelfSigned(author) && (length != 0 && deep < length)) {
			verify(author, deep);
		}
	}

	public int getLength() {
		return length;
	}

	/**
	 * Stored as given, without the clamping the constructor applies. A negative value stops verify
	 * after the first certificate, as 0 does.
	 */
	public void setLength(int length) {
		this.length = length;
	}

	public Map<Object, X509Cert> getStore() {
		return store;
	}

	/**
	 * A null argument is replaced by the shared empty map, so getAuthor never sees a null map.
	 * Keys must be Base64 strings of subject key identifiers for getAuthor to find entries.
	 */
	public void setStore(Map<Object, X509Cert> store) {
		this.store = store == null ? EMPTY_MAP : store;
	}

	public Map<Object, X509Cert> getBakStore() {
		return bakStore;
	}

	/**
	 * A null argument is replaced by the shared empty map. Keys must be X509Name subjects so that
	 * the issuer-name lookup in getAuthor can match them.
	 */
	public void setBakStore(Map<Object, X509Cert> bakStore) {
		this.bakStore = bakStore == null ? EMPTY_MAP : bakStore;
	}
	
	/**
	 * 设置受信任的上级机构证书列表
	 * @param authorList 受信任的上级机构证书列表
	 * @throws KeyIdParseException 当解析证书SubjectKeyIdentifier出错时抛出异常
	 * @see cn.com.talvevo.cinas.authentication.certauthen.KeyIdParseException
	 */
	public void setAuthorList(List<X509Cert> authorList) throws KeyIdParseException {
		// Null and empty lists are rejected. On success both maps are replaced, which drops
		// anything set before by setAuthorList, setStore or setBakStore.
		if (authorList == null || authorList.isEmpty()) {
			throw new IllegalArgumentException("Argument [certList] should not be null or empty.");
		}

		store = new HashMap<Object, X509Cert>(authorList.size());
		bakStore = new HashMap<Object, X509Cert>(authorList.size());
		
		SubjectKeyIdentifier subjectKeyId;
		X509Name dn;
		String keyId;
		// Every certificate is indexed by subject name, and also by key identifier when it has a
		// subject key identifier extension. When two certificates share a key identifier or a
		// subject name, only the later one in the list is kept.
		for (X509Cert cert : authorList) {
			if (hasKeyId(cert, TYPE_SUBJECT)) {
				subjectKeyId = getSubjectKeyId(cert);
				keyId = getKeyId(subjectKeyId.getKeyIdentifier());
				store.put(keyId, cert);
			}
			
			dn = cert.getX509NameSubject();
			bakStore.put(dn, cert);
		}
	}

	/**
	 * 判断证书中是否有关键字节点
	 * @param cert 需要进行判断的X.509证书
	 * @param type X.509证书扩展项中关键字类型，true表示AuthorityKeyIdentifier，false表示SubjectKeyIdentifier
	 * @return 如果当前证书包含指定类型的证书关建字返回true，否则返回false
	 */
	private boolean hasKeyId(X509Cert cert, boolean type) {
		// Only checks that the extension is present. Its content is parsed later by getAuthKeyId
		// or getSubjectKeyId, and that parsing can still fail.
		X509Extensions extens = cert.getCertStructure().getExtensions();
		if (extens == null) {
			return false;
		}

		X509Extension exten = null;
		if (type) {
			exten = extens.getExtension(X509Extensions.AuthorityKeyIdentifier);
		} else {
			exten = extens.getExtension(X509Extensions.SubjectKeyIdentifier);
		}

		if (exten != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判断当前证书是否是自签名证书
	 * @param cert 需要进行判断的X.509证书
	 * @return 如果当前证书是自签名证书返回true，否则返回false
	 * @throws KeyIdParseException
	 */
	private boolean isSelfSigned(X509Cert cert) throws KeyIdParseException {
		// When both key identifiers are present, the certificate is self-signed if they encode to
		// the same Base64 string. Otherwise the issuer and subject names are compared, so a
		// certificate that carries only one of the two identifiers is judged by its names.
		if (hasKeyId(cert, TYPE_AUTHORITY) && hasKeyId(cert, TYPE_SUBJECT)) {
			String authKeyId = getKeyId(getAuthKeyId(cert).getKeyIdentifier());
			String subjectKeyId = getKeyId(getSubjectKeyId(cert).getKeyIdentifier());
			return authKeyId.equals(subjectKeyId);			
		} else {
			return cert.getX509NameIssuer().equals(cert.getX509NameSubject());
		}
	}

	/**
	 * 将关键字节编码成为字符串
	 * @param keyId 关键字节
	 * @return 返回一个表示关键字节的字符串
	 */
	private String getKeyId(byte[] keyId) {
		// Base64 turns the raw identifier bytes into a string that works as a map key, since
		// arrays compare by identity. getAuthor builds its key the same way, so the two encodings
		// must stay the same.
		return new String(Base64.encode(keyId));
	}

	/**
	 * 根据证书关键字节取得上级颁发者机构证书
	 * @param cert 需要进行校验的X.509证书
	 * @return 返回该证书的上级颁发者机构证书，如果找不到相关证书，则返回null
	 * @throws KeyIdParseException 如果对当前证书AuthorityKeyIdentifier解析失败，则抛出KeyIdParseException
	 */
	private X509Cert getAuthor(X509Cert cert) throws KeyIdParseException, VerifySignException {
		AuthorityKeyIdentifier authKeyId;
		String keyId;
		// When an authority key identifier is present, only store is searched. bakStore is used
		// only for certificates that lack that extension, so a key identifier that matches no
		// trusted issuer gives null even if the issuer name would match.
		if (hasKeyId(cert, TYPE_AUTHORITY)) {
			authKeyId = getAuthKeyId(cert);
			keyId = new String(Base64.encode(authKeyId.getKeyIdentifier()));
			
			if (!store.containsKey(keyId)) {
				return null;
			}
			return store.get(keyId);
		} else {
			// The name lookup relies on X509Name equality and hashing matching the subject names
			// that setAuthorList stored.
			X509Name authorName = cert.getX509NameIssuer();
			if (!bakStore.containsKey(authorName)) {
				return null;
			}
			return bakStore.get(authorName);			
		}
	}

	/**
	 * 根据证书取得AuthorityKeyIdentifier
	 * @param cert 需要进行校验的X.509证书
	 * @return 当前证书的AuthorityKeyIdentifier
	 * @throws KeyIdParseException 如果从当前证书解析AuthorityKeyIdentifier失败，则抛出KeyIdParseException
	 */
	private AuthorityKeyIdentifier getAuthKeyId(X509Cert cert) throws KeyIdParseException {
		X509Extensions extens = cert.getCertStructure().getExtensions();
		if (extens == null) {
			throw new KeyIdParseException(new StringBuilder().append("The cert[").append(cert.getSubject())
					.append("] doesn't have any extensions.").toString());
		}

		X509Extension exten = extens.getExtension(X509Extensions.AuthorityKeyIdentifier);
		if (exten == null) {
			throw new KeyIdParseException(new StringBuilder().append("The cert[").append(cert.getSubject())
					.append("] doesn't have the AuthorityKeyIdentifier extension.").toString());
		}

		// getObject expects these bytes to be an OCTET STRING whose content is the encoded
		// AuthorityKeyIdentifier, and it unwraps both layers.
		byte[] v = new DEROctetString(exten.getValue()).getOctets();
		AuthorityKeyIdentifier authKeyId = null;
		try {
			authKeyId = AuthorityKeyIdentifier.getInstance(getObject(v));
		} catch (IOException e) {
			throw new KeyIdParseException(new StringBuilder().append("Parse AuthorityKeyIdentifier from the cert[")
					.append(cert.getSubject()).append("] failed.").toString(), e);
		}

		return authKeyId;
	}

	/**
	 * 根据证书取得SubjectKeyIdentifier
	 * @param cert 需要进行校验的X.509证书
	 * @return 当前证书的SubjectKeyIdentifier
	 * @throws KeyIdParseException 如果从当前证书解析SubjectKeyIdentifier失败，则抛出KeyIdParseException
	 */
	private SubjectKeyIdentifier getSubjectKeyId(X509Cert cert) throws KeyIdParseException {
		X509Extensions extens = cert.getCertStructure().getExtensions();
		if (extens == null) {
			throw new KeyIdParseException(new StringBuilder().append("The cert[").append(cert.getSubject())
					.append("] doesn't have any extensions.").toString());
		}

		X509Extension exten = extens.getExtension(X509Extensions.SubjectKeyIdentifier);
		if (exten == null) {
			throw new KeyIdParseException(new StringBuilder().append("The cert[").append(cert.getSubject())
					.append("] doesn't have the SubjectKeyIdentifier extension.").toString());
		}

		// Uses the same two-layer unwrapping as getAuthKeyId, here yielding a
		// SubjectKeyIdentifier.
		byte[] v = new DEROctetString(exten.getValue()).getOctets();
		SubjectKeyIdentifier subjectKeyId = null;
		try {
			subjectKeyId = SubjectKeyIdentifier.getInstance(getObject(v));
		} catch (IOException e) {
			throw new KeyIdParseException(new StringBuilder().append("Parse SubjectKeyIdentifier from the cert[")
					.append(cert.getSubject()).append("] failed.").toString(), e);
		}

		return subjectKeyId;
	}
	
	/**
	 * 将字节码成为ASN1格式对象
	 * @param v 外层为OCTET STRING的ASN1格式对象的字节码
	 * @return OCTET STRING内容所解析出的ASN1格式的对象
	 * @throws IOException 当出现输入输出异常时抛出该异常
	 */
	private DERObject getObject(byte[] v) throws IOException {
		// The first read must return an OCTET STRING; otherwise the cast throws
		// ClassCastException, which is not an IOException and is not caught by the callers.
		ASN1InputStream aIn = new ASN1InputStream(new ByteArrayInputStream(v));
		ASN1OctetString octs = (ASN1OctetString) aIn.readObject();
		
		// A second stream parses the wrapped content and returns its first object.
		aIn = new ASN1InputStream(new ByteArrayInputStream(octs.getOctets()));
		return aIn.readObject();
	}
}
