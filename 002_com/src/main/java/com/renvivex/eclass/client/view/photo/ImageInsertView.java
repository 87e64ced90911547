/*
 * Shows a camera photo in a full-screen black overlay, lets the user annotate it, and then asks
 * the core logic to upload it or retake it. showImage builds a fresh shape drawer over the display
 * view and hands the bitmap to a screen-sized DrawBoardHelper. The helper answers through
 * onLoadResult, which either displays the bitmap or posts a retake action. Toolbar callbacks set
 * the brush and eraser on the shared shapeDrawer, and button clicks post TakePhotoLogic actions
 * through CoreManager. Handlers that use shapeDrawer without a null check depend on showImage
 * having run first.
 */
package com.renvivex.eclass.client.view.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.dialog.BaseDialog;
import com.renvivex.eclass.client.display.IGalleryController;
import com.renvivex.eclass.client.helper.DrawBoardHelper;
import com.renvivex.eclass.client.logic.RemoteScreenshotLogic;
import com.renvivex.eclass.client.logic.TakePhotoLogic;
import com.renvivex.eclass.client.utils.DialogUtils;
import com.renvivex.eclass.client.utils.FridayUtil;
import com.renvivex.eclass.client.utils.SystemUtil;
import com.renvivex.eclass.client.utils.ToastUtils;
import com.renvivex.eclass.studentzone.exercise.ui.widget.board.BoardToast;
import com.renvivex.eclass.client.view.board.DrawBoardToolBar;
import com.renvivex.eclass.client.view.board.IImageDisplayView;
import com.renvivex.eclass.client.view.board.IToolListener;
import com.renvivex.eclass.client.view.board.ImageDisplayViewBuilder;
import com.renvivex.libpostil.drawer.SimpleShapeDrawer;
import com.renvivex.libpostil.interfaces.IShapeDrawer;
import com.renvivex.libpostil.interfaces.IUndoRedoListener;
import com.renvivex.libpostil.interfaces.ToolType;
import com.renvivex.libseewoboardservice.interfaces.IExternalDeviceListener;
import com.renvivex.libseewoboardservice.interfaces.IMotionEventDispatcher;
import com.renvivex.log.loglib.FLog;

import kotlin.Unit;

public class ImageInsertView extends FrameLayout implements View.OnClickListener
    , IToolListener, SimpleShapeDrawer.IPostilChangeListener, IUndoRedoListener, IExternalDeviceListener {

  /**
   * Brush and eraser toolbar. Its camera button is hidden, and it gets this view as tool listener
   * only when setDrawBoardVisible(true) runs.
   */
  private DrawBoardToolBar drawBoardToolBar;

  /**
   * Image surface made by the builder. It fills its container and is added at index 0 so the
   * layout's own children draw above it.
   */
  private IImageDisplayView imageDisplayView;

  /**
   * Null until the first showImage. Each showImage replaces it, and click and tool handlers read
   * whichever instance is current.
   */
  private IShapeDrawer shapeDrawer;
  // 上传相机拍照的图片
  private String photoPath;
  private String uploadPhotoDir = Environment.getExternalStoragePublicDirectory(
      Environment.DIRECTORY_DCIM) + "/EasiClass/UploadPhoto/";

  private ImageUploadStateButton uploadStateButton;

  /**
   * Checked first by handleRetake, so while it is true the upload-paused dialog wins over the
   * reshoot dialog.
   */
  private boolean uploadDialogEnabled;

  /**
   * Holds the last dialog opened by handleRetake so onDetachedFromWindow can dismiss it.
   */
  private BaseDialog dialog;

  /**
   * Checked only when uploadDialogEnabled is false.
   */
  private boolean reshootDialogEnabled;

  private DrawBoardHelper drawBoardHelper;

  private IMotionEventDispatcher motionEventDispatcher;

  /**
   * exec stores the path and then runs synchronously, which points the current shapeDrawer at that
   * path.
   */
  private RemoteScreenshotLogic.SaveFileRunnable saveFileRunnable = new RemoteScreenshotLogic.SaveFileRunnable() {

    private String path;

    @Override
    public void run() {
      shapeDrawer.setPath(path);
    }

    @Override
    public void exec(String path) {
      this.path = path;
      run();
    }
  };

  private IGalleryController rootView;

  public ImageInsertView(Context context) {
    this(context, null, 0);
  }

  public ImageInsertView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ImageInsertView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    initView(context);
  }

  private void initView(Context context) {
    // Inflates the layout into this FrameLayout itself, so the findViewById calls below search its
    // children.
    inflate(context, R.layout.image_insert_layout, this);
    setBackgroundColor(Color.BLACK);

    imageDisplayView = ImageDisplayViewBuilder.create(getContext());
    imageDisplayView.getView().setLayoutParams(new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    ((FrameLayout) findViewById(R.id.image_display_view_container)).addView(
        imageDisplayView.getView(), 0);

    findViewById(R.id.upload_image_view).setOnClickListener(this);
    findViewById(R.id.re_take_photo_view).setOnClickListener(this);
    findViewById(R.id.tv_cancel).setOnClickListener(this);
    findViewById(R.id.tv_complete).setOnClickListener(this);
    drawBoardToolBar = findViewById(R.id.draw_board_tool_bar_view);
    drawBoardToolBar.hideCameraButton();

    // Progress ring button. uploadPhoto shows it in place of the action group, and showImage hides
    // it again.
    uploadStateButton = findViewById(R.id.image_uploading_state_button);
    uploadStateButton.setEnabled(false);
    uploadStateButton.setOnClickListener(this);


  }

  /**
   * Invalidates the previous drawer's shapes before replacing it. The new drawer is editable,
   * reports undo state and changes back to this view, and starts with no strokes.
   */
  private void initShapeDrawer() {
    if (shapeDrawer != null) {
      shapeDrawer.invalidateShapes();
    }

    shapeDrawer = new SimpleShapeDrawer(imageDisplayView);
    ((SimpleShapeDrawer) shapeDrawer).setHintView(findViewById(R.id.postil_eraser_view),
        R.drawable.ic_answer_palette_pen_suspend, R.drawable.ic_answer_palette_eraser_suspend);
    shapeDrawer.setEditable(true);
    shapeDrawer.setUndoRedoListener(this);
    ((SimpleShapeDrawer) shapeDrawer).setChangeListener(this);
    // 清空笔迹
    shapeDrawer.clearShapes();
  }

  /**
   * Null-checked, so callable even before initView has found the toolbar.
   */
  public void resetToolBar() {
    if (drawBoardToolBar != null) {
      drawBoardToolBar.dismissPopups();
    }
  }

  public void setPhotoPath(String path) {
    this.photoPath = path;
  }

  /**
   * Order matters: restore the action buttons, make a new empty drawer, release the previous
   * image, show the view, then start the asynchronous bitmap load.
   */
  public void showImage(Bitmap bitmap) {
    findViewById(R.id.image_upload_action_group_layout).setVisibility(VISIBLE);
    uploadStateButton.setVisibility(GONE);
    initShapeDrawer();
    imageDisplayView.release();
    setVisibility(VISIBLE);

    //insert image to drawBoard
    drawBoardHelper = new DrawBoardHelper(SystemUtil.getScreenWidth(),
        SystemUtil.getScreenHeight());
    // The method reference returns Unit to match the Kotlin callback type the helper takes.
    drawBoardHelper.insertBitmap(bitmap, this::onLoadResult);
  }

  /**
   * On success it shows the helper's bitmap, which getBitmapOrNull may return as null. On failure
   * it logs, shows a broken-image toast and posts a retake. It returns null as the Unit value.
   */
  private Unit onLoadResult(Boolean loadResult) {
    if ((loadResult)) {
      imageDisplayView.setBitmap(drawBoardHelper.getBitmapOrNull());
    } else {
      FLog.error("ImageInsertView", "onLoadFailed");
      ToastUtils.showToast(getContext(), R.string.image_broken);
      CoreManager.getInstance().postAction(new Action(TakePhotoLogic.ACTION_RE_TAKE_PHOTO));
    }

    return null;
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    try {
      if (dialog != null && dialog.isShowing()) {
        dialog.dismiss();
      }
    } catch (Exception e) {
      Log.e("ImageInsertView", e.toString() + "");
    }

    if (shapeDrawer != null) {
      shapeDrawer.invalidateShapes();
    }

    if (motionEventDispatcher != null) {
      motionEventDispatcher.release();
      motionEventDispatcher = null;
    }
  }

  /**
   * Swaps the action buttons for the progress button. The path is added to the insert action only
   * when non-empty, so null or "" posts the bare action.
   */
  private void uploadPhoto(final String path) {
    findViewById(R.id.image_upload_action_group_layout).setVisibility(View.GONE);
    uploadStateButton.setVisibility(VISIBLE);
    if (TextUtils.isEmpty(path)) {
      CoreManager.getInstance().postAction(new Action(TakePhotoLogic.ACTION_INSERT_PHOTO));
    } else {
      CoreManager.getInstance()
          .postAction(new Action(TakePhotoLogic.ACTION_INSERT_PHOTO), path);
    }
  }

  @Override
  public void onClick(View v) {
    final int id = v.getId();
    if (id == R.id.upload_image_view) {
      // Does nothing until setPhotoPath has given a non-null path.
      if (photoPath != null) {
        uploadPhoto(photoPath);
      }
    } else if (id == R.id.re_take_photo_view) {
      handleRetake(false);
      // The event is reported after handleRetake whether it opened a dialog or posted a retake.
      FridayUtil.reportEvent("click_photo_reshoot_btn");
    } else if (id == R.id.image_uploading_state_button) {
      handleRetake(true);
    } else if (id == R.id.tv_cancel) {//取消当前几何绘制
      // Cancel drops the drawing in progress with resetCache, while complete commits it with
      // finishDrawing. Both hide the board and restore the action buttons.
      setDrawBoardVisible(false);
      shapeDrawer.resetCache();
      findViewById(R.id.image_upload_action_group_layout).setVisibility(View.VISIBLE);
    } else if (id == R.id.tv_complete) {//完成当前几何绘制
      setDrawBoardVisible(false);
      findViewById(R.id.image_upload_action_group_layout).setVisibility(View.VISIBLE);
      shapeDrawer.finishDrawing();
    }
  }

  /**
   * Showing resets the tools and re-registers this view as tool listener. Hiding switches the
   * drawer to SELECTOR so further touches on the image do not draw.
   */
  private void setDrawBoardVisible(boolean visible) {
    if (visible) {
      drawBoardToolBar.resetTools();
      drawBoardToolBar.setVisibility(View.VISIBLE);
      findViewById(R.id.tv_cancel).setVisibility(View.VISIBLE);
      findViewById(R.id.tv_complete).setVisibility(View.VISIBLE);
      drawBoardToolBar.setToolListener(this);
    } else {
      shapeDrawer.setToolType(ToolType.SELECTOR);
      drawBoardToolBar.setVisibility(View.GONE);
      findViewById(R.id.tv_cancel).setVisibility(View.GONE);
      findViewById(R.id.tv_complete).setVisibility(View.GONE);
    }
  }


  /**
   * Opens at most one dialog, chosen by flag precedence. The retake action is posted only when
   * neither flag is set.
   */
  private void handleRetake(boolean upload) {
    if (uploadDialogEnabled) {
      dialog = DialogUtils.INSTANCE.showUploadPausedDialog(getContext());
    } else if (reshootDialogEnabled) {
      dialog = DialogUtils.INSTANCE.showPresentationOngoingDialog(getContext());
    } else {
      CoreManager.getInstance().postAction(new Action(TakePhotoLogic.ACTION_RE_TAKE_PHOTO));
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    super.onTouchEvent(event);
    return true;
  }

  @Override
  public void onUndoStateChanged(boolean canUndo) {
    // Posting runs the toolbar update on this view's UI thread, whichever thread reports the
    // change.
    post(new Runnable() {
      @Override
      public void run() {
        drawBoardToolBar.setCanUndo(canUndo);
      }
    });
  }

  public void setRootView(IGalleryController rootView) {
    this.rootView = rootView;
  }

  /**
   * These toolbar callbacks have no effect in this view.
   */
  @Override
  public void onDrawStart() {

  }

  @Override
  public void onDrawEnd() {

  }

  @Override
  public void onOpenFile() {

  }

  @Override
  public void onSave() {

  }

  @Override
  public void onClear() {

  }

  @Override
  public void onBrushSelected(int color, int lineWidth) {
    // 设置笔迹颜色及宽度
    if (shapeDrawer != null) {
      // Switches to the brush first, then uses lineWidth as the drawer scale.
      shapeDrawer.setToolType(ToolType.BRUSH);
      shapeDrawer.setColor(color);
      shapeDrawer.setScale(lineWidth);
    }
  }

  /**
   * The given size is used as the eraser scale.
   */
  @Override
  public void onEraserSelected(int size) {
    // Dereferences shapeDrawer directly, so it relies on showImage having created one.
    shapeDrawer.setToolType(ToolType.ERASER);
    shapeDrawer.setScale(size);
  }

  /**
   * Clears every stroke, not just the last one.
   */
  @Override
  public void onClearShapes() {
    if (shapeDrawer != null) {
      shapeDrawer.clearShapes();
    }
  }

  /**
   * The toolbar's next-page callback is used here to undo one step, through a cast to
   * SimpleShapeDrawer.
   */
  @Override
  public void onNextPage() {
    if (shapeDrawer != null) {
      ((SimpleShapeDrawer) shapeDrawer).undo();
    }
  }

  /**
   * Redo state is not shown on the toolbar.
   */
  @Override
  public void onRedoStateChanged(boolean canRedo) {
  }

  private void showBoardToast() {
    BoardToast.INSTANCE.showConnectedToast(getContext());
  }

  /**
   * Despite its name, it shows the disconnected toast rather than hiding one.
   */
  private void hideBoardToast() {
    BoardToast.INSTANCE.showDisconnectedToast(getContext());
  }

  @Override
  public void onConnected() {
    // Posted so the toast is shown on the UI thread.
    post(this::showBoardToast);
  }

  @Override
  public void onDisconnected() {
    post(this::hideBoardToast);
  }

}
