/*
 * Shows the result of a peer score: a remark line with optional score text and face icon, and a
 * zoomable picture that a checkbox switches between the remarked and the original image.
 * createView registers for the finish and presentation actions, posts a block action and inflates
 * the views; handleIntent then fills those views, so it must run after createView. Pictures go
 * through loadPicture, which builds the url and posts a Glide load that draws the image centered
 * on a white, screen-sized bitmap and retries on failure. When a remarked picture exists, a result
 * dialog is shown; it is dismissed on pause, on release and on the presentation action.
 */
package com.renvivex.eclass.client.display;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.clvlib.observer.ActionCallback;
import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.logic.StudentMutualScoreLogic;
import com.renvivex.eclass.client.logic.TakePhotoLogic;
import com.renvivex.eclass.client.socket.CommandClient;
import com.renvivex.eclass.client.utils.SystemUtil;
import com.renvivex.eclass.client.utils.dialog.AlertDialog;
import com.renvivex.eclass.client.utils.dialog.IOnClickListener;
import com.renvivex.eclass.client.view.photo.ZoomImageView;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class StudentMutualScoreResultDisplay extends BaseInteractModuleDisplay {
    /**
     * Indexed directly by score, but handleIntent only reads it for scores above 0, so scores 1 to
     * 3 pick the three big faces, and the normal face at index 0 is never chosen there.
     */
    private static final int[] faceIconIds = new int[] {
            R.drawable.ic_face_normal,
            R.drawable.ic_face_big_1,
            R.drawable.ic_face_big_2,
            R.drawable.ic_face_big_3
    };

    private View rootView;
    private ZoomImageView zoomImageView;
    private TextView remarkView;
    private ImageView remarkImageView;
    private CheckBox showOriginCheckBox;
    /**
     * The result dialog now on screen, or null; each button clears it, while onPause, release and
     * the presentation action only dismiss it.
     */
    private Dialog dialog;
    /**
     * Built once in the constructor and applied to every picture load.
     */
    private RequestOptions requestOptions;

    /**
     * Each url is either absolute, starting with "http", or a port and path that loadPicture
     * appends to the server address.
     */
    private String remarkUrl;
    private String pictureUrl;
    /**
     * Kept in a field so that the single instance is the one passed to registerActions.
     */
    private ActionCallback actionCallback = (action, args) -> onAction(action, args);

    public StudentMutualScoreResultDisplay() {
        // Memory and disk caching are both off, so every load, including a retry, fetches again.
        // Integer.MIN_VALUE is Glide's original-size marker, so the source is decoded at full size
        // and only this transform sizes it.
        requestOptions = new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).override(Integer.MIN_VALUE, Integer.MIN_VALUE).transform(new BitmapTransformation() {
            @Override
            public void updateDiskCacheKey(MessageDigest messageDigest) {
                // The cache key comes from this transformation instance's hash code.
                messageDigest.update((hashCode()+"").getBytes(StandardCharsets.UTF_8));
            }
            @Override
            protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
                int dstWidth = SystemUtil.getScreenWidth();
                int dstHeight = SystemUtil.getScreenHeight();
                // The output always has the screen's size, whatever the source size. The white
                // fill shows around the picture wherever fitRect leaves a margin.
                Bitmap result = pool.get(dstWidth, dstHeight, Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(result);
                canvas.drawColor(Color.WHITE);
                // A null source rect draws the whole bitmap, scaled into the rect that fitRect
                // returns.
                canvas.drawBitmap(toTransform, null, fitRect(toTransform, dstWidth, dstHeight), null);
                return result;
            }
        });
    }

    @Override
    public View createView() {
        registerActions();
        CoreManager.getInstance().postAction(new Action(StudentMutualScoreLogic.ACTION_BLOCK), false);
        // Inflates the layout and stores the view fields that handleIntent and the loads use.
        return undo();
    }

    @Override
    public void handleIntent(Intent intent) {
        remarkUrl = intent.getStringExtra("key_remark_url");
        pictureUrl = intent.getStringExtra("key_picture_url");

        int score = intent.getIntExtra("key_score", 0);
        String remarkName = intent.getStringExtra("key_remark_name");
        // The remarker line is always shown, with or without score text.
        final String remarkText = context.getString(R.string.remarker, remarkName);

        // Only scores 1 to 3 add score text and a face icon; any other positive score gets the
        // remarker line only. For example, score 2 gives the mutual_score_2 text, a full-width
        // comma, then the remarker text.
        if (score > 0) {
            String scoreText = "";
            if (score == 1) {
                scoreText = context.getString(R.string.mutual_score_1);
            } else if (score == 2) {
                scoreText = context.getString(R.string.mutual_score_2);
            } else if (score == 3) {
                scoreText = context.getString(R.string.mutual_score_3);
            }
            if (!TextUtils.isEmpty(scoreText)) {
                scoreText += "，";
            }

            remarkView.setText(scoreText + remarkText);
            if (score < faceIconIds.length) {
                remarkImageView.setVisibility(View.VISIBLE);
                remarkImageView.setImageResource(faceIconIds[score]);
            } else {
                remarkImageView.setVisibility(View.GONE);
            }
        } else {
            remarkView.setText(remarkText);
            remarkImageView.setVisibility(View.GONE);
        }
        // The listener is set before setChecked(true) below. If the box starts unchecked, that
        // call fires it and loads remarkUrl, which is the only place the remarked picture is first
        // loaded.
        showOriginCheckBox.setOnCheckedChangeListener((button, isChecked) -> onCheckedChanged(button, isChecked));

        // With no remark url, the original picture is shown and the toggle is hidden. With one,
        // the remarked picture is shown first, the toggle is offered and the dialog is opened.
        if (TextUtils.isEmpty(remarkUrl)) {
            if (!TextUtils.isEmpty(pictureUrl)) {
                loadPicture(pictureUrl);
            }
            showOriginCheckBox.setVisibility(View.GONE);
        } else {
            showOriginCheckBox.setChecked(true);
            showOriginCheckBox.setVisibility(View.VISIBLE);
            showResultDialog();
        }
    }

    private void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked shows the remarked picture and unchecked shows the original. A null url makes
        // loadPicture do nothing.
        loadPicture(isChecked ? remarkUrl : pictureUrl);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses without clearing the field, so a later showResultDialog dismisses it again
        // before replacing it.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void release() {
        unregisterActions();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public View getView() {
        return rootView;
    }

    private View undo() {
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_student_mutual_score_result_view, null);
        zoomImageView = rootView.findViewById(R.id.zoomImageView);
        remarkView = rootView.findViewById(R.id.textViewRemark);
        remarkImageView = rootView.findViewById(R.id.imageViewRemark);
        showOriginCheckBox = rootView.findViewById(R.id.checkBoxShowOrigin);
        return rootView;
    }

    private void onAction(Action action, Object... args) {
        // Finish closes the display. The presentation action only closes the dialog and leaves the
        // picture as it is.
        if (action.equals(StudentMutualScoreLogic.ACTION_FINISH)) {
            finish();
        } else if (action.equals(TakePhotoLogic.ACTION_PRESENTATION)) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    private void showResultDialog() {
        // Dismissing the previous dialog keeps at most one on screen.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.mutual_score_result)
                .setMessage(R.string.mutual_score_result_tip)
                .setActionText(R.string.review, context.getResources().getColor(R.color.primary))
                .setClickListener(new IOnClickListener() {
                    @Override
                    public void onActionClick(AlertDialog alertDialog) {
                        // Uses the dialog field rather than the alertDialog argument, then clears
                        // it so the other dismiss paths skip it.
                        dialog.dismiss();
                        dialog = null;
                    }

                    @Override
                    public void onCancelClick(AlertDialog alertDialog) {
                        dialog.dismiss();
                        dialog = null;
                    }
                }).build();
        dialog.show();
    }

    private void loadPicture(String url) {
        if (url != null) {
            if (url.startsWith("http")) {
                postLoadPicture(url);
            } else {
                postLoadPicture("http://" + CommandClient.getInstance().getServerAddress() + ":" + url);
            }
        }
    }

    private void postLoadPicture(String url) {
        // Posting through a view runs the load on the UI thread after the current work. When
        // called from onLoadFailed, it also defers the retry to a later message rather than
        // starting it inside the failure callback.
        remarkView.post(() -> loadImage(url));
    }

    private void loadImage(String url) {
        loadGlideImage(url);
    }

    private void loadGlideImage(String url) {
        Glide.with(context)
                .asBitmap()
                .load(url)
                .apply(requestOptions)
                .into(new CustomViewTarget<ZoomImageView, Bitmap>(zoomImageView) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        setBitmapResource(resource, transition);
                    }
                    public void setBitmapResource(Bitmap resource, Transition<? super Bitmap> transition) {
                        zoomImageView.setImageBitmap(Bitmap.createBitmap(resource));
                    }

                    @Override
                    protected void onResourceCleared(Drawable placeholder) {
                    }

                    // Retries the load after a failure, until the display is finished
                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        // Each failure posts another attempt with the same url, with no count or
                        // delay between attempts, until finish() has set finished.
                        if (!finished) {
                            postLoadPicture(url);
                        }
                    }
                });
    }

    // Scales a bitmap larger than the screen down to fit it, keeping the aspect ratio, and centers it
    private Rect fitRect(Bitmap bitmap, int screenWidth, int screenHeight) {
        // The test uses >=, so a bitmap equal to the screen in one dimension also takes this
        // branch, where scale then works out to 1 for that side. For example, a 2000x1000 bitmap
        // on a 1000x800 screen gives scaleWidth 0.5 and scaleHeight 0.8. The smaller scale, 0.5,
        // gives 1000x500, offset by left 0 and top 150, so the rect is (0, 150, 1000, 650).
        if (bitmap.getWidth() >= screenWidth || bitmap.getHeight() >= screenHeight) {
            Rect frame = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

            // A zero dimension falls back to a scale of 1 instead of dividing by zero.
            float scaleWidth = bitmap.getWidth() > 0 ? (float) screenWidth / (float) bitmap.getWidth() : 1;
            float scaleHeight = bitmap.getHeight() > 0 ? (float) screenHeight / (float) bitmap.getHeight() : 1;
            float scale = scaleWidth > scaleHeight ? scaleHeight : scaleWidth;

            frame.right = (int) (frame.right * scale);
            frame.bottom = (int) (frame.bottom * scale);

            int left = (screenWidth - frame.width()) / 2;
            int top = (screenHeight - frame.height()) / 2;
            frame.left += left;
            frame.right += left;
            frame.top += top;
            frame.bottom += top;

            return frame;
        } else {
            // A smaller bitmap is centered at its own size. For example, 400x300 on 1000x800 gives
            // left 300 and top 250, so the rect is (300, 250, 700, 550).
            int left = (screenWidth - bitmap.getWidth()) / 2;
            int top = (screenHeight - bitmap.getHeight()) / 2;

            return new Rect(left, top, screenWidth - left, screenHeight - top);
        }
    }

    /**
     * Lists the same two actions as unregisterActions; change both together.
     */
    private void registerActions() {
        registerActions(actionCallback,
                StudentMutualScoreLogic.ACTION_FINISH,
                TakePhotoLogic.ACTION_PRESENTATION);
    }

    private void unregisterActions() {
        removeActions(
                StudentMutualScoreLogic.ACTION_FINISH,
                TakePhotoLogic.ACTION_PRESENTATION);
    }

    @Override
    public int getType() {
        // TakePhotoInLocalDisplay returns the same value.
        return 2;
    }
}
