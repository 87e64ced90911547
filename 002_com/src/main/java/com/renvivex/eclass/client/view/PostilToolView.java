/*
 * Implements a vertical annotation toolbar with select, pen, eraser and undo buttons that drives
 * an IShapeDrawer. The toolState bit flags mark which tool is active, so the first tap on a tool
 * switches the drawer to it and updates the icons. A second tap on the active pen opens the colour
 * selector, and a second tap on the active eraser opens the eraser popup, through the listeners
 * the owner registers. Clicks do nothing until setShapeDrawer has supplied a drawer.
 */
package com.renvivex.eclass.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.utils.FridayUtil;
import com.renvivex.libpostil.interfaces.IShapeDrawer;
import com.renvivex.libpostil.interfaces.ToolType;

/**
 * Postil Misc 工具栏类
 */
public class PostilToolView extends LinearLayout implements View.OnClickListener {

    private ImageButton selectButton;
    private ImageButton penButton;
    private ImageButton eraserButton;
    private ImageButton undoButton;
    /**
     * Bit flags: 1 for pen, 2 for eraser, 4 for select. Each tool method assigns a single value,
     * so at most one bit is set; the starting value 0 means no tool is active and any first tap
     * takes effect.
     */
    private int toolState;
    private IShapeDrawer shapeDrawer;
    private OnShowPopupWindowListener popupWindowListener;
    private OnShowPenColorSelectorWindowListener penColorSelectorListener;
    /**
     * Drawable resource id shown on the pen button while the pen is active; setPenButtonDrawable
     * replaces it.
     */
    private int penColor = R.drawable.ic_remote_screen_pen_blue;

    public PostilToolView(Context context) {
        super(context);
        initView();
    }

    public PostilToolView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PostilToolView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setShapeDrawer(IShapeDrawer shapeDrawer) {
        this.shapeDrawer = shapeDrawer;
    }

    private void initView() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.postil_tool_layout_client, this);
        selectButton = (ImageButton) findViewById(R.id.remote_screen_select_button);
        penButton = (ImageButton) findViewById(R.id.remote_screen_pen_button);
        eraserButton = (ImageButton) findViewById(R.id.remote_screen_eraser_button);
        undoButton = (ImageButton) findViewById(R.id.remote_screen_undo_button);
        selectButton.setOnClickListener(this);
        penButton.setOnClickListener(this);
        eraserButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        // Undo starts disabled; the owner turns it on through setUndoButtonEnable.
        setUndoButtonEnable(false);
    }

    @Override
    public void onClick(View v) {
        // Without a drawer, every button tap, including undo, is ignored.
        if (shapeDrawer == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.remote_screen_select_button) {
            selectTool();
        } else if (id == R.id.remote_screen_pen_button) {
            penTool();
        } else if (id == R.id.remote_screen_eraser_button) {
            eraserTool();
        } else if (id == R.id.remote_screen_undo_button) {
            undo();
        }
    }

    public void selectTool() {
        // A second tap on select while it is already active does nothing.
        if ((toolState & 4) == 0) {
            toolState = 4;
            selectButton.setImageResource(R.mipmap.ic_select_click);
            shapeDrawer.setToolType(ToolType.SELECTOR);
            resetPenIcon();
            eraserButton.setImageResource(R.drawable.ic_remote_screen_eraser);
        }
    }

    public void penTool() {
        // First tap activates the pen; a tap while the pen is already active opens the colour
        // selector instead.
        if ((toolState & 1) == 0) {    //未选中状态
            toolState = 1;
            // A stored id of 0 leaves the pen icon as it is.
            if (penColor != 0) {
                penButton.setImageResource(penColor);
            }
            penButton.setPressed(false);
            shapeDrawer.setToolType(ToolType.BRUSH);
            eraserButton.setImageResource(R.drawable.ic_remote_screen_eraser);
            selectButton.setImageResource(R.drawable.ic_remote_screen_select);
            // The tool label string is passed as the reported value.
            FridayUtil.reportValueEvent("postil_student", "tool_type", "笔");
        } else {
            if (penColorSelectorListener != null) {
                penColorSelectorListener.onShowPenColorSelectorWindow(penButton);

            }
        }
    }

    private void eraserTool() {
        // First tap activates the eraser; a tap while it is already active shows the eraser popup
        // anchored on the eraser button.
        if ((toolState & 2) == 0) {
            toolState = 2;
            eraserButton.setImageResource(R.mipmap.ic_eraser_click);
            shapeDrawer.setToolType(ToolType.ERASER);
            resetPenIcon();
            selectButton.setImageResource(R.drawable.ic_remote_screen_select);
            FridayUtil.reportValueEvent("postil_student", "tool_type", "擦除");
        } else {
            if (popupWindowListener != null) {
                popupWindowListener.onShowPopupWindow(eraserButton);
            }
        }

    }

    private void resetPenIcon() {
        penButton.setImageResource(R.drawable.ic_remote_screen_pen);
    }

    private void undo() {
        // The undo button calls reset on the drawer.
        shapeDrawer.reset();
    }

    /**
     * 设置undo按钮是否可用
     */
    public void setUndoButtonEnable(boolean enable) {
        undoButton.setEnabled(enable);
    }

    /**
     * 橡皮擦类型回调接口
     */
    public interface OnShowPopupWindowListener {
        void onShowPopupWindow(View view);
    }

    public void setOnShowPopupWindowListener(OnShowPopupWindowListener popupWindowListener) {
        this.popupWindowListener = popupWindowListener;
    }

    public void setOnShowPenColorSelectorWindowListener(OnShowPenColorSelectorWindowListener penColorSelectorListener) {
        this.penColorSelectorListener = penColorSelectorListener;
    }

    /**
     * 显示笔颜色选择器回调
     */
    public interface OnShowPenColorSelectorWindowListener {
        void onShowPenColorSelectorWindow(View view);
    }

    /**
     * The id is stored so that later pen activations restore it, and it is also shown at once,
     * even when another tool is active.
     */
    public void setPenButtonDrawable(int id) {
        penColor = id;
        penButton.setImageResource(id);
    }
}
