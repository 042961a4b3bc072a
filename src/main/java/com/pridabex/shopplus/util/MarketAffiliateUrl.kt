/*
 * Builds a marketplace affiliate link by appending fixed tracking parameters and the given product
 * and option codes to a constant base URL.
 */
package com.pridabex.shopplus.util

import android.net.Uri

internal object MarketAffiliateUrl {
    private const val COUPANG_BASE_URL = "https://link.coupang.com/re/AFFSDP"
    private const val COUPANG_LPTAG = "YOUR_COUPANG_LPTAG"
    private const val COUPANG_SUBID = "integrationcart"

    /**
     * appendQueryParameter percent-encodes each value. For example, codes "123" and "456" give
     * …&pageKey=123&itemId=456, with the parameters in the order they are appended.
     */
    fun buildCoupang(productCode: String, optionCode: String): String {
        val uriBuilder = Uri.parse(COUPANG_BASE_URL).buildUpon().apply {
            appendQueryParameter("lptag", COUPANG_LPTAG)
            appendQueryParameter("subid", COUPANG_SUBID)
            appendQueryParameter("pageKey", productCode)
            appendQueryParameter("itemId", optionCode)
        }

        return uriBuilder.build().toString()
    }
}
