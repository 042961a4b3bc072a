/*
 * Keeps the access and refresh tokens in DataManager and renews the access token through the
 * refresh endpoint. refreshIfExpiringSoon renews ahead of expiry, while refresh serves callers
 * whose token was rejected. Both reach doRefresh only while holding one shared lock, so these
 * paths never send overlapping refresh requests. doRefresh stores the new tokens through
 * saveTokens, and when the server reports an invalid refresh token it calls
 * SessionManager.logout(false).
 */
package com.pridabex.shopplus.network

import com.pridabex.shopplus.network.request.RefreshTokenRequest
import com.pridabex.shopplus.sdk.SessionManager
import com.pridabex.shopplus.util.DataManager
import com.pridabex.shopplus.util.Logs
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

object TokenManager {
    private const val TAG = "TokenManager"

    /** 만료 1분 전부터 선제적으로 갱신 시도 */
    private const val EXPIRE_BUFFER_MILLIS = 60_000L

    /**
     * Shared by refresh and refreshIfExpiringSoon, so a caller waits while another thread's
     * refresh request is in flight.
     */
    private val lock = Any()
    private val dataManager: DataManager get() = DataManager.getInstance()

    /** accessTokenExpireAt 포맷 (예: "2026-01-17 15:22:32", timezone=Asia/Seoul) */
    private val expireFormat: SimpleDateFormat
        get() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA).apply {
            // Each read of expireFormat builds a new formatter, so no SimpleDateFormat instance is
            // shared between threads.
            timeZone = TimeZone.getTimeZone("Asia/Seoul")
        }

    fun getAccessToken(): String = dataManager.accessToken

    /**
     * A null argument leaves that stored value unchanged, so a response missing some fields keeps
     * the earlier values.
     */
    fun saveTokens(
        accessToken: String?,
        refreshToken: String?,
        accessTokenExpireAt: String?,
        refreshTokenExpireAt: String?
    ) {
        if (accessToken != null) dataManager.accessToken = accessToken
        if (refreshToken != null) dataManager.refreshToken = refreshToken
        if (accessTokenExpireAt != null) dataManager.accessTokenExpireAt = accessTokenExpireAt
        if (refreshTokenExpireAt != null) dataManager.refreshTokenExpireAt = refreshTokenExpireAt

        Logs.d(TAG, "saveTokens: access=${mask(accessToken)}, accessExpireAt=$accessTokenExpireAt, refresh=${mask(refreshToken)}, refreshExpireAt=$refreshTokenExpireAt")
    }

    /** accessTokenExpireAt 파싱이 불가능하면 만료 임박이 아닌 것으로 간주 (서버 검증에게 위임) */
    private fun isAccessTokenExpiringSoon(): Boolean {
        val expireAt = dataManager.accessTokenExpireAt
        if (expireAt.isBlank()) return false
        // A missing or unparsable date yields false. Otherwise, with expiry E, this returns true
        // from E minus 60,000 ms onward: a token with 30 s left counts as expiring soon, while one
        // with 90 s left does not.
        val expireMillis = runCatching { expireFormat.parse(expireAt)?.time }.getOrNull() ?: return false
        return System.currentTimeMillis() >= expireMillis - EXPIRE_BUFFER_MILLIS
    }

    /** 만료 임박 시 선제적 갱신 (동기 시도) */
    fun refreshIfExpiringSoon() {
        // Without both tokens there is nothing to renew, so the method returns without a request
        // or any locking.
        if (dataManager.accessToken.isBlank() || dataManager.refreshToken.isBlank()) return
        if (!isAccessTokenExpiringSoon()) return
        Logs.d(TAG, "refreshIfExpiringSoon: 만료 임박 → 선제 갱신 (expireAt=${dataManager.accessTokenExpireAt})")
        // Checked again under the lock: another call may have refreshed since the check above.
        synchronized(lock) { if (isAccessTokenExpiringSoon()) doRefresh() }
    }

    /**
     * 토큰 갱신 (single-flight).
     * @param previousToken 갱신 전 토큰. 다른 스레드가 이미 갱신해 토큰이 바뀌었으면 재발급을 생략하고 현재 토큰을 재사용한다.
     * @return 새 access token (실패 시 null)
     */
    fun refresh(previousToken: String = dataManager.accessToken): String? {
        synchronized(lock) {
            val current = dataManager.accessToken
            // If threads A and B both saw token T and A already stored T2, B finds T2 differs from
            // T and returns it without a second request. The default argument reads the current
            // token, so refresh() with no argument always requests.
            if (current.isNotBlank() && current != previousToken) {
                Logs.d(TAG, "refresh: 다른 스레드가 이미 갱신함 → 기존 토큰 재사용 (중복 갱신 생략)")
                return current
            }
            return doRefresh()
        }
    }

    private fun doRefresh(): String? {
        val refreshToken = dataManager.refreshToken
        if (refreshToken.isBlank()) {
            Logs.d(TAG, "doRefresh: refreshToken 없음 → 갱신 중단")
            return null
        }
        Logs.d(TAG, "doRefresh: 토큰 갱신 요청 시작")

        return try {
            // This blocks the calling thread, which still holds the lock, until the response
            // arrives.
            val response = runBlocking {
                RetrofitClient.apiInstance.refreshToken(RefreshTokenRequest(refreshToken))
            }

            val data = response.body()?.data
            if (response.isSuccessful && data != null) {
                saveTokens(data.accessToken, data.refreshToken, data.accessTokenExpireAt, data.refreshTokenExpireAt)
                Logs.d(TAG, "doRefresh 성공: 새 토큰 발급 (expireAt=${data.accessTokenExpireAt})")
                data.accessToken
            } else {
                // An error body that is missing or not valid JSON gives a null code, so no logout
                // happens.
                val resultCode = parseResultCode(response.errorBody()?.string())
                Logs.d(TAG, "doRefresh 실패: httpCode=${response.code()}, resultCode=$resultCode")
                // refreshToken 자체가 만료 → 재발급 불가, 강제 로그아웃
                if (resultCode == ResultCode.INVALID_REFRESH_TOKEN.strCode) {
                    Logs.d(TAG, "doRefresh: refreshToken 만료(1004) → 강제 로그아웃")
                    SessionManager.logout(false)
                }
                null
            }
        } catch (e: Exception) {
            // Network or parsing exceptions return null and leave the stored tokens unchanged.
            Logs.e(TAG, "token refresh error: ${e.message}")
            null
        }
    }

    fun parseResultCode(json: String?): String? {
        if (json.isNullOrBlank()) return null
        return runCatching {
            Gson().fromJson(json, com.pridabex.shopplus.network.response.Response::class.java)?.resultCode
        }.getOrNull()
    }

    private fun mask(value: String?): String {
        if (value.isNullOrBlank()) return "(empty)"
        // For example, a 40-character token logs its first 15 characters followed by
        // "...(len=40)".
        return value.take(15) + "...(len=${value.length})"
    }
}
