package com.renvivex.eclass.client.board.preview;

/**
 * The page preview strip as its adapter calls it back after pages are moved or removed.
 */
public interface IPreviewLayout {

    void prepare();

    void refresh();

    void release();
}
