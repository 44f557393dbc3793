/*
 * Callback reporting progress as a current int out of a total int.
 */
package com.selrivan.qmdgclient.api.upyun.listener;

public interface LoadingProgressListener {
    public void onProgress(int curr, int all);
}
