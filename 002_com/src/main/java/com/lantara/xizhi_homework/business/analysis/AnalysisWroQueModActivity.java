/*
 * Activity for wrong-question analysis that builds one AnalysisWroQueFragment per question index.
 * ARouter injection runs first, so injected fields are set before the base setup runs. The finish
 * time read from the bundle is passed to every fragment, together with that index's history id and
 * answer result.
 */
package com.lantara.xizhi_homework.business.analysis;

import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;

public class AnalysisWroQueModActivity extends AnalysisActivity {
    private long finishTime;
    public static final String FINISH_TIME = "FINISH_TIME";

    private void injectARouter() {
        // fills in the token extra from the intent
        ARouter.getInstance().inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must stay before super.onCreate, or the base setup would run before the injected
        // fields are filled.
        injectARouter();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initArguments(Bundle bundle) {
        super.initArguments(bundle);
        // Defaults to 0 when the extra is missing.
        finishTime = bundle.getLong(FINISH_TIME);
    }

    @Override
    protected AnalysisFragment produceAnalysisFragment(int curIndex) {
        // curIndex must be a valid index into both questionHistoryIds and answerResult.
        return AnalysisWroQueFragment.newInstance(curIndex, homeworkName,homeworkId,totalNum,
                questionHistoryIds[curIndex],answerResult[curIndex],finishTime);
    }
    String token;
}
