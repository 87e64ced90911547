/*
 * Immutable holder for one board page: its shapes, optional preview, background image path,
 * replace flag and task ID, all set once by the single constructor.
 */
package com.renvivex.eclass.client.view.board.drawboard

import com.renvivex.eclass.client.view.board.IPreview
import com.renvivex.libpostil.shape.ShapeVO

class BoardVO{

     val shapeVO : ShapeVO
     val preview :IPreview ?
     val backgroundBitmapPath : String
     val replace : Boolean
     val taskId : String

    constructor(shapeVO: ShapeVO,preview:IPreview?, backgroundBitmapPath : String,replace:Boolean,taskId:String) {
        this.shapeVO = shapeVO
        this.preview = preview
        this.backgroundBitmapPath = backgroundBitmapPath
        this.replace = replace
        this.taskId = taskId
    }
}
