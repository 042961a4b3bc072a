package com.pridabex.shopplus

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.webkit.WebResourceRequest
import android.os.Looper
import com.pridabex.shopplus.apistub.ApiServerStub
import com.pridabex.shopplus.room.AppDatabase
import com.pridabex.shopplus.sdk.ShopPlusSDK
import com.pridabex.shopplus.util.DataManager
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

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

/** Work on Dispatchers.IO runs on real threads: idles the main looper until [condition] holds, 5 s at most. */
fun waitUntil(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 5000
    idleMain()
    while (!condition()) {
        assertTrue("timed out", System.currentTimeMillis() < deadline)
        Thread.sleep(10)
        idleMain()
    }
}

/** The host sets its user and logs in at the API server; onResult comes on an IO thread. */
fun login(): Boolean {
    ShopPlusSDK.setUserInfo("user1", "aff1", "site1", "ad1")
    val done = CountDownLatch(1)
    var ok = false
    ShopPlusSDK.loginWithPartner { ok = it; done.countDown() }
    assertTrue(done.await(5, TimeUnit.SECONDS))
    return ok
}

/** A request as the WebView hands it to its client's callbacks. */
fun webRequest(url: String, mainFrame: Boolean = true) = object : WebResourceRequest {
    override fun getUrl(): Uri = Uri.parse(url)
    override fun isForMainFrame() = mainFrame
    override fun isRedirect() = false
    override fun hasGesture() = true
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}

/** Robolectric's default network lacks the internet capability that NetworkUtils checks. */
fun setNetworkConnected(context: Context, connected: Boolean) {
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val capabilities = ShadowNetworkCapabilities.newInstance()
    if (connected) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(connectivityManager).setNetworkCapabilities(connectivityManager.activeNetwork, capabilities)
}
