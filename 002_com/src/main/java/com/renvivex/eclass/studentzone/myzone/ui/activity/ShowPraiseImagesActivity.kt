/*
 * Shows the assessment images full screen in a swipeable gallery, with a caption for the current
 * image. start puts the list in the Intent as a Serializable extra, along with the index to open.
 * onCreate casts the list back and gives the gallery one URL per item in the same order. Because
 * of that order, a page number from the gallery is also an index into assessDetails, and each page
 * change rebinds the caption through bindPraise.
 */
package com.renvivex.eclass.studentzone.myzone.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.renvivex.eclass.studentzone.base.activity.StudentBaseActivity
import com.renvivex.eclass.studentzone.base.widget.PagerGalleryView
import com.renvivex.eclass.studentzone.myzone.R
import com.renvivex.eclass.studentzone.repository.model.InteractionData
import kotlinx.android.synthetic.main.activity_show_praise_images.*

/**
 * 显示全部点评图片
 */
class ShowPraiseImagesActivity : StudentBaseActivity() {

    companion object {
        fun start(context: Context, targetIndex: Int, assessDetails: ArrayList<InteractionData.InteractionsItem.InteractionsDetail.AssessDetail>) {
            val intent = Intent(context, ShowPraiseImagesActivity::class.java)
            intent.putExtra("assessDetails", assessDetails)
            intent.putExtra("position", targetIndex)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_praise_images)
        // Opens on the first image when no index is passed.
        val position = intent.getIntExtra("position", 0)
        val assessDetails = ArrayList<InteractionData.InteractionsItem.InteractionsDetail.AssessDetail>()
        (intent.getSerializableExtra("assessDetails") as ArrayList<*>).forEach {
            assessDetails.add(it as InteractionData.InteractionsItem.InteractionsDetail.AssessDetail)
        }
        imageViewExit.setOnClickListener {
            finish()
        }
        // position must be a valid index in the list, or this lookup throws before the gallery is
        // set up.
        bindPraise(textViewPraise, assessDetails[position])
        // The URLs keep the list order, so gallery page n shows assessDetails[n].
        val urls = assessDetails.map { it.fromUrl }
        pagerGalleryView.setData(urls)
        pagerGalleryView.setCurrentItem(position)
        pagerGalleryView.listener = object : PagerGalleryView.IOnPagerChangedListener {
            // Rebinds the caption for the page now showing, using the same index.
            override fun onPagerChanged(page: Int) {
                bindPraise(textViewPraise, assessDetails[page])
            }
        }
    }

    // Shows the caption only when fromStudentName is non-empty, and that name alone decides
    // visibility, whatever the score. Scores 1 to 3 each pick a rating text and a left icon; for
    // example, score 2 gives the more_general text plus "，" plus correct_person with the name, and
    // the ic_more_general icon.
    private fun bindPraise(textViewPraise: TextView, assessDetail: InteractionData.InteractionsItem.InteractionsDetail.AssessDetail) {
        textViewPraise.text = assessDetail.fromStudentName
        textViewPraise.visibility = if (assessDetail.fromStudentName.isEmpty()) View.GONE else View.VISIBLE
        if (assessDetail.score > 0) {
            // A positive score above 3 gives an empty rating text and icon 0, so the caption
            // becomes "，" followed by the correct_person text, with no icon.
            textViewPraise.text = when (assessDetail.score) {
                1 -> getString(R.string.not_ideal)
                2 -> getString(R.string.more_general)
                3 -> getString(R.string.very_perfect)
                else -> ""
            } + "，" + getString(R.string.correct_person, assessDetail.fromStudentName)
            textViewPraise.setCompoundDrawablesWithIntrinsicBounds(when (assessDetail.score) {
                1 -> R.drawable.ic_not_ideal
                2 -> R.drawable.ic_more_general
                3 -> R.drawable.ic_very_perfect
                else -> 0
            }, 0, 0, 0)
        } else {
            textViewPraise.text = getString(R.string.correct_person, assessDetail.fromStudentName)
            // Clears any icon left over from an earlier page, because this same TextView is reused
            // for every page.
            textViewPraise.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
    }
}
