/*
 * Robolectric tests for the campaign-banner flow against the stub API server. They cover the
 * campaign cache built by ShopPlusRepository, TrackRunningService watching which app comes to the
 * front, and BottomBannerService showing, timing and closing the banner window. Helpers stand in
 * for the device: foreground adds a MOVE_TO_FOREGROUND usage event and advances the main looper
 * three seconds, and windowViews reads the views added to the WindowManager. row builds a cache
 * entry with fixed link and rate values. resetSdk and startApiServer run before each test.
 */
package com.pridabex.shopplus

import android.app.Application
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.Base64
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.google.gson.Gson
import com.pridabex.shopplus.apistub.ApiServerStub
import com.pridabex.shopplus.network.repository.ShopPlusRepository
import com.pridabex.shopplus.network.request.CampaignRequest
import com.pridabex.shopplus.room.*
import com.pridabex.shopplus.sdk.*
import com.pridabex.shopplus.service.*
import com.pridabex.shopplus.util.DataManager
import com.pridabex.shopplus.viewmodel.ShopPlusViewModel
import com.pridabex.shopplus.vo.BannerParams
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CampaignBannerTest {
    private val shop = "com.example.shop.one"
    private val shop2 = "com.example.shop.two"
    private lateinit var app: Application
    private lateinit var server: ApiServerStub
    /**
     * These are getters, so each use reaches the current database and DataManager instance.
     */
    private val dao get() = AppDatabase.getDatabase().floatingDataDao()
    private val dataManager get() = DataManager.getInstance()

    @Before
    fun setUp() {
        app = resetSdk()
        server = startApiServer()
    }

    @After
    fun tearDown() = server.shutdown()

    /** Page opens: campaigns cached; a shop comes to the front: its banner; a click: the reward page. */
    @Test
    fun foregroundShopShowsBannerAndClickOpensRewardPage() {
        assertTrue(login())
        ShopPlusViewModel().fetchCampaignData()
        // The refresh runs on a coroutine, so the test polls until the three campaigns from the
        // stub are cached.
        waitUntil { dao.getAll().size == 3 }
        ServiceManager.startTrackRunningService()
        val trackerIntent = shadowOf(app).nextStartedService
        assertEquals(TrackRunningService::class.java.name, trackerIntent.component!!.className)
        // ServiceManager only requests the start, so the test creates the service from the
        // captured intent and its polling runs on the test looper.
        val tracker = Robolectric.buildService(TrackRunningService::class.java, trackerIntent).create()

        foreground(shop2)
        val bannerIntent = shadowOf(app).nextStartedService
        assertEquals(BottomBannerService::class.java.name, bannerIntent.component!!.className)
        // startCommand(0, 1) delivers the intent's extras, and after that the banner window
        // exists.
        Robolectric.buildService(BottomBannerService::class.java, bannerIntent).create().startCommand(0, 1)
        val text = bannerView().requireViewById<TextView>(R.id.tv_bottom_banner_text).text as Spanned
        assertEquals("Example Shop Two 구매 시 3.5% 적립", text.toString())
        // Exactly one color span is expected, and it must cover only the commission "3.5%".
        val span = text.getSpans(0, text.length, ForegroundColorSpan::class.java).single()
        assertEquals("3.5%", text.substring(text.getSpanStart(span), text.getSpanEnd(span)))

        bannerView().requireViewById<View>(R.id.ll_banner).performClick()
        // The click's work finishes asynchronously, so the test polls for the started activity.
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val started = shadowOf(app).nextStartedActivity
        assertEquals("${app.packageName}.ui.MainActivity", started.component!!.className)
        // The reward address carries BannerParams as Base64-encoded JSON in its object query
        // parameter, and the next line reverses that encoding.
        val encoded = Uri.parse(started.getStringExtra("REWARD_URL")).getQueryParameter("object")
        val params = Gson().fromJson(String(Base64.decode(encoded, Base64.DEFAULT)), BannerParams::class.java)
        val apiUrl = System.getProperty(Constants.API_URL_PROPERTY) + "clickDotPitch/campaignClick"
        assertEquals(BannerParams(apiUrl, "https://track.example.org/go?campaign=1002", "dotpitch", "1002",
            "exshop2", "3.5", "40", "40", "20"), params)
        // The click also records a removal time for shop2, written asynchronously.
        waitUntil { shop2 in dataManager.getRemoveBannerTime() }
        tracker.destroy()
    }

    /** A refresh replaces old rows with every campaign of the answer; the DAO finds one by package. */
    @Test
    fun refreshReplacesCacheAndKeepsEveryCampaign() {
        // An outdated row that the refresh must drop.
        dao.insertAll(row("com.old.shop", "Old Shop", "1"))
        assertTrue(login())
        val answer = runBlocking { ShopPlusRepository(dao).getCampaignData(request()) }
        val packages = listOf(shop, shop2, "com.example.market.three")
        assertEquals(packages, answer.map { it.packageName })
        assertEquals(packages, dao.getAll().map { it.packageName })
        assertEquals("Example Shop Two", dao.getFloatingBannerItem(shop2)?.memberName)
        assertNull(dao.getFloatingBannerItem("com.old.shop"))
    }

    /** A refused request (401) or an unreachable server serves the cache and leaves it as it was. */
    @Test
    fun failedRequestServesCache() {
        dao.insertAll(row(shop, "Shop One", "5"))
        val repository = ShopPlusRepository(dao)
        dataManager.accessToken = "unknown" // 401, and no refresh token to renew it
        // A refused request returns the cached row rather than an empty list.
        assertEquals(listOf(shop), runBlocking { repository.getCampaignData(request()) }.map { it.packageName })
        // Storing after a refusal must leave the cache untouched, which the last assertion checks.
        runBlocking { repository.setDBCampaignData(request()) }
        // With the server down, the next call fails to connect, which is the second kind of
        // failure.
        server.shutdown()
        assertEquals(listOf(shop), runBlocking { repository.getCampaignData(request()) }.map { it.packageName })
        assertEquals(listOf(shop), dao.getAll().map { it.packageName })
    }

    /** A banner starts only when a cached shop comes to the front, banners are on and not closed lately. */
    @Test
    fun trackerStartsBannerOnlyWhenAllowed() {
        dao.insertAll(row(shop, "Shop One", "5"))
        dao.insertAll(row(shop2, "Shop Two", "3"))
        val tracker = Robolectric.buildService(TrackRunningService::class.java).create()
        // With banners switched off, even a cached shop in front starts nothing.
        dataManager.isShowFloatingBanner = false
        foreground(shop)
        assertNull(shadowOf(app).nextStartedService)
        dataManager.isShowFloatingBanner = true
        // An app with no cached campaign starts nothing.
        foreground("com.other.app")
        assertNull(shadowOf(app).nextStartedService)
        foreground(shop)
        val args = shadowOf(app).nextStartedService.extras!!
        // The service receives the cached row's values. For shop, these are "Shop One" and
        // commission "5".
        assertEquals(listOf(shop, "Shop One", "5"), listOf("packageName", "shopName", "commission").map { args.getString(it) })
        foreground(shop) // the same app still in front
        assertNull(shadowOf(app).nextStartedService)

        // A recent removal time blocks the banner. Switching apps first shows that the block is
        // more than the same-app rule.
        dataManager.setRemoveBannerTime(shop)
        foreground("com.other.app")
        foreground(shop)
        assertNull(shadowOf(app).nextStartedService)

        // The page's showCashbackBanner uses the app the tracker saw last.
        ShadowSettings.setCanDrawOverlays(false)
        // Without overlay permission the side banner is not started.
        ServiceManager.showSideBannerIfNeeded("7")
        assertNull(shadowOf(app).nextStartedService)
        ShadowSettings.setCanDrawOverlays(true)
        // The commission "7" comes from the page, while the shop name comes from the cached app
        // the tracker saw last.
        ServiceManager.showSideBannerIfNeeded("7")
        assertEquals("Shop One", shadowOf(app).nextStartedService.extras!!.getString("shopName"))

        tracker.destroy()
        // Once the tracker is destroyed, even an unblocked cached shop starts nothing.
        foreground(shop2)
        assertNull(shadowOf(app).nextStartedService)
    }

    /** The close button shows 3 s after the slide-in; closing hides the banner, records the removal and, once stopped, removes its window. */
    @Test
    fun closeHidesBannerAndRecordsRemovalTime() {
        val intent = Intent(app, BottomBannerService::class.java)
            .putExtras(BottomBannerService.Arguments(shop, "Shop One", "5").toBundle())
        // The service is started with a shop's Arguments bundle, as the tracker would start it.
        val controller = Robolectric.buildService(BottomBannerService::class.java, intent).create().startCommand(0, 1)
        val service = controller.get()
        val banner = bannerView()
        val close = banner.requireViewById<View>(R.id.ib_close)
        // The close button is still hidden at 2.9 s and visible at 3.3 s, which brackets the 3 s
        // delay.
        idleFor(Duration.ofMillis(2900))
        assertEquals(View.GONE, close.visibility)
        idleFor(Duration.ofMillis(400))
        assertEquals(View.VISIBLE, close.visibility)
        close.performClick()
        idleFor(Duration.ofMillis(400))
        assertEquals(View.GONE, banner.visibility)
        assertTrue(shop in dataManager.getRemoveBannerTime())
        assertTrue(shadowOf(service).isStoppedBySelf)
        controller.destroy()
        assertFalse(banner in windowViews())
    }

    /**
     * Only the package, name and commission vary; the remaining fields are fixed sample values.
     */
    private fun row(packageName: String, memberName: String, commission: String) =
        FloatingData(0, packageName, memberName, "https://c.example.com", "linkprice", "1", "m1", commission, "50", "30", "20")

    /**
     * The request is built from DataManager at call time, so it reflects any login done earlier in
     * the test.
     */
    private fun request() = dataManager.run { CampaignRequest(userId, affliateId, site, targetAppId) }

    /** Brings [packageName] to the front and lets the tracker poll once. */
    @Suppress("DEPRECATION") // MOVE_TO_FOREGROUND is the event the tracker reads
    private fun foreground(packageName: String) {
        shadowOf(app.getSystemService(UsageStatsManager::class.java))
            .addEvent(packageName, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND)
        Thread.sleep(2) // the tracker reads the wall clock, which Robolectric does not advance
        idleFor(Duration.ofSeconds(3))
    }

    private fun windowViews(): List<View> =
        Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views

    /**
     * The banner is the last view added to the window manager.
     */
    private fun bannerView(): View = windowViews().last()

    private fun idleFor(duration: Duration) = shadowOf(Looper.getMainLooper()).idleFor(duration)
}
