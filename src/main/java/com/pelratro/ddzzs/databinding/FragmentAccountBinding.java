/*
 * View binding for the account screen: inflate builds the layout, then bind looks up ten views by
 * id in a fixed order and wraps them with the root once all are found. The first missing view ends
 * the lookup, and its resource name goes into a NullPointerException. The fields are final and set
 * once, so a binding stays tied to the view tree it was built from.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelratro.ddzzs.R;

/**
 * Binds R.layout.fragment_account: a ConstraintLayout root with the account and membership views,
 * the goods grid and the buy button, all non-null once bind succeeds.
 */
public final class FragmentAccountBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView accountTv;

  @NonNull
  public final Button buyBtn;

  @NonNull
  public final LinearLayout dueTimeLayout;

  @NonNull
  public final TextView dueTimeTv;

  @NonNull
  public final TextView expireTv;

  @NonNull
  public final GridView goodsGv;

  @NonNull
  public final LinearLayout leftCountLayout;

  @NonNull
  public final TextView leftCountTv;

  @NonNull
  public final TextView vipNoticeTv;

  @NonNull
  public final TextView vipTv;

  private FragmentAccountBinding(@NonNull ConstraintLayout rootView, @NonNull TextView accountTv,
      @NonNull Button buyBtn, @NonNull LinearLayout dueTimeLayout, @NonNull TextView dueTimeTv,
      @NonNull TextView expireTv, @NonNull GridView goodsGv, @NonNull LinearLayout leftCountLayout,
      @NonNull TextView leftCountTv, @NonNull TextView vipNoticeTv, @NonNull TextView vipTv) {
    this.rootView = rootView;
    this.accountTv = accountTv;
    this.buyBtn = buyBtn;
    this.dueTimeLayout = dueTimeLayout;
    this.dueTimeTv = dueTimeTv;
    this.expireTv = expireTv;
    this.goodsGv = goodsGv;
    this.leftCountLayout = leftCountLayout;
    this.leftCountTv = leftCountTv;
    this.vipNoticeTv = vipNoticeTv;
    this.vipTv = vipTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAccountBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout params written on the root in XML are dropped until the view is
    // added to some parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the layout's root for the cast in bind.
    View root = inflater.inflate(R.layout.fragment_account, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    // Runs after any attaching, so if bind throws, the root has already been added to parent.
    return bind(root);
  }

  @NonNull
  public static FragmentAccountBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id left in "id" for the error below.
    int id;
    missingId: {
      // Lookups run in alphabetical order of id name, so when several views are missing the
      // message names the first in that order, e.g. account_tv before buy_btn.
      id = R.id.account_tv;
      // Searches the root's children and everything below them, not the root itself, and returns
      // null when no view has the id.
      TextView accountTv = ViewBindings.findChildViewById(rootView, id);
      if (accountTv == null) {
        break missingId;
      }

      id = R.id.buy_btn;
      Button buyBtn = ViewBindings.findChildViewById(rootView, id);
      if (buyBtn == null) {
        break missingId;
      }

      id = R.id.due_time_layout;
      LinearLayout dueTimeLayout = ViewBindings.findChildViewById(rootView, id);
      if (dueTimeLayout == null) {
        break missingId;
      }

      // Each lookup starts at the root, not at dueTimeLayout, so due_time_tv is found whether or
      // not it sits inside that layout.
      id = R.id.due_time_tv;
      TextView dueTimeTv = ViewBindings.findChildViewById(rootView, id);
      if (dueTimeTv == null) {
        break missingId;
      }

      id = R.id.expire_tv;
      TextView expireTv = ViewBindings.findChildViewById(rootView, id);
      if (expireTv == null) {
        break missingId;
      }

      id = R.id.goods_gv;
      GridView goodsGv = ViewBindings.findChildViewById(rootView, id);
      if (goodsGv == null) {
        break missingId;
      }

      id = R.id.left_count_layout;
      LinearLayout leftCountLayout = ViewBindings.findChildViewById(rootView, id);
      if (leftCountLayout == null) {
        break missingId;
      }

      // As with due_time_tv, this lookup starts at the root, so where left_count_tv sits does not
      // depend on leftCountLayout.
      id = R.id.left_count_tv;
      TextView leftCountTv = ViewBindings.findChildViewById(rootView, id);
      if (leftCountTv == null) {
        break missingId;
      }

      id = R.id.vip_notice_tv;
      TextView vipNoticeTv = ViewBindings.findChildViewById(rootView, id);
      if (vipNoticeTv == null) {
        break missingId;
      }

      id = R.id.vip_tv;
      TextView vipTv = ViewBindings.findChildViewById(rootView, id);
      if (vipTv == null) {
        break missingId;
      }

      // Throws ClassCastException unless the layout's root is a ConstraintLayout.
      return new FragmentAccountBinding((ConstraintLayout) rootView, accountTv, buyBtn,
          dueTimeLayout, dueTimeTv, expireTv, goodsGv, leftCountLayout, leftCountTv, vipNoticeTv,
          vipTv);
    }
    // Reached only by a break, with id still holding the view that was not found; when every view
    // is found, the method returns inside the block.
    String missingId = rootView.getResources().getResourceName(id);
    // The message reads "Missing required view with ID: " followed by a name of the form
    // package:id/goods_gv.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
