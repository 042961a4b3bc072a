/*
 * Data-binding base class for the sub_webview layout, exposing its root ConstraintLayout, its
 * WebView and a proxy for its loading-error ViewStub as public final fields. Each overload without
 * a component argument supplies DataBindingUtil's default component and calls the matching
 * deprecated overload, which passes the layout id to ViewDataBinding to build the concrete
 * binding.
 */
package com.pridabex.shopplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import com.pridabex.shopplus.R;

public abstract class SubWebviewBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout layout;

  /**
   * Held as a ViewStubProxy rather than a ViewStub because the stub leaves the hierarchy once
   * inflated, while the proxy keeps the inflated view and any binding it carries.
   */
  @NonNull
  public final ViewStubProxy vsLoadingError;

  @NonNull
  public final WebView webView;

  protected SubWebviewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout layout, ViewStubProxy vsLoadingError, WebView webView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.layout = layout;
    this.vsLoadingError = vsLoadingError;
    this.webView = webView;
  }

  @NonNull
  public static SubWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SubWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout parameters and the inflated view is
    // returned unattached.
    return ViewDataBinding.<SubWebviewBinding>inflateInternal(inflater, R.layout.sub_webview, root, attachToRoot, component);
  }

  @NonNull
  public static SubWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SubWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and false mean the view gets no parent layout parameters and is attached
    // nowhere.
    return ViewDataBinding.<SubWebviewBinding>inflateInternal(inflater, R.layout.sub_webview, null, false, component);
  }

  public static SubWebviewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SubWebviewBinding bind(@NonNull View view, @Nullable Object component) {
    // Works on a view already inflated from sub_webview, going through the static ViewDataBinding
    // helper keyed by this layout id.
    return (SubWebviewBinding)bind(component, view, R.layout.sub_webview);
  }
}
