/*
 * Click handler for one option that forwards to the CompetitionQuestionContentView.onOptionClicked
 * overload without a text view. It stores the owner, option, index and five lists when built, and
 * passes them with the clicked view on every click.
 */
package com.renvivex.eclass.client.service.competion.view;

import android.view.View;

import com.renvivex.eclass.client.model.message.classexam.bean.ExamQuestion;

import java.util.List;

public final class OptionClickListener implements View.OnClickListener {
    private final int index;
    private final ExamQuestion.Option option;
    /**
     * Held by reference and never copied, so updates made through these lists during a click stay
     * visible to other holders of the same lists.
     */
    private final List selected;
    private final List answers;
    private final List views;
    private final List texts;
    private final List styles;
    private final CompetitionQuestionContentView owner;

    public OptionClickListener(CompetitionQuestionContentView owner, List selected, List answers, int index, ExamQuestion.Option option, List views, List texts, List styles) {
        this.owner = owner;
        this.selected = selected;
        this.answers = answers;
        this.index = index;
        this.option = option;
        this.views = views;
        this.texts = texts;
        this.styles = styles;
    }

    @Override
    public final void onClick(View view) {
        CompetitionQuestionContentView.onOptionClicked(owner, selected, answers, index, option, views, texts, styles, view);
    }
}
