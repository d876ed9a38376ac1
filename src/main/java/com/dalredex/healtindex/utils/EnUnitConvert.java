package com.dalredex.healtindex.utils;

/**
 * Metric to imperial, rounded to whole units.
 */
public class EnUnitConvert {

    public static int getLB(int kg) {
        return (int) Math.round(kg * 2.20462);
    }

    public static int getIn(int cm) {
        return (int) Math.round(cm / 2.54);
    }

    /**
     * Total inches as feet and inches: 67 gives 5'7".
     */
    public static String showEnHeight(int totalInches) {
        return totalInches / 12 + "'" + totalInches % 12 + "\"";
    }
}
