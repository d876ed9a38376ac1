package com.fenlalix.benegearble.benegear.bean.ecg125;

/**
 * Which typed value an advert carried: SQ 0x30, step 0x32, exercise intensity 0x50, and for the
 * HRV sensor also mean RR 0x37, irregular-wave count 0x38, HRV progress 0x39.
 */
public enum DataType {
    SQ, STEP, EXERCISEINTENSITY, RRI, UN_NORMAL_WAVE_COUNT, HRV_PROGRESS
}
