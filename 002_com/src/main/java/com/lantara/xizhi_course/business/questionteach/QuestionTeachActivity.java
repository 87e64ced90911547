/*
 * Hosts a single CourseFragment in topic_container and hands it the hash and course_type from the
 * launching intent, plus the presenter's current activity code, as arguments. When a new intent
 * arrives, the same fragment instance gets rebuilt arguments and is asked to reload with the new
 * hash instead of being replaced. The fragment reports back through onActivityFinish, where its
 * already-understand flag decides whether the screen closes or stays.
 */
package com.lantara.xizhi_course.business.questionteach;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.lantara.xizhi_course.R;
import com.lantara.xizhi_course.base.CourseBasePresenterActivity;

public class QuestionTeachActivity extends CourseBasePresenterActivity<ITeachView, QuestionTeachPresenter<ITeachView>> implements CourseFragment.OnActivityFinishListener {
    /**
     * Created once, on first use in initIntent, and reused for every later intent, so fragment
     * state survives onNewIntent.
     */
    private CourseFragment courseFragment;

    @Override
    protected QuestionTeachPresenter<ITeachView> initPresenter() {
        return new QuestionTeachPresenter<ITeachView>();
    }

    @Override
    protected void backActivity() {

    }

    @Override
    protected boolean isShowBackPopupWindow() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xizhi_topic_activity_topic);
        initIntent();
        // Must run after initIntent, because that is where courseFragment is first created; with a
        // null fragment replaceFragment silently shows nothing.
        replaceFragment(courseFragment);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // initIntent reads getIntent, so the new intent replaces the one that started the screen.
        setIntent(intent);
        initIntent();
        if (courseFragment != null) {
            courseFragment.updateHashAndLoadData(intent.getStringExtra("hash"));
        }
    }


    private void initIntent() {
        Intent intent = getIntent();
        String hash = intent.getStringExtra("hash");
        Bundle bundle = new Bundle();
        bundle.putString("hash", hash);
        // mPresenter must already be set here, since initIntent is reached from onCreate after
        // super.onCreate.
        bundle.putString("currentActivityCode", mPresenter.getCurrentActivityCode());
        bundle.putString("course_type", intent.getStringExtra("course_type"));

        // Reusing the existing instance lets onNewIntent feed new arguments to the fragment
        // already on screen.
        if (courseFragment == null) {
            courseFragment = CourseFragment.Companion.newInstance();
        }
        courseFragment.setActivityFinishListener(this);
        courseFragment.setArguments(bundle);
    }

    private void replaceFragment(CourseFragment fragment) {
        if (fragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.topic_container, fragment);
            ft.commit();
        }
    }

    @Override
    public void onActivityFinish() {
        // A true flag means the fragment asked to step back within itself, so it is reset and the
        // activity stays open; only a false flag closes the screen.
        if (courseFragment.getMAlreadyUnderstand()) {
            courseFragment.setMAlreadyUnderstand(false);
        } else {
            finish();
        }
    }

}
