package com.pridabex.shopplus.ui

import android.webkit.WebChromeClient
import android.webkit.WebView

internal class WebViewSetupPopupChromeClient(private val owner: WebViewSetup) : WebChromeClient() {

    override fun onCloseWindow(window: WebView?) {
        // 1. 레이아웃에서 WebView 제거
        owner.popupWebView?.let {
            // The view must leave its parent before destroy() is called, so removal comes first;
            // with no popup open this step does nothing.
            owner.host.getPopupContainer().removeView(it)
        }

        // 2. WebView 리소스 완전 해제 및 변수 초기화
        owner.popupWebView?.destroy()
        owner.popupWebView = null
    }
}
