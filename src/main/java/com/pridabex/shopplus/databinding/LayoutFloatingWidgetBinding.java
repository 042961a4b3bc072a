package com.pridabex.shopplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridabex.shopplus.R;

/**
 * Binds layout_floating_widget, exposing only the text and title views; the root must be a
 * ConstraintLayout.
 */
public final class LayoutFloatingWidgetBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvBannerText;

  @NonNull
  public final TextView tvBannerTitle;

  private LayoutFloatingWidgetBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView tvBannerText, @NonNull TextView tvBannerTitle) {
    this.rootView = rootView;
    this.tvBannerText = tvBannerText;
    this.tvBannerTitle = tvBannerTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFloatingWidgetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFloatingWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent supplies layout params only; attachToParent true with a null parent throws on
    // addView.
    View root = inflater.inflate(R.layout.layout_floating_widget, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFloatingWidgetBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its resource name.
    int id;
    // Text is checked before title, so when both are absent tv_banner_text is the one reported.
    missingId: {
      id = R.id.tv_banner_text;
      TextView tvBannerText = ViewBindings.findChildViewById(rootView, id);
      if (tvBannerText == null) {
        break missingId;
      }

      id = R.id.tv_banner_title;
      TextView tvBannerTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvBannerTitle == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails this cast with ClassCastException.
      return new LayoutFloatingWidgetBinding((ConstraintLayout) rootView, tvBannerText,
          tvBannerTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
