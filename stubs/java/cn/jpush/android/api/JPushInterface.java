/* Stand-in for the JPush SDK: no push service can be had; it only keeps whether push is stopped. */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    private static boolean stopped = true;

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
        stopped = false;
    }

    public static void stopPush(Context context) {
        stopped = true;
    }

    public static void resumePush(Context context) {
        stopped = false;
    }

    public static boolean isPushStopped(Context context) {
        return stopped;
    }
}
