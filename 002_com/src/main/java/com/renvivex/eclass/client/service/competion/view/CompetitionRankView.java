/*
 * Shows a competition result: a ranked list through CompetitionRankAdapter and a header with the
 * logged-in user's combo, score and rank. setData hands the list to the adapter, then takes the
 * first entry whose user id equals the user's id and fills the header from it. Ranks 1 to 3 get a
 * medal image and a shine that turns once together with the flower view's animation. Other ranks
 * get a generic image with the number over it.
 */
package com.renvivex.eclass.client.service.competion.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.helper.UserHelper;
import com.renvivex.eclass.client.model.message.competition.RankItem;
import com.renvivex.eclass.client.view.EClassLinearLayoutManager;

import java.util.List;

public class CompetitionRankView extends RelativeLayout {

    private Context context;

    private RecyclerView rankRecyclerView;
    private CompetitionRankAdapter adapter;
    private TextView totalComboTextView;
    private TextView totalScoreTextView;
    private TextView myRankTextView;

    private ImageView shineImageView;
    private ImageView rankImageView;
    private TextView rankTextView;
    private FlowerDecView flowerView;

    /**
     * Indices 0 to 2 are the medals for ranks 1 to 3; index 3 is used for every other rank.
     */
    private int[] rankImageIds;
    /**
     * Set only when a match is found, so it carries over to a later setData whose list lacks the
     * user.
     */
    private RankItem myItem;

    public CompetitionRankView(Context context) {
        this(context, null);
    }

    public CompetitionRankView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.rankImageIds = new int[]{
                R.mipmap.competition_rank_first,
                R.mipmap.competition_rank_sec,
                R.mipmap.competition_rank_third,
                R.mipmap.competition_rank_personal,
        };

        initViews();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.competition_score_result, this, true);
        rankRecyclerView = findViewById(R.id.competition_result_score_rank_recyclerView);
        // The adapter is attached only in setData, so the list shows nothing before that call.
        rankRecyclerView.setLayoutManager(new EClassLinearLayoutManager(context));
        adapter = new CompetitionRankAdapter(context);
        shineImageView = findViewById(R.id.competition_shine_imageView);
        rankImageView = findViewById(R.id.competition_result_rank_imageView);
        myRankTextView = findViewById(R.id.competition_result_my_rank_textView);
        totalScoreTextView = findViewById(R.id.competition_result_total_score_textView);
        totalComboTextView = findViewById(R.id.competition_result_total_compo_textView);
        rankTextView = findViewById(R.id.competition_result_rank_textView);
        flowerView = findViewById(R.id.competition_result_rank_flowerDecView);
    }

    public void setData(List<RankItem> items) {
        adapter.setItems(items);
        // Attaching after setItems makes the RecyclerView read the new entries, because setItems
        // does not notify.
        rankRecyclerView.setAdapter(adapter);

        // The first entry with an equal id, case included, is used; later duplicates are ignored.
        for (RankItem item : items) {
            if (item.getUserId().equals(UserHelper.getInstance().getId())) {
                myItem = item;
                break;
            }
        }

        if (myItem != null) {
            totalComboTextView.setText(Integer.toString(myItem.getCombo()));
            totalScoreTextView.setText(Integer.toString(myItem.getScore()));

            // Hidden and set back to the first text size up front, so values chosen for an earlier
            // two-digit rank do not carry over.
            rankTextView.setVisibility(View.GONE);
            rankTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.competition_rank_text_size_1));

            int rank = myItem.getRank();
            // The rank is passed as the format argument of competition_my_rank.
            myRankTextView.setText(getResources().getString(R.string.competition_my_rank, rank));

            switch (rank) {
                case 1:
                    rankImageView.setImageResource(rankImageIds[0]);
                    rankTextView.setVisibility(View.GONE);
                    break;
                case 2:
                    rankImageView.setImageResource(rankImageIds[1]);
                    rankTextView.setVisibility(View.GONE);
                    break;
                case 3:
                    rankImageView.setImageResource(rankImageIds[2]);
                    rankTextView.setVisibility(View.GONE);
                    break;
                default:
                    // Reached by any rank outside 1 to 3, including 0 or negative values; the
                    // shine is hidden for all of them.
                    shineImageView.setVisibility(INVISIBLE);
                    rankImageView.setImageResource(rankImageIds[3]);
                    rankTextView.setText(Integer.toString(rank));
                    rankTextView.setVisibility(View.VISIBLE);
                    // Ranks from 10 up have two or more digits and use the second text size; rank
                    // 8 keeps size_1 and rank 15 uses size_2.
                    if (rank > 9) {
                        rankTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.competition_rank_text_size_2));
                    }
                    break;
            }

            if (1 <= rank && rank <= 3) {
                // post queues the start on the view's UI thread, so it runs after setData returns.
                shineImageView.post(this::startShineAnimation);
            }
        }
    }

    private void startShineAnimation() {
        // Rotates once, 0 to 360 degrees in 2000 ms at constant speed, about the view's centre
        // (0.5 of its own width and height); no repeat count is set.
        RotateAnimation animation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(2000);
        shineImageView.startAnimation(animation);
        flowerView.startAnimation2();
    }
}
