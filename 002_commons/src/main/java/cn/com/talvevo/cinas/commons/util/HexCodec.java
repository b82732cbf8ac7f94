/*
 * Turns a byte array into lower-case hexadecimal text, two characters per byte, through a fixed
 * digit table, with no instances.
 */
package cn.com.talvevo.cinas.commons.util;

/**
 * 十六进制编码
 */
public final class HexCodec {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    /**
     * 禁止实例化
     */
    private HexCodec() {
        super();
    }

    /**
     * Two lower-case hex digits a byte, high nibble first.
     */
    public static String encode(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask removes the sign bits that the shift copies in, so byte -1 gives index 15
            // ('f') rather than a negative index.
            out[2 * i] = DIGITS[(bytes[i] >> 4) & 0x0f];
            out[2 * i + 1] = DIGITS[bytes[i] & 0x0f];
        }
        return new String(out);
    }
}
