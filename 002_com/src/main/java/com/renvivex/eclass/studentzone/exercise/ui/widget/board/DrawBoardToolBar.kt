/*
 * Hosts a drawing-board tool bar with brush, eraser, undo, camera and palette buttons, plus an
 * image-editing bar with rotation buttons and a checked switch, and shows only one of the two bars
 * at a time. Clicks go through onClick, which updates the brush/eraser selection state and icons
 * and forwards the action to IToolListener or IEditToolListener. Brush changes come back from
 * ColorSelectorPopupWindow through onBrushChanged, which stores color, width and style and pushes
 * them to toolListener. Short hint popups are tracked in lastPopupWindow so a new hint can dismiss
 * the old one.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget.board

import android.content.Context
import android.graphics.Color
import android.support.graphics.drawable.VectorDrawableCompat
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.PopupWindow

import com.renvivex.eclass.studentzone.exercise.R
import com.renvivex.eclass.studentzone.friday.FridayUtil
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.exercise.ui.board.fadeIn
import com.renvivex.eclass.studentzone.exercise.ui.board.fadeToDim
import com.renvivex.eclass.studentzone.exercise.ui.drawable.DrawBoardToolSeletedDrawable
import com.renvivex.eclass.studentzone.exercise.ui.listener.IBrushChangedListener
import kotlinx.android.synthetic.main.draw_board_tool_bar.view.*

class DrawBoardToolBar @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, style: Int = 0) : FrameLayout(context, attributeSet, style), View.OnClickListener,
        IBrushChangedListener, ClearPostilPopupWindow.IOnToggleListener, PopupWindow.OnDismissListener {

    // Set only by onBrushChanged, with null stored as empty; when it is empty, closing the color
    // picker shows no hint popup.
    private var brushHint: String = ""

    fun show() {
        changeAlpha(true)
    }


    fun hide() {
        changeAlpha(false)
    }

    // A listener attached at any time gets the stored color and width at once, so it does not wait
    // for the next brush change.
    var toolListener: IToolListener? = null
        set(value) {
            field = value
            value?.onBrushStyleChanged(color, strokeWidth)
        }

    var editToolListener: IEditToolListener? = null

    var hasSelectedImage = false
        set(value) {
            field = value
            board_tool_bar_camera.setImageResource(if (value)
                R.drawable.ic_board_tool_camera_upload_success
            else
                R.drawable.ic_board_tool_camera_upload_normal)
        }

    var drawBoardToolListener: DrawBoardToolListener? = null

    // A programmatic change reaches onSwitchEnhancePaper only if shouldSwitchBoardState is true.
    // When the switch already equals checked, no change event fires, so the flag is forced true
    // here so it is not left false for the next user toggle.
    fun setSwitch(checked: Boolean, shouldSwitchBoardState: Boolean) {
        this.shouldSwitchBoardState = shouldSwitchBoardState || switch_eye_shield.isChecked == checked
        switch_eye_shield.isChecked = checked
    }

    // The hidden flag keeps fadeIn or fadeToDim from running again when the bar is already in the
    // requested state.
    private fun changeAlpha(show: Boolean) {
        if (show && this.hidden) {
            fadeIn()
            this.hidden = false
        } else if (!show && !this.hidden) {
            fadeToDim()
            this.hidden = true
        }
    }

    // These two flags make a tap on the tool that is already selected open its popup, while a tap
    // on the other tool only switches to it.
    private var isBrushSelected = true

    private var isEraserSelected: Boolean = false
    // These starting values are applied by initDrawable and then replaced by each onBrushChanged
    // call.
    private var color: Int = resources.getColor(R.color.brush_blue)
    private var strokeWidth: Int = DensityUtils.dp2px(context, 2.67F)
    private var isStrokeStyle: Boolean = false
    private val eraserWidth = DensityUtils.dp2px(context, 21.33F)
    private var brushDrawable: VectorDrawableCompat? = null

    private val colorPopupWindow: ColorSelectorPopupWindow

    // The switch listener reads this flag once and then resets it to true, so any suppression from
    // setSwitch covers at most one change event.
    private var shouldSwitchBoardState = true

    var toolBarType: ToolBarType = ToolBarType.DRAW_BOARD
        set(value) {
            field = value
            when (field) {
                ToolBarType.DRAW_BOARD -> {
                    image_edit_tool_bar.visibility = View.GONE
                    draw_board_tool_bar.visibility = View.VISIBLE
                }
                ToolBarType.EDIT_IMAGE -> {
                    image_edit_tool_bar.visibility = View.VISIBLE
                    draw_board_tool_bar.visibility = View.GONE
                }
            }
        }

    // The layout must be inflated before any synthetic view is touched. initDrawable calls
    // onBrushChanged while toolListener is still null, so no brush callback fires during
    // construction.
    init {
        View.inflate(context, R.layout.draw_board_tool_bar, this)
        board_tool_bar_brush.setOnClickListener(this)
        board_tool_bar_eraser.setOnClickListener(this)
        board_tool_bar_undo.setOnClickListener(this)
        switch_eye_shield.setOnCheckedChangeListener { _, isChecked ->
            if (shouldSwitchBoardState)
                editToolListener?.onSwitchEnhancePaper(isChecked)
            shouldSwitchBoardState = true
        }
        // Undo starts disabled, and only the canUndo setter enables it.
        board_tool_bar_undo.isEnabled = false
        board_tool_bar_camera.setOnClickListener(this)
        board_tool_bar_palette.setOnClickListener(this)

        clockwise_rotation_iv.setOnClickListener(this)
        contrarotate_rotation_iv.setOnClickListener(this)

        initDrawable()

        colorPopupWindow = ColorSelectorPopupWindow(context)
        colorPopupWindow.setBrushChangedListener(this)
        // After the color picker closes, show the hint of the chosen brush, if any
        colorPopupWindow.setOnDismissListener(object : android.widget.PopupWindow.OnDismissListener {
            override fun onDismiss() {
                if (brushHint.isNotEmpty()) {
                    // Any hint that is still showing is closed first, so that hints do not stack.
                    lastPopupWindow?.dismiss()
                    val popupWindow = ActivatedPopupWindow(context, brushHint)
                    popupWindow.showAsDropDown(board_tool_bar_brush.parent as View)
                    popupWindow.setOnDismissListener {
                        lastPopupWindow = null
                    }
                    lastPopupWindow = popupWindow
                }
                setBackgroundColor(Color.TRANSPARENT)
            }
        })
    }

    // The gray tint is replaced at once, because onBrushChanged (with stroke false at first)
    // rebuilds the drawable tinted with the stored color. Passing an empty hint also clears
    // brushHint.
    fun initDrawable() {
        brushDrawable = VectorDrawableCompat.create(resources, R.drawable.ic_answer_palette_pen_normal, context.theme)
        brushDrawable?.setTint(resources.getColor(R.color.gray_af))
        board_tool_bar_brush.setImageDrawable(brushDrawable)
        board_tool_bar_brush.background = DrawBoardToolSeletedDrawable(context)
        onBrushChanged(strokeWidth, color, isStrokeStyle, "")
    }

    fun hidePalette() {
        palette_fl.visibility = View.GONE
        board_tool_bar_divider.visibility = View.GONE
    }

    // onToolClicked fires before the id dispatch, so it runs for every click here, including the
    // camera, palette and rotation buttons.
    override fun onClick(v: View?) {
        drawBoardToolListener?.onToolClicked()
        when (v?.id) {
            R.id.board_tool_bar_brush -> {
                FridayUtil.trackEvent("pad_subjective_item_pen_click")

                if (isBrushSelected) {
                    // The picker is anchored at the horizontal center of the brush button's
                    // parent: for example, x = 120 and width = 80 give 120 + 40 = 160.
                    colorPopupWindow.showAtAnchor(draw_board_tool_bar, ((board_tool_bar_brush.parent as View).x + (board_tool_bar_brush.parent as View).width / 2).toInt())
                    this.bringToFront()
                } else {
                    val popupWindow = ActivatedPopupWindow(context, brushHint)
                    popupWindow.showAsDropDown(board_tool_bar_brush.parent as View)
                    popupWindow.setOnDismissListener {
                        lastPopupWindow = null
                    }
                    lastPopupWindow = popupWindow
                    selectBrush()
                }

                // The flags are updated only after the branch, so the branch above sees which tool
                // was selected before this tap.
                isBrushSelected = true
                isEraserSelected = false

            }
            R.id.board_tool_bar_eraser -> {
                FridayUtil.trackEvent("pad_subjective_item_eraser_click")

                if (isEraserSelected) {
                    showEraserPopup()
                } else {
                    selectEraser()
                }

                isEraserSelected = true
                isBrushSelected = false
            }

            R.id.board_tool_bar_camera -> {
                FridayUtil.trackEvent("pad_subjective_item_camera_click")
                toolListener?.onCameraClick()
            }
            R.id.board_tool_bar_undo -> {
                FridayUtil.trackEvent("pad_subjective_item_undo_click")
                // Closing the previous hint first leaves at most one hint visible before the undo
                // callback runs.
                lastPopupWindow?.dismiss()
                val popupWindow = ActivatedPopupWindow(context, context.getString(R.string.undo))
                popupWindow.showAsDropDown(board_tool_bar_undo.parent as View)
                popupWindow.setOnDismissListener {
                    lastPopupWindow = null
                }
                lastPopupWindow = popupWindow
                toolListener?.onUndoClicked()
            }
            R.id.board_tool_bar_palette -> {
                toolListener?.onPackUpPaletteClick()
            }
            R.id.clockwise_rotation_iv -> {
                editToolListener?.onClockwiseRotation()
            }
            R.id.contrarotate_rotation_iv -> {
                editToolListener?.onContrarotateRotation()
            }
        }
    }

    // This re-sends the stored brush through onBrushChanged, so toolListener gets the brush color
    // and width again in place of the eraser width.
    private fun selectBrush() {
        onBrushChanged(strokeWidth, color, isStrokeStyle, brushHint)
        board_tool_bar_brush.background = DrawBoardToolSeletedDrawable(context)
        board_tool_bar_eraser.setImageResource(R.drawable.ic_answer_palette_eraser_normal)
        board_tool_bar_eraser.setBackgroundResource(R.drawable.bg_board_tool_bar_button)
    }


    fun hideCamera() {
        camera_fl.visibility = View.GONE
        palette_fl.visibility = View.GONE
        board_tool_bar_camera.visibility = View.GONE
        board_tool_bar_divider.visibility = View.GONE
    }

    // The eraser always reports the fixed eraserWidth, whatever brush width is stored, and the
    // brush icon goes back to a gray tint.
    private fun selectEraser() {
        //Switch to eraser mode
        brushDrawable = VectorDrawableCompat.create(resources, R.drawable.ic_answer_palette_pen_normal, context.theme)
        brushDrawable?.setTint(resources.getColor(R.color.gray_af))
        board_tool_bar_brush.setImageDrawable(brushDrawable)
        board_tool_bar_eraser.setImageResource(R.drawable.ic_answer_palette_eraser_selected)
        board_tool_bar_brush.setBackgroundResource(R.drawable.bg_board_tool_bar_button)
        board_tool_bar_eraser.background = DrawBoardToolSeletedDrawable(context)

        toolListener?.onEraserSelected(eraserWidth)
    }

    // This object receives both callbacks from the popup: a toggle runs onToggle and a dismissal
    // runs onDismiss.
    private fun showEraserPopup() {
        val popupWindow = ClearPostilPopupWindow(context)
        popupWindow.mToggleListener = this
        popupWindow.setOnDismissListener(this)
        popupWindow.showAtAnchor(board_tool_bar_eraser.parent as View, 0)
        this.bringToFront()
    }

    // This is called by the color picker, initDrawable and selectBrush. A stroke-style brush shows
    // a fixed icon resource, while a plain brush gets a new drawable tinted with the chosen color.
    override fun onBrushChanged(width: Int, color: Int, stroke: Boolean, hintText: String?) {
        this.color = color
        this.strokeWidth = width
        this.isStrokeStyle = stroke
        this.brushHint = hintText ?: ""
        if (stroke) {
            board_tool_bar_brush.setImageResource(R.drawable.ic_answer_palette_pen_stroke)
        } else {
            brushDrawable = VectorDrawableCompat.create(resources, R.drawable.ic_answer_palette_pen_normal, context.theme)
            brushDrawable?.setTint(color)
            board_tool_bar_brush.setImageDrawable(brushDrawable)
        }
        toolListener?.onBrushStyleChanged(color, width)
    }

    // This handles dismissal of the eraser popup and matches the background reset done when the
    // color picker closes.
    override fun onDismiss() {
        setBackgroundColor(Color.TRANSPARENT)
    }

    // This only swaps the palette button icon; the click is still forwarded as
    // onPackUpPaletteClick either way.
    var hasPackUpTopic = false
        set(value) {
            field = value
            board_tool_bar_palette.setImageResource(if (value)
                R.drawable.ic_palette_topic_sel
            else
                R.drawable.ic_palette_pack_up_sel)
        }

    // The icon and the enabled state are set together, so a disabled undo button also shows the
    // disabled icon.
    var canUndo = false
        set(value) {
            field = value
            board_tool_bar_undo.setImageResource(
                    if (value)
                        R.drawable.ic_answer_palette_undo
                    else
                        R.drawable.ic_answer_palette_undo_disabled
            )
            board_tool_bar_undo.isEnabled = value
        }

    private var hidden = false

    // This holds the hint popup now showing, if any. Each popup's own dismiss listener sets it
    // back to null.
    private var lastPopupWindow: android.widget.PopupWindow? = null

    // Clearing from the eraser popup shows a hint, tells the listener, and then switches back to
    // the brush, setting both selection flags to match.
    override fun onToggle(view: View) {
        lastPopupWindow?.dismiss()
        val popupWindow = ActivatedPopupWindow(context, context.getString(R.string.postil_clear))
        popupWindow.showAsDropDown(board_tool_bar_eraser.parent as View)
        popupWindow.setOnDismissListener {
            lastPopupWindow = null
        }
        lastPopupWindow = popupWindow
        toolListener?.onPostilCleared()
        selectBrush()

        isBrushSelected = true
        isEraserSelected = false
    }

    // The toolBarType setter uses this to choose which of the two bars is visible.
    enum class ToolBarType {
        DRAW_BOARD,
        EDIT_IMAGE
    }

    // The shown code calls onToolClicked at the start of every click in onClick.
    abstract class DrawBoardToolListener {
        abstract fun onToolReset()
        abstract fun onToolClicked()
    }

    // onBrushStyleChanged fires on every brush change and when a listener is attached.
    // onEraserSelected receives the fixed eraser width.
    interface IToolListener {
        fun onCameraClick()
        fun onBrushStyleChanged(color: Int, size: Int)
        fun onEraserSelected(size: Int)
        fun onPostilCleared()
        fun onUndoClicked()
        fun onPackUpPaletteClick()
    }

    // onSwitchEnhancePaper fires for user toggles of the switch, and for programmatic ones only
    // when setSwitch allows it.
    interface IEditToolListener {
        fun onClockwiseRotation()
        fun onContrarotateRotation()
        fun onSwitchEnhancePaper(checked: Boolean)
    }
}
