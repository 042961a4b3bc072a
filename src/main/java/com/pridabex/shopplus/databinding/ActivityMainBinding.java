package com.pridabex.shopplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridabex.shopplus.R;

/**
 * Binds activity_main, whose root is a ScrollView; every field is non-null once bind returns,
 * since any missing child throws first.
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnFragmentCart;

  @NonNull
  public final Button btnFragmentCustom;

  @NonNull
  public final Button btnFragmentIndex;

  @NonNull
  public final Button btnOpenWebView;

  @NonNull
  public final Button btnStartCartMain;

  @NonNull
  public final Button btnStartShopPlus;

  @NonNull
  public final ScrollView scrollRoot;

  private ActivityMainBinding(@NonNull ScrollView rootView, @NonNull Button btnFragmentCart,
      @NonNull Button btnFragmentCustom, @NonNull Button btnFragmentIndex,
      @NonNull Button btnOpenWebView, @NonNull Button btnStartCartMain,
      @NonNull Button btnStartShopPlus, @NonNull ScrollView scrollRoot) {
    this.rootView = rootView;
    this.btnFragmentCart = btnFragmentCart;
    this.btnFragmentCustom = btnFragmentCustom;
    this.btnFragmentIndex = btnFragmentIndex;
    this.btnOpenWebView = btnOpenWebView;
    this.btnStartCartMain = btnStartCartMain;
    this.btnStartShopPlus = btnStartShopPlus;
    this.scrollRoot = scrollRoot;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so layout params come from parent but addView below controls
    // attachment; attachToParent true with a null parent throws on addView.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its resource name.
    int id;
    // Lookups run in field order, so the reported ID is the first missing one in that order, not
    // every missing one.
    missingId: {
      id = R.id.btnFragmentCart;
      Button btnFragmentCart = ViewBindings.findChildViewById(rootView, id);
      if (btnFragmentCart == null) {
        break missingId;
      }

      id = R.id.btnFragmentCustom;
      Button btnFragmentCustom = ViewBindings.findChildViewById(rootView, id);
      if (btnFragmentCustom == null) {
        break missingId;
      }

      id = R.id.btnFragmentIndex;
      Button btnFragmentIndex = ViewBindings.findChildViewById(rootView, id);
      if (btnFragmentIndex == null) {
        break missingId;
      }

      id = R.id.btnOpenWebView;
      Button btnOpenWebView = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenWebView == null) {
        break missingId;
      }

      id = R.id.btnStartCartMain;
      Button btnStartCartMain = ViewBindings.findChildViewById(rootView, id);
      if (btnStartCartMain == null) {
        break missingId;
      }

      id = R.id.btnStartShopPlus;
      Button btnStartShopPlus = ViewBindings.findChildViewById(rootView, id);
      if (btnStartShopPlus == null) {
        break missingId;
      }

      // scrollRoot is the root itself, so it and getRoot return the same view; a root that is not
      // a ScrollView fails this cast with ClassCastException.
      ScrollView scrollRoot = (ScrollView) rootView;

      return new ActivityMainBinding((ScrollView) rootView, btnFragmentCart, btnFragmentCustom,
          btnFragmentIndex, btnOpenWebView, btnStartCartMain, btnStartShopPlus, scrollRoot);
    }
    // Only reached through a break, so id holds the failed lookup's resource ID and
    // getResourceName turns it into a readable name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
