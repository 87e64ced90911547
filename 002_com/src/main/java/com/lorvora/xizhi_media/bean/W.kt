/*
 * Gson target for one word slot, whose cw list holds its candidates.
 */
package com.lorvora.xizhi_media.bean

import android.support.annotation.Keep

@Keep
data class W(var bg: Int, var cw: List<Cw>) {
    /**
     * Builds a new list of each candidate's w in cw order on every read.
     */
    val paragraphList: ArrayList<String>
        get() {
            val paragraphList = arrayListOf<String>()
            cw.forEach {
                paragraphList.add(it.w)
            }
            return paragraphList
        }
}
