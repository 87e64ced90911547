/*
 * Logs alias operation results reported by the push library under the "RenvivexPush" tag, with no
 * other handling.
 */
package com.renvivex.eclass.studentzone.push

import com.renvivex.eclass.studentzone.common.Logger
import com.renvivex.library.push.model.OperationResult

/**
 * Receives the results of push alias operations.
 */
class PushOperationReceiver : com.renvivex.library.push.RenvivexPushOperationReceiver() {
  override fun onAliasResult(operationResult: OperationResult) {
    Logger.log("RenvivexPush", "alias is operated, current alias: ${operationResult}.alias")
  }
}
