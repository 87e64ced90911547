package com.renvivex.eclass.client.display;

/**
 * Implemented by the screen that shows the photo gallery; closeGallery() hides the gallery again.
 */
public interface IGalleryController {

    /**
     * 撤销
     */
    void closeGallery();
}
