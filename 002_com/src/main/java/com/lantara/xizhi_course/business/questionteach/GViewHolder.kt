/*
 * Supplies the pages of a zviewpagerlib image pager. createView inflates the item layout and keeps
 * its image and text views, and UpdateUI, which must run after it, loads data.url with Glide and
 * shows data.name.
 */
package com.lantara.xizhi_course.business.questionteach

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cc.ibooker.zviewpagerlib.Holder

import com.bumptech.glide.Glide
import com.lantara.xizhi_common.bean.ImageData
import com.lantara.xizhi_course.R

class GViewHolder : Holder<ImageData> {

    /**
     * Set only in createView, so reading it before that throws, because it is lateinit.
     */
    private lateinit var imageView: ImageView
    private lateinit var textView: TextView

    override fun createView(context: Context): View {
        val view = LayoutInflater.from(context).inflate(
                R.layout.xizhi_topic_activity_topic_generalvplayout_item, null, false)
        imageView = view.findViewById(R.id.iv_pic)
        textView = view.findViewById(R.id.tv_desc)
        return view
    }

    override fun UpdateUI(context: Context, position: Int, data: ImageData) {
        Glide.with(context).load(data.url).into(imageView)
        textView.text = data.name
    }
}
