/*
 * Hosts two homework tabs, "unfinished" and "ended", in a ViewPager whose pages come from
 * ViewPagerAdapter on the child fragment manager. The tab view is bound to the pager, so tapping a
 * tab and swiping stay in step.
 */
package com.lantara.xizhi_homework.business.homeworklist

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lantara.xizhi_homework.R
import com.lantara.xizhi_homework.business.dohomework.ViewPagerAdapter

import kotlinx.android.synthetic.main.xizhi_homework_homework_view_pager_fragment.*

class HomeworkListViewPagerFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.xizhi_homework_homework_view_pager_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Setup waits until here because the synthetic viewpager and tab_view references need the
        // inflated view.
        initViews()
    }

    private fun initViews() {
        val list = arrayOf("未完成", "已结束")
        val adapter = ViewPagerAdapter(childFragmentManager, list)
        viewpager.adapter = adapter
        // With only two pages, a limit of 1 keeps both pages created while either one is shown.
        viewpager.offscreenPageLimit = 1
        tab_view.bindViewPager(viewpager)
    }
}
