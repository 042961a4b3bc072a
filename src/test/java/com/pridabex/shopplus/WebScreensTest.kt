/*
 * Robolectric tests of the SDK's web screens: the activities that the SDK jobs launch, the
 * JavaScript bridges, back handling with popups, the cart fragment's error view, link routing and
 * the offline check. Each test starts from resetSdk with app id "nate" and a fresh stub server.
 * openShop opens the cart in AppWebViewActivity and hands back its WebView. openPopup drives the
 * chrome client the way window.open does. nextStarted takes the next recorded launch off the
 * shadow queue and checks its class, and call reaches bridge methods by reflection, the way
 * JavaScript calls them by name.
 */
package com.pridabex.shopplus

import android.app.Activity
import android.app.AppOpsManager
import android.content.*
import android.net.Uri
import android.os.*
import android.view.View
import android.webkit.*
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.pridabex.shopplus.sdk.ShopPlusPath
import com.pridabex.shopplus.sdk.ShopPlusSDK
import com.pridabex.shopplus.ui.*
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WebScreensTest {
    private lateinit var app: android.app.Application
    private lateinit var server: com.pridabex.shopplus.apistub.ApiServerStub
    /**
     * A getter, so Constants.webServerDomain is read each time the cart URL is used, not once when
     * the test object is built.
     */
    private val cart get() = "${Constants.webServerDomain}cart"

    @Before
    fun setUp() {
        // resetSdk clears the SDK singletons, marks the network as connected and inits with app id
        // "nate", which the first test expects back in the appId query parameter.
        app = resetSdk("nate")
        // Started after resetSdk; the API and web URL properties now point at this test's server.
        server = startApiServer()
    }

    /**
     * Shut down after every test, so each test gets a server with zeroed request counts.
     */
    @After
    fun tearDown() = server.shutdown()

    private fun openShop(): Pair<AppWebViewActivity, WebView> {
        val intent = Intent(app, AppWebViewActivity::class.java).putExtra("load_url", cart)
        // setup() drives create, start and resume, so the WebView exists and has been told to load
        // the cart.
        val activity = Robolectric.buildActivity(AppWebViewActivity::class.java, intent).setup().get()
        return activity to activity.findViewById(R.id.webView)
    }

    /** Opens a popup as the page's window.open does. */
    private fun openPopup(web: WebView): WebView {
        // The transport carries the new WebView back to the caller; the message's obj must be this
        // transport for the chrome client to fill it.
        val transport = web.WebViewTransport()
        val msg = Message.obtain(Handler(Looper.getMainLooper())).apply { obj = transport }
        // The arguments are isDialog false and isUserGesture true; true means the client accepted
        // the window, and the !! below fails the test if it did not set one.
        assertTrue(shadowOf(web).webChromeClient.onCreateWindow(web, false, true, msg))
        return transport.webView!!
    }

    private inline fun <reified T : Activity> nextStarted(): Intent {
        // Reading nextStartedActivity removes that launch from the queue; with none queued it is
        // null, and the class-name check fails.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(T::class.java.name, started?.component?.className)
        return started
    }

    /**
     * The !! fails the test when a started intent has no URL extra.
     */
    private fun Intent.loadUrl() = getStringExtra("load_url")!!

    /** Calls a bridge method by name, as the page's JavaScript does. */
    private fun Any.call(name: String, vararg args: String) =
        javaClass.methods.first { it.name == name }.apply { isAccessible = true }.invoke(this, *args)

    /** Guards the jobs: from the application context each opens its screen with its flags and page URL. */
    @Test
    fun sdkJobsOpenTheirScreensWithTheirUrls() {
        ShopPlusSDK.startShop(app)
        var started = nextStarted<AppWebViewActivity>()
        // The jobs are called with the application context, which has no task of its own, so
        // FLAG_ACTIVITY_NEW_TASK is required.
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertEquals(Constants.webServerDomain, started.loadUrl().substringBefore('?'))
        assertEquals("nate", Uri.parse(started.loadUrl()).getQueryParameter("appId"))

        ShopPlusSDK.startShop(app, true, ShopPlusPath.CART)
        started = nextStarted<LockScreenWebViewActivity>()
        val lockFlags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or
            Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or Intent.FLAG_ACTIVITY_NO_HISTORY
        // Masked with lockFlags, so extra flags may be set; only the four lock-screen flags are
        // required.
        assertEquals(lockFlags, started.flags and lockFlags)
        assertEquals(cart, started.loadUrl().substringBefore('?'))

        ShopPlusSDK.startCartMain(app)
        started = nextStarted<AppWebViewActivity>()
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertEquals(cart, started.loadUrl().substringBefore('?'))

        val fragment = ShopPlusSDK.newWebViewFragment("https://m.example.com/7")
        // The fragment factory only stores the URL in its arguments under ARG_LOAD_URL.
        assertEquals("https://m.example.com/7", fragment.requireArguments().getString(BaseWebViewFragment.ARG_LOAD_URL))
    }

    /** Guards the bridges: each page call reaches its screen, listener or state. */
    @Test
    fun bridgeCallsReachTheirTargets() {
        val (activity, web) = openShop()
        val shopBridge = shadowOf(web).getJavascriptInterface("ShopPlusApp")
        var logins = 0
        ShopPlusSDK.setLoginRequestListener(object : RequestSDKListener {
            override fun onLoginRequest() { logins++ }
        })
        shopBridge.call("requestAppLogin")
        assertEquals(1, logins)
        // The user counts as joined only after the page sends a user context.
        assertFalse(ShopPlusSDK.isJoinUser())
        shopBridge.call("notifyUserContext", "u1", "a1", "s1")
        assertTrue(ShopPlusSDK.isJoinUser())

        val appOps = app.getSystemService(AppOpsManager::class.java)
        // Both modes are tried. The settings screen returns CANCELED either way, so the value
        // passed to the callback follows the AppOps mode: MODE_IGNORED gives
        // javascript:onUsage(false).
        for (granted in listOf(false, true)) {
            val mode = if (granted) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_IGNORED
            shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, mode)
            (shopBridge as ShopPlusJavascriptInterface).requestUsagePermission("onUsage")
            val settings = shadowOf(activity).nextStartedActivityForResult
            assertEquals("android.settings.USAGE_ACCESS_SETTINGS", settings.intent.action)
            shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
            assertEquals("javascript:onUsage($granted)", shadowOf(web).lastEvaluatedJavascript)
        }

        // The second bridge, HybridApp, gets its own close call, which finishes the activity.
        shadowOf(web).getJavascriptInterface("HybridApp").call("close")
        assertTrue(activity.isFinishing)
    }

    /** Guards saving the page's image: a PNG data URI is saved to the gallery, text that is no image is not. */
    @Test
    fun saveDataToImageTellsTheResultInAToast() {
        // Without this, Robolectric would decode "no image" to a bitmap and the failure toast
        // would never show.
        ShadowBitmapFactory.setAllowInvalidImageData(false) // bytes that are no image decode to null, as on a device
        val (_, web) = openShop()
        val shopBridge = shadowOf(web).getJavascriptInterface("ShopPlusApp")
        val png = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="
        for ((data, message) in listOf(png to R.string.save_image_success, "no image" to R.string.save_image_failure)) {
            val shown = ShadowToast.shownToastCount()
            shopBridge.call("saveDataToImage", data)
            // Saving runs off the main thread, so the test waits for the toast count to grow
            // rather than reading it at once.
            waitUntil { ShadowToast.shownToastCount() > shown }
            assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast())
        }
    }

    /** Guards back: it closes a popup, then goes back in history, then closes the screen. */
    @Test
    @Suppress("DEPRECATION") // setCanGoBack: ShadowWebView's own history needs page-load callbacks
    fun backClosesPopupBeforeHistory() {
        val (activity, web) = openShop()
        val popups = activity.findViewById<FrameLayout>(R.id.webview_container)!!
        // With history available, the first back press can only skip goBack if the popup takes
        // priority.
        shadowOf(web).setCanGoBack(true)
        openPopup(web)
        assertEquals(1, popups.childCount)
        activity.onBackPressedDispatcher.onBackPressed()
        // The first back press removes the popup and leaves the history untouched.
        assertEquals(0 to 0, popups.childCount to shadowOf(web).goBackInvocations)
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, shadowOf(web).goBackInvocations)

        val popup = openPopup(web)
        // Closing the popup from the page also removes it from the container.
        shadowOf(popup).webChromeClient.onCloseWindow(popup)
        assertEquals(0, popups.childCount)
        shadowOf(web).setCanGoBack(false)
        // With no popup and no history, back finishes the screen; goBackInvocations stays at 1.
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, shadowOf(web).goBackInvocations)
        assertTrue(activity.isFinishing)
    }

    /** Guards the fragment's error view: a failed page (not image) shows it, retry reloads, a good load hides it. */
    @Test
    fun loadingErrorViewShowsAndRetryReloads() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = ShopPlusSDK.newCartFragment(activity)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val root = fragment.requireView()
        val web = root.findViewById<WebView>(R.id.webView)!!
        assertEquals(cart, shadowOf(web).lastLoadedUrl.substringBefore('?'))
        val client = shadowOf(web).webViewClient
        // The error layout counts as shown when its parent is shown; a missing view counts as
        // hidden.
        fun errorShown() = root.findViewById<View>(R.id.ll_loading_error)?.let { (it.parent as View).isShown } ?: false
        val error = object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "offline"
        }

        // An error for a sub-resource, here an image outside the main frame, must not bring up the
        // error view.
        client.onReceivedError(web, webRequest("x.png", mainFrame = false), error)
        client.onPageFinished(web, "x")
        assertFalse(errorShown())
        client.onReceivedError(web, webRequest("x"), error)
        client.onPageFinished(web, "x")
        assertTrue(errorShown())
        // The retry button reloads the page rather than loading a new URL, so reloadInvocations is
        // 1.
        root.findViewById<View>(R.id.btn_refresh)!!.performClick()
        assertEquals(1, shadowOf(web).reloadInvocations)
        // A new load that starts and finishes without an error hides the error view again.
        client.onPageStarted(web, "x", null)
        client.onPageFinished(web, "x")
        assertFalse(errorShown())
    }

    /** Guards WebViewManager's branches as the main and popup WebView clients take them. */
    @Test
    fun linksGoToTheirAppsOrTheBrowser() {
        val (_, web) = openShop()
        // With checkActivities on, launching an intent that no registered activity resolves
        // throws, so each launch below must match a fake app.
        shadowOf(app).checkActivities(true)
        // Three fake apps handle the shop, market and https schemes; the https one stands for the
        // browser.
        for ((pkg, scheme) in listOf("com.app" to "shop", "com.store" to "market", "com.browser" to "https")) {
            val main = ComponentName(pkg, "$pkg.Main")
            shadowOf(app.packageManager).addActivityIfNotPresent(main)
            val filter = IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme(scheme) }
            shadowOf(app.packageManager).addIntentFilterForActivity(main, filter)
        }
        fun open(url: String, view: WebView = web): Intent? {
            // Returning true means the client handled the URL itself instead of letting the
            // WebView load it.
            assertTrue(shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, webRequest(url)))
            return shadowOf(app).nextStartedActivity
        }

        val app1 = open("intent://1#Intent;scheme=shop;package=com.app;end")!!
        assertEquals("com.app" to "shop://1", app1.`package` to app1.dataString)
        // A page outside the shop, also as an intent's fallback, goes to the browser, away from the bridges.
        val fallback = open("intent://1#Intent;scheme=shop;package=com.gone;S.browser_fallback_url=https%3A%2F%2Fm.example.com%2F;end")!!
        assertEquals(Intent.ACTION_VIEW to "https://m.example.com/", fallback.action to fallback.dataString)
        // A fallback inside the shop is loaded in the WebView, and no activity is started.
        assertNull(open("intent://1#Intent;scheme=shop;package=com.gone;S.browser_fallback_url=${Uri.encode(cart)};end"))
        assertEquals(cart, shadowOf(web).lastLoadedUrl)
        // With the package not installed and no fallback, the store's details page for that
        // package is opened.
        assertEquals("market://details?id=com.gone", open("intent://1#Intent;scheme=shop;package=com.gone;end")!!.dataString)
        assertEquals("shop://2", open("shop://2")!!.dataString)
        // The main WebView and a popup route the same way: the cart stays in the WebView, and an
        // outside page goes to the browser.
        for (view in listOf(web, openPopup(web))) {
            assertFalse(shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, webRequest(cart)))
            assertNull(shadowOf(app).nextStartedActivity)
            val browser = open("https://m.example.com/", view)!!
            assertEquals(Intent.ACTION_VIEW to "https://m.example.com/", browser.action to browser.dataString)
        }
    }

    /** Guards the network check: offline, the jobs show the toast and open nothing. */
    @Test
    fun noNetworkShowsToastAndOpensNothing() {
        setNetworkConnected(app, false)
        ShopPlusSDK.startShop(app)
        ShopPlusSDK.openWebView(app, "https://m.example.com/")
        ShopPlusSDK.moveToPushLandingPage("https://m.example.com/push")
        // Each of the three jobs shows the network toast once, and none of them starts an
        // activity.
        assertEquals(3, ShadowToast.shownToastCount())
        assertEquals(app.getString(R.string.network_connection_check), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
