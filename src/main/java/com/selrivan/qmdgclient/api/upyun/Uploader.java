/*
 * Posts one image as a multipart form to the given url and passes progress and the final outcome
 * to the two listeners.
 */
package com.selrivan.qmdgclient.api.upyun;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selrivan.qmdgclient.api.upyun.http.PostData;
import com.selrivan.qmdgclient.api.upyun.listener.CompleteListener;
import com.selrivan.qmdgclient.api.upyun.listener.ProgressListener;

import java.io.ByteArrayInputStream;

import org.apache.http.Header;

/**
 * 图片上传：文件和表单字段以multipart方式POST到上传服务器
 */
public class Uploader {
    /**
     * One client is shared by every upload call.
     */
    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static void upload(String url, PostData postData, final ProgressListener progressListener,
                              final CompleteListener completeListener) {
        RequestParams params = new RequestParams(postData.params);
        // The bytes go in a part named file, with the given file name and a fixed image/jpeg type,
        // next to the string fields copied from postData.params.
        params.put("file", new ByteArrayInputStream(postData.data), postData.fileName, "image/jpeg");
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                progressListener.transferred(bytesWritten, totalSize);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                completeListener.result(true, null, new String(responseBody));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure the error's text is passed, plus the body when the server sent one,
                // otherwise null.
                completeListener.result(false, String.valueOf(error), responseBody == null ? null : new String(responseBody));
            }
        });
    }
}
