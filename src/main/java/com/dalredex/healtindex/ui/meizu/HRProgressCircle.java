package com.dalredex.healtindex.ui.meizu;

import android.content.Context;
import android.util.AttributeSet;

import com.dalredex.healtindex.ui.ProgressCircle;

/**
 * The heart-rate dial: a ProgressCircle under its own name.
 */
public class HRProgressCircle extends ProgressCircle {

    public HRProgressCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
