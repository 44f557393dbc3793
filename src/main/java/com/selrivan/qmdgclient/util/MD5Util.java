/*
 * Hashes UTF-8 text with MD5 into 32 lowercase hex characters. A null text throws.
 */
package com.selrivan.qmdgclient.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5加密
 */
public class MD5Util {

    /**
     * 32位小写十六进制摘要
     */
    public static String GetMD5Code(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder result = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a signed byte such as -1 into 255, which prints as "ff".
                // %02x pads 10 to "0a", so the 16 digest bytes always give 32 characters.
                result.append(String.format("%02x", b & 0xff));
            }
            return result.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5, so this case is wrapped in an unchecked
            // exception rather than declared.
            throw new IllegalStateException(e);
        }
    }
}
