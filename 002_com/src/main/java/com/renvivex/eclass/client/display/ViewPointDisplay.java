/*
 * Shows a view-point task: an optional question image loaded over HTTP and a list of view points
 * the student edits and commits. Intent extras give the task id and image URL, and actions named
 * ViewPointLogic_* carry the commit, its result and the finish signal. status moves from 0 to 1
 * when a result arrives and to 2 on finish. On release, the points are cached in shared
 * preferences under "view_point" unless the task finished, and a later display of the same task
 * restores them.
 */
package com.renvivex.eclass.client.display;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.observer.ActionCallback;
import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.dialog.ProgressDialog;
import com.renvivex.eclass.client.helper.DisplayContextHelper;
import com.renvivex.eclass.client.model.ViewPointModel;
import com.renvivex.eclass.client.socket.CommandClient;
import com.renvivex.eclass.client.utils.SharedPreferencesUtil;
import com.renvivex.eclass.client.utils.ToastUtils;
import com.renvivex.eclass.client.view.photo.ZoomImageView;
import com.renvivex.eclass.client.view.quiz.QuizViewPointContainerView;
import com.renvivex.log.loglib.FLog;

import java.util.List;

public class ViewPointDisplay extends BaseInteractModuleDisplay implements AdapterView.OnItemClickListener, ActionCallback, QuizViewPointContainerView.ICommitListener {

    private Gson gson = new Gson();
    private ZoomImageView imageView;
    private ProgressDialog progressDialog;
    private QuizViewPointContainerView viewPointContainer;
    private ObjectAnimator loadingAnimator;
    private String taskId;
    /**
     * 0 until a result arrives, 1 once this student's points are shown, 2 after the logic finishes
     * the task. release() and saveResult read it.
     */
    private int status;
    private View loadingView;
    private View contentView;
    /**
     * Set in release so pending image retries stop.
     */
    private boolean released;

    /**
     * The bundle keys here must match the extras read in applyIntent.
     */
    public static void launch(Context packageContext, String taskId, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("view_point_task_id", taskId);
        bundle.putString("view_point_url", url);
        DisplayContextHelper.getInstance().startDisplay(packageContext, bundle, ViewPointDisplay.class);
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public View createView() {
        contentView = View.inflate(context, R.layout.view_point_service_layout, null);
        initViews();
        registerActions(this, "ViewPointLogic_finish", "ViewPointLogic_green_result");
        return contentView;
    }

    private void initViews() {
        viewPointContainer = (QuizViewPointContainerView) contentView.findViewById(R.id.quiz_view_point_content_view);
        viewPointContainer.setViewPoints(null);
        viewPointContainer.setOnItemClickListener(this);
        viewPointContainer.setCommitListener(this);
        imageView = (ZoomImageView) contentView.findViewById(R.id.quiz_question_image_view);
        imageView.setIsOneShot(true);
        loadingView = contentView.findViewById(R.id.quiz_loading_view);
    }

    /**
     * The cache is reused only when its task id matches the current one. A cache from another task
     * is deleted. Any exception while reading, parsing or applying the cache is caught and
     * ignored, leaving the views as initViews set them.
     */
    private void restoreCachedResult() {
        try {
            String json = SharedPreferencesUtil.getString("view_point");
            ViewPointModel model = gson.fromJson(json, ViewPointModel.class);
            if (model.getTaskId().equals(taskId)) {
                int status = model.getStatus();
                viewPointContainer.setViewPoints(model.getData());
                // Status 1 means a result was already received, so the submitted points are shown
                // as well.
                if (status == 1) {
                    this.status = 1;
                    viewPointContainer.showMyViewPoints(model.getData());
                }
            } else {
                SharedPreferencesUtil.remove("view_point");
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        applyIntent(intent);
        // applyIntent must run first because restoreCachedResult compares against the taskId it
        // sets.
        restoreCachedResult();
    }

    private void applyIntent(Intent intent) {
        if (intent != null) {
            String url = intent.getStringExtra("view_point_url");
            taskId = intent.getStringExtra("view_point_task_id");
            // With no URL, the divider and image are hidden and no loading animation starts.
            if (url == null || url.isEmpty()) {
                contentView.findViewById(R.id.quiz_divider).setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
            } else {
                startLoadingAnimation();
                contentView.findViewById(R.id.quiz_divider).setVisibility(View.VISIBLE);
                imageView.setVisibility(View.VISIBLE);
                Glide.with(context).load(url).into(imageView);
                if (url.startsWith("http")) {
                    loadImage(url);
                } else {
                    loadImage("http://" + CommandClient.getInstance().getServerAddress() + ":" + url);
                }
            }
        }
        // Sent whether or not an intent arrived.
        sendAction(new Action("ViewPointLogic_block"), false);
    }

    @Override
    public void release() {
        released = true;
        dismissProgressDialog();
        removeActions("ViewPointLogic_finish", "ViewPointLogic_green_result");
        // Unfinished work, including status 0 and 1, is cached for a later visit. A finished task
        // (status 2) drops the cache instead.
        if (status != 2) {
            saveResult(viewPointContainer.getData());
        } else {
            SharedPreferencesUtil.remove("view_point");
        }
    }

    @Override
    public View getView() {
        return contentView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        InputViewPointDisplay.start(ViewPointDisplay.this, position, viewPointContainer.getViewPoint(position), (String) view.getTag());
    }

    @Override
    public void onCommit(List<String> viewPoints) {
        // Walks backwards so removing an element never shifts an index not yet visited. For
        // example, ["a", "", "b", ""] becomes ["a", "b"]. The caller's list is changed in place.
        for (int i = viewPoints.size() - 1; i >= 0; i--) {
            if (viewPoints.get(i).isEmpty()) {
                viewPoints.remove(i);
            }
        }
        InputViewPointDisplay.textCache.clear();
        sendAction(new Action("ViewPointLogic_commit"), viewPoints);
        showProgressDialog();
    }

    private void loadImage(final String url) {
        // Loads at original size with both Glide caches skipped, so every attempt fetches from the
        // network.
        Glide.with(context).load(url).apply(new RequestOptions().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, final Object model, Target<Drawable> target, boolean isFirstResource) {
                FLog.errorWithThrowable("ViewPointDisplay", "load image error: " + model, e);
                if (!released) {
                    // A failure schedules a new load on the image view's queue. Loading repeats
                    // until one succeeds or the display is released. Returning false leaves
                    // Glide's own failure handling in place.
                    imageView.post(() -> retryLoad(model));
                }
                return false;
            }

            private void retryLoad(Object model) {
                if (!released) {
                    loadImage((String) model);
                }
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                FLog.debug("ViewPointDisplay", "load mode: " + model + " on ready");
                // Only a successful load ends the pulsing placeholder. loadImage is called only
                // after startLoadingAnimation, so the animator exists here.
                stopLoadingAnimation();
                loadingView.setVisibility(View.GONE);
                return false;
            }
        }).into(imageView);
    }

    private void saveResult(List<String> viewPoints) {
        ViewPointModel model = new ViewPointModel();
        model.setTaskId(taskId);
        model.setStatus(status);
        model.setData(viewPoints);
        SharedPreferencesUtil.putString("view_point", gson.toJson(model));
    }

    @Override
    public void restoreState(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        // Writes the returned text into the given row, with position defaulting to 0, and saves at
        // once so the cache already holds the edit.
        viewPointContainer.setViewPoint(bundle.getInt("position", 0),
                bundle.getString("result_text"));
        saveResult(viewPointContainer.getData());
    }

    @Override
    public void callback(Action action, Object... params) {
        Log.e("DisplayContextHelper", "call back: " + action.getAction());
        if (isAction(action, "ViewPointLogic_finish")) {
            status = 2;
            finish();
        } else if (isAction(action, "ViewPointLogic_green_result")) {
            dismissProgressDialog();
            // An empty result is treated as a network error. The progress dialog is dismissed in
            // both cases, so the user can commit again.
            if (params == null || params.length == 0) {
                ToastUtils.showToast(context, R.string.common_network_error);
            } else {
                List<String> viewPoints = (List<String>) params[0];
                status = 1;
                viewPointContainer.showMyViewPoints(viewPoints);
                saveResult(viewPoints);
            }
        }
    }

    private void startLoadingAnimation() {
        loadingView.setVisibility(View.VISIBLE);
        // Pulses the placeholder alpha 0.05 → 0.15 → 0.05 every 1.5 s until it is cancelled.
        loadingAnimator = ObjectAnimator.ofFloat(loadingView, "alpha", 0.05f, 0.15f, 0.05f);
        loadingAnimator.setInterpolator(new LinearInterpolator());
        loadingAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        loadingAnimator.setRepeatMode(ObjectAnimator.RESTART);
        loadingAnimator.setDuration(1500);
        loadingAnimator.start();
    }

    private void stopLoadingAnimation() {
        loadingView.setVisibility(View.GONE);
        loadingAnimator.cancel();
    }

    private void showProgressDialog() {
        // At most one dialog exists. Repeated commits reuse the one showing until
        // dismissProgressDialog clears the field.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(R.string.committing);
            progressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
