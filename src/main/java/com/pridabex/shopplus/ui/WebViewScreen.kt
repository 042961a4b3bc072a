package com.pridabex.shopplus.ui

import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.webkit.WebView
import android.widget.Toast
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.pridabex.shopplus.R
import com.pridabex.shopplus.databinding.LayoutLoadingErrorBinding
import com.pridabex.shopplus.util.AppUtils
import kotlinx.coroutines.launch

// What the web screens (ShopPlusWebViewFragment, AppWebViewActivity) do alike as WebViewHosts.

/**
 * The loading-error view over a page, inflated from its stub when first shown: btn_refresh loads
 * the page again, btn_network opens the network settings.
 */
internal class LoadingErrorView(private val stub: ViewStub, private val webView: WebView) {
    private var binding: LayoutLoadingErrorBinding? = null

    fun show(visible: Boolean) {
        val view = binding?.root ?: if (visible) inflate().root else return
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun inflate(): LayoutLoadingErrorBinding {
        val binding = LayoutLoadingErrorBinding.bind(stub.inflate())
        binding.btnRefresh.setOnClickListener { webView.reload() }
        binding.btnNetwork.setOnClickListener {
            it.context.startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))
        }
        this.binding = binding
        return binding
    }
}

// The mode is read directly because the settings screen gives no useful result code.
internal fun isUsageAccessGranted(context: Context): Boolean {
    val appOpsManager = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
    val mode = appOpsManager.checkOpNoThrow(
        AppOpsManager.OPSTR_GET_USAGE_STATS,
        android.os.Process.myUid(),
        context.packageName
    )
    return mode == AppOpsManager.MODE_ALLOWED
}

/** Saves the page's Base64 image to the gallery and tells the result in a toast. */
internal fun LifecycleOwner.saveImageToGallery(context: Context, imageData: String) {
    lifecycleScope.launch {
        val uri = AppUtils.saveBase64ImageToGallery(context, imageData, "shopplus_${System.currentTimeMillis()}")
        val message = if (uri != null) R.string.save_image_success else R.string.save_image_failure
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}

/** Crawls the product page (the bridge's requestParseProductUrl) into the cart. */
internal fun LifecycleOwner.startProductCrawler(activity: Activity, productUrl: String) {
    lifecycleScope.launch {
        val crawler = HiddenWebViewCrawler(
            context = activity,
            initialUrl = productUrl,
            usePopup = true,
            onPopupOpened = { },
            onPopupClosed = { }
        )

        // The crawler attaches to the activity's content root rather than the screen's own views.
        val rootView = activity.findViewById<View>(android.R.id.content)
        crawler.start(rootView as ViewGroup)
    }
}
