package cn.com.talvevo.cinas.authentication.certauthen;

import cn.com.talvevo.ida.util.pki.cert.X509Cert;

/**
 * 该接口规定了验证器在实现时应当遵循的方法。在CertAuthentication类的验证过程中，</br>
 * 需要实现该接口的所有证书验证方式（CRL，OCSP，对比列表等）在验证证书状态时均为实现时，
 * 应当遵循其中对应的 validate方法进行实现。当证书状态验证遇
 * 到不可克服的问题时应当抛出StatusValidateException通知调用者状态验证过程中出现了问题。
 * @see cn.com.talvevo.cinas.authentication.certauthen.StatusValidateException
 */
public interface IStatusValidator {
	/**
	 * 验证证书状态的方法
	 * @param cert 需要进行证书状态验证的X.509证书
	 * @return 包括了该证书的验证结果
	 * @throws StatusValidateException 判断证书状态的过程中出现无法解决的问题时将抛出本异常。
	 */
	CertStatus validate(X509Cert cert) throws StatusValidateException;
}
