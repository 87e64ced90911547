/*
 * Runs the group-cooperation screen's background work and reports every outcome to the foreground
 * through notifyForeGround. Command messages arriving as ACTION_RECEIVE are mapped to foreground
 * actions by command id. Requests for an editor access code or for material links run blocking
 * HTTP GETs on a worker thread. Screen and photo captures are saved as JPEG files under
 * DCIMFolderPath and media-scanned before the foreground hears of them. Photo uploads are created
 * as calls and kept so they can be cancelled together. The shared fields thread and taskId tie
 * requests together: each new request interrupts the previous thread and takes a fresh taskId, and
 * getAccessCode reports only while its own id is still current.
 */
package com.renvivex.eclass.client.logic;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.commons.utils.BitmapUtils;
import com.renvivex.eclass.client.EClassModule;
import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.helper.FileUploadHelper;
import com.renvivex.eclass.client.helper.UserHelper;
import com.renvivex.eclass.client.model.enow.EnowResponseResource;
import com.renvivex.eclass.client.model.http.AccessCodeResponse;
import com.renvivex.eclass.client.model.http.AcquireEnowUrlRequest;
import com.renvivex.eclass.client.model.http.CapsuleResponse;
import com.renvivex.eclass.client.model.http.EnsModelResponse;
import com.renvivex.eclass.client.model.http.MaterialLinkResponse;
import com.renvivex.eclass.client.model.message.CommandMessage;
import com.renvivex.eclass.client.model.message.quiz.CommitCourseResRequest;
import com.renvivex.eclass.client.model.message.quiz.MaterialInfo;
import com.renvivex.eclass.client.screenshot.BitmapScreenCapture;
import com.renvivex.eclass.client.socket.CommandClient;
import com.renvivex.eclass.client.utils.JsonParseUtil;
import com.renvivex.eclass.client.utils.MessageUtil;
import com.renvivex.eclass.client.utils.SystemUtil;
import com.renvivex.eclass.client.utils.ToastUtils;
import com.renvivex.log.loglib.FLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Works as a dispatcher: the base class hands each action to handleUnBlockAction together with an
 * Object array whose layout depends on the action. Results go back out as foreground actions,
 * often under the same action name.
 */
public class GroupCooperationLogic extends BlockableLogic {
    private static final String TAG = "GroupCooperationLogic";

    /**
     * getAccessCode appends the resource id and "/accessCode" to this path.
     */
    public static final String GET_ACCESSCODE_URL = "api/resource/v1/en/cooperation/";
    /**
     * Read once when the class loads, and sent as the x-app-version header on every request.
     */
    private static final String sVersionCode = SystemUtil.getVersionName(EClassModule.getContext());

    /**
     * Already carries a query string, so getAccessCode adds each further parameter with "&".
     */
    public static final String ENOW_GROUP_COOPERACTION_URL = "easienow/editor?type=teamwork";

    /**
     * Shared by getSchoolBasedMaterialLink and acquireCapsuleUrl, which both append uid + "/link".
     */
    public static final String GET_MATERIAL_RECORDS_URL =
            "api/course/v1/tasks/material/";

    /**
     * acquireEnowUrl appends uid + "/en" to this path.
     */
    private static final String GREEN_URL = "api/course/v1/tasks/";

    /** The school's host; the setting lessons.url points it at another server. */
    private static String host() {
        // Read again on every call, so a changed property takes effect on the next request. Each
        // URL is built by plain concatenation with a path that has no leading slash, so the value
        // has to end with a slash.
        return System.getProperty("lessons.url", "https://school.example//");
    }

    private static final int MSG_TIMEOUT = 837;

    /**
     * Many of these names work in both directions. ACTION_GET_MATERIAL_LINK, for example, arrives
     * with a MaterialInfo list and goes back to the foreground with the same list, now filled in.
     */
    public static final String ACTION_RECEIVE = "GroupCooperationLogic_receive";
    public static final String ACTION_BLOCK = "GroupCooperationLogic_block";
    public static final String ACTION_FINISH = "GroupCooperationLogic_finish";
    public static final String ACTION_START = "GroupCooperationLogic_start";
    public static final String ACTION_CANCEL = "GroupCooperationLogic_cancel";
    public static final String ACTION_ACQUIRE_ENOW_URL = "GroupCooperationLogic_acquire_enow_url";
    public static final String ACTION_GET_MATERIAL_LINK = "GroupCooperationLogicACTION_GET_MATERIAL_LINK";
    public static final String ACTION_COMMIT = "GroupCooperationLogic_commit";
    public static final String ACTION_GREEN_RESULT = "GroupCooperationLogic_green_result";
    public static final String ACTION_GET_COMMIT_STATE = "GroupCooperationLogic_commit_state";
    public static final String ACTION_UPLOAD_PROGRESS_CHANGED = "GroupCooperationLogic_upload_progress_changed";
    public static final String ACTION_UPLOAD_FINISH = "GroupCooperationLogic_upload_finish";
    public static final String ACTION_UPLOAD_PHOTO = "GroupCooperationLogic_upload_photo";
    public static final String ACTION_CANCEL_UPLOAD_PHOTO = "GroupCooperationLogic_cancel_upload_photo";
    public static final String ACTION_COMMIT_STUDENT_ID_RESULT = "GroupCooperationLogiccommit_student_id_result";
    public static final String ACTION_COMMIT_STUDENT_ID = "action_commit_studentid";
    public static final String ACTION_SET_MATERIAL_USED_TIME = "action_set_material_used_time";
    public static final String ACTION_GET_SCHOOL_BASED_MATERIAL_LINK =
            "action_get_school_based_material_link";

    /**
     * Worked out when the class loads. Both capture branches create the folder if it is missing
     * and write a file named after the current time in milliseconds.
     */
    public static String DCIMFolderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)+"/EasiClass/cooperation/";
    public static final String ACTION_SCREEN_CAPTURE = "action_screen_capture";//截取提交内容
    public static final String ACTION_PHOTO_CAPTURE = "action_photo_capture";//直接拍摄截取图片
    public static final String ACTION_SAVE_INSERT = "action_save_insert";//将图片存入插入小组列表
    public static final String ACTION_CANCEL_SCREEN_SHOT = "action_cancel_screen_shot";//取消截屏
    public static final String ACTION_GET_ACCESSCODE = "action_get_accesscode";

    /**
     * Each background request replaces this field with a new UUID, and ACTION_CANCEL sets it to
     * null. getAccessCode compares its own id against it before notifying.
     */
    private String taskId; // 用于标识获取 Enow 地址的请求

    /**
     * getLinks compares MaterialInfo.getResourceType() with these codes. Only the ENOW and CAPSULE
     * types pick their own endpoint; every other value goes through getSchoolBasedMaterialLink.
     */
    private static final int RES_TYPE_VIDEO = 1;
    private static final int RES_TYPE_PIC = 2;
    private static final int RES_TYPE_DOC = 3;
    private static final int RES_TYPE_PPT = 4;
    private static final int RES_TYPE_AUDIO = 5;
    private static final int RES_TYPE_ENOW = 6;
    private static final int RES_TYPE_XLSX = 7;
    private static final int RES_TYPE_PDF = 8;
    private static final int RES_TYPE_CAPSULE = 11;

    /**
     * Holds the most recently started request thread. Starting a new request interrupts the one
     * held here first.
     */
    private Thread thread;

    /**
     * Set from UserHelper on ACTION_COMMIT and in getAccessCode. The handler reads it when it
     * sends the commit-progress request.
     */
    private String studentId;
    private String studentName;
    private String enowCooperactionUrl;
    /**
     * The message what value the main-thread handler acts on.
     */
    public final static int MSG_COMMIT_STUDENT_ID = 1110;

    /**
     * The path most recently handed to an upload call. startUpload marks the previous path for
     * deletion on exit before replacing it.
     */
    private String uploadingFile;
    /**
     * Built in the constructor. Every request uses the blocking execute(), so these calls happen
     * on worker threads.
     */
    private OkHttpClient okHttpClient;
    /**
     * Parses the link, capsule and Enow responses. The access-code response goes through
     * JsonParseUtil instead.
     */
    private Gson gson = new Gson();
    private static final MediaType TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
    *上传的IHttpCall对象集合
    */
    private ArrayList<FileUploadHelper.IHttpCall> uploadCalls = new ArrayList<>();

    /**
     * Bound to the main looper, so the commit-progress message and ACTION_COMMIT_STUDENT_ID_RESULT
     * are sent on the UI thread. removeMessages drops commit messages that are still queued, so
     * several quick ACTION_COMMIT actions cause only one send.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (msg.what == MSG_COMMIT_STUDENT_ID) {
                handler.removeMessages(MSG_COMMIT_STUDENT_ID);
                CommandClient.getInstance().sendMessage(MessageUtil.createCommitProgressRequest(studentId));
                notifyForeGround(new Action(ACTION_COMMIT_STUDENT_ID_RESULT), studentId);
            }
        }
    };

    /**
     * Passes to the base class the action names this logic handles.
     */
    public GroupCooperationLogic(CoreManager manager) {
        super(manager, ACTION_RECEIVE, ACTION_BLOCK, ACTION_FINISH, ACTION_ACQUIRE_ENOW_URL,
                ACTION_GET_MATERIAL_LINK,
                ACTION_COMMIT,
                ACTION_GREEN_RESULT,
                ACTION_UPLOAD_PROGRESS_CHANGED,
                ACTION_UPLOAD_FINISH,
                ACTION_UPLOAD_PHOTO,
                ACTION_GET_ACCESSCODE,
                ACTION_CANCEL_UPLOAD_PHOTO,
                ACTION_SET_MATERIAL_USED_TIME,
                ACTION_GET_SCHOOL_BASED_MATERIAL_LINK,
                ACTION_SCREEN_CAPTURE,
                ACTION_PHOTO_CAPTURE,
                ACTION_SAVE_INSERT,
                ACTION_CANCEL_SCREEN_SHOT);

        // Read and write each time out after three seconds, which limits how long a worker thread
        // can block on one request.
        okHttpClient = new OkHttpClient.Builder()
                .writeTimeout(3, TimeUnit.SECONDS)
                .readTimeout(3, TimeUnit.SECONDS)
                .build();
    }

    @Override
    protected String getBlockAction() {
        return ACTION_BLOCK;
    }

    /**
     * Dispatches on the action name. Each branch casts the elements of objects it needs, so
     * callers must supply the expected types at the expected positions.
     */
    @Override
    protected void handleUnBlockAction(Action action, Object... objects) {
        // objects[0] must be a CommandMessage.
        if(action.equals(ACTION_RECEIVE)) {
            handleReceivedMessage((CommandMessage) objects[0]);
        } else if(action.equals(ACTION_ACQUIRE_ENOW_URL)) {
            // Interrupts the earlier request. The new taskId is set inside run, so a getAccessCode
            // still in progress stops matching and its result is not reported.
            if(thread != null) {
                thread.interrupt();
            }
            thread = new Thread() {
                @Override
                public void run() {
                    taskId = UUID.randomUUID().toString();
                    // objects[0] is the resource id and objects[2] a Boolean for networkSearch;
                    // objects[1] is not read. A null at index 2 fails the unboxing and throws in
                    // the worker thread.
                    getAccessCode(taskId,(String)objects[0], (boolean)objects[2]);
                }
            };
            thread.start();
        } else if (action.equals(ACTION_COMMIT_STUDENT_ID)) {
            // nothing to do for this action here
        } else if(action.equals(ACTION_GET_ACCESSCODE)) {
            // nothing to do for this action here
        } else if(action.equals(ACTION_GET_MATERIAL_LINK)) {
            if(thread != null) {
                thread.interrupt();
            }
            // getLinks writes each link into these MaterialInfo objects in place. The same list is
            // then sent to the foreground, with a null link wherever a lookup failed.
            final List<MaterialInfo> infoList = (List<MaterialInfo>) objects[0];
            thread = new Thread() {
                @Override
                public void run() {
                    taskId = UUID.randomUUID().toString();
                    getLinks(taskId, infoList);
                    notifyForeGround(new Action(ACTION_GET_MATERIAL_LINK), infoList);
                }
            };
            thread.start();
        } else if(action.equals(ACTION_COMMIT)) {
            // Reads the id when the action arrives, and the handler sends it later on the main
            // thread.
            studentId = UserHelper.getInstance().getId();
            handler.sendEmptyMessage(MSG_COMMIT_STUDENT_ID);
        } else if(action.equals(ACTION_CANCEL)) {
            // Once taskId is null, the equals check in a running getAccessCode fails, so its
            // result is not reported even if the interrupt does not stop it.
            taskId = null;
            if(thread != null) {
                thread.interrupt();
            }
        } else if(action.equals(ACTION_UPLOAD_PROGRESS_CHANGED)) {
            // Progress events from the upload calls are passed to the foreground unchanged.
            notifyForeGround(action, objects);
        } else if(action.equals(ACTION_UPLOAD_FINISH)) {
            // When objects[1] is true, an array longer than three also sends a photo-remove
            // request for the id in objects[2]. Otherwise the file at objects[0] is marked for
            // deletion, and the foreground hears about it only when objects[2] is -1.
            if((boolean)objects[1]) {
                if(objects.length > 3) {
                    // 移除图片
                    CommandClient.getInstance().sendMessage(MessageUtil.createPhotoRemoveRequest((String)objects[2]));
                }
                notifyForeGround(action, objects);
            } else {
                new File((String)objects[0]).deleteOnExit();
                if((int)objects[2] == -1) {
                    notifyForeGround(action, objects);
                }
            }
        } else if(action.equals(ACTION_UPLOAD_PHOTO)) {
            // Takes the whole array; startUpload reads indexes 0, 1 and 3.
            startUpload(objects);
        } else if(action.equals(ACTION_CANCEL_UPLOAD_PHOTO)) {
            cancelAllUpload();
        } else if (action.equals(ACTION_SET_MATERIAL_USED_TIME)) {
            // The new thread only replaces taskId, which makes any getAccessCode still running
            // stop reporting.
            if (this.thread != null) {
                this.thread.interrupt();
            }
            this.thread = new Thread() {
                public void run() {
                    GroupCooperationLogic.this.taskId = UUID.randomUUID().toString();
                }
            };
            this.thread.start();
        } else if (action.equals(ACTION_GET_SCHOOL_BASED_MATERIAL_LINK)) {
            if (this.thread != null) {
                this.thread.interrupt();
            }
            this.thread = new Thread() {
                public void run() {
                    GroupCooperationLogic.this.taskId = UUID.randomUUID().toString();
                    // objects[0] is the material uid. The foreground gets a null link when the
                    // request fails for any reason.
                    String link = GroupCooperationLogic.this.getSchoolBasedMaterialLink(GroupCooperationLogic.this.taskId, (String) objects[0]);
                    notifyForeGround(new Action(ACTION_GET_SCHOOL_BASED_MATERIAL_LINK), link);
                }
            };
            this.thread.start();
        } else if (action.equals(ACTION_SCREEN_CAPTURE)) {
            // The crop rectangle is in the coordinates of the captured bitmap. createBitmap throws
            // if the rectangle extends past its edges.
            final Rect rect = (Rect) objects[0];
            new Thread() {
                @Override
                public void run() {
                    Bitmap bitmap = BitmapScreenCapture.capture(EClassModule.getContext());
                    File parentFile = new File(DCIMFolderPath);
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                    // Two captures in the same millisecond get the same name, and the second one
                    // overwrites the first.
                    final File file = new File(parentFile, System.currentTimeMillis() + ".jpg");

                    FLog.info(TAG,"save file: " + file.getAbsolutePath());
                    // For Rect(100, 50, 500, 350) this crops a 400 by 300 region whose top-left
                    // corner is at (100, 50).
                    Bitmap tempBitmap = Bitmap.createBitmap(bitmap, rect.left, rect.top, (rect.right - rect.left),
                            (rect.bottom - rect.top));

                    // The 80 is the compression quality passed to BitmapUtils.
                    BitmapUtils.saveBitmapToSDcard(tempBitmap,
                            file.getAbsolutePath(), 80);

                    // The foreground is notified only after the media scan completes, and this
                    // notice carries no path.
                    MediaScannerConnection.scanFile(EClassModule.getContext(), new String[]{file.getAbsolutePath()},
                            null, new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {
                                    notifyForeGround(new Action(ACTION_SCREEN_CAPTURE));
                                }
                            });
                }
            }.start();
        } else if (action.equals(ACTION_PHOTO_CAPTURE) || action.equals(ACTION_SAVE_INSERT)) {
            new Thread() {
                @Override
                public void run() {
                    // objects[0] must be the Bitmap to save.
                    final Bitmap b = (Bitmap) objects[0];

                    File parentFile = new File(DCIMFolderPath);
                    if (!parentFile.exists()) {
                        try {
                            parentFile.mkdirs();
                        } catch (Exception e) {
                            ToastUtils.showToast(EClassModule.getContext(), R.string.filed_create_failed);
                            e.printStackTrace();
                            return;
                        }
                    }
                    final File file = new File(parentFile, System.currentTimeMillis() + ".jpg");

                    FLog.info(TAG,"save file: " + file.getAbsolutePath());

                    BitmapUtils.saveBitmapToSDcard(b, file.getAbsolutePath(), 80);

                    MediaScannerConnection.scanFile(EClassModule.getContext(), new String[]{file.getAbsolutePath()},
                            null, new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {
                                    // Sends back the same action it received, PHOTO_CAPTURE or
                                    // SAVE_INSERT, along with the scanned path, so the foreground
                                    // can tell which request finished.
                                    notifyForeGround(action, path);
                                }
                            });
                }
            }.start();
        } else if (action.equals(ACTION_CANCEL_SCREEN_SHOT)) {
            // Passes the cancel straight back to the foreground.
            notifyForeGround(action);
        }
    }

    /**
     * Maps the command id to a foreground action. Ids not listed here are ignored.
     */
    private void handleReceivedMessage(CommandMessage message) {
        switch (message.getCommandId()) {
            case 1:
                notifyForeGround(new Action(ACTION_ACQUIRE_ENOW_URL));
                break;
            case 501:
                // Command 501 carries a CommitCourseResRequest, which is passed along as the
                // ACTION_START payload.
                CommitCourseResRequest request = (CommitCourseResRequest)message;
                notifyForeGround(new Action(ACTION_START), request);
                // The base-class flag is set only after ACTION_START has been sent, so the start
                // notice goes out first.
                mIsNotifyBlocked = true;
                break;
            case 502:
                notifyForeGround(new Action(ACTION_FINISH));
                break;
            case 503:
                notifyForeGround(new Action(ACTION_GET_COMMIT_STATE));
                break;
            default:
                break;
        }
    }

   /**
    * Runs on a worker thread and blocks on the GET. On success it sends ACTION_GET_ACCESSCODE with
    * the editor URL. On an HTTP error, a non-zero body code or an IOException it sends the same
    * action with no argument. Every notice is skipped once taskId has changed.
    */
   private void getAccessCode(final String taskId_fromurl,   String resourceId,final boolean networkSearch) {
       // For resourceId "abc", the URL is host() + "api/resource/v1/en/cooperation/abc/accessCode".
       Request.Builder builder =
               new Request.Builder().url(host() + GET_ACCESSCODE_URL + resourceId + "/accessCode")
                       .addHeader("app-key", "YOUR_APP_KEY")
                       .addHeader("Connection", "keep-alive")
                       .addHeader("x-app-code", "YOUR_APP_CODE")
                       .addHeader("x-app-version", sVersionCode)
                       .get();

        // The auth header is added only when a token exists.
        String token = UserHelper.getInstance().getToken();
        if(token != null) {
            builder.addHeader("x-auth-token", token);
        }

        Response response = null;
        try {
            response = okHttpClient.newCall(builder.build()).execute();
            if(response.isSuccessful()) {
                String responseString = response.body().string();
                FLog.info(TAG, "get accessCodeResponse onResponse:" + responseString);
                AccessCodeResponse accessCodeResponse = JsonParseUtil.fromJson(responseString, AccessCodeResponse.class);
                // A successful HTTP status is not enough; the body code must also be 0.
                if(accessCodeResponse.getCode() == 0) {
                    if(taskId_fromurl.equals(taskId)) {
                        studentId = UserHelper.getInstance().getId();
                        studentName = UserHelper.getInstance().getName();
                        // For resource r1, access code A, user id 7, name n and networkSearch
                        // true, the result is host() +
                        // "easienow/editor?type=teamwork&cid=r1&accessCode=A&uid=7&username=n&networkSearch=true".
                        // The values are concatenated as they are.
                        enowCooperactionUrl = host() + ENOW_GROUP_COOPERACTION_URL+ "&cid=" + resourceId + "&accessCode=" +
                                accessCodeResponse.getData().getAccessCode()+"&uid="+studentId+"&username="+studentName+ "&networkSearch="+networkSearch;
                        notifyForeGround(new Action(ACTION_GET_ACCESSCODE), enowCooperactionUrl);
                    }
                } else {
                    Log.d(TAG, "error code:" + accessCodeResponse.getCode());
                    if(taskId_fromurl.equals(taskId)) {
                        notifyForeGround(new Action(ACTION_GET_ACCESSCODE));
                    }
                }
            } else {
                if(taskId_fromurl.equals(taskId)) {
                    notifyForeGround(new Action(ACTION_GET_ACCESSCODE));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            if(taskId_fromurl.equals(taskId)) {
                notifyForeGround(new Action(ACTION_GET_ACCESSCODE));
            }
        } finally {
            if(response != null) {
                // Closing in finally releases the connection on every path, including after an
                // exception.
                response.close();
            }
        }
        // Clears the shared thread reference once the request has finished.
        thread = null;
    }

    /**
     * Looks up each item in turn on the calling worker thread and sets its link to the returned
     * URL, or to null. It passes an empty task id to each lookup.
     */
    private void getLinks(final String taskId_fromurl, List<MaterialInfo> infoList) {
        for(MaterialInfo info : infoList) {
            switch (info.getResourceType()) {
                case RES_TYPE_ENOW:
                    info.setLink(acquireEnowUrl("", info.getUid()));
                    break;
                case RES_TYPE_CAPSULE:
                    info.setLink(acquireCapsuleUrl("", info.getUid()));
                    break;
                default:
                    info.setLink(getSchoolBasedMaterialLink("", info.getUid()));
                    break;
            }
        }
    }

    /**
     * Returns the download URL, or null on an HTTP error, a non-zero body code or an IOException.
     */
    private String getSchoolBasedMaterialLink(String taskId_fromurl, String uid) {
        AcquireEnowUrlRequest req = new AcquireEnowUrlRequest();
        req.setUid(uid);
        Log.i(TAG, "getSchoolBasedMaterialLink url:" + host() + GET_MATERIAL_RECORDS_URL + req.getUid() + "/link");
        Request request = new Request.Builder().url(host() + GET_MATERIAL_RECORDS_URL + req.getUid() + "/link").addHeader("app-key", "YOUR_APP_KEY").addHeader("Connection", "keep-alive").addHeader("x-app-code", "YOUR_APP_CODE").addHeader("x-app-version", sVersionCode).get().build();
        String token = UserHelper.getInstance().getToken();
        if (token != null) {
            // The request has already been built, so the token header is added by rebuilding it
            // through newBuilder.
            request = request.newBuilder().addHeader("x-auth-token", token).build();
        }
        Response response = null;
        try {
            response = this.okHttpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                String responseStr = response.body().string();
                FLog.info(TAG, "getSchoolBasedMaterialLink onResponse:" + responseStr);
                MaterialLinkResponse materialLinkResponse = gson.fromJson(responseStr, MaterialLinkResponse.class);
                if (materialLinkResponse.getCode() == 0) {
                    return materialLinkResponse.getData().getDownloadUrl();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (response != null) {
                response.close();
            }
        }
        return null;
    }

    /**
     * Calls the same "/link" endpoint as getSchoolBasedMaterialLink but parses the body as a
     * CapsuleResponse. It returns the download URL or null.
     */
    private String acquireCapsuleUrl(String taskId_fromurl, String uid) {
        AcquireEnowUrlRequest req = new AcquireEnowUrlRequest();
        req.setUid(uid);
        Request request =
                new Request.Builder().url(host() + GET_MATERIAL_RECORDS_URL + uid + "/link")
                        .addHeader("app-key", "YOUR_APP_KEY")
                        .addHeader("Connection", "keep-alive")
                        .addHeader("x-app-code", "YOUR_APP_CODE")
                        .addHeader("x-app-version", sVersionCode)
                        .addHeader("x-auth-token", UserHelper.getInstance().getToken())
                        .get()
                        .build();

        Response response = null;
        try {
            response = okHttpClient.newCall(request).execute();
            if(response.isSuccessful()) {
                String responseStr = response.body().string();
                FLog.info(TAG, "green check onResponse:" + responseStr);

                CapsuleResponse capsuleResponse = gson.fromJson(responseStr, CapsuleResponse.class);
                if(capsuleResponse.getCode() == 0) {
                    return capsuleResponse.getData().getDownloadUrl();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(response != null) {
                response.close();
            }
        }
        return null;
    }

    /**
     * Returns the show URL when the body code is 0, and null in every other case.
     */
    private String acquireEnowUrl(String taskId_fromurl, String uid) {
        AcquireEnowUrlRequest req = new AcquireEnowUrlRequest();
        req.setUid(uid);
        // For uid "u1", the URL is host() + "api/course/v1/tasks/u1/en", and the result is the show
        // URL rather than a download URL.
        Request request =
                new Request.Builder().url(host() + GREEN_URL + req.getUid() + "/en")
                        .addHeader("app-key", "YOUR_APP_KEY")
                        .addHeader("Connection", "keep-alive")
                        .addHeader("x-app-code", "YOUR_APP_CODE")
                        .addHeader("x-app-version", sVersionCode)
                        .addHeader("x-auth-token", UserHelper.getInstance().getToken())
                        .get()
                        .build();

        Response response = null;
        try {
            response = okHttpClient.newCall(request).execute();
            if(response.isSuccessful()) {
                String responseStr = response.body().string();
                FLog.info(TAG, "green check onResponse:" + responseStr);

                EnsModelResponse ensModelResponse = gson.fromJson(responseStr, EnsModelResponse.class);
                if(ensModelResponse.getCode() == 0) {
                    return ensModelResponse.getData().getShowUrl();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(response != null) {
                response.close();
            }
        }

        return null;
    }

    /**
     * args[0] holds the file paths and args[1] the resources, matched by index; args[3] is the
     * priority and args[2] is not read. Each call reports back through ACTION_UPLOAD_FINISH and
     * ACTION_UPLOAD_PROGRESS_CHANGED and is tagged with its resource id. If args[1] is shorter
     * than args[0], get(i) throws.
     */
    private void startUpload(Object ... args) {
        ArrayList<String> paths = (ArrayList<String>) args[0];
        ArrayList<EnowResponseResource> resourceIds = (ArrayList<EnowResponseResource>) args[1];
        // Earlier calls are dropped from the list without being cancelled.
        uploadCalls.clear();
        for(int i = 0; i < paths.size(); i++) {
            // On the first pass this is the last path from the previous batch; after that it is
            // the previous path in this batch.
            if(uploadingFile != null) {
                File file = new File(uploadingFile);
                file.deleteOnExit();
            }
            uploadingFile = paths.get(i);
            FileUploadHelper.IHttpCall call = FileUploadHelper.getInstance().createQiniuCall(uploadingFile,
                    new Action(ACTION_UPLOAD_FINISH), new Action(ACTION_UPLOAD_PROGRESS_CHANGED),
                    resourceIds.get(i).getWidth(),resourceIds.get(i).getHeight());
            call.setTag(resourceIds.get(i).getId());
            call.setPriority((int) args[3]);
            uploadCalls.add(call);
        }
    }

    /**
     * Cancels every call from the latest batch, then empties the list so a second cancel does
     * nothing.
     */
    private void cancelAllUpload()
    {
        for ( int i=0; i<uploadCalls.size(); i++ )
            uploadCalls.get(i).cancel();

        uploadCalls.clear();
    }

}
