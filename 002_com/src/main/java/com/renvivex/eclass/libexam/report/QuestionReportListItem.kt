/*
 * Draws one answer-card row: the question index, an optional answer line, a status-coloured
 * outline, and a separate look when the row is selected. setStatus stores a status code and, only
 * while the row is unselected, picks the title colour and background; status 0 puts a fixed text
 * in the answer line, while 1 to 3 hide that line and colour the title. setItemSelected switches
 * between the selected and normal looks and reads the stored status for the background and
 * titleColor for the title. normalBackground follows the status, while selectedBackground is fixed
 * at status -1 from the constructor.
 */
package com.renvivex.eclass.libexam.report

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.renvivex.eclass.libexam.R
import com.renvivex.eclass.libexam.drawable.ReportListItemDrawable
import com.renvivex.eclass.libexam.selector.ISelectorItemView
import com.renvivex.eclass.libexam.utils.StringUtils

/**
 * @desc 答题卡 列表项内容控制
 */
class QuestionReportListItem : FrameLayout, ISelectorItemView {

     /**
      * Title colour for the unselected state, chosen by setStatus and reused when the row is
      * deselected.
      */
     private var titleColor: Int = 0
     private var selected: Boolean = false

     private var normalBackground: ReportListItemDrawable = ReportListItemDrawable(resources.getDimensionPixelSize(R.dimen.exam_question_report_list_item_stroke_width).toFloat(), context)
     private var selectedBackground: ReportListItemDrawable = ReportListItemDrawable(resources.getDimensionPixelSize(R.dimen.exam_question_report_list_item_stroke_width).toFloat(), context)
     /**
      * -1 until setStatus is called; only 0 to 3 change the title colour, and any other value
      * changes only the outline.
      */
     private var status = -1

     constructor(context: Context) : this(context, null)

     constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

     constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
          FrameLayout.inflate(context, R.layout.exam_question_list_item_layout, this)
          titleColor = ContextCompat.getColor(context, R.color.exam_black_49)
          selectedBackground.setStatus(-1)
     }

     fun setTitle(indexTitle: String) {
          findViewById<TextView>(R.id.item_title).text = indexTitle
     }

     /**
      * Order matters for statuses 1 to 3: titleColor is set before updateAnswer(null), which
      * applies it to the title.
      */
     fun setStatus(status: Int) {
          this.status = status
          if (!selected) {
               when (status) {
                    0 -> {
                         updateAnswer(resources.getString(R.string.exam_not_yet_correct))
                         titleColor = ContextCompat.getColor(context, R.color.exam_black_49)
                    }
                    1 -> {
                         titleColor = ContextCompat.getColor(context, R.color.exam_green_6b)
                         updateAnswer(null)
                    }
                    2 -> {
                         titleColor = ContextCompat.getColor(context, R.color.exam_red_fb)
                         updateAnswer(null)
                    }
                    3 -> {
                         titleColor = ContextCompat.getColor(context, R.color.exam_orange_ab)
                         updateAnswer(null)
                    }
               }
               normalBackground.setStatus(status)
               // Runs after updateAnswer and overrides the background it set: none for status 0,
               // the status outline otherwise.
               if (this.status == 0)
                    findViewById<FrameLayout>(R.id.answered_view_container).background = null
               else{
                    findViewById<FrameLayout>(R.id.answered_view_container).background = normalBackground
               }
          }
     }


     /**
      * null hides and clears the answer line and enlarges the title to 21.33sp; a text shows the
      * line with a 16sp gray title and no outline.
      */
     private fun updateAnswer(text: String?) {
          if (text == null) {
               findViewById<TextView>(R.id.item_answer).visibility = View.GONE
               findViewById<TextView>(R.id.item_answer).text = ""
               findViewById<TextView>(R.id.item_title).setTextSize(TypedValue.COMPLEX_UNIT_SP, 21.33f)
               findViewById<TextView>(R.id.item_title).setTextColor(if (selected) ContextCompat.getColor(context, R.color.exam_primary) else titleColor)
               findViewById<FrameLayout>(R.id.answered_view_container).background = if (!selected) normalBackground else null
          } else {
               findViewById<TextView>(R.id.item_answer).visibility = View.VISIBLE
               findViewById<TextView>(R.id.item_title).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
               findViewById<TextView>(R.id.item_title).setTextColor(ContextCompat.getColor(context, if (selected) R.color.exam_primary else R.color.exam_gray_91))
               findViewById<TextView>(R.id.item_answer).text = text

               // Text containing Chinese gets a 16sp answer with no letter spacing; other text
               // gets 21.33sp with 0.2em spacing.
               val contain = StringUtils.containsChinese(text)
               findViewById<TextView>(R.id.item_answer).setTextSize(TypedValue.COMPLEX_UNIT_SP, if (contain) 16f else 21.33f)
               findViewById<TextView>(R.id.item_answer).letterSpacing = if (contain) 0f else 0.2f
               findViewById<FrameLayout>(R.id.answered_view_container).background = null
          }
     }

     /**
      * When selected: white background, indicator shown, and for status 0 a primary-coloured title
      * with no outline, otherwise a white title on selectedBackground.
      */
     override fun setItemSelected(isSelected: Boolean) {
          if (isSelected) {
               //选中
               findViewById<TextView>(R.id.item_answer).setTextColor(ContextCompat.getColor(context, R.color.exam_primary))
               setBackgroundResource(R.color.white)

               findViewById<View>(R.id.viewSelected).visibility = View.VISIBLE
               if (status == 0) {
                    findViewById<TextView>(R.id.item_title).setTextColor(ContextCompat.getColor(context, R.color.exam_primary))
                    findViewById<FrameLayout>(R.id.answered_view_container).background = null
               } else {
                    findViewById<TextView>(R.id.item_title).setTextColor(ContextCompat.getColor(context, R.color.white))
                    findViewById<FrameLayout>(R.id.answered_view_container).background = selectedBackground
               }

          } else {
               // An empty answer line means the title shows titleColor; with an answer present the
               // title goes gray, matching updateAnswer.
               findViewById<TextView>(R.id.item_title).setTextColor(if (findViewById<TextView>(R.id.item_answer).text == null || findViewById<TextView>(R.id.item_answer).text.isEmpty()) titleColor else ContextCompat.getColor(context, R.color.exam_gray_91))
               findViewById<TextView>(R.id.item_answer).setTextColor(ContextCompat.getColor(context, R.color.exam_black_49))
               // INVISIBLE rather than GONE keeps the indicator's space in the layout.
               findViewById<View>(R.id.viewSelected).visibility = View.INVISIBLE
               setBackgroundResource(R.drawable.exam_bg_item)
               findViewById<FrameLayout>(R.id.answered_view_container).background = if (status == 0) null else normalBackground
          }
          // Stored last; setStatus checks it to skip restyling a selected row.
          selected = isSelected
     }

     override fun isItemSelected(): Boolean {
          return selected
     }
}
