/*
 * Network model that sends course requests and turns their replies into listener callbacks. Each
 * request builds a BaseSubscriber that stores its Disposable in mSubscription and calls onStart.
 * The subscriber forwards a body with code 200 to onNext, turns any other code into an error built
 * from the body's message, and reports completion. The course type goes with every request and
 * defaults to "normal".
 */
package com.lantara.xizhi_course.base;

import com.lantara.xizhi_common.base.BaseModel;
import com.lantara.xizhi_common.base.BasePresenter;
import com.lantara.xizhi_course.dto.bean.CourseTeachActivityBean;
import com.lantara.xizhi_course.dto.request.CourseTeachActivity;
import com.lantara.xizhi_course.net.CourseHttpServiceManager;
import com.lorvora.xizhi_net.base.BaseSubscriber;
import com.lorvora.xizhi_net.dto.ErrorData;
import com.lorvora.xizhi_net.dto.NullData;
import com.lorvora.xizhi_net.dto.ResultData;

import io.reactivex.disposables.Disposable;

public class CourseCommonModel extends CourseBaseModel {
    /**
     * Public and mutable. Presenters copy it into the next screen's bundle, and getType falls back
     * to "normal" if it is set to null.
     */
    public String courseType = "normal";

    public CourseCommonModel(BasePresenter presenter) {
        super(presenter);
    }

    /**
     * 处理课程
     *
     * @param listener
     * @param code
     * @param clickNode
     */
    public void courseTeachActivity(BaseModel.OnModelListener<CourseTeachActivityBean> listener, String code, Integer clickNode) {
        // Sends the current course type; call teachActivity directly to send a different one.
        teachActivity(listener, code, clickNode, getType());
    }

    /**
     * 处理课程
     *
     * @param listener
     * @param hash
     * @param clickNode
     * @param type      课程类型
     */
    public void teachActivity(final BaseModel.OnModelListener<CourseTeachActivityBean> listener, final String hash, final Integer clickNode, String type) {
        BaseSubscriber<ResultData<CourseTeachActivityBean>> baseSubscriber = new BaseSubscriber<ResultData<CourseTeachActivityBean>>() {
            @Override
            protected void onError(ErrorData t) {
                if (listener != null) {
                    listener.onError(t);
                }
            }

            @Override
            public void onComplete() {
                if (listener != null) {
                    listener.onCompleted();
                }
            }

            @Override
            public void onNext(ResultData<CourseTeachActivityBean> courseTeachActivityBeanResultData) {
                // For example, code 200 passes getData, which may be null, to the listener. Code
                // 500 with msg "x" instead goes to onError as an Exception whose message is "x",
                // and onNext is not called.
                if (courseTeachActivityBeanResultData.getCode() == 200) {
                    if (listener != null) {
                        listener.onNext(courseTeachActivityBeanResultData.getData());
                    }
                } else {
                    this.onError(new Exception(courseTeachActivityBeanResultData.getMsg()));
                }
            }

            @Override
            public void onSubscribe(Disposable d) {
                // The Disposable is stored in mSubscription before the listener hears onStart.
                mSubscription.add(d);
                if (listener != null) {
                    listener.onStart();
                }
            }
        };
        // The hash and clickNode travel together in a CourseTeachActivity request object, and the
        // type is passed separately.
        CourseHttpServiceManager.getInstance().courseTeachActivity(
                baseSubscriber,
                new CourseTeachActivity(hash, clickNode),
                type
        );
    }

    public void courseSuspend(final BaseModel.OnModelListener<NullData> listener, int sessionId) {
        BaseSubscriber<ResultData<NullData>> baseSubscriber = new BaseSubscriber<ResultData<NullData>>() {
            // A non-200 body is already reported as an error, so its completion is not passed on.
            private boolean failed;

            @Override
            protected void onError(ErrorData t) {
                // A null listener is allowed; every callback in both subscribers checks for it.
                if (listener != null) {
                    listener.onError(t);
                }
            }

            @Override
            public void onComplete() {
                if (listener != null && !failed) {
                    listener.onCompleted();
                }
            }

            @Override
            public void onNext(ResultData<NullData> nullDataResultData) {
                if (nullDataResultData.getCode() == 200) {
                    if (listener != null) {
                        listener.onNext(nullDataResultData.getData());
                    }
                } else {
                    // Set before the error is reported, so the onComplete that follows skips
                    // listener.onCompleted. Presenters close the screen only on completion, so a
                    // failed suspend leaves it open.
                    failed = true;
                    this.onError(new Exception(nullDataResultData.getMsg()));
                }
            }

            @Override
            public void onSubscribe(Disposable d) {
                mSubscription.add(d);
                if (listener != null) {
                    listener.onStart();
                }
            }
        };
        // Envelope handling as in teachActivity, but a non-200 body is not completed. sessionId is
        // sent with the current type.
        CourseHttpServiceManager.getInstance().courseSuspend(baseSubscriber, sessionId, getType());
    }

    /**
     * Null-safe read of courseType: null yields "normal", and "x" yields "x".
     */
    private String getType() {
        return this.courseType == null ? "normal" : this.courseType;
    }
}
