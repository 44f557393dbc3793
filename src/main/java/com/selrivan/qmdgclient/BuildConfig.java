package com.selrivan.qmdgclient;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
