/*
 * Presenter for course fragments that asks CourseCommonModel for the next teaching step or ends a
 * class. Each call first checks for a view and a network connection, and shows a toast if the
 * device is offline. It passes a listener that shows the progress dialog on start and closes it on
 * error or completion. On success it opens the next screen through RouterActivity, or ends the
 * class, and then tells the view to finish through onActivityFinish.
 */
package com.lantara.xizhi_course.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;
import com.lantara.xizhi_common.base.BaseModel;
import com.lantara.xizhi_common.base.BasePresenter;
import com.lantara.xizhi_course.dto.bean.CourseTeachActivityBean;
import com.lantara.xizhi_course.router.RouterActivity;
import com.lorvora.xizhi_net.dto.ErrorData;
import com.lorvora.xizhi_net.dto.NullData;
import com.lantara.xizhi_homework.utils.NetworkUtil;

public class CourseCommonFragmentPresenter<V extends IBaseFragmentView> extends BasePresenter<V> {
    /**
     * Created in init, so the request methods rely on init having run. Its courseType is sent with
     * each request and passed on to the next screen.
     */
    public CourseCommonModel commonModel;


    @Override
    protected void init() {
        commonModel = new CourseCommonModel(this);
    }

    public void courseTeachActivity(String currentActivityHash, Integer clickNode) {
        // An empty hash or a released view returns silently, with no toast.
        if (TextUtils.isEmpty(currentActivityHash) || mViewRef.get() == null) return;
        if (!NetworkUtil.isNetworkConnected(Utils.getApp())) {
            mViewRef.get().showToast("当前网络不给力！");
            return;
        }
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
                // A null bean does nothing here, and the dialog is still closed by onCompleted.
                if (courseTeachActivityBean != null) {
                    String activityCode = courseTeachActivityBean.getNext_activity();
                    // The view must be a Fragment, since its context is used to launch the next
                    // screen.
                    Context mContext = ((Fragment) mViewRef.get()).getContext();
                    Bundle extra = RouterActivity.getLaunchBundle(courseTeachActivityBean.getHash(), activityCode);
                    // The model's type is passed under the key "course_type", which the screens read.
                    extra.putString("course_type", commonModel.courseType);
                    RouterActivity.launchActivity(mContext, extra);
                    // Called after the launch, so the current screen goes away only once the next
                    // one has been started.
                    mViewRef.get().onActivityFinish();
                }
            }
        }, currentActivityHash, clickNode);
    }

    public void courseSuspend(int courseId) {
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

            // The toast and finish happen on completion, not in onNext; the model completes only
            // a request whose body has code 200.
            @Override
            public void onCompleted() {
                mViewRef.get().closeProDialog();
                mViewRef.get().showToast("课堂结束");
                mViewRef.get().onActivityFinish();
            }

            @Override
            public void onNext(NullData nullData) {

            }
        }, courseId);
    }
}
