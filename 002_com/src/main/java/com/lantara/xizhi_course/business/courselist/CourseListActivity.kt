/*
 * Shows the course list layout and finishes itself when the iv_back image is tapped. All other
 * behaviour comes from what that layout contains.
 */
package com.lantara.xizhi_course.business.courselist

import android.os.Bundle
import android.widget.ImageView

import com.lantara.xizhi_common.base.BaseActivity
import com.lantara.xizhi_course.R

class CourseListActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.xizhi_topic_activity_topiclist)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }
}
