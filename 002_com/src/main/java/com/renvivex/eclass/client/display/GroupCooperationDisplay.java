/*
 * Runs a group cooperation task as a web page inside a display, and bridges the page's requests to
 * core actions and upload results back to the page. handleIntent reads the task request, fills the
 * sidebar and asks the logic for the page address, which comes back through
 * "action_get_accesscode" and is loaded on the main thread. Page requests pass from scriptListener
 * through dispatchMessage into messageHandler. That handler opens the camera, the album picker or
 * the web search view, and remembers the request headers. uploadFile and uploadFiles fill the
 * parallel lists filePaths and resources and post the batch. Each
 * "GroupCooperationLogic_upload_finish" callback then updates a resource's status and pushes the
 * whole list to the page under the remembered headers.
 */
package com.renvivex.eclass.client.display;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.clvlib.observer.ActionCallback;
import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.activity.img.ImagePickerActivity;
import com.renvivex.eclass.client.dialog.ProgressDialog;
import com.renvivex.eclass.client.helper.ConnectionInfoHelper;
import com.renvivex.eclass.client.helper.DisplayContextHelper;
import com.renvivex.eclass.client.logic.TakePhotoLogic;
import com.renvivex.eclass.client.model.enow.EnowRequestBean;
import com.renvivex.eclass.client.model.enow.EnowRequestData;
import com.renvivex.eclass.client.model.enow.EnowRequestDataBody;
import com.renvivex.eclass.client.model.enow.EnowRequestHeaders;
import com.renvivex.eclass.client.model.enow.EnowResponseFunctions;
import com.renvivex.eclass.client.model.enow.EnowResponseResource;
import com.renvivex.eclass.client.model.http.EnsModelResponse;
import com.renvivex.eclass.client.model.message.quiz.CommitCourseResRequest;
import com.renvivex.eclass.client.model.message.quiz.MaterialInfo;
import com.renvivex.eclass.client.utils.FridayUtil;
import com.renvivex.eclass.client.utils.ToastUtils;
import com.renvivex.eclass.client.view.NetDataView;
import com.renvivex.eclass.client.view.exam.EnowSideBar;
import com.renvivex.eclass.client.view.remotescreen.CheckableButton;
import com.renvivex.eclass.client.view.web.ENJSCallListener;
import com.renvivex.eclass.client.view.web.EnowWebView;
import com.renvivex.eclass.client.view.web.SendActionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 小组合作作业
 */
public class GroupCooperationDisplay extends BaseInteractModuleDisplay implements ActionCallback, EnowWebView.OnWebViewListener, SendActionListener {
    /**
     * Set by readIntentData. buildFunctions checks it for null because the page can ask for
     * functions before an intent has been read.
     */
    private CommitCourseResRequest request;
    private String resId;
    private EnowWebView webView;
    /**
     * Copied from the request so that a retried address request in callback sends the same web
     * search flag as the first one.
     */
    private boolean webSearch = false;

    private int defaultType = 2;


    private View rootView;
    private CheckableButton uploadButton;
    private FrameLayout uploadButtonContainer;
    private Gson gson = new Gson();
    private ProgressDialog progressDialog;

    /**
     * Headers of the latest takePhoto, photoAlbum or searchByWeb request from the page. Every
     * "common.sendUploadStatus" push reuses them, so status updates answer that latest request.
     * They stay null until one of those requests arrives.
     */
    private EnowRequestHeaders headers;


    /**
     * Set once "GroupCooperationLogic_commit_state" arrives. refreshUploadButton reads it, and
     * onPageFinish calls that method, so a commit that comes before the page finishes is still
     * shown on the button.
     */
    private boolean committed = false;


    /**
     * Parallel to filePaths: entry i describes the file at filePaths.get(i). Both lists are
     * cleared at the start of every batch, so a finish callback carrying an id from an earlier
     * batch matches nothing.
     */
    private ArrayList<EnowResponseResource> resources = new ArrayList<>();
    /**
     * Paths of files whose upload failed. common.requestReupload passes this list to uploadFiles as the new
     * batch.
     */
    private ArrayList<String> failedIds = new ArrayList<>();
    private DrawerLayout drawerLayout;
    private EnowSideBar sideBar;
    private String taskId;

    private NetDataView netDataView;


    /**
     * The request is stored under "key_course_ware_id", the same key readIntentData reads it back
     * from.
     */
    public static void start(Context context, CommitCourseResRequest courseWareId) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_course_ware_id", courseWareId);
        DisplayContextHelper.getInstance().startDisplay(context, bundle, GroupCooperationDisplay.class);
    }

    @Override
    public View createView() {
        rootView = View.inflate(context, R.layout.view_enow_webview, null);
        // Inserted photos go to their own handler, which uploads the path at once. All other
        // actions share callback. release removes both groups.
        registerActions(this::onInsertPhotoAction, TakePhotoLogic.ACTION_INSERT_PHOTO);
        registerActions(this,
                "GroupCooperationLogic_finish",
                "GroupCooperationLogic_start",
                "GroupCooperationLogic_upload_finish",
                "GroupCooperationLogic_acquire_enow_url",
                "GroupCooperationLogiccommit_student_id_result",
                "action_get_accesscode",
                "ExamLogic_cancel",
                TakePhotoLogic.ACTION_CANCEL_TAKING_PHOTO,
                "GroupCooperationLogic_commit_state",
                "action_photo_capture",
                "action_save_insert",
                "action_cancel_screen_shot"
        );
        // webView must be assigned by initViews before bindScriptListener attaches the listener to
        // it. initDrawer needs rootView, which is inflated just above.
        initViews();
        bindScriptListener();
        initDrawer();
        return rootView;
    }

    /**
     * args[0] is the photo path. It is uploaded on its own as type 1 and replaces any batch still
     * shown.
     */
    private void onInsertPhotoAction(Action action, Object ...args) {
        String path = (String) args[0];
        uploadFile(path, 1);
    }

    /**
     * Every message from the page goes through dispatchMessage, so it is handled on
     * messageHandler's thread and not on the bridge's calling thread.
     */
    private ENJSCallListener scriptListener = this::dispatchMessage;

    @Override
    public void handleIntent(Intent intent) {
        // The sidebar needs sideBar from createView and request from readIntentData.
        // readIntentData must therefore run before the material lists are built.
        FridayUtil.reportLabelEvent("cooperation_show_task", ConnectionInfoHelper.getInstance().getSubject());
        readIntentData(intent);
        List<MaterialInfo> list = new ArrayList<>();
        list.addAll(request.getMaterials());
        list.addAll(request.getEnMaterials());
        sideBar.bind(context, list, resId, request.getTaskName(), request.getTaskClaim());
    }

    /**
     * 上传图片
     *
     * @param data 上传数据
     * @param type 拍照，截屏，还是上传重传
     */
    private void uploadFiles(ArrayList<String> data, int type) {
        // An empty batch posts nothing and leaves failedIds untouched, so a reupload request with
        // no failed files does nothing.
        if (data.isEmpty()) {
            return;
        }
        // The paths are copied into filePaths before failedIds is cleared at the end. data can be
        // failedIds itself when a reupload is requested, and the copy keeps that batch alive.
        filePaths.clear();
        resources.clear();
        for (int j = 0; j < data.size(); j++) {
            filePaths.add(data.get(j));
        }
        for (int i = 0; i < filePaths.size(); i++) {
            EnowResponseResource resource = new EnowResponseResource();
            resource.setStatus(0);
            resource.setId(UUID.randomUUID().toString());
            // The format is the text after the last dot, so "/sd/pic.jpg" gives "jpg". A path with
            // no dot gives lastIndexOf -1, substring(0), and the whole path is used.
            resource.setFormat(filePaths.get(i).substring(filePaths.get(i).lastIndexOf(".") + 1));
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the bounds are decoded, so no pixel memory is allocated. If the file cannot be
            // decoded, BitmapFactory sets outWidth and outHeight to -1, and those values reach the
            // page.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePaths.get(i), options);
            resources.add(resource);
            resources.get(i).setHeight(options.outHeight);
            resources.get(i).setWidth(options.outWidth);
        }
        // The logic receives the resource ids created here. Its upload_finish callbacks return
        // them in args[3] so that callback can find the matching entry.
        CoreManager.getInstance().postAction(new Action("GroupCooperationLogic_upload_photo"), filePaths, resources, taskId, type);
        EnowRequestData enowRequestData = new EnowRequestData();
        enowRequestData.setCode(200);
        EnowRequestDataBody body = new EnowRequestDataBody();
        body.setResources(resources);
        body.setType(type);
        enowRequestData.setBody(body);
        // Every resource starts at status 0, and the page gets that state right away, before any
        // upload has finished.
        webView.sendRequestCallback("common.sendUploadStatus", headers, enowRequestData);
        // Failures from the previous batch are dropped. Only failures reported for this new batch
        // will be retried later.
        failedIds.clear();
    }


    private List<String> selectedPaths = new ArrayList<>();

    /**
     * 上传单个文件
     *
     * @param path 文件路径
     */
    private void uploadFile(String path, int type) {
        // Single-path version of uploadFiles with the same resource building. Callers pass type 1
        // for an inserted photo and type 2 for a saved search screenshot.
        filePaths.clear();
        filePaths.add(path);
        resources.clear();
        for (int i = 0; i < filePaths.size(); i++) {
            EnowResponseResource resource = new EnowResponseResource();
            resource.setStatus(0);
            resource.setId(UUID.randomUUID().toString());
            resource.setFormat(filePaths.get(i).substring(filePaths.get(i).lastIndexOf(".") + 1));
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePaths.get(i), options);
            resources.add(resource);
            resources.get(i).setHeight(options.outHeight);
            resources.get(i).setWidth(options.outWidth);
        }
        CoreManager.getInstance().postAction(new Action("GroupCooperationLogic_upload_photo"), filePaths, resources, taskId, type);
        EnowRequestData enowRequestData = new EnowRequestData();
        enowRequestData.setCode(200);
        EnowRequestDataBody body = new EnowRequestDataBody();
        body.setResources(resources);
        body.setType(type);
        enowRequestData.setBody(body);
        webView.sendRequestCallback("common.sendUploadStatus", headers, enowRequestData);
        failedIds.clear();
    }

    /**
     * 绑定javascript注册监听对象
     */
    private void bindScriptListener() {
        webView.setScriptListener(scriptListener);
    }

    private void initDrawer() {
        drawerLayout = rootView.findViewById(R.id.drawer_layout);
        drawerLayout.setFitsSystemWindows(false);
        // Locked closed, so the user cannot swipe the drawer open. It opens only on the page's
        // "teamwork.openResourcePreview" and is closed again in onPause.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }
        });
    }

    private void readIntentData(Intent intent) {
        Boolean louLiu = false;
        if (intent != null) {
            request = (CommitCourseResRequest) intent.getSerializableExtra("key_course_ware_id");
            resId = request.getEnowCooperations().getResId();
            taskId = request.getTaskId();
            webSearch = request.isWebSearch();
            // The address arrives asynchronously through "action_get_accesscode" in callback. The
            // louLiu flag is always sent as false.
            sendAction(new Action("GroupCooperationLogic_acquire_enow_url"), resId, louLiu, request.isWebSearch());
        }
        // Sent even when the intent is null.
        sendAction(new Action("GroupCooperationLogic_block"), false);
    }

    private void initViews() {
        uploadButton = rootView.findViewById(R.id.remote_screen_upload_button);
        uploadButton.setOnClickListener(this::onUploadClick);
        webView = rootView.findViewById(R.id.base_webView);
        webView.setOnWebViewListener(this);
        sideBar = rootView.findViewById(R.id.enow_sidebar);
        uploadButtonContainer = rootView.findViewById(R.id.remote_screen_upload_button_container);
        netDataView = rootView.findViewById(R.id.net_data_view);
        netDataView.setSendActionListener(this);
    }

    /**
     * The button stays disabled with the uploading view showing until a commit result or
     * "GroupCooperationLogic_commit_state" restores it.
     */
    private void onUploadClick(View v) {
        uploadButton.setText("");
        uploadButton.setClickable(false);
        uploadButton.setIsCheck(false);
        rootView.findViewById(R.id.uploading_view).setVisibility(View.VISIBLE);
        sendAction(new Action("GroupCooperationLogic_commit"));
    }


    @Override
    public void restoreState(Bundle bundle) {
        if (bundle != null) {
            // Saved paths under "data" are uploaded again as one type 1 batch.
            ArrayList<String> filePath = bundle.getStringArrayList("data");
            uploadFiles(filePath, 1);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        private EnowRequestData responseData;

        @Override
        public void handleMessage(Message msg) {
            EnowRequestBean bean = (EnowRequestBean) msg.obj;
            switch (bean.getType()) {
                case "common.requestFunctions":
                    //扩展功能
                    responseData = new EnowRequestData();
                    responseData.setCode(200);
                    responseData.setBody(buildFunctions(webView));
                    webView.sendRequestCallback("common.requestFunctions", bean.getHeaders(), responseData);
                    break;
                case "common.requestTakePhoto":
                    //直接拍照
                    headers = bean.getHeaders();
                    Bundle bundle = new Bundle();
                    bundle.putString("register_key", "ExamLogic_photo");
                    bundle.putString("function_key", "function_only_camera");
                    DisplayContextHelper.getInstance().startDisplay(context, bundle, TakePhotoInLocalDisplay.class);
                    break;
                case "common.requestPhotoAlbum":
                    //相册
                    headers = bean.getHeaders();
                    // The picker allows up to 9 images and uses requestCode.
                    ImagePickerActivity.Companion.start(GroupCooperationDisplay.this, 9, requestCode);
                    break;
                case "common.searchByWeb":
                    headers = bean.getHeaders();
                    // The search view reports back through "action_photo_capture" or
                    // "action_save_insert" in callback.
                    netDataView.setVisibility(View.VISIBLE);
                    break;
                case "common.cancelUpload":
                    CoreManager.getInstance().postAction(new Action("GroupCooperationLogic_cancel_upload_photo"));
                    webView.sendRequestCallback("common.cancelUpload", bean.getHeaders(), responseData);
                    break;
                case "common.requestReupload":
                    //重传
                    uploadFiles(failedIds, 1);
                    break;
                case "teamwork.sendSidebarStatus":
                    break;
                case "teamwork.openResourcePreview":
                    // Drawer opening is only done here, because initDrawer locks it against
                    // swipes.
                    drawerLayout.openDrawer(sideBar);
                    break;
            }
        }
    };
    private Map<String, EnsModelResponse> responseCache = new HashMap<>();

    @Override
    public void callback(Action action, Object... args) {
        if (isAction(action, "GroupCooperationLogic_finish")) {
            finish();
        } else if (isAction(action, "GroupCooperationLogiccommit_student_id_result")) {
            uploadButton.setClickable(true);
            uploadButton.setIsCheck(true);
            uploadButton.setText(context.getResources().getString(R.string.commit));
            ToastUtils.showToast(context, R.string.commit_success);
            rootView.findViewById(R.id.uploading_view).setVisibility(View.GONE);
        }  else if (isAction(action, "GroupCooperationLogic_acquire_enow_url")) {
            // args[0] is the key and args[1] the response.
            EnsModelResponse response = (EnsModelResponse) args[1];
            responseCache.put((String) args[0], response);
        } else if (isAction(action, "action_get_accesscode")) {
            // An empty reply means no address yet, so the same request is sent again with the
            // stored resId and webSearch.
            if (args.length == 0) {
                sendAction(new Action("GroupCooperationLogic_acquire_enow_url"), resId, false, webSearch);
                return;
            }
            url = (String) args[0];
            Log.i("GroupCooperationDisplay", "EnowWebView url:" + url);
            // WebView methods must run on the main thread, so loading is posted to the main
            // looper.
            new Handler(Looper.getMainLooper()).post(this::loadUrl);
        } else if (isAction(action, "GroupCooperationLogic_upload_finish")) {
            // Argument layout: args[1] is the success flag, args[2] the uploaded URL, args[3] the
            // resource id and args[4] the upload type.
            if ((boolean) args[1]) {
                if (args.length > 3) {
                    // The resource with the matching id gets the URL and status 1. The page then
                    // receives the whole list again, not only the changed entry.
                    for (int i = 0; i < resources.size(); i++) {
                        if (resources.get(i).getId().equals((String) args[3])) {
                            String url = (String) args[2];
                            resources.get(i).setUrl(url);
                            resources.get(i).setStatus(1);
                        }
                    }
                    //构建EnowRequestData并发送到jsBridge
                    EnowRequestData enowRequestData = new EnowRequestData();
                    enowRequestData.setCode(200);
                    EnowRequestDataBody body = new EnowRequestDataBody();
                    body.setResources(resources);
                    body.setType((int) args[4]);
                    enowRequestData.setBody(body);
                    webView.sendRequestCallback("common.sendUploadStatus", headers, enowRequestData);
                }
            } else {
                // Only a resource still at status 0 is marked -1 and queued. A repeated failure
                // for the same id does not add its path twice. For example, in a batch of [a.jpg,
                // b.jpg] where b fails, statuses become [0, -1] and failedIds becomes [b.jpg]. A
                // reupload then starts a new batch with only b.jpg.
                for (int i = 0; i < resources.size(); i++) {
                    if (resources.get(i).getId().equals((String) args[3])) {
                        if (resources.get(i).getStatus() == 0) {
                            resources.get(i).setStatus(-1);
                            EnowRequestData enowRequestData = new EnowRequestData();
                            enowRequestData.setCode(200);
                            EnowRequestDataBody body = new EnowRequestDataBody();
                            body.setResources(resources);
                            body.setType((int) args[4]);
                            enowRequestData.setBody(body);
                            webView.sendRequestCallback("common.sendUploadStatus", headers, enowRequestData);
                            // filePaths and resources share indexes, so index i gives the path of
                            // the failed resource.
                            failedIds.add(filePaths.get(i));
                        }
                    }
                }
            }
        } else if (isAction(action, "ExamLogic_cancel")) {
            // Cancelling a photo sends an empty list with type 1. Cancelling a screenshot sends
            // type 2, so the page can end its pending state.
            sendUploadStatus(1);

        } else if (isAction(action, TakePhotoLogic.ACTION_CANCEL_TAKING_PHOTO)) {
            sendUploadStatus(1);

        } else if (isAction(action, "action_cancel_screen_shot")) {
            sendUploadStatus(2);

        } else if (isAction(action, "GroupCooperationLogic_commit_state")) {
            committed = true;
            refreshUploadButton();
        } else if (isAction(action, "action_photo_capture")) {

            ToastUtils.showToast(context, R.string.remote_screenshot_save_success);
            netDataView.hideScreenShot();
            netDataView.setVisibility(View.GONE);
        } else if (isAction(action, "action_save_insert")) {
            netDataView.hideScreenShot();
            netDataView.setVisibility(View.GONE);
            String photoPath = (String) args[0];
            // The saved screenshot is uploaded as a single type 2 file after the search view is
            // hidden.
            uploadFile(photoPath, 2);
        }

    }

    private void loadUrl() {
        webView.loadUrl(url);
    }

    @Override
    public void onPageStart() {
    }

    /**
     * Filled by the "action_get_accesscode" callback and read by loadUrl on the main thread.
     */
    private String url;

    @Override
    public void onResourceLoad() {

    }

    //发送upload状态
    private void sendUploadStatus(int type) {
        EnowRequestData data = new EnowRequestData();
        data.setCode(200);
        EnowRequestDataBody body = new EnowRequestDataBody();
        body.setResources(new ArrayList<>());
        body.setType(type);
        data.setBody(body);
        webView.sendRequestCallback("common.sendUploadStatus", headers, data);
    }

    /**
     * Does nothing until a commit state has arrived. Before that the button keeps whatever
     * onUploadClick left.
     */
    private void refreshUploadButton() {
        if (committed) {
            uploadButton.setClickable(true);
            uploadButton.setIsCheck(true);
            uploadButton.setText(context.getResources().getString(R.string.commit));
            rootView.findViewById(R.id.uploading_view).setVisibility(View.GONE);
        }
    }

    @Override
    public void release() {
        dismissProgress();
        removeActions("GroupCooperationLogic_finish",
                "GroupCooperationLogic_start",
                "GroupCooperationLogic_upload_finish",
                "GroupCooperationLogic_acquire_enow_url",
                "GroupCooperationLogiccommit_student_id_result",
                "action_get_accesscode",
                "ExamLogic_photo",
                "ExamLogic_cancel",
                TakePhotoLogic.ACTION_CANCEL_TAKING_PHOTO,
                TakePhotoLogic.ACTION_INSERT_PHOTO,
                "GroupCooperationLogic_commit_state",
                "action_photo_capture",
                "action_save_insert",
                "action_cancel_screen_shot");
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

    }



    @Override
    public int getType() {
        return 2;
    }


    @Override
    public View getView() {
        return rootView;
    }

    private void dispatchMessage(EnowRequestBean bean) {
        // Only hands the bean to messageHandler. All handling of the request happens in
        // handleMessage.
        Message message = new Message();
        message.obj = bean;
        messageHandler.sendMessage(message);
    }

    /**
     * 获取扩展功能
     *
     * @param webView 对应课件的webview
     */
    private EnowResponseFunctions buildFunctions(EnowWebView webView) {
        // The first five functions are offered in every case. "common.searchByWeb" is added only
        // when a request has been read and it allows web search.
        EnowResponseFunctions responseFunctions = new EnowResponseFunctions();
        ArrayList<String> functions = new ArrayList<>();
        functions.add("common.requestFunctions");
        functions.add("common.requestTakePhoto");
        functions.add("common.requestPhotoAlbum");
        functions.add("common.requestReupload");
        functions.add("common.cancelUpload");
        if (request != null) {
            if (request.isWebSearch()) {
                functions.add("common.searchByWeb");
            }
        }
        responseFunctions.setFunctions(functions);
        return responseFunctions;
    }

    /**
     * Passed to the album picker as its request code.
     */
    private int requestCode = 1;
    private ArrayList<String> filePaths = new ArrayList<>();

    @Override
    public void onPageFinish() {
        // The upload button appears only after the page has loaded.
        rootView.findViewById(R.id.remote_screen_upload_button_container).setVisibility(View.VISIBLE);
        refreshUploadButton();
    }

    @Override
    public void onProgressHidden() {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the sidebar so that the display does not resume with the drawer open.
        drawerLayout.closeDrawer(Gravity.END);

    }

}
