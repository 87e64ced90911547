/*
 * Implements the draw-board controller by forwarding page selection, removal, moves, adds and
 * navigation to an attached DrawBoardViewModel, and logs an analytics event for add, next and
 * previous. setDrawBoardViewModel must be called first: until then most calls do nothing and
 * getBoardThumbs throws. The class also sets page backgrounds and derives the page cap from the
 * activity data. On construction it makes sure a photo folder exists under the public DCIM
 * directory.
 */
package com.renvivex.eclass.studentzone.exercise.viewmodel

import android.arch.lifecycle.ViewModel
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import android.os.Environment

import com.renvivex.eclass.studentzone.exercise.ui.board.drawboard.IDrawBoardsController
import com.renvivex.eclass.studentzone.friday.FridayUtil
import com.renvivex.eclass.studentzone.vo.drawboard.BoardVO

import java.io.File

class WriteAnswerViewModel : ViewModel(), IDrawBoardsController {

    private val photoDirectory: String
    private var imagePaths = ArrayList<String>()
    private var pendingPath = ""

    private var drawBoardViewModel: DrawBoardViewModel? = null
    /**
     * Base page cap, before updateMaxPage adjusts it for exited pages and existing thumbnails.
     */
    private val maxPageCount = 5

    init {
        val temp = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString()
        photoDirectory = "$temp/EasiClass/photo/"

        val directory = File(photoDirectory)

        // mkdirs also creates any missing parent folders, and nothing is done if the folder
        // already exists.
        if (!directory.exists()) {
            directory.mkdirs()
        }
    }

    override fun selectBoard(index: Int) {
        drawBoardViewModel?.switchPage(index)
    }

    override fun removeBoard(index: Int) {
        drawBoardViewModel?.removePage(index)
    }

    override fun moveBoard(fromPosition: Int, toPosition: Int) {
        drawBoardViewModel?.movePage(fromPosition, toPosition)
    }

    fun markAllPagesSelected() {
        drawBoardViewModel?.let {
            it.drawBoardsManager?.markAllSelected()
            // The change flag is set before notifying, so the notification runs with isChanged
            // already true.
            it.isChanged = true
            it.onBoardChanged()
        }
    }

    /**
     * 设置背景图
     */
    fun setBackgroundBitmap(bitmap: Bitmap) {
        drawBoardViewModel?.let {
            // Copies the source into a new ARGB_8888 bitmap of the same size, so the view model
            // holds its own mutable bitmap rather than the caller's.
            it.backgroundBitmap = Bitmap.createBitmap(bitmap.width,
                    bitmap.height, Bitmap.Config.ARGB_8888)
            val bitmapCanvas = Canvas(it.backgroundBitmap)
            bitmapCanvas.drawBitmap(bitmap, null,
                    RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat()), null)
        }
    }

    fun setBackgroundPath(backgroundPath: String) {
        drawBoardViewModel?.drawBoardsManager?.setBoardBackground(backgroundPath)
        drawBoardViewModel?.updateBackgroundPath(backgroundPath)
    }

    override fun addBoard() {
        drawBoardViewModel?.addPage()
        FridayUtil.trackEvent("pad_subjective_item_add_page_click")
    }

    override fun nextBoard() {
        drawBoardViewModel?.nextPage()
        FridayUtil.trackEvent("pad_subjective_item_next_page_click")
    }

    override fun previousBoard() {
        drawBoardViewModel?.previousPage()
        FridayUtil.trackEvent("pad_subjective_item_pre_page_click")
    }

    /**
     * 刷新最大页面数
     */
    fun updateMaxPage() {
        drawBoardViewModel?.let {
            it.activityVO?.let {
                it.let { activityVO ->
                    val sum = maxPageCount - activityVO.exitNum + it.boardThumbVOList.size

                    drawBoardViewModel?.indexLiveData?.postValue(sum)
                    // postValue applies later on the main thread, so the computed sum is passed
                    // to the board manager directly.
                    drawBoardViewModel?.drawBoardsManager?.setMaxBoards(sum)
                }
            }
        }
    }

    fun hasCustomBackground(): Boolean {//返回值为true，有自定义background存在，false:无
        val origin = drawBoardViewModel?.drawBoardsManager?.getCurrentBackgroundBitmapPath()
        // With no view model attached, origin is null, which also yields true.
        return origin != "default_background_path"
    }

    fun getBoardThumbs(): List<BoardVO> {
        // The !! throws NullPointerException when no view model or board manager is attached.
        return drawBoardViewModel?.drawBoardsManager!!.getBoardVOs()
    }

    fun setDrawBoardViewModel(viewModel: DrawBoardViewModel) {
        drawBoardViewModel = viewModel
    }
}
