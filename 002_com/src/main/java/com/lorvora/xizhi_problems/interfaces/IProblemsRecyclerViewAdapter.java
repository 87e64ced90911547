/*
 * Describes an adapter that reports its option item type, exposes the stem and option data of its
 * question, and lets a finish-inflate listener be set and removed.
 */
package com.lorvora.xizhi_problems.interfaces;

import com.lorvora.xizhi_problems.adapters.ProblemsRecyclerViewAdapter;
import com.lorvora.xizhi_problems.beans.ProblemsLibOptionsInfoBean;
import com.lorvora.xizhi_problems.beans.ProblemsLibStemInfoBean;

public interface IProblemsRecyclerViewAdapter extends IUpdateLatexBackgroundColor {
    // 设置监听
    void setOnProblemsFinishInflateListener(ProblemsRecyclerViewAdapter.OnProblemsFinishInflateListener onProblemsFinishInflateListener);

    // 移除监听
    void removeOnProblemsFinishInflateListener();

    // 获取类型
    int getOptionItemType();

    // 获取题干数据
    ProblemsLibStemInfoBean getProblemsLibStemInfoBean();

    // 获取选项数据
    ProblemsLibOptionsInfoBean getProblemsLibOptionsInfoBean();
}
