/*
 * Declares the app's HTTP API for Retrofit, one method per endpoint. Each method returns an RxJava
 * Observable that emits the decoded response, mostly wrapped in ResultData with a payload type per
 * endpoint. Calls made for a signed-in user take the Authorization header as an argument, which
 * the caller supplies on every call; the others send only a body. Most paths are relative to the
 * base URL chosen where the Retrofit instance is built. The guide and v2 book paths start with a
 * slash, and downLoadFile takes its whole URL as an argument.
 */
package com.lantara.xizhi_common.net.service;

import com.lantara.xizhi_common.bean.AuthSocialInfoData;
import com.lantara.xizhi_common.bean.GuideData;
import com.lantara.xizhi_common.bean.NullData;
import com.lantara.xizhi_common.bean.PaymentHistoriesData;
import com.lantara.xizhi_common.bean.PaymentPropagandaData;
import com.lantara.xizhi_common.bean.QiniuToken;
import com.lantara.xizhi_common.bean.TeachingMaterialData;
import com.lantara.xizhi_common.bean.UpdateUserPhoneNumberBean;
import com.lantara.xizhi_common.bean.User;
import com.lantara.xizhi_common.bean.UserData;
import com.lantara.xizhi_common.bean.UtilQaData;
import com.lantara.xizhi_common.bean.UtilVersionCheckData;
import com.lantara.xizhi_common.dto.request.AuthCaptcha;
import com.lantara.xizhi_common.dto.request.AuthLogin;
import com.lantara.xizhi_common.dto.request.AuthPasswordForget;
import com.lantara.xizhi_common.dto.request.AuthPasswordReset;
import com.lantara.xizhi_common.dto.request.AuthProviderRegistration;
import com.lantara.xizhi_common.dto.request.AuthRegisteration;
import com.lantara.xizhi_common.dto.request.AuthSocial;
import com.lantara.xizhi_common.dto.request.AuthSocialConnect;
import com.lantara.xizhi_common.dto.request.AuthSocialDisconnect;
import com.lantara.xizhi_common.dto.request.AuthSocialRegistration;
import com.lantara.xizhi_common.dto.request.ChannelLoginParam;
import com.lantara.xizhi_common.dto.request.PaymentAlipay;
import com.lantara.xizhi_common.dto.request.PaymentWechat;
import com.lantara.xizhi_common.dto.request.UserBook;
import com.lantara.xizhi_common.dto.request.UserNickName;
import com.lantara.xizhi_common.dto.request.UserUsername;
import com.lantara.xizhi_common.dto.request.UtilFeedback;
import com.lantara.xizhi_common.dto.request.UtilVersionCheck;
import com.lorvora.xizhi_net.dto.ResultData;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Retrofit generates the implementation at runtime; with the RxJava adapter, the request is sent
 * when the returned Observable is subscribed.
 */
public interface ICommonService {

    /**
     * The leading slash makes Retrofit resolve this against the host root, dropping any path part
     * of the base URL. No Authorization header is sent.
     */
    @GET("/homepage/guide/")
    Observable<ResultData<GuideData>> getGuideData();

    // register or login a user
    @POST("auth/captcha/")
    Observable<ResultData<NullData>> authCaptcha(
        @Body AuthCaptcha body
    );

    /**
     * Unlike authCaptcha, this needs the user's token, and it posts a UserUsername body rather
     * than AuthCaptcha.
     */
    @POST("auth/captcha/verify/")
    Observable<ResultData<NullData>> authCaptchaVerify(
        @Header("Authorization") String Authorization,
        @Body UserUsername body
    );

    // login by phone
    @POST("auth/captcha/login/")
    Observable<ResultData<UserData>> authCaptchaLogin(
        @Body UserUsername body
    );

    /**
     * Password login with no token; the UserData in the result is what later authenticated calls
     * draw their header from.
     */
    @POST("auth/login/")
    Observable<ResultData<UserData>> login(
        @Body AuthLogin body
    );

    // Logout
    @POST("auth/logout/")
    Observable<ResultData<NullData>> authLogout(
        @Header("Authorization") String Authorization
    );

    // password forget
    @POST("auth/password/forget/")
    Observable<ResultData<UserData>> authPasswordForget(
        @Body AuthPasswordForget body
    );

    // password reset
    @POST("auth/password/reset/")
    Observable<ResultData<NullData>> authPasswordReset(
        @Header("Authorization") String Authorization,
        @Body AuthPasswordReset body
    );

    /**
     * Same endpoint as channelLogin; this variant also sends the Authorization header.
     */
    @POST("auth/provider/")
    Observable<ResultData<UserData>> authProvider(
        @Header("Authorization") String Authorization,
        @Body ChannelLoginParam body
    );

    /**
     * Same path as authProvider but sends no Authorization header, for callers that have no token
     * yet.
     */
    @POST("auth/provider/")
    Observable<ResultData<UserData>> channelLogin(
        @Body ChannelLoginParam body
    );

    /**
     * Takes the token plus an AuthProviderRegistration body and returns UserData, like the other
     * registration calls.
     */
    @POST("auth/provider/registration/")
    Observable<ResultData<UserData>> authProviderRegistration(
        @Header("Authorization") String Authorization,
        @Body AuthProviderRegistration body
    );

    //register code
    @POST("auth/registration/")
    Observable<ResultData<UserData>> authRegisteration(
        @Body AuthRegisteration body
    );

    /**
     * Social login with no token; the result carries UserData like the password and phone logins.
     */
    @POST("auth/social/")
    Observable<ResultData<UserData>> authSocial(
        @Body AuthSocial body
    );

    // Connect a link to your WeChat account in the login page
    @POST("auth/social/connect/")
    Observable<ResultData<NullData>> authSocialConnect(
        @Header("Authorization") String Authorization,
        @Body AuthSocialConnect body
    );

    // Disconnect from the third-party login
    @POST("auth/social/disconnect/")
    Observable<ResultData<NullData>> authSocialDisconnect(
        @Header("Authorization") String Authorization,
        @Body AuthSocialDisconnect body
    );

    // Get used third-party(WeChat) login in information
    @GET("auth/social/info/")
    Observable<ResultData<ArrayList<AuthSocialInfoData>>> authSocialInfo(
        @Header("Authorization") String Authorization
    );

    // register a user by Wechat
    @POST("auth/social/registration/")
    Observable<ResultData<UserData>> authSocialRegistration(
        @Body AuthSocialRegistration body
    );

    /**
     * Returns a bare User, not the UserData that the login calls return.
     */
    @GET("user/")
    Observable<ResultData<User>> user(
        @Header("Authorization") String Authorization
    );

    /**
     * Posts the chosen book and gets TeachingMaterialData back, the same payload type as
     * v2BookBooksById.
     */
    @POST("user/book/")
    Observable<ResultData<TeachingMaterialData>> userBook(
        @Header("Authorization") String Authorization,
        @Body UserBook body
    );

    /**
     * Returns a QiniuToken rather than profile data; utilFeedbackUpload returns the same type.
     */
    @GET("user/mugshot/")
    Observable<ResultData<QiniuToken>> userMugshot(
        @Header("Authorization") String Authorization
    );

    // Change user's nick name
    @POST("user/nickname/")
    Observable<ResultData<NullData>> userNickName(
        @Header("Authorization") String Authorization,
        @Body UserNickName body
    );

    // Change user's phone number
    @POST("user/username/")
    Observable<ResultData<User>> userUsername(
        @Header("Authorization") String Authorization,
        @Body UserUsername body
    );

    /**
     * Sends the feedback body with the token; the NullData result means only the ResultData
     * envelope matters.
     */
    @POST("util/feedback/")
    Observable<ResultData<NullData>> utilFeedback(
        @Header("Authorization") String Authorization,
        @Body UtilFeedback body
    );

    /**
     * A GET that returns a QiniuToken, like userMugshot.
     */
    @GET("util/feedback/upload/")
    Observable<ResultData<QiniuToken>> utilFeedbackUpload(
        @Header("Authorization") String Authorization
    );

    /**
     * Returns a list of UtilQaData entries; the token is still required.
     */
    @GET("util/qa/")
    Observable<ResultData<ArrayList<UtilQaData>>> utilQa(
        @Header("Authorization") String Authorization
    );

    /**
     * Posts a UtilVersionCheck body with the token and decodes a UtilVersionCheckData payload.
     */
    @POST("util/version_check/")
    Observable<ResultData<UtilVersionCheckData>> utilVersionCheck(
            @Header("Authorization") String Authorization,
            @Body UtilVersionCheck body
    );

    /**
     * Returns a list of PaymentPropagandaData for the signed-in user.
     */
    @GET("payment/propaganda/")
    Observable<ResultData<ArrayList<PaymentPropagandaData>>> paymentPropaganda(
            @Header("Authorization") String Authorization
    );

    /**
     * The payload is an untyped string-to-string map, so callers read its keys by name.
     */
    @POST("payment/alipay/")
    Observable<ResultData<HashMap<String, String>>> paymentAlipay(
            @Header("Authorization") String Authorization,
            @Body PaymentAlipay body
    );

    /**
     * Returns the raw ResponseBody, not a ResultData. The caller must parse it and close it.
     */
    @POST("payment/wechat/")
    Observable<ResponseBody> paymentWechat(
            @Header("Authorization") String Authorization,
            @Body PaymentWechat body
    );

    /**
     * Returns the signed-in user's payment history as a list.
     */
    @GET("payment/histories/")
    Observable<ResultData<ArrayList<PaymentHistoriesData>>> paymentHistories(
            @Header("Authorization") String Authorization
    );

    /**
     * Same path as authCaptcha, but it sends the Authorization header, so the request is made as
     * the signed-in user.
     */
    @POST("auth/captcha/")
    Observable<ResultData<NullData>> validateUserPhoneNumber(
            @Header("Authorization") String Authorization,
            @Body AuthCaptcha body
    );

    /**
     * Posts an UpdateUserPhoneNumberBean to a path separate from userUsername; both return the
     * updated User.
     */
    @POST("user/username/modify/")
    Observable<ResultData<User>> userUsernameModify(
            @Header("Authorization") String Authorization,
            @Body UpdateUserPhoneNumberBean body
    );
    @GET
    @Streaming
    Observable<ResponseBody> downLoadFile(@Url String url);

    //v2
    @GET("/v2/book/books/{book_id}/")
    Observable<ResultData<TeachingMaterialData>> v2BookBooksById(
            @Header("Authorization") String Authorization,
            @Path("book_id") String book_id
    );
}
