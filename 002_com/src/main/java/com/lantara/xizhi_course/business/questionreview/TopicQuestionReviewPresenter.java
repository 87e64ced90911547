/*
 * Connects the review screen to QuestionReviewModel, which owns all request state. Each getter and
 * setter here only delegates to it, so the model created in init must exist before any of them
 * runs. courseQuestionHistories checks the network, requests one page's question, and maps the
 * model's callbacks onto the view. Start opens the progress dialog, an error or login failure
 * shows a toast and closes it, and success marks the page as loaded and hands the data to that
 * page's fragment.
 */
package com.lantara.xizhi_course.business.questionreview;

import com.lantara.xizhi_common.base.BaseModel;
import com.lantara.xizhi_course.base.CourseCommonPresenter;
import com.lantara.xizhi_course.dto.ResultBean;
import com.lantara.xizhi_course.dto.data.CourseQuestionTeachData;
import com.lorvora.xizhi_net.dto.ErrorData;
import com.lorvora.xizhi_net.dto.ResultData;
import com.lantara.xizhi_homework.utils.NetworkUtil;

public class TopicQuestionReviewPresenter<V extends ITopicQuestionReviewView> extends CourseCommonPresenter<V> {
    private QuestionReviewModel questionReviewModel;
    @Override
    protected void init() {
        super.init();
        questionReviewModel = new QuestionReviewModel(this);
    }


    /**
     * Gives the intent's count until the first successful load, and the server's total after it.
     */
    public int getTotalNum() {
        return questionReviewModel.getTotalNum();
    }

    public void setTotalNum(int totalNum) {
        questionReviewModel.setTotalNum(totalNum);
    }

    public int getQuestionIndex() {
        return questionReviewModel.getQuestionIndex();
    }

    public void setQuestionIndex(int questionIndex) {
        questionReviewModel.setQuestionIndex(questionIndex);
    }

    public void setNextHash(String hash) { questionReviewModel.setNextHash(hash); }

    public String getQuestionHistoryId() {
        return questionReviewModel.getQuestionHistoryId();
    }

    public void setQuestionHistoryId(String questionHistoryId) {
        questionReviewModel.setQuestionHistoryId(questionHistoryId);
    }

    public String getHomeworkCourseHistoryId() {
        return questionReviewModel.getHomeworkCourseHistoryId();
    }

    public void setHomeworkCourseHistoryId(String homeworkCourseHistoryId) {
        questionReviewModel.setHomeworkCourseHistoryId(homeworkCourseHistoryId);
    }

    public int getCourseIndex() {
        return questionReviewModel.getCourseIndex();
    }

    public void setCourseIndex(int courseIndex) {
        questionReviewModel.setCourseIndex(courseIndex);
    }

    public void courseQuestionHistories(final int questionIndex) {
        // Does nothing once the view reference has been cleared.
        if (mViewRef.get() == null) return;
        // The view is cast to Context, so the class that implements it must be a Context, as
        // QuestionReviewActivity is.
        boolean connected = NetworkUtil.isNetworkConnected((android.content.Context) mViewRef.get());
        if (connected) {
            questionReviewModel.courseQuestionHistories(new BaseModel.OnModelListener<ResultData<ResultBean<CourseQuestionTeachData>>>() {
                @Override
                public void onStart() {
                    mViewRef.get().showProDialog();
                }

                @Override
                public void onError(ErrorData errorData) {
                    if (errorData != null)
                        mViewRef.get().showToast(errorData.getMsg());
                    mViewRef.get().closeProDialog();
                }

                @Override
                public void onLogin(ErrorData errorData) {
                    // A login failure is handled like any other error: its message is shown as a
                    // toast and the dialog is closed.
                    onError(errorData);
                }

                @Override
                public void onCompleted() {
                    mViewRef.get().closeProDialog();
                }

                @Override
                public void onNext(ResultData<ResultBean<CourseQuestionTeachData>> resultData) {
                    // Uses the captured questionIndex argument rather than the model's field, so
                    // each response lands on the page that asked for it even when several pages
                    // load at once.
                    mViewRef.get().setVpDataNum(questionReviewModel.getTotalNum(), questionIndex);
                    mViewRef.get().setNextFragmentData(resultData, questionIndex);
                }
            }, getQuestionHistoryId(), getHomeworkCourseHistoryId(), questionIndex, getCourseIndex());
        } else {
            // When offline, no request is made and the page is never recorded as loaded, so
            // selecting it again retries the request.
            mViewRef.get().showToast("当前网络不给力！");
        }
    }
}
