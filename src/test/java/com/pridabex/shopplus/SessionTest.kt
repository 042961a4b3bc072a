package com.pridabex.shopplus

import android.content.Intent
import android.webkit.WebView
import com.pridabex.shopplus.apistub.ApiServerStub
import com.pridabex.shopplus.network.RetrofitClient
import com.pridabex.shopplus.network.repository.ShopPlusRepository
import com.pridabex.shopplus.network.request.CampaignRequest
import com.pridabex.shopplus.room.AppDatabase
import com.pridabex.shopplus.sdk.ShopPlusSDK
import com.pridabex.shopplus.ui.AppWebViewActivity
import com.pridabex.shopplus.ui.ShopPlusJavascriptInterface
import com.pridabex.shopplus.util.DataManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class SessionTest {
    private lateinit var server: ApiServerStub
    private val expired = AtomicInteger()
    private val request = CampaignRequest("user1", "aff1", "site1", "ssac3")

    @Before
    fun setUp() {
        resetSdk()
        server = startApiServer()
        ShopPlusSDK.setSessionListener { expired.incrementAndGet() }
    }

    @After
    fun tearDown() = server.shutdown()

    private fun fetchCampaigns() =
        runBlocking { ShopPlusRepository(AppDatabase.getDatabase().floatingDataDao()).getCampaignData(request) }

    /** Many API calls at once, each on its own OkHttp thread; returns their HTTP codes. */
    private fun fetchConcurrently(n: Int) = runBlocking(Dispatchers.IO) {
        List(n) { async { RetrofitClient.apiInstance.fetchCampaignList(request).code() } }.awaitAll()
    }

    /** Guards the partner login: it answers true and stores the server's access token. */
    @Test
    fun loginWithPartnerStoresTheAccessToken() {
        assertTrue(login())
        assertTrue(ShopPlusSDK.getAccessToken().isNotEmpty())
    }

    /** Guards refreshAccessToken: a new token each time, so the rotated refresh token was kept. */
    @Test
    fun refreshAccessTokenReturnsANewToken() {
        assertTrue(login())
        val first = ShopPlusSDK.getAccessToken()
        val second = ShopPlusSDK.refreshAccessToken()
        assertNotEquals(first, second)
        assertEquals(second, ShopPlusSDK.getAccessToken())
        val third = ShopPlusSDK.refreshAccessToken()
        assertTrue(third != null && third != second)
        assertEquals(0, expired.get())
    }

    /** Guards logout: no token, no user, no refresh left, and the listener stays quiet. */
    @Test
    fun logoutEndsTheSession() {
        assertTrue(login())
        ShopPlusSDK.logout()
        assertEquals("", ShopPlusSDK.getAccessToken())
        assertFalse(ShopPlusSDK.isJoinUser())
        assertNull(ShopPlusSDK.refreshAccessToken())
        assertEquals(0, server.requestCount("auth/refresh"))
        assertEquals(0, expired.get())
    }

    /** Guards setSession: the host's own token is the one handed out. */
    @Test
    fun setSessionStoresTheHostsToken() {
        ShopPlusSDK.setSession("at-host", "rt-host", FUTURE, FUTURE)
        assertEquals("at-host", ShopPlusSDK.getAccessToken())
    }

    /** Guards the page's bridge: requestAccessToken, requestRefreshToken calling back with the new token, signOut. */
    @Test
    fun bridgeHandsThePageTheTokenAndANewOne() {
        assertTrue(login())
        val intent = Intent(ShopPlusSDK.context, AppWebViewActivity::class.java).putExtra("load_url", "http://127.0.0.1/shop")
        val webView = Robolectric.buildActivity(AppWebViewActivity::class.java, intent).setup().get()
            .findViewById<WebView>(R.id.webView)
        val bridge = shadowOf(webView).getJavascriptInterface("ShopPlusApp") as ShopPlusJavascriptInterface
        val old = bridge.requestAccessToken()
        assertEquals(ShopPlusSDK.getAccessToken(), old)
        bridge.requestRefreshToken("onToken")
        waitUntil { shadowOf(webView).lastEvaluatedJavascript != null }
        assertNotEquals(old, ShopPlusSDK.getAccessToken())
        assertEquals("javascript:onToken('${ShopPlusSDK.getAccessToken()}')", shadowOf(webView).lastEvaluatedJavascript)

        bridge.signOut() // ends the session as a logout the host did not ask for
        assertEquals("", ShopPlusSDK.getAccessToken())
        assertEquals(1, expired.get())
    }

    /** Guards the refusal rule: only a 1004 refusal ends the session, and the listener hears of it. */
    @Test
    fun refusedRefreshClearsTheSessionAndCallsTheListener() {
        assertTrue(login())
        val token = ShopPlusSDK.getAccessToken()
        server.shutdown()
        assertNull(ShopPlusSDK.refreshAccessToken())
        assertEquals(token, ShopPlusSDK.getAccessToken())
        assertEquals(0, expired.get())

        server = startApiServer()
        ShopPlusSDK.setSession("at-unknown", "rt-unknown", FUTURE, FUTURE)
        fetchCampaigns()
        assertEquals(1, server.requestCount("auth/refresh"))
        assertEquals(1, server.requestCount("campaign/list"))
        assertEquals("", ShopPlusSDK.getAccessToken())
        assertFalse(ShopPlusSDK.isJoinUser())
        assertEquals(1, expired.get())
    }

    /** Guards single-flight refresh, both before calls (expired token) and after 401s (unknown token). */
    @Test
    fun concurrentRefreshesSendOneRefreshRequest() {
        assertTrue(login())
        val dm = DataManager.getInstance()
        for (round in 1..15) { // the race is narrow: repeated so that a fault shows in almost every run
            ShopPlusSDK.setSession(dm.accessToken, dm.refreshToken, PAST, FUTURE)
            assertEquals(List(5) { 200 }, fetchConcurrently(5))
            assertEquals(round, server.requestCount("auth/refresh"))
        }
        assertEquals(75, server.requestCount("campaign/list"))

        ShopPlusSDK.setSession("at-stale", dm.refreshToken, FUTURE, FUTURE)
        assertEquals(List(5) { 200 }, fetchConcurrently(5))
        assertEquals(16, server.requestCount("auth/refresh"))
        assertEquals(0, expired.get())
    }

    /** Guards the 401 rule: one retry with the new token, and no second retry when that one is refused too. */
    @Test
    fun unauthorizedCallIsRetriedOnceWithTheNewToken() {
        assertTrue(login())
        ShopPlusSDK.setSession("at-stale", DataManager.getInstance().refreshToken, FUTURE, FUTURE)
        val campaigns = fetchCampaigns()
        assertTrue(campaigns.isNotEmpty())
        assertEquals(2, server.requestCount("campaign/list"))
        assertEquals(1, server.requestCount("auth/refresh"))

        server.accessTokenLifetimeSeconds = 0
        ShopPlusSDK.setSession("at-stale", DataManager.getInstance().refreshToken, FUTURE, FUTURE)
        assertEquals(campaigns, fetchCampaigns()) // refused again: the cache answers
        assertEquals(4, server.requestCount("campaign/list"))
        assertEquals(2, server.requestCount("auth/refresh"))
    }

    /** Guards the expiry check: once the stored expiry has passed, the next call refreshes before it is sent. */
    @Test
    fun expiredTokenIsRefreshedBeforeTheNextCall() {
        server.accessTokenLifetimeSeconds = 0
        assertTrue(login())
        server.accessTokenLifetimeSeconds = 3600
        val old = ShopPlusSDK.getAccessToken()
        assertTrue(fetchCampaigns().isNotEmpty())
        assertEquals(1, server.requestCount("auth/refresh"))
        assertEquals(1, server.requestCount("campaign/list"))
        assertNotEquals(old, ShopPlusSDK.getAccessToken())
    }

    /** Guards loginWithPartner's failures: false at once without user info, false when the server is unreachable. */
    @Test
    fun loginWithPartnerFailsWithoutUserInfoOrServer() {
        var result: Boolean? = null
        ShopPlusSDK.loginWithPartner { result = it }
        assertEquals(false, result)
        assertEquals(0, server.requestCount("auth/partner-login"))

        server.shutdown()
        assertFalse(login())
        assertEquals("", ShopPlusSDK.getAccessToken())
    }

    private companion object {
        const val FUTURE = "2099-12-31 23:59:59"
        const val PAST = "2020-01-01 00:00:00"
    }
}
