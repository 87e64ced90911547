/*
 * A click listener that captures a display, a view group, two lists, a text view, a question and
 * one of its options. On each click, it hands all of them together with the clicked view to
 * ClassExamDisplay.lambda$addQuestion$3.
 */
package com.renvivex.eclass.client.display;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvivex.eclass.client.model.message.classexam.bean.ExamQuestion;

import java.util.List;

public final class _$$Lambda$ClassExamDisplay$pUwBEoBGGBilz9uqpb4ZhvX1N3w implements View.OnClickListener {
    private final ClassExamDisplay f$0;
    private final ViewGroup f$1;
    private final List f$2;
    private final TextView f$3;
    private final ExamQuestion f$4;
    private final ExamQuestion.Option f$5;
    private final List f$6;

    public _$$Lambda$ClassExamDisplay$pUwBEoBGGBilz9uqpb4ZhvX1N3w(ClassExamDisplay classExamDisplay, ViewGroup viewGroup, List list, TextView textView, ExamQuestion examQuestion, ExamQuestion.Option option, List list2) {
        this.f$0 = classExamDisplay;
        this.f$1 = viewGroup;
        this.f$2 = list;
        this.f$3 = textView;
        this.f$4 = examQuestion;
        this.f$5 = option;
        this.f$6 = list2;
    }

    @Override
    public final void onClick(View view) {
        // Arguments are passed in the order they were captured, with the clicked view last.
        ClassExamDisplay.lambda$addQuestion$3(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, view);
    }
}
