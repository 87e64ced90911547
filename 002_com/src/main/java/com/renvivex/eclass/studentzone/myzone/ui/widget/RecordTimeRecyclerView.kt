/*
 * Shows interaction records as a vertical timeline: the adapter flattens each InteractionsItem
 * into its detail rows, optionally groups them by subject with header rows, and binds each row
 * through one of two view holders. In setData, every detail takes its parent's createTime and,
 * where needed, its parentName. Grouping marks the last row of each group with lastInGroup, which
 * later hides that row's divider and removes its bottom gap. Item rows show the time, a title, an
 * optional action button, images and a students line. The bottom gap goes on whichever of those
 * blocks is lowest and visible.
 */
package com.renvivex.eclass.studentzone.myzone.ui.widget

import com.renvivex.eclass.studentzone.ui.widget.ExpandableTextView
import com.renvivex.eclass.studentzone.ui.widget.RecordImagesRecyclerView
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

import com.renvivex.eclass.studentzone.myzone.R
import com.renvivex.eclass.studentzone.repository.model.InteractionData
import com.renvivex.eclass.studentzone.repository.model.InteractionData.InteractionsItem
import com.renvivex.eclass.studentzone.router.IStudyTask
import com.renvivex.eclass.studentzone.router.Router

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class RecordTimeRecyclerView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0)
    : RecyclerView(context, attrs, defStyleAttr) {

    init {
        // Set here so the list lays out vertically even when no layout manager is given in XML.
        layoutManager = LinearLayoutManager(context)
    }

    class Adapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val paint = Paint().apply {
            textSize = context.resources.getDimension(R.dimen.text_minor)
        }
        /**
         * Flattened rows, including the header rows that setData creates; rebuilt on each
         * non-empty setData.
         */
        private val items = ArrayList<InteractionData.InteractionsItem.InteractionsDetail>()

        override fun getItemViewType(position: Int): Int {
            val item = getItem(position)
            // Header rows map to type 0 and all others to 1; onCreateViewHolder and
            // onBindViewHolder depend on these two values.
            return if (item.eventCode != EVENT_CODE_HEADER) 1 else 0
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val layoutInflater = LayoutInflater.from(context)
            return when (viewType) {
                0 -> {
                    val view = layoutInflater.inflate(R.layout.interaction_record_timeline_header, parent, false)
                    HeaderViewHolder(view)
                }
                else -> {
                    val view = layoutInflater.inflate(R.layout.interaction_record_timeline_item, parent, false)
                    ItemViewHolder(view)
                }
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = getItem(position)
            when (getItemViewType(position)) {
                0 -> {
                    (holder as HeaderViewHolder).bind(position, item)
                }
                1 -> {
                    (holder as ItemViewHolder).apply {
                        bind(item)
                        // The divider is hidden on the last row of the whole list and on a row
                        // that ends a subject group; with three rows, position 2 always gets GONE.
                        divider.visibility = if (position != itemCount - 1 && !item.lastInGroup) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                    }
                }
            }
        }

        /**
         * Null or empty data returns early, so the rows already shown stay and no notify is sent.
         */
        fun setData(data: List<InteractionsItem>?, isDergateGroup: Boolean) {
            if (!data.isNullOrEmpty()) {
                val details = ArrayList<InteractionsItem.InteractionsDetail>()
                data.forEach { item ->
                    details += item.interactions.map { detail ->
                        detail.apply {
                            this.createTime = item.createTime
                            // The parent name is copied only when the event name does not already
                            // contain it; for example, event "Math-Quiz" with parent "Math" keeps
                            // its own parentName, so the title does not repeat it.
                            if (!(eventName ?: "").contains(item.parentName!!)) {
                                this.parentName = item.parentName ?: ""
                            }
                        }
                    }
                }
                // Cleared only after the new details are built, so the early return above leaves
                // the old rows intact.
                items.clear()
                if (isDergateGroup) {
                    if (details.size > 1) {
                        // sortBy is stable, so within one subject the rows keep their original
                        // order of item then interaction.
                        details.sortBy { it.subjectCode }
                    }
                    // Holds the subject code of the group being filled; each change of code starts
                    // a new group with a header row.
                    var temp: String? = null
                    details.forEach {
                        if (it.subjectCode != temp) {
                            if (items.size > 0) {
                                // Closing the previous group: its last row is flagged before the
                                // next header goes in. The final group's last row is not flagged
                                // here, and the itemCount check in onBindViewHolder covers its
                                // divider.
                                items[items.size - 1].lastInGroup = true
                            }
                            // A header row is a new detail with eventCode "header"; its eventName
                            // carries the subject name, or the default subject string when the
                            // name is null or empty.
                            items.add(InteractionsItem.InteractionsDetail().apply {
                                eventCode = EVENT_CODE_HEADER
                                eventName = if (it.subjectName.isNullOrEmpty()) {
                                    context.getString(R.string.subject_name_default)
                                } else {
                                    it.subjectName
                                }
                            })
                            items.add(it)
                            temp = it.subjectCode
                        } else {
                            items.add(it)
                        }
                    }
                } else {
                    items.addAll(details)
                }

                notifyDataSetChanged()
            }
        }

        fun getItem(position: Int) = items[position]

        override fun getItemCount(): Int = items.size

        companion object {
            private const val EVENT_CODE_HEADER = "header"
        }
    }

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val textView = itemView.findViewById<TextView>(R.id.textViewHeader)

        fun bind(position: Int, data: InteractionsItem.InteractionsDetail) {
            textView.apply {
                text = data.eventName
                (layoutParams as ViewGroup.MarginLayoutParams).also {
                    // The first header sits flush at the top, and later headers get the vertical
                    // gap that separates them from the group above.
                    it.topMargin = if (position == 0) {
                        0
                    } else {
                        itemView.context.resources.getDimensionPixelSize(R.dimen.record_time_line_vertical_gap)
                    }
                }
            }
        }
    }

    /**
     * Binds one record row; it owns the bottom-margin logic that spaces rows within a group.
     */
    private class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val divider: View = itemView.findViewById(R.id.divider)
        private val timeView = itemView.findViewById<TextView>(R.id.textViewTime)
        private val nameView = itemView.findViewById<TextView>(R.id.textViewName)
        private val actionView = itemView.findViewById<TextView>(R.id.textViewAction)
        private val titleLayout = itemView.findViewById<LinearLayout>(R.id.linearLayoutTitle)
        private val imagesView = itemView.findViewById<RecordImagesRecyclerView>(R.id.recordImagesRecyclerView)
        private val studentsView = itemView.findViewById<ExpandableTextView>(R.id.expandableTextViewStudents)

        fun bind(data: InteractionsItem.InteractionsDetail) {
            nameView.apply {
                //节点事件+知识点 即mutual_assess节点，与父节点相同，需要加上父节点作为标题
                text = "${(if (data.parentName.isNotEmpty() && data.eventCode == "mutual_assess") "${data.parentName}-" else "")}${data.eventName}${data.urlName}"
            }
            // createTime is taken as epoch milliseconds and shown as hours:minutes in the shared
            // timeFormat.
            timeView.text = timeFormat.format(Date(data.createTime))
            refreshActionView(data)
            val studentsText = buildStudentsText(data)
            if (studentsText.isNotEmpty()) {
                studentsView.apply {
                    setText(studentsText)
                    visibility = View.VISIBLE
                }
            } else {
                studentsView.visibility = View.GONE
            }
            titleLayout.apply {
                // Posted so the widths are read after layout. When the action view is GONE its
                // width is 0 and the name may use any width. Otherwise the name is capped to the
                // title width minus the action width and its start margin: 600 - 150 - 16 = 434
                // px.
                post {
                    nameView.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                    if (actionView.width == 0) {
                        nameView.maxWidth = Int.MAX_VALUE
                    } else {
                        nameView.maxWidth = (titleLayout.width - actionView.width) - (actionView.layoutParams as ViewGroup.MarginLayoutParams).marginStart
                    }
                    requestLayout()
                }
            }
            // Must run before the margin logic below, which reads the images visibility set here;
            // the students visibility is already set above.
            refreshImages(data)
            // The last row of a group gets no bottom gap; the next header's top margin supplies
            // the spacing.
            val marginBottom = if (data.lastInGroup) {
                0
            } else {
                itemView.context.resources.getDimensionPixelSize(R.dimen.record_time_line_vertical_gap)
            }
            val titleLayoutParams = titleLayout.layoutParams as ViewGroup.MarginLayoutParams
            val imagesLayoutParams = imagesView.layoutParams as ViewGroup.MarginLayoutParams
            val studentsLayoutParams = studentsView.layoutParams as ViewGroup.MarginLayoutParams

            // Only the lowest visible block carries the gap: images if shown, else the students
            // text, else the title.
            if (imagesView.visibility == View.VISIBLE) {
                titleLayoutParams.bottomMargin = 0
                imagesLayoutParams.bottomMargin = marginBottom
            } else {
                imagesLayoutParams.bottomMargin = 0
                if (studentsView.visibility == View.VISIBLE) {
                    studentsLayoutParams.bottomMargin = marginBottom
                } else {
                    titleLayoutParams.bottomMargin = marginBottom
                }
            }
        }

        private fun refreshActionView(detail: InteractionsItem.InteractionsDetail) {
            val eventCode = detail.eventCode
            actionView.apply {
                // Report events and courseware pushes get a labelled action; every other event
                // hides it.
                when (eventCode) {
                    //详情
                    "test", "completion", "answer_multi", "answer_judge", "answer_single" -> {
                        visibility = View.VISIBLE
                        text = getActionText(eventCode)
                    }
                    //查看资料
                    "courseware_push" -> {
                        visibility = View.VISIBLE
                        text = getActionText(eventCode)
                    }
                    else -> {
                        visibility = View.GONE
                    }
                }
            }

            val context = itemView.context

            // The listener is set again on each bind and captures this detail, so a recycled
            // holder never opens the previous row's data.
            actionView.setOnClickListener {
                when (eventCode) {
                    "test", "completion", "answer_multi", "answer_judge", "answer_single" -> {
                        // Report events only show a tip; no screen is opened.
                        Toast.makeText(context, R.string.zone_view_report_tip, Toast.LENGTH_SHORT).show()
                    }
                    "courseware_push" -> {
                        // If no study task is registered with Router, the click does nothing.
                        Router.studyTask?.apply {
                            startTaskResourcesActivity(
                                    context,
                                    detail.url,
                                    IStudyTask.MaterialType.ENOW,
                                    fileName = detail.urlName ?: ""
                            )
                        }
                    }
                    else -> Unit
                }
            }
        }

        private fun refreshImages(detail: InteractionsItem.InteractionsDetail) {
            val images = ArrayList<InteractionsItem.InteractionsDetail.AssessDetail>()
            if (detail.eventCode != "courseware_push") {
                // For events other than courseware pushes, url leads the list when it is non-empty
                // or when imageUrls is empty.
                if (detail.url.isNotEmpty() || detail.imageUrls.isEmpty()) {
                    images.add(InteractionsItem.InteractionsDetail.AssessDetail(fromUrl = detail.url))
                }
            }
            images += detail.imageUrls.map {
                InteractionsItem.InteractionsDetail.AssessDetail(fromUrl = it)
            }
            // Only assessments passing valid() are kept, copied as new AssessDetail objects with
            // score, url and student.
            images += detail.assessDetails.filter { it.valid() }.map {
                InteractionsItem.InteractionsDetail.AssessDetail(it.score, it.fromUrl, it.fromStudentId, it.fromStudentName)
            }

            imagesView.visibility = if (images.isEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }

            // With no images the view is only hidden, and its old data is left as it was.
            if (images.isNotEmpty()) {
                imagesView.setData(images)
            }
        }

        private fun buildStudentsText(detail: InteractionsItem.InteractionsDetail): String {
            return if (detail.students.isNullOrEmpty()) {
                ""
            } else {
                // The format string depends on the event code, and the students are joined with
                // "、" into its single argument; for example, students A and B give "A、B".
                val resId = when (detail.eventCode) {
                    "race_answer" -> R.string.zone_interaction_race_answer
                    "subjective_evaluation" -> R.string.zone_interaction_subjection
                    "select" -> R.string.zone_interaction_random
                    "screen_share" -> R.string.zone_interaction_join_share
                    "screen_push", "courseware_push" -> R.string.zone_interaction_upload_image_student
                    else -> R.string.empty
                }
                val students = detail.students
                itemView.context.getString(resId, students?.joinToString("、"))
            }
        }

        /**
         * Each code here matches a case in refreshActionView that makes the action visible; any
         * other code maps to the empty string.
         */
        private fun getActionText(eventCode: String): String {
            val resId = when (eventCode) {
                "test", "completion" -> R.string.zone_exam_report_detail
                "answer_multi", "answer_judge", "answer_single" -> R.string.zone_answer_report_detail
                "courseware_push" -> R.string.zone_view_course
                else -> R.string.empty
            }
            return itemView.context.getString(resId)
        }
    }

    companion object {
        /**
         * One formatter shared by every row holder; its Locale is fixed when the class loads,
         * which is what the lint suppression accepts.
         */
        @SuppressLint("ConstantLocale")
        private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    }
}
