// Stand-in for MPAndroidChart's ComponentBase: the settings that axes, description and legend share.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** Keeps what it is set to; the stand-in chart draws no text for any component. */
public abstract class ComponentBase {

    private boolean enabled = true;
    private int textColor = Color.BLACK;
    private float textSize = 10f;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }
}
