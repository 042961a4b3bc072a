/*
 * Helpers that pull the first http or https URL out of text and start a service in the way the
 * running Android version requires.
 */
package com.pridabex.shopplus.util

import android.content.Context
import android.content.Intent
import android.os.Build

import kotlin.text.RegexOption

private val urlRegex = """\b(https?)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]""".toRegex(RegexOption.IGNORE_CASE)

fun String.extractUrl(): String? {
    // Returns null when no match is found.
    val matchResult = urlRegex.find(this)
    return matchResult?.value
}

internal fun Context.onStartService(service: Intent) {
    // On API 26 and above startForegroundService is used. Any exception from either call is
    // swallowed by runCatching.
    runCatching {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(service)
        } else {
            startService(service)
        }
    }
}
