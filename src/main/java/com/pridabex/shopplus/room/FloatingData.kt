/*
 * One cached campaign row. An id of 0 marks a row not stored yet, and siteCommissionShare defaults
 * to empty, like its column.
 */
package com.pridabex.shopplus.room

data class FloatingData
    (
    val id: Int = 0,
    val packageName: String,
    val memberName: String,
    val clickUrl: String,
    val adminId: String,
    val campaignNum: String,
    val merchantId: String,
    val commissionMobile: String,
    val affliateCommissionShare: String,
    val userCommissionShare: String,
    val siteCommissionShare: String = ""
)
