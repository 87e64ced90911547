/*
 * Slide-to-clear overlay for annotations: a layout with a draggable icon and a filled strip that
 * grows behind it. Dragging moves the icon within its parent and widens the strip to the icon's
 * right edge. Releasing within 10 pixels of the right end calls the toggle listener and removes
 * the overlay; otherwise the icon and strip snap back. A click on the overlay also removes it. The
 * overlay must already sit in a ViewGroup when dismiss runs, because dismiss casts getParent().
 */
package com.renvivex.eclass.client.popupwindow;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.renvivex.eclass.client.R;

/**
 * 清除批注的弹出窗口
 */
public class ClearPostilWindow extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {

    private Context context;

    private View layoutView;
    private View clearIcon;
    private View slidePassedView;

    //滑动触屏点击位置的x轴坐标
    private float touchStartX;

    public ClearPostilWindow(Context context) {
        super(context);
        // The views are built before the context field is assigned, so initView must use its
        // parameter, not the field.
        initView(context);
        this.context = context;
        setOnClickListener(this);
    }

    private void initView(Context context) {
        layoutView = inflate(context, R.layout.client_clear_postil_view, null);
        ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(context.getResources()
                .getDimensionPixelSize(R.dimen.remote_screen_clear_postil_width),
                context.getResources().getDimensionPixelSize(R.dimen.remote_screen_clear_postil_height));
        layoutView.setLayoutParams(params);
        addView(layoutView);

        clearIcon = layoutView.findViewById(R.id.ic_clear_postil);
        // onTouch always returns true, so the icon consumes every event of its drag.
        clearIcon.setOnTouchListener(this);

        slidePassedView = layoutView.findViewById(R.id.slide_passed);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    /**
     * Optional; when it is null, a completed slide still dismisses the overlay.
     */
    private IOnToggleListener toggleListener;

    public interface IOnToggleListener {
        void onToggle(View view);
    }

    public void setToggleListener(IOnToggleListener listener) {
        toggleListener = listener;
    }

    public void dismiss() {
        // Clears the children, then detaches the overlay from its parent. getParent() must be a
        // ViewGroup, so calling this a second time, or before the overlay is attached, throws.
        this.removeAllViews();
        ((ViewGroup) getParent()).removeView(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = motionEvent.getX();
                clearIcon.setBackgroundResource(R.drawable.ic_clear_click);
                break;
            case MotionEvent.ACTION_MOVE:
                // The offset is measured from the ACTION_DOWN point and added to the icon's
                // current x, then clamped. For example, with parent 300, icon 60 and icon x 200,
                // an offset of 50 gives 250, which clamps to 240; the strip then becomes 300 wide.
                int offSet = clampIconX((int) (motionEvent.getX() - touchStartX));
                clearIcon.setX(offSet);
                setSlideWidth(offSet + clearIcon.getWidth());
                break;
            case MotionEvent.ACTION_UP:
                clearIcon.setBackgroundResource(R.drawable.ic_clear_normal);
                // The slide counts as complete when the icon's right edge is within 10 px of the
                // parent's right edge. With parent 300 and icon 60, that means an icon x of 230 or
                // more.
                if (Math.abs((clearIcon.getX() + clearIcon.getWidth() - ((View)clearIcon.getParent()).getWidth())) <= 10) {
                    if (toggleListener != null) {
                        toggleListener.onToggle(this);
                    }
                    dismiss();
                    break;
                }
                // The slide did not go far enough, so the icon returns to the left and the strip
                // shrinks back to the icon's width.
                clearIcon.setX(0);
                setSlideWidth(clearIcon.getWidth());
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * 处理图标滑动时x坐标偏移的合法性
     *
     * @param offset 计算出的图标x坐标偏移量
     * @return 合法的图标x坐标偏移量
     */
    private int clampIconX(int offset) {
        // The result is an absolute x position, not an offset, clamped to the range 0 to parent
        // width minus icon width; the caller passes it straight to setX.
        int iconX = offset + (int) clearIcon.getX();
        if (iconX < 0) {
            return 0;
        }
        if (iconX + clearIcon.getWidth() > (((View) clearIcon.getParent()).getWidth())) {
            return ((View) clearIcon.getParent()).getWidth() - clearIcon.getWidth();
        }
        return iconX;
    }

    /***
     * 设置已滑过区域的宽度
     */
    private void setSlideWidth(int width) {
        // Reuses the view's existing layout params and sets them again so that the new width takes
        // effect on the next layout.
        ViewGroup.LayoutParams linearLayoutParams = slidePassedView.getLayoutParams();
        linearLayoutParams.width = width;
        slidePassedView.setLayoutParams(linearLayoutParams);
    }
}
