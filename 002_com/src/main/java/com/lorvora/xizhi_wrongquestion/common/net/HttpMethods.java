/*
 * Singleton that builds one IWrongQuestionService through HttpServiceFactory and wraps its calls
 * so network work runs on Schedulers.io() and results arrive on the Android main thread. Methods
 * that return an Observable leave subscribing to the caller, and no request is sent until they do.
 * topicQuestionHistory and topicStructure subscribe straight away with the BaseSubscriber passed
 * in. getService exposes the raw service for calls made without these thread settings.
 */
package com.lorvora.xizhi_wrongquestion.common.net;

import com.lorvora.xizhi_net.HttpServiceFactory;
import com.lorvora.xizhi_net.base.BaseSubscriber;
import com.lorvora.xizhi_net.dto.ResultData;
import com.lorvora.xizhi_wrongquestion.common.beans.GradeBean;
import com.lorvora.xizhi_wrongquestion.common.dto.CreateWrongQuestionResult;
import com.lorvora.xizhi_wrongquestion.common.dto.ExportPdfResult;
import com.lorvora.xizhi_wrongquestion.common.dto.ExportWrongQuestionParams;
import com.lorvora.xizhi_wrongquestion.common.dto.QuestionListPageData;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class HttpMethods {
    /**
     * Created on the first getInstance call and reused after that, so every caller shares one
     * service.
     */
    private static HttpMethods INSTANCE;
    private IWrongQuestionService mIWrongQuestionService;

    private HttpMethods() {
        mIWrongQuestionService=HttpServiceFactory.createRetrofitService(IWrongQuestionService.class);
    }

    public static HttpMethods getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new HttpMethods();
        }
        return INSTANCE;
    }

    public IWrongQuestionService getService() {
        return mIWrongQuestionService;
    }

    /**
     * 获取提问机会
     */
    public void topicQuestionHistory(BaseSubscriber<ResponseBody> subscriber) {
        // Subscribes immediately; results arrive on AndroidSchedulers.mainThread() to the given subscriber.
        mIWrongQuestionService.topicQuestionHistory()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 导出错题集
     * */
    public Observable<ResultData<ExportPdfResult>> exportWrongQuestionPdf(ExportWrongQuestionParams paramsData,Map<String, Object> params){
        // paramsData becomes the request body and params the query string, following the service's
        // @Body and @QueryMap annotations.
        return mIWrongQuestionService.exportWrongQuestionPdf(paramsData, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
    * 获取错题列表
    * */
    public Observable<ResultData<QuestionListPageData>> getWrongQuestions(Map<String, Object> params){
        return mIWrongQuestionService.getWrongQuestions(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * *创建重做记录
     * */
    public Observable<ResultData<CreateWrongQuestionResult>> createWrongQuestionRedo(Map<String, Object> params){
        return mIWrongQuestionService.createWrongQuestionRedo(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取知识树结构
     *
     * @param edition 教材
     */
    public void topicStructure(String edition, BaseSubscriber<ResponseBody> subscriber) {
        // With a null edition the body stays an empty string; otherwise JSONObject.quote escapes
        // the value, so an edition of a"b becomes {"edition": "a\"b"} spread over three lines.
        String widget = "";
        if (null != edition) {
            widget = "{\n" +
                    "    \"edition\": " + JSONObject.quote(edition) + "\n" +
                    "}";
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), widget);

        // unsubscribeOn also moves disposal of the call to an IO thread, unlike
        // exportWrongQuestionPdf, getWrongQuestions and createWrongQuestionRedo.
        mIWrongQuestionService.topicStructure(body)
                .subscribeOn(Schedulers.io())  //指定subscribe线程
                .unsubscribeOn(Schedulers.io()) // 指定unSubscribe线程
                .observeOn(AndroidSchedulers.mainThread())  // 指定UI线程
                .subscribe(subscriber);
    }

    /*
     * 获取教材版本
     * */
    public Observable<ResultData<ArrayList<GradeBean>>> getSubjectEdition(){
        // Returned without subscribing, so the caller's subscription triggers the POST; disposal
        // also runs on an IO thread.
        return mIWrongQuestionService.subjectEdition()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
