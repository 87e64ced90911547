/*
 * Holds the state of a multi-page drawing board screen and connects a DrawBoardsManager, which
 * owns the pages, to the UI through LiveData. loadActivity takes a DrawBoardActivityVO, rebuilds
 * pages on a coroutine from cached BoardVO data keyed by each thumbnail's background path, and
 * reports the start index on the main thread. Page navigation calls go to the manager, and
 * onBoardChanged publishes the current page's background and shapes through contentLiveData.
 * Saving first picks a target path for each page on the calling thread; a background thread then
 * renders the pages to JPEG, caches their data under those paths and passes paths and thumbnails
 * to an ISaveFileCallback. isChanged is kept in SharedPreferences under the task key that
 * loadActivity sets.
 */
package com.renvivex.eclass.studentzone.exercise.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.graphics.Bitmap
import android.os.Environment
import com.renvivex.eclass.studentzone.common.utils.SharedPreferencesUtil
import com.renvivex.eclass.studentzone.exercise.ui.board.drawboard.DrawBoardsManager
import com.renvivex.eclass.studentzone.exercise.ui.board.drawboard.IDrawBoardUIManager
import com.renvivex.eclass.studentzone.exercise.ui.helper.CacheHelp
import com.renvivex.eclass.studentzone.exercise.vo.drawboard.BoardThumbVO
import com.renvivex.eclass.studentzone.exercise.vo.drawboard.DrawBoardActivityVO
import com.renvivex.eclass.studentzone.exercise.vo.drawboard.DrawBoardContentVO
import com.renvivex.eclass.studentzone.friday.FridayUtil
import com.renvivex.eclass.studentzone.repository.db.StudentDBHelper
import com.renvivex.eclass.studentzone.repository.db.dao.DrawBoardDao
import com.renvivex.eclass.studentzone.vo.drawboard.BoardVO
import com.renvivex.libpostil.interfaces.IShape
import com.renvivex.libpostil.interfaces.PostilListener
import com.renvivex.libpostil.shape.ShapeVO
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 板书绘制界面的 ViewModel，管理多页画布状态
 */
open class DrawBoardViewModel : ViewModel(), IDrawBoardUIManager, PostilListener {

    private val shapeVOList = ArrayList<ShapeVO?>()

    // LiveData：提供 DrawBoard 页面的相关数据/通知
    private val shapeVOLiveData = MutableLiveData<ShapeVO>()
    private val refreshLiveData = MutableLiveData<Any?>()
    private val pathLiveData = MutableLiveData<String?>()
    private val flagLiveData = MutableLiveData<Boolean?>()
    private val textLiveData = MutableLiveData<String?>()

    /**
     * Looked up once, when the ViewModel is built; it stays null if the database helper returns no
     * database.
     */
    private val drawBoardDao: DrawBoardDao? = StudentDBHelper.getDatabase()?.drawBoardDao()

    var savedPath: String? = null

    // 导出画板图片时传给 DrawBoardsManager 的位图
    var backgroundBitmap: Bitmap? = null

    // 修改状态，以 taskId+questionId 为 key 保存在 SharedPreferences 中
    var isChanged = false

    /**
     * Set by loadActivity by joining taskId and questionId, so a task with two questions gets two
     * separate keys; until it is set, saveChangedState writes nothing.
     */
    private var boardTaskKey: String? = null

    var activityVO: DrawBoardActivityVO? = null
        private set

    /**
     * Replaced only when loadActivity receives a non-null list, so a later call with a null list
     * keeps the previous thumbnails. saveFiles reads it to reuse the paths of pages that were not
     * replaced.
     */
    private var boardThumbVOList: List<BoardThumbVO>? = null
    private var hasCachedBoards = false

    private val enabledLiveData = MutableLiveData<Boolean?>()
    val indexLiveData = MutableLiveData<Int?>()

    /** 板书内容 LiveData */
    val contentLiveData = MutableLiveData<DrawBoardContentVO?>()

    /** 当前页背景是否不是默认背景 */
    val navigableLiveData = MutableLiveData<Boolean?>()

    /** 页面数量 */
    fun getPageCount(): Int = drawBoardsManager?.getBoardCount() ?: 0

    // 多页画板管理器
    var drawBoardsManager: DrawBoardsManager? = DrawBoardsManager()
        private set

    /**
     * Registers this ViewModel as the manager's UI manager. The manager is created in the property
     * initializer above, so it is non-null at this point.
     */
    init {
        drawBoardsManager?.setUiManager(this)
    }

    /**
     * Holds the doParse copies of the pages restored in loadActivity, keyed by thumbnail
     * background path. It is written from the coroutine rather than the main thread.
     */
    private val drawBoardVOMap: MutableMap<String?, BoardVO?> = HashMap<String?, BoardVO?>()

    private val MAX_PAGES = 5

    // 公共照片目录下的 EasiClass/photo/
    private val uploadDirPath: String =
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            .toString() + "/EasiClass/photo/"

    /** 上传文件路径列表 */
    private val uploadPathList = ArrayList<String?>()

    override fun onPostilChanged() {
        TODO("not implemented")
    }

    // 翻页到指定页
    fun selectPage(pageIndex: Int) {
        drawBoardsManager?.setCurrentIndex(pageIndex)
    }

    /**
     * A selected page gets a fresh upload file on the next save instead of reusing its thumbnail
     * path.
     */
    fun markCurrentPageSelected() {
        drawBoardsManager?.let { it.markSelected(it.getCurrentIndex()) }
    }

    /** 将当前修改状态写入 SharedPreferences（以 taskId+questionId 为 key） */
    fun saveChangedState() {
        // Copied into a local because the property is mutable, so the null check still holds when
        // put is called.
        val boardTaskKey = boardTaskKey
        if (boardTaskKey != null) {
            SharedPreferencesUtil.put(boardTaskKey, isChanged)
        }
    }

    // 复制一份画板数据，图形列表均为新建的副本
    private fun doParse(vo: BoardVO): BoardVO {
        // Each list is copied into a new CopyOnWriteArrayList, so later edits to the live page do
        // not change the stored copy. Only the list is new; the IShape elements are the same
        // references. The local names do not match their sources (shapes holds clearedShapes,
        // delete holds lastCompleteShapes), but each list goes back into its own field below.
        val shapes = CopyOnWriteArrayList<IShape?>()
        shapes.addAll(vo.shapeVO.clearedShapes)
        val delete = CopyOnWriteArrayList<IShape?>()
        delete.addAll(vo.shapeVO.lastCompleteShapes)
        val redo = CopyOnWriteArrayList<IShape?>()
        redo.addAll(vo.shapeVO.redoShapes)
        val shape = CopyOnWriteArrayList<IShape?>()
        shape.addAll(vo.shapeVO.shapes)

        val parseShapeVO = ShapeVO()
        parseShapeVO.shapes = shape
        parseShapeVO.clearedShapes = shapes
        parseShapeVO.redoShapes = redo
        parseShapeVO.lastCompleteShapes = delete

        return BoardVO(parseShapeVO, vo.backgroundBitmapPath, vo.replace, vo.taskId)
    }

    fun loadActivity(
        drawBoardActivityVO: DrawBoardActivityVO,
        callback: (Int) -> Unit
    ) {
        this.activityVO = drawBoardActivityVO
        this.boardTaskKey = drawBoardActivityVO.taskId + drawBoardActivityVO.questionId
        val thumbVOList = drawBoardActivityVO.boardThumbVOList
        // A null list in the new VO leaves the stored thumbnails from an earlier call in place.
        if (thumbVOList != null) {
            boardThumbVOList = thumbVOList
        }

        // An empty thumbnail list returns from the whole function. The callback is then never
        // invoked and isChanged is not restored from SharedPreferences.
        boardThumbVOList?.let { thumbList ->
            if (thumbList.isEmpty()) return

            this.hasCachedBoards = true

            // The cache is read and pages are rebuilt on a background coroutine. The restore of
            // isChanged below runs first, on the calling thread.
            GlobalScope.launch {
                // taskId and questionId are asserted non-null here. The result is looked up by
                // background path and gives the BoardVO cached for that page.
                val datas = CacheHelp.instance.loadByTaskAndQuestion(
                    drawBoardActivityVO.taskId!!, drawBoardActivityVO.questionId!!
                )

                // With no cache data, no pages are rebuilt, but the callback below still runs.
                if (datas != null) {
                    val vo: BoardVO? = datas.get(thumbList.get(0).backgroundPath)
                    if (vo == null) {
                        // 首页无缓存：所有页都按缩略图的背景重建
                        drawBoardsManager?.setBackgroundBitmapPath(thumbList.get(0).backgroundPath)
                        drawBoardsManager?.setTaskId(thumbList.get(0).taskId)
                        drawBoardsManager?.setBoardSelected(0, thumbList.get(0).replace)

                        // Page 0 is set up above, so this starts at 1. addBoard, the same call
                        // addPageAndSwitch uses, comes before each later page is configured.
                        for (i in 1 until thumbList.size) {
                            drawBoardsManager?.addBoard()
                            drawBoardsManager?.setBackgroundBitmapPath(thumbList.get(i).backgroundPath)
                            drawBoardsManager?.setTaskId(thumbList.get(i).taskId)
                            drawBoardsManager?.setBoardSelected(i, thumbList.get(i).replace)
                        }
                    } else {
                        // 首页有缓存：只恢复有缓存的页
                        drawBoardsManager?.setShapeVO(vo.shapeVO)
                        drawBoardsManager?.setBackgroundBitmapPath(vo.backgroundBitmapPath)
                        drawBoardsManager?.setTaskId(thumbList.get(0).taskId)
                        // Restored pages are marked not selected, so a save reuses their thumbnail
                        // paths unless a page is marked again.
                        drawBoardsManager?.setBoardSelected(0, false)
                        drawBoardVOMap.put(
                            thumbList.get(0).backgroundPath,
                            doParse(vo)
                        )

                        // Thumbnails without a cache entry add no page. Example: thumbnails A, B
                        // and C with cache entries for A and C only leave two pages in the
                        // manager.
                        for (i in 1 until thumbList.size) {
                            val pageVO: BoardVO? = datas.get(thumbList.get(i).backgroundPath)
                            if (pageVO != null) {
                                drawBoardsManager?.addBoard()
                                drawBoardsManager?.setShapeVO(pageVO.shapeVO)
                                drawBoardsManager?.setBackgroundBitmapPath(pageVO.backgroundBitmapPath)
                                drawBoardsManager?.setTaskId(thumbList.get(i).taskId)
                                drawBoardsManager?.setBoardSelected(i, false)
                                drawBoardVOMap.put(
                                    thumbList.get(i).backgroundPath,
                                    doParse(pageVO)
                                )
                            }
                        }
                    }
                }

                // Posted to the main dispatcher after the cache work. It passes the index stored
                // in the activity VO, not the manager's index.
                launch(Dispatchers.Main) {
                    callback.invoke(drawBoardActivityVO.currentIndex)
                }
            }
        }

        // 从 SharedPreferences 恢复修改状态
        boardTaskKey?.let {
            // A key that was never saved reads as false.
            isChanged =
                SharedPreferencesUtil.getBoolean(it, false)
        }
    }

    /** 新增一页 */
    open fun addPage() {
        // Asserts that the manager is non-null, unlike the other page operations, which skip the
        // call when it is missing.
        drawBoardsManager!!.addBoard()
    }

    fun removePage(index: Int) {
        drawBoardsManager?.removeBoard(index)
    }

    fun movePage(from: Int, to: Int) {
        drawBoardsManager?.moveBoard(from, to)
    }

    //切换下一页
    open fun nextPage() {
        // The tracking event is sent before the page changes, even when the manager is already on
        // the last page.
        FridayUtil.trackEvent("pad_subjective_item_next_page_click")
        drawBoardsManager!!.nextBoard()
        // postValue allows the call from any thread, and observers get the value later. A null
        // background path also gives true, because null differs from the placeholder string.
        navigableLiveData.postValue(
            drawBoardsManager?.getCurrentBackgroundBitmapPath() != "default_background_path"
        )
    }

    //切换上一页
    open fun previousPage() {
        FridayUtil.trackEvent("pad_subjective_item_pre_page_click")
        drawBoardsManager!!.previousBoard()
        navigableLiveData.postValue(
            drawBoardsManager?.getCurrentBackgroundBitmapPath() != "default_background_path"
        )
    }

    fun switchPage(index: Int) {
        drawBoardsManager?.selectBoard(index)
    }

    /**
     * 用给定的背景图路径和当前页的图形发布板书内容
     *
     * @param path 新底图的路径
     */
    fun updateBackgroundPath(path: String) {
        // Falls back to an empty ShapeVO, so observers always get a non-null shapes object.
        // setValue must be called on the main thread.
        val shapeVO = drawBoardsManager?.getCurrentShapeVO() ?: ShapeVO()
        contentLiveData.setValue(DrawBoardContentVO(path, shapeVO))
    }

    override fun onBoardChanged() {
        var newBitmapPath = drawBoardsManager?.getCurrentBackgroundBitmapPath()
        // Uses the same placeholder string that nextPage and previousPage compare against, so a
        // page without a background is treated as the default background.
        if (newBitmapPath == null) newBitmapPath = "default_background_path"
        var shapeVO =
            drawBoardsManager?.getCurrentShapeVO()
        if (shapeVO == null) shapeVO = ShapeVO()

        contentLiveData.setValue(DrawBoardContentVO(newBitmapPath, shapeVO))
    }

    /** 导出任务：setPath 设置路径后立即执行导出 */
    interface SaveFileRunnable : Runnable {
        fun setPath(paths: List<String>)
    }

    /**
     * setPath stores the paths and exports them at once, on the thread that calls it. run does
     * nothing until a path list has been set.
     */
    private val saveFileRunnable = object : SaveFileRunnable {
        private var path: List<String>? = null

        /**
         * 逐页导出为 JPEG 文件，压缩质量 80
         */
        override fun run() {
            val path = this.path
            if (path != null) {
                saveFiles(path)
            }
        }

        override fun setPath(paths: List<String>) {
            this.path = paths
            run()
        }

        private fun saveFiles(path: List<String>) {
            val manager = drawBoardsManager
            if (manager != null) {
                // 第 index 个路径保存第 index 页的位图
                for (index in path.indices) {
                    try {
                        // Path index i is written with page i. A page whose file cannot be opened
                        // is logged and skipped, and the loop goes on to the next index.
                        val out = FileOutputStream(path.get(index))
                        // Each page is rendered with the backgroundBitmap and isChanged values
                        // current at export time, not the values from when the save began.
                        val bitmap = manager.renderBoardBitmap(index, backgroundBitmap, isChanged)
                        //压缩质量 0-100
                        bitmap!!.compress(Bitmap.CompressFormat.JPEG, 80, out)
                        out.flush()
                        out.close()
                    } catch (e: FileNotFoundException) {
                        e.printStackTrace()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /** 保存文件的结果接口（回调） */
    interface ISaveFileCallback {
        fun onFilesSaved(filePaths: ArrayList<String>, boardThumbVOList: List<BoardThumbVO>)
    }

    /** 开始异步保存文件并在完成后回调 */
    fun saveFiles(callback: ISaveFileCallback) {
        // Always uses the single saveFileRunnable instance, whose path list is replaced on every
        // save.
        saveFiles(callback, saveFileRunnable)
    }

    /**
     * Refilled on every save: it is cleared on the calling thread, filled on the save thread, and
     * the same instance is handed to the callback.
     */
    val thumbs: MutableList<BoardThumbVO> = ArrayList<BoardThumbVO>()

    /** 本次保存的文件路径 */
    private val filePaths = ArrayList<String>()

    private val dirPath =
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            .toString() + "/EasiClass/SavePhoto/"

    /**
     * 执行文件保存
     * - 被替换的页创建新文件，未替换的页沿用缩略图中的原背景路径
     * - 在后台线程导出位图、缓存画板数据并回调 callback
     *
     * @param callback 保存完成回调
     */
    private fun saveFiles(
        callback: ISaveFileCallback?, runnable: SaveFileRunnable
    ) {
        // 创建目录（若不存在）
        val file = File(dirPath)
        if (!file.exists()) {
            val created = file.mkdirs()
            if (!created) {
                // 目录创建失败则中止保存
                return
            }
        }
        // Both lists are reused between saves, so clearing them here removes the previous save's
        // entries before new paths are added.
        filePaths.clear()
        thumbs.clear()
        // Asserts that the manager is non-null. Each page is checked in index order, and a failed
        // delete or create stops the save before the thread starts.
        for (i in 0 until drawBoardsManager!!.getBoardCount()) {
            if (drawBoardsManager?.isBoardSelected(i)!!) {
                //新增或被替换
                val file = File(dirPath, "upload_photo_" + System.currentTimeMillis() + "_" + i)
                // 如果文件已存在则删除
                if (file.exists()) {
                    val deleted = file.delete()
                    if (!deleted) {
                        // 删除失败则中止保存
                        return
                    }
                }
                // 创建新文件用于写入
                try {
                    // False means a file with that name already exists, and the save stops there.
                    // An IOException is only logged, and the path is still recorded below.
                    val newFile = file.createNewFile()
                    if (!newFile) {
                        return
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                // 记录目标路径供 saveFileRunnable 使用
                filePaths.add(file.getAbsolutePath())
            } else {
                //没被替换
                if (drawBoardsManager?.getBackgroundBitmapPath(i) != null) {
                    // The first thumbnail whose taskId matches this page gives its path; with no
                    // match a new upload path is used, so exactly one path is added per page.
                    val thumbList = boardThumbVOList
                    val reusedPath = thumbList?.firstOrNull { it.taskId == drawBoardsManager?.getTaskId(i) }?.backgroundPath
                    filePaths.add(reusedPath ?: File(dirPath, "upload_photo_" + System.currentTimeMillis() + "_" + i).getAbsolutePath())
                }
            }
        }

        // 在后台线程中导出位图，构建映射与缩略图信息后回调
        object : Thread() {
            /**
             * The images are exported first, so they are written before the page data is cached
             * and before the callback fires.
             */
            override fun run() {
                val taskIds: MutableList<String?> = ArrayList<String?>()
                val replaceList: MutableList<Boolean?> = ArrayList<Boolean?>()
                runnable.setPath(filePaths)
                val manager = drawBoardsManager
                if (manager != null) {
                    val boardVOMap = HashMap<String, BoardVO>()
                    // Task id, selection flag and page data for page i are paired with path i. The
                    // thumbnails keep the same order as the pages.
                    for (i in filePaths.indices) {
                        taskIds.add(manager.getTaskId(i))
                        replaceList.add(manager.isBoardSelected(i))
                        thumbs.add(
                            BoardThumbVO(
                                filePaths.get(i),
                                manager.getTaskId(i),
                                manager.isBoardSelected(i)
                            )
                        )
                        // Built from the manager's current state, so it includes edits made after
                        // the paths were chosen.
                        val vo: BoardVO? = getBoardVO(i)
                        if (vo != null) boardVOMap.put(filePaths.get(i), vo)
                    }

                    // Cached under the same task and question pair that loadActivity reads back,
                    // with the new file paths as keys. Those paths become the backgroundPath
                    // values of the returned thumbnails, which the next load uses for lookup.
                    CacheHelp.instance.saveBoards(
                        activityVO?.taskId!!,
                        activityVO?.questionId!!,
                        boardVOMap
                    )
                }

                // Runs on the save thread, so callers must move to the main thread before they
                // touch views or call setValue.
                callback?.onFilesSaved(
                    filePaths,
                    thumbs
                )
            }
        }.start()
    }

    fun clearAllPages() {
        drawBoardsManager?.reset()
    }

    /**
     * 获取指定页的 `BoardVO`
     *
     * @param pageIndex 页索引
     * @return 该页的 `BoardVO`，没有画板管理器时为 null
     */
    fun getBoardVO(pageIndex: Int): BoardVO? {
        // Reads the live page state on every call, so two calls can return different data if the
        // page was edited in between.
        return drawBoardsManager?.let {
            BoardVO(
                it.getShapeVO(pageIndex),
                it.getBackgroundBitmapPath(pageIndex),
                it.isBoardSelected(pageIndex),
                it.getTaskId(pageIndex)
            )
        }
    }
}
