/*
 * Binds the views of the convenios layout: two image views, a floating action button, a toolbar, a
 * scroll view and two text views. An instance comes only from bind, either called directly on an
 * existing root or reached through inflate, which inflates the layout and forwards its root. bind
 * requires all seven ids to resolve. It stops at the first one that does not and throws naming it,
 * so a partly bound object never exists.
 */
package com.example.disabledpoint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.disabledpoint.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class ConveniosBinding implements ViewBinding {
  /**
   * Root returned by getRoot. The cast in bind throws ClassCastException if the layout root is not
   * a CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * The binding only stores the references and attaches no listeners, so any click handling on
   * these image views is set up by the caller.
   */
  @NonNull
  public final ImageView btnAumentarTexto;

  @NonNull
  public final ImageView btnDisminuirTexto;

  @NonNull
  public final FloatingActionButton fabLectura;

  @NonNull
  public final MaterialToolbar principalToolbar;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView textoConvenios;

  @NonNull
  public final TextView textoTamano;

  private ConveniosBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ImageView btnAumentarTexto, @NonNull ImageView btnDisminuirTexto,
      @NonNull FloatingActionButton fabLectura, @NonNull MaterialToolbar principalToolbar,
      @NonNull ScrollView scrollView, @NonNull TextView textoConvenios,
      @NonNull TextView textoTamano) {
    this.rootView = rootView;
    this.btnAumentarTexto = btnAumentarTexto;
    this.btnDisminuirTexto = btnDisminuirTexto;
    this.fabLectura = fabLectura;
    this.principalToolbar = principalToolbar;
    this.scrollView = scrollView;
    this.textoConvenios = textoConvenios;
    this.textoTamano = textoTamano;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConveniosBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attaching, so the caller must place getRoot() in a hierarchy
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConveniosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the layout root is returned. It is then added to parent only on
    // request, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.convenios, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConveniosBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id still in `id`.
    int id;
    // The labeled block is left either by returning the finished binding or by a break, so the
    // code after it runs only on failure.
    missingId: {
      // The seven lookups run in this order, which decides which id is reported when several are
      // missing.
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

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.texto_convenios;
      TextView textoConvenios = ViewBindings.findChildViewById(rootView, id);
      if (textoConvenios == null) {
        break missingId;
      }

      id = R.id.texto_tamano;
      TextView textoTamano = ViewBindings.findChildViewById(rootView, id);
      if (textoTamano == null) {
        break missingId;
      }

      // All seven views were found. Each local is non-null here, matching the @NonNull fields.
      return new ConveniosBinding((CoordinatorLayout) rootView, btnAumentarTexto, btnDisminuirTexto,
          fabLectura, principalToolbar, scrollView, textoConvenios, textoTamano);
    }
    // Converts the id to a name in the form package:id/texto_tamano so the exception names the
    // absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
