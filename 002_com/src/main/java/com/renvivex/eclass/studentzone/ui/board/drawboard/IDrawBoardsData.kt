package com.renvivex.eclass.studentzone.ui.board.drawboard

import com.renvivex.eclass.studentzone.vo.drawboard.BoardVO
import com.renvivex.libpostil.shape.ShapeVO

/**
 * <p>
 * 用于给预览提供相关数据
 * <p>
 */
interface IDrawBoardsData {
    //获取当前白板索引
    fun getCurrentIndex(): Int

    //获取白板总数
    fun getBoardsNum(): Int

    //获取制定位置的背景路径
    fun getBackgroundPath(index: Int): String

    //获取指定位置的shape图层
    fun getShapeVO(index: Int): ShapeVO

    //获取所有写字板数据
    fun getBoardVOs(): List<BoardVO>

}
