/*
 * Wraps a WebView so it shows a thin progress bar, times out slow page loads and opens a file or
 * camera chooser for HTML file inputs. It also runs a two-way JavaScript bridge. Pages call
 * window.enowAPI, which is injected after each load. That call reaches the "eclassExtends" object,
 * is parsed into an EnowRequestBean and is passed to an ENJSCallListener. Native code answers
 * through sendRequestCallback, which calls window.eclassExtends.callback in the page.
 * Page-lifecycle events flow from WebClient and ChromeClient into the progress bar, the timeout
 * timer and the optional OnWebViewListener.
 */
package com.renvivex.eclass.client.view.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.renvivex.commons.utils.DensityUtils;
import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.model.enow.EnowRequestBean;
import com.renvivex.eclass.client.model.enow.EnowRequestData;
import com.renvivex.eclass.client.model.enow.EnowRequestHeaders;
import com.renvivex.eclass.client.utils.DeviceUtils;
import com.renvivex.eclass.client.utils.ToastUtils;
import com.renvivex.log.loglib.FLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 定制webview，带加载进度条与JS接口
 */
public class EnowWebView extends WebView {
    /**
     * Put in front of the default user agent only when DeviceUtils.isCustomUaDevice() is true; the
     * trailing space keeps it apart from the original string.
     */
    private final static String DEFAULT_UA = "examplevendor/examplepartner ";
    private static final String TAG = "EnowWebView";
    private ProgressBar progressBar;
    private boolean showProgress = true;
    private OnWebViewListener listener;
    private Activity activity;
    /**
     * Set when the page opens a file chooser and completed later through setUploadFilesResult,
     * once the host activity has the picked or captured file.
     */
    private ValueCallback<Uri> uploadFileCallback;
    private ValueCallback<Uri[]> uploadFilesCallback;
    /**
     * Target file for a camera capture, created in openImageChooser and cleared each time a
     * chooser opens; the host activity reads it through getCaptureUri when the camera returns no
     * data URI.
     */
    private Uri captureUri;
    /**
     * 接口请求
     */
    private Gson gson = new Gson();

    public EnowWebView(Context context) {
        this(context, null);
    }

    public EnowWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The progress bar is added as a child view before the clients are installed, so their
        // callbacks always find it.
        initProgressBar(context);
        configureWebSettings();

        // 屏蔽长按事件，避免弹出ContextMenu
        setOnLongClickListener(v -> true);
    }

    /**
     * 返回接口请求
     * @param pageId 请求类型
     * @param headers     请求头
     * @param data 请求data参数
     */
    public void sendRequestCallback(String pageId, EnowRequestHeaders headers, EnowRequestData data) {
        EnowRequestBean bean = new EnowRequestBean();
        bean.setType(pageId);
        bean.setHeaders(headers);
        bean.setData(data);
        // Gson runs twice on purpose. The first pass gives the bean's JSON text, and the second
        // turns that text into a quoted, escaped JS string literal. For example, {"type":"a"}
        // becomes "{\"type\":\"a\"}", so the page callback gets one string argument.
        this.evaluateJavascript("javascript:window.eclassExtends.callback(" + gson.toJson(gson.toJson(bean)) + ")",
                value -> {

                });
        Log.i("devlog", "javascript:window.eclassExtends.callback('" + gson.toJson(bean) + "')");
    }

    /**
     * Empty hook for subclasses, called from ChromeClient.onReceivedTitle whenever the page
     * reports a title.
     */
    protected void onTitleChanged(String title) {
    }

    public void setOnWebViewListener(OnWebViewListener l) {
        this.listener = l;
    }

    private void initProgressBar(Context context) {
        // Horizontal style, so setProgress(0..100) fills the bar from left to right.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // 进度条高度设置为4dp
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DensityUtils.dip2px(context, 4.0F));
        progressBar.setLayoutParams(layoutParams);
        // 自定义进度条样式
        Drawable progressDrawable = context.getResources().getDrawable(R.drawable.web_view_progress_bar);
        progressBar.setProgressDrawable(progressDrawable);
        // Added as a child of the WebView itself, so the bar is drawn at the top of the web
        // content.
        addView(progressBar);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    protected void configureWebSettings() {
        WebSettings webSetting = this.getSettings();
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setDisplayZoomControls(false);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setMediaPlaybackRequiresUserGesture(false);

        // 禁用不必要功能
        webSetting.setSavePassword(false);
        webSetting.setAllowFileAccess(false);
        webSetting.setAllowFileAccessFromFileURLs(false);
        // Remote debugging with Chrome DevTools is turned on only when the app is built as
        // debuggable.
        this.setWebContentsDebuggingEnabled((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        webSetting.setUseWideViewPort(true);
        if (DeviceUtils.isCustomUaDevice()) {
            webSetting.setUserAgentString(DEFAULT_UA + webSetting.getUserAgentString());
        }
        webSetting.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSetting.setMediaPlaybackRequiresUserGesture(false);
        }
        // These two clients drive everything below: page events, the timeout, progress updates,
        // titles and file choosing.
        setWebChromeClient(new ChromeClient());
        setWebViewClient(new WebClient());
        webSetting.setDomStorageEnabled(true);
    }

    public void setScriptListener(ENJSCallListener onClickListener) {
        ENOWScriptInterface enowScriptInterface = new ENOWScriptInterface(onClickListener);
        // The name "eclassExtends" has to match the JS that injectEnowApi and sendRequestCallback
        // emit. As with any addJavascriptInterface call, the object appears in the page only from
        // the next page load.
        this.addJavascriptInterface(enowScriptInterface, "eclassExtends");
    }

    /**
     * 注入js
     */
    protected void injectEnowApi(WebView view, String url) {
        FLog.info("EnowWebView", "onPageLoadFinished: " + url);
        // Redefined after every finished load, so each new page gets window.enowAPI, which
        // forwards its argument to ENOWScriptInterface.sendAction. Before onPageFinished the
        // function does not exist yet.
        view.evaluateJavascript("javascript:window.enowAPI = function(data) {window.eclassExtends.sendAction(data);};", s -> {
        });
    }

    /**
     * Only http and https URLs pass; subclasses can override this to allow or block other targets.
     */
    protected boolean isAllowedUrl(WebView view, String targetUrl) {
        return targetUrl.startsWith("http://") || targetUrl.startsWith("https://");
    }

    public Uri getCaptureUri() {
        return captureUri;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public ValueCallback<Uri> getUploadFile() {
        return uploadFileCallback;
    }


    public ValueCallback<Uri[]> getUploadFiles() {
        return uploadFilesCallback;
    }

    public void setUploadFileResult(Uri result) {
        // Does nothing when no chooser is pending; the callback is not cleared here.
        if (uploadFileCallback != null) {
            uploadFileCallback.onReceiveValue(result);
        }
    }

    public void setUploadFilesResult(Uri[] result) {
        if (uploadFilesCallback != null) {
            uploadFilesCallback.onReceiveValue(result);
        }
    }

    private void openImageChooser() {
        final File imageStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyApp");
        if (!imageStorageDir.exists()) {
            try {
                imageStorageDir.mkdirs();
            } catch (Exception e) {
                ToastUtils.showToast(getContext(), getResources().getString(R.string.filed_create_failed));
                e.printStackTrace();
                return;
            }
        }
        // The name is IMG_ plus the current time in milliseconds, so each capture gets its own
        // file inside the Pictures/MyApp folder.
        File file = new File(imageStorageDir + File.separator + "IMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
        captureUri = Uri.fromFile(file);
        // Camera.
        final List<Intent> cameraIntents = new ArrayList<>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getContext().getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        // Builds one explicit intent for each installed camera app and passes EXTRA_OUTPUT, so the
        // photo is written to captureUri instead of coming back as a thumbnail.
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
            cameraIntents.add(intent);
        }
        // Filesystem.
        final Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);

        // Accepts any MIME type, not just images.
        galleryIntent.setType("*/*");

        // Chooser of filesystem options.
        final Intent chooserIntent = Intent.createChooser(galleryIntent, "Image Chooser");

        // Add the first camera option, if any.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                cameraIntents.isEmpty() ? new Intent[0] : new Intent[]{cameraIntents.get(0)});
        // setActivity must have been called first. The result (request code 0) arrives in that
        // activity's onActivityResult, which is expected to hand it back through
        // setUploadFilesResult.
        activity.startActivityForResult(chooserIntent, 0);
    }

    private class WebClient extends WebViewClient {
        /**
         * 定义webview加载超时时间，这里设置为150s
         */
        private static final long loadTimeOutMillis = 150 * 1000;
        /**
         * 用于处理页面超时时间相关
         */
        private Timer timeoutTimer;
        /**
         * Keeps a second onPageStarted, for example on a redirect, from starting another timer
         * while one is still pending.
         */
        private boolean timerStarted = false;

        public WebClient() {
            super();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String targetUrl) {

            // Permitted URLs are loaded in this same view. Every other scheme also returns true,
            // so the navigation is consumed and nothing is opened.
            if (isAllowedUrl(view, targetUrl)) {
                view.loadUrl(targetUrl);
                return true;
            }
            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            if (listener != null) {
                listener.onResourceLoad();
            }
        }

        @Override
        public void onPageStarted(final WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (listener != null) {
                listener.onPageStart();
            }
            // The timer is started before the bar is reset, so even a page that never reports
            // progress is bounded by the timeout.
            startTimeout();
            startProgress();
        }


        @Override
        public void onPageFinished(final WebView view, final String url) {
            super.onPageFinished(view, url);
            // 取消超时
            cancelTimeout();
            injectEnowApi(view, url);
            if (listener != null) {
                listener.onPageFinish();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, final String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // 取消超时
            cancelTimeout();
            // A load error gets the same handling as a timeout, which by default hides the
            // progress bar.
            onLoadTimeout();
        }

        /**
         * 开始定时器，用于界面的超时处理
         */
        private void startTimeout() {
            try {
                if (timerStarted) {
                    return;
                }
                timeoutTimer = new Timer();
                // TimerTask runs on the Timer's own background thread, which is why onLoadTimeout
                // posts its UI work to the main looper.
                timeoutTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        onLoadTimeout();
                    }
                }, loadTimeOutMillis);
                timerStarted = true;
            } catch (Exception e) {
                Log.e(TAG, TAG, e);
            }
        }

        /**
         * 取消定时器
         */
        private void cancelTimeout() {
            try {
                if (timeoutTimer != null) {
                    timeoutTimer.cancel();
                }
                // A cancelled Timer cannot be rescheduled, so the flag is reset and startTimeout
                // builds a new Timer on the next page start.
                timerStarted = false;
            } catch (Exception e) {
                Log.e(TAG, TAG, e);
            }
        }
    }

    /**
     * 网页页面超时
     */
    protected void onLoadTimeout() {
        postHideProgress();
    }

    private void postHideProgress() {
        // A new Handler is bound to the main looper, so hideProgress always touches views on the
        // UI thread, whatever the caller's thread.
        new Handler(Looper.getMainLooper()).post(this::hideProgress);
    }

    private void hideProgress() {
        if (listener != null) {
            // The listener hears of this only on timeout or error; a normal finish at 100% hides
            // the bar in onProgressChanged without this callback.
            listener.onProgressHidden();
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    public void startProgress() {
        if (progressBar != null) {
            // Resets to 0 so a new page does not start from the last page's final value; the bar
            // is shown only while showProgress is true.
            progressBar.setProgress(0);
            if (showProgress) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    private class ChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (progressBar == null) {
                return;
            }
            progressBar.setProgress(newProgress);
            // At 100 the bar is hidden; any lower value shows it again, for example when a new
            // navigation restarts at 10.
            if (100 == newProgress) {
                progressBar.setVisibility(View.GONE);
            } else if (showProgress) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            onTitleChanged(title);
        }

        /**
         * 处理input file标签，支持选择图片或拍照的处理
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            Log.i("test", "openFileChooser 4:" + filePathCallback.toString());
            // Clears any earlier capture target so the activity cannot return a stale photo for
            // this new request.
            captureUri = null;
            uploadFilesCallback = filePathCallback;
            openImageChooser();
            // Returning true tells WebView that the result will come later through
            // filePathCallback; the WebView waits until it is given a value.
            return true;
        }

    }

    /**
     * Lifecycle notifications forwarded from WebClient and from the timeout or error path, each
     * called only when a listener is set.
     */
    public interface OnWebViewListener {
        void onPageStart();

        void onPageFinish();

        void onResourceLoad();

        void onProgressHidden();
    }

    private static final class ENOWScriptInterface {
        private ENJSCallListener listener;
        private Gson gson = new Gson();

        public ENOWScriptInterface(ENJSCallListener listener) {
            this.listener = listener;
        }

        @JavascriptInterface
        public void sendAction(String jsonString) {
            Log.i("EnowWebView", "callback");
            EnowRequestBean actionBean = gson.fromJson(jsonString, EnowRequestBean.class);
            listener.sendAction(actionBean);
        }
    }

}
