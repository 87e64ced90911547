/*
 * Shows a vertical list of numbered question rows and keeps one of them selected, sending every
 * selection through a single selector controller. Each row's view id is set to its adapter
 * position, so the adapter's getItem, setItemMarked and the select methods find on-screen rows by
 * id rather than by a data lookup. selectedPosition, markedPositions, questionTitles and
 * pendingPosition are held here so that getView can reapply the selection, marks, answer text and
 * a one-time refresh flag whenever a row is bound or recycled. setQuestionCount must be called
 * before selectNext or selectPosition, because both dereference the adapter with !!.
 */
package com.renvivex.eclass.libexam.navigation

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.ListView
import com.renvivex.eclass.libexam.R
import com.renvivex.eclass.libexam.selector.BaseSelectorController
import com.renvivex.eclass.libexam.selector.IClickInterceptor
import com.renvivex.eclass.libexam.selector.ISelectorItemView
import com.renvivex.eclass.libexam.selector.UnCancelableSingleSelectorController

open class QuestionListView : ListView, View.OnClickListener {
     /**
      * Set once the first bind of row 0 has selected it, so later rebinds of row 0 do not force
      * the selection back to the first question.
      */
     private var initialSelectionDone: Boolean = false
     private var adapter: BaseAdapter? = null

     var interceptor: IClickInterceptor?=null
     private val selectorController: BaseSelectorController = UnCancelableSingleSelectorController()
     /**
      * -1 means nothing is selected yet; getView sets it to 0 on the first bind of row 0.
      */
     private var selectedPosition = -1
     /**
      * Keyed by position; a row with no entry is shown with a null answer.
      */
     private var questionTitles: Map<Int, String> = LinkedHashMap()

     /**
      * Kept so that marks survive row recycling, since getView reapplies them on every bind.
      */
     private val markedPositions: MutableSet<Int> = mutableSetOf()
     private var itemHeight: Int = 0

     /**
      * Position whose next bind passes refresh=true to showAnswer; -1 means none.
      */
     private var pendingPosition = 0

     constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

     constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
          val a = context.obtainStyledAttributes(attrs, R.styleable.ExamQuestionListView)
          // Row height in pixels from the item_height attribute, falling back to the default
          // dimension; getView applies it to each new row's layout params.
          itemHeight = a.getDimensionPixelSize(R.styleable.ExamQuestionListView_item_height, resources.getDimensionPixelSize(R.dimen.exam_default_question_list_item_height_80))
          a.recycle()
          pendingPosition = -1
     }


     fun setQuestionTitles(titles: Map<Int, String>) {
          this.questionTitles = titles
     }


     /**
      * Gives the controller and a new adapter the same count; replacing the adapter rebinds every
      * row.
      */
     fun setQuestionCount(size: Int) {
          selectorController.setItemCount(size)
          adapter = QuestionAdapter(size)
          setAdapter(adapter)
     }

     fun setOnSelectChangedListener(listener: BaseSelectorController.IOnSelectChangedListener) {
          selectorController.setOnSelectChangedListener(listener)
     }

     /**
      * Returns false at the first row, or when the new row has no view among the current children,
      * because getItem only searches attached children; in that second case selectedPosition has
      * still been decremented.
      */
     fun selectPrevious() :Boolean{
          if (selectedPosition > 0) {
               selectedPosition--
               val firstVisible = firstVisiblePosition
               // Subtracting one makes the last visible row count as out of view too: with rows 3
               // to 8 on screen, moving to 8 still calls setSelection(8).
               val lastVisible = lastVisiblePosition - 1
               if (firstVisible > selectedPosition || lastVisible < selectedPosition) {
                    setSelection(selectedPosition)
               }
               val viewById: View? = adapter?.getItem(selectedPosition) as View?
               return if(viewById!=null){
                    onClick(viewById)
                    true
               }else{
                    false
               }
          }else{
               return false
          }
     }

     /**
      * Same steps as selectPrevious in the other direction; returns false at the last row.
      */
     fun selectNext() :Boolean{
          if (selectedPosition < adapter!!.count - 1) {
               selectedPosition++
               val firstVisible = firstVisiblePosition
               val lastVisible = lastVisiblePosition - 1
               if (firstVisible > selectedPosition || lastVisible < selectedPosition) {
                    setSelection(selectedPosition)
               }
               val viewById: View? = adapter?.getItem(selectedPosition) as View?
                return if(viewById!=null){
                    onClick(viewById)
                    true
                }else{
                    false
                }
          }else{
               return false
          }
     }

     /**
      * A negative position, or one at or past count, returns false without changing the selection.
      */
     fun selectPosition(position: Int): Boolean{
          if (position < adapter!!.count && position >= 0) {
               selectedPosition = position
               val firstVisible = firstVisiblePosition
               val lastVisible = lastVisiblePosition - 1
               if (firstVisible > selectedPosition || lastVisible < selectedPosition) {
                    setSelection(selectedPosition)
               }
               val viewById: View? = adapter?.getItem(selectedPosition) as View?
               return if(viewById!=null){
                    onClick(viewById)
                    true
               }else{
                    false
               }
          }else{
               return false
          }
     }

     fun refreshAdapter() {
          adapter?.notifyDataSetChanged()
     }

     /**
      * The stored value is cleared while notifyDataSetChanged runs and is set only afterwards;
      * rows are rebound in a later layout pass, which then sees the new position.
      */
     fun refreshPendingPosition(pendingPosition: Int) {
          this.pendingPosition = -1
          refreshAdapter()
          this.pendingPosition = pendingPosition
     }

     /**
      * Besides scrolling, this records the position and defers the controller selection with post,
      * because the row's view may not be a child until the list lays out; if it still is not a
      * child then, nothing is selected.
      */
     override fun setSelection(position: Int) {
          super.setSelection(position)
          selectedPosition = position
          post {
               val clickView = adapter?.getItem(selectedPosition) as View? ?: return@post
               selectorController.select(clickView.id, clickView as ISelectorItemView)
               clickView.setItemSelected(true)
          }
     }

     /**
      * The interceptor can veto the click; otherwise selectedPosition is read back from the
      * controller's first selected entry rather than taken from v.
      */
     override fun onClick(v: View?) {
          if (interceptor?.shouldIntercept() == true) return
          selectorController.select(v!!.id, v as ISelectorItemView)
          selectedPosition = selectorController.selectedList[0]
     }

     /**
      * findViewById works because row ids equal positions; an off-screen row returns null and gets
      * its mark on its next bind.
      */
     fun setItemMarked(position: Int, isMarked: Boolean) {
          if (isMarked) {
               markedPositions.add(position)
               val item: QuestionListItem? = findViewById(position) as QuestionListItem?
               item?.setMarkVisible(true)
          } else {
               markedPositions.remove(position)
               val item: QuestionListItem? = findViewById(position) as QuestionListItem?
               item?.setMarkVisible(false)
          }
     }

     /**
      * Turns a zero-based position into a one-based label, so 0 becomes "1"; subclasses can
      * override it.
      */
     open fun formatIndex(position: Int): String {
          return (position + 1).toString()
     }

     /**
      * Adapter
      */
     private inner class QuestionAdapter(private val questionCount: Int): BaseAdapter() {

          override fun getCount(): Int {
               return questionCount
          }

          /**
           * Returns the attached child whose id equals position, or null when that row is not on
           * screen; the select methods rely on this to reach live row views.
           */
          override fun getItem(position: Int): Any? {
               for (i in 0 until childCount) {
                    val nowView = getChildAt(i)
                    if (nowView.id == position) {
                         return getChildAt(i)
                    }
               }
               return null
          }

          override fun getItemId(position: Int): Long {
               return position.toLong()
          }

          override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
               var itemView: QuestionListItem

               // New rows get full width and itemHeight; recycled views are reused as
               // QuestionListItem.
               itemView = if (convertView == null) {
                    QuestionListItem(context).apply {
                         layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight)
                    }
               } else {
                    convertView as QuestionListItem
               }
               // Only the first bind of pendingPosition gets refresh=true; clearing the value
               // keeps later rebinds from repeating it.
               val refresh = position == pendingPosition
               if (refresh) {
                    pendingPosition = -1
               }
               itemView.id = position
               itemView.setTitle(formatIndex(position))
               itemView.setOnClickListener(this@QuestionListView)
               // The first bind of row 0 selects it once, which makes question 1 the default.
               if (!initialSelectionDone && position == 0) {
                    selectorController.select(0, itemView)
                    selectedPosition = 0
                    initialSelectionDone = true
               }
               // A recycled view may carry another row's state, so the selection is reapplied or
               // cleared on every bind; the controller is told again only when the view is not
               // already shown as selected.
               if (selectedPosition == position) {
                    if (!itemView.isItemSelected()) {
                         selectorController.select(position, itemView)
                         itemView.setItemSelected(true)
                    }
               } else {
                    itemView.setItemSelected(false)
               }
               if (questionTitles.containsKey(position)) {
                    val title = questionTitles[position]
                    itemView.showAnswer(title,refresh)
               }else{
                    itemView.showAnswer(null,refresh)
               }

               itemView.setMarkVisible(markedPositions.contains(position))

               return itemView
          }
     }

     companion object
}
