/*
 * Holds a scanned device and its latest advert, and can be carried across a Parcel. The name is
 * not stored: each getName call decodes it again from the raw scan record through ScanRecordUtil.
 */
package com.fenlalix.benegearble.data;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenlalix.benegearble.benegear.utils.ScanRecordUtil;

/**
 * One scanned (or connected) device: the Android device, the RSSI and raw scan record of its
 * latest advert, and when that advert was received (ms since the epoch).
 */
public class BleDevice implements Parcelable {

    private BluetoothDevice device;
    private int rssi;
    private byte[] scanRecord;
    private long timestamp;

    /**
     * Leaves rssi and timestamp at 0 and scanRecord null, so getName falls back to the name
     * Android knows.
     */
    public BleDevice(BluetoothDevice device) {
        this.device = device;
    }

    public BleDevice(BluetoothDevice device, int rssi, byte[] scanRecord, long timestamp) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
        this.timestamp = timestamp;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; changing one order without the
     * other shifts every later field.
     */
    protected BleDevice(Parcel in) {
        device = in.readParcelable(BluetoothDevice.class.getClassLoader());
        rssi = in.readInt();
        scanRecord = in.createByteArray();
        timestamp = in.readLong();
    }

    public static final Creator<BleDevice> CREATOR = new Creator<BleDevice>() {
        @Override
        public BleDevice createFromParcel(Parcel in) {
            return new BleDevice(in);
        }

        @Override
        public BleDevice[] newArray(int size) {
            return new BleDevice[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(device, flags);
        dest.writeInt(rssi);
        dest.writeByteArray(scanRecord);
        dest.writeLong(timestamp);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The advertised local name; the name Android knows for the device when the record has none.
     */
    public String getName() {
        // Parses the whole record on every call. The result is null when the record gives no name
        // and the device is null or has no name.
        String name = scanRecord == null ? null : ScanRecordUtil.parseFromBytes(scanRecord).getDeviceName();
        if (name == null && device != null) {
            name = device.getName();
        }
        return name;
    }

    public String getMac() {
        return device == null ? null : device.getAddress();
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public int getRssi() {
        return rssi;
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
