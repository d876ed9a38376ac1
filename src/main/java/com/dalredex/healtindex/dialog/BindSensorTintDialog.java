package com.dalredex.healtindex.dialog;

import android.content.Context;

import com.dalredex.healtindex.R;

/**
 * Tells the user: No sensor is paired yet.
 */
public class BindSensorTintDialog extends TintDialog {

    public BindSensorTintDialog(Context context) {
        super(context, R.string.bind_sensor_tint);
    }
}
