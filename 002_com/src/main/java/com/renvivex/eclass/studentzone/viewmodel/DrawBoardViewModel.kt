/*
 * Holds a drawing board's display state in LiveData and stores board data for each question in the
 * database through DrawBoardDao. saveBoardVOMap writes one cache row for each map entry, keyed by
 * task, question and mapping path, with the BoardVO serialized by converterClassInfo.
 * getBoardVOMap reads those rows back with revertClassInfo. setDrawBoard copies one board's fields
 * into the LiveData that observers watch. When the database is absent, saves do nothing and loads
 * return an empty map.
 */
package com.renvivex.eclass.studentzone.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

import com.renvivex.eclass.studentzone.repository.db.StudentDBHelper
import com.renvivex.eclass.studentzone.repository.db.dao.DrawBoardDao
import com.renvivex.eclass.studentzone.repository.model.DrawBoardCache
import com.renvivex.eclass.studentzone.ui.board.IPreview
import com.renvivex.eclass.studentzone.vo.drawboard.BoardVO
import com.renvivex.libpostil.shape.ShapeVO

import java.io.IOException

class DrawBoardViewModel : ViewModel() {
    private val shapeVOs = ArrayList<ShapeVO>()
    var subjectName: String? = null
    var shapeVO = MutableLiveData<ShapeVO>()
    var preview = MutableLiveData<IPreview>()
    var backgroundBitmapPath = MutableLiveData<String>()
    var replace = MutableLiveData<Boolean>()
    var taskId = MutableLiveData<String>()

    /**
     * Null when StudentDBHelper.db is null; every access below uses a safe call.
     */
    val drawBoardDao: DrawBoardDao? = StudentDBHelper.db?.drawBoardDao()

    val writeBoardsNum: Int
        get() = shapeVOs.size

    fun saveBoardVOMap(taskId: String, questionId: String, data: HashMap<String, BoardVO>) {
        data.entries.forEach {
            val drawBoardCache = DrawBoardCache()
            drawBoardCache.taskId = taskId
            drawBoardCache.questionId = questionId
            drawBoardCache.mappingPath = it.key
            drawBoardCache.boardVO = BoardVO.converterClassInfo(it.value)
            drawBoardDao?.insertDB(drawBoardCache)
        }
    }

    @Throws(IOException::class, ClassNotFoundException::class)
    fun getBoardVOMap(taskId: String, questionId: String): HashMap<String, BoardVO>? {
        val data = HashMap<String, BoardVO>()
        val entries = drawBoardDao?.getDrawBoardCache(taskId, questionId)
        entries?.forEach {
            // A row with an empty stored string becomes a blank board with a new ShapeVO and an
            // empty background path instead of being deserialized.
            data[it.mappingPath] = if (it.boardVO.isEmpty()) BoardVO(ShapeVO(), backgroundBitmapPath = "") else BoardVO.revertClassInfo(it.boardVO)
        }
        // Never null despite the nullable return type: with no rows or no database the map is just
        // empty.
        return data
    }

    fun clearData() {
        // Only the shape is cleared; the background path, replace flag and task id keep their last
        // values.
        shapeVO.value = null
    }

    fun setDrawBoard(boardVO: BoardVO) {
        this.shapeVO.value = boardVO.shapeVO
        this.backgroundBitmapPath.value = boardVO.backgroundBitmapPath
        this.replace.value = boardVO.replace
        this.taskId.value = boardVO.taskId
    }
}
