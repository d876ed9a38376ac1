/*
 * Binds sixteen views of the health-index screen into HealthIndexFragment's fields, and clears
 * them again. Unlike the activity bindings, there is only a constructor that takes an explicit
 * root view, because a fragment has no window to search. The root must contain every id listed,
 * since each lookup is required and type-checked. unbind nulls the same sixteen fields and may run
 * once.
 */
package com.dalredex.healtindex.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.LineChart;
import com.dalredex.healtindex.R;
import com.dalredex.healtindex.ui.ProgressCircle;
import com.dalredex.healtindex.ui.ProgressCircle2;
import com.dalredex.healtindex.ui.meizu.HRProgressCircle;
import com.dalredex.healtindex.utils.SlideSwitch;

public class HealthIndexFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which marks the bindings as cleared.
     */
    private HealthIndexFragment target;

    /**
     * The source view is searched for each id. Any missing id or mismatched type makes
     * construction fail instead of leaving that field null.
     */
    public HealthIndexFragment_ViewBinding(HealthIndexFragment target, View source) {
        this.target = target;

        target.lcHR = Utils.findRequiredViewAsType(source, R.id.lcHR, "field 'lcHR'", LineChart.class);
        target.ivZoom = Utils.findRequiredViewAsType(source, R.id.ivZoom, "field 'ivZoom'", ImageView.class);
        target.ivShrink = Utils.findRequiredViewAsType(source, R.id.ivShrink, "field 'ivShrink'", ImageView.class);
        target.tvDeviceName = Utils.findRequiredViewAsType(source, R.id.tvDeviceName, "field 'tvDeviceName'", TextView.class);
        target.tvBattery = Utils.findRequiredViewAsType(source, R.id.tvBattery, "field 'tvBattery'", TextView.class);
        target.tvArrhythmia = Utils.findRequiredViewAsType(source, R.id.tvArrhythmia, "field 'tvArrhythmia'", TextView.class);
        // The three progress views use different classes, so swapping their ids in the layout
        // breaks the type check here.
        target.pcHR = Utils.findRequiredViewAsType(source, R.id.pcHR, "field 'pcHR'", HRProgressCircle.class);
        target.pcPress = Utils.findRequiredViewAsType(source, R.id.pcPress, "field 'pcPress'", ProgressCircle.class);
        target.pcBalance = Utils.findRequiredViewAsType(source, R.id.pcBalance, "field 'pcBalance'", ProgressCircle2.class);
        target.pcFatigue = Utils.findRequiredViewAsType(source, R.id.pcFatigue, "field 'pcFatigue'", ProgressCircle.class);
        target.scSwitch = Utils.findRequiredViewAsType(source, R.id.scSwitch, "field 'scSwitch'", SlideSwitch.class);
        target.rlArrhythmia = Utils.findRequiredViewAsType(source, R.id.rlArrhythmia, "field 'rlArrhythmia'", RelativeLayout.class);
        target.ivQuestion = Utils.findRequiredViewAsType(source, R.id.ivQuestion, "field 'ivQuestion'", ImageView.class);
        target.tvMaxHateThroughTime = Utils.findRequiredViewAsType(source, R.id.tvMaxHateThroughTime, "field 'tvMaxHateThroughTime'", TextView.class);
        target.tvMHR = Utils.findRequiredViewAsType(source, R.id.tvMHR, "field 'tvMHR'", TextView.class);
        target.tvRHR = Utils.findRequiredViewAsType(source, R.id.tvRHR, "field 'tvRHR'", TextView.class);
    }

    @Override
    public void unbind() {
        HealthIndexFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the reference before the fields makes a second unbind throw.
        this.target = null;

        // Dropping these references lets the old view tree be released even while the fragment
        // object is kept. Code that reads these fields after unbind sees null.
        target.lcHR = null;
        target.ivZoom = null;
        target.ivShrink = null;
        target.tvDeviceName = null;
        target.tvBattery = null;
        target.tvArrhythmia = null;
        target.pcHR = null;
        target.pcPress = null;
        target.pcBalance = null;
        target.pcFatigue = null;
        target.scSwitch = null;
        target.rlArrhythmia = null;
        target.ivQuestion = null;
        target.tvMaxHateThroughTime = null;
        target.tvMHR = null;
        target.tvRHR = null;
    }
}
