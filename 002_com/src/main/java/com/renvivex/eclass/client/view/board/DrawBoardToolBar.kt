/*
 * Implements a floating toolbar for a drawing board with brush, eraser, undo, camera, save and
 * palette buttons inflated from a layout. It forwards taps to toolListener after first notifying
 * mDrawBoardToolListener. The current brush color, width and stroke flag live in this view, and
 * the color popup reports changes back through onBrushChanged, which redraws the pen icon and
 * pushes the brush to toolListener. The colorPopupEnabled and eraserToggled flags make a second
 * tap on the selected tool open that tool's popup instead of reselecting it. Hiding and showing
 * fade the bar and shift its bottom margin.
 */
package com.renvivex.eclass.client.view.board

import android.content.Context
import android.graphics.Color
import android.support.graphics.drawable.VectorDrawableCompat
import android.util.AttributeSet
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.PopupWindow

import com.renvivex.commons.utils.DensityUtils
import com.renvivex.eclass.client.R
import com.renvivex.eclass.client.display.DrawBoardDisplay

import kotlinx.android.synthetic.main.client_draw_board_tool_bar.view.*

class DrawBoardToolBar @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr),
    View.OnClickListener,
    PopupWindow.OnDismissListener,
    ClearPostilPopupWindow.IOnToggleListener,
    IBrushChangedListener {

    // Eraser width in pixels, derived once in init from 21.33 dp and sent with every
    // onEraserSelected call.
    private val eraserSize: Int
    // Initial brush color and width; resetTools restores these same defaults.
    private var brushColor = context.resources.getColor(R.color.brush_blue)
    private var brushWidth = DensityUtils.dip2px(context, 2.67f)

    private val colorSelectorWindow: ColorSelectorPopupWindow
    var mDrawBoardToolListener: DrawBoardDisplay.DrawBoardToolListener? = null
    private var clearPostilWindow: ClearPostilPopupWindow? = null
    // Lets animateVisibility ignore a hide while already hidden, or a show while already shown.
    private var hidden = false
    // True while the eraser is the selected tool, so a repeat tap opens the clear popup.
    private var eraserToggled = false
    // True while the brush is the selected tool; it starts true because initBrush selects the
    // brush.
    private var colorPopupEnabled = true
    // Recreated from the resource before each tint, not retinted in place.
    private var penDrawable: VectorDrawableCompat? = null
    private var strokeMode = false

    var hasSelectedImage = false
        set(value) {
            field = value
            board_tool_bar_camera.setImageResource(
                if (value)
                    R.drawable.ic_board_tool_camera_upload_success
                else
                    R.drawable.ic_board_tool_camera_upload_normal
            )
        }
    // While true, the save button is disabled, so a saved image can't be saved again until this is
    // reset to false.
    var hasSavedImage = false
        set(value) {
            field = value
            boardToolBarSaveButton.setImageResource(if (value) R.drawable.ic_board_tool_save_success else R.drawable.ic_board_tool_save_normal)
            boardToolBarSaveButton.isEnabled = !value
        }
    // Drives both the undo icon and whether the button accepts taps.
    var canUndo = false
        set(value) {
            field = value
            board_tool_bar_undo.setImageResource(if (value) R.drawable.ic_answer_palette_undo else R.drawable.ic_answer_palette_undo_disabled)
            board_tool_bar_undo.isEnabled = value
        }
    var hasPackUpTopic: Boolean = false
        set(value) {
            field = value
            board_tool_bar_palette.setImageResource(if (value)
                R.drawable.ic_palette_topic_sel
            else
                R.drawable.ic_palette_pack_up_sel)
        }

    // Assigning a listener immediately replays the current brush to it, so it starts in sync with
    // the toolbar; assigning null sends nothing.
    var toolListener: IToolListener? = null
        set(value) {
            field = value
            value?.apply {
                onBrushSelected(brushColor, brushWidth)
            }
        }

    // inflate must run before any synthetic view accessor is used; toolListener is still null
    // here, so initBrush's onBrushSelected reaches no one.
    init {
        eraserSize = DensityUtils.dip2px(context, 21.33f)
        inflate(context, R.layout.client_draw_board_tool_bar, this)
        board_tool_bar_brush.setOnClickListener(this)
        board_tool_bar_eraser.setOnClickListener(this)
        board_tool_bar_undo.setOnClickListener(this)
        // Matches the false default of canUndo, whose setter has not run yet.
        board_tool_bar_undo.isEnabled = false

        board_tool_bar_camera.setOnClickListener(this)

        boardToolBarSaveButton.setOnClickListener(this)
        board_tool_bar_palette.setOnClickListener(this)

        initBrush()
        colorSelectorWindow = ColorSelectorPopupWindow(context)
        colorSelectorWindow.setBrushChangedListener(this)
        colorSelectorWindow.setOnDismissListener(this)
    }

    fun hideToolBar() {
        animateVisibility(false)
    }

    fun showToolBar() {
        animateVisibility(true)
    }

    // Selects the brush visually with a gray pen and a highlight background, then applies the
    // stored brush, which recolors the pen.
    private fun initBrush() {
        penDrawable = VectorDrawableCompat.create(resources, R.drawable.ic_answer_palette_pen_normal, context.theme)
        penDrawable?.setTint(resources.getColor(R.color.gray_af))
        board_tool_bar_brush.setImageDrawable(penDrawable)
        board_tool_bar_brush.background = DrawBoardToolSeletedDrawable(context)
        onBrushChanged(brushWidth, brushColor, strokeMode)
    }

    // mDrawBoardToolListener hears every tap, including taps on ids not matched below.
    override fun onClick(view: View?) {
        mDrawBoardToolListener?.onToolAction()
        when (view?.id) {
            R.id.board_tool_bar_brush -> {
                // A tap on the already selected brush opens the color picker; otherwise the brush gets selected
                if (colorPopupEnabled) {
                    // The popup's horizontal anchor is the center of the brush's container; for
                    // example, a container at x=200 with width 80 gives 240.
                    val brushContainer = board_tool_bar_brush.parent as View
                    colorSelectorWindow.showAtAnchor(
                        draw_board_tool_bar,
                        (brushContainer.x + brushContainer.width / 2).toInt()
                    )
                    // Raises the toolbar above its siblings while the popup is open.
                    bringToFront()
                } else {
                    // Brush was not selected: reapply the stored brush and swap the highlight from
                    // the eraser to the brush.
                    onBrushChanged(brushWidth, brushColor, strokeMode)
                    board_tool_bar_brush.background = DrawBoardToolSeletedDrawable(context)
                    board_tool_bar_eraser.setImageResource(R.drawable.ic_answer_palette_eraser_normal)
                    board_tool_bar_eraser.setBackgroundResource(R.drawable.bg_board_tool_bar_button)
                }
                colorPopupEnabled = true
                eraserToggled = false
            }
            R.id.board_tool_bar_eraser -> {
                // A tap on the already selected eraser opens the clear popup
                if (eraserToggled) {
                    showClearPostilPopup()
                } else {
                    selectEraser()
                }
                eraserToggled = true
                colorPopupEnabled = false
            }
            R.id.board_tool_bar_undo -> {
                toolListener?.onNextPage()
            }
            R.id.board_tool_bar_camera -> {
                toolListener?.onOpenFile()
            }
            R.id.boardToolBarSaveButton -> {
                toolListener?.onSave()
            }
            R.id.board_tool_bar_palette -> {
                toolListener?.onClear()
            }
        }
    }

    // Hides the button's container, together with the divider.
    fun hideCameraButton() {
        (board_tool_bar_camera.parent as View).visibility = View.GONE
        board_tool_bar_divider.visibility = View.GONE
    }

    fun showSaveButton() {
        (boardToolBarSaveButton.parent as View).visibility = View.VISIBLE
        board_tool_bar_divider.visibility = View.VISIBLE
    }

    // Restores the default blue 2.67 dp brush through onBrushChanged, so toolListener also hears
    // the reset, and returns both flags to the brush-selected state.
    fun resetTools() {
        penDrawable = VectorDrawableCompat.create(resources, R.drawable.ic_answer_palette_pen_normal, context.theme)
        penDrawable?.setTint(resources.getColor(R.color.gray_af))
        board_tool_bar_brush.setImageDrawable(penDrawable)
        board_tool_bar_brush.background = DrawBoardToolSeletedDrawable(context)
        onBrushChanged(DensityUtils.dip2px(context, 2.67f), resources.getColor(R.color.brush_blue), false)
        board_tool_bar_eraser.setImageResource(R.drawable.ic_answer_palette_eraser_normal)
        board_tool_bar_eraser.setBackgroundResource(R.drawable.bg_board_tool_bar_button)
        eraserToggled = false
        colorPopupEnabled = true
        colorSelectorWindow.reset()
    }

    // The pen is tinted gray to show it is inactive, and the highlight moves to the eraser.
    private fun selectEraser() {
        penDrawable = VectorDrawableCompat.create(resources, R.drawable.ic_answer_palette_pen_normal, context.theme)
        penDrawable?.setTint(resources.getColor(R.color.gray_af))
        board_tool_bar_brush.setImageDrawable(penDrawable)
        board_tool_bar_eraser.setImageResource(R.drawable.ic_answer_palette_eraser_selected)
        board_tool_bar_brush.setBackgroundResource(R.drawable.bg_board_tool_bar_button)
        board_tool_bar_eraser.background = DrawBoardToolSeletedDrawable(context)

        toolListener?.onEraserSelected(eraserSize)
    }

    // Creates a new popup on every call; only the latest one is kept, so dismissPopups closes that
    // one.
    private fun showClearPostilPopup() {
        val popup = ClearPostilPopupWindow(context)
        popup.mToggleListener = this
        popup.setOnDismissListener(this)
        popup.showAtAnchor(board_tool_bar_eraser.parent as View, 0)
        clearPostilWindow = popup
        bringToFront()
    }

    // Called by the color popup and internally. In stroke mode a fixed image replaces the tinted
    // pen, so the color is not shown on the icon.
    override fun onBrushChanged(width: Int, color: Int, stroke: Boolean) {
        brushColor = color
        brushWidth = width
        strokeMode = stroke
        if (stroke) {
            board_tool_bar_brush.setImageResource(R.drawable.ic_answer_palette_pen_stroke)
        } else {
            penDrawable = VectorDrawableCompat.create(resources, R.drawable.ic_answer_palette_pen_normal, context.theme)
            penDrawable?.setTint(color)
            board_tool_bar_brush.setImageDrawable(penDrawable)
        }

        toolListener?.onBrushSelected(color, width)
    }

    fun dismissPopups() {
        colorSelectorWindow.dismiss()
        clearPostilWindow?.dismiss()
    }

    // Shared by both popups: whichever one closes, the toolbar background is cleared.
    override fun onDismiss() {
        setBackgroundColor(Color.TRANSPARENT)
    }

    // The clear popup appears only while the eraser is selected, so colorPopupEnabled is false
    // here; the simulated brush tap therefore selects the brush instead of opening the color
    // popup.
    override fun onToggle(view: View) {
        toolListener?.onClearShapes()
        board_tool_bar_brush.performClick()
    }

    // Fades between full and 0.3 alpha over 300 ms; fillAfter keeps the end alpha. When it ends,
    // the bottom margin becomes 16 px if shown or 0 if hidden. The cast requires layout params of
    // FrameLayout's type.
    private fun animateVisibility(toShow: Boolean) {
        if (toShow && hidden) {
            alpha = 1f
            val anim = AlphaAnimation(0.3f, 1f)
            startAnimation(anim)
            anim.fillAfter = true
            anim.duration = 300
            anim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {

                }

                override fun onAnimationEnd(animation: Animation) {
                    val params = layoutParams as LayoutParams
                    params.bottomMargin = 16
                    layoutParams = params
                }

                override fun onAnimationRepeat(animation: Animation) {

                }
            })
            hidden = false
        } else if (!toShow && !hidden) {
            alpha = 1f
            val anim = AlphaAnimation(1f, 0.3f)
            startAnimation(anim)
            anim.fillAfter = true
            anim.duration = 300
            anim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationEnd(animation: Animation) {
                    val params = layoutParams as LayoutParams
                    params.bottomMargin = 0
                    layoutParams = params
                }

                override fun onAnimationRepeat(animation: Animation) {

                }

                override fun onAnimationStart(animation: Animation) {

                }
            })
            hidden = true
        }
    }
}
