/*
 * Frame layout that inflates a texture view for video output and a PlayerInfoView debug overlay.
 * Tapping the bottom-right 80-by-80-pixel corner of the texture view ten or more times in quick
 * succession shows the overlay. Clicking the overlay hides it again. getTextureView exposes the
 * texture view to the player.
 */
package com.renvivex.eclass.client.screenbroadcast.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.screenbroadcast.PlayerInfoView;

public class PlayerView extends FrameLayout {

    private TextureView textureView;

    private PlayerInfoView infoView;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_player_view, this, true);
        infoView = findViewById(R.id.player_info_view);
        infoView.setOnClickListener(this::onInfoViewClicked);
        textureView = findViewById(R.id.texture_view);
        textureView.setOnTouchListener(new MultiTouchListener() {
            @Override
            public Rect getTouchArea() {
                int width = textureView.getMeasuredWidth();
                int height = textureView.getMeasuredHeight();
                // Built from the measured size at each touch, so the corner follows resizes. A
                // 1920x1080 view gives Rect(1840, 1000, 1920, 1080), and Rect.contains excludes
                // the right and bottom edges.
                return new Rect(width - 80, height - 80, width, height);
            }

            @Override
            public void onMultiTouch(View v, MotionEvent event, int touchCount) {
                // Bursts of fewer than ten taps are ignored. touchCount is the listener's count of
                // taps grouped 250 ms apart.
                if (touchCount >= 10) {
                    setInfoVisible(true);
                }
            }
        });
    }

    private void onInfoViewClicked(View view) {
        setInfoVisible(false);
    }

    public TextureView getTextureView() {
        return textureView;
    }

    private void setInfoVisible(boolean visible) {
        // Using GONE rather than INVISIBLE also makes PlayerInfoView cancel its refresh tick.
        infoView.setVisibility(visible ? VISIBLE : GONE);
    }
}
