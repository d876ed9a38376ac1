/*
 * Resolves string resources through a context set by init, returning the literal "NULL" before
 * init.
 */
package com.dalredex.healtindex.utils;

import android.content.Context;

public class StringUtils {
    private static Context context;

    public static void init(Context context){
        StringUtils.context = context;
    }

    public static String getString(int resId){
        return (context != null ? context.getResources().getString(resId) : "NULL");
    }
}
