/*
 * Keeps one process-wide registration with ConnectivityManager and passes network availability
 * changes on to registered listeners. init registers the callback with a default NetworkRequest,
 * and release unregisters it. Listeners are added and removed on their own and are not cleared by
 * release. Every onAvailable is forwarded, while onLost is forwarded only when no other connected
 * network remains.
 */
package com.renvivex.eclass.studentzone.manager

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest

import com.renvivex.log.loglib.FLog

import java.util.concurrent.CopyOnWriteArrayList

import kotlin.LazyThreadSafetyMode

class NetworkListener {

    interface INetworkAvailableListener {
        fun onAvailable()
        fun onUnavailable()
    }

    private var manager: ConnectivityManager? = null

    /**
     * A copy-on-write list lets the network callback iterate while listeners are added or removed
     * from other threads.
     */
    private val listeners: MutableList<INetworkAvailableListener> =
            CopyOnWriteArrayList()

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            FLog.i(TAG, "onNetworkAvailable")
            listeners.forEach {
                it.onAvailable()
            }
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            FLog.i(TAG, "onNetworkLost")
            // Losing one network (wifi) while another (mobile data) is still connected is no loss.
            if (manager?.activeNetworkInfo?.isConnected == true) return
            listeners.forEach {
                it.onUnavailable()
            }
        }
    }

    /**
     * Returns without registering if the connectivity service cannot be obtained.
     */
    fun init(context: Context) {
        FLog.i(TAG, "init")
        manager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        if (manager == null) {
            return
        }
        val build = NetworkRequest.Builder().build()
        manager?.registerNetworkCallback(build, networkCallback)
    }

    /**
     * The contains check keeps each listener in the list at most once.
     */
    fun addNetworkAvailableListener(listener: INetworkAvailableListener) {
        if (!listeners.contains(listener)) {
            FLog.i(TAG, "add listener")
            listeners.add(listener)
        }
    }

    fun removeNetworkAvailableListener(listener: INetworkAvailableListener) {
        if (listeners.contains(listener)) {
            FLog.i(TAG, "remove listener")
            listeners.remove(listener)
        }
    }

    /**
     * Does nothing if init never obtained a manager.
     */
    fun release() {
        FLog.i(TAG, "release")
        manager?.unregisterNetworkCallback(networkCallback)
    }

    companion object {
        private const val TAG = "NetworkListener"

        /**
         * Created on first access under a lock, so every caller shares one instance.
         */
        val instance: NetworkListener by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            NetworkListener()
        }
    }
}
