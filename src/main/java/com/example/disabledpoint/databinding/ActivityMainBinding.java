/*
 * Holds typed references to the views of the activity_main layout, whose root is a LinearLayout.
 * Both inflate overloads end in bind, which looks up seven child views in order and builds the
 * binding only when all are found; otherwise it throws with the resource name of the first one
 * missing. The fields are final, so callers reach the same views through this object for as long
 * as they hold it.
 */
package com.example.disabledpoint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.disabledpoint.R;
import com.google.android.material.textfield.TextInputEditText;

public final class ActivityMainBinding implements ViewBinding {
    /**
     * Returned by getRoot; bind casts the given view to LinearLayout, so a root of any other class
     * fails with ClassCastException.
     */
    private final LinearLayout rootView;

    /**
     * Named after the capitalised id RegisterButton, which bind looks up, not the lower-case
     * registerButton id.
     */
    public final Button RegisterButton;

    public final Button btnShowNotification;

    public final TextInputEditText emailEditText;

    public final ImageView imageView;

    public final Button loginButton;

    public final TextInputEditText passwordEditText;

    public final TextView titleText;

    private ActivityMainBinding(LinearLayout rootView, Button RegisterButton,
            Button btnShowNotification, TextInputEditText emailEditText, ImageView imageView,
            Button loginButton, TextInputEditText passwordEditText, TextView titleText) {
        this.rootView = rootView;
        this.RegisterButton = RegisterButton;
        this.btnShowNotification = btnShowNotification;
        this.emailEditText = emailEditText;
        this.imageView = imageView;
        this.loginButton = loginButton;
        this.passwordEditText = passwordEditText;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so the root is neither attached nor given layout params from
        // a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false here so the add below happens only when requested; parent must
        // then be non-null, since addView is called on it.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        // Set just before each lookup, so on a break it holds the id that was not found.
        int id;
        // A failed lookup breaks out of this block to the exception below; finding every view
        // returns from inside it.
        missingId: {
            // The capitalised RegisterButton id is the one looked up; registerButton is a separate
            // entry.
            id = R.id.RegisterButton;
            Button RegisterButton = ViewBindings.findChildViewById(rootView, id);
            if (RegisterButton == null) {
                break missingId;
            }

            id = R.id.btnShowNotification;
            Button btnShowNotification = ViewBindings.findChildViewById(rootView, id);
            if (btnShowNotification == null) {
                break missingId;
            }

            id = R.id.emailEditText;
            TextInputEditText emailEditText = ViewBindings.findChildViewById(rootView, id);
            if (emailEditText == null) {
                break missingId;
            }

            id = R.id.imageView;
            ImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            id = R.id.loginButton;
            Button loginButton = ViewBindings.findChildViewById(rootView, id);
            if (loginButton == null) {
                break missingId;
            }

            id = R.id.passwordEditText;
            TextInputEditText passwordEditText = ViewBindings.findChildViewById(rootView, id);
            if (passwordEditText == null) {
                break missingId;
            }

            id = R.id.titleText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            return new ActivityMainBinding((LinearLayout) rootView, RegisterButton,
                    btnShowNotification, emailEditText, imageView, loginButton, passwordEditText,
                    titleText);
        }
        // Resolves the id to its package:type/entry name for the error message.
        String missingId = rootView.getResources().getResourceName(id);
        // Only the first missing view in lookup order is named: if loginButton and titleText were
        // both absent, the message would name loginButton.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
