/*
 * Scroll-bar fade controls: fade in, fade out, stop, or show fully.
 */
package com.lorvora.xizhiflexiblerichtextlib.latexs.qflexiblerichtextview;

public interface ScrollBarAnimation {
    void startFadeInAnimation();

    void startFadeOutAnimation();

    void stopAnimation();

    void showScrollBarAlways();
}
