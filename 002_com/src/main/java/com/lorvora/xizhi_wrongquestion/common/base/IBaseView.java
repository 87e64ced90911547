/*
 * Lets callers show a toast and show or close a progress dialog on a view.
 */
package com.lorvora.xizhi_wrongquestion.common.base;

public interface IBaseView {
    void showToast(String toast);
    void showProDialog();
    void closeProDialog();
}
