/*
 * Sends the question-teach request for the course map activity and keeps the server's reply as
 * state for the next call. Each request carries the activity code plus the hash and action from
 * the previous successful reply, so the calls form a chain. A reply overwrites the inherited
 * question id, stage, action, hash and UI action fields. It also stores a course map when its UI
 * actions list one. The listener only gets start, completion and error callbacks, so callers read
 * the map through getCqtCourseMapBean.
 */
package com.lantara.xizhi_course.business.coursemap;

import com.lantara.xizhi_common.base.BaseModel;
import com.lantara.xizhi_common.base.BasePresenter;
import com.lantara.xizhi_course.base.CourseBaseModel;
import com.lantara.xizhi_course.dto.ResultBean;
import com.lantara.xizhi_course.dto.bean.CQTCourseMapBean;
import com.lantara.xizhi_course.dto.data.CourseQuestionTeachData;
import com.lantara.xizhi_course.dto.request.CourseQuestionTeach;
import com.lantara.xizhi_course.net.CourseHttpServiceManager;
import com.lorvora.xizhi_net.base.BaseSubscriber;
import com.lorvora.xizhi_net.dto.ErrorData;
import com.lorvora.xizhi_net.dto.NullData;
import com.lorvora.xizhi_net.dto.ResultData;

import io.reactivex.disposables.Disposable;

public class MapModel extends CourseBaseModel {
    /**
     * Holds the last map received. A reply without a course_map action leaves the earlier map in
     * place.
     */
    private CQTCourseMapBean cqtCourseMapBean;

    MapModel(BasePresenter presenter) {
        super(presenter);
        // Names this screen to the server in every request this model sends.
        currentActivityCode = "course_map";
    }

    public CQTCourseMapBean getCqtCourseMapBean() {
        return cqtCourseMapBean;
    }

    public void courseQuestionTeach(final BaseModel.OnModelListener<NullData> onModelListener, CourseQuestionTeach courseQuestionTeach) {
        courseQuestionTeach.setCurrent_activity(currentActivityCode);
        courseQuestionTeach.setHash(nextHash);
        courseQuestionTeach.setCurrent_action(nextAction);
        BaseSubscriber<ResultData<ResultBean<CourseQuestionTeachData>>> baseSubscriber = new BaseSubscriber<ResultData<ResultBean<CourseQuestionTeachData>>>() {
            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
                // The disposable is added to the inherited mSubscription next to the model's other
                // disposables.
                mSubscription.add(d);
                if (onModelListener != null) {
                    onModelListener.onStart();
                }
            }

            @Override
            public void onComplete() {
                if (onModelListener != null) {
                    onModelListener.onCompleted();
                }
            }

            @Override
            protected void onError(ErrorData errorData) {
                if (onModelListener != null) {
                    onModelListener.onError(errorData);
                }
            }

            @Override
            public void onNext(ResultData<ResultBean<CourseQuestionTeachData>> courseQuestionTeachRd) {
                // A missing response, body or inner data counts as an error and is not processed.
                if (courseQuestionTeachRd == null || courseQuestionTeachRd.getData() == null || courseQuestionTeachRd.getData().getData() == null) {
                    onError(new Exception("获取数据异常！"));
                } else {
                    // Only code 200 updates the chained state. Any other code reports the server
                    // message as an error.
                    if (courseQuestionTeachRd.getCode() == 200) {
                        ResultBean<CourseQuestionTeachData> courseQuestionTeachResultBean = courseQuestionTeachRd.getData();
                        currentQuestionHistoryId = courseQuestionTeachResultBean.getCurrent_question_history_id();
                        currentStage = courseQuestionTeachResultBean.getCurrent_stage();
                        nextAction = courseQuestionTeachResultBean.getAction();
                        nextHash = courseQuestionTeachResultBean.getHash();
                        uiActions = courseQuestionTeachResultBean.getUI_actions();

                        CourseQuestionTeachData courseQuestionTeachData = courseQuestionTeachResultBean.getData();
                        // Each UI action names a piece of data to take from the reply. Only
                        // course_map is handled here, and other actions are skipped.
                        for (String uiAction : uiActions) {
                            switch (uiAction) {
                                case "course_map":
                                    cqtCourseMapBean = courseQuestionTeachData.getCourse_map();
                                    break;
                            }
                        }
                    } else {
                        onError(new Exception(courseQuestionTeachRd.getMsg()));
                    }
                }
            }
        };
        CourseHttpServiceManager.getInstance().courseQuestionTeach(baseSubscriber, courseQuestionTeach);
    }
}
