/*
 * Demonstrates embedding the shop. onCreate initializes ShopPlusSDK and sets its notification icon
 * before inflating the layout. It then wires six buttons: three start SDK screens and three add
 * SDK fragments. An incoming CART_URL or REWARD_URL extra, whether it arrives at creation or
 * through onNewIntent, becomes a web-view fragment for that address. Every fragment goes through
 * showFragment, which adds it over android.R.id.content and pushes it on the back stack, so Back
 * removes it.
 */
package com.pridabex.shopplus.ui

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.pridabex.shopplus.R
import com.pridabex.shopplus.databinding.ActivityMainBinding
import com.pridabex.shopplus.sdk.ShopPlusPath
import com.pridabex.shopplus.sdk.ShopPlusSDK
import com.pridabex.shopplus.util.URL

/**
 * The host-app example: each button opens the shop through ShopPlusSDK. The SDK comes back here
 * with CART_URL (a crawled product in the cart) or REWARD_URL (the cashback banner's reward page).
 */
class MainActivity : FragmentActivity() {
    private lateinit var binding: ActivityMainBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ShopPlusSDK.init(this)
        ShopPlusSDK.setNotificationIcon(R.drawable.ic_notification)

        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.btnStartShopPlus.setOnClickListener { ShopPlusSDK.startShop(this) }
        binding.btnStartCartMain.setOnClickListener { ShopPlusSDK.startCartMain(this) }
        binding.btnOpenWebView.setOnClickListener { ShopPlusSDK.openWebView(this) }
        binding.btnFragmentIndex.setOnClickListener { showFragment(ShopPlusSDK.newIndexFragment(this)) }
        binding.btnFragmentCart.setOnClickListener { showFragment(ShopPlusSDK.newCartFragment(this)) }
        binding.btnFragmentCustom.setOnClickListener {
            showFragment(ShopPlusSDK.newWebViewFragment(URL.getMainUrl(this, ShopPlusPath.REWARD_CAMPAIGN)))
        }
        // This is skipped on recreation because the fragment manager restores the fragment already
        // added, and showing it again would stack a duplicate.
        if (savedInstanceState == null) showPageOf(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        showPageOf(intent)
    }

    private fun showPageOf(intent: Intent) {
        // CART_URL wins when both extras are present, and with neither extra nothing is added.
        val url = intent.getStringExtra("CART_URL") ?: intent.getStringExtra("REWARD_URL") ?: return
        showFragment(ShopPlusSDK.newWebViewFragment(url))
    }

    private fun showFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .add(android.R.id.content, fragment)
            .addToBackStack(null)
            .commit()
    }
}
