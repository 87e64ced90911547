/*
 * Shows the analysis of one question in wrong-question mode, on top of the AnalysisFragment base.
 * newInstance packs the index, homework name and id, total count, question history id, correctness
 * flag and finish time into the argument bundle. initArguments reads the finish time back out.
 * initView writes the finish time as a formatted date into the layout and hides the content
 * description. Both initData and resumeAnalysisFragment ask the presenter for the error-question
 * analysis of questionHistoryId, so the data is fetched on first load and again on each resume.
 */
package com.lantara.xizhi_homework.business.analysis;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lantara.xizhi_homework.R;
import com.lantara.xizhi_homework.utils.TimeUtil;

/**
 * 错题模式 fragment
 */

public class AnalysisWroQueFragment extends AnalysisFragment {
    private long finishTime;
    /**
     * Key used to write the finish time in newInstance and to read it in initArguments; it has the
     * same value as the activity's key.
     */
    public static final String FINISH_TIME = "FINISH_TIME";

    public static AnalysisWroQueFragment newInstance(int curAnalysisIndex,
                                                       String homeworkName,
                                                       String homeworkId,
                                                       int totalNum,
                                                       String questionHistoryId,
                                                       int isRight,
                                                       long finishTime){
        AnalysisWroQueFragment fragment = new AnalysisWroQueFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("CUR_ANALYSIS_INDEX", curAnalysisIndex);
        bundle.putString("HOMEWORK_NAME", homeworkName);
        bundle.putString("HOMEWORK_ID", homeworkId);
        bundle.putInt("TOTAL_NUM", totalNum);
        bundle.putString("QUESTION_HISTORY_ID",questionHistoryId);
        bundle.putInt("IS_RIGHT",isRight);
        bundle.putLong(FINISH_TIME,finishTime);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View bindLayout(LayoutInflater inflater) {
        // Inflating with a null parent means layout parameters on the layout's root are not
        // applied from any container.
        mRootView = inflater.inflate(R.layout.xizhi_hw_fragment_analysis_wq_model, null);
        return mRootView;
    }

    @Override
    protected void initArguments(Bundle bundle) {
        super.initArguments(bundle);
        // Bundle.getLong returns 0 when the key is absent, so the date shown is then built from
        // timestamp 0.
        finishTime = bundle.getLong(FINISH_TIME);
    }

    @Override
    public void initView() {
        super.initView();
        ((TextView)mRootView.findViewById(R.id.finish_time_tv)).
                setText(String.format(getString(R.string.xizhi_hw_finish_question_time),
                        TimeUtil.secondTimestampToDateYMD(finishTime)));
        // The content description view is hidden only in this mode.
        mRootView.findViewById(R.id.content_description).setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        presenter.getErrorQuestionAnalysis(getActivity(),questionHistoryId);
    }

    @Override
    protected void resumeAnalysisFragment() {
        presenter.getErrorQuestionAnalysis(getActivity(),questionHistoryId);
    }
}
