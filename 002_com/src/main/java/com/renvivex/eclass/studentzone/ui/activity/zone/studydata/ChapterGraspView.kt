/*
 * Lists chapters in a RecyclerView, one row per ChapterGraspVO.Chapter, each with its question
 * count and accuracy. setDataList replaces the adapter's list and has every row rebound. Each row
 * numbers itself from its position and opens ChapterWrongQuestionActivity for its own chapter when
 * its wrong-question link is tapped.
 */
package com.renvivex.eclass.studentzone.ui.activity.zone.studydata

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
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.ui.activity.ChapterWrongQuestionActivity
import com.renvivex.eclass.studentzone.ui.widget.HDividerItemDecoration
import com.renvivex.eclass.studentzone.vo.zone.ChapterGraspVO
import kotlinx.android.synthetic.main.recycler_view_chapter_grasp.*

class ChapterGraspView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, style: Int = 0) : RelativeLayout(context, attributeSet, style) {
    // Kept so that setDataList can refill the same adapter's list.
    private val chapter: ChapterAdapter

    init {
        View.inflate(context, R.layout.recycler_view_chapter_grasp, this)
        chapter = ChapterAdapter(context)
        recyclerView_chapter.layoutManager = LinearLayoutManager(context)
        recyclerView_chapter.adapter = chapter
        recyclerView_chapter.addItemDecoration(HDividerItemDecoration(context, 1, R.color.gray_e4))
    }

    fun setDataList(data: List<ChapterGraspVO.Chapter>) {
        // Clearing and refilling the list keeps the adapter instance. notifyDataSetChanged then
        // rebinds all rows, which also moves the rounded background to the new last row. An empty
        // list shows no rows.
        this.chapter.chapterList.clear()
        this.chapter.chapterList.addAll(data)
        this.chapter.notifyDataSetChanged()
    }

    class ChapterAdapter(private val context: Context) : RecyclerView.Adapter<ChapterViewHolder>() {
        val chapterList: MutableList<ChapterGraspVO.Chapter> = ArrayList<ChapterGraspVO.Chapter>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChapterViewHolder {
            val itemView = LayoutInflater.from(this.context).inflate(R.layout.recycler_view_item_chapter_grasp, parent, false)
            return ChapterViewHolder(itemView)
        }

        override fun getItemCount(): Int {
            return chapterList.size
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: ChapterViewHolder, position: Int) {
            val chapter = this.chapterList[position]

            // The index is 1-based, so the first row shows 1.
            holder.tvIndex.text = (position + 1).toString()
            holder.tvChapterName.text = chapter.chapterName
            holder.tvMaterialCount.text = chapter.questionNum.toString()
            // Accuracy is shown as given with a percent sign added, so 85 becomes 85%.
            holder.tvCorrectRate.text = "${chapter.accuracy}%"
            // The listener is replaced on every bind and captures this row's chapter, so a
            // recycled holder opens the chapter it currently shows.
            holder.tvWrongCheck.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    ChapterWrongQuestionActivity.startMe(context, chapter.bookId, chapter.chapterId, chapter.chapterName)
                }

            })
            // The last item gets the rounded bottom background
            if (position == itemCount - 1) {
                holder.layoutRoot.setBackgroundResource(R.drawable.bg_learning_record_bottom)
            } else {
                // Holders are recycled, so without this reset a row that was once last would keep
                // the rounded background.
                holder.layoutRoot.setBackgroundResource(R.color.transparent)
            }

        }
    }

    class ChapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each lookup is forced non-null, so an item layout that lacks one of these ids fails as
         * soon as the holder is created.
         */
        val layoutRoot: View = itemView.findViewById<View>(R.id.layout_chapter_grasp_root)!!
        val tvIndex: TextView = itemView.findViewById<TextView>(R.id.tv_item_index)!!
        val tvChapterName: TextView = itemView.findViewById<TextView>(R.id.tv_chapter_name)!!
        val tvCorrectRate: TextView = itemView.findViewById<TextView>(R.id.tv_correct_rate)!!
        val tvMaterialCount: TextView = itemView.findViewById<TextView>(R.id.tv_material_count)!!
        val tvWrongCheck: TextView = itemView.findViewById<TextView>(R.id.tv_wrong_question_check)!!
    }
}
