package cn.com.talvevo.cinas.authentication.certauthen;

/**
 * 用于向调用者提供证书状态信息。当需要对CRL或者OCSP中获取的证书状态进行描述时，</br>
 * 可以使用该类将证书的状态信息传递给调用者。
 */
public class CertStatus {
	/**
	 * The default state is not revoked with a null detail. CrlStatusValidator returns this state
	 * when no CRL lists the certificate.
	 */
	private boolean revoked;
	private String detail;

	/**
	 * 缺省构造函数
	 */
	public CertStatus() {
		super();
	}

	/**
	 * 构造函数
	 * @param revoked 证书是否无效，true表示证书无效，false表示证书有效
	 * @param detail 关于证书的详细描述，其中包括：</br>
	 * <pre>1、证书吊销日期；</br>
	 * 2、证书吊销原因。</br></pre>
	 */
	public CertStatus(boolean revoked, String detail) {
		this.revoked = revoked;
		this.detail = detail;
	}

	/**
	 * 用于判断证书是否已经被吊销
	 * @return 如果方法返回时true，则表示证书已经被吊销，反之方法返回false则表示证书仍然处于正常状态
	 */
	public boolean isRevoked() {
		return revoked;
	}

	public void setRevoked(boolean revoked) {
		this.revoked = revoked;
	}

	/**
	 * 获取证书状态的详细信息，其中包括证书吊销日期以及吊销原因。
	 * 如果是正常状态返回null。
	 * @return 证书状态的详细信息，或者null
	 */
	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}
}
