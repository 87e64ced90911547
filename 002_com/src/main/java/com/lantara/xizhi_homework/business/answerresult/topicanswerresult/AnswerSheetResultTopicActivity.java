/*
 * Fills in the bottom area of the answer-sheet result screen that the parent activity builds. It
 * applies the optional button text and gives the homework-report row a click action chosen by the
 * homework course status. Status 0 asks the presenter to create the course and logs an event, 1
 * resumes it through XiZhiCourse, 2 opens a routed summary screen, and 3 hides the row. When a
 * give-up succeeds, the course is created again from the answer-sheet data the presenter holds.
 */
package com.lantara.xizhi_homework.business.answerresult.topicanswerresult;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lantara.xizhi_common.utils.AnalysisUtil;
import com.lantara.xizhi_course.XiZhiCourse;
import com.lantara.xizhi_homework.R;
import com.lantara.xizhi_homework.business.answerresult.AnswerSheetResultActivity;
import com.lantara.xizhi_homework.data.dto.AnswerSheetData;
import com.lantara.xizhi_homework.data.dto.HomeworkCourseAi;
import com.lantara.xizhi_homework.listeners.NoFastClickListener;

public class AnswerSheetResultTopicActivity extends AnswerSheetResultActivity {
    @Override
    public void showBottomViews(AnswerSheetData answerSheetData) {
        String buttonText = answerSheetData.getButton_text();
        TextView tvBottomResult = findViewById(R.id.tv_bottom_result);
        // An empty or null text leaves whatever text the layout already shows.
        if (!TextUtils.isEmpty(buttonText)) {
            tvBottomResult.setText(buttonText);
        }
        LinearLayout llHomeworkReport = findViewById(R.id.ll_homework_report);
        HomeworkCourseAi homeworkCourse = answerSheetData.getHomework_course();
        // With no course there is nothing to report on, so the whole row is removed from the
        // layout.
        if (homeworkCourse == null) llHomeworkReport.setVisibility(View.GONE);
        else {
            int status = homeworkCourse.getStatus();
            String homework_course_id = homeworkCourse.getHomework_course_id();
            // Both locals hold the same id; the listeners below read them, so they must stay
            // effectively final.
            String homeworkCourseId = homeworkCourse.getHomework_course_id();
            String cur_activity = homeworkCourse.getCurrent_activity();
            // A status outside 0 to 3 leaves the row visible but with no click listener set here.
            switch (status) {
                case 0: {
                    llHomeworkReport.setOnClickListener(new NoFastClickListener() {
                        @Override
                        public void onNoFastClick(View v) {
                            toCreate(homeworkCourseId);
                        }
                    });
                    break;
                }
                case 1: {
                    llHomeworkReport.setOnClickListener(new NoFastClickListener() {
                        @Override
                        public void onNoFastClick(View v) {
                            recoverAndContinueCourse(homework_course_id, status, cur_activity);
                        }
                    });
                    break;
                }
                case 2: {
                    llHomeworkReport.setOnClickListener(new NoFastClickListener() {
                        @Override
                        public void onNoFastClick(View v) {
                            // The router screen gets "course_summary" as its activity name, not
                            // the course's current activity.
                            finished(status, homeworkCourseId, "course_summary");
                        }
                    });
                    break;
                }
                case 3: {
                    // Status 3 hides the row instead of attaching a click action.
                    giveUp(llHomeworkReport);
                    break;
                }
            }
        }

    }

    private void toCreate(String HomeworkCourseId) {
        mPresenter.courseCreate(this, HomeworkCourseId);
        AnalysisUtil.INSTANCE.onEventType("home_course_click", 1);
    }

    private void recoverAndContinueCourse(String homeworkCourseId, int status, String current_activity) {
        // Resumes at the activity the server reported as current for this course.
        XiZhiCourse.INSTANCE.recoverCourseAndLaunch(homeworkCourseId, current_activity);
    }


    private void finished(int status, String homeworkCourseId, String current_activity) {
        Bundle bundle = new Bundle();
        bundle.putString("activity", current_activity);
        bundle.putInt("status", status);
        bundle.putString("courseId", homeworkCourseId);
        // The bundle travels under the key "bundle" and carries the keys "activity", "status" and
        // "courseId".
        ARouter.getInstance()
                .build("/xizhitopiclib/RouterActivity")
                .withBundle("bundle", bundle)
                .navigation();
    }

    private void giveUp(View view) {
        view.setVisibility(View.GONE);
    }

    @Override
    public void giveUpCourseSuccessfully() {
        // This needs the presenter's stored answer-sheet data to still hold a course; a null
        // course here would throw.
        mPresenter.createCourse(this, mPresenter.getAnswerSheetData().getHomework_course().getHomework_course_id());
        AnalysisUtil.INSTANCE.onEventType("home_course_click", 0);
    }
}
