/*
 * Runs a multi-page drawing board shown over a topic image: background entries come in as pages,
 * the user draws on them with a pen drawer, and they leave as JPEG files. createView builds the
 * views, the pen drawer and the board helper. handleIntent then reads the serialized activity data
 * and the inspect key and calls loadBoardBackgrounds, which fills the WriteBoardsManager pages and
 * switches to the current index. Tool callbacks and page changes end in refreshPenState, which
 * reloads the current page's background and shapes into the drawer. Saving walks every page,
 * writes bitmaps on a worker thread, caches each page in BoardsManager under its file path and
 * finishes with the new list; cancelling puts back the copies taken at load.
 */
package com.renvivex.eclass.client.display

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.renvivex.clvlib.core.Action
import com.renvivex.clvlib.observer.ActionCallback
import com.renvivex.eclass.client.R
import com.renvivex.eclass.client.board.drawboard.BoardsManager
import com.renvivex.eclass.client.board.drawboard.IWriteBoards
import com.renvivex.eclass.client.board.drawboard.TopicBitmapHolder
import com.renvivex.eclass.client.board.preview.PreviewLayout
import com.renvivex.eclass.client.helper.DisplayContextHelper
import com.renvivex.eclass.client.helper.DrawBoardHelper
import com.renvivex.eclass.client.utils.SharedPreferencesUtil
import com.renvivex.eclass.client.utils.SystemUtil
import com.renvivex.eclass.client.utils.ToastUtils
import com.renvivex.eclass.studentzone.vo.drawboard.BoardBackgroundVO
import com.renvivex.eclass.studentzone.exercise.ui.widget.board.BoardToast
import com.renvivex.eclass.client.view.board.DrawBoardActivityVO
import com.renvivex.eclass.client.view.board.DrawBoardToolBar
import com.renvivex.eclass.client.view.board.IImageDisplayView
import com.renvivex.eclass.client.view.board.IToolListener
import com.renvivex.eclass.client.view.board.ImageDisplayViewBuilder
import com.renvivex.eclass.client.view.board.drawboard.BoardVO
import com.renvivex.eclass.client.view.board.drawboard.WriteBoardsManager
import com.renvivex.libpostil.drawer.SimpleShapeDrawer
import com.renvivex.libpostil.interfaces.IDisplayView
import com.renvivex.libpostil.interfaces.IShape
import com.renvivex.libpostil.interfaces.IUndoRedoListener
import com.renvivex.libpostil.interfaces.ToolType
import com.renvivex.libpostil.shape.ShapeVO
import com.renvivex.libseewoboardservice.RenvivexBoardSDK
import com.renvivex.libseewoboardservice.RenvivexBoardServiceConfig
import com.renvivex.libseewoboardservice.interfaces.IExternalDeviceListener
import com.renvivex.libseewoboardservice.interfaces.IMotionEventDispatcher

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Implements the board, tool, postil-change, undo/redo and external-device callbacks itself, so
 * the pen drawer, toolbar, preview layout and SDK dispatcher all call back into this one object.
 */
class DrawBoardDisplay : BaseInteractModuleDisplay(), IWriteBoards, IToolListener, SimpleShapeDrawer.IPostilChangeListener, IUndoRedoListener, IExternalDeviceListener {

    /**
     * Set true once loadBoardBackgrounds sees a non-empty background list.
     */
    private var hasBoards: Boolean = false
    private lateinit var rootView: View

    /**
     * Holds each page's shapes, background path, task id and replace flag, plus the current
     * position; created in createView and handed to previewLayout, so both work on the same pages.
     */
    private var writeBoardsManager: WriteBoardsManager? = null
    private lateinit var previewLayout: PreviewLayout
    private lateinit var drawBoardToolBarView: DrawBoardToolBar
    private lateinit var shadeView: View
    private lateinit var titleBgView: ImageView
    private lateinit var topicLayout: RelativeLayout


    private lateinit var paletteInspectView: LinearLayout
    private lateinit var inspectTitleView: ImageView
    private lateinit var inspectTitleTextView: TextView

    /**
     * Built in createView before findViews, which inserts its view at index 0 of root_fl so it
     * sits beneath the other children.
     */
    private var imageDisplayView: IImageDisplayView? = null
    private lateinit var drawBoardHelper: DrawBoardHelper
    /**
     * Last path read by updateBackground; "default_background_path" marks a page with no inserted
     * image.
     */
    private lateinit var currentBackgroundPath: String

    /**
     * Set from the intent's serialized extra; supplies both the background list and the starting
     * page index.
     */
    private var activityVO: DrawBoardActivityVO? = null
    private var boardBackgroundList: List<BoardBackgroundVO>? = null

    /**
     * Tracks whether shadeView is visible; onDrawEnd hides the shade and the tool listener shows
     * it, and each flips this flag only when the state actually changes.
     */
    var isShowShade = true
    /**
     * Private ARGB_8888 copy of the bitmap handed over by TopicBitmapHolder, kept after the holder
     * is cleared and passed to renderPage when saving.
     */
    private var topicBitmap: Bitmap? = null
    /**
     * True once the topic is inspected, either in this session through completeInspect or from the
     * preference stored under inspectTopicKey; passed to renderPage.
     */
    private var inspected = false

    private lateinit var penDrawer: SimpleShapeDrawer

    private var motionEventDispatcher: IMotionEventDispatcher? = null

    /**
     * Copies of the cached boards as they were at load, keyed by original background path;
     * restoreBoards writes them back to BoardsManager on cancel.
     */
    private val boardVOMap = HashMap<String, BoardVO>()

    /**
     * Order matters here: rootView must exist before findViews and initPenDrawer look up views in
     * it, and writeBoardsManager and drawBoardHelper must exist before refreshPenState, because
     * its call to updateBackground uses both.
     */
    override fun createView(): View {
        rootView = View.inflate(context, R.layout.activity_write_board_client, null)
        imageDisplayView = ImageDisplayViewBuilder.create(context)
        imageDisplayView?.view?.layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        )
        findViews()
        writeBoardsManager = WriteBoardsManager()
        previewLayout.writeBoardsManager = writeBoardsManager

        initPenDrawer()
        bindPreviewListeners()

        if ("" != "soft") {
            initMotionDispatcher()
        }

        // The helper is sized to the full screen, and any bitmap it already holds is shown at
        // once.
        drawBoardHelper = DrawBoardHelper(SystemUtil.getScreenWidth(), SystemUtil.getScreenHeight())
        val boardBitmap = drawBoardHelper.getBitmapOrNull()
        if (boardBitmap != null) {
            imageDisplayView?.setBitmapAndAdjustSize(boardBitmap)
        }

        initHook()
        refreshPenState()

        drawBoardToolBarView.toolListener = this
        drawBoardToolBarView.findViewById<FrameLayout>(R.id.board_tool_bar_palette_fl).visibility = View.VISIBLE

        // Receives a picked photo path as the first argument under "ExamLogic_photo", the key
        // onOpenFile passes to TakePhotoInLocalDisplay. An empty array or a non-String first value
        // throws. Once the helper has inserted the image, the path becomes the current page's
        // background and the preview and pen state are refreshed.
        registerActions(object :ActionCallback {
            override fun callback(action: Action?, os: Array<out Any>) {
                val path = os[0] as String
                drawBoardHelper.insertBitmapWithNoParams(path) {
                    writeBoardsManager?.setBackgroundBitmapPath(path)
                    writeBoardsManager?.getCurrentPreview()?.preview()
                    // setPenSize ignores its argument and only calls refreshPenState, so this
                    // reloads the current page into the drawer.
                    setPenSize(writeBoardsManager!!.currentPosition)
                    drawBoardToolBarView.hasSelectedImage = true
                }
            }
        }, "ExamLogic_photo")

        // Lets another part of the exam close this display through the overridden finish.
        registerActions(object : ActionCallback {
            override fun callback(action: Action?, os: Array<out Any>?) {
                finish()
            }
        }, "ExamLogic_finish")


        // The holder's bitmap is copied into a new bitmap and the holder is then cleared, so the
        // handoff from start is used once; with no bitmap, topicBitmap stays null and titleBgView
        // shows nothing.
        val bitmap = TopicBitmapHolder.instance.getBitmap()
        if (bitmap != null) {
            topicBitmap = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(topicBitmap)
            canvas.drawBitmap(bitmap, null, RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat()), null)
        }
        TopicBitmapHolder.instance.setBitmap(null)
        titleBgView.setImageBitmap(topicBitmap)
        return rootView
    }

    private fun initHook() {
    }

    /**
     * Takes a View so it can act as a click handler; it ignores the view and runs completeInspect.
     */
    fun inspectTopic(v: View) {
        completeInspect()
    }

    fun intercept(v: View) {
    }

    /**
     * Shows white_mask_view and calls the base finish inside a post to rootView, so both run on
     * the UI thread even when saveAndExit's callback calls this from its worker thread.
     */
    override fun finish() {
        rootView.post {
            val maskView = rootView.findViewById<View>(R.id.white_mask_view)
            maskView.visibility = View.VISIBLE
            super@DrawBoardDisplay.finish()
        }
    }

    /**
     * Shared by completeInspect and the restore path in handleIntent: it marks the topic as packed
     * up in the toolbar, shows the completed text, dims the inspect icon to alpha 76 of 255, and
     * disables the inspect view that triggers completeInspect.
     */
    private fun applyInspectedState() {
        drawBoardToolBarView.hasPackUpTopic = true
        inspectTitleTextView.setText(context.resources.getString(R.string.inspect_complete))
        inspectTitleView.setImageAlpha(76)
        paletteInspectView.setEnabled(false)
    }

    /**
     * Hands the topic bitmap to the helper as the inserted image before refreshPenState. It then
     * calls markAllReplace, and saveFiles reuses an original background path only for pages whose
     * replace flag is false.
     */
    private fun completeInspect() {
        topicBitmap?.let { drawBoardHelper.setInsertedBitmap(it) }
        refreshPenState()
        applyInspectedState()
        slideOutTopic()
        writeBoardsManager?.markAllReplace()
        inspected = true
    }



    /**
     * Besides the lookups, this binds the save and cancel buttons. It also gives topicLayout an
     * empty click listener, which makes the panel clickable, so taps on it are consumed instead of
     * reaching the board below.
     */
    private fun findViews() {
        val rootFL = rootView.findViewById<FrameLayout>(R.id.root_fl)
        rootFL.addView(imageDisplayView?.view, 0)
        previewLayout = rootView.findViewById<PreviewLayout>(R.id.preview_layout)
        drawBoardToolBarView = rootView.findViewById<DrawBoardToolBar>(R.id.draw_board_tool_bar_view)
        shadeView = rootView.findViewById<View>(R.id.shade_view)
        titleBgView = rootView.findViewById<ImageView>(R.id.title_bg_view)
        topicLayout = rootView.findViewById<RelativeLayout>(R.id.topic_rl)


        rootView.findViewById<View>(R.id.screen_shot_save_tv).setOnClickListener { saveScreenshotState() }
        rootView.findViewById<View>(R.id.cancel_tv).setOnClickListener { restoreBoards() }


        // Tapping the preview layout shows the tool view and toolbar again.
        previewLayout.setOnClickListener { hidePreviewToolsPanel() }

        paletteInspectView = rootView.findViewById<LinearLayout>(R.id.ic_palette_inspect_view)
        inspectTitleView = rootView.findViewById<ImageView>(R.id.inspect_title_view)
        inspectTitleTextView = rootView.findViewById<TextView>(R.id.inspect_title_tv)

        rootView.findViewById<View>(R.id.ic_palette_inspect_view).setOnClickListener { completeInspect() }

        topicLayout.setOnClickListener {  }


    }

    /**
     * Both extras are optional. An absent inspect extra leaves inspectTopicKey unchanged, and with
     * no key at all, inspected keeps its current value. The background extra is cast to
     * DrawBoardActivityVO, so a different serialized type throws.
     */
    override fun handleIntent(intent: Intent?) {
        if (intent != null) {
            val vo = intent.getSerializableExtra(backgroundKey)
            if (vo != null) {
                activityVO = vo as DrawBoardActivityVO
            }
        }

        if (intent != null) {
            val key = intent.getStringExtra(inspectKey)
            if (key != null) {
                inspectTopicKey = key
            }
        }

        inspectTopicKey?.let {
            inspected = SharedPreferencesUtil.getBoolean(it)
        }

        // Runs before the inspected branch so that refreshPenState there reads the loaded current
        // page.
        loadBoardBackgrounds()

        // A topic already inspected in an earlier session gets the same state as completeInspect,
        // except that the panel is hidden at once without animation and markAllReplace is not
        // called.
        if (inspected) {
            topicBitmap?.let { drawBoardHelper.setInsertedBitmap(it) }
            refreshPenState()
            applyInspectedState()
            topicLayout.setVisibility(View.GONE)
        }

    }

    override fun onPause() {
        super.onPause()
        drawBoardToolBarView.dismissPopups()
    }

    /**
     * Renders page i into paths[i], so the list must hold one path per page in page order, as
     * saveFiles builds it; each page is written as JPEG at quality 80. Pages that kept their
     * original path are rendered over that same file. A null render throws at the !!.
     */
    private fun saveBitmaps(paths: List<String>) {
        writeBoardsManager?.let { manager ->
            for (i in paths.indices) {
                var fos: FileOutputStream? = null
                try {
                    fos = FileOutputStream(paths.get(i))
                    val bitmap = manager.renderPage(i, topicBitmap, inspected)
                    bitmap!!.compress(Bitmap.CompressFormat.JPEG, 80, fos)
                    fos.flush()
                    fos.close()
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }

    private val maxSize = 340

    /**
     * Returns the live list, not a copy; saveFiles appends to it from its worker thread, and
     * saveAndExit passes it on.
     */
    fun getBoardBackgroundList(): MutableList<BoardBackgroundVO> {
        return backgroundVOList
    }

    private val backgroundVOList = ArrayList<BoardBackgroundVO>()

    /**
     * An index equal to the page count points one past the last page, so a page is added through
     * previewLayout instead of switching; for example, with 3 pages, currentIndex 3 adds a fourth.
     * Any other index is assigned directly.
     */
    private fun switchToCurrentBoard() {
        activityVO?.let { vo ->
            val index = vo.currentIndex

            if (index == writeBoardsManager?.getShapeVOCount()) {
                previewLayout.addPage()
                return
            }
            writeBoardsManager?.currentPosition = index
            setPenSize(index)
            previewLayout.updatePageIndicator()
        }
    }

    /**
     * The first entry decides the source for the whole list. If BoardsManager has no cached board
     * for it, every entry becomes a fresh page built from its path, task id and replace flag.
     * Otherwise pages are rebuilt from the cached boards, entries with no cached board are
     * skipped, and replace flags start false.
     */
    private fun loadBoardBackgrounds() {
        activityVO?.let { vo ->
            vo.boardBackgroundVOList?.let {
                boardBackgroundList = it
            }
        }

        boardBackgroundList?.let { list ->
            if (list.isEmpty()) return

            hasBoards = true
            val boardVO: BoardVO? = BoardsManager.getInstance().getBoard(list.get(0).backgroundPath)

            if (boardVO == null) {
                writeBoardsManager?.setBackgroundPath(list.get(0).backgroundPath)
                writeBoardsManager?.addTaskId(list.get(0).taskId)
                writeBoardsManager?.setReplaceFlag(0, list.get(0).replace)
                for (i in 1 until list.size) {
                    writeBoardsManager?.addPage()
                    writeBoardsManager?.setBackgroundPath(list.get(i).backgroundPath)
                    writeBoardsManager?.addTaskId(list.get(i).taskId)
                    writeBoardsManager?.setReplaceFlag(i, list.get(i).replace)
                }
            } else {
                writeBoardsManager?.setShapeVO(boardVO.shapeVO)
                writeBoardsManager?.setBackgroundPath(boardVO.backgroundBitmapPath)
                writeBoardsManager?.addTaskId(list.get(0).taskId)
                writeBoardsManager?.setReplaceFlag(0, false)
                // copyBoardVO builds new shape lists, so the saved copy does not share lists with
                // the cached board.
                boardVOMap.put(list.get(0).backgroundPath, copyBoardVO(boardVO))
                for (i in 1 until list.size) {
                    val boardVO = BoardsManager.getInstance().getBoard(list.get(i).backgroundPath)
                    if (boardVO != null) {
                        writeBoardsManager?.addPage()
                        writeBoardsManager?.setShapeVO(boardVO.shapeVO)
                        writeBoardsManager?.setBackgroundPath(boardVO.backgroundBitmapPath)
                        writeBoardsManager?.addTaskId(list.get(i).taskId)
                        writeBoardsManager?.setReplaceFlag(i, false)
                        boardVOMap.put(list.get(i).backgroundPath, copyBoardVO(boardVO))
                    }
                }
            }
        }

        // The isEmpty check returns from this whole method, because let is inline, so this call is
        // reached only when the list is null or non-empty.
        switchToCurrentBoard()
    }

    private var inspectTopicKey: String? = null



    interface ISaveFileCallback {
        fun onFilesSaved(filePaths: List<String>)
    }

    /**
     * New page photos go into this subfolder of the public DCIM directory; saveFiles creates it
     * when missing.
     */
    private val savePhotoDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/EasiClass/SavePhoto/"
    /**
     * Reused across saves: cleared at the start of saveFiles, then filled with one path per page,
     * which the worker thread and the callback both read.
     */
    private val filePaths = ArrayList<String>()

    interface SaveFileRunnable:Runnable{
        fun savePaths(paths: List<String>)
    }

    /**
     * savePaths stores the list and calls run directly on the caller's thread, so the bitmaps are
     * written on saveFiles' worker thread.
     */
    private val saveFileRunnable = object:SaveFileRunnable{
        var paths:List<String>? = null

        override fun run() {
            paths?.let { saveBitmaps(it) }
        }

        override fun savePaths(paths: List<String>) {
            this.paths = paths
            run()
        }

    }

    /**
     * Builds the path list on the calling thread, then renders and caches on a new thread and
     * calls back from there. If the directory cannot be made, or a new file cannot be deleted or
     * created, it returns with no callback and the display stays open. An IOException from
     * createNewFile is only printed, and the path is still added.
     */
    private fun saveFiles(saveFileRunnable: SaveFileRunnable, callback: ISaveFileCallback?) {
        val dir = File(savePhotoDir)
        if (!dir.exists() && !dir.mkdirs()) {
            return
        }
        filePaths.clear()
        for (i in 0 until writeBoardsManager!!.getShapeVOCount()) {
            // A page that was not replaced keeps its original background file. The first
            // background entry whose taskId matches this page and is not yet taken is used, so
            // each page adds exactly one path.
            val originalPath = if (!writeBoardsManager!!.isReplaceFlag(i) && writeBoardsManager!!.getBackgroundBitmapPath(i) != null) {
                boardBackgroundList?.firstOrNull { it.taskId == writeBoardsManager?.getTaskId(i) && it.backgroundPath !in filePaths }?.backgroundPath
            } else null
            if (originalPath != null) {
                filePaths.add(originalPath)
            } else {
                // A replaced page, or one with no original file, gets a new file named by time and
                // page index, for example "upload_photo_<millis>_2.jpg" for page 2.
                val boardPhoto = File(dir, "upload_photo_" + System.currentTimeMillis() + "_" + i + ".jpg")
                if (boardPhoto.exists()) {
                    if (!boardPhoto.delete()) {
                        return
                    }
                }
                try {
                    if (!boardPhoto.createNewFile()) {
                        return
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                filePaths.add(boardPhoto.absolutePath)
            }
        }

        // Bitmaps are written first. Each page's path, task id and replace flag are then appended
        // to the background list, and the page is cached in BoardsManager under its path, so a
        // later load that receives that path finds the board.
        object : Thread() {
            override fun run() {
                val taskIds = ArrayList<String>()
                val replaces = ArrayList<Boolean>()
                saveFileRunnable.savePaths(filePaths)
                writeBoardsManager?.let {
                    for (i in filePaths.indices) {
                        taskIds.add(it.getTaskId(i))
                        replaces.add(it.isReplaceFlag(i))
                        getBoardBackgroundList().add(BoardBackgroundVO(filePaths[i], it.getTaskId(i), it.isReplaceFlag(i)))
                        saveBoardToCache(filePaths[i], i)
                    }
                }
                callback?.onFilesSaved(filePaths)
            }
        }.start()
    }

    /**
     * Caches page i under the saved file path with no preview; loadBoardBackgrounds looks boards
     * up by this same path.
     */
    fun saveBoardToCache(path: String, i: Int) {
        writeBoardsManager?.let { manager ->
            val boardVO = BoardVO(manager.getShapeVO(i), null, manager.getBackgroundBitmapPath(i), manager.isReplaceFlag(i), manager.getTaskId(i))
            BoardsManager.getInstance().putBoard(path, boardVO)
        }
    }

    interface DrawBoardToolListener {
        fun onToolAction()
    }

    /**
     * Makes this display the preview's IWriteBoards and gives the preview and the toolbar the same
     * toolListener, so either one can bring back the tools and the shade.
     */
    private fun bindPreviewListeners() {
        previewLayout.setIWriteBoards(this)
        previewLayout.mDrawBoardToolListener = toolListener
        drawBoardToolBarView.mDrawBoardToolListener = toolListener
    }

    /**
     * The drawer starts in SELECTOR mode until onBrushSelected or onEraserSelected changes the
     * tool, and this display receives its undo/redo and change events. It needs rootView, because
     * the hint view is looked up there.
     */
    private fun initPenDrawer() {
        penDrawer = SimpleShapeDrawer(imageDisplayView as IDisplayView?).apply {
            setEditable(true)
            setToolType(ToolType.SELECTOR)
            setUndoRedoListener(this@DrawBoardDisplay)
            setChangeListener(this@DrawBoardDisplay)
            // A page drawn on is saved as a new photo, which the exam uploads again.
            setPostilListener { writeBoardsManager?.let { it.setReplaceFlag(it.currentPosition, true) } }
            // 标注笔/橡皮擦提示框
            setHintView(rootView.findViewById<View>(R.id.postil_eraser_view), R.drawable.ic_answer_palette_pen_suspend, R.drawable.ic_answer_palette_eraser_suspend)
        }
    }

    /**
     * Releases any earlier dispatcher before creating one on the image view, so calling this again
     * does not leave two running. The config uses center-crop scaling and board-only touch, and
     * this display gets the connect and disconnect events.
     */
    private fun initMotionDispatcher() {
        motionEventDispatcher?.release()
        motionEventDispatcher = null
        val config = RenvivexBoardServiceConfig.Builder()
            .setScaleType(RenvivexBoardServiceConfig.ScaleType.CenterCrop)
            .setTouchStrategy(RenvivexBoardServiceConfig.TouchStrategy.BoardOnly)
            .build()
        motionEventDispatcher = RenvivexBoardSDK.createDispatcher(imageDisplayView?.view)
            .setListener(this)
            .setConfig(config)
        motionEventDispatcher?.start()
    }

    override fun onDrawStart() {
    }

    /**
     * When a stroke ends, the preview and toolbar are hidden and the shade is removed if it is
     * showing; toolListener reverses all three.
     */
    override fun onDrawEnd() {
        previewLayout.hidePreview()
        drawBoardToolBarView.hideToolBar()
        if (isShowShade) {
            shadeView.visibility = View.GONE
            isShowShade = !isShowShade
        }
    }

    /**
     * Posted to the main looper so the toolbar is updated on the UI thread, whichever thread
     * reports the change.
     */
    override fun onUndoStateChanged(canUndo: Boolean) {
        Handler(Looper.getMainLooper()).post { drawBoardToolBarView.canUndo = canUndo }
    }

    override fun onRedoStateChanged(canRedo: Boolean) {
    }

    /**
     * Non-null for two seconds after a first delete tap; onOpenFile treats a tap while it is set
     * as the confirming second tap.
     */
    private var coroutineJob: Job? = null

    override fun onOpenFile() {
        if (writeBoardsManager?.getCurrentBackgroundBitmapPath() != "default_background_path") {

            //第二次点击的话
            if (coroutineJob != null) {
                // On confirmation, the page's background becomes the default marker, so
                // updateBackground clears the helper. The page's shapes are then reloaded, and
                // cancelling the job stops its delayed reset.
                writeBoardsManager?.setBackgroundBitmapPath("default_background_path")
                writeBoardsManager?.getCurrentPreview()?.preview()
                updateBackground()

                penDrawer.addShape(writeBoardsManager?.getCurrentShapeVO())
                drawBoardToolBarView.hasSelectedImage = false

                coroutineJob?.cancel()
                coroutineJob = null
            } else {
                ToastUtils.showToast(context, R.string.delete_image_tips)
                // 两秒内再次点击才会删除图片
                coroutineJob = GlobalScope.launch(Dispatchers.Main) {
                    delay(2000)
                    // Ends the confirmation window, so a later tap shows the toast and starts
                    // over.
                    coroutineJob = null
                }
            }
        } else {
            // 选择本地图片
            val bundle = Bundle()
            // Matches the action registered in createView, which receives the chosen path.
            bundle.putString("register_key", "ExamLogic_photo")
            DisplayContextHelper.getInstance().startDisplay(context, bundle, TakePhotoInLocalDisplay::class.java)
        }
    }

    /**
     * Reloads the current page's background and shapes as refreshPenState does, but always sets
     * the toolbar's image flag to false.
     */
    override fun clear() {
        updateBackground()
        penDrawer.addShape(writeBoardsManager?.getCurrentShapeVO())
        drawBoardToolBarView.hasSelectedImage = false
    }

    /**
     * Does not change shapes itself; it reloads the current page's background and shapes through
     * refreshPenState.
     */
    override fun undo() {
        refreshPenState()
    }

    override fun redo() {
        refreshPenState()
    }

    override fun onNextPage() {
        penDrawer.undo()
    }

    /**
     * Ignores position; each call just refreshes the current page.
     */
    override fun setPenSize(position: Int) {
        refreshPenState()
    }

    override fun getView(): View = rootView

    /**
     * Frees the dispatcher, the pages, the helper and the drawer shapes, and removes both actions
     * registered in createView so their callbacks no longer reach this display.
     */
    override fun release() {
        motionEventDispatcher?.release()
        writeBoardsManager?.clear()
        drawBoardHelper.release()
        penDrawer.invalidateShapes()

        removeActions("ExamLogic_photo", "ExamLogic_finish")
    }

    /**
     * While an external board is connected, on-screen drawing is turned off and the helper's
     * bitmap is shown; onDisconnected turns drawing back on. Both post to the main looper before
     * touching views.
     */
    override fun onConnected() {
        Handler(Looper.getMainLooper()).post {
            BoardToast.showConnectedToast(context)
            imageDisplayView?.setDrawingEnabled(false)
            val boardBitmap = drawBoardHelper.getBitmapOrNull()
            if (boardBitmap != null) {
                imageDisplayView?.setBitmapAndAdjustSize(boardBitmap)
            }
        }
    }

    override fun onDisconnected() {
        Handler(Looper.getMainLooper()).post {
            BoardToast.showDisconnectedToast(context)
            imageDisplayView?.setDrawingEnabled(true)
        }
    }

    /**
     * Central reload after any page or background change: first the background, then the page's
     * ShapeVO into the drawer, then the toolbar flag, which is true whenever the path is not the
     * default marker.
     */
    private fun refreshPenState() {
        updateBackground()
        penDrawer.addShape(writeBoardsManager?.getCurrentShapeVO())
        drawBoardToolBarView.hasSelectedImage = writeBoardsManager?.getCurrentBackgroundBitmapPath() != "default_background_path"
    }

    /**
     * The default marker clears the helper. Any other path is inserted, and the view is redrawn
     * with postInvalidate, which works from any thread, when insertion calls back. Throws if
     * writeBoardsManager is null.
     */
    private fun updateBackground() {
        currentBackgroundPath = writeBoardsManager!!.getCurrentBackgroundBitmapPath()
        if (currentBackgroundPath == "default_background_path") {
            drawBoardHelper.clear()
        }
        else {
            writeBoardsManager?.getCurrentBackgroundBitmapPath()?.let {
                drawBoardHelper.insertBitmap(it) {
                    imageDisplayView?.postInvalidate()
                }
            }!!
        }
    }

    /**
     * Copies the four shape lists into new CopyOnWriteArrayLists; the IShape objects themselves
     * and the preview are still the same references as in the original.
     */
    private fun copyBoardVO(boardVO: BoardVO): BoardVO {
        val clearedShapes = CopyOnWriteArrayList<IShape>()
        clearedShapes.addAll(boardVO.shapeVO.clearedShapes)
        val lastCompleteShapes = CopyOnWriteArrayList<IShape>()
        lastCompleteShapes.addAll(boardVO.shapeVO.lastCompleteShapes)
        val redoShapes = CopyOnWriteArrayList<IShape>()
        redoShapes.addAll(boardVO.shapeVO.redoShapes)
        val shapes = CopyOnWriteArrayList<IShape>()
        shapes.addAll(boardVO.shapeVO.shapes)

        val shapeVO = ShapeVO()
        shapeVO.shapes = shapes
        shapeVO.clearedShapes = clearedShapes
        shapeVO.redoShapes = redoShapes
        shapeVO.lastCompleteShapes = lastCompleteShapes
        return BoardVO(shapeVO, boardVO.preview, boardVO.backgroundBitmapPath, boardVO.replace, boardVO.taskId)
    }

    /**
     * Any tool action brings back the shade, preview tools and toolbar that onDrawEnd hid.
     */
    private val toolListener: DrawBoardToolListener = object : DrawBoardToolListener {
        override fun onToolAction() {
            if (!isShowShade) {
                shadeView.visibility = View.VISIBLE
                isShowShade = !isShowShade
            }

            previewLayout.showToolView()
            drawBoardToolBarView.showToolBar()
        }
    }

    /**
     * Stores inspected under inspectTopicKey so handleIntent can restore it next time, and
     * disables the save button so a second tap cannot start another save while the first runs.
     */
    private fun saveScreenshotState() {
        inspectTopicKey?.let {
            SharedPreferencesUtil.putBoolean(it, inspected)
        }
        rootView.findViewById<View>(R.id.screen_shot_save_tv).isEnabled = false
        saveAndExit()
    }


    /**
     * Cancel path: puts the copies taken in loadBoardBackgrounds back under their original paths,
     * then finishes without saving.
     */
    private fun restoreBoards() {
        for ((key, value) in boardVOMap) {
            BoardsManager.getInstance().putBoard(key, value)
        }
        finish()
    }

    private fun hidePreviewToolsPanel() {
        previewLayout.showToolView()
        drawBoardToolBarView.showToolBar()
    }

    /**
     * Once all files are written, the list of new backgrounds, with index 0, is set as this
     * display's arguments under backgroundKey, and then finish runs; both happen on the worker
     * thread.
     */
    private fun saveAndExit() {
        saveFiles(saveFileRunnable, object : ISaveFileCallback {
            override fun onFilesSaved(filePaths: List<String>) {
                val bundle = Bundle()
                val vo = DrawBoardActivityVO(getBoardBackgroundList(), 0)
                bundle.putSerializable(backgroundKey, vo)
                this@DrawBoardDisplay.setArguments(bundle)
                finish()
            }
        })
    }

    /**
     * The size is passed to the drawer as its scale.
     */
    override fun onBrushSelected(color: Int, size: Int) {
        penDrawer.setToolType(ToolType.BRUSH);
        penDrawer.setColor(color);
        penDrawer.setScale(size.toFloat());
    }

    override fun onEraserSelected(size: Int) {
        penDrawer.setToolType(ToolType.ERASER);
        penDrawer.setScale(size.toFloat());
    }

    override fun onClearShapes() {
        penDrawer.clearShapes();
    }

    override fun onSave() {}

    override fun getDisplayClass(): Class<out BaseInteractModuleDisplay> {
        return DrawBoardDisplay.displayClass!!
    }

    override fun getType(): Int {
        return 2
    }

    /**
     * topicLayout stays visible until the slide-out animation ends, and clearAnimation first stops
     * any slide already running.
     */
    fun slideOutTopic() {
        val animation = AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom)
        animation.interpolator = DecelerateInterpolator()
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                topicLayout.setVisibility(View.GONE)
            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        })
        topicLayout.clearAnimation()
        topicLayout.startAnimation(animation)

    }

    /**
     * Toggles the topic panel and then flips hasPackUpTopic to record the new state. For example,
     * after completeInspect sets it true, the next onClear slides the topic back in and sets it
     * false.
     */
    override fun onClear() {
        if (!drawBoardToolBarView.hasPackUpTopic) {
            slideOutTopic();
        } else {
            val animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom)
            animation.interpolator = DecelerateInterpolator()
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                }

                override fun onAnimationEnd(animation: Animation) {
                }

                override fun onAnimationRepeat(animation: Animation) {
                }
            })
            topicLayout.clearAnimation()
            topicLayout.visibility = View.VISIBLE
            topicLayout.startAnimation(animation)
        }
        drawBoardToolBarView.hasPackUpTopic = !drawBoardToolBarView.hasPackUpTopic
    }

    companion object {
        /**
         * Bundle keys shared by start, handleIntent and saveAndExit.
         */
        private val backgroundKey = "KEY_BACKGROUND"
        private val inspectKey = "key_hasinspect_topic"
        private var displayClass: Class<out BaseInteractModuleDisplay>? = null

        /**
         * Passes the board data, an inspect key and the topic bitmap, which goes through
         * TopicBitmapHolder and is copied and cleared by createView. The key is a sum, not a
         * concatenation: a context hash code of 1000 and taskId 5 give "1005".
         */
        fun start(display: BaseInteractModuleDisplay, drawBoardActivityVO: DrawBoardActivityVO, bitmap: Bitmap?, taskId: Int) {
            val bundle = Bundle()
            bundle.putSerializable(backgroundKey, drawBoardActivityVO)
            bundle.putString(inspectKey, (display.view.context.hashCode() + taskId).toString())
            TopicBitmapHolder.instance.setBitmap(bitmap)
            // Kept in a static field because getDisplayClass reads it with !!, so getDisplayClass
            // throws unless start has run first in this process.
            displayClass = display.javaClass
            DisplayContextHelper.getInstance().startDisplay(display.view.context, bundle, DrawBoardDisplay::class.java)
        }
    }

}
