package com.fenlalix.benegearble.benegear.utils;

public class BinaryConversionUtils {

    /**
     * Reads a hex string of up to 8 digits (no prefix), e.g. "0048" gives 72.
     */
    public static int hexStrToInt(String hex) {
        return (int) Long.parseLong(hex, 16);
    }
}
