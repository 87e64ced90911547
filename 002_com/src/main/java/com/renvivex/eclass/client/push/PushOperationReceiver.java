/*
 * Logs the alias that the push library reports after an alias operation, such as the one
 * PushReceiver requests when the connection comes up.
 */
package com.renvivex.eclass.client.push;

import com.renvivex.library.push.RenvivexPushOperationReceiver;
import com.renvivex.library.push.model.OperationResult;
import com.renvivex.log.loglib.FLog;

public class PushOperationReceiver extends RenvivexPushOperationReceiver {

    @Override
    public void onAliasResult(OperationResult operationResult) {
        FLog.info("RenvivexPush", "alias is operated, current alias: " + operationResult.getAlias());
    }

}
