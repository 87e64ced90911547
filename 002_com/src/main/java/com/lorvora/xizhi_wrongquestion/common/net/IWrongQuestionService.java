/*
 * Retrofit interface whose methods map to relative paths, resolved against the base URL of the
 * Retrofit instance that creates it. Four calls decode the response into ResultData wrappers.
 * topicStructure and topicQuestionHistory return the raw ResponseBody for the caller to parse.
 */
package com.lorvora.xizhi_wrongquestion.common.net;

import com.lorvora.xizhi_net.dto.ResultData;
import com.lorvora.xizhi_wrongquestion.common.beans.GradeBean;
import com.lorvora.xizhi_wrongquestion.common.dto.CreateWrongQuestionResult;
import com.lorvora.xizhi_wrongquestion.common.dto.ExportPdfResult;
import com.lorvora.xizhi_wrongquestion.common.dto.ExportWrongQuestionParams;
import com.lorvora.xizhi_wrongquestion.common.dto.QuestionListPageData;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface IWrongQuestionService {
    /**
     * 导出错题集
     */
    @POST("error-question/export/")
    Observable<ResultData<ExportPdfResult>> exportWrongQuestionPdf(@Body ExportWrongQuestionParams params, @QueryMap Map<String, Object> options);

    /**
     * 错题列表
     */
    @GET("error-question/error-questions/")
    Observable<ResultData<QuestionListPageData>> getWrongQuestions(@QueryMap Map<String, Object> options);

    /**
     * 创建重做记录
     */
    @POST("error-question/user-homework/create/")
    Observable<ResultData<CreateWrongQuestionResult>> createWrongQuestionRedo(@Body Map<String, Object> options);

    /**
     * The caller supplies a prebuilt RequestBody, so no converter runs on the outgoing data.
     */
    @POST("topics/topic/structure/")
    Observable<ResponseBody> topicStructure(@Body RequestBody body);

    @GET("score/topics/question-history/")
    Observable<ResponseBody> topicQuestionHistory();

    /**
     * A POST that sends no body; the result list arrives inside ResultData.
     */
    @POST("topics/topic/edition/")
    Observable<ResultData<ArrayList<GradeBean>>> subjectEdition();
}
