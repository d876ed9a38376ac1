/*
 * Holds an HRV sensor's advertised state as plain fields, on top of what BasePackage keeps.
 * Nothing here parses or checks values. Because the same object is updated advert after advert,
 * each field holds whatever was last set, possibly from an older advert. Of the typed values, only
 * the one dataType names came with the latest live advert.
 */
package com.fenlalix.benegearble.benegear.bean.hrv;

import com.fenlalix.benegearble.benegear.bean.BasePackage;
import com.fenlalix.benegearble.benegear.bean.BenegearDeviceType;
import com.fenlalix.benegearble.benegear.bean.ecg125.DataType;

/**
 * The latest state an HRV sensor advertised. HRVPackageParser keeps one per MAC and updates it
 * from each advert: heart rate, battery and the HRV metrics from the live adverts, one typed
 * value at a time (dataType), and the workout end data (HRR1, HRR2, max HR ...) from the end
 * adverts.
 */
public class HRVPackage extends BasePackage {

    /**
     * Null until setDevice is called. toString prints it through the device's own toString.
     */
    private HRVDevice device;
    /**
     * Says which typed value the latest live advert carried. SQ, STEP, EXERCISEINTENSITY, RRI,
     * UN_NORMAL_WAVE_COUNT and HRV_PROGRESS line up with sq, step, exerciseIntensity, meanRRI,
     * arrhythmiaCount and hrvProgress, so check dataType before trusting one of them.
     */
    private DataType dataType;
    private int hr;
    private int sq;
    private int step;
    private int hrvProgress;
    private int exerciseIntensity;
    private int meanRRI;
    private int arrhythmiaCount;
    /**
     * These metrics are stored exactly as the parser converts them. They start at 0 and keep their
     * last set value, so before hrvProgress reaches 100 a reader may see 0 or an earlier advert's
     * value.
     */
    private float LF_HF;
    private float SDNN;
    private float TP;
    private float RMSSD;
    private int NN50;
    private int PNN50;
    private float LF;
    private float HF;
    private float NLF;
    private float NHF;
    /**
     * Set only from end adverts. They stay 0 until one arrives, then keep that workout's values
     * while live adverts go on updating hr and the metrics.
     */
    private int HRR1;
    private int HRR2;
    private int avgHR;
    private int workoutTime;
    private int maxHate;
    /**
     * This is a long because ms since the epoch pass the int limit of 2,147,483,647 about 25 days
     * after the epoch.
     */
    private long maxHateThroughTime;

    /**
     * BasePackage takes the device type and hardware version ID. Every field here starts at 0, or
     * null for device and dataType.
     */
    public HRVPackage(BenegearDeviceType deviceType, int hardwareVersionID) {
        super(deviceType, hardwareVersionID);
    }

    public HRVDevice getDevice() {
        return device;
    }

    public void setDevice(HRVDevice device) {
        this.device = device;
    }

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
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

    /**
     * HRV collection progress in percent; LF/HF is valid once it reaches 100.
     */
    public int getHrvProgress() {
        return hrvProgress;
    }

    public void setHrvProgress(int hrvProgress) {
        this.hrvProgress = hrvProgress;
    }

    public int getExerciseIntensity() {
        return exerciseIntensity;
    }

    public void setExerciseIntensity(int exerciseIntensity) {
        this.exerciseIntensity = exerciseIntensity;
    }

    /**
     * Mean RR interval in ms.
     */
    public int getMeanRRI() {
        return meanRRI;
    }

    public void setMeanRRI(int meanRRI) {
        this.meanRRI = meanRRI;
    }

    public int getArrhythmiaCount() {
        return arrhythmiaCount;
    }

    public void setArrhythmiaCount(int arrhythmiaCount) {
        this.arrhythmiaCount = arrhythmiaCount;
    }

    public float getLF_HF() {
        return LF_HF;
    }

    public void setLF_HF(float LF_HF) {
        this.LF_HF = LF_HF;
    }

    public float getSDNN() {
        return SDNN;
    }

    public void setSDNN(float SDNN) {
        this.SDNN = SDNN;
    }

    public float getTP() {
        return TP;
    }

    public void setTP(float TP) {
        this.TP = TP;
    }

    public float getRMSSD() {
        return RMSSD;
    }

    public void setRMSSD(float RMSSD) {
        this.RMSSD = RMSSD;
    }

    public int getNN50() {
        return NN50;
    }

    public void setNN50(int NN50) {
        this.NN50 = NN50;
    }

    public int getPNN50() {
        return PNN50;
    }

    public void setPNN50(int PNN50) {
        this.PNN50 = PNN50;
    }

    public float getLF() {
        return LF;
    }

    public void setLF(float LF) {
        this.LF = LF;
    }

    public float getHF() {
        return HF;
    }

    public void setHF(float HF) {
        this.HF = HF;
    }

    public float getNLF() {
        return NLF;
    }

    public void setNLF(float NLF) {
        this.NLF = NLF;
    }

    public float getNHF() {
        return NHF;
    }

    public void setNHF(float NHF) {
        this.NHF = NHF;
    }

    public int getHRR1() {
        return HRR1;
    }

    public void setHRR1(int HRR1) {
        this.HRR1 = HRR1;
    }

    public int getHRR2() {
        return HRR2;
    }

    public void setHRR2(int HRR2) {
        this.HRR2 = HRR2;
    }

    public int getAvgHR() {
        return avgHR;
    }

    public void setAvgHR(int avgHR) {
        this.avgHR = avgHR;
    }

    /**
     * Workout time in seconds.
     */
    public int getWorkoutTime() {
        return workoutTime;
    }

    public void setWorkoutTime(int workoutTime) {
        this.workoutTime = workoutTime;
    }

    public int getMaxHate() {
        return maxHate;
    }

    public void setMaxHate(int maxHate) {
        this.maxHate = maxHate;
    }

    /**
     * When the maximum heart rate was reached (ms since the epoch), 0 when unknown.
     */
    public long getMaxHateThroughTime() {
        return maxHateThroughTime;
    }

    public void setMaxHateThroughTime(long maxHateThroughTime) {
        this.maxHateThroughTime = maxHateThroughTime;
    }

    /**
     * Puts every field, plus the inherited battery and timestamp, on one line for logging. An
     * unset device or dataType prints as null.
     */
    @Override
    public String toString() {
        return "HRVPackage{device=" + device + ", battery=" + getBattery() + ", hr=" + hr
                + ", dataType=" + dataType + ", sq=" + sq + ", step=" + step
                + ", hrvProgress=" + hrvProgress + ", exerciseIntensity=" + exerciseIntensity
                + ", meanRRI=" + meanRRI + ", arrhythmiaCount=" + arrhythmiaCount
                + ", LF_HF=" + LF_HF + ", SDNN=" + SDNN + ", TP=" + TP + ", RMSSD=" + RMSSD
                + ", NN50=" + NN50 + ", PNN50=" + PNN50 + ", LF=" + LF + ", HF=" + HF
                + ", NLF=" + NLF + ", NHF=" + NHF + ", HRR1=" + HRR1 + ", HRR2=" + HRR2
                + ", avgHR=" + avgHR + ", workoutTime=" + workoutTime + ", maxHate=" + maxHate
                + ", maxHateThroughTime=" + maxHateThroughTime + ", timestamp=" + getTimestamp() + '}';
    }
}
