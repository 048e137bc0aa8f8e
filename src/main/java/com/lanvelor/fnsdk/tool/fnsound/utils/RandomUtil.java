/*
 * Builds random strings by drawing characters with java.util.Random, either from the 62-character
 * alphabet shared with NumUtil or from a caller's array. The time variants put NumUtil's radix-62
 * encoding of a millisecond timestamp in front of a random tail.
 */
package com.lanvelor.fnsdk.tool.fnsound.utils;

import java.util.Random;

/**
 * 生成随机字符串的工具
 */
public class RandomUtil {
    private static char[] CHARS_62 = NumUtil.CHARS_62;

    public static String randomString(int size) {
        Random random = new Random();
        // Capacity is only a hint; a size of 0 skips the loop and returns an empty string.
        StringBuilder sb = new StringBuilder(size + 32);
        for (int i = 0; i < size; i++)
            sb.append(CHARS_62[random.nextInt(CHARS_62.length)]);
        return sb.toString();
    }

    public static String randomString(char[] chars, int size) {
        Random random = new Random();
        StringBuilder sb = new StringBuilder(size + 32);
        for (int i = 0; i < size; i++)
            sb.append(chars[random.nextInt(chars.length)]);
        return sb.toString();
    }

    public static String randomStringWithTime(int lenRandomPart) {
        return randomStringWithTime(System.currentTimeMillis(), lenRandomPart);
    }

    public static String randomStringWithTime(long curTime, int lenRandomPart) {
        // 时间的62进制编码在前，随机部分在后
        String millis = NumUtil.encodeRadix62(curTime);
        // With lenRandomPart 0 the result is just the encoded time.
        return millis + randomString(lenRandomPart);
    }
}
