/*
 * Formats server timestamps, which are in seconds, as text. The one-argument form uses the pattern
 * "yyyy-MM-dd HH:mm".
 */
package com.selrivan.qmdgclient.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间工具，服务器的时间为秒级时间戳
 */
public class DateUtil {

    public static String timestampToString(Integer seconds) {
        return timestampToString(seconds, "yyyy-MM-dd HH:mm");
    }

    /**
     * 空的时间戳得到空字符串
     */
    public static String timestampToString(Integer seconds, String pattern) {
        if (seconds == null) {
            return "";
        }
        // Multiplying by 1000L makes the product a long, so 1,500,000,000 seconds doesn't overflow
        // int. The formatter uses the device's default time zone.
        return new SimpleDateFormat(pattern).format(new Date(seconds * 1000L));
    }
}
