/*
 * Holds the card and number views of one grid item, and sends each card click to the listener with
 * the holder's position at that moment.
 */
package com.lantara.xizhi_homework.business.answerresult;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lantara.xizhi_homework.R;

class AnswerSheetResultViewHolder extends RecyclerView.ViewHolder {
    CardView cvAnswerSheet;
    TextView tvQuestionNum;

    public AnswerSheetResultViewHolder(View itemView, AnswerSheetResultRVAdapter.OnAnswerResultItemClickListener onAnswerResultItemClickListener) {
        super(itemView);
        cvAnswerSheet = itemView.findViewById(R.id.cv_answer_sheet);
        tvQuestionNum = itemView.findViewById(R.id.tv_question_num);
        // The position is read when the click happens, not at bind time, so it follows the
        // holder's current place in the adapter.
        cvAnswerSheet.setOnClickListener(v -> onAnswerResultItemClickListener.onItemClick(getAdapterPosition()));
    }
}
