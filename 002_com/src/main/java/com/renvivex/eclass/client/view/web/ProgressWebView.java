/*
 * Wraps a WebView with a thin progress bar, a load timeout, failure reporting and a bridge that
 * lets page scripts call back into the app. The constructor adds the bar and configures settings,
 * the JavaScript bridge and two client objects. From then on WebClient reports page start, finish
 * and failure to the OnWebViewListener, while ChromeClient drives the bar and opens the file
 * picker. Network errors and the 150-second timer both reach onLoadFailed, which moves to the main
 * thread before touching the listener or views. File uploads keep the page's callback and the
 * camera target in fields so the host activity can hand the result back later.
 */
package com.renvivex.eclass.client.view.web;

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

import com.renvivex.commons.utils.DensityUtils;
import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.utils.DeviceUtils;
import com.renvivex.eclass.client.view.resource.IResourceView;
import com.renvivex.log.loglib.FLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Subclasses can override shouldLoadUrl, onPageLoadFinished, onLoadFailed and onTitleChanged to
 * change link filtering, post-load work, failure handling and title handling.
 */
public class ProgressWebView extends X5WebView implements IResourceView {

    /**
     * When false, progress updates and resets never show the bar, though reaching 100 still hides
     * it.
     */
    private boolean progressEnabled = true;
    public interface OnWebViewListener {
        void onPageStarted();
        void onPageFinished();
        void onLoadFailed();
    }

    /**
     * Exposed to page JavaScript as eclassExtends; each method logs and forwards its argument.
     * Methods marked JavascriptInterface run on a WebView background thread, not the UI thread, so
     * listeners must not touch views directly.
     */
    private static final class ENOWScriptInterface {
        private ENOWJSCallListener listener;

        public ENOWScriptInterface(ENOWJSCallListener listener) {
            this.listener = listener;
        }

        @JavascriptInterface
        public void onFirstPageDomLoaded(long timeStamp) {
            Log.i("ProgressWebView", "onFirstPageDomLoaded: " + timeStamp);
            listener.onTimeReported(timeStamp);
        }

        @JavascriptInterface
        public void onLoadingShow(long duration) {
            Log.i("ProgressWebView", "onLoadingShow: " + duration);
            listener.onDurationReported(duration);
        }

        @JavascriptInterface
        public void enowInfo(String data) {
            Log.i("ProgressWebView", "enowInfo:" + data);
            listener.onMessageReceived(data);
        }
    }
    private ProgressBar progressBar;
    private OnWebViewListener listener;
        /**
         * setUploadFileResult does nothing while this is null.
         */
        private ValueCallback<Uri> uploadFile;
    /**
     * Set by onShowFileChooser; the page waits until setUploadFilesResult delivers the chosen Uris
     * or null.
     */
    private ValueCallback<Uri[]> uploadFiles;

    /**
     * Must be set through setActivity before a page opens the file chooser, because
     * openImageChooser launches the picker from it.
     */
    private Activity activity;
    /**
     * Where a camera photo is written; replaced on each chooser request so the host can read it
     * through getCaptureUri.
     */
    private Uri captureUri;
    
    public ProgressWebView(Context context) {
        this(context, null);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initProgressBar(context);
        configureWebView();

        // Consuming the long click suppresses the WebView's default long-press handling such as
        // text selection.
        this.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //屏蔽长按事件
                return true;
            }
        });
    }

    public void setOnWebViewListener(OnWebViewListener listener) {
        this.listener = listener;
    }
    
    private void initProgressBar(Context context) {
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // The bar spans the width and is 4 dp high.
        progressBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(context, 4)));
        Drawable progressDrawable = context.getResources().getDrawable(R.drawable.web_view_progress_bar);
        progressBar.setProgressDrawable(progressDrawable);
        addView(progressBar);
    }

    protected void configureWebView() {
        Context ctx = getContext();
        // The bridge is registered here only when the hosting Context implements
        // ENOWJSCallListener; otherwise setScriptListener must be called.
        if (ctx instanceof ENOWJSCallListener) {
            Log.i("ProgressWebView", "add ENOWScriptInterface");
            addJavascriptInterface(new ENOWScriptInterface((ENOWJSCallListener) ctx), "eclassExtends");
        }

        WebSettings webSettings = getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        // Remote debugging of page content follows the app's debuggable flag, so it is on only in
        // debuggable builds.
        setWebContentsDebuggingEnabled((ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        //将图片调节到适合WebView的大小
        webSettings.setUseWideViewPort(true);
        // On devices matched by DeviceUtils.isRenvivexHra the user agent gets a renvivex/huaruian
        // prefix.
        if (DeviceUtils.isRenvivexHra()) {
            webSettings.setUserAgentString("renvivex/huaruian " + webSettings.getUserAgentString());
        }
        //缩放至屏幕的大小
        webSettings.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= 17) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        // These clients carry the progress, title, file-chooser, navigation, timeout and error
        // handling below; installing other clients would switch all of it off.
        setWebChromeClient(new ChromeClient());
        setWebViewClient(new WebClient());

        webSettings.setDomStorageEnabled(true);
    }

    /**
     * Uses the same eclassExtends name as configureWebView; the page sees the new object after its
     * next load.
     */
    public void setScriptListener(ENOWJSCallListener listener) {
        addJavascriptInterface(new ENOWScriptInterface(listener), "eclassExtends");
    }

    private class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Guards against progress reports arriving before initProgressBar has created the bar.
            if (progressBar == null) return;
            progressBar.setProgress(newProgress);
            // At 100 the bar hides whatever progressEnabled says; a report of 40 sets the bar to
            // 40 and shows it only if enabled.
            if (100 == newProgress) {
                progressBar.setVisibility(View.GONE);
            } else if (progressEnabled) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            onTitleChanged(title);
        }


        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            Log.i("test", "openFileChooser 4:" + filePathCallback.toString());
            // The previous capture target is dropped before openImageChooser assigns a new one.
            captureUri = null;
            uploadFiles = filePathCallback;
            openImageChooser();
            // Returning true tells the WebView the app will invoke filePathCallback itself, which
            // happens through setUploadFilesResult.
            return true;
        }
    }

    private class WebClient extends WebViewClient {

        private Timer timeoutTimer;
        /**
         * Keeps repeated onPageStarted calls, such as redirects, from stacking a second timer.
         */
        private boolean timerStarted = false;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Always returning true means the WebView never follows a link itself: http and https
            // URLs are loaded explicitly and other schemes are ignored.
            if (shouldLoadUrl(view, url)) view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (listener != null) {
                listener.onPageStarted();
            }
            // Every page start arms the timeout if none is running and puts the bar back to 0.
            startTimeout();
            resetProgress();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Cancelling here keeps a finished page from later being reported as failed.
            cancelTimeout();
            onPageLoadFinished(view, url);
            if (listener != null) {
                listener.onPageFinished();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Stops the timer so this failure is not reported again when the timeout fires.
            cancelTimeout();
            //XXX 错误界面显示
            onLoadFailed();
        }

        /** 加载页面超时，150秒
         * 启动超时计时器，已启动时不重复启动 */
        private void startTimeout() {
            try {
                if (timerStarted) {
                    return;
                }
                // Timer runs its task on its own background thread, which is why the default
                // onLoadFailed posts to the main looper.
                timeoutTimer = new Timer();
                // The delay is 15 * 10 * 1000 = 150000 ms, i.e. 150 seconds; a subclass overriding
                // onLoadFailed is called on the timer thread.
                timeoutTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        onLoadFailed();
                    }
                }, 15 * 10 * 1000);
                // Set only after scheduling succeeds, so a failed schedule lets the next page
                // start try again.
                timerStarted = true;
            } catch (Exception e) {
                Log.e("ProgressWebView", "ProgressWebView", e);
            }
        }

        /** 取消超时计时器 */
        private void cancelTimeout() {
            try {
                if (timeoutTimer != null) {
                    // A cancelled Timer cannot be reused, so startTimeout always builds a new one.
                    timeoutTimer.cancel();
                }
                // Cleared even when no timer existed, so the next onPageStarted arms one.
                timerStarted = false;

            } catch (Exception e) {
                Log.e("ProgressWebView", "ProgressWebView", e);
            }
        }
    }

    public ValueCallback<Uri> getUploadFile() {
        return uploadFile;
    }

    public ValueCallback<Uri[]> getUploadFiles() {
        return uploadFiles;
    }

    public void setUploadFileResult(Uri result) {
        if (uploadFile != null) uploadFile.onReceiveValue(result);
    }

    /**
     * Passing null tells the page the selection was cancelled.
     */
    public void setUploadFilesResult(Uri[] result) {
        if (uploadFiles != null) uploadFiles.onReceiveValue(result);
    }

    private void openImageChooser() {
        // Camera photos go to a MyApp folder under the shared Pictures directory, created on
        // demand.
        File imageStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyApp");
        if (!imageStorageDir.exists()) {
            imageStorageDir.mkdirs();
        }
        // The name is IMG_ plus the current time in milliseconds, giving each request its own
        // path.
        File file = new File(imageStorageDir + File.separator + "IMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
        captureUri = Uri.fromFile(file);
        // 获取相机Intent
        List<Intent> cameraIntents = new ArrayList<>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getContext().getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        // Each camera app gets an explicit copy of the capture intent that writes to captureUri
        // through EXTRA_OUTPUT.
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
            cameraIntents.add(intent);
        }
        //选文件 Intent
        Intent fileIntents = new Intent(Intent.ACTION_GET_CONTENT);
        fileIntents.addCategory(Intent.CATEGORY_OPENABLE);
        fileIntents.setType("*/*");

        Intent chooserIntent = Intent.createChooser(fileIntents, "Image Chooser");
        // Only the first camera app found is offered beside the file picker.
        if (!cameraIntents.isEmpty()) {
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntents.get(0)});
        }

        // Request code 0; the host's result handling must pass the outcome back through
        // setUploadFilesResult.
        activity.startActivityForResult(chooserIntent, 0);
    }

    /**
     * Takes effect on the next progress update or reset; a visible bar stays until the load
     * reaches 100.
     */
    public void setProgressEnabled(boolean enabled) {
        this.progressEnabled = enabled;
    }


    /* =======================共有方法======================= */

    public Uri getCaptureUri() {
        return captureUri;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * 是否加载该URL
     *
     * @return 是否加载该URL
     */
    protected boolean shouldLoadUrl(WebView view, String url) {
        return url.startsWith("http://") || url.startsWith("https://");
    }

    /**
     * 页面加载完成
     */
    protected void onPageLoadFinished(WebView view, String url) {

        FLog.info("ProgressWebView", "onPageLoadFinished: " + url);
        // Defines window.enowAPI after every finished load, since each navigation gives the page a
        // fresh window; calls reach enowInfo only if an eclassExtends bridge is registered.
        view.evaluateJavascript("javascript:" +
                        "window.enowAPI = function(data) {" +
                        "window.eclassExtends.enowInfo(data);" +
                        "};",
                ProgressWebView::onScriptResult

        );
    }

    /**
     * The injected script's result is ignored.
     */
    private static void onScriptResult(String data) {

    }

    /**
     * 页面加载出错
     */
    protected void onLoadFailed() {
        // May run on the timer thread, so the notification is posted rather than delivered
        // directly.
        notifyLoadFailed();
    }

    /**
     * 标题变化
     */
    protected void onTitleChanged(String title) {
    }

    private void notifyLoadFailed() {
        // Posting keeps listener and view changes on the UI thread, whichever thread reported the
        // failure.
        new Handler(Looper.getMainLooper()).post(
                this::showErrorState
        );
    }

    private void showErrorState() {
        if (listener != null) {
            listener.onLoadFailed();
        }
        // Hidden because a failed load may never report progress 100.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }


    /**
     * Called at every page start and by the reload button in StudentsWebView; the bar is shown
     * again only if enabled.
     */
    public void resetProgress() {
        if (progressBar != null) {
            progressBar.setProgress(0);
            if (progressEnabled) {
                progressBar.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Both IResourceView hooks are empty here.
     */
    @Override
    public void stopResource() {

    }

    @Override
    public void releaseResource() {

    }
}
