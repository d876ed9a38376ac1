/*
 * Binds the breathing-training screen's views into the activity's fields, and clears them again.
 * The one-argument constructor takes the window's decor view and passes it to the two-argument
 * constructor. That constructor fills every field by id, each checked against its expected type.
 * unbind is the second half of the lifecycle: it may run once, and a second call throws because
 * the target has already been cleared.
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
import com.dalredex.healtindex.ui.Circle;

public class BreatheTrainningActivity_ViewBinding implements Unbinder {
    /**
     * Holds the activity whose fields are filled. unbind sets it to null, which is how a repeated
     * unbind is detected.
     */
    private BreatheTrainningActivity target;

    public BreatheTrainningActivity_ViewBinding(BreatheTrainningActivity target) {
        // Searches the whole window from its decor view. The content view must already be set, or
        // the required lookups fail.
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Can be used directly with any root view that contains all sixteen ids.
     */
    public BreatheTrainningActivity_ViewBinding(BreatheTrainningActivity target, View source) {
        this.target = target;

        // The quoted text names the field in the error raised when the id is missing or the view
        // has a different type, so construction fails instead of leaving a null field.
        target.cSmall = Utils.findRequiredViewAsType(source, R.id.cSmall, "field 'cSmall'", Circle.class);
        target.rlStart = Utils.findRequiredViewAsType(source, R.id.rlStart, "field 'rlStart'", RelativeLayout.class);
        target.tvStart = Utils.findRequiredViewAsType(source, R.id.tvStart, "field 'tvStart'", TextView.class);
        target.tvTime = Utils.findRequiredViewAsType(source, R.id.tvTime, "field 'tvTime'", TextView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
        target.tvValue = Utils.findRequiredViewAsType(source, R.id.tvValue, "field 'tvValue'", TextView.class);
        target.tvTrainingCount = Utils.findRequiredViewAsType(source, R.id.tvTrainingCount, "field 'tvTrainingCount'", TextView.class);
        target.lc = Utils.findRequiredViewAsType(source, R.id.lc, "field 'lc'", LineChart.class);
        target.tvState = Utils.findRequiredViewAsType(source, R.id.tvState, "field 'tvState'", TextView.class);
        target.tvBreatheLabel = Utils.findRequiredViewAsType(source, R.id.tvBreatheLabel, "field 'tvBreatheLabel'", TextView.class);
        target.tvBlowLabel = Utils.findRequiredViewAsType(source, R.id.tvBlowLabel, "field 'tvBlowLabel'", TextView.class);
        target.tvP1 = Utils.findRequiredViewAsType(source, R.id.tvP1, "field 'tvP1'", TextView.class);
        target.tvP6 = Utils.findRequiredViewAsType(source, R.id.tvP6, "field 'tvP6'", TextView.class);
        target.tvPn = Utils.findRequiredViewAsType(source, R.id.tvPn, "field 'tvPn'", TextView.class);
        target.ivBack = Utils.findRequiredViewAsType(source, R.id.ivBack, "field 'ivBack'", ImageView.class);
        target.rlState = Utils.findRequiredViewAsType(source, R.id.rlState, "field 'rlState'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        BreatheTrainningActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the reference before the fields makes any later unbind throw rather than null
        // the fields twice.
        this.target = null;

        // Dropping these view references lets the view tree be released while the activity object
        // lives on. Code that reads these fields after unbind sees null.
        target.cSmall = null;
        target.rlStart = null;
        target.tvStart = null;
        target.tvTime = null;
        target.tvTitle = null;
        target.tvValue = null;
        target.tvTrainingCount = null;
        target.lc = null;
        target.tvState = null;
        target.tvBreatheLabel = null;
        target.tvBlowLabel = null;
        target.tvP1 = null;
        target.tvP6 = null;
        target.tvPn = null;
        target.ivBack = null;
        target.rlState = null;
    }
}
