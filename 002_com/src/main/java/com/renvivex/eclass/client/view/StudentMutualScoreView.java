/*
 * Shows another student's image loaded from a URL, lets this student draw on it with brush or
 * eraser, pick a score from a popup, and upload the result. showImage starts a Glide load whose
 * transformation draws the picture centred on a screen-sized white bitmap; when it arrives the
 * toolbar and upload button are enabled. Pressing upload opens the score popup if no score is
 * chosen yet, otherwise it posts an upload action that hands a file path to the shape drawer
 * through the shared saveFileRunnable. The score and receiverId fields feed both the score label
 * and the JSON sent by sendScore.
 */
package com.renvivex.eclass.client.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.helper.UserHelper;
import com.renvivex.eclass.client.logic.StudentMutualScoreLogic;
import com.renvivex.eclass.client.model.message.CommonSendMessage;
import com.renvivex.eclass.client.socket.CommandClient;
import com.renvivex.eclass.client.utils.SystemUtil;
import com.renvivex.eclass.studentzone.exercise.ui.widget.board.BoardToast;
import com.renvivex.eclass.client.view.board.DrawBoardToolBar;
import com.renvivex.eclass.client.view.board.IImageDisplayView;
import com.renvivex.eclass.client.view.board.IToolListener;
import com.renvivex.eclass.client.view.remotescreen.CheckableButton;
import com.renvivex.libpostil.drawer.SimpleShapeDrawer;
import com.renvivex.libpostil.interfaces.IShapeDrawer;
import com.renvivex.libpostil.interfaces.IUndoRedoListener;
import com.renvivex.libpostil.interfaces.ToolType;
import com.renvivex.libseewoboardservice.interfaces.IExternalDeviceListener;
import com.renvivex.libseewoboardservice.interfaces.IMotionEventDispatcher;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.json.JSONException;
import org.json.JSONObject;

public class StudentMutualScoreView extends RelativeLayout implements IToolListener, SimpleShapeDrawer.IPostilChangeListener, IUndoRedoListener, IExternalDeviceListener {

    private IShapeDrawer shapeDrawer;
    private IImageDisplayView imageView;
    private DrawBoardToolBar toolBar;
    private CheckableButton uploadButton;
    private FrameLayout scoreFrame;
    private StudentMutualScorePopupWindow scorePopup;
    private TextView scoreText;
    private View loadingView;
    /**
     * Indexed by score: entries 1..3 match scores 1..3, and entry 0 is never chosen by the score
     * lookups, which fall back to their own drawable instead.
     */
    private static final int[] faceIcons = new int[]{R.drawable.ic_face_normal,
            R.drawable.ic_face_1, R.drawable.ic_face_2, R.drawable.ic_face_3};
    /**
     * Indexed the same way as faceIcons; scores outside 1..3 fall back to mutual_score_him.
     */
    private static final int[] scoreTexts = new int[]{R.string.mutual_score_him,
            R.string.mutual_score_1, R.string.mutual_score_2, R.string.mutual_score_3};
    /**
     * Zero or negative means no score chosen yet; submitScore uses this to decide between opening
     * the popup and uploading.
     */
    private int score;
    private String receiverId;
    private ObjectAnimator loadingAnimator;
    private IMotionEventDispatcher motionDispatcher;

    //region Init
    public StudentMutualScoreView(Context context) {
        this(context, null);
    }

    public StudentMutualScoreView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StudentMutualScoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        //关闭剪切
        setClipChildren(false);
        setClipToOutline(false);
        setClipToPadding(false);
    }

    public void resetToolBar() {
        if (toolBar != null) {
            toolBar.dismissPopups();
        }
    }

    //region Event Handler
    public void showImage(String url) {
        // Resets the button to idle, then disables it and hides the toolbar until showBitmap
        // re-enables both once the image is ready.
        showUploadIdle();
        uploadButton.setEnabled(false);
        toolBar.setVisibility(INVISIBLE);
        loadImage(url);
    }

    public void uploadImage() {
        showUploadProgress();
        // The logic layer receives the shared saveFileRunnable, which passes the resulting path on
        // to the shape drawer.
        CoreManager.getInstance().postAction(new Action(StudentMutualScoreLogic.ACTION_UPLOAD), saveFileRunnable);
    }

    public void sendScore() {
        CommonSendMessage msg = new CommonSendMessage();
        msg.setCommandType((byte) 19);
        msg.setCommandId(1);

        JSONObject json = new JSONObject();
        try {
            // If any put throws, the exception is only printed and the message is still sent with
            // the fields added so far.
            json.put("star", score);
            json.put("receiverId", receiverId);
            json.put("studentId", UserHelper.getInstance().getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        msg.setJsonString(json.toString());

        CommandClient.getInstance().sendMessage(msg);
        showUploadComplete();
    }

    private void submitScore() {
        // With no score yet, the popup is opened with a prompt instead of uploading; upload runs
        // only once a score of 1 or more exists.
        if (score <= 0) {
            selectFirstScore();
            return;
        }

        uploadImage();
    }

    private void initViews() {
        inflate(getContext(), R.layout.layout_student_mutual_score_view, this);
        scoreText = findViewById(R.id.textViewScore);
        loadingView = findViewById(R.id.imageViewLoading);
        scoreFrame = findViewById(R.id.frameLayoutScore);
        toolBar = findViewById(R.id.drawBoardToolBar);
        uploadButton = findViewById(R.id.checkableButtonUpload);
        toolBar.hideCameraButton();
        toolBar.showSaveButton();
        uploadButton.setOnClickListener(this::onUploadClick);
        scoreFrame.setOnClickListener(this::onScoreViewClick);

        // 创建图片显示View 并设置 LayoutParams
        imageView = new ImageTextureView(getContext());
        imageView.getView().setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        //将位图View 放入底层
        addView(imageView.getView(), 0);

        scorePopup = new StudentMutualScorePopupWindow(getContext());
        // Dismissing the popup without choosing also restores the normal icon and colour, keeping
        // whatever score was stored.
        scorePopup.setOnDismissListener(this::resetScoreView);
        scorePopup.setOnItemSelectedListener(this::applyScore);
        initShapeDrawer();

        // Runs until the first bitmap is shown or the view is detached.
        startLoadingAnimation();
    }
    //endregion

    //region 点击事件
    private void onUploadClick(View view) {
        submitScore();
    }

    private void onScoreViewClick(View view) {
        showSelectedScore();
    }

    private void applyScore(int score) {
        this.score = score;
        // Called from the popup's selection callback, so the label is redrawn with the new score's
        // face and text in the unselected style.
        resetScoreView();
    }
    //endregion

    //region 初始化画笔
    private void initShapeDrawer() {
        shapeDrawer = new SimpleShapeDrawer(imageView);
        ((SimpleShapeDrawer) shapeDrawer).setHintView(findViewById(R.id.viewEraser), R.drawable.ic_answer_palette_pen_suspend, R.drawable.ic_answer_palette_eraser_suspend);
        shapeDrawer.setEditable(true);
        shapeDrawer.setToolType(ToolType.BRUSH);
        shapeDrawer.setUndoRedoListener(this);

        toolBar.setToolListener(this);

        ((SimpleShapeDrawer) shapeDrawer).setChangeListener(this);
    }
    //endregion

    //region 显示/隐藏评分
    private void showSelectedScore() {
        int scoreIcon;
        // Example: score 2 shows faceIcons[2] and scoreTexts[2]; score 0 or 4 shows the generic
        // selected face and mutual_score_him.
        if (score > 0 && score < faceIcons.length) {
            scoreIcon = faceIcons[score];
        } else {
            scoreIcon = R.drawable.ic_face_selected;
        }
        scoreText.setCompoundDrawablesWithIntrinsicBounds(scoreIcon, 0, R.drawable.ic_triangle_small_selected_normal, 0);
        scoreText.setTextColor(getContext().getResources().getColor(R.color.primary));

        // The label switches to the primary colour and selected arrow while the popup is open;
        // resetScoreView undoes this on dismiss or selection.
        scorePopup.showCenteredBelow(scoreFrame, 0);

        final int textId = score > 0 && score < scoreTexts.length ? scoreTexts[score] : R.string.mutual_score_him;
        scoreText.setText(textId);
    }

    private void resetScoreView() {
        int scoreIcon;
        if (score > 0 && score < faceIcons.length) {
            scoreIcon = faceIcons[score];
        } else {
            scoreIcon = R.drawable.ic_face_normal;
        }
        scoreText.setCompoundDrawablesWithIntrinsicBounds(scoreIcon, 0, R.drawable.ic_triangle_small_normal, 0);
        scoreText.setTextColor(getContext().getResources().getColor(R.color.textPrimary));

        final int textId = score > 0 && score < scoreTexts.length ? scoreTexts[score] : R.string.mutual_score_him;
        scoreText.setText(textId);
    }
    //endregion

    //region 上传界面
    private void selectFirstScore() {
        // The click runs showSelectedScore, which opens the popup and sets the label; the prompt
        // text is set afterwards so it replaces that label.
        scoreFrame.performClick();
        scoreText.setText(R.string.mutual_score_first);
    }

    private void showUploadComplete() {
        uploadButton.setEnabled(true);
        // The checked state marks the upload as done; setScore also uses this state for a student
        // who already has a score.
        uploadButton.setIsCheck(true);
        uploadButton.setText(R.string.mutual_score_upload);
        findViewById(R.id.progressViewUpload).setVisibility(GONE);
    }

    public void showUploadProgress() {
        // Text is cleared so the progress view shows in place of the label, and the button is
        // disabled to block a second upload while one is running.
        uploadButton.setText("");
        uploadButton.setEnabled(false);
        uploadButton.setIsCheck(false);
        findViewById(R.id.progressViewUpload).setVisibility(VISIBLE);
    }

    public void showUploadIdle() {
        uploadButton.setEnabled(true);
        uploadButton.setIsCheck(false);
        uploadButton.setText(R.string.mutual_score_upload);
        findViewById(R.id.progressViewUpload).setVisibility(GONE);
    }

    //endregion

    private void startLoadingAnimation() {
        if (loadingAnimator == null) {
            // Fades the loading placeholder between 5% and 15% opacity and back every 1.5 seconds,
            // repeating until cancelled.
            loadingAnimator = ObjectAnimator.ofFloat(loadingView, "alpha", 0.05f, 0.15f, 0.05f);
            loadingAnimator.setInterpolator(new LinearInterpolator());
            loadingAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            loadingAnimator.setRepeatMode(ObjectAnimator.RESTART);
            loadingAnimator.setDuration(1500);
        }
        loadingAnimator.start();
    }

    private void stopLoadingAnimation() {
        if (loadingAnimator != null) {
            loadingAnimator.cancel();
        }
    }

    //region IToolListener callbacks
    @Override
    public void onBrushSelected(int color, int scale) {
        if (shapeDrawer != null) {
            shapeDrawer.setToolType(ToolType.BRUSH);
            shapeDrawer.setColor(color);
            shapeDrawer.setScale((float) scale);
        }
    }

    @Override
    public void onEraserSelected(int size) {
        shapeDrawer.setToolType(ToolType.ERASER);
        shapeDrawer.setScale((float) size);
    }

    @Override
    public void onClearShapes() {
        if (shapeDrawer != null) {
            shapeDrawer.clearShapes();
        }
    }

    @Override
    public void onNextPage() {
        if (shapeDrawer != null) {
            ((SimpleShapeDrawer) shapeDrawer).undo();
        }
    }

    @Override
    public void onSave() {
        // Marks the image as saved; onDrawStart clears this flag as soon as a new stroke begins.
        toolBar.setHasSavedImage(true);
        CoreManager.getInstance().postAction(new Action(StudentMutualScoreLogic.ACTION_SAVE), saveFileRunnable);
    }

    /**
     * Shared by the save and upload actions: exec stores the path and then calls run directly on
     * the caller's thread, so the drawer gets the path right away.
     */
    private StudentMutualScoreLogic.SaveFileRunnable saveFileRunnable = new StudentMutualScoreLogic.SaveFileRunnable() {
        private String path;

        @Override
        public void exec(String path) {
            this.path = path;
            run();
        }

        @Override
        public void run() {
            shapeDrawer.setPath(path);
        }
    };

    @Override
    public void onClear() {
    }

    @Override
    public void onOpenFile() {
    }

    //endregion

    private void setCanUndo(boolean undoable) {
        toolBar.setCanUndo(undoable);
    }

    //region 监听画笔状态变化
    @Override
    public void onUndoStateChanged(boolean undoable) {
        // The toolbar update is posted to this view's message queue rather than made directly
        // inside the drawer's callback.
        post(() -> setCanUndo(undoable));
    }

    @Override
    public void onRedoStateChanged(boolean redoable) {

    }

    @Override
    public void onDrawStart() {
        // Any new stroke makes the earlier save and upload out of date, so both the saved flag and
        // the upload button are reset.
        toolBar.setHasSavedImage(false);
        showUploadIdle();
    }

    @Override
    public void onDrawEnd() {

    }
    //endregion

    //region 显示/隐藏连接
    @Override
    public void onConnected() {
        // Shows the connected toast and turns drawing off on the image view, all on the UI queue.
        post(this::showDisconnectToast);
    }

    private void showDisconnectToast() {
        BoardToast.INSTANCE.showConnectedToast(getContext());
        if (imageView != null) {
            imageView.setDrawingEnabled(false);
        }
    }

    @Override
    public void onDisconnected() {
        // Shows the disconnected toast and turns drawing back on on the image view.
        post(this::showConnectToast);
    }

    private void showConnectToast() {
        BoardToast.INSTANCE.showDisconnectedToast(getContext());
        if (imageView != null) {
            imageView.setDrawingEnabled(true);
        }
    }
    //endregion

    //region 窗口和资源管理
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Restarts the pulse only when the view is reattached while the image is still loading;
        // once the loading layout is gone the animation stays stopped.
        if (loadingAnimator != null && !loadingAnimator.isStarted()
                && findViewById(R.id.linearLayoutImageLoading).getVisibility() != GONE) {
            startLoadingAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Cancels the endless animator so it does not keep running for a detached view.
        stopLoadingAnimation();

        if (shapeDrawer != null) {
            shapeDrawer.invalidateShapes();
        }

        if (motionDispatcher != null) {
            motionDispatcher.release();
            motionDispatcher = null;
        }

        if (scorePopup != null) {
            // Closes the score popup so it does not stay on screen after this view leaves the
            // window.
            scorePopup.dismiss();
        }
    }
    //endregion

    private RequestOptions requestOptions = new RequestOptions()
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
            .transform(new BitmapTransformation() {
                @Override
                protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
                    // 绘制到屏幕尺寸的白底位图上
                    int screenWidth = SystemUtil.getScreenWidth();
                    int screenHeight = SystemUtil.getScreenHeight();

                    // The bitmap is screen-sized in ARGB_4444, whatever outWidth and outHeight
                    // Glide passes; the white fill gives the background around the fitted image.
                    Bitmap bitmap = pool.get(screenWidth, screenHeight, Bitmap.Config.ARGB_4444);
                    Canvas canvas = new Canvas(bitmap);
                    canvas.drawColor(Color.WHITE);
                    canvas.drawBitmap(source, null, calculateDrawRect(source, screenWidth, screenHeight), null);
                    return bitmap;
                }

                @Override
                public void updateDiskCacheKey(MessageDigest messageDigest) {
                    // The key comes from this transformation instance's hash code.
                    messageDigest.update(("" + hashCode()).getBytes(StandardCharsets.UTF_8));
                }
            });

    private void loadImage(String url) {
        Glide.with(this).asBitmap().load(url).apply(requestOptions)
                .into(new CustomViewTarget<View, Bitmap>(imageView.getView()) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        showBitmap(bitmap, transition);
                    }

                    public void showBitmap(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        stopLoadingAnimation();
                        uploadButton.setEnabled(true);
                        toolBar.setVisibility(VISIBLE);
                        // Called from onResourceReady: stops the pulse, enables upload and the
                        // toolbar, gives the bitmap to the image view and hides the loading
                        // layout.
                        imageView.setBitmapAndAdjustSize(bitmap);
                        findViewById(R.id.linearLayoutImageLoading).setVisibility(GONE);
                    }

                    @Override
                    protected void onResourceCleared(Drawable placeholder) {
                    }

                    private void reloadImage(String url) {
                        loadImage(url);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        // On failure the same URL is loaded again on the next pass of the UI
                        // queue; there is no retry limit or delay.
                        StudentMutualScoreView.this.post(() -> reloadImage(url));
                    }

                });
    }

    private Rect calculateDrawRect(Bitmap bitmap, int screenWidth, int screenHeight) {
        // 如果bitmap 尺寸始终小于屏幕 居中绘制
        if (bitmap.getWidth() < screenWidth && bitmap.getHeight() < screenHeight) {
            int left = (screenWidth - bitmap.getWidth()) / 2;
            int top = (screenHeight - bitmap.getHeight()) / 2;
            return new Rect(left, top, screenWidth - left, screenHeight - top);
        } else {
            // 按比例缩放到屏幕内

            Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            float screenScale;
            // A zero width keeps a scale of 1; a zero-sized image in both dimensions never reaches
            // here because it takes the centred branch.
            if (bitmap.getWidth() > 0) {
                screenScale = (float) screenWidth / bitmap.getWidth();
            } else {
                screenScale = 1;
            }

            float heightScale;
            if (bitmap.getHeight() > 0) {
                heightScale = (float) screenHeight / bitmap.getHeight();
            } else {
                heightScale = 1;
            }
            // 宽度比例和高度比例取最小值 才能使图像同比例显示
            screenScale = Math.min(screenScale, heightScale);

            // 图像尺寸按比例缩小
            rect.right *= screenScale;
            rect.bottom *= screenScale;

            // 图像居中
            int hCenterOffset = (screenWidth - rect.width()) / 2;
            int vCenterOffset = (screenHeight - rect.height()) / 2;
            rect.left += hCenterOffset;
            rect.right += hCenterOffset;
            rect.top += vCenterOffset;
            rect.bottom += vCenterOffset;

            return rect;
        }
    }

    public void setReceiverId(String value) {
        // Sent as receiverId in sendScore's JSON; it is not checked for null here.
        receiverId = value;
    }

    public void setScore(int score) {
        this.score = score;
        // A stored score above 0 means the student already scored, so the button shows the
        // checked, finished state; otherwise it returns to idle.
        if (this.score > 0) {
            showUploadComplete();
        } else {
            showUploadIdle();
        }
        //初始化后需要刷新状态
        resetScoreView();
    }

    /**
     * Holds the last value from setScore or the popup, or 0 if neither has been called.
     */
    public int getScore() {
        return score;
    }
}
