/*
 * Activity-side presenter that asks CourseCommonModel for the next teaching step or ends a class.
 * It first checks for a view and a network connection, then drives the progress dialog from the
 * listener callbacks. On a next step it opens the routed screen with the course type and finishes
 * the current activity. When a suspend completes it shows a toast and then either routes to a
 * fixed page or finishes the top activity, depending on which button started it.
 */
package com.lantara.xizhi_course.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.lantara.xizhi_common.base.BaseModel;
import com.lantara.xizhi_common.base.BasePresenter;
import com.lantara.xizhi_common.utils.RouterMapUtil;
import com.lantara.xizhi_course.R;
import com.lantara.xizhi_course.dto.bean.CourseTeachActivityBean;
import com.lantara.xizhi_course.router.RouterActivity;
import com.lorvora.xizhi_net.dto.ErrorData;
import com.lorvora.xizhi_net.dto.NullData;
import com.lantara.xizhi_homework.utils.NetworkUtil;

public class CourseCommonPresenter<V extends IBaseView> extends BasePresenter<V> {
    public CourseCommonModel commonModel;

    @Override
    protected void init() {
        commonModel = new CourseCommonModel(this);
    }

    public void courseTeachActivity(String currentActivityHash, Integer clickNode) {
        // An empty hash or a released view returns without any message.
        if (TextUtils.isEmpty(currentActivityHash) || mViewRef.get() == null) return;
        if (!NetworkUtil.isNetworkConnected(Utils.getApp())) {
            mViewRef.get().showToast("当前网络不给力！");
            return;
        }

        // Reached only when the device is online; toNext itself does no checks.
        toNext(currentActivityHash, clickNode);
    }

    private void toNext(String currentActivityHash, Integer clickNode) {
        commonModel.courseTeachActivity(new BaseModel.OnModelListener<CourseTeachActivityBean>() {
            @Override
            public void onStart() {
                mViewRef.get().showProDialog();
            }

            @Override
            public void onError(ErrorData data) {
                if (data != null) {
                    mViewRef.get().showToast(data.getMsg());
                }
                mViewRef.get().closeProDialog();
            }

            @Override
            public void onLogin(ErrorData data) {
                onError(data);
            }

            @Override
            public void onCompleted() {
                mViewRef.get().closeProDialog();
            }

            @Override
            public void onNext(CourseTeachActivityBean courseTeachActivityBean) {
                if (courseTeachActivityBean != null) {
                    // The view must be an Activity, since it is cast to Context here and to
                    // Activity to finish.
                    Context mContext = (Context) mViewRef.get();
                    String activityCode = courseTeachActivityBean.getNext_activity();
                    Bundle extra = RouterActivity.getLaunchBundle(courseTeachActivityBean.getHash(), activityCode);
                    extra.putString("course_type", commonModel.courseType);
                    // The next screen is launched before the current activity is finished.
                    RouterActivity.launchActivity(mContext, extra);
                    ((Activity) mViewRef.get()).finish();
                }
            }
        }, currentActivityHash, clickNode);
    }

    /**
     * btnId chooses what happens after a successful suspend; it is only compared with
     * R.id.btn_back.
     */
    public void courseSuspend(int courseId, final int btnId) {
        if (mViewRef.get() == null) return;
        if (!NetworkUtil.isNetworkConnected(Utils.getApp())) {
            mViewRef.get().showToast("当前网络不给力！");
            return;
        }
        commonModel.courseSuspend(new BaseModel.OnModelListener<NullData>() {
            @Override
            public void onStart() {
                mViewRef.get().showProDialog();
            }

            @Override
            public void onError(ErrorData data) {
                if (data != null) {
                    mViewRef.get().showToast(data.getMsg());
                }
                mViewRef.get().closeProDialog();
            }

            @Override
            public void onLogin(ErrorData data) {
                onError(data);
            }

            @Override
            public void onCompleted() {
                mViewRef.get().closeProDialog();
                mViewRef.get().showToast("课堂结束");

                // R.id.btn_back goes to the "/mainlib/ZhaoShengActivity" route. Any other id calls
                // finish on the Activity returned by ActivityUtils.getTopActivity().
                if (btnId == R.id.btn_back) {
                    RouterMapUtil.INSTANCE.toActivity(RouterMapUtil.ZHAOSHENG, (Activity) mViewRef.get(), true);
                } else {
                    ActivityUtils.getTopActivity().finish();
                }
            }

            @Override
            public void onNext(NullData nullData) {

            }
        }, courseId);
    }
}
