/*
 * Holds one answer-sheet cell, meaning the card and its number label. A tap on the card reports
 * the cell's adapter position to the item listener.
 */
package com.lantara.xizhi_homework.business.answersheet;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lantara.xizhi_homework.R;

class AnswerSheetViewHolder extends RecyclerView.ViewHolder{
    CardView cvAnswerSheet;
    TextView tvQuestionNum;

    public AnswerSheetViewHolder(View itemView, AnswerRVAdapter.OnAnswerItemClickListener onAnswerItemClickListener) {
        super(itemView);
        cvAnswerSheet = itemView.findViewById(R.id.cv_answer_sheet);
        tvQuestionNum = itemView.findViewById(R.id.tv_question_num);

        cvAnswerSheet.setOnClickListener((View v) -> {
            //发送点击事件
            onAnswerItemClickListener.onAnswerSheetItemClick(getAdapterPosition());
        });
    }
}
