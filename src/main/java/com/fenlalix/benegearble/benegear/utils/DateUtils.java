package com.fenlalix.benegearble.benegear.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * The current time in the given SimpleDateFormat pattern, e.g. "yyyy/MM/dd HH:mm:ss".
     */
    public static String getCurrentTime(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }
}
