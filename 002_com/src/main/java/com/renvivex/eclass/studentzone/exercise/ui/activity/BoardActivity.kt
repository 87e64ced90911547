/*
 * Base activity for a drawing board. onCreate builds an image display view and adds it at index 0
 * of the root frame, so it sits beneath the layout's other children. It then wraps that view in a
 * SimpleShapeDrawer for pen, eraser and undo, and attaches a motion event dispatcher from the
 * board SDK. Toolbar callbacks either go to the drawer or animate the topic panel. Draw-end and
 * tool clicks show or hide the shade view and toolbar through the shared shadeHidden flag. Saving
 * passes file paths and thumbnails from the draw board view model to the image picker view model,
 * then finishes; cancelling writes boardVoMap back into BoardsManager.
 */
package com.renvivex.eclass.studentzone.exercise.ui.activity

import android.os.Bundle
import android.os.Environment
import android.support.v4.app.FragmentActivity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.renvivex.eclass.studentzone.common.utils.SystemUtil
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.exercise.R
import com.renvivex.eclass.client.view.board.IImageDisplayView
import com.renvivex.eclass.client.view.board.ImageDisplayViewBuilder
import com.renvivex.eclass.studentzone.exercise.ui.board.drawboard.BoardsManager
import com.renvivex.eclass.studentzone.exercise.ui.helper.DrawBoardHelper
import com.renvivex.eclass.studentzone.exercise.ui.widget.board.BoardToast
import com.renvivex.eclass.studentzone.exercise.ui.widget.board.DrawBoardToolBar
import com.renvivex.eclass.studentzone.exercise.viewmodel.DrawBoardViewModel
import com.renvivex.eclass.studentzone.exercise.viewmodel.ImagePickerViewModel
import com.renvivex.eclass.studentzone.exercise.vo.drawboard.BoardThumbVO
import com.renvivex.eclass.studentzone.friday.FridayUtil
import com.renvivex.eclass.studentzone.vo.drawboard.BoardVO
import com.renvivex.libpostil.drawer.SimpleShapeDrawer
import com.renvivex.libpostil.interfaces.IDisplayView
import com.renvivex.libpostil.interfaces.IUndoRedoListener
import com.renvivex.libpostil.interfaces.PostilListener
import com.renvivex.libpostil.interfaces.ToolType
import com.renvivex.libseewoboardservice.RenvivexBoardSDK
import com.renvivex.libseewoboardservice.RenvivexBoardServiceConfig
import com.renvivex.libseewoboardservice.interfaces.IExternalDeviceListener
import com.renvivex.libseewoboardservice.interfaces.IMotionEventDispatcher

import kotlinx.coroutines.Job

/**
 * 展开白板画图界面基类
 */
abstract class BoardActivity : FragmentActivity(), DrawBoardToolBar.IToolListener,
    SimpleShapeDrawer.IPostilChangeListener, IUndoRedoListener, PostilListener, IExternalDeviceListener {

    companion object

    /**
     * Assigned only in initPenDrawer during onCreate; toolbar callbacks and onDestroy read it, so
     * none of them may run before onCreate.
     */
    protected lateinit var penDrawer: SimpleShapeDrawer
    protected lateinit var drawBoardHelper: DrawBoardHelper
    /**
     * Kept so initMotionEvents can release an earlier dispatcher before replacing it, and so
     * onDestroy can release the last one.
     */
    private var motionEventDispatcher: IMotionEventDispatcher? = null

    protected var job: Job? = null

    /**
     * 当前ImageView
     */
    protected var imageDisplayView: IImageDisplayView? = null

    /**
     * Shared by toggleShade and onDrawEnd, and starts true. onDrawEnd acts only while it is true
     * and sets it false. toggleShade acts only while it is false and sets it true. Each call
     * therefore changes the shade at most once.
     */
    protected var shadeHidden = true
    protected val imagePickerViewModel: ImagePickerViewModel by viewModelDelegate(ImagePickerViewModel::class)
    protected val drawBoardViewModel: DrawBoardViewModel by viewModelDelegate(DrawBoardViewModel::class)

    private val savePhotoPath =
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() +
            "/EasiClass/SavePhoto/"

    abstract fun initViewModel()

    /**
     * 初始化渲染器
     */
    protected fun initPenDrawer() {
        // Must run after imageDisplayView is assigned in onCreate, since the drawer is bound to
        // that view through the IDisplayView cast.
        penDrawer = SimpleShapeDrawer(imageDisplayView as IDisplayView?).apply {
            setPostilListener(this@BoardActivity)
            setEditable(true)
            // Starts on the selector tool until the toolbar reports a brush or eraser choice.
            setToolType(ToolType.SELECTOR)
            setUndoRedoListener(this@BoardActivity)
            setChangeListener(this@BoardActivity)
            // Hint view for the drawer, with one suspend icon for the pen and one for the eraser.
            setHintView(
                findViewById(R.id.postil_eraser_view),
                R.drawable.ic_answer_palette_pen_suspend,
                R.drawable.ic_answer_palette_eraser_suspend
            )
        }
    }

    protected fun initMotionEvents() {
        // Releases and clears any previous dispatcher first, so repeated calls never keep two
        // dispatchers on the view.
        motionEventDispatcher?.apply {
            release()
            motionEventDispatcher = null
        }
        val config = RenvivexBoardServiceConfig.Builder()
            .setScaleType(RenvivexBoardServiceConfig.ScaleType.CenterCrop).setTouchStrategy(
                RenvivexBoardServiceConfig.TouchStrategy.BoardOnly
            )
            .build()

        // The dispatcher is created on the display view's own View, with this activity as its
        // listener.
        motionEventDispatcher =
            RenvivexBoardSDK.createDispatcher(imageDisplayView?.getView()).setListener(this)
                .setConfig(config)
    }

    /**
     * Open so subclasses can use another layout. That layout still needs root_fl,
     * draw_board_tool_bar_view, shade_view, topic_rl, save_tv and postil_eraser_view, because this
     * class looks them up.
     */
    open fun setContentLayout() {
        setContentView(R.layout.activity_board)
    }

    /**
     * Order matters: the layout must exist before findViewById, and imageDisplayView must exist
     * before initPenDrawer and initMotionEvents, which both use it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ORs in hide-navigation and immersive-sticky flags, keeping any flags already set.
        window.attributes.apply {
            systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
        setContentLayout()
        imageDisplayView = ImageDisplayViewBuilder.create(this)
        imageDisplayView?.getView()?.layoutParams =
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        findViewById<FrameLayout>(R.id.root_fl).addView(imageDisplayView?.getView(), 0)
        // The helper is sized to the full screen; any bitmap it returns is shown once setup is
        // done.
        drawBoardHelper = DrawBoardHelper(SystemUtil.getScreenWidth(), SystemUtil.getScreenHeight())
        initPenDrawer()
        initViewModel()
        // The toolbar gets two listeners: this one for shade toggling, and the activity itself
        // (set below) for brush, eraser, undo and pack-up events.
        findViewById<DrawBoardToolBar>(R.id.draw_board_tool_bar_view).drawBoardToolListener = toolListener
        initMotionEvents()

        drawBoardHelper.getBitmap()?.let {
            imageDisplayView?.setBitmapAndAdjustSize(it)
        }

        drawBoardViewModel.onBoardChanged()
        findViewById<DrawBoardToolBar>(R.id.draw_board_tool_bar_view).toolListener = this
    }

    /**
     * Every change to the drawing marks the current page as selected in the view model.
     */
    override fun onPostilChanged() {
        drawBoardViewModel.markCurrentPageSelected()
    }

    /**
     * Shows the shade only when shadeHidden is false, then flips the flag; the toolbar is shown in
     * either case.
     */
    open fun toggleShade() {
        if (!shadeHidden) {
            findViewById<View>(R.id.shade_view).visibility = View.VISIBLE
            shadeHidden = !shadeHidden
        }
        findViewById<DrawBoardToolBar>(R.id.draw_board_tool_bar_view).show()
    }

    /**
     * This is a property initializer, so it runs during construction, before onCreate reads it.
     */
    private val toolListener: DrawBoardToolBar.DrawBoardToolListener =
        object : DrawBoardToolBar.DrawBoardToolListener() {
            override fun onToolReset() {
                toggleShade()
            }

            override fun onToolClicked() {
                toggleShade()
            }

        }

    /**
     * Hides the toolbar when a stroke ends, and hides the shade once per shadeHidden cycle.
     */
    override fun onDrawEnd() {
        findViewById<DrawBoardToolBar>(R.id.draw_board_tool_bar_view).hide()
        if (shadeHidden) {
            findViewById<View>(R.id.shade_view).visibility = View.GONE
            shadeHidden = !shadeHidden
        }
    }

    override fun onDrawStart() {
    }

    /**
     * The save button is disabled so repeated taps cannot start a second save; the activity
     * finishes only in the save callback.
     */
    open fun saveAndQuit(v: View) {
        FridayUtil.trackEvent("pad_subjective_item_complete_click")
        drawBoardViewModel.saveChangedState()
        val saveTv = findViewById<TextView>(R.id.save_tv)
        saveTv.isEnabled = false
        saveBoards()
    }

    /**
     * Each boardVoMap entry is put back into BoardsManager under its key before finishing; an
     * empty map writes nothing.
     */
    open fun cancelAndQuit(v: View) {
        FridayUtil.trackEvent("pad_subjective_item_cancel_click")
        boardVoMap.forEach {
            BoardsManager.getInstance().putBoardVO(it.key, it.value)
        }
        finish()
    }

    open fun showToolBarAndPreviewLayout(v: View) {
        toggleShade()
    }

    open fun showToolBarAndHidePreviewRecyclerView(v: View) {
        toggleShade()
    }

    /**
     * The picker view model receives the saved paths and thumbnails before finish, so they are set
     * by the time the activity closes.
     */
    protected open fun saveBoards() {
        drawBoardViewModel.saveFiles(object : DrawBoardViewModel.ISaveFileCallback {
            override fun onFilesSaved(
                filePaths: ArrayList<String>, boardThumbVOList: List<BoardThumbVO>
            ) {
                imagePickerViewModel.setPickedPaths(filePaths)
                imagePickerViewModel.setThumbs(boardThumbVOList)
                finish()
            }
        })
    }


    /**
     * Selecting a brush switches the tool and applies its color; the integer size becomes the
     * drawer's float scale.
     */
    override fun onBrushStyleChanged(color: Int, size: Int) {
        penDrawer.setToolType(ToolType.BRUSH)
        penDrawer.setColor(color)
        penDrawer.setScale(size.toFloat())
    }

    override fun onEraserSelected(size: Int) {
        penDrawer.setToolType(ToolType.ERASER)
        penDrawer.setScale(size.toFloat())
    }

    override fun onPostilCleared() {
        penDrawer.clearShapes()
    }

    override fun onUndoClicked() {
        penDrawer.undo()
    }

    /**
     * topic_rl is set to GONE only in onAnimationEnd, so it stays visible while it slides out.
     * clearAnimation first stops any animation still running.
     */
    protected open fun hideTopicLayout() {
        val fromBottom = AnimationUtils.loadAnimation(this@BoardActivity, R.anim.slide_out_bottom)
        fromBottom.interpolator = DecelerateInterpolator()
        fromBottom.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                findViewById<RelativeLayout>(R.id.topic_rl).visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })
        findViewById<RelativeLayout>(R.id.topic_rl).clearAnimation()
        findViewById<RelativeLayout>(R.id.topic_rl).startAnimation(fromBottom)
    }

    /**
     * hasPackUpTopic false hides the topic panel; true makes it visible before the slide-in
     * starts. The flag is flipped after either branch, so clicks alternate.
     */
    override fun onPackUpPaletteClick() {
        if (!findViewById<DrawBoardToolBar>(R.id.draw_board_tool_bar_view).hasPackUpTopic) {
            hideTopicLayout()
        } else {
            val fromBottom = AnimationUtils.loadAnimation(this@BoardActivity, R.anim.slide_in_bottom)
            fromBottom.interpolator = DecelerateInterpolator()
            fromBottom.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                }

                override fun onAnimationEnd(animation: Animation) {
                }

                override fun onAnimationRepeat(animation: Animation) {

                }
            })
            findViewById<RelativeLayout>(R.id.topic_rl).clearAnimation()
            findViewById<RelativeLayout>(R.id.topic_rl).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.topic_rl).startAnimation(fromBottom)
        }
        findViewById<DrawBoardToolBar>(R.id.draw_board_tool_bar_view).hasPackUpTopic =
            !findViewById<DrawBoardToolBar>(R.id.draw_board_tool_bar_view).hasPackUpTopic
        FridayUtil.trackEvent("pad_subjective_item_question_click")
    }

    /**
     * Clears pages, recycles the helper bitmap, invalidates shapes and releases the dispatcher
     * before super.onDestroy.
     */
    override fun onDestroy() {
        drawBoardViewModel.clearAllPages()
        drawBoardHelper.recycle()
        penDrawer.invalidateShapes()
        motionEventDispatcher?.release()
        motionEventDispatcher = null
        super.onDestroy()
    }

    /**
     * Filled by subclasses; in this class it is only read by cancelAndQuit.
     */
    protected val boardVoMap = HashMap<String, BoardVO>()


    /**
     * runOnUiThread makes sure the toast and view changes run on the UI thread, whatever thread
     * the SDK calls back on.
     */
    override fun onConnected() {
        runOnUiThread {
            BoardToast.showConnectedToast(this@BoardActivity)
            // While an external board is connected, screen drawing is disabled and the bitmap is
            // reapplied. Disconnecting re-enables screen drawing.
            imageDisplayView?.setDrawingEnabled(false)
            drawBoardHelper.getBitmap()?.let {
                imageDisplayView?.setBitmapAndAdjustSize(it)
            }
        }
    }

    /**
     * Turns on-screen drawing back on.
     */
    override fun onDisconnected() {
        runOnUiThread {
            BoardToast.showDisconnectedToast(this@BoardActivity)
            imageDisplayView?.setDrawingEnabled(true)
        }
    }

}
