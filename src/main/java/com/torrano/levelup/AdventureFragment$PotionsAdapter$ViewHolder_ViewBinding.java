/*
 * Fills a potion row holder's image and count fields from the row view and clears them on unbind.
 * Both views are required, so a row layout missing either id fails when the holder is built.
 * Calling unbind a second time throws, because the first call nulls target.
 */
package com.torrano.levelup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AdventureFragment$PotionsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private AdventureFragment.PotionsAdapter.ViewHolder target;

  @UiThread
  public AdventureFragment$PotionsAdapter$ViewHolder_ViewBinding(
      AdventureFragment.PotionsAdapter.ViewHolder target, View source) {
    this.target = target;

    target.potionImageView = Utils.findRequiredViewAsType(source, R.id.potion_image, "field 'potionImageView'", ImageView.class);
    target.countTextView = Utils.findRequiredViewAsType(source, R.id.count, "field 'countTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AdventureFragment.PotionsAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.potionImageView = null;
    target.countTextView = null;
  }
}
