package com.lantara.xizhi_course.business.coursemap;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantara.xizhi_course.R;
import com.lantara.xizhi_course.base.CourseBasePresenterActivity;
import com.lantara.xizhi_course.dto.bean.CQTCourseMapBean;
import com.lantara.xizhi_course.dto.data.CQTCourseMapData;
import com.lorvora.xizhi_media.ToastUtil;

/**
 * The course map (goals' "course_map"): the pattern's title ("mapTitle") over its stages, the
 * current one marked; a few seconds after each answer of the map's teaching step the course goes
 * on to its next step.
 */
public class MapActivity extends CourseBasePresenterActivity<IMapView, MapPresenter<IMapView>> implements IMapView {
    private static final long COUNT_DOWN_MS = 3000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable goOn = () -> mPresenter.courseTeachActivity(mPresenter.getActivity_code(), null);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xizhi_topic_activity_course_map);
        ((TextView) findViewById(R.id.tv_map_title)).setText(getIntent().getStringExtra("mapTitle"));
        mPresenter.setNextHash(getIntent().getStringExtra("hash"));
        mPresenter.loadData();
    }

    @Override
    protected MapPresenter<IMapView> initPresenter() {
        return new MapPresenter<>();
    }

    @Override
    public void updateChooseFlView(CQTCourseMapData mapData) {
        CQTCourseMapBean map = mapData.getCqtCourseMapBean();
        LinearLayout stages = findViewById(R.id.ll_map_stages);
        stages.removeAllViews();
        if (map.getAll_stages() == null) {
            return;
        }
        for (String stage : map.getAll_stages()) {
            TextView view = new TextView(this);
            view.setText(stage);
            view.setGravity(Gravity.CENTER);
            view.setPadding(16, 8, 16, 8);
            boolean current = stage.equals(map.getCurrent_stage());
            view.setSelected(current);
            view.setBackgroundResource(current ? R.drawable.xizhi_topic_bg_s_5584f2_c_20_a : R.drawable.xizhi_topic_bg_s_d0d2db_c_20_a);
            view.setTextColor(current ? 0xFFFFFFFF : 0xFF3B4664);
            stages.addView(view);
        }
    }

    @Override
    public void startCountDown() {
        handler.removeCallbacks(goOn);
        handler.postDelayed(goOn, COUNT_DOWN_MS);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(goOn);
        super.onDestroy();
    }

    @Override
    protected boolean isShowBackPopupWindow() {
        return true;
    }

    @Override
    protected void backActivity() {
    }

    @Override
    public void showProDialog() {
    }

    @Override
    public void closeProDialog() {
    }

    @Override
    public void showToast(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            ToastUtil.shortToast(this, msg);
        }
    }
}
