/*
 * Callback contract with hooks for the start, end and progress of scrolling.
 */
package com.lorvora.xizhiflexiblerichtextlib.latexs.qflexiblerichtextview;

public interface LatexScrollChangeListener {

    void onStartScroll();

    void onStopScroll();

    void onScroll();
}
