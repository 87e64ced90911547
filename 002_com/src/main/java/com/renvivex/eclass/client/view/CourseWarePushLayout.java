/*
 * Hosts a web view for pushed courseware, plus a running timer and refresh, screenshot-upload and
 * collect buttons. Upload and collect clicks post Actions through CoreManager. Outside code then
 * sets the button states: showUploading or showCollecting while the work is pending, and
 * setUploadChecked or setCollected when it ends. setRemotePresentationStatus decides whether
 * upload is allowed. release stops the timer, dismisses any dialog and destroys the web view.
 */
package com.renvivex.eclass.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.dialog.BaseDialog;
import com.renvivex.eclass.client.helper.ConnectionInfoHelper;
import com.renvivex.eclass.client.logic.CourseWareLogic;
import com.renvivex.eclass.client.utils.DialogUtils;
import com.renvivex.eclass.client.utils.FridayUtil;
import com.renvivex.eclass.client.view.remotescreen.CheckableButton;
import com.renvivex.eclass.client.view.web.ENOWJSCallListener;
import com.renvivex.eclass.client.view.web.StudentsWebView;
import com.renvivex.eclass.studentzone.exercise.ui.widget.TimerTextView;

public class CourseWarePushLayout extends RelativeLayout {
    private StudentsWebView webView;
    private TimerTextView timerTextView;
    private TextView refreshButton;
    private CheckableButton uploadButton;
    private CheckableButton collectButton;
    private BaseDialog dialog;
    /**
     * 当前是否遥控状态
     */
    private boolean mIsRemotePresentationStatus;

    public CourseWarePushLayout(Context context) {
        super(context);
        initView();
    }

    public CourseWarePushLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CourseWarePushLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Called from each constructor. Inflating with this as parent attaches the layout's views
     * directly under this RelativeLayout.
     */
    public void initView() {
        View root = inflate(getContext(), R.layout.course_ware_push_layout, this);
        webView = ((StudentsWebView) root.findViewById(R.id.students_webView));
        webView.setDrawingCacheEnabled(true);
        timerTextView = (TimerTextView) root.findViewById(R.id.timer_text_view);
        refreshButton = (TextView) root.findViewById(R.id.refresh_button);
        refreshButton.setOnClickListener(this::onRefreshClick);
        uploadButton = (CheckableButton) root.findViewById(R.id.image_upload_screen_shot);
        uploadButton.setOnClickListener(this::onUploadClick);
        collectButton = (CheckableButton) root.findViewById(R.id.collect_button);
        collectButton.setOnClickListener(CourseWarePushLayout::onCollectClick);
        timerTextView.start(0);
    }

    private void onRefreshClick(View view) {
        refresh();
    }

    private void onUploadClick(View view) {
        // While remote presentation is on, no upload Action is posted and a dialog shows instead.
        // The dialog is kept so release can dismiss it.
        if (mIsRemotePresentationStatus) {
            dialog = DialogUtils.INSTANCE.showPresentationOngoingDialog(getContext());
        } else {
            Action action = new Action(CourseWareLogic.ACTION_UPLOAD_SCREEN_SHOT);
            CoreManager.getInstance().postAction(action);
        }
    }

    private static void onCollectClick(View view) {

        Action action = new Action(CourseWareLogic.ACTION_COLLECT);
        CoreManager.getInstance().postAction(action);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The key-down event goes to the superclass. The key-up is always consumed here and steps
        // back in web history when there is any, so it never reaches the parent's handling.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public void loadUrl(String url) {
        setWebViewEnabled(true);
        webView.loadUrl(url);

    }

    public void refresh() {
        // Logs a refresh event tagged with the current subject before reloading.
        FridayUtil.reportLabelEvent("courseware_refresh", ConnectionInfoHelper.getInstance().getSubject());
        setWebViewEnabled(true);
        webView.reload();
    }

    public void showCollecting() {

        // Clears the label and blocks clicks while collecting_view is visible. setCollected
        // restores them.
        collectButton.setText("");
        collectButton.setClickable(false);
        findViewById(R.id.collecting_view).setVisibility(VISIBLE);
    }

    public void setCollected(boolean isCollected) {

        // Once collected, the button stays unclickable, so a second collect cannot be posted
        // through it.
        collectButton.setText(isCollected ? getContext().getString(R.string.remote_collected) : getContext().getString(R.string.remote_collect));
        collectButton.setClickable(!isCollected);
        findViewById(R.id.collecting_view).setVisibility(GONE);
    }

    public void showUploading() {
        uploadButton.setText("");
        uploadButton.setClickable(false);
        findViewById(R.id.uploading_view).setVisibility(VISIBLE);
    }

    public void setUploadChecked(boolean isChecked) {
        uploadButton.setText(getContext().getString(R.string.remote_screenshot_upload));
        uploadButton.setClickable(true);
        // The checked state only turns on here. Passing false keeps an already checked button
        // checked.
        uploadButton.setIsCheck(isChecked || uploadButton.isChecked());
        findViewById(R.id.uploading_view).setVisibility(GONE);
    }

    public void setWebViewEnabled(boolean enabled) {
        // Only switches the web view's progress display. loadUrl and refresh turn it back on.
        webView.setProgressEnabled(enabled);
    }

    public void setScriptListener(ENOWJSCallListener scriptListener) {
        webView.setScriptListener(scriptListener);
    }

    public void release() {
        // Any exception from dismissing the dialog is logged instead of thrown, so the web view is
        // still destroyed afterwards.
        timerTextView.stop();
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            Log.e("CourseWarePushLayout", e.toString());
        }
        webView.destroyWebView();
    }

    public void setButtonsVisible(boolean visible) {
        if (visible) {
            refreshButton.setVisibility(VISIBLE);
            uploadButton.setVisibility(VISIBLE);
        } else {
            // INVISIBLE keeps the buttons' space in the layout. The collect button is not
            // affected.
            refreshButton.setVisibility(INVISIBLE);
            uploadButton.setVisibility(INVISIBLE);
        }
    }

    public void setRemotePresentationStatus(boolean isRemotePresentationStatus) {
        this.mIsRemotePresentationStatus = isRemotePresentationStatus;
    }
}
