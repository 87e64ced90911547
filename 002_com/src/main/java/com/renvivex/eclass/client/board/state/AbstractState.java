/*
 * Base for board input states: it keeps the board and shape store given at construction so that
 * subclasses can draw on the board and record shapes.
 */
package com.renvivex.eclass.client.board.state;

import com.renvivex.eclass.client.board.IBoard;
import com.renvivex.libpostil.interfaces.IShapeStore;
import com.renvivex.libpostil.interfaces.IState;

public abstract class AbstractState implements IState {

    protected IBoard mBoard;
    protected IShapeStore mShapeStore;

    public AbstractState(IBoard board,IShapeStore shapeStore){
        mBoard = board;
        mShapeStore = shapeStore;
    }

}
