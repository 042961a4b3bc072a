/*
 * View binding for webview_activity, whose root ConstraintLayout holds a SafeWebView, a
 * FrameLayout container and a loading-error ViewStub. Both inflate overloads inflate the layout
 * unattached and pass its root to bind. bind looks up each required child by id and builds the
 * binding, or throws if one is absent.
 */
package com.pridabex.shopplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridabex.shopplus.R;
import com.pridabex.shopplus.sdk.SafeWebView;

public final class WebviewActivityBinding implements ViewBinding {

  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout layout;

  @NonNull
  public final ViewStub vsLoadingError;

  @NonNull
  public final SafeWebView webView;

  @NonNull
  public final FrameLayout webviewContainer;

  private WebviewActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout layout, @NonNull ViewStub vsLoadingError,
      @NonNull SafeWebView webView, @NonNull FrameLayout webviewContainer) {
    this.rootView = rootView;
    this.layout = layout;
    this.vsLoadingError = vsLoadingError;
    this.webView = webView;
    this.webviewContainer = webviewContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WebviewActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WebviewActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the parent only supplies layout parameters and the
    // returned view is the layout root, not the parent; attaching happens separately below.
    View root = inflater.inflate(R.layout.webview_activity, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WebviewActivityBinding bind(@NonNull View rootView) {
    // Holds the id currently being looked up. When a lookup fails and control leaves the labelled
    // block, the message names the first missing view: for example, vs_loading_error if the stub
    // is absent, even when the other two views are present.
    int id;
    missingId: {
      // The root itself is the layout view, so the root must be a ConstraintLayout or this cast
      // throws.
      ConstraintLayout layout = (ConstraintLayout) rootView;

      id = R.id.vs_loading_error;
      ViewStub vsLoadingError = ViewBindings.findChildViewById(rootView, id);
      if (vsLoadingError == null) {
        break missingId;
      }

      id = R.id.webView;
      SafeWebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      id = R.id.webview_container;
      FrameLayout webviewContainer = ViewBindings.findChildViewById(rootView, id);
      if (webviewContainer == null) {
        break missingId;
      }

      return new WebviewActivityBinding((ConstraintLayout) rootView, layout, vsLoadingError,
          webView, webviewContainer);
    }
    // getResourceName gives the full package:type/entry name of the id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
