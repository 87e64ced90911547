/*
 * Score badge for the current question that dims itself once the remaining time falls to its
 * score's threshold. setScore shows the number and chooses the threshold. setProgress takes the
 * elapsed fraction and sets alpha to 0.6 or 1, and isFullyVisible reports whether alpha is exactly
 * 1.
 */
package com.renvivex.eclass.client.service.competion.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.view.HuaKangTextView;

import java.math.BigDecimal;

/**
 * 闯关时间得分
 */
public class TimeScoreView extends LinearLayout
{

    private HuaKangTextView scoreTextView;
    private int score;
    private Context context;
    private float scoreThreshold;


    public TimeScoreView(Context context)
    {
        this(context, null);
    }

    public TimeScoreView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView()
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        View timeScoreView = inflater.inflate(R.layout.competition_time_score_view, this, true);
        scoreTextView = (HuaKangTextView) timeScoreView.findViewById(R.id.competition_time_score_textView);
    }

    public void setScore(int score)
    {
        this.score = score;
        // 各分数对应的阈值：剩余进度不超过阈值时半透明
        switch (this.score) {
        // Only scores 10, 7, 4 and 1 change the threshold; any other score keeps the previous one,
        // which starts at 0.
        case 10:
            scoreThreshold = 0.80f;
            break;
        case 7:
            scoreThreshold = 0.50f;
            break;
        case 4:
            scoreThreshold = 0.20f;
            break;
        case 1:
            scoreThreshold = 0;
            break;
        }
        scoreTextView.setText(Integer.toString(score));
    }

    public void setProgress(float progress)
    {
        BigDecimal threshold = BigDecimal.valueOf(scoreThreshold);
        // Example at score 7 (threshold 0.5): progress 0.6 leaves about 0.4, which is ≤ 0.5, so
        // the badge dims; progress 0.3 leaves 0.7 and it stays opaque. At score 1 it dims only
        // once no time remains.
        BigDecimal decimalProgress = BigDecimal.valueOf(1 - progress);
        if (threshold.compareTo(decimalProgress) >= 0) {
            this.setAlpha(0.6f);
        } else {
            this.setAlpha(1f);
        }
    }

    public boolean isFullyVisible()
    {
        BigDecimal alpha = BigDecimal.valueOf(this.getAlpha());
        // compareTo ignores scale, so an alpha of 1.0 equals ONE, while any other alpha, including
        // the 0.6 set by setProgress, returns false.
        return alpha.compareTo(BigDecimal.ONE) == 0;
    }

    public int getScore()
    {
        return score;
    }
}
