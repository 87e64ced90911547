/*
 * Shows homework courses as CourseListItemView rows, followed by the inherited footer. Each row is
 * told whether the host reports an unfinished course.
 */
package com.lantara.xizhi_course.business.courselist;

import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.lantara.xizhi_course.dto.data.courselist.HomeworkCourse;

/**
 * 课程列表页面的适配器。
 */
public class CourseListAdapter extends BaseFooterAdapter<HomeworkCourse> {
    /**
     * setHost must be called before any row is bound, because binding calls this host directly.
     */
    private Host mHost = null;

    interface Host {
        boolean hasUnfinishedCourse();
    }

    @Override
    public BaseViewHolder onCreateContentViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BaseViewHolder(new CourseListItemView(parent.getContext()));
    }

    @Override
    public void onBindContentViewHolder(@NonNull BaseViewHolder holder, int position) {
        CourseListItemView courseListItemView = (CourseListItemView) holder.itemView;
        courseListItemView.setHasUnfinishedCourse(mHost.hasUnfinishedCourse());
        // The position can index the data directly because the footer only ever takes the last
        // position.
        courseListItemView.setData(getData().get(position));
    }

    public void setHost(Host host) {
        mHost = host;
    }
}
