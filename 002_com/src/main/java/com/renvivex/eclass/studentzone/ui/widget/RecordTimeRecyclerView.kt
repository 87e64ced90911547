/*
 * Shows interaction records as a vertical list, each row with a time, a title, an optional action
 * link, a student summary and an image strip. The Adapter takes grouped records through setData,
 * flattens their details into one list, and copies each group's createTime and parentName onto its
 * details. It can also sort by subjectCode and insert a header pseudo item before each subject
 * run. getItemViewType separates header rows from normal rows by the "header" eventCode, and
 * onBindViewHolder passes each row to HeaderViewHolder or ItemViewHolder. The lastInGroup flag set
 * during grouping is read later to hide dividers and to drop the bottom gap of a group's final
 * row.
 */
package com.renvivex.eclass.studentzone.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Paint
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.repository.model.InteractionData
import com.renvivex.eclass.studentzone.ui.activity.TaskResShowActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Sets its own linear layout manager at construction; callers still attach an Adapter and fill it
 * through setData.
 */
class RecordTimeRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    init {
        layoutManager = LinearLayoutManager(context)
    }

    class Adapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val textPaint = Paint()
        /**
         * Flattened rows, header pseudo items included; setData replaces it wholesale and every
         * other method reads it by position.
         */
        private val items = ArrayList<InteractionData.InteractionsItem.InteractionsDetail>()

        init {
            textPaint.textSize = context.resources.getDimension(R.dimen.text_minor)
        }

        override fun getItemViewType(position: Int): Int {
            val item = getItem(position)
            // Any detail whose eventCode is the literal "header" renders as a group header, so a
            // real detail carrying that code would be shown as one too.
            return if (item.eventCode != "header") VIEW_TYPE_ITEM else VIEW_TYPE_HEADER
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val layoutInflater = LayoutInflater.from(context)
            return if (viewType == VIEW_TYPE_HEADER) {
                val viewHeader = layoutInflater.inflate(R.layout.interaction_record_timeline_header, parent, false)
                HeaderViewHolder(viewHeader)
            } else {
                val viewItem = layoutInflater.inflate(R.layout.interaction_record_timeline_item, parent, false)
                ItemViewHolder(viewItem)
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = getItem(position)
            val viewType = getItemViewType(position)
            when (viewType) {
                VIEW_TYPE_HEADER -> (holder as HeaderViewHolder).refreshUI(position, item)
                VIEW_TYPE_ITEM -> {
                    (holder as ItemViewHolder).let {
                        it.refreshUI(item)
                        // The divider is hidden under the very last row and under the last row of
                        // each subject group; the final group's last row never gets lastInGroup
                        // set, so the position check covers it.
                        it.viewDivider.visibility =
                            if (position == itemCount - 1 || item.lastInGroup) View.GONE else View.VISIBLE
                    }
                }
            }
        }

        override fun getItemCount(): Int = items.size

        /**
         * Null or empty input returns early without clearing items or notifying, so the rows
         * already shown stay on screen. Otherwise items is rebuilt from scratch and one
         * notifyDataSetChanged refreshes the whole list.
         */
        fun setData(interactionsItems: List<InteractionData.InteractionsItem>?, needGroup: Boolean) {
            if (interactionsItems.isNullOrEmpty()) {
                return
            }
            val interactions = ArrayList<InteractionData.InteractionsItem.InteractionsDetail>()
            for (interactionsItem in interactionsItems) {
                // map returns the same detail objects after mutating them, so the caller's
                // InteractionsItem data is changed in place as well.
                val tempInteraction = interactionsItem.interactions.map {
                    it.createTime = interactionsItem.createTime
                    // parentName is copied only when it differs from the detail's own eventName; a
                    // null parentName becomes an empty string, which ItemViewHolder checks before
                    // prefixing the title.
                    if (!it.eventName.equals(interactionsItem.parentName)) {
                        it.parentName = interactionsItem.parentName ?: ""
                    }
                    it
                }
                interactions.addAll(tempInteraction)
            }
            items.clear()
            if (needGroup) {
                if (interactions.size > 1) {
                    // sortBy is stable, so details sharing a subjectCode keep their original
                    // relative order; null codes compare before any non-null code.
                    interactions.sortBy { it.subjectCode }
                }
                var tempSubjectCode: String? = null
                // Example: codes [B, A, B] sort to [A, B, B] and produce header A, A1, header B,
                // B1, B2, with A1 marked lastInGroup when the B header starts.
                for (item in interactions) {
                    if (tempSubjectCode != item.subjectCode) {
                        // Marks the previous group's final detail before the new header is
                        // appended; skipped for the first group because items is still empty then.
                        if (items.size > 0) {
                            items[items.size - 1].lastInGroup = true
                        }
                        // Pseudo item rendered as the subject group header
                        val headerItem =
                            InteractionData.InteractionsItem.InteractionsDetail().apply {
                                eventCode = "header"
                                // The header's title travels in eventName and falls back to a
                                // default string resource when subjectName is null or empty.
                                eventName = if (item.subjectName.isNullOrEmpty()) context.getString(R.string.subject_name_default) else item.subjectName
                            }
                        items.add(headerItem)
                        items.add(item)
                        tempSubjectCode = item.subjectCode
                    } else {
                        items.add(item)
                    }
                }
            } else {
                items.addAll(interactions)
            }
            notifyDataSetChanged()
        }

        /**
         * Throws IndexOutOfBoundsException for a position outside items, so callers pass only
         * positions below getItemCount.
         */
        fun getItem(position: Int): InteractionData.InteractionsItem.InteractionsDetail = items[position]

        companion object {

            private const val VIEW_TYPE_HEADER = 0
            private const val VIEW_TYPE_ITEM = 1
        }
    }

    class HeaderViewHolder(itemView: View) : ViewHolder(itemView) {

        private val textViewHeader = itemView.findViewById<TextView>(R.id.textViewHeader)

        /**
         * A header at position 0 gets no top margin; later headers get the vertical gap that
         * separates them from the previous group.
         */
        fun refreshUI(position: Int, data: InteractionData.InteractionsItem.InteractionsDetail) {
            textViewHeader.text = data.eventName
            (textViewHeader.layoutParams as MarginLayoutParams).apply {
                topMargin = if (position == 0) 0 else itemView.context.resources.getDimensionPixelSize(
                    R.dimen.record_time_line_vertical_gap
                )
            }
        }
    }

    /**
     * Binds one non-header detail row, deciding which optional blocks show and which block carries
     * the bottom gap.
     */
    private class ItemViewHolder(itemView: View) : ViewHolder(itemView) {

        private val textViewTime = itemView.findViewById<TextView>(R.id.textViewTime)
        private val textViewName = itemView.findViewById<TextView>(R.id.textViewName)
        private val textViewAction = itemView.findViewById<TextView>(R.id.textViewAction)
        private val linearLayoutTitle = itemView.findViewById<LinearLayout>(R.id.linearLayoutTitle)
        private val imagesRecyclerView = itemView.findViewById<RecordImagesRecyclerView>(R.id.recordImagesRecyclerView)
        private val expandableTextViewStudents = itemView.findViewById<ExpandableTextView>(R.id.expandableTextViewStudents)

        /**
         * Looked up through a different package's R class than the other views in this holder.
         */
        val viewDivider = itemView.findViewById<View>(com.renvivex.eclass.client.R.id.divider)

        fun refreshUI(data: InteractionData.InteractionsItem.InteractionsDetail) {
            // The prefix is used only for mutual_assess events; e.g. parentName "Unit 1",
            // eventName "Quiz" and urlName "" give "Unit 1-Quiz".
            val parentName = if (data.parentName.isNotEmpty() && data.eventCode == "mutual_assess") "${data.parentName}-" else ""
            textViewName.text = "$parentName${data.eventName}${data.urlName}"
            // createTime is read as epoch milliseconds and shown as hours and minutes only, with
            // no date part.
            textViewTime.text = TIME_FORMAT.format(Date(data.createTime))
            refreshActionView(data)
            getStudentMessage(data).apply {
                if (isNotEmpty()) {
                    expandableTextViewStudents.text = this
                    expandableTextViewStudents.visibility = View.VISIBLE
                } else {
                    expandableTextViewStudents.visibility = View.GONE
                }
            }
            // Limit the name width so the action text stays visible on the same line
            linearLayoutTitle.post(object : Runnable {
                // Runs after the pending layout pass so the widths are measured. Example: a 300px
                // title row, an 80px action and an 8px marginStart limit the name to 212px. An
                // action width of 0, as when it is GONE, removes the limit.
                override fun run() {
                    textViewName.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                    textViewName.maxWidth =
                        if (textViewAction.width == 0) Int.MAX_VALUE else linearLayoutTitle.width - textViewAction.width - (textViewAction.layoutParams as ViewGroup.MarginLayoutParams).marginStart
                    linearLayoutTitle.requestLayout()
                }
            })
            // The student text visibility is set above and the image strip visibility here; both
            // must be settled before the margin block below reads them.
            refreshImagesRecyclerView(data)

            // A group's last row gets no bottom gap; other rows get the standard vertical gap.
            var verticalMargin = if (data.lastInGroup) 0 else itemView.context.resources.getDimensionPixelSize(
                R.dimen.record_time_line_vertical_gap
            )
            val paramsTitle = linearLayoutTitle.layoutParams as ViewGroup.MarginLayoutParams
            val paramsImages = imagesRecyclerView.layoutParams as ViewGroup.MarginLayoutParams
            val paramsExpandable = expandableTextViewStudents.layoutParams as ViewGroup.MarginLayoutParams
            // The gap goes under whichever block is bottommost: the image strip if visible, else
            // the student text if visible, else the title row.
            if (imagesRecyclerView.visibility == View.VISIBLE) {
                paramsTitle.bottomMargin = 0
                paramsImages.bottomMargin = verticalMargin
            } else {
                paramsImages.bottomMargin = 0
                if (expandableTextViewStudents.visibility == View.VISIBLE) {
                    paramsExpandable.bottomMargin = verticalMargin
                } else {
                    paramsTitle.bottomMargin = verticalMargin
                }
            }
        }

        private fun refreshActionView(interactionsDetail: InteractionData.InteractionsItem.InteractionsDetail) {
            val eventCode = interactionsDetail.eventCode
            textViewAction.apply {
                // Only these six report and courseware codes show the action text; every other
                // code hides it.
                if (eventCode == EVENT_TYPE_TEST || eventCode == EVENT_TYPE_COMPLETION
                    || eventCode == EVENT_TYPE_ANSWER_SINGLE || eventCode == EVENT_TYPE_ANSWER_JUDGE || eventCode == EVENT_TYPE_COURSE_WARE_PUSH || eventCode == EVENT_TYPE_ANSWER_MULTI
                ) {
                    text = getActionText(eventCode)
                    visibility = View.VISIBLE
                } else {
                    visibility = View.GONE
                }
            }
            val context = itemView.context
            // The listener is attached even when the action view is hidden. Only courseware_push
            // opens TaskResShowActivity with the detail's url and urlName. The test, completion
            // and answer codes show a toast, and the remaining listed codes and any unknown code
            // do nothing.
            textViewAction.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    when (eventCode) {
                        EVENT_TYPE_TEST_DATA -> Unit
                        EVENT_TYPE_SCREEN_PUSH -> Unit
                        EVENT_TYPE_SCREEN_SHARE -> Unit
                        EVENT_TYPE_SELECT -> Unit
                        EVENT_TYPE_COURSE_WARE_PUSH -> TaskResShowActivity.start(
                            context, interactionsDetail.url, 5, null, 0, interactionsDetail.urlName
                        )
                        EVENT_TYPE_CAMERA_UPLOAD -> Unit
                        EVENT_TYPE_SUBJECTIVE_EVALUATION -> Unit
                        EVENT_TYPE_TEST, EVENT_TYPE_COMPLETION, EVENT_TYPE_ANSWER_SINGLE, EVENT_TYPE_ANSWER_JUDGE, EVENT_TYPE_ANSWER_MULTI -> Toast.makeText(context, R.string.zone_view_report_tip, Toast.LENGTH_SHORT).show()
                        EVENT_TYPE_RACE_ANSWER -> Unit
                    }
                }
            })
        }

        private fun refreshImagesRecyclerView(interactionsDetail: InteractionData.InteractionsItem.InteractionsDetail) {
            val assessDetails = ArrayList<InteractionData.InteractionsItem.InteractionsDetail.AssessDetail>()

            // Courseware pushes never get a screenshot entry from url.
            val needShowScreenShot = interactionsDetail.eventCode != EVENT_TYPE_COURSE_WARE_PUSH
            // For other events the url entry is added when url is non-empty or when imageUrls is
            // empty, so an event with neither still yields one entry, while one with only
            // imageUrls gets just those.
            if (needShowScreenShot && (interactionsDetail.url.isNotEmpty() || interactionsDetail.imageUrls.isEmpty())) {
                assessDetails.add(InteractionData.InteractionsItem.InteractionsDetail.AssessDetail(fromUrl = interactionsDetail.url))
            }

            interactionsDetail.imageUrls.forEach {
                assessDetails.add(InteractionData.InteractionsItem.InteractionsDetail.AssessDetail(fromUrl = it))
            }

            // Only assess details passing valid() are copied, as new AssessDetail objects with
            // score, source url, student id and student name, after the screenshot and image
            // entries.
            interactionsDetail.assessDetails.forEach {
                if (it.valid()) {
                    assessDetails.add(InteractionData.InteractionsItem.InteractionsDetail.AssessDetail(it.score, it.fromUrl, it.fromStudentId, it.fromStudentName))
                }
            }

            // When the list is empty, setData is skipped and the strip is only hidden, keeping
            // whatever data it held before.
            imagesRecyclerView.visibility = if (assessDetails.isEmpty()) View.GONE else View.VISIBLE
            if (assessDetails.isNotEmpty()) {
                imagesRecyclerView.setData(assessDetails)
            }
        }

        /**
         * Reached from refreshActionView only for the six codes it shows, so the empty-string
         * fallback is not used from there.
         */
        private fun getActionText(eventCode: String): String {
            val context = itemView.context
            return when (eventCode) {
                EVENT_TYPE_ANSWER_SINGLE, EVENT_TYPE_ANSWER_JUDGE, EVENT_TYPE_ANSWER_MULTI -> context.getString(
                    R.string.zone_answer_report_detail
                )
                EVENT_TYPE_TEST, EVENT_TYPE_COMPLETION -> context.getString(
                    R.string.zone_exam_report_detail
                )
                EVENT_TYPE_COURSE_WARE_PUSH -> context.getString(R.string.zone_view_course)
                else -> context.getString(R.string.empty)
            }
        }

        /**
         * Returns an empty string when students is null or empty, which hides the student text.
         * Otherwise it formats the event code's resource with the names joined by the shown
         * separator, falling back to R.string.empty for other codes.
         */
        private fun getStudentMessage(interactionsDetail: InteractionData.InteractionsItem.InteractionsDetail): String {
            val students = interactionsDetail.students
            if (students.isNullOrEmpty()) {
                return ""
            }
            val context = itemView.context
            val message = when (interactionsDetail.eventCode) {
                EVENT_TYPE_SCREEN_SHARE -> R.string.zone_interaction_join_share
                EVENT_TYPE_SELECT -> R.string.zone_interaction_random
                EVENT_TYPE_COURSE_WARE_PUSH -> R.string.zone_interaction_upload_image_student
                EVENT_TYPE_SCREEN_PUSH -> R.string.zone_interaction_upload_image_student
                EVENT_TYPE_SUBJECTIVE_EVALUATION -> R.string.zone_interaction_subjection
                EVENT_TYPE_RACE_ANSWER -> R.string.zone_interaction_race_answer
                else -> R.string.empty
            }
            return context.getString(message, students.joinToString("、"))
        }
    }

    companion object {
        /**
         * Event codes are compared as plain strings against eventCode, so an unlisted code falls
         * to each when's default or no-op branch.
         */
        private const val EVENT_TYPE_TEST_DATA = "test_data"
        private const val EVENT_TYPE_SCREEN_PUSH = "screen_push"
        private const val EVENT_TYPE_SCREEN_SHARE = "screen_share"
        private const val EVENT_TYPE_COURSE_WARE_PUSH = "courseware_push"
        private const val EVENT_TYPE_CAMERA_UPLOAD = "camera_upload"
        private const val EVENT_TYPE_SUBJECTIVE_EVALUATION = "subjective_evaluation"
        private const val EVENT_TYPE_TEST = "test"
        private const val EVENT_TYPE_COMPLETION = "completion"
        private const val EVENT_TYPE_ANSWER_MULTI = "answer_multi"
        private const val EVENT_TYPE_ANSWER_JUDGE = "answer_judge"
        private const val EVENT_TYPE_ANSWER_SINGLE = "answer_single"
        private const val EVENT_TYPE_RACE_ANSWER = "race_answer"
        private const val EVENT_TYPE_SELECT = "select"

        /**
         * One formatter is shared by every ItemViewHolder and built once with the default locale
         * at class load. The lint suppression covers that capture, so a later locale change does
         * not reach this format.
         */
        @SuppressLint("ConstantLocale")
        private val TIME_FORMAT = SimpleDateFormat("HH:mm", Locale.getDefault())
    }
}
