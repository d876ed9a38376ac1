package com.fenlalix.benegearble.benegear.bean;

/**
 * Kinds of hard-disk records a download asks the device for.
 */
public enum Instruction {
    /** heart beats (心拍) */
    HATE,
    /** heart-beat variation (心拍变异性) */
    HATE_VARIATION,
    /** ECG waveform (心电波形) */
    NOR_WAREFORM,
    /** irregular ECG waveform (心电异常) */
    UN_NOR_WAREFORM,
    /** ECG density (心电密度) */
    DENSITY,
    STEP,
    /** heart beats of the HRV sensor's newer record format */
    HRV_HATE,
    /** heart-beat variation of the HRV sensor's newer record format */
    HRV_HATE_VARIATION,
    EEG,
    TEMP
}
