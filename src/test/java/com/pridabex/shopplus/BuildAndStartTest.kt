/*
 * Robolectric smoke tests run against an API stub server that is started before each test and shut
 * down after it. One test inflates every generated binding to catch mismatches between layouts and
 * bindings. The other drives MainActivity's buttons and incoming extras. A button that starts a
 * screen is checked through the next activity started, which must be AppWebViewActivity with a
 * load_url extra. A button that adds a fragment is checked through the ARG_LOAD_URL argument of
 * the last fragment added.
 */
package com.pridabex.shopplus

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import com.pridabex.shopplus.apistub.ApiServerStub
import com.pridabex.shopplus.databinding.ActivityMainBinding
import com.pridabex.shopplus.databinding.LayoutFloatingBannerBinding
import com.pridabex.shopplus.databinding.LayoutFloatingBottomBannerBinding
import com.pridabex.shopplus.databinding.LayoutFloatingWidgetBinding
import com.pridabex.shopplus.databinding.LayoutLoadingErrorBinding
import com.pridabex.shopplus.databinding.LayoutMaintenanceBinding
import com.pridabex.shopplus.databinding.ShareIntentActivityBinding
import com.pridabex.shopplus.databinding.SubWebviewBinding
import com.pridabex.shopplus.databinding.SubWebviewBindingImpl
import com.pridabex.shopplus.databinding.WebviewActivityBinding
import com.pridabex.shopplus.databinding.WebviewFragmentBinding
import com.pridabex.shopplus.ui.AppWebViewActivity
import com.pridabex.shopplus.ui.BaseWebViewFragment
import com.pridabex.shopplus.ui.MainActivity
import com.pridabex.shopplus.ui.ShopPlusWebViewFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BuildAndStartTest {
    private lateinit var server: ApiServerStub

    @Before
    fun setUp() {
        resetSdk()
        server = startApiServer()
    }

    @After
    fun tearDown() = server.shutdown()

    /** A missing view or a view of another type than its binding casts to fails the bind. */
    @Test
    fun everyLayoutInflatesThroughItsBinding() {
        val inflater = LayoutInflater.from(resetSdk())
        ActivityMainBinding.inflate(inflater)
        LayoutFloatingBannerBinding.inflate(inflater)
        LayoutFloatingBottomBannerBinding.inflate(inflater)
        LayoutFloatingWidgetBinding.inflate(inflater)
        LayoutLoadingErrorBinding.inflate(inflater)
        LayoutMaintenanceBinding.inflate(inflater)
        ShareIntentActivityBinding.inflate(inflater)
        WebviewFragmentBinding.inflate(inflater)
        WebviewActivityBinding.inflate(inflater)
        val subWebview = SubWebviewBinding.inflate(inflater)
        assertTrue(subWebview is SubWebviewBindingImpl)
        // vsLoadingError is a data-binding ViewStubProxy. Inflating its stub must flip isInflated
        // to true.
        subWebview.vsLoadingError.viewStub!!.inflate()
        assertTrue(subWebview.vsLoadingError.isInflated)
    }

    /** The example's buttons open the shop's screens, and a CART_URL it is handed shows that page. */
    @Test
    fun mainActivityButtonsOpenTheShop() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val web = Constants.webServerDomain

        // page is the path after the web domain, so HOME is the empty path. The cart button must
        // give web + "cart?appId=ssac3" because getMainUrl appends appId as the first query
        // parameter.
        for ((button, page) in listOf(R.id.btnStartShopPlus to "", R.id.btnStartCartMain to "cart", R.id.btnOpenWebView to "")) {
            activity.findViewById<View>(button).performClick()
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(AppWebViewActivity::class.java.name, started.component!!.className)
            assertTrue(started.getStringExtra("load_url")!!.startsWith("$web$page?appId=ssac3"))
        }
        // Fragment buttons only commit a transaction, so idleMain lets it run before the last
        // fragment is read.
        for ((button, page) in listOf(R.id.btnFragmentIndex to "", R.id.btnFragmentCart to "cart", R.id.btnFragmentCustom to "reward/campaign")) {
            activity.findViewById<View>(button).performClick()
            idleMain()
            assertTrue(shownUrl(activity).startsWith("$web$page?appId=ssac3"))
        }

        val cartUrl = "${web}cart?productCode=123"
        // setup() takes the activity through start and resume, so the commit made in onCreate has
        // already run when the check happens.
        val started = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("CART_URL", cartUrl)).setup().get()
        assertEquals(cartUrl, shownUrl(started))
        val rewardUrl = "${web}reward/campaign?object=abc"
        val running = Robolectric.buildActivity(MainActivity::class.java).setup()
        // A REWARD_URL handed to a running activity goes through onNewIntent, and its commit runs
        // only after the main looper idles.
        running.newIntent(Intent().putExtra("REWARD_URL", rewardUrl))
        idleMain()
        assertEquals(rewardUrl, shownUrl(running.get()))
    }

    private fun shownUrl(activity: MainActivity): String {
        // showFragment only adds fragments, so the newest fragment is the one the last click or
        // intent produced.
        val fragment = activity.supportFragmentManager.fragments.last() as ShopPlusWebViewFragment
        return fragment.requireArguments().getString(BaseWebViewFragment.ARG_LOAD_URL)!!
    }
}
