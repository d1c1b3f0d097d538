/*
 * View binding for the login form: inflate builds the layout, and bind looks up the progress bar,
 * the button, the two text fields and the two link texts by id in a fixed order. A missing view
 * stops the lookup with a NullPointerException naming its id; otherwise all six are wrapped with
 * the LinearLayout root.
 */
package com.pelratro.ddzzs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelratro.ddzzs.R;

/**
 * Binds R.layout.fragment_login: phone and password fields, the login button, the links to
 * register and reset, and the loading indicator.
 */
public final class FragmentLoginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar loading;

  @NonNull
  public final Button loginButton;

  @NonNull
  public final EditText phoneEditText;

  @NonNull
  public final EditText pswEditText;

  @NonNull
  public final TextView toRegisterTv;

  @NonNull
  public final TextView toResetTv;

  private FragmentLoginBinding(@NonNull LinearLayout rootView, @NonNull ProgressBar loading,
      @NonNull Button loginButton, @NonNull EditText phoneEditText, @NonNull EditText pswEditText,
      @NonNull TextView toRegisterTv, @NonNull TextView toResetTv) {
    this.rootView = rootView;
    this.loading = loading;
    this.loginButton = loginButton;
    this.phoneEditText = phoneEditText;
    this.pswEditText = pswEditText;
    this.toRegisterTv = toRegisterTv;
    this.toResetTv = toResetTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, layout params written on the root in XML are dropped until the view is added
    // to some parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the layout's own root comes back for bind to cast.
    View root = inflater.inflate(R.layout.fragment_login, parent, false);
    if (attachToParent) {
      // parent must not be null when attachToParent is true.
      parent.addView(root);
    }
    // Runs after any attaching, so a failure in bind leaves the root already added to parent.
    return bind(root);
  }

  @NonNull
  public static FragmentLoginBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id left in "id" for the error below.
    int id;
    missingId: {
      // The order is loading, loginButton, phoneEditText, pswEditText, toRegisterTv, toResetTv;
      // with both edit texts absent, for example, the message names phoneEditText.
      id = R.id.loading;
      // Searches the root's children and everything below them, not the root itself, and returns
      // null instead of throwing.
      ProgressBar loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.loginButton;
      Button loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.phoneEditText;
      EditText phoneEditText = ViewBindings.findChildViewById(rootView, id);
      if (phoneEditText == null) {
        break missingId;
      }

      id = R.id.pswEditText;
      EditText pswEditText = ViewBindings.findChildViewById(rootView, id);
      if (pswEditText == null) {
        break missingId;
      }

      id = R.id.toRegisterTv;
      TextView toRegisterTv = ViewBindings.findChildViewById(rootView, id);
      if (toRegisterTv == null) {
        break missingId;
      }

      id = R.id.toResetTv;
      TextView toResetTv = ViewBindings.findChildViewById(rootView, id);
      if (toResetTv == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a LinearLayout.
      return new FragmentLoginBinding((LinearLayout) rootView,
          loading, loginButton, phoneEditText, pswEditText, toRegisterTv, toResetTv);
    }
    // Reached only by a break, with id still holding the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    // The message ends with a name of the form package:id/toResetTv, the first view found missing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
