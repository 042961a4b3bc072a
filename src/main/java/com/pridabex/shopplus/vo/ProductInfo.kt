/*
 * Holds one product's details as strings; only category, rating and regularPrice can be reassigned
 * after construction.
 */
package com.pridabex.shopplus.vo

data class ProductInfo (
    val productCode: String,
    val optionCode: String,
    val productName: String,
    val productUrl: String,
    val productImage: String,
    val price: String,
    val rocketPrice: String,

    var category: String,
    var rating: String,
    var regularPrice: String
)
