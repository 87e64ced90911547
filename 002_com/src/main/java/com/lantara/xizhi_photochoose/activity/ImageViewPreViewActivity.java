/*
 * Shows a single image in a zoomable view, loaded by Glide from the string passed as the
 * "filePath" intent extra. The screen closes when the back label or the image itself is tapped,
 * and both taps are dropped while ClickUtil reports a fast click.
 */
package com.lantara.xizhi_photochoose.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cc.ibooker.zmalllib.zimageview.ScaleImageView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.lantara.xizhi_common.base.BasePresenterActivity;
import com.lantara.xizhi_common.utils.ClickUtil;
import com.lantara.xizhi_photochoose.R;
import com.lantara.xizhi_photochoose.presenter.ImageViewPreViewPresenter;
import com.lantara.xizhi_photochoose.view.IImageViewPreView;

/**
 * 图片预览
 * */
public class ImageViewPreViewActivity extends BasePresenterActivity<IImageViewPreView, ImageViewPreViewPresenter<IImageViewPreView>> implements IImageViewPreView {
    /**
     * Package-private so the ARouter injector in the same package can assign it directly.
     */
    String filePath;
    @Override
    protected ImageViewPreViewPresenter<IImageViewPreView> initPresenter() {
        return new ImageViewPreViewPresenter<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imageview_preview);
        // Injection has to run before initView, because initView reads filePath to load the image.
        ARouter.getInstance().inject(this);
        initView();
    }
    private void initView(){
        TextView tv_back = findViewById(R.id.tv_back);
        tv_back.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (ClickUtil.isFastClick()) {
                    return;
                }
                finish();
            }
        });
        ScaleImageView showImage = findViewById(R.id.scaleimageview);
        showImage.setOnMyClickListener(new ScaleImageView.OnMyClickListener() {
            @Override
            public void onMyClick(View view) {
                if (ClickUtil.isFastClick()) {
                    return;
                }
                finish();
            }
        });
        // Falls back to reading the same extra directly if injection left the field null or empty.
        // A path that is still empty is passed to Glide unchanged.
        if (TextUtils.isEmpty(filePath)) {
            filePath = getIntent().getStringExtra("filePath");
        }
        Glide.with(this).load(filePath).into(showImage);
    }

}
