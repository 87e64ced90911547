/*
 * Base callback for update checks: results arrive as a status code with an optional update, and
 * network refusals as an error code; both defaults only log.
 */
package com.evrebex.myou.update;

import com.evrebex.myou.update.model.Update;
import com.evrebex.util.LogUtil;

/**
 *    更新监听回调
 */
public abstract class MengYouUpdateListener {

    /**
     * 检查更新回调
     * @param updateStatus
     * @param update
     */
    public void onUpdateReturned(int updateStatus, Update update){
        LogUtil.i("onUpdateReturned() updateStatus=" + updateStatus + " update=" + (update == null ? "" : update.toString()));
    }

    public void onUpdateError(int code) {
        LogUtil.i("Network is unavailable");
    }

}
