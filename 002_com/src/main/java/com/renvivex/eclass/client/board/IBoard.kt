/*
 * Declares the contract for a drawing board: pen colour and stroke width, touch input with a
 * preview flag, undo and redo with a listener, tool type, paint rectangles, rotation, redraw,
 * clearing, saving a bitmap to a file, and handling of thread messages. The interface sets no call
 * order, so how these members interact is up to each implementation.
 */
package com.renvivex.eclass.client.board

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF
import android.os.Message
import android.view.MotionEvent

import com.renvivex.libpostil.shape.ShapeVO
import com.renvivex.libpostil.interfaces.IShape
import com.renvivex.libpostil.interfaces.IState
import com.renvivex.libpostil.interfaces.IUndoRedoListener
import com.renvivex.libpostil.interfaces.ToolType

interface IBoard {

    var currentPenColor: Int

    /**
     * Read-only here; the width is changed through setCurrentStrokeWidth instead.
     */
    val currentPenStrokeWidth: Float

    fun setCurrentStrokeWidth(strokeWidth: Float)

    fun setUndoRedoListener(iUndoRedoListener: IUndoRedoListener)

    fun setBoardWidth(width: Int)

    fun cancel()

    fun onTouch(event: MotionEvent, isPreview: Boolean)

    fun undo()

    fun redo()

    fun complete()

    fun clear()

    fun updateToolType(toolType: ToolType)

    fun updateInitPaintRectF(initPaintRectF: RectF)

    fun updatePaintRectF(currentPaintRectF: RectF)

    fun destroy()

    fun saveToFile(filePath: String, bitmap: Bitmap)

    fun redrawAll()

    fun rotate(screenRotation: Int)

    fun getDrawingCanvas(): Canvas

    fun changeBoardAndRedraw(shapeVo: ShapeVO)

    fun handleThreadMessage(message: Message)

    fun startTransform(canvas: Canvas, isTransform: Boolean)

    fun requestRepaint(dirtyRect: Rect)

    //生成不可变shape，将shape通过canvas添加的board中
    fun dropNewShape(pShape: IShape, pState: IState)

    fun getPaintRect(): RectF

    fun drawShapesToCanvas(canvas: Canvas)
}
