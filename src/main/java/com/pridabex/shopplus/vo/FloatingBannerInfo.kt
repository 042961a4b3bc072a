/*
 * Carries floating-banner details as an immutable value that can be passed between Android
 * components in a Bundle or Intent.
 */
package com.pridabex.shopplus.vo

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

/**
 * The Parcelize plugin generates the parcel write and read code from the constructor properties,
 * so a new property needs no hand-written parcel code.
 */
@Parcelize
data class FloatingBannerInfo(
    val packageName: String,
    val memberName: String,
    val clickUrl: String,
    val adminId: String,
    val campaignNum: String,
    val merchantId: String,
    val commissionMobile: String,
    val affliateCommissionShare: String,
    val userCommissionShare: String,
    val siteCommissionShare: String,
) : Parcelable
