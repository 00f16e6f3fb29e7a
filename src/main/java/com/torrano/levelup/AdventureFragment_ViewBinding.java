/*
 * Binds an AdventureFragment's layout to the fragment's fields by id and routes four of those
 * views' clicks to the fragment's handler methods. The constructor does all lookups and listener
 * setup against the root view it is given. unbind undoes this by nulling the fragment's fields and
 * detaching the listeners. The private View fields keep the clickable views reachable for unbind
 * after the fragment's typed fields are gone. unbind works once: a second call throws
 * IllegalStateException.
 */
package com.torrano.levelup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AdventureFragment_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind and used there as the marker that bindings were already cleared.
   */
  private AdventureFragment target;

  /**
   * Raw views with click listeners, kept separately so unbind can still remove their listeners
   * after clearing the fragment's fields.
   */
  private View leftArrowView;

  private View forwardArrowView;

  private View rightArrowView;

  private View potionsButtonView;

  @UiThread
  public AdventureFragment_ViewBinding(final AdventureFragment target, View source) {
    this.target = target;

    View view;
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.root_layout, "field 'rootLayout'", RelativeLayout.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", ImageView.class);
    // The description string is the text the library reports if the id is absent from the layout,
    // so it names both the field and the handler that depend on this view.
    view = Utils.findRequiredView(source, R.id.left, "field 'leftArrow' and method 'onLeftButtonClicked'");
    target.leftArrow = Utils.castView(view, R.id.left, "field 'leftArrow'", ImageView.class);
    leftArrowView = view;
    // Butter Knife's debouncing listener filters rapid repeated clicks, so a double tap reaches
    // onLeftButtonClicked as one call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onLeftButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.forward, "field 'forwardArrow' and method 'onForwardButtonClicked'");
    target.forwardArrow = Utils.castView(view, R.id.forward, "field 'forwardArrow'", ImageView.class);
    forwardArrowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onForwardButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.right, "field 'rightArrow' and method 'onRightButtonClicked'");
    target.rightArrow = Utils.castView(view, R.id.right, "field 'rightArrow'", ImageView.class);
    rightArrowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onRightButtonClicked();
      }
    });
    target.leftTip = Utils.findRequiredViewAsType(source, R.id.left_tip, "field 'leftTip'", ImageView.class);
    target.forwardTip = Utils.findRequiredViewAsType(source, R.id.forward_tip, "field 'forwardTip'", ImageView.class);
    target.rightTip = Utils.findRequiredViewAsType(source, R.id.right_tip, "field 'rightTip'", ImageView.class);
    // Unlike the three arrows, which are cast to ImageView, this view must be an ImageButton or
    // the cast fails.
    view = Utils.findRequiredView(source, R.id.potions_button, "field 'potionsButton' and method 'potionsButtonClicked'");
    target.potionsButton = Utils.castView(view, R.id.potions_button, "field 'potionsButton'", ImageButton.class);
    potionsButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.potionsButtonClicked();
      }
    });
    target.potionsRecyclerView = Utils.findRequiredViewAsType(source, R.id.potions_recycler_view, "field 'potionsRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AdventureFragment target = this.target;
    // Read into a local first so the fragment's fields can be cleared after this.target is nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootLayout = null;
    target.imageView = null;
    target.leftArrow = null;
    target.forwardArrow = null;
    target.rightArrow = null;
    target.leftTip = null;
    target.forwardTip = null;
    target.rightTip = null;
    target.potionsButton = null;
    target.potionsRecyclerView = null;

    // Detaching each listener drops the anonymous class's reference to the fragment, so the view
    // no longer calls back into it.
    leftArrowView.setOnClickListener(null);
    leftArrowView = null;
    forwardArrowView.setOnClickListener(null);
    forwardArrowView = null;
    rightArrowView.setOnClickListener(null);
    rightArrowView = null;
    potionsButtonView.setOnClickListener(null);
    potionsButtonView = null;
  }
}
