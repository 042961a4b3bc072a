package com.pridabex.shopplus.ui;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The screen that shows a web page set up by WebViewSetup: the WebView's clients and the page's
 * bridge reach the screen through it.
 */
public interface WebViewHost {
  Context getHostContext();

  /** Holds the popup WebViews that the page opens. */
  ViewGroup getPopupContainer();

  void onPageFinished();

  void onPageError(WebView webView);

  /** The page asked to close. */
  void onCloseRequested();

  void launchFileChooser(Intent intent);

  /** Opens the usage-access settings; onResult gets whether access is granted on return. */
  void launchUsageAccessIntent(Intent intent, Function1<Boolean, Unit> onResult);

  void requestAppLogin();

  void onProductCrawling(String productUrl);

  void saveDataToImage(String imageData);
}
