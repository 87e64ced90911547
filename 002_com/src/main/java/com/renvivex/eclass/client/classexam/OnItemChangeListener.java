package com.renvivex.eclass.client.classexam;

/**
 * Lets a list report selection changes, whether by a click, and ask whether audio is being
 * recorded.
 */
public interface OnItemChangeListener {
    void onItemChanged(int position, boolean isClick);

    boolean isRecordingAudio(int position);
}
