/*
 * Fills one task card from a StudyTask.Item: a tinted subject label and background, the task name
 * and type, and up to six count badges. The card is rebuilt on every refreshUI call, so every
 * branch sets visibility in both directions. A reused view then shows nothing left over from the
 * previous item. Clicks on the info area are passed to the registered listener with the item that
 * was bound last.
 */
package com.renvivex.eclass.studentzone.ui.widget.task

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.res.ResourcesCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.utils.ColorUtils
import com.renvivex.eclass.studentzone.vo.task.StudyTask
import kotlinx.android.synthetic.main.today_task_view.view.*

class TaskItemView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        /**
         * This wraps the drawable and applies the tint to the wrapped copy, then returns that
         * copy. A null input gives a null result, which leaves the task type label with no
         * background.
         */
        private fun tintDrawable(drawable: Drawable?, color: Int): Drawable? {
            drawable?.let {
                val wrappedDrawable = DrawableCompat.wrap(it)
                DrawableCompat.setTint(wrappedDrawable, color)
                return wrappedDrawable
            }
            return null
        }

    }

    // The drawable is loaded once per view and tinted again on each refreshUI call with the
    // current type colour.
    private val taskTypeBg = ResourcesCompat.getDrawable(resources, R.drawable.study_task_type_bg, null)
    private var onTaskClickListener: OnTaskClickListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.today_task_view, this, true)
    }

    fun refreshUI(taskItem: StudyTask.Item) {
        // The subject label and the background are both derived from typeColor.
        // ColorUtils.changeAlpha is given 0x79 for the label, and the background gets 0x0E
        // alongside the untouched colour for its strip.
        task_subject_view.setContentAndColor(taskItem.subject.name, ColorUtils.changeAlpha(taskItem.subject.typeColor, 0x79))
        task_subject_bg_view.setColor(taskItem.subject.typeColor, ColorUtils.changeAlpha(taskItem.subject.typeColor, 0x0E))
        image_task_subject_type.setImageResource(taskItem.subject.bgResId)
        text_view_task_name.text = taskItem.taskName
        text_view_task_type.text = taskItem.type.name
        text_view_task_type.background = tintDrawable(taskTypeBg, taskItem.type.color)

        // 设置右侧对应的图标数量
        taskItem.apply {
            // A count of zero hides its badge, and any other value is shown as plain text. For
            // example, enNum 3 shows "3", and a negative count would still be displayed.
            if (enNum == 0) {
                text_view_en_num.visibility = View.GONE
            } else {
                text_view_en_num.text = enNum.toString()
                text_view_en_num.visibility = View.VISIBLE
            }

            if (questionNum == 0) {
                text_view_question_num.visibility = View.GONE
            } else {
                text_view_question_num.text = questionNum.toString()
                text_view_question_num.visibility = View.VISIBLE
            }

            if (videoNum == 0) {
                text_view_video_num.visibility = View.GONE
            } else {
                text_view_video_num.text = videoNum.toString()
                text_view_video_num.visibility = View.VISIBLE
            }

            if (voiceNum == 0) {
                text_view_voice_num.visibility = View.GONE
            } else {
                text_view_voice_num.text = voiceNum.toString()
                text_view_voice_num.visibility = View.VISIBLE
            }

            if (photoNum == 0) {
                text_view_photo_num.visibility = View.GONE
            } else {
                text_view_photo_num.text = photoNum.toString()
                text_view_photo_num.visibility = View.VISIBLE
            }
            if (fileNum == 0) {
                text_view_file_num.visibility = View.GONE
            } else {
                text_view_file_num.text = fileNum.toString()
                text_view_file_num.visibility = View.VISIBLE
            }
        }

        // The click lambda captures this call's taskItem, and the listener field is read only at
        // click time. setOnTaskClickListener may therefore be called before or after refreshUI.
        layout_task_info.setOnClickListener {
            onTaskClickListener?.onTaskClicked(taskItem)
        }
        // The sub-type label appears only for paper tasks and always shows the same string
        // resource.
        if (taskItem.paper) {
            text_view_sub_type.visibility = View.VISIBLE
            text_view_sub_type.text = resources.getString(R.string.task_paper)
        } else {
            text_view_sub_type.visibility = View.GONE
        }

    }

    fun setOnTaskClickListener(onTaskClickListener: OnTaskClickListener) {
        this.onTaskClickListener = onTaskClickListener
    }

    // The parameter is nullable, although refreshUI always passes a non-null item.
    interface OnTaskClickListener {
        fun onTaskClicked(item: StudyTask.Item?)
    }
}
