/*
 * Binds train_record, a LinearLayout holding two text views found by the ids clear_tv and
 * game_name_tv. inflate builds the tree and passes its root to bind. bind checks the two views in
 * that order, throws naming the first missing one, and otherwise builds the binding.
 */
package com.pelratro.ddzzs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelratro.ddzzs.R;

public final class TrainRecordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView clearTv;

  @NonNull
  public final TextView gameNameTv;

  /**
   * Private, so instances come only from bind once both views are found.
   */
  private TrainRecordBinding(@NonNull LinearLayout rootView, @NonNull TextView clearTv,
      @NonNull TextView gameNameTv) {
    this.rootView = rootView;
    this.clearTv = clearTv;
    this.gameNameTv = gameNameTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TrainRecordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TrainRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand after inflation, and a true attachToParent with a null parent
    // throws at addView.
    View root = inflater.inflate(R.layout.train_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TrainRecordBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id left in "id" for the error below.
    int id;
    missingId: {
      id = R.id.clear_tv;
      // The search covers views below rootView only, and a view with this id that is not a
      // TextView throws ClassCastException.
      TextView clearTv = ViewBindings.findChildViewById(rootView, id);
      if (clearTv == null) {
        break missingId;
      }

      id = R.id.game_name_tv;
      TextView gameNameTv = ViewBindings.findChildViewById(rootView, id);
      if (gameNameTv == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new TrainRecordBinding((LinearLayout) rootView, clearTv, gameNameTv);
    }
    // Example: with game_name_tv missing, clear_tv is found, id stays at R.id.game_name_tv, and
    // the thrown message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
