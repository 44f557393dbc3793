/* Stand-in for the WeChat SDK's API. */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean sendReq(BaseReq req);
}
