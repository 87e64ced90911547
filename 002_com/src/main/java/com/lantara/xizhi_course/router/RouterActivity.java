package com.lantara.xizhi_course.router;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;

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
        String path = path(bundle == null ? null : bundle.getString("activity"));
        if (path != null) {
            ARouter.getInstance().build(path).with(bundle).navigation(context);
        }
    }

    private static String path(String activityCode) {
        if (activityCode == null) {
            return null;
        }
        switch (activityCode) {
            case "course_map":
                return "/xizhitopiclib/MapActivity";
            case "do_question":
            case "course_error_show_answer":
                return "/xizhitopiclib/DoProblemsActivity";
            case "question_analysis_feature":
                return "/xizhitopiclib/QuestionAnalysisActivity";
            case "question_teach":
                return "/xizhitopiclib/QuestionTeachActivity";
            case "course_summary":
                return "/xizhitopiclib/CourseSummarisesActivity";
            case "homework_analysis":
                return "/xizhitopiclib/CourseGoalsActivity";
            default:
                return null;
        }
    }
}
