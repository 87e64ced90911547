/*
 * Shows a right-edge drawer that lists collection summaries either by subject or by resource type,
 * each list headed by an "all" row whose count is the sum of the rows below it. A caller first
 * hands over the DrawerLayout and a commit listener, then calls openSubjectDrawer or
 * openTypeDrawer, which builds a fresh adapter and opens the drawer. Tapping a row stores its
 * value in the shared CollectionViewModel, publishes its text, notifies the listener and closes
 * the drawer. Row highlighting is read back from that same view model on every bind.
 */
package com.renvivex.eclass.studentzone.ui.widget.task.collection

import android.content.Context
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.repository.model.collection.CollectionSummery
import com.renvivex.eclass.studentzone.viewmodel.CollectionViewModel
import kotlinx.android.synthetic.main.layout_collection_subject_drawer.view.*

class CollectionSubjectDrawerView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, style: Int = 0) : FrameLayout(context, attributeSet, style) {
    // Stays null until setDrawerLayout is called, and until then opening and closing do nothing.
    private var drawerLayout: DrawerLayout? = null
    private var listener: OnFilterConfirmListener? = null
    private val collectionViewModel by viewModelDelegate(CollectionViewModel::class)

    init {
        // Attaches the inflated children to this FrameLayout; this must run before initView, which
        // reaches recyclerView from that layout.
        LayoutInflater.from(context).inflate(R.layout.layout_collection_subject_drawer, this, true)
        initView()
    }

    private fun initView() {
        recyclerView.layoutManager = LinearLayoutManager(context)
    }

    fun setDrawerLayout(drawerLayout: DrawerLayout?) {
        this.drawerLayout = drawerLayout
    }

    private fun openDrawer() {
        drawerLayout?.openDrawer(Gravity.END)
    }

    fun setCommitFilterListener(callBack: OnFilterConfirmListener) {
        listener = callBack
    }

    fun closeDrawer() {
        drawerLayout?.closeDrawer(Gravity.END)
    }


    // The "all" row is added only for a non-empty list; for example, totals 3 and 5 give a first
    // row of 8 whose value is "", so picking it sets currentSubjectCode to "". An empty list still
    // opens the drawer, with no rows.
    fun openSubjectDrawer(subjectList: List<CollectionSummery>) {
        val list : MutableList<CollectionSummery> = mutableListOf()
        if (subjectList.isNotEmpty()) {
            val total = subjectList.map {it.total}.sum()
            list.add(CollectionSummery(resources.getString(R.string.all_subject),"", total))
        }
        list.addAll(subjectList)
        // Each call replaces the previous adapter, so no earlier list or type carries over.
        recyclerView.adapter = CollectionSubjectAdapter(TYPE_SUBJECT, list)
        openDrawer()
    }



    // Works like openSubjectDrawer but with the general "all" label and resource-type rows, which
    // also get icons.
    fun openTypeDrawer(typeList: List<CollectionSummery>) {
        val list : MutableList<CollectionSummery> = mutableListOf()
        if (typeList.isNotEmpty()) {
            val total = typeList.map {it.total}.sum()
            list.add(CollectionSummery(resources.getString(R.string.all),"", total))
        }
        list.addAll(typeList)
        recyclerView.adapter = CollectionSubjectAdapter(TYPE_RESOURCE, list)
        openDrawer()
    }

    // The type is fixed per adapter, so every row uses one layout; the viewType argument is
    // ignored.
    inner class CollectionSubjectAdapter(val type : Int,
                                         val data : List<CollectionSummery>
    ) : RecyclerView.Adapter<SubjectViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubjectViewHolder {
            return when(type) {
                TYPE_SUBJECT -> {
                    SubjectViewHolder(LayoutInflater.from(context).inflate(R.layout.item_collection_subject_drawer, parent, false))
                }

                TYPE_RESOURCE -> {
                    SubjectViewHolder(LayoutInflater.from(context).inflate(R.layout.item_collection_type_drawer, parent, false))
                }

                else -> {
                    // Reached only when type matches neither constant; onBindViewHolder leaves
                    // such rows unbound.
                    EmptyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_collection_type_drawer, parent, false))
                }
            }
        }

        override fun getItemCount(): Int {
            return data.size
        }

        override fun onBindViewHolder(holder: SubjectViewHolder, position: Int) {
            if (holder is EmptyViewHolder) {
                return
            }

            val summery = data[position]
            holder.tvTotalNum.text = summery.total.toString()
            holder.tvTypeName.text = summery.text

            // Highlighting compares against currentSubjectCode in the subject list and against
            // currentResType in the resource-type list.
            var selected = if (TYPE_RESOURCE == type) collectionViewModel.currentResType == summery.value
                else collectionViewModel.currentSubjectCode == summery.value
            holder.tvTotalNum.isSelected = selected
            holder.tvTypeName.isSelected = selected

            // Steps run in order: store the choice, redraw so the highlight moves, tell the
            // listener, then close the drawer.
            holder.rootLayout.setOnClickListener {
                if (TYPE_SUBJECT == type) {
                    collectionViewModel.currentSubjectCode = summery.value
                    // postValue hands the name to LiveData observers on the main thread rather
                    // than at once.
                    collectionViewModel.currentSubjectName.postValue(summery.text)
                } else if (TYPE_RESOURCE == type) {
                    collectionViewModel.currentResType = summery.value
                    collectionViewModel.currentResName.postValue(summery.text)
                }
                notifyDataSetChanged()
                listener?.onFilterCommit()
                closeDrawer()
            }

            // The blank value of the "all" row gets no icon; any other value must parse as an Int,
            // or toInt throws.
            if (type == TYPE_RESOURCE && summery.value.isNotBlank()) {
                // resource type code -> leading icon
                val type = summery.value.toInt()
                // Codes not listed here, such as 3 or 4, fall back to the text icon.
                val drawable = when(type) {
                    0 -> R.drawable.ic_list_all
                    1 -> R.drawable.studytasks_ic_tasks_resource_video
                    2 ->  R.drawable.studytasks_ic_tasks_resource_picture
                    5 -> R.drawable.studytasks_ic_tasks_resource_radio
                    6 ->  R.drawable.ic_latest_en
                    else -> R.drawable.ic_studytasks_tasks_resource_txt

                }
                holder.tvTypeName.apply {
                    compoundDrawablePadding =
                        DensityUtils.dip2px(this@CollectionSubjectDrawerView.context, 16f)
                    setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, 0, 0, 0)
                }

            }
        }

    }

   // Passed to the adapter to choose both the item layout and which view-model fields a row reads
   // and writes.
   companion object {
        private const val TYPE_SUBJECT = 1
        private const val TYPE_RESOURCE = 2
    }

    // Open so EmptyViewHolder can extend it; both item layouts must contain all three ids, or
    // findViewById returns null and the non-null fields fail.
    open class SubjectViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val rootLayout: View = view.findViewById<View>(R.id.llRootLayout)
        val tvTypeName: TextView = view.findViewById<TextView>(R.id.tvSubjectText)
        val tvTotalNum: TextView = view.findViewById<TextView>(R.id.tvTotalNum)
    }

    class EmptyViewHolder(view: View) : SubjectViewHolder(view);

    // Called after the new selection is already stored in the view model, so an implementer can
    // read the updated filter from there.
    interface OnFilterConfirmListener {
        fun onFilterCommit()
    }

}
