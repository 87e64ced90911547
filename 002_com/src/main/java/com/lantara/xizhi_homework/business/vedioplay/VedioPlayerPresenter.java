/*
 * Empty presenter whose behavior all comes from BasePresenter.
 */
package com.lantara.xizhi_homework.business.vedioplay;

import com.lantara.xizhi_common.base.BasePresenter;

public class VedioPlayerPresenter<T extends IVedioPlayerView> extends BasePresenter<T> {

}
