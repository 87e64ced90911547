/*
 * Shows a competition result: a ranked list through CompetitionRankNewAdapter, plus a header for
 * the logged-in user's combo, score, correct count and rank. setData gives the list to the adapter
 * and finds the first entry with the user's id. It fills the header from that entry. Ranks 1 to 3
 * get a medal image and a one-turn shine rotation with the flower view's animation; any other rank
 * gets a generic image with the number over it. initViews also gives three label texts a 24 dp
 * icon on their left.
 */
package com.renvivex.eclass.client.service.competion.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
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

import com.renvivex.commons.utils.DensityUtils;
import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.helper.UserHelper;
import com.renvivex.eclass.client.model.message.competition.RankItem;
import com.renvivex.eclass.client.view.EClassLinearLayoutManager;

import java.util.List;

public class CompetitionRankNewView extends RelativeLayout {

    private Context context;

    private RecyclerView rankRecyclerView;
    private CompetitionRankNewAdapter adapter;
    private TextView totalComboTextView;
    private TextView totalScoreTextView;
    private TextView totalRightTextView;
    private TextView myRankTextView;

    private ImageView shineImageView;
    private ImageView rankImageView;
    private TextView rankTextView;
    private FlowerDecView flowerView;

    /**
     * Order matters: indices 0 to 2 are the medal images for ranks 1 to 3, and index 3 is the
     * image for every other rank.
     */
    private int[] rankImageIds;
    /**
     * Assigned only when setData finds a match, so it keeps its value across calls whose list
     * lacks the user.
     */
    private RankItem myItem;

    public CompetitionRankNewView(Context context) {
        this(context, null);
    }

    public CompetitionRankNewView(Context context, AttributeSet attrs) {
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
        LayoutInflater.from(context).inflate(R.layout.competition_score_result_new, this, true);
        rankRecyclerView = findViewById(R.id.competition_result_score_rank_recyclerView);
        // The layout manager is set now, but the adapter is attached only in setData, so the list
        // stays empty until then.
        rankRecyclerView.setLayoutManager(new EClassLinearLayoutManager(context));
        adapter = new CompetitionRankNewAdapter(context);
        shineImageView = findViewById(R.id.competition_shine_imageView);
        rankImageView = findViewById(R.id.competition_result_rank_imageView);
        myRankTextView = findViewById(R.id.competition_result_my_rank_textView);
        totalScoreTextView = findViewById(R.id.competition_result_total_score_textView);
        totalRightTextView = findViewById(R.id.competition_result_total_right_textView);
        totalComboTextView = findViewById(R.id.competition_result_total_compo_textView);
        rankTextView = findViewById(R.id.competition_result_rank_textView);
        flowerView = findViewById(R.id.competition_result_rank_flowerDecView);

        // Converted to pixels, because drawable bounds and compound padding are given in pixels.
        int dp24 = DensityUtils.dip2px(getContext(), 24);
        int dp3 = DensityUtils.dip2px(getContext(), 3);
        setLabelDrawable(dp24, dp3, findViewById(R.id.tvRankLabelScore), getResources().getDrawable(R.mipmap.competition_score_star));
        setLabelDrawable(dp24, dp3, findViewById(R.id.tvRankLabelRight), getResources().getDrawable(R.drawable.competition_right_num_icon));
        setLabelDrawable(dp24, dp3, findViewById(R.id.tvRankLabelComp), getResources().getDrawable(R.mipmap.competition_result_compo_rank));
    }

    private void setLabelDrawable(int size, int padding, final TextView textView, Drawable draw) {
        // setCompoundDrawables uses the bounds as set, unlike the WithIntrinsicBounds variant, so
        // each icon becomes a size by size square only because bounds are set first.
        draw.setBounds(0, 0, size, size);
        textView.setCompoundDrawables(draw, null, null, null);
        textView.setCompoundDrawablePadding(padding);
    }

    public void setData(List<RankItem> items) {
        adapter.setItems(items);
        // Attaching after setItems makes the RecyclerView read the new list, since setItems sends
        // no notification.
        rankRecyclerView.setAdapter(adapter);

        // Stops at the first match, so the earliest entry wins if the user appears twice; the ids
        // must be equal including case.
        for (RankItem item : items) {
            if (item.getUserId().equals(UserHelper.getInstance().getId())) {
                myItem = item;
                break;
            }
        }

        if (myItem != null) {
            totalComboTextView.setText(Integer.toString(myItem.getCombo()));
            totalScoreTextView.setText(Integer.toString(myItem.getScore()));
            totalRightTextView.setText(Integer.toString(myItem.getCorrectCount()));

            // Hidden and reset to the first text size before the switch, so a second setData does
            // not keep the size chosen for a two-digit rank.
            rankTextView.setVisibility(View.GONE);
            rankTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.competition_rank_text_size_1));

            int rank = myItem.getRank();
            // competition_my_rank is a format string that takes the rank as its argument.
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
                    // Every rank outside 1 to 3 lands here, including 0 or a negative value, and
                    // the shine is hidden for all of them.
                    shineImageView.setVisibility(INVISIBLE);
                    rankImageView.setImageResource(rankImageIds[3]);
                    rankTextView.setText(Integer.toString(rank));
                    rankTextView.setVisibility(View.VISIBLE);
                    // Ranks of 10 and above have two or more digits and switch to the second text
                    // size; rank 9 keeps size_1, rank 12 uses size_2.
                    if (rank > 9) {
                        rankTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.competition_rank_text_size_2));
                    }
                    break;
            }

            if (1 <= rank && rank <= 3) {
                // Started through post, so it runs on the view's UI thread after setData returns
                // rather than inside it.
                shineImageView.post(this::startShineAnimation);
            }
        }
    }

    private void startShineAnimation() {
        // The pivot is at half the view's own width and height, so the shine turns about its
        // centre. One full turn at constant speed takes 2000 ms. No repeat count is set, so it
        // plays once.
        RotateAnimation animation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(2000);
        shineImageView.startAnimation(animation);
        flowerView.startAnimation2();
    }
}
