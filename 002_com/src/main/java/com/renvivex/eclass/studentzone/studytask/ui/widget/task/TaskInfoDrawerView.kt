/*
 * A side drawer panel that lists the parts of an InteractionVO in three collapsible sections:
 * recommended questions, query questions with their materials, and comment questions, each shown
 * as a grid. The grids' adapters are built once in init on the lists held by `data`. setData later
 * clears and refills those same lists in place and notifies the adapters, so the adapters are
 * never replaced. Click callbacks are attached to those adapters afterwards through the setters. A
 * guide bar shown by showGuide runs guideCallBack and then closes the DrawerLayout passed to
 * setDrawerLayout.
 */
package com.renvivex.eclass.studentzone.studytask.ui.widget.task

import android.content.Context
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.renvivex.eclass.studentzone.studytask.R
import com.renvivex.eclass.studentzone.studytask.vo.task.InteractionVO

class TaskInfoDrawerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    /**
     * The lists inside this object are the ones handed to the adapters in initViews, so they are
     * only ever mutated, never reassigned. Assigning a new InteractionVO here would leave the
     * recommend and comment adapters reading the old lists.
     */
    private var data = InteractionVO()
    private var drawerLayout: DrawerLayout? = null

    private var guideCallBack: (() -> Unit)? = null

    /**
     * Inflation must come before initViews, because initViews looks up the inflated children by
     * id. Being clickable makes the panel consume taps rather than letting them reach views behind
     * the drawer.
     */
    init {
        LayoutInflater.from(context)
            .inflate(R.layout.drawer_task_infor, this, true)
        orientation = VERTICAL
        isClickable = true
        isFocusable = true
        initViews()
    }

    private fun initViews() {
        findViewById<RecyclerView>(R.id.recommendRecyclerView).apply {
            // Six columns of number tiles; at first the list is empty until setData fills it.
            layoutManager = GridLayoutManager(context, 6)
            adapter = TaskInfoRecommendAdapter(
                context,
                data.recommendList
            )
            overScrollMode = View.OVER_SCROLL_NEVER
        }
        // The selected state means collapsed, so the first tap selects the icon and hides the
        // grid, and the next tap shows it again.
        findViewById<ImageView>(R.id.imRecommendView).setOnClickListener {

            if (it.isSelected) {
                it.isSelected = false
                findViewById<RecyclerView>(R.id.recommendRecyclerView).visibility = View.VISIBLE

            } else {
                it.isSelected = true
                findViewById<RecyclerView>(R.id.recommendRecyclerView).visibility = View.GONE
            }

        }

        findViewById<RecyclerView>(R.id.queryRecyclerView).apply {
            layoutManager = GridLayoutManager(context, 6)
            adapter = QueryItemAdapter(
                context,
                data.queryQuestionList
            )
            overScrollMode = View.OVER_SCROLL_NEVER
        }

        // Collapsing the query section hides both the questions and the materials
        findViewById<ImageView>(R.id.imQueryView).setOnClickListener {
            if (it.isSelected) {
                it.isSelected = false
                findViewById<RecyclerView>(R.id.queryRecyclerView).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.materialRecyclerView).visibility = View.VISIBLE

            } else {
                it.isSelected = true
                findViewById<RecyclerView>(R.id.queryRecyclerView).visibility = View.GONE
                findViewById<RecyclerView>(R.id.materialRecyclerView).visibility = View.GONE

            }
        }

        findViewById<RecyclerView>(R.id.materialRecyclerView).apply {
            // Materials use two wider columns rather than the six used by the number grids.
            layoutManager = GridLayoutManager(context, 2)
            adapter = MaterialItemAdapter(
                context,
                data.queryMaterialList
            )
            overScrollMode = View.OVER_SCROLL_NEVER
        }

        findViewById<RecyclerView>(R.id.commentRecyclerView).apply {
            layoutManager = GridLayoutManager(context, 6)
            // The comment grid reuses the recommend adapter; setQuestionCallBack tells the two
            // apart through the adapter's type.
            adapter = TaskInfoRecommendAdapter(
                context,
                data.commentQuestionList
            )
            overScrollMode = View.OVER_SCROLL_NEVER
        }
        findViewById<ImageView>(R.id.imCommentView).setOnClickListener {
            if (it.isSelected) {
                it.isSelected = false
                findViewById<RecyclerView>(R.id.commentRecyclerView).visibility = View.VISIBLE
            } else {
                it.isSelected = true
                findViewById<RecyclerView>(R.id.commentRecyclerView).visibility = View.GONE
            }
        }

    }

    /**
     * Needed for closeDrawer; until it is set, closeDrawer and the guide bar's close do nothing.
     */
    fun setDrawerLayout(drawerLayout: DrawerLayout?) {
        this.drawerLayout = drawerLayout
    }

    /**
     * guideCallBack is read at click time, so setGuideCallBack may be called before or after this
     * method.
     */
    fun showGuide(show: Boolean, guideText: String) {
        if (show) {
            val rlLayout = findViewById<RelativeLayout>(R.id.rlGuidLayout)
            rlLayout.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvGuideView).text = guideText
            findViewById<RelativeLayout>(R.id.rlGuidLayout).setOnClickListener {
                guideCallBack?.invoke()
                closeDrawer()
            }

        } else {
            val rlLayout = findViewById<RelativeLayout>(R.id.rlGuidLayout)
            rlLayout.visibility = View.GONE
        }
    }

    fun setGuideCallBack(action: () -> Unit) {
        guideCallBack = action
    }

    /**
     * The nullable cast makes this a no-op if the grid has no adapter; after init the grid always
     * has one.
     */
    fun setMaterialCallBack(action: (InteractionVO.Material) -> Unit) {
        findViewById<RecyclerView>(R.id.materialRecyclerView).let {
            (it.adapter as MaterialItemAdapter?)?.materialClickListener = action
        }

    }

    /**
     * The same action serves three grids, and the Int tells the caller which grid was tapped: the
     * recommend grid passes 1 and the comment grid passes 3.
     */
    fun setQuestionCallBack(action: (InteractionVO.Question, Int) -> Unit) {
        findViewById<RecyclerView>(R.id.queryRecyclerView).let {
            (it.adapter as QueryItemAdapter?)?.apply {
                selectedIndex = 2
                questionClickListener = action
            }
        }

        findViewById<RecyclerView>(R.id.recommendRecyclerView).let {
            (it.adapter as TaskInfoRecommendAdapter?)?.apply {
                type = 1
                onItemClick = action
            }
        }

        findViewById<RecyclerView>(R.id.commentRecyclerView).let {
            (it.adapter as TaskInfoRecommendAdapter?)?.apply {
                type = 3
                onItemClick = action
            }
        }

    }

    /**
     * The drawer is closed from the END edge, which assumes this view was placed as the
     * end-gravity drawer.
     */
    fun closeDrawer() {
        drawerLayout?.let {
            it.closeDrawer(GravityCompat.END)
        }
    }

    /**
     * The lists are cleared before being refilled, so each call replaces the old content instead
     * of appending to it.
     */
    fun setData(interactionVO: InteractionVO) {

        data.commentQuestionList.clear()
        data.queryMaterialList.clear()
        data.queryQuestionList.clear()
        data.recommendList.clear()
        data.commentQuestionList.addAll(interactionVO.commentQuestionList)
        data.queryQuestionList.addAll(interactionVO.queryQuestionList)
        data.queryMaterialList.addAll(interactionVO.queryMaterialList)
        data.recommendList.addAll(interactionVO.recommendList)


        // An empty section is hidden and its adapter is not notified. Stale rows may remain, but
        // they stay out of sight until a later call makes the section visible and notifies it.
        if (data.recommendList.isNotEmpty()) {
            val llRecommendLayout = findViewById<LinearLayout>(R.id.llRecommendLayout)
            llRecommendLayout.visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.recommendRecyclerView).adapter?.notifyDataSetChanged()
        } else {
            val llRecommendLayout = findViewById<LinearLayout>(R.id.llRecommendLayout)
            llRecommendLayout.visibility = View.GONE
        }

        // The query section covers two lists. For example, 0 questions and 3 materials still show
        // the section, with an empty question grid above three material cards.
        if (data.queryQuestionList.isNotEmpty() || data.queryMaterialList.isNotEmpty()) {
            val llQueryLayout = findViewById<LinearLayout>(R.id.llQueryLayout)
            llQueryLayout.visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.queryRecyclerView).adapter?.notifyDataSetChanged()
            findViewById<RecyclerView>(R.id.materialRecyclerView).adapter?.notifyDataSetChanged()
        } else {
            val llQueryLayout = findViewById<LinearLayout>(R.id.llQueryLayout)
            llQueryLayout.visibility = View.GONE
        }

        if (data.commentQuestionList.isNotEmpty()) {
            val llCommentLayout = findViewById<LinearLayout>(R.id.llCommentLayout)
            llCommentLayout.visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.commentRecyclerView).adapter?.notifyDataSetChanged()
        } else {
            val llCommentLayout = findViewById<LinearLayout>(R.id.llCommentLayout)
            llCommentLayout.visibility = View.GONE
        }

    }

    companion object
}
