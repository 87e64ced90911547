/*
 * Runs Runnables on one shared cached pool that creates threads on demand.
 */
package com.lantara.xizhi_common.utils

import java.util.concurrent.Executors

class XizhiThreadPool{
    companion object {
        private val pool = Executors.newCachedThreadPool()
        fun execute(runnable: Runnable){
            pool.execute(runnable)
        }
    }

}
