package com.renvivex.eclass.client.view.board;

/**
 * Callbacks for the board toolbar's actions: brush and eraser choice, clearing, next page, save
 * and open file.
 */
public interface IToolListener {

    /**
     * The eraser was chosen, with its size.
     */
    void onEraserSelected(int size);

    /**
     * 清屏/结束时提示保存画布
     */
    void onClear();

    /**
     * The undo button: the last stroke is taken back.
     */
    void onNextPage();

    /**
     * 保存
     */
    void onSave();

    /**
     * Every stroke is to be cleared.
     */
    void onClearShapes();

    /**
     * The brush was chosen or changed, with its colour and size.
     */
    void onBrushSelected(int color, int size);

    /**
     * 打开文件
     */
    void onOpenFile();
}
