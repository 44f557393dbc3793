/*
 * Callback reporting the bytes sent so far against the file's total length.
 */
package com.selrivan.qmdgclient.api.upyun.listener;

public interface ProgressListener {
    public void transferred(long sended, long fileLength);
}
