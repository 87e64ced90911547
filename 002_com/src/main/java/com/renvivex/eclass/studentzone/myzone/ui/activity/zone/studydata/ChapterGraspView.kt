/*
 * Lists per-chapter mastery rows (index, chapter name, question count, accuracy) in a vertical
 * RecyclerView with dividers. setDataList replaces the adapter's backing list and redraws every
 * row. The adapter inflates one row layout per ChapterViewHolder, which caches the row's child
 * views. Each row's check button opens that chapter's wrong-question set through the router, and
 * the last row gets a separate bottom background.
 */
package com.renvivex.eclass.studentzone.myzone.ui.activity.zone.studydata

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.renvivex.eclass.studentzone.myzone.R
import com.renvivex.eclass.studentzone.myzone.ui.widget.HDividerItemDecoration
import com.renvivex.eclass.studentzone.myzone.vo.zone.ChapterGraspVO
import com.renvivex.eclass.studentzone.router.IWrongSet
import com.renvivex.eclass.studentzone.router.Router
import kotlinx.android.synthetic.main.recycler_view_chapter_grasp.view.*

/**
 * 功    能：章节掌握绑定视图
 *
 */
 class ChapterGraspView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0):
        RelativeLayout(context, attrs, defStyleAttr){

    // Created once per view. Its chapters list is the only data source and setDataList changes it
    // in place.
    private val adapter: ChapterAdapter= ChapterAdapter(context)

    init {
        inflate(context, R.layout.recycler_view_chapter_grasp,this)
        recyclerView_chapter.layoutManager = LinearLayoutManager(context)
        recyclerView_chapter.adapter = adapter
        recyclerView_chapter.addItemDecoration(HDividerItemDecoration(context,1,R.color.gray_e4))
    }

    fun setDataList(data: List<ChapterGraspVO.Chapter>) {
        // Clearing and then calling addAll keeps the list instance the adapter reads.
        // notifyDataSetChanged redraws every row, which also rebinds the last-row background.
        adapter.chapters.clear()
        adapter.chapters.addAll(data)
        adapter.notifyDataSetChanged()
    }

    class ChapterAdapter(private val context: Context): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        val chapters = ArrayList<ChapterGraspVO.Chapter>()

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Only ChapterViewHolder is ever created, so the cast holds.
            onBindChapter(holder as ChapterViewHolder, position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // parent is never null.
            return onCreateChapterViewHolder(parent, viewType)
        }

        fun onCreateChapterViewHolder(parent: ViewGroup, viewType: Int): ChapterViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.recycler_view_item_chapter_grasp, parent, false)
            return ChapterViewHolder(view)
        }

        override fun getItemCount(): Int {
            return chapters.size
        }

        @SuppressLint("SetTextI18n")
        fun onBindChapter(holder: ChapterViewHolder, position: Int) {
            val chapter = chapters[position]
            // The index is 1-based: position 0 shows 1.
            holder.indexView.text = (position + 1).toString()
            holder.chapterNameView.text = chapter.chapterName
            holder.materialCountView.text = (chapter.questionNum).toString()
            holder.correctRateView.text = "${chapter.accuracy}%"
            holder.wrongQuestionCheckView.setOnClickListener {
                // If no wrong-set module is registered on the router, the tap does nothing.
                val wrongSet: IWrongSet? = Router.wrongSet
                wrongSet?.openWrongSet(context,chapter.bookId,chapter.chapterId,chapter.chapterName)
            }
            // Both branches are needed because holders are recycled. Without the reset to
            // transparent, a holder reused from the last row would keep the bottom background.
            if (position == itemCount - 1) {
                holder.layoutRoot.setBackgroundResource(R.drawable.bg_learning_record_bottom)
            }else{
                holder.layoutRoot.setBackgroundResource(R.color.transparent)
            }
        }
    }

    // Looks up each child view once at creation, so binding does not repeat findViewById.
    class ChapterViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val layoutRoot: View = itemView.findViewById(R.id.layout_chapter_grasp_root)
        val indexView: TextView = itemView.findViewById(R.id.tv_item_index)
        val chapterNameView: TextView = itemView.findViewById(R.id.tv_chapter_name)
        val correctRateView: TextView = itemView.findViewById(R.id.tv_correct_rate)
        val materialCountView: TextView = itemView.findViewById(R.id.tv_material_count)
        val wrongQuestionCheckView: TextView = itemView.findViewById(R.id.tv_wrong_question_check)
    }
}
