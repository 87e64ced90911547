/*
 * Callback that receives each message handled on the background handler thread.
 */
package com.renvivex.eclass.client.board.drawboard;

import android.os.Message;

public interface HandlerThreadListener {

    void handleThreadMessage(Message msg);

}
