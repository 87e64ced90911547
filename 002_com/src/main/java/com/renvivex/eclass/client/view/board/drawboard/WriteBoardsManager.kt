/*
 * Manages a whiteboard of at most five pages as parallel lists indexed by page, where shapes,
 * background path, replace flag and task ID stay aligned while previews are registered separately
 * and may be fewer. currentPosition selects the page that the current-page getters and setters act
 * on, and addPage, removeAt, swap, next and previous move it. renderPage composites one page into
 * a bitmap: a background layer first, then the page's shapes drawn onto a shared transparent cache
 * bitmap and copied on top. Construction leaves one empty page, and clear restores that state.
 */
package com.renvivex.eclass.client.view.board.drawboard

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import android.util.Log

import com.renvivex.eclass.client.EClassModule
import com.renvivex.eclass.client.R
import com.renvivex.eclass.client.utils.SystemUtil
import com.renvivex.eclass.client.utils.ToastUtils
import com.renvivex.eclass.client.view.board.IPreview
import com.renvivex.libpostil.ShapeUtils
import com.renvivex.libpostil.interfaces.IShape
import com.renvivex.libpostil.shape.ShapeVO

import java.lang.ref.SoftReference
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList

class WriteBoardsManager{

    private val shapeVOs = ArrayList<ShapeVO>()
    private val previews = ArrayList<IPreview>()
    /**
     * Holds either a file path or the marker "default_background_path", which renderPage treats as
     * a plain white page.
     */
    private val backgroundBitmapPaths = ArrayList<String>()
    //初始背景
    private val emptyBitmap = Bitmap.createBitmap(SystemUtil.getScreenWidth(),SystemUtil.getScreenHeight(),Bitmap.Config.ARGB_8888)
    /**
     * Reused by every default-background render, so a bitmap returned for one page is overwritten
     * by the next such render; the emptyBitmap field keeps it strongly reachable.
     */
    private var defaultBackgroundRef = SoftReference(emptyBitmap)
    //是否更换背景
    private var replaceList = ArrayList<Boolean>()
    //task ID
    private var taskIdList = ArrayList<String>()
    private var tempCanvas: Canvas?=null
    private var screenWidth = 0
    private var screenHeight = 0
    /**
     * Shape layer shared by all pages; each render clears it first, so its content is only valid
     * until the next render.
     */
    private var cacheBitmap: Bitmap
    private var cacheBitmapRef: SoftReference<Bitmap>
    private var cacheCanvas: Canvas
    private val offsetX = 128f
    private val offsetY = 132f

    var currentPosition : Int = 0

    init {
        defaultBackgroundRef.get()?.eraseColor(Color.parseColor("#FFFFFF"))
        screenWidth = SystemUtil.getScreenWidth()
        screenHeight = SystemUtil.getScreenHeight()
        cacheBitmap = Bitmap.createBitmap(SystemUtil.getScreenWidth(), SystemUtil.getScreenHeight(), Bitmap.Config.ARGB_4444)
        cacheBitmapRef = SoftReference(cacheBitmap)
        cacheCanvas = Canvas(cacheBitmapRef.get())
        // The lists are always empty here, so construction creates page 0 and selects it.
        if(shapeVOs.size == 0)
            addPage()
    }

    fun getShapeVOCount(): Int {
        return shapeVOs.size
    }

    fun getCurrentShapeVO(): ShapeVO {
        return shapeVOs[currentPosition]
    }

    fun getShapeVO(index:Int):ShapeVO{
        return shapeVOs[index]
    }

    fun setReplaceFlag(position: Int, flag: Boolean){
        replaceList[position] = flag
    }

    fun getBackgroundBitmapPath(position: Int) :String{
        return backgroundBitmapPaths[position]
    }

    fun getTaskId(position:Int):String{
        return taskIdList[position]
    }

    fun isReplaceFlag(position: Int) : Boolean{
        return replaceList[position]
    }

    fun markAllReplace(){
        for (i in 0 until replaceList.size) {
            replaceList[i] = true
        }
    }

    fun getCurrentPreview() :IPreview?{
        // Previews are registered apart from pages, so a page index may have no preview yet.
        return if (currentPosition < previews.size) {
            previews[currentPosition]
        } else {
            null
        }
    }

    fun getCurrentBackgroundBitmapPath() : String{
        return backgroundBitmapPaths[currentPosition]
    }
    /**
     * 绘制某一页
     */
    fun renderPage(position: Int, backgroundBitmap: Bitmap?, drawBackgroundFlag: Boolean): Bitmap? {
        // A custom background gets a fresh white bitmap per call, scaled by drawBackground;
        // backgroundBitmap and drawBackgroundFlag only affect the default-background branch.
        val path = backgroundBitmapPaths[position]
        if (path!="default_background_path") {
            val bitmap = Bitmap.createBitmap(SystemUtil.getScreenWidth(), SystemUtil.getScreenHeight(), Bitmap.Config.ARGB_8888)
            bitmap.eraseColor(Color.parseColor("#FFFFFF"))
            tempCanvas = Canvas(bitmap)
            drawBackground(tempCanvas!!, path)

            // Clearing the shared cache first keeps shapes of the previously rendered page out of
            // this one.
            cacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            ShapeUtils.drawShapes(shapeVOs[position].shapes, cacheCanvas, RectF(0f, 0f, SystemUtil.getScreenWidth().toFloat(), SystemUtil.getScreenHeight().toFloat()))

            tempCanvas!!.drawBitmap(cacheBitmap, null, RectF(0f, 0f, SystemUtil.getScreenWidth().toFloat(), SystemUtil.getScreenHeight().toFloat()), null)

           return bitmap
        } else {
            defaultBackgroundRef.get()?.eraseColor(Color.parseColor("#FFFFFF"))
            tempCanvas = Canvas(defaultBackgroundRef.get())

            cacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

            // The passed bitmap is drawn at its own size, shifted by offsetX and offsetY; save and
            // restore keep that translation from moving the shape layer.
            if (drawBackgroundFlag && backgroundBitmap != null) {
                tempCanvas!!.save()
                tempCanvas!!.translate(offsetX, offsetY)
                tempCanvas!!.drawBitmap(backgroundBitmap, null, RectF(0f, 0f, backgroundBitmap.width.toFloat(), backgroundBitmap.height.toFloat()), null)
                tempCanvas!!.restore()
            }
            ShapeUtils.drawShapes(shapeVOs[position].shapes, cacheCanvas, RectF(0f, 0f, SystemUtil.getScreenWidth().toFloat(), SystemUtil.getScreenHeight().toFloat()))
            tempCanvas!!.drawBitmap(cacheBitmapRef.get(), null, RectF(0f, 0f, SystemUtil.getScreenWidth().toFloat(), SystemUtil.getScreenHeight().toFloat()), null)
            return defaultBackgroundRef.get()
        }
    }

    private fun drawBackground(canvas: Canvas, path: String) {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        // With inJustDecodeBounds set, this call only fills outWidth and outHeight, so the image
        // size is known before pixels are loaded.
        BitmapFactory.decodeFile(path, options)

        // 计算拉伸至全屏的比例
        val scaleX = options.outWidth / SystemUtil.getScreenWidth().toFloat()
        val scaleY = options.outHeight / SystemUtil.getScreenHeight().toFloat()
        val scale = if(scaleX > scaleY) scaleX else scaleY

        // 把图拉伸为全屏
        options.inJustDecodeBounds = false
        // The larger ratio is truncated to a sample size: a 3840x2160 image on a 1920x1080 screen
        // gives 2 and decodes at 1920x1080; images no larger than the screen give 0 or 1, which
        // BitmapFactory treats as no subsampling.
        options.inSampleSize = scale.toInt()

        // If decoding fails, a 1x1 placeholder is used after logging and showing a damaged-photo
        // toast, so the page still renders.
        val photo: Bitmap? = BitmapFactory.decodeFile(path, options)?:Bitmap.createBitmap(1,1,Bitmap.Config.ARGB_8888)?.let {
            Log.e(TAG, "decodeFile error,path:" + path)
            ToastUtils.showToast(EClassModule.getContext(), R.string.photo_damage)
            it
        }

        canvas.drawColor(Color.WHITE)
        val hScale = photo!!.width.let {
            SystemUtil.getScreenWidth() / it.toFloat()
        }
        val vScale = photo!!.height.let {
            SystemUtil.getScreenHeight() / it.toFloat()
        }
        // The smaller ratio fits the whole image inside the screen and centers it: a 1000x500
        // photo on 1920x1080 gives 1.92, so it is drawn 1920x960 with 60-pixel white bands above
        // and below.
        val total = if (hScale < vScale) hScale else vScale
        val width = total * photo!!.width
        val height = total * photo!!.height
        canvas.drawBitmap(photo, null, Rect(
            (SystemUtil.getScreenWidth() - width).toInt() / 2,
            (SystemUtil.getScreenHeight() - height).toInt() / 2,
            (SystemUtil.getScreenWidth() + width).toInt() / 2,
            (SystemUtil.getScreenHeight() + height).toInt() / 2
        ), null)
    }

    /**
     * 增删改查
     * 包含清空板书，页面交换  删除页面，上一页 下一页 添加一页
     */

    fun clear() {
        shapeVOs.clear()
        previews.clear()
        backgroundBitmapPaths.clear()
        replaceList.clear()
        taskIdList.clear()
        currentPosition = 0
        // Leaves one fresh page selected, as after construction.
        addPage()
    }

    fun swap(firstIndex: Int, secondIndex: Int) {
        Collections.swap(shapeVOs, firstIndex, secondIndex)
        // Previews are only swapped when both indices have one, since that list can be shorter
        // than the page lists.
        if (firstIndex < previews.size && secondIndex < previews.size) {
            Collections.swap(previews, firstIndex, secondIndex)
        }
        Collections.swap(backgroundBitmapPaths, firstIndex, secondIndex)
        Collections.swap(replaceList, firstIndex, secondIndex)
        Collections.swap(taskIdList, firstIndex, secondIndex)
        // The selection follows the moved page: swapping 0 and 2 while page 0 is current makes 2
        // current.
        if (currentPosition == firstIndex) {
            currentPosition = secondIndex
        } else if (currentPosition == secondIndex) {
            currentPosition = firstIndex
        }
    }

    fun removeAt(position : Int) {
        shapeVOs.removeAt(position)
        if (position < previews.size) {
            previews.removeAt(position)
        }
        backgroundBitmapPaths.removeAt(position)
        replaceList.removeAt(position)
        taskIdList.removeAt(position)
        // Later pages shift down, so a selection past the removed page moves back one: removing
        // page 1 while on 3 selects 2.
        if (currentPosition > position) {
            currentPosition--
        } else if (currentPosition == position && position == shapeVOs.size) {
            // the removed page was the last one, step back onto the new last page
            currentPosition--
        }
    }

    fun next() {
        // Both moves stop at the ends instead of wrapping.
        if (currentPosition < shapeVOs.size - 1) {
            currentPosition++
        }
    }

    fun previous() {
        if (currentPosition > 0) {
            currentPosition--
        }
    }

    fun addPage() {
        //限制出现5页
        if (shapeVOs.size >= 5) return
        // At the cap the request is silently dropped; otherwise the new page starts with replace
        // set, an empty task ID and the default background, and becomes current.
        shapeVOs.add(createShapeVO())
        replaceList.add(true)
        taskIdList.add("")
        currentPosition = shapeVOs.size - 1
        backgroundBitmapPaths.add("default_background_path")
    }

    fun addTaskId(taskId: String){
        // Overwrites the task ID of the selected page only.
        taskIdList[currentPosition] = taskId
    }

    private fun createShapeVO(): ShapeVO {
        val shapeVO = ShapeVO()
        // CopyOnWriteArrayList iterators work on a snapshot, so the lists can be iterated while
        // shapes are added without ConcurrentModificationException.
        val shapes = CopyOnWriteArrayList<IShape>()
        val clearShapes = CopyOnWriteArrayList<IShape>()
        val actionShapes = CopyOnWriteArrayList<IShape>()
        val lastShapes = CopyOnWriteArrayList<IShape>()

        shapeVO.shapes = shapes
        shapeVO.clearedShapes = clearShapes
        shapeVO.redoShapes = actionShapes
        shapeVO.lastCompleteShapes = lastShapes

        return shapeVO
    }

    fun addPreview(preview: IPreview) {
        // Previews are appended in registration order, not by page index, so matching pages relies
        // on callers adding them in page order; duplicates and a sixth preview are ignored.
        if (previews.size >= 5 || previews.contains(preview)) return
        previews.add(preview)
    }

    fun setBackgroundBitmapPath(bitmapPath: String) {
        backgroundBitmapPaths[currentPosition] = bitmapPath
        // Marks the current page's background for replacement; setBackgroundPath below changes the
        // path without touching this flag.
        replaceList[currentPosition] = true
    }

    fun setBackgroundPath(bitmapPath: String){
        backgroundBitmapPaths[currentPosition] = bitmapPath
    }

    fun setShapeVO(shapeVO: ShapeVO){
        shapeVOs[currentPosition] = shapeVO
    }
    companion object {
        private const val TAG = "WriteBoardsManager"
    }
}
