package com.pridabex.shopplus.util

import android.content.Context
import android.net.Uri
import com.pridabex.shopplus.Constants
import com.pridabex.shopplus.sdk.ShopPlusPath

/**
 * Addresses of the web shop's pages, with the stored host app and user as query parameters.
 */
object URL {
    fun getMainUrl(context: Context, page: ShopPlusPath = ShopPlusPath.HOME): String {
        val dataManager = DataManager.getInstance()
        return Uri.parse(Constants.webServerDomain + page.path).buildUpon()
            .appendQueryParameter("appId", dataManager.targetAppId)
            .appendQueryParameter("userId", dataManager.userId)
            .appendQueryParameter("affliateId", dataManager.affliateId)
            .appendQueryParameter("site", dataManager.site)
            .appendQueryParameter("adId", dataManager.adId)
            .appendQueryParameter("showBottomTab", dataManager.showBottomTab.toString())
            .build().toString()
    }

    /** The cart page showing the stored product (the last crawled one). */
    fun getShareUrl(context: Context): String {
        val dataManager = DataManager.getInstance()
        return Uri.parse(getMainUrl(context, ShopPlusPath.CART)).buildUpon()
            .appendQueryParameter("productCode", dataManager.productCode)
            .appendQueryParameter("optionCode", dataManager.optionCode)
            .build().toString()
    }
}
