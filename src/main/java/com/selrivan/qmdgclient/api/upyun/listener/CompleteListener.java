/*
 * Callback receiving a success flag, an error string and a message.
 */
package com.selrivan.qmdgclient.api.upyun.listener;

public interface CompleteListener {
    public void result(boolean result, String error, String msg);
}
