/*
 * Click handler for a single choice option that has its own text view. At construction it captures
 * the owning question view, the option, its index, that text view and five lists. On each click it
 * hands all of them, plus the clicked view, to the static
 * CompetitionQuestionContentView.onOptionClicked.
 */
package com.renvivex.eclass.client.service.competion.view;

import android.view.View;
import android.widget.TextView;

import com.renvivex.eclass.client.model.message.classexam.bean.ExamQuestion;

import java.util.List;

public final class ChoiceOptionClickListener implements View.OnClickListener {
    private final TextView textView;
    private final int index;
    private final ExamQuestion.Option option;
    /**
     * The lists are kept by reference and never copied, so changes made through them are seen by
     * anyone else holding the same lists.
     */
    private final List selected;
    private final List answers;
    private final List views;
    private final List texts;
    private final List styles;
    private final CompetitionQuestionContentView owner;

    public ChoiceOptionClickListener(CompetitionQuestionContentView owner, List selected, List answers, TextView textView, int index, ExamQuestion.Option option, List views, List texts, List styles) {
        this.owner = owner;
        this.selected = selected;
        this.answers = answers;
        this.textView = textView;
        this.index = index;
        this.option = option;
        this.views = views;
        this.texts = texts;
        this.styles = styles;
    }

    @Override
    public final void onClick(View view) {
        CompetitionQuestionContentView.onOptionClicked(owner, selected, answers, textView, index, option, views, texts, styles, view);
    }
}
