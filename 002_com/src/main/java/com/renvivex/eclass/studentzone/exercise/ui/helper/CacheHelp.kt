/*
 * Saves and restores draw-board state in a database table, one row per board, keyed by task,
 * question and a mapping path. Each row's BoardVO is stored as a string. saveBoards writes that
 * string with converterClassInfo, and the two loaders read it back with revertClassInfo,
 * substituting a default board when it is empty. deleteResourceById loads a task's boards in the
 * background and deletes the files they point to. Access goes through a single lazily created
 * instance.
 */
package com.renvivex.eclass.studentzone.exercise.ui.helper

import android.annotation.SuppressLint
import android.media.MediaScannerConnection
import android.util.Log
import com.renvivex.eclass.studentzone.exercise.InitContentProvider
import com.renvivex.eclass.studentzone.repository.db.StudentDBHelper
import com.renvivex.eclass.studentzone.repository.model.DrawBoardCache
import com.renvivex.eclass.studentzone.vo.drawboard.BoardVO
import com.renvivex.libpostil.shape.ShapeVO
import java.io.File
import java.io.IOException
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class CacheHelp private constructor() {

    companion object {
        private var TAG = "CacheHelp"

        /**
         * The synchronized lazy block creates exactly one instance even when first touched from
         * several threads. With the private constructor, this is the only way to obtain one.
         */
        val instance: CacheHelp by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            CacheHelp()
        }
    }


    /**
     * Null when there is no database. Loads then return empty maps and saves do nothing. Read at
     * each use: the helper reopens or switches the database (another user), which a kept DAO misses.
     */
    private val drawBoardDao get() = StudentDBHelper.database?.drawBoardDao()


    fun deleteResourceById(taskId: String) {
        // This returns immediately. The load and the deletions run later on the IO dispatcher in
        // GlobalScope, which is tied to no screen or lifecycle.
        GlobalScope.launch(Dispatchers.IO) {
            val drawBoards = loadByTask(taskId)
            drawBoards?.let {

                deleteFiles(it)
            }

        }
    }

    @SuppressLint("NewApi")
    private fun deleteFiles(data: HashMap<String, BoardVO>) {
        // Collects five paths per board: its four image paths, plus the map key (mappingPath),
        // which is also treated as a file path. For example, two boards produce ten delete
        // attempts. Empty strings are skipped by deleteFile.
        var files = mutableListOf<String>()

        //提取资源cache id
        data.entries.forEach {

            val cacheId = it.key
            val boardVO = it.value

            files.add(boardVO.backgroundBitmapPath)
            files.add(boardVO.bgWithShapesPath)
            files.add(boardVO.oriBgWithShapesPath)
            files.add(boardVO.originBackgroundBitmapPath)
            files.add(cacheId)

        }

        files.forEach {
            deleteFile(it)
        }


    }

    @Throws(IOException::class)
    fun loadByTask(taskId: String): HashMap<String, BoardVO>? {
        var result = HashMap<String, BoardVO>()

        drawBoardDao?.queryDrawBoardsByTask(taskId)?.let {
            it.forEach {

                // An empty stored string becomes a default board: an empty ShapeVO,
                // DEFAULT_BACKGROUND_PATH for the image paths, and an empty string for the fourth
                // argument.
                var boardVO = if (it.boardVO.length == 0) {
                    BoardVO(
                        ShapeVO(),
                        BoardVO.DEFAULT_BACKGROUND_PATH,
                        false,
                        "",
                        BoardVO.DEFAULT_BACKGROUND_PATH,
                        BoardVO.DEFAULT_BACKGROUND_PATH,
                        BoardVO.DEFAULT_BACKGROUND_PATH,
                        false
                    )
                } else {
                    BoardVO.revertClassInfo(it.boardVO)
                }
                result.put(it.mappingPath, boardVO)
            }
        }

        return result
    }

    @Throws(IOException::class)
    fun loadByTaskAndQuestion(taskId: String, questionId: String): HashMap<String, BoardVO>? {
        var result = HashMap<String, BoardVO>()

        drawBoardDao?.queryDrawBoardsByTaskAndQuestion(taskId, questionId)?.let {
            it.forEach {


                var boardVO = if (it.boardVO.length == 0) {
                    BoardVO(
                        ShapeVO(),
                        BoardVO.DEFAULT_BACKGROUND_PATH,
                        false,
                        "",
                        BoardVO.DEFAULT_BACKGROUND_PATH,
                        BoardVO.DEFAULT_BACKGROUND_PATH,
                        BoardVO.DEFAULT_BACKGROUND_PATH,
                        false
                    )
                } else {
                    BoardVO.revertClassInfo(it.boardVO)
                }
                result.put(it.mappingPath, boardVO)
            }
        }

        return result
    }


    fun deleteFile(filePath: String) {

        // A failed delete is only logged as result false, and the media scanner is still asked to
        // rescan the path afterwards.
        if (filePath.length > 0) {
            var file = File(filePath)
            var result = file.delete()

            Log.i(TAG, "delete $filePath \nresult: $result")

            MediaScannerConnection.scanFile(
                InitContentProvider.getAppContext(),
                arrayOf(filePath), null, null
            )
        }

    }

    /**
     * Inserts one row per map entry, with the key as mappingPath. If there is no database, every
     * insert is skipped without any error.
     */
    fun saveBoards(taskId: String, questionId: String, data: HashMap<String, BoardVO>) {

        data.forEach {
            var board = DrawBoardCache()
            board.taskId = taskId
            board.questionId = questionId
            board.mappingPath = it.key
            board.boardVO = BoardVO.converterClassInfo(it.value)

            drawBoardDao?.insertDrawBoard(board)
        }

    }
}
