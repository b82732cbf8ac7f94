/*
 * Certificate filter that performs no verification: it takes the certificate from credential slot
 * 1, logs the subject at debug level and adds a successful CERT_AUTH result to the context on
 * every call.
 */
package cn.com.talvevo.cinas.authentication.filter.filters;

import cn.com.talvevo.cinas.authentication.AuthResult;
import cn.com.talvevo.cinas.authentication.credential.AuthCredential;
import cn.com.talvevo.cinas.authentication.credential.credentials.CertCredential;
import cn.com.talvevo.cinas.authentication.filter.AbstractFilter;
import cn.com.talvevo.cinas.authentication.filter.FilterContext;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <pre>
 * 描述：证书验证过滤器
 */
public class CertTestFilter extends AbstractFilter {
    private static final Log logger = LogFactory
            .getLog(CertTestFilter.class);
    private static final int AT_CERT_FLAG = 1;
    public CertTestFilter() {
        super(AT_CERT_FLAG);
    }
    @Override
    protected void authenticate(FilterContext ctx) {
        AuthCredential authCredential = ctx.getCredential();
        CertCredential credential = (CertCredential) authCredential
                .get(AT_CERT_FLAG);
        X509Cert cert = credential.getCert();
        if(logger.isDebugEnabled()){
            logger.debug(new StringBuilder(
                    "Cert Authentication：[")
                    .append(cert.getSubject()).append("].").toString());
        }        
        AuthResult result = new AuthResult("CERT_AUTH", true);
        ctx.getResultSet().add(result);
    }

}
