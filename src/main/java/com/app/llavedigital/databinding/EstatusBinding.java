/*
 * Gives typed access to the views of the estatus layout: three buttons, a card, seven LinearLayout
 * containers each paired with a TextView, and a title TextView. Instances come from inflate, which
 * inflates R.layout.estatus and passes the root to bind, or from bind on an existing tree. bind
 * looks up each child by id in a fixed order. If any lookup returns null, it throws a
 * NullPointerException naming that id; otherwise it builds the object through the private
 * constructor. Fields are final and public, so after construction they can be read directly and
 * are never reassigned.
 */
package com.app.llavedigital.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.llavedigital.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

/**
 * Every public view field is non-null once an instance exists, because bind checks each one before
 * calling the constructor.
 */
public final class EstatusBinding implements ViewBinding {
  /**
   * This refers to the same object as layoutEstatus, since bind passes the root for both.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnCloseLock;

  @NonNull
  public final MaterialButton btnOpenLock;

  @NonNull
  public final MaterialButton btnRestartLock;

  @NonNull
  public final MaterialCardView cardDeviceInfo;

  @NonNull
  public final LinearLayout estadoChapaContainer;

  @NonNull
  public final LinearLayout estadoOutGpsContainer;

  @NonNull
  public final LinearLayout gpsConfirmacionContainer;

  @NonNull
  public final LinearLayout ignContainer;

  /**
   * This field is filled from the root view itself rather than from an id lookup.
   */
  @NonNull
  public final ConstraintLayout layoutEstatus;

  @NonNull
  public final LinearLayout openLockContainer;

  @NonNull
  public final LinearLayout paroMGpsContainer;

  @NonNull
  public final LinearLayout sensorChapaContainer;

  @NonNull
  public final TextView tvEstadoChapa;

  @NonNull
  public final TextView tvEstadoOutGps;

  @NonNull
  public final TextView tvGpsConfirmacion;

  @NonNull
  public final TextView tvIgn;

  @NonNull
  public final TextView tvOpenLockStatus;

  @NonNull
  public final TextView tvParoMGps;

  @NonNull
  public final TextView tvSensorChapa;

  @NonNull
  public final TextView tvSystemDataTitle;

  /**
   * The constructor only stores its arguments; all checking has already happened in bind.
   */
  private EstatusBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialButton btnCloseLock,
      @NonNull MaterialButton btnOpenLock, @NonNull MaterialButton btnRestartLock,
      @NonNull MaterialCardView cardDeviceInfo, @NonNull LinearLayout estadoChapaContainer,
      @NonNull LinearLayout estadoOutGpsContainer, @NonNull LinearLayout gpsConfirmacionContainer,
      @NonNull LinearLayout ignContainer, @NonNull ConstraintLayout layoutEstatus,
      @NonNull LinearLayout openLockContainer, @NonNull LinearLayout paroMGpsContainer,
      @NonNull LinearLayout sensorChapaContainer, @NonNull TextView tvEstadoChapa,
      @NonNull TextView tvEstadoOutGps, @NonNull TextView tvGpsConfirmacion,
      @NonNull TextView tvIgn, @NonNull TextView tvOpenLockStatus, @NonNull TextView tvParoMGps,
      @NonNull TextView tvSensorChapa, @NonNull TextView tvSystemDataTitle) {
    this.rootView = rootView;
    this.btnCloseLock = btnCloseLock;
    this.btnOpenLock = btnOpenLock;
    this.btnRestartLock = btnRestartLock;
    this.cardDeviceInfo = cardDeviceInfo;
    this.estadoChapaContainer = estadoChapaContainer;
    this.estadoOutGpsContainer = estadoOutGpsContainer;
    this.gpsConfirmacionContainer = gpsConfirmacionContainer;
    this.ignContainer = ignContainer;
    this.layoutEstatus = layoutEstatus;
    this.openLockContainer = openLockContainer;
    this.paroMGpsContainer = paroMGpsContainer;
    this.sensorChapaContainer = sensorChapaContainer;
    this.tvEstadoChapa = tvEstadoChapa;
    this.tvEstadoOutGps = tvEstadoOutGps;
    this.tvGpsConfirmacion = tvGpsConfirmacion;
    this.tvIgn = tvIgn;
    this.tvOpenLockStatus = tvOpenLockStatus;
    this.tvParoMGps = tvParoMGps;
    this.tvSensorChapa = tvSensorChapa;
    this.tvSystemDataTitle = tvSystemDataTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and attachToParent false, so nothing is attached and the root
   * gets no parent layout parameters.
   */
  @NonNull
  public static EstatusBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EstatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here keeps the inflater from attaching the view, so root stays the layout's
    // own root and not parent. A non-null parent still shapes the root's layout parameters.
    View root = inflater.inflate(R.layout.estatus, parent, false);
    // parent must not be null when this is true; otherwise addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EstatusBinding bind(@NonNull View rootView) {
    // id holds the id of the most recent lookup, which is the one that failed when control breaks
    // out of the block.
    int id;
    // Each failed lookup breaks to the error code after this block; only a full set of views
    // reaches the return inside it.
    missingId: {
      // With btnCloseLock missing, the loop stops here and the error names btnCloseLock, even if
      // other views are also absent.
      id = R.id.btnCloseLock;
      MaterialButton btnCloseLock = ViewBindings.findChildViewById(rootView, id);
      if (btnCloseLock == null) {
        break missingId;
      }

      id = R.id.btnOpenLock;
      MaterialButton btnOpenLock = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenLock == null) {
        break missingId;
      }

      id = R.id.btnRestartLock;
      MaterialButton btnRestartLock = ViewBindings.findChildViewById(rootView, id);
      if (btnRestartLock == null) {
        break missingId;
      }

      id = R.id.cardDeviceInfo;
      MaterialCardView cardDeviceInfo = ViewBindings.findChildViewById(rootView, id);
      if (cardDeviceInfo == null) {
        break missingId;
      }

      id = R.id.estadoChapaContainer;
      LinearLayout estadoChapaContainer = ViewBindings.findChildViewById(rootView, id);
      if (estadoChapaContainer == null) {
        break missingId;
      }

      id = R.id.estadoOutGpsContainer;
      LinearLayout estadoOutGpsContainer = ViewBindings.findChildViewById(rootView, id);
      if (estadoOutGpsContainer == null) {
        break missingId;
      }

      id = R.id.gpsConfirmacionContainer;
      LinearLayout gpsConfirmacionContainer = ViewBindings.findChildViewById(rootView, id);
      if (gpsConfirmacionContainer == null) {
        break missingId;
      }

      id = R.id.ignContainer;
      LinearLayout ignContainer = ViewBindings.findChildViewById(rootView, id);
      if (ignContainer == null) {
        break missingId;
      }

      // This is a cast of the root, so it needs no null check. A root of any other type throws
      // ClassCastException.
      ConstraintLayout layoutEstatus = (ConstraintLayout) rootView;

      id = R.id.openLockContainer;
      LinearLayout openLockContainer = ViewBindings.findChildViewById(rootView, id);
      if (openLockContainer == null) {
        break missingId;
      }

      id = R.id.paroMGpsContainer;
      LinearLayout paroMGpsContainer = ViewBindings.findChildViewById(rootView, id);
      if (paroMGpsContainer == null) {
        break missingId;
      }

      id = R.id.sensorChapaContainer;
      LinearLayout sensorChapaContainer = ViewBindings.findChildViewById(rootView, id);
      if (sensorChapaContainer == null) {
        break missingId;
      }

      id = R.id.tvEstadoChapa;
      TextView tvEstadoChapa = ViewBindings.findChildViewById(rootView, id);
      if (tvEstadoChapa == null) {
        break missingId;
      }

      id = R.id.tvEstadoOutGps;
      TextView tvEstadoOutGps = ViewBindings.findChildViewById(rootView, id);
      if (tvEstadoOutGps == null) {
        break missingId;
      }

      id = R.id.tvGpsConfirmacion;
      TextView tvGpsConfirmacion = ViewBindings.findChildViewById(rootView, id);
      if (tvGpsConfirmacion == null) {
        break missingId;
      }

      id = R.id.tvIgn;
      TextView tvIgn = ViewBindings.findChildViewById(rootView, id);
      if (tvIgn == null) {
        break missingId;
      }

      id = R.id.tvOpenLockStatus;
      TextView tvOpenLockStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvOpenLockStatus == null) {
        break missingId;
      }

      id = R.id.tvParoMGps;
      TextView tvParoMGps = ViewBindings.findChildViewById(rootView, id);
      if (tvParoMGps == null) {
        break missingId;
      }

      id = R.id.tvSensorChapa;
      TextView tvSensorChapa = ViewBindings.findChildViewById(rootView, id);
      if (tvSensorChapa == null) {
        break missingId;
      }

      id = R.id.tvSystemDataTitle;
      TextView tvSystemDataTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSystemDataTitle == null) {
        break missingId;
      }

      // The root is cast a second time for the rootView field, so rootView and layoutEstatus end
      // up as the same object.
      return new EstatusBinding((ConstraintLayout) rootView, btnCloseLock, btnOpenLock,
          btnRestartLock, cardDeviceInfo, estadoChapaContainer, estadoOutGpsContainer,
          gpsConfirmacionContainer, ignContainer, layoutEstatus, openLockContainer,
          paroMGpsContainer, sensorChapaContainer, tvEstadoChapa, tvEstadoOutGps, tvGpsConfirmacion,
          tvIgn, tvOpenLockStatus, tvParoMGps, tvSensorChapa, tvSystemDataTitle);
    }
    // Turns the numeric id into its resource name so the message identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    // The error is thrown only after a break; a successful bind has already returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
