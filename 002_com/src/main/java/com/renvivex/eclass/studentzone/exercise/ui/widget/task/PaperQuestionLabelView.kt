/*
 * Shows a question's type name on a tinted badge and a numbered title, with the score when it is
 * positive. The view stays invisible from construction until bindQuestion fills it. The type code,
 * starting at 1, both indexes the question_type string array and chooses the badge color.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget.task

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
import com.renvivex.eclass.studentzone.exercise.R

class PaperQuestionLabelView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * One drawable, loaded once and tinted again on each bind.
     */
    private val typeBackground: Drawable?
    private val questionTypes: Array<String>

    init {
        typeBackground = ResourcesCompat.getDrawable(resources, R.drawable.study_task_type_bg, null)
        questionTypes = resources.getStringArray(R.array.question_type)
        LayoutInflater.from(context).inflate(R.layout.task_paper_question_label, this, true)
        orientation = HORIZONTAL
        // Hidden but still taking space, so layout does not shift when bindQuestion shows it.
        visibility = View.INVISIBLE
    }

    private fun tintDrawable(drawable: Drawable?, color: Int): Drawable? {
        return drawable?.let {
            // mutate keeps the tint from reaching other drawables loaded from the same resource.
            val wrappedDrawable = DrawableCompat.wrap(it.mutate())
            DrawableCompat.setTint(wrappedDrawable, color)
            wrappedDrawable
        }
    }

    fun bindQuestion(number: Int, type: Int, score: Float) {
        val ind = type - 1
        // type is one-based, so type 1 reads index 0. A type of 0 or past the array's end leaves
        // the type text as it was.
        if (ind < 0 || questionTypes.size <= ind) {
        } else {
            findViewById<TextView>(R.id.tvQuestionType).apply {
                text = questionTypes[ind]
            }
        }
        if (score > 0) {
            findViewById<TextView>(R.id.tvQuestionTitle).apply {
                // The score is passed as text, so 2.5f prints as "2.5" and 2f as "2.0".
                text = context.getString(R.string.choice_question_with_score_title, number,  "" + score)

            }
        } else {
            findViewById<TextView>(R.id.tvQuestionTitle).apply {
                text = context.getString(R.string.choice_question_title, number)
            }
        }
        visibility = View.VISIBLE
        setTypeBackground(type)
    }

    /**
     * Each of types 1 to 5 gets its own color over the shared drawable; any other type leaves the
     * badge background unchanged.
     */
    private fun setTypeBackground(type: Int) {
        when (type) {
            1 -> {
                findViewById<TextView>(R.id.tvQuestionType).background =
                    tintDrawable(
                        typeBackground, ContextCompat.getColor(context, R.color.green)
                    )
            }
            2 -> {
                findViewById<TextView>(R.id.tvQuestionType).background =
                    tintDrawable(
                        typeBackground, ContextCompat.getColor(context, R.color.purple_59)
                    )
            }
            3 -> {
                findViewById<TextView>(R.id.tvQuestionType).background =
                    tintDrawable(
                        typeBackground, ContextCompat.getColor(context, R.color.primary)
                    )
            }
            4 -> {
                findViewById<TextView>(R.id.tvQuestionType).background =
                    tintDrawable(
                        typeBackground, ContextCompat.getColor(context, R.color.blue_59)
                    )
            }
            5 -> {
                findViewById<TextView>(R.id.tvQuestionType).background =
                    tintDrawable(
                        typeBackground, ContextCompat.getColor(context, R.color.orange_85)
                    )
            }
        }
    }
}
