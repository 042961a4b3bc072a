/*
 * Hosts a WebView for subclasses and acts as the WebViewHost that a lazily built WebViewSetup
 * calls back into, while WebViewSetup does the configuration, back navigation and bridge-job work.
 * onCreate picks the start URL and hands the setup a way to open the file chooser. Subclasses call
 * configurationWebView with their view and must assign container before any popup is requested.
 * Two activity-result launchers return file-chooser and usage-access results to their waiting
 * callbacks. Lifecycle hooks update flags on the shared DataManager.
 */
package com.pridabex.shopplus.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.pridabex.shopplus.sdk.ShopPlusSDK
import com.pridabex.shopplus.util.DataManager
import com.pridabex.shopplus.util.Logs
import com.pridabex.shopplus.util.URL
import com.pridabex.shopplus.viewmodel.ShopPlusViewModel

abstract class BaseWebViewFragment : Fragment(), WebViewHost {

    private val dataManager: DataManager = DataManager.getInstance()
    private val viewModel: ShopPlusViewModel by viewModels()

    lateinit var loadUrl: String
    lateinit var container: FrameLayout

    override fun getHostContext(): Context = requireContext()

    fun getDataManager(): DataManager = dataManager

    private val webViewSetup: WebViewSetup by lazy { WebViewSetup(this) }

    fun isReceivedError() = webViewSetup.isReceivedError

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Logs.d(TAG, "onCreate")
        val args = arguments
        // A missing argument and an empty string are treated alike: both fall back to the main
        // URL.
        loadUrl = args?.getString(ARG_LOAD_URL) ?: ""
        if (loadUrl.isEmpty()) {
            loadUrl = URL.getMainUrl(requireContext())
        }
        viewModel.fetchCampaignData()
        // The lambda only refers to the launcher, which was registered when the fragment was
        // constructed, so it can run whenever the setup asks.
        webViewSetup.setFileChooserExecutor { fileChooserLauncher.launch(it) }
    }

    override fun onResume() {
        super.onResume()
        Logs.d(TAG, "onResume")
        dataManager.isShowFloatingBanner = true
        dataManager.currentPackage = ""
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Logs.d(TAG, "onDestroyView")
        dataManager.passedShopPlusTime = -1
        // Bridge jobs are cancelled with the view, although the fragment itself may live on.
        webViewSetup.cancelBridgeJobs()
    }

    fun configurationWebView(webView: WebView) {
        webViewSetup.configurationWebView(webView, loadUrl)
    }

    abstract fun onPageFinish()

    abstract override fun onPageError(webView: WebView)

    fun handleWebViewBackPressed(webView: WebView): Boolean {
        return webViewSetup.handleBackPressed(webView)
    }

    /**
     * Holds one callback at a time, so a second request made before the first returns replaces it
     * and the first is never called.
     */
    private var pendingPermissionResult: ((Boolean) -> Unit)? = null

    // Reports whether usage-stats access is granted once the settings screen returns.
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        val isGranted = isUsageAccessGranted(requireContext())
        pendingPermissionResult?.invoke(isGranted)
        // Cleared after use so a later result cannot reach a stale caller.
        pendingPermissionResult = null
    }

    private val fileChooserLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        val data = WebChromeClient.FileChooserParams.parseResult(result.resultCode, result.data)
        // Called even when parseResult gives null on cancel, then cleared, so each chooser request
        // is answered exactly once.
        webViewSetup.filePathCallback?.onReceiveValue(data)
        webViewSetup.filePathCallback = null
    }

    override fun onCloseRequested() {
        val host = activity as? WebViewHost
        // An activity that is a WebViewHost handles closing; otherwise the fragment pops the back
        // stack, but only while it is attached.
        if (host != null && host !== this) {
            host.onCloseRequested()
        } else if (isAdded) {
            parentFragmentManager.popBackStack()
        }
    }

    override fun getPopupContainer(): ViewGroup = container

    /**
     * Routes the host callback to the abstract hook that subclasses implement.
     */
    override fun onPageFinished() = onPageFinish()

    override fun launchFileChooser(intent: Intent) = fileChooserLauncher.launch(intent)

    override fun launchUsageAccessIntent(intent: Intent, onResult: (Boolean) -> Unit) {
        // Stored before launching so the result handler can find it.
        pendingPermissionResult = onResult
        permissionLauncher.launch(intent)
    }

    override fun requestAppLogin() = ShopPlusSDK.runLoginRequestListener()

    override fun onProductCrawling(productUrl: String) = startProductCrawler(requireActivity(), productUrl)

    companion object {
        const val ARG_LOAD_URL = "shopplus_load_url"
        private val TAG = BaseWebViewFragment::class.java.simpleName
    }
}
