/*
 * Authenticates an X.509 certificate taken from the filter context's credential and records the
 * outcome in an AuthResult. The result is added to the context's result set before any checks run
 * and starts out as success. The authenticate method reads the validity, author-path and
 * path-length settings from autheninfoManager and looks up the root certificate config through
 * rootCertManager. It then configures a CertAuthentication whose status mode comes from that
 * config: combined OCSP then CRL, OCSP only, CRL only, or none. Certificate verdicts set the
 * result to false with a message code, while configuration and processing failures are thrown as
 * AuthException, and both managers must be set through their setters before authenticate runs.
 */
package cn.com.talvevo.cinas.authentication.filter.filters;

import cn.com.talvevo.cinas.authentication.AuthException;
import cn.com.talvevo.cinas.authentication.AuthResult;
import cn.com.talvevo.cinas.authentication.certauthen.AcquireAuthorKeyException;
import cn.com.talvevo.cinas.authentication.certauthen.AuthorNotFoundException;
import cn.com.talvevo.cinas.authentication.certauthen.AuthorPath;
import cn.com.talvevo.cinas.authentication.certauthen.CertAuthentication;
import cn.com.talvevo.cinas.authentication.certauthen.CertStatusException;
import cn.com.talvevo.cinas.authentication.certauthen.CrlStatusValidator;
import cn.com.talvevo.cinas.authentication.certauthen.InitJCryptoLibExeption;
import cn.com.talvevo.cinas.authentication.certauthen.KeyIdParseException;
import cn.com.talvevo.cinas.authentication.certauthen.NotEfficientExceptioin;
import cn.com.talvevo.cinas.authentication.certauthen.OcspStatusValidator;
import cn.com.talvevo.cinas.authentication.certauthen.StatusValidateException;
import cn.com.talvevo.cinas.authentication.certauthen.UnauthenticException;
import cn.com.talvevo.cinas.authentication.certauthen.ValidityExpireException;
import cn.com.talvevo.cinas.authentication.certauthen.VerifySignException;
import cn.com.talvevo.cinas.authentication.credential.AuthCredential;
import cn.com.talvevo.cinas.authentication.credential.credentials.CertCredential;
import cn.com.talvevo.cinas.authentication.filter.AbstractFilter;
import cn.com.talvevo.cinas.authentication.filter.FilterContext;
import cn.com.talvevo.cinas.authentication.manager.IAutheninfoManager;
import cn.com.talvevo.cinas.authentication.manager.IRootCertManager;
import cn.com.talvevo.cinas.authentication.manager.RootCertManagerException;
import cn.com.talvevo.cinas.authentication.manager.config.RootCertConfig;
import cn.com.talvevo.cinas.authentication.manager.support.CRLContextSource;
import cn.com.talvevo.cinas.authentication.manager.support.CRLType;
import cn.com.talvevo.cinas.authentication.manager.support.OCSPContextSource;
import cn.com.talvevo.cinas.authentication.manager.support.RootCertContextSource;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.crl.X509CRL;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CertAuthenFilter extends AbstractFilter {
    private static final Log logger = LogFactory
            .getLog(CertTestFilter.class);
    /**
     * Credential slot passed to the parent constructor and also used as the key that fetches the
     * CertCredential from the context; CommPassAuthenFilter uses slot 2.
     */
    private static final int AT_CERT_FLAG = 1;
    /**
     * Source of the root cert config and of the CRL, OCSP and combined context lookups, each keyed
     * by the root cert id.
     */
    private IRootCertManager rootCertManager;
    /**
     * Supplies the validity, author and path-length settings; an exception while reading any of
     * them is turned into an AuthException.
     */
    private IAutheninfoManager autheninfoManager;

    public CertAuthenFilter() {
        super(AT_CERT_FLAG);
    }

    @Override
    protected void authenticate(FilterContext ctx) throws AuthException {
        // Added before any check so that every path below updates this same entry in place instead
        // of adding a new one.
        AuthResult result = new AuthResult("CERT_AUTH", true);
        ctx.getResultSet().add(result);
        AuthCredential authCredential = ctx.getCredential();
        // The cast requires the entry under slot 1 to be a CertCredential; any other type raises
        // ClassCastException.
        CertCredential credential = (CertCredential) authCredential
                .get(AT_CERT_FLAG);
        X509Cert cert = credential.getCert();
        // A missing certificate raises IllegalArgumentException rather than AuthException, so it
        // never becomes a failed result with a message code.
        if (null == cert) {
            logger.debug("Credential [cert] should be a valid X509Cert Object.");
            throw new IllegalArgumentException(
                    "Credential [cert] should be a valid X509Cert Object.");
        }
        String subject = cert.getSubject();
        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuilder("Get certificate: [").append(subject)
                    .append("] from cert credential.").toString());
        }
        CertAuthentication certAuthen=new CertAuthentication();
        logger.debug("Create an Object of CertAuthentication.");
        //set need validity
        boolean needValidity=this.getNeedValidity();
        // The validity and author flags are fetched from the manager on every call to
        // authenticate.
        certAuthen.setNeedValidity(needValidity);
        
        //get certconfig
        RootCertConfig rootCertObject=this.getRootConfig(cert);
        
        //set need author
        boolean needAuthor=this.getNeedAuthor();
        certAuthen.setNeedAuthor(needAuthor);
        AuthorPath authorPath;
        //set author cert list
        if (needAuthor) {
            authorPath=this.getAuthorPath(subject, rootCertObject);
            certAuthen.setAuthorPath(authorPath);
        }
        //get need status validate flag
        boolean isNotCheck=rootCertObject.isNotCheck();
        if (!isNotCheck) { //need to check status
            logger.debug("Need status validate: [true].");
            boolean isCombined=rootCertObject.isCheckOcspAndCrl();
            boolean isCheckOcsp=rootCertObject.isCheckOcsp();
            CRLType checkCrl=rootCertObject.isCheckCrl();
            OcspStatusValidator ocspValidator;
            CrlStatusValidator crlValidator;
            //status validate type          
            if (isCombined) { //combined validations
                certAuthen.setNeedStatus(CertAuthentication.SV_OCSP_CRL);
                logger.debug("Combined validations, OCSP validation first than CRL");
                RootCertContextSource rootCertContext= this.getRootCertContext(rootCertObject);
                ocspValidator=this.getOcspValidator(rootCertObject, rootCertContext);
                crlValidator=this.getCrlValidator(rootCertContext);
                certAuthen.setOcspValidator(ocspValidator);
                certAuthen.setCrlValidator(crlValidator);                
                logger.debug("Create Objects of OcspStatusValidator and CrlStatusValidator.");
            } else if (isCheckOcsp) { //OCSP validation
                certAuthen.setNeedStatus(CertAuthentication.SV_OCSP);
                logger.debug("CRL validation.");
                // The single-argument overload fetches the OCSP source by cert id but does not set
                // the root cert, so the next line sets it.
                ocspValidator=this.getOcspValidator(rootCertObject);
                ocspValidator.setRootCert(rootCertObject.getRootCert());
                certAuthen.setOcspValidator(ocspValidator); 
                logger.debug("Create an object of OcspStatusValidator.");
            } else if (checkCrl!=CRLType.NONE) { //CRL validation
                certAuthen.setNeedStatus(CertAuthentication.SV_CRL);
                // Uses the overload taking RootCertConfig, which fetches the CRL source by the
                // root cert id.
                crlValidator=this.getCrlValidator(rootCertObject);
                certAuthen.setCrlValidator(crlValidator);
                logger.debug("Create an object of CrlStatusValidator.");
            }
        } else { //don't need to check
            // With status checks disabled, the OCSP and CRL flags in the config are not read at
            // all.
            certAuthen.setNeedStatus(CertAuthentication.SV_NONE);
            logger.debug("Need status validate: [none].");
        }
        
        // The first four catches are verdicts about the certificate and mark the result false with
        // a message code whose description includes the subject. The remaining catches are
        // processing errors that are rethrown as AuthException, so the caller receives an error
        // rather than a failed result.
        try { //begin authen
            logger.debug("Begin certificate authentication.");
            certAuthen.authenticate(cert);
            logger.debug("Certificate authentication success.");
        } catch (NotEfficientExceptioin e) {
            if (logger.isDebugEnabled()) {
                logger.debug(new StringBuilder(
                        "Cert authentication failed: the cert: [").append(
                        subject).append("] is not efficient.").toString(), e);
            }
            result.setResult(false);
            result.setErrCode("MESSAGE_CODE_11007007");
            result.setErrDesc(getDesc("MESSAGE_CODE_11007007", subject));
        } catch (ValidityExpireException e) {
            if (logger.isDebugEnabled()) {
                logger.debug(new StringBuilder(
                        "Cert authentication failed: the cert: [").append(
                        subject).append("] is expired.").toString(), e);
            }
            result.setResult(false);
            result.setErrCode("MESSAGE_CODE_11007008");
            result.setErrDesc(getDesc("MESSAGE_CODE_11007008", subject));
        } catch (UnauthenticException e) {
            if (logger.isDebugEnabled()) {
                logger.debug(new StringBuilder("Unauthentic certificate: [")
                        .append(subject).append("], it can not be trust.")
                        .toString(), e);
            }
            result.setResult(false);
            result.setErrCode("MESSAGE_CODE_11007012");
            result.setErrDesc(getDesc("MESSAGE_CODE_11007012", subject));
        } catch (CertStatusException e) {
            if (logger.isDebugEnabled()) {
                logger.debug(new StringBuilder("Cert: [").append(subject)
                        .append("] status error: ").append(e.getMessage())
                        .toString(), e);
            }
            result.setResult(false);
            result.setErrCode("MESSAGE_CODE_11007013");
            result.setErrDesc(getDesc("MESSAGE_CODE_11007013", subject));
        } catch (AcquireAuthorKeyException e) {
            // From here on, each catch rethrows as an AuthException with its own code, and the
            // result entry keeps the value it had when it was added.
            logger.debug("Get author public key failed.", e);
            throw new AuthException("MESSAGE_CODE_11007009",
                    getDesc("MESSAGE_CODE_11007009"), e);
        } catch (InitJCryptoLibExeption e) {
            logger.debug("Initialize crypt library failed.", e);
            throw new AuthException("MESSAGE_CODE_11007010",
                    getDesc("MESSAGE_CODE_11007010"), e);
        } catch (VerifySignException e) {
            if (logger.isDebugEnabled()) {
                logger.debug(new StringBuilder(
                        "Verify signature of certificate: [").append(subject)
                        .append("] failed.").toString(), e);
            }
            throw new AuthException("MESSAGE_CODE_11007011",
                    getDesc("MESSAGE_CODE_11007011"), e);
        } catch (KeyIdParseException e) {
            if (logger.isDebugEnabled()) {
                logger.debug(new StringBuilder(
                        "Parse key identifier from the cert: [").append(subject)
                        .append("] failed.").toString(), e);
            }
            throw new AuthException("MESSAGE_CODE_11007014",
                    getDesc("MESSAGE_CODE_11007014"), e);
        } catch (StatusValidateException e) {
            if (logger.isDebugEnabled()) {
                logger.debug(new StringBuilder(
                        "Status validation of the cert: [").append(subject)
                        .append("] failed.").toString(), e);
            }
            throw new AuthException("MESSAGE_CODE_11007015",
                    getDesc("MESSAGE_CODE_11007015"), e);
        } catch (AuthorNotFoundException e) {
            if (logger.isDebugEnabled()) {
                logger.debug("Author path verify failed, can not find super author.",e);
            }
            throw new AuthException("MESSAGE_CODE_11007021",
                    getDesc("MESSAGE_CODE_11007021"), e);
        }
    }

    /**
     * Builds the issuer chain used when author checking is on: the maximum length comes from
     * configuration and the candidate issuer certificates come from the root config. setAuthorList
     * can fail while parsing key identifiers, which maps to 11007014, the same code as that
     * failure during authenticate.
     */
    private AuthorPath getAuthorPath(String subject, RootCertConfig rootCertObject) throws AuthException {
        AuthorPath authorPath = new AuthorPath();
        //set maxLengh
        int length = getCertPathMaxLen();
        authorPath.setLength(length);
        List<X509Cert> authorList;
                 
        authorList = rootCertObject.getCertEntityList();
        try {
            authorPath.setAuthorList(authorList);
        } catch (KeyIdParseException e) {
            if (logger.isDebugEnabled()) {
                logger.debug("Parse the authority key identifier failed.",e);
            }
            throw new AuthException("MESSAGE_CODE_11007014",
                    getDesc("MESSAGE_CODE_11007014"), e);
        }
        return authorPath;
    }

    /**
     * Reads the configured maximum path length. A NumberFormatException from the lookup yields -1
     * instead of an error. Any other exception, including the NullPointerException from unboxing a
     * null Integer, becomes AuthException 11007018.
     */
    private int getCertPathMaxLen() throws AuthException {
        try {
            Integer configlength = autheninfoManager.getCertAuthLength();
            int length=configlength.intValue();
            logger.debug("Get config of max cert validation path length.");
            return length;
        } catch(NumberFormatException e) {
             return -1;
        }catch(Exception e){
            logger.debug("Get config of max cert validation path length failed.",e);
            throw new AuthException("MESSAGE_CODE_11007018",getDesc("MESSAGE_CODE_11007018"),e);
        }
    }

    /**
     * Reads whether the issuer chain must be checked; this method and getNeedValidity both report
     * a failure with code 11007016.
     */
    private boolean getNeedAuthor() throws AuthException {
        boolean needAuthor;
        try {
            needAuthor = autheninfoManager.isCertAuth();
            logger.debug("Get config of author validation.");
        } catch (Exception e) {
            logger.debug("Get config of author validation failed.", e);
            throw new AuthException("MESSAGE_CODE_11007016",
                    getDesc("MESSAGE_CODE_11007016"), e);
        }
        return needAuthor;
    }

    /**
     * Returns the root cert config that matches the certificate. A manager exception maps to
     * 11007001 and a null config to 11007002, both with the subject in the description, so callers
     * never receive null.
     */
    private RootCertConfig getRootConfig(X509Cert cert) throws AuthException{
        RootCertConfig rootCertObject;
        String subject = cert.getSubject();
        try {
            rootCertObject = rootCertManager.getRootCertConfig(cert);
        } catch (RootCertManagerException e) { //failed to get root config
            logger.debug("Get root cert config failed.", e);
            throw new AuthException("MESSAGE_CODE_11007001", getDesc(
                    "MESSAGE_CODE_11007001", subject), e);
        }
        if (rootCertObject == null) {//failed to get root config
            if (logger.isDebugEnabled()) {
                logger
                        .debug(new StringBuilder(
                                "Can not find root cert config for cert:[")
                                .append(cert.getSubject()).append("].")
                                .toString());
            }
            throw new AuthException("MESSAGE_CODE_11007002", getDesc(
                    "MESSAGE_CODE_11007002", subject));
        }
        return rootCertObject;
    }

    private boolean getNeedValidity() throws AuthException {
        boolean needValidity;
        try {
            needValidity = autheninfoManager.isCheckValitity();
            logger.debug("Get config of validity validation.");
        } catch (Exception e) {
            logger.debug("Get config of validity validation failed.", e);
            throw new AuthException("MESSAGE_CODE_11007016",
                    getDesc("MESSAGE_CODE_11007016"), e);
        }
        return needValidity;
    }

    /**
     * Builds a CRL validator from the CRL source stored under the root cert id. A single CRL from
     * getGrlCrl takes priority and is wrapped in a one-element list; otherwise the entity list is
     * used only when it is non-empty. With no source the list is set to null, and with a null or
     * empty entity list setCrlList is not called.
     */
    private CrlStatusValidator getCrlValidator(RootCertConfig rootCertObject) throws AuthException{
        CRLContextSource crlSource=null;
        try {
            crlSource=rootCertManager.getCrlContextSource(rootCertObject.getCertId());
            logger.debug("Get CRL config information.");
        } catch (RootCertManagerException e) {
            logger.debug("Get CRL config information failed.");
            throw new AuthException("MESSAGE_CODE_11007006",getDesc("MESSAGE_CODE_11007006"),e);
        }
        CrlStatusValidator crlValidator = new CrlStatusValidator();
        if(null==crlSource){
            crlValidator.setCrlList(null);
        }else{
            List<X509CRL> crlList=null;
            if(crlSource.getGrlCrl()!=null){
                crlList=new ArrayList<X509CRL>(1);
                crlList.add(crlSource.getGrlCrl());
                crlValidator.setCrlList(crlList);
            }else{
                crlList=crlSource.getCrlEntityList();
                if(crlList!=null&&!crlList.isEmpty()){
                    crlValidator.setCrlList(crlSource.getCrlEntityList());
                }                
            }      
        }
        return crlValidator;
    }

    /**
     * OCSP-only variant: fetches the OCSP source by the root cert id and copies the primary URL,
     * backup URL and timeout into a new validator. Unlike the CRL case, a missing source is an
     * error with code 1100702A.
     */
    private OcspStatusValidator getOcspValidator(RootCertConfig rootCertObject) throws AuthException {
        OCSPContextSource ocspSource=null;
        try {
            ocspSource=rootCertManager.getOcspContextSource(rootCertObject.getCertId());
            logger.debug("Get OCSP config information.");
        } catch (RootCertManagerException e) {
            logger.debug("Get OCSP config information failed.",e);
            throw new AuthException("MESSAGE_CODE_11007005",getDesc("MESSAGE_CODE_11007005"));
        }
        if(null==ocspSource){// null is illegal
            throw new AuthException("MESSAGE_CODE_1100702A",getDesc("MESSAGE_CODE_1100702A"));
        }
        OcspStatusValidator ocspValidator = new OcspStatusValidator();
        ocspValidator.setOcspUrl(ocspSource.getServerURL());
        ocspValidator.setOcspUrlBak(ocspSource.getServerURLBAK());
        ocspValidator.setTimeOut(ocspSource.getTimeOut());
        return ocspValidator;
    }

    /**
     * Fetches the combined context for the root cert id. A null context throws 11007002 and a
     * context without OCSP throws 1100702A; those AuthExceptions are not RootCertManagerException,
     * so they pass the catch unchanged, and only lookup failures become 11007004.
     */
    private RootCertContextSource getRootCertContext(RootCertConfig rootCertObject) throws AuthException{
        try {
            RootCertContextSource rootCertContext= rootCertManager.getRootCertContextSource(rootCertObject.getCertId());
            if(null==rootCertContext){
                throw new AuthException("MESSAGE_CODE_11007002",getDesc("MESSAGE_CODE_11007002"));
            }else if(null==rootCertContext.getOcsp()){
                throw new AuthException("MESSAGE_CODE_1100702A",getDesc("MESSAGE_CODE_1100702A"));
            }
            logger.debug("Get OCSP and CRL config information.");
            return rootCertContext;
        } catch (RootCertManagerException e) {
            logger.debug("Get OCSP and CRL config information failed.");
            throw new AuthException("MESSAGE_CODE_11007004",getDesc("MESSAGE_CODE_11007004"),e);
        }
    }
    /**
     * Combined-mode counterpart of the CRL builder above, taking the CRL source straight from the
     * context with the same order: the single CRL first, then a non-empty entity list. A context
     * without CRL config is not an error here.
     */
    private CrlStatusValidator getCrlValidator(
            RootCertContextSource rootCertContext) {
        CRLContextSource crlSource=rootCertContext.getCrl();
        CrlStatusValidator crlValidator = new CrlStatusValidator();
        if(null==crlSource){
            crlValidator.setCrlList(null);
        }else{
            List<X509CRL> crlList=null;
            if(crlSource.getGrlCrl()!=null){
                crlList=new ArrayList<X509CRL>(1);
                crlList.add(crlSource.getGrlCrl());
                crlValidator.setCrlList(crlList);
            }else{
                crlList=crlSource.getCrlEntityList();
                if(crlList!=null&&!crlList.isEmpty()){
                    crlValidator.setCrlList(crlSource.getCrlEntityList());
                }                
            }      
        }
        return crlValidator;
    }
    /**
     * Combined-mode OCSP builder; the context's OCSP source is non-null because getRootCertContext
     * checked it, and the root cert is set directly here instead of by the caller.
     */
    private OcspStatusValidator getOcspValidator(
            RootCertConfig rootCertObject, RootCertContextSource rootCertContext) {
        OCSPContextSource ocspSource=rootCertContext.getOcsp();
        logger.debug("Get OCSP config.");
        
        OcspStatusValidator ocspValidator = new OcspStatusValidator();
        logger.debug("Create an Object of OcspStatusValidator.");
        String url = ocspSource.getServerURL();
        ocspValidator.setRootCert(rootCertObject.getRootCert());
        ocspValidator.setOcspUrl(url);
        ocspValidator.setOcspUrlBak(ocspSource.getServerURLBAK());
        ocspValidator.setTimeOut(ocspSource.getTimeOut());
        
        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuilder("OCSP url: [").append(url).append(
                    "].").toString());
        }
        return ocspValidator;
    }
    /**
     * @return the rootCertManager
     */
    public IRootCertManager getRootCertManager() {
        return rootCertManager;
    }

    /**
     * @param rootCertManager
     *            the rootCertManager to set
     */
    public void setRootCertManager(IRootCertManager rootCertManager) {
        this.rootCertManager = rootCertManager;
    }

    /**
     * @return the autheninfoManager
     */
    public IAutheninfoManager getAutheninfoManager() {
        return autheninfoManager;
    }

    /**
     * @param autheninfoManager
     *            the autheninfoManager to set
     */
    public void setAutheninfoManager(IAutheninfoManager autheninfoManager) {
        this.autheninfoManager = autheninfoManager;
    }

}
