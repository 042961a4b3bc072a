/*
 * Groups banner settings into one immutable value; every field is a non-null String, so commission
 * shares stay unparsed text.
 */
package com.pridabex.shopplus.vo

data class BannerParams(
    val apiUrl: String,
    val clickUrl: String,
    val agencyId: String,
    val campaignNum: String,
    val merchantId: String,
    val commissionMobile: String,
    val affliateCommissionShare: String,
    val userCommissionShare: String,
    val siteCommissionShare: String,
)
