/*
 * Holds the app's custom permission names as string constants in a nested permission class, for
 * code to reference instead of literals.
 */
package com.ixvenor.hengmilk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.ixvenor.hengmilk.permission.JPUSH_MESSAGE";
        public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
    }
}
