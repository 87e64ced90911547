/*
 * Horizontal audio progress bar made of a fill view and a thumb view inflated from a layout.
 * updateProgress places both from a max and a progress value. When dragging is enabled, a touch
 * listener moves the thumb itself and reports to the Handler given by setHookHandler: what 1 on
 * press, what 2 with a Float fraction from 0 to 1 on each move or release, and what 3 on release.
 * The handler must be set before a drag starts, since the listener and setProgress use it
 * directly.
 */
package com.renvivex.eclass.studentzone.widget.exercise;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.renvivex.eclass.studentzone.common.R;

public class AudioProgressBar extends RelativeLayout {
    private Context context;
    private View progressView;
    private View positionView;
    /**
     * Receiver of the drag messages with what codes 1, 2 and 3; it is replaced by each call to
     * setHookHandler.
     */
    private Handler hookHandler;
    /**
     * False by default, so touches are ignored until setDrag(true) is called.
     */
    private boolean dragEnabled;

    public AudioProgressBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        this.context = context;
        initView();
    }

    private void initView() {
        // attachToRoot is true, so the inflated children become children of this layout and
        // findViewById finds them here.
        LayoutInflater.from(context).inflate(R.layout.record_audio_progress_bar_view, this, true);
        progressView = findViewById(R.id.record_voice_play_progress_imageView);
        progressView.setSelected(true);
        positionView = findViewById(R.id.record_voice_play_position_imageView);
        setOnTouchListener(new OnTouchListener() {
            // Latest touch x in this view's coordinates; it is overwritten on each handled event.
            private float x;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false leaves the gesture unconsumed when dragging is off.
                if (!dragEnabled) {
                    return false;
                }
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Stops a parent, such as a scrolling container, from taking the gesture
                        // while dragging. This is undone on release or cancel below.
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                        x = motionEvent.getX();
                        // 通知开始拖动
                        hookHandler.sendEmptyMessage(1);
                        break;
                    // Move and release both reposition the thumb; on release, moveThumb also sends
                    // message 3. A cancelled gesture restores parent interception but sends no
                    // message 3.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_MOVE:
                        x = motionEvent.getX();
                        moveThumb(x, motionEvent.getAction());
                        break;
                    default:
                        break;
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                }
                // Consuming the event is what makes the later MOVE and UP events of this gesture
                // arrive here.
                return true;
            }
        });
    }

    public void setDrag(boolean drag) {
        dragEnabled = drag;
    }

    /**
     * The track is the view width minus both margins, and the fill width is track * progress /
     * max. For example, a width of 320 with margins of 20 and 20 gives a track of 280, so progress
     * 30 of max 120 gives 70. The thumb's left margin becomes 20 - thumbWidth/2 + 70, which
     * centres the thumb on the fill's end.
     */
    public void updateProgress(int max, int progress) {
        int margin_left = getResources().getDimensionPixelSize(R.dimen.audio_bar_margin_left);
        int margin_right = getResources().getDimensionPixelSize(R.dimen.audio_bar_margin_right);
        int width = getWidth() - margin_left - margin_right;
        // A max of 0 or less skips resizing, which avoids dividing by zero, but both views are
        // still made visible.
        if (max > 0) {
            int position = (int) (width * progress * 1.0f / max);
            RelativeLayout.LayoutParams layoutParams_position = (RelativeLayout.LayoutParams) progressView.getLayoutParams();
            layoutParams_position.width = position;
            progressView.setLayoutParams(layoutParams_position);

            int leftMargin = margin_left - positionView.getWidth()/2 + position;
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) positionView.getLayoutParams();
            layoutParams.leftMargin = leftMargin;
            positionView.setLayoutParams(layoutParams);
        }
        positionView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.VISIBLE);
    }

    /**
     * The thumb's left margin is kept between minLeftMargin and maxLeftMargin, which place the
     * thumb's centre on the track's two ends. Inside that range the margin is the raw touch x, and
     * outside it is clamped to the nearer bound.
     */
    private void moveThumb(float x, int eventType) {
        int maxLeftMargin = getWidth()
                - getResources().getDimensionPixelSize(R.dimen.audio_bar_margin_right)
                - positionView.getWidth()/2;
        int minLeftMargin = getResources().getDimensionPixelSize(R.dimen.audio_bar_margin_left) - positionView.getWidth()/2;
        // Inside the range the left margin is set to the raw touch x. Progress is then that margin
        // less min over (max - min); for example, x = 140 gives 130 / 260.
        if (minLeftMargin <= x && x <= maxLeftMargin) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) positionView.getLayoutParams();
            layoutParams.leftMargin = (int) x;
            positionView.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams progressParams = (RelativeLayout.LayoutParams) progressView.getLayoutParams();
            progressParams.width = layoutParams.leftMargin - minLeftMargin;
            progressView.setLayoutParams(progressParams);

            setProgress(progressParams.width * 1.0f /(maxLeftMargin - minLeftMargin));
        } else if (minLeftMargin > x) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) positionView.getLayoutParams();
            layoutParams.leftMargin = minLeftMargin;
            positionView.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams progressParams = (RelativeLayout.LayoutParams) progressView.getLayoutParams();
            progressParams.width = 0;
            progressView.setLayoutParams(progressParams);

            setProgress(0);
        } else if (maxLeftMargin < x){
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) positionView.getLayoutParams();
            layoutParams.leftMargin = maxLeftMargin;
            positionView.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams progressParams = (RelativeLayout.LayoutParams) progressView.getLayoutParams();
            progressParams.width = layoutParams.leftMargin - minLeftMargin;
            progressView.setLayoutParams(progressParams);

            setProgress((float) 1);
        }
        // This message is sent after the progress message for the same event, so the handler
        // receives 2 and then 3.
        if (eventType == MotionEvent.ACTION_UP) {
            // 通知拖动结束
            hookHandler.sendEmptyMessage(3);
        }
    }

    // 设置新的进度
    private void setProgress(float progress) {
        // obtainMessage takes a pooled Message already targeted at this handler; the float is
        // boxed into obj as a Float.
        Message message = hookHandler.obtainMessage();
        message.what = 2;
        message.obj = progress;
        hookHandler.sendMessage(message);
    }
    public void setHookHandler(Handler handle) {
        hookHandler = handle;
    }
}
