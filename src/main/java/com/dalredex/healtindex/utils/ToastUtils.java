/*
 * Shows short toasts through the application context from MyApplication, taking either text or a
 * string resource id.
 */
package com.dalredex.healtindex.utils;

import android.widget.Toast;

import com.dalredex.healtindex.base.MyApplication;

public class ToastUtils {
    public static void makeText (String text) {
        Toast.makeText(MyApplication.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Resolves the id first; an unknown id throws Resources.NotFoundException.
     */
    public static void makeText (int resId) {
        String text = MyApplication.getContext().getResources().getString(resId);
        Toast.makeText(MyApplication.getContext(), text, Toast.LENGTH_SHORT).show();
    }


}
