/*
 * Acts as the single entry point a host app uses to configure the shop SDK and open its web
 * screens. Setup calls write user, mode and icon values into the DataManager singleton, and
 * session calls hand tokens to TokenManager or SessionManager. The launch methods build a page
 * address with URL and then start AppWebViewActivity or LockScreenWebViewActivity, or return a
 * ShopPlusWebViewFragment. init must run before anything that reads context, because that getter
 * reads a lateinit field. A partner login runs on an IO coroutine and stores the tokens it gets
 * back, while a separate login request listener lets the SDK ask the host to log the user in.
 */
package com.pridabex.shopplus.sdk

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

import androidx.annotation.DrawableRes
import androidx.annotation.MainThread
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import com.pridabex.shopplus.R
import com.pridabex.shopplus.RequestSDKListener
import com.pridabex.shopplus.network.RetrofitClient
import com.pridabex.shopplus.network.TokenManager
import com.pridabex.shopplus.network.request.PartnerLoginRequest
import com.pridabex.shopplus.ui.AppWebViewActivity
import com.pridabex.shopplus.ui.LockScreenWebViewActivity
import com.pridabex.shopplus.ui.ShopPlusWebViewFragment
import com.pridabex.shopplus.util.DataManager
import com.pridabex.shopplus.util.Logs
import com.pridabex.shopplus.util.NetworkUtils
import com.pridabex.shopplus.util.URL

import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object ShopPlusSDK {
    /**
     * Action of the intent that moveToCartDetail and moveToRewardDetail send to the host's main
     * activity for every app id other than the one they open in AppWebViewActivity.
     */
    const val ACTION_CRAWL_RESULT = "com.ssack3.action.OPEN_CRAWLER"
    /**
     * Set only by init, and always to the application context, so keeping it here does not hold an
     * activity alive. Reading it before init throws, because the field is lateinit.
     */
    private lateinit var applicationContext: Context
    val context: Context get() = applicationContext

    /**
     * Volatile, so a listener written on one thread is seen when it is read on any other.
     */
    @Volatile
    private var loginRequestListener: RequestSDKListener? = null

    /**
     * Stores the application context in place of the one passed in. appId picks the branch taken
     * in moveToCartDetail and moveToRewardDetail, which compare it in lowercase.
     */
    fun init(context: Context, appId: String = "ssac3") {
        applicationContext = context.applicationContext
        DataManager.getInstance().targetAppId = appId
    }

    fun setTestMode(isTest: Boolean){
        DataManager.getInstance().isTestMode = isTest
    }

    fun setNotificationIcon(@DrawableRes icon: Int) {
        DataManager.getInstance().notificationIcon = icon
    }

    /**
     * 로그인 사용자 여부 확인
     */
    fun isJoinUser(): Boolean {
        val userId = DataManager.getInstance().userId
        val affliateId = DataManager.getInstance().affliateId
        val site = DataManager.getInstance().site

        // 3개가 모두 비어 있지 않아야 함
        return userId.isNotEmpty() && affliateId.isNotEmpty() && site.isNotEmpty()
    }

    /**
     * showBottomTab is written only when it is non-null, so passing null keeps the earlier
     * setting. The other four fields are always overwritten, and isJoinUser and loginWithPartner
     * need userId, affliateId and site to be non-empty.
     */
    fun setUserInfo(userId: String, affliateId: String, site: String, adId: String, showBottomTab: Boolean? = null) {
        DataManager.getInstance().userId = userId
        DataManager.getInstance().affliateId = affliateId
        DataManager.getInstance().site = site
        DataManager.getInstance().adId = adId
        showBottomTab?.let { DataManager.getInstance().showBottomTab = it }
    }

    fun setShowBottomTab(show: Boolean) {
        DataManager.getInstance().showBottomTab = show
    }

    /**
     * Stores tokens the host already holds, with no network call; loginWithPartnerTask saves
     * tokens through the same TokenManager call.
     */
    fun setSession(accessToken: String, refreshToken: String, accessTokenExpireAt: String, refreshTokenExpireAt: String) {
        TokenManager.saveTokens(accessToken, refreshToken, accessTokenExpireAt, refreshTokenExpireAt)
    }

    /**
     * Checks the same three fields as isJoinUser. If any is empty, it calls onResult(false) at
     * once on the calling thread. Otherwise the request runs on an IO coroutine and onResult
     * arrives on that thread, so a caller that touches UI must switch threads itself.
     */
    fun loginWithPartner(onResult: (Boolean) -> Unit) {
        val dm = DataManager.getInstance()
        val userId = dm.userId
        val affiliateId = dm.affliateId
        val site = dm.site

        if (userId.isEmpty() || affiliateId.isEmpty() || site.isEmpty()) {
            Logs.e("", "loginWithPartner: 사용자 정보 누락 (setUserInfo 선행 필요)")
            onResult(false)
            return
        }

        CoroutineScope(Dispatchers.IO).launch {
            loginWithPartnerTask(userId, affiliateId, site, onResult)
        }
    }

    /**
     * Sends the user to the partner login and saves the tokens it answers. onResult is called on
     * the IO thread: true once the tokens are saved, false on an HTTP error or an exception.
     */
    private suspend fun loginWithPartnerTask(userId: String, affiliateId: String, site: String, onResult: (Boolean) -> Unit) {
        val success = try {
            val request = PartnerLoginRequest(userId, affiliateId, site, DataManager.getInstance().adId)
            val response = RetrofitClient.apiInstance.partnerLogin(request)
            // A success code with a missing body or missing data still counts as a failure, and it
            // is logged with that code.
            val data = response.body()?.data
            if (response.isSuccessful && data != null) {
                TokenManager.saveTokens(data.accessToken, data.refreshToken, data.accessTokenExpireAt, data.refreshTokenExpireAt)
                true
            } else {
                Logs.e("", "loginWithPartner 실패: httpCode=${response.code()}")
                false
            }
        } catch (e: Exception) {
            Logs.e("", "loginWithPartner error: ${e.message}")
            false
        }
        // Reached on every path, because both the error branch and the catch produce false instead
        // of returning, so onResult is called exactly once.
        onResult(success)
    }

    fun getAccessToken(): String {
        return TokenManager.getAccessToken()
    }

    fun refreshAccessToken(): String? {
        return TokenManager.refresh()
    }

    fun logout() {
        SessionManager.logout(true)
    }

    fun setSessionListener(onSessionExpired: () -> Unit) {
        SessionManager.setSessionExpiredListener(onSessionExpired)
    }

    /**
     * - owner를 넘기면 그 owner의 onDestroy에서 자동 해제
     */
    @JvmStatic
    @JvmOverloads
    @MainThread
    fun setLoginRequestListener(
        listener: RequestSDKListener?,
        owner: LifecycleOwner? = null
    ) {
        // A null listener clears the current one at once, whatever owner is passed.
        if (listener == null) {
            loginRequestListener = null
            return
        }

        // A destroyed owner would never deliver onDestroy again, so the new listener is dropped
        // and the current one stays in place.
        if (owner != null && owner.lifecycle.currentState == Lifecycle.State.DESTROYED) {
            return // 즉시 무시
        }

        loginRequestListener = listener

        // With no owner, the listener stays until it is replaced or cleared with null.
        if (owner == null) return

        owner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                // Identity check: if a later call has set another listener, this owner's
                // destruction leaves that one alone. Example: A is set with activity 1, then B
                // with activity 2; destroying activity 1 keeps B.
                if (loginRequestListener === listener) loginRequestListener = null
                owner.lifecycle.removeObserver(this)
            }
        })
    }

    internal fun runLoginRequestListener() {
        // Does nothing when no listener is set.
        loginRequestListener?.onLoginRequest()
    }

    /**
     * Returns silently on a null context, or when offline after the toast from
     * isCheckNetworkState.
     */
    fun startShop(context: Context?, isOnLockScreen: Boolean = false, page: ShopPlusPath = ShopPlusPath.HOME) {
        if (context == null) return
        if (!isCheckNetworkState(context)) return

        val shopPlusUrl = URL.getMainUrl(context, page)
        Logs.d("", "shopPlusUrl: $shopPlusUrl")

        if (isOnLockScreen) {
            val intent = Intent(context, LockScreenWebViewActivity::class.java)
            try {
                intent.putExtra("load_url", shopPlusUrl)
                // NEW_TASK lets the start work from a context that is not an activity, such as the
                // application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // The lock screen activity reuses an instance already on top, stays out of recents
                // and is not kept on the back stack once the user leaves it.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                context.startActivity(intent)
            } catch (_: Throwable) { }
        } else {
            val intent = Intent(context, AppWebViewActivity::class.java)
            try {
                intent.putExtra("load_url", shopPlusUrl)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            } catch (_: Throwable) { }
        }
    }

    /**
     * Unlike the other launchers, this uses the stored context, skips the network check, and sends
     * a reload_url extra instead of load_url.
     */
    fun shopReload() {
        val intent = Intent(context, AppWebViewActivity::class.java)
        try {
            intent.putExtra("reload_url", "reload")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (_: Throwable) { }
    }

    fun openWebView(context: Context?, url: String) {
        // An empty url returns before the network check, so no toast is shown for it.
        if (context == null || url.isEmpty()) return
        if (!isCheckNetworkState(context)) return

        val intent = Intent(context, AppWebViewActivity::class.java)
        intent.putExtra("load_url", url)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (_: Throwable) { }
    }

    /**
     * Does what startShop does for HOME off the lock screen, but without its log line.
     */
    fun openWebView(context: Context?) {
        if (context == null) return
        if (!isCheckNetworkState(context)) return

        val shopPlusUrl = URL.getMainUrl(context, ShopPlusPath.HOME)
        val intent = Intent(context, AppWebViewActivity::class.java)
        intent.putExtra("load_url", shopPlusUrl)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        try {
            context.startActivity(intent)
        } catch (_: Throwable) { }
    }

    /**
     * Opens the CART page with the same null and network guards as startShop.
     */
    fun startCartMain(context: Context?) {
        if (context == null) return
        if (!isCheckNetworkState(context)) return

        val intent = Intent(context, AppWebViewActivity::class.java)
        val shopPlusUrl = URL.getMainUrl(context, ShopPlusPath.CART)
        intent.putExtra("load_url", shopPlusUrl)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        try {
            context.startActivity(intent)
        } catch (_: Throwable) { }
    }

    /**
     * Starts nothing and skips the network check; the caller places the returned fragment itself.
     */
    fun newIndexFragment(context: Context, page: ShopPlusPath = ShopPlusPath.HOME): Fragment {
        val shopPlusUrl = URL.getMainUrl(context, page)
        return ShopPlusWebViewFragment.newInstance(shopPlusUrl)
    }

    fun newCartFragment(context: Context): Fragment {
        val shopPlusUrl = URL.getMainUrl(context, ShopPlusPath.CART)
        return ShopPlusWebViewFragment.newInstance(shopPlusUrl)
    }

    /**
     * The url is passed on exactly as given, without going through URL.
     */
    fun newWebViewFragment(url: String): Fragment {
        return ShopPlusWebViewFragment.newInstance(url)
    }

    /**
     * Uses the stored context, so init must have run. The network check comes before the empty url
     * check, so an empty url still shows the toast when offline.
     */
    fun moveToPushLandingPage(url: String = "") {
        val context = this.context

        if (!isCheckNetworkState(context)) return
        if (url.isEmpty()) return

        val intent = Intent(context, AppWebViewActivity::class.java)
        intent.putExtra("load_url", url)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // CLEAR_TOP closes the activities above an AppWebViewActivity that is already in the task,
        // instead of stacking another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        try {
            context.startActivity(intent)
        } catch (_: Throwable) { }
    }

    /**
     * The one app id matched below opens the share link in AppWebViewActivity. Every other id
     * sends ACTION_CRAWL_RESULT to the host with the link under CART_URL.
     */
    fun moveToCartDetail(context: Context) {
        val finalLink = URL.getShareUrl(context)
        val targetAppId = DataManager.getInstance().targetAppId

        Logs.d("", "share link: $finalLink")

        when (targetAppId.lowercase()) {
            "nate" -> {
                val intent = Intent(context, AppWebViewActivity::class.java)
                intent.putExtra("load_url", finalLink)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                try {
                    context.startActivity(intent)
                } catch (_: Throwable) { }
            }
            else -> {
                val intent = Intent(ACTION_CRAWL_RESULT)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

                val pkgName = context.applicationContext.packageName
                // The class is addressed by a name built from the host package; for package
                // com.example.app the target is com.example.app.ui.MainActivity, so the host must
                // declare that activity.
                intent.setClassName(pkgName, "$pkgName.ui.MainActivity")
                intent.putExtra("CART_URL", finalLink)
                context.startActivity(intent)
            }
        }
    }

    fun moveToRewardDetail(context: Context) {
        val targetAppId = DataManager.getInstance().targetAppId
        val type = "autoReward"
        val base64Object = DataManager.getInstance().base64ParamsBannerObject

        val baseUrl = URL.getMainUrl(context, ShopPlusPath.REWARD_CAMPAIGN)
        // Adds the stored banner object and the type as query parameters. With object X and a base
        // that has no query, the link ends in ?object=X&type=autoReward, and Uri encodes any
        // reserved characters in X.
        val builder = Uri.parse(baseUrl).buildUpon()
        builder.appendQueryParameter("object", base64Object)
        builder.appendQueryParameter("type", type)
        val finalLink = builder.build().toString()

        when (targetAppId.lowercase()) {
            "nate" -> {
                val intent = Intent(context, AppWebViewActivity::class.java)
                intent.putExtra("load_url", finalLink)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                try {
                    context.startActivity(intent)
                } catch (_: Throwable) { }
            }
            else -> {
                val intent = Intent(ACTION_CRAWL_RESULT)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

                val pkgName = context.applicationContext.packageName
                intent.setClassName(pkgName, "$pkgName.ui.MainActivity")
                // Same routing as moveToCartDetail, but the link goes under REWARD_URL.
                intent.putExtra("REWARD_URL", finalLink)
                context.startActivity(intent)
            }
        }

        DataManager.getInstance().base64ParamsBannerObject = "" // 딥링크 사용 후 초기화
    }

    fun clear() {
        // This call does not itself go through TokenManager or SessionManager.
        DataManager.getInstance().clear()
    }

    /**
     * Shows a short toast with the network check text when offline and returns false, so each
     * caller simply returns with no further message.
     */
    private fun isCheckNetworkState(context: Context): Boolean {
        if (!NetworkUtils.checkNetworkState(context)) {
            Toast.makeText(context, R.string.network_connection_check, Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }
}
