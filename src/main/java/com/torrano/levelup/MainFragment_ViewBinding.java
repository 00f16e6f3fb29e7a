/*
 * Connects MainFragment's views and click handlers to an inflated layout. The constructor finds
 * each bound view by id, failing if it is missing or of the wrong type, stores it in the
 * fragment's field, and attaches debouncing click listeners to three views that call the
 * fragment's handler methods. unbind reverses this, nulling the fields and removing the listeners,
 * and can run only once.
 */
package com.torrano.levelup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind and used as the marker that bindings are already gone.
   */
  private MainFragment target;

  /**
   * The clicked views are kept so unbind can remove their listeners.
   */
  private View progressBarView;

  private View achievementsButtonView;

  private View adventureButtonView;

  @UiThread
  public MainFragment_ViewBinding(final MainFragment target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.exp = Utils.findRequiredViewAsType(source, R.id.exp, "field 'exp'", TextView.class);
    target.percents = Utils.findRequiredViewAsType(source, R.id.percents, "field 'percents'", TextView.class);
    // Found first as a plain View because the same view is both a field and a click target;
    // castView then checks its type for the field.
    view = Utils.findRequiredView(source, R.id.progressBar, "field 'progressBar' and method 'onProgressBarClicked'");
    target.progressBar = Utils.castView(view, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    progressBarView = view;
    // The debouncing listener filters out rapid repeated clicks before calling the fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onProgressBarClicked();
      }
    });
    target.potion = Utils.findRequiredViewAsType(source, R.id.potion, "field 'potion'", ImageView.class);
    target.multiplier = Utils.findRequiredViewAsType(source, R.id.multiplier, "field 'multiplier'", TextView.class);
    target.energy = Utils.findRequiredViewAsType(source, R.id.energy, "field 'energy'", TextView.class);
    target.energyCountdown = Utils.findRequiredViewAsType(source, R.id.energy_countdown, "field 'energyCountdown'", TextView.class);
    view = Utils.findRequiredView(source, R.id.achievements, "field 'achievementsButton' and method 'onAchievementsClick'");
    target.achievementsButton = Utils.castView(view, R.id.achievements, "field 'achievementsButton'", ImageButton.class);
    achievementsButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onAchievementsClick();
      }
    });
    // The adventure button has no field; it is looked up only to receive a click listener.
    view = Utils.findRequiredView(source, R.id.button_adventure, "method 'onAdventureButtonClicked'");
    adventureButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onAdventureButtonClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainFragment target = this.target;
    // A second unbind throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.exp = null;
    target.percents = null;
    target.progressBar = null;
    target.potion = null;
    target.multiplier = null;
    target.energy = null;
    target.energyCountdown = null;
    target.achievementsButton = null;

    progressBarView.setOnClickListener(null);
    progressBarView = null;
    achievementsButtonView.setOnClickListener(null);
    achievementsButtonView = null;
    adventureButtonView.setOnClickListener(null);
    adventureButtonView = null;
  }
}
