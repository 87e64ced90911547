/*
 * Keeps one lazily created TopicBitmapHolder, whose topicBitmap field lets separate callers share
 * a single bitmap through get().
 */
package com.renvivex.eclass.studentzone.ui.board.drawboard

import android.graphics.Bitmap

class TopicBitmapHolder private constructor() {

    companion object {
        private var instance: TopicBitmapHolder? = null
            set(value) {
                field = value
            }
            get() {
                // The first read creates the instance, so get() never sees null.
                if (field == null)
                    field = TopicBitmapHolder()
                return field
            }

        @Synchronized
        fun get(): TopicBitmapHolder {
            return instance!!
        }
    }

    var topicBitmap: Bitmap? = null
}
