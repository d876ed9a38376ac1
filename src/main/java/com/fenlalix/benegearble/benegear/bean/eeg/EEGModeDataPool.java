/*
 * Translates between the integer levels used in code and the fixed command strings for three
 * settings: focus level (1–4), control level (1–7) and control power (1–9). Each setting has a
 * pair of overloads. The String-to-int one falls back to 2 for any unmatched string. The
 * int-to-String one returns null outside its range. Encoding and then decoding a value in range
 * returns the same value: for example, 3 becomes "1010101010" and decodes back to 3.
 */
package com.fenlalix.benegearble.benegear.bean.eeg;

public class EEGModeDataPool {

    // 专注度 指令 转换 专注度值;
    public static int getFocusLevel(String focusLevel) {
        // A switch on a String compares with equals, so a null argument throws
        // NullPointerException here, and any other unmatched string falls through to the default
        // of 2.
        switch (focusLevel) {
            case "0300":
                return 1;
            case "0100":
                return 2;
            case "0050":
                return 3;
            case "0030":
                return 4;
        }
        return 2;
    }

    // 控制等级指令 转换 控制等级值;
    public static int getControlLevel(String controlLevel) {
        switch (controlLevel) {
            case "01":
                return 1;
            case "02":
                return 2;
            case "03":
                return 3;
            case "04":
                return 4;
            case "05":
                return 5;
            case "06":
                return 6;
            case "07":
                return 7;
        }
        return 2;
    }

    // 控制功率指令  转物理功率值;
    public static int getControlPowerLevel(String controlPowerLevel) {
        // Only the nine exact ten-character strings are recognised: "0606060606" gives 1 and
        // "2222222222" gives 9. Anything else, such as a string off by one digit, decodes to 2
        // rather than failing.
        switch (controlPowerLevel) {
            case "0606060606":
                return 1;
            case "0808080808":
                return 2;
            case "1010101010":
                return 3;
            case "1212121212":
                return 4;
            case "1414141414":
                return 5;
            case "1616161616":
                return 6;
            case "1818181818":
                return 7;
            case "2020202020":
                return 8;
            case "2222222222":
                return 9;
        }
        return 2;
    }

    // 控制等级 值 转 指令;
    public static String getControlLevel(int controlLevel) {
        // Callers must check for null, because 0, 8 or a negative level has no command string.
        switch (controlLevel) {
            case 1:
                return "01";
            case 2:
                return "02";
            case 3:
                return "03";
            case 4:
                return "04";
            case 5:
                return "05";
            case 6:
                return "06";
            case 7:
                return "07";
        }
        return null;
    }

    // 控制功率  转指令 ;
    public static String getControlPowerLevel(int controlPowerLevel) {
        switch (controlPowerLevel) {
            case 1:
                return "0606060606";
            case 2:
                return "0808080808";
            case 3:
                return "1010101010";
            case 4:
                return "1212121212";
            case 5:
                return "1414141414";
            case 6:
                return "1616161616";
            case 7:
                return "1818181818";
            case 8:
                return "2020202020";
            case 9:
                return "2222222222";
        }
        return null;
    }

    // 专注度 值 转 指令;
    public static String getFocusLevel(int focusLevel) {
        switch (focusLevel) {
            case 1:
                return "0300";
            case 2:
                return "0100";
            case 3:
                return "0050";
            case 4:
                return "0030";
        }
        return null;
    }
}
