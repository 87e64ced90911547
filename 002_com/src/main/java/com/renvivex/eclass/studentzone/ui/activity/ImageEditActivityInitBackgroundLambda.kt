/*
 * Restores the image editor's boards from a thumbnail list, either fresh from each thumbnail's
 * background or from board state stored for the task and question. It configures drawBoardsManager
 * board by board and keeps a snapshot of each restored state in originalBoardVOMap. Then, on the
 * main dispatcher, it loads the current background and the origin byte array.
 */
package com.renvivex.eclass.studentzone.ui.activity

import com.renvivex.eclass.studentzone.vo.drawboard.BoardThumbVO

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 *@description: 初始化背景图片
 */
internal fun ImageEditActivity.initBackgroundLambda(scope: CoroutineScope, list: MutableList<BoardThumbVO>) {
    // Both ids are force-unwrapped. When the returned map is null, no board is configured, yet the
    // main-thread loading below still runs.
    val boardVOMap = drawBoardViewModel.getBoardVOMap(drawBoardActivityVO?.taskId!!, drawBoardActivityVO?.questionId!!)
    boardVOMap?.let {
        // The first thumbnail picks the mode: with no stored entry for its background path, every
        // thumbnail is set up from scratch. Reading list[0] requires a non-empty list.
        val boardVO = it[list[0].backgroundPath]
        if (boardVO == null) {
            drawBoardsManager?.initBackgroundBitmapPath(list[0].backgroundPath)
            drawBoardsManager?.setTaskId(list[0].taskId)
            drawBoardsManager?.initReplace(0, list[0].replace)
            // Board 0 already exists, so only indices from 1 get addBoard before their setters; a
            // one-item list skips this loop.
            for (i in 1 until list.size) {
                drawBoardsManager?.addBoard()
                drawBoardsManager?.initBackgroundBitmapPath(list[i].backgroundPath)
                drawBoardsManager?.setTaskId(list[i].taskId)
                drawBoardsManager?.initReplace(i, list[i].replace)
            }
        } else {
            // Stored boards reopen on their shapes-composited background, with replace forced to
            // false.
            drawBoardsManager?.initBackgroundBitmapPath(boardVO.bgWithShapesPath)
            drawBoardsManager?.setBgWithShapesPath(boardVO.bgWithShapesPath)
            drawBoardsManager?.setTaskId(list[0].taskId)
            drawBoardsManager?.setOriginBackgroundBitmapPath(boardVO.originBackgroundBitmapPath)
            drawBoardsManager?.initReplace(0, false)
            drawBoardsManager?.setOriBgWithShapesPath(boardVO.oriBgWithShapesPath)
            drawBoardsManager?.setEnhanced(boardVO.enhanced)
            // The createBoardVO result is stored rather than boardVO itself, keyed by the
            // thumbnail's background path.
            originalBoardVOMap[list[0].backgroundPath] = createBoardVO(boardVO)
            for (i in 1 until list.size) {
                val vo = boardVOMap[list[i].backgroundPath]
                // A later thumbnail with no stored entry gets no board, so fewer boards than list
                // items can exist while initReplace still receives index i.
                vo?.let {
                    drawBoardsManager?.addBoard()
                    drawBoardsManager?.initBackgroundBitmapPath(it.bgWithShapesPath)
                    drawBoardsManager?.setBgWithShapesPath(it.bgWithShapesPath)
                    drawBoardsManager?.setOriginBackgroundBitmapPath(it.originBackgroundBitmapPath)
                    drawBoardsManager?.setEnhanced(it.enhanced)
                    drawBoardsManager?.setOriBgWithShapesPath(it.oriBgWithShapesPath)
                    drawBoardsManager?.setTaskId(list[i].taskId)
                    drawBoardsManager?.initReplace(i, false)
                    originalBoardVOMap[list[i].backgroundPath] = createBoardVO(it)
                }
            }
        }
    }

    // Runs after every board above is configured; the current background loads before the origin
    // bytes.
    scope.launch(Dispatchers.Main) {
        initCurrentBackground()
        initOriginByteArray()
    }
}
