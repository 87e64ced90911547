/*
 * Feeds the answer sheet grid, with one card per entry of the colour array the activity supplies.
 * Each card shows its 1-based question number, and its click reaches the listener through the view
 * holder. The colours must be set before the RecyclerView asks for the item count.
 */
package com.lantara.xizhi_homework.business.answerresult;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lantara.xizhi_homework.R;

/**
 * 答题卡结果页面RecyclerView Adapter
 */

public class AnswerSheetResultRVAdapter extends RecyclerView.Adapter {
    private int[] cardBgColors;

    private Context context;

    private OnAnswerResultItemClickListener onAnswerResultItemClickListener;

    public AnswerSheetResultRVAdapter(Context context,
                                      OnAnswerResultItemClickListener onAnswerResultItemClickListener) {
        this.context = context;
        this.onAnswerResultItemClickListener = onAnswerResultItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.xizhi_hw_item_answer_sheet,
                parent, false);
        return new AnswerSheetResultViewHolder(view, onAnswerResultItemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AnswerSheetResultViewHolder viewHolder = (AnswerSheetResultViewHolder) holder;
        // Card colours come straight from the array by position, so the array order must match the
        // question order.
        viewHolder.cvAnswerSheet.setCardBackgroundColor(cardBgColors[position]);
        // Numbers are 1-based: position 0 shows "1".
        viewHolder.tvQuestionNum.setText(String.valueOf(position+1));
    }

    @Override
    public int getItemCount() {
        // Reads the colour array directly, so setResultCardBackgroundColors must run before the
        // adapter is attached.
        return cardBgColors.length;
    }

    /**
     * Replaces the array reference; the caller must still notify the adapter so the cards redraw.
     */
    public void setResultCardBackgroundColors(int[] colors) {
        this.cardBgColors = colors;
    }

    /**
     * Receives the 0-based adapter position of the tapped card.
     */
    public interface OnAnswerResultItemClickListener {
        void onItemClick(int position);
    }
}
