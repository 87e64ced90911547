/*
 * Keeps an ordered set of drawing boards, each a BoardVO holding a stroke ShapeVO and background
 * paths, plus a selection flag and a task ID per board, and tracks which board is current.
 * nextBoard, previousBoard and selectBoard move currentIndex and notify the IDrawBoardUIManager.
 * Most setters and getters act on the board at currentIndex, so the index must point at the
 * intended board before they are called. The two render methods draw a board's strokes onto a
 * cleared screen-sized scratch layer. They then composite that layer over either a decoded
 * background file or a white canvas, reusing shared bitmaps between calls.
 */
package com.renvivex.eclass.studentzone.exercise.ui.board.drawboard

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.RectF
import android.util.Log
import com.renvivex.eclass.studentzone.common.utils.SystemUtil
import com.renvivex.eclass.studentzone.vo.drawboard.BoardVO
import com.renvivex.libpostil.ShapeUtils
import com.renvivex.libpostil.interfaces.IShape
import com.renvivex.libpostil.shape.ShapeVO
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 画板管理器：
 * 负责多画板共存（前后翻页等场景）
 * 结构：
 * 负责数据和响应操作：setCurrentIndex()（用于设置当前画板），markSelected()（标记画板为选中状态），及获取画板的相关方法
 *  1. BoardVO -> 画板数据类，保存单个画板内的所有数据
 *  2. IDrawBoards -> 画板操作相关的接口，各种画板的响应动作会作接口方法
 *  3. IDrawBoardUIManager -> 画板UI的接口，画板与DrawBoardsManager的通信，就是通过这个接口
 *  4. ShapeVO -> 画板笔迹数据
 *
 */
class DrawBoardsManager : IDrawBoards {
    /**
     * Holds the decoded background copy from the last render that used a background file; each
     * such call replaces it.
     */
    private lateinit var resultBitmap: Bitmap
    /**
     * Recreated on every render call to wrap whichever bitmap that call draws into.
     */
    private var resultCanvas: Canvas? = null
    /**
     * Index shared by boardVOs, boardFlags and taskIdList; addBoard moves it to the new board, and
     * removeBoard and moveBoard adjust it so it keeps pointing at the same board where possible.
     */
    private var currentIndex: Int = 0
    private var uiManager: IDrawBoardUIManager? = null
    /**
     * boardVOs, boardFlags and taskIdList are parallel lists: addBoard, removeBoard, moveBoard and
     * reset change all three together, so one index names the same board in each.
     */
    private val boardVOs: ArrayList<BoardVO> = ArrayList<BoardVO>()
    /**
     * Filled by backupShapes and read by restoreShapes; holds references to board 0's shape
     * objects, not copies of them.
     */
    private var shapesBackup: ArrayList<IShape> = ArrayList<IShape>()
    /**
     * Screen-sized ARGB_8888 target reused by both render methods; each call that returns it
     * erases it first, so a bitmap returned earlier changes on the next render.
     */
    private val outputBitmap = Bitmap.createBitmap(SystemUtil.getScreenWidth(), SystemUtil.getScreenHeight(), Bitmap.Config.ARGB_8888)
    private var boardFlags: MutableList<Boolean> = ArrayList<Boolean>()
    private var taskIdList: ArrayList<String> = ArrayList<String>()
    /**
     * Checked only by addBoard, so lowering it later does not remove boards that already exist.
     */
    private var maxBoardSize: Int = 5
    private var screenWidth = SystemUtil.getScreenWidth()
    private var screenHeight = SystemUtil.getScreenHeight()

    // 笔迹临时绘制层
    private var scratchBitmap: Bitmap = Bitmap.createBitmap(SystemUtil.getScreenWidth(), SystemUtil.getScreenHeight(), Bitmap.Config.ARGB_4444)
    /**
     * Every render path clears this layer with PorterDuff CLEAR before drawing strokes into it, so
     * strokes from the previous render don't carry over.
     */
    private var scratchCanvas: Canvas? = Canvas(scratchBitmap)

    /**
     * Adds the first board, so a new manager always starts with one board at index 0. This block
     * runs before offsetX, offsetY and TAG below are initialized, so addBoard must not use them.
     */
    init {
        // Runs during construction while boardVOs is still empty and maxBoardSize is already 5, so
        // the first board is added and becomes current.
        if (boardVOs.size == 0) {
            addBoard()
        }
    }

    // 默认背景下传入图片的绘制偏移
    private val offsetX: Float = 128.0f
    private val offsetY: Float = 132.0f
    private val TAG: String = DrawBoardsManager::class.java.simpleName

    companion object

    /**
     * 设置画板的最大数量
     */
    fun setMaxBoards(maxBoards: Int) {
        // Affects only later addBoard calls; a value at or below the current count stops new
        // boards from being added.
        this.maxBoardSize = maxBoards
    }

    /**
     * 获取当前画板索引
     */
    fun getCurrentIndex(): Int {
        return currentIndex
    }

    /**
     * 获取当前画板数量
     */
    fun getBoardCount(): Int {
        return boardVOs.size
    }

    /**
     * 设置当前画板索引
     */
    fun setCurrentIndex(currentIndex: Int) {
        this.currentIndex = currentIndex
    }

    /**
     * 标记画板为已选中状态
     */
    fun markSelected(index: Int) {
        // The index must already exist in boardFlags, since set replaces an entry and does not
        // grow the list.
        boardFlags.set(index, true)
    }

    /**
     * 标记所有画板为选中状态
     */
    fun markAllSelected() {
        for (i in 0 until boardFlags.size) {
            boardFlags.set(i, true)
        }
    }

    /**
     * 获取画板数据列表
     */
    override fun getBoardVOs(): List<BoardVO> {
        // Returns the internal list itself, so callers see later additions, removals and swaps.
        return boardVOs
    }

    /**
     * 获取当前画板的笔迹数据
     */
    fun getCurrentShapeVO(): ShapeVO {
        return boardVOs[currentIndex].shapeVO
    }

    /**
     * 获取指定画板的笔迹数据
     */
    override fun getShapeVO(index: Int): ShapeVO {
        return boardVOs[index].shapeVO
    }

    /**
     * 设置画板选中状态
     */
    fun setBoardSelected(index: Int, select: Boolean) {
        this.boardFlags.set(index, select)
    }

    /**
     * 获取指定画板的背景图片路径
     */
    override fun getBackgroundBitmapPath(index: Int): String {
        return boardVOs[index].backgroundBitmapPath
    }

    /**
     * 获取指定画板的任务ID
     */
    fun getTaskId(index: Int): String {
        return taskIdList[index]
    }

    /**
     * 判断画板是否已被选中
     */
    fun isBoardSelected(index: Int): Boolean {
        return boardFlags[index]
    }

    /**
     * 设置画板UI回调，使画板可以通信
     */
    fun setUiManager(iDrawBoardUIManager: IDrawBoardUIManager) {
        this.uiManager = iDrawBoardUIManager
    }

    /**
     * 获取当前画板背景图片的路径
     */
    fun getCurrentBackgroundBitmapPath(): String {
        return boardVOs[currentIndex].backgroundBitmapPath
    }

    /**
     * 将指定画板的背景与笔迹合成为一张图片
     */
    fun renderBoardBitmap(index: Int, backgroundBitmap: Bitmap?, needBitmap: Boolean): Bitmap {
        // Any path other than the "default_background_path" value set by addBoard is treated as an
        // image file to decode.
        val backgroundBitmapPath = boardVOs[index].backgroundBitmapPath
        if (backgroundBitmapPath != "default_background_path") {
            val options = BitmapFactory.Options()
            // The first pass reads only the image's dimensions, so the sample size can be chosen
            // before any pixels are allocated.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(backgroundBitmapPath, options)
            val ratioW = options.outWidth.toFloat() / SystemUtil.getScreenWidth()
            val ratioH = options.outHeight.toFloat() / SystemUtil.getScreenHeight()
            // The larger ratio is used so the sampled image fits the screen in both directions.
            // For example, a 2160x3840 file on a 1080x1920 screen gives ratios 2 and 2 and
            // inSampleSize 2; toInt truncates, so 2.7 becomes 2.
            val ratio = if (ratioW > ratioH) ratioW else ratioH
            options.inJustDecodeBounds = false
            options.inSampleSize = ratio.toInt()
            val outBitmap = BitmapFactory.decodeFile(backgroundBitmapPath, options)
            // If decoding fails, a 1x1 ARGB_8888 bitmap is used instead; the copy is made mutable
            // because a Canvas can only draw into a mutable bitmap.
            this.resultBitmap = Bitmap.createBitmap(outBitmap ?: Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)).copy(Bitmap.Config.ARGB_8888, true)
            this.resultCanvas = Canvas(this.resultBitmap)
            this.scratchCanvas!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            ShapeUtils.drawShapes(this.boardVOs[index].shapeVO.shapes, this.scratchCanvas, RectF(0f, 0f, SystemUtil.getScreenWidth().toFloat(), SystemUtil.getScreenHeight().toFloat()))
            // fit is the larger background-to-screen ratio, so the screen-sized stroke layer
            // scaled by fit covers the background and is centred, with left and top zero or
            // negative. For example, a 1080x1080 background on a 1080x1920 screen gives fit 1,
            // left 0 and top -420, so the strokes land in (0, -420, 1080, 1500).
            val fit = Math.max(this.resultBitmap.width.toFloat() / SystemUtil.getScreenWidth(), this.resultBitmap.height.toFloat() / SystemUtil.getScreenHeight())
            val left = (this.resultBitmap.width - SystemUtil.getScreenWidth() * fit) / 2
            val top = (this.resultBitmap.height - SystemUtil.getScreenHeight() * fit) / 2
            this.resultCanvas!!.drawBitmap(this.scratchBitmap, null, RectF(left, top, left + SystemUtil.getScreenWidth() * fit, top + SystemUtil.getScreenHeight() * fit), null)
            // This branch returns resultBitmap, a new bitmap per call; the default branch returns
            // the shared outputBitmap.
            return this.resultBitmap
        } else {
            this.outputBitmap.eraseColor(Color.parseColor("#FFFFFF"))
            this.resultCanvas = Canvas(this.outputBitmap)
            this.scratchCanvas!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            // The passed-in bitmap is drawn only when needBitmap is true and it is non-null, at
            // its own pixel size and shifted by offsetX/offsetY. save and restore keep that
            // translation from moving the strokes drawn afterwards.
            if (needBitmap && backgroundBitmap != null) {
                this.resultCanvas!!.save()
                this.resultCanvas!!.translate(this.offsetX, this.offsetY)
                this.resultCanvas!!.drawBitmap(backgroundBitmap, null, RectF(0f, 0f, backgroundBitmap.width.toFloat(), backgroundBitmap.height.toFloat()), null)
                this.resultCanvas!!.restore()
            }
            ShapeUtils.drawShapes(this.boardVOs[index].shapeVO.shapes, this.scratchCanvas, RectF(0f, 0f, SystemUtil.getScreenWidth().toFloat(), SystemUtil.getScreenHeight().toFloat()))
            // The strokes are composited at screen size with no scaling, since the output bitmap
            // matches the screen.
            this.resultCanvas!!.drawBitmap(this.scratchBitmap, null, RectF(0f, 0f, SystemUtil.getScreenWidth().toFloat(), SystemUtil.getScreenHeight().toFloat()), null)
            return this.outputBitmap
        }
    }

    /**
     * Like renderBoardBitmap, but it can read the board's original background path and takes the
     * bitmap config from the caller. It always returns the shared outputBitmap, with the
     * background scaled to fit inside the screen.
     */
    fun renderBoardWithConfig(index: Int, useOrigin: Boolean, bitmapConfig: Bitmap.Config): Bitmap {
        val backgroundBitmapPath = if (useOrigin) this.boardVOs[index].originBackgroundBitmapPath else this.boardVOs[index].backgroundBitmapPath
        if (backgroundBitmapPath != "default_background_path") {
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(backgroundBitmapPath, options)
            val ratioW = options.outWidth.toFloat() / SystemUtil.getScreenWidth()
            val ratioH = options.outHeight.toFloat() / SystemUtil.getScreenHeight()
            // Here ratio is not a sample size: the file is decoded at full size and is later drawn
            // scaled by 1/ratio.
            val ratio = Math.max(ratioW, ratioH)
            options.inJustDecodeBounds = false
            val backgroundBitmap = BitmapFactory.decodeFile(backgroundBitmapPath, options)
            val bitmap = backgroundBitmap ?: Bitmap.createBitmap(1, 1, bitmapConfig)
            this.outputBitmap.eraseColor(Color.parseColor("#FFFFFF"))
            // The decoded image is copied into the requested config, and this copy is drawn onto
            // outputBitmap rather than returned.
            this.resultBitmap = Bitmap.createBitmap(bitmap).copy(bitmapConfig, true)
            this.resultCanvas = Canvas(this.outputBitmap)
            this.scratchCanvas!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            ShapeUtils.drawShapes(this.boardVOs[index].shapeVO.shapes, this.scratchCanvas, RectF(0f, 0f, SystemUtil.getScreenWidth().toFloat(), SystemUtil.getScreenHeight().toFloat()))
            // For example, a 2160x1920 image on a 1080x1920 screen gives ratio 2 and a 1080x960
            // target, centred at (0, 480, 1080, 1440).
            val width = bitmap.width / ratio
            val height = bitmap.height / ratio
            val centerX = SystemUtil.getScreenWidth().toFloat() / 2
            val centerY = SystemUtil.getScreenHeight().toFloat() / 2
            this.resultCanvas!!.drawBitmap(this.resultBitmap, null, RectF(centerX - width / 2, centerY - height / 2, centerX + width / 2, centerY + height / 2), null)
            // The strokes go on top of the background, so the background must be drawn first.
            this.resultCanvas!!.drawBitmap(this.scratchBitmap, null, RectF(0f, 0f, SystemUtil.getScreenWidth().toFloat(), SystemUtil.getScreenHeight().toFloat()), null)
            return this.outputBitmap
        } else {
            // Without a background file, the result is just white plus strokes; this method takes
            // no extra bitmap to place underneath.
            this.outputBitmap.eraseColor(Color.parseColor("#FFFFFF"))
            this.resultCanvas = Canvas(this.outputBitmap)
            this.scratchCanvas!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            ShapeUtils.drawShapes(this.boardVOs[index].shapeVO.shapes, this.scratchCanvas, RectF(0f, 0f, SystemUtil.getScreenWidth().toFloat(), SystemUtil.getScreenHeight().toFloat()))
            this.resultCanvas!!.drawBitmap(this.scratchBitmap, null, RectF(0f, 0f, SystemUtil.getScreenWidth().toFloat(), SystemUtil.getScreenHeight().toFloat()), null)
            return this.outputBitmap
        }
    }

    /**
     * Always works on board 0 whatever currentIndex is. It copies references, so later edits to a
     * shape object also show in the backup, but adding or removing shapes on the board does not.
     */
    fun backupShapes() {
        this.shapesBackup.clear()
        for (shape in this.boardVOs[0].shapeVO.shapes) {
            this.shapesBackup.add(shape)
        }
    }

    /**
     * Replaces board 0's shapes with the backup contents. The backup is kept, so it can be
     * restored again; if backupShapes was never called, board 0 is left with no shapes.
     */
    fun restoreShapes() {
        this.boardVOs[0].shapeVO.shapes.clear()
        for (shape in this.shapesBackup) {
            this.boardVOs[0].shapeVO.shapes.add(shape)
        }
    }

    /**
     * Leaves one fresh board, as a new manager has, provided maxBoardSize is above zero; addBoard
     * also sets currentIndex again.
     */
    fun reset() {
        this.boardVOs.clear()
        this.boardFlags.clear()
        this.taskIdList.clear()
        this.currentIndex = 0
        this.addBoard()
    }

    /**
     * Swaps the two boards rather than shifting the others, and currentIndex follows the board it
     * pointed at: with currentIndex 1, moveBoard(1, 3) makes it 3.
     */
    override fun moveBoard(index1: Int, index2: Int) {
        Collections.swap(this.boardVOs, index1, index2)
        Collections.swap(this.boardFlags, index1, index2)
        Collections.swap(this.taskIdList, index1, index2)
        if (this.currentIndex == index1) {
            this.currentIndex = index2
        } else if (this.currentIndex == index2) {
            this.currentIndex = index1
        }
    }

    /**
     * Removing an earlier board shifts currentIndex down to stay on the same board: current 2,
     * remove 1 gives 1. Removing the current board keeps the index, now naming the next board,
     * unless it was the last one: current 3 of 4, remove 3 gives 2.
     */
    override fun removeBoard(index: Int) {
        this.boardVOs.removeAt(index)
        this.boardFlags.removeAt(index)
        this.taskIdList.removeAt(index)
        if (this.currentIndex > index) {
            --this.currentIndex
        } else if (this.currentIndex == index && index == this.boardVOs.size) {
            --this.currentIndex
        }
    }

    /**
     * At the last board nothing changes and onBoardChanged is not called; previousBoard does the
     * same at index 0.
     */
    override fun nextBoard() {
        if (this.currentIndex < this.boardVOs.size - 1) {
            ++this.currentIndex
            this.uiManager?.onBoardChanged()
        }
    }

    /**
     * The index is stored as given, and onBoardChanged fires on every call, even when index
     * already equals currentIndex.
     */
    override fun selectBoard(index: Int) {
        this.currentIndex = index
        this.uiManager?.onBoardChanged()
    }

    override fun previousBoard() {
        if (this.currentIndex > 0) {
            --this.currentIndex
            this.uiManager?.onBoardChanged()
        }
    }

    /**
     * Does nothing once maxBoardSize boards exist. Otherwise the new board starts with empty
     * stroke lists, the default background value, its selected flag set to true and an empty task
     * ID, and it becomes current.
     */
    override fun addBoard() {
        if (this.boardVOs.size < maxBoardSize) {
            val boardVO = BoardVO(this.createShapeVO(), "default_background_path", true, "")
            this.boardVOs.add(boardVO)
            this.boardFlags.add(true)
            this.taskIdList.add("")
            this.currentIndex = this.boardVOs.size - 1
        }
    }

    /**
     * Writes the task ID of the current board only.
     */
    fun setTaskId(taskId: String) {
        this.taskIdList.set(this.currentIndex, taskId)
    }

    /**
     * Each new board starts with its own four CopyOnWriteArrayList instances. These lists can be
     * iterated while another thread changes them without a ConcurrentModificationException.
     */
    private fun createShapeVO(): ShapeVO {
        val shapes = CopyOnWriteArrayList<IShape>()
        val clearedShapes = CopyOnWriteArrayList<IShape>()
        val redoShapes = CopyOnWriteArrayList<IShape>()
        val lastCompleteShapes = CopyOnWriteArrayList<IShape>()
        val shapeVO = ShapeVO()
        shapeVO.shapes = shapes
        shapeVO.clearedShapes = clearedShapes
        shapeVO.redoShapes = redoShapes
        shapeVO.lastCompleteShapes = lastCompleteShapes
        return shapeVO
    }

    /**
     * Unlike setBackgroundBitmapPath, this also marks the current board selected.
     */
    fun setBoardBackground(bitmapPath: String) {
        this.boardVOs[this.currentIndex].backgroundBitmapPath = bitmapPath
        this.boardFlags.set(this.currentIndex, true)
    }

    fun setOriginBackgroundBitmapPath(bitmapPath: String) {
        this.boardVOs[this.currentIndex].originBackgroundBitmapPath = bitmapPath
    }

    fun setEnhanced(enhanced: Boolean) {
        this.boardVOs[this.currentIndex].enhanced = enhanced
    }

    fun isEnhanced(): Boolean {
        return this.boardVOs[this.currentIndex].enhanced
    }

    fun getOriBgWithShapesPath() = this.boardVOs[this.currentIndex].oriBgWithShapesPath

    fun getBgWithShapesPath() = this.boardVOs[this.currentIndex].bgWithShapesPath

    fun setOriBgWithShapesPath(path: String) {
        this.boardVOs[this.currentIndex].oriBgWithShapesPath = path
    }

    fun setBgWithShapesPath(path: String) {
        this.boardVOs[this.currentIndex].bgWithShapesPath = path
    }

    fun getOriginBackgroundBitmapPath() = this.boardVOs[this.currentIndex].originBackgroundBitmapPath

    fun setBackgroundBitmapPath(bitmapPath: String) {
        this.boardVOs[this.currentIndex].backgroundBitmapPath = bitmapPath
    }

    fun setShapeVO(shapeVO: ShapeVO) {
        this.boardVOs[this.currentIndex].shapeVO = shapeVO
    }

    /**
     * True when path equals any of the current board's four stored paths; all four are logged
     * first.
     */
    fun matchesBackgroundPath(path: String): Boolean {
        Log.i(TAG, "OriBgWithShapesPath: " + getOriBgWithShapesPath() + "\nBgWithShapesPath: " + getBgWithShapesPath() + "currentBackgroundBitmapPath: " + getCurrentBackgroundBitmapPath() + "\nCurrentOriginBackgroundBitmapPath: " + getOriginBackgroundBitmapPath())
        return path == this.getOriBgWithShapesPath() || path == this.getBgWithShapesPath() || path == this.getCurrentBackgroundBitmapPath() || path == this.getOriginBackgroundBitmapPath()
    }
}
