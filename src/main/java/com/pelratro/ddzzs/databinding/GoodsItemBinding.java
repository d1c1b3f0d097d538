/*
 * Binds the goods_item layout. bind finds four views below a ConstraintLayout root by id, in
 * declaration order, and either builds the binding or throws, naming the first id it could not
 * find. Both inflate methods create the tree from the layout and then delegate to bind, so every
 * instance passes the same checks.
 */
package com.pelratro.ddzzs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelratro.ddzzs.R;

public final class GoodsItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView nameTv;

  @NonNull
  public final LinearLayout priceLayout;

  @NonNull
  public final TextView priceTv;

  @NonNull
  public final TextView remarkTv;

  /**
   * Private, so an instance exists only after bind has found all four views.
   */
  private GoodsItemBinding(@NonNull ConstraintLayout rootView, @NonNull TextView nameTv,
      @NonNull LinearLayout priceLayout, @NonNull TextView priceTv, @NonNull TextView remarkTv) {
    this.rootView = rootView;
    this.nameTv = nameTv;
    this.priceLayout = priceLayout;
    this.priceTv = priceTv;
    this.remarkTv = remarkTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GoodsItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GoodsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand after inflating so bind always gets the layout's own root. A true
    // attachToParent with a null parent throws at addView.
    View root = inflater.inflate(R.layout.goods_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GoodsItemBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id left in "id" for the error below.
    int id;
    missingId: {
      // These ids are snake_case, such as name_tv for nameTv, so each lookup follows the layout's
      // id and not the field name.
      id = R.id.name_tv;
      TextView nameTv = ViewBindings.findChildViewById(rootView, id);
      if (nameTv == null) {
        break missingId;
      }

      id = R.id.price_layout;
      // The local is typed LinearLayout, so a view with this id but of another type throws
      // ClassCastException instead of being reported as missing.
      LinearLayout priceLayout = ViewBindings.findChildViewById(rootView, id);
      if (priceLayout == null) {
        break missingId;
      }

      id = R.id.price_tv;
      TextView priceTv = ViewBindings.findChildViewById(rootView, id);
      if (priceTv == null) {
        break missingId;
      }

      id = R.id.remark_tv;
      TextView remarkTv = ViewBindings.findChildViewById(rootView, id);
      if (remarkTv == null) {
        break missingId;
      }

      // Requires the root of goods_item to be a ConstraintLayout, or the cast throws
      // ClassCastException.
      return new GoodsItemBinding((ConstraintLayout) rootView, nameTv, priceLayout, priceTv,
          remarkTv);
    }
    // Example: with price_tv missing, name_tv and price_layout are found, id stays at
    // R.id.price_tv, and the thrown NullPointerException names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
