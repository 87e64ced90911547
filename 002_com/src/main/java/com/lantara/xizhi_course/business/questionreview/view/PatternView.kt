/*
 * A compound view that shows one solving pattern and fills its sections from bean lists: name,
 * features, solving thoughts, knowledge points, parallel thoughts and review thoughts. Each setter
 * hides the section's header and container on null or empty input; otherwise it shows both, clears
 * the container and adds one inflated row per item. Tapping a knowledge point hides the pattern
 * layout and shows a KnowledgePointView. That view's dismiss callback brings the pattern layout
 * back and scrolls to topView, the last target passed to scrollToTop.
 */
package com.lantara.xizhi_course.business.questionreview.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import com.lantara.xizhi_common.utils.ResourceUtils
import com.lantara.xizhi_common.utils.ktx.gone
import com.lantara.xizhi_common.utils.ktx.setNoFastClick
import com.lantara.xizhi_common.utils.ktx.visible
import com.lantara.xizhi_course.R
import com.lantara.xizhi_course.dto.bean.CQTPatternFeatureBean
import com.lantara.xizhi_course.dto.bean.CQTPatternThoughtBean
import com.lantara.xizhi_course.dto.bean.CQTReviewThoughtBean
import com.lantara.xizhi_course.dto.bean.CQTTopicBean
import com.lantara.xizhi_ui_lib.NoInterceptLinearLayout
import com.lorvora.xizhiflexiblerichtextlib.latexs.qflexiblerichtextview.QFlexibleRichTextView

/**
 * The two-argument constructor is the one used when the view is inflated from XML.
 */
class PatternView constructor(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val inflater = LayoutInflater.from(context)
    /**
     * Stays null until setListener is called, so thought callbacks made by setPatternThoughtData
     * before then are silently dropped.
     */
    private var mListener: Listener? = null
    /**
     * Holds the last view given to scrollToTop, even if it was null. The knowledge-point dismiss
     * callback reuses it to return the user to the section they were reading.
     */
    private var topView: View? = null

    init {
        // The layout is attached to this view (attachToRoot true), so every findViewById below
        // searches this view's own subtree. It must run before the dismiss callback is wired to
        // pattern_knowledge_view.
        inflater.inflate(R.layout.xizhi_topic_topic_fragment_pattern_view, this, true)
        /**
         * 显示回退
         */
        findViewById<KnowledgePointView>(R.id.pattern_knowledge_view).onDismissListener = {
            var patternView = findViewById<LinearLayout>(R.id.pattern_view)
            patternView.visible()
            scrollToTop(topView)
        }
    }

    fun setListener(listener: Listener) {
        mListener = listener
    }

    /**
     * 设置规律名称
     */
    fun setPatternName(patternName: String?) {
        // Both null and "" hide the label and the rich text together; a whitespace-only name is
        // not empty and is shown.
        if (patternName == null || patternName.isEmpty()) {
            var txtPatternName = findViewById<TextView>(R.id.tv_pattern_name_left)
            txtPatternName.visibility = View.GONE
            var rtxtPatternName = findViewById<QFlexibleRichTextView>(R.id.r_pattern_name_right)
            rtxtPatternName.visibility = View.GONE
        } else {
            var txtPatternName = findViewById<TextView>(R.id.tv_pattern_name_left)
            txtPatternName.visibility = View.VISIBLE
            var rtxtPatternName = findViewById<QFlexibleRichTextView>(R.id.r_pattern_name_right)
            rtxtPatternName.visibility = View.VISIBLE

            // Only the right-hand rich text receives the name; the left TextView just changes
            // visibility.
            findViewById<QFlexibleRichTextView>(R.id.r_pattern_name_right).setText(patternName)
        }
    }

    /**
     * 设置规律特征
     */
    fun setPatternFeatureData(list: ArrayList<CQTPatternFeatureBean>?) {
        // Empty input hides the features header and container and returns before touching any
        // rows.
        if (list == null || list.size <= 0) {
            var txt = findViewById<TextView>(R.id.tv_pattern_feature)
            txt.visibility = View.GONE
            var ll = findViewById<LinearLayout>(R.id.layout_features)
            ll.visibility = View.GONE
            return
        }
        var txt = findViewById<TextView>(R.id.tv_pattern_feature)
        txt.visibility = View.VISIBLE
        var ll = findViewById<LinearLayout>(R.id.layout_features)
        ll.visibility = View.VISIBLE

        // The container is cleared first, so repeated calls replace rows rather than append; two
        // calls with 3 items each leave 3 rows.
        findViewById<LinearLayout>(R.id.layout_features).removeAllViews()
        list.forEach {
            // The parent is passed with attachToRoot false, so it only supplies layout params for
            // the root; the row is attached to layout_features at the end of the loop.
            val layoutRichText = inflater.inflate(R.layout.xizhi_topic_layout_pattern_feature_item, findViewById(R.id.layout_problems_pattern_choose), false)
            var tvTag = layoutRichText.findViewById<TextView>(R.id.tv_tag)
            var feature = layoutRichText.findViewById<QFlexibleRichTextView>(R.id.r_feature)
            feature.setText(it.text)

            // Only type 0 gets the yellow 已知 tag. Every other value, whatever it is, falls to the
            // teal 求解 tag.
            if (it.type == 0) {
                tvTag.setText("已知")
                tvTag.setBackgroundResource(R.drawable.xizhi_topic_h_ffe37d_1_c_4_a)
                tvTag.setTextColor(ResourceUtils.getColor(R.color.xizhi_FFE37D))
            } else {
                tvTag.setText("求解")
                tvTag.setBackgroundResource(R.drawable.xizhi_topic_h_72e9e0_1_c_4_a)
                tvTag.setTextColor(ResourceUtils.getColor(R.color.xizhi_72E9E0))
            }
            findViewById<LinearLayout>(R.id.layout_features).addView(layoutRichText)
        }
    }

    /**
     * 设置解题思路
     */
    fun setPatternThoughtData(list: ArrayList<CQTPatternThoughtBean>?) {
        if (list == null || list.size <= 0) {
            var txt = findViewById<TextView>(R.id.tv_pattern_thoughts)
            txt.visibility = View.GONE
            var ll = findViewById<LinearLayout>(R.id.layout_pattern_thoughts_name)
            ll.visibility = View.GONE
            return
        }


        var txt = findViewById<TextView>(R.id.tv_pattern_thoughts)
        txt.visibility = View.VISIBLE

        var ll = findViewById<LinearLayout>(R.id.layout_pattern_thoughts_name)
        ll.visibility = View.VISIBLE

        findViewById<LinearLayout>(R.id.layout_pattern_thoughts_name).removeAllViews()
        for (index in list.indices) {
            // The cast requires the item layout's root to be a QFlexibleRichTextView, or a
            // ClassCastException follows. The inflated params are then replaced with full width
            // and wrapped height.
            val layoutRichText = inflater.inflate(R.layout.xizhi_topic_layout_thoughts_item, findViewById(R.id.layout_problems_pattern_choose), false) as QFlexibleRichTextView
            layoutRichText.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Numbering is 1-based: the element at index 1 with description "d" shows as "2.d".
            layoutRichText.setText("${index + 1}." + list.get(index).description)
            findViewById<LinearLayout>(R.id.layout_pattern_thoughts_name).addView(layoutRichText)
            val thought = list[index]
            // While the rows are built, onThoughtClick fires right away for each thought whose
            // node_id is non-null, in list order. It needs no tap.
            thought.node_id?.let { it ->
                mListener?.onThoughtClick(it)
            }
        }

        // Scrolling to the thoughts header also records it as topView.
        scrollToTop(findViewById<TextView>(R.id.tv_pattern_thoughts))
    }

    /**
     * 设置知识点
     */
    fun setPatternTopicData(list: List<CQTTopicBean>?) {
        if (list == null || list.isEmpty()) {
            var txt = findViewById<TextView>(R.id.tv_pattern_knowledge_points)
            txt.visibility = View.GONE
            var ll = findViewById<NoInterceptLinearLayout>(R.id.layout_pattern_knowledge_points)
            ll.visibility = View.GONE
            return
        }

        var txt = findViewById<TextView>(R.id.tv_pattern_knowledge_points)
        txt.visibility = View.VISIBLE

        var ll = findViewById<NoInterceptLinearLayout>(R.id.layout_pattern_knowledge_points)
        ll.visibility = View.VISIBLE

        findViewById<NoInterceptLinearLayout>(R.id.layout_pattern_knowledge_points).removeAllViews()
        for (index in list.indices) {
            val layoutRichText = inflater.inflate(R.layout.xizhi_topic_layout_knowledge_points_item, findViewById(R.id.layout_problems_pattern_choose), false) as QFlexibleRichTextView
            // Rows are 1-based with a trailing marker: index 0 named "A" shows "1.A ▸".
            layoutRichText.setText("${index + 1}." + list.get(index).name + " ▸")
            // The click handler captures this call's list, so a row opens the bean it was built
            // from even after a later rebind.
            layoutRichText.setNoFastClick {
                showKnowledgePoint(list[index])
            }
            findViewById<NoInterceptLinearLayout>(R.id.layout_pattern_knowledge_points).addView(layoutRichText)
        }
    }

    /**
     * 显示知识点详情--专属规律
     */
    private fun showKnowledgePoint(bean: CQTTopicBean) {
        // The bean is bound before the swap, so the detail view already holds its data when it
        // becomes visible.
        findViewById<KnowledgePointView>(R.id.pattern_knowledge_view).bindViewsData(bean)
        var patternView = findViewById<LinearLayout>(R.id.pattern_view)
        patternView.gone()
        var patternKnowledgeView = findViewById<KnowledgePointView>(R.id.pattern_knowledge_view)
        patternKnowledgeView.visible()
        var patternScroll = findViewById<ScrollView>(R.id.scrollView)
        // This zero-argument call on the ScrollView is not the private scrollToTop(View?), so
        // topView keeps its earlier value for the dismiss path.
        patternScroll.scrollToTop()
    }

    /**
     * 设置其他并列思路
     */
    fun setPatternParallelThoughtData(list: ArrayList<CQTPatternThoughtBean>?) {
        // Unlike setPatternThoughtData, this builds rows without listener callbacks and does not
        // scroll.
        if (list == null || list.size <= 0) {
            var txt = findViewById<TextView>(R.id.tv_pattern_other_thoughts)
            txt.visibility = View.GONE
            var ll = findViewById<LinearLayout>(R.id.layout_pattern_other_thoughts)
            ll.visibility = View.GONE
            return
        }

        var txt = findViewById<TextView>(R.id.tv_pattern_other_thoughts)
        txt.visibility = View.VISIBLE

        var ll = findViewById<LinearLayout>(R.id.layout_pattern_other_thoughts)
        ll.visibility = View.VISIBLE

        findViewById<LinearLayout>(R.id.layout_pattern_other_thoughts).removeAllViews()
        for (index in list.indices) {
            val layoutRichText = inflater.inflate(R.layout.xizhi_topic_layout_thoughts_item, findViewById(R.id.layout_problems_pattern_choose), false)
            (layoutRichText as QFlexibleRichTextView).setText("${index + 1}." + list.get(index).description)

            findViewById<LinearLayout>(R.id.layout_pattern_other_thoughts).addView(layoutRichText)
        }
    }

    /**
     * 显示
     */
    fun setReviewThoughtData(list: ArrayList<CQTReviewThoughtBean>?) {
        // Rows are inflated through a fresh LayoutInflater with layout_thoughts as the params
        // parent, not through the inflater field.
        if (list == null || list.size <= 0) {
            var txt = findViewById<TextView>(R.id.tv_pattern_thoughts_review)
            txt.visibility = View.GONE
            var ll = findViewById<LinearLayout>(R.id.layout_thoughts)
            ll.visibility = View.GONE
            return
        }

        var txt = findViewById<TextView>(R.id.tv_pattern_thoughts_review)
        txt.visibility = View.VISIBLE
        var ll = findViewById<LinearLayout>(R.id.layout_thoughts)
        ll.visibility = View.VISIBLE

        findViewById<LinearLayout>(R.id.layout_thoughts).removeAllViews()
        for (index in list.indices) {
            val layoutRichText = LayoutInflater.from(context).inflate(R.layout.xizhi_topic_layout_thoughts_item, findViewById(R.id.layout_thoughts), false)
            (layoutRichText as QFlexibleRichTextView).setText("${index + 1}." + list.get(index).description)
            findViewById<LinearLayout>(R.id.layout_thoughts).addView(layoutRichText)
        }

        // After rebuilding, the review header becomes topView and the scroll target.
        scrollToTop(findViewById<TextView>(R.id.tv_pattern_thoughts_review))
    }


    /**
     * The view is stored before the null check, so a null argument clears topView and leaves the
     * scroll position untouched.
     */
    private fun scrollToTop(view: View?) {
        this.topView = view
        view?.let { view ->

            val patternView = findViewById<ScrollView>(R.id.scrollView)
            // Lookup happens on each call; the ScrollView is asked to bring the given child to its
            // top, with the arguments 100 and true.
            patternView?.scrollChildToTopAsync(view, 100, true)
        }
    }

    /**
     * The host implements this to receive node_id values emitted while the solving thoughts are
     * bound.
     */
    interface Listener {
        fun onThoughtClick(node_id: String)
    }
}
