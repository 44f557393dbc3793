/* Stand-in for the JPush SDK: no push service can be had, so starting and stopping push does nothing. */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static void stopPush(Context context) {
    }

    public static void resumePush(Context context) {
    }
}
