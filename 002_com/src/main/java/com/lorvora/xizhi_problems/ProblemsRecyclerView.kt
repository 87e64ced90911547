/*
 * A vertical RecyclerView that creates its own ProblemsRecyclerViewAdapter and forwards question
 * data, resets and listeners to it. It registers itself as the adapter's image-click listener, so
 * tapping an image opens a single reused ImagePreviewDialog at the tapped position. Stem and
 * option updates are not applied when called. Each one registers a finish-inflate listener on the
 * adapter, and the update runs only when the adapter invokes that listener.
 */
package com.lorvora.xizhi_problems

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import com.lantara.xizhi_common.bean.ImageData
import com.lantara.xizhi_common.views.ImagePreviewDialog
import com.lorvora.xizhi_problems.adapters.ProblemsRecyclerViewAdapter
import com.lorvora.xizhi_problems.adapters.ProblemsRecyclerViewAdapter.OnProblemsFinishInflateListener
import com.lorvora.xizhi_problems.beans.ProblemsLibCQTQuestionBean
import com.lorvora.xizhi_problems.beans.ProblemsLibOptionsInfoBean
import com.lorvora.xizhi_problems.beans.ProblemsLibStemInfoBean
import com.lorvora.xizhi_problems.listeners.OnItemClickListener
import com.lorvora.xizhiflexiblerichtextlib.bean.ColoredSection

class ProblemsRecyclerView : RecyclerView, ProblemsRecyclerViewAdapter.OnImageClickListener {

    /**
     * Created on the first image tap and reused after that. closeWheelDialog only dismisses it and
     * keeps the instance.
     */
    private var wheelDialog: ImagePreviewDialog? = null
    /**
     * Public so callers can reach the adapter directly. Every wrapper method below delegates to
     * this one instance.
     */
    val problemsRecyclerViewAdapter: ProblemsRecyclerViewAdapter

    /**
     * JvmOverloads generates the one-, two- and three-argument constructors used by XML inflation
     * and by code. The adapter is attached before this view registers as its image listener.
     * LinearLayoutManager with only a context lays items out vertically.
     */
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context, attrs, defStyleAttr
    ) {
        problemsRecyclerViewAdapter = ProblemsRecyclerViewAdapter(context)
        adapter = problemsRecyclerViewAdapter
        problemsRecyclerViewAdapter!!.setOnImageClickListener(this)
        layoutManager = LinearLayoutManager(context)
    }

    fun setOnItemClickListener(config: OnItemClickListener?) {
        if (problemsRecyclerViewAdapter == null) return
        problemsRecyclerViewAdapter!!.setOnItemClickListener(config)
    }

    /**
     * The first tap builds the dialog from these images. Later taps give the new list and start
     * position to the same dialog, then show it again.
     */
    override fun onImageClickListener(imageUrls: MutableList<ImageData>, position: Int) {
        if (wheelDialog == null) {
            wheelDialog = ImagePreviewDialog(context, imageUrls, position)
        } else {
            wheelDialog!!.setImages(imageUrls, position)
        }
        if (null != wheelDialog) {
            wheelDialog!!.show()
        }
    }

    fun closeWheelDialog() {
        if (wheelDialog == null) return
        if (wheelDialog!!.isShowing) {
            wheelDialog!!.dismiss()
        }
    }

    // 更新题干
    fun updateProblemStem(arrayList: List<ColoredSection?>?) {
        if (problemsRecyclerViewAdapter == null) return
        // The stem is not updated now. The adapter applies it when it calls
        // onProblemsFinishInflate.
        setOnProblemsFinishInflateListener(object : OnProblemsFinishInflateListener {
            override fun onProblemsFinishInflate() {
                problemsRecyclerViewAdapter!!.updateProblemStem(arrayList)
            }
        })
    }

    // 更新选项
    fun updateProblemOptions(
        optionNums: IntArray?,
        arrayLists: List<List<ColoredSection?>?>?
    ) {
        if (problemsRecyclerViewAdapter == null) return
        // Deferred the same way as the stem. Both arrays are handed to the adapter unchanged.
        setOnProblemsFinishInflateListener(object : OnProblemsFinishInflateListener {
            override fun onProblemsFinishInflate() {
                problemsRecyclerViewAdapter!!.updateProblemOptions(optionNums, arrayLists)
            }
        })
    }

    // 更新选项
    fun updateProblemOption(
        optionNum: Int,
        arrayList: List<ColoredSection?>?
    ) {
        if (problemsRecyclerViewAdapter == null) return
        // Updates one option, chosen by optionNum, once the adapter signals inflation is finished.
        setOnProblemsFinishInflateListener(object : OnProblemsFinishInflateListener {
            override fun onProblemsFinishInflate() {
                problemsRecyclerViewAdapter!!.updateProblemOption(optionNum, arrayList)
            }
        })
    }

    // 重置
    fun resetProblem() {
        if (problemsRecyclerViewAdapter == null) return
        problemsRecyclerViewAdapter!!.resetProblem()
    }


    // 设置CTQBean
    fun setCourseQuestionBean(
        courseQuestionBean: ProblemsLibCQTQuestionBean?,
        optionsInfoBean: ProblemsLibOptionsInfoBean?,
        optionsBean: ProblemsLibStemInfoBean?
    ) {
        if (problemsRecyclerViewAdapter == null) return
        problemsRecyclerViewAdapter!!.setCourseQuestionBean(
            courseQuestionBean,
            optionsInfoBean,
            optionsBean
        )
    }

    /**
     * RecyclerView has no method of this name. This one asks the adapter to rebind every item.
     */
    fun notifyDataSetChanged() {
        if (problemsRecyclerViewAdapter == null) return
        problemsRecyclerViewAdapter!!.notifyDataSetChanged()
    }


    /**
     * The deferred update methods above all register their work through this call.
     */
    fun setOnProblemsFinishInflateListener(config: OnProblemsFinishInflateListener?) {
        if (problemsRecyclerViewAdapter == null) return
        problemsRecyclerViewAdapter!!.setOnProblemsFinishInflateListener(config)
    }


    // 获取options选项
    fun getProblemsLibOptionsInfoBean(): ProblemsLibOptionsInfoBean? {
        // Returns whatever options bean the adapter currently holds.
        return if (null != problemsRecyclerViewAdapter) {
            problemsRecyclerViewAdapter!!.problemsLibOptionsInfoBean
        } else null
    }


}
