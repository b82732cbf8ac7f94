package cn.com.talvevo.cinas.authentication;

import java.util.HashMap;
import java.util.Map;

/**
 * Names for authentication types and filter types, plus the bit flags that map to the type names.
 */
public class AuthTypeConstant {

    /**
     * Filter type: certification
     */
    public static final String IF_CERT_AUTH = "IF_CERT_AUTH";
    
    /**
     * Filter type: check certification valid
     */
    public static final String IF_CKECK_CERT_VALIDDAY = "IF_CKECK_CERT_VALIDDAY";

    /**
     * Filter type: check user password.
     */
    public static final String IF_CKECK_PASS = "IF_CKECK_PASS";
    
    /**
     * Filter type: check device identification
     */
    public static final String IF_CKECK_DEVC = "IF_CKECK_DEVC";
    
    /**
     * Authentication type: certification
     */
    public static final String AT_CERT = "CERT_AUTH";

    /**
     * Authentication type: user password
     */
    public static final String AT_PASS = "PassAuthen";

    /**
     * Authentication type: terminal
     */
    public static final String AT_TERMINAL = "TerminalAuthen";

    /**
     * Authentication bit flag: certification
     * 
     */
    public static final int AT_CERT_FLAG = 0x01;

    /**
     * Authentication bit flag: user password
     */
    public static final int AT_PASS_FLAG = 0x02;

    /**
     * Authentication bit flag: terminal
     */
    public static final int AT_TERMINAL_FLAG = 0x04;

    /**
     * Relation between authentication bit flag and it's type string.
     */
    public static final Map<Integer, String> AUTH_TYPE_RELATIONS = new HashMap<Integer, String>(3);

    static {
        // Keys are single-bit flags and values are the type names. AuthResultSet.add accepts only
        // these values. The IF_ filter constants are not in the map, so they are never valid
        // result types.
        AUTH_TYPE_RELATIONS.put(Integer.valueOf(AT_CERT_FLAG), AT_CERT);
        AUTH_TYPE_RELATIONS.put(Integer.valueOf(AT_PASS_FLAG), AT_PASS);
        AUTH_TYPE_RELATIONS.put(Integer.valueOf(AT_TERMINAL_FLAG), AT_TERMINAL);
    }

    /**
     * Check the auth type.<br>
     * The auth type should more than zero, and the relation between auth type
     * and it's name should exist.
     * 
     * @param authType
     *            Authentication type.
     * @throws IllegalArgumentException
     *             In the case of invalid authType.
     */
    public static void checkAuthTypeFlag(int authType) {
        // Accepts only exact single flags. A combined value such as AT_CERT_FLAG | AT_PASS_FLAG =
        // 3 passes the sign check but fails the lookup, because 3 is not a key.
        if (authType <= 0) {
            throw new IllegalArgumentException(
                    "Invalid argument [authType]: it should be more than zero.");
        }

        // The lookup must come after the sign check, so that zero and negative values get the more
        // specific message.
        if (!AUTH_TYPE_RELATIONS.containsKey(Integer.valueOf(authType))) {
            throw new IllegalArgumentException(
                    "Invalid argument [authType]: Unsupported auth type.");
        }
    }
}
