package com.lantara.xizhi_photochoose.view;

/**
 * The image preview screen as its presenter sees it (the presenter asks nothing of it).
 */
public interface IImageViewPreView {
}
