package com.pridabex.shopplus

import android.view.LayoutInflater
import com.pridabex.shopplus.databinding.*
import com.pridabex.shopplus.sdk.SafeWebView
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
    private lateinit var server: com.pridabex.shopplus.apistub.ApiServerStub

    @Before
    fun setUp() {
        resetSdk()
        server = startApiServer()
    }

    @After
    fun tearDown() = server.shutdown()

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
        assertTrue(WebviewActivityBinding.inflate(inflater).webView is SafeWebView)
        val sub = SubWebviewBinding.inflate(inflater)
        assertTrue(sub is SubWebviewBindingImpl)
        sub.vsLoadingError.viewStub!!.inflate()
        assertTrue(sub.vsLoadingError.isInflated)
    }

    @Test
    fun mainActivityButtonsOpenTheShop() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<android.view.View>(R.id.btnStartShopPlus).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(AppWebViewActivity::class.java.name, started.component!!.className)
        println(started.getStringExtra("load_url"))
    }
}
