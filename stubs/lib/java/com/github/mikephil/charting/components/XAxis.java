// Stand-in for MPAndroidChart's XAxis: the horizontal axis of a LineChart.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    /** Labels are not drawn, so the position only accepts the call. */
    public void setPosition(XAxisPosition position) {
    }
}
