package com.renvivex.eclass.client;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.renvivex.eclass.client";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  // Field from default config.
  public static final String ECLASS_HOST = "https://classroom.example/";
  // Field from default config.
  public static final String UPLOAD_FILE_URL = "http://upload.example";
}
