/*
 * Popup that hosts a ProblemsRecyclerView and forwards every IUpdateLatexBackgroundColor call to
 * it, so callers can push question data and colored highlight sections for the stem and options.
 * The list is looked up in initView during generateCustomView, and until then each forwarded call
 * is silently dropped by its null check. Tapping the bottom area dismisses the window. Width and
 * height are not set here, so sizing is left to ZPopupWindow.
 */
package com.lantara.xizhi_course.view.popupwindows;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.lantara.xizhi_course.R;
import com.lantara.xizhi_course.common.views.ZPopupWindow;
import com.lantara.xizhi_course.listeners.NoFastClickListener;
import com.lorvora.xizhi_problems.ProblemsRecyclerView;
import com.lorvora.xizhi_problems.beans.ProblemsLibCQTQuestionBean;
import com.lorvora.xizhi_problems.beans.ProblemsLibOptionsInfoBean;
import com.lorvora.xizhi_problems.beans.ProblemsLibStemInfoBean;
import com.lorvora.xizhi_problems.interfaces.IUpdateLatexBackgroundColor;
import com.lorvora.xizhiflexiblerichtextlib.bean.ColoredSection;

import java.util.List;

/**
 * 问题 popupwindow
 */
public class ProblemsPopupWindow extends ZPopupWindow implements IUpdateLatexBackgroundColor {

    private ProblemsRecyclerView problemsRecyclerView;

    public ProblemsPopupWindow(Context context) {
        super(context);
        setAnimationStyle(R.style.XiZhiTopPushPopupWindow);
    }

    @Override
    protected View generateCustomView(Context context) {
        // Mask color in ARGB form: black at alpha 0x6F, which is 111 of 255, about 44% opacity.
        setMaskViewBackColor(0x6F000000);
        View view = LayoutInflater.from(context).inflate(R.layout.xizhi_topic_layout_popupwindow_problem, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        View layoutBottom = view.findViewById(R.id.layout_bottom);
        problemsRecyclerView = view.findViewById(R.id.rv_problems);
        // The isShowing check keeps a tap from calling dismiss on a window that is already closed.
        layoutBottom.setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                if (isShowing()) {
                    dismiss();
                }
            }
        });
    }

    @Override
    public void setCourseQuestionBean(ProblemsLibCQTQuestionBean mCQTQuestionBean, ProblemsLibOptionsInfoBean optionsInfoBean, ProblemsLibStemInfoBean stemInfoBean) {
        if (null != problemsRecyclerView) {
            // The new question, option and stem data is handed over first, and then
            // notifyDataSetChanged is called so the list shows it.
            problemsRecyclerView.setCourseQuestionBean(mCQTQuestionBean, optionsInfoBean, stemInfoBean);
            problemsRecyclerView.notifyDataSetChanged();
        }
    }

    /**
     * Like every method below, this depends on generateCustomView having run: updates sent before
     * the list exists have no effect and are not queued for later.
     */
    @Override
    public void updateProblemOptions(int[] results, List<List<ColoredSection>> optionColoredSections) {
        if (null != problemsRecyclerView)
            problemsRecyclerView.updateProblemOptions(results, optionColoredSections);
    }

    @Override
    public void updateProblemOption(int optionIndex, List<ColoredSection> coloredSections) {
        if (null != problemsRecyclerView)
            problemsRecyclerView.updateProblemOption(optionIndex, coloredSections);
    }

    @Override
    public void resetProblem() {
        if (null != problemsRecyclerView)
            problemsRecyclerView.resetProblem();
    }

    @Override
    public void updateProblemStem(List<ColoredSection> stemSections) {
        if (null != problemsRecyclerView) {
            problemsRecyclerView.updateProblemStem(stemSections);
        }
    }
}
