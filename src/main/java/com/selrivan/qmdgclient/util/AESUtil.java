/*
 * Encrypts bytes with AES for QR code content and returns the result as Base64 text. One key spec,
 * built from the 16-byte UTF-8 form of KEY, is shared by every call, which gives AES-128.
 */
package com.selrivan.qmdgclient.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密，二维码内容由领取物料的一方用同一密钥解密
 */
public class AESUtil {
    public static final String KEY = "qmdg2016qrcode01";

    private final SecretKeySpec keySpec = new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES");

    /**
     * AES/ECB/PKCS5Padding，结果为Base64文本
     */
    public String encrypt(byte[] data) throws GeneralSecurityException {
        // A new Cipher per call keeps calls independent. PKCS5 padding rounds up to whole 16-byte
        // blocks: 20 input bytes become 32, which NO_WRAP encodes as 44 characters with no line
        // breaks.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
    }
}
