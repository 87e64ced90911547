/*
 * Holds the review screen's request parameters and fetches one question's review data on each
 * call. The presenter writes the launch values through the setters and reads totalNum back; each
 * successful response overwrites totalNum with the server's total. Each call builds a subscriber
 * that reports start, result, errors and completion to the given listener. Only a response that is
 * well formed and has code 200 reaches the listener's onNext.
 */
package com.lantara.xizhi_course.business.questionreview;

import com.lantara.xizhi_common.base.BaseModel;
import com.lantara.xizhi_common.base.BasePresenter;
import com.lantara.xizhi_course.base.CourseBaseModel;
import com.lantara.xizhi_course.dto.ResultBean;
import com.lantara.xizhi_course.dto.data.CourseQuestionTeachData;
import com.lantara.xizhi_course.net.CourseHttpServiceManager;
import com.lorvora.xizhi_net.base.BaseSubscriber;
import com.lorvora.xizhi_net.dto.ErrorData;
import com.lorvora.xizhi_net.dto.ResultData;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public class QuestionReviewModel extends CourseBaseModel {
    private int totalNum;
    private int questionIndex;
    private String questionHistoryId;
    private String homeworkCourseHistoryId;
    private int courseIndex;
    /**
     * Every successful response, appended in arrival order, so positions here follow load order
     * rather than page index.
     */
    private ArrayList<ResultData<ResultBean<CourseQuestionTeachData>>> mDatas;

    public QuestionReviewModel(BasePresenter basePresenter) {
        super(basePresenter);
        currentActivityCode = "question_history";
    }


    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public int getQuestionIndex() {
        return questionIndex;
    }

    public void setQuestionIndex(int questionIndex) {
        this.questionIndex = questionIndex;
    }

    public String getQuestionHistoryId() {
        return questionHistoryId;
    }

    public void setQuestionHistoryId(String questionHistoryId) {
        this.questionHistoryId = questionHistoryId;
    }

    public String getHomeworkCourseHistoryId() {
        return homeworkCourseHistoryId;
    }

    public void setHomeworkCourseHistoryId(String homeworkCourseHistoryId) {
        this.homeworkCourseHistoryId = homeworkCourseHistoryId;
    }

    public int getCourseIndex() {
        return courseIndex;
    }

    public void setCourseIndex(int courseIndex) {
        this.courseIndex = courseIndex;
    }

    /**
     * Issues one request for the question at questionIndex. Results reach the caller only through
     * onModelListener; with a null listener, a response still updates totalNum and mDatas.
     */
    public void courseQuestionHistories(final BaseModel.OnModelListener<ResultData<ResultBean<CourseQuestionTeachData>>> onModelListener, String nextHash, String homeworkHashID, int questionIndex, int courseIndex) {
        BaseSubscriber<ResultData<ResultBean<CourseQuestionTeachData>>> baseSubscriber = new BaseSubscriber<ResultData<ResultBean<CourseQuestionTeachData>>>() {
            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
                // Adds the subscription to the model's shared mSubscription alongside its other
                // requests.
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
            public void onNext(ResultData<ResultBean<CourseQuestionTeachData>> data) {
                // Accepts a response only when the envelope, its ResultBean and the inner data are
                // all non-null and the code is 200; for example, code 500 with a message becomes
                // an error that carries that message.
                if (data != null && data.getData() != null && data.getData().getData() != null) {
                    if (data.getCode() == 200) {
                        ResultBean<CourseQuestionTeachData> resultData = data.getData();
                        // The server's total replaces the count that came from the launch intent.
                        totalNum = resultData.getTotal_num();
                        if (mDatas == null) {
                            mDatas = new ArrayList<>();
                        }
                        mDatas.add(data);
                        if (onModelListener != null) {
                            onModelListener.onNext(data);
                        }
                    } else {
                        // Calls the Throwable-taking onError inherited from BaseSubscriber, not
                        // the ErrorData overload defined above.
                        onError(new Exception(data.getMsg()));
                    }
                } else {
                    onError(new Exception("获取数据异常！"));
                }
            }
        };
        CourseHttpServiceManager.getInstance().courseQuestionHistories(baseSubscriber, null, homeworkHashID, questionIndex, courseIndex);
    }
}
