/*
 * Binds train_activity, a LinearLayout root holding seven views: an EditText, a Spinner, two
 * buttons, an ImageView, a TextView and a nested LinearLayout. bind finds them by id in the order
 * the fields are declared and throws, naming the first id it cannot find. Otherwise it passes all
 * seven to the private constructor. The inflate methods build the tree from the layout and hand
 * its root to bind.
 */
package com.pelratro.ddzzs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelratro.ddzzs.R;

public final class TrainActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText cardsInput;

  @NonNull
  public final Spinner gameSpinner;

  @NonNull
  public final Button learnBtn;

  @NonNull
  public final ImageView screenshotView;

  @NonNull
  public final TextView seeSample;

  @NonNull
  public final LinearLayout trainingHistory;

  @NonNull
  public final Button uploadBtn;

  /**
   * Private, so an instance exists only after bind has found all seven views.
   */
  private TrainActivityBinding(@NonNull LinearLayout rootView, @NonNull EditText cardsInput,
      @NonNull Spinner gameSpinner, @NonNull Button learnBtn, @NonNull ImageView screenshotView,
      @NonNull TextView seeSample, @NonNull LinearLayout trainingHistory,
      @NonNull Button uploadBtn) {
    this.rootView = rootView;
    this.cardsInput = cardsInput;
    this.gameSpinner = gameSpinner;
    this.learnBtn = learnBtn;
    this.screenshotView = screenshotView;
    this.seeSample = seeSample;
    this.trainingHistory = trainingHistory;
    this.uploadBtn = uploadBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TrainActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TrainActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout params here. Attaching is done by the addView below, which
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.train_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TrainActivityBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id left in "id" for the error below.
    int id;
    missingId: {
      id = R.id.cards_input;
      EditText cardsInput = ViewBindings.findChildViewById(rootView, id);
      if (cardsInput == null) {
        break missingId;
      }

      id = R.id.game_spinner;
      // The local is typed Spinner, so a view with this id but of another type throws
      // ClassCastException instead of being reported as missing.
      Spinner gameSpinner = ViewBindings.findChildViewById(rootView, id);
      if (gameSpinner == null) {
        break missingId;
      }

      // This lookup uses learn_btn, an id separate from the learnBtn id that
      // FragmentSettingsBinding uses, although both fill a field named learnBtn.
      id = R.id.learn_btn;
      Button learnBtn = ViewBindings.findChildViewById(rootView, id);
      if (learnBtn == null) {
        break missingId;
      }

      id = R.id.screenshot_view;
      ImageView screenshotView = ViewBindings.findChildViewById(rootView, id);
      if (screenshotView == null) {
        break missingId;
      }

      id = R.id.see_sample;
      TextView seeSample = ViewBindings.findChildViewById(rootView, id);
      if (seeSample == null) {
        break missingId;
      }

      id = R.id.training_history;
      // findChildViewById never matches rootView itself, so this must be a LinearLayout nested
      // below the root, not the root.
      LinearLayout trainingHistory = ViewBindings.findChildViewById(rootView, id);
      if (trainingHistory == null) {
        break missingId;
      }

      id = R.id.upload_btn;
      Button uploadBtn = ViewBindings.findChildViewById(rootView, id);
      if (uploadBtn == null) {
        break missingId;
      }

      // The layout's root must be a LinearLayout, or this cast throws ClassCastException.
      return new TrainActivityBinding((LinearLayout) rootView, cardsInput, gameSpinner, learnBtn,
          screenshotView, seeSample, trainingHistory, uploadBtn);
    }
    // Example: if upload_btn is missing, the six earlier views are found, id is left at
    // R.id.upload_btn, and the message names that resource in full.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
