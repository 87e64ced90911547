/*
 * A toolbar that uses the same postil layout with the separator hidden and has no selector tool:
 * the select button asks an OnOpenCameraListiner to open the camera. Pen and eraser presses set
 * the drawer's tool type through setToolType and leave the button icons unchanged. A second press
 * on the active tool calls the matching listener to show a color selector or popup. Clicks are
 * ignored until setShapeDrawer has been called.
 */
package com.renvivex.eclass.client.view.board

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout

import com.renvivex.eclass.client.R
import com.renvivex.eclass.client.view.PostilToolView
import com.renvivex.libpostil.interfaces.IShapeDrawer
import com.renvivex.libpostil.interfaces.ToolType

class WriteBoardToolBar : LinearLayout, View.OnClickListener {

    /**
     * Only brushMode or eraserMode is ever stored here, and it stays 0 until the first pen or
     * eraser press.
     */
    private var mode: Int = 0
    private var shapeDrawer: IShapeDrawer? = null
    private lateinit var penButton : ImageButton
    private lateinit var eraserButton : ImageButton
    private lateinit var selectButton : ImageButton
    private lateinit var undoButton : ImageButton
    private var popupWindowListener: OnShowPopupWindowListener? = null
    private var penColorSelectorListener: OnShowPenColorSelectorWindowListener? = null
    private lateinit var separator: View

    /**
     * This must be set before the select button is tapped while a drawer is attached, because
     * onClick calls it with !!.
     */
    fun setOnOpenCameraListener(mOnOpenCameraListiner: OnOpenCameraListiner) {
        this.openCameraListener = mOnOpenCameraListiner
    }

    private var openCameraListener: OnOpenCameraListiner? = null

    companion object {
        private const val selectMode: Int = (1 shl 2)
        private var brushMode: Int = (1 shl 0)
        private var eraserMode: Int = (1 shl 1)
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
     * Same setup as the shared layout expects, plus hiding the view with id separate; every
     * constructor runs this before anything else.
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
        separator = findViewById(R.id.separate)
        separator.visibility = View.GONE

    }

    /**
     * The null check is what makes the !! uses of shapeDrawer in the mode methods hold.
     */
    override fun onClick(v: View) {
        if (null == shapeDrawer) {
            return
        }
        when (v.id) {
            R.id.remote_screen_pen_button -> togglePenMode()
            R.id.remote_screen_eraser_button -> toggleEraserMode()
            R.id.remote_screen_undo_button -> undo()
            R.id.remote_screen_select_button -> openCameraListener!!.onOpenCamera()
        }
    }


    /**
     * The first press selects the brush; with mode already 1, the else branch offers the color
     * selector instead.
     */
    fun togglePenMode() {
        if (mode and brushMode == 0) {
            mode = brushMode
            penButton.isPressed = false
            shapeDrawer!!.setToolType(ToolType.BRUSH)
        } else {
            if (null != penColorSelectorListener)
                penColorSelectorListener!!.onShowColorSelector(penButton)
        }
    }

    /**
     * Mirrors the pen: the first press selects the eraser, and a repeated press (mode = 2, and 2
     * and 2 = 2) shows the popup at the eraser button if a listener is set.
     */
    private fun toggleEraserMode() {
        if (mode and eraserMode == 0) {
            mode = eraserMode
            shapeDrawer!!.setToolType(ToolType.ERASER)
            doNothing()
        } else {
            if (null != popupWindowListener)
                popupWindowListener!!.onShowPopup(eraserButton)
        }
    }



    /**
     * Undo is delegated to the drawer's reset; the host controls whether the button is enabled
     * through setUndoButtonEnable.
     */
    private fun undo() {
        shapeDrawer!!.reset()
    }

    fun setUndoButtonEnable(enable: Boolean) {
        undoButton.isEnabled = enable
    }

    fun setOnShowPopupWindowListener(mOnShowPopupWindowListener: OnShowPopupWindowListener) {
        this.popupWindowListener = mOnShowPopupWindowListener
    }

    fun setOnShowPenColorSelectorWindowListener(mOnShowPenColorSelectorWindowListener: OnShowPenColorSelectorWindowListener) {
        this.penColorSelectorListener = mOnShowPenColorSelectorWindowListener
    }

    /**
     * The id is not stored here; the icon persists because nothing else in this class changes the
     * pen image.
     */
    fun setPenButtonDrawable(drawableRes: Int) {
        penButton.setImageResource(drawableRes)
    }

    private fun doNothing() {

    }

    // Listener of the PostilToolView type is accepted but ignored
    fun setOnShowPenColorSelectorWindowListener(mOnShowPenColorSelectorWindowListener: PostilToolView.OnShowPenColorSelectorWindowListener) {
    }

    // Listener of the PostilToolView type is accepted but ignored
    fun setOnShowPopupWindowListener(mOnShowPopupWindowListener: PostilToolView.OnShowPopupWindowListener) {
    }

     /**
      * The host shows eraser options; view is the eraser button, for anchoring.
      */
     interface OnShowPopupWindowListener {

        fun onShowPopup(view: View)


    }

    /**
     * The host shows the pen color picker; view is the pen button.
     */
    interface OnShowPenColorSelectorWindowListener {

        fun onShowColorSelector(view: View)

    }

    /**
     * Called when the select button is tapped.
     */
    interface OnOpenCameraListiner{
        fun onOpenCamera()
    }


}
