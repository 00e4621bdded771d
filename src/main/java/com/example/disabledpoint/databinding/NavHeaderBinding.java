/*
 * Binds the three text views of the nav_header layout, whose root is a LinearLayout rather than
 * the CoordinatorLayout used by the screen layouts. inflate creates the layout and passes its root
 * to bind. bind looks up the three ids in order and builds the binding only if all exist,
 * otherwise throwing with the name of the first missing id.
 */
package com.example.disabledpoint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.disabledpoint.R;

public final class NavHeaderBinding implements ViewBinding {
  /**
   * bind casts the given view to LinearLayout, so binding a root of another type throws
   * ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView navHeaderDiscapacidadName;

  @NonNull
  public final TextView navHeaderName;

  @NonNull
  public final TextView navHeaderRut;

  private NavHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull TextView navHeaderDiscapacidadName, @NonNull TextView navHeaderName,
      @NonNull TextView navHeaderRut) {
    this.rootView = rootView;
    this.navHeaderDiscapacidadName = navHeaderDiscapacidadName;
    this.navHeaderName = navHeaderName;
    this.navHeaderRut = navHeaderRut;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attaching, so the header root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the layout root is returned. addView then needs a non-null
    // parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.nav_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavHeaderBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id still in `id`.
    int id;
    missingId: {
      // Lookups run in this order, so if several are missing the discapacidad name id is reported
      // first.
      id = R.id.nav_header_discapacidad_name;
      TextView navHeaderDiscapacidadName = ViewBindings.findChildViewById(rootView, id);
      if (navHeaderDiscapacidadName == null) {
        break missingId;
      }

      id = R.id.nav_header_name;
      TextView navHeaderName = ViewBindings.findChildViewById(rootView, id);
      if (navHeaderName == null) {
        break missingId;
      }

      id = R.id.nav_header_rut;
      TextView navHeaderRut = ViewBindings.findChildViewById(rootView, id);
      if (navHeaderRut == null) {
        break missingId;
      }

      // Reached only once all three views were found.
      return new NavHeaderBinding((LinearLayout) rootView, navHeaderDiscapacidadName, navHeaderName,
          navHeaderRut);
    }
    // Produces a name of the form package:id/nav_header_rut so the exception identifies the absent
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
