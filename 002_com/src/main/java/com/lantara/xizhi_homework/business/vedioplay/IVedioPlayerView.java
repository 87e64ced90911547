/*
 * Empty view contract linking VedioPlayerActivity to its typed presenter.
 */
package com.lantara.xizhi_homework.business.vedioplay;

public interface IVedioPlayerView {
}
