// Stand-in for Android-PickerView's OnTimeSelectListener: told the confirmed date.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {

    /** v is the Confirm button. */
    void onTimeSelect(Date date, View v);
}
