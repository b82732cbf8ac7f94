/*
 * Checks a user id and password from credential slot 2 against the back end named by
 * autheninfoManager's password auth type, either "LDAP" or "UMS". A PassAuthen result is added to
 * the context first as success and then updated. A mismatch sets it to false with a
 * back-end-specific code, and any other type sets it to false with 11007024. For LDAP, a
 * connection failure retries once against the backup URL and bind account from the same
 * LdapContextSource. Config lookup errors and a UMS connection failure are thrown as
 * AuthException.
 */
package cn.com.talvevo.cinas.authentication.filter.filters;

import cn.com.talvevo.cinas.authentication.AuthException;
import cn.com.talvevo.cinas.authentication.AuthResult;
import cn.com.talvevo.cinas.authentication.commpassauthen.ConnectionException;
import cn.com.talvevo.cinas.authentication.commpassauthen.ICommPassAuthentication;
import cn.com.talvevo.cinas.authentication.commpassauthen.LdapPassAuthentication;
import cn.com.talvevo.cinas.authentication.commpassauthen.MismatchException;
import cn.com.talvevo.cinas.authentication.commpassauthen.UmsPassAuthentication;
import cn.com.talvevo.cinas.authentication.credential.AuthCredential;
import cn.com.talvevo.cinas.authentication.credential.credentials.PassCredential;
import cn.com.talvevo.cinas.authentication.filter.AbstractFilter;
import cn.com.talvevo.cinas.authentication.filter.FilterContext;
import cn.com.talvevo.cinas.authentication.filter.IFilter;
import cn.com.talvevo.cinas.authentication.manager.IAutheninfoManager;
import cn.com.talvevo.cinas.authentication.manager.ILDAPManager;
import cn.com.talvevo.cinas.authentication.manager.support.LdapContextSource;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CommPassAuthenFilter extends AbstractFilter implements IFilter {
    private static final Log logger = LogFactory
            .getLog(CertTestFilter.class);
    /**
     * Credential slot for the PassCredential, passed to the parent constructor and used to fetch
     * the credential; CertAuthenFilter uses slot 1.
     */
    private static final int AT_PASS_FLAG = 2;
    /**
     * Package-private fields injected through the setters below; autheninfoManager is needed for
     * every call and ldapManager only for the LDAP type.
     */
    IAutheninfoManager autheninfoManager;
    ILDAPManager ldapManager;
    public CommPassAuthenFilter() {
        super(AT_PASS_FLAG);
    }

    /**
     * @return the ldapManager
     */
    public ILDAPManager getLdapManager() {
        return ldapManager;
    }

    /**
     * @param ldapManager
     *            the ldapManager to set
     */
    public void setLdapManager(ILDAPManager ldapManager) {
        this.ldapManager = ldapManager;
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

    @Override
    protected void authenticate(FilterContext ctx) throws AuthException {
        AuthCredential authCredential = ctx.getCredential();
        PassCredential credential = (PassCredential) authCredential
                .get(AT_PASS_FLAG);
        String uid = credential.getUid();
        String password = credential.getPassword();
        String authType;
        // Added before the type lookup so that every branch updates this one entry.
        AuthResult result = new AuthResult("PassAuthen", true);
        ctx.getResultSet().add(result);
        try {
            authType = autheninfoManager.getPassAuthType();
            // Comparing from the literal side keeps a null authType from throwing; a null type
            // reaches the unsupported branch.
            if ("LDAP".equals(authType)) {
                LdapContextSource ldapSource = ldapManager.getLdapContext();
                ICommPassAuthentication ldapPass = new LdapPassAuthentication();
                // Parameters go into the map returned by getParamMap, and authentication() takes
                // no arguments, so every key must be filled before it is called.
                Map paramMap = ldapPass.getParamMap();
                paramMap.put("username", uid);
                paramMap.put("password", password);
                paramMap.put("principal", ldapSource.getUserDn());
                paramMap.put("credentials", ldapSource.getPassword());
                paramMap.put("basedn", ldapSource.getBase());
                paramMap.put("fieldname", ldapSource.getUserNode());
                paramMap.put("url", ldapSource.getUrl());
                try {
                        boolean success = ldapPass.authentication();
                        result.setResult(success);
                        logger.debug("Common password authentication success.");
                    } catch (ConnectionException e) {
                        logger.debug(new StringBuilder("Can not connect to the LDAP server: ["
                                    ).append(ldapSource.getUrl()).append("], try the bakup server.").toString(), e);
                        //connect backup server
                        paramMap.put("username", uid);
                        paramMap.put("password", password);
                        paramMap.put("principal", ldapSource.getUserDnBak());
                        paramMap.put("credentials", ldapSource.getPasswordBak());
                        paramMap.put("basedn", ldapSource.getBase());
                        paramMap.put("fieldname", ldapSource.getUserNode());
                        paramMap.put("url", ldapSource.getUrlBak());
                        try {
                            boolean success = ldapPass.authentication();
                            result.setResult(success);
                            ctx.getResultSet().add(result);
                            logger.debug("Common password authentication success.");
                        }catch (MismatchException mme) {
                            logger.debug("User name or password mismatch.", mme);
                            result.setResult(false);
                            result.setErrCode("MESSAGE_CODE_11007029");
                            result.setErrDesc(getDesc("MESSAGE_CODE_11007029"));
                        }
                    } catch (MismatchException e) {
                        logger.debug("User name or password mismatch.",e);
                        result.setResult(false);
                        result.setErrCode("MESSAGE_CODE_11007029");
                        result.setErrDesc(getDesc("MESSAGE_CODE_11007029"));
                    }
            }else if("UMS".equals(authType)) {
                // The UMS path passes only the user name and password, and a connection failure
                // gets no retry: it is thrown directly as 1100701E.
                ICommPassAuthentication umsPassAuthen=new UmsPassAuthentication();
                Map paramMap = umsPassAuthen.getParamMap();
                paramMap.put("username", uid);
                paramMap.put("password", password);
                try {
                    boolean success = umsPassAuthen.authentication();
                    result.setResult(success);
                } catch (MismatchException e) {
                    logger.debug("User name or password mismatch.",e);
                    result.setResult(false);
                    result.setErrCode("MESSAGE_CODE_11007028");
                    result.setErrDesc(getDesc("MESSAGE_CODE_11007028"));
                } catch (ConnectionException e) {
                    logger.debug("Can not connect to the UMS server.",e);
                    throw new AuthException("MESSAGE_CODE_1100701E",getDesc("MESSAGE_CODE_1100701E"),e);
                }
            }else {
                // Any type other than LDAP or UMS is a failed result rather than an exception, and
                // it uses the same 11007024 code that the generic catch throws.
                logger.debug(new StringBuilder("Unsupported common password authentication type: [")
                        .append(authType).append("].").toString());
                result.setResult(false);
                result.setErrCode("MESSAGE_CODE_11007024");
                result.setErrDesc(getDesc("MESSAGE_CODE_11007024"));
            }
        } catch (AuthException e) {
            throw e;
        } catch (Exception e) {
            logger.debug("Get config information of common password authentication failed.", e);
            throw new AuthException("MESSAGE_CODE_11007024",getDesc("MESSAGE_CODE_11007024"),e);
        }
    }

}
