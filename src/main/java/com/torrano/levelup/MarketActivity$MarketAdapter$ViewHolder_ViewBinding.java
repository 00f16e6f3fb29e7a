/*
 * Wires one market list row's views into its holder's fields and routes taps on the buy button to
 * the holder's purchase handler. The constructor looks up every view once and stores it on the
 * holder. It keeps the buy button so that unbind can later detach the click listener and clear
 * every field it set.
 */
package com.torrano.levelup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MarketActivity$MarketAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled; it is set to null on unbind, which marks these bindings as cleared.
   */
  private MarketActivity.MarketAdapter.ViewHolder target;

  private View buyView;

  @UiThread
  public MarketActivity$MarketAdapter$ViewHolder_ViewBinding(final MarketActivity.MarketAdapter.ViewHolder target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing from the row or the view has the wrong type, and the
    // quoted text names the field in that error.
    target.itemImageView = Utils.findRequiredViewAsType(source, R.id.item_icon, "field 'itemImageView'", ImageView.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleTextView'", TextView.class);
    target.descriptionTextView = Utils.findRequiredViewAsType(source, R.id.description, "field 'descriptionTextView'", TextView.class);
    target.priceTextView = Utils.findRequiredViewAsType(source, R.id.price, "field 'priceTextView'", TextView.class);
    target.blinkView = Utils.findRequiredView(source, R.id.blink, "field 'blinkView'");
    // The buy button is stored only so that unbind can remove the listener attached here.
    view = Utils.findRequiredView(source, R.id.buy, "method 'onBuyClicked'");
    buyView = view;
    // Debouncing drops repeated taps that arrive before the main thread has handled the first one,
    // so one quick double tap runs a single purchase.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onBuyClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MarketActivity.MarketAdapter.ViewHolder target = this.target;
    // A second unbind call fails here instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemImageView = null;
    target.titleTextView = null;
    target.descriptionTextView = null;
    target.priceTextView = null;
    target.blinkView = null;

    buyView.setOnClickListener(null);
    buyView = null;
  }
}
