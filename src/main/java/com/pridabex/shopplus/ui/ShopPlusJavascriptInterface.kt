package com.pridabex.shopplus.ui

/**
 * The calls the web shop makes on its "ShopPlusApp" bridge (WebViewSetup.ShopPlusBridge).
 */
interface ShopPlusJavascriptInterface {
    fun requestUsagePermission(callbackFn: String)

    fun showCashbackBanner(commissionStr: String)

    fun signOut()

    fun withdraw()

    fun requestAccessToken(): String

    fun requestRefreshToken(callbackFn: String)
}
