package com.renvivex.filegroupcast;

/** Told once the files of a group cast are all received and saved, or the cast failed. */
public interface IFileGroupCastListener {
    void onSuccess();

    void onFailed(int code);
}
