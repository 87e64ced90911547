/*
 * Lazily created singleton that wraps a Retrofit-built IFeedbackService. The private constructor
 * creates the service once. Each method starts one request, runs it on Schedulers.io() and hands
 * the ResultData or error to the given BaseSubscriber on the Android main thread.
 */
package com.lantara.xizhi_homework.data.model;

import com.lantara.xizhi_homework.data.dto.FeedbackData;
import com.lantara.xizhi_homework.data.dto.RequestFeedbackData;
import com.lantara.xizhi_homework.net.service.IFeedbackService;
import com.lorvora.xizhi_net.HttpServiceFactory;
import com.lorvora.xizhi_net.base.BaseSubscriber;
import com.lorvora.xizhi_net.dto.ResultData;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class FeedbackModel {
    private static FeedbackModel INSTANCE;

    private IFeedbackService feedbackService;

    private FeedbackModel() {
        feedbackService = HttpServiceFactory.createRetrofitService(IFeedbackService.class);
    }

    /**
     * The null check and the assignment are unsynchronized, so the first call is expected to come
     * from a single thread; two racing first calls could each build an instance.
     */
    public static FeedbackModel getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new FeedbackModel();
        }
        return INSTANCE;
    }

    /**
     * Subscribes on Schedulers.io() and delivers to the subscriber on AndroidSchedulers.mainThread().
     * Nothing is returned, so any cancelling has to go through the subscriber.
     */
    public void getFeedbackTags(BaseSubscriber<ResultData<List<FeedbackData>>> subscriber) {
        feedbackService.getFeedbackList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * Uses the same scheduling as getFeedbackTags. data goes unchanged to
     * IFeedbackService.submitFeedback, and the subscriber is typed with raw ResultData, so it
     * receives no typed payload.
     */
    public void submitFeedback(BaseSubscriber<ResultData> subscriber, RequestFeedbackData data) {
        feedbackService.submitFeedback(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
}
