/*
 * Connects the monster screen's layout to its fragment, filling every view field and routing taps
 * on the monster image, both skill buttons, the next button and the question button to the
 * fragment's handlers. Views that have handlers are also kept in this object's own fields so that
 * unbind can detach their listeners. The constructor must run once against the fragment's inflated
 * view. unbind then nulls every fragment field it set, removes the five listeners, and may be
 * called only once.
 */
package com.torrano.levelup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torrano.levelup.view.TipView;

public class MonsterFragment_ViewBinding implements Unbinder {
  private MonsterFragment target;

  /**
   * This field and the four below keep only views with click handlers, so that unbind can remove
   * those listeners.
   */
  private View monsterImageView;

  private View skill1View;

  private View skill2View;

  private View nextButtonView;

  private View questionButtonView;

  @UiThread
  public MonsterFragment_ViewBinding(final MonsterFragment target, View source) {
    this.target = target;

    View view;
    target.lifeProgressBar = Utils.findRequiredViewAsType(source, R.id.lifeProgressBar, "field 'lifeProgressBar'", ProgressBar.class);
    target.lifeProgressBarLayout = Utils.findRequiredViewAsType(source, R.id.lifeProgressBarLayout, "field 'lifeProgressBarLayout'", FrameLayout.class);
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.root_layout, "field 'rootLayout'", RelativeLayout.class);
    // When a view is both a field and a click target, it is found once, then cast to the field's
    // type, then given a listener; the quoted text names both uses for the error raised if the id
    // is missing.
    view = Utils.findRequiredView(source, R.id.image_monster, "field 'monsterImage' and method 'onMonsterClicked'");
    // castView fails with a message naming the field if the view found is not an ImageView.
    target.monsterImage = Utils.castView(view, R.id.image_monster, "field 'monsterImage'", ImageView.class);
    monsterImageView = view;
    // Debouncing drops further taps until the main thread has handled the first one, so a quick
    // double tap on the monster calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onMonsterClicked();
      }
    });
    target.blood = Utils.findRequiredViewAsType(source, R.id.blood, "field 'blood'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.skill1, "field 'skillView1' and method 'onSkill1Clicked'");
    target.skillView1 = Utils.castView(view, R.id.skill1, "field 'skillView1'", ImageButton.class);
    skill1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSkill1Clicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.skill2, "field 'skillView2' and method 'onSkill2Clicked'");
    target.skillView2 = Utils.castView(view, R.id.skill2, "field 'skillView2'", ImageButton.class);
    skill2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSkill2Clicked();
      }
    });
    // The field monsterName is bound to the view with id might; the id and the field name differ.
    target.monsterName = Utils.findRequiredViewAsType(source, R.id.might, "field 'monsterName'", TextView.class);
    target.monsterHP = Utils.findRequiredViewAsType(source, R.id.hp, "field 'monsterHP'", TextView.class);
    target.dropListView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'dropListView'", ListView.class);
    target.monsterBuffLayout = Utils.findRequiredViewAsType(source, R.id.monsterBuffLayout, "field 'monsterBuffLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.next, "field 'nextButton' and method 'onNextButtonClicked'");
    target.nextButton = Utils.castView(view, R.id.next, "field 'nextButton'", Button.class);
    nextButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onNextButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.question, "field 'questionButton' and method 'onQuestionClicked'");
    target.questionButton = Utils.castView(view, R.id.question, "field 'questionButton'", Button.class);
    questionButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onQuestionClicked();
      }
    });
    target.tip1 = Utils.findRequiredViewAsType(source, R.id.tip1, "field 'tip1'", TipView.class);
    target.tip2 = Utils.findRequiredViewAsType(source, R.id.tip2, "field 'tip2'", TipView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MonsterFragment target = this.target;
    // A second unbind throws here, because the target reference was already cleared by the first
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fragment's fields keeps it from holding views from the layout after they are
    // released.
    target.lifeProgressBar = null;
    target.lifeProgressBarLayout = null;
    target.rootLayout = null;
    target.monsterImage = null;
    target.blood = null;
    target.skillView1 = null;
    target.skillView2 = null;
    target.monsterName = null;
    target.monsterHP = null;
    target.dropListView = null;
    target.monsterBuffLayout = null;
    target.nextButton = null;
    target.questionButton = null;
    target.tip1 = null;
    target.tip2 = null;

    // Listeners are removed before the references are dropped, so taps on views that are still
    // alive no longer reach a fragment that has been unbound.
    monsterImageView.setOnClickListener(null);
    monsterImageView = null;
    skill1View.setOnClickListener(null);
    skill1View = null;
    skill2View.setOnClickListener(null);
    skill2View = null;
    nextButtonView.setOnClickListener(null);
    nextButtonView = null;
    questionButtonView.setOnClickListener(null);
    questionButtonView = null;
  }
}
