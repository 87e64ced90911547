package com.evrebex.myou.update;

import com.evrebex.myou.update.model.Update;

/**
 * Listen to update api response
 *
 */
public interface OnUpdateListener {
    /**
     * Called when error happens in communication with server
     *
     * @param errorCode
     */
    void onUpdateError(int errorCode);

    /**
     * Called get update info from server successfully
     *
     * @param state
     * @param update
     */
    void onUpdateReturned(int state, Update update);
}
