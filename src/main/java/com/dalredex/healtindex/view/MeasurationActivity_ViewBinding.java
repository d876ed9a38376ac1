/*
 * Assigns the five views MeasurationActivity marks with @BindView from a root view and clears
 * those fields again on unbind.
 */
package com.dalredex.healtindex.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalredex.healtindex.R;

public class MeasurationActivity_ViewBinding implements Unbinder {
  private MeasurationActivity target;

  public MeasurationActivity_ViewBinding(MeasurationActivity target) {
    // With only the activity given, its window's decor view is the root searched for the ids.
    this(target, target.getWindow().getDecorView());
  }

  public MeasurationActivity_ViewBinding(MeasurationActivity target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of another type fails here rather than
    // leaving a null field.
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.ivBack, "field 'ivBack'", ImageView.class);
    target.tvValue = Utils.findRequiredViewAsType(source, R.id.tvValue, "field 'tvValue'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tvTime, "field 'tvTime'", TextView.class);
    target.rlStart = Utils.findRequiredViewAsType(source, R.id.rlStart, "field 'rlStart'", RelativeLayout.class);
    target.tvStart = Utils.findRequiredViewAsType(source, R.id.tvStart, "field 'tvStart'", TextView.class);
  }

  @Override
  public void unbind() {
    MeasurationActivity target = this.target;
    // target is nulled on the first unbind, so a second call fails fast instead of clearing fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.tvValue = null;
    target.tvTime = null;
    target.rlStart = null;
    target.tvStart = null;
  }
}
