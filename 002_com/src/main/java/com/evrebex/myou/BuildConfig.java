package com.evrebex.myou;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.evrebex.myou";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
    public static final String ECLASS_HOST = "https://classroom.example/";
    public static final String REMOTE_HOST = "class_server_host";
    public static final String TRANSFORM_OFFICE_FILE_URL = "https://office-viewer.example/op/view.aspx";
    public static final String UPLOAD_FILE_URL = "http://upload.example";
}
