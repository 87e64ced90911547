package com.renvivex.eclass.studentzone.exercise.ui.board.drawboard;

import com.renvivex.eclass.studentzone.vo.drawboard.BoardVO;
import com.renvivex.libpostil.shape.ShapeVO;

import java.util.List;

/**
 * The board commands of IDrawBoardsController and the pages' data that the preview reads.
 */
public interface IDrawBoards extends IDrawBoardsController {

    List<BoardVO> getBoardVOs();

    ShapeVO getShapeVO(int index);

    String getBackgroundBitmapPath(int index);
}
