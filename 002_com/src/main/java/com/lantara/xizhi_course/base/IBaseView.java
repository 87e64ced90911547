/*
 * Callbacks that presenters use to show progress and toast messages around requests.
 */
package com.lantara.xizhi_course.base;

public interface IBaseView {
    void showProDialog();
    void closeProDialog();
    void showToast(String msg);
}
