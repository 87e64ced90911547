/*
 * Binds a list of RankItem entries to RecyclerView rows, one row per entry. Each row shows combo
 * count, name and score. Ranks 1 to 3 are drawn as medal images and any other rank as text.
 * setItems copies entries into the adapter's own list and sends no change notification, so rows
 * refresh only when the caller re-attaches or notifies the adapter.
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
import com.renvivex.eclass.client.model.message.competition.RankItem;
import com.renvivex.eclass.client.view.HuaKangTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter is a raw RecyclerView.Adapter, so binding casts the holder; onCreateViewHolder only
 * ever creates ItemViewHolder, which keeps that cast valid.
 */
public class CompetitionRankAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<RankItem> items = new ArrayList<>();
    /**
     * Indexed by rank minus one: rank 1 reads index 0, rank 3 reads index 2.
     */
    private int[] rankIconIds = {
            R.mipmap.competition_score_rank_1,
            R.mipmap.competition_score_rank_2,
            R.mipmap.competition_score_rank_3
    };

    public CompetitionRankAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the row gets layout params from it, but attachToRoot is false
        // because the RecyclerView adds the row itself.
        return new ItemViewHolder(LayoutInflater
                .from(context)
                .inflate(R.layout.item_competition_score_rank, parent, false));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        RankItem item = items.get(position);

        // Values go through Integer.toString, because setText(int) would treat a number as a
        // string resource id.
        itemViewHolder.clickCountView.setText(Integer.toString(item.getCombo()));
        itemViewHolder.studentNameView.setText(item.getName());
        itemViewHolder.studentScoreView.setText(Integer.toString(item.getScore()));

        // The range check keeps the array index in bounds; ranks 0, negative, or 4 and up go to
        // the text branch, so rank 7 shows "7". Both visibilities are set in each branch because
        // holders are reused, and a row that showed a medal may next show a number.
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
    }

    public void setItems(List<RankItem> items) {
        // The caller's list is copied, so later changes to it do not reach the rows; a null
        // argument throws from addAll.
        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Finds each row's child views once, when the holder is created, so binding only sets values.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView rankIconView;
        private HuaKangTextView rankTextView;
        private TextView studentNameView;
        private TextView studentScoreView;
        private TextView clickCountView;

        public ItemViewHolder(View itemView) {
            super(itemView);

            rankIconView = itemView.findViewById(R.id.competition_rank_icon_imageView);
            rankTextView = itemView.findViewById(R.id.competition_rank_textView);
            studentNameView = itemView.findViewById(R.id.competition_rank_student_name_textView);
            studentScoreView = itemView.findViewById(R.id.competition_rank_student_score_textView);
            clickCountView = itemView.findViewById(R.id.competition_rank_student_click_count_textView);
        }
    }
}
