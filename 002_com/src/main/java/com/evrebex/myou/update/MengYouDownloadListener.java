package com.evrebex.myou.update;

import com.evrebex.myou.update.model.Update;

/** The download of an update, as DownLoadService reports it to the agent. */
public interface MengYouDownloadListener {
    void onDownloadStart(Update update);

    void onDownloadUpdate(int progress, Update update);

    void onDownloadSuccess(String filePath, Update update);

    void onDownloadFailed(int code, String message, Update update);
}
