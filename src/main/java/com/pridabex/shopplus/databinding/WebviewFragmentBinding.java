/*
 * View binding for webview_fragment, built like the activity layout but typing the web view as a
 * plain WebView. inflate produces the unattached layout root, optionally adds it to the parent,
 * then hands it to bind. bind resolves vs_loading_error, webView and webview_container in that
 * order and builds the binding only when all three exist.
 */
package com.pridabex.shopplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridabex.shopplus.R;

public final class WebviewFragmentBinding implements ViewBinding {

  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout layout;

  @NonNull
  public final ViewStub vsLoadingError;

  @NonNull
  public final WebView webView;

  @NonNull
  public final FrameLayout webviewContainer;

  private WebviewFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout layout, @NonNull ViewStub vsLoadingError,
      @NonNull WebView webView, @NonNull FrameLayout webviewContainer) {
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
  public static WebviewFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout parameters from one and is never attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WebviewFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.webview_fragment, parent, false);
    if (attachToParent) {
      // Added by hand after inflating unattached, so bind always receives the layout root; parent
      // must be non-null on this path.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WebviewFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // layout is the root view itself, so a root that is not a ConstraintLayout fails on this
      // cast.
      ConstraintLayout layout = (ConstraintLayout) rootView;

      id = R.id.vs_loading_error;
      ViewStub vsLoadingError = ViewBindings.findChildViewById(rootView, id);
      if (vsLoadingError == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      // findChildViewById searches the root's descendants, so a view nested below a direct child
      // is still found.
      if (webView == null) {
        break missingId;
      }

      id = R.id.webview_container;
      FrameLayout webviewContainer = ViewBindings.findChildViewById(rootView, id);
      if (webviewContainer == null) {
        break missingId;
      }

      return new WebviewFragmentBinding((ConstraintLayout) rootView, layout, vsLoadingError,
          webView, webviewContainer);
    }
    // Only reached through a break, when id holds the lookup that failed; getResourceName turns it
    // into a readable name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
