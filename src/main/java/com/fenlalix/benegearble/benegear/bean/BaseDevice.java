/*
 * Parcelable base for a sensor found by scanning; it holds the scanned BleDevice and reads name,
 * MAC and RSSI through it. Only the BleDevice goes into the parcel, so a subclass's own fields
 * must follow it in the same order on the writing and reading sides.
 */
package com.fenlalix.benegearble.benegear.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenlalix.benegearble.data.BleDevice;

/**
 * A sensor of one kind, over the scanned BleDevice it was found as.
 */
public abstract class BaseDevice implements Parcelable {

    private BleDevice bleDevice;

    public BaseDevice(BleDevice bleDevice) {
        this.bleDevice = bleDevice;
    }

    protected BaseDevice(Parcel in) {
        // The class loader of BleDevice lets readParcelable find that class's CREATOR.
        bleDevice = in.readParcelable(BleDevice.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(bleDevice, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public BleDevice getBleDevice() {
        return bleDevice;
    }

    /**
     * These getters need a non-null BleDevice.
     */
    public String getMac() {
        return bleDevice.getMac();
    }

    public String getDeviceName() {
        return bleDevice.getName();
    }

    public int getRssi() {
        return bleDevice.getRssi();
    }

    @Override
    public String toString() {
        // Uses the runtime class's simple name, so each subclass shows under its own name.
        return getClass().getSimpleName() + "{name=" + getDeviceName() + ", mac=" + getMac() + ", rssi=" + getRssi() + '}';
    }
}
