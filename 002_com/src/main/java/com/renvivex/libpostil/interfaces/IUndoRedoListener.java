/*
 * Callback told separately whether undo and whether redo are currently possible.
 */
package com.renvivex.libpostil.interfaces;

public interface IUndoRedoListener {
    void onUndoStateChanged(boolean canUndo);

    void onRedoStateChanged(boolean canRedo);
}
