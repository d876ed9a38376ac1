// Stand-in for MPAndroidChart's MarkerView: the view a chart shows at a touched point.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

/** A RelativeLayout holding the given layout. The stand-in chart keeps it but never shows it. */
public class MarkerView extends RelativeLayout {

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }
}
