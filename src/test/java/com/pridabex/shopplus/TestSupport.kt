package com.pridabex.shopplus

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import com.pridabex.shopplus.apistub.ApiServerStub
import com.pridabex.shopplus.room.AppDatabase
import com.pridabex.shopplus.sdk.ShopPlusSDK
import com.pridabex.shopplus.util.DataManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Fresh SDK state for a Robolectric test: the SDK's singletons outlive each test's application. */
fun resetSdk(appId: String = "ssac3"): Application {
    for (type in listOf(DataManager::class.java, AppDatabase::class.java)) {
        type.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }
    val app = RuntimeEnvironment.getApplication()
    setNetworkConnected(app, true)
    ShopPlusSDK.init(app, appId)
    ShopPlusSDK.setLoginRequestListener(null)
    return app
}

/** Starts the API server's stand-in and points the SDK's API and web addresses at it. */
fun startApiServer(): ApiServerStub {
    val server = ApiServerStub()
    val url = server.start()
    System.setProperty(Constants.API_URL_PROPERTY, url)
    System.setProperty(Constants.WEB_URL_PROPERTY, url + "shop/")
    return server
}

/** Runs what the main looper has queued until now. */
fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

/** Robolectric's default network lacks the internet capability that NetworkUtils checks. */
fun setNetworkConnected(context: Context, connected: Boolean) {
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val capabilities = ShadowNetworkCapabilities.newInstance()
    if (connected) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(connectivityManager).setNetworkCapabilities(connectivityManager.activeNetwork, capabilities)
}
