package com.renvivex.eclass.studentzone.myzone.ui.activity.zone

import android.arch.lifecycle.Observer
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.renvivex.eclass.studentzone.base.activity.StudentBaseActivity
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.myzone.R
import com.renvivex.eclass.studentzone.myzone.viewmodel.ZoneViewModel
import com.renvivex.eclass.studentzone.myzone.vo.zone.RecentCourseWareVO
import com.renvivex.eclass.studentzone.repository.RepositoryData

/**
 * The courseware of the latest lessons; a tap opens its page.
 */
class RecentCourseWareActivity : StudentBaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, RecentCourseWareActivity::class.java))
        }
    }

    private val zoneViewModel by viewModelDelegate(ZoneViewModel::class)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recent_courseware)
        findViewById<TextView>(R.id.tv_tool_bar_title).setText(R.string.zone_latest_courseware)
        findViewById<LinearLayout>(R.id.layout_tool_bar_back).setOnClickListener { finish() }
        val list = findViewById<RecyclerView>(R.id.recycler_view_courseware)
        list.layoutManager = LinearLayoutManager(this)
        val empty = findViewById<TextView>(R.id.text_view_empty_view)
        zoneViewModel.getRecentCourseWares().observe(this, Observer {
            if (it?.status == RepositoryData.Status.LOADING) return@Observer
            val wares = it?.data ?: emptyList()
            list.adapter = CourseWareAdapter(wares)
            empty.setText(if (it?.isSuccess() == true) R.string.zone_no_recent_courseware else R.string.load_error)
            empty.visibility = if (wares.isEmpty()) View.VISIBLE else View.GONE
        })
        zoneViewModel.loadRecentCourseWares()
    }

    private inner class CourseWareAdapter(private val wares: List<RecentCourseWareVO>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_recent_courseware, parent, false)) {}

        override fun getItemCount() = wares.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val ware = wares[position]
            holder.itemView.findViewById<TextView>(R.id.tv_courseware_title).text = ware.title
            holder.itemView.setOnClickListener {
                if (ware.url.isNotBlank()) startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(ware.url)))
            }
        }
    }
}
