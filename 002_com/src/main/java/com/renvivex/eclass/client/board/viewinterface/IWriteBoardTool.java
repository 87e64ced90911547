/*
 * Minimal contract for a writing-board tool that can be shown or hidden.
 */
package com.renvivex.eclass.client.board.viewinterface;

public interface IWriteBoardTool {

    void show();

    void hide();
}
