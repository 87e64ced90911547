/*
 * Push library callback that only logs alias operation results under the shared RenvivexPush tag
 * and changes no state.
 */
package com.renvivex.eclass.studentzone.common.push

import com.renvivex.eclass.studentzone.common.Logger
import com.renvivex.library.push.RenvivexPushOperationReceiver
import com.renvivex.library.push.model.OperationResult

class PushOperationReceiver: RenvivexPushOperationReceiver() {
    companion object {
        private const val TAG = "RenvivexPush"
    }

    override fun onAliasOperated(operationResult: OperationResult) {
        Logger.i(TAG, "alias is operated, current alias: $operationResult.alias")
    }
}
