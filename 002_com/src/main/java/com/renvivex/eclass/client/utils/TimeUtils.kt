/*
 * Formats seconds under 3600 as zero-padded mm:ss, so 125 gives "02:05", and any longer duration
 * as a localized resource string.
 */
package com.renvivex.eclass.client.utils

import com.renvivex.eclass.client.EClassModule
import com.renvivex.eclass.client.R

object TimeUtils {

    @JvmStatic
    fun formatDuration(seconds: Int): String {
        return if (seconds < 3600) {
            "%02d:%02d".format(seconds / 60, seconds % 60)
        } else {
            EClassModule.getApplication().resources.getString(R.string.more_than_one_hour)
        }
    }

}
