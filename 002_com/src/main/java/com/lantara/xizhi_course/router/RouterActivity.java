package com.lantara.xizhi_course.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.Utils;
import com.lantara.xizhi_course.business.coursegoal.CourseGoalsActivity;
import com.lantara.xizhi_course.business.coursemap.MapActivity;
import com.lantara.xizhi_course.business.coursesummarises.CourseSummarisesActivity;
import com.lantara.xizhi_course.business.doproblems.DoProblemsActivity;
import com.lantara.xizhi_course.business.questionanalysis.QuestionAnalysisActivity;
import com.lantara.xizhi_course.business.questionteach.QuestionTeachActivity;

/**
 * The course module's dispatcher: an activity code ("activity" in the bundle, with "hash",
 * "course_type", ...) opens the screen of that step of the course. Other modules reach it by the
 * ARouter path with the codes in the bundle "bundle".
 */
@Route(path = "/xizhitopiclib/RouterActivity")
public class RouterActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra("bundle");
        launchActivity(this, bundle != null ? bundle : getIntent().getExtras());
        finish();
    }

    public static Bundle getLaunchBundle(String hash, String activityCode) {
        Bundle bundle = new Bundle();
        bundle.putString("hash", hash);
        bundle.putString("activity", activityCode);
        return bundle;
    }

    public static void launchActivity(Context context, String activityCode) {
        launchActivity(context, getLaunchBundle(null, activityCode));
    }

    /**
     * An unlisted code opens nothing. A null context starts the screen from the application.
     */
    public static void launchActivity(Context context, Bundle bundle) {
        Class<? extends Activity> screen = screen(bundle == null ? null : bundle.getString("activity"));
        if (screen != null) {
            Intent intent = new Intent(context != null ? context : Utils.getApp(), screen).putExtras(bundle);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            (context != null ? context : Utils.getApp()).startActivity(intent);
        }
    }

    private static Class<? extends Activity> screen(String activityCode) {
        if (activityCode == null) {
            return null;
        }
        switch (activityCode) {
            case "course_map":
                return MapActivity.class;
            case "do_question":
            case "course_error_show_answer":
                return DoProblemsActivity.class;
            case "question_analysis_feature":
                return QuestionAnalysisActivity.class;
            case "question_teach":
                return QuestionTeachActivity.class;
            case "course_summary":
                return CourseSummarisesActivity.class;
            case "homework_analysis":
                return CourseGoalsActivity.class;
            default:
                return null;
        }
    }
}
