/*
 * Parses a decimal int string and returns the caller's default instead of failing; null,
 * non-numeric or out-of-range input such as "2147483648" is logged and yields that default.
 */
package cn.com.talvevo.cinas.commons.util;

import org.apache.log4j.Logger;

public final class NumberUtils {

    private static final Logger log = Logger.getLogger(NumberUtils.class);

    /**
     * 禁止实例化
     */
    private NumberUtils() {
        super();
    }

    public static int parseIntValue(String numberStr, int defaultValue) {
        try {
            return Integer.parseInt(numberStr);
        } catch (Throwable tw) {
            log.error("", tw);
            return defaultValue;
        }
    }

}
