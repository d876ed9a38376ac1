// Stand-in for MPAndroidChart's ComponentBase: the settings that axes, description and legend share.
package com.github.mikephil.charting.components;

/** The stand-in chart draws no text for any component, so these only accept the call. */
public abstract class ComponentBase {

    public void setEnabled(boolean enabled) {
    }

    public void setTextColor(int color) {
    }

    public void setTextSize(float size) {
    }
}
