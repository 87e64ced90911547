/*
 * Hosts two CourseListFragment pages in a ViewPager under a TabView. initView builds the pages,
 * attaches an adapter that serves them from mData, and binds the tab view to the pager.
 */
package com.lantara.xizhi_course.business.courselist

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lantara.xizhi_common.base.BaseFragment
import com.lantara.xizhi_course.R
import com.lantara.xizhi_ui_lib.tabview.TabView

class CourseListViewPagerFragment : BaseFragment() {
    /**
     * Holds the pages in tab order, created by CourseListFragment.create with false and then with
     * true.
     */
    private val mData: ArrayList<Fragment> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.xizhi_course_course_list_view_pager_fragment, container, false)
    }

    override fun initView() {
        initPages()
        val adapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getCount(): Int {
                return mData.size
            }

            override fun getItem(position: Int): Fragment {
                return mData[position]
            }
        }
        view!!.findViewById<ViewPager>(R.id.vp_topiclist)
            .adapter = adapter
        view!!.findViewById<ViewPager>(R.id.vp_topiclist)
            .offscreenPageLimit = mData.size
        // Binding runs after the adapter is set, and view!! requires the fragment's view to exist
        // when initView runs.
        view!!.findViewById<TabView>(R.id.tab_view)
            .bindViewPager(view!!.findViewById<ViewPager>(R.id.vp_topiclist))
    }

    private fun initPages() {
        mData.add(CourseListFragment.create(false))
        mData.add(CourseListFragment.create(true))
    }
}
