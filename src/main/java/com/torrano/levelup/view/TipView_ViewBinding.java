/*
 * Connects a TipView to its inflated children. The constructor looks up each required child by id,
 * casts it into the matching TipView field and routes clicks on the cross to TipView.onClick.
 * unbind clears those fields and the listener. ButterKnife.bind in TipView.init reaches this class
 * once the layout is inflated.
 */
package com.torrano.levelup.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torrano.levelup.R;

public class TipView_ViewBinding implements Unbinder {
  private TipView target;

  /**
   * Kept so unbind can detach the click listener installed on the cross.
   */
  private View crossView;

  @UiThread
  public TipView_ViewBinding(TipView target) {
    // A view binds to itself, so the target also serves as the root searched for ids.
    this(target, target);
  }

  @UiThread
  public TipView_ViewBinding(final TipView target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws, naming the quoted field, when the id is missing or the view
    // has the wrong type.
    target.tip = Utils.findRequiredViewAsType(source, R.id.textView, "field 'tip'", TextView.class);
    target.triangleLeftTop = Utils.findRequiredViewAsType(source, R.id.triangle_left_top, "field 'triangleLeftTop'", ImageView.class);
    target.triangleRightBottom = Utils.findRequiredViewAsType(source, R.id.triangle_right, "field 'triangleRightBottom'", ImageView.class);
    target.triangleLeftBottom = Utils.findRequiredViewAsType(source, R.id.triangle_left_bottom, "field 'triangleLeftBottom'", ImageView.class);
    target.triangleRightTop = Utils.findRequiredViewAsType(source, R.id.triangle_right_top, "field 'triangleRightTop'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.cross, "method 'onClick'");
    crossView = view;
    // DebouncingOnClickListener ignores clicks that follow too closely on a previous one, so a
    // quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TipView target = this.target;
    // A second unbind throws, since the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tip = null;
    target.triangleLeftTop = null;
    target.triangleRightBottom = null;
    target.triangleLeftBottom = null;
    target.triangleRightTop = null;

    crossView.setOnClickListener(null);
    crossView = null;
  }
}
