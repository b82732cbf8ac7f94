/*
 * Checks revocation by looking up the certificate's serial number in each configured CRL, after
 * re-encoding each CRL as a Bouncy Castle X509CRLObject. The first CRL that holds an entry for the
 * serial decides the result, and later CRLs are not read. The result is either a revoked
 * CertStatus with a detail text or the default status, which is not revoked and has a null detail.
 */
package cn.com.talvevo.cinas.authentication.certauthen;

import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.crl.X509CRL;

import java.io.IOException;
import java.security.cert.X509CRLEntry;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEREnumerated;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.CertificateList;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.jce.provider.X509CRLObject;

/**
 * 实现了通过CRL验证证书状态的方法
 * @see cn.com.talvevo.cinas.authentication.certauthen.IStatusValidator
 */
public class CrlStatusValidator implements IStatusValidator {
	/**
	 * The CRLs are searched in list order. A null or empty list means every certificate is
	 * reported as not revoked.
	 */
	private List<X509CRL> crlList;

	/*
	 * (non-Javadoc)
	 * @see cn.com.talvevo.cinas.authentication.certauthen.IStatusValidator#validate(cn.com.talvevo.ida.util.pki.cert.X509Cert)
	 */
	public CertStatus validate(X509Cert cert) throws StatusValidateException {
		CertStatus status = new CertStatus();

		if (crlList == null || crlList.isEmpty()) {
			return status;
		}
		
		for (X509CRL crl : crlList) {
			// 将PKITool的X509CRL转换成为Bouncycastle的X509CRLObject对象
			X509CRLObject crlObject = null;
			try {
				crlObject = new X509CRLObject(new CertificateList(
						(ASN1Sequence) ASN1Sequence.fromByteArray(crl.getEncoded())));
			} catch (Exception e) {
				// A conversion failure in any CRL aborts the whole check rather than skipping that
				// CRL.
				throw new StatusValidateException("Failed to convert X509CRL(pkitool) to X509CRLObject(bouncycastle).", e);
			}

			// Entries are matched by serial number only; the CRL issuer is not compared with the
			// certificate's issuer.
			X509CRLEntry entry = crlObject.getRevokedCertificate(cert.getSerialNumber());
			if (entry == null) {
				continue;
			}
			
			int reasonCode;
			byte[] exten = entry.getExtensionValue(X509Extensions.ReasonCode.getId());
			if (exten != null) {
				try {
					reasonCode = getReasonCode(exten);
				} catch (IOException e) {
					throw new StatusValidateException("Parse reason code from crl entry failed", e);
				}

				// removeFromCRL：证书已从CRL中移除，不视为吊销
				if (reasonCode != CRLReason.removeFromCRL) {
					status.setRevoked(true);
					Date revokeTime = entry.getRevocationDate();
					String detail = new StringBuilder().append("Certificate [").append(cert.getSubject())
						.append("] has been revoked at ").append(revokeTime).append(", ").toString();
	
					detail = new StringBuilder().append(detail).append("revoked reason: ")
						.append(CrlReasonCodeTool.getDescrip(reasonCode)).append(".").toString();
					status.setDetail(detail);
				}
			} else {
				// Without a reason code extension the entry still counts as revoked, and the
				// detail text leaves out the reason.
				status.setRevoked(true);
				Date revokeTime = entry.getRevocationDate();
				String detail = new StringBuilder().append("Certificate [").append(cert.getSubject())
					.append("] has been revoked at ").append(revokeTime).append(".").toString();
				status.setDetail(detail);
			}
			
			// Reached for every matching entry, including a removeFromCRL entry. Such an entry
			// returns not revoked without looking at later CRLs.
			break;
		}

		return status;
	}

	/**
	 * 获取吊销原因编码
	 * @param exten 当前证书吊销信息的CRL扩展域的字节编码
	 * @return 吊销原因编码
	 * @throws IOException 取得吊销原因编码过程中发生任何异常时抛出该异常
	 */
	private int getReasonCode(byte[] exten) throws IOException {
		// getExtensionValue returns the extension value wrapped in an OCTET STRING, so the bytes
		// are unwrapped once before the ENUMERATED reason is read.
		ASN1InputStream aIn = new ASN1InputStream(exten);
		ASN1OctetString octs = (ASN1OctetString) aIn.readObject();

		aIn = new ASN1InputStream(octs.getOctets());
		DEREnumerated reason = DEREnumerated.getInstance(aIn.readObject());
		return (reason.getValue().intValue());		
	}

	public List<X509CRL> getCrlList() {
		return crlList;
	}

	/**
	 * The list is kept as given, not copied, so later changes made by the caller affect
	 * validation.
	 */
	public void setCrlList(List<X509CRL> crlList) {
		this.crlList = crlList;
	}
}
