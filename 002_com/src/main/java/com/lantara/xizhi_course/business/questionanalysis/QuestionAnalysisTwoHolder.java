/*
 * Binds one analysis-feature row and plays its reveal animation. onBind chooses labels and colour
 * from the feature type, tints a mutated copy of the tag background, and sets the title and
 * description. It then hides the name, tag, title and description. When the row is flagged for
 * animation, showAnim chains four steps through listeners: the name slides out, the tag appears
 * and the title fades in, then the description slides up into place.
 */
package com.lantara.xizhi_course.business.questionanalysis;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.lantara.xizhi_course.R;
import com.lantara.xizhi_course.dto.bean.CQTAnalysisFeatureBean;
import com.lantara.xizhi_course.dto.data.TopicAnalysisData;
import com.lorvora.xizhiflexiblerichtextlib.latexs.qflexiblerichtextview.QFlexibleRichTextView;

public class QuestionAnalysisTwoHolder extends RecyclerView.ViewHolder {

    private TextView nameTv;
    private TextView tagTv;
    private TextView tag1Tv;
    private QFlexibleRichTextView tagTitleQrt;
    private QFlexibleRichTextView descQrt;


    public QuestionAnalysisTwoHolder(View view) {
        super(view);
        tagTv = itemView.findViewById(R.id.tv_tag);
        tag1Tv = itemView.findViewById(R.id.tv_tag_1);
        tagTitleQrt = itemView.findViewById(R.id.qrt_tag_title);
        descQrt = itemView.findViewById(R.id.qrt_desc);
        nameTv = itemView.findViewById(R.id.tv_name);
    }

    public void onBind(final TopicAnalysisData mData) {
        if (mData == null || mData.getCqtAnalysisFeatureBean() == null) {
            return;
        }

        CQTAnalysisFeatureBean featureData = mData.getCqtAnalysisFeatureBean();

        int mColor;
        // Type 0 gets the known-condition labels and "#2ABDB2"; any other type, not just 1, gets
        // the to-solve labels and "#FFBD0B".
        if (featureData.getType() == 0) {
            nameTv.setText("已知条件？");
            tagTv.setText("已知");
            tag1Tv.setText("已知");
            mColor = Color.parseColor("#2ABDB2");
            tagTitleQrt.setTextColor("#2ABDB2");
        } else {
            nameTv.setText("求解内容？");
            tagTv.setText("求解");
            tag1Tv.setText("求解");
            mColor = Color.parseColor("#FFBD0B");
            tagTitleQrt.setTextColor("#FFBD0B");
        }
        // Only the name and first tag take the colour here; tag1Tv gets text but no colour.
        nameTv.setTextColor(mColor);
        tagTv.setTextColor(mColor);
        // The resource drawable is mutated before the stroke is set, so recolouring it for this
        // row does not change other views that load the same drawable. The stroke is 1 pixel wide
        // in the row colour.
        GradientDrawable gradientDrawable = (GradientDrawable) ContextCompat.getDrawable(itemView.getContext(),
                R.drawable.xizhi_topic_bg_h_2abdb2_1_c_4_a);
        if (gradientDrawable != null) {
            gradientDrawable = (GradientDrawable) gradientDrawable.mutate();
            gradientDrawable.setStroke(1, mColor);
            tagTv.setBackgroundDrawable(gradientDrawable);
        }

        tagTitleQrt.setText(featureData.getTitle());
        descQrt.setText(featureData.getText());

        // Views are hidden on every bind, including recycled holders; rows without the animation
        // flag leave them invisible.
        tagTv.setVisibility(View.INVISIBLE);
        tagTitleQrt.setVisibility(View.INVISIBLE);
        descQrt.setVisibility(View.INVISIBLE);
        nameTv.setVisibility(View.INVISIBLE);

        if (mData.isOpenAnim()) {
            showAnim();
        }
    }


    private void showAnim() {
        // The name moves from its place to one parent width to the left, with no vertical move,
        // over 800 ms after a 300 ms delay; fill-after keeps it there.
        TranslateAnimation shinoAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, -1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        shinoAnim.setDuration(800);
        shinoAnim.setFillAfter(true);
        shinoAnim.setStartOffset(300);
        shinoAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                nameTv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Once the slide ends, the name is removed from layout and the tag is shown,
                // starting the 300 ms title fade-in.
                nameTv.setVisibility(View.GONE);

                tagTv.setVisibility(View.VISIBLE);
                AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                alphaAnimation.setFillAfter(true);
                alphaAnimation.setDuration(300);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation arg0) {
                        tagTitleQrt.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {

                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        // The description rises from one of its own heights below to its place
                        // over 300 ms, after the fade ends. The whole chain lasts about 1.7 s from
                        // the start: 300 + 800 + 300 + 300 ms.
                        TranslateAnimation descAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
                        descAnim.setDuration(300);
                        descAnim.setFillAfter(true);
                        descAnim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                descQrt.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        descQrt.startAnimation(descAnim);
                    }
                });
                tagTitleQrt.startAnimation(alphaAnimation);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        nameTv.startAnimation(shinoAnim);
    }
}
