/*
 * Contract for a two-button confirm popup: bindViews sets the texts and the ids passed back on
 * each click, plus listener accessors.
 */
package com.lantara.xizhi_course.view.popupwindows;

public interface IStudyConfirmPopupWindow {
    void bindViews(String reminderText, String cancelText, String sureText, int leftButtonId, int rightButtonId);

    StudyConfirmPopupWindow.OnButtonClickListener getOnButtonClickListener();

    void setOnButtonClickListener(StudyConfirmPopupWindow.OnButtonClickListener onButtonClickListener);
}
