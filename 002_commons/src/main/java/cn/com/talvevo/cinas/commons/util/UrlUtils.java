/*
 * Edits the query part of URL strings. One method drops every parameter with a given name; the
 * other appends one name=value pair, with both parts URL-encoded by UrlCodec. Both reject a null
 * URL or name with IllegalArgumentException, and both treat the first question mark as the start
 * of the query.
 */
package cn.com.talvevo.cinas.commons.util;

import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * <pre>
 * Url处理工具类
 * 
 * </pre>
 * 
 */
public final class UrlUtils {

    /**
     * <code>Logger</code>实例
     */
    private static final Logger log = Logger.getLogger(UrlUtils.class);

    private static final String QUESTION_MARK = "?";

    private static final String AND_MARK = "&";

    private static final String EQUAL_MARK = "=";

    /**
     * 禁止实例化
     */
    private UrlUtils() {
        super();
    }

    /**
     * 从指定URL中删除查询字符串中特定名称的参数
     * <p>
     * 例如：url : http://localhost:9080/search?id=3&code=1,paramName:code 结果：http://localhost:9080/search?id=3
     * url : http://localhost:9080/search?id=3&code=1,paramName:id 结果：http://localhost:9080/search?code=1 url : http://localhost:9080/search?id=3&code=1,paramName:abc 结果：http://localhost:9080/search?id=3&code=1
     * </p>
     * 
     * @param url
     *            原始URL
     * @param paramName
     *            参数名称
     * @return 删除参数后的URL字符串
     */
    public static String removeQueryString(final String url, final String paramName) {

        if (url == null || paramName == null) {
            throw new IllegalArgumentException("input URL or parameters's name is NULL");
        }
        // Without a question mark there is no query, so the URL is returned unchanged.
        int index = url.indexOf(QUESTION_MARK);
        if (index < 0) {
            return url;
        }
        String head = url.substring(0, index);
        String tail = url.substring(index + 1);
        // Quick exit when the name appears nowhere in the whole URL; the token test below decides
        // exact matches.
        if (url.indexOf(paramName) < 0) {
            return url;
        }
        StringBuffer sb = new StringBuffer();
        sb.append(head);
        sb.append(QUESTION_MARK);
        // Splits the query on ampersands; StringTokenizer skips empty pieces, so "a=1&&b=2" yields
        // just two tokens and is rebuilt with single separators.
        StringTokenizer token = new StringTokenizer(tail, AND_MARK);
        // Set after the first kept token, so separators go only between kept parameters.
        boolean notFirstParam = false;
        while (token.hasMoreTokens()) {
            String tmp = token.nextToken();
            // Only a token named exactly paramName ("name" or "name=value") is dropped.
            if (!(tmp + EQUAL_MARK).startsWith(paramName + EQUAL_MARK)) {
                if (notFirstParam) {
                    sb.append(AND_MARK);
                }
                notFirstParam = true;
                sb.append(tmp);
            }
        }
        int lastLength = sb.length() - 1;
        String finalResult = sb.toString();
        if (finalResult.lastIndexOf(QUESTION_MARK) == lastLength) {
            return finalResult.substring(0, lastLength);
        }
        return finalResult;
    }

    /**
     * 向指定的URL后面追加查询字符串的参数。
     * 例如：
     * <p>
     * url : http://localhost:9080/search?id=3 paramName:code paramValue:1 结果：http://localhost:9080/search?id=3&code=1
     * url : http://localhost:9080/search paramName:code paramValue:1 结果：http://localhost:9080/search?code=1
     * 
     * </p>
     * 
     * @param url
     * @param paramName
     * @param paramValue
     * @return 追加指定参数后的URL
     */
    public static String appendQueryString(final String url, final String paramName, final String paramValue) {
        if (url == null || paramName == null) {
            throw new IllegalArgumentException();
        }
        StringBuffer result = new StringBuffer();
        result.append(url);
        // Starts the query with a question mark when the URL has none; otherwise it extends the
        // existing query with an ampersand.
        if (url.indexOf(QUESTION_MARK) < 0) {
            result.append(QUESTION_MARK);
        } else {
            result.append(AND_MARK);
        }
        try {
            result.append(UrlCodec.encode(paramName));
        } catch (UnsupportedEncodingException e) {
            log.error(new StringBuffer().append("Encode url param name failed : [").append(paramName)
                    .append("]").toString());
            // If encoding fails, the name is appended unencoded, so a URL is still returned.
            result.append(paramName);
        }
        result.append(EQUAL_MARK);
        try {
            result.append(UrlCodec.encode(paramValue));
        } catch (UnsupportedEncodingException e) {
            log.error(new StringBuffer().append("Encode url param value failed : [").append(paramValue).append("]")
                    .toString());
            result.append(paramValue);
        }
        return result.toString();
    }

}
