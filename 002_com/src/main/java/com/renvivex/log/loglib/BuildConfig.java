package com.renvivex.log.loglib;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.renvivex.log.loglib";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 10;
  public static final String VERSION_NAME = "1.0.10";
  public static final String ECLASS_HOST = "https://lesson.vendor.example/";
  public static final String REMOTE_HOST = "class_server_host";
  public static final String TRANSFORM_OFFICE_FILE_URL = "https://docs.vendor.example/op/view.aspx";
  public static final String UPLOAD_FILE_URL = "http://upload.partner.example";
}
