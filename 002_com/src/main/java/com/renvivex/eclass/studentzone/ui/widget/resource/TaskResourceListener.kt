package com.renvivex.eclass.studentzone.ui.widget.resource

interface TaskResourceListener {

    /**
     * Called when the user taps the close view, after playback is released.
     */
    fun onCloseWin()
}
