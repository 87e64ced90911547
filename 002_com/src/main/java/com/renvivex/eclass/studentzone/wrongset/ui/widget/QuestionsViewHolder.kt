/*
 * Row holder exposing its ErrorQuestionItemView for binding.
 */
package com.renvivex.eclass.studentzone.wrongset.ui.widget

import android.support.v7.widget.RecyclerView

class QuestionsViewHolder(val questionView: ErrorQuestionItemView) : RecyclerView.ViewHolder(questionView)
