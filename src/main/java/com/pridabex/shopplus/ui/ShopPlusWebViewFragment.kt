/*
 * Hosts the shop's web page inside a host app's screen. onCreateView inflates the binding, gives
 * the base class its container and builds the loading-error overlay over the WebView.
 * onViewCreated then configures that WebView through the base class. The base class reports page
 * results through onPageFinish and onPageError, which toggle the overlay. Create instances with
 * newInstance, which stores the address under ARG_LOAD_URL.
 */
package com.pridabex.shopplus.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.OnBackPressedCallback
import androidx.core.os.bundleOf
import com.pridabex.shopplus.databinding.WebviewFragmentBinding

/**
 * The web shop in a fragment that the host app places in its own screen.
 */
class ShopPlusWebViewFragment : BaseWebViewFragment() {
    private var binding: WebviewFragmentBinding? = null
    private var loadingErrorView: LoadingErrorView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = WebviewFragmentBinding.inflate(inflater, container, false)
        this.binding = binding
        this.container = binding.webviewContainer
        loadingErrorView = LoadingErrorView(binding.vsLoadingError, binding.webView)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val webView = binding?.webView ?: return
        configurationWebView(webView)

        // Back closes a popup or goes back in the page's history first, then leaves the fragment.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (handleWebViewBackPressed(webView)) return
                // The callback disables itself before dispatching again, otherwise the dispatcher
                // would call it again in a loop. Re-enabling it keeps Back handling active while
                // the view lives.
                isEnabled = false
                requireActivity().onBackPressedDispatcher.onBackPressed()
                isEnabled = true
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Both references are dropped with the view so the fragment holds no stale WebView while
        // on the back stack. Later page callbacks then do nothing.
        binding = null
        loadingErrorView = null
    }

    override fun onPageFinish() {
        loadingErrorView?.show(isReceivedError())
    }

    override fun onPageError(webView: WebView) {
        loadingErrorView?.show(true)
    }

    override fun saveDataToImage(imageData: String) = saveImageToGallery(requireContext(), imageData)

    companion object {
        fun newInstance(url: String): ShopPlusWebViewFragment {
            return ShopPlusWebViewFragment().apply { arguments = bundleOf(ARG_LOAD_URL to url) }
        }
    }
}
