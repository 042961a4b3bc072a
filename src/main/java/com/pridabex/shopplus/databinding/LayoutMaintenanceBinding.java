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
 * Binds layout_maintenance; all eight children are required, including both tv_period and
 * tv_period_text.
 */
public final class LayoutMaintenanceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnOk;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final LinearLayout llBottomArea;

  @NonNull
  public final LinearLayout llMaintenance;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvMessage;

  @NonNull
  public final TextView tvPeriod;

  @NonNull
  public final TextView tvPeriodText;

  private LayoutMaintenanceBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnOk,
      @NonNull ImageView ivIcon, @NonNull LinearLayout llBottomArea,
      @NonNull LinearLayout llMaintenance, @NonNull TextView tvDescription,
      @NonNull TextView tvMessage, @NonNull TextView tvPeriod, @NonNull TextView tvPeriodText) {
    this.rootView = rootView;
    this.btnOk = btnOk;
    this.ivIcon = ivIcon;
    this.llBottomArea = llBottomArea;
    this.llMaintenance = llMaintenance;
    this.tvDescription = tvDescription;
    this.tvMessage = tvMessage;
    this.tvPeriod = tvPeriod;
    this.tvPeriodText = tvPeriodText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMaintenanceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMaintenanceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent supplies layout params only; attachToParent true with a null parent throws on
    // addView.
    View root = inflater.inflate(R.layout.layout_maintenance, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMaintenanceBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its resource name.
    int id;
    // Lookups run in field order from btn_ok to tv_period_text; the first null ends the block and
    // is the only ID reported.
    missingId: {
      id = R.id.btn_ok;
      Button btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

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

      id = R.id.ll_maintenance;
      LinearLayout llMaintenance = ViewBindings.findChildViewById(rootView, id);
      if (llMaintenance == null) {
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

      // tv_period and tv_period_text are separate IDs, and each must exist on its own for bind to
      // succeed.
      id = R.id.tv_period;
      TextView tvPeriod = ViewBindings.findChildViewById(rootView, id);
      if (tvPeriod == null) {
        break missingId;
      }

      id = R.id.tv_period_text;
      TextView tvPeriodText = ViewBindings.findChildViewById(rootView, id);
      if (tvPeriodText == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails this cast with ClassCastException after all
      // children were found.
      return new LayoutMaintenanceBinding((ConstraintLayout) rootView, btnOk, ivIcon, llBottomArea,
          llMaintenance, tvDescription, tvMessage, tvPeriod, tvPeriodText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
