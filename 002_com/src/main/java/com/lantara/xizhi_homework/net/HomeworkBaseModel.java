/*
 * Gives screens one call per homework endpoint. Each wrapper takes the caller's BaseSubscriber
 * plus the ids or request body, calls the matching IHomeworkService method and subscribes. The
 * wrappers return nothing, so the outcome and any cancelling go only through the passed
 * subscriber. All of them share the single homeworkService field and keep no other state between
 * calls.
 */
package com.lantara.xizhi_homework.net;

import com.lantara.xizhi_common.dto.v2studyresponsedata.UserHomeworkData;
import com.lantara.xizhi_homework.data.dto.AnalysisData;
import com.lantara.xizhi_homework.data.dto.AnswerSheetData;
import com.lantara.xizhi_homework.data.dto.AnswerSheetRequestData;
import com.lantara.xizhi_homework.data.dto.MarkErrorData;
import com.lantara.xizhi_homework.data.dto.MethodDto;
import com.lantara.xizhi_homework.data.dto.NoteDto;
import com.lantara.xizhi_homework.data.dto.QuestionData;
import com.lantara.xizhi_homework.data.dto.TopicDto;
import com.lantara.xizhi_homework.data.dto.UserHomeworkPageData;
import com.lantara.xizhi_homework.net.service.IHomeworkService;
import com.lorvora.xizhi_net.base.BaseSubscriber;
import com.lorvora.xizhi_net.dto.ResultData;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Thin wrappers over IHomeworkService. Each one subscribes the caller's subscriber immediately, so
 * the request starts on call. Work is subscribed on the scheduler from Schedulers.io(), and results
 * and errors are delivered on AndroidSchedulers.mainThread().
 */
public class HomeworkBaseModel {
    /**
     * This class never assigns it, so a subclass or other code must set it before any wrapper
     * runs, or the call throws NullPointerException.
     */
    protected IHomeworkService homeworkService;

    public void getHomeworkList(BaseSubscriber<ResultData<UserHomeworkPageData>> resultDataBaseSubscriber, Integer page, Integer type) {
        // This is the only wrapper that also sets unsubscribeOn, so disposing happens on the
        // Schedulers.io() scheduler. A null page or type is left out of the query string by
        // Retrofit.
        homeworkService.getHomeworkList(page, type)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultDataBaseSubscriber);
    }

    /**
     * The id fills the user_homework_id path segment of the info endpoint.
     */
    public void getHomeworkById(String id, BaseSubscriber<ResultData<UserHomeworkData>> resultDataBaseSubscriber) {
        homeworkService.getHomeworkById(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultDataBaseSubscriber);
    }

    /**
     * Both ids go into path segments, homework first and question second, so swapping them asks
     * for a different resource.
     */
    public void getQuestionById(BaseSubscriber<ResultData<QuestionData>> resultDataBaseSubscriber, String userHomeworkId, String questionId) {
        homeworkService.getQuestionById(userHomeworkId, questionId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultDataBaseSubscriber);
    }

    /**
     * Posts to the question answer endpoint and reports only success or failure through a
     * ResultData with no typed payload; submitAnswerSheet posts the same request type to the
     * submit endpoint and returns AnswerSheetData instead.
     */
    public void submitAnswers(BaseSubscriber<ResultData> resultDataBaseSubscriber, String userHomeworkId, AnswerSheetRequestData data) {
        homeworkService.submitAnswers(userHomeworkId, data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultDataBaseSubscriber);
    }

    public void submitAnswerSheet(BaseSubscriber<ResultData<AnswerSheetData>> resultDataBaseSubscriber, String userHomeworkId, AnswerSheetRequestData data) {
        homeworkService.submitAnswerSheet(userHomeworkId, data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultDataBaseSubscriber);
    }

    /**
     * Keyed by a question history id, not a question id; getErrorQuestionAnalysis below takes a
     * question id and uses the error-question endpoint.
     */
    public void getAnalysis(BaseSubscriber<ResultData<AnalysisData>> resultDataBaseSubscriber, String questionHistoryId) {
        homeworkService.getAnalysis(questionHistoryId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultDataBaseSubscriber);
    }

    public void getErrorQuestionAnalysis(BaseSubscriber<ResultData<AnalysisData>> resultDataBaseSubscriber, String questionId) {
        homeworkService.getErrorQuestionAnalysis(questionId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultDataBaseSubscriber);
    }

    /**
     * Takes no arguments, and the list of tags comes back inside ResultData.
     */
    public void getErrorTags(BaseSubscriber<ResultData<List<MarkErrorData>>> resultDataBaseSubscriber){
        homeworkService.getErrorTags()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultDataBaseSubscriber);
    }

    /**
     * Sends the NoteDto as the request body to the same path that getErrorTags reads from.
     */
    public void submitErrorReason(BaseSubscriber<ResultData> resultDataBaseSubscriber, NoteDto noteDto){
        homeworkService.submitErrorReason(noteDto)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultDataBaseSubscriber);
    }

    /**
     * Sent as a form-encoded POST with the id in the method_id field, not as a GET.
     */
    public void getMethod(BaseSubscriber<ResultData<MethodDto>> resultDataBaseSubscriber, String methodId){
        homeworkService.getMethod(methodId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultDataBaseSubscriber);
    }

    /**
     * Same form-encoded POST shape as getMethod, with the id in topic_id.
     */
    public void getTopic(BaseSubscriber<ResultData<TopicDto>> resultDataBaseSubscriber, String topicId){
        homeworkService.getTopic(topicId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultDataBaseSubscriber);
    }

    /**
     * Carries no body, so only the path id tells the server which homework to start.
     */
    public void startHomework(BaseSubscriber<ResultData> resultDataBaseSubscriber , String userHomeworkId){
        homeworkService.startHomework(userHomeworkId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultDataBaseSubscriber);
    }

    /**
     * Reads the scored result for a homework as the same AnswerSheetData type that
     * submitAnswerSheet returns.
     */
    public void getAnswerSheetResult(BaseSubscriber<ResultData<AnswerSheetData>> resultDataBaseSubscriber, String userHomeworkId){
        homeworkService.getAnswerSheetResult(userHomeworkId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultDataBaseSubscriber);
    }

    /**
     * createCourse and courseCreate both send recommend_course_id but hit different endpoints;
     * courseCreate goes to the without-abandon path.
     */
    public void createCourse(BaseSubscriber<ResultData> resultDataBaseSubscriber, String recommendCourseId){
        homeworkService.createCourse(recommendCourseId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultDataBaseSubscriber);
    }

    public void courseCreate(BaseSubscriber<ResultData> resultDataBaseSubscriber, String recommendCourseId){
        homeworkService.courseCreate(recommendCourseId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultDataBaseSubscriber);
    }

    /**
     * Takes a question history id and sends it in the question_history_id form field.
     */
    public void questionCourseCreate(BaseSubscriber<ResultData> resultDataBaseSubscriber, String questionHistoryId){
        homeworkService.questionCourseCreate(questionHistoryId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultDataBaseSubscriber);
    }
}
