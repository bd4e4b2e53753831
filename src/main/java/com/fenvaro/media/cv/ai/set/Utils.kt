/*
 * Reports whether the active network has the validated-internet capability. The check runs on the
 * IO dispatcher inside a 3000 ms timeout, and no active network or no capabilities gives false.
 */
package com.fenvaro.media.cv.ai.set

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

internal class Utils {

    companion object {
        @SuppressLint("ServiceCast")
        suspend fun isNetworkValidated(context: Context): Boolean = withContext(Dispatchers.IO) {
            // If the lookup exceeds 3000 ms, withTimeout throws TimeoutCancellationException to
            // the caller instead of returning false.
            withTimeout(3000L) {
                val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val network = connectivityManager.activeNetwork
                val networkCapabilities = connectivityManager.getNetworkCapabilities(network)
                networkCapabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) ?: false
            }
        }
    }
}
