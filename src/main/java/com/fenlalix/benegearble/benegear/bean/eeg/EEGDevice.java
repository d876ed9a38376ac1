/*
 * An EEG sensor, built either from a scanned BleDevice or back from a Parcel through CREATOR.
 * BaseDevice reads the parcelled fields.
 */
package com.fenlalix.benegearble.benegear.bean.eeg;

import android.os.Parcel;

import com.fenlalix.benegearble.benegear.bean.BaseDevice;
import com.fenlalix.benegearble.data.BleDevice;

public class EEGDevice extends BaseDevice {

    public EEGDevice(BleDevice bleDevice) {
        super(bleDevice);
    }

    protected EEGDevice(Parcel in) {
        super(in);
    }

    /**
     * Android's unparcelling hook. newArray only sizes the array, and its slots stay null.
     */
    public static final Creator<EEGDevice> CREATOR = new Creator<EEGDevice>() {
        @Override
        public EEGDevice createFromParcel(Parcel in) {
            return new EEGDevice(in);
        }

        @Override
        public EEGDevice[] newArray(int size) {
            return new EEGDevice[size];
        }
    };
}
