package com.renvivex.eclass.studentzone.studytask.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.renvivex.eclass.studentzone.studytask.R
import com.renvivex.eclass.studentzone.studytask.vo.task.StudyTaskVO

/**
 * One task on the study-task timeline: its type, name and subject over its info panel. A click
 * reports the task to the listener.
 */
class TaskView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    interface OnTaskClickListener {
        fun onTaskClick(item: StudyTaskVO)
    }

    private var listener: OnTaskClickListener? = null
    private var task: StudyTaskVO? = null

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.layout_task_view, this, true)
        setOnClickListener { task?.let { listener?.onTaskClick(it) } }
    }

    fun setOnTaskClickListener(listener: OnTaskClickListener) {
        this.listener = listener
    }

    fun bindTask(item: StudyTaskVO) {
        task = item
        findViewById<TextView>(R.id.textViewTaskType).apply {
            text = item.type.name
            setTextColor(item.type.color)
        }
        findViewById<TextView>(R.id.textViewTaskName).text = item.taskName
        findViewById<TextView>(R.id.textViewTaskSubject).text = item.subject.name
        findViewById<StudyTaskInfoPanel>(R.id.studyTaskInfoPanel).bindTask(item)
    }
}
