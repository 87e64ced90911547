/*
 * Shows a volume level as five pairs of bars, taken from the inflated layout and bound once in
 * init. setVolume hides all ten bars, then reveals pairs cumulatively: pair 1 above 30, pair 2
 * above 40, and so on up to pair 5 above 70. The view keeps no volume state, so each call fully
 * redraws the meter from its argument. Bar n_1 and bar n_2 always share visibility.
 */
package com.renvivex.eclass.client.view.exam

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.renvivex.eclass.client.R

class AudioVolumeView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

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
        // The layout is attached to this view, so bindRateViews must run after inflating for
        // findViewById to find the bars.
        inflate(context, R.layout.audio_volume_view_client, this)
        bindRateViews()
    }

    private fun bindRateViews() {
        this.rate51View = findViewById(R.id.audio_volume_rate_5_1_view)
        this.rate41View = findViewById(R.id.audio_volume_rate_4_1_view)
        this.rate31View = findViewById(R.id.audio_volume_rate_3_1_view)
        this.rate21View = findViewById(R.id.audio_volume_rate_2_1_view)
        this.rate11View = findViewById(R.id.audio_volume_rate_1_1_view)

        this.rate12View = findViewById(R.id.audio_volume_rate_1_2_view)
        this.rate22View = findViewById(R.id.audio_volume_rate_2_2_view)
        this.rate32View = findViewById(R.id.audio_volume_rate_3_2_view)
        this.rate42View = findViewById(R.id.audio_volume_rate_4_2_view)
        this.rate52View = findViewById(R.id.audio_volume_rate_5_2_view)
    }

    /**
     * 根据 [volume] 显示对应数量的音量条
     */
    fun setVolume(volume: Int) {
        // Resetting all bars first lets a lower volume hide bars left visible by an earlier call.
        // INVISIBLE keeps their space, so the layout does not shift.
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
        // The thresholds are strict. Volume 55 passes 30, 40 and 50, so pairs 1 to 3 show. Volume
        // 30 or lower shows no bars, and anything above 70 shows all five pairs.
        if (volume > 30) {
            rate11View.visibility = View.VISIBLE
            rate12View.visibility = View.VISIBLE
        }
        if (volume > 40) {
            rate21View.visibility = View.VISIBLE
            rate22View.visibility = View.VISIBLE
        }
        if (volume > 50) {
            rate31View.visibility = View.VISIBLE
            rate32View.visibility = View.VISIBLE
        }
        if (volume > 60) {
            rate41View.visibility = View.VISIBLE
            rate42View.visibility = View.VISIBLE
        }
        if (volume > 70) {
            rate51View.visibility = View.VISIBLE
            rate52View.visibility = View.VISIBLE
        }
    }
}
