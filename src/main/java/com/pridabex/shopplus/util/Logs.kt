package com.pridabex.shopplus.util

import android.util.Log

/**
 * Thin wrappers that pass tag and message to android.util.Log.
 */
object Logs {
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
