/*
 * Holds typed references to the views of the profile layout so callers can reach them without
 * repeated lookups. A caller either inflates the layout through an inflate overload, both of which
 * end in bind, or passes an already inflated root straight to bind. bind looks up eleven child
 * views by resource id in a fixed order and builds the object only once all are found. The first
 * absent view aborts with an exception naming its id.
 */
package com.example.disabledpoint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.disabledpoint.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;

public final class ActivityProfileBinding implements ViewBinding {
  /**
   * Set from the view passed to bind after a cast to CoordinatorLayout, so a layout root of any
   * other type fails with ClassCastException before an instance exists.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Typed as a plain TextView, unlike the TextInputEditText fields, so only TextView methods are
   * available on it.
   */
  @NonNull
  public final TextView emailEditText;

  @NonNull
  public final TextInputEditText emergencyNumberEditText;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final TextInputEditText nomUserEditText;

  @NonNull
  public final Button registerButton;

  @NonNull
  public final MaterialToolbar resetToolbar;

  @NonNull
  public final TextInputEditText rutUserEditText;

  @NonNull
  public final Spinner spinnerDiscapacidades;

  @NonNull
  public final Spinner spinnerSexo;

  @NonNull
  public final TextView tvLabel;

  @NonNull
  public final TextView tvLabelSexo;

  /**
   * Private, so bind is the only way to get an instance, and bind passes only views it has already
   * checked for null.
   */
  private ActivityProfileBinding(@NonNull CoordinatorLayout rootView,
      @NonNull TextView emailEditText, @NonNull TextInputEditText emergencyNumberEditText,
      @NonNull ImageView imageView2, @NonNull TextInputEditText nomUserEditText,
      @NonNull Button registerButton, @NonNull MaterialToolbar resetToolbar,
      @NonNull TextInputEditText rutUserEditText, @NonNull Spinner spinnerDiscapacidades,
      @NonNull Spinner spinnerSexo, @NonNull TextView tvLabel, @NonNull TextView tvLabelSexo) {
    this.rootView = rootView;
    this.emailEditText = emailEditText;
    this.emergencyNumberEditText = emergencyNumberEditText;
    this.imageView2 = imageView2;
    this.nomUserEditText = nomUserEditText;
    this.registerButton = registerButton;
    this.resetToolbar = resetToolbar;
    this.rutUserEditText = rutUserEditText;
    this.spinnerDiscapacidades = spinnerDiscapacidades;
    this.spinnerSexo = spinnerSexo;
    this.tvLabel = tvLabel;
    this.tvLabelSexo = tvLabelSexo;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout params from the XML are not applied and the view
   * stays detached until the caller adds getRoot() somewhere.
   */
  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is given only so the inflater can build matching layout params. attachToRoot is
    // always false, so the layout root itself is returned rather than the parent.
    View root = inflater.inflate(R.layout.activity_profile, parent, false);
    // When attachToParent is true, parent must be non-null, or addView is called on null and
    // throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProfileBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id still in `id`.
    int id;
    missingId: {
      // Lookups run in this order, so when several views are absent only the first in this
      // sequence is reported.
      id = R.id.emailEditText;
      TextView emailEditText = ViewBindings.findChildViewById(rootView, id);
      if (emailEditText == null) {
        break missingId;
      }

      id = R.id.emergencyNumberEditText;
      TextInputEditText emergencyNumberEditText = ViewBindings.findChildViewById(rootView, id);
      if (emergencyNumberEditText == null) {
        break missingId;
      }

      id = R.id.imageView2;
      ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.nomUserEditText;
      TextInputEditText nomUserEditText = ViewBindings.findChildViewById(rootView, id);
      if (nomUserEditText == null) {
        break missingId;
      }

      id = R.id.registerButton;
      Button registerButton = ViewBindings.findChildViewById(rootView, id);
      if (registerButton == null) {
        break missingId;
      }

      id = R.id.reset_toolbar;
      MaterialToolbar resetToolbar = ViewBindings.findChildViewById(rootView, id);
      if (resetToolbar == null) {
        break missingId;
      }

      id = R.id.rutUserEditText;
      TextInputEditText rutUserEditText = ViewBindings.findChildViewById(rootView, id);
      if (rutUserEditText == null) {
        break missingId;
      }

      id = R.id.spinnerDiscapacidades;
      Spinner spinnerDiscapacidades = ViewBindings.findChildViewById(rootView, id);
      if (spinnerDiscapacidades == null) {
        break missingId;
      }

      id = R.id.spinnerSexo;
      Spinner spinnerSexo = ViewBindings.findChildViewById(rootView, id);
      if (spinnerSexo == null) {
        break missingId;
      }

      id = R.id.tvLabel;
      TextView tvLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvLabel == null) {
        break missingId;
      }

      id = R.id.tvLabelSexo;
      TextView tvLabelSexo = ViewBindings.findChildViewById(rootView, id);
      if (tvLabelSexo == null) {
        break missingId;
      }

      return new ActivityProfileBinding((CoordinatorLayout) rootView, emailEditText,
          emergencyNumberEditText, imageView2, nomUserEditText, registerButton, resetToolbar,
          rutUserEditText, spinnerDiscapacidades, spinnerSexo, tvLabel, tvLabelSexo);
    }
    // Turns the numeric id into its full resource name, in the form package:id/tvLabelSexo, so the
    // message pinpoints the absent layout id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
