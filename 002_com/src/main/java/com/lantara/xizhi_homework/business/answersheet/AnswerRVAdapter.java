/*
 * A grid adapter that draws one numbered cell per question, filled when that question is answered.
 * The answered flags come in through setAnswers, and clicks go through each view holder to the
 * listener.
 */
package com.lantara.xizhi_homework.business.answersheet;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lantara.xizhi_homework.R;

public class AnswerRVAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * This stays null until setAnswers is called, and getItemCount reads its length, so it must be
     * set before the adapter is attached.
     */
    private boolean[] isAnswered;
    private AnswerRVAdapter.OnAnswerItemClickListener onAnswerItemClickListener;

    public AnswerRVAdapter(Context context, OnAnswerItemClickListener onAnswerItemClickListener) {
        this.context = context;
        this.onAnswerItemClickListener = onAnswerItemClickListener;
    }

    /**
     * This keeps the caller's array as given. A later change needs notifyDataSetChanged before it
     * shows.
     */
    public void setAnswers(boolean[] answers) {
        isAnswered = answers;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.xizhi_hw_item_answer_sheet, parent, false);
        return new AnswerSheetViewHolder(view, onAnswerItemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AnswerSheetViewHolder answerSheetViewHolder = (AnswerSheetViewHolder) holder;
        // An unanswered cell is white with dark text; an answered one is teal with white text.
        if (!isAnswered[position]) {
            answerSheetViewHolder.cvAnswerSheet.setCardBackgroundColor(context.getResources().getColor(R.color.xizhi_FFFFFF));
            answerSheetViewHolder.tvQuestionNum.setTextColor(context.getResources().getColor(R.color.xizhi_3B4664));
        } else {
            answerSheetViewHolder.cvAnswerSheet.setCardBackgroundColor(context.getResources().getColor(R.color.xizhi_57CAC6));
            answerSheetViewHolder.tvQuestionNum.setTextColor(context.getResources().getColor(R.color.xizhi_FFFFFF));
        }
        // Cells are shown 1-based, so position 0 is labelled "1".
        answerSheetViewHolder.tvQuestionNum.setText(String.valueOf(position+1));
    }

    @Override
    public int getItemCount() {
        return isAnswered.length;
    }


    /**
     * The position comes from the holder's adapter position at the time of the click.
     */
    public interface OnAnswerItemClickListener {
        void onAnswerSheetItemClick(int position);
    }
}
