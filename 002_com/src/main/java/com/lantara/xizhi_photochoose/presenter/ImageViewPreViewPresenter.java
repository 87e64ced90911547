/*
 * Presenter for the image preview view; its init hook is empty, so it adds nothing beyond
 * BasePresenter.
 */
package com.lantara.xizhi_photochoose.presenter;

import com.lantara.xizhi_common.base.BasePresenter;
import com.lantara.xizhi_photochoose.view.IImageViewPreView;

public class ImageViewPreViewPresenter<V extends IImageViewPreView> extends BasePresenter<V> {
    @Override
    protected void init() {

    }

}
