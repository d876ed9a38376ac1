package com.dalredex.healtindex.ui;

import android.content.Context;

import com.dalredex.healtindex.R;
import com.github.mikephil.charting.components.MarkerView;

/**
 * The chart marker, shown from layout view_marker.
 */
public class MyMarker extends MarkerView {

    public MyMarker(Context context) {
        super(context, R.layout.view_marker);
    }
}
