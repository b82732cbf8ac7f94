/*
 * Holds the outcome of one authentication step: which type ran, whether it passed, and an error
 * code and description. The authType string is also its key in AuthResultSet, whose add accepts it
 * only when it equals one of the type names in AuthTypeConstant.AUTH_TYPE_RELATIONS, such as
 * PassAuthen.
 */
package cn.com.talvevo.cinas.authentication;

public class AuthResult {

    /**
     * Authentication type.
     */
    private String  authType;
    /**
     * Authentication result.
     */
    private boolean result;
    /**
     * Error code.
     */
    private String  errCode;
    /**
     * Description of the error.
     */
    private String  errDesc;

    /**
     * A bare instance reads as a failure, and its authType matches no registered name, so
     * AuthResultSet.add rejects it until setAuthType gives it a known type.
     */
    public AuthResult() {
        this.authType = "";
        this.result = false;
        this.errCode = "";
        this.errDesc = "";
    }

    /**
     * Error fields start as empty strings rather than null, so getErrCode can be read without a
     * null check.
     */
    public AuthResult(String authType, boolean result) {
        this.authType = authType;
        this.result = result;
        this.errCode = "";
        this.errDesc = "";
    }

    public AuthResult(String authType, boolean result, String errCode,
            String errDesc) {
        this.authType = authType;
        this.result = result;
        this.errCode = errCode;
        this.errDesc = errDesc;
    }

    /** getter method */
    
    public String getAuthType() {
        return authType;
    }

    /** setter method */
    
    public void setAuthType(String authType) {
        this.authType = authType;
    }

    /** getter method */
    
    public boolean getResult() {
        return result;
    }

    /** setter method */
    
    public void setResult(boolean result) {
        this.result = result;
    }

    /** getter method */
    
    public String getErrCode() {
        return errCode;
    }

    /** setter method */
    
    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    /** getter method */
    
    public String getErrDesc() {
        return errDesc;
    }

    /** setter method */
    
    public void setErrDesc(String errDesc) {
        this.errDesc = errDesc;
    }

    
}
