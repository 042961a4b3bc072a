/*
 * Robolectric tests for the product crawl. The test calls a page's ShopPlusApp bridge with a
 * product address, and a hidden WebView under the content view loads it. The test then acts as the
 * page by firing onPageFinished and answering the evaluated script with JSON. Results are read
 * from the stub server's cart requests, DataManager's product code, whether the hidden WebView is
 * still attached, and which activity is started with the cart address.
 */
package com.pridabex.shopplus

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import com.pridabex.shopplus.apistub.ApiServerStub
import com.pridabex.shopplus.sdk.ShopPlusSDK
import com.pridabex.shopplus.ui.AppWebViewActivity
import com.pridabex.shopplus.ui.MainActivity
import com.pridabex.shopplus.util.DataManager
import com.pridabex.shopplus.util.MarketAffiliateUrl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProductCrawlTest {
    private lateinit var server: ApiServerStub

    @Before
    fun setUp() {
        resetSdk()
        server = startApiServer()
    }

    @After
    fun tearDown() = server.shutdown()

    /** The job: the index fragment's page crawls a product into the cart and MainActivity shows the cart detail. */
    @Test
    fun crawlFromIndexFragmentAddsToCartAndShowsCartInMainActivity() {
        assertTrue(login())
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.btnFragmentIndex)!!.performClick()
        idleMain()

        val hidden = startCrawl(activity, fragmentWebView(activity))
        // The crawler's WebView is attached to the content view but kept invisible.
        assertEquals(View.INVISIBLE, hidden.visibility)
        pageLoaded(hidden, PRODUCT_JSON)
        val started = awaitStartedActivity()

        // Exactly one cart item is posted. Its codes come from the product address: 123 from the
        // path and 456 from itemId, since the JSON holds neither.
        val item = server.cartItems.single()
        assertEquals("123", item.get("productCode").asString)
        assertEquals("456", item.get("optionCode").asString)
        // The affiliate link is built from the same two codes.
        assertEquals(MarketAffiliateUrl.buildCoupang("123", "456"), item.get("affiliateUrl").asString)
        assertEquals("Green tea", item.get("productName").asString)
        // The posted address is the product address, not the empty url field of the script result.
        assertEquals(PRODUCT_URL, item.get("productUrl").asString)
        assertEquals("user1", item.get("userId").asString)
        assertEquals("ssac3", item.get("appId").asString)
        assertTrue(isRemoved(activity, hidden))

        assertEquals(ShopPlusSDK.ACTION_CRAWL_RESULT, started.action)
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        val cartUrl = started.getStringExtra("CART_URL")!!
        assertCodes(cartUrl)
        // Feeding the started intent back in runs MainActivity's CART_URL path, and the resulting
        // fragment's WebView loads that address.
        val cart = Robolectric.buildActivity(MainActivity::class.java, started).setup().get()
        idleMain()
        assertEquals(cartUrl, shadowOf(fragmentWebView(cart)).lastLoadedUrl)
    }

    /** For app id "nate" the crawl from AppWebViewActivity opens the cart detail in AppWebViewActivity. */
    @Test
    fun crawlForNateOpensCartDetailInAppWebViewActivity() {
        // Another app id changes which activity opens the cart detail.
        resetSdk("nate")
        assertTrue(login())
        val activity = Robolectric.buildActivity(AppWebViewActivity::class.java).setup().get()

        // Here the page is the activity's own WebView, found in its decor view.
        pageLoaded(startCrawl(activity, webViewIn(activity.window.decorView)), PRODUCT_JSON)
        val started = awaitStartedActivity()

        assertEquals("nate", server.cartItems.single().get("appId").asString)
        assertEquals(AppWebViewActivity::class.java.name, started.component!!.className)
        assertCodes(started.getStringExtra("load_url")!!)
    }

    /**
     * Only a result with a title is the product, a later page does not replace it, and a refused cart request
     * (no session) removes the WebViews without opening the cart detail.
     */
    @Test
    fun onlyFirstTitledResultIsSentAndRefusedCartOpensNothing() {
        val activity = Robolectric.buildActivity(AppWebViewActivity::class.java).setup().get()
        val hidden = startCrawl(activity, webViewIn(activity.window.decorView))

        // A null result and an empty title are not the product, so nothing is stored, sent or
        // removed yet.
        pageLoaded(hidden, "null")
        pageLoaded(hidden, "{\"title\":\"\"}")
        assertEquals("", DataManager.getInstance().productCode)
        assertEquals(0, server.requestCount("cart"))
        assertTrue(!isRemoved(activity, hidden))

        pageLoaded(hidden, PRODUCT_JSON)
        // A later titled result for product 789 is ignored, and the stored code stays 123.
        pageLoaded(hidden, PRODUCT_JSON, "https://www.coupang.com/vp/products/789?itemId=1")
        assertEquals("123", DataManager.getInstance().productCode)
        // Without login the cart request is refused, yet the hidden WebView is still removed,
        // asynchronously.
        waitUntil { isRemoved(activity, hidden) }
        assertEquals(1, server.requestCount("cart"))
        // One cart request went out, but the stub recorded no item.
        assertTrue(server.cartItems.isEmpty())
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    /** A sub-frame error is ignored; a product page that fails to load sends nothing and removes the hidden WebView. */
    @Test
    fun pageThatFailsToLoadSendsNothingAndRemovesHiddenWebView() {
        assertTrue(login())
        val activity = Robolectric.buildActivity(AppWebViewActivity::class.java).setup().get()
        val hidden = startCrawl(activity, webViewIn(activity.window.decorView))
        val client = shadowOf(hidden).webViewClient

        client.onReceivedError(hidden, webRequest(PRODUCT_URL, mainFrame = false), ERROR)
        assertTrue(!isRemoved(activity, hidden))
        // A main-frame error ends the crawl, and idling lets the removal run.
        client.onReceivedError(hidden, webRequest(PRODUCT_URL, mainFrame = true), ERROR)
        idleMain()

        assertTrue(isRemoved(activity, hidden))
        assertEquals(0, server.requestCount("cart"))
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    private fun fragmentWebView(activity: FragmentActivity) = webViewIn(activity.supportFragmentManager.fragments.last().requireView())

    private fun webViewIn(view: View): WebView = view.findViewById<WebView>(R.id.webView)!!

    /** Calls the page's bridge as its JavaScript would and returns the hidden WebView loading the product. */
    private fun startCrawl(activity: Activity, page: WebView): WebView {
        val bridge = shadowOf(page).getJavascriptInterface("ShopPlusApp")
        // The method is invoked by name, as page JavaScript reaches the object added under that
        // interface name.
        bridge.javaClass.getMethod("requestParseProductUrl", String::class.java).invoke(bridge, PRODUCT_URL)
        idleMain()
        // The hidden WebView is the single content child that loaded PRODUCT_URL.
        return contentChildren(activity).filterIsInstance<WebView>()
            .single { shadowOf(it).lastLoadedUrl == PRODUCT_URL }
    }

    private fun pageLoaded(hidden: WebView, scriptResult: String, url: String = PRODUCT_URL) {
        shadowOf(hidden).webViewClient.onPageFinished(hidden, url)
        // Answers the script evaluated after the page finished with the given result string.
        shadowOf(hidden).lastEvaluatedJavascriptCallback.onReceiveValue(scriptResult)
    }

    private fun contentChildren(activity: Activity): List<View> {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        return (0 until content.childCount).map { content.getChildAt(it) }
    }

    private fun isRemoved(activity: Activity, hidden: WebView) = hidden !in contentChildren(activity)

    private fun assertCodes(url: String) {
        val uri = Uri.parse(url)
        assertEquals("123", uri.getQueryParameter("productCode"))
        assertEquals("456", uri.getQueryParameter("optionCode"))
    }

    private fun awaitStartedActivity(): Intent {
        var started: Intent? = null
        // nextStartedActivity consumes the intent, so it is kept on the poll that finds it.
        waitUntil { started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity; started != null }
        return started!!
    }

    private companion object {
        const val PRODUCT_URL = "https://www.coupang.com/vp/products/123?itemId=456"
        const val PRODUCT_JSON = "{\"title\":\"Green tea\",\"image\":\"https://img.example/1.jpg\",\"url\":\"\",\"price\":\"12900\"}"
        /**
         * A host-lookup failure, as an unreachable product page would produce.
         */
        val ERROR = object : WebResourceError() {
            override fun getErrorCode() = android.webkit.WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        }
    }
}
