package com.pridabex.shopplus.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/**
 * Reports connectivity from the active network's capabilities. It returns false when none are
 * available, and otherwise returns whether NET_CAPABILITY_INTERNET is present.
 */
object NetworkUtils {
    /** True when the active network reaches the internet. */
    fun checkNetworkState(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}
