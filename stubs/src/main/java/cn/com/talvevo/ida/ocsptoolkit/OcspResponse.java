/*
 * Stand-in for the outside OCSP client toolkit (cn.com.talvevo.ida.ocsptoolkit), which no registry
 * serves. Written from the calls in 001_authentication; the work is done by BouncyCastle 1.46
 * (org.bouncycastle.ocsp) and the JDK.
 */
package cn.com.talvevo.ida.ocsptoolkit;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.ocsp.BasicOCSPResp;
import org.bouncycastle.ocsp.CertificateID;
import org.bouncycastle.ocsp.OCSPResp;
import org.bouncycastle.ocsp.OCSPRespStatus;
import org.bouncycastle.ocsp.RevokedStatus;
import org.bouncycastle.ocsp.SingleResp;

/**
 * OCSP服务器的响应。只接受由颁发者证书、请求的证书链中的证书，或由它们签发的响应者证书签名的响应。
 */
public class OcspResponse {

	private static final String BC = BouncyCastleProvider.PROVIDER_NAME;

	private final SingleResp[] responses;

	OcspResponse(byte[] der, List<X509Certificate> trusted) throws OcspToolkitException {
		try {
			OCSPResp resp = new OCSPResp(der);
			if (resp.getStatus() != OCSPRespStatus.SUCCESSFUL) {
				throw new OcspToolkitException("OCSP response status: " + resp.getStatus());
			}
			Object basic = resp.getResponseObject();
			if (!(basic instanceof BasicOCSPResp)) {
				throw new OcspToolkitException("Not a basic OCSP response.");
			}
			if (!isSignedByTrusted((BasicOCSPResp) basic, trusted)) {
				throw new OcspToolkitException("The OCSP response is not signed by a trusted responder.");
			}
			responses = ((BasicOCSPResp) basic).getResponses();
		} catch (OcspToolkitException e) {
			throw e;
		} catch (Exception e) {
			throw new OcspToolkitException("Malformed OCSP response.", e);
		}
	}

	/**
	 * @param info 请求中的一个CertIDInfo
	 * @return 该证书的状态："good"、"revoked"，响应中没有它或服务器不知道它时为"unknown"
	 */
	public String getCertStatus(CertIDInfo info) {
		for (SingleResp single : responses) {
			if (info.certId != null && sameCert(single.getCertID(), info.certId)) {
				Object status = single.getCertStatus();
				if (status == null) {
					return "good";
				}
				return status instanceof RevokedStatus ? "revoked" : "unknown";
			}
		}
		return "unknown";
	}

	private boolean sameCert(CertificateID a, CertificateID b) {
		return a.getHashAlgOID().equals(b.getHashAlgOID()) && a.getSerialNumber().equals(b.getSerialNumber())
				&& Arrays.equals(a.getIssuerNameHash(), b.getIssuerNameHash())
				&& Arrays.equals(a.getIssuerKeyHash(), b.getIssuerKeyHash());
	}

	/**
	 * 响应须由可信证书之一签名，或由响应中附带的、经可信证书签发的响应者证书签名
	 */
	private boolean isSignedByTrusted(BasicOCSPResp basic, List<X509Certificate> trusted) throws Exception {
		List<X509Certificate> signers = new ArrayList<X509Certificate>(trusted);
		for (X509Certificate responder : basic.getCerts(BC)) {
			for (X509Certificate anchor : trusted) {
				if (verifies(responder, anchor)) {
					signers.add(responder);
					break;
				}
			}
		}
		for (X509Certificate signer : signers) {
			try {
				if (basic.verify(signer.getPublicKey(), BC)) {
					return true;
				}
			} catch (Exception e) {
				// a key of another type or size: not this signer
			}
		}
		return false;
	}

	private boolean verifies(X509Certificate cert, X509Certificate issuer) {
		try {
			cert.verify(issuer.getPublicKey());
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
