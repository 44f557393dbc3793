/*
 * Callback receiving a success flag, an error string and a message.
 */
package com.selrivan.qmdgclient.api.upyun.listener;

public interface LoadingCompleteListener {
    public void result(boolean result, String error, String msg);
}
