/*
 * Custom view that shows one image of a list, steps through the list with two arrow images, and
 * opens a larger preview dialog when the shown image is tapped. setImgsAndCurIndex supplies the
 * list and start index. curImageIndex is then a raw counter that the arrow handlers move; each
 * load wraps it into range with a modulo, and it is also handed to the dialog.
 */
package com.lantara.xizhi_homework.xizhiview.xizhiimagepicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.lantara.xizhi_common.bean.ImageData;
import com.lantara.xizhi_common.views.ImagePreviewDialog;
import com.lantara.xizhi_homework.R;

import java.util.List;

public class XiZhiImagePicker extends LinearLayout {
    private View rootView;
    private Context context;
    private List<ImageData> images;
    private int curImageIndex;
    private ImagePreviewDialog wheelDialog;

    private ImageView imgCurImage, imgLeftChangeImg, imgRightChangeImg;

    public XiZhiImagePicker(Context context) {
        super(context);
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.xizhi_hw_image_picker, this);
        initViews();
    }

    public XiZhiImagePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.XiZhiImagePicker);
            typedArray.recycle();
        }
        rootView = LayoutInflater.from(context).inflate(R.layout.xizhi_hw_image_picker, this);
        initViews();
    }

    private void initViews() {
        imgCurImage = rootView.findViewById(R.id.img_cur_img);
        imgCurImage.setOnClickListener((View v) -> {
            showBigImg();
        });
        imgLeftChangeImg = rootView.findViewById(R.id.img_left_change_img);
        imgLeftChangeImg.setOnClickListener((View v) -> {
            showPreImg();
        });
        imgRightChangeImg = rootView.findViewById(R.id.img_right_change_img);
        imgRightChangeImg.setOnClickListener((View v) -> {
            showNextImg();
        });
    }

    /**
     * Replaces the list and index. With null or an empty list it returns before loading, so the
     * previously shown image and the arrow visibility stay as they were.
     */
    public void setImgsAndCurIndex(List<ImageData> images, int curIndex) {
        this.images = images;
        this.curImageIndex = curIndex;
        if (this.images == null || this.images.isEmpty()) {
            return;
        }
        int size = this.images.size();
        // Adding size before the modulo maps an index of -1 to the last image: with 3 images, (-1
        // + 3) % 3 = 2.
        Glide.with(context).load(this.images.get((curImageIndex + size) % size).getUrl()).dontAnimate().into(imgCurImage);
        // With a single image both arrows are hidden, since stepping would only reload the same
        // picture.
        if (size == 1) {
            imgLeftChangeImg.setVisibility(GONE);
            imgRightChangeImg.setVisibility(GONE);
        } else {
            imgLeftChangeImg.setVisibility(VISIBLE);
            imgRightChangeImg.setVisibility(VISIBLE);
        }
    }


    /**
     * With 3 images an index of 5 loads (5 % 3 + 3) % 3 = 2, the third image.
     */
    private void showNextImg() {
        curImageIndex++;
        // The counter moves even when no list is set, and nothing is loaded then; a later
        // setImgsAndCurIndex call overwrites it.
        if (images != null && images.size() > 0) {
            int size = images.size();
            Glide.with(context).load(images.get((curImageIndex % size + size) % size).getUrl()).dontAnimate().into(imgCurImage);
        }
    }

    private void showPreImg() {
        curImageIndex--;
        if (images != null && images.size() > 0) {
            int size = images.size();
            // wrap the index so it stays in range however far it went below zero
            Glide.with(context).load(images.get((curImageIndex % size + size) % size).getUrl()).dontAnimate().into(imgCurImage);
        }
    }

    /**
     * 显示大图
     */
    public void showBigImg() {
        // The dialog is built on first use and then reused, getting the current list and index
        // through setImages on later opens.
        if (wheelDialog == null) {
            wheelDialog = new ImagePreviewDialog(context, images, curImageIndex, 0);
        } else {
            wheelDialog.setImages(images, curImageIndex);
        }
        wheelDialog.show();
    }

}
