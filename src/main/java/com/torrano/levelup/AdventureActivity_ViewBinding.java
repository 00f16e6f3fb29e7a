/*
 * Connects an AdventureActivity to the views in its window. The one-argument constructor passes
 * the window's decor view to the two-argument constructor. That constructor looks up each required
 * view by id, stores it in the activity's fields, and attaches debounced click listeners that
 * forward to the activity's quests, exit and bag handlers. unbind reverses all of this and may
 * succeed only once per binding.
 */
package com.torrano.levelup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AdventureActivity_ViewBinding implements Unbinder {
  private AdventureActivity target;

  private View questsIconView;

  private View exitButtonView;

  /**
   * The bag icon has no activity field, so this reference is the only way unbind can reach it to
   * detach its listener.
   */
  private View bagIconView;

  @UiThread
  public AdventureActivity_ViewBinding(AdventureActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AdventureActivity_ViewBinding(final AdventureActivity target, View source) {
    this.target = target;

    View view;
    target.playerBuffLayout = Utils.findRequiredViewAsType(source, R.id.playerBuffLayout, "field 'playerBuffLayout'", LinearLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.my_toolbar, "field 'toolbar'", Toolbar.class);
    target.playerProgressBar = Utils.findRequiredViewAsType(source, R.id.playerProgressBar, "field 'playerProgressBar'", ProgressBar.class);
    target.hp = Utils.findRequiredViewAsType(source, R.id.hp, "field 'hp'", TextView.class);
    // A single lookup serves both the field and the click handler, so the description names both
    // for any error message.
    view = Utils.findRequiredView(source, R.id.quests_icon, "field 'questsIcon' and method 'onQuestsButtonClicked'");
    target.questsIcon = Utils.castView(view, R.id.quests_icon, "field 'questsIcon'", ImageView.class);
    questsIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onQuestsButtonClicked();
      }
    });
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.root_layout, "field 'rootLayout'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.exit, "field 'exitButton' and method 'onExitClicked'");
    target.exitButton = Utils.castView(view, R.id.exit, "field 'exitButton'", Button.class);
    exitButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onExitClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.bag_icon, "method 'onBagClicked'");
    bagIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onBagClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AdventureActivity target = this.target;
    // A second unbind fails here, because the first call set target to null, so it never reaches
    // the already-nulled view references below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.playerBuffLayout = null;
    target.toolbar = null;
    target.playerProgressBar = null;
    target.hp = null;
    target.questsIcon = null;
    target.rootLayout = null;
    target.exitButton = null;

    // Listeners are removed before the references are dropped, so the views stop holding the
    // anonymous listeners, which capture the activity.
    questsIconView.setOnClickListener(null);
    questsIconView = null;
    exitButtonView.setOnClickListener(null);
    exitButtonView = null;
    bagIconView.setOnClickListener(null);
    bagIconView = null;
  }
}
