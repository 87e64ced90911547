/*
 * Keeps an ordered list of drawing pages (BoardVO), a per-page replace flag and a per-page task
 * id, with currentPosition marking the active page. Adding, removing, moving, snapshotting and
 * restoring pages all update the three lists by index so they stay the same length. To render a
 * page, its strokes are drawn onto one shared, screen-sized transparent layer, and that layer is
 * then laid over either the page's background image or a white screen-sized bitmap. The white
 * result is the same defaultBitmap instance every time, so each render call overwrites what the
 * previous call returned.
 */
package com.renvivex.eclass.studentzone.ui.board.drawboard

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.RectF

import com.renvivex.eclass.studentzone.common.utils.SystemUtil
import com.renvivex.eclass.studentzone.vo.drawboard.BoardVO
import com.renvivex.libpostil.ShapeUtils
import com.renvivex.libpostil.interfaces.IShape
import com.renvivex.libpostil.shape.ShapeVO

import java.util.Collections
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class DrawBoardsManager : IDrawBoards {
    //板书
    private val boardVOs = ArrayList<BoardVO>()
    /**
     * Snapshot lists are filled by saveLastShapes and read back by recoverLastShapes.
     */
    private var lastBoardVOs = ArrayList<BoardVO>()
    private var lastReplaceList = ArrayList<Boolean>()
    private var lastTaskIdList = ArrayList<String>()
    /**
     * This is the index of the active page. The public setter does not check the range, and the
     * current-page accessors index the lists with this value directly.
     */
    var currentPosition: Int = 0
    /**
     * nextBoard, previousBoard and selectBoard call updateUI after they change the page. addBoard,
     * removeBoard and moveBoard do not call it.
     */
    private var iDrawBoardUIManager: IDrawBoardUIManager? = null

    /**
     * This screen-sized ARGB_8888 target is used for white-background renders and is returned from
     * them, so callers receive this same instance on every such call.
     */
    private val defaultBitmap = Bitmap.createBitmap(
        SystemUtil.getRecentScreenWidth(),
        SystemUtil.getRecentScreenHeight(), Bitmap.Config.ARGB_8888
    )

    //true背景图片路径需要重新生成，false背景图片路径不需要重新生成
    private var replaceList = ArrayList<Boolean>()
    /**
     * Holds one entry per page. A new page gets "" here, and setTaskId writes the entry for the
     * current page.
     */
    private var taskIdList = ArrayList<String>()
    /**
     * addBoard returns without adding once the page count reaches this value. Lowering the value
     * does not remove pages that already exist.
     */
    var maxNum = 5//板书页数上限
    /**
     * The screen size is read once at construction, only to size the stroke layer. The render
     * methods query SystemUtil again for their rectangles.
     */
    private var screenWidth = SystemUtil.getRecentScreenWidth()
    private var screenHeight = SystemUtil.getRecentScreenHeight()
    /**
     * This is the shared transparent stroke layer. Each render clears it, draws the page's shapes
     * into it, and then composites it over the background.
     */
    private var bitmap = Bitmap.createBitmap(
        screenWidth,
        screenHeight, Bitmap.Config.ARGB_4444
    )
    private var bitmapCanvas = Canvas(bitmap)

    /**
     * Holds a mutable copy of the decoded background, replaced on every render that uses an image
     * background.
     */
    private var resultBitmap: Bitmap? = null

    /**
     * Creates the first page. addBoard only reads boardVOs, replaceList, taskIdList and maxNum,
     * which are declared above this block and so are already initialised when it runs.
     */
    init {
        if (boardVOs.size == 0) {
            addBoard()
        }
    }

    companion object {

        /**
         * This sentinel value in backgroundBitmapPath means the page has no image. The render
         * methods compare against it and draw on white instead of decoding a file.
         */
        const val DEFAULT_BACKGROUND_PATH = "default_background_path"


    }

    /**
     * Points at whichever bitmap the most recent render drew into.
     */
    private var canvas: Canvas? = null

    override fun getBoardsNum(): Int {
        return boardVOs.size
    }

    val writeBoardsNum: Int
        get() = boardVOs.size

    /**
     * Sets the flag to true for a single page. The index must already exist in replaceList.
     */
    fun replace(position: Int) {
        replaceList.set(position, true)
    }

    /**
     * Marks every page's background for regeneration.
     */
    fun replaceAll() {
        var size = replaceList.size
        for (i in 0 until size) {
            replaceList.set(i, true)
        }
    }

    override fun getCurrentIndex(): Int {
        return currentPosition
    }

    override fun getBoardVOs(): MutableList<BoardVO> {
        return boardVOs
    }

    val currentWriteBoardBean: ShapeVO
        get() = boardVOs[currentPosition].shapeVO

    override fun getShapeVO(index: Int): ShapeVO {
        return boardVOs[index].shapeVO
    }

    /**
     * Unlike replace, this can set the flag to either true or false.
     */
    fun initReplace(index: Int, replace: Boolean) {
        replaceList.set(index, replace)
    }

    override fun getBackgroundPath(index: Int): String {
        return boardVOs[index].backgroundBitmapPath
    }

    fun getTaskId(index: Int): String {
        return taskIdList[index]
    }

    fun getReplace(index: Int): Boolean {
        return replaceList[index]
    }

    fun setIDrawBoardUIManager(iDrawBoardUIManager: IDrawBoardUIManager) {
        this.iDrawBoardUIManager = iDrawBoardUIManager
    }

    val currentBackgroundBitmapPath: String
        get() = boardVOs[currentPosition].backgroundBitmapPath

    val currentTaskId: String
        get() = taskIdList[currentPosition]

    val currentReplace: Boolean
        get() = replaceList[currentPosition]

    /**
     * These are pixel offsets at which the topic bitmap is placed on a white page.
     */
    private val initialTopicMarginLeft = 128f
    private val initialTopicMarginTop = 132f

    /**
     * With an image background, returns a new bitmap the size of the sampled image with the
     * strokes overlaid. Otherwise returns the shared defaultBitmap, with the topic image drawn
     * first when hasInspect is true and topicBitmap is not null.
     */
    fun getBitampByPosition(position: Int, topicBitmap: Bitmap? = null, hasInspect: Boolean): Bitmap? {
        val backgroundBitmapPath = boardVOs[position].backgroundBitmapPath
        if (backgroundBitmapPath != DEFAULT_BACKGROUND_PATH) {
            var options = BitmapFactory.Options()
            // A bounds-only decode reads the image's width and height without allocating any
            // pixels.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(backgroundBitmapPath, options)
            val widthScale = 1f * options.outWidth / SystemUtil.getRecentScreenWidth()
            val heightScale = 1f * options.outHeight / SystemUtil.getRecentScreenHeight()
            val scale = if (widthScale > heightScale) widthScale else heightScale
            options.inJustDecodeBounds = false
            // Worked example: a 4000x3000 file on a 1920x1080 screen gives ratios of 2.08 and
            // 2.78, so scale is 2.78. toInt makes that 2, and the decoded image is about
            // 2000x1500.
            options.inSampleSize = scale.toInt()
            val bitmap = BitmapFactory.decodeFile(backgroundBitmapPath, options)

            // If decoding fails, a 1x1 bitmap takes its place. copy makes the result mutable
            // ARGB_8888 so a Canvas can draw on it.
            resultBitmap = Bitmap.createBitmap(
                bitmap
                    ?: Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
            ).copy(Bitmap.Config.ARGB_8888, true)
            canvas = Canvas(resultBitmap!!)
            // Clears the shared layer so that strokes from the page rendered previously do not
            // carry over.
            bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            val shapeList = boardVOs[position].shapeVO.shapes
            //笔迹先画到透明图层上，再整体叠加到背景上
            ShapeUtils.drawShapesInCanvas(
                shapeList, bitmapCanvas,
                RectF(0f, 0f, SystemUtil.getRecentScreenWidth().toFloat(), SystemUtil.getRecentScreenHeight().toFloat())
            )
            // The screen shows the background fitted inside it and centred, so the screen-sized
            // stroke layer is scaled by the same fit and centred on the background.
            val fit = Math.max(resultBitmap!!.width.toFloat() / SystemUtil.getRecentScreenWidth(), resultBitmap!!.height.toFloat() / SystemUtil.getRecentScreenHeight())
            // Continuing the example: for a 2000x1500 result on 1920x1080, fit is max(1.04, 1.39)
            // = 1.39, so the layer is drawn 2667x1500 at left -333, top 0, and the sides beyond
            // the bitmap are cut off.
            val left = (resultBitmap!!.width - SystemUtil.getRecentScreenWidth() * fit) / 2
            val top = (resultBitmap!!.height - SystemUtil.getRecentScreenHeight() * fit) / 2
            canvas!!.drawBitmap(
                this.bitmap,
                null,
                RectF(left, top, left + SystemUtil.getRecentScreenWidth() * fit, top + SystemUtil.getRecentScreenHeight() * fit),
                null
            )
            return resultBitmap
        } else {
            // Erases the shared buffer to white before reusing it.
            defaultBitmap.eraseColor(Color.parseColor("#FFFFFF"))
            canvas = Canvas(defaultBitmap)
            bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            // The topic image is drawn at its own pixel size, before the strokes, so the strokes
            // appear on top of it.
            if (hasInspect && topicBitmap != null) {
                canvas!!.save()
                canvas!!.translate(
                    initialTopicMarginLeft,
                    initialTopicMarginTop)
                canvas!!.drawBitmap(
                    topicBitmap,
                    null,
                    RectF(0f, 0f, topicBitmap!!.width.toFloat(), topicBitmap!!.height.toFloat()),
                    null
                )
                // Restoring the canvas removes the translation, so the stroke layer below is drawn
                // from the origin.
                canvas!!.restore()
            }
            val shapeList = boardVOs[position].shapeVO.shapes
            ShapeUtils.drawShapesInCanvas(
                shapeList, bitmapCanvas,
                RectF(0f, 0f, SystemUtil.getRecentScreenWidth().toFloat(), SystemUtil.getRecentScreenHeight().toFloat())
            )
            // The layer and the destination rectangle are both screen-sized, so the strokes are
            // drawn 1:1.
            canvas!!.drawBitmap(
                this.bitmap,
                null,
                RectF(0f, 0f, SystemUtil.getRecentScreenWidth().toFloat(), SystemUtil.getRecentScreenHeight().toFloat()),
                null
            )
            return defaultBitmap
        }
    }

    /**
     * isOriginBitmap true用户获取没有美化或者矫正的板书 false用户获取带美化和矫正之后的板书
     */
    fun getFullScreenBitmapByPosition(position: Int, isOriginBitmap: Boolean): Bitmap? {
        val backgroundPath: String
        if (isOriginBitmap)
            backgroundPath = boardVOs[position].originBackgroundBitmapPath
        else
            backgroundPath = boardVOs[position].backgroundBitmapPath

        if (backgroundPath != DEFAULT_BACKGROUND_PATH) {
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(backgroundPath, options)
            val widthScale = 1f * options.outWidth / SystemUtil.getRecentScreenWidth()
            val heightScale = 1f * options.outHeight / SystemUtil.getRecentScreenHeight()
            // The larger ratio is used so the whole image fits on screen. No inSampleSize is set
            // here, so the file is decoded at full resolution.
            val scale = Math.max(widthScale, heightScale)
            options.inJustDecodeBounds = false
            val bitmap = BitmapFactory.decodeFile(backgroundPath, options)
                ?: Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
            // Clearing to white makes any bars around the fitted image white.
            defaultBitmap.eraseColor(Color.parseColor("#FFFFFF"))
            canvas = Canvas(defaultBitmap)
            resultBitmap = Bitmap.createBitmap(bitmap).copy(Bitmap.Config.ARGB_8888, true)
            bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            val shapeList = boardVOs[position].shapeVO.shapes
            ShapeUtils.drawShapesInCanvas(
                shapeList, bitmapCanvas,
                RectF(0f, 0f, SystemUtil.getRecentScreenWidth().toFloat(), SystemUtil.getRecentScreenHeight().toFloat())
            )
            // Worked example: a 4000x3000 image on a 1920x1080 screen gives scale 2.78, a draw
            // size of 1440x1080, and a destination rectangle of 240,0 to 1680,1080.
            val drawWidth = bitmap.width / scale
            val drawHeight = bitmap.height / scale
            canvas!!.drawBitmap(
                resultBitmap!!,
                null,
                RectF(
                    (SystemUtil.getRecentScreenWidth() - drawWidth) / 2,
                    (SystemUtil.getRecentScreenHeight() - drawHeight) / 2,
                    (SystemUtil.getRecentScreenWidth() + drawWidth) / 2,
                    (SystemUtil.getRecentScreenHeight() + drawHeight) / 2
                ),
                null
            )
            // The strokes cover the full screen rather than the image rectangle, because their
            // coordinates are screen coordinates.
            canvas!!.drawBitmap(
                this.bitmap,
                null,
                RectF(0f, 0f, SystemUtil.getRecentScreenWidth().toFloat(), SystemUtil.getRecentScreenHeight().toFloat()),
                null
            )
            return defaultBitmap
        } else {
            // This path matches the white-page path of getBitampByPosition, except that no topic
            // image is drawn.
            defaultBitmap.eraseColor(Color.parseColor("#FFFFFF"))
            canvas = Canvas(defaultBitmap)
            bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            val shapeList = boardVOs[position].shapeVO.shapes
            ShapeUtils.drawShapesInCanvas(
                shapeList, bitmapCanvas,
                RectF(0f, 0f, SystemUtil.getRecentScreenWidth().toFloat(), SystemUtil.getRecentScreenHeight().toFloat())
            )
            canvas!!.drawBitmap(
                this.bitmap,
                null,
                RectF(0f, 0f, SystemUtil.getRecentScreenWidth().toFloat(), SystemUtil.getRecentScreenHeight().toFloat()),
                null
            )
            return defaultBitmap
        }
    }

    /**
     * Swaps two entries in each list rather than shifting the others, and the active page follows
     * the swap. For example, with pages A B C and current 0, moveBoard(0,2) gives C B A with
     * current 2.
     */
    override fun moveBoard(fromPosition: Int, toPosition: Int) {
        Collections.swap(boardVOs, fromPosition, toPosition)
        Collections.swap(replaceList, fromPosition, toPosition)
        Collections.swap(taskIdList, fromPosition, toPosition)
        if (currentPosition == fromPosition) {
            currentPosition = toPosition
        } else if (currentPosition == toPosition) {
            currentPosition = fromPosition
        }
    }

    /**
     * Stores the result of BoardVO.copy() for each page, plus new lists holding the current flags
     * and ids.
     */
    fun saveLastShapes() {//保存之前的至上一次所有的
        lastBoardVOs.clear()
        for (bean in boardVOs) {
            lastBoardVOs.add(bean.copy())
        }
        lastReplaceList = ArrayList(replaceList)
        lastTaskIdList = ArrayList(taskIdList)
    }

    fun recoverLastShapes() {
        // Rebuilds boardVOs, replaceList and taskIdList from the snapshot so the lists stay
        // aligned.
        boardVOs.clear()
        for (bean in lastBoardVOs) {
            // Copying again on restore keeps the snapshot unchanged, so it can be restored more
            // than once.
            boardVOs.add(bean.copy())
        }
        replaceList = ArrayList(lastReplaceList)
        taskIdList = ArrayList(lastTaskIdList)
        // The current page is clamped into range. For example, current 4 with a restored snapshot
        // of 3 pages becomes 2.
        if (currentPosition >= boardVOs.size) {
            currentPosition = Math.max(boardVOs.size - 1, 0)
        }
    }

    /**
     * Resets to a single empty page rather than leaving the lists empty. The snapshot lists are
     * not touched.
     */
    fun destroy() {
        boardVOs.clear()
        replaceList.clear()
        taskIdList.clear()
        currentPosition = 0
        addBoard()
    }

    /**
     * Worked example with 4 pages: if current is 2 and page 1 is removed, current becomes 1 and
     * still points at the same page. If current is 3 and page 3 is removed, current becomes 2. If
     * current is 2 and page 2 is removed, current stays 2, which is now the following page.
     */
    override fun removeBoard(position: Int) {
        boardVOs.removeAt(position)
        replaceList.removeAt(position)
        taskIdList.removeAt(position)
        if (currentPosition > position) {
            currentPosition--
        } else if (currentPosition == position && position == boardVOs.size) {
            currentPosition--
        }
    }

    /**
     * At the last page this does nothing and does not notify the UI.
     */
    override fun nextBoard() {
        if (currentPosition < boardVOs.size - 1) {
            currentPosition++
            iDrawBoardUIManager?.updateUI()
        }
    }

    override fun previousBoard() {
        if (currentPosition > 0) {
            currentPosition--
            iDrawBoardUIManager?.updateUI()
        }
    }

    /**
     * Stores the position without checking its range and always notifies the UI.
     */
    override fun selectBoard(position: Int) {
        currentPosition = position
        iDrawBoardUIManager?.updateUI()
    }

    /**
     * Appends a page with the white-background sentinel, replace set to true and an empty task id,
     * then makes it the active page. When the page count is already at maxNum, nothing changes,
     * including currentPosition.
     */
    override fun addBoard() {
        if (boardVOs.size >= maxNum) {
            return
        }
        boardVOs.add(
            BoardVO(
                createIShapeBean(), DEFAULT_BACKGROUND_PATH,
                true, ""
            )
        )
        replaceList.add(true)
        taskIdList.add("")

        currentPosition = boardVOs.size - 1
    }

    fun setTaskId(taskId: String) {
        taskIdList.set(currentPosition, taskId)
    }

    /**
     * Every list is a CopyOnWriteArrayList. Its iterators work on a snapshot, so a drawing loop
     * does not throw ConcurrentModificationException if shapes are added while it runs.
     */
    private fun createIShapeBean(): ShapeVO {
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
     * Also marks the current page for regeneration. initBackgroundBitmapPath sets the path without
     * touching the flag.
     */
    fun setBackgroundBitmapPath(bitmapPath: String) {
        boardVOs[currentPosition].backgroundBitmapPath = bitmapPath
        replaceList.set(currentPosition, true)
    }

    fun setOriginBackgroundBitmapPath(bitmapPath: String) {
        boardVOs[currentPosition].originBackgroundBitmapPath = (bitmapPath)
    }

    /**
     * Reads and writes the enhanced flag of the current page only.
     */
    fun setEnhanced(enhanced: Boolean) {
        boardVOs[currentPosition].enhanced = enhanced
    }

    fun getEnhanced(): Boolean {
        return boardVOs[currentPosition].enhanced
    }

    fun setOriBgWithShapesPath(path: String) {
        boardVOs[currentPosition].oriBgWithShapesPath = path
    }

    fun getOriBgWithShapesPath(): String {
        return boardVOs[currentPosition].oriBgWithShapesPath
    }

    fun getOriginBackgroundBitmapPath(index: Int): String {
        return boardVOs[index].originBackgroundBitmapPath
    }

    fun getCurrentOriginBackgroundBitmapPath(): String {
        return boardVOs[currentPosition].originBackgroundBitmapPath
    }

    fun initBackgroundBitmapPath(bitmapPath: String) {
        boardVOs[currentPosition].backgroundBitmapPath = bitmapPath
    }

    /**
     * Replaces the current page's entire shape object, including its cleared and redo lists.
     */
    fun initShapeVO(shapeVO: ShapeVO) {
        boardVOs[currentPosition].shapeVO = shapeVO
    }

    /**
     * Returns 32 random hex characters with no hyphens. The value is not stored anywhere.
     */
    fun getUUID(): String {
        return UUID.randomUUID().toString().replace("-", "")
    }

    /**
     * Reads and writes bgWithShapesPath of the current page only.
     */
    fun  setBgWithShapesPath(path: String) {
        boardVOs[currentPosition].bgWithShapesPath = path
    }

    fun getbgWithShapesPath(): String {
        return boardVOs[currentPosition].bgWithShapesPath
    }
}
