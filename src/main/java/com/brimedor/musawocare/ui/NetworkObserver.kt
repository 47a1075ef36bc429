/*
 * Exposes internet reachability as a cold Flow of booleans fed by ConnectivityManager callbacks.
 * Each collector registers its own callback, receives the current state first, then gets updates
 * as networks appear or disappear. The callback is unregistered when collection stops, and equal
 * consecutive values are dropped.
 */
package com.brimedor.musawocare.ui

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

class NetworkObserver(context: Context){
    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    val isConnected: Flow<Boolean> = callbackFlow{
        val callback = object : ConnectivityManager.NetworkCallback() {
            // Losing one network leaves the device connected while another is still available.
            private val networks = mutableSetOf<Network>()

            override fun onAvailable(network: Network) {
                networks += network
                // trySend never suspends inside the system callback, and a failed send is ignored.
                trySend(true)
            }

            override fun onLost(network: Network) {
                networks -= network
                // For example, with networks A and B available, losing A leaves {B} and sends
                // true; losing B then sends false.
                trySend(networks.isNotEmpty())
            }
        }
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()
        connectivityManager.registerNetworkCallback(request, callback)

        // Emit the current state before any callback fires
        val activeNetwork = connectivityManager.activeNetwork
        // A null active network counts as offline, so no capabilities are queried.
        val isConnectedNow = if (activeNetwork != null) {
            connectivityManager.getNetworkCapabilities(activeNetwork)
                ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
        } else {
            false
        }
        // The callback is registered before this send, so it may already have sent a value;
        // distinctUntilChanged removes an equal repeat.
        trySend(isConnectedNow)
        // The producer is suspended here until the collector cancels, and only then is the
        // callback released.
        awaitClose {
            connectivityManager.unregisterNetworkCallback(callback)
        }
    }.distinctUntilChanged()
}
