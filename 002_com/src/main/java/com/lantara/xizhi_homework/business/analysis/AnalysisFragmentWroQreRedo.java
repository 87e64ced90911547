/*
 * AnalysisFragment variant whose initData does nothing, so it starts no loading of its own.
 */
package com.lantara.xizhi_homework.business.analysis;

public class AnalysisFragmentWroQreRedo extends AnalysisFragment{

    @Override
    protected void initData() {
    }

}
