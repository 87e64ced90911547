/*
 * Extends the postil display view with bitmap setting, clearing, a zoom switch and access to the
 * backing Android View.
 */
package com.renvivex.eclass.studentzone.ui.board;

import android.graphics.Bitmap;
import android.view.View;

import com.renvivex.libpostil.interfaces.IDisplayView;

public interface IImageDisplayView extends IDisplayView {

    /**
     * 设置图片资源
     *
     * @param bitmap
     */
    void setBitmapAndAdjustSize(Bitmap bitmap);

    /**
     * 清屏
     */
    void clear();

    /**
     * 设置图片资源
     *
     * @param mBitmap
     */
    void setBitmap(Bitmap mBitmap);

    /**
     * 是否允许缩放
     * @param enable
     */
    void enableScale(boolean enable);

    View getView();
}
