/*
 * A vertical toolbar of select, pen, eraser and undo buttons, inflated from a layout, that sets an
 * IShapeDrawer's tool type and swaps button icons to show which tool is active. Every click goes
 * through onClick to one mode method, and clicks do nothing until setShapeDrawer has been called.
 * The field mode holds the active tool as one of the companion bit flags. Pressing the pen or
 * eraser while it is already active does not switch tools; it asks a host listener to open a color
 * selector or a popup anchored to that button.
 */
package com.renvivex.eclass.client.view.board

import android.content.Context
import android.support.graphics.drawable.VectorDrawableCompat
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout

import com.renvivex.eclass.client.R
import com.renvivex.libpostil.interfaces.IShapeDrawer
import com.renvivex.libpostil.interfaces.ToolType

class PostilToolView : LinearLayout, View.OnClickListener {

    /**
     * Holds exactly one companion flag once a tool is chosen, or 0 before any; with mode = 4
     * (selector), 4 and 1 = 0, so the pen counts as inactive.
     */
    private var mode: Int = 0
    private var shapeDrawer: IShapeDrawer? = null
    private lateinit var penButton : ImageButton
    private lateinit var eraserButton : ImageButton
    private lateinit var selectButton : ImageButton
    private lateinit var undoButton : ImageButton
    private var popupWindowListener: OnShowPopupWindowListener? = null
    private var penColorSelectorListener: OnShowPenColorSelectorWindowListener? = null
    /**
     * Drawable resource id from setPenButtonDrawable; 0 means none was given, so entering pen mode
     * keeps the current icon.
     */
    private var penColor: Int = 0
    companion object {
        private var selectorMode: Int = (1 shl 2)
        private var brushMode = (1 shl 0)
        private var eraserMode = (1 shl 1)
    }

    constructor(context: Context) : super(context) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews()
    }

    fun setShapeDrawer(mShapeDrawer: IShapeDrawer) {
        shapeDrawer = mShapeDrawer
    }

    /**
     * Every constructor calls this, so the lateinit buttons are bound before any other method
     * runs; undo starts disabled until the host enables it.
     */
    private fun initViews() {
        orientation = VERTICAL
        View.inflate(context, R.layout.postil_tool_layout_client, this)
        selectButton = findViewById(R.id.remote_screen_select_button) as ImageButton
        penButton = findViewById(R.id.remote_screen_pen_button) as ImageButton
        eraserButton = findViewById(R.id.remote_screen_eraser_button) as ImageButton
        undoButton = findViewById(R.id.remote_screen_undo_button) as ImageButton
        selectButton.setOnClickListener(this)
        penButton.setOnClickListener(this)
        eraserButton.setOnClickListener(this)
        undoButton.setOnClickListener(this)
        setUndoButtonEnable(false)

    }

    /**
     * Ignoring clicks while no drawer is set is what the mode methods below rely on when they
     * dereference shapeDrawer with !!.
     */
    override fun onClick(v: View) {
        if (null == shapeDrawer) {
            return
        }
        when (v.id) {
            R.id.remote_screen_select_button -> enterSelectorMode()
            R.id.remote_screen_pen_button -> togglePenMode()
            R.id.remote_screen_eraser_button -> toggleEraserMode()
            R.id.remote_screen_undo_button -> undo()
        }
    }

    /**
     * Acts only when the selector is not already active, so a second press does nothing; the pen
     * and eraser icons return to their normal images.
     */
    fun enterSelectorMode() {
        if (mode and selectorMode == 0) {
            mode = selectorMode
            selectButton.setImageResource(R.drawable.ic_answer_palette_camera)
            shapeDrawer!!.toolType = ToolType.SELECTOR
            updatePenIcon()
            eraserButton.setImageResource(R.drawable.ic_answer_palette_eraser)
        }
    }

    /**
     * If the pen is already active (mode = 1, and 1 and 1 = 1), control goes to the else branch,
     * which opens the color selector if a listener is set; otherwise it switches to the brush and
     * restores the remembered color icon.
     */
    fun togglePenMode() {
        if (mode and brushMode == 0) {
            mode = brushMode
            if (penColor != 0)
                penButton.setImageResource(penColor)
            penButton.isPressed = false
            shapeDrawer!!.toolType = ToolType.BRUSH
            eraserButton.setImageResource(R.drawable.ic_answer_palette_eraser)
            selectButton.setImageResource(R.drawable.selected_ring_drawable)
        } else {
            if (null != penColorSelectorListener)
                penColorSelectorListener!!.onShowColorSelector(penButton)
        }
    }

    /**
     * Follows the same pattern as the pen: the first press shows the hover icon and selects the
     * eraser, and a repeated press asks the popup listener to show its window at the eraser
     * button.
     */
    private fun toggleEraserMode() {
        if (mode and eraserMode == 0) {
            mode = eraserMode
            eraserButton.setImageResource(R.drawable.ic_clear_hover)
            shapeDrawer!!.toolType = ToolType.ERASER
            updatePenIcon()
            selectButton.setImageResource(R.drawable.selector_button_bg)

        } else {
            if (null != popupWindowListener)
                popupWindowListener!!.onShowPopup(eraserButton)
        }
    }

    /**
     * Replaces any color icon with the plain pen vector drawable; penColor is kept so the color
     * can come back later.
     */
    private fun updatePenIcon() {
        penButton.setImageDrawable(VectorDrawableCompat.create(resources, R.drawable.ic_answer_palette_pen_normal, context.theme))
    }

    private fun undo() {
        shapeDrawer!!.reset()
    }

    fun setUndoButtonEnable(z: Boolean) {
        undoButton.isEnabled = z
    }

    fun setOnShowPopupWindowListener(mOnShowPopupWindowListener: OnShowPopupWindowListener) {
        this.popupWindowListener = mOnShowPopupWindowListener
    }

    fun setOnShowPenColorSelectorWindowListener(mOnShowPenColorSelectorWindowListener: OnShowPenColorSelectorWindowListener) {
        this.penColorSelectorListener = mOnShowPenColorSelectorWindowListener
    }

    /**
     * Storing the id lets the chosen color survive a switch to the eraser or selector and back to
     * the pen.
     */
    fun setPenButtonDrawable(drawableRes: Int) {
        penColor =  drawableRes
        penButton.setImageResource(drawableRes)
    }



    /**
     * The host implements this to show eraser options; view is the eraser button, to anchor the
     * popup.
     */
    interface OnShowPopupWindowListener {

        fun onShowPopup(view: View)


    }

    /**
     * The host implements this to show pen colors; view is the pen button.
     */
    interface OnShowPenColorSelectorWindowListener {

        fun onShowColorSelector(view: View)

    }


}
