package com.renvivex.eclass.client.view.exam

/**
 * One state of the audio answer's recorder for AudioAttachmentButton.setData: recording (paused
 * = a progress sample with its position in ms and volume), finished (playing, with the file's
 * path), or neither (cancelled).
 */
class RecordInfo {
    var paused = false
    var playing = false
    var path: String? = null
    var position = 0L
    var volume = 0f
}
