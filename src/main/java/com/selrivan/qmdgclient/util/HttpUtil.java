/*
 * Sends every GET and POST through one shared async client. Its timeout is set to 10000 ms once,
 * in the static initializer, before any request can run, and results arrive through the handler
 * passed in.
 */
package com.selrivan.qmdgclient.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 网络请求工具，所有接口共用一个客户端
 */
public class HttpUtil {
    private static final AsyncHttpClient client = new AsyncHttpClient();

    static {
        client.setTimeout(10000);
    }

    public static void get(String url, AsyncHttpResponseHandler responseHandler) {
        client.get(url, responseHandler);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.post(url, params, responseHandler);
    }
}
