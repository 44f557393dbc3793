/*
 * Declares a single permission name, a string beginning with a dot.
 */
package com.selrivan.qmdgclient;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = ".permission.JPUSH_MESSAGE";
    }
}
