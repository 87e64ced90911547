package com.lantara.xizhi_homework.business.dohomework;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lantara.xizhi_homework.business.homeworklist.HomeworkListFragment;

import java.util.List;

/**
 * The pages of the homework screens: the questions of a homework or their analyses (one fragment
 * each), or the homework list's two tabs (titles; unfinished, then finished).
 */
public class ViewPagerAdapter extends FragmentStatePagerAdapter {
    private final List<? extends Fragment> mFragments;
    private final String[] mTitles;

    public ViewPagerAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
        super(fm);
        mFragments = fragments;
        mTitles = null;
    }

    public ViewPagerAdapter(FragmentManager fm, String[] titles) {
        super(fm);
        mFragments = null;
        mTitles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments != null ? mFragments.get(position) : HomeworkListFragment.Companion.getInstance(position == 1);
    }

    @Override
    public int getCount() {
        return mFragments != null ? mFragments.size() : mTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles != null ? mTitles[position] : null;
    }
}
