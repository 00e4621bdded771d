/*
 * Holds typed references to the views of the accesibilidad layout, made either by inflating that
 * layout or by binding a view tree that is already inflated. Both inflate overloads end in bind,
 * which looks up seven child views by id in a fixed order and builds the binding only when every
 * one is found; otherwise it throws, naming the first id it could not find. The fields are final,
 * so a binding never changes after it is built and stays tied to the one view tree it was made
 * from.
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

public final class AccesibilidadBinding implements ViewBinding {
    /**
     * Root of the bound tree, returned by getRoot; bind casts the given view to CoordinatorLayout,
     * so a root of any other class fails with ClassCastException.
     */
    private final CoordinatorLayout rootView;

    public final ImageView btnAumentarTexto;

    public final ImageView btnDisminuirTexto;

    public final FloatingActionButton fabLectura;

    public final MaterialToolbar principalToolbar;

    public final ScrollView scrollView;

    public final TextView textoAccesibilidad;

    public final TextView textoTamano;

    private AccesibilidadBinding(CoordinatorLayout rootView, ImageView btnAumentarTexto,
            ImageView btnDisminuirTexto, FloatingActionButton fabLectura,
            MaterialToolbar principalToolbar, ScrollView scrollView, TextView textoAccesibilidad,
            TextView textoTamano) {
        this.rootView = rootView;
        this.btnAumentarTexto = btnAumentarTexto;
        this.btnDisminuirTexto = btnDisminuirTexto;
        this.fabLectura = fabLectura;
        this.principalToolbar = principalToolbar;
        this.scrollView = scrollView;
        this.textoAccesibilidad = textoAccesibilidad;
        this.textoTamano = textoTamano;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AccesibilidadBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no layout params from a container and is not
        // attached anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AccesibilidadBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false lets the inflater build layout params for the
        // root from that parent without adding it; the add happens below only on request, so
        // parent must be non-null whenever attachToParent is true.
        View root = inflater.inflate(R.layout.accesibilidad, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AccesibilidadBinding bind(@NonNull View rootView) {
        // Set before each lookup so that, after a break, it still holds the id of the view that
        // was not found.
        int id;
        // A break from this block skips the constructor and falls through to the error path; the
        // block's end is only ever reached by returning.
        missingId: {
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

            id = R.id.texto_accesibilidad;
            TextView textoAccesibilidad = ViewBindings.findChildViewById(rootView, id);
            if (textoAccesibilidad == null) {
                break missingId;
            }

            id = R.id.texto_tamano;
            TextView textoTamano = ViewBindings.findChildViewById(rootView, id);
            if (textoTamano == null) {
                break missingId;
            }

            return new AccesibilidadBinding((CoordinatorLayout) rootView, btnAumentarTexto,
                    btnDisminuirTexto, fabLectura, principalToolbar, scrollView, textoAccesibilidad,
                    textoTamano);
        }
        // Turns the numeric id into its full resource name, in package:type/entry form, so the
        // message names the layout entry that was missing rather than a raw number.
        String missingId = rootView.getResources().getResourceName(id);
        // Only the first missing view is reported, in lookup order: if both fab_lectura and
        // texto_tamano were absent, the message would name fab_lectura.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
