/*
 * Carries raw bytes, a file name and string parameters together.
 */
package com.selrivan.qmdgclient.api.upyun.http;

import java.util.Map;

public class PostData {
    public byte[] data;
    public String fileName;
    public Map<String, String> params;
}
