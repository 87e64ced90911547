/*
 * Base for board input states: it keeps the board and shape store passed at construction, and
 * subclasses read them as protected fields.
 */
package com.renvivex.eclass.studentzone.ui.board.state;

import com.renvivex.libpostil.interfaces.IBoard;
import com.renvivex.libpostil.interfaces.IShapeStore;
import com.renvivex.libpostil.interfaces.IState;

public abstract class AbstractState implements IState {

    protected IBoard mBoard;
    protected IShapeStore mShapeStore;

    public AbstractState(IBoard board, IShapeStore shapeStore) {
        this.mBoard = board;
        this.mShapeStore = shapeStore;
    }

}
