/*
 * Binds the layout_feedback layout to its single EditText. With only one view to find, bind checks
 * it directly and throws at once if it is missing, without the labeled block used in the other
 * bindings.
 */
package com.pelratro.ddzzs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelratro.ddzzs.R;

public final class LayoutFeedbackBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText feedbackEt;

  private LayoutFeedbackBinding(@NonNull LinearLayout rootView, @NonNull EditText feedbackEt) {
    this.rootView = rootView;
    this.feedbackEt = feedbackEt;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the layout params; attaching happens by hand below, and a true
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_feedback, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFeedbackBinding bind(@NonNull View rootView) {
    int id = R.id.feedbackEt;
    // The search covers views below rootView but not rootView itself, and a view with this id that
    // is not an EditText throws ClassCastException.
    EditText feedbackEt = ViewBindings.findChildViewById(rootView, id);
    if (feedbackEt == null) {
      // The message carries the full resource name from getResourceName rather than the raw int
      // id.
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    // The layout's root must be a LinearLayout, or this cast throws ClassCastException.
    return new LayoutFeedbackBinding((LinearLayout) rootView, feedbackEt);
  }
}
