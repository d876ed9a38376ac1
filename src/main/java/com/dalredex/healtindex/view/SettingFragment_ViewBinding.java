/*
 * Assigns the views SettingFragment marks with @BindView, found under a root view passed in by the
 * caller, and clears every one of those fields again on unbind. Only the two-argument constructor
 * exists, so the caller always supplies the root, normally the fragment's inflated layout. The
 * binding keeps the fragment as target between the two calls, and unbind is allowed once, because
 * it nulls that target before clearing the fields.
 */
package com.dalredex.healtindex.view;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalredex.healtindex.R;

public class SettingFragment_ViewBinding implements Unbinder {
  private SettingFragment target;

  /**
   * Every field is filled before the constructor returns, so the fragment can use them right after
   * binding; the order of lookups does not matter since each one reads only the root view.
   */
  public SettingFragment_ViewBinding(SettingFragment target, View source) {
    this.target = target;

    // Each lookup is required: an id absent from the root or a view of another type fails here,
    // naming the field in the message, instead of leaving that field null for later code.
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.tvBattery = Utils.findRequiredViewAsType(source, R.id.tvBattery, "field 'tvBattery'", TextView.class);
    target.rlPair = Utils.findRequiredViewAsType(source, R.id.rlPair, "field 'rlPair'", RelativeLayout.class);
    target.tvPairName = Utils.findRequiredViewAsType(source, R.id.tvPairName, "field 'tvPairName'", TextView.class);
    target.rlAge = Utils.findRequiredViewAsType(source, R.id.rlAge, "field 'rlAge'", RelativeLayout.class);
    target.rlSex = Utils.findRequiredViewAsType(source, R.id.rlSex, "field 'rlSex'", RelativeLayout.class);
    target.rlWeight = Utils.findRequiredViewAsType(source, R.id.rlWeight, "field 'rlWeight'", RelativeLayout.class);
    target.rlHeight = Utils.findRequiredViewAsType(source, R.id.rlHeight, "field 'rlHeight'", RelativeLayout.class);
    target.tvHeight = Utils.findRequiredViewAsType(source, R.id.tvHeight, "field 'tvHeight'", TextView.class);
    target.tvWeight = Utils.findRequiredViewAsType(source, R.id.tvWeight, "field 'tvWeight'", TextView.class);
    target.tvSex = Utils.findRequiredViewAsType(source, R.id.tvSex, "field 'tvSex'", TextView.class);
    target.tvAge = Utils.findRequiredViewAsType(source, R.id.tvAge, "field 'tvAge'", TextView.class);
    target.rlMeasuration = Utils.findRequiredViewAsType(source, R.id.rlMeasuration, "field 'rlMeasuration'", RelativeLayout.class);
    target.tvMeasuration = Utils.findRequiredViewAsType(source, R.id.tvMeasuration, "field 'tvMeasuration'", TextView.class);
    target.tvHate = Utils.findRequiredViewAsType(source, R.id.tvHate, "field 'tvHate'", TextView.class);
    target.rlHate = Utils.findRequiredViewAsType(source, R.id.rlHate, "field 'rlHate'", RelativeLayout.class);
    target.rlUnit = Utils.findRequiredViewAsType(source, R.id.rlUnit, "field 'rlUnit'", RelativeLayout.class);
    target.rlExplain = Utils.findRequiredViewAsType(source, R.id.rlExplain, "field 'rlExplain'", RelativeLayout.class);
    target.rlPrivacy = Utils.findRequiredViewAsType(source, R.id.rlPrivacy, "field 'rlPrivacy'", RelativeLayout.class);
    target.rlUserProtocol = Utils.findRequiredViewAsType(source, R.id.rlUserProtocol, "field 'rlUserProtocol'", RelativeLayout.class);
    target.tvVersionName = Utils.findRequiredViewAsType(source, R.id.tvVersionName, "field 'tvVersionName'", TextView.class);
    target.rlVersionCheck = Utils.findRequiredViewAsType(source, R.id.rlVersionCheck, "field 'rlVersionCheck'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    // Taking target into a local and nulling the field first means a repeated unbind throws on the
    // check below rather than clearing an already cleared fragment.
    SettingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping these references lets the fragment outlive its views, e.g. when its layout is
    // destroyed while the fragment instance is kept.
    target.tvName = null;
    target.tvBattery = null;
    target.rlPair = null;
    target.tvPairName = null;
    target.rlAge = null;
    target.rlSex = null;
    target.rlWeight = null;
    target.rlHeight = null;
    target.tvHeight = null;
    target.tvWeight = null;
    target.tvSex = null;
    target.tvAge = null;
    target.rlMeasuration = null;
    target.tvMeasuration = null;
    target.tvHate = null;
    target.rlHate = null;
    target.rlUnit = null;
    target.rlExplain = null;
    target.rlPrivacy = null;
    target.rlUserProtocol = null;
    target.tvVersionName = null;
    target.rlVersionCheck = null;
  }
}
