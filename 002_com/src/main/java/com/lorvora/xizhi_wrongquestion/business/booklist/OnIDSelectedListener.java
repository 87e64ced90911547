package com.lorvora.xizhi_wrongquestion.business.booklist;

/**
 * The ids of the chosen book, chapter and section (null below the chosen level).
 */
public interface OnIDSelectedListener {

    void onIDSelected(String book_id, String chapter_id, String section_id);
}
