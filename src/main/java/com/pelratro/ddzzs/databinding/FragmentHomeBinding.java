/*
 * View binding for the home screen: inflate builds the layout, and bind looks up the game grid,
 * the reference text and the start button by id, in that order. If any is absent, bind throws a
 * NullPointerException naming the first missing id; otherwise it wraps the three with the
 * LinearLayout root.
 */
package com.pelratro.ddzzs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelratro.ddzzs.R;

/**
 * Binds R.layout.fragment_home: the game grid, the start button and the help link.
 */
public final class FragmentHomeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final GridView gameGridview;

  @NonNull
  public final TextView referenceTv;

  @NonNull
  public final Button startButton;

  private FragmentHomeBinding(@NonNull LinearLayout rootView, @NonNull GridView gameGridview,
      @NonNull TextView referenceTv, @NonNull Button startButton) {
    this.rootView = rootView;
    this.gameGridview = gameGridview;
    this.referenceTv = referenceTv;
    this.startButton = startButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the returned view is the layout's root, which bind casts.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      // parent must not be null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id left in "id" for the error below.
    int id;
    missingId: {
      // Checked first, so if both the grid and the button are missing, the message names
      // game_gridview.
      id = R.id.game_gridview;
      // Looks only among the root's descendants and returns null when nothing matches.
      GridView gameGridview = ViewBindings.findChildViewById(rootView, id);
      if (gameGridview == null) {
        break missingId;
      }

      id = R.id.referenceTv;
      TextView referenceTv = ViewBindings.findChildViewById(rootView, id);
      if (referenceTv == null) {
        break missingId;
      }

      id = R.id.startButton;
      Button startButton = ViewBindings.findChildViewById(rootView, id);
      if (startButton == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a LinearLayout.
      return new FragmentHomeBinding((LinearLayout) rootView,
          gameGridview, referenceTv, startButton);
    }
    // Reached only by a break, with id still holding the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
