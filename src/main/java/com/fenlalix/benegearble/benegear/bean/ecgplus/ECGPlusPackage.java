/*
 * A plain holder for one decoded ECGPlus advert, with the same fields as ECG125Package but bound
 * to an ECGPlusDevice. The parser fills it through the setters, and BeneGearDeviceParser passes it
 * to onECGPlusDiscovery.
 */
package com.fenlalix.benegearble.benegear.bean.ecgplus;

import com.fenlalix.benegearble.benegear.bean.BasePackage;
import com.fenlalix.benegearble.benegear.bean.BenegearDeviceType;
import com.fenlalix.benegearble.benegear.bean.ecg125.DataType;

/**
 * One advert of an ECGPlus sensor: heart rate and the one typed value (dataType) it carried.
 */
public class ECGPlusPackage extends BasePackage {

    private int hr;
    private int sq;
    private int step;
    private int exerciseIntensity;
    /**
     * Uses the DataType shared with ECG125. It names which of sq, step and exerciseIntensity this
     * advert set, so read only that one.
     */
    private DataType dataType;
    /**
     * Null until setDevice is called.
     */
    private ECGPlusDevice device;

    /**
     * BasePackage keeps deviceType and hardwareVersionID. Every field here starts at 0 or null and
     * is never range-checked.
     */
    public ECGPlusPackage(BenegearDeviceType deviceType, int hardwareVersionID) {
        super(deviceType, hardwareVersionID);
    }

    public int getHr() {
        return hr;
    }

    public void setHr(int hr) {
        this.hr = hr;
    }

    public int getSq() {
        return sq;
    }

    public void setSq(int sq) {
        this.sq = sq;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getExerciseIntensity() {
        return exerciseIntensity;
    }

    public void setExerciseIntensity(int exerciseIntensity) {
        this.exerciseIntensity = exerciseIntensity;
    }

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    public ECGPlusDevice getDevice() {
        return device;
    }

    public void setDevice(ECGPlusDevice device) {
        this.device = device;
    }
}
