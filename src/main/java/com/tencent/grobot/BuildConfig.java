package com.tencent.grobot;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String LIBRARY_PACKAGE_NAME = "com.tencent.grobot";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "gcloud";
    public static final String VERSION_NAME = "5.1.4";
    public static final String FULL_VERSION_NAME = "5.1.4.125";
    public static final String BUILD_TIME = "2025/11/24 12:48";
    public static final boolean IS_GCLOUD = true;
}
