package com.renvivex.eclass.client.display;

/**
 * Implemented by components whose last step can be reverted through undo().
 */
public interface IGalleryController {

    /**
     * 撤销
     */
    void undo();
}
