/*
 * Extends the question-binding callback with calls that replace the colored sections of the stem,
 * of one option or of several options, and that reset the question.
 */
package com.lorvora.xizhi_problems.interfaces;

import com.lorvora.xizhiflexiblerichtextlib.bean.ColoredSection;

import java.util.List;

public interface IUpdateLatexBackgroundColor extends IProblems {
    // 设置题干
    void updateProblemStem(List<ColoredSection> updateList);

    // 设置选项
    void updateProblemOption(int index, List<ColoredSection> updateList);

    // 设置选项
    void updateProblemOptions(int[] indexes, List<List<ColoredSection>> updateLists);

    // 重置题目
    void resetProblem();
}
