package com.evrebex.mortar;

/** Why a download ended without the file. */
public enum MortarStatus {
    PARAM_NULL(1, "parameter is null"),
    HANDLER_IS_NULL(2, "handler is null"),
    MKDIR_FAILURE(3, "cannot create the directory"),
    CREATE_FILE_FAILURE(4, "cannot create the file"),
    File_CANNOT_READ(5, "file cannot be read"),
    FILE_CANNOT_WRITE(6, "file cannot be written"),
    SPACE_NOT_ENOUGH(7, "not enough space"),
    NETWORK_ERROR(8, "network error"),
    CDN_FILE_ERROR(9, "the server's file differs from the update"),
    LOCAL_FILE_INVALID(10, "downloaded file is invalid"),
    PAUSE(11, "paused"),
    RENAME_FAILURE(12, "cannot rename the downloaded file"),
    HTTP_CODE_ERROR(13, "unexpected http status"),
    UNKNOWN_ERROR(14, "unknown error"),
    DELETE_LOCAL_FILE_FAIL(15, "cannot delete the local file"),
    ALREADY_DOWNLOADING(16, "already downloading");

    private final int code;
    private final String msg;

    MortarStatus(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
