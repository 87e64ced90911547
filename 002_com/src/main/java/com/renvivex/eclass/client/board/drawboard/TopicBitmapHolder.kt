package com.renvivex.eclass.client.board.drawboard

import android.graphics.Bitmap

class TopicBitmapHolder private constructor() {

    private var bitmap: Bitmap? = null

    fun getBitmap(): Bitmap? {
        return bitmap
    }

    fun setBitmap(b: Bitmap?) {
        // Passing null clears the held bitmap.
        bitmap = b
    }

    /*
     * In Kotlin, all classes are final by default, as are their properties and methods.
     * It means that they cannot be overridden by subclasses or child objects.
     * To allow it, you need to declare it with the open keyword.
     * Static members are also placed in an object.
     */
    companion object {

        private var holder: TopicBitmapHolder? = null

        /**
         * Not synchronized itself, so read it only through instance.
         */
        private val orCreateInstance: TopicBitmapHolder?
            get() {
                if (holder == null) {
                    holder = TopicBitmapHolder()
                }
                return holder
            }

        val instance: TopicBitmapHolder
            /**
             * Synchronized so that concurrent first calls create only one holder. The getter never
             * returns null, so the !! cannot throw.
             */
            @Synchronized
            @JvmName("instance")
            get() = orCreateInstance!!
    }


}
