// Stand-in for Android-PickerView's OnOptionsSelectListener: told the confirmed option indices.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {

    /** Indices into the first, second and third list (0 for a list not shown); v is the Confirm button. */
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
