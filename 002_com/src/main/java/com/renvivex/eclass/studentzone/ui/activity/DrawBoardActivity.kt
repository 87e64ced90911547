/*
 * Runs a multi-page drawing board where a student writes an answer over an optional topic image
 * and background photo. The companion start passes the board data as an intent extra and the topic
 * bitmap through TopicBitmapHolder. initViewModel then loads the pages, registers LiveData
 * observers, and sets up the preview strip and the tool bar. Page actions from the preview layout
 * go to WriteAnswerViewModel, while pen, eraser and undo act directly on penDrawer. Saving writes
 * files through drawBoardViewModel and hands the paths and thumbnails to imagePickerViewModel
 * before finishing; cancelling copies the entries of boardVoMap back into BoardsManager.
 */
package com.renvivex.eclass.studentzone.ui.activity

import android.arch.lifecycle.Observer
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator

import com.renvivex.eclass.studentzone.common.addLoadingView
import com.renvivex.eclass.studentzone.common.removeLoadingView
import com.renvivex.eclass.studentzone.common.utils.showToast
import com.renvivex.eclass.studentzone.exercise.R
import com.renvivex.eclass.studentzone.exercise.ui.activity.BoardActivity
import com.renvivex.eclass.studentzone.exercise.ui.activity.TakePhotoActivity
import com.renvivex.eclass.studentzone.exercise.ui.board.drawboard.BoardsManager
import com.renvivex.eclass.studentzone.exercise.ui.board.drawboard.IDrawBoardsController
import com.renvivex.eclass.studentzone.exercise.ui.board.drawboard.TopicBitmapHolder
import com.renvivex.eclass.studentzone.exercise.ui.widget.board.BoardToast
import com.renvivex.eclass.studentzone.exercise.ui.widget.board.DrawBoardToolBar
import com.renvivex.eclass.studentzone.exercise.viewmodel.DrawBoardViewModel
import com.renvivex.eclass.studentzone.exercise.viewmodel.WriteAnswerViewModel
import com.renvivex.eclass.studentzone.exercise.vo.drawboard.BoardThumbVO
import com.renvivex.eclass.studentzone.exercise.vo.drawboard.DrawBoardActivityVO
import com.renvivex.eclass.studentzone.friday.FridayConstants
import com.renvivex.eclass.studentzone.friday.FridayUtil
import com.renvivex.libpostil.interfaces.ToolType

import kotlinx.android.synthetic.main.activity_write_board.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DrawBoardActivity : BoardActivity(), IDrawBoardsController {


    /**
     * The page callbacks below forward to this instance, so it must receive drawBoardViewModel in
     * initViewModel before any of them run.
     */
    private val writeAnswerViewModel: WriteAnswerViewModel = WriteAnswerViewModel()

    override fun initViewModel() {
        root_fl.addLoadingView()
        // The link is made before the observers are registered and the pages are loaded, because
        // the content observer and the load callback both end up calling into
        // writeAnswerViewModel.
        writeAnswerViewModel.setDrawBoardViewModel(drawBoardViewModel)
        initViewModelObserver()
        // The callback index equal to the page count points one past the last page and adds a
        // board. For example, with 2 pages, index 2 adds a third page, while index 1 selects the
        // second page, marks it current in the preview and refreshes the page styles.
        drawBoardViewModel
                .loadActivity(backgroundVO) { index ->
                    if (index == drawBoardViewModel.getPageCount()) {
                        preview_layout.addBoard()
                    } else {
                        drawBoardViewModel.selectPage(index)
                        preview_layout.setCurrentPosition(index)
                        drawBoardViewModel.onBoardChanged()
                        //更新样式
                        preview_layout.updatePageState()
                    }
                }
        draw_board_tool_bar_view.setVisibility(View.VISIBLE)
        initTopicBitmap()
        initPreviewLayout()

        // The maximum page count is updated only after the pages, topic bitmap and preview layout
        // are set up; the loading view is removed last.
        finishWriteAnswer()
        root_fl.removeLoadingView()
    }

    override fun setContentLayout() {
        setContentView(R.layout.activity_write_board)
    }

    override fun onPostilChanged() { //反馈到当前页面
        drawBoardViewModel.markCurrentPageSelected()
    }

    override fun onDrawStart() {

    }

    override fun onDrawEnd() {
        //更新缩略图
        preview_layout.hidePreview()

        super.onDrawEnd()
    }

    override fun toggleShade() {
        super.toggleShade()
        preview_layout.showPreview()
    }

    /**
     * Posted to the UI thread because the tool bar view is changed here and this callback is not
     * assumed to arrive on the main thread.
     */
    override fun onUndoStateChanged(canUndo: Boolean) { //工具栏能不能点击（操作栈信息）
        runOnUiThread {
            draw_board_tool_bar_view.canUndo = canUndo
        }
    }

    override fun onRedoStateChanged(canRedo: Boolean) {
    }

    override fun saveAndQuit(v: View) {
        FridayUtil.trackEvent("pad_subjective_item_complete_click")
        // The changed state is recorded and the button is disabled before the save starts.
        // saveFiles reports back through a callback, so this keeps a second tap from starting
        // another save while the first is running.
        drawBoardViewModel.saveChangedState()
        save_tv.setEnabled(false)
        saveBoards()
    }

    override fun cancelAndQuit(v: View) {
        FridayUtil.trackEvent("pad_subjective_item_cancel_click")
        // Every entry held in boardVoMap is written back into the BoardsManager singleton, and the
        // activity closes without writing any files.
        for ((key, value) in boardVoMap) {
            BoardsManager.getInstance().putBoardVO(key, value)
        }
        finish()
    }

    //设置转缩略图
    override fun showToolBarAndPreviewLayout(v: View) {
        toggleShade()
    }

    override fun showToolBarAndHidePreviewRecyclerView(v: View) {
        super.showToolBarAndHidePreviewRecyclerView(v)
        preview_layout.setPreviewVisibility(false)
    }

    /**
     * The activity finishes only from onFilesSaved, after the picker view model has received both
     * the saved file paths and the matching thumbnails.
     */
    override fun saveBoards() {
        drawBoardViewModel.saveFiles(object : DrawBoardViewModel.ISaveFileCallback {
            override fun onFilesSaved(filePaths: ArrayList<String>, boardThumbVOList: List<BoardThumbVO>) {
                imagePickerViewModel.setPickedPaths(filePaths)
                imagePickerViewModel.setThumbs(boardThumbVOList)
                finish()
            }
        })
    }

    override fun removeBoard(index: Int) {
        writeAnswerViewModel.removeBoard(index)
    }

    override fun selectBoard(index: Int) {
        writeAnswerViewModel.selectBoard(index)
    }

    override fun moveBoard(fromPosition: Int, toPosition: Int) {
        writeAnswerViewModel.moveBoard(fromPosition, toPosition)
    }

    override fun addBoard() {
        writeAnswerViewModel.addBoard()
        // onBoardChanged runs after the new board is added, so the change is applied to the board
        // just created.
        drawBoardViewModel.onBoardChanged()
    }


    override fun onBrushStyleChanged(color: Int, size: Int) {
        // The tool type is set before color and scale so that they apply to the brush; the integer
        // size becomes the float scale, e.g. 8 gives 8.0f.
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

    override fun onCameraClick() {
        // Without a custom background, this opens TakePhotoActivity with the album choice shown.
        // With one, the first click shows a tip and starts a two-second job, and a click made
        // while that job is still set removes the background.
        if (writeAnswerViewModel.hasCustomBackground()) {
            if (job != null) {
                // This marker path is the same string the contentLiveData observer checks, and
                // there it clears drawBoardHelper instead of loading a bitmap.
                writeAnswerViewModel.setBackgroundPath("default_background_path")
                drawBoardViewModel.onBoardChanged()
                // The pending timer is cancelled and cleared, so the next click starts the
                // two-click cycle again.
                job?.cancel()
                job = null
            } else {
                this@DrawBoardActivity.showToast(R.string.delete_image_tips)
                // a second click within two seconds removes the background image
                job = GlobalScope.launch(Dispatchers.Main) {
                    delay(2 * 1000)
                    job = null
                }
            }
        } else {
            Intent(this, TakePhotoActivity::class.java).apply {
                putExtra(TakePhotoActivity.keyShowAlbum, true)
                startActivity(this)
            }
        }

    }

    override fun onConnected() {
        runOnUiThread {
            BoardToast.showConnectedToast(this)
            // While connected, the screen's own touches no longer draw and the current bitmap is
            // refitted to the view. onDisconnected turns screen drawing back on.
            imageDisplayView?.setDrawingEnabled(false)
            drawBoardHelper.getBitmap()?.let { imageDisplayView?.setBitmapAndAdjustSize(it) }


        }
    }

    override fun onDisconnected() {
        runOnUiThread {
            BoardToast.showDisconnectedToast(this)
            imageDisplayView?.setDrawingEnabled(true)
        }

    }


    /**
     * The preview layout and the tool bar share this one listener (see initPreviewLayout), so
     * either of them toggles the shade the same way.
     */
    private val toolListener = object : DrawBoardToolBar.DrawBoardToolListener() {
        override fun onToolReset() {
            toggleShade()
        }

        override fun onToolClicked() {
            toggleShade()

            preview_layout.setPreviewVisibility(false)
        }
    }

    fun initViewModelObserver() {
        with(drawBoardViewModel) {

            contentLiveData.observe(this@DrawBoardActivity, Observer {
                // The marker path clears the board bitmap. Any other non-null path is decoded into
                // drawBoardHelper, and the view is redrawn once the insert reports back.
                if (it?.backgroundPath == "default_background_path") {
                    drawBoardHelper.clear()
                } else
                    it?.backgroundPath?.let {
                        drawBoardHelper.insertBitmap(it) { _, _ ->
                            imageDisplayView?.postInvalidate()
                        }
                    }

                // Shapes are added after the background has been handled, whichever branch ran.
                penDrawer.addShape(it?.shapeVO)
                writeAnswerViewModel.hasCustomBackground()

            })

            navigableLiveData.observe(this@DrawBoardActivity, Observer {
                // Null values are skipped, so the tool bar keeps its last image-selected flag.
                if (it == null) return@Observer
                draw_board_tool_bar_view.hasSelectedImage = it
            })

            with(imagePickerViewModel) {
                // A picked background is inserted into the helper, and its path is stored in
                // writeAnswerViewModel only after the insert callback fires.
                backgroundImage.observe(this@DrawBoardActivity, Observer {

                    it?.backgroundPath?.run {
                        drawBoardHelper.insertBitmap(this) { _, _ ->
                            writeAnswerViewModel.setBackgroundPath(this)
                        }
                        reset()
                    }
                })
            }
            indexLiveData.observe(this@DrawBoardActivity, Observer {
                if (it == null) return@Observer
                preview_layout.setMaxBoardNum(it)
                // A count of 1 or less hides the preview strip entirely, because a single board
                // has nothing to switch between.
                if (it <= 1) {
                    preview_layout.visibility = View.GONE
                }
            })
        }

    }


    fun initPreviewLayout() {
        //设置一下相应的缩略图事件
        with(preview_layout) {
            setIDrawBoard(writeAnswerViewModel.getBoardThumbs())
            setMaxBoardNum(5)
            setIWriteBoards(this@DrawBoardActivity)
            drawBoardToolListener = toolListener
        }
        //设置一下当前为笔、橡皮的状态
        with(draw_board_tool_bar_view) {
            drawBoardToolListener = this@DrawBoardActivity.toolListener
        }
    }

    fun intercept(v: View) {}

    /**
     * This relies on the activity being launched through start(), which puts this extra; the
     * non-null cast throws if the extra is missing or has another type.
     */
    val backgroundVO: DrawBoardActivityVO
        get() = intent.getSerializableExtra("KEY_BACKGROUND") as DrawBoardActivityVO

    companion object {
        fun start(context: Context, drawBoardActivityVO: DrawBoardActivityVO, bitmap: Bitmap? = null) {
            val intent = Intent(context, DrawBoardActivity::class.java)
            intent.putExtra("KEY_BACKGROUND", drawBoardActivityVO)
            // The bitmap travels through the singleton holder instead of the intent.
            // initTopicBitmap reads it once and then sets the holder back to null.
            TopicBitmapHolder.instance.setBitmap(bitmap)
            context.startActivity(intent)
        }
    }

    override fun nextBoard() {
        writeAnswerViewModel.nextBoard()
    }

    override fun previousBoard() {
        writeAnswerViewModel.previousBoard()
    }

    override fun onDestroy() {
        // Pages are cleared and the helper bitmap is recycled before super.onDestroy runs.
        drawBoardViewModel.clearAllPages()
        drawBoardHelper.recycle()
        penDrawer.invalidateShapes()
        super.onDestroy()
    }

    fun initTopicBitmap() {
        // When a topic bitmap is present it is handed to writeAnswerViewModel; when it is absent,
        // the topic area and the palette are hidden. The holder is cleared in both cases, so a
        // later launch without a bitmap does not reuse this one.
        val bitmap = TopicBitmapHolder.instance.getBitmap()
        if (bitmap != null) {
            writeAnswerViewModel.setBackgroundBitmap(bitmap)
        } else {
            topic_rl.visibility = View.GONE
            draw_board_tool_bar_view.hidePalette()
        }
        TopicBitmapHolder.instance.setBitmap(null)
        title_bg_view.setImageBitmap(drawBoardViewModel.backgroundBitmap)
        // For an already changed board, the inspected state is restored at once: the preview
        // bitmap, the completed label, and the topic area hidden without animation.
        if (drawBoardViewModel.isChanged) {
            drawBoardViewModel.backgroundBitmap?.run {
                drawBoardHelper.setPreviewBitmap(this)
            }
            drawBoardViewModel.onBoardChanged()
            showInspectComplete()
            topic_rl.visibility = View.GONE
        }

    }

    fun finishWriteAnswer() {
        writeAnswerViewModel?.updateMaxPage()
    }

    fun inspectTopic(v: View) {
        completeInspect()
        // The event is sent only when activityVO is non-null, and savedPath falls back to a
        // default when it is null.
        drawBoardViewModel.activityVO?.run {
            FridayUtil.trackEventWithProps("pad_subjective_item_question_insert_click", mapOf(
                    FridayConstants.FridayPropsKey.subject to (drawBoardViewModel.savedPath
                            ?: ""),
                    FridayConstants.FridayPropsKey.taskId to taskId,
                    FridayConstants.FridayEventProps.questionId to questionId
            ))
        }
    }

    private fun showInspectComplete() {
        draw_board_tool_bar_view.hasPackUpTopic = true
        inspect_title_tv.text = resources.getString(R.string.inspect_complete)
        // imageAlpha ranges from 0 to 255, so 76 draws the icon at about 30 percent opacity.
        inspect_title_view.imageAlpha = 76
        ic_palette_inspect_view.isEnabled = false
    }

    private fun completeInspect() {
        // The background is set as the preview bitmap before every page is marked selected, and
        // the topic area then slides away.
        drawBoardViewModel.backgroundBitmap?.run {
            drawBoardHelper.setPreviewBitmap(this)
        }
        writeAnswerViewModel.markAllPagesSelected()
        showInspectComplete()
        hideTopicLayout()
    }

    /**
     * Visibility is set to GONE only when the animation ends, so the slide-out stays visible.
     * clearAnimation stops any slide still running on the view.
     */
    override fun hideTopicLayout() {
        val animSet = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom)
        animSet.interpolator = DecelerateInterpolator()
        animSet.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                topic_rl.visibility = View.GONE
            }

            override fun onAnimationStart(animation: Animation) {
            }
        })
        topic_rl.clearAnimation()
        topic_rl.startAnimation(animSet)
    }

    override fun onPackUpPaletteClick() {
        // The hasPackUpTopic flag is read before it is flipped at the end of this method. When the
        // topic is not packed up, it is hidden. When it is packed up, the view is made visible
        // before the slide-in starts, because an animation on a GONE view would not be seen.
        if (!draw_board_tool_bar_view.hasPackUpTopic) {
            hideTopicLayout()
        } else {
            val animSet = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom)
            animSet.interpolator = DecelerateInterpolator()
            animSet.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation) {
                }

                override fun onAnimationEnd(animation: Animation) {
                }

                override fun onAnimationStart(animation: Animation) {
                }

            })
            topic_rl.clearAnimation()
            topic_rl.visibility = View.VISIBLE
            topic_rl.startAnimation(animSet)
        }

        draw_board_tool_bar_view.run {
            // The flip happens here and not in hideTopicLayout, which leaves the flag alone;
            // showInspectComplete sets it to true directly.
            hasPackUpTopic = !hasPackUpTopic
        }

        FridayUtil.trackEvent("pad_subjective_item_question_click")

    }

}
