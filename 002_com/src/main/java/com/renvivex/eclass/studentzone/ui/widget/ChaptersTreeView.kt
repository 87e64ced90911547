/*
 * Shows a scrollable tree of chapters, up to three levels deep, where the user picks leaves either
 * one at a time or several at once up to a cap. Chapter lists from QuestionsViewModel are combined
 * with the latest book id, filtered to that book, totalled into the first entry, and then rebuilt
 * into a new tree by setData, which keeps the earlier expansion state. A leaf's selection is
 * stored as its node's expanded flag. The library calls each holder's toggle, which updates the
 * shared preChapterId, preSelectNode and preViewHolder in single-select mode, or
 * multiSelectChapterIds in multi-select mode, and repaints colours. Padding, indicator and
 * show-all settings are read the next time rows or the tree are built.
 */
package com.renvivex.eclass.studentzone.ui.widget

import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.support.annotation.CallSuper
import android.support.v4.app.FragmentActivity
import android.support.v4.content.res.ResourcesCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.base.viewmodel.ViewModelFactory
import com.renvivex.eclass.studentzone.common.getCompatColor
import com.renvivex.eclass.studentzone.common.subscribes
import com.renvivex.eclass.studentzone.viewmodel.QuestionsViewModel
import com.renvivex.eclass.studentzone.vo.questions.QuestionsVO
import com.unnamed.b.atv.model.TreeNode
import com.unnamed.b.atv.view.AndroidTreeView

import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.BehaviorSubject

/**
 * context must be a FragmentActivity because init casts it to get the view model. For
 * single-select clicks, questionType 0 calls changeWrongChapter, 1 calls changeGraspChapter, and
 * any other value calls neither.
 */
class ChaptersTreeView(val context: Context,
                       questionType: Int,
                       private val supportMultiSelect: Boolean = false)
    : AndroidTreeView(context) {

    /**
     * The layout's standard side padding, subtracted in TertiaryItemHolder so that a custom
     * padding shifts the deeper indent by the same difference.
     */
    private val defaultPadding: Int = context.resources.getDimensionPixelSize(R.dimen.chapter_item_default_padding)

    /**
     * Colour for selected text and indicators; the next two are the unselected title and count
     * colours that refreshSelectUI(false) restores.
     */
    private val selectColor = context.resources.getCompatColor(R.color.primary)
    private val titleTextColor = context.resources.getCompatColor(R.color.textPrimary)
    private val countTextColor = context.resources.getCompatColor(R.color.textTertiary)

    /**
     * Holds the selection logic shared by every level. Because the holders are inner classes, they
     * all read and write the same outer selection fields, so selecting one node can repaint
     * another node's holder through preViewHolder.
     */
    abstract inner class BaseItemHolder(context: Context)
        : TreeNode.BaseNodeViewHolder<QuestionsVO.Chapter>(context) {

        // Runs while a node's view is built, so a rebuilt tree shows the stored selection again. A
        // leaf counts as selected when its value equals preChapterId, or when nothing is stored
        // and its value is empty. It then collapses and un-toggles the previous selection, records
        // this node and holder, and colours this row.
        fun initSelectUI(node: TreeNode) {
            val chapter = node.value as QuestionsVO.Chapter
            val isNeedSelectUI = (preChapterId.isNullOrEmpty() && chapter.value.isEmpty())
                    || chapter.value == preChapterId
            if (node.isLeaf && isNeedSelectUI) {
                // 如果自己是叶子节点，就更新上次操作的节点和状态
                if (mNode.isLeaf) {
                    preChapterId = chapter.value
                    preSelectNode?.isExpanded = false
                    preViewHolder?.toggle(false)
                    preSelectNode = node
                    preViewHolder = this
                    refreshSelectUI(true)
                }
            }
        }

        // Called with the new expanded state; for a leaf, expanded means selected. The order of
        // the three steps matters: a multi-select removal comes first, so it frees room before the
        // cap check in the repaint step. Example: with a cap of 3 and 3 chosen, deselecting one
        // drops the count to 2, so the repaint runs and the leaf returns to unselected colours.
        @CallSuper
        override fun toggle(active: Boolean) {
            val chapter = mNode.value as QuestionsVO.Chapter
            val value = chapter.value
            // Handles deselecting a chosen leaf in multi-select mode. The listener receives the
            // same text and value on removal as on addition, so it must track the on/off state
            // itself.
            if (mNode.isLeaf && supportMultiSelect && multiSelectChapterIds.contains(value) && !active) {
                multiSelectChapterIds.remove(value)
                listener?.invoke(chapter.text, value)
            }
            // Repaints when there is room under the cap in multi-select mode, or in single-select
            // mode when this is not the stored chapter. As a result, in single-select mode
            // toggling the current chapter off leaves its selected colours in place.
            if (mNode.isLeaf &&
                    (supportMultiSelect && multiSelectChapterIds.size < maxMultiSelectCount
                            || (!supportMultiSelect && value != preChapterId))) {
                // Sets the previous selection's expanded flag and colours to the opposite of this
                // node's state, so activating this node collapses the old one and returns it to
                // unselected colours.
                preSelectNode?.isExpanded = !active
                preViewHolder?.refreshSelectUI(!active)
                // Only single-select mode records the new current selection here; multi-select
                // keeps its choices in multiSelectChapterIds.
                if (active && !supportMultiSelect) {
                    preChapterId = value
                    preSelectNode = mNode
                    preViewHolder = this
                }
                refreshSelectUI(active)
            }
            // Adding runs after the repaint and only while under the cap, which toggleNode also
            // enforces before the library expands a new leaf.
            if (mNode.isLeaf && supportMultiSelect && multiSelectChapterIds.size < maxMultiSelectCount && active && !multiSelectChapterIds.contains(value)) {
                multiSelectChapterIds.add(value)
                listener?.invoke(chapter.text, value)
            }
        }

        // Does nothing by default; each subclass colours its own views.
        open fun refreshSelectUI(select: Boolean) {}
    }

    // 一级节点
    open inner class PrimaryItemHolder(context: Context) : BaseItemHolder(context) {

        /**
         * These are filled in createNodeView and reused by toggle and refreshSelectUI, so they
         * stay null until the row's view exists, and the ?. calls skip them until then.
         */
        var textViewTitle: TextView? = null
        var textViewCount: TextView? = null
        var imageViewIndicator: ImageView? = null

        /**
         * Builds a first-level row; SecondaryItemHolder reuses it and then adjusts the padding and
         * background.
         */
        override fun createNodeView(node: TreeNode, value: QuestionsVO.Chapter): View {
            val view = LayoutInflater.from(context)
                    .inflate(R.layout.layout_mistake_chapter_item, null)
            // A customPadding of -1 means unset, which keeps the layout's own side padding.
            if (customPadding != -1) {
                view.setPadding(customPadding, view.paddingTop, customPadding, view.paddingBottom)
            }
            textViewTitle = view.findViewById(R.id.textViewTitle)
            textViewCount = view.findViewById(R.id.textViewCount)
            imageViewIndicator = view.findViewById(R.id.imageViewIndicator)
            textViewTitle?.text = value.text
            textViewCount?.text = value.num.toString()
            // INVISIBLE rather than GONE keeps the count's space in the layout when num is -1.
            textViewCount?.visibility = if (value.num == -1) View.INVISIBLE else View.VISIBLE
            view?.setBackgroundResource(R.drawable.selector_wrong_chapter_item_bg)
            val mistakeAllChapterItemHeight = context.resources.getDimensionPixelSize(
                R.dimen.mistake_all_chapter_item_height)
            view.layoutParams =
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mistakeAllChapterItemHeight)
            if (node.isLeaf) {
                // mutate() gives this drawable its own state, so setting its alpha to 0 does not
                // fade other users of the same resource. The invisible triangle still takes up its
                // intrinsic width to the left of the title.
                val arrowDrawable = context.getDrawable(R.drawable.ic_triangle_normal).mutate()
                arrowDrawable.alpha = 0
                textViewTitle?.setCompoundDrawablesWithIntrinsicBounds(arrowDrawable, null, null, null)
            }
            // Runs last so the text views already exist when refreshSelectUI colours them.
            initSelectUI(node)
            return view
        }

        /**
         * A non-leaf row shows expansion with a selected, bold title and a visible indicator; a
         * leaf row relies on the colours set in the base toggle.
         */
        override fun toggle(active: Boolean) {
            super.toggle(active)
            if (!mNode.isLeaf) {
                textViewTitle?.apply {
                    isSelected = active
                    paint.isFakeBoldText = active
                }
                imageViewIndicator?.visibility = if (active) View.VISIBLE else View.GONE
            }
        }

        override fun refreshSelectUI(select: Boolean) {
            if (select) {
                textViewTitle?.setTextColor(selectColor)
                textViewCount?.setTextColor(selectColor)
            } else {
                textViewTitle?.setTextColor(titleTextColor)
                textViewCount?.setTextColor(countTextColor)
            }
        }
    }

    // 二级节点
    inner class SecondaryItemHolder(context: Context) : PrimaryItemHolder(context) {

        /**
         * Adds a fixed indent on top of the first-level row's left padding, which already includes
         * any custom padding.
         */
        override fun createNodeView(node: TreeNode, value: QuestionsVO.Chapter): View {
            val view = super.createNodeView(node, value)
            view.setPadding(
                view.paddingLeft + context.resources.getDimensionPixelSize(R.dimen.mistake_all_chapter_secondary_item_padding),
                view.paddingTop,
                view.paddingEnd,
                view.paddingBottom
            )
            view.setBackgroundResource(R.drawable.selector_wrong_chapter_sub_item_bg)
            textViewTitle?.compoundDrawablePadding = context.resources.getDimensionPixelSize(R.dimen.mistake_all_chapter_secondary_item_drawable_padding)
            return view
        }
    }

    // 三级节点
    inner class TertiaryItemHolder(context: Context) : BaseItemHolder(context) {

        private var viewIndicator: ImageView? = null
        private var textViewTitle: TextView? = null
        private var textViewCount: TextView? = null
        /**
         * Colour of the unselected indicator bar, used when no custom indicator images are set.
         */
        private val indicatorBg = ResourcesCompat.getColor(context.resources, R.color.gray_97, null)

        override fun createNodeView(node: TreeNode, value: QuestionsVO.Chapter): View {
            val view = LayoutInflater.from(context)
                    .inflate(R.layout.layout_mistake_chapter_tertiary_item, null)
            if (customPadding != -1) {
                // Shifts the left edge by the difference from the default. Example: layout left
                // padding 40, defaultPadding 16 and customPadding 24 give left 48 and right 24.
                view.setPadding(view.paddingLeft + (customPadding - defaultPadding), view.paddingTop, customPadding, view.paddingBottom)
            }
            viewIndicator = view.findViewById(R.id.viewIndicator)
            textViewTitle = view.findViewById(R.id.textViewTitle)
            textViewCount = view.findViewById(R.id.textViewCount)
            textViewTitle?.text = value.text
            textViewCount?.text = value.num.toString()
            textViewCount?.visibility = if (value.num == -1) View.INVISIBLE else View.VISIBLE
            view?.setBackgroundResource(R.drawable.selector_wrong_chapter_sub_item_bg)
            val mistakeAllChapterItemHeight = context.resources.getDimensionPixelSize(
                R.dimen.mistake_all_chapter_item_height)
            view.layoutParams =
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mistakeAllChapterItemHeight)
            // When both custom images are set, the indicator shows an image at its own size
            // instead of a coloured background.
            if (hasCustomIndicatorResIds()) {
                viewIndicator?.background = null
                viewIndicator?.setImageResource(customIndicatorResId)
                viewIndicator?.layoutParams?.width = ViewGroup.LayoutParams.WRAP_CONTENT
                viewIndicator?.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
            initSelectUI(node)
            return view
        }

        override fun refreshSelectUI(select: Boolean) {
            if (select) {
                textViewTitle?.setTextColor(selectColor)
                textViewCount?.setTextColor(selectColor)
                if (hasCustomIndicatorResIds()) {
                    viewIndicator?.setImageResource(customSelectedIndicatorResId)
                } else {
                    viewIndicator?.setBackgroundColor(selectColor)
                }
            } else {
                textViewTitle?.setTextColor(titleTextColor)
                textViewCount?.setTextColor(countTextColor)
                if (hasCustomIndicatorResIds()) {
                    viewIndicator?.setImageResource(customIndicatorResId)
                } else {
                    viewIndicator?.setBackgroundColor(indicatorBg)
                }
            }
        }
    }

    /**
     * Book ids pushed by setBookId; getBookIdObservable merges these with the view model's
     * selected book.
     */
    private val bookIdSelectedSubject = BehaviorSubject.create<String>()

    private val questionsViewModel: QuestionsViewModel

    private var currentChapter: String? = null

    /**
     * Single-select state shared by all holders: the stored chapter value, its node and its
     * holder. It is kept across setData so that initSelectUI can find the selection again in
     * rebuilt views.
     */
    private var preChapterId: String? = null
    private var preSelectNode: TreeNode? = null
    private var preViewHolder: BaseItemHolder? = null

    /**
     * Receives the chapter text and value when a selection changes.
     */
    private var listener: ((String, String) -> Unit)? = null

    /**
     * Cached result of getView; setData clears it so the next getTreeView builds from the new
     * root.
     */
    private var treeView: View? = null

    private var treeRoot: TreeNode = TreeNode.root()

    /**
     * -1 means no custom side padding.
     */
    private var customPadding = -1

    private var showAllChapter = true

    /**
     * Custom indicators are used only when both of these differ from -1.
     */
    private var customIndicatorResId = -1
    private var customSelectedIndicatorResId = -1

    /**
     * No practical cap until setMaxMultiSelectCount lowers it.
     */
    private var maxMultiSelectCount = Integer.MAX_VALUE

    /**
     * Chapter values chosen in multi-select mode; cleared whenever a book id is set.
     */
    private var multiSelectChapterIds = ArrayList<String>()

    init {
        // Starts with only the all-chapters entry, so the tree has a row before the first data
        // arrives.
        val root = treeRoot
        val allChapterNode = TreeNode(
            QuestionsVO.Chapter(
                text = context.getString(R.string.all_chapter)
            )
        )
            .setViewHolder(PrimaryItemHolder(context))
        root.addChild(allChapterNode)
        setRoot(root)
        // Handles clicks on single-select leaves: it notifies the listener with realText when that
        // is present (otherwise text) and tells the view model which chapter is chosen. Clicking
        // the stored chapter again does nothing here. Multi-select leaves are reported from toggle
        // instead.
        setDefaultNodeClickListener { node, value ->
            value as QuestionsVO.Chapter
            currentChapter = value.text
            if (node.isLeaf && !supportMultiSelect && value.value != preChapterId) {
                listener?.invoke(if (value.realText.isEmpty()) value.text else value.realText, value.value)
                if (!supportMultiSelect) {
                    when (questionType) {
                        0 -> {
                            questionsViewModel.changeWrongChapter(value.value)
                        }
                        1 -> {
                            questionsViewModel.changeGraspChapter(value.value)
                        }
                    }
                }
            }
        }

        val fragmentActivity = context as FragmentActivity

        questionsViewModel = ViewModelProviders.of(fragmentActivity, ViewModelFactory.getInstance())
                .get(QuestionsViewModel::class.java)

        // Emits once both a chapter list and a book id have arrived, then again on each new value
        // of either. A chapter is kept when no book is chosen, when it has no book id, or when its
        // book id matches. Lists whose hashCode equals the previous emission's are dropped before
        // reaching the subscriber.
        Observable.combineLatest(questionsViewModel.observeChapters(fragmentActivity, questionType),
                getBookIdObservable(fragmentActivity), BiFunction<List<QuestionsVO.Chapter>, String, List<QuestionsVO.Chapter>> { list, bookId ->
                    val fixedList = list.filter { it ->
                        (bookId.isEmpty() || it.bookId.isEmpty() || it.bookId == bookId)
                    }.map { it.copy() }
                    // Chapters are copied first, so adding into the first entry leaves the view
                    // model's objects unchanged. Example: filtered nums 0, 3 and 5 give the first
                    // entry 0 + 3 + 5 = 8; with a single entry the loop does nothing.
                    for (i in 1 until fixedList.size) {
                        fixedList[0].num += fixedList[i].num
                    }
                    fixedList
                })
                .distinctUntilChanged { it -> it.hashCode() }
                .subscribes({
                    // In single-select mode, the stored selection is reloaded from the view model
                    // for this questionType before the rebuild. When it is empty, the node and
                    // holder references are dropped so that no old holder gets repainted.
                    if (!supportMultiSelect) {
                        preChapterId = questionsViewModel.getSelectedChapterId(questionType)
                    }
                    if (preChapterId.isNullOrEmpty()) {
                        preSelectNode = null
                        preViewHolder = null
                    }
                    setData(it)
                })
    }

    /**
     * Clearing first means multi-select choices never carry over to another book; the new id
     * reruns the combine and rebuilds the tree.
     */
    fun setBookId(bookId: String) {
        multiSelectChapterIds.clear()
        bookIdSelectedSubject.onNext(bookId)
    }

    /**
     * Either source can change the book, and the latest value from either one is used.
     */
    private fun getBookIdObservable(fragmentActivity: FragmentActivity): Observable<String> {
        return Observable.merge(questionsViewModel.observeBookSelected(fragmentActivity).map { it.bookId },
                bookIdSelectedSubject)
    }

    fun getTreeView(): View {
        if (treeView == null) {
            treeView = getView()
        }
        return treeView!!
    }

    /**
     * super.getView must return a ScrollView, or the cast throws; this override also turns off the
     * overscroll glow.
     */
    override fun getView(): View {
        return (super.getView() as ScrollView).apply {
            overScrollMode = View.OVER_SCROLL_NEVER
        }
    }

    /**
     * Blocks selecting a new leaf once the cap is reached; leaves that are already chosen still
     * pass, so they can be deselected.
     */
    override fun toggleNode(node: TreeNode) {
        if (supportMultiSelect && multiSelectChapterIds.size >= maxMultiSelectCount && node.isLeaf && !multiSelectChapterIds.contains((node.value as QuestionsVO.Chapter).value)) {
            return
        }
        super.toggleNode(node)
    }

    /**
     * Rebuilds the whole tree from the list. Each node's expansion is copied from the old tree by
     * matching chapter value, but only while a chapter is stored; otherwise every node starts
     * collapsed.
     */
    private fun setData(list: List<QuestionsVO.Chapter>) {
        treeView = null
        val hasPreChapters = !preChapterId.isNullOrEmpty()
        val oldTreeRoot = treeRoot
        treeRoot = TreeNode.root()
        // When showAllChapter is false, the first entry, which holds the total, is left out.
        list.drop(if (showAllChapter) 0 else 1).forEach { it ->
            val node = TreeNode(it)
                .setViewHolder(PrimaryItemHolder(context))
            node.isExpanded = hasPreChapters && (oldTreeRoot.contains(it.value)?.isExpanded ?: false)

            it.children?.forEach { it1 ->
                val node1 = TreeNode(it1)
                    .setViewHolder(SecondaryItemHolder(context))
                node1.isExpanded = hasPreChapters && (oldTreeRoot.contains(it1.value)?.isExpanded ?: false)
                it1.children?.forEach { it2 ->
                    val node2 = TreeNode(it2)
                        .setViewHolder(TertiaryItemHolder(context))
                    node2.isExpanded = hasPreChapters && (oldTreeRoot.contains(it2.value)?.isExpanded ?: false)
                    node1.addChild(node2)
                }
                node.addChild(node1)
            }

            treeRoot.addChild(node)

            // Only top-level entries are checked here, so the listener hears about a stored
            // top-level chapter on every rebuild.
            if (it.value == preChapterId) {
                listener?.invoke(it.text, it.value)
            }
        }
        setRoot(treeRoot)
    }

    fun setOnItemClickListener(listener: (String, String) -> Unit) {
        this.listener = listener
    }

    /**
     * Searches depth-first from this node and returns the first node whose chapter value equals
     * childValue, or null. Nodes with a null value, such as the root, are only searched through.
     */
    private fun TreeNode.contains(childValue: String?): TreeNode? {
        if (this.value != null) {
            if ((this.value as QuestionsVO.Chapter).value == childValue) {
                return this
            }
        }
        val children = this.children
        for (child in children) {
            // A miss in one child moves on to the next child instead of returning null.
            return child.contains(childValue) ?: continue
        }
        return null
    }

    fun getRoot() = treeRoot

    fun setCustomPadding(padding: Int) {
        customPadding = padding
    }

    fun showAllChapter(show: Boolean) {
        this.showAllChapter = show
    }

    /**
     * Applies to tertiary rows built after this call.
     */
    fun setCustomIndicatorResIds(indicatorResId: Int, selectedIndicatorResId: Int) {
        customIndicatorResId = indicatorResId
        customSelectedIndicatorResId = selectedIndicatorResId
    }

    private fun hasCustomIndicatorResIds(): Boolean {
        return customIndicatorResId != -1 && customSelectedIndicatorResId != -1
    }

    fun setMaxMultiSelectCount(count: Int) {
        this.maxMultiSelectCount = count
    }

}
