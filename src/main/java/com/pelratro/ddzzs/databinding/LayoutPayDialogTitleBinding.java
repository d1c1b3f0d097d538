/*
 * Binds layout_pay_dialog_title, a ConstraintLayout root with two text views found by the ids
 * licenseTv and titleTv. bind looks them up in that order and builds the binding, or throws naming
 * the first id it did not find. The inflate methods inflate the layout and pass its root to bind.
 */
package com.pelratro.ddzzs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelratro.ddzzs.R;

public final class LayoutPayDialogTitleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView licenseTv;

  @NonNull
  public final TextView titleTv;

  /**
   * Private, so instances come only from bind once both views are found.
   */
  private LayoutPayDialogTitleBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView licenseTv, @NonNull TextView titleTv) {
    this.rootView = rootView;
    this.licenseTv = licenseTv;
    this.titleTv = titleTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPayDialogTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPayDialogTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent shapes layout params only; attaching happens below, and a true attachToParent
    // with a null parent throws at addView.
    View root = inflater.inflate(R.layout.layout_pay_dialog_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPayDialogTitleBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id left in "id" for the error below.
    int id;
    missingId: {
      id = R.id.licenseTv;
      // The search skips rootView itself, and a view with this id that is not a TextView throws
      // ClassCastException here.
      TextView licenseTv = ViewBindings.findChildViewById(rootView, id);
      if (licenseTv == null) {
        break missingId;
      }

      id = R.id.titleTv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      // The root of the layout must be a ConstraintLayout, or this cast throws ClassCastException.
      return new LayoutPayDialogTitleBinding((ConstraintLayout) rootView, licenseTv, titleTv);
    }
    // Example: with titleTv missing, licenseTv is found, id stays at R.id.titleTv, and the message
    // names that resource in full.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
