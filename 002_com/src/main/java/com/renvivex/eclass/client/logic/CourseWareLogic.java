/*
 * Handles courseware commands from the teacher connection and shows pushed courseware. A push
 * either opens a display straight away (online or local HTTP URL) or first receives the files by
 * group cast into DOWNLOAD_PATH, after which onSuccess opens the local index page with the stored
 * query. Every display opened this way runs a blocking favorite check, and the later collect
 * request also reports a collect status to the foreground. Upload, screenshot and presentation
 * actions are mostly relayed to the foreground. A start-upload action replaces any running upload
 * call, and courseId is shared by push handling, onSuccess and startCollect.
 */
package com.renvivex.eclass.client.logic;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Environment;

import com.google.gson.Gson;
import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.eclass.client.EClassModule;
import com.renvivex.eclass.client.display.CourseWarePushDisplay;
import com.renvivex.eclass.client.helper.ConnectionInfoHelper;
import com.renvivex.eclass.client.helper.DisplayContextHelper;
import com.renvivex.eclass.client.helper.FileUploadHelper;
import com.renvivex.eclass.client.helper.UserHelper;
import com.renvivex.eclass.client.model.http.CheckFavoriteResponse;
import com.renvivex.eclass.client.model.http.CollectResponse;
import com.renvivex.eclass.client.model.http.CourseWareCollectRequest;
import com.renvivex.eclass.client.model.message.CommandMessage;
import com.renvivex.eclass.client.model.message.courseware.CourseWarePushRequest;
import com.renvivex.eclass.client.socket.CommandClient;
import com.renvivex.eclass.client.utils.FridayUtil;
import com.renvivex.eclass.client.utils.MessageUtil;
import com.renvivex.eclass.client.utils.SystemUtil;
import com.renvivex.filegroupcast.FileGroupCastHelper;
import com.renvivex.filegroupcast.IFileGroupCastListener;
import com.renvivex.log.loglib.FLog;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CourseWareLogic extends BlockableLogic implements IFileGroupCastListener {
    private static final String TAG = CourseWareLogic.class.getSimpleName();

    /**
     * Group-cast files are written here, and the udp branch deletes everything in this folder
     * before each new receive.
     */
    private static final String DOWNLOAD_PATH
            = Environment.getExternalStorageDirectory().getPath() + "/EasiClass/.enow/statics/";

    /**
     * Local courseware URLs are this prefix with the pushed part appended directly, with no
     * separator inserted between them.
     */
    private static final String LOCAL_HTML_INDEX
            = "file://" + Environment.getExternalStorageDirectory().getPath() + "/EasiClass/.enow/index.html";

    public static final String ACTION_BLOCK = TAG + "_block";

    public static final String ACTION_RECEIVE = TAG + "_action_receive";
    public static final String ACTION_EXIT = TAG + "_action_exit";
    public static final String ACTION_PRESENTATION = TAG + "_presentation";

    public static final String ACTION_UPLOAD_FINISH = TAG + "_upload_finish";
    /**
     * Not registered with the base constructor; it is only emitted to the foreground when an
     * upload reports failure.
     */
    public static final String ACTION_UPLOAD_FAILED = TAG + "_upload_failed";

    public static final String ACTION_UPLOAD_SCREEN_SHOT = TAG + "_upload_screen_shot";
    /**
     * Emitted only, carrying the outcome of a screenshot capture or its cancellation.
     */
    public static final String ACTION_SAVE_PIC_STATUS = TAG + "_save_status";
    public static final String ACTION_CANCEL_GET_SCREEN = TAG + "_cancel_get_screen";
    public static final String ACTION_CAPTURE_SCREEN_SHOT_SUCCESS = TAG + "_capture_screen";
    public static final String ACTION_UPLOAD_PROGRESS_CHANGED = TAG + "_upload_progress_changed";
    public static final String ACTION_START_UPLOAD = TAG + "_start_upload";
    public static final String ACTION_COLLECT = TAG + "_action_collect";
    /**
     * Emitted only, with one boolean that is true when the course is (or has just been made) a
     * favorite.
     */
    public static final String ACTION_COLLECT_STATUE = TAG + "_collect_statue";

    private final String CHECK_FAVORITE = "api/resource/v1/student/collection/check/exists";

    private OkHttpClient mOkHttpClient;
    private Gson mGson = new Gson();

    private FileUploadHelper.IHttpCall mUploadCall;
    /**
     * Path of the file in the current upload; startUpload replaces it and schedules the previous
     * file for deletion.
     */
    private String mUploadingFile;
    private String resourceUrl;
    /**
     * Read by getResourceName; the instance is created once together with this object.
     */
    private Calendar cal = Calendar.getInstance();
    /**
     * Sent as the resource type in the collect request.
     */
    private final int EN_SOURCE_TYPE = 6;
    /**
     * Sent as the source type in the collect request.
     */
    private final int SOURCE_TYPE = 2;
    /**
     * Set by every push branch and read later by onSuccess and startCollect, so both refer to the
     * most recent push.
     */
    private String courseId;
    private final String COLLECT_URL = "api/resource/v1/student/collection/interact";
    private static final MediaType TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * Sent as the x-app-version header on both HTTP requests.
     */
    private static final String sVersionCode = SystemUtil.getVersionCode(EClassModule.getContext());

    @SuppressWarnings("FieldCanBeLocal")
    private FileGroupCastHelper mFileGroupCastHelper;

    public CourseWareLogic(CoreManager coreManager) {
        // Registers the actions this logic handles; actions it only emits (upload failed, save
        // status, collect status) are left out.
        super(coreManager, ACTION_BLOCK, ACTION_RECEIVE, ACTION_EXIT,
                ACTION_UPLOAD_FINISH, ACTION_UPLOAD_PROGRESS_CHANGED, ACTION_CAPTURE_SCREEN_SHOT_SUCCESS,
                ACTION_START_UPLOAD, ACTION_PRESENTATION, ACTION_CANCEL_GET_SCREEN, ACTION_UPLOAD_SCREEN_SHOT,
                ACTION_COLLECT);
        mFileGroupCastHelper = new FileGroupCastHelper();
        // This object receives the group-cast callbacks, which is how onSuccess runs once a udp
        // push finishes.
        mFileGroupCastHelper.setFileGroupCastListener(this);

        try {
            // Pauses the constructing thread for half a second before the HTTP client is built; an
            // interrupt is only printed.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Both HTTP calls use execute(), so each blocks its caller for up to these 3-second write
        // and read limits, plus OkHttp's default connect timeout.
        mOkHttpClient = new OkHttpClient.Builder()
                .writeTimeout(3, TimeUnit.SECONDS)
                .readTimeout(3, TimeUnit.SECONDS)
                .build();
    }

    @Override
    protected void handleUnBlockAction(Action action, Object... params) {
        if (action.equals(ACTION_RECEIVE)) {
            handleReceiveAction((CommandMessage) params[0]);
        } else if (action.equals(ACTION_UPLOAD_FINISH)) {
            // For an upload finish, params[0] is the local file path, params[1] the success flag
            // and an optional params[2] an identifier for createPhotoRemoveRequest.
            boolean success = (boolean) params[1];
            if (success) {
                // When the identifier is present, the remove request goes to the server before the
                // foreground hears of the success.
                if (params.length >= 3) {
                    CommandClient.getInstance().sendMessage(MessageUtil.createPhotoRemoveRequest((String) params[2]));
                }
                notifyForeGround(action, params);
            } else {
                // On failure the file is only scheduled for deletion at VM exit, and the
                // foreground gets a failure action with no parameters.
                new File((String) params[0]).deleteOnExit();
                notifyForeGround(new Action(ACTION_UPLOAD_FAILED));
            }
        } else if (action.equals(ACTION_UPLOAD_PROGRESS_CHANGED)) {
            notifyForeGround(action, params);
        } else if (action.equals(ACTION_CAPTURE_SCREEN_SHOT_SUCCESS)) {
            // On success the two values after the flag are forwarded unchanged in the save-status
            // action.
            boolean success = (boolean) params[0];
            if (success) {
                notifyForeGround(new Action(ACTION_SAVE_PIC_STATUS), true, params[1], params[2]);
            } else {
                notifyForeGround(new Action(ACTION_SAVE_PIC_STATUS), false);
            }

        } else if (action.equals(ACTION_START_UPLOAD)) {
            startUpload(params);
        } else if (action.equals(ACTION_CANCEL_GET_SCREEN)) {
            // Sends two false values, whereas a failed capture sends one, so the foreground can
            // tell the two cases apart.
            notifyForeGround(new Action(ACTION_SAVE_PIC_STATUS), false, false);
        } else if (action.equals(ACTION_UPLOAD_SCREEN_SHOT)) {
            notifyForeGround(action);
        } else if (action.equals(ACTION_COLLECT)) {
            // The foreground is notified first, and startCollect then runs synchronously within
            // this call.
            notifyForeGround(action);
            startCollect();
        }
    }

    @SuppressLint("DefaultLocale")
    private String getResourceName() {
        // Calendar.MONTH is zero-based, hence the +1; each field is padded to two digits, so 3 May
        // 09:07 yields the prefix followed by 05030907.
        int month = cal.get(Calendar.MONTH) +1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);

        return "课件推送-" +
                String.format("%02d", month) +
                String.format("%02d", day) +
                String.format("%02d", hour) +
                String.format("%02d", minute);
    }

    private String getResourceId(String url) {
        // Returns the text between "&slideId=" (9 characters, hence +9) and the last
        // "&detail-from"; for "...&slideId=abc&detail-from=x" it returns "abc". The URL needs both
        // markers, slideId first, or substring may throw.
        return url.substring(url.indexOf("&slideId=") + 9, url.lastIndexOf("&detail-from"));
    }

    private void startCollect() {
        String resourceName = getResourceName();
        CourseWareCollectRequest request = new CourseWareCollectRequest();
        // courseId is sent as both resource id and source id, and the teacher id is the connection
        // host.
        request.setResourceId(courseId);
        request.setResourceName(resourceName);
        request.setTeacherId(ConnectionInfoHelper.getInstance().getHost());
        request.setSourceId(courseId);
        request.setSourceType(SOURCE_TYPE);
        request.setResourceType(EN_SOURCE_TYPE);
        request.setSubjectCode(ConnectionInfoHelper.getInstance().getSubjectCode());
        // The request object is serialised to JSON with Gson and posted as the body.
        RequestBody body = RequestBody.create(TYPE, mGson.toJson(request));
        String token = UserHelper.getInstance().getToken();
        Request okRequest = new Request.Builder()
                .url(EClassModule.classHost() + COLLECT_URL)
                .addHeader("Content-Type", "application/json")
                .addHeader("x-app-code", "YOUR_APP_CODE")
                .addHeader("x-app-version", sVersionCode)
                .addHeader("x-auth-token", token)
                .post(body).build();
        Response response = null;
        try {
            response = mOkHttpClient.newCall(okRequest).execute();
            // True is reported only when HTTP succeeds, code is 0 and data.success is set; any
            // other response, or an IOException, reports false.
            if (response.isSuccessful()) {
                String data = response.body().string();
                FLog.info(TAG, "collect check onResponse:" + data);
                CollectResponse collectResponse = mGson.fromJson(data, CollectResponse.class);
                if (collectResponse.getCode() == 0) {
                    if (collectResponse.getData().success) {
                        notifyForeGround(new Action(ACTION_COLLECT_STATUE), true);
                    } else {
                        notifyForeGround(new Action(ACTION_COLLECT_STATUE), false);
                    }
                } else {
                    notifyForeGround(new Action(ACTION_COLLECT_STATUE), false);
                }
            } else {
                notifyForeGround(new Action(ACTION_COLLECT_STATUE), false);
            }
        } catch (IOException e) {
            notifyForeGround(new Action(ACTION_COLLECT_STATUE), false);
            e.printStackTrace();
        } finally {
            // Closing the response in finally releases the connection on every path where a
            // response was obtained.
            if (response != null) {
                response.close();
            }
        }
    }

    private void startUpload(Object... params) {
        // Only one upload runs at a time: the previous call is cancelled and its file scheduled
        // for deletion before the new one starts.
        if (mUploadCall != null) {
            mUploadCall.cancel();
        }

        if (mUploadingFile != null) {
            new File(mUploadingFile).deleteOnExit();
        }

        // The file path comes from params[1], not params[0].
        mUploadingFile = (String) params[1];
        // The helper is given the same finish and progress actions that this class registers and
        // handles.
        mUploadCall = FileUploadHelper.getInstance().createCall(mUploadingFile, 0,
                new Action(ACTION_UPLOAD_FINISH), new Action(ACTION_UPLOAD_PROGRESS_CHANGED));
    }

    private void handleReceiveAction(CommandMessage msg) {
        switch (msg.getCommandId()) {
            // courseware push
            case 501:
                CourseWarePushRequest ppt = (CourseWarePushRequest) msg;
                String type = ppt.getType();
                // A null type would throw NullPointerException in this string switch.
                switch (type) {
                    case "http-local":
                        // Replaces the "{ip}" placeholder with the command client's server
                        // address; the result is then appended to LOCAL_HTML_INDEX for the
                        // display.
                        resourceUrl = ppt.getCoursewareUrl().replace("{ip}", CommandClient.getInstance().getServerAddress());
                        courseId = ppt.getCoursewareId();
                        FLog.info(TAG, "receive COMMAND_ID_COURSEWARE_PUSH with: " + type + ", " + resourceUrl);
                        Bundle bundle = new Bundle();
                        bundle.putString("KEY_COURSE_WARE_URL", LOCAL_HTML_INDEX + resourceUrl);
                        bundle.putString("KEY_TASK_ID", courseId);
                        DisplayContextHelper
                                .getInstance()
                                .startDisplay(EClassModule.getContext(), bundle, CourseWarePushDisplay.class);
                        checkFavorite(courseId);
                        // Set only after a display has been started for this push.
                        mIsNotifyBlocked = true;

                        break;
                    case "udp": {
                        // listFiles returns null when the folder does not exist, hence the null
                        // check before deleting old files.
                        File files[] = new File(DOWNLOAD_PATH).listFiles();
                        if (files != null) {
                            for (File x : files) {
                                SystemUtil.deleteFile(x);
                            }
                        }

                        String query = ppt.getCoursewareUrl();
                        courseId = ppt.getCoursewareId();
                        CourseWarePushRequest.GroupCastInfo info
                                = ppt.getMulticastInfo();
                        FLog.info(TAG, "receive COMMAND_ID_COURSEWARE_PUSH with: " + type + ", " + info.toString() + ", " + query);
                        // Initialises the receiver with the cast address and port and the retry
                        // address and port. The query is stored so that onSuccess can rebuild the
                        // URL, because this branch opens no display itself.
                        mFileGroupCastHelper.init(info.getCastIp(),
                                info.getCastPort(),
                                info.getRetryIP(),
                                info.getRetryPort());
                        mFileGroupCastHelper.setQuery(query);
                        mFileGroupCastHelper.receiveFile(DOWNLOAD_PATH);
                        FridayUtil.reportLabelEvent("pad_receive_courseware",
                                ConnectionInfoHelper.getInstance().getHost());
                    }
                    break;
                    // any other type is opened as an online url
                    case "http-online":
                    // Unknown types land here too; bundle is assigned, not declared, because its
                    // declaration in the http-local case is in scope for the whole switch.
                    default:
                        resourceUrl = ppt.getCoursewareUrl();
                        courseId = ppt.getCoursewareId();
                        FLog.info(TAG, "receive COMMAND_ID_COURSEWARE_PUSH with: " + type + ", " + resourceUrl);
                        bundle = new Bundle();
                        bundle.putString("KEY_COURSE_WARE_URL", resourceUrl);
                        bundle.putString("KEY_TASK_ID", courseId);
                        DisplayContextHelper
                                .getInstance()
                                .startDisplay(EClassModule.getContext(), bundle, CourseWarePushDisplay.class);
                        checkFavorite(courseId);
                        mIsNotifyBlocked = true;
                        break;
                }
                break;
            // courseware exit
            case 502:
                FLog.info(TAG, "COMMAND_ID_COURSEWARE_EXIT & closeChannel");
                // Exit closes the group-cast channel and posts lock-on-top as false before
                // notifying the foreground; mIsNotifyBlocked is not changed here.
                mFileGroupCastHelper.closeChannel();
                CoreManager.getInstance().postAction(new Action(TopLockScreenLogic.ACTION_LOCK_ON_TOP), false);
                notifyForeGround(new Action(ACTION_EXIT));
                break;
            // presentation on
            case 503:
                notifyForeGround(new Action(ACTION_PRESENTATION), true);
                break;
            // presentation off
            case 504:
                notifyForeGround(new Action(ACTION_PRESENTATION), false);
                break;
            // Command ids other than 501 to 504 are ignored.
            default:
        }
    }

    private void checkFavorite(final String courseId) {
        String token = UserHelper.getInstance().getToken();
        // courseId is placed in the query string as both sourceId and resourceId without URL
        // encoding.
        Request request = new Request.Builder()
                .url(EClassModule.classHost() + CHECK_FAVORITE + "?sourceId=" + courseId + "&resourceId=" + courseId)
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("x-app-code", "YOUR_APP_CODE")
                .addHeader("x-app-version", sVersionCode)
                .addHeader("x-auth-token", token)
                .get().build();
        Response response = null;
        try {
             response = mOkHttpClient.newCall(request).execute();
             // The body is read before the status is checked, so error responses are logged as
             // well.
             String data = response.body().string();
             FLog.info(TAG, "collect check onResponse:" + data);
             if (response.isSuccessful()) {
                 CheckFavoriteResponse checkFavoriteResponse = mGson.fromJson(data, CheckFavoriteResponse.class);
                 // True only when code is 0 and data.exists is set; every exception, including a
                 // null body or malformed JSON, reports false.
                 if (checkFavoriteResponse.getCode() == 0 && checkFavoriteResponse.getData().exists) {
                     notifyForeGround(new Action(ACTION_COLLECT_STATUE), true);
                 } else {
                     notifyForeGround(new Action(ACTION_COLLECT_STATUE), false);
                 }
             } else {
                 notifyForeGround(new Action(ACTION_COLLECT_STATUE), false);
             }

        } catch (Exception e) {
            notifyForeGround(new Action(ACTION_COLLECT_STATUE), false);
            e.printStackTrace();
        }finally {
            if (response != null) {
                response.close();
            }
        }
    }

    @Override
    protected String getBlockAction() {
        return ACTION_BLOCK;
    }

    @Override
    public void onSuccess() {
        Bundle bundle = new Bundle();
        // Rebuilds the local URL from the query stored at push time. Unlike the push branches,
        // this bundle carries no KEY_TASK_ID.
        resourceUrl = LOCAL_HTML_INDEX + mFileGroupCastHelper.getQuery();
        bundle.putString("KEY_COURSE_WARE_URL", resourceUrl);
        DisplayContextHelper
                .getInstance()
                .startDisplay(EClassModule.getContext(), bundle, CourseWarePushDisplay.class);
        // Uses courseId from the latest push and blocks this callback until the check completes or
        // times out.
        checkFavorite(courseId);
        mIsNotifyBlocked = true;
    }

    @Override
    public void onFailed(int i) {
    }
}
