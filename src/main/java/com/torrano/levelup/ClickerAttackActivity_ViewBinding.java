/*
 * Binds ClickerAttackActivity's monster image, results panel, blood layer and two text views by
 * id, and sends monster taps to the activity's onClick through a debouncing listener. unbind nulls
 * those fields and removes the listener, and works only once. The monster view is kept in its own
 * field so its listener can still be detached after the activity's field is cleared.
 */
package com.torrano.levelup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ClickerAttackActivity_ViewBinding implements Unbinder {
  private ClickerAttackActivity target;

  private View monsterView;

  @UiThread
  public ClickerAttackActivity_ViewBinding(ClickerAttackActivity target) {
    // Without an explicit root, the window's decor view is searched for every id.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ClickerAttackActivity_ViewBinding(final ClickerAttackActivity target, View source) {
    this.target = target;

    View view;
    // The description names both the field and onClick, since both break if this id is missing.
    view = Utils.findRequiredView(source, R.id.monster, "field 'monster' and method 'onClick'");
    target.monster = Utils.castView(view, R.id.monster, "field 'monster'", ImageView.class);
    monsterView = view;
    // Debouncing can merge very fast double taps into one call, which affects the tap count.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick();
      }
    });
    target.resultsLayout = Utils.findRequiredViewAsType(source, R.id.results, "field 'resultsLayout'", LinearLayout.class);
    target.bloodLayout = Utils.findRequiredViewAsType(source, R.id.bloodLayout, "field 'bloodLayout'", FrameLayout.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.descr = Utils.findRequiredViewAsType(source, R.id.descr, "field 'descr'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ClickerAttackActivity target = this.target;
    // A second call fails loudly rather than unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.monster = null;
    target.resultsLayout = null;
    target.bloodLayout = null;
    target.title = null;
    target.descr = null;

    // Detaching the listener stops taps from reaching the activity and drops the listener's
    // reference to it.
    monsterView.setOnClickListener(null);
    monsterView = null;
  }
}
