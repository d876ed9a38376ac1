package com.fenlalix.benegearble.benegear.bean;

/**
 * The sensor kinds, picked from the advertised name's prefix.
 */
public enum BenegearDeviceType {
    HRV, EEG, ECG125, ECGPlus
}
