package com.dalredex.healtindex.dialog;

import android.content.Context;

import com.dalredex.healtindex.R;

/**
 * Tells the user: No sensor was found near the phone.
 */
public class SensorNotFoundDialog extends TintDialog {

    public SensorNotFoundDialog(Context context) {
        super(context, R.string.sensor_not_found_tint);
    }
}
