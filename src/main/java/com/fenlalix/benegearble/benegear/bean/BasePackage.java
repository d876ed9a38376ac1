package com.fenlalix.benegearble.benegear.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What every advertised package carries: the device kind, its hardware version id, the battery
 * level in percent and the time the package was parsed (ms since the epoch).
 */
public abstract class BasePackage implements Parcelable {

    private BenegearDeviceType deviceType;
    private int hardwareVersionID;
    private int battery;
    private long timestamp;

    public BasePackage(BenegearDeviceType deviceType, int hardwareVersionID) {
        this.deviceType = deviceType;
        this.hardwareVersionID = hardwareVersionID;
    }

    /**
     * Reads the fields in the order writeToParcel writes them; subclasses read theirs after.
     */
    protected BasePackage(Parcel in) {
        deviceType = BenegearDeviceType.valueOf(in.readString());
        hardwareVersionID = in.readInt();
        battery = in.readInt();
        timestamp = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceType.name());
        dest.writeInt(hardwareVersionID);
        dest.writeInt(battery);
        dest.writeLong(timestamp);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public BenegearDeviceType getDeviceType() {
        return deviceType;
    }

    public int getHardwareVersionID() {
        return hardwareVersionID;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
