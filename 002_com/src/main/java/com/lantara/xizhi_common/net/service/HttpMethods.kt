/*
 * Wraps the account, login, social-binding, feedback, download and version-check calls of one
 * shared ICommonService instance. Each method packs its loose arguments into a request DTO and
 * forwards it to the service. Calls made on behalf of a signed-in user pass an
 * "Authorization"-style string built from the current token. Most methods subscribe on the io
 * scheduler, dispose on io and deliver results on the Android main thread. Nothing here stores
 * responses; callers subscribe and read the ResultData themselves.
 */
package com.lantara.xizhi_common.net.service

import android.content.Context
import android.graphics.Point
import android.os.Build
import android.view.WindowManager

import com.blankj.utilcode.util.Utils
import com.lantara.xizhi_common.R
import com.lantara.xizhi_common.bean.AuthSocialInfoData
import com.lantara.xizhi_common.bean.NullData
import com.lantara.xizhi_common.bean.QiniuToken
import com.lantara.xizhi_common.bean.UpdateUserPhoneNumberBean
import com.lantara.xizhi_common.bean.User
import com.lantara.xizhi_common.bean.UserData
import com.lantara.xizhi_common.bean.UtilQaData
import com.lantara.xizhi_common.bean.UtilVersionCheckData
import com.lantara.xizhi_common.dto.request.AuthCaptcha
import com.lantara.xizhi_common.dto.request.AuthLogin
import com.lantara.xizhi_common.dto.request.AuthPasswordForget
import com.lantara.xizhi_common.dto.request.AuthPasswordReset
import com.lantara.xizhi_common.dto.request.AuthProviderRegistration
import com.lantara.xizhi_common.dto.request.AuthProviderRegistrationData
import com.lantara.xizhi_common.dto.request.AuthRegisteration
import com.lantara.xizhi_common.dto.request.AuthSocial
import com.lantara.xizhi_common.dto.request.AuthSocialConnect
import com.lantara.xizhi_common.dto.request.AuthSocialDisconnect
import com.lantara.xizhi_common.dto.request.AuthSocialRegistration
import com.lantara.xizhi_common.dto.request.ChannelLoginParam
import com.lantara.xizhi_common.dto.request.UserNickName
import com.lantara.xizhi_common.dto.request.UserUsername
import com.lantara.xizhi_common.dto.request.UtilFeedback
import com.lantara.xizhi_common.dto.request.UtilVersionCheck
import com.lantara.xizhi_common.utils.MD5Util
import com.lantara.xizhi_common.utils.ResourceUtils
import com.lorvora.xizhi_net.HttpServiceFactory
import com.lorvora.xizhi_net.XiZhiNet
import com.lorvora.xizhi_net.dto.ResultData

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import okhttp3.ResponseBody

object HttpMethods {
    /**
     * Built once, when the object is first touched, and reused by every method below, so all
     * requests share one Retrofit-created service.
     */
    val mCommonService: ICommonService =
        HttpServiceFactory.createRetrofitService(ICommonService::class.java)

    /**
     * Sends the password exactly as given, with no MD5Util step. It applies only subscribeOn and
     * no observeOn, so results are not moved to the main thread and a subscriber must switch
     * threads itself before touching views.
     */
    fun login(
        username: String?,
        password: String?
    ): Observable<ResultData<UserData>> {
        return mCommonService.login(AuthLogin(username, password)).subscribeOn(Schedulers.io())
    }

    fun channelLogin(
        channel: String?,
        code: String?
    ): Observable<ResultData<UserData>> {
        // No token is sent, since this runs before a session exists. unsubscribeOn(io) keeps
        // disposal work off the caller's thread, and observeOn moves emissions to the main thread
        // for UI code.
        return mCommonService.channelLogin(ChannelLoginParam(channel, code)).subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun authCaptchaLogin(
        username: String?,
        captcha: String?
    ): Observable<ResultData<UserData>> {
        // The UserUsername body pairs the account name with the captcha in place of a password.
        // Like login, it has no observeOn, so callbacks are not on the main thread.
        return mCommonService.authCaptchaLogin(
            UserUsername(
                username,
                captcha
            )
        ).subscribeOn(Schedulers.io())
    }

    fun authSocial(
        type: String?,
        openId: String?,
        token: String?,
        nickname: String?,
        avatar: String?,
        unionId: String?,
    ): Observable<ResultData<UserData>> {
        // unionId goes in the last slot of AuthSocial, after avatar, and the argument order must
        // match that constructor.
        val social = AuthSocial(type, openId, token, nickname, avatar, unionId)
        return mCommonService.authSocial(social)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun authLogout(): Observable<ResultData<NullData>> {
        // The token is read at call time, so logout ends whichever session is current when it is
        // invoked.
        return mCommonService.authLogout("Token ${getToken()}").subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun authRegisteration(
        username: String?,
        password: String?,
        captcha: String?,
        phone: String?
    ): Observable<ResultData<UserData>> {
        // The password is passed through untouched here, while authPasswordReset and
        // authPasswordForget hash theirs first.
        return mCommonService.authRegisteration(
            AuthRegisteration(username, password, captcha, phone)
        ).subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }


    fun authCaptcha(
        phone: String?,
        captcha: String?
    ): Observable<ResultData<NullData>> {
        return mCommonService.authCaptcha(AuthCaptcha(phone, captcha)).subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    //validate 是否存在
    fun validateUserPhoneNumber(
        phone: String?,
        captcha: String?
    ): Observable<ResultData<NullData>> {
        // Uses the same AuthCaptcha body as authCaptcha, but this call sends the token, so it is
        // tied to the signed-in account.
        val captchaBody = AuthCaptcha(phone, captcha)
        return mCommonService.validateUserPhoneNumber(
            "Token ${getToken()}", captchaBody
        ).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    }

    //用户修改手机号码
    fun authCaptchaVerify(
        username: String?,
        captcha: String?
    ): Observable<ResultData<NullData>> {
        // Sends a UserUsername body like authCaptchaVerify's sibling userUsername, but returns
        // NullData rather than the updated User.
        val usernameBody = UserUsername(username, captcha)
        return mCommonService.authCaptchaVerify(
            "Token ${getToken()}",
            usernameBody
        ).subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun authPasswordReset(
        password: String?,
        captcha: String?
    ): Observable<ResultData<NullData>> {
        // The new password goes through MD5Util.getMD5String before it is sent, so the server
        // never receives the value as typed here.
        val reset = AuthPasswordReset(MD5Util.getMD5String(password), captcha)
        return mCommonService.authPasswordReset(
            "Token ${getToken()}", reset
        )
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun authPasswordForget(
        username: String?,
        password: String?,
        captcha: String?
    ): Observable<ResultData<UserData>> {
        // No token is sent, because the user cannot sign in while the password is forgotten. The
        // password is hashed the same way as in authPasswordReset, and the reply carries UserData.
        val forget = AuthPasswordForget(username, MD5Util.getMD5String(password), captcha)
        return mCommonService.authPasswordForget(
            forget
        )
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun userNickName(nickName: String?): Observable<ResultData<NullData>> {
        val name = UserNickName(nickName)
        return mCommonService.userNickName("Token ${getToken()}", name)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Returns the raw ResponseBody, not a ResultData wrapper, so the caller reads and stores the
     * bytes itself.
     */
    fun downLoadFile(fileUrl: String?): Observable<ResponseBody> {
        return mCommonService.downLoadFile(fileUrl).subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun utilVersionCheck(
        appVersion: String?,
        bookVersion: String?,
        bookId: String?,
        osType: String?
    ): Observable<ResultData<UtilVersionCheckData>> {
        // Uses the application context from Utils.getApp(), so no Activity has to be passed in.
        val wm =
            Utils.getApp()
                .getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val size = Point()
        // getRealSize fills the Point with the full display size, including areas taken by system
        // bars. A 1080-by-2340 screen gives x = 1080 and y = 2340.
        wm.defaultDisplay.getRealSize(size);
        // The size is encoded as "width*height", for example "1080*2340". big_screen comes from
        // the R.bool.big_screen resource, so it follows whichever resource qualifiers define that
        // value for the device.
        val check =
            UtilVersionCheck(
                appVersion,
                bookVersion,
                bookId,
                osType,
                Build.BRAND,
                Build.MODEL,
                Build.MANUFACTURER,
                "${size.x}*${size.y}",
                ResourceUtils.getBoolean(R.bool.big_screen)
            )
        return mCommonService.utilVersionCheck("Token ${getToken()}", check)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun userMugshot(): Observable<ResultData<QiniuToken>> {
        return mCommonService.userMugshot("Token ${getToken()}")
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * This returns a QiniuToken, like userMugshot. The token is presumably used to upload
     * attachments before utilFeedback sends their URLs.
     */
    fun utilFeedbackUpload(): Observable<ResultData<QiniuToken>> {
        return mCommonService.utilFeedbackUpload("Token ${getToken()}")
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun utilFeedback(
        description: String?,
        urls: ArrayList<String>?
    ): Observable<ResultData<NullData>> {
        // urls may be null or empty. Both are passed straight into UtilFeedback without any check.
        val check =
            UtilFeedback(
                description,
                urls
            )
        return mCommonService.utilFeedback("Token ${getToken()}", check)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The reply wraps an ArrayList of UtilQaData. An empty list simply yields an empty collection
     * in the ResultData.
     */
    fun utilQa(): Observable<ResultData<ArrayList<UtilQaData>>> {
        return mCommonService.utilQa("Token ${getToken()}")
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun authSocialRegistration(
        param: AuthSocialRegistration?
    ): Observable<ResultData<UserData>> {
        // The caller builds the whole AuthSocialRegistration. A null param is forwarded as is,
        // because this method adds nothing to it.
        return mCommonService.authSocialRegistration(param)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun user(): Observable<ResultData<User>> {
        // This fetches the current User for the token read at call time.
        return mCommonService.user("Token ${getToken()}")
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun authSocialInfo(): Observable<ResultData<ArrayList<AuthSocialInfoData>>> {
        // This lists the social accounts linked to the signed-in user, one AuthSocialInfoData per
        // entry.
        return mCommonService.authSocialInfo("Token ${getToken()}")
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun authSocialConnect(
        type: String?,
        openid: String?,
        token: String?,
        nickname: String?,
        avatar: String?
    ): Observable<ResultData<NullData>> {
        // Unlike authSocial, AuthSocialConnect has no unionId. The token header ties the binding
        // to the current account instead of creating a new session.
        val authSocialConnect = AuthSocialConnect(type, openid, token, nickname, avatar)
        return mCommonService.authSocialConnect("Token ${getToken()}", authSocialConnect)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun authSocialDisconnect(
        type: String?
    ): Observable<ResultData<NullData>> {
        // Only the social type is sent. The server picks the account to unlink from the token.
        val authSocialDisconnect = AuthSocialDisconnect(type)
        return mCommonService.authSocialDisconnect("Token ${getToken()}", authSocialDisconnect)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun authProviderRegistration(
        username: String?,
        password: String?,
        source: String?,
        openid: String?,
        token: String?,
        nickname: String?,
        avatar: String?,
        unionid: String?,
    ): Observable<ResultData<UserData>> {
        // The social fields are nested inside AuthProviderRegistration, next to the username and
        // password. The password is not hashed here.
        val authProviderRegistrationData =
            AuthProviderRegistrationData(source, openid, token, nickname, avatar, unionid)
        val authProviderRegistration = AuthProviderRegistration(
            username,
            password,
            authProviderRegistrationData
        )
        return mCommonService.authProviderRegistration(
            "Token ${getToken()}",
            authProviderRegistration
        )
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun authProvider(
        channel: String?,
        code: String?
    ): Observable<ResultData<UserData>> {
        // Reuses the ChannelLoginParam body of channelLogin. This one also sends the current
        // token, so it applies to an already signed-in user.
        val channelLoginParam = ChannelLoginParam(channel, code)
        return mCommonService.authProvider("Token ${getToken()}", channelLoginParam)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun userUsername(
        username: String?,
        captcha: String?
    ): Observable<ResultData<User>> {
        // Same UserUsername body as authCaptchaVerify but a different endpoint. It returns the
        // updated User.
        val usernameBody = UserUsername(username, captcha)
        return mCommonService.userUsername(
            "Token ${getToken()}",
            usernameBody
        ).subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }


    fun userUsernameModify(
        old_username: String?,
        old_captcha: String?,
        new_username: String?
    ): Observable<ResultData<User>> {
        // UpdateUserPhoneNumberBean carries the old username, the captcha for it and the new
        // username, in that constructor order.
        val usernameBody = UpdateUserPhoneNumberBean(old_username, old_captcha, new_username)

        return mCommonService.userUsernameModify(
            "Token ${getToken()}",
            usernameBody
        ).subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Read fresh from XiZhiNet on every request and never cached here. A token stored after login
     * therefore takes effect on the next call.
     */
    private fun getToken() = XiZhiNet.getInstance().token
}
