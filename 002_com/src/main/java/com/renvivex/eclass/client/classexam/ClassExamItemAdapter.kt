/*
 * Shows a grid or list of exam questions as numbered cells, each with a short summary of the
 * student's current answer, and tracks which question is selected. Questions and answers are
 * matched by position, so the answer list must hold an entry for every question index.
 * onBindViewHolder builds the summary from the answer type; for audio-type questions it folds the
 * upload states of attached images and recordings through getStatusText and getStatusHtml into one
 * status label. Selection changes pass through setSelectedPosition, which asks the listener
 * whether recording is in progress, then rebinds all rows and reports the new index.
 */
package com.renvivex.eclass.client.classexam

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.renvivex.eclass.client.R
import com.renvivex.eclass.client.model.AudioUploadModel
import com.renvivex.eclass.client.model.message.classexam.bean.ExamAnswer
import com.renvivex.eclass.client.model.message.classexam.bean.ExamQuestion
import com.renvivex.eclass.client.utils.StringUtils
import com.renvivex.eclass.client.utils.ToastUtils

class ClassExamItemAdapter(
    private val context: Context,
    itemList: List<ExamQuestion>,
    private val answerList: List<ExamAnswer>,
    private val itemChangeListener: OnItemChangeListener,
    selectIndex: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * A copy of the passed list is kept, so later changes to the caller's list do not change the
     * item count.
     */
    private val questionList = ArrayList(itemList)
    /**
     * An out-of-range start index falls back to 0. For example, selectIndex 7 with 5 questions
     * selects the first item.
     */
    private var selectedPosition = if (selectIndex in 0 until questionList.size) selectIndex else 0

    init {
        // The listener is told the initial selection during construction with false, while
        // user-driven changes in setSelectedPosition pass true.
        itemChangeListener.onItemChanged(selectedPosition, false)
    }

    companion object {
        /**
         * These view types only choose the bind branch; onCreateViewHolder inflates the same
         * layout for all of them.
         */
        private const val TYPE_INVALID = -1
        private const val TYPE_TEXT = 2
        private const val TYPE_AUDIO = 4
        private const val SPACE_MARK = ","
        /**
         * Caps how far the fill-in-the-blank answers are joined before the loop stops.
         */
        private const val MAX_LENGTH = 50
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType is ignored: every row uses the text answer layout and AnswerViewHolder.
        val view = LayoutInflater.from(context).inflate(R.layout.item_answer_text_layout, parent, false)
        return AnswerViewHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        // Question states 1 to 4 map to text rows, 5 maps to audio rows, and any other state is
        // TYPE_INVALID. Invalid rows are still bound by the text branch, because that branch only
        // excludes TYPE_AUDIO.
        return when (questionList[position].type.state) {
            1, 2, 3, 4 -> TYPE_TEXT
            5 -> TYPE_AUDIO
            else -> TYPE_INVALID
        }
    }

    @SuppressLint("DefaultLocale")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val answerViewHolder = holder as AnswerViewHolder
        // questionOrder is zero-based, so order 0 is shown as "1".
        answerViewHolder.orderView.text = String.format("%d", questionList[position].questionOrder + 1)
        answerViewHolder.rootView.setOnClickListener {
            // The captured position is refreshed on every rebind, and a selection change rebinds
            // all rows through notifyDataSetChanged.
            setSelectedPosition(position)
        }
        // The base colours and background are set here; the branches below then override the text
        // colours and sizes according to whether an answer is present.
        updateItemStyle(answerViewHolder, position)


        if (getItemViewType(position) != TYPE_AUDIO) {
            // The text is cleared first because holders are recycled. Without this, an unmatched
            // option or an unknown type would keep the previous row's answer.
            answerViewHolder.answerView.text = ""
            // Indexing answerList by the question position throws if answerList is shorter than
            // questionList.
            val examAnswer = answerList[position]
            val examType = examAnswer.type
            val answer = examAnswer.answer
            if (3 == examType) {
                // For type 3 the stored answer is an option key, and the shown text is that
                // option's body. If no option matches, the cell stays empty.
                val optionInfo = questionList[position].options.find { info -> info.option == answer }
                optionInfo?.let {
                    // Strip the surrounding paragraph tags from the option body
                    val judgmentAnswer = optionInfo.body
                    // Each tag is removed only when it is actually present, so "<p>True</p>"
                    // becomes "True" and a plain "True" is left unchanged.
                    val plainBody = judgmentAnswer.removePrefix("<p>").removeSuffix("</p>")
                    answerViewHolder.answerView.text = plainBody
                }

            } else if (2 == examType
                || 1 == examType
            ) {
                answerViewHolder.answerView.text = answer
            } else if (4 == examType) {
                val blankAnswers = examAnswer.blankAnswer
                if (blankAnswers != null && blankAnswers.isNotEmpty()) {
                    val stringBuilder = StringBuilder()
                    for (blankAnswer in blankAnswers) {
                        // StringUtils.isBlank skips empty entries, so answers ["ab", "", "cd"]
                        // build "ab,cd,".
                        if (StringUtils.isBlank(blankAnswer)) {
                            //为空的答案跳过
                            continue
                        }
                        //不为空的答案，加入
                        stringBuilder.append(blankAnswer).append(SPACE_MARK)
                        // The check runs after each append, so the builder can end up past
                        // MAX_LENGTH by one answer plus a comma before the loop stops.
                        if (stringBuilder.length > MAX_LENGTH) {
                            break
                        }
                    }
                    if (stringBuilder.isNotEmpty()) {
                        answerViewHolder.answerView.setText(R.string.class_exam_completion_answered)
                    } else {
                        answerViewHolder.answerView.text = stringBuilder.toString()
                    }
                } else {
                    answerViewHolder.answerView.text = ""
                }
            }
            val answerText = answerViewHolder.answerView.text.toString()
            // An empty answer hides the answer line, so the cell shows only its number.
            answerViewHolder.answerView.visibility = if (TextUtils.isEmpty(
                    answerText
                )
            ) View.GONE else View.VISIBLE
            // The order number is shown in the big size when there is no answer and in the small
            // size when an answer line sits under it.
            answerViewHolder.orderView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                context.resources.getDimensionPixelSize(
                    if (TextUtils.isEmpty(answerText)) R.dimen.exam_question_order_text_size_big else R.dimen.exam_question_order_text_size_small
                ).toFloat()
            )
            // The selected row uses primary. Other rows use textPrimary when unanswered and
            // secondary_text_color when answered, which overrides what updateItemStyle set.
            if (selectedPosition == position) {
                answerViewHolder.orderView.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.primary
                    )
                )
            } else {
                answerViewHolder.orderView.setTextColor(
                    ContextCompat.getColor(
                        context,
                        if (TextUtils.isEmpty(answerText)) R.color.textPrimary else R.color.secondary_text_color
                    )
                )
            }
        } else { // type == TYPE_AUDIO
            // Image and audio statuses are collected into one list; a null list adds nothing.
            val imgList = answerList[position].imgList
            val audioList = answerList[position].audioList
            val statusList: MutableList<Int> = ArrayList()
            if (imgList != null) {
                for (imgModel in imgList) {
                    statusList.add(imgModel.uploadStatus)
                }
            }
            if (audioList != null) {
                for (audioModel in audioList) {
                    statusList.add(audioModel.uploadStatus)
                }
            }
            // An empty string from this call means no attachment had a status that getStatusText
            // recognises.
            val statusFlag = getStatusText(statusList)
            if (!statusFlag.isBlank()) {
                answerViewHolder.answerView.visibility = View.VISIBLE
                answerViewHolder.orderView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    context.resources.getDimensionPixelSize(R.dimen.exam_question_order_text_size_small)
                        .toFloat()
                )
                // In audio rows the status line uses the same small size as the order number.
                answerViewHolder.answerView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    context.resources.getDimensionPixelSize(R.dimen.exam_question_order_text_size_small)
                        .toFloat()
                )
                if (selectedPosition == position) {
                    answerViewHolder.orderView.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.primary
                        )
                    )
                    answerViewHolder.answerView.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.primary
                        )
                    )
                } else {
                    answerViewHolder.orderView.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.secondary_text_color
                        )
                    )
                    answerViewHolder.answerView.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.textPrimary
                        )
                    )
                }
                // fromHtml is needed because the failed and waiting labels are wrapped in a font
                // colour tag.
                answerViewHolder.answerView.text = Html.fromHtml(statusFlag)
            } else {
                // With no status to show, the row falls back to the big, number-only style, the
                // same as an unanswered text row.
                answerViewHolder.answerView.visibility = View.GONE
                answerViewHolder.orderView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    context.resources.getDimensionPixelSize(R.dimen.exam_question_order_text_size_big)
                        .toFloat()
                )
                if (selectedPosition == position) {
                    answerViewHolder.orderView.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.primary
                        )
                    )
                } else {
                    answerViewHolder.orderView.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.textPrimary
                        )
                    )
                }
            }
        }
    }

    // Collects the upload states into bit flags, read by getStatusHtml in priority order
    private fun getStatusText(statusList: List<Int>): String {
        // Each status sets one bit, and bits from several attachments are combined. For example,
        // one uploaded image and one failed recording give 0x02 | 0x08 = 0x0A.
        var statusFlag = 0
        for (status in statusList) {
            when (status) {
                AudioUploadModel.STATUS_LOCAL -> {
                    statusFlag = statusFlag or 0x04
                }
                AudioUploadModel.STATUS_UPLOADING -> {
                    statusFlag = statusFlag or 0x10
                }
                AudioUploadModel.STATUS_UPLOADED -> {
                    statusFlag = statusFlag or 0x02
                }
                AudioUploadModel.STATUS_FAILED -> {
                    statusFlag = statusFlag or 0x08
                }
                AudioUploadModel.STATUS_RECORDING -> {
                    statusFlag = statusFlag or 0x20
                }
            }
        }
        return getStatusHtml(statusFlag)
    }

    /**
     * The highest-priority bit wins: recording, then uploading, then failed, then waiting for
     * upload, then answered. A flag of 0x0A therefore shows the failed label, and a flag of 0
     * gives an empty string.
     */
    private fun getStatusHtml(statusFlag: Int): String {
        return when {
            statusFlag and 0x20 != 0 -> {
                context.getString(R.string.subjective_status_recording)
            }
            statusFlag and 0x10 != 0 -> {
                context.getString(R.string.subjective_status_uploading)
            }
            statusFlag and 0x08 != 0 -> {
                String.format(
                    "<font color=#FB745D>%s</font>",
                    context.getString(R.string.subjective_status_upload_failed)
                )
            }
            statusFlag and 0x04 != 0 -> {
                String.format(
                    "<font color=#FB745D>%s</font>",
                    context.getString(R.string.subjective_status_waiting_for_upload)
                )
            }
            statusFlag and 0x02 != 0 -> {
                context.getString(R.string.subjective_status_answered)
            }
            else -> ""
        }
    }

    private fun setSelectedPosition(position: Int) {
        // Tapping the row that is already selected does nothing and does not notify the listener.
        if (selectedPosition != position) {
            // While the listener reports audio being recorded, the selection is never moved; a
            // toast asks the user to wait for the recording to finish.
            if (itemChangeListener.isRecordingAudio(selectedPosition)) {
                ToastUtils.showToast(context, R.string.please_waite_for_audio_record_finish)
            } else {
                selectedPosition = position
                // Every row is rebound, so both the old and the new selection get restyled. The
                // listener is called only after the new index is stored.
                notifyDataSetChanged()
                itemChangeListener.onItemChanged(selectedPosition, true)
            }
        }
    }


    /**
     * The selected row gets the highlight drawable and primary text, and other rows get a
     * transparent background. onBindViewHolder calls this before its own colour overrides, so the
     * order matters.
     */
    private fun updateItemStyle(answerViewHolder: AnswerViewHolder, position: Int) {
        if (selectedPosition == position) {
            answerViewHolder.rootView.setBackgroundResource(R.drawable.exam_list_item_selected)
            answerViewHolder.orderView.setTextColor(ContextCompat.getColor(context, R.color.primary))
            answerViewHolder.answerView.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.primary
                )
            )
        } else {
            answerViewHolder.rootView.setBackgroundResource(R.color.transparent)
            answerViewHolder.orderView.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.textPrimary
                )
            )
            answerViewHolder.answerView.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.textPrimary
                )
            )
        }
    }

    override fun getItemCount(): Int {
        return questionList.size
    }

    fun selectPrevious() {
        // Selecting from the first item does nothing. Otherwise the move can still be refused by
        // the recording check in setSelectedPosition.
        if (selectedPosition > 0) {
            setSelectedPosition(selectedPosition - 1)
        }
    }

    fun selectNext() {
        // Selecting from the last item does nothing, and with an empty list itemCount - 1 is -1,
        // so nothing happens.
        if (selectedPosition < itemCount - 1) {
            setSelectedPosition(selectedPosition + 1)
        }
    }

    fun refreshItem(position: Int) {
        // Rebinds a single row, for example after its answer or upload status changes, without
        // changing the selection.
        notifyItemChanged(position)
    }

    /**
     * Being an inner class, the holder keeps a reference to the adapter; it only caches the three
     * views that onBindViewHolder updates.
     */
    inner class AnswerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rootView: View = itemView.findViewById(R.id.item_answer_root_view)
        val orderView: TextView = itemView.findViewById(R.id.class_exam_order_textView)
        val answerView: TextView = itemView.findViewById(R.id.class_exam_answer_textView)
    }
}
