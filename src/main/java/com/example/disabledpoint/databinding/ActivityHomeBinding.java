/*
 * Holds typed references to the views of the activity_home layout, made by inflating it or by
 * wrapping a tree already inflated. Each path goes through bind, which checks seven ids one after
 * another and builds the binding only when all of them resolve to views, throwing otherwise with
 * the name of the first one missing. The fields are final, so the binding keeps the same view
 * references for as long as it is held.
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

public final class ActivityHomeBinding implements ViewBinding {
    /**
     * Returned by getRoot; bind casts the supplied view to CoordinatorLayout, so a view of another
     * class throws ClassCastException there.
     */
    private final CoordinatorLayout rootView;

    public final ImageView btnAumentarTexto;

    public final ImageView btnDisminuirTexto;

    public final FloatingActionButton fabLectura;

    public final MaterialToolbar principalToolbar;

    public final ScrollView scrollView;

    public final TextView textoAcerca;

    public final TextView textoTamano;

    private ActivityHomeBinding(CoordinatorLayout rootView, ImageView btnAumentarTexto,
            ImageView btnDisminuirTexto, FloatingActionButton fabLectura,
            MaterialToolbar principalToolbar, ScrollView scrollView, TextView textoAcerca,
            TextView textoTamano) {
        this.rootView = rootView;
        this.btnAumentarTexto = btnAumentarTexto;
        this.btnDisminuirTexto = btnDisminuirTexto;
        this.fabLectura = fabLectura;
        this.principalToolbar = principalToolbar;
        this.scrollView = scrollView;
        this.textoAcerca = textoAcerca;
        this.textoTamano = textoTamano;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as the three-argument form with no parent and no attaching.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating against parent without attaching gives the root layout params suited to that
        // parent; the add is done below only when asked, so attachToParent true requires a
        // non-null parent.
        View root = inflater.inflate(R.layout.activity_home, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityHomeBinding bind(@NonNull View rootView) {
        // Holds the id being looked up, so after a break it still names the lookup that failed.
        int id;
        // Every failed lookup breaks out of this block to the error path below; a successful pass
        // returns from inside it.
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

            // This layout's text view is bound by texto_acerca, which is where it differs from the
            // accesibilidad binding's field set.
            id = R.id.texto_acerca;
            TextView textoAcerca = ViewBindings.findChildViewById(rootView, id);
            if (textoAcerca == null) {
                break missingId;
            }

            id = R.id.texto_tamano;
            TextView textoTamano = ViewBindings.findChildViewById(rootView, id);
            if (textoTamano == null) {
                break missingId;
            }

            return new ActivityHomeBinding((CoordinatorLayout) rootView, btnAumentarTexto,
                    btnDisminuirTexto, fabLectura, principalToolbar, scrollView, textoAcerca,
                    textoTamano);
        }
        // getResourceName gives the full package:type/entry name of the id, which makes the
        // message readable.
        String missingId = rootView.getResources().getResourceName(id);
        // Reports only the first view found missing in lookup order.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
