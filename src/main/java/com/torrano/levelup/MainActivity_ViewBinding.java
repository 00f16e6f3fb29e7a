/*
 * Links MainActivity's bound fields and click methods to views in its layout. The constructor
 * looks up each view by id, stores it in the matching activity field, and attaches a debouncing
 * click listener that calls the matching method. The inventory and market views get listeners but
 * no field. unbind undoes this by clearing the fields and removing each listener, and can run
 * once.
 */
package com.torrano.levelup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View fabView;
  private View questsIconView;
  private View backIconView;
  private View inventoryButtonView;
  private View marketButtonView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // This form searches the whole window's decor view, so it must run after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent; the text names the field and method for that
    // error message.
    view = Utils.findRequiredView(source, R.id.fab, "field 'fab' and method 'onFabClicked'");
    target.fab = Utils.castView(view, R.id.fab, "field 'fab'", ImageView.class);
    fabView = view;
    // The debouncing listener ignores a second click that arrives before the first is handled, so
    // a double tap runs onFabClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onFabClicked(clickedView);
      }
    });
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.my_toolbar, "field 'toolbar'", Toolbar.class);
    target.gold = Utils.findRequiredViewAsType(source, R.id.gold, "field 'gold'", TextView.class);
    view = Utils.findRequiredView(source, R.id.quests_icon, "field 'questsIcon' and method 'onQuestsButtonClicked'");
    target.questsIcon = Utils.castView(view, R.id.quests_icon, "field 'questsIcon'", ImageView.class);
    questsIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onQuestsButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.back_icon, "field 'backIcon' and method 'backIconClicked'");
    target.backIcon = Utils.castView(view, R.id.back_icon, "field 'backIcon'", ImageView.class);
    backIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.backIconClicked();
      }
    });
    // This view has a listener but no field; the reference is kept only so unbind can remove the
    // listener.
    view = Utils.findRequiredView(source, R.id.inventory_icon, "method 'onInventoryButtonClicked'");
    inventoryButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onInventoryButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.market_button, "method 'onMarketButtonClicked'");
    marketButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onMarketButtonClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second call to unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fab = null;
    target.toolbar = null;
    target.gold = null;
    target.questsIcon = null;
    target.backIcon = null;

    // Removing the listeners drops their references to the activity, and nulling the views drops
    // the binding's own.
    fabView.setOnClickListener(null);
    fabView = null;
    questsIconView.setOnClickListener(null);
    questsIconView = null;
    backIconView.setOnClickListener(null);
    backIconView = null;
    inventoryButtonView.setOnClickListener(null);
    inventoryButtonView = null;
    marketButtonView.setOnClickListener(null);
    marketButtonView = null;
  }
}
