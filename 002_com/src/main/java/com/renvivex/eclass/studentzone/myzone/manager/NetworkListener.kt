/*
 * Spreads network connectivity changes to registered listeners through one shared instance.
 * Nothing is reported until init registers a ConnectivityManager callback. That callback calls
 * every listener on availability, and on loss only when no network remains connected. Listeners
 * are kept in a copy-on-write list, so each dispatch iterates a snapshot even if listeners are
 * added or removed meanwhile.
 */
package com.renvivex.eclass.studentzone.myzone.manager

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import com.renvivex.eclass.studentzone.common.Logger
import java.util.concurrent.CopyOnWriteArrayList

class NetworkListener {
    companion object {
        /**
         * SYNCHRONIZED lazy builds exactly one instance even if several threads ask at once.
         */
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { NetworkListener() }
        val instance: NetworkListener
            get() = instanceLazy.value
    }

    private var connectivityManager: ConnectivityManager? = null

    /**
     * Copy-on-write lets the callback iterate while other threads change the list, at the cost of
     * copying on every add or remove.
     */
    private val listeners = CopyOnWriteArrayList<INetworkAvailableListener>()

    fun init(context: Context) {
        Logger.i("NetworkListener", "init")
        connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // If the service is not available, no callback is registered and listeners never hear
        // anything.
        if (connectivityManager != null) {
            val builder = NetworkRequest.Builder()
            connectivityManager?.registerNetworkCallback(builder.build(), networkCallback)
        }
    }

    fun addListener(listener: INetworkAvailableListener) {
        // The contains check stops a listener from being added twice and then notified twice per
        // event.
        if (!listeners.contains(listener)) {
            Logger.i("NetworkListener", "add listener")
            listeners.add(listener)
        }
    }

    fun removeListener(listener: INetworkAvailableListener) {
        if (listeners.contains(listener)) {
            Logger.i("NetworkListener", "remove listener")
            listeners.remove(listener)
        }
    }

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            Logger.i("NetworkListener", "onNetworkAvailable")
            // Every available network triggers a call, so listeners may hear onNetworkAvailable
            // more than once in a row.
            listeners.forEach { it.onNetworkAvailable() }
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            Logger.i("NetworkListener", "onNetworkLost")
            // Losing one network (wifi) while another (mobile data) is still connected is no loss.
            if (connectivityManager?.activeNetworkInfo?.isConnected == true) return
            listeners.forEach { it.onNetworkLost() }
        }
    }

    interface INetworkAvailableListener {
        fun onNetworkAvailable()

        fun onNetworkLost()
    }

}
