/* Stand-in for the Baidu map SDK's initializer: it keeps the application context for the geocoder. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context context;

    public static void initialize(Context context) {
        SDKInitializer.context = context.getApplicationContext();
    }

    public static Context context() {
        return context;
    }
}
