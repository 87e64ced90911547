/*
 * A vertical tool bar that inflates a layout with select, pen, eraser and undo buttons and passes
 * their clicks on to an IShapeDrawer. mCurrentMode holds the active tool's bit. The first click on
 * a tool sets the drawer's tool type and swaps the button icons. A repeat click on pen or eraser
 * asks a registered listener to show a window anchored at that button. Clicks do nothing until
 * setShapeDrawer has been called, and undo stays disabled until someone outside calls
 * setUndoButtonEnable(true).
 */
package com.renvivex.eclass.studentzone.ui.board

import android.content.Context
import android.support.graphics.drawable.VectorDrawableCompat
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.ui.board.viewinterface.IToolBar
import com.renvivex.libpostil.interfaces.IShapeDrawer
import com.renvivex.libpostil.interfaces.ToolType

class PostilToolView : LinearLayout, View.OnClickListener, IToolBar {

    /**
     * Holds one MODE_ bit at a time, or 0 before any tool is picked; each handler tests its own
     * bit with "and" to spot a repeat click, e.g. after pen, 1 and MODE_PEN is 1, so the popup
     * branch runs.
     */
    private var mCurrentMode = 0
    private var mSelectButton: ImageButton? = null
    private var mPenButton: ImageButton? = null
    private var mEraserButton: ImageButton? = null
    private var mUndoButton: ImageButton? = null
    private var mShapeDrawer: IShapeDrawer? = null
    /**
     * Last icon given to setPenButtonDrawable; 0 means none, so onPenButtonClick leaves the
     * current pen image alone.
     */
    private var mPenCurrentResId = 0
    private var mOnShowPopupWindowListener: PostilToolView.OnShowPopupWindowListener? = null
    private var mOnShowPenColorSelectorWindowListener: PostilToolView.OnShowPenColorSelectorWindowListener? = null

    /**
     * Each tool has its own bit, but the handlers assign rather than combine them, so only one is
     * ever set.
     */
    companion object {
        private var MODE_PEN = 0x1
        private var MODE_ERASER = 0x2
        private var MODE_SELECT = 0x4
    }

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    override fun setShapeDrawer(mShapeDrawer: IShapeDrawer) {
        this.mShapeDrawer = mShapeDrawer
    }

    /**
     * Every constructor calls this; the layout is inflated into this view, so findViewById
     * resolves the four buttons, and the !! calls require those ids to exist in the layout.
     */
    private fun initView() {
        orientation = LinearLayout.VERTICAL
        View.inflate(context, R.layout.postil_tool_layout, this)
        mSelectButton = findViewById(R.id.remote_screen_select_button)
        mPenButton = findViewById(R.id.remote_screen_pen_button)
        mEraserButton = findViewById(R.id.remote_screen_eraser_button)
        mUndoButton = findViewById(R.id.remote_screen_undo_button)
        mSelectButton!!.setOnClickListener(this)
        mPenButton!!.setOnClickListener(this)
        mEraserButton!!.setOnClickListener(this)
        mUndoButton!!.setOnClickListener(this)
        setUndoButtonEnable(false)
    }

    /**
     * Returning while no drawer is set also keeps the handlers' mShapeDrawer!! from throwing on
     * clicks; the undo id routes to onClearButtonClick, which calls undo.
     */
    override fun onClick(v: View) {
        if (mShapeDrawer == null) {
            return
        }
        when (v.id) {
            R.id.remote_screen_select_button -> onSelectButtonClick()
            R.id.remote_screen_pen_button -> onPenButtonClick()
            R.id.remote_screen_eraser_button -> onEraserButtonClick()
            R.id.remote_screen_undo_button -> onClearButtonClick()
        }
    }

    /**
     * Public, so direct callers must set a drawer first; a repeat click while select is active
     * does nothing.
     */
    override fun onSelectButtonClick() {
        if (mCurrentMode and MODE_SELECT == 0) {
            mCurrentMode = MODE_SELECT
            mSelectButton!!.setImageResource(R.drawable.ic_answer_palette_camera)
            mShapeDrawer!!.setToolType(ToolType.SELECTOR)
            setPenDisable()
            mEraserButton!!.setImageResource(R.drawable.ic_answer_palette_eraser)
        }
    }

    override fun onPenButtonClick() {
        if (mCurrentMode and MODE_PEN == 0) {
            mCurrentMode = MODE_PEN
            // Restores the chosen pen icon over the plain one that setPenDisable put there when
            // another tool took over.
            if (mPenCurrentResId != 0) {
                mPenButton!!.setImageResource(mPenCurrentResId)
            }
            mPenButton!!.isPressed = false
            mShapeDrawer!!.setToolType(ToolType.BRUSH)
            mEraserButton!!.setImageResource(R.drawable.ic_answer_palette_eraser)
            mSelectButton!!.setImageResource(R.drawable.selected_ring_drawable)
        } else {
            if (mOnShowPenColorSelectorWindowListener != null) {
                mOnShowPenColorSelectorWindowListener!!.onShowPenColorSelectorWindow(mPenButton)
            }
        }
    }

    /**
     * Picks the pen from outside; if the pen is already active this opens the colour selector
     * instead, as onPenButtonClick does.
     */
    fun setPenButtonStatus() {
        onPenButtonClick()
        mPenButton!!.isPressed = false
    }

    /**
     * Same pattern as the pen: first click switches to ERASER and greys the pen, a repeat click
     * asks the popup listener to show its window.
     */
    private fun onEraserButtonClick() {
        if (mCurrentMode and MODE_ERASER == 0) {
            mCurrentMode = MODE_ERASER
            mEraserButton!!.setImageResource(R.drawable.ic_clear_hover)
            mShapeDrawer!!.setToolType(ToolType.ERASER)
            setPenDisable()
            mSelectButton!!.setImageResource(R.drawable.selector_button_bg)
        } else {
            if (mOnShowPopupWindowListener != null) {
                mOnShowPopupWindowListener!!.onShowPopupWindow(mEraserButton)
            }
        }
    }

    /**
     * Shows the normal pen vector drawable so the pen looks inactive; the stored mPenCurrentResId
     * is kept for restoring.
     */
    private fun setPenDisable() {
            mPenButton!!.setImageDrawable(VectorDrawableCompat.create(
                    resources, R.drawable.ic_answer_palette_pen_normal, context.theme))
    }

    private fun onClearButtonClick() {
        mShapeDrawer!!.undo()
    }

    override fun setUndoButtonEnable(isEnable: Boolean) {
        mUndoButton!!.isEnabled = isEnable
    }

    override fun setOnShowPopupWindowListener(mOnShowPopupWindowListener: PostilToolView.OnShowPopupWindowListener) {
        this.mOnShowPopupWindowListener = mOnShowPopupWindowListener
    }

    override fun setOnShowPenColorSelectorWindowListener(mOnShowPenColorSelectorWindowListener: PostilToolView.OnShowPenColorSelectorWindowListener) {
        this.mOnShowPenColorSelectorWindowListener = mOnShowPenColorSelectorWindowListener
    }

    /**
     * Stores the id so a later return to the pen brings this icon back.
     */
    override fun setPenButtonDrawable(penResId: Int) {
        mPenCurrentResId = penResId
        mPenButton!!.setImageResource(penResId)
    }

    /**
     * Both visibility hooks of IToolBar are empty here.
     */
    override  fun hide() {
    }

    override fun show() {
    }

    /**
     * Implemented by the host to open a window anchored at v, which is the eraser button.
     */
    interface OnShowPopupWindowListener {
        fun onShowPopupWindow(v: View?)
    }

    interface OnShowPenColorSelectorWindowListener {
        fun onShowPenColorSelectorWindow(v: View?)
    }
}
