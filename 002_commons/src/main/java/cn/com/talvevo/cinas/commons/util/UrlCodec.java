package cn.com.talvevo.cinas.commons.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL参数编码（UTF-8）
 */
public final class UrlCodec {

    private static final String ENCODING = "UTF-8";

    /**
     * 禁止实例化
     */
    private UrlCodec() {
        super();
    }

    /**
     * A null value is encoded as the empty string.
     */
    public static String encode(String value) throws UnsupportedEncodingException {
        return value == null ? "" : URLEncoder.encode(value, ENCODING);
    }
}
