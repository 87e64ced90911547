/*
 * Pairs a ProgressWebView with a network-error panel and switches between them from the web view's
 * load callbacks. A page start shows the web view and a failure hides it behind the panel. The
 * panel's reload button restores the web view, resets the bar and reloads. The remaining methods
 * forward to the inner web view and mostly return null or false, or do nothing, when it is
 * missing.
 */
package com.renvivex.eclass.client.view.web;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renvivex.eclass.client.R;
import com.renvivex.log.loglib.FLog;

public class StudentsWebView extends RelativeLayout {

    private ProgressWebView webView;
    private LinearLayout errorLayout;
    private Button reloadButton;

    public StudentsWebView(Context context) {
        this(context, null);
    }

    public StudentsWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews(context);
    }

    private void initViews(Context context) {
        // The layout must hold base_webView as a ProgressWebView and network_error_layout
        // containing view_network_reload_button, or the lookups below fail.
        View view = LayoutInflater.from(context).inflate(R.layout.view_students_webview, null);
        addView(view);
        webView = view.findViewById(R.id.base_webView);
        errorLayout = view.findViewById(R.id.network_error_layout);
        reloadButton = errorLayout.findViewById(R.id.view_network_reload_button);
        reloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Views are switched back before reloading so the bar is visible from 0 during the
                // new attempt.
                webView.setVisibility(VISIBLE);
                errorLayout.setVisibility(GONE);
                webView.resetProgress();
                webView.reload();
            }
        });

        // Takes the web view's only listener slot; setting another one through getProgressWebView
        // would replace it and stop the error panel from appearing.
        webView.setOnWebViewListener(new ProgressWebView.OnWebViewListener() {

            @Override
            public void onPageStarted() {
                webView.setVisibility(VISIBLE);
                errorLayout.setVisibility(GONE);

            }

            @Override
            public void onPageFinished() {
            }

            @Override
            public void onLoadFailed() {
                // Runs on the main thread because ProgressWebView posts failures there, so
                // changing visibility here is allowed.
                webView.setVisibility(GONE);
                errorLayout.setVisibility(VISIBLE);
            }
        });

    }

    public ValueCallback<Uri> getUploadFile() {
        if (webView != null) {
            return webView.getUploadFile();
        }
        return null;
    }

    public ValueCallback<Uri[]> getUploadFiles() {
        if (webView != null) {
            return webView.getUploadFiles();
        }
        return null;
    }

    public void setProgressEnabled(boolean enabled) {
        if (webView != null) {
            webView.setProgressEnabled(enabled);
        }
    }

    public void setActivity(Activity activity) {
        if (webView != null) {
            webView.setActivity(activity);
        }
    }

    /**
     * The page's file chooser uses the multi-file path, setUploadFilesResult, instead.
     */
    public void setUploadFileResult(Uri file) {
        if (webView != null) {
            webView.setUploadFileResult(file);
        }
    }

    public void setUploadFilesResult(Uri[] files) {
        if (webView != null) {
            webView.setUploadFilesResult(files);
        }
    }

    public Uri getCaptureUri() {
        if (webView != null) {
            return webView.getCaptureUri();
        }
        return null;
    }

    public ProgressWebView getProgressWebView() {
        return webView;
    }

    public void loadUrl(String subject) {
        if (webView != null) {
            webView.loadUrl(subject);
        }
    }

    public boolean canGoBack() {
        if (webView == null) {
            return false;
        }
        return webView.canGoBack();
    }

    public void goBack() {
        if (webView != null) {
            webView.goBack();
        }
    }

    public String getCurrentUrl() {
        if (webView != null) {
            return webView.getUrl();
        }
        return null;
    }

    public void reload() {
        if (webView != null) {
            webView.reload();
        }
    }

    /**
     * Registers under eclassExtends, replacing any bridge added from the Context.
     */
    public void setScriptListener(ENOWJSCallListener listener) {
        webView.setScriptListener(listener);
    }

    /**
     * Errors from destroy are logged and swallowed; the web view should not be used afterwards.
     */
    public void destroyWebView() {
        if (webView != null) {
            try {
                webView.destroy();
            } catch (Exception e) {
                FLog.errorWithThrowable("StudentsWebView", "StudentsWebView", e);
            }
        }
    }
}
