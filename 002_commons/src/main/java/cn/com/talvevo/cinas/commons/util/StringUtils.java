package cn.com.talvevo.cinas.commons.util;

/**
 * 字符串工具
 */
public final class StringUtils {

    /**
     * 禁止实例化
     */
    private StringUtils() {
        super();
    }

    /**
     * True for null, "" and text made only of whitespace.
     */
    public static boolean isBlankOrNull(String str) {
        return str == null || str.trim().length() == 0;
    }
}
