package com.dalredex.healtindex.dialog;

import android.content.Context;

import com.dalredex.healtindex.R;

/**
 * Tells the user: The paired sensor is out of reach.
 */
public class BindDeviceMissTintDialog extends TintDialog {

    public BindDeviceMissTintDialog(Context context) {
        super(context, R.string.bind_device_miss_tint);
    }
}
