package com.pridabex.shopplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridabex.shopplus.R;

/**
 * Binds layout_floating_bottom_banner; ibClose is typed Button despite its prefix, so the layout
 * view must be a Button or a subclass.
 */
public final class LayoutFloatingBottomBannerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clBannerContainer;

  @NonNull
  public final Button ibClose;

  @NonNull
  public final LinearLayout llBanner;

  @NonNull
  public final TextView tvBottomBannerText;

  private LayoutFloatingBottomBannerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clBannerContainer, @NonNull Button ibClose,
      @NonNull LinearLayout llBanner, @NonNull TextView tvBottomBannerText) {
    this.rootView = rootView;
    this.clBannerContainer = clBannerContainer;
    this.ibClose = ibClose;
    this.llBanner = llBanner;
    this.tvBottomBannerText = tvBottomBannerText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFloatingBottomBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFloatingBottomBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent supplies layout params only; attachToParent true with a null parent throws on
    // addView.
    View root = inflater.inflate(R.layout.layout_floating_bottom_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFloatingBottomBannerBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its resource name.
    int id;
    // Lookups go container, close, banner, text; the first null is the one named in the exception.
    missingId: {
      id = R.id.cl_banner_container;
      ConstraintLayout clBannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (clBannerContainer == null) {
        break missingId;
      }

      id = R.id.ib_close;
      // A view with this ID of a non-Button type fails with ClassCastException here rather than
      // the missing-view exception.
      Button ibClose = ViewBindings.findChildViewById(rootView, id);
      if (ibClose == null) {
        break missingId;
      }

      id = R.id.ll_banner;
      LinearLayout llBanner = ViewBindings.findChildViewById(rootView, id);
      if (llBanner == null) {
        break missingId;
      }

      id = R.id.tv_bottom_banner_text;
      TextView tvBottomBannerText = ViewBindings.findChildViewById(rootView, id);
      if (tvBottomBannerText == null) {
        break missingId;
      }

      // The cast to ConstraintLayout runs only after every child is found, so a wrong root type
      // surfaces as ClassCastException.
      return new LayoutFloatingBottomBannerBinding((ConstraintLayout) rootView, clBannerContainer,
          ibClose, llBanner, tvBottomBannerText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
