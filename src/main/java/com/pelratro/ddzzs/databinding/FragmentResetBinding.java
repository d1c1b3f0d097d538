/*
 * Finds the seven views of the reset layout once and keeps them in final fields, so the fragment
 * reaches them without searching the tree again. Both inflate overloads build the tree and hand it
 * to bind. bind checks every id in a fixed order and then either builds the binding or throws,
 * naming the first id it could not find. getRoot returns the same root, cast to LinearLayout.
 */
package com.pelratro.ddzzs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelratro.ddzzs.R;

/**
 * Binds R.layout.fragment_reset: phone, password twice, verify code with its send button, the
 * reset button and the loading indicator. R.layout.fragment_register has the same views and binds
 * through bind().
 */
public final class FragmentResetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button getVerifyCodeBtn;

  @NonNull
  public final ProgressBar loading;

  @NonNull
  public final EditText phoneEditText;

  @NonNull
  public final EditText pswAgainEditText;

  @NonNull
  public final EditText pswEditText;

  @NonNull
  public final Button resetButton;

  @NonNull
  public final EditText verifyCodeEditText;

  /**
   * Only bind calls this, and only after every view was found, so none of the public fields is
   * ever null.
   */
  private FragmentResetBinding(@NonNull LinearLayout rootView, @NonNull Button getVerifyCodeBtn,
      @NonNull ProgressBar loading, @NonNull EditText phoneEditText,
      @NonNull EditText pswAgainEditText, @NonNull EditText pswEditText,
      @NonNull Button resetButton, @NonNull EditText verifyCodeEditText) {
    this.rootView = rootView;
    this.getVerifyCodeBtn = getVerifyCodeBtn;
    this.loading = loading;
    this.phoneEditText = phoneEditText;
    this.pswAgainEditText = pswAgainEditText;
    this.pswEditText = pswEditText;
    this.resetButton = resetButton;
    this.verifyCodeEditText = verifyCodeEditText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentResetBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is neither attached nor given layout params by a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentResetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToParent false and adds the view by hand, so root is the inflated
    // layout itself and never the parent that LayoutInflater returns when it attaches.
    View root = inflater.inflate(R.layout.fragment_reset, parent, false);
    if (attachToParent) {
      // When attachToParent is true the caller must pass a parent; with a null parent this line
      // throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentResetBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id left in "id" for the error below.
    int id;
    // The checks stop at the first view that is missing. If loading and resetButton were both
    // absent, the message would name only loading, because it is looked up first.
    missingId: {
      id = R.id.getVerifyCodeBtn;
      Button getVerifyCodeBtn = ViewBindings.findChildViewById(rootView, id);
      if (getVerifyCodeBtn == null) {
        break missingId;
      }

      id = R.id.loading;
      ProgressBar loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.phoneEditText;
      EditText phoneEditText = ViewBindings.findChildViewById(rootView, id);
      if (phoneEditText == null) {
        break missingId;
      }

      id = R.id.pswAgainEditText;
      EditText pswAgainEditText = ViewBindings.findChildViewById(rootView, id);
      if (pswAgainEditText == null) {
        break missingId;
      }

      id = R.id.pswEditText;
      EditText pswEditText = ViewBindings.findChildViewById(rootView, id);
      if (pswEditText == null) {
        break missingId;
      }

      id = R.id.resetButton;
      Button resetButton = ViewBindings.findChildViewById(rootView, id);
      if (resetButton == null) {
        break missingId;
      }

      id = R.id.verifyCodeEditText;
      EditText verifyCodeEditText = ViewBindings.findChildViewById(rootView, id);
      if (verifyCodeEditText == null) {
        break missingId;
      }

      // The root must be a LinearLayout, and that includes a fragment_register tree passed in
      // here; any other root type throws ClassCastException.
      return new FragmentResetBinding((LinearLayout) rootView, getVerifyCodeBtn,
          loading, phoneEditText, pswAgainEditText, pswEditText, resetButton, verifyCodeEditText);
    }
    // Turns the numeric id into its full resource name, so the message says which view is missing
    // instead of showing a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
