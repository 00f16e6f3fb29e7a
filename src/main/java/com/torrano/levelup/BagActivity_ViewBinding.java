/*
 * Binds BagActivity's toolbar, gold text and tab strip by id into the activity's fields and clears
 * them on unbind. There are no click handlers, so unbind only nulls fields and blocks a second
 * call.
 */
package com.torrano.levelup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torrano.levelup.view.SlidingTabLayout;

public class BagActivity_ViewBinding implements Unbinder {
  private BagActivity target;

  @UiThread
  public BagActivity_ViewBinding(BagActivity target) {
    // With no root view given, the whole window's decor view is searched for the ids.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BagActivity_ViewBinding(BagActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.my_toolbar, "field 'toolbar'", Toolbar.class);
    target.goldTextView = Utils.findRequiredViewAsType(source, R.id.gold, "field 'goldTextView'", TextView.class);
    target.slidingTabLayout = Utils.findRequiredViewAsType(source, R.id.sliding_tabs, "field 'slidingTabLayout'", SlidingTabLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BagActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.goldTextView = null;
    target.slidingTabLayout = null;
  }
}
