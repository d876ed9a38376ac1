package com.dalredex.healtindex.ui.meizu;

import android.content.Context;
import android.util.AttributeSet;

import com.dalredex.healtindex.ui.ProgressCircle;

/**
 * The heart-rate dial: a ProgressCircle under its own name.
 */
public class HRProgressCircle extends ProgressCircle {

    public HRProgressCircle(Context context) {
        super(context);
    }

    public HRProgressCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HRProgressCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HRProgressCircle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
