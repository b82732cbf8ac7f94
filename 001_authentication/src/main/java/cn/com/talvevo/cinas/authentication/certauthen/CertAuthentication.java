/*
 * Authenticates a certificate in up to three stages that run in a fixed order: validity period,
 * then the signature chain through an AuthorPath, then revocation status through CRL or OCSP
 * validators. Each stage is switched on by its own setting and is skipped when the object it needs
 * is null. The first failing stage ends the call with its exception. With the defaults every stage
 * is off, so the flags, the AuthorPath and the validators must be set before authenticate checks
 * anything.
 */
package cn.com.talvevo.cinas.authentication.certauthen;

import cn.com.talvevo.ida.util.pki.cert.X509Cert;

import java.util.Date;

/**
 * 用于验证证书的有效性，包括证书的有效期、签名验证以及证书状态验证（CRL，OCSP)。
 * 通过设置不同的检验器和检验方式来决定需要执行的验证。</p>
 * 注：怎样使用CRL或者OCSP来对证书状态进行验证请参考相关验证器类的说明文档。
 * @see cn.com.talvevo.cinas.authentication.certauthen.IStatusValidator
 * @see cn.com.talvevo.cinas.authentication.certauthen.CrlStatusValidator 
 */
public class CertAuthentication {
	/**
	 * 调用结束后无须验证证书状态
	 */
	public static final int SV_NONE = 0;
	/**
	 * 调用结束后根据所提供的CRL验证证书状态
	 */
	public static final int SV_CRL = 1;
	/**
	 * 调用结束后根据所提供的OCSP验证证书状态
	 */
	public static final int SV_OCSP = 2;
	/**
	 * 调用结束后根据所提供的OCSP和CRL验证证书状态
	 */
	public static final int SV_OCSP_CRL = 3;

	/**
	 * AuthorPath提供证书签名验证的功能
	 */
	private AuthorPath authorPath;
	/**
	 * OCSP证书状态验证器
	 */
	private IStatusValidator ocspValidator;
	/**
	 * CRL证书状态验证器
	 */
	private IStatusValidator crlValidator;
	/**
	 * 是否需要进行验证证书的有效期完成证书验证动作
	 */
	private boolean needValidity;
	/**
	 * 是否需要进行证书的数字签名完成证书验证动作
	 */
	private boolean needAuthor;
	/**
	 * 证书状态验证方式
	 */
	private int needStatus = SV_NONE;

	/**
	 * Both validity bounds are inclusive, so a current time equal to notBefore or notAfter passes.
	 * A needStatus other than 1, 2 or 3, or a status mode whose validators are not all set, skips
	 * the status stage without error.
	 */
	public void authenticate(X509Cert cert) throws NotEfficientExceptioin, ValidityExpireException, AcquireAuthorKeyException,
			InitJCryptoLibExeption, VerifySignException, UnauthenticException, CertStatusException, KeyIdParseException,
			StatusValidateException, AuthorNotFoundException {
		if (needValidity) {
			Date notBefore = cert.getNotBefore();
			Date notAfter = cert.getNotAfter();
			Date current = new Date(System.currentTimeMillis());

			if (current.compareTo(notBefore) < 0) {
				throw new NotEfficientExceptioin("Certificate is not efficient.");
			}

			if (current.compareTo(notAfter) > 0) {
				throw new ValidityExpireException("Validity of this ertificate expired.");
			}
		}

		if (needAuthor && authorPath != null) {
			authorPath.verify(cert);
		}

		if (needStatus == SV_CRL && crlValidator != null) {
			validateStatus(cert, crlValidator);
		} else if (needStatus == SV_OCSP && ocspValidator != null) {
			validateStatus(cert, ocspValidator);
		} else if (needStatus == SV_OCSP_CRL && (ocspValidator != null && crlValidator != null)) {
			// The combined mode needs both validators; if either is missing, status is not checked
			// at all.
			validateStatus(cert, ocspValidator, crlValidator);
		}
	}

	/**
	 * Failures inside the validator are wrapped again with the certificate subject. A returned
	 * status marked revoked becomes a CertStatusException that carries the validator's detail
	 * text.
	 */
	private void validateStatus(X509Cert cert, IStatusValidator validator) throws StatusValidateException, CertStatusException {
		CertStatus status = null;

		try {
			status = validator.validate(cert);
		} catch (StatusValidateException e) {
			throw new StatusValidateException(new StringBuilder().append("An error occured when validate the status of the certificate: [")
					.append(cert.getSubject()).append("]").toString(), e);
		}

		if (status.isRevoked()) {
			throw new CertStatusException(status.getDetail());
		}
	}

	/**
	 * The first validator's answer is used whenever it can be obtained. The backup runs only if
	 * the first throws StatusValidateException. A revocation reported by the first validator
	 * raises CertStatusException at once and is not checked again by the backup.
	 */
	private void validateStatus(X509Cert cert, IStatusValidator validator, IStatusValidator bakupValidator) throws StatusValidateException,
			CertStatusException {
		try {
			validateStatus(cert, validator);
		} catch (StatusValidateException e) {
			try {
				validateStatus(cert, bakupValidator);
			} catch (StatusValidateException sve) {
				throw new StatusValidateException(new StringBuilder().append("An error occured when validate the status of the certificate: [")
						.append(cert.getSubject()).append("]").toString(), sve);
			}
		}
	}

	public AuthorPath getAuthorPath() {
		return authorPath;
	}

	public void setAuthorPath(AuthorPath authorPath) {
		this.authorPath = authorPath;
	}

	public boolean isNeedValidity() {
		return needValidity;
	}

	public void setNeedValidity(boolean needValidity) {
		this.needValidity = needValidity;
	}

	public boolean isNeedAuthor() {
		return needAuthor;
	}

	public void setNeedAuthor(boolean needAuthor) {
		this.needAuthor = needAuthor;
	}

	public IStatusValidator getOcspValidator() {
		return ocspValidator;
	}

	public void setOcspValidator(IStatusValidator ocspValidator) {
		this.ocspValidator = ocspValidator;
	}

	public IStatusValidator getCrlValidator() {
		return crlValidator;
	}

	public void setCrlValidator(IStatusValidator crlValidator) {
		this.crlValidator = crlValidator;
	}

	public int getNeedStatus() {
		return needStatus;
	}

	public void setNeedStatus(int needStatus) {
		this.needStatus = needStatus;
	}
}
