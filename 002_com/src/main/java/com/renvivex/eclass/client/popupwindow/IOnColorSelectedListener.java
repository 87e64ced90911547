package com.renvivex.eclass.client.popupwindow;

/**
 * Implementers get pen and alpha together in onColorChanged, or alpha alone in onAlphaChanged.
 */
public interface IOnColorSelectedListener {

    /**
     * 用户使用的画笔颜色及透明度
     *
     * @param tabId 子页索引
     * @param penId 用户使用的画笔Id
     * @param alpha 用户设置的透明度
     */
    void onColorChanged(int tabId, int penId , float alpha);

    void onAlphaChanged(float alpha);

    void onColorCleared();
}
