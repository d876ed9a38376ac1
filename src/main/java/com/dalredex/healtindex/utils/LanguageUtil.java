/*
 * Reads the country code of the app's primary locale.
 */
package com.dalredex.healtindex.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

public class LanguageUtil {
    public static String getCountry(Context context){
        Resources resources=context.getResources();
        String country="";
        // API 24 and later expose a locale list, so its first entry is used; the result is empty
        // when the locale has no region.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            country=resources.getConfiguration().getLocales().get(0).getCountry();
        }
        else{
            country=resources.getConfiguration().locale.getCountry();
        }
        return country;
    }
}
