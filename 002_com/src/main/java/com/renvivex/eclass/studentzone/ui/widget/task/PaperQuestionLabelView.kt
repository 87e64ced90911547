/*
 * Shows a horizontal label for one paper question, made of a type tag and a numbered title, and
 * keeps it invisible until setQuestionText fills it. The layout is inflated in init.
 * setQuestionText then picks the type name by a 1-based type code, builds the title with or
 * without a score, shows the view and tints the tag background with a colour chosen for that type.
 */
package com.renvivex.eclass.studentzone.ui.widget.task

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v4.content.res.ResourcesCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.renvivex.eclass.studentzone.R

class PaperQuestionLabelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * One drawable, shared by every call to setTypeBackground, so each new tint is applied over
     * this same object.
     */
    private val taskTypeBg = ResourcesCompat.getDrawable(
        resources, R.drawable.study_task_type_bg, null
    )

    private val questionTypes = resources.getStringArray(R.array.question_type)

    init {
        LayoutInflater.from(context).inflate(R.layout.task_paper_question_label, this, true)
        orientation = HORIZONTAL
        visibility = View.INVISIBLE
    }

    private fun initView() {
        findViewById<TextView>(R.id.tvQuestionType).background =
            tintDrawable(taskTypeBg, ContextCompat.getColor(context, R.color.green))
    }

    /**
     * Gives back null when the drawable failed to load, which clears the tag's background.
     */
    private fun tintDrawable(drawable: Drawable?, color: Int): Drawable? {
        drawable?.let {
            // mutate keeps the tint from spreading to other users of the same drawable resource.
            val wrappedDrawable = DrawableCompat.wrap(it.mutate())
            DrawableCompat.setTint(wrappedDrawable, color)
            return wrappedDrawable
        }
        return null
    }

    fun setQuestionText(index: Int, type: Int, questionScore: Float = 0f) {
        // Type codes are 1-based: type 1 reads questionTypes[0]. A code of 0 or above the array
        // size leaves the old tag text in place.
        if (type - 1 in 0 until questionTypes.size) {
            findViewById<TextView>(R.id.tvQuestionType).text = questionTypes[type - 1]
        }
        // The score goes in through Float.toString, so 2.5f shows as "2.5" and 3f as "3.0".
        if (questionScore > 0) {
            findViewById<TextView>(R.id.tvQuestionTitle).text = context.getString(
                R.string.choice_question_with_score_title,
                index,
                questionScore.toString()
            )
        } else {
            findViewById<TextView>(R.id.tvQuestionTitle).text =
                context.getString(R.string.choice_question_title, index)
        }

        visibility = View.VISIBLE
        setTypeBackground(type)
    }

    private fun setTypeBackground(type: Int) {
        // Types outside 1..5 keep whatever background the tag already has.
        when (type) {
            1 -> findViewById<TextView>(R.id.tvQuestionType).background =
                tintDrawable(taskTypeBg, ContextCompat.getColor(context, R.color.green))
            2 -> findViewById<TextView>(R.id.tvQuestionType).background =
                tintDrawable(taskTypeBg, ContextCompat.getColor(context, R.color.purple_59))
            3 -> findViewById<TextView>(R.id.tvQuestionType).background =
                tintDrawable(taskTypeBg, ContextCompat.getColor(context, R.color.primary))
            4 -> findViewById<TextView>(R.id.tvQuestionType).background =
                tintDrawable(taskTypeBg, ContextCompat.getColor(context, R.color.blue_59))
            5 -> findViewById<TextView>(R.id.tvQuestionType).background =
                tintDrawable(taskTypeBg, ContextCompat.getColor(context, R.color.orange_85))
        }
    }
}
