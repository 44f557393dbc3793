/*
 * Holds the upload base address and builds relative storage paths for a user's avatar and three ID
 * card photos.
 */
package com.selrivan.qmdgclient.util;

import com.selrivan.qmdgclient.bean.User;

/**
 * 常量：上传地址和上传文件的保存路径
 */
public class Constants {
    public static final String UPLOAD_URL = "http://upload.app.example/";

    public static String getUserAvatarSavePath(User user) {
        // Each path is the folder, the user's id and the current time in milliseconds; user id 7
        // gives "/avatar/7/<millis>.jpg". Two calls in the same millisecond give the same path,
        // and a null user throws.
        return "/avatar/" + user.getId() + "/" + System.currentTimeMillis() + ".jpg";
    }

    public static String getUserIdCardFrontSavePath(User user) {
        // The front_, behind_ and with_ prefixes keep the three card photos apart inside one
        // user's /idcard/ folder.
        return "/idcard/" + user.getId() + "/front_" + System.currentTimeMillis() + ".jpg";
    }

    public static String getUserIdCardBehindSavePath(User user) {
        return "/idcard/" + user.getId() + "/behind_" + System.currentTimeMillis() + ".jpg";
    }

    public static String getUserIdCardWithSavePath(User user) {
        return "/idcard/" + user.getId() + "/with_" + System.currentTimeMillis() + ".jpg";
    }
}
