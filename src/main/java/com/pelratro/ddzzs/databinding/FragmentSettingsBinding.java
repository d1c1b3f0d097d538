/*
 * Holds typed references to the views of the fragment_settings layout so callers can reach them
 * without their own lookups. A caller gets an instance from an inflate method, which builds the
 * view tree and passes its root to bind, or calls bind on a tree that already exists. bind looks
 * up fourteen child views by id in a fixed order. It stops and throws at the first one it cannot
 * find, and otherwise hands the root and all fourteen views to the private constructor. Every
 * field is final and set once, so an instance keeps the views of the one tree it was built from.
 */
package com.pelratro.ddzzs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelratro.ddzzs.R;

public final class FragmentSettingsBinding implements ViewBinding {
  /**
   * Private and exposed only through getRoot, typed as ConstraintLayout because bind casts the
   * root to that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView beianTv;

  @NonNull
  public final Button checkUpdateBtn;

  @NonNull
  public final TextView closeAccountTv;

  @NonNull
  public final TextView copyrightTv;

  @NonNull
  public final Button customServiceBtn;

  @NonNull
  public final Button helpBtn;

  @NonNull
  public final Button learnBtn;

  @NonNull
  public final Button logoutButton;

  @NonNull
  public final Button moreSettingBtn;

  @NonNull
  public final LinearLayout privacyLayout;

  @NonNull
  public final TextView privacyPolicyTv;

  @NonNull
  public final ImageView updateBadge;

  @NonNull
  public final TextView userLicenseTv;

  /**
   * Unlike the other fields here, this one is found with the snake_case id version_tv, so renaming
   * that id in the layout makes bind throw at this step.
   */
  @NonNull
  public final TextView versionTv;

  /**
   * Private, so instances come only from bind, after it has found every argument.
   */
  private FragmentSettingsBinding(@NonNull ConstraintLayout rootView, @NonNull TextView beianTv,
      @NonNull Button checkUpdateBtn, @NonNull TextView closeAccountTv,
      @NonNull TextView copyrightTv, @NonNull Button customServiceBtn, @NonNull Button helpBtn,
      @NonNull Button learnBtn, @NonNull Button logoutButton, @NonNull Button moreSettingBtn,
      @NonNull LinearLayout privacyLayout, @NonNull TextView privacyPolicyTv,
      @NonNull ImageView updateBadge, @NonNull TextView userLicenseTv, @NonNull TextView versionTv) {
    this.rootView = rootView;
    this.beianTv = beianTv;
    this.checkUpdateBtn = checkUpdateBtn;
    this.closeAccountTv = closeAccountTv;
    this.copyrightTv = copyrightTv;
    this.customServiceBtn = customServiceBtn;
    this.helpBtn = helpBtn;
    this.learnBtn = learnBtn;
    this.logoutButton = logoutButton;
    this.moreSettingBtn = moreSettingBtn;
    this.privacyLayout = privacyLayout;
    this.privacyPolicyTv = privacyPolicyTv;
    this.updateBadge = updateBadge;
    this.userLicenseTv = userLicenseTv;
    this.versionTv = versionTv;
  }

  /**
   * Returns the exact view bind was given, narrowed to ConstraintLayout, which satisfies
   * ViewBinding with a more specific type.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is attached
   * nowhere.
   */
  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build layout params for it, but attaching is left
    // false and done by hand below, so bind always receives the layout's own root. A true
    // attachToParent with a null parent throws a NullPointerException at addView.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Example: if helpBtn is absent, the checks from beianTv through customServiceBtn pass, id is
   * left at R.id.helpBtn and the message names that resource. The views after it are never looked
   * up.
   */
  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id left in "id" for the error below.
    int id;
    missingId: {
      id = R.id.beianTv;
      // findChildViewById searches the views beneath rootView, not rootView itself. The result is
      // cast to the local's declared type, so a view with this id but of another type throws
      // ClassCastException here instead of being reported as missing.
      TextView beianTv = ViewBindings.findChildViewById(rootView, id);
      if (beianTv == null) {
        break missingId;
      }

      id = R.id.checkUpdateBtn;
      Button checkUpdateBtn = ViewBindings.findChildViewById(rootView, id);
      if (checkUpdateBtn == null) {
        break missingId;
      }

      id = R.id.closeAccountTv;
      TextView closeAccountTv = ViewBindings.findChildViewById(rootView, id);
      if (closeAccountTv == null) {
        break missingId;
      }

      id = R.id.copyrightTv;
      TextView copyrightTv = ViewBindings.findChildViewById(rootView, id);
      if (copyrightTv == null) {
        break missingId;
      }

      id = R.id.customServiceBtn;
      Button customServiceBtn = ViewBindings.findChildViewById(rootView, id);
      if (customServiceBtn == null) {
        break missingId;
      }

      id = R.id.helpBtn;
      Button helpBtn = ViewBindings.findChildViewById(rootView, id);
      if (helpBtn == null) {
        break missingId;
      }

      id = R.id.learnBtn;
      Button learnBtn = ViewBindings.findChildViewById(rootView, id);
      if (learnBtn == null) {
        break missingId;
      }

      id = R.id.logoutButton;
      Button logoutButton = ViewBindings.findChildViewById(rootView, id);
      if (logoutButton == null) {
        break missingId;
      }

      id = R.id.moreSettingBtn;
      Button moreSettingBtn = ViewBindings.findChildViewById(rootView, id);
      if (moreSettingBtn == null) {
        break missingId;
      }

      id = R.id.privacyLayout;
      LinearLayout privacyLayout = ViewBindings.findChildViewById(rootView, id);
      if (privacyLayout == null) {
        break missingId;
      }

      id = R.id.privacyPolicyTv;
      TextView privacyPolicyTv = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyTv == null) {
        break missingId;
      }

      id = R.id.updateBadge;
      ImageView updateBadge = ViewBindings.findChildViewById(rootView, id);
      if (updateBadge == null) {
        break missingId;
      }

      id = R.id.userLicenseTv;
      TextView userLicenseTv = ViewBindings.findChildViewById(rootView, id);
      if (userLicenseTv == null) {
        break missingId;
      }

      id = R.id.version_tv;
      TextView versionTv = ViewBindings.findChildViewById(rootView, id);
      if (versionTv == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout, and any other root type
      // throws ClassCastException.
      return new FragmentSettingsBinding((ConstraintLayout) rootView, beianTv, checkUpdateBtn,
          closeAccountTv, copyrightTv, customServiceBtn, helpBtn, learnBtn, logoutButton,
          moreSettingBtn, privacyLayout, privacyPolicyTv, updateBadge, userLicenseTv, versionTv);
    }
    // getResourceName turns the int id into its full name, of the form package:type/entry, so the
    // message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
