/*
 * Contract for a view that shows a bitmap, can be scaled to fit, supports drawing on and off, and
 * releases its resources.
 */
package com.renvivex.eclass.client.view.board;

import android.graphics.Bitmap;
import android.view.View;

import com.renvivex.libpostil.interfaces.IDisplayView;

public interface IImageDisplayView extends IDisplayView {

    void setBitmap(Bitmap bitmap);

    /**
     * 设置bitmap，超出view范围则等比例缩小
     */
    void setBitmapAndAdjustSize(Bitmap bitmap);

    /**
     * 返回承载图片的view
     */
    View getView();

    /**
     * 释放资源
     */
    void release();

    void setDrawingEnabled(boolean drawable);
}
