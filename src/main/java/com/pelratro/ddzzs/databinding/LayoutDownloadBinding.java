/*
 * Binds the layout_download layout, whose root is a LinearLayout, to a progress bar and two text
 * views. bind looks each one up by id below the root, in order, and throws on the first missing
 * view. The inflate methods build the tree and then call bind, so all three routes end in the same
 * checks.
 */
package com.pelratro.ddzzs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelratro.ddzzs.R;

public final class LayoutDownloadBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar downloadProgress;

  @NonNull
  public final TextView percentTv;

  @NonNull
  public final TextView sizeTv;

  /**
   * Private, so instances come only from bind after all three lookups succeed.
   */
  private LayoutDownloadBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressBar downloadProgress, @NonNull TextView percentTv,
      @NonNull TextView sizeTv) {
    this.rootView = rootView;
    this.downloadProgress = downloadProgress;
    this.percentTv = percentTv;
    this.sizeTv = sizeTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDownloadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is attached by hand after inflation, and bind always receives it. attachToParent
    // set to true needs a non-null parent, or addView throws.
    View root = inflater.inflate(R.layout.layout_download, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDownloadBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id left in "id" for the error below.
    int id;
    missingId: {
      id = R.id.download_progress;
      // The local is typed ProgressBar, so a view with this id but of another type throws
      // ClassCastException rather than being reported as missing.
      ProgressBar downloadProgress = ViewBindings.findChildViewById(rootView, id);
      if (downloadProgress == null) {
        break missingId;
      }

      id = R.id.percent_tv;
      TextView percentTv = ViewBindings.findChildViewById(rootView, id);
      if (percentTv == null) {
        break missingId;
      }

      id = R.id.size_tv;
      TextView sizeTv = ViewBindings.findChildViewById(rootView, id);
      if (sizeTv == null) {
        break missingId;
      }

      // The layout's root must be a LinearLayout, or this cast throws ClassCastException.
      return new LayoutDownloadBinding((LinearLayout) rootView, downloadProgress, percentTv,
          sizeTv);
    }
    // Example: if size_tv is absent, the progress bar and percent_tv are found, id is left at
    // R.id.size_tv, and the message gives that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
