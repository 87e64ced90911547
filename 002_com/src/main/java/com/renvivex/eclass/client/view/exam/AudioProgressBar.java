/*
 * Draws an audio progress track made of a filled view, whose width shows the played part, and a
 * marker placed by its left margin. updatePlayProgress positions both from the playback position.
 * When dragging is enabled, touches move the marker and report to the Handler given to
 * setHookHandler: what 1 on press, what 2 with a Float fraction on each move, and what 3 on
 * release. The handler must be set before dragging is enabled, because the touch code uses it
 * without a null check.
 */
package com.renvivex.eclass.client.view.exam;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.renvivex.eclass.client.R;

public class AudioProgressBar extends RelativeLayout {
    private Context context;
    private View playProgressView;
    private View positionView;
    private Handler hookHandler;
    /**
     * False by default, so touches are not consumed until setDrag(true).
     */
    private boolean dragEnabled;

    public AudioProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.record_audio_progress_bar_view_client, this, true);
        playProgressView = findViewById(R.id.record_voice_play_progress_imageView);
        playProgressView.setSelected(true);
        positionView = findViewById(R.id.record_voice_play_position_imageView);

        setOnTouchListener(new OnTouchListener() {
            private float touchX;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!dragEnabled) {
                    // Returning false lets the touch go on to other handlers.
                    return false;
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Keeps a scrolling parent from taking over the drag.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        touchX = event.getX();
                        hookHandler.sendEmptyMessage(1);
                        break;
                    case MotionEvent.ACTION_MOVE:
                    // Move and release both reposition the marker; only a release also sends what
                    // 3.
                    case MotionEvent.ACTION_UP:
                        touchX = event.getX();
                        moveToPosition(touchX, event.getAction());
                    default:
                        break;
                }

                // A release or cancel hands touch handling back to the parent.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return true;
            }
        });
    }

    public void setDrag(boolean hasDrag) {
        this.dragEnabled = hasDrag;
    }

    /**
     * Example: with a view width of 300, margins of 20 and 20, and a marker width of 10, playWidth
     * is 260; 30 of 120 played gives a filled width of 65 and a marker left margin of 20 - 5 + 65
     * = 80.
     */
    public void updatePlayProgress(int totalLength, int playProgress) {
        int marginLeft = getResources().getDimensionPixelSize(R.dimen.audio_bar_margin_left);
        int marginRight = getResources().getDimensionPixelSize(R.dimen.audio_bar_margin_right);
        int playWidth = getWidth() - marginLeft - marginRight;
        // With a total length of 0 or less, the layout is left unchanged and the views are only
        // made visible, which avoids dividing by zero.
        if (totalLength > 0) {
            //根据音频的播放进度重新设置 相对父容器左边 和 已播放view 的宽度
            int width = (int) (playWidth * playProgress * 1.0f / totalLength);
            RelativeLayout.LayoutParams playLp = (RelativeLayout.LayoutParams) playProgressView.getLayoutParams();
            playLp.width = width;
            playProgressView.setLayoutParams(playLp);

            int left = marginLeft - positionView.getWidth() / 2 + width;
            ViewGroup.MarginLayoutParams positionLp = (ViewGroup.MarginLayoutParams) positionView.getLayoutParams();
            positionLp.leftMargin = left;
            positionView.setLayoutParams(positionLp);
        }

        positionView.setVisibility(VISIBLE);
        playProgressView.setVisibility(playProgressView.VISIBLE);
    }

    private void moveToPosition(float curXPosition, int moveType) {
        // These bounds keep the marker centred over the two ends of the track.
        int maxMargin = getWidth() - getResources().getDimensionPixelSize(R.dimen.audio_bar_margin_right) - positionView.getWidth() / 2;
        int minMargin = getResources().getDimensionPixelSize(R.dimen.audio_bar_margin_left) - positionView.getWidth() / 2;

        // Example: width 300, margins 20, marker 10 give minMargin 15 and maxMargin 275; a touch
        // at x 145 sets the margin to 145 and the filled width to 130, and reports 130 / 260 =
        // 0.5.
        if (minMargin <= curXPosition && curXPosition <= maxMargin) {
            ViewGroup.MarginLayoutParams position = (ViewGroup.MarginLayoutParams) positionView.getLayoutParams();
            position.leftMargin = (int) curXPosition;
            positionView.setLayoutParams(position);

            RelativeLayout.LayoutParams progress = (RelativeLayout.LayoutParams) playProgressView.getLayoutParams();
            progress.width = position.leftMargin - minMargin;
            playProgressView.setLayoutParams(progress);
            setProgress(progress.width * 1.0f / (maxMargin - minMargin));
        } else if (minMargin  > curXPosition) {
            ViewGroup.MarginLayoutParams position = (ViewGroup.MarginLayoutParams) positionView.getLayoutParams();
            position.leftMargin = minMargin;
            positionView.setLayoutParams(position);

            RelativeLayout.LayoutParams progress = (RelativeLayout.LayoutParams) playProgressView.getLayoutParams();
            progress.width = 0;
            playProgressView.setLayoutParams(progress);
            setProgress(0.0f);
        } else if (maxMargin < curXPosition) {
            ViewGroup.MarginLayoutParams position = (ViewGroup.MarginLayoutParams) positionView.getLayoutParams();
            position.leftMargin = maxMargin;
            positionView.setLayoutParams(position);

            RelativeLayout.LayoutParams progress = (RelativeLayout.LayoutParams) playProgressView.getLayoutParams();
            progress.width = maxMargin - minMargin;
            playProgressView.setLayoutParams(progress);
            setProgress(1.0f);
        }

        // The release message is sent after the final position has been reported.
        if (moveType == MotionEvent.ACTION_UP) {
            hookHandler.sendEmptyMessage(3);
        }
    }

    /**
     * Posts what 2 with the fraction (0 to 1) boxed as a Float in obj.
     */
    private void setProgress(float progress) {
        Message message = hookHandler.obtainMessage();
        message.what = 2;
        message.obj = progress;
        hookHandler.sendMessage(message);
    }

    public void setHookHandler(Handler handler) {
        this.hookHandler = handler;
    }
}
