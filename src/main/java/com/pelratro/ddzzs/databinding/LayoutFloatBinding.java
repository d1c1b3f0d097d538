/*
 * Wraps the views of the layout_float layout in one object that has a typed, final field for each
 * view, so callers can reach every button, text view, image view and linear layout without doing
 * their own lookups. Callers either inflate the layout through one of the two inflate methods,
 * which both end in bind, or call bind directly on a view tree they already hold. bind looks up
 * every required ID beneath the root in a fixed order and passes all the found views to the
 * private constructor, which only stores them. If any ID is missing, no binding is built and bind
 * throws, naming the first missing ID. The object keeps no other state, and its references never
 * change after construction.
 */
package com.pelratro.ddzzs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelratro.ddzzs.R;

/**
 * Instances are created only inside bind, so every public field points at a view that was found in
 * the tree handed to bind. The binding holds plain references and does not detach, recycle or
 * observe the views. Dropping the binding does not remove the views from their parent.
 */
public final class LayoutFloatBinding implements ViewBinding {
  /**
   * Private, and exposed only through getRoot. Its type is FrameLayout because bind casts the view
   * it was given to FrameLayout before calling the constructor, so a root of another type fails
   * there and never reaches this field.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Each public field below is marked non-null because bind returns only after every lookup has
   * succeeded. None of them needs a null check, whichever entry point produced the binding.
   */
  @NonNull
  public final TextView backTv;

  @NonNull
  public final TextView bottomCardsTv;

  /**
   * Buttons found under the btn_ IDs. Each field is filled from the lookup of the matching R.id
   * entry, for example btn_10 for btn10.
   */
  @NonNull
  public final Button btn10;

  @NonNull
  public final Button btn2;

  @NonNull
  public final Button btn3;

  @NonNull
  public final Button btn4;

  @NonNull
  public final Button btn5;

  @NonNull
  public final Button btn6;

  @NonNull
  public final Button btn7;

  @NonNull
  public final Button btn8;

  @NonNull
  public final Button btn9;

  @NonNull
  public final Button btnA;

  @NonNull
  public final Button btnD;

  @NonNull
  public final Button btnJ;

  @NonNull
  public final Button btnK;

  /**
   * These three buttons come from the btn_landlord_is_ IDs. The binding gives them no behaviour,
   * so any listeners or state must be attached by the code that holds the binding.
   */
  @NonNull
  public final Button btnLandlordIsDown;

  @NonNull
  public final Button btnLandlordIsSelf;

  @NonNull
  public final Button btnLandlordIsUp;

  @NonNull
  public final Button btnQ;

  @NonNull
  public final Button btnX;

  /**
   * Count and label text views come in pairs that share a prefix, such as card2CountTv with
   * card2LabelTv. Each pair maps to two separate IDs, and bind requires both of them to be
   * present.
   */
  @NonNull
  public final TextView card2CountTv;

  @NonNull
  public final TextView card2LabelTv;

  @NonNull
  public final TextView card3CountTv;

  @NonNull
  public final TextView card3LabelTv;

  @NonNull
  public final TextView card4CountTv;

  @NonNull
  public final TextView card4LabelTv;

  @NonNull
  public final TextView card5CountTv;

  @NonNull
  public final TextView card5LabelTv;

  @NonNull
  public final TextView card6CountTv;

  @NonNull
  public final TextView card6LabelTv;

  @NonNull
  public final TextView card7CountTv;

  @NonNull
  public final TextView card7LabelTv;

  @NonNull
  public final TextView card8CountTv;

  @NonNull
  public final TextView card8LabelTv;

  @NonNull
  public final TextView card9CountTv;

  @NonNull
  public final TextView card9LabelTv;

  @NonNull
  public final TextView cardACountTv;

  @NonNull
  public final TextView cardALabelTv;

  @NonNull
  public final TextView cardBCountTv;

  @NonNull
  public final TextView cardBLabelTv;

  @NonNull
  public final TextView cardJCountTv;

  @NonNull
  public final TextView cardJLabelTv;

  @NonNull
  public final TextView cardKCountTv;

  @NonNull
  public final TextView cardKLabelTv;

  @NonNull
  public final TextView cardQCountTv;

  @NonNull
  public final TextView cardQLabelTv;

  @NonNull
  public final TextView cardSCountTv;

  @NonNull
  public final TextView cardSLabelTv;

  @NonNull
  public final TextView cardTCountTv;

  @NonNull
  public final TextView cardTLabelTv;

  /**
   * Both of these diagnostic text views are required IDs. A layout variant without them makes bind
   * throw instead of leaving the fields empty.
   */
  @NonNull
  public final TextView diagnoseTv;

  @NonNull
  public final TextView diagnosticStatusTv;

  /**
   * The only ImageView in the binding. Its lookup is typed ImageView, so a view under
   * hideImageView of an incompatible class fails with a cast error and not with the missing-ID
   * exception.
   */
  @NonNull
  public final ImageView hideImageView;

  @NonNull
  public final TextView hideTv;

  @NonNull
  public final TextView historyBackTv;

  @NonNull
  public final TextView historyDownTv;

  /**
   * Container fields like this one are typed LinearLayout. Their child views are reached through
   * the other fields, not through this reference.
   */
  @NonNull
  public final LinearLayout historyLayout;

  @NonNull
  public final TextView historyMeTv;

  @NonNull
  public final TextView historyTv;

  @NonNull
  public final TextView historyUpTv;

  /**
   * The landscape and portrait containers are both required at the same time. A single layout file
   * must therefore contain both of them, whatever the current orientation.
   */
  @NonNull
  public final LinearLayout landscapeLayout;

  @NonNull
  public final LinearLayout leftCardsLayout;

  @NonNull
  public final LinearLayout mainLayout;

  @NonNull
  public final LinearLayout manualLayout;

  @NonNull
  public final LinearLayout portraitLayout;

  @NonNull
  public final TextView resetTv;

  @NonNull
  public final LinearLayout roleSelectionLayout;

  @NonNull
  public final TextView roleSelectionTitleTv;

  /**
   * The field names suggestCards and suggestLabel match their ID names exactly, unlike the
   * snake_case IDs mapped to camelCase fields elsewhere in bind.
   */
  @NonNull
  public final TextView suggestCards;

  @NonNull
  public final TextView suggestLabel;

  @NonNull
  public final TextView tipsTv;

  /**
   * The many arguments are matched to fields by position only. Most of them share the type
   * TextView, so swapping two of them here or in the call inside bind still compiles but silently
   * binds the wrong views. Keep the parameter order and the call order in bind identical.
   */
  private LayoutFloatBinding(@NonNull FrameLayout rootView, @NonNull TextView backTv,
      @NonNull TextView bottomCardsTv, @NonNull Button btn10, @NonNull Button btn2,
      @NonNull Button btn3, @NonNull Button btn4, @NonNull Button btn5, @NonNull Button btn6,
      @NonNull Button btn7, @NonNull Button btn8, @NonNull Button btn9, @NonNull Button btnA,
      @NonNull Button btnD, @NonNull Button btnJ, @NonNull Button btnK,
      @NonNull Button btnLandlordIsDown, @NonNull Button btnLandlordIsSelf,
      @NonNull Button btnLandlordIsUp, @NonNull Button btnQ, @NonNull Button btnX,
      @NonNull TextView card2CountTv, @NonNull TextView card2LabelTv, @NonNull TextView card3CountTv,
      @NonNull TextView card3LabelTv, @NonNull TextView card4CountTv, @NonNull TextView card4LabelTv,
      @NonNull TextView card5CountTv, @NonNull TextView card5LabelTv, @NonNull TextView card6CountTv,
      @NonNull TextView card6LabelTv, @NonNull TextView card7CountTv, @NonNull TextView card7LabelTv,
      @NonNull TextView card8CountTv, @NonNull TextView card8LabelTv, @NonNull TextView card9CountTv,
      @NonNull TextView card9LabelTv, @NonNull TextView cardACountTv, @NonNull TextView cardALabelTv,
      @NonNull TextView cardBCountTv, @NonNull TextView cardBLabelTv, @NonNull TextView cardJCountTv,
      @NonNull TextView cardJLabelTv, @NonNull TextView cardKCountTv, @NonNull TextView cardKLabelTv,
      @NonNull TextView cardQCountTv, @NonNull TextView cardQLabelTv, @NonNull TextView cardSCountTv,
      @NonNull TextView cardSLabelTv, @NonNull TextView cardTCountTv, @NonNull TextView cardTLabelTv,
      @NonNull TextView diagnoseTv, @NonNull TextView diagnosticStatusTv,
      @NonNull ImageView hideImageView, @NonNull TextView hideTv, @NonNull TextView historyBackTv,
      @NonNull TextView historyDownTv, @NonNull LinearLayout historyLayout,
      @NonNull TextView historyMeTv, @NonNull TextView historyTv, @NonNull TextView historyUpTv,
      @NonNull LinearLayout landscapeLayout, @NonNull LinearLayout leftCardsLayout,
      @NonNull LinearLayout mainLayout, @NonNull LinearLayout manualLayout,
      @NonNull LinearLayout portraitLayout, @NonNull TextView resetTv,
      @NonNull LinearLayout roleSelectionLayout, @NonNull TextView roleSelectionTitleTv,
      @NonNull TextView suggestCards, @NonNull TextView suggestLabel, @NonNull TextView tipsTv) {
    // Plain stores with no checks. The non-null guarantee comes from bind, which is the only
    // caller and reaches the constructor only after every lookup has passed.
    this.rootView = rootView;
    this.backTv = backTv;
    this.bottomCardsTv = bottomCardsTv;
    this.btn10 = btn10;
    this.btn2 = btn2;
    this.btn3 = btn3;
    this.btn4 = btn4;
    this.btn5 = btn5;
    this.btn6 = btn6;
    this.btn7 = btn7;
    this.btn8 = btn8;
    this.btn9 = btn9;
    this.btnA = btnA;
    this.btnD = btnD;
    this.btnJ = btnJ;
    this.btnK = btnK;
    this.btnLandlordIsDown = btnLandlordIsDown;
    this.btnLandlordIsSelf = btnLandlordIsSelf;
    this.btnLandlordIsUp = btnLandlordIsUp;
    this.btnQ = btnQ;
    this.btnX = btnX;
    this.card2CountTv = card2CountTv;
    this.card2LabelTv = card2LabelTv;
    this.card3CountTv = card3CountTv;
    this.card3LabelTv = card3LabelTv;
    this.card4CountTv = card4CountTv;
    this.card4LabelTv = card4LabelTv;
    this.card5CountTv = card5CountTv;
    this.card5LabelTv = card5LabelTv;
    this.card6CountTv = card6CountTv;
    this.card6LabelTv = card6LabelTv;
    this.card7CountTv = card7CountTv;
    this.card7LabelTv = card7LabelTv;
    this.card8CountTv = card8CountTv;
    this.card8LabelTv = card8LabelTv;
    this.card9CountTv = card9CountTv;
    this.card9LabelTv = card9LabelTv;
    this.cardACountTv = cardACountTv;
    this.cardALabelTv = cardALabelTv;
    this.cardBCountTv = cardBCountTv;
    this.cardBLabelTv = cardBLabelTv;
    this.cardJCountTv = cardJCountTv;
    this.cardJLabelTv = cardJLabelTv;
    this.cardKCountTv = cardKCountTv;
    this.cardKLabelTv = cardKLabelTv;
    this.cardQCountTv = cardQCountTv;
    this.cardQLabelTv = cardQLabelTv;
    this.cardSCountTv = cardSCountTv;
    this.cardSLabelTv = cardSLabelTv;
    this.cardTCountTv = cardTCountTv;
    this.cardTLabelTv = cardTLabelTv;
    this.diagnoseTv = diagnoseTv;
    this.diagnosticStatusTv = diagnosticStatusTv;
    this.hideImageView = hideImageView;
    this.hideTv = hideTv;
    this.historyBackTv = historyBackTv;
    this.historyDownTv = historyDownTv;
    this.historyLayout = historyLayout;
    this.historyMeTv = historyMeTv;
    this.historyTv = historyTv;
    this.historyUpTv = historyUpTv;
    this.landscapeLayout = landscapeLayout;
    this.leftCardsLayout = leftCardsLayout;
    this.mainLayout = mainLayout;
    this.manualLayout = manualLayout;
    this.portraitLayout = portraitLayout;
    this.resetTv = resetTv;
    this.roleSelectionLayout = roleSelectionLayout;
    this.roleSelectionTitleTv = roleSelectionTitleTv;
    this.suggestCards = suggestCards;
    this.suggestLabel = suggestLabel;
    this.tipsTv = tipsTv;
  }

  /**
   * Part of the ViewBinding contract, so generic code that holds only a ViewBinding can still
   * reach the top-level view.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the same FrameLayout on every call. It is the view that was passed to bind, or the
    // one that inflate created.
    return rootView;
  }

  /**
   * Inflates without a parent. The XML root's layout_ attributes then produce no LayoutParams, so
   * the caller must supply its own LayoutParams when it adds the root to a window or container.
   */
  @NonNull
  public static LayoutFloatBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with attachToParent set to false, so the returned root is not attached anywhere
    // yet.
    return inflate(inflater, null, false);
  }

  /**
   * The parent may be null only when attachToParent is false. If attachToParent is true with a
   * null parent, the addView call below throws a NullPointerException.
   */
  @NonNull
  public static LayoutFloatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false, even when the caller asked to attach. Passing
    // parent still lets the inflater build LayoutParams from the XML root, and the result stays
    // the layout root itself rather than the parent, which bind needs as its argument.
    View root = inflater.inflate(R.layout.layout_float, parent, false);
    // Attaching happens here, after inflation, so that the view added to parent is exactly the
    // root that bind then receives.
    if (attachToParent) {
      parent.addView(root);
    }
    // The binding is built only after any attach step. If bind throws, the root has already been
    // added to parent and stays there.
    return bind(root);
  }

  /**
   * Accepts any view whose subtree contains every required ID. The lookups below search beneath
   * the given view, so the root's own ID never matches, and the root itself must be a FrameLayout
   * to survive the final cast.
   */
  @NonNull
  public static LayoutFloatBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the ID of the
    // lookup that failed and can be turned into a name for the error message.
    int id;
    // A break out of this labeled block skips the constructor call and goes straight to the throw
    // after the block. It acts as a single shared failure path for all the lookups, without nested
    // ifs or a flag.
    missingId: {
      // Each step assigns id before searching, and this order matters. If the search returns null,
      // the break leaves id pointing at exactly the ID that was not found.
      id = R.id.backTv;
      // findChildViewById checks the children of rootView and their descendants and returns null
      // when no match exists. The generic result is cast to the declared type at assignment.
      TextView backTv = ViewBindings.findChildViewById(rootView, id);
      if (backTv == null) {
        break missingId;
      }

      id = R.id.bottom_cards_tv;
      TextView bottomCardsTv = ViewBindings.findChildViewById(rootView, id);
      if (bottomCardsTv == null) {
        break missingId;
      }

      // Lookups run strictly in this order and stop at the first failure. For example, if backTv
      // and bottom_cards_tv are found but btn_10 is absent, id is left at R.id.btn_10, the break
      // fires, and the exception names btn_10 even if later IDs are missing too.
      id = R.id.btn_10;
      Button btn10 = ViewBindings.findChildViewById(rootView, id);
      if (btn10 == null) {
        break missingId;
      }

      id = R.id.btn_2;
      Button btn2 = ViewBindings.findChildViewById(rootView, id);
      if (btn2 == null) {
        break missingId;
      }

      id = R.id.btn_3;
      Button btn3 = ViewBindings.findChildViewById(rootView, id);
      if (btn3 == null) {
        break missingId;
      }

      id = R.id.btn_4;
      Button btn4 = ViewBindings.findChildViewById(rootView, id);
      if (btn4 == null) {
        break missingId;
      }

      id = R.id.btn_5;
      Button btn5 = ViewBindings.findChildViewById(rootView, id);
      if (btn5 == null) {
        break missingId;
      }

      id = R.id.btn_6;
      Button btn6 = ViewBindings.findChildViewById(rootView, id);
      if (btn6 == null) {
        break missingId;
      }

      id = R.id.btn_7;
      Button btn7 = ViewBindings.findChildViewById(rootView, id);
      if (btn7 == null) {
        break missingId;
      }

      id = R.id.btn_8;
      Button btn8 = ViewBindings.findChildViewById(rootView, id);
      if (btn8 == null) {
        break missingId;
      }

      id = R.id.btn_9;
      Button btn9 = ViewBindings.findChildViewById(rootView, id);
      if (btn9 == null) {
        break missingId;
      }

      id = R.id.btn_a;
      Button btnA = ViewBindings.findChildViewById(rootView, id);
      if (btnA == null) {
        break missingId;
      }

      id = R.id.btn_d;
      Button btnD = ViewBindings.findChildViewById(rootView, id);
      if (btnD == null) {
        break missingId;
      }

      id = R.id.btn_j;
      Button btnJ = ViewBindings.findChildViewById(rootView, id);
      if (btnJ == null) {
        break missingId;
      }

      id = R.id.btn_k;
      Button btnK = ViewBindings.findChildViewById(rootView, id);
      if (btnK == null) {
        break missingId;
      }

      // The three btn_landlord_is_ lookups follow the same pattern. Each one is required, and any
      // of them missing aborts the whole bind.
      id = R.id.btn_landlord_is_down;
      Button btnLandlordIsDown = ViewBindings.findChildViewById(rootView, id);
      if (btnLandlordIsDown == null) {
        break missingId;
      }

      id = R.id.btn_landlord_is_self;
      Button btnLandlordIsSelf = ViewBindings.findChildViewById(rootView, id);
      if (btnLandlordIsSelf == null) {
        break missingId;
      }

      id = R.id.btn_landlord_is_up;
      Button btnLandlordIsUp = ViewBindings.findChildViewById(rootView, id);
      if (btnLandlordIsUp == null) {
        break missingId;
      }

      id = R.id.btn_q;
      Button btnQ = ViewBindings.findChildViewById(rootView, id);
      if (btnQ == null) {
        break missingId;
      }

      id = R.id.btn_x;
      Button btnX = ViewBindings.findChildViewById(rootView, id);
      if (btnX == null) {
        break missingId;
      }

      // The card count and label pairs are looked up one ID at a time. A layout that drops only a
      // label, and keeps its count, still fails at the label's ID.
      id = R.id.card2CountTv;
      TextView card2CountTv = ViewBindings.findChildViewById(rootView, id);
      if (card2CountTv == null) {
        break missingId;
      }

      id = R.id.card2LabelTv;
      TextView card2LabelTv = ViewBindings.findChildViewById(rootView, id);
      if (card2LabelTv == null) {
        break missingId;
      }

      id = R.id.card3CountTv;
      TextView card3CountTv = ViewBindings.findChildViewById(rootView, id);
      if (card3CountTv == null) {
        break missingId;
      }

      id = R.id.card3LabelTv;
      TextView card3LabelTv = ViewBindings.findChildViewById(rootView, id);
      if (card3LabelTv == null) {
        break missingId;
      }

      id = R.id.card4CountTv;
      TextView card4CountTv = ViewBindings.findChildViewById(rootView, id);
      if (card4CountTv == null) {
        break missingId;
      }

      id = R.id.card4LabelTv;
      TextView card4LabelTv = ViewBindings.findChildViewById(rootView, id);
      if (card4LabelTv == null) {
        break missingId;
      }

      id = R.id.card5CountTv;
      TextView card5CountTv = ViewBindings.findChildViewById(rootView, id);
      if (card5CountTv == null) {
        break missingId;
      }

      id = R.id.card5LabelTv;
      TextView card5LabelTv = ViewBindings.findChildViewById(rootView, id);
      if (card5LabelTv == null) {
        break missingId;
      }

      id = R.id.card6CountTv;
      TextView card6CountTv = ViewBindings.findChildViewById(rootView, id);
      if (card6CountTv == null) {
        break missingId;
      }

      id = R.id.card6LabelTv;
      TextView card6LabelTv = ViewBindings.findChildViewById(rootView, id);
      if (card6LabelTv == null) {
        break missingId;
      }

      id = R.id.card7CountTv;
      TextView card7CountTv = ViewBindings.findChildViewById(rootView, id);
      if (card7CountTv == null) {
        break missingId;
      }

      id = R.id.card7LabelTv;
      TextView card7LabelTv = ViewBindings.findChildViewById(rootView, id);
      if (card7LabelTv == null) {
        break missingId;
      }

      id = R.id.card8CountTv;
      TextView card8CountTv = ViewBindings.findChildViewById(rootView, id);
      if (card8CountTv == null) {
        break missingId;
      }

      id = R.id.card8LabelTv;
      TextView card8LabelTv = ViewBindings.findChildViewById(rootView, id);
      if (card8LabelTv == null) {
        break missingId;
      }

      id = R.id.card9CountTv;
      TextView card9CountTv = ViewBindings.findChildViewById(rootView, id);
      if (card9CountTv == null) {
        break missingId;
      }

      id = R.id.card9LabelTv;
      TextView card9LabelTv = ViewBindings.findChildViewById(rootView, id);
      if (card9LabelTv == null) {
        break missingId;
      }

      id = R.id.cardACountTv;
      TextView cardACountTv = ViewBindings.findChildViewById(rootView, id);
      if (cardACountTv == null) {
        break missingId;
      }

      id = R.id.cardALabelTv;
      TextView cardALabelTv = ViewBindings.findChildViewById(rootView, id);
      if (cardALabelTv == null) {
        break missingId;
      }

      id = R.id.cardBCountTv;
      TextView cardBCountTv = ViewBindings.findChildViewById(rootView, id);
      if (cardBCountTv == null) {
        break missingId;
      }

      id = R.id.cardBLabelTv;
      TextView cardBLabelTv = ViewBindings.findChildViewById(rootView, id);
      if (cardBLabelTv == null) {
        break missingId;
      }

      id = R.id.cardJCountTv;
      TextView cardJCountTv = ViewBindings.findChildViewById(rootView, id);
      if (cardJCountTv == null) {
        break missingId;
      }

      id = R.id.cardJLabelTv;
      TextView cardJLabelTv = ViewBindings.findChildViewById(rootView, id);
      if (cardJLabelTv == null) {
        break missingId;
      }

      id = R.id.cardKCountTv;
      TextView cardKCountTv = ViewBindings.findChildViewById(rootView, id);
      if (cardKCountTv == null) {
        break missingId;
      }

      id = R.id.cardKLabelTv;
      TextView cardKLabelTv = ViewBindings.findChildViewById(rootView, id);
      if (cardKLabelTv == null) {
        break missingId;
      }

      id = R.id.cardQCountTv;
      TextView cardQCountTv = ViewBindings.findChildViewById(rootView, id);
      if (cardQCountTv == null) {
        break missingId;
      }

      id = R.id.cardQLabelTv;
      TextView cardQLabelTv = ViewBindings.findChildViewById(rootView, id);
      if (cardQLabelTv == null) {
        break missingId;
      }

      id = R.id.cardSCountTv;
      TextView cardSCountTv = ViewBindings.findChildViewById(rootView, id);
      if (cardSCountTv == null) {
        break missingId;
      }

      id = R.id.cardSLabelTv;
      TextView cardSLabelTv = ViewBindings.findChildViewById(rootView, id);
      if (cardSLabelTv == null) {
        break missingId;
      }

      id = R.id.cardTCountTv;
      TextView cardTCountTv = ViewBindings.findChildViewById(rootView, id);
      if (cardTCountTv == null) {
        break missingId;
      }

      id = R.id.cardTLabelTv;
      TextView cardTLabelTv = ViewBindings.findChildViewById(rootView, id);
      if (cardTLabelTv == null) {
        break missingId;
      }

      id = R.id.diagnoseTv;
      TextView diagnoseTv = ViewBindings.findChildViewById(rootView, id);
      if (diagnoseTv == null) {
        break missingId;
      }

      id = R.id.diagnosticStatusTv;
      TextView diagnosticStatusTv = ViewBindings.findChildViewById(rootView, id);
      if (diagnosticStatusTv == null) {
        break missingId;
      }

      // This lookup assigns to an ImageView. If the view under hideImageView is some other class,
      // the implicit cast throws a ClassCastException here, and the missing-ID message below is
      // never reached.
      id = R.id.hideImageView;
      ImageView hideImageView = ViewBindings.findChildViewById(rootView, id);
      if (hideImageView == null) {
        break missingId;
      }

      id = R.id.hideTv;
      TextView hideTv = ViewBindings.findChildViewById(rootView, id);
      if (hideTv == null) {
        break missingId;
      }

      id = R.id.historyBackTv;
      TextView historyBackTv = ViewBindings.findChildViewById(rootView, id);
      if (historyBackTv == null) {
        break missingId;
      }

      id = R.id.historyDownTv;
      TextView historyDownTv = ViewBindings.findChildViewById(rootView, id);
      if (historyDownTv == null) {
        break missingId;
      }

      // The LinearLayout lookups, starting here, use the same checks as the TextView ones. Only
      // their declared type differs, which fixes the cast applied to the result.
      id = R.id.history_layout;
      LinearLayout historyLayout = ViewBindings.findChildViewById(rootView, id);
      if (historyLayout == null) {
        break missingId;
      }

      id = R.id.historyMeTv;
      TextView historyMeTv = ViewBindings.findChildViewById(rootView, id);
      if (historyMeTv == null) {
        break missingId;
      }

      id = R.id.historyTv;
      TextView historyTv = ViewBindings.findChildViewById(rootView, id);
      if (historyTv == null) {
        break missingId;
      }

      id = R.id.historyUpTv;
      TextView historyUpTv = ViewBindings.findChildViewById(rootView, id);
      if (historyUpTv == null) {
        break missingId;
      }

      id = R.id.landscape_layout;
      LinearLayout landscapeLayout = ViewBindings.findChildViewById(rootView, id);
      if (landscapeLayout == null) {
        break missingId;
      }

      id = R.id.leftCardsLayout;
      LinearLayout leftCardsLayout = ViewBindings.findChildViewById(rootView, id);
      if (leftCardsLayout == null) {
        break missingId;
      }

      id = R.id.main_layout;
      LinearLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.manual_layout;
      LinearLayout manualLayout = ViewBindings.findChildViewById(rootView, id);
      if (manualLayout == null) {
        break missingId;
      }

      id = R.id.portraitLayout;
      LinearLayout portraitLayout = ViewBindings.findChildViewById(rootView, id);
      if (portraitLayout == null) {
        break missingId;
      }

      id = R.id.resetTv;
      TextView resetTv = ViewBindings.findChildViewById(rootView, id);
      if (resetTv == null) {
        break missingId;
      }

      id = R.id.role_selection_layout;
      LinearLayout roleSelectionLayout = ViewBindings.findChildViewById(rootView, id);
      if (roleSelectionLayout == null) {
        break missingId;
      }

      id = R.id.role_selection_title_tv;
      TextView roleSelectionTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (roleSelectionTitleTv == null) {
        break missingId;
      }

      id = R.id.suggestCards;
      TextView suggestCards = ViewBindings.findChildViewById(rootView, id);
      if (suggestCards == null) {
        break missingId;
      }

      id = R.id.suggestLabel;
      TextView suggestLabel = ViewBindings.findChildViewById(rootView, id);
      if (suggestLabel == null) {
        break missingId;
      }

      id = R.id.tipsTv;
      TextView tipsTv = ViewBindings.findChildViewById(rootView, id);
      if (tipsTv == null) {
        break missingId;
      }

      // Reached only when all lookups have returned non-null views. The cast to FrameLayout
      // requires the root passed to bind to be a FrameLayout, otherwise a ClassCastException is
      // thrown here instead of the missing-ID exception.
      return new LayoutFloatBinding((FrameLayout) rootView, backTv, bottomCardsTv, btn10, btn2,
          btn3, btn4, btn5, btn6, btn7, btn8, btn9, btnA, btnD, btnJ, btnK, btnLandlordIsDown,
          btnLandlordIsSelf, btnLandlordIsUp, btnQ, btnX, card2CountTv, card2LabelTv, card3CountTv,
          card3LabelTv, card4CountTv, card4LabelTv, card5CountTv, card5LabelTv, card6CountTv,
          card6LabelTv, card7CountTv, card7LabelTv, card8CountTv, card8LabelTv, card9CountTv,
          card9LabelTv, cardACountTv, cardALabelTv, cardBCountTv, cardBLabelTv, cardJCountTv,
          cardJLabelTv, cardKCountTv, cardKLabelTv, cardQCountTv, cardQLabelTv, cardSCountTv,
          cardSLabelTv, cardTCountTv, cardTLabelTv, diagnoseTv, diagnosticStatusTv, hideImageView,
          hideTv, historyBackTv, historyDownTv, historyLayout, historyMeTv, historyTv, historyUpTv,
          landscapeLayout, leftCardsLayout, mainLayout, manualLayout, portraitLayout, resetTv,
          roleSelectionLayout, roleSelectionTitleTv, suggestCards, suggestLabel, tipsTv);
    }
    // Runs only after a break. getResourceName turns the numeric id into its full resource name,
    // in the form package:type/entry, so the message shows a readable ID rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown rather than returning null, so callers of bind and inflate
    // never receive a half-filled binding. The message has the form "Missing required view with
    // ID: " followed by that resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
