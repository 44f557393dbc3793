/* Stand-in for the WeChat SDK's media message. */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    public Object mediaObject;

    public WXMediaMessage(Object mediaObject) {
        this.mediaObject = mediaObject;
    }
}
