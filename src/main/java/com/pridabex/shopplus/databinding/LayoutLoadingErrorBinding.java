package com.pridabex.shopplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridabex.shopplus.R;

/**
 * Binds layout_loading_error; all seven children must exist, so a layout variant dropping any of
 * them makes bind throw.
 */
public final class LayoutLoadingErrorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnNetwork;

  @NonNull
  public final Button btnRefresh;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final LinearLayout llBottomArea;

  @NonNull
  public final LinearLayout llLoadingError;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvMessage;

  private LayoutLoadingErrorBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnNetwork,
      @NonNull Button btnRefresh, @NonNull ImageView ivIcon, @NonNull LinearLayout llBottomArea,
      @NonNull LinearLayout llLoadingError, @NonNull TextView tvDescription,
      @NonNull TextView tvMessage) {
    this.rootView = rootView;
    this.btnNetwork = btnNetwork;
    this.btnRefresh = btnRefresh;
    this.ivIcon = ivIcon;
    this.llBottomArea = llBottomArea;
    this.llLoadingError = llLoadingError;
    this.tvDescription = tvDescription;
    this.tvMessage = tvMessage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutLoadingErrorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutLoadingErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent supplies layout params only; attachToParent true with a null parent throws on
    // addView.
    View root = inflater.inflate(R.layout.layout_loading_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutLoadingErrorBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its resource name.
    int id;
    // Checks follow field order from btn_network to tv_message and stop at the first missing view,
    // naming only that one.
    missingId: {
      id = R.id.btn_network;
      Button btnNetwork = ViewBindings.findChildViewById(rootView, id);
      if (btnNetwork == null) {
        break missingId;
      }

      id = R.id.btn_refresh;
      Button btnRefresh = ViewBindings.findChildViewById(rootView, id);
      if (btnRefresh == null) {
        break missingId;
      }

      // iv_icon, ll_bottom_area, tv_description and tv_message are ID names shared with
      // layout_maintenance, so each binding looks them up within its own root only.
      id = R.id.iv_icon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.ll_bottom_area;
      LinearLayout llBottomArea = ViewBindings.findChildViewById(rootView, id);
      if (llBottomArea == null) {
        break missingId;
      }

      id = R.id.ll_loading_error;
      LinearLayout llLoadingError = ViewBindings.findChildViewById(rootView, id);
      if (llLoadingError == null) {
        break missingId;
      }

      id = R.id.tv_description;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tv_message;
      TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      // The root cast runs after all lookups, so a wrong root type shows as ClassCastException,
      // not the missing-view message.
      return new LayoutLoadingErrorBinding((ConstraintLayout) rootView, btnNetwork, btnRefresh,
          ivIcon, llBottomArea, llLoadingError, tvDescription, tvMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
