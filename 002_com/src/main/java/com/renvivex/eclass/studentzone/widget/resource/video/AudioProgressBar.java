/*
 * Shows audio playback as a filled bar and a position thumb, and, while dragging is on, turns
 * touches into messages for a handler the caller supplies. updateProgress sizes the fill and
 * places the thumb from elapsed and total duration; touches move them through dragPosition and
 * post PROGRESS_BAR_DOWN, PROGRESS_BAR_MOVE with a Float fraction from 0 to 1, and
 * PROGRESS_BAR_UP. Every message goes through mMainUiHandler, so setHookHandler has to be called
 * before dragging is enabled and touched.
 */
package com.renvivex.eclass.studentzone.widget.resource.video;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renvivex.eclass.studentzone.R;

public class AudioProgressBar extends RelativeLayout {
    /**
     * Values of Message.what sent to the hook handler.
     */
    public static final int PROGRESS_BAR_DOWN = 1;
    public static final int PROGRESS_BAR_MOVE = 2;
    public static final int PROGRESS_BAR_UP = 3;

    private View mProgressBarView;

    private View mPositionView;

    /**
     * Off by default, so touches are not consumed and no messages go out.
     */
    private boolean mDrag;

    private Context mContext;

    private Handler mMainUiHandler;

    protected ImageView mBgImageView;

    public AudioProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // initView runs inside this constructor, so a subclass override runs before the subclass's
        // own field initializers.
        initView();
    }

    protected void initView() {
        // Attaching to this layout puts the inflated children in it, so the lookups below find
        // them.
        LayoutInflater.from(mContext).inflate(
                R.layout.record_audio_progress_bar_view, this, true);
        mProgressBarView = findViewById(R.id.record_voice_play_progress_imageView);
        mProgressBarView.setSelected(true);
        mPositionView = findViewById(R.id.record_voice_play_position_imageView);
        mBgImageView = findViewById(R.id.record_voice_play_progress_bg_imageView);
        setOnTouchListener(new OnTouchListener() {

            private float eventX;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event unconsumed while dragging is off.
                if (!mDrag) {
                    return false;
                }
                // Other actions, such as ACTION_CANCEL, are consumed without moving the bar or
                // sending anything.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Down only notifies; the thumb first moves on MOVE or UP.
                        eventX = event.getX();
                        mMainUiHandler.sendEmptyMessage(PROGRESS_BAR_DOWN);
                        break;
                    case MotionEvent.ACTION_MOVE:
                    // MOVE and UP share the move; for UP, dragPosition also posts PROGRESS_BAR_UP
                    // afterwards.
                    case MotionEvent.ACTION_UP:
                        eventX = event.getX();
                        dragPosition(eventX, event.getAction());
                        break;

                }
                return true;
            }

        });
    }

    public void setProgressDefaultBg(int resId) {
        mBgImageView.setBackgroundResource(resId);
    }

    public void setDrag(boolean drag) {
        mDrag = drag;
    }

    public void updateProgress(int totalDuration, int currentPased) {
        int marginLeft = getResources().getDimensionPixelSize(R.dimen.audio_bar_margin_left);
        int marginRight = getResources().getDimensionPixelSize(R.dimen.audio_bar_margin_right);
        // Example: width 300 and margins of 20 and 20 give 260; 30 of 120 gives ratio 0.25 and a
        // 65 px fill, and a 16 px thumb gets leftMargin 20 - 8 + 65 = 77, centred on the fill's
        // end.
        int progressWidth = getWidth() - marginLeft - marginRight;
        // A duration of zero or less skips the division and resets thumb and fill to zero.
        if (totalDuration > 0) {
            float barRatio = currentPased * 1.0f / totalDuration;
            int progress = (int) (progressWidth * barRatio);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mProgressBarView
                    .getLayoutParams();
            layoutParams.width = progress;
            mProgressBarView.setLayoutParams(layoutParams);
            int left = marginLeft - mPositionView.getWidth() / 2 + progress;
            MarginLayoutParams params = (MarginLayoutParams) mPositionView
                    .getLayoutParams();
            params.leftMargin = left;
            mPositionView.setLayoutParams(params);
        } else {
            MarginLayoutParams positionLayoutParams = (MarginLayoutParams) mPositionView
                    .getLayoutParams();
            positionLayoutParams.leftMargin = 0;
            mPositionView.setLayoutParams(positionLayoutParams);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mProgressBarView
                    .getLayoutParams();
            layoutParams.width = 0;
            mProgressBarView.setLayoutParams(layoutParams);
        }
        // Both are shown on every call, undoing hideBar.
        mPositionView.setVisibility(VISIBLE);
        mProgressBarView.setVisibility(VISIBLE);
    }

    /**
     * Maps a touch x onto the thumb range [left, right]. Example: width 300, margins of 20 and 20
     * and a 16 px thumb give left 12 and right 272; x 142 gives leftMargin 142, fill 130 and
     * progress 130 / 260 = 0.5. right - left equals the track width used by updateProgress.
     */
    private void dragPosition(float eventX, int action) {
        int right = getWidth()
                - getResources().getDimensionPixelSize(R.dimen.audio_bar_margin_right)
                - mPositionView.getWidth() / 2;
        int left = getResources().getDimensionPixelSize(R.dimen.audio_bar_margin_left) - mPositionView.getWidth() / 2;
        if (left <= eventX && eventX <= right) {
            MarginLayoutParams params = (MarginLayoutParams) mPositionView
                    .getLayoutParams();
            // Inside the range, the raw touch x becomes the thumb's leftMargin without subtracting
            // half the thumb width. The filled width is that value less left.
            params.leftMargin = (int) eventX;
            mPositionView.setLayoutParams(params);

            LayoutParams layoutParams = (LayoutParams) mProgressBarView
                    .getLayoutParams();
            layoutParams.width = params.leftMargin - left;
            mProgressBarView.setLayoutParams(layoutParams);
            // 拖动滚动条更新当前播放时间

            float progress = layoutParams.width * 1.0f / (right - left);
            setProgress(progress);
        } else if (left > eventX) {
            MarginLayoutParams params = (MarginLayoutParams) mPositionView
                    .getLayoutParams();
            params.leftMargin = left;
            mPositionView.setLayoutParams(params);

            LayoutParams layoutParams = (LayoutParams) mProgressBarView
                    .getLayoutParams();
            layoutParams.width = 0;
            mProgressBarView.setLayoutParams(layoutParams);
            setProgress(0);
        } else if (right < eventX) {
            MarginLayoutParams params = (MarginLayoutParams) mPositionView
                    .getLayoutParams();
            params.leftMargin = right;
            mPositionView.setLayoutParams(params);
            LayoutParams layoutParams = (LayoutParams) mProgressBarView
                    .getLayoutParams();
            layoutParams.width = params.leftMargin - left;
            mProgressBarView.setLayoutParams(layoutParams);
            setProgress(1);
        }
        // Posted after the final move, so the handler gets the last position before the release.
        if (action == MotionEvent.ACTION_UP) {
            mMainUiHandler.sendEmptyMessage(PROGRESS_BAR_UP);
        }
    }

    private void setProgress(float progress) {
        Message msg = mMainUiHandler.obtainMessage();
        msg.what = PROGRESS_BAR_MOVE;
        msg.obj = progress;
        mMainUiHandler.sendMessage(msg);
    }

    /**
     * INVISIBLE keeps the views' space in the layout; the next updateProgress shows them again.
     */
    public void hideBar() {
        mPositionView.setVisibility(INVISIBLE);
        mProgressBarView.setVisibility(INVISIBLE);
    }

    public void setHookHandler(Handler mainUiHandler) {
        mMainUiHandler = mainUiHandler;
    }

    protected void setBgHeight(int height) {
        LayoutParams layoutParams = (LayoutParams) mBgImageView.getLayoutParams();
        layoutParams.height = height;
        mBgImageView.setLayoutParams(layoutParams);
    }

}
