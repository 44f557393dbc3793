/*
 * Checks phone numbers and passwords against patterns. Null fails either check.
 */
package com.selrivan.qmdgclient.util;

/**
 * 正则校验
 */
public class REUtil {

    /**
     * 11位手机号，1开头，第二位3-9
     */
    public static boolean isMobileNum(String mobile) {
        // "13800000001" passes; "12345" fails on length and "12800000001" fails on the second
        // digit.
        return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
    }

    /**
     * 密码为6-16位字母或数字
     */
    public static boolean isMobilePassword(String password) {
        // "abc123" passes; symbols, spaces or 17 characters fail.
        return password != null && password.matches("^[a-zA-Z0-9]{6,16}$");
    }
}
