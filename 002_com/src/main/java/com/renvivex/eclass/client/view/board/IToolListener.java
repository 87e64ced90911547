package com.renvivex.eclass.client.view.board;

/**
 * Callbacks for board tool actions and canvas size changes.
 */
public interface IToolListener {

    /**
     * 工具改变
     */
    void onToolSelected(int type);

    /**
     * 清屏/结束时提示保存画布
     */
    void onClear();

    /**
     * 下一页
     */
    void onNextPage();

    /**
     * 保存
     */
    void onSave();

    /**
     * 撤销
     */
    void onUndo();

    /**
     * 画布尺寸变化
     */
    void onSizeChanged(int w, int h);

    /**
     * 打开文件
     */
    void onOpenFile();
}
