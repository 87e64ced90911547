/*
 * Declares two feedback calls on one shared path: the POST sends a RequestFeedbackData body and
 * returns a bare ResultData, and the GET returns a list of FeedbackData.
 */
package com.lantara.xizhi_homework.net.service;

import com.lantara.xizhi_homework.data.dto.FeedbackData;
import com.lantara.xizhi_homework.data.dto.RequestFeedbackData;
import com.lorvora.xizhi_net.dto.ResultData;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface IFeedbackService {

    @POST("/util/question/feedback/")
    public Observable<ResultData> submitFeedback(
            @Body RequestFeedbackData data);

    @GET("/util/question/feedback/")
    public Observable<ResultData<List<FeedbackData>>> getFeedbackList();
}
