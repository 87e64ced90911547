/*
 * Shows a full-screen black overlay with a zoomable image and two buttons, retake and upload. Each
 * click is forwarded to the registered action listener, and all touches are consumed.
 */
package com.renvivex.eclass.client.view.photo;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.renvivex.eclass.client.R;

public class ImageSelectedView extends FrameLayout implements View.OnClickListener {

  private ZoomImageView imageView;

  /**
   * Optional. With no listener set, both button clicks are ignored.
   */
  private IOnImageSelectorActionListener actionListener;

  private String photoPath;
  private String dcimDir = Environment.getExternalStoragePublicDirectory(
      Environment.DIRECTORY_DCIM) + "/EasiClass/DCIM/";
  public ImageSelectedView(Context context) {
    this(context, null, 0);
  }

  public ImageSelectedView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ImageSelectedView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    initView(context);
  }


  private void initView(Context context) {
    inflate(context, R.layout.image_select_layout, this);
    setBackgroundColor(Color.BLACK);
    imageView = findViewById(R.id.image_display_view);

    findViewById(R.id.upload_image_view).setOnClickListener(this);
    findViewById(R.id.re_take_photo_view).setOnClickListener(this);

  }

  public void setImageSelectorActionListener(IOnImageSelectorActionListener l) {
    this.actionListener = l;
  }

  @Override
  public void onClick(View v) {
    final int id = v.getId();
    if (id == R.id.re_take_photo_view) {
      if (actionListener != null) {
        actionListener.onRetake();
      }
    } else if (id == R.id.upload_image_view) {
      if (actionListener != null) {
        // Forwards whatever photoPath holds at click time.
        actionListener.onUpload(photoPath);
      }
    }
  }


  @Override
  public boolean onTouchEvent(MotionEvent event) {
    super.onTouchEvent(event);
    return true;
  }

  /**
   * Callbacks for the two buttons. The upload callback receives the stored photo path.
   */
  public interface IOnImageSelectorActionListener {

    void onRetake();

    void onUpload(String path);
  }
}
