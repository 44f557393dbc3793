/*
 * Stand-in for the WeChat SDK's factory: WeChat can't be had, so the API it makes keeps the last
 * request sent and answers as if WeChat took it.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
    public static BaseReq lastReq;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean sendReq(BaseReq req) {
                lastReq = req;
                return true;
            }
        };
    }
}
