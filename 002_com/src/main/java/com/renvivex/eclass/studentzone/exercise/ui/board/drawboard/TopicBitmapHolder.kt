/*
 * Holds one nullable Bitmap behind a lazily created instance: the holder getter creates
 * TopicBitmapHolder on first read, and the synchronized instance getter returns it, so callers
 * read and replace the same bitmap.
 */
package com.renvivex.eclass.studentzone.exercise.ui.board.drawboard

import android.graphics.Bitmap

class TopicBitmapHolder private constructor() {
    private var bitmap: Bitmap? = null

    fun getBitmap(): Bitmap? {
        return bitmap
    }

    fun setBitmap(bitmap: Bitmap?) {
        this.bitmap = bitmap
    }

    companion object {
        private var holder: TopicBitmapHolder? = null
            get() {
                if (field == null) {
                    field = TopicBitmapHolder()
                }
                return field
            }

        @get:Synchronized
        val instance: TopicBitmapHolder
            get() {
                return holder!!
            }
    }
}
