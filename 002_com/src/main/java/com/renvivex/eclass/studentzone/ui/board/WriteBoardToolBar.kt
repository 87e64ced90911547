/*
 * Reuses the same button layout as PostilToolView, but the select button asks an
 * OnOpenCameraListiner to open the camera rather than choosing the selector tool. The separator
 * view is hidden, and switching tools never changes icons. The pen and eraser keep the same
 * first-click/repeat-click logic, reporting through this class's own listener interfaces. The
 * IToolBar setters that take PostilToolView listener types have empty bodies, so callers must use
 * the setters typed with WriteBoardToolBar's interfaces.
 */
package com.renvivex.eclass.studentzone.ui.board

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.ui.board.viewinterface.IToolBar
import com.renvivex.libpostil.interfaces.IShapeDrawer
import com.renvivex.libpostil.interfaces.ToolType

class WriteBoardToolBar : LinearLayout, View.OnClickListener, IToolBar {

    /**
     * One MODE_ bit at a time, or 0 before any tool, tested with "and" to tell a first click from
     * a repeat.
     */
    private var mCurrentMode = 0
    private var mSelectButton: ImageButton? = null
    private var mPenButton: ImageButton? = null
    private var mEraserButton: ImageButton? = null
    private var mUndoButton: ImageButton? = null
    private var mShapeDrawer: IShapeDrawer? = null
    private var mOnShowPopupWindowListener: OnShowPopupWindowListener? = null
    private var mOnShowPenColorSelectorWindowListener: OnShowPenColorSelectorWindowListener? = null
    /**
     * The layout's separator, hidden at start and not touched again here.
     */
    private var separate: View? = null
    private var mOnOpenCameraListiner: OnOpenCameraListiner? = null

    companion object {
        private var MODE_PEN = 0x1
        private var MODE_ERASER = 0x2
        private var MODE_SELECT = 0x4
    }

    override fun setShapeDrawer(mShapeDrawer: IShapeDrawer) {
        this.mShapeDrawer = mShapeDrawer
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

    /**
     * Every constructor calls this; the !! lookups require the buttons and the separate view in
     * postil_tool_layout.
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
        separate = findViewById(R.id.separate)
        separate!!.visibility = View.GONE

    }

    /**
     * Clicks are ignored until a drawer is set; after that, the select button dereferences
     * mOnOpenCameraListiner with !!, so setOnOpenCameraListener must be called before it can be
     * clicked.
     */
    override fun onClick(v: View) {
        if (mShapeDrawer == null) {
            return
        }
        when (v.id) {
            R.id.remote_screen_pen_button -> onPenButtonClick()
            R.id.remote_screen_eraser_button -> onEraserButtonClick()
            R.id.remote_screen_undo_button -> onClearButtonClick()
            R.id.remote_screen_select_button -> mOnOpenCameraListiner!!.onOpenCamera()
        }
    }

    /**
     * No button calls this here; it only switches the drawer to SELECTOR for outside callers, and
     * repeats do nothing.
     */
    override fun onSelectButtonClick() {
        if (mCurrentMode and MODE_SELECT == 0) {
            mCurrentMode = MODE_SELECT
            mShapeDrawer!!.setToolType(ToolType.SELECTOR)
            setPenDisable()
        }
    }

    /**
     * Unlike PostilToolView, no icon is restored, because setPenButtonDrawable does not store one.
     */
    override fun onPenButtonClick() {
        if (mCurrentMode and MODE_PEN == 0) {
            mCurrentMode = MODE_PEN
            mPenButton!!.isPressed = false
            mShapeDrawer!!.setToolType(ToolType.BRUSH)
        } else {
            if (mOnShowPenColorSelectorWindowListener != null) {
                mOnShowPenColorSelectorWindowListener!!.onShowPenColorSelectorWindow(mPenButton)
            }
        }
    }

    /**
     * Selects the pen from outside; if it is already active the colour selector opens instead.
     */
    fun setPenButtonStatus() {
        onPenButtonClick()
        mPenButton!!.isPressed = false
    }

    /**
     * The first click switches the drawer to the eraser; a repeat click opens the eraser popup.
     */
    private fun onEraserButtonClick() {
        if (mCurrentMode and MODE_ERASER == 0) {
            mCurrentMode = MODE_ERASER
            mShapeDrawer!!.setToolType(ToolType.ERASER)
            setPenDisable()
        } else {
            if (mOnShowPopupWindowListener != null) {
                mOnShowPopupWindowListener!!.onShowPopupWindow(mEraserButton)
            }
        }
    }

    /**
     * Empty, so choosing the eraser or selector leaves the pen icon as it was.
     */
    private fun setPenDisable() {
    }

    private fun onClearButtonClick() {
        mShapeDrawer!!.undo()
    }

    override  fun hide() {
    }

    override  fun show() {
    }

    override fun setUndoButtonEnable(isEnable: Boolean) {
        mUndoButton!!.isEnabled = isEnable
    }

    /**
     * Only these setters, typed with this class's interfaces, register listeners that the handlers
     * call.
     */
    fun setOnShowPopupWindowListener(mOnShowPopupWindowListener: WriteBoardToolBar.OnShowPopupWindowListener) {
        this.mOnShowPopupWindowListener = mOnShowPopupWindowListener
    }

    fun setOnOpenCameraListener(mOnOpenCameraListiner: WriteBoardToolBar.OnOpenCameraListiner) {
        this.mOnOpenCameraListiner = mOnOpenCameraListiner
    }

    fun setOnShowPenColorSelectorWindowListener(mOnShowPenColorSelectorWindowListener: WriteBoardToolBar.OnShowPenColorSelectorWindowListener) {
        this.mOnShowPenColorSelectorWindowListener = mOnShowPenColorSelectorWindowListener
    }

    // Listeners typed with PostilToolView's interfaces are ignored by this tool bar
    override fun setOnShowPenColorSelectorWindowListener(mOnShowPenColorSelectorWindowListener: PostilToolView.OnShowPenColorSelectorWindowListener) {
    }

    override fun setOnShowPopupWindowListener(mOnShowPopupWindowListener: PostilToolView.OnShowPopupWindowListener) {
    }

    /**
     * Sets the icon only; the id is not kept, so nothing restores it on a later tool change.
     */
    override fun setPenButtonDrawable(penResId: Int) {
        mPenButton!!.setImageResource(penResId)
    }

    /**
     * Implemented by the host to open a window anchored at v, the eraser button.
     */
    interface OnShowPopupWindowListener {
        fun onShowPopupWindow(v: View?)
    }

    /**
     * Called on a select-button click once a drawer is set; there is no null check.
     */
    interface OnOpenCameraListiner {
        fun onOpenCamera()
    }

    interface OnShowPenColorSelectorWindowListener {
        fun onShowPenColorSelectorWindow(v: View?)
    }
}
