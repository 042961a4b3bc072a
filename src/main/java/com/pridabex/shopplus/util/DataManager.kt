/*
 * Stores the SDK's settings and session values in one private SharedPreferences file and exposes
 * each one as a typed property. Each getter reads straight from the preferences and falls back to
 * a default when the key is unset. Each setter writes through apply, so later reads see the new
 * value at once while the disk write happens in the background. Banner removal times are kept as
 * one JSON object string that maps each banner key to epoch milliseconds. clear() wipes the
 * session-related keys and keeps the test mode flag, the notification icon and the target app id.
 */
package com.pridabex.shopplus.util

import android.content.Context
import android.content.SharedPreferences

import com.pridabex.shopplus.sdk.ShopPlusSDK

import org.json.JSONObject

/**
 * The constructor is private, so the only way to get an instance is getInstance(), which keeps one
 * shared copy for the whole process.
 */
class DataManager private constructor(context: Context) {

    /**
     * Every property and helper below reads and writes this single file named "shopplus", opened
     * with MODE_PRIVATE.
     */
    private val sharedPreferences: SharedPreferences =
        context.getSharedPreferences("shopplus", Context.MODE_PRIVATE)

    /**
     * Nothing is cached in fields: every read goes back to the preferences, so values written
     * elsewhere through the same file are picked up.
     */
    var isTestMode: Boolean
        get() = sharedPreferences.getBoolean(IS_TEST_MODE_KEY, false)
        set(value) = sharedPreferences.edit().putBoolean(IS_TEST_MODE_KEY, value).apply()

    /**
     * Unlike the other flags, this one defaults to true, so banners show until something stores
     * false.
     */
    var isShowFloatingBanner: Boolean
        get() = sharedPreferences.getBoolean(IS_SHOW_FLOATING_BANNER_KEY, true)
        set(value) = sharedPreferences.edit().putBoolean(IS_SHOW_FLOATING_BANNER_KEY, value).apply()

    /**
     * An unset key reads as "", and the elvis operator also turns a platform-type null into "".
     * Callers therefore cannot tell "never set" from "set to empty".
     */
    var currentPackage: String
        get() = sharedPreferences.getString(CURRENT_PACKAGE_KEY, "") ?: ""
        set(value) = sharedPreferences.edit().putString(CURRENT_PACKAGE_KEY, value).apply()

    var productCode: String
        get() = sharedPreferences.getString(PRODUCT_CODE_KEY, "") ?: ""
        set(value) = sharedPreferences.edit().putString(PRODUCT_CODE_KEY, value).apply()

    var optionCode: String
        get() = sharedPreferences.getString(OPTION_CODE_KEY, "") ?: ""
        set(value) = sharedPreferences.edit().putString(OPTION_CODE_KEY, value).apply()

    var merchantId: String
        get() = sharedPreferences.getString(MERCHANT_ID_KEY, "") ?: ""
        set(value) = sharedPreferences.edit().putString(MERCHANT_ID_KEY, value).apply()

    /**
     * Reads 0 when unset.
     */
    var productNum: Int
        get() = sharedPreferences.getInt(PRODUCT_NUM_KEY, 0)
        set(value) = sharedPreferences.edit().putInt(PRODUCT_NUM_KEY, value).apply()

    /**
     * Reads 0 when nothing has been stored.
     */
    var notificationIcon: Int
        get() = sharedPreferences.getInt(NOTIFICATION_ICON_KEY, 0)
        set(value) = sharedPreferences.edit().putInt(NOTIFICATION_ICON_KEY, value).apply()

    var fcmToken: String
        get() = sharedPreferences.getString(FCM_TOKEN_KEY, "") ?: ""
        set(value) = sharedPreferences.edit().putString(FCM_TOKEN_KEY, value).apply()

    var userId: String
        get() = sharedPreferences.getString(USER_ID_KEY, "") ?: ""
        set(value) = sharedPreferences.edit().putString(USER_ID_KEY, value).apply()

    var affliateId: String
        get() = sharedPreferences.getString(AFFLIATE_ID_KEY, "") ?: ""
        set(value) = sharedPreferences.edit().putString(AFFLIATE_ID_KEY, value).apply()

    var site: String
        get() = sharedPreferences.getString(SITE_KEY, "") ?: ""
        set(value) = sharedPreferences.edit().putString(SITE_KEY, value).apply()

    var adId: String
        get() = sharedPreferences.getString(AD_ID_KEY, "") ?: ""
        set(value) = sharedPreferences.edit().putString(AD_ID_KEY, value).apply()

    var showBottomTab: Boolean
        get() = sharedPreferences.getBoolean(SHOW_BOTTOM_TAB_KEY, false)
        set(value) = sharedPreferences.edit().putBoolean(SHOW_BOTTOM_TAB_KEY, value).apply()

    var point: String
        get() = sharedPreferences.getString(MY_POINT_KEY, "") ?: ""
        set(value) = sharedPreferences.edit().putString(MY_POINT_KEY, value).apply()

    /**
     * Defaults to -1L rather than 0, so a time that was never stored can be told apart from any
     * real timestamp.
     */
    var passedShopPlusTime: Long
        get() = sharedPreferences.getLong(PASSED_SHOP_PLUS_TIME_KEY, -1L)
        set(value) = sharedPreferences.edit().putLong(PASSED_SHOP_PLUS_TIME_KEY, value).apply()

    var linkCase: String
        get() = sharedPreferences.getString(LINK_CASE_KEY, "") ?: ""
        set(value) = sharedPreferences.edit().putString(LINK_CASE_KEY, value).apply()

    var base64ParamsBannerObject: String
        get() = sharedPreferences.getString(SEND_TO_PARAMS_BANNER_OBJECT_KEY, "") ?: ""
        set(value) = sharedPreferences.edit().putString(SEND_TO_PARAMS_BANNER_OBJECT_KEY, value).apply()

    var accessToken: String
        get() = sharedPreferences.getString(ACCESS_TOKEN_KEY, "") ?: ""
        set(value) = sharedPreferences.edit().putString(ACCESS_TOKEN_KEY, value).apply()

    var refreshToken: String
        get() = sharedPreferences.getString(REFRESH_TOKEN_KEY, "") ?: ""
        set(value) = sharedPreferences.edit().putString(REFRESH_TOKEN_KEY, value).apply()

    var accessTokenExpireAt: String
        get() = sharedPreferences.getString(ACCESS_TOKEN_EXPIRE_AT_KEY, "") ?: ""
        set(value) = sharedPreferences.edit().putString(ACCESS_TOKEN_EXPIRE_AT_KEY, value).apply()

    var refreshTokenExpireAt: String
        get() = sharedPreferences.getString(REFRESH_TOKEN_EXPIRE_AT_KEY, "") ?: ""
        set(value) = sharedPreferences.edit().putString(REFRESH_TOKEN_EXPIRE_AT_KEY, value).apply()

    var targetAppId: String
        get() = sharedPreferences.getString(TARGET_APP_KEY, "") ?: ""
        set(value) = sharedPreferences.edit().putString(TARGET_APP_KEY, value).apply()

    /**
     * Returns an empty map when nothing has been stored yet. Otherwise it parses the stored JSON
     * and reads every key as a Long. For example, {"b1":1000,"b2":2000} becomes b1→1000L,
     * b2→2000L. A value that isn't valid JSON, or isn't numeric, makes JSONObject or getLong throw
     * JSONException.
     */
    fun getRemoveBannerTime(): Map<String, Long> {
        val jsonString = sharedPreferences.getString(TOAST_FLOATING_BANNER_TIME_MAP_KEY, null)
        return if (jsonString != null) {
            val jsonObject = JSONObject(jsonString)
            jsonObject.keys().asSequence().associateWith { jsonObject.getLong(it) }
        } else {
            emptyMap()
        }
    }

    // Records the current time under the given banner key
    fun setRemoveBannerTime(key: String) {
        // Reading with a default of "{}" means the first call starts from an empty object.
        // Existing entries are kept and an existing key is overwritten. For example, {"b1":1000}
        // with key "b2" becomes {"b1":1000,"b2":<now>}.
        val jsonString = sharedPreferences.getString(TOAST_FLOATING_BANNER_TIME_MAP_KEY, "{}") ?: "{}"
        val jsonObject = JSONObject(jsonString).apply {
            put(key, System.currentTimeMillis())
        }
        sharedPreferences.edit().putString(TOAST_FLOATING_BANNER_TIME_MAP_KEY, jsonObject.toString())
            .apply()
    }

    fun clear() {
        // Each key is removed in its own edit and apply. IS_TEST_MODE_KEY, NOTIFICATION_ICON_KEY
        // and TARGET_APP_KEY are not in the list, so those values survive a clear.
        arrayListOf(
            USER_ID_KEY,
            AFFLIATE_ID_KEY,
            SITE_KEY,
            AD_ID_KEY,
            SHOW_BOTTOM_TAB_KEY,
            MY_POINT_KEY,
            PASSED_SHOP_PLUS_TIME_KEY,
            LINK_CASE_KEY,
            SEND_TO_PARAMS_BANNER_OBJECT_KEY,
            TOAST_FLOATING_BANNER_TIME_MAP_KEY,
            IS_SHOW_FLOATING_BANNER_KEY,
            CURRENT_PACKAGE_KEY,
            PRODUCT_CODE_KEY,
            OPTION_CODE_KEY,
            MERCHANT_ID_KEY,
            PRODUCT_NUM_KEY,
            ACCESS_TOKEN_KEY,
            REFRESH_TOKEN_KEY,
            ACCESS_TOKEN_EXPIRE_AT_KEY,
            REFRESH_TOKEN_EXPIRE_AT_KEY,
        ).forEach { key -> sharedPreferences.edit().remove(key).apply() }
        // The FCM token is not in the list above, so it is removed here through its own helper.
        removeFCMToken()
    }

    private fun removeFCMToken() {
        sharedPreferences.edit().remove(FCM_TOKEN_KEY).apply()
    }

    companion object {
        private const val IS_TEST_MODE_KEY = "IS_TEST_MODE_KEY"
        private const val NOTIFICATION_ICON_KEY = "NOTIFICATION_ICON_KEY"
        private const val FCM_TOKEN_KEY = "FCM_TOKEN_KEY"
        private const val USER_ID_KEY = "USER_ID_KEY"
        private const val AFFLIATE_ID_KEY = "AFFLIATE_ID_KEY"
        private const val SITE_KEY = "SITE_KEY"
        private const val AD_ID_KEY = "AD_ID_KEY"
        private const val SHOW_BOTTOM_TAB_KEY = "SHOW_BOTTOM_TAB_KEY"
        private const val MY_POINT_KEY = "MY_POINT_KEY"
        private const val PASSED_SHOP_PLUS_TIME_KEY = "PASSED_SHOP_PLUS_TIME_KEY"
        private const val LINK_CASE_KEY = "LINK_CASE_KEY"
        private const val SEND_TO_PARAMS_BANNER_OBJECT_KEY = "SEND_TO_PARAMS_BANNER_OBJECT_KEY"
        private const val TOAST_FLOATING_BANNER_TIME_MAP_KEY = "TOAST_FLOATING_BANNER_TIME_MAP_KEY"
        private const val IS_SHOW_FLOATING_BANNER_KEY = "IS_SHOW_FLOATING_BANNER_KEY"
        private const val CURRENT_PACKAGE_KEY = "CURRENT_PACKAGE_KEY"
        private const val PRODUCT_CODE_KEY = "PRODUCT_CODE_KEY"
        private const val OPTION_CODE_KEY = "OPTION_CODE_KEY"
        private const val MERCHANT_ID_KEY = "MERCHANT_ID_KEY"
        private const val PRODUCT_NUM_KEY = "PRODUCT_NUM_KEY"
        private const val ACCESS_TOKEN_KEY = "ACCESS_TOKEN_KEY"
        private const val REFRESH_TOKEN_KEY = "REFRESH_TOKEN_KEY"
        private const val ACCESS_TOKEN_EXPIRE_AT_KEY = "ACCESS_TOKEN_EXPIRE_AT_KEY"
        private const val REFRESH_TOKEN_EXPIRE_AT_KEY = "REFRESH_TOKEN_EXPIRE_AT_KEY"
        private const val TARGET_APP_KEY = "TARGET_APP_KEY"

        /**
         * Volatile makes a newly published instance visible to other threads. The unlocked check
         * is the fast path, and the second check inside synchronized stops two threads that race
         * on the first call from each building an instance.
         */
        @Volatile
        private var instance: DataManager? = null
        internal fun getInstance(): DataManager {
            return instance ?: synchronized(this) {
                // ShopPlusSDK.context must be available on the first call. The instance created
                // here then keeps using that context's preferences for the life of the process.
                instance ?: DataManager(ShopPlusSDK.context).also { instance = it }
            }
        }
    }
}
