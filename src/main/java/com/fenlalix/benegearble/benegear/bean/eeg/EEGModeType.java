package com.fenlalix.benegearble.benegear.bean.eeg;

/**
 * Which EEG level a mode revision sets: focus 1-4, control 1-7, control power 1-9.
 */
public enum EEGModeType {
    FOCUS_LEVEL, CONTROL_LEVEL, CONTROL_POWER_LEVEL
}
