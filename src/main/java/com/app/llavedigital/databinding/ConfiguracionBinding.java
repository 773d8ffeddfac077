/*
 * Holds typed references to the views of the configuracion layout, so callers read fields instead
 * of looking views up by id. A caller gets an instance from one of the two inflate methods, which
 * build the view tree and pass its root to bind, or calls bind directly on a tree it already has.
 * bind finds each required child under the root. It throws a NullPointerException naming the first
 * id it cannot find; otherwise it hands all views to the private constructor, which only stores
 * them.
 */
package com.app.llavedigital.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.llavedigital.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Every field is final and set once in the constructor, and every view field is non-null because
 * bind rejects a missing view before any instance exists.
 */
public final class ConfiguracionBinding implements ViewBinding {
  /**
   * This is the same object as layoutConfiguracion; it is kept private so getRoot can return it
   * typed as a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnRestartLock;

  @NonNull
  public final MaterialButton btnSaveConfig;

  @NonNull
  public final MaterialCardView cardDeviceInfo;

  @NonNull
  public final CheckBox chkGPS;

  @NonNull
  public final TextInputEditText etDeviceName;

  @NonNull
  public final TextInputLayout inputLayoutDeviceName;

  /**
   * This view is not looked up by id: bind stores the root view itself here.
   */
  @NonNull
  public final ConstraintLayout layoutConfiguracion;

  @NonNull
  public final RadioGroup radioGroupVersion;

  @NonNull
  public final RadioButton radioV3;

  @NonNull
  public final RadioButton radioV4;

  @NonNull
  public final RadioButton radioV4Mini;

  @NonNull
  public final RadioButton radioV4Sensor;

  @NonNull
  public final TextView tvFieldTitle;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvVersionTitle;

  /**
   * The constructor is private, so instances come only from bind, which has already checked that
   * each argument was found.
   */
  private ConfiguracionBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnRestartLock, @NonNull MaterialButton btnSaveConfig,
      @NonNull MaterialCardView cardDeviceInfo, @NonNull CheckBox chkGPS,
      @NonNull TextInputEditText etDeviceName, @NonNull TextInputLayout inputLayoutDeviceName,
      @NonNull ConstraintLayout layoutConfiguracion, @NonNull RadioGroup radioGroupVersion,
      @NonNull RadioButton radioV3, @NonNull RadioButton radioV4, @NonNull RadioButton radioV4Mini,
      @NonNull RadioButton radioV4Sensor, @NonNull TextView tvFieldTitle, @NonNull TextView tvTitle,
      @NonNull TextView tvVersionTitle) {
    this.rootView = rootView;
    this.btnRestartLock = btnRestartLock;
    this.btnSaveConfig = btnSaveConfig;
    this.cardDeviceInfo = cardDeviceInfo;
    this.chkGPS = chkGPS;
    this.etDeviceName = etDeviceName;
    this.inputLayoutDeviceName = inputLayoutDeviceName;
    this.layoutConfiguracion = layoutConfiguracion;
    this.radioGroupVersion = radioGroupVersion;
    this.radioV3 = radioV3;
    this.radioV4 = radioV4;
    this.radioV4Mini = radioV4Mini;
    this.radioV4Sensor = radioV4Sensor;
    this.tvFieldTitle = tvFieldTitle;
    this.tvTitle = tvTitle;
    this.tvVersionTitle = tvVersionTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and no attaching, so the inflated root gets no layout parameters from a
   * parent.
   */
  @NonNull
  public static ConfiguracionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConfiguracionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attachToRoot argument is always false, so a non-null parent only supplies layout
    // parameters. If the inflater attached the view itself, it would return the parent rather than
    // the layout's root, and bind would then search the wrong tree.
    View root = inflater.inflate(R.layout.configuracion, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConfiguracionBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so on a break it still holds the id of the view that was not
    // found, and the message below can name it.
    int id;
    // Leaving this block by break means a required view is missing; the only normal exit is the
    // return at its end. Lookups run in field order, so when several views are absent, the first
    // one in that order is reported.
    missingId: {
      id = R.id.btnRestartLock;
      MaterialButton btnRestartLock = ViewBindings.findChildViewById(rootView, id);
      if (btnRestartLock == null) {
        break missingId;
      }

      id = R.id.btnSaveConfig;
      MaterialButton btnSaveConfig = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveConfig == null) {
        break missingId;
      }

      id = R.id.cardDeviceInfo;
      MaterialCardView cardDeviceInfo = ViewBindings.findChildViewById(rootView, id);
      if (cardDeviceInfo == null) {
        break missingId;
      }

      id = R.id.chkGPS;
      CheckBox chkGPS = ViewBindings.findChildViewById(rootView, id);
      if (chkGPS == null) {
        break missingId;
      }

      id = R.id.etDeviceName;
      TextInputEditText etDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (etDeviceName == null) {
        break missingId;
      }

      id = R.id.inputLayoutDeviceName;
      TextInputLayout inputLayoutDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutDeviceName == null) {
        break missingId;
      }

      // The root is cast, not searched for. A root that is not a ConstraintLayout throws
      // ClassCastException here.
      ConstraintLayout layoutConfiguracion = (ConstraintLayout) rootView;

      id = R.id.radioGroupVersion;
      RadioGroup radioGroupVersion = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupVersion == null) {
        break missingId;
      }

      id = R.id.radioV3;
      RadioButton radioV3 = ViewBindings.findChildViewById(rootView, id);
      if (radioV3 == null) {
        break missingId;
      }

      id = R.id.radioV4;
      RadioButton radioV4 = ViewBindings.findChildViewById(rootView, id);
      if (radioV4 == null) {
        break missingId;
      }

      id = R.id.radioV4Mini;
      RadioButton radioV4Mini = ViewBindings.findChildViewById(rootView, id);
      if (radioV4Mini == null) {
        break missingId;
      }

      id = R.id.radioV4Sensor;
      RadioButton radioV4Sensor = ViewBindings.findChildViewById(rootView, id);
      if (radioV4Sensor == null) {
        break missingId;
      }

      id = R.id.tvFieldTitle;
      TextView tvFieldTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvFieldTitle == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvVersionTitle;
      TextView tvVersionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvVersionTitle == null) {
        break missingId;
      }

      return new ConfiguracionBinding((ConstraintLayout) rootView, btnRestartLock, btnSaveConfig,
          cardDeviceInfo, chkGPS, etDeviceName, inputLayoutDeviceName, layoutConfiguracion,
          radioGroupVersion, radioV3, radioV4, radioV4Mini, radioV4Sensor, tvFieldTitle, tvTitle,
          tvVersionTitle);
    }
    // getResourceName returns the full name of the id. For R.id.chkGPS it is text ending in
    // id/chkGPS, which makes the failure point to the exact view.
    String missingId = rootView.getResources().getResourceName(id);
    // No partial binding is ever returned; a layout lacking any required view fails the whole
    // bind.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
