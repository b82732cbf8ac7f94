/*
 * Maps authentication error codes to display text. Each public constant holds a string equal to
 * its own field name, and that string is the key passed to a TextBundle fetched once, at class
 * load, under this class's fully qualified name. Callers pair a constant with getDesc to build an
 * error, as FilterAuthentication does when it throws AuthException with MESSAGE_CODE_11007020 and
 * getDesc of the same code. The three getDesc overloads share one guard against a null or blank
 * code and differ only in how many arguments they hand on to the bundle.
 */
package cn.com.talvevo.cinas.authentication;

import cn.com.talvevo.cinas.commons.i18n.TextBundle;
import cn.com.talvevo.cinas.commons.util.StringUtils;

/**
 * The constants are compile-time String constants, so other classes that read them get the value
 * copied in when they are compiled; changing a value without recompiling those callers leaves them
 * using the old key.
 */
public class MessageCode {

    /** Bundle */
    private static final TextBundle bundle = TextBundle
            .getInstance(MessageCode.class.getName());

    /**
     * NOT DEFINE
     */
    public static final String MESSAGE_CODE_NOT_DEFINE = "";

    /**
     * [证书认证] 程序发生未知错误：
     */
    public static final String MESSAGE_CODE_11007001 = "MESSAGE_CODE_11007001";

    /**
     * [证书认证] 传入的认证信息数据格式错误。
     */
    public static final String MESSAGE_CODE_11007002 = "MESSAGE_CODE_11007002";

    /**
     * [证书认证] EOS加密机错误。
     */
    public static final String MESSAGE_CODE_11007003 = "MESSAGE_CODE_11007003";

    /**
     * [证书认证] 外部代码错误。
     */
    public static final String MESSAGE_CODE_11007004 = "MESSAGE_CODE_11007004";

    /**
     * [证书认证] 证书过期。
     */
    public static final String MESSAGE_CODE_11007005 = "MESSAGE_CODE_11007005";

    /**
     * [证书认证] 秘钥分量错误。
     */
    public static final String MESSAGE_CODE_11007006 = "MESSAGE_CODE_11007006";

    /**
     * [证书认证] 防火墙错误：
     */
    public static final String MESSAGE_CODE_11007007 = "MESSAGE_CODE_11007007";

    /**
     * [证书认证] 传入数据无效。
     */
    public static final String MESSAGE_CODE_11007008 = "MESSAGE_CODE_11007008";

    /**
     * [证书认证] 会话失效，请重新登录
     */
    public static final String MESSAGE_CODE_11007009 = "MESSAGE_CODE_11007009";

    /**
     * [证书认证] 会话已删除，请重新登录
     */
    public static final String MESSAGE_CODE_11007010 = "MESSAGE_CODE_11007010";

    /**
     * [证书认证] 传入证书为null
     */
    public static final String MESSAGE_CODE_11007011 = "MESSAGE_CODE_11007011";

    /**
     * [证书认证] 传来的证书未到有效期，请检查系统时间是否准确
     */
    public static final String MESSAGE_CODE_11007012 = "MESSAGE_CODE_11007012";

    /**
     * [证书认证] 传来的证书已经过了有效期
     */
    public static final String MESSAGE_CODE_11007013 = "MESSAGE_CODE_11007013";

    /**
     * [证书认证] 证书校验过程中读取证书失败:
     */
    public static final String MESSAGE_CODE_11007014 = "MESSAGE_CODE_11007014";

    /**
     * [证书认证] 传入证书被吊销。
     */
    public static final String MESSAGE_CODE_11007015 = "MESSAGE_CODE_11007015";

    /**
     * [证书认证] 生成一次性私钥时失败。
     */
    public static final String MESSAGE_CODE_11007016 = "MESSAGE_CODE_11007016";

    /**
     * [证书认证] 密钥文件读取错误。
     */
    public static final String MESSAGE_CODE_11007017 = "MESSAGE_CODE_11007017";

    /**
     * [证书认证] 传来的证书无效:
     */
    public static final String MESSAGE_CODE_11007018 = "MESSAGE_CODE_11007018";

    /**
     * [证书认证] 系统发生不可预知的错误：
     */
    public static final String MESSAGE_CODE_11007019 = "MESSAGE_CODE_11007019";

    /**
     * [承上模块] 生成过滤器链失败：
     */
    public static final String MESSAGE_CODE_11007020 = "MESSAGE_CODE_11007020";

    /**
     * ---------------------------------------------------------
     * [证书认证] 异常代码及说明
     */
    public static final String MESSAGE_CODE_11007021 = "MESSAGE_CODE_11007021";
    /**
     * From here to MESSAGE_CODE_11007057 the constants carry no comment of their own and fall
     * under the heading above. As with every constant, the value is the field name, and getDesc
     * passes it unchanged to the bundle, so a field and its bundle entry must use the identical
     * string.
     */
    public static final String MESSAGE_CODE_11007022 = "MESSAGE_CODE_11007022";
    public static final String MESSAGE_CODE_11007023 = "MESSAGE_CODE_11007023";
    public static final String MESSAGE_CODE_11007024 = "MESSAGE_CODE_11007024";
    public static final String MESSAGE_CODE_11007025 = "MESSAGE_CODE_11007025";
    public static final String MESSAGE_CODE_11007026 = "MESSAGE_CODE_11007026";
    public static final String MESSAGE_CODE_11007027 = "MESSAGE_CODE_11007027";
    public static final String MESSAGE_CODE_11007028 = "MESSAGE_CODE_11007028";
    public static final String MESSAGE_CODE_11007029 = "MESSAGE_CODE_11007029";
    /**
     * The codes ending in 1E, 1F and 2A are ordinary keys like the rest; getDesc matches by the
     * whole string, never by numeric value or position in this list.
     */
    public static final String MESSAGE_CODE_1100701E = "MESSAGE_CODE_1100701E";
    public static final String MESSAGE_CODE_1100701F = "MESSAGE_CODE_1100701F";
    public static final String MESSAGE_CODE_1100702A = "MESSAGE_CODE_1100702A";
    /**
     * Nothing in this class relies on numeric order in the names, so gaps and out-of-order runs,
     * such as the 1E, 1F and 2A keys above and the 60s and 70s placed after the 80s and 90s below,
     * have no effect on lookup.
     */
    public static final String MESSAGE_CODE_11007030 = "MESSAGE_CODE_11007030";
    public static final String MESSAGE_CODE_11007031 = "MESSAGE_CODE_11007031";
    public static final String MESSAGE_CODE_11007032 = "MESSAGE_CODE_11007032";
    public static final String MESSAGE_CODE_11007033 = "MESSAGE_CODE_11007033";
    public static final String MESSAGE_CODE_11007034 = "MESSAGE_CODE_11007034";
    public static final String MESSAGE_CODE_11007035 = "MESSAGE_CODE_11007035";
    public static final String MESSAGE_CODE_11007036 = "MESSAGE_CODE_11007036";
    public static final String MESSAGE_CODE_11007037 = "MESSAGE_CODE_11007037";
    public static final String MESSAGE_CODE_11007038 = "MESSAGE_CODE_11007038";
    public static final String MESSAGE_CODE_11007039 = "MESSAGE_CODE_11007039";
    public static final String MESSAGE_CODE_11007040 = "MESSAGE_CODE_11007040";
    public static final String MESSAGE_CODE_11007041 = "MESSAGE_CODE_11007041";
    public static final String MESSAGE_CODE_11007042 = "MESSAGE_CODE_11007042";
    public static final String MESSAGE_CODE_11007043 = "MESSAGE_CODE_11007043";
    public static final String MESSAGE_CODE_11007044 = "MESSAGE_CODE_11007044";
    public static final String MESSAGE_CODE_11007045 = "MESSAGE_CODE_11007045";
    public static final String MESSAGE_CODE_11007046 = "MESSAGE_CODE_11007046";
    public static final String MESSAGE_CODE_11007047 = "MESSAGE_CODE_11007047";
    public static final String MESSAGE_CODE_11007048 = "MESSAGE_CODE_11007048";
    public static final String MESSAGE_CODE_11007049 = "MESSAGE_CODE_11007049";
    public static final String MESSAGE_CODE_11007050 = "MESSAGE_CODE_11007050";
    public static final String MESSAGE_CODE_11007051 = "MESSAGE_CODE_11007051";
    public static final String MESSAGE_CODE_11007052 = "MESSAGE_CODE_11007052";
    public static final String MESSAGE_CODE_11007053 = "MESSAGE_CODE_11007053";
    public static final String MESSAGE_CODE_11007054 = "MESSAGE_CODE_11007054";
    public static final String MESSAGE_CODE_11007055 = "MESSAGE_CODE_11007055";
    public static final String MESSAGE_CODE_11007056 = "MESSAGE_CODE_11007056";
    public static final String MESSAGE_CODE_11007057 = "MESSAGE_CODE_11007057";

    /**
     * [证书解析服务] 通信
     */

    public static final String MESSAGE_CODE_11007080 = "MESSAGE_CODE_11007080";
    /**
     * 11007081 to 11007087 continue the run that starts at 11007080; only the first constant of a
     * run sits under its heading, and that heading applies until the next one.
     */
    public static final String MESSAGE_CODE_11007081 = "MESSAGE_CODE_11007081";
    public static final String MESSAGE_CODE_11007082 = "MESSAGE_CODE_11007082";
    public static final String MESSAGE_CODE_11007083 = "MESSAGE_CODE_11007083";
    public static final String MESSAGE_CODE_11007084 = "MESSAGE_CODE_11007084";
    public static final String MESSAGE_CODE_11007085 = "MESSAGE_CODE_11007085";
    public static final String MESSAGE_CODE_11007086 = "MESSAGE_CODE_11007086";
    public static final String MESSAGE_CODE_11007087 = "MESSAGE_CODE_11007087";

    /**
     * [证书解析服务] cfv
     */
    public static final String MESSAGE_CODE_11007090 = "MESSAGE_CODE_11007090";
    /**
     * 11007091 belongs with 11007090; the next heading starts a new group at 11007092.
     */
    public static final String MESSAGE_CODE_11007091 = "MESSAGE_CODE_11007091";
    /**
     * [证书解析服务] 数字证书
     */
    public static final String MESSAGE_CODE_11007092 = "MESSAGE_CODE_11007092";
    /**
     * 11007093 belongs with 11007092 under the same heading.
     */
    public static final String MESSAGE_CODE_11007093 = "MESSAGE_CODE_11007093";
    /**
     * [证书解析服务] 内部
     */
    public static final String MESSAGE_CODE_11007094 = "MESSAGE_CODE_11007094";
    /**
     * 11007095 and 11007096 extend the group headed at 11007094; after them the list drops back to
     * 11007060, and from there each constant has its own comment.
     */
    public static final String MESSAGE_CODE_11007095 = "MESSAGE_CODE_11007095";
    public static final String MESSAGE_CODE_11007096 = "MESSAGE_CODE_11007096";

    /**
     * [密码认证] 内部发生未知错误：
     */
    public static final String MESSAGE_CODE_11007060 = "MESSAGE_CODE_11007060";
    /**
     * [密码认证] 生成校验数据时失败。
     */
    public static final String MESSAGE_CODE_11007061 = "MESSAGE_CODE_11007061";
    /**
     * [密码认证] 传入密码错误。
     */
    public static final String MESSAGE_CODE_11007062 = "MESSAGE_CODE_11007062";
    /**
     * [密码认证] 传入数字摘要格式错误。
     */
    public static final String MESSAGE_CODE_11007063 = "MESSAGE_CODE_11007063";

    /**
     * [终端检查服务] 报错了..
     */
    public static final String MESSAGE_CODE_11007070 = "MESSAGE_CODE_11007070";
    /**
     * [终端检查服务] 传入参数为空。
     */
    public static final String MESSAGE_CODE_11007071 = "MESSAGE_CODE_11007071";
    /**
     * [终端检查服务] 生成校验数据时失败。
     */
    public static final String MESSAGE_CODE_11007072 = "MESSAGE_CODE_11007072";
    /**
     * [终端检查服务] 传入MODELID数据格式错误。
     */
    public static final String MESSAGE_CODE_11007073 = "MESSAGE_CODE_11007073";
    /**
     * [终端检查服务] 传入CRCODE数据格式错误。
     */
    public static final String MESSAGE_CODE_11007074 = "MESSAGE_CODE_11007074";
    /**
     * [终端检查服务] 传入FPCODE数据格式错误。
     */
    public static final String MESSAGE_CODE_11007075 = "MESSAGE_CODE_11007075";
    /**
     * [终端检查服务] MODELID错误。
     */
    public static final String MESSAGE_CODE_11007076 = "MESSAGE_CODE_11007076";
    /**
     * [终端检查服务] CRCODE错误。。
     */
    public static final String MESSAGE_CODE_11007077 = "MESSAGE_CODE_11007077";
    /**
     * [终端检查服务] FPCODE错误。
     */
    public static final String MESSAGE_CODE_11007078 = "MESSAGE_CODE_11007078";
    /**
     * [终端检查服务] MODEL_CRCODE_FPCODE错误。
     */
    public static final String MESSAGE_CODE_11007079 = "MESSAGE_CODE_11007079";

    /**
     * Get the response text with the error code.
     * 
     * @param errCode
     *            The error code.
     * @return The response text with the error code.
     * @throw IllegalArgumentException If the argument <code>errCode</code> is
     *        null or blank.
     */
    public static String getDesc(String errCode) {
        // The guard runs before any bundle access, so a null or blank code fails at once with
        // IllegalArgumentException; for example, getDesc(null) throws here instead of reaching the
        // bundle. Whether a string counts as blank is decided by StringUtils.isBlankOrNull.
        if (StringUtils.isBlankOrNull(errCode)) {
            throw new IllegalArgumentException(
                    "Argument [errCode] should not be null or blank.");
        }

        // The code is used unchanged as the bundle key, so getDesc(MESSAGE_CODE_11007019) looks up
        // the key MESSAGE_CODE_11007019.
        return bundle.getText(errCode);
    }

    /**
     * Get the response text with the error code.
     * 
     * @param errCode
     *            The error code.
     * @param arg
     *            The first argument of the response text with the error code.
     * @return The response text with the error code.
     * @throw IllegalArgumentException If the argument <code>errCode</code> is
     *        null or blank.
     */
    public static String getDesc(String errCode, Object arg) {
        // This is the same guard as in the no-argument form. It is repeated in each overload
        // because none of them delegates to another, so changing the rule means changing all
        // three.
        if (StringUtils.isBlankOrNull(errCode)) {
            throw new IllegalArgumentException(
                    "Argument [errCode] should not be null or blank.");
        }

        // The single argument goes to the bundle's one-argument getText; a call such as
        // getDesc(code, "x") resolves to this overload, because a String is not an Object[].
        return bundle.getText(errCode, arg);
    }

    /**
     * Get the response text with the error code.
     * 
     * @param errCode
     *            The error code.
     * @param args
     *            The arguments of the response text with the error code.
     * @return The response text with the error code.
     * @throw IllegalArgumentException If the argument <code>errCode</code> is
     *        null or blank.
     */
    public static String getDesc(String errCode, Object args[]) {
        // Java picks this overload over the Object one whenever the second argument's static type
        // is an array of references, such as new Object[] {a, b} or a String[]. It is also picked
        // for a bare null literal, because Object[] is the more specific parameter type.
        if (StringUtils.isBlankOrNull(errCode)) {
            throw new IllegalArgumentException(
                    "Argument [errCode] should not be null or blank.");
        }

        // The array is handed to the bundle as is, so its length and order decide which values
        // reach the text; an empty array passes the guard and reaches getText with no arguments.
        return bundle.getText(errCode, args);
    }
}
