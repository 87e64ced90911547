/*
 * Shows today's unfinished study tasks as a vertical list inside a drawer, with an empty-state
 * message when a loaded task set has no items. setData copies the task items into the shared
 * taskList, which the inner TaskAdapter reads by position and then is told to refresh. Each row's
 * click closes the drawer set through setDrawerLayout, if any, and starts an activity chosen from
 * the task's type id and exercise status. The view must be built with an Activity context, because
 * the constructor casts it to read the status bar height.
 */
package com.renvivex.eclass.studentzone.ui.widget.task

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.support.v4.content.res.ResourcesCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.utils.SystemUtil
import com.renvivex.eclass.studentzone.ui.activity.AnswerQuestionActivity
import com.renvivex.eclass.studentzone.ui.activity.QuestionDetailActivity
import com.renvivex.eclass.studentzone.ui.activity.StudyTaskDetailActivity
import com.renvivex.eclass.studentzone.ui.fragment.MyZoneFragment
import com.renvivex.eclass.studentzone.ui.widget.DrawableTextView
import com.renvivex.eclass.studentzone.vo.task.StudyTask

class TodayNoDoneTaskDrawerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val TYPE_ID_REVIEW = 6
    }

    private var drawerLayout: DrawerLayout? = null

    private var myZoneFragment: MyZoneFragment? = null

    /**
     * The only data the adapter reads; it is cleared and refilled in place rather than reassigned,
     * so the adapter always sees the current contents.
     */
    private val taskList = mutableListOf<StudyTask.Item>()

    init {
        // attachToRoot is true, so the inflated layout becomes a child of this FrameLayout and the
        // findViewById calls below can resolve its views.
        LayoutInflater.from(context).inflate(R.layout.layout_today_no_done_task_drawer, this, true)
        findViewById<RecyclerView>(R.id.recyclerView_task).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.recyclerView_task).adapter = TaskAdapter()

        findViewById<RecyclerView>(R.id.recyclerView_task)
            .addItemDecoration(SpaceItemDecoration(resources.getDimensionPixelSize(R.dimen.drawer_not_done_task_item_space)))

        // Moves the title down by the status bar height so it sits below the status bar; the cast
        // throws ClassCastException if the context is not an Activity.
        val titleLayoutParams = findViewById<TextView>(R.id.not_finished_title).layoutParams as LinearLayout.LayoutParams
        titleLayoutParams.topMargin += SystemUtil.getStatusBarHeight(context as Activity)
    }

    fun setFragment(myZoneFragment: MyZoneFragment) {
        this.myZoneFragment = myZoneFragment
    }

    /**
     * May be null; rows then still open their activity, but no drawer is closed.
     */
    fun setDrawerLayout(drawerLayout: DrawerLayout?) {
        this.drawerLayout = drawerLayout
    }

    /**
     * The list is cleared first, so a null task set leaves zero rows, but the empty and list views
     * keep their previous visibility in that case. With three items, the list becomes visible, the
     * empty text hidden, and getItemCount returns 3.
     */
    fun setData(studyTask: StudyTask?) {
        taskList.clear()
        studyTask?.let {
            taskList.addAll(it.items)

            val taskList = studyTask.items
            if (taskList == null || taskList.isEmpty()) {
                findViewById<DrawableTextView>(R.id.text_view_empty_view).setText(R.string.zone_empty_no_finish_task)
                findViewById<DrawableTextView>(R.id.text_view_empty_view).setTextColor(ResourcesCompat.getColor(context.resources, R.color.textHint, null))
                findViewById<DrawableTextView>(R.id.text_view_empty_view).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_empty, 0, 0)
                findViewById<DrawableTextView>(R.id.text_view_empty_view).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.recyclerView_task).visibility = View.INVISIBLE
            } else {
                findViewById<DrawableTextView>(R.id.text_view_empty_view).visibility = View.INVISIBLE
                findViewById<RecyclerView>(R.id.recyclerView_task).visibility = View.VISIBLE
            }
        }

        // Runs on every call, including null input, so rows from earlier data disappear.
        findViewById<RecyclerView>(R.id.recyclerView_task).adapter?.notifyDataSetChanged()
    }

    inner class TaskViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val taskView: TaskItemView = itemView.findViewById(R.id.task_item_view)

        init {
            taskView.setOnTaskClickListener(object : TaskItemView.OnTaskClickListener {
                override fun onTaskClicked(item: StudyTask.Item?) {
                    // The drawer closes before the item is checked, even for a null item or a
                    // review status that matches neither branch and opens nothing.
                    drawerLayout?.closeDrawer(Gravity.END)
                    item?.let {
                        val typeId = item.type.id
                        if (typeId == TYPE_ID_REVIEW) { // 复习
                            if (item.exercisesStatus == 2) { //已提交的进入评讲
                                QuestionDetailActivity.startMe(context, item.taskId)
                            } else if (item.exercisesStatus == 0 || item.exercisesStatus == 1) { //可作答状态或已/作答中的进入作答页
                                // The boolean argument is true only when the status is 0.
                                AnswerQuestionActivity.startMe(context, item.taskId, item.exercisesStatus == 0, typeId, false, item.subject.name)
                            }
                        } else {
                            StudyTaskDetailActivity.startMe(context, item.taskId, item.taskName, item.subject.id, item.paper, item.subject.name)
                        }
                    }
                }
            })
        }

    }

    private inner class TaskAdapter : RecyclerView.Adapter<TaskViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaskViewHolder {
            // Inflated with no parent, so the layout parameters declared on the item root are not
            // applied.
            val itemView = View.inflate(context, R.layout.item_today_not_done_task, null)
            return TaskViewHolder(itemView)
        }

        override fun getItemCount(): Int {
            return taskList.size
        }

        override fun onBindViewHolder(holder: TaskViewHolder, position: Int) {
            val item = taskList[position]
            holder.taskView.refreshUI(item)
        }
    }

    /**
     * Sets only a bottom offset, so every row, including the last, gets the same gap below it.
     */
    private inner class SpaceItemDecoration(val itemSpace: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            outRect.bottom = itemSpace
        }
    }

}
