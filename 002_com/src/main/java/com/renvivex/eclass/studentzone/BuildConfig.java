package com.renvivex.eclass.studentzone;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.renvivex.eclass.studentzone";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "soft";
  public static final int VERSION_CODE = 2338;
  public static final String VERSION_NAME = "2.0.12.2338";
  public static final String YONG_ZHONG = "https://viewer.example";
  public static final boolean HOST_DEBUG = false;

  public static final String BUGLY_ID = "YOUR_BUGLY_APP_ID";
  public static final String UPLOAD_FILE_URL = "http://upload.example";
  public static final boolean SUPPORT_AUDIO = false;
  public static final boolean SUPPORT_LING_CHUANG = false;

}
