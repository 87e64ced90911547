/*
 * Implements a browsing panel that shows a web page with back, forward, refresh and close
 * controls, plus a screenshot mode for cropping what the page shows. Tapping the screenshot
 * control captures the web view into a bitmap, shrinks the page frame and shows a zoom view over
 * the capture. The two save buttons crop the capture to the zoom view's corners and pass it to the
 * SendActionListener, tagged with an action name. Script calls from the page come in through
 * mScriptCallListener and are posted as Messages to mHandler. Nav icons are refreshed after each
 * back or forward tap and after each resource load.
 */
package com.renvivex.eclass.client.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renvivex.clvlib.core.Action;
import com.renvivex.commons.utils.DensityUtils;
import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.model.enow.EnowRequestBean;
import com.renvivex.eclass.client.utils.DisplayUtils;
import com.renvivex.eclass.client.view.web.ENJSCallListener;
import com.renvivex.eclass.client.view.web.EnowWebView;
import com.renvivex.eclass.studentzone.exercise.ui.board.MCustomZoomView;
import com.renvivex.eclass.client.view.web.SendActionListener;

public class NetDataView extends RelativeLayout implements EnowWebView.OnWebViewListener {

    /**
     * Kept for layout inflation and for the dp-to-pixel conversions in the screenshot layout
     * changes.
     */
    private Context mContext;
    private EnowWebView mWebView;
    private ImageView mScreenShotView;
    private ImageView mBackImageView;
    private ImageView mForwardImageView;
    private MCustomZoomView mZoomView;
    private RelativeLayout mNetDataTitleLayout;
    private RelativeLayout mScreenShotTitleLayout;
    private FrameLayout mNetDataFrameLayout;
    /**
     * Set only in onScreenShotClick, and getScreenShotBitmap crops from it, so a screenshot must
     * be taken before either save button is used.
     */
    private Bitmap mScreenShotBitmap;

    /**
     * Both save click handlers call this directly, so it must be set before those buttons can be
     * tapped.
     */
    private SendActionListener mSendActionListener;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // dispatchRequest is the only sender shown, and it always puts an EnowRequestBean in
            // obj, so the cast holds for those messages.
            EnowRequestBean bean = (EnowRequestBean) msg.obj;
            switch (bean.getType()) {
                default:
                    break;
            }
        }
    };

    /**
     * Each script request from the page is handed to dispatchRequest, which re-posts it through
     * mHandler.
     */
    private ENJSCallListener mScriptCallListener = requestBean -> dispatchRequest(requestBean);

    public NetDataView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public NetDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public NetDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    public void setSendActionListener(SendActionListener sendActionListener) {
        this.mSendActionListener = sendActionListener;
    }

    private void initView() {
        // Because attachToRoot is true, the layout's views become children of this view, which is
        // why the findViewById calls below can find them.
        LayoutInflater.from(mContext).inflate(R.layout.activity_enow_net_data, this, true);
        mWebView = (EnowWebView) findViewById(R.id.base_webView);
        // Registers for page lifecycle callbacks; of these, only onResourceLoad does work here,
        // refreshing the nav icons.
        mWebView.setOnWebViewListener(this);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.loadUrl("https://www.baidu.com");
        mZoomView = (MCustomZoomView) findViewById(R.id.custom_zoom_view);
        mScreenShotTitleLayout = (RelativeLayout) findViewById(R.id.screen_shot_title_rl);
        mNetDataTitleLayout = (RelativeLayout) findViewById(R.id.net_data_title_rl);
        mNetDataFrameLayout = (FrameLayout) findViewById(R.id.net_data_fl);
        mBackImageView = (ImageView) findViewById(R.id.back_iv);
        mForwardImageView = (ImageView) findViewById(R.id.forward_iv);
        mScreenShotView = (ImageView) findViewById(R.id.screen_shot_view);
        findViewById(R.id.resource_close_btn).setOnClickListener(v -> onCloseClick(v));
        findViewById(R.id.back_iv).setOnClickListener(v -> onBackClick(v));
        findViewById(R.id.forward_iv).setOnClickListener(v -> onForwardClick(v));
        findViewById(R.id.refresh_iv).setOnClickListener(v -> onRefreshClick(v));
        findViewById(R.id.screen_shorts_ll).setOnClickListener(v -> onScreenShotClick(v));
        findViewById(R.id.screen_shot_back_btn).setOnClickListener(v -> onScreenShotBackClick(v));
        findViewById(R.id.screen_shot_save_insert_tv).setOnClickListener(v -> onSaveInsertClick(v));
        findViewById(R.id.screen_shot_save_tv).setOnClickListener(v -> onPhotoCaptureClick(v));
        // Runs after mWebView is assigned, since it passes the script listener to the web view.
        bindScriptListener();
    }

    private void onCloseClick(View v) {
        setVisibility(GONE);
    }

    private void onBackClick(View v) {
        // The icons are refreshed straight after the move so they match the new history position.
        mWebView.goBack();
        updateNavButtons();
    }

    private void onForwardClick(View v) {
        mWebView.goForward();
        updateNavButtons();
    }

    private void onRefreshClick(View v) {
        mWebView.reload();
    }

    private void onScreenShotClick(View v) {
        // Switches to screenshot mode: the capture title bar, captured image and zoom view are
        // shown, and the normal title bar is hidden.
        mScreenShotTitleLayout.setVisibility(VISIBLE);
        mScreenShotView.setVisibility(VISIBLE);
        // The bitmap holds what the web view shows at this moment; later page changes do not alter
        // it.
        mScreenShotBitmap = DisplayUtils.getViewBitmap(mWebView);
        mScreenShotView.setImageBitmap(mScreenShotBitmap);
        mNetDataTitleLayout.setVisibility(GONE);
        // The frame is shrunk to 1120 by 622 dp, offset 80 dp left and 45 dp down; dip2px turns
        // each dp value into pixels for the current screen density.
        LayoutParams lp = (LayoutParams) mNetDataFrameLayout.getLayoutParams();
        lp.height = DensityUtils.dip2px(mContext, 622);
        lp.width = DensityUtils.dip2px(mContext, 1120);
        lp.leftMargin = DensityUtils.dip2px(mContext, 80);
        lp.topMargin = DensityUtils.dip2px(mContext, 45);
        mNetDataFrameLayout.setLayoutParams(lp);
        mZoomView.setVisibility(VISIBLE);
    }

    private void onScreenShotBackClick(View v) {
        hideScreenShot();
    }

    private void onSaveInsertClick(View v) {
        mSendActionListener.sendAction(new Action("action_save_insert"), getScreenShotBitmap());
    }

    private void onPhotoCaptureClick(View v) {
        mSendActionListener.sendAction(new Action("action_photo_capture"), getScreenShotBitmap());
    }

    /**
     * Undoes the screenshot mode: it restores the normal title bar, hides the capture views, and
     * sets the frame's params back to match_parent with zero margins.
     */
    public void hideScreenShot() {
        mNetDataTitleLayout.setVisibility(VISIBLE);
        mScreenShotTitleLayout.setVisibility(GONE);
        mScreenShotView.setVisibility(GONE);
        mZoomView.setVisibility(GONE);
        LayoutParams lp = (LayoutParams) mNetDataFrameLayout.getLayoutParams();
        lp.height = LayoutParams.MATCH_PARENT;
        lp.width = LayoutParams.MATCH_PARENT;
        lp.leftMargin = DensityUtils.dip2px(mContext, 0);
        lp.topMargin = DensityUtils.dip2px(mContext, 0);
    }

    /**
     * 获取截屏后的Bitmap
     */
    private Bitmap getScreenShotBitmap() {
        // Of the four corners, only index 0 (top-left) and index 3 (bottom-right) are used to
        // build the crop rectangle.
        float[][] coordinate = mZoomView.getFourCornerCoordinate();
        int x = (int) coordinate[0][0];
        int y = (int) coordinate[0][1];
        int w = (int) (coordinate[3][0] - coordinate[0][0]);
        int h = (int) (coordinate[3][1] - coordinate[0][1]);
        // Example: corners (10.7, 20.2) and (110.9, 70.5) give x 10, y 20, w (int)100.2 = 100, h
        // (int)50.3 = 50; a width or height of zero or less, or a region outside the bitmap, makes
        // createBitmap throw IllegalArgumentException.
        return Bitmap.createBitmap(mScreenShotBitmap, x, y, w, h);
    }

    @Override
    public void onPageFinish() {

    }

    @Override
    public void onResourceLoad() {
        // A resource load can change the history, so the back and forward icons are recomputed
        // here.
        updateNavButtons();
    }

    @Override
    public void onProgressHidden() {

    }

    @Override
    public void onPageStart() {

    }

    /**
     * 绑定jsCall JS回调native层
     */
    private void bindScriptListener() {
        mWebView.setScriptListener(mScriptCallListener);
    }

    /**
     * Picks the enabled or disabled drawable for each arrow from the web view's current history.
     */
    private void updateNavButtons() {
        boolean canGoBack = mWebView.canGoBack();
        mBackImageView.setImageResource(canGoBack ? R.drawable.ic_nav_back_black : R.drawable.ic_common_nav_back_black_disabled);
        boolean canGoForward = mWebView.canGoForward();
        mForwardImageView.setImageResource(canGoForward ? R.drawable.ic_common_nav_right_black_nomal : R.drawable.ic_common_nav_right_black_disabled);
    }

    /**
     * 分发JS回调消息
     */
    private void dispatchRequest(EnowRequestBean requestBean) {
        // The bean travels in obj and what stays 0; handleMessage reads only obj.
        Message msg = new Message();
        msg.obj = requestBean;
        mHandler.sendMessage(msg);
    }
}
