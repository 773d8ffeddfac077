/*
 * Binds the layout_alert layout, whose root is a MaterialCardView holding a close ImageView and
 * three TextViews. inflate builds the tree and calls bind. bind checks each child by id and throws
 * a NullPointerException naming the first one missing. Otherwise it returns an instance whose
 * fields can be used directly.
 */
package com.app.llavedigital.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.llavedigital.R;
import com.google.android.material.card.MaterialCardView;

public final class LayoutAlertBinding implements ViewBinding {
  /**
   * This is the same object as alertCard, because bind passes the root for both.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialCardView alertCard;

  @NonNull
  public final ImageView btnCloseAlert;

  @NonNull
  public final TextView tvAlertMessage;

  @NonNull
  public final TextView tvAlertTitle;

  @NonNull
  public final TextView tvAlertType;

  private LayoutAlertBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialCardView alertCard, @NonNull ImageView btnCloseAlert,
      @NonNull TextView tvAlertMessage, @NonNull TextView tvAlertTitle,
      @NonNull TextView tvAlertType) {
    this.rootView = rootView;
    this.alertCard = alertCard;
    this.btnCloseAlert = btnCloseAlert;
    this.tvAlertMessage = tvAlertMessage;
    this.tvAlertTitle = tvAlertTitle;
    this.tvAlertType = tvAlertType;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutAlertBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutAlertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_alert, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutAlertBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // alertCard is the root itself, so it can never cause the missing-view error. If the
      // layout's root is not a MaterialCardView, the cast throws ClassCastException before any
      // lookup runs.
      MaterialCardView alertCard = (MaterialCardView) rootView;

      // The first id assignment comes after the cast, so every break leaves id set to a real
      // lookup.
      id = R.id.btnCloseAlert;
      ImageView btnCloseAlert = ViewBindings.findChildViewById(rootView, id);
      if (btnCloseAlert == null) {
        break missingId;
      }

      id = R.id.tvAlertMessage;
      TextView tvAlertMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvAlertMessage == null) {
        break missingId;
      }

      id = R.id.tvAlertTitle;
      TextView tvAlertTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAlertTitle == null) {
        break missingId;
      }

      id = R.id.tvAlertType;
      TextView tvAlertType = ViewBindings.findChildViewById(rootView, id);
      if (tvAlertType == null) {
        break missingId;
      }

      return new LayoutAlertBinding((MaterialCardView) rootView, alertCard, btnCloseAlert,
          tvAlertMessage, tvAlertTitle, tvAlertType);
    }
    // This names the first of btnCloseAlert, tvAlertMessage, tvAlertTitle and tvAlertType that is
    // absent, in that order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
