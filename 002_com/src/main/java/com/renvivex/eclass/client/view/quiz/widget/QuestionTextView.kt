/*
 * A question text view that adds nothing to HtmlTextRenderView beyond an empty companion object.
 */
package com.renvivex.eclass.client.view.quiz.widget

import android.content.Context
import android.util.AttributeSet
import com.renvivex.eclass.client.view.quiz.widget.html.HtmlTextRenderView

class QuestionTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    HtmlTextRenderView(context, attrs, defStyleAttr) {

    companion object

}
