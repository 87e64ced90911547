/*
 * Board view contract that adds a redraw-after-change call and a receiver for background thread
 * messages.
 */
package com.renvivex.eclass.client.board.viewinterface;

import android.os.Message;

import com.renvivex.libpostil.interfaces.IBoard;

public interface IDrawBoard extends IBoard {

    void changeBoardAndRedraw();

    void handleThreadMessage(Message msg);
}
