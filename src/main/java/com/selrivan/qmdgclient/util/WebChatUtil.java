/*
 * Converts a bitmap to PNG bytes for a WeChat thumbnail.
 */
package com.selrivan.qmdgclient.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享工具
 */
public class WebChatUtil {

    /**
     * 缩略图转为PNG字节，needRecycle时回收原图
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect. Compressing must come before
        // recycling because a recycled bitmap can't be read.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
