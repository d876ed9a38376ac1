/*
 * A plain holder for one decoded ECG125 advert. The parser fills it through the setters, and
 * BeneGearDeviceParser passes it to the scan listener. Device type and hardware version are kept
 * by BasePackage.
 */
package com.fenlalix.benegearble.benegear.bean.ecg125;

import com.fenlalix.benegearble.benegear.bean.BasePackage;
import com.fenlalix.benegearble.benegear.bean.BenegearDeviceType;

/**
 * One advert of an ECG125 sensor: heart rate and the one typed value (dataType) it carried.
 */
public class ECG125Package extends BasePackage {

    private int hr;
    private int sq;
    private int step;
    private int exerciseIntensity;
    /**
     * Says which of sq, step and exerciseIntensity this advert carried. The other two did not come
     * from it.
     */
    private DataType dataType;
    /**
     * Null until setDevice is called.
     */
    private ECG125Device device;

    /**
     * The fields start at 0, or null for dataType and device, and nothing here checks their
     * ranges.
     */
    public ECG125Package(BenegearDeviceType deviceType, int hardwareVersionID) {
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

    public ECG125Device getDevice() {
        return device;
    }

    public void setDevice(ECG125Device device) {
        this.device = device;
    }
}
