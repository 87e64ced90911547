/*
 * Shows a dialog listing up to four weak knowledge points as selectable chapter labels and reports
 * the chosen one to a caller-supplied callback. init binds the list and callback and rebuilds the
 * visible labels. Tapping a label goes through highlightChapter, which restyles all labels and
 * records selectedIndex, and the start button then hands that item to the callback. show clears
 * any selection, and the close icon dismisses the dialog and removes the loading overlay from the
 * smart review card.
 */
package com.renvivex.eclass.studentzone.myzone.ui.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.CardView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.renvivex.eclass.studentzone.common.addLoadingView
import com.renvivex.eclass.studentzone.common.removeLoadingView
import com.renvivex.eclass.studentzone.myzone.InitContentProvider
import com.renvivex.eclass.studentzone.myzone.R
import com.renvivex.eclass.studentzone.myzone.vo.zone.WeakKnowledgeItemVO

class WeakPointDialog(context: Context) : Dialog(context, R.style.ReportDialog) {
    /**
     * Colors come from the application context's resources, not the dialog's own context.
     */
    private val resources = InitContentProvider.getAppContext().resources
    private var knowledgeCallBack: SelectKnowledgeCallBack? = null
    private var knowledgeItems: List<WeakKnowledgeItemVO>? = null
    private var selectedKnowledge: String? = null
    /**
     * -1 means no chapter is selected; otherwise it indexes both knowledgeItems and chapterViews.
     */
    private var selectedIndex: Int = -1
    /**
     * Holds the shown labels in item order, so a label's position equals its item's index.
     */
    private val chapterViews = arrayListOf<TextView>()

    interface SelectKnowledgeCallBack {
        // This dialog always passes isLast as true.
        fun onKnowledgeSelected(item: WeakKnowledgeItemVO, isLast: Boolean)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_weak_point_dialog)
        findViewById<TextView>(R.id.textViewStartAnswer)
                .setOnClickListener {
                    // Tapping start before any chapter is chosen does nothing.
                    if (selectedIndex == -1) {
                        return@setOnClickListener
                    }
                    val selectedItem = knowledgeItems?.get(selectedIndex)
                    if (selectedItem != null) {
                        knowledgeCallBack?.onKnowledgeSelected(selectedItem, true)
                    }
                }
        findViewById<ImageView>(R.id.imageViewClose)
                .setOnClickListener {
                    dismiss()
                    // After closing, the loading overlay on the smart review card is removed.
                    showSmartReview()
                }
    }

    override fun show() {
        super.show()
        // Each show starts with no selection, so a highlight set by an init call made before show
        // is cleared; only an init call made after show keeps its preselection.
        selectedKnowledge = null
        resetChapterStyles()
        selectedIndex = -1
    }

    @SuppressLint("ResourceAsColor")
    fun init(content: List<WeakKnowledgeItemVO>, index: Int?, callBack: SelectKnowledgeCallBack) {
        knowledgeItems = content
        // At most four labels exist; with six items size is 4, and items 4 and 5 are never shown
        // or selectable.
        val size = if (content.size <= 4) {
            content.size
        } else {
            4
        }
        // Hides and restyles the labels from a previous init before forgetting them, so no stale
        // label stays visible or highlighted.
        chapterViews.forEach { it.visibility = View.GONE }
        resetChapterStyles()
        selectedIndex = -1
        chapterViews.clear()
        for (index in 0 until size) {
            when (index) {
                0 -> {
                    findViewById<TextView>(R.id.textViewChapter1)?.let {
                        it.visibility = View.VISIBLE
                        it.text = content[index].knowledge
                        chapterViews.add(it)
                        // The click captures this loop's index, so each label selects its own
                        // item.
                        it.setOnClickListener { _ ->
                            highlightChapter(it, index)
                        }
                    }
                }
                1 -> {
                    findViewById<TextView>(R.id.textViewChapter2)?.let {
                        it.visibility = View.VISIBLE
                        it.text = content[index].knowledge
                        chapterViews.add(it)
                        it.setOnClickListener { _ ->
                            highlightChapter(it, index)
                        }
                    }
                }
                2 -> {
                    findViewById<TextView>(R.id.textViewChapter3)?.let {
                        it.visibility = View.VISIBLE
                        it.text = content[index].knowledge
                        chapterViews.add(it)
                        it.setOnClickListener { _ ->
                            highlightChapter(it, index)
                        }
                    }
                }
                3 -> {
                    findViewById<TextView>(R.id.textViewChapter4)?.let {
                        it.visibility = View.VISIBLE
                        it.text = content[index].knowledge
                        chapterViews.add(it)
                        it.setOnClickListener { _ ->
                            highlightChapter(it, index)
                        }
                    }
                }
            }
        }
        // index must be below the number of labels just shown, or the list lookup throws; null or
        // -1 leaves nothing selected.
        if (index != null && index != -1) {
            highlightChapter(chapterViews[index], index)
        }
        knowledgeCallBack = callBack
    }

    private fun highlightChapter(view: TextView, index: Int) {
        // Clearing every label first keeps at most one label highlighted.
        resetChapterStyles()
        selectedIndex = index
        view.setTextColor(resources.getColor(R.color.white))
        view.setBackgroundResource(R.drawable.text_select_round_bg_20)
    }

    private fun resetChapterStyles() {
        chapterViews.forEach {
            it.setTextColor(resources.getColor(R.color.primary))
            it.setBackgroundResource(R.drawable.text_round_bg_20)
        }
    }

    fun hideSmartReview() {
        // Covers the smart review card with a loading overlay; showSmartReview removes it.
        val smartReviewRootView = findViewById<CardView>(R.id.smartReviewRootView)
        smartReviewRootView.addLoadingView()
    }

    fun showSmartReview() {
        val smartReviewRootView = findViewById<CardView>(R.id.smartReviewRootView)
        smartReviewRootView.removeLoadingView()
    }
}
