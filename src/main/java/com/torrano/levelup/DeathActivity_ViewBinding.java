/*
 * Wires a DeathActivity's views to its fields and its layout tap to onLayoutClick with Butter
 * Knife helpers, and undoes that wiring on unbind. The constructor finds each view by id under the
 * source view and assigns it to the matching field on the target. The layout view is also kept
 * here so its listener can be removed later. unbind clears the fields and the listener and may run
 * only once, because a second call throws.
 */
package com.torrano.levelup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class DeathActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null afterwards marks the bindings as cleared.
   */
  private DeathActivity target;

  /**
   * Kept only so unbind can detach the click listener set on it.
   */
  private View layoutView;

  @UiThread
  public DeathActivity_ViewBinding(DeathActivity target) {
    // Searches from the window's decor view, so the activity's content must already hold these ids
    // when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DeathActivity_ViewBinding(final DeathActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws, naming the field, if the id is absent or the view has another type, so a
    // layout that drops one of these ids fails construction.
    target.blood1 = Utils.findRequiredViewAsType(source, R.id.blood1, "field 'blood1'", ImageView.class);
    target.blood2 = Utils.findRequiredViewAsType(source, R.id.blood2, "field 'blood2'", ImageView.class);
    target.blood3 = Utils.findRequiredViewAsType(source, R.id.blood3, "field 'blood3'", ImageView.class);
    target.blood4 = Utils.findRequiredViewAsType(source, R.id.blood4, "field 'blood4'", ImageView.class);
    target.blood5 = Utils.findRequiredViewAsType(source, R.id.blood5, "field 'blood5'", ImageView.class);
    target.drop1 = Utils.findRequiredViewAsType(source, R.id.drop1, "field 'drop1'", ImageView.class);
    target.drop2 = Utils.findRequiredViewAsType(source, R.id.drop2, "field 'drop2'", ImageView.class);
    target.drop3 = Utils.findRequiredViewAsType(source, R.id.drop3, "field 'drop3'", ImageView.class);
    target.drop4 = Utils.findRequiredViewAsType(source, R.id.drop4, "field 'drop4'", ImageView.class);
    target.bloodFiller = Utils.findRequiredViewAsType(source, R.id.blood_filler, "field 'bloodFiller'", ImageView.class);
    target.death = Utils.findRequiredViewAsType(source, R.id.game_over, "field 'death'", TextView.class);
    target.loot = Utils.findRequiredViewAsType(source, R.id.loot, "field 'loot'", TextView.class);
    target.exit = Utils.findRequiredViewAsType(source, R.id.exit, "field 'exit'", TextView.class);
    target.lootList = Utils.findRequiredViewAsType(source, R.id.loot_list, "field 'lootList'", ListView.class);
    // The description names the method, so a missing view is reported against onLayoutClick.
    view = Utils.findRequiredView(source, R.id.layout, "method 'onLayoutClick'");
    layoutView = view;
    // The debouncing listener ignores taps that arrive before its posted re-enable runs, so a
    // burst of taps calls onLayoutClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onLayoutClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DeathActivity target = this.target;
    // Nulling target first makes a second unbind throw here instead of touching the activity
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.blood1 = null;
    target.blood2 = null;
    target.blood3 = null;
    target.blood4 = null;
    target.blood5 = null;
    target.drop1 = null;
    target.drop2 = null;
    target.drop3 = null;
    target.drop4 = null;
    target.bloodFiller = null;
    target.death = null;
    target.loot = null;
    target.exit = null;
    target.lootList = null;

    // Removing the listener drops the anonymous class's reference to the activity.
    layoutView.setOnClickListener(null);
    layoutView = null;
  }
}
