package com.lanvelor.fnsdk.tool.fnsound.utils;

/**
 * 进制转换工具
 */
public class NumUtil {
    public static final char[] CHARS_62 = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    /**
     * Writes a non-negative number in base 62 with the digits of CHARS_62.
     */
    public static String encodeRadix62(long num) {
        // 0 gives "0", and 125 = 2*62 + 1 gives "21". A negative num indexes out of CHARS_62 and
        // throws.
        StringBuilder sb = new StringBuilder();
        do {
            sb.append(CHARS_62[(int) (num % 62)]);
            num /= 62;
        } while (num > 0);
        // Digits are appended least significant first, hence the reverse.
        return sb.reverse().toString();
    }
}
