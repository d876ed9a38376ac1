/*
 * Binds the guide pager and its page indicator into FunctionGuideActivity's fields, and nulls them
 * again. Without a root view, the lookup searches the window's decor view, and a missing or
 * wrongly typed view makes construction fail. unbind may run once; a second call throws.
 */
package com.dalredex.healtindex.view;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalredex.healtindex.R;
import com.dalredex.healtindex.ui.IndicatorCircleView;

public class FunctionGuideActivity_ViewBinding implements Unbinder {
    private FunctionGuideActivity target;

    public FunctionGuideActivity_ViewBinding(FunctionGuideActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public FunctionGuideActivity_ViewBinding(FunctionGuideActivity target, View source) {
        this.target = target;

        target.vp2 = Utils.findRequiredViewAsType(source, R.id.vp2, "field 'vp2'", ViewPager2.class);
        target.iView = Utils.findRequiredViewAsType(source, R.id.iView, "field 'iView'", IndicatorCircleView.class);
    }

    @Override
    public void unbind() {
        FunctionGuideActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the reference first makes a repeated unbind detectable.
        this.target = null;

        target.vp2 = null;
        target.iView = null;
    }
}
