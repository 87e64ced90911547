/*
 * Full-screen video player: onCreate hides the status bar, reads the video Uri from the launching
 * Intent's data and gives it to a VideoView with a MediaController. The VideoView's prepared
 * callback starts playback. Once the first video frame renders, the white cover view and the
 * progress bar are hidden. Both completion and a playback error end the screen through finish,
 * which always sets RESULT_OK.
 */
package com.lantara.xizhi_homework.business.vedioplay;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.lantara.xizhi_common.base.BasePresenterActivity;
import com.lantara.xizhi_homework.R;
import com.lantara.xizhi_homework.utils.ToastUtil;

public class VedioPlayerActivity extends BasePresenterActivity<IVedioPlayerView, VedioPlayerPresenter<IVedioPlayerView>> implements
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener
        ,IVedioPlayerView {
    private Uri uri;
    private VideoView videoView;
    private View whiteView;
    private ProgressBar progressbar;
    @Override
    protected VedioPlayerPresenter<IVedioPlayerView> initPresenter() {
        return new VedioPlayerPresenter<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //以下是隐藏状态栏
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        setContentView(R.layout.xizhi_hw_activity_vedioplayer);

        uri = getIntent().getData();
        // Runs after setContentView and after uri is read, because it looks up views in the
        // inflated layout and passes uri to the VideoView.
        initView();
    }
    private void initView() {
        // The listeners are registered before setVideoURI, so the prepared callback that starts
        // playback is already in place when preparation finishes.
        videoView = (VideoView) findViewById(R.id.videoview);

        //设置监听回调
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);

        //设置控制器
        videoView.setMediaController(new MediaController(this));

        //设置视频路径
        videoView.setVideoURI(uri);
        whiteView = findViewById(R.id.view_white);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Pauses only while playing, and the null check covers the case where videoView has not
        // been assigned yet.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }
    @Override
    public void finish() {
        // Both onCompletion and onError end here, so the caller receives RESULT_OK in either case.
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        finish();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        ToastUtil.shortToast(this, "视频播放出错了");
        finish();
        // Returning true marks the error as handled, so the VideoView neither shows its own error
        // dialog nor calls onCompletion.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        //start 播放
        videoView.start();
        // The info listener is attached here because this callback is where the prepared
        // MediaPlayer is handed over.
        player.setOnInfoListener((mp, what, extra) -> {
            //视频播放开始,隐藏progressbar
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                /*开始播才掉这个背景*/
                whiteView.setVisibility(View.GONE);
                progressbar.setVisibility(View.GONE);
                return true;
            }
            // Other info codes, such as the buffering ones, leave the cover and the progress bar
            // visible.
            return false;
        });
    }

}
