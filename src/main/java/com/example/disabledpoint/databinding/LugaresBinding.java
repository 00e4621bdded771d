/*
 * Binds the views of the lugares layout: two image views, a floating action button, a toolbar, a
 * text view and a WebView. inflate creates the layout and forwards its root to bind, and bind can
 * also be called on a root inflated elsewhere. bind resolves all six ids in a fixed order and
 * creates the binding only when each is present. On the first missing one it throws with that id's
 * resource name.
 */
package com.example.disabledpoint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.disabledpoint.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class LugaresBinding implements ViewBinding {
  /**
   * Set by bind from the given view cast to CoordinatorLayout. A root of another type fails with
   * ClassCastException.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageView btnAumentarTexto;

  @NonNull
  public final ImageView btnDisminuirTexto;

  @NonNull
  public final FloatingActionButton fabLectura;

  @NonNull
  public final MaterialToolbar principalToolbar;

  @NonNull
  public final TextView textoTamano;

  /**
   * Stored as found. No settings or content are applied to it here, so configuring the WebView is
   * left to the code using the binding.
   */
  @NonNull
  public final WebView webView;

  private LugaresBinding(@NonNull CoordinatorLayout rootView, @NonNull ImageView btnAumentarTexto,
      @NonNull ImageView btnDisminuirTexto, @NonNull FloatingActionButton fabLectura,
      @NonNull MaterialToolbar principalToolbar, @NonNull TextView textoTamano,
      @NonNull WebView webView) {
    this.rootView = rootView;
    this.btnAumentarTexto = btnAumentarTexto;
    this.btnDisminuirTexto = btnDisminuirTexto;
    this.fabLectura = fabLectura;
    this.principalToolbar = principalToolbar;
    this.textoTamano = textoTamano;
    this.webView = webView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LugaresBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attaching, so the root comes back detached, and layout params from the
    // XML root are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LugaresBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Always inflated with attachToRoot false so the return value is the layout root. Attaching is
    // done by addView, which needs parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.lugares, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LugaresBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id still in `id`.
    int id;
    missingId: {
      // Lookups follow this order, so with several views missing only the first of this sequence
      // is named.
      id = R.id.btn_aumentar_texto;
      ImageView btnAumentarTexto = ViewBindings.findChildViewById(rootView, id);
      if (btnAumentarTexto == null) {
        break missingId;
      }

      id = R.id.btn_disminuir_texto;
      ImageView btnDisminuirTexto = ViewBindings.findChildViewById(rootView, id);
      if (btnDisminuirTexto == null) {
        break missingId;
      }

      id = R.id.fab_lectura;
      FloatingActionButton fabLectura = ViewBindings.findChildViewById(rootView, id);
      if (fabLectura == null) {
        break missingId;
      }

      id = R.id.principal_toolbar;
      MaterialToolbar principalToolbar = ViewBindings.findChildViewById(rootView, id);
      if (principalToolbar == null) {
        break missingId;
      }

      id = R.id.texto_tamano;
      TextView textoTamano = ViewBindings.findChildViewById(rootView, id);
      if (textoTamano == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // Reached only when all six lookups returned a view.
      return new LugaresBinding((CoordinatorLayout) rootView, btnAumentarTexto, btnDisminuirTexto,
          fabLectura, principalToolbar, textoTamano, webView);
    }
    // Resolves the id to a full name such as package:id/webView for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
