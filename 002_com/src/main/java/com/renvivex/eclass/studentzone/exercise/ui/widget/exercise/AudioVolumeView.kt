/*
 * Volume meter made of ten bar views, inflated from a layout and grouped into five pairs.
 * setVolume maps a numeric level onto how many pairs are visible, so both bars of a pair always
 * change together.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget.exercise

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import com.renvivex.eclass.studentzone.exercise.R

class AudioVolumeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Names read rateXYView. X is the pair's step, where 1 lights first and 5 lights last, and Y
     * picks one of the two bars in that pair.
     */
    private lateinit var rate51View: View;
    private lateinit var rate41View: View;
    private lateinit var rate31View: View;
    private lateinit var rate21View: View;
    private lateinit var rate11View: View;
    private lateinit var rate12View: View;
    private lateinit var rate22View: View;
    private lateinit var rate32View: View;
    private lateinit var rate42View: View;
    private lateinit var rate52View: View;

    init {
        // Inflating with this view as root adds the layout's views as children, so findViewById in
        // initViews can find them; the order of these two calls matters.
        View.inflate(context, R.layout.audio_volume_view, this);
        initViews();
    }

    private fun initViews() {
        rate51View = findViewById(R.id.audio_volume_rate_5_1_view);
        rate41View = findViewById(R.id.audio_volume_rate_4_1_view);
        rate31View = findViewById(R.id.audio_volume_rate_3_1_view);
        rate21View = findViewById(R.id.audio_volume_rate_2_1_view);
        rate11View = findViewById(R.id.audio_volume_rate_1_1_view);
        rate12View= findViewById(R.id.audio_volume_rate_1_2_view);
        rate22View= findViewById(R.id.audio_volume_rate_2_2_view);
        rate32View= findViewById(R.id.audio_volume_rate_3_2_view);
        rate42View= findViewById(R.id.audio_volume_rate_4_2_view);
        rate52View= findViewById(R.id.audio_volume_rate_5_2_view);
    }

    // Bars light up in pairs from the innermost outward as the volume rises
    fun setVolume(volume: Int) {
        // Every bar is hidden first, so a volume lower than the last call hides the outer pairs
        // again. INVISIBLE keeps each bar's space, so the layout does not shift.
        rate51View.setVisibility(View.INVISIBLE);
        rate41View.setVisibility(View.INVISIBLE);
        rate31View.setVisibility(View.INVISIBLE);
        rate21View.setVisibility(View.INVISIBLE);
        rate11View.setVisibility(View.INVISIBLE);
        rate12View.setVisibility(View.INVISIBLE);
        rate22View.setVisibility(View.INVISIBLE);
        rate32View.setVisibility(View.INVISIBLE);
        rate42View.setVisibility(View.INVISIBLE);
        rate52View.setVisibility(View.INVISIBLE);
        // The thresholds are strict and cumulative in steps of 10. A volume of 55 shows pairs 1 to
        // 3, exactly 30 or any lower value shows none, and anything above 70 shows all five.
        if (volume > 30) {
            rate11View.setVisibility(View.VISIBLE);
            rate12View.setVisibility(View.VISIBLE);
        }
        if (volume > 40) {
            rate21View.setVisibility(View.VISIBLE);
            rate22View.setVisibility(View.VISIBLE);
        }
        if (volume > 50) {
            rate31View.setVisibility(View.VISIBLE);
            rate32View.setVisibility(View.VISIBLE);
        }
        if (volume > 60) {
            rate41View.setVisibility(View.VISIBLE);
            rate42View.setVisibility(View.VISIBLE);
        }
        if (volume > 70) {
            rate51View.setVisibility(View.VISIBLE);
            rate52View.setVisibility(View.VISIBLE);
        }
    }

}
