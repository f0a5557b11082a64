package com.brisazo.android;

/**
 * Identificação do build.
 */
public final class BuildConfig
{
    public static final String APPLICATION_ID = "com.brisazo.android";
    public static final int VERSION_CODE = 9;
    public static final String VERSION_NAME = "0.4.5";
    public static final String GIT_COMMIT = "6f88eeca";
    public static final String GIT_DATE = "2026-11-05 13:21";
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
}
