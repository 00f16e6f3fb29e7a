/*
 * ButterKnife binder for BuffView. It finds the icon and round counter in a source view, assigns
 * them to the target's fields, and can clear them once.
 */
package com.torrano.levelup.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torrano.levelup.R;

public class BuffView_ViewBinding implements Unbinder {
  private BuffView target;

  @UiThread
  public BuffView_ViewBinding(BuffView target) {
    // Uses the BuffView itself as the view tree searched for children.
    this(target, target);
  }

  @UiThread
  public BuffView_ViewBinding(BuffView target, View source) {
    this.target = target;

    // Each lookup fails with an exception when the id is missing or has the wrong view type.
    target.icon = Utils.findRequiredViewAsType(source, R.id.item_icon, "field 'icon'", ImageView.class);
    target.rounds = Utils.findRequiredViewAsType(source, R.id.rounds, "field 'rounds'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BuffView target = this.target;
    // A second unbind throws because the target reference was already dropped.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.rounds = null;
  }
}
