/*
 * Binds RankItem entries to RecyclerView rows, one per entry. Each row shows combo, name, score
 * and correct count. Ranks 1 to 3 appear as medal images and other ranks as text. The row whose
 * user id matches the logged-in user's id gets a highlight background. setItems copies into the
 * adapter's own list without notifying, so callers attach or notify the adapter after it.
 */
package com.renvivex.eclass.client.service.competion.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.helper.UserHelper;
import com.renvivex.eclass.client.model.message.competition.RankItem;
import com.renvivex.eclass.client.view.HuaKangTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Binding casts to ItemViewHolder, which is valid because onCreateViewHolder creates no other
 * holder type.
 */
public class CompetitionRankNewAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<RankItem> items = new ArrayList<>();
    /**
     * Rank minus one is the index, so ranks 1, 2 and 3 read indices 0, 1 and 2.
     */
    private int[] rankIconIds = {
            R.mipmap.competition_score_rank_1,
            R.mipmap.competition_score_rank_2,
            R.mipmap.competition_score_rank_3
    };

    public CompetitionRankNewAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater
                .from(context)
                .inflate(R.layout.item_competition_score_rank_new, parent, false));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        RankItem item = items.get(position);

        // Integer.toString keeps setText from reading an int as a string resource id.
        itemViewHolder.clickCountView.setText(Integer.toString(item.getCombo()));
        itemViewHolder.studentNameView.setText(item.getName());
        itemViewHolder.studentScoreView.setText(Integer.toString(item.getScore()));
        itemViewHolder.rightCountView.setText(Integer.toString(item.getCorrectCount()));

        // Only ranks 1 to 3 reach the array, so the index stays in bounds; rank 12 shows the text
        // "12". Both views' visibility is set in each branch because a reused holder may carry the
        // other state.
        if (item.getRank() >= 1 && item.getRank() <= 3) {
            itemViewHolder.rankIconView.setVisibility(View.VISIBLE);
            itemViewHolder.rankTextView.setVisibility(View.GONE);
            int resId = this.rankIconIds[item.getRank() - 1];
            itemViewHolder.rankIconView.setImageResource(resId);
        } else {
            itemViewHolder.rankIconView.setVisibility(View.GONE);
            itemViewHolder.rankTextView.setVisibility(View.VISIBLE);
            itemViewHolder.rankTextView.setText(Integer.toString(item.getRank()));
        }

        // Highlight the current user's own row
        itemViewHolder.selfBackgroundView.setVisibility(View.INVISIBLE);
        // Ids are matched ignoring case. A null user id on the item leaves the row plain, since
        // equalsIgnoreCase returns false for null. The reset just above is needed because a reused
        // holder that once showed the user's row would otherwise stay highlighted.
        if (UserHelper.getInstance().getId().equalsIgnoreCase(item.getUserId())) {
            itemViewHolder.selfBackgroundView.setVisibility(View.VISIBLE);
        }
    }

    public void setItems(List<RankItem> items) {
        // Copies the caller's entries, so later changes to that list do not reach the rows.
        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView rankIconView;
        private HuaKangTextView rankTextView;

        private TextView studentNameView;
        private TextView studentScoreView;
        private TextView rightCountView;
        private TextView clickCountView;

        /**
         * Shown only behind the current user's row; INVISIBLE rather than GONE keeps its space in
         * the row.
         */
        private View selfBackgroundView;

        /**
         * Child views are found once here, so binding only sets values.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);

            rankIconView = itemView.findViewById(R.id.competition_rank_icon_imageView);
            rankTextView = itemView.findViewById(R.id.competition_rank_textView);
            studentNameView = itemView.findViewById(R.id.competition_rank_student_name_textView);
            studentScoreView = itemView.findViewById(R.id.competition_rank_student_score_textView);
            rightCountView = itemView.findViewById(R.id.competition_rank_student_right_count_textView);
            clickCountView = itemView.findViewById(R.id.competition_rank_student_click_count_textView);
            selfBackgroundView = itemView.findViewById(R.id.viewCompetitionBg);
        }
    }
}
