/*
 * Shows a score and, when positive, a combo count, using views found once when the layout is
 * inflated.
 */
package com.renvivex.eclass.client.service.competion.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvivex.eclass.client.R;

public class CompetitionScoreView extends LinearLayout {

    private Context context;

    private View compoLayout;
    private TextView compoTextView;
    private TextView scoreTextView;

    public CompetitionScoreView(Context context) {
        this(context, null);
    }

    public CompetitionScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.competition_score_comp_layout, this, true);
        this.compoLayout = findViewById(R.id.competition_comp_layout);
        this.compoTextView = findViewById(R.id.competition_compo_textView);
        this.scoreTextView = findViewById(R.id.competition_score_textView);
    }

    /**
     * A combo of 0 or below hides the whole combo layout as GONE, so it takes no space, while the
     * score is written in every case. For example, (0, 15) shows only 15, and (3, 15) shows 3 and
     * 15.
     */
    public void setCompoAndScore(int combo, int amount) {
        if (combo > 0) {
            this.compoLayout.setVisibility(VISIBLE);
            this.compoTextView.setText(Integer.toString(combo));
        } else {
            this.compoLayout.setVisibility(GONE);
        }
        this.scoreTextView.setText(Integer.toString(amount));
    }
}
