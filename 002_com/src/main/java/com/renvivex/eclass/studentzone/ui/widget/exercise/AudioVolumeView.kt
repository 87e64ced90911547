/*
 * Shows a volume meter made of five pairs of bar views inflated from a layout. setVolume hides all
 * ten bars, then reveals whole pairs cumulatively as the volume passes 30, 40, 50, 60 and 70. Each
 * level shows its _1 and _2 views together, so both sides always match.
 */
package com.renvivex.eclass.studentzone.ui.widget.exercise

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import com.renvivex.eclass.studentzone.R

class AudioVolumeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Bar views are named by level (1 to 5) and side (1 or 2), and are assigned in initView after
     * inflation.
     */
    private lateinit var rate51View: View
    private lateinit var rate41View: View
    private lateinit var rate31View: View
    private lateinit var rate21View: View
    private lateinit var rate11View: View
    private lateinit var rate12View: View
    private lateinit var rate22View: View
    private lateinit var rate32View: View
    private lateinit var rate42View: View
    private lateinit var rate52View: View

    init {
        // Inflation must come before initView, because findViewById searches the children attached
        // here.
        View.inflate(context, R.layout.audio_volume_view,this)

        initView()
    }

    private fun initView() {
        rate51View = findViewById<View>(R.id.audio_volume_rate_5_1_view)
        rate41View = findViewById<View>(R.id.audio_volume_rate_4_1_view)
        rate31View = findViewById<View>(R.id.audio_volume_rate_3_1_view)
        rate21View = findViewById<View>(R.id.audio_volume_rate_2_1_view)
        rate11View = findViewById<View>(R.id.audio_volume_rate_1_1_view)
        rate12View = findViewById<View>(R.id.audio_volume_rate_1_2_view)
        rate22View = findViewById<View>(R.id.audio_volume_rate_2_2_view)
        rate32View = findViewById<View>(R.id.audio_volume_rate_3_2_view)
        rate42View = findViewById<View>(R.id.audio_volume_rate_4_2_view)
        rate52View = findViewById<View>(R.id.audio_volume_rate_5_2_view)
    }

    fun setVolume(volume:Int) {
        // Resetting every bar first lets a lower volume hide bars left visible by a previous call;
        // INVISIBLE keeps their layout space.
        rate51View.visibility = View.INVISIBLE
        rate41View.visibility = View.INVISIBLE
        rate31View.visibility = View.INVISIBLE
        rate21View.visibility = View.INVISIBLE
        rate11View.visibility = View.INVISIBLE

        rate12View.visibility = View.INVISIBLE
        rate22View.visibility = View.INVISIBLE
        rate32View.visibility = View.INVISIBLE
        rate42View.visibility = View.INVISIBLE
        rate52View.visibility = View.INVISIBLE

        // Thresholds are strict and cumulative: a volume of 55 passes 30, 40 and 50 and shows
        // levels 1 to 3, while 30 or less shows no bars.
        if(volume > 30) {
            rate11View.visibility = View.VISIBLE
            rate12View.visibility = View.VISIBLE
        }
        if(volume > 40) {
            rate21View.visibility = View.VISIBLE
            rate22View.visibility = View.VISIBLE
        }
        if(volume > 50) {
            rate31View.visibility = View.VISIBLE
            rate32View.visibility = View.VISIBLE
        }
        if(volume  > 60) {
            rate41View.visibility = View.VISIBLE
            rate42View.visibility = View.VISIBLE
        }
        // Above 70 all ten bars are visible.
        if(volume > 70) {
            rate51View.visibility = View.VISIBLE
            rate52View.visibility = View.VISIBLE
        }
    }
}
