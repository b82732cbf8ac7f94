/*
 * Checks a certificate's revocation status over OCSP and returns the answer as a CertStatus.
 * validate builds one OCSP request from the target's serial number and the configured rootCert as
 * issuer, then sends it to ocspUrl. It resends the same request to ocspUrlBak only when that first
 * exchange throws OcspToolkitException. The URLs, timeout and rootCert are plain instance fields
 * set through the setters; they must be in place before validate runs, which reads them on every
 * call without locking.
 */
package cn.com.talvevo.cinas.authentication.certauthen;

import cn.com.talvevo.ida.ocsptoolkit.Business;
import cn.com.talvevo.ida.ocsptoolkit.CertIDInfo;
import cn.com.talvevo.ida.ocsptoolkit.ConnConfig;
import cn.com.talvevo.ida.ocsptoolkit.OcspRequest;
import cn.com.talvevo.ida.ocsptoolkit.OcspResponse;
import cn.com.talvevo.ida.ocsptoolkit.OcspToolkitException;
import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;

import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 证书状态校验模块,通过OCSP来获取证书状态
 */
public class OcspStatusValidator implements IStatusValidator {

    /**
     * Errors are logged only at debug level, so callers learn of failures solely through
     * StatusValidateException.
     */
    private Log logger = LogFactory.getLog(OcspStatusValidator.class);

    /** OCSP服务器地址 */
    private String ocspUrl = null;

    /** OCSP服务器地址 当第一台OCSP服务器无法连接时使用*/
    private String ocspUrlBak = null;

    /** 超时时间 */
    private int timeOut = 0;

    /**
     * Issuer certificate whose encoding goes into every request's CertID; validate calls
     * getEncoded on it with no null check, so setRootCert must be called first.
     */
    private X509Cert rootCert = null;
    
    //OCSP请求中设置的证书链
    private static final String REQUEST_CHAIN_P7B = "MIIFAwYJKoZIhvcNAQcCoIIE9DCCBPACAQExADALBgkqhkiG9w0BBwGgggTYMIICZDCCAc2gAwIBAgIILuevjypiaw0wDQYJKoZIhvcNAQEFBQAwLDEPMA0GA1UEAxMGRGVtb0NBMQwwCgYDVQQKEwNKSVQxCzAJBgNVBAYTAkNOMB4XDTA1MDExNzAxMjkxOVoXDTI1MDExMjAxMjkxOVowLDEPMA0GA1UEAxMGRGVtb0NBMQwwCgYDVQQKEwNKSVQxCzAJBgNVBAYTAkNOMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCjrFmOe5Rd5eenG1I1L6jEBNC7lvYz9Oit7p52OXYmmHx6B1L9JarI7ba8T1jpP+YJ7wp2gLufhvkPCsF86T+DG6Jqx066LxqvSotS5rssGAJSFdKnl4mjEZwaK1XQaUob/tJBQRkDANpc76z93BEqYuuf8W2kkqbyZYp9lNJzRwIDAQABo4GOMIGLMB8GA1UdIwQYMBaAFA5hDj19JW0adR9XzvCUu6P9Pl9MMAwGA1UdEwQFMAMBAf8wLgYDVR0fBCcwJTAjoCGgH4YdaHR0cDovLzE5Mi4xNjguOS4xNjcvY3JsMS5jcmwwCwYDVR0PBAQDAgH+MB0GA1UdDgQWBBQOYQ49fSVtGnUfV87wlLuj/T5fTDANBgkqhkiG9w0BAQUFAAOBgQBpkTgYY4476c6UvgmzqIa7hk8WJnULnHXFA5R6+jtt35BzDwvcp/2ITPOLlnKCer9GVgGN3VgpMEdAsHg+jPl4W3zr6WMt+LoCh0Bk0EHavjHV9c/7onvnDD5oK81yIfeKddm4XBDl3vyUhOlN7OLWwEHn3hnGPWGxFCcZPKDdmzCCAmwwggHVoAMCAQICCB7i2uoECUReMA0GCSqGSIb3DQEBBQUAMCwxDzANBgNVBAMTBkRlbW9DQTEMMAoGA1UEChMDSklUMQswCQYDVQQGEwJDTjAeFw0wNTAxMTgwNjM4MzZaFw0wNjAxMTgwNjM4MzZaMEExFjAUBgNVBAMTDTE5Mi4xNjguOS4xNjcxDDAKBgNVBAsTA2ttYzEMMAoGA1UEChMDaml0MQswCQYDVQQGEwJjbjCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAJLJR0jrsPiLYk8t3FJx/5x806u8KdWgSMS7JmcEIDcZ4NgPWLRrepDLVQd48FhY3Xu/tjR7hUMfSgey8xPvDv1Yfc9oq7vDsP7HJpQRNhRk4df17TM2bLcgINsPxeUk0D5XcI8+X4tYJm6DFiRfdhSlkcuQwiFmXOJIFCKIMtZAzcLBNXaALqwZWqrhQ/EU2U3TJi+8CqGTvy0lMXySbJF0ItiGWhLc9cGnMSdXOO6EJo3eUi3Vk2h1tQ7mLdM6pgRh4/pyhl5WGcDCvf5XxDZS7zZxjIjvP0bK4Z6N1FrhoBriTtxLS3Tm1RhRCLJx98pKDYtB1A8pg43osTJsaD8CAwEAATANBgkqhkiG9w0BAQUFAAOBgQABuJX7scilZHO6rDiz5moeA3cYhT24PJY4x3B6ym3E6Q8uiSW5oTtMeH0qtL65LB7uWCb6WYlE1zU3jlvsfdTyXpqSz+WD0z5X9O06U0HxlGOaejUerrBfcvMVLyeLasFu6WiE+edVFuD5HjMgydKkpPLqXvBp/l459zjZx3NuhTEA";

    /**
     * 证书状态校验,返回证书状态状态封装类CertStatus.
     * 详细描述：向配置的ocsp服务器发送ocsp请求,并从返回的响应中取得证书状态
     * @param cert 待校验的证书
     * @return CertStatus
     * @throws StatusValidateException OCSP请求有错或连接不上OCSP服务器
     */
    public CertStatus validate(X509Cert cert) throws StatusValidateException {
        // Only the primary URL is required: null or exactly empty fails at once, before any
        // request is built, while a whitespace-only string passes this check.
        if (ocspUrl == null || "".equals(ocspUrl)) {
            throw new StatusValidateException("Param is empty");
        }

        CertStatus status = new CertStatus();
        
        // The chain passed to the request is the bytes of the constant's text as stored, in the
        // platform default charset, and is the same for every certificate checked.
        byte[] bcert = REQUEST_CHAIN_P7B.getBytes();
        ConnConfig connConfig = new ConnConfig();
        connConfig.setOcspServerUrl(ocspUrl);
        // The same timeOut value is reused for the backup server below.
        connConfig.setOcspTimeout(timeOut);
        logger.debug("Prepare master OCSP server config.");

        //构造ocsp请求
        CertIDInfo certinfo = new CertIDInfo();
        // The target is identified by its serial number string together with the issuer
        // certificate, and the list below holds exactly this one CertID.
        certinfo.setTargetCertSN(cert.getStringSerialNumber());
        // 设置证书实体
        try {
            // A PKIException while encoding the issuer aborts the check without contacting either
            // server.
            certinfo.setIssuerCert(rootCert.getEncoded());
        } catch (PKIException e) {
            logger.debug("Set authority cert entity failed.", e);
            throw new StatusValidateException("Resolve cert error", e);
        }
        Vector vcertid = new Vector();
        vcertid.add(certinfo);
        OcspRequest oreq;
        try {
            oreq = new OcspRequest();
            oreq.setChain(bcert);
            oreq.setCertIDInfoList(vcertid);
            // genOCSPRequest runs after the chain and CertID list are set; if it fails the check
            // ends here, since both servers would be sent this same request object.
            oreq.genOCSPRequest();
        } catch (OcspToolkitException e) {
            logger.debug("Make OCSP request error.", e);
            throw new StatusValidateException("Make OCSP request error.", e);
        }

        // 向ocsp服务器发送请求
        try {
            Business business = new Business(connConfig, oreq);
            OcspResponse ocspresp = business.doBusiness();
            // The status is looked up with the same CertIDInfo object that was placed in the
            // request.
            String certstatus = ocspresp.getCertStatus(certinfo);
            logger.debug("The cert status from OCSP server is :" + certstatus);
            // Only "good" and "revoked" produce a result; any other string, for example "unknown",
            // throws StatusValidateException. That exception is not an OcspToolkitException, so it
            // escapes the catch below and the backup server is not tried.
            if ("good".equals(certstatus)) {
                status.setRevoked(false);
                status.setDetail("success");
            } else if ("revoked".equals(certstatus)) {
                status.setRevoked(true);
                status.setDetail("The cert is revoked");
            } else {
                throw new StatusValidateException("The cert status is :"
                        + certstatus);
            }
        } catch (OcspToolkitException e) {
            // Reached for any OcspToolkitException from the primary exchange or the status lookup,
            // not only for connection failures.
            logger.debug("Can not connect to the master OCSP server"
                    + ", try bakup now.", e);
            
			// 连不上第一台OCSP服务器时再试一下第二台OCSP服务器
			if (this.ocspUrlBak != null && !this.ocspUrlBak.trim().equals("")) {
				logger.debug("Bakup ocsp server: [" + this.ocspUrlBak + "].", e);
				try {
					ConnConfig connConfigBak = new ConnConfig();
					connConfigBak.setOcspServerUrl(ocspUrlBak);
					connConfigBak.setOcspTimeout(timeOut);
					logger.debug("Prepare bakup OCSP server config.");

					// Resends the request already built; the mapping below mirrors the primary
					// branch, including throwing on any status other than good or revoked.
					Business business = new Business(connConfigBak, oreq);
					OcspResponse ocspresp = business.doBusiness();
					String certstatus = ocspresp.getCertStatus(certinfo);
					logger.debug("The cert status from bakup OCSP server is :"
							+ certstatus);
					if ("good".equals(certstatus)) {
						status.setRevoked(false);
						status.setDetail("success");
					} else if ("revoked".equals(certstatus)) {
						status.setRevoked(true);
						status.setDetail("The cert is revoked");
					} else {
						throw new StatusValidateException("The cert status is :"
								+ certstatus);
					}
				} catch (OcspToolkitException e1) {
					logger.debug("Can not connect to the bakup OCSP server.", e);
					// Only the backup failure becomes the cause here; the primary error survives
					// only in the debug log above.
					throw new StatusValidateException(
							"Can not connect to bakup OCSP server: "
									+ this.ocspUrlBak, e1);
				}
			} else {
				throw new StatusValidateException(
						"Can not connect to master OCSP server: " + this.ocspUrl,
						e);
			}
        }
        // Every other path throws, so status is returned only with both revoked and detail set.
        return status;
    }

    /**
     * 得到参数ocspUrl的值.
     *
     * @return 返回ocspUrl的值
     */
    public String getOcspUrl() {
        return ocspUrl;
    }

    /**
     * 设置参数ocspUrl的值
     *
     * @param ocspUrl
     *            要设置的ocspUrl的值
     */
    public void setOcspUrl(String ocspUrl) {
        // Not checked here; validate rejects a null or empty value when it runs.
        this.ocspUrl = ocspUrl;
    }

    /**
     * 得到参数rootCert的值.
     *
     * @return 返回rootCert的值
     */
    public X509Cert getRootCert() {
        return rootCert;
    }

    /**
     * 设置参数rootCert的值
     *
     * @param rootCert
     *            要设置的rootCert的值
     */
    public void setRootCert(X509Cert rootCert) {
        // Read afresh by each validate call, so a replacement applies to the next request.
        this.rootCert = rootCert;
    }
    /**
     * 得到参数ocspUrlBak的值.
     *
     * @return 返回ocspUrlBak的值
     */
    public String getOcspUrlBak() {
        return ocspUrlBak;
    }

    /**
     * 设置参数ocspUrlBak的值
     *
     * @param ocspUrlBak
     *            要设置的ocspUrlBak的值
     */
    public void setOcspUrlBak(String ocspUrlBak) {
        // Optional; leaving it null or blank disables the retry.
        this.ocspUrlBak = ocspUrlBak;
    }
    /**
     * 得到参数timeOut的值.
     *
     * @return 返回timeOut的值
     */
    public int getTimeOut() {
        return timeOut;
    }

    /**
     * 设置参数timeOut的值
     *
     * @param timeOut
     *            要设置的timeOut的值
     */
    public void setTimeOut(int timeOut) {
        // Passed unchanged to setOcspTimeout for both servers; 0 is used when this is never
        // called.
        this.timeOut = timeOut;
    }

}
