/*
 * Shared constants: package names, a store address, frame sizes and protocol version, quiz mode
 * codes, bundle keys, status strings and mirror start/stop codes. Interface fields are implicitly
 * public static final, so they are read as Constants.NAME.
 */
package com.renvivex.eclass.client.utils;

public interface Constants {
    String PKG_LOGIN_APP = "com.renvivex.eclass.studentlogin";
    String CSTORE = "http://cstore.test.school.example";
    String PKG_LING_CHUANG = "com.android.launcher3";

    int PLATFORM_TYPE = 1;
    /**
     * 长度为4字节
     */
    int LENGTH_FIELD_LENGTH = 4;
    /**
     * 长度偏移量
     */
    int LENGTH_FIELD_OFFSET = 0;
    /**
     * 最大数据包长度
     */
    int MAX_FRAME_LENGTH = 65536;
    /**
     * 长度调整值
     */
    int LENGTH_ADJUSTMENT = -LENGTH_FIELD_LENGTH;

    byte PROTOCOL_VERSION = 2;


    /**
     * The mode values skip 5 and 6 and jump to 99 for voting, so they cannot be treated as a dense
     * 0..n range.
     */
    int QUIZ_MODE_SINGLE_SELECT = 0;
    int QUIZ_MODE_MULTI_SELECT = 1;
    int QUIZ_MODE_JUDGE_SELECT = 2;
    int QUIZ_MODE_RACE_QUESTION = 3;
    int QUIZ_MODE_RANDOM_SELECT = 4;
    int QUIZ_MODE_SCORE = 7;
    int QUIZ_MODE_EXPERIMENT = 8;
    int QUIZ_MODE_VIEW_POINT = 9;
    int QUIZ_MODE_VOTE = 99;

    /**
     * Key strings for data passed between components; the literal, not the constant name, is what
     * must match on both sides.
     */
    String KEY_DATA = "data";
    String KEY_QUIZ_MODE = "mode";
    String KEY_QUIZ_COUNT = "count";
    String KEY_QUIZ_TASK_ID = "taskId";
    String KEY_QUIZ_COUNTDOWN = "countdown";
    String KEY_QUIZ_REFLECT_MODE = "isReflectMode";
    String KEY_REQUEST_CODE = "requestCode";
    String KEY_SIZE = "size";

    /**
     * Status values are plain strings, so they are compared with equals, not by identity.
     */
    String STATUS_RECORDING = "recording";
    String STATUS_FAILED = "failed";
    String STATUS_LOADING = "loading";
    String STATUS_UPLOADING = "uploading";
    String STATUS_UPLOAD_DONE = "upload_done";

    String KEY_MIRROR_ACTION = "mirror_action";

    /**
     * These are the values carried under KEY_MIRROR_ACTION: 0 to start, 1 to stop.
     */
    int ACTION_MIRROR_START = 0;
    int ACTION_MIRROR_STOP = 1;

    String KEY_SIMPLE_MODE = "isSimpleMode";

}
