package com.renvivex.eclass.studentzone.notification.ui.widget

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.renvivex.eclass.studentzone.notification.vo.NotificationVO

/**
 * The notification list: the new notices, then the read ones (the footer rows), then the
 * "no more" footer view once the history has no more pages.
 */
class NotificationRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    init {
        layoutManager = LinearLayoutManager(context)
    }

    abstract class Adapter<VH : RecyclerView.ViewHolder>(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val newNotifications = ArrayList<NotificationVO>()
        private val readNotifications = ArrayList<NotificationVO>()

        /** Shown after the rows while loadMoreEnabled is set (the history has no more pages). */
        var loadMoreFooterView: View? = null

        var loadMoreEnabled = false
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        val contentItemCount: Int
            get() = newNotifications.size + readNotifications.size

        /** 1 while the footer view shows, else 0. */
        val noMoreFooter: Int
            get() = if (loadMoreEnabled && loadMoreFooterView != null) 1 else 0

        operator fun get(position: Int): NotificationVO =
            if (position < newNotifications.size) newNotifications[position] else readNotifications[position - newNotifications.size]

        /** Replaces the new notices; the read ones stay below them. */
        fun setNotificationsWithFooter(notifications: List<NotificationVO>) {
            newNotifications.clear()
            newNotifications.addAll(notifications)
            notifyDataSetChanged()
        }

        /** Replaces the read notices, or appends a further page of them. */
        fun updateNotifications(notifications: List<NotificationVO>, append: Boolean) {
            if (!append) {
                readNotifications.clear()
            }
            readNotifications.addAll(notifications)
            notifyDataSetChanged()
        }

        abstract fun onCreateItemViewHolder(parent: ViewGroup): VH

        abstract fun onBindItemViewHolder(holder: VH, position: Int)

        /** Styles a read (footer) row after it is bound. */
        open fun applyFooterTextColor(holder: VH, position: Int) {
        }

        override fun getItemCount() = contentItemCount + noMoreFooter

        override fun getItemViewType(position: Int) = if (position < contentItemCount) VIEW_TYPE_ITEM else VIEW_TYPE_FOOTER

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if (viewType == VIEW_TYPE_FOOTER) {
                val footer = loadMoreFooterView!!
                (footer.parent as? ViewGroup)?.removeView(footer)
                return object : RecyclerView.ViewHolder(footer) {}
            }
            return onCreateItemViewHolder(parent)
        }

        @Suppress("UNCHECKED_CAST")
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (position >= contentItemCount) return
            onBindItemViewHolder(holder as VH, position)
            if (position >= newNotifications.size) {
                applyFooterTextColor(holder, position)
            }
        }

        companion object {
            const val VIEW_TYPE_ITEM = 0
            const val VIEW_TYPE_FOOTER = 1
        }
    }
}
