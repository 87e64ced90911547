package com.renvivex.eclass.client.utils.media

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager

/**
 * Tells its listener the media volume each time the system's volume changes (the volume keys),
 * while it is registered.
 */
class VolumeChangeObserver(private val context: Context) {

    interface VolumeChangeListener {
        fun onVolumeChanged(newVolume: Int)
    }

    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private var listener: VolumeChangeListener? = null
    private var registered = false

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.getIntExtra(EXTRA_VOLUME_STREAM_TYPE, -1) == AudioManager.STREAM_MUSIC) {
                listener?.onVolumeChanged(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
            }
        }
    }

    fun setVolumeChangeListener(listener: VolumeChangeListener) {
        this.listener = listener
    }

    fun getMaxVolume(): Int = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)

    fun registerReceiver() {
        context.registerReceiver(receiver, IntentFilter(VOLUME_CHANGED_ACTION))
        registered = true
    }

    fun unregisterReceiver() {
        if (registered) context.unregisterReceiver(receiver)
        registered = false
    }

    companion object {
        private const val VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION"
        private const val EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE"
    }
}
