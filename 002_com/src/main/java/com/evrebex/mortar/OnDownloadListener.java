package com.evrebex.mortar;

import java.io.File;

/** A download's outcome, reported on the main thread. */
public interface OnDownloadListener {
    void onStart();

    void onProgress(long countBytes, long totalBytes);

    void onSuccess(File file);

    void onError(MortarStatus status, String message);
}
