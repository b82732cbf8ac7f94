package cn.com.talvevo.cinas.authentication;

import cn.com.talvevo.cinas.authentication.credential.AuthCredential;

/**
 * Base type for an authentication strategy. It turns one credential into a set of per-type
 * results.
 */
public abstract class AbstractAuthentication {

    /**
     * Do authentication.
     * 
     * @param credential
     *            The wrapper of login information.
     * @return Authentication result set。
     * @throw AuthException If authentication encounter error.
     */
    public abstract AuthResultSet authenticate(AuthCredential credential)
            throws AuthException;
}
