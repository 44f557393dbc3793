/*
 * Builds a log tag from a class's simple name; DateUtil.class gives "qmdg_DateUtil".
 */
package com.selrivan.qmdgclient.util;

/**
 * 日志工具
 */
public class LogUtil {

    public static String makeLogTag(Class<?> cls) {
        return "qmdg_" + cls.getSimpleName();
    }
}
