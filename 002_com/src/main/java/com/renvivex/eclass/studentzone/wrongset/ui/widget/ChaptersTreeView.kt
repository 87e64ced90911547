/*
 * Shows chapters as an expandable tree of up to three levels and tracks which leaf chapter is
 * chosen. The chapter list from QuestionsViewModel is combined with the current book id, then
 * filtered and totalled by BookChapterMerger. It is deduplicated by list hash and rebuilt into a
 * fresh tree by renderChapters. The row holders for each level draw their rows, while
 * BaseItemHolder keeps the shared selection state (selectedValue, selectedNode and selectedHolder,
 * or selectedValues when multiSelect is on) and reports changes through the change listener. In
 * single-select mode a leaf click also writes the chapter id back to the view model for the
 * current question type.
 */
package com.renvivex.eclass.studentzone.wrongset.ui.widget

import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.support.v4.app.FragmentActivity
import android.support.v4.content.res.ResourcesCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import com.renvivex.eclass.studentzone.base.viewmodel.ViewModelFactory
import com.renvivex.eclass.studentzone.common.getColorCompat
import com.renvivex.eclass.studentzone.common.subscribeBy
import com.renvivex.eclass.studentzone.wrongset.R
import com.renvivex.eclass.studentzone.wrongset.viewmodel.QuestionsViewModel
import com.renvivex.eclass.studentzone.wrongset.vo.questions.QuestionsVO
import com.unnamed.b.atv.model.TreeNode
import com.unnamed.b.atv.view.AndroidTreeView

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * 错题章节列表
 */
class ChaptersTreeView(private val context: Context, private val questionType: Int, private val multiSelect: Boolean = false) : AndroidTreeView(context) {

    /**
     * Baseline item padding; tertiary rows shift their left padding by itemPadding minus this
     * value.
     */
    private val defaultPadding = context.resources.getDimensionPixelSize(R.dimen.chapter_item_default_padding)
    private val primaryColor = context.resources.getColorCompat(R.color.primary)
    private val textPrimaryColor = context.resources.getColorCompat(R.color.textPrimary)
    private val textTertiaryColor = context.resources.getColorCompat(R.color.textTertiary)

    /**
     * Value of the chosen leaf chapter in single-select mode; null or empty means none, and in
     * that case an empty-valued leaf counts as chosen in selectNode.
     */
    private var selectedValue: String? = null
    /**
     * The node and holder of the current selection are kept so the previous row can be collapsed
     * and un-highlighted when another is picked; both are cleared when the view model reports no
     * chapter.
     */
    private var selectedNode: TreeNode? = null
    private var selectedHolder: BaseItemHolder? = null
    /**
     * Built view reused by getView until renderChapters clears it.
     */
    private var cachedView: View? = null
    /**
     * The context must be a FragmentActivity; the view model is scoped to that activity, so it is
     * shared with others that use the same activity.
     */
    private val viewModel = ViewModelProviders.of(context as FragmentActivity, ViewModelFactory.getInstance())[QuestionsViewModel::class.java]
    private var changeListener: ((String, String) -> Unit)? = null //name, value

    private var selectedTitle: String? = null
    private var rootNode: TreeNode = TreeNode.root()  /**用于记录当前tree的根节点*/
    /**
     * -1 means each layout keeps its own horizontal padding.
     */
    private var itemPadding = -1

    /**
     * When false, renderChapters drops the first list entry, the one BookChapterMerger turns into
     * the total.
     */
    private var hasAllChapter = true

    /**
     * -1 means unset; tertiary rows use image icons only when both ids are set, and otherwise use
     * a fill color.
     */
    private var uncheckedIconRes: Int = -1
    private var checkedIconRes: Int = -1

    private var maxSelectCount = Int.MAX_VALUE //多选最大数量限制
    /**
     * Chosen values in multi-select mode, in the order they were added.
     */
    private var selectedValues: ArrayList<String> = arrayListOf()
    /**
     * Second source of book ids, merged with the view model's selected book.
     */
    private val selectionSubject = BehaviorSubject.create<String>()

    init {
        // Placeholder all-chapters row shown until the first rendered list replaces the root.
        rootNode.addChild(TreeNode(QuestionsVO.Chapter(text = context.getString(R.string.all_chapter))).setViewHolder(PrimaryItemHolder(context)))
        setRoot(rootNode)

        //点击事件监听。如果该章节已选择过，不刷新题目；如果还不可选择，则不变
        setDefaultNodeClickListener(TreeNode.TreeNodeClickListener { node, value ->
            val chapter = value as QuestionsVO.Chapter
            selectedTitle = chapter.text
            // Only leaf clicks in single-select mode act, and clicking the current selection again
            // does nothing; the listener gets realText when it is non-empty, and text otherwise.
            if (node.isLeaf && !multiSelect && selectedValue != chapter.value) {
                changeListener?.invoke(if (chapter.realText.isEmpty()) chapter.text else chapter.realText, chapter.value)
                if (!multiSelect) {
                    // Other question types only notify the listener and leave the view model
                    // unchanged.
                    if (questionType == QuestionsViewModel.MODE_WRONG) viewModel.setChapterId(chapter.value)
                    else if (questionType == QuestionsViewModel.MODE_GRASP) viewModel.setGraspChapterId(chapter.value)
                }
            }
        })

        /**切换book的时候筛选相关的章节*/
        val activity = context as FragmentActivity
        //去重同类整理过程，避免无谓的大量ui重建
        Observable.combineLatest(viewModel.observeChapters(activity, questionType), getBookIdObservable(activity), BookChapterMerger).distinctUntilChanged(ChapterListHasher).subscribeBy({
            // combineLatest emits only after both the chapters and a book id have arrived. In
            // single-select mode the selection is re-read from the view model before each rebuild,
            // so the new rows highlight it through selectNode.
            if (!multiSelect) selectedValue = viewModel.getChapterId(questionType)
            if(selectedValue.isNullOrEmpty()){
                selectedNode = null
                selectedHolder = null
            }
            renderChapters(it)
        })
    }

    override fun getView(): View {
        if (cachedView == null) {
            cachedView = buildView()
        }
        return cachedView!!
    }

    private fun buildView(): View {
        // super.getView() must return a ScrollView, or this cast throws.
        val scrollView = super.getView() as ScrollView
        // Disables overscroll effects on the tree's scroll container.
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER)
        return scrollView
    }

    override fun toggleNode(node: TreeNode) {
        // In multi-select mode, once maxSelectCount values are chosen, toggling an unchosen leaf
        // is ignored, while chosen leaves and branch nodes still toggle. For example, with a max
        // of 2 and [a, b] chosen, leaf c is blocked.
        if (multiSelect && selectedValues.size >= maxSelectCount && node.isLeaf && (node.value as QuestionsVO.Chapter).value !in selectedValues) return
        super.toggleNode(node)
    }

    /**渲染目录列表*/
    private fun renderChapters(list: List<QuestionsVO.Chapter>) {
        // Makes the next getView build a new view instead of returning the one tied to the old
        // tree.
        cachedView = null
        // Expanded states carry over from the old tree only while a chapter is selected; otherwise
        // every row starts collapsed.
        val hasSelected = !selectedValue.isNullOrEmpty()
        // The old root is kept only to look up each node's previous expansion by chapter value.
        val preTreeRoot = rootNode
        rootNode = TreeNode.root()
        // For example, a merged list [all(8), c1(3), c2(5)] with hasAllChapter false builds only
        // c1 and c2. Levels one to three use the Primary, Secondary and Tertiary holders.
        list.drop(if (hasAllChapter) 0 else 1).forEach {
            val first = TreeNode(it).setViewHolder(PrimaryItemHolder(context))
            // Each lookup walks the whole old tree, so rebuild cost grows with the square of the
            // node count.
            first.setExpanded(hasSelected && (findNode(preTreeRoot, it.value)?.isExpanded ?: false))
            it.children.forEach { chapter ->
                val second = TreeNode(chapter).setViewHolder(SecondaryItemHolder(context))
                second.setExpanded(hasSelected && (findNode(preTreeRoot, chapter.value)?.isExpanded ?: false))
                chapter.children.forEach {
                    val third = TreeNode(it).setViewHolder(TertiaryItemHolder(context))
                    third.setExpanded(hasSelected && (findNode(preTreeRoot, it.value)?.isExpanded ?: false))
                    second.addChild(third)
                }
                first.addChild(second)
            }
            rootNode.addChild(first)

            //如果当前章节被选定，则调用回调
            if (it.value == selectedValue) changeListener?.invoke(it.text, it.value)
        }
        setRoot(rootNode)
    }

    fun setChangeListener(listener: (String, String) -> Unit) {
        this.changeListener = listener
    }

    /**
     * Depth-first search that returns the first node whose chapter value matches; the null check
     * skips a node that has no value, such as the root.
     */
    private fun findNode(root: TreeNode, value: String): TreeNode? {
        root.value?.run {
            val chapter = this as QuestionsVO.Chapter
            if (chapter.value == value) return root
        }
        root.children.forEach { child ->
            findNode(child, value)?.let { return it }
        }
        return null
    }

    private fun hasIconResources() = uncheckedIconRes != -1 && checkedIconRes != -1

    /**选择了新的book 需要重新筛选目录，bookId可能为空*/
    private fun getBookIdObservable(activity: FragmentActivity): Observable<String> = Observable.merge(viewModel.observeSelectedBook(activity).map(BookIdExtractor), selectionSubject)

    inner class SecondaryItemHolder(context: Context) : PrimaryItemHolder(context) {
        override fun createNodeView(node: TreeNode, value: QuestionsVO.Chapter): View {
            return super.createNodeView(node, value).apply {
                // Adds extra indent on top of the primary row's padding; titleView is usable here
                // because super.createNodeView has just assigned it.
                setPadding(paddingLeft + context.resources.getDimensionPixelSize(R.dimen.mistake_all_chapter_secondary_item_padding), paddingTop, paddingEnd, paddingBottom)
                this.setBackgroundResource(R.drawable.selector_wrong_chapter_sub_item_bg)
                titleView?.run { compoundDrawablePadding = context.resources.getDimensionPixelSize(R.dimen.mistake_all_chapter_secondary_item_drawable_padding) }
            }
        }
    }

    open inner class PrimaryItemHolder(context: Context) : BaseItemHolder(context) {

        var titleView: TextView? = null
            private set
        private var countView: TextView? = null
        private var indicatorView: ImageView? = null

        /**
         * Branch rows show their selected state with a bold title and a visible indicator; leaf
         * highlighting comes from BaseItemHolder.
         */
        override fun toggle(selected: Boolean) {
            super.toggle(selected)
            if (!mNode.isLeaf) {
                titleView?.run {
                    isSelected = selected
                    this.paint.isFakeBoldText = selected
                }
                indicatorView?.visibility = if (selected) View.VISIBLE else View.GONE
            }
        }

        override fun applyHighlight(selected: Boolean) {
            if (selected) {
                titleView?.setTextColor(primaryColor)
                countView?.setTextColor(primaryColor)
            } else {
                titleView?.setTextColor(textPrimaryColor)
                countView?.setTextColor(textTertiaryColor)
            }
        }

        override fun createNodeView(node: TreeNode, value: QuestionsVO.Chapter): View {
            // The view is inflated without a parent, so its layout params are set explicitly
            // below.
            val view = LayoutInflater.from(context).inflate(R.layout.layout_mistake_chapter_item, null)

            //将layout中独立布局的元素padding设置成一致
            if (itemPadding != -1) {
                view.setPadding(itemPadding, view.paddingTop, itemPadding, view.paddingBottom)
            }

            titleView = view.findViewById(R.id.textViewTitle)
            countView = view.findViewById(R.id.textViewCount)
            indicatorView = view.findViewById(R.id.imageViewIndicator)

            titleView?.text = value.text
            countView?.text = "${value.num}"
            // A count of -1 hides the number but keeps its space.
            countView?.visibility = if (value.num == -1) View.INVISIBLE else View.VISIBLE

            view.setBackgroundResource(R.drawable.selector_wrong_chapter_item_bg)
            view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.resources.getDimensionPixelSize(R.dimen.mistake_all_chapter_item_height))

            // Leaves get a fully transparent triangle so their titles line up with branch titles;
            // mutate() keeps the alpha change from reaching other drawables loaded from the same
            // resource.
            if (node.isLeaf) titleView?.setCompoundDrawablesWithIntrinsicBounds(context.getDrawable(R.drawable.ic_triangle_normal).mutate().apply { alpha = 0 }, null, null, null)

            // Restores the highlight if this row holds the current selection.
            selectNode(node)
            return view
        }

    }


    inner class TertiaryItemHolder(context: Context) : BaseItemHolder(context) {

        private var iconView: ImageView? = null
        private var titleView: TextView? = null
        private var countView: TextView? = null

        private val grayColor = ResourcesCompat.getColor(context.resources, R.color.gray_97, null)

        override fun applyHighlight(selected: Boolean) {
            if (selected) {
                titleView?.setTextColor(primaryColor)
                countView?.setTextColor(primaryColor)
                if (hasIconResources()) {
                    iconView?.setImageResource(checkedIconRes)
                } else {
                    iconView?.setBackgroundColor(primaryColor)
                }
            } else {
                titleView?.setTextColor(textPrimaryColor)
                countView?.setTextColor(textTertiaryColor)
                if (hasIconResources()) {
                    iconView?.setImageResource(uncheckedIconRes)
                } else {
                    iconView?.setBackgroundColor(grayColor)
                }
            }
        }

        override fun createNodeView(node: TreeNode, value: QuestionsVO.Chapter): View {
            val view = LayoutInflater.from(context).inflate(R.layout.layout_mistake_chapter_tertiary_item, null)

            //将layout中独立布局的元素padding设置成一致
            if (itemPadding != -1) {
                // Keeps the layout's extra indent over defaultPadding. For example, paddingLeft
                // 40, itemPadding 24 and defaultPadding 16 give 48.
                view.setPadding(view.paddingLeft + itemPadding - defaultPadding, view.paddingTop, itemPadding, view.paddingBottom)
            }

            iconView = view.findViewById(R.id.viewIndicator)
            titleView = view.findViewById(R.id.textViewTitle)
            countView = view.findViewById(R.id.textViewCount)

            titleView?.text = value.text
            countView?.text = "${value.num}"
            countView?.visibility = if (value.num == -1) View.INVISIBLE else View.VISIBLE

            view.setBackgroundResource(R.drawable.selector_wrong_chapter_sub_item_bg)
            view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.resources.getDimensionPixelSize(R.dimen.mistake_all_chapter_item_height))

            //设置了图标资源时，用图片替换填色
            if (hasIconResources()) {
                // Image icons replace the color fill: the background is cleared and the view is
                // sized to the image.
                iconView?.background = null
                iconView?.setImageResource(uncheckedIconRes)
                iconView?.layoutParams?.width = ViewGroup.LayoutParams.WRAP_CONTENT
                iconView?.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }

            selectNode(node)
            return view
        }
    }

    /**
     * item条目的选中/非选中的切换逻辑处理
     */
    abstract inner class BaseItemHolder(context: Context) : TreeNode.BaseNodeViewHolder<QuestionsVO.Chapter>(context) {

        /**
         * Runs in three steps: drop a deselected multi-select value, move the highlight from the
         * recorded selection to this leaf, then add a newly selected multi-select value.
         */
        override fun toggle(selected: Boolean) {
            val value = (mNode.value as QuestionsVO.Chapter).value
            if (mNode.isLeaf && multiSelect && value in selectedValues && !selected) {
                // The listener gets the same arguments for a removal as for an addition, so it has
                // to tell them apart by value.
                selectedValues.remove(value)
                changeListener?.invoke((mNode.value as QuestionsVO.Chapter).text, value)
            }
            //点击新节点，最大数量未达到 || 取消选中
            if (mNode.isLeaf && (multiSelect && selectedValues.size < maxSelectCount || !multiSelect && value != selectedValue)) {
                //取消上一个选中的节点
                selectedNode?.setExpanded(!selected)
                // When selecting, the previously recorded row is collapsed and un-highlighted
                // before this one is recorded.
                selectedHolder?.applyHighlight(!selected)

                //记录选中当前节点
                if (selected && !multiSelect) {
                    // Only single-select mode records the selection here, so in multi-select mode
                    // selectedNode and selectedHolder change only through selectNode.
                    selectedValue = value
                    selectedNode = mNode
                    selectedHolder = this
                }

                applyHighlight(selected)
            }
            // Adding waits for the size check, so a full set ignores further selections.
            if (mNode.isLeaf && multiSelect && selectedValues.size < maxSelectCount && selected && value !in selectedValues) {
                selectedValues.add(value)
                changeListener?.invoke((mNode.value as QuestionsVO.Chapter).text, value)
            }
        }

        fun selectNode(node: TreeNode) {
            val value = node.value as QuestionsVO.Chapter
            // Matches when the chapter value equals the selection, or when both are empty, so with
            // nothing chosen an empty-valued leaf becomes the default selection.
            val valueSelected = (selectedValue.isNullOrEmpty() && value.value.isEmpty()) || (value.value == selectedValue)
            //初始化选中节点
            if (node.isLeaf && valueSelected) {
                val treeNode = mNode
                if (treeNode.isLeaf) {
                    // selectedValue is set before the previous holder is toggled off, and the
                    // references switch to this row only afterwards.
                    selectedValue = value.value
                    selectedNode?.setExpanded(false)
                    selectedHolder?.toggle(false)

                    selectedNode = node
                    selectedHolder = this
                    applyHighlight(true)
                }
            }
        }

        /**
         * Does nothing by default; each row type colors its own views.
         */
        open fun applyHighlight(selected: Boolean) {}
    }
}
