/*
 * Keeps one AudioStatusVO per key in a private map. addAudio creates each entry, and the mark and
 * progress methods then change that entry in place. Each change posts the same stored object to
 * statusLiveData, so observers receive the map's own instance rather than a snapshot. Calls for
 * blank or unregistered keys do nothing.
 */
package com.renvivex.eclass.studentzone.viewmodel

import android.arch.lifecycle.MutableLiveData
import com.renvivex.eclass.studentzone.vo.task.AudioStatusVO

class AudioPlayerViewModel : BaseViewModel() {
    val statusLiveData = MutableLiveData<AudioStatusVO>()

    var currentKey: String = ""
    var currentSource: String = ""
    private val statusMap = mutableMapOf<String, AudioStatusVO>()

    fun getStatus(key: String) = statusMap[key]

    /**
     * Uses value rather than postValue, so this must run on the main thread, unlike the other
     * methods, which post.
     */
    fun reset() {
        currentKey = ""
        currentSource = ""
        statusMap.clear()
        statusLiveData.value = null
    }

    /**
     * If the key already exists its entry stays untouched, so a second call with a different
     * audioUrl does not replace the stored link.
     */
    fun addAudio(key: String, audioUrl: String) {
        if (key.isBlank()) return
        var status = statusMap[key]
        if (status == null) {
            status = AudioStatusVO().apply {
                this.link = audioUrl
                this.status = 0
                this.playId = key
                this.position = 0L
            }

            statusMap[key] = status
        }
    }

    /**
     * postValue can be called from any thread, but rapid successive posts may coalesce, so an
     * observer might see only the final status.
     */
    fun markFinished(key: String) {
        if (key.isBlank()) return
        statusMap[key]?.let {
            it.status = 3
            statusLiveData.postValue(it)
        }
    }

    fun markPlaying(key: String) {
        if (key.isBlank()) return
        statusMap[key]?.let {
            it.status = 1
            statusLiveData.postValue(it)
        }
    }

    fun markPaused(key: String) {
        if (key.isBlank()) return
        statusMap[key]?.let {
            it.status = 2
            statusLiveData.postValue(it)
        }
    }

    /**
     * Unregistered keys are silently ignored here too, so an error for audio never added through
     * addAudio produces no notification.
     */
    fun markError(key: String) {
        if (key.isBlank()) return
        statusMap[key]?.let {
            it.status = -1
            statusLiveData.postValue(it)
        }
    }

    /**
     * Changes only the length and position, so the status code set by the last mark call is kept.
     */
    fun updateProgress(key: String, totalLength: Long, position: Long) {
        if (key.isBlank()) return
        statusMap[key]?.let {
            it.totalLength = totalLength
            it.position = position
            statusLiveData.postValue(it)
        }
    }

    companion object
}
