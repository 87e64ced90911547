/*
 * Full-screen scratch pad popup drawn over the current Activity: a semi-transparent
 * ZWritingBoardView with close, undo, redo and clear buttons. It extends PopupWindow directly, so
 * the layout is inflated and wired in the constructor rather than on demand. Every button click
 * goes through onClick, which ignores rapid repeats. After undo, redo or clear, onClick calls
 * onTouchUp to refresh the three tool buttons from the board's state. The context must be an
 * Activity, because both show methods cast it to reach the window's decor view.
 */
package com.lantara.xizhi_course.view.popupwindows;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lantara.xizhi_course.R;
import com.lantara.xizhi_course.common.utils.ClickUtil;
import com.lantara.xizhi_course.common.views.ZWritingBoardView;

/**
 * @des 草稿板弹框
 */
public class ZDraftPopuwindow extends PopupWindow implements View.OnClickListener, ZWritingBoardView.OnTouchListener {

    private View rootView;

    private Context context;

    private ZWritingBoardView zWritingBoardView;

    private ImageButton undoImg;
    private ImageButton redoImg;
    private ImageButton clearImg;

    public ZDraftPopuwindow(Context context) {
        this(context, null);
    }

    public ZDraftPopuwindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors delegate here with null attrs and a zero defStyleAttr, so all
     * setup happens in this one place.
     */
    public ZDraftPopuwindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(null);
        setAnimationStyle(R.style.XiZhiTopPushPopupWindow);

        rootView = LayoutInflater.from(context).inflate(R.layout.xizhi_topic_layout_popupwindow_draft, null);
        setContentView(rootView);
        init();
    }

    private void init() {
        zWritingBoardView = rootView.findViewById(R.id.z_wring_board_view_writing_board);
        zWritingBoardView.setAlpha(0.7f);
        // This popup is registered as the board's touch listener, so the same onTouchUp refresh is
        // reachable from the board as well as from the buttons.
        zWritingBoardView.setOnTouchListener(this);
        ImageView imgClose = rootView.findViewById(R.id.iv_img_close);
        imgClose.setOnClickListener(this);
        redoImg = rootView.findViewById(R.id.ib_img_redo);
        redoImg.setOnClickListener(this);
        undoImg = rootView.findViewById(R.id.ib_img_undo);
        undoImg.setOnClickListener(this);
        clearImg = rootView.findViewById(R.id.ib_img_clear);
        clearImg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // ClickUtil.isFastClick decides whether this tap came too soon after an earlier one; such
        // taps are dropped before any button is handled.
        if (ClickUtil.isFastClick()) {
            return;
        }

        int id = v.getId();

        if (id == R.id.iv_img_close) {
            dismiss();
        } else if (id == R.id.ib_img_redo) {
            zWritingBoardView.redo();
            // Redo, undo and clear change what the board can undo, redo or clear, so the tool
            // buttons are refreshed right away.
            onTouchUp();
        } else if (id == R.id.ib_img_undo) {
            zWritingBoardView.undo();
            onTouchUp();
        } else if (id == R.id.ib_img_clear) {
            clearCanvas();
            onTouchUp();
        }
    }

    /**
     * Anchored to the decor view at the bottom center with no offset; unlike showTop, it does not
     * check isShowing first.
     */
    public void showBottom() {
        if (null != context) {
            showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * Returns without action when the context is null or the popup is already showing.
     */
    public void showTop() {
        if (null != context && !isShowing()) {
            showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * Clears the board without refreshing the buttons; onClick calls onTouchUp afterwards, but
     * other callers must do so themselves.
     */
    public void clearCanvas() {
        zWritingBoardView.removeAllPaint();
    }


    @Override
    public void onTouchDown() {

    }

    @Override
    public void onTouchMove() {

    }

    /**
     * Each tool button is enabled only when the board reports that action is possible. It shows
     * the dark icon when enabled and the plain icon when not. Until the first call, the buttons
     * keep the states given by the layout.
     */
    @Override
    public void onTouchUp() {
        undoImg.setEnabled(zWritingBoardView.isCanUndo());
        if (zWritingBoardView.isCanUndo()) {
            undoImg.setImageResource(R.drawable.xizhi_topic_icon_undo_dark);
        } else {
            undoImg.setImageResource(R.drawable.xizhi_topic_draw_icon_undo);
        }
        redoImg.setEnabled(zWritingBoardView.isCanRedo());
        if (zWritingBoardView.isCanRedo()) {
            redoImg.setImageResource(R.drawable.xizhi_topic_icon_redo_dark);
        } else {
            redoImg.setImageResource(R.drawable.xizhi_topic_draw_icon_redo);
        }
        clearImg.setEnabled(zWritingBoardView.isCanClear());
        if (zWritingBoardView.isCanClear()) {
            clearImg.setImageResource(R.drawable.xizhi_topic_icon_ash_dark);
        } else {
            clearImg.setImageResource(R.drawable.xizhi_topic_draw_icon_ash);
        }
    }
}
