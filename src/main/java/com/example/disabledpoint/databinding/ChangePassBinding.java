/*
 * Gives typed access to the five views of the change_pass layout: a button, a toolbar, an image
 * and two password entry fields. inflate creates the layout and hands its root to bind, and bind
 * can also be called on a root inflated elsewhere. bind finds each view by id and constructs the
 * binding only if all five exist. Otherwise it throws with the name of the first missing id.
 */
package com.example.disabledpoint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.disabledpoint.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;

public final class ChangePassBinding implements ViewBinding {
  /**
   * Returned by getRoot. It is set from the view given to bind after a cast to CoordinatorLayout,
   * which throws ClassCastException if the layout root has another type.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final Button changePassButton;

  @NonNull
  public final MaterialToolbar homeToolbar;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final TextInputEditText passwordEditText;

  @NonNull
  public final TextInputEditText repasswordEditText;

  private ChangePassBinding(@NonNull CoordinatorLayout rootView,
      @NonNull Button changePassButton, @NonNull MaterialToolbar homeToolbar,
      @NonNull ImageView imageView2, @NonNull TextInputEditText passwordEditText,
      @NonNull TextInputEditText repasswordEditText) {
    this.rootView = rootView;
    this.changePassButton = changePassButton;
    this.homeToolbar = homeToolbar;
    this.imageView2 = imageView2;
    this.passwordEditText = passwordEditText;
    this.repasswordEditText = repasswordEditText;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChangePassBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and no attaching, so the returned root is
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChangePassBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so inflate returns the layout root. Attaching happens through
    // addView below and needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.change_pass, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChangePassBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id still in `id`.
    int id;
    missingId: {
      // The lookup order decides which id is named when more than one view is missing.
      id = R.id.changePassButton;
      Button changePassButton = ViewBindings.findChildViewById(rootView, id);
      if (changePassButton == null) {
        break missingId;
      }

      id = R.id.home_toolbar;
      MaterialToolbar homeToolbar = ViewBindings.findChildViewById(rootView, id);
      if (homeToolbar == null) {
        break missingId;
      }

      id = R.id.imageView2;
      ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.passwordEditText;
      TextInputEditText passwordEditText = ViewBindings.findChildViewById(rootView, id);
      if (passwordEditText == null) {
        break missingId;
      }

      id = R.id.repasswordEditText;
      TextInputEditText repasswordEditText = ViewBindings.findChildViewById(rootView, id);
      if (repasswordEditText == null) {
        break missingId;
      }

      // Reached only after all five lookups returned non-null views.
      return new ChangePassBinding((CoordinatorLayout) rootView, changePassButton, homeToolbar,
          imageView2, passwordEditText, repasswordEditText);
    }
    // Resolves the numeric id to its resource name, in the form package:id/home_toolbar, for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
